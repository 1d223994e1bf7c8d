import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

final class GameCanvas extends Canvas implements Runnable {
	private SoundPlayer soundPlayer = new SoundPlayer(6, this.soundNames);
	private int fontScaleNum = 1;
	private int fontScaleDen = 2;
	MIDlet midlet;
	private Image[] images = new Image[6];
	private int[] imageParams = new int[6];
	private int[] colorTable;
	private int[] workTable;
	private int[] valueTable;
	private int[] indexTable;
	private byte[] rawData;
	private Font font = Font.getFont(32, 0, 8);
	private PngHelper assets = new PngHelper();
	private byte[][] tileData;
	private short[] shortBuffer;
	private long flags;
	private int[] state;
	private int columnIndex;
	private int cursorCol;
	private int attackCounter;
	private int pendingSprite;
	private int carryFlag;
	private int flyMode;
	private int attackPower2;
	private int defense2;
	private int targetIndex;
	private int[] ammo;
	private int[] scores;
	private byte[] commandBuffer;
	private byte[] tileTypes;
	private byte[] entityStats;
	private short[] shortTable;
	private short[][] entityTypes;
	private short[][] barLevels;
	private Image background;
	private Graphics screenGraphics;
	private Graphics bufferGraphics;
	private Random random;
	private byte[] pngBytes;
	private byte[] decodedBytes;
	private DataInputStream inputStream;
	private short[] recordValues;
	private String[] labels;
	public static boolean firstOption;
	public static boolean secondOption;
	public int mode;

