import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

final class GameCanvas extends Canvas implements Runnable {

    MIDlet midlet;
    private Image[] images = new Image[6];               // 图片
    private byte[] rawData;                              // 游戏数据
    private byte[][] tileData;                           // 图块数据
    private short[] shortBuffer;                         // 缓冲区的短整型值
    private int[] state;                          // 运行状态
    private int energy;
    private int attackPower;
    private int keyLeft;
    private int downKey;
    private int[] counters2;                             // 数据偏移表
    private int[] counters3;                             // 关卡偏移表
    private int[] hitFlags;                             // 实体状态表
    private byte[] commandBuffer;                        // 关卡地图
    private byte[] tileTypes;                            // 图块类型表
    private byte[] exitFlags;
    private byte[] entityStats;                         // 实体状态
    private short[] shortTable;  // 实体状态2
    private short[][] entityTypes; // 实体数据
    private short[][] barLevels;   // 实体数组
    private Graphics bufferGraphics;                       // 缓冲区Graphics
    private short[] recordValues;                    // 记录
    public static boolean active;                       // 运行标志
    public static boolean debugMode;                     // 调试模式
    public int coins2;
	
	// 加载关卡
    private void loadLevelData(int level) {
        // Cells beyond width * height keep -16, which reads as 240 once masked with 0xff.
        for (int j = 0; j < commandBuffer.length; j++) {
            commandBuffer[j] = -16;
        }
        // Width is read unsigned (0..255), but height is a signed byte. The map, then 6 exit
        // bytes, then the two record bytes follow in that order.
        state[53] = rawData[counters3[level]] & 0xff;
        state[54] = rawData[counters3[level] + 1];
        System.arraycopy(rawData, counters3[level] + 2, commandBuffer, 0, state[53] * state[54]);
        System.arraycopy(rawData, counters3[level] + state[53] * state[54] + 2, exitFlags, 0, 6);
        // Bytes 8 and 11 past the map are combined, then masked with 0xff before halving, so the
        // result is always 0..127; a byte of 200 (stored as -56) yields 100.
        recordValues[0] = (short) (((rawData[counters3[level] + state[53] * state[54] + 8] | rawData[counters3[level] + state[53] * state[54] + 9] << 8) & 0xff) / 2);
        recordValues[1] = (short) (((rawData[counters3[level] + state[53] * state[54] + 10] | rawData[counters3[level] + state[53] * state[54] + 11] << 8) & 0xff) / 2);
        // The tile type table is 256 entries long, so it covers every map byte masked with 0xff.
        System.arraycopy(rawData, counters2[6 + state[9]], tileTypes, 0, 256);
    }

    // 根据 type 刷新在屏幕范围内的物品
    private void activateEntities(int type) {
        for (int i = 1; i < state[15]; i++) {
            // Only inactive entities whose stored x exactly equals the given column are activated.
            // Slot 0 is skipped because it is the player.
            if (state[10] == shortBuffer[(i << 2) + 1] && shortBuffer[(i << 2) + 2] == type && barLevels[i][5] == 0) {
                shortTable[i] = 0;
                barLevels[i][5] = 0;
                for (int k = 0; k < 14; k++) {
                    if (k < 4) {
                        barLevels[i][k] = shortBuffer[(i << 2) + k];
                    } else {
                        barLevels[i][k] = 0;
                    }
                }
                // entityStats rows are 14 bytes long, and the type's field 9 selects the row.
                barLevels[i][4] = entityStats[entityTypes[barLevels[i][0]][9] * 14];
                barLevels[i][5] = 1;
				// These types stay inactive while their hitFlags entry is 1, so scrolling past
				// them does not bring them back.
				if ((barLevels[i][0] == 92 || barLevels[i][0] == 88) && hitFlags[i] == 1) {
					barLevels[i][5] = 0;
				}
				if ((barLevels[i][0] == 94 || barLevels[i][0] == 90) && hitFlags[i] == 1) {
					barLevels[i][5] = 0;
				}
				if ((barLevels[i][0] == 93 || barLevels[i][0] == 89) && hitFlags[i] == 1) {
					barLevels[i][5] = 0;
				}
				if ((barLevels[i][0] == 95 || barLevels[i][0] == 91) && hitFlags[i] == 1) {
					barLevels[i][5] = 0;
				}
				if ((barLevels[i][0] == 98 || barLevels[i][0] == 99) && hitFlags[i] == 1) {
					barLevels[i][5] = 0;
				}
				if (barLevels[i][0] == 97 && hitFlags[i] == 1) {
					barLevels[i][5] = 0;
				}
            }
        }
    }

