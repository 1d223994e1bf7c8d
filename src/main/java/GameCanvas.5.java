import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

final class GameCanvas extends Canvas implements Runnable {

    private static final byte SCREEN_TITLE = 5;
    private static final int SCREEN_OVERLAY = 2000;

    private SoundPlayer soundPlayer = new SoundPlayer(6, this.musicFiles);
    MIDlet midlet;
    private int[] levelOffsets;
    private int[] counters2;
    private int[] counters3;
    private byte[] rawData;
    /**
     * Monospace face, plain style, small size.
     */
    private Font font = Font.getFont(32, 0, 8);
    private byte[][] tileData;
    private int[] counters4;
    private String[] displayNames;
    private int[] keyCodes;
    private short[] shortBuffer;
    private long flags;
    private int[] state;
    private int targetY;
    private int flyMode;
    private int attackPower2;
    private int defense2;
    private int keyLeft;
    private int downKey;
    private int actionKey;
    private int actionKey3;
    private int actionKey2;
    private int[] ammo;
    private int[] hitFlags;
    private int[] equipIds;
    private byte[] tileMap;
    private byte[] tileTypes;
    private byte[] entityStats;
    private short[] shortTable;
    private short[][] entityTypes;
    private short[][] barLevels;

    private Image background;

    private Graphics screenGraphics;

    private Graphics bufferGraphics;

    private DataInputStream inputStream;
    private short[] recordValues;
    private String[] labels;
    private int gameMode;
    private TextPages textPages;
    private boolean bossSeen;
    private boolean leftSoftHeld;
    public static boolean active;
    public static boolean debugMode;
    private byte exitState;
    private byte menuSubState;
    private static byte difficulty;
    public int coins2;
    private int attemptsA;