	private void updateFrame2() {
		String[] weaponname = { "\u706b\u82b1\u653b\u51fb", "\u641c\u5bfb\u86c7\u5f39",

				"\u9488\u3000\u3000\u70ae", "\u575a\u786c\u62f3", "\u9640\u87ba\u65cb\u8f6c",

				"\u53cc\u5b50\u956d\u5c04", "\u78c1\u94c1\u5bfc\u5f39", "\u9634\u5f71\u5200\u7247" };
		// state[7] == 0 means the static screen has not yet been drawn into the buffer. It is
		// drawn once here and state[7] is set to 1.
		if (this.state[7] == 0) {
			this.flags = 0;
			this.state[17] = 0;
			this.loadSprites(0);
			// ammo[0] is left as it was.
			for (int i = 1; i < 12; i++) {
				this.ammo[i] = 80;
			}
			this.state[37] = 0;
			this.setClipScaled(this.bufferGraphics, 0, 0, 120, 120);
			this.bufferGraphics.setColor(0, 115, 239);
			this.fillRectScaled(this.bufferGraphics, 0, 0, 120, 120);
			for (int row = 0; row < 8; row++) {
				for (int column = 0; column < 7; column++) {
					this.drawSprite(this.bufferGraphics, 2, 8, 8, -8 + column * 20, (row << 4) + 4, 76);
					this.drawSprite(this.bufferGraphics, 2, 8, 8, -8 + column * 20 + 8, (row << 4) + 4, 77);
					this.drawSprite(this.bufferGraphics, 2, 8, 8, -8 + column * 20 + 4, (row << 4) + 12, 78);
				}
			}
			this.setClipScaled(this.bufferGraphics, 0, 0, 120, 120);
			this.bufferGraphics.setColor(0, 0, 255);
			this.fillRectScaled(this.bufferGraphics, 24, 28, 72, 64);
			this.drawSprite(this.bufferGraphics, 2, 8, 8, 20, 24, 16);
			this.drawSprite(this.bufferGraphics, 2, 8, 8, 92, 24, 17);
			this.drawSprite(this.bufferGraphics, 2, 8, 8, 20, 88, 18);
			this.drawSprite(this.bufferGraphics, 2, 8, 8, 92, 88, 19);
			for (int i = 0; i < 8; i++) {
				this.drawSprite(this.bufferGraphics, 2, 8, 8, (i << 3) + 28, 24, 20);
				this.drawSprite(this.bufferGraphics, 2, 8, 8, (i << 3) + 28, 88, 23);
			}
			for (int i = 0; i < 7; i++) {
				this.drawSprite(this.bufferGraphics, 2, 8, 8, 20, i * 8 + 32, 21);
				this.drawSprite(this.bufferGraphics, 2, 8, 8, 92, i * 8 + 32, 22);
			}
			if (this.state[4] == 120) {
				this.drawCenteredText(this.bufferGraphics, 30, this.labels[85]);
				this.drawCenteredText(this.bufferGraphics, 40, weaponname[this.state[9]]);
				this.bufferGraphics.setColor(0, 0, 0);
				this.setClipScaled(this.bufferGraphics, 0, 0, 120, 120);
				this.bufferGraphics.fillRect(103, 136, 62, 16);
				if (this.state[63] == 4) {
					this.bufferGraphics.fillRect(103, 160, 62, 16);
					this.drawCenteredText(this.bufferGraphics, 50, "\u62c9\u4f11\u5674\u5c04");
					this.drawSprite(this.bufferGraphics, 2, 8, 8, 40, 80, 47);
				}
				if (this.state[9] == 0) {
					this.drawSprite(this.bufferGraphics, 2, 8, 8, 40, 68, 38);
				}
				if (this.state[9] == 1) {
					this.drawSprite(this.bufferGraphics, 2, 8, 8, 40, 68, 39);
				}
				if (this.state[9] == 2) {
					this.drawSprite(this.bufferGraphics, 2, 8, 8, 40, 68, 40);
				}
				if (this.state[9] == 3) {
					this.drawSprite(this.bufferGraphics, 2, 8, 8, 40, 68, 41);
				}
				if (this.state[9] == 4) {
					this.drawSprite(this.bufferGraphics, 2, 8, 8, 40, 68, 42);
				}
				if (this.state[9] == 5) {
					this.drawSprite(this.bufferGraphics, 2, 8, 8, 40, 68, 43);
				}
				if (this.state[9] == 6) {
					this.drawSprite(this.bufferGraphics, 2, 8, 8, 40, 68, 44);
				}
				if (this.state[9] == 7) {
					this.drawSprite(this.bufferGraphics, 2, 8, 8, 40, 68, 45);
				}
			} else if (this.state[8] >= 0) {
				if (this.state[30] < 10) {
					this.drawSprite(this.bufferGraphics, 1, 8, 8, 96, 120, 113);
					this.drawCenteredText(this.bufferGraphics, 160,
							new StringBuffer(String.valueOf(this.labels[62])).append(this.scores[0]).toString());
				}
				// Centres scaled text on an 8-pixel row. For example, a font height of 20 gives
				// (20 * 1/2 - 8) / 2 = 1.
				int textYAdjust = (this.bufferGraphics.getFont().getHeight() * this.fontScaleNum / this.fontScaleDen - 8) / 2;
				this.drawShadowText(this.bufferGraphics, 40, 40 - textYAdjust, this.labels[63]);
				this.drawShadowText(this.bufferGraphics, 40, 56 - textYAdjust, this.labels[64]);
			} else {
				this.drawCenteredText(this.bufferGraphics, 50, this.labels[65]);
				this.drawCenteredText(this.bufferGraphics, 76,
						new StringBuffer(String.valueOf(this.labels[62])).append(this.scores[0]).toString());
			}
			this.state[7] = 1;
			this.setPrompt(" ", " ");
			this.flags = 0L;
		}
		this.drawImageScaled(this.screenGraphics, this.background, 0, 0);
		if (this.state[4] != 120) {
			if (this.state[8] >= 0) {
				if (this.isKeyDown(this.attackPower2) == 0 || this.isKeyDown(this.defense2) == 0) {
					this.flags = 0L;
					if (this.state[37] == 0) {
						this.state[37] = 1;
					} else {
						this.state[37] = 0;
					}
				}
				if (this.state[37] == 0) {
					this.drawSprite(this.screenGraphics, 2, 8, 8, 32, 40, 31);
				}
				if (this.state[37] == 1) {
					this.drawSprite(this.screenGraphics, 2, 8, 8, 32, 56, 31);
				}
			}
		} else {
			this.state[37] = 1;
			this.state[7]++;
			// The bar grows 3 pixels per frame for frames 20..39, so 20 frames cover 60 pixels
			// inside the 62-wide box drawn at 103.
			if (this.state[7] >= 20 && this.state[7] < 40) {
				this.setClipScaled(this.bufferGraphics, 0, 0, 120, 120);
				this.playSound(17, 1);
				// The colour index uses state[9], the same 0..7 range as weaponname.
				switch (this.state[9]) {
				case 0:
					this.bufferGraphics.setColor(255, 255, 0);
					break;
				case 1:
					this.bufferGraphics.setColor(0, 255, 0);
					break;
				case 2:
					this.bufferGraphics.setColor(160, 60, 0);
					break;
				case 3:
					this.bufferGraphics.setColor(0, 0, 255);
					break;
				case 4:
					this.bufferGraphics.setColor(128, 128, 128);
					break;
				case 5:
					this.bufferGraphics.setColor(0, 255, 255);
					break;
				case 6:
					this.bufferGraphics.setColor(255, 100, 0);
					break;
				case 7:
					this.bufferGraphics.setColor(255, 0, 255);
					break;
				default:
					break;
				}
				this.bufferGraphics.fillRect(105 + (this.state[7] - 20) * 3, 137, 2, 14);
				if (this.state[63] == 4) {
					this.bufferGraphics.setColor(255, 0, 0);
					this.bufferGraphics.fillRect(105 + (this.state[7] - 20) * 3, 161, 2, 14);
				}
			}
		}
		// At frame 70 the state[4] == 120 screen continues by itself, without a key.
		if (this.isKeyDown(8) == 0 || this.isKeyDown(this.targetIndex) == 0
				|| (this.state[4] == 120 && this.state[7] == 70)) {
			SoundPlayer.stopMusic();
			this.flags = 0L;
			if (this.state[8] < 0) {
				// The score is stored only when it beats scores[1] and state[30] is 1.
				if (this.scores[0] > this.scores[1] && this.state[30] == 1) {
					setRecordInt(4, this.scores[0]);
				}
				this.state[7] = 0;
				this.startTimer(5);
				return;
			}
			this.state[7] = 0;
			this.state[17] = 0;
			// Entry 0 restarts level state[10] from scratch. Entry 1 moves on to state 4 and sets
			// the player's health to 20.
			if (this.state[37] == 0) {
				this.startTimer(70);
				this.state[7] = 0;
				this.resetState();
				this.barLevels[0][2] = (short) (this.recordValues[0] & 0xFFF);
				this.entityTypes[this.barLevels[0][0]][7] = 0;
				this.loadSprites(0);
				this.resetPlayer();
				this.loadLevel(this.state[10]);
			}
			if (this.state[37] == 1) {
				this.startTimer(50);
				this.state[7] = 0;
				this.state[37] = 4;
				this.barLevels[0][4] = 20;
			}
		}
	}