    // 刷新所有在屏幕中的实体
    private void rebuildEntities() {
        int i;
        for (i = 1; i < state[15]; i++) {
            barLevels[i][5] = 0;
            barLevels[i][11] = 0;
            barLevels[i][13] = 0;
        }
        for (i = 0; i < state[15]; i++) {
            shortTable[i] = 0;
        }
        for (i = 1; i < state[15]; i++) {
            // Everything left of the right screen edge is activated, including entities already
            // scrolled off to the left.
            if (state[10] == shortBuffer[(i << 2) + 1] && shortBuffer[(i << 2) + 2] < state[55] + 120) {
                shortTable[i] = 0;
                barLevels[i][5] = 0;
                for (int k = 0; k < 14; k++) {
                    if (k < 4) {
                        barLevels[i][k] = shortBuffer[(i << 2) + k];
                    } else {
                        barLevels[i][k] = 0;
                    }
                }
                barLevels[i][4] = entityStats[entityTypes[barLevels[i][0]][9] * 14];
                barLevels[i][5] = 1;
                // energy ends up holding the last matching slot, not the first.
                if (state[10] == 41 || state[10] == 63) {
                    energy = i;
                }
				if ((barLevels[i][0] == 92 || barLevels[i][0] == 88) && hitFlags[i] == 1) {
					barLevels[i][5] = 0;
				}
				if ((barLevels[i][0] == 94 || barLevels[i][0] == 90) && hitFlags[i] == 1) {
					barLevels[i][5] = 0;
				}
				if ((barLevels[i][0] == 93 || barLevels[i][0] == 89) && hitFlags[i] == 1) {
					barLevels[i][5] = 0;
				}
				if ((barLevels[i][0] == 95 || barLevels[i][0] == 91) && hitFlags[i] == 1) {
					barLevels[i][5] = 0;
				}
				if ((barLevels[i][0] == 98 || barLevels[i][0] == 99) && hitFlags[i] == 1) {
					barLevels[i][5] = 0;
				}
				if (barLevels[i][0] == 97 && hitFlags[i] == 1) {
					barLevels[i][5] = 0;
				}
            }
        }
        state[64] = 0;
        System.gc();
    }

    // 更换实体
    private void advanceEntity(int slot, int step) {
        short type = barLevels[slot][0];
        if (entityTypes[type][step] != 0) {
            barLevels[slot][0] = entityTypes[type][step];
            barLevels[slot][2] += entityTypes[entityTypes[type][step]][4];
            barLevels[slot][3] += entityTypes[entityTypes[type][step]][5];
            barLevels[slot][7] = 0;
            barLevels[slot][8] = 0;
            barLevels[slot][6] = 0;
            // Field 13 is cleared only when the new type's row value is below 60.
            if (entityTypes[barLevels[slot][0]][9] < 60) {
                barLevels[slot][13] = 0;
            }
            shortTable[slot] = 0;
            // The stat is reloaded only when the stats row changes, so a same-row change keeps the
            // current value.
            if (entityTypes[type][9] != entityTypes[entityTypes[type][step]][9]) {
                barLevels[slot][4] = entityStats[entityTypes[entityTypes[type][step]][9] * 14];
            }
        }
    }