    private void updateUnit(int unit) {
        short[] type = entityTypes[barLevels[unit][0]];
        short width = type[2];
        short height = type[3];
        short moveFlags = type[22];
        short aiFlags = type[23];
        short unitX = barLevels[unit][2];
        short unitY = barLevels[unit][3];
        // Player x in level coordinates: screen x plus the scroll offset in state[55].
        int playerX = barLevels[0][2] + state[55];
        short playerY = barLevels[0][3];

        // timed action: shoot, switch action, or vanish
        if (type[11] != 0) {
            // Slot 6 is the unit's timer. When it reaches type[11], the timed action runs and the
            // timer restarts from 0.
            if (barLevels[unit][6] >= type[11]) {
                if (type[21] != 0) {
                    fireShot(unit);
                }
                if (type[15] != 0) {
                    setUnitAction(unit, 15);
                }
                // A unit with neither a shot nor a follow-up action simply disappears when its
                // timer expires.
                if (type[15] == 0 && type[21] == 0) {
                    removeUnit(unit);
                }
                barLevels[unit][6] = 0;
            }
        } else if (type[11] == 0 && type[15] != 0 && (aiFlags & 0x100) == 0) {
            setUnitAction(unit, 15);
        }

        if (moveFlags != 0) {
            if ((moveFlags & 0x1000) != 0) {
                state[43] = 1;
            }
            if ((moveFlags & 0x8000) != 0) {
                if (barLevels[0][2] + state[55] < unitX && barLevels[0][4] > 0) {
                    // The carry applies only when the player's y is within 16 pixels at or above
                    // the unit's y.
                    if (playerY <= unitY && playerY >= unitY - 16) {
                        // carry the player forward, scrolling the view when possible
                        unitX = barLevels[0][2];
                        unitY = barLevels[0][3];
                        // Row is y/8 + 2 and column is (x + scroll)/8 + 2, with state[53] as the
                        // row stride of tileMap. For x 40, scroll 0 and y 64 this reads row 10,
                        // column 7. A tile type of 1 in either row blocks the carry.
                        if (tileTypes[0xff & tileMap[(unitY / 8 + 2) * state[53] + (unitX + state[55]) / 8 + 2]] != 1
                                && tileTypes[0xff & tileMap[(unitY / 8 + 3) * state[53] + (unitX + state[55]) / 8 + 2]] != 1) {
                            // Java's shift binds looser than subtraction, so the limit is
                            // (state[53] - 17) << 3. With state[53] = 40 the view scrolls only
                            // while state[55] < 184. Until then, a player at screen x 56 or more
                            // scrolls the view instead of moving.
                            if (barLevels[0][2] >= 56 && state[55] < state[53] - 17 << 3) {
                                for (int row = 0; row < 15; row++) {
                                    // Each of the 15 rows gets a 2-pixel strip redrawn before the
                                    // scroll; the x position wraps every 120 pixels.
                                    drawTileRegion(bufferGraphics, 5, 8, 8, state[55] % 120, row << 3,
                                            tileMap[(row + 4) * state[53] + (state[55] + 120) / 8 + 1] & 0xff,
                                            (state[55] / 120 / 8 << 3) + state[55] % 8, 0, 2, 8);
                                }
                                // Scroll by 2, then prepare the column that becomes visible 120
                                // pixels ahead.
                                state[55] += 2;
                                updateScrollColumn(state[55] + 120);
                            } else {
                                barLevels[0][2] += 2;
                            }
                        }
                    }
                } else if ((tileMap[0] & 0xff) == 240) {
                    barLevels[0][2] -= 2;
                }
            }
        }

        if (aiFlags != 0) {
            if ((aiFlags & 0x10) != 0) {
                state[17] = 8;
            }
            if ((aiFlags & 0x80) != 0) {
                setUnitAction(unit, 18 + randomInt(2));
            }
            // Horizontal distance from the unit's centre to a point 3 pixels right of the player's
            // x.
            int dx = Math.abs(unitX + width / 2 - (playerX + 3));
            // Only one range rule applies, checked in the order 0x200 (30 px), 0x400 (60 px), then
            // bit 1. Action 18 is chosen near and 20 far.
            if ((aiFlags & 0x200) != 0) {
                if (type[18] != 0 && dx <= 30) {
                    setUnitAction(unit, 18);
                } else if (type[20] != 0 && dx > 30) {
                    setUnitAction(unit, 20);
                }
            } else if ((aiFlags & 0x400) != 0) {
                if (type[18] != 0 && dx <= 60) {
                    setUnitAction(unit, 18);
                } else if (type[20] != 0 && dx > 60) {
                    setUnitAction(unit, 20);
                }
            } else if ((aiFlags & 1) != 0) {
                if (dx <= 2) {
                    setUnitAction(unit, 19);
                } else if (type[18] != 0 && unitX <= playerX) {
                    setUnitAction(unit, 18);
                } else if (type[20] != 0 && unitX > playerX) {
                    setUnitAction(unit, 20);
                }
            }
            // Unit state[66] lines up with targetY rather than with the player.
            if (state[66] == unit) {
                if (targetY == unitY) {
                    setUnitAction(unit, 19);
                }
            } else {
                int dy = Math.abs(unitY - playerY);
                if ((aiFlags & 0x800) != 0) {
                    if (type[18] != 0 && dy <= 30) {
                        setUnitAction(unit, 18);
                    } else if (type[20] != 0 && dy > 30) {
                        setUnitAction(unit, 20);
                    }
                } else if ((aiFlags & 0x1000) != 0) {
                    if (type[18] != 0 && dy <= 60) {
                        setUnitAction(unit, 18);
                    } else if (type[20] != 0 && dy > 60) {
                        setUnitAction(unit, 20);
                    }
                } else if ((aiFlags & 2) != 0) {
                    if ((aiFlags & 0x40) != 0) {
                        // Compares against the fourth short of this unit's four-short block in
                        // shortBuffer.
                        if (unitY == shortBuffer[(unit << 2) + 3]) {
                            setUnitAction(unit, 19);
                        }
                    } else if (unitY == playerY) {
                        setUnitAction(unit, 19);
                    } else if (type[18] != 0 && unitY - height / 2 <= playerY - 8) {
                        setUnitAction(unit, 18);
                    } else if (type[20] != 0 && unitY - height / 2 > playerY - 8) {
                        setUnitAction(unit, 20);
                    }
                }
            }
        }

        // unit has left the screen on a side it may leave by
        short typeWidth = entityTypes[barLevels[unit][0]][2];
        // && binds tighter than ||, so each move flag pairs with its own edge test: bit 1 top, bit
        // 2 bottom (y at least 136), bit 8 right and bit 4 left. The right and left edges are
        // measured from the scroll offset.
        if ((moveFlags & 1) != 0 && barLevels[unit][3] + height <= 0 || (moveFlags & 2) != 0 && barLevels[unit][3] >= 136
                || (moveFlags & 8) != 0 && barLevels[unit][2] >= state[55] + 136
                || (moveFlags & 4) != 0 && barLevels[unit][2] + typeWidth <= state[55] + 2) {
            if (type[13] == 0) {
                removeUnit(unit);
                if (barLevels[unit][9] != 0 && entityTypes[barLevels[unit][0]][9] == 4 && (tileMap[0] & 0xff) != 240) {
                    removeUnit(barLevels[unit][9]);
                }
            } else if ((aiFlags & 0x4000) == 0) {
                setUnitAction(unit, 13);
            }
        }
        if (shortTable[unit] == -1) {
            shortTable[unit] = 0;
        }
    }