	/**
	 * Rebuilds images[1] with the palette swapped for skin skinIndex. The slot is cleared first,
	 * so on any exception it stays null rather than keeping the previous skin.
	 */
	private void loadSprites(int skinIndex) {
		this.images[1] = null;
		try {
			// rebuild the palette chunk from /5.bin and patch it into the image bytes
			ByteArrayOutputStream output = new ByteArrayOutputStream(4000);
			output.write(this.rawData, this.colorTable[1], this.colorTable[2] - this.colorTable[1]);
			this.pngBytes = output.toByteArray();
			output.reset();
			output.write("PLTE".getBytes());
			this.inputStream = new DataInputStream(getClass().getResourceAsStream("/5.bin"));
			if (skinIndex != 0) {
				// Each skin takes 18 bytes in /5.bin, so skin n starts at byte n * 18.
				for (int i = 0; i < skinIndex * 18; i++) {
					this.inputStream.read();
				}
			}
			int readByte;
			while ((readByte = this.inputStream.read()) != -1) {
				output.write(readByte);
			}
			this.inputStream.close();
			this.inputStream = null;
			// The first 22 bytes are the 4-byte "PLTE" tag plus one skin's 18 palette bytes.
			this.decodedBytes = this.assets.appendCrc32(output.toByteArray(), 22);
			// The 26 bytes copied are those 22 plus the 4 bytes after them. Offset 37 must match
			// the slice's layout: in a PNG, the 8 signature bytes, a 25-byte IHDR chunk and the
			// 4-byte PLTE length put the chunk type at 37. The length field is left as it is, so a
			// skin must keep the same palette size.
			System.arraycopy(this.decodedBytes, 0, this.pngBytes, 37, 26);
			this.images[1] = Image.createImage(this.pngBytes, 0, this.pngBytes.length);
			this.decodedBytes = null;
			this.pngBytes = null;
		} catch (Exception exception) {
			return;
		}
	}