    // 刷新实体
    private void spawnChain(int i) {
        // This follows the field-21 chain. Each child takes a free slot, stores its parent in
        // field 9, and becomes the next parent. The chain stops when a type has no successor or no
        // slot is free.
        while (true) {
            short type = barLevels[i][0];
            if (entityTypes[type][21] != 0) {
                int j;
                short uTmp = entityTypes[type][21];
                while ((j = findFreeSlot(i)) != -1) {
                    shortTable[j] = 0;
                    barLevels[j][5] = 1;
                    barLevels[j][2] = (short) (barLevels[i][2] + entityTypes[uTmp][4]);
                    barLevels[j][3] = (short) (barLevels[i][3] + entityTypes[uTmp][5]);
                    barLevels[j][4] = entityStats[entityTypes[barLevels[i][0]][9] * 14];
                    barLevels[j][6] = -1;
                    barLevels[j][7] = 0;
                    barLevels[j][8] = 0;
                    barLevels[j][10] = 0;
                    barLevels[j][9] = (short) i;
                    barLevels[j][11] = 0;
                    barLevels[j][1] = (short) state[10];
                    barLevels[j][13] = 0;
                    // When bit 0x8000 is set, the parent keeps the child's slot in field 10.
                    if ((entityTypes[barLevels[i][0]][23] & 0x8000) != 0) {
                        barLevels[i][10] = (short) j;
                    }
                    if ((uTmp = entityTypes[type][21]) != 0) {
                        barLevels[j][0] = uTmp;
                        barLevels[j][4] = entityStats[entityTypes[barLevels[j][0]][9] * 14];
                    }
                    if ((state[10] == 41 || state[10] == 63) && entityTypes[uTmp][2] == 16) {
                        attackPower = j;
                    }
                    if (shortTable[j] != 0) {
                        j=-1;
                        break;
                    }
                    shortTable[i] = 1;
                    i = j;
                    break;
                }
                if (j == -1) {
                    return;
                }
            } else {
                return;
            }
        }
    }