    /**
     * Keeps the previous screen in state[5] and clears flag bits 60 and 61 so the new screen
     * starts without them.
     */
    private void pushScreen(int screen) {
        state[5] = state[4];
        state[4] = screen;
        flags &= 0xefffffffffffffffL;
        flags &= 0xdfffffffffffffffL;
    }

    /**
     * Staged loader, one step per call with state[7] as the stage, so each step returns before the
     * next begins. The first call only draws the loading text.
     */
    private void runLoader() {
        if (state[7] == 0 || state[34] == 1) {
            screenGraphics.setColor(0, 0, 0);
            fillRectScaled(screenGraphics, 0, 0, 120, 120);

            drawCenteredText(screenGraphics, 32, "游戏初始化");
            drawCenteredText(screenGraphics, 44, "资料加载中");
            if (state[7] == 0) {
                state[7] = 1;
            }
            state[34] = 0;
            return;
        }
        if (state[7] == 1) {
            try {
                inputStream = new DataInputStream(
                        getClass().getResourceAsStream("/t.dat"));

                // t.dat holds an int count followed by that many UTF strings. An exception is
                // swallowed, which can leave labels partly filled or null, and the loader advances
                // anyway.
                int total = inputStream.readInt();
                labels = new String[total];
                for (int i = 0; i < total; i++) {
                    labels[i] = inputStream.readUTF();
                }

                inputStream.close();
                inputStream = null;

                System.gc();
            } catch (Exception ex) {
            }

            state[7] = 2;
            return;
        }
        if (state[7] == 2) {
            loadData();

            state[7] = 3;
            return;
        }
        if (state[7] == 3) {
            state[63] = readRecordInt(23);

            equipIds[0] = readRecordInt(16);
            equipIds[1] = readRecordInt(17);
            equipIds[2] = readRecordInt(18);
            equipIds[3] = readRecordInt(19);
            equipIds[4] = readRecordInt(20);
            equipIds[5] = readRecordInt(21);
            equipIds[6] = readRecordInt(22);

            // Each saved id indexes keyCodes, so it must lie within that array.
            attackPower2 = keyCodes[equipIds[0]];
            defense2 = keyCodes[equipIds[1]];
            keyLeft = keyCodes[equipIds[2]];
            downKey = keyCodes[equipIds[3]];
            actionKey3 = keyCodes[equipIds[4]];
            actionKey2 = keyCodes[equipIds[5]];
            actionKey = keyCodes[equipIds[6]];

            state[31] = readRecordInt(7);
            state[32] = readRecordInt(8);

            loadImage(4);

            state[7] = 4;
            return;
        }
        if (state[7] == 4) {
            try {
                entityStats = new byte[counters2[2] - counters2[1]];

                // The array is sized for the whole section, but the copy skips its first 4 bytes
                // and takes 4 fewer. The last 4 bytes stay zero.
                System.arraycopy(rawData, counters2[1] + 4, entityStats, 0, counters2[2] - counters2[1] - 4);

                // unit placement table
                state[15] = (short) (rawData[counters2[3]] << 8
                        | rawData[counters2[3] + 1] & 0xFF);
                // Big-endian shorts: unit count, then rows. The buffer holds count * (rows + 1)
                // shorts plus 10 spare. A count of 5 with 3 rows reads 20 shorts into a 30-short
                // buffer.
                short rows = (short) (0x0000 | (rawData[(counters2[3] + 2)]) << 8 | (rawData[(counters2[3] + 3)]) & 0xFF);
                shortBuffer = new short[(
                        state[15] * (rows + 1) + 10)];
                int k = 0;

                for (int i = 0; i < (rows + 1) * state[15]; i++) {
                    shortBuffer[k] = (short) (((rawData[(counters2[3] + 4 + (i << 1))]) & 0xFF) << 8 | ((rawData[(counters2[3] + 5 + (i << 1))]) & 0xFF));
                    k++;
                }
                // One row more than the unit count, because row 0 holds the player, as the reads
                // of barLevels[0] elsewhere show.
                barLevels = new short[(state[15] + 1)][14];

                shortTable = new short[(state[15] + 1)];

                // entity type table
                state[13] = (short) ((0x0000 | (rawData[(counters2[4])]) << 8 | (rawData[(counters2[4] + 1)]) & 0xFF));
                state[14] = (short) ((0x0000 | (rawData[(counters2[4] + 2)]) << 8 | (rawData[(counters2[4] + 3)]) & 0xFF));
                entityTypes = new short[state[13]][state[14]];
                for (int i = 0; i < state[13]; i++) {
                    for (int j = 0; j < state[14]; j++) {
                        // Entries are big-endian and row-major after a 4-byte header; the shift
                        // applies to the whole index sum. With state[14] = 24, entry (2, 3) starts
                        // at offset 4 + 51 * 2 = 106.
                        entityTypes[i][j] = (short) (((rawData[(counters2[4] + 4 + (
                                        i * state[14] + j << 1))]) & 0xFF)
                                << 8 | (rawData[(counters2[4] + 5 + (
                                        i * state[14] + j << 1))]) & 0xFF);
                    }

                }

            } catch (Exception ex) {
            }
            // The off-screen buffer is built even when table parsing threw, and it is sized
            // state[2] by state[3].
            background = Image.createImage(state[2], state[3]);
            bufferGraphics = background.getGraphics();
            bufferGraphics.setFont(font);

            pushScreen(SCREEN_TITLE);

            // Stage 0 means the next screen begins at its own first step.
            state[7] = 0;
        }
    }