	/**
	 * Marks the slot free. It also drops it from state[48] and state[66], and unlinks it from the
	 * unit in its link fields 9 and 10. A partner that has the matching flag and points back is
	 * reset to state 13.
	 */
	private void removeUnit(int index) {
		this.barLevels[index][5] = -1;
		this.shortTable[index] = -1;
		if (index == this.state[48]) {
			this.state[48] = 0;
		}
		if (index == this.state[66]) {
			this.state[66] = 0;
		}
		short type;
		if (((type = this.entityTypes[this.barLevels[this.barLevels[index][9]][0]][23]) & 0x4000) != 0) {
			if (this.barLevels[this.barLevels[index][9]][10] == index) {
				this.barLevels[this.barLevels[index][9]][10] = 0;
				this.setUnitState(this.barLevels[index][9], 13);
			}
		}
		if (((type = this.entityTypes[this.barLevels[this.barLevels[index][10]][0]][23]) & 0x2000) != 0) {
			if (this.barLevels[this.barLevels[index][10]][9] == index) {
				this.barLevels[this.barLevels[index][10]][9] = 0;
				this.setUnitState(this.barLevels[index][10], 13);
			}
		}
	}

	// returns the first free unit slot from start on, or -1 if none is left
	private int findFreeSlot(int start) {
		int i = start;
		// A slot counts as free when field 5 is not 1 and its shortBuffer entry at i * 4 + 1
		// differs from state[10]. The scan stops when i reaches state[15].
		do {
			if (this.barLevels[i][5] != 1 && this.shortBuffer[(i << 2) + 1] != this.state[10]) {
				return i;
			}
			i++;
		} while (i != this.state[15]);
		return -1;
	}

	/**
	 * Types 10..44 give 1, 45..79 give 2, and anything else gives 0.
	 */
	private static int typeGroup(int type) {
		if (type >= 10 && type <= 79) {
			if (type >= 45 && type <= 79) {
				return 2;
			}
			return 1;
		}
		return 0;
	}

	/**
	 * Returns 1 when the boxes overlap, 2 when only the horizontal spans overlap, and 0 otherwise.
	 * Centres are x + width/2 and y - height/2, so y is the bottom edge.
	 */
	private int checkCollision(int a, int b) {
		short widthA = this.entityTypes[this.barLevels[a][0]][2];
		short heightA = this.entityTypes[this.barLevels[a][0]][3];
		short widthB = this.entityTypes[this.barLevels[b][0]][2];
		short heightB = this.entityTypes[this.barLevels[b][0]][3];
		int dx = Math.abs(this.barLevels[a][2] + widthA / 2 - (this.barLevels[b][2] + widthB / 2));
		int dy = Math.abs(this.barLevels[a][3] - heightA / 2 - (this.barLevels[b][3] - heightB / 2));
		if (a == 0) {
			int hitCenter = 8;
			if (this.state[62] != 0) {
				dy = Math.abs(this.barLevels[a][3] - 4 - (this.barLevels[b][3] - heightB / 2));
				hitCenter = 4;
			}
			// The player uses a fixed 8-wide box at x + state[55] + 4. For example, with widthB =
			// 20 the x tolerance is max(8, 12) = 12.
			dx = Math.abs(this.barLevels[a][2] + this.state[55] + 4 - (this.barLevels[b][2] + widthB / 2));
			if (dx <= Math.max(8, widthB / 2 + 2) && dy < Math.max(hitCenter, heightB / 2 + 2)) {
				return 1;
			}
		} else if (dx < Math.max(widthA / 2, widthB / 2 + 4) && dy < Math.max(heightA / 2, heightB / 2) + 4) {
			return 1;
		}
		if (dx < Math.max(widthA / 2, widthB / 2 + 4)) {
			return 2;
		}
		return 0;
	}