    // 玩家左右移动及地图卷动
    private void updatePlayer() {
        int y;
        int o = 0;
        // Any exception, such as an index running off the map at the edges, ends the update, and
        // the player does not move this frame.
        try {
            y = 0;
            int x = barLevels[0][2];
            int yText = barLevels[0][3];
            o = 0;
            if (state[62] != 0) {
                o = 1;
            }
            // A y that is not a multiple of 8 spans two tile rows, so one more row down is
            // checked.
            if (yText % 8 != 0) {
                y = 1;
            }
            // 向左移动
            if (((state[27] == 0) && (state[12] < 15)) || ((state[27] == 1) && (state[12] > 15))) {
                if (x < 2) {
                    x = -8;
                }
                for (int i = 1; i < state[15]; i++) {
                    short bTmp = entityTypes[barLevels[i][0]][22];//障碍物判断
                    // Only active entities with bit 0x80 in field 22 block movement. Slot
                    // state[66] is excluded, and blocking applies only when state[12] is 0.
                    if ((barLevels[i][5] == 1) && ((bTmp & 0x80) != 0) && (state[66] != i) && (state[12] == 0)) {
                        if (((barLevels[0][2] + state[55]) <= (barLevels[i][2] + entityTypes[barLevels[i][0]][2])) && ((barLevels[0][2] + state[55] + 4) >= barLevels[i][2]) && ((barLevels[0][3] - 8) <= barLevels[i][3]) && (barLevels[0][3] > (barLevels[i][3] - entityTypes[barLevels[i][0]][3]))) {
                            return;
                        }
                    }
                }
                // The tile index is row * width + column in map coordinates. For yText 16 with o
                // and y both 0, x 40 and scroll 0, the row is 4 and the column is 38 / 8 + 1 = 5.
                // A tile type of 1 blocks movement.
                if ((tileTypes[0xff & commandBuffer[(yText / 8 + 2 + o + y) * state[53] + ((x - 2) + state[55]) / 8 + 1]] != 1) && (tileTypes[0xff & commandBuffer[(yText / 8 + 3 + y) * state[53] + ((x - 2) + state[55]) / 8 + 1]] != 1) && ((isKeyDown(keyLeft) == 0) || (state[12] > 15) || (state[62]!=0)) && (barLevels[0][2] > -6)) {
                    if (isGroundClear(x + 2, yText) == 0) {
                        barLevels[0][4] = 0;
                        return;
                    }
                    if ((state[55] != 0) && (barLevels[0][2] <= 60)) {
                        state[55] -= 2;
                        for (int j = 0; j < 15; j++) {
                            // The back buffer wraps every 120 pixels. Each 2-pixel scroll step
                            // redraws a strip of 15 tiles at the matching wrapped column.
                            drawTile(bufferGraphics, 5, 8, 8, state[55] % 120, j << 3, commandBuffer[(j + 4) * state[53] + state[55] / 8 + 1] & 0xff, (state[55] / 120 / 8 << 3) + state[55] % 8, 0, 2, 8);
                        }
                        activateEntities(state[55]);
                    } else {
                        barLevels[0][2] -= 2;
                    }
                }
            }
            // 向右移动
            if (((state[27] == 1) && (state[12] < 15)) || ((state[27] == 0) && (state[12] > 15))) {
                for (int i = 1; i < state[15]; i++) {
                    short U = entityTypes[barLevels[i][0]][22];
                    if ((barLevels[i][5] == 1) && ((U & 0x80) != 0) && (state[66] != i) && (state[12] == 0)) {//障碍物判断
                        if (((barLevels[0][2] + state[55] + 2) <= (barLevels[i][2] + entityTypes[barLevels[i][0]][2])) && ((barLevels[0][2] + state[55] + 8) >= barLevels[i][2]) && ((barLevels[0][3] - 8) <= barLevels[i][3]) && (barLevels[0][3] > (barLevels[i][3] - entityTypes[barLevels[i][0]][3]))) {
                            return;
                        }
                    }
                }
                if ((tileTypes[0xff & commandBuffer[(yText / 8 + 2 + o + y) * state[53] + ((x + state[55])) / 8 + 2]] != 1) && (tileTypes[0xff & commandBuffer[(yText / 8 + 3 + y) * state[53] + ((x + state[55])) / 8 + 2]] != 1)){
					
					if (((isKeyDown(downKey) == 0) || (state[12] > 15)||(state[62]!=0)) && (barLevels[0][2] < 116)){
						if (isGroundClear(x + 5, yText) == 0) {
							barLevels[0][4] = 0;
							return;
						}
						// Scrolling right stops at (width - 17) * 8 pixels, which is 664 for a
						// 100-tile-wide map. After that the player sprite moves instead.
						if ((barLevels[0][2] >= 56) && (state[55] < ((state[53] - 17) << 3))) {
							
							for (int j = 0; j < 15; j++) {
								// This draws before state[55] is advanced, so the strip comes from
								// the column just past the right edge (scroll + 120).
								drawTile(bufferGraphics, 5, 8, 8, state[55] % 120, j << 3, commandBuffer[(j + 4) * state[53] + (state[55] + 120) / 8 + 1] & 0xff, (state[55] / 120 / 8 << 3) + state[55] % 8, 0, 2, 8);
							}
							state[55] += 2;
							activateEntities(state[55] + 120);
						} else {
							barLevels[0][2] += 2;
						}
					}
				}else{
					 // When blocked on the right, x is rounded to an even value so later 2-pixel
					 // steps stay aligned; 37 becomes 36, and -5 becomes -4 because division
					 // truncates toward zero.
					 barLevels[0][2] = (short) ((barLevels[0][2]/2)<<1);
				}

            }
        } catch (Exception ex) {
            return;
        }
    }

}