    /**
     * 3x3 grid with the cursor state[37] running 0 to 8 row by row. Stage 0 draws the static grid
     * into the buffer once; later calls only repaint the highlight and read keys.
     */
    private void runTitleMenu() {
        bossSeen = false;
        if (state[7] == 0) {
            playSound(1, -1);
            loadImage(3);
            state[10] = 0;
            recordValues[0] = 0;
            recordValues[1] = 0;
            setClipScaled(bufferGraphics, 0, 0, 120, 120);
            bufferGraphics.setColor(0, 115, 239);
            fillRectScaled(bufferGraphics, 0, 0, 120, 120);
            drawPad(bufferGraphics, 8, 12, 0);
            drawPad(bufferGraphics, 48, 12, 0);
            drawPad(bufferGraphics, 88, 12, 0);
            drawPad(bufferGraphics, 8, 44, 0);
            drawPad(bufferGraphics, 88, 44, 0);
            drawPad(bufferGraphics, 8, 76, 0);
            drawPad(bufferGraphics, 48, 76, 0);
            drawPad(bufferGraphics, 88, 76, 0);
            drawPad(bufferGraphics, 48, 44, 0);

            drawText(bufferGraphics, 8, 36, "火花人");
            drawText(bufferGraphics, 48, 36, "蛇人");
            drawText(bufferGraphics, 88, 36, "针刺人");

            drawText(bufferGraphics, 8, 68, "坚硬人");
            drawText(bufferGraphics, 88, 68, "陀螺人");

            drawText(bufferGraphics, 8, 100, "双子星人");
            drawText(bufferGraphics, 48, 100, "磁铁人");
            drawText(bufferGraphics, 88, 100, "影子人");

            // Bits 2 to 9 of state[46] decide which of the eight outer portraits are drawn.
            if ((state[46] & 0x4) != 0) {
                drawSprite(bufferGraphics, 3, 16, 16, 12, 16, 0);
            }
            if ((state[46] & 0x8) != 0) {
                drawSprite(bufferGraphics, 3, 16, 16, 52, 16, 1);
            }
            if ((state[46] & 0x10) != 0) {
                drawSprite(bufferGraphics, 3, 16, 16, 92, 16, 2);
            }
            if ((state[46] & 0x20) != 0) {
                drawSprite(bufferGraphics, 3, 16, 16, 12, 48, 3);
            }
            if ((state[46] & 0x40) != 0) {
                drawSprite(bufferGraphics, 3, 16, 16, 92, 48, 4);
            }
            if ((state[46] & 0x80) != 0) {
                drawSprite(bufferGraphics, 3, 16, 16, 12, 80, 5);
            }
            if ((state[46] & 0x100) != 0) {
                drawSprite(bufferGraphics, 3, 16, 16, 52, 80, 6);
            }
            if ((state[46] & 0x200) != 0) {
                drawSprite(bufferGraphics, 3, 16, 16, 92, 80, 7);
            }

            if (state[63] == 8) {
                drawSprite(bufferGraphics, 3, 16, 16, 52, 48, 9);

                drawText(bufferGraphics, 48, 68, "全能机器人");
            } else if (state[63] == 9) {
                // Sheet 5 is switched for one sprite, and sheet 3 is loaded again afterward.
                reloadImage(5, 13);

                drawSprite(bufferGraphics, 5, 16, 16, 52, 48, 21);

                drawText(bufferGraphics, 48, 68, "威利博士");

                loadImage(3);
            } else {
                drawSprite(bufferGraphics, 3, 16, 16, 52, 48, 8);
            }

            setClipScaled(screenGraphics, 0, 0, 120, 120);

            screenGraphics.setColor(0, 0, 0);
            fillRectScaled(screenGraphics, 0, 0, 120, 120);

            state[7] = 1;

            state[37] = 4;
            state[68] = 0;
            flags = 0L;

            setPrompt("选择", labels[9]);
        }
        setClipScaled(screenGraphics, 0, 0, 120, 120);
        drawImageScaled(screenGraphics, background, 0, 0);

        if (state[37] == 0) {
            drawPad(screenGraphics, 8, 12, 1);
        }
        if (state[37] == 1) {
            drawPad(screenGraphics, 48, 12, 1);
        }
        if (state[37] == 2) {
            drawPad(screenGraphics, 88, 12, 1);
        }
        if (state[37] == 3) {
            drawPad(screenGraphics, 8, 44, 1);
        }
        if (state[37] == 4) {
            drawPad(screenGraphics, 48, 44, 1);
        }
        if (state[37] == 5) {
            drawPad(screenGraphics, 88, 44, 1);
        }
        if (state[37] == 6) {
            drawPad(screenGraphics, 8, 76, 1);
        }
        if (state[37] == 7) {
            drawPad(screenGraphics, 48, 76, 1);
        }
        if (state[37] == 8) {
            drawPad(screenGraphics, 88, 76, 1);
        }

        if (state[7] == 1) {
            // Cursor moves act when isKeyDown returns 0: up and down step by 3 within the three
            // rows, left and right by 1 within a row.
            if (isKeyDown(attackPower2) == 0) {
                if (state[37] > 2) {
                    flags = 0L;
                    state[37] -= 3;
                    state[68] = 0;
                    playSound(24, 1);
                }
            }
            
            if (isKeyDown(defense2) == 0) {
                if (state[37] < 6) {
                    flags = 0L;
                    state[37] += 3;
                    state[68] = 0;
                    playSound(24, 1);
                }
            }
            
            if (isKeyDown(keyLeft) == 0) {
                if (state[37] % 3 != 0) {
                    flags = 0L;
                    state[37]--;
                    state[68] = 0;
                    playSound(24, 1);
                }
            }
            
            if (isKeyDown(downKey) == 0) {
                if (state[37] % 3 != 2) {
                    flags = 0L;
                    state[37]++;
                    state[68] = 0;
                    playSound(24, 1);
                }
            }
            
            // The left-soft flag counts as one confirm press and is cleared here.
            if (isKeyDown(8) == 0 || isKeyDown(actionKey3) == 0 || this.leftSoftHeld) {
                this.leftSoftHeld = false;
                System.out.println("isTrial--> " + active);
                System.out.println("isOpen--->" + debugMode);
                
                // While active and outside debug mode, picking a cell other than the stored
                // difficulty opens the overlay screen instead of a stage.
                if ((active) && (!debugMode) && (difficulty != state[37])) {
                    if (this.gameMode == 2) {
                        state[4] = SCREEN_OVERLAY;
                        this.exitState = 3;
                        this.menuSubState = 0;
                        this.textPages.updateSentCount(this.coins2, 2);
                    }
                    if (this.gameMode == 1) {
                        state[4] = SCREEN_OVERLAY;
                        this.exitState = 3;
                        this.menuSubState = 0;
                        this.textPages.updateSentCount(this.attemptsA, 5);
                    }
                } else {
                    
                    // The choice is stored and saved only while not yet active.
                    if (!active) {
                        difficulty = (byte) state[37];
                        saveState();
                    }
                    
                    // Maps the cursor to a stage: cells 0 to 3 keep their number, 5 to 8 drop by
                    // one, and the centre cell 4 becomes 8. Cursor 6 gives stage 5.
                    state[9] = (byte) state[37];
                    if (state[37] > 4) {
                        state[9] = (byte) (state[37] - 1);
                    }
                    if (state[37] == 4) {
                        state[9] = 8;
                    }

                    // The centre cell can start only while state[46] is 0.
                    if ((state[37] != 4)
                            || ((state[37] == 4) && (state[46] == 0))) {
                        int flag = 0;
                        // & binds looser than <<, so this tests bit 2 + state[9], the same bit
                        // that decides which portrait the grid draws.
                        if ((state[46] & 0x4 << state[9]) != 0) {
                            flag = 1;
                        }

                        if ((state[30] != 1) || (flag == 1)
                                || (((state[63] == 8) || (state[63] == 9)) && (state[9] == 8))) {
                            SoundPlayer.stopMusic();

                            state[4] = 60;
                            flags = 0L;
                            state[7] = 0;
                            // Ammo slots 1 to 11 are refilled; slot 0 keeps its value.
                            for (int i = 1; i < 12; i++) {
                                ammo[i] = 80;
                            }
                        }
                    }
                }
            }
        }
        // state[68] alternates 0 and 1 on every call.
        state[68]++;
        if (state[68] > 1) {
            state[68] = 0;
        }
    }