	/**
	 * Scores only while health (field 4) is at or below 0. The stat byte is read unsigned, so 0x96
	 * gives 150 * 100 = 15000.
	 */
	private void onUnitDestroyed(short index) {
		if (this.barLevels[index][4] <= 0) {
			// Here the stat byte is read signed, so any value of 0x80 or more also counts as <= 0
			// and gives the flat 20000.
			if (this.state[10] == 66 && this.entityStats[this.entityTypes[this.barLevels[index][0]][9] * 14 + 2] <= 0) {
				this.scores[0] += 20000;
			} else {
				this.scores[0] += (this.entityStats[this.entityTypes[this.barLevels[index][0]][9] * 14 + 2] & 0xFF) * 100;
			}
			if (this.entityTypes[this.barLevels[index][0]][16] != 0) {
				this.setUnitState(index, 16);
			}
			this.barLevels[index][4] = 0;
			if ((this.commandBuffer[0] & 0xFF) == 240) {
				if (this.state[10] == 66 && this.pendingSprite == 0) {
					this.startTimer(100);
					this.state[29] = 0;
					this.state[28] = 0;
					this.pendingSprite = index;
					for (short i = 1; i < this.state[15]; i++) {
						if (this.barLevels[i][5] == 1) {
							if (this.barLevels[i][9] != 0) {
								this.removeUnit(i);
							}
							if (typeGroup(this.barLevels[i][0]) != 0) {
								this.removeUnit(i);
							}
						}
					}
				} else {
					this.state[4] = 140;
					this.state[29] = 0;
					for (short i = 1; i < this.state[15]; i++) {
						if (this.entityStats[this.entityTypes[this.barLevels[i][0]][9] * 14 + 1] > 0) {
							this.removeUnit(i);
						}
					}
				}
				SoundPlayer.stopMusic();
			}
			if ((this.commandBuffer[0] & 0xFF) == 241) {
				if (this.state[10] == 23) {
					for (int y = 14; y < 19; y++) {
						for (int x = 7; x < 10; x++) {
							// The map cell and the drawn background are changed together so
							// collision matches what is shown. Row y is drawn at (y - 4) * 8 and
							// column x at (x - 1) * 8, which undoes the map offsets.
							this.commandBuffer[y * this.state[53] + x] = 16;
							this.drawSprite(this.bufferGraphics, 5, 8, 8, x - 1 << 3, y - 4 << 3, 16);
						}
					}
					this.spawnUnit((short) 54, (short) 104, 108);
				}
				if (this.state[10] == 43) {
					for (int y = 16; y < 19; y++) {
						for (int x = 2; x < 4; x++) {
							this.commandBuffer[y * this.state[53] + x] = 9;
							this.drawSprite(this.bufferGraphics, 5, 8, 8, x - 1 << 3, y - 4 << 3, 9);
						}
					}
					this.spawnUnit((short) 10, (short) 112, 108);
				}
				if (this.state[10] == 53) {
					for (int y = 16; y < 19; y++) {
						for (int x = 3; x < 5; x++) {
							this.commandBuffer[y * this.state[53] + x] = 30;
							this.drawSprite(this.bufferGraphics, 5, 8, 8, x - 1 << 3, y - 4 << 3, 30);
						}
					}
					this.spawnUnit((short) 16, (short) 112, 108);
				}
			} else {
				this.setPrompt(" ", " ");
				if (this.state[10] != 56) {
					this.playSound(18, 1);
				}
			}
		}
	}

	private int isPassable(int index) {
		// The & 255 reads the map byte as 0..255 before it is used as a tileTypes index. Only tile
		// types 2 and 3 block.
		if (this.tileTypes[this.commandBuffer[index] & 255] != 2 && this.tileTypes[this.commandBuffer[index] & 255] != 3) {
			return 1;
		}
		return 0;
	}

	private int isGroundClear(int dx, int dy) {
		if (this.tileTypes[this.commandBuffer[(dy / 8 + 3) * this.state[53] + (dx + this.state[55]) / 8 + 1] & 255] == 4) {
			return 0;
		}
		return 1;
	}

	/**
	 * Sets the player's frame in type field 7. state[27] == 0 selects the second frame set, and
	 * state[11] != 0 selects the other pose. While state[12] > 15 the frame is left unchanged.
	 */
	private void selectPlayerFrame() {
		short playerIndex = this.barLevels[0][0];
		if (this.state[49] != 0) {
			if (this.state[49] % 3 == 0) {
				this.entityTypes[playerIndex][7] = 9;
			}
			if (this.state[49] % 3 == 1) {
				this.entityTypes[playerIndex][7] = 11;
			}
			if (this.state[49] % 3 == 2) {
				this.entityTypes[playerIndex][7] = 23;
			}
			return;
		}
		if (this.state[12] > 15) {
			return;
		}
		if (this.carryFlag == 1) {
			this.entityTypes[playerIndex][7] = 0;
			if (this.state[27] == 0) {
				this.entityTypes[playerIndex][7] = 14;
			}
			if (this.state[11] != 0) {
				this.entityTypes[playerIndex][7] = 4;
				if (this.state[27] == 0) {
					this.entityTypes[playerIndex][7] = 18;
				}
			}
			return;
		}
		if (this.state[62] != 0) {
			this.entityTypes[playerIndex][7] = 6;
			if (this.state[27] == 0) {
				this.entityTypes[playerIndex][7] = 20;
			}
			return;
		}
		if (this.flyMode == 1) {
			this.entityTypes[playerIndex][7] = 11;
			if (this.attackCounter % 3 == 0 || this.attackCounter % 4 == 0) {
				this.entityTypes[playerIndex][7] = 25;
			}
			if (this.state[11] != 0) {
				this.entityTypes[playerIndex][7] = 12;
				if (this.state[27] == 0) {
					this.entityTypes[playerIndex][7] = 26;
				}
			}
			return;
		}
		if (this.cursorCol == 0) {
			if (this.entityTypes[playerIndex][7] == 9 || this.entityTypes[playerIndex][7] == 10
					|| this.entityTypes[playerIndex][7] == 23 || this.entityTypes[playerIndex][7] == 24) {
				this.playSound(16, 1);
				this.attackCounter = 0;
			}
			switch (this.attackCounter) {
			case 11:
				this.entityTypes[playerIndex][7] = 1;
				if (this.state[27] == 0) {
					this.entityTypes[playerIndex][7] = 15;
				}
				if (this.state[11] != 0) {
					this.entityTypes[playerIndex][7] = 5;
					if (this.state[27] == 0) {
						this.entityTypes[playerIndex][7] = 18;
					}
				}
				break;
			case 5:
				this.entityTypes[playerIndex][7] = 1;
				if (this.state[27] == 0) {
					this.entityTypes[playerIndex][7] = 15;
				}
				if (this.state[11] != 0) {
					this.entityTypes[playerIndex][7] = 5;
					if (this.state[27] == 0) {
						this.entityTypes[playerIndex][7] = 19;
					}
				}
				break;
			case 14:
			case 2:
				this.entityTypes[playerIndex][7] = 2;
				if (this.state[27] == 0) {
					this.entityTypes[playerIndex][7] = 16;
				}
				if (this.state[11] != 0) {
					this.entityTypes[playerIndex][7] = 7;
					if (this.state[27] == 0) {
						this.entityTypes[playerIndex][7] = 21;
					}
				}
				// Resetting 14 to 2 makes the attack cycle loop through 2, 5, 8 and 11, one frame
				// change every 3 counts.
				if (this.attackCounter == 14) {
					this.attackCounter = 2;
				}
				break;
			case 8:
				this.entityTypes[playerIndex][7] = 3;
				if (this.state[27] == 0) {
					this.entityTypes[playerIndex][7] = 17;
				}
				if (this.state[11] != 0) {
					this.entityTypes[playerIndex][7] = 8;
					if (this.state[27] == 0) {
						this.entityTypes[playerIndex][7] = 22;
					}
				}
				break;
			case 0:
				this.entityTypes[playerIndex][7] = 0;
				if (this.state[27] == 0) {
					this.entityTypes[playerIndex][7] = 14;
				}
				if (this.state[11] != 0) {
					this.entityTypes[playerIndex][7] = 4;
					if (this.state[27] == 0) {
						this.entityTypes[playerIndex][7] = 18;
					}
				}
				break;
			default:
				break;
			}
		} else {
			this.entityTypes[playerIndex][7] = 9;
			if (this.state[27] == 0) {
				this.entityTypes[playerIndex][7] = 23;
			}
			if (this.state[11] != 0) {
				this.entityTypes[playerIndex][7] = 10;
				if (this.state[27] == 0) {
					this.entityTypes[playerIndex][7] = 24;
				}
			}
			this.attackCounter = 0;
		}
		if (this.state[25] != 0) {
			this.attackCounter++;
		}
	}