    /**
     * Intro timeline in state[22]. Below 8, the sprite drops 8 px per frame from y -15 to 41, then
     * rests at 66 - height. The name appears from 40, and the level loads at 80.
     */
    private void runStageIntro() {
        // sprite sheet and frame pairs, seven frames per character
        short[] aniFrame = {5, 28, 5, 32, 5, 33, 5, 32, 5, 33, 5, 32, 5, 28, 5, 23, 5, 38, 5, 38, 5, 38, 5, 38, 5, 31, 5, 31,
                5, 32, 5, 32, 5, 32, 5, 32, 5, 32, 5, 34, 5, 34, 5, 20, 5, 19, 5, 20, 5, 19, 5, 20, 5, 19, 5, 20, 5, 35,
                5, 36, 5, 37, 5, 37, 5, 37, 5, 37, 5, 37, 5, 18, 5, 30, 5, 19, 5, 19, 5, 19, 5, 19, 5, 19, 5, 29, 5, 28,
                5, 27, 5, 30, 5, 30, 5, 30, 5, 30, 5, 32, 5, 33, 5, 34, 5, 34, 5, 34, 5, 34, 5, 34, 5, 29, 5, 29, 5, 29,
                5, 29, 5, 29, 5, 29, 5, 29};
        if (state[7] == 0) {
            drawBackground(bufferGraphics);

            setClipScaled(bufferGraphics, 0, 0, 120, 120);

            bufferGraphics.setColor(57, 190, 255);
            fillRectScaled(bufferGraphics, 0, 45, 120, 30);

            bufferGraphics.setColor(255, 255, 255);
            fillRectScaled(bufferGraphics, 0, 44, 120, 1);
            fillRectScaled(bufferGraphics, 0, 75, 120, 1);

            setPrompt(" ", " ");
            state[7] = 1;
            state[22] = 0;
            flyMode = 0;

            if ((state[63] == 8) || (state[63] == 9)) {
                if (state[9] == 8) {
                    if (state[63] == 8) {
                        reloadImage(5, 8);
                    } else {
                        reloadImage(5, 5 + state[9]);
                    }

                    // Jumping to 80 skips the animation, so the level loads on the next call.
                    state[22] = 80;
                } else {
                    reloadImage(5, 5 + state[9]);
                    playSound(2, 1);
                }
            } else {
                reloadImage(5, 5 + state[9]);
                playSound(2, 1);
            }
        }

        if (state[7] > 0) {
            if (state[22] >= 80) {
                state[36] = 0;
                resetState();

                entityTypes[barLevels[0][0]][7] = 0;
                state[7] = 0;

                pushScreen(70);

                loadSprites(0);

                // Stage 0 leaves state[10] unchanged. Stage 8 with state[63] at 8 also rewrites
                // state[9] to 3.
                switch (state[9]) {
                    case 1:
                        state[10] = 7;
                        break;
                    case 2:
                        state[10] = 14;
                        break;
                    case 3:
                        state[10] = 20;
                        break;
                    case 4:
                        state[10] = 27;
                        break;
                    case 5:
                        state[10] = 35;
                        break;
                    case 6:
                        state[10] = 42;
                        break;
                    case 7:
                        state[10] = 50;
                        break;
                    case 8:
                        if (state[63] == 8) {
                            state[10] = 56;
                            state[9] = 3;
                        }
                        if (state[63] == 9) {
                            state[10] = 57;
                        }
                        break;
                }
                for (int i = 0; i < hitFlags.length; i++) {
                    hitFlags[i] = 0;
                }
                resetLevel();
                startLevel(state[10]);
                // The player's start x is the low byte of recordValues[0], which the title screen
                // sets to 0.
                barLevels[0][2] = (short) (recordValues[0] & 0xFF);
            } else {
                setClipScaled(screenGraphics, 0, 0, 120, 120);
                drawImageScaled(screenGraphics, background, 0, 0);

                int spriteW = 16;
                int spriteH = 16;
                if (state[22] < 8) {
                    if (state[9] == 2) {
                        spriteH = 20;
                    }
                    if (state[9] == 3) {
                        spriteW = 20;
                        spriteH = 20;
                    }
                    drawSprite(screenGraphics, aniFrame[(state[9] * 14 + (state[36] << 1))], spriteW, spriteH, 52, (state[22] << 3) - 15,
                            aniFrame[(state[9] * 14 + (state[36] << 1) + 1)]);
                } else {
                    if (state[9] == 2) {
                        spriteH = 20;
                    }
                    if (state[9] == 3) {
                        spriteW = 20;
                        spriteH = 20;
                    }
                    drawSprite(screenGraphics, aniFrame[(state[9] * 14 + (state[36] << 1))], spriteW, spriteH, 52, 66 - spriteH,
                            aniFrame[(state[9] * 14 + (state[36] << 1) + 1)]);
                }

                if (state[22] >= 40) {
                    if ((state[63] == 9) && (state[9] == 8)) {
                        drawCenteredText(screenGraphics, 68, displayNames[9]);
                    } else {
                        drawCenteredText(screenGraphics, 68, displayNames[state[9]]);
                    }
                }
                if (state[22] == 50) {
                    state[36] += 1;
                }
                // The frame advances at 50, then at 54, 56, 58, 60 and 62, ending at 6.
                if ((state[22] >= 54) && ((state[22] - 54) % 2 == 0) && (state[36] < 6)) {
                    state[36] += 1;
                }
                if (isKeyDown(8) == 0) {
                    flags = 0L;
                    // Set to 79 so the increment below reaches 80 and the next call loads the
                    // level.
                    state[22] = 79;

                    SoundPlayer.stopMusic();
                }

                state[22] += 1;
            }
        }
        // The first intro shown marks the game active and saves.
        if (!active) {
            active = true;
            saveState();
        }
    }
}