	/**
	 * Returns 0 while the player is falling, 1 once standing on a tile or a platform unit (or in
	 * fly mode), and 2 when a platform is met while carrying.
	 */
	private final int movePlayer() {
		int derivedFrames = 0, dy = 0, isGrounded = 0;
		short x = this.barLevels[0][2];
		short y = this.barLevels[0][3];
		int[] adjacentTiles = new int[3];
		// keep the index inside the table it reads from
		if (this.columnIndex >= this.tileData[0].length) {
			this.columnIndex = this.tileData[0].length - 1;
		}
		adjacentTiles[0] = this.commandBuffer[(y / 8 + 4) * this.state[53] + (x + this.state[55]) / 8 + 1] & 255;
		if (x < -8) {
			x = 8;
		}
		// tileData[0][columnIndex] is added to y, so the check looks at the row the player is
		// about to reach. Map cells are row * state[53] + column, with 4 rows and 1 column added
		// as offset.
		adjacentTiles[0] = this.commandBuffer[((y + this.tileData[0][this.columnIndex]) / 8 + 4) * this.state[53]
				+ (x + this.state[55]) / 8 + 1] & 255;
		adjacentTiles[1] = this.commandBuffer[((y + this.tileData[0][this.columnIndex]) / 8 + 4) * this.state[53]
				+ (x + this.state[55]) / 8 + 2] & 255;
		if (this.flyMode == 0) {
			for (int i = 1; i < this.state[15]; i++) {
				if (this.barLevels[i][5] == 1) {
					short entityFlags = this.entityTypes[this.barLevels[i][0]][22];
					short typeFlags = this.entityTypes[this.barLevels[i][0]][23];
					// Only units with flag 0x80 in type field 22 are stood on. The box is the
					// player's x + 2 to x + 6 span against the unit's width, and the top edge lies
					// between 8 above and half a step below.
					if ((entityFlags & 0x80) != 0
							&& this.barLevels[0][2] + this.state[55] + 2 <= this.barLevels[i][2]
									+ this.entityTypes[this.barLevels[i][0]][2]
							&& this.barLevels[0][2] + this.state[55] + 6 >= this.barLevels[i][2]
							&& this.barLevels[0][3] - 8 <= this.barLevels[i][3] - this.entityTypes[this.barLevels[i][0]][3]
							&& this.barLevels[0][3] + this.tileData[0][this.columnIndex] / 2 >= this.barLevels[i][3]
									- this.entityTypes[this.barLevels[i][0]][3] && this.barLevels[0][3] > 4) {
						if (this.carryFlag == 1) {
							return 2;
						}
						this.cursorCol = 0;
						this.columnIndex = 0;
						int half = 0;
						if ((this.barLevels[0][2] + this.state[55]) % 8 != 0) {
							half = 1;
						}
						this.barLevels[0][3] = (short) (this.barLevels[i][3] - this.entityTypes[this.barLevels[i][0]][3]);
						this.state[26] = this.entityTypes[this.barLevels[i][0]][0];
						if (this.state[66] == i && this.cursorCol == 0 && this.state[65] == 0) {
							if (this.state[24] == 10
									&& (this.tileTypes[this.commandBuffer[(this.barLevels[0][3] / 8 + 3) * this.state[53]
											+ (this.barLevels[0][2] + this.state[55]) / 8 + 1] & 255] == 0)
									&& (this.tileTypes[this.commandBuffer[(this.barLevels[0][3] / 8 + 3) * this.state[53]
											+ (this.barLevels[0][2] + this.state[55]) / 8 + 1 + half] & 255] == 0)) {
								this.state[65] = 6;
								this.setUnitState(i, 15);
								this.ammo[10] -= 12;
							}
							if (this.state[24] == 11 && this.carryFlag == 0) {
								this.carryFlag = 1;
								// The carried unit is unlinked before it is moved onto the player,
								// so partners see it leave from its old spot.
								this.removeUnit(this.state[66]);
								this.barLevels[this.state[66]][2] = this.barLevels[0][2];
								this.barLevels[this.state[66]][3] = this.barLevels[0][3];
							}
						} else if ((typeFlags & 0x100) != 0) {
							this.setUnitState(i, 15);
						}
						return 1;
					}
				}
			}
			int canMove = 0;
			// At y >= 128 the player is treated as grounded whatever the tiles say.
			if (y >= 128) {
				canMove = 0;
			} else {
				int rightTile = 0;
				// When x is not on an 8-pixel boundary the player spans two columns, and both
				// tiles must be non-solid (types 0, 3 or 4) to keep falling.
				if ((x + this.state[55]) % 8 != 0) {
					rightTile = 1;
				}
				if ((this.tileTypes[adjacentTiles[0]] == 0 || this.tileTypes[adjacentTiles[0]] == 3)
						|| (this.tileTypes[adjacentTiles[0]] == 4)) {
					if ((this.tileTypes[adjacentTiles[rightTile]] == 0 || this.tileTypes[adjacentTiles[rightTile]] == 3)
							|| (this.tileTypes[adjacentTiles[rightTile]] == 4)) {
						canMove = 1;
					}
				}
			}
			if (canMove == 0) {
				isGrounded = 1;
			}
			if (isGrounded == 0) {
				derivedFrames = 0;
			} else {
				derivedFrames = 1;
				// Snaps y + step down to a multiple of 8. For example, y = 100 with a step of 5
				// gives 105 / 8 = 13, so y becomes 104.
				this.barLevels[0][3] = (short) ((this.barLevels[0][3] + this.tileData[0][this.columnIndex]) / 8 << 3);
			}
			if (derivedFrames == 0) {
				return 0;
			}
			if (this.barLevels[0][3] < 124) {
				this.cursorCol = 0;
			}
			this.columnIndex = 0;
			return 1;
		}
		this.cursorCol = 0;
		this.columnIndex = 0;
		return 1;
	}

	private int randomInt(int r) {
		// The unsigned shift makes the value non-negative, so the result is in 0..r-1. r must be
		// positive, or the remainder throws.
		return (this.random.nextInt() >>> 1) % r;
	}

	private int spawnUnit(short a, short b, int c) {
		// Assumes a free slot exists, because -1 would index outside barLevels.
		int index = this.findFreeSlot(1);
		this.barLevels[index][0] = (short) c;
		this.barLevels[index][5] = 1;
		this.barLevels[index][2] = a;
		this.barLevels[index][3] = b;
		this.barLevels[index][4] = this.entityStats[this.entityTypes[c][9] * 14];
		this.barLevels[index][6] = 0;
		this.barLevels[index][7] = 0;
		this.barLevels[index][8] = 0;
		this.barLevels[index][11] = 0;
		this.barLevels[index][13] = 0;
		this.barLevels[index][9] = 0;
		this.barLevels[index][10] = 0;
		return index;
	}

	private void drawShadowText(Graphics g, int x, int y, String text) {
		// When state[1] is 1, logical coordinates are doubled for the larger screen.
		if (this.state[1] == 1) {
			x <<= 1;
			y <<= 1;
		}
		this.setClipScaled(g, 0, 0, 120, 120);
		if (text.equals("\u66f4\u591a\u6e38\u620f")) {
			g.setColor(255, 0, 0);
		} else {
			g.setColor(0, 0, 0);
		}
		// The three offset copies form the shadow, and the white text is drawn last so it stays on
		// top.
		g.drawString(text, x + 1, y + 1, 0);
		g.drawString(text, x, y + 1, 0);
		g.drawString(text, x + 1, y, 0);
		g.setColor(255, 255, 255);
		g.drawString(text, x, y, 0);
	}

	private void drawBitmapText(Graphics g, int y, String str) {
		// Each glyph is 4 pixels wide, so 10 characters are 40 wide and start at x = 40. A
		// character missing from labels[84] leaves a gap.
		int x = (120 - (str.length() << 2)) / 2;
		int index = 0;
		for (int i = 0; i < str.length(); i++) {
			if (this.labels[84].indexOf(str.charAt(index)) != -1) {
				this.drawSprite(g, 2, 4, 4, x, y, this.labels[84].indexOf(str.charAt(index)));
			}
			x += 4;
			index++;
		}
	}

	private void drawText(Graphics g, int x, int y, String text) {
		this.drawShadowText(g, x, y, text);
	}

	private void drawCenteredText(Graphics g, int y, String text) {
		int x;
		if (this.state[1] == 1) {
			// On the doubled screen, dividing by 4 gives the logical x that doubles to a centred
			// position. For example, a width of 80 gives 40, which becomes 80, the same as (240 -
			// 80) / 2.
			x = (240 - this.font.stringWidth(text)) / 4;
		} else {
			x = (120 - this.font.stringWidth(text)) / 2;
		}
		this.drawShadowText(g, x, y, text);
	}

}
