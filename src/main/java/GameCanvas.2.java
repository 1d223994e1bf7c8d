import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * A Canvas that draws and steps the scene selected by state[4]. Most game variables live as
 * indexed slots in state.
 */
final class GameCanvas extends Canvas implements Runnable {
    private SoundPlayer effects = new SoundPlayer(6, this.soundBank);
    MIDlet midlet;

    // scene/resource tables
    private Image[] images = new Image[6];
    private int[] imgRetry = new int[6];
    private int[] imgW;
    private int[] imgH;
    private int[] imgLoadMs;
    private byte[] tileLog;

    /**
     * Face 32, style 0 and size 8 are monospace, plain and small.
     */
    private Font font = Font.getFont(32, 0, 8);

    private byte[][] tileData;
    private long flags;

    private int[] state;

    private int m_DX;
    private int m_VX;
    private int msgTimer;
    private int nextPhase;
    private int turnCount;
    private int defense;
    private int fireKey;
    private int exitSide;

    private int[] scoreTable;
    private int[] colorOffsets;
    private int[] configValues;
    private byte[] commandBuffer;
    private byte[] exitFlags;
    private short[][] entityTypes;
    private short[][] barLevels;

    private Image background;
    private Graphics screenGraphics;
    private Graphics bufferGraphics;
    private String[] labels;
    private int gameMode;

    private static Font bigFont;
    /**
     * The static initializer assigns bigFont inside the same expression, so bigFont is set before
     * bigCharW is measured. bigCharW is the width of one CJK glyph, used to centre fixed-length
     * lines on the 320-wide screen.
     */
    private static final int bigCharW = (bigFont = Font.getFont(0, 0, 8)).charWidth('好');
    private int returnState;

    private String savedFirst;
    private String savedRightLabel;
    private TextPages pages;
    private int halfLineHeight;

    private String currentTitle;
    private String currentSubtitle;
    private boolean leftSoftHeld;
    public static boolean active;
    public static boolean debugMode;
    private byte exitState;
    private byte menuSubState;
    public int coins2;
    private int attemptsB;

// Render routine: draws depending on state[4]
public final void paint(Graphics g) {
    this.screenGraphics = g;
    g.setFont(this.font);
    // Menu rows are spaced halfLineHeight + 1 apart. With a 16-pixel font, rows fall at y = 40,
    // 49, 58 and so on.
    this.halfLineHeight = g.getFont().getHeight() / 2;
    int canvasW = getWidth();
    int canvasH = getHeight();
    // center the play area on the canvas
    g.translate(canvasW / 2 - state[2] / 2 - g.getTranslateX(),
            canvasH / 2 - state[3] / 2 - g.getTranslateY());
    switch (state[4]) {
        case 5: { // Title / main menu
            // This centres the 8-pixel cursor on a row of height halfLineHeight. A 16-pixel font
            // gives 0, a 24-pixel font gives 2.
            int cursorOffset = (g.getFont().getHeight() / 2 - 8) / 2;
            // state[7] == 0 marks a scene whose one-time setup has not run yet. Setup ends by
            // setting it to 1, and input below is read only while it is exactly 1.
            if (this.state[7] == 0) {
                this.flags = 0L;
                System.gc();
                stopSound();
                scoreTable[1] = readRecordInt(4);
                // A stored value of -1 is shown as a high score of 0.
                if (this.scoreTable[1] == -1) {
                    this.scoreTable[1] = 0;
                }
                loadImage(0);
                loadImage(2);
                state[8] = 2;
                state[22] = 0;
                state[30] = 0;
                bufferGraphics.setColor(0, 0, 0);
                setClipScaled(bufferGraphics, 0, 0, 120, 120);
                fillRectScaled(bufferGraphics, 0, 0, 120, 120);
                drawSprite(bufferGraphics, 0, 108, 32, 4, 8, 0);
                drawSprite(bufferGraphics, 0, 28, 16, 84, 49, 6);
                drawSprite(bufferGraphics, 0, 28, 16, 84, 65, 7);
                drawSprite(bufferGraphics, 0, 28, 16, 84, 81, 8);
                state[7] = 1;
                setPrompt("确定", "退出");
            }
            // Once another part of the code moves state[7] past 1, it keeps counting up each frame
            // and menu input stops.
            if (state[7] > 1) {
                state[7]++;
            }
            setClipScaled(screenGraphics, 0, 0, 120, 120);
            drawImageScaled(screenGraphics, background, 0, 0);
            // state[30] holds 0 to 4 for the top-level items and 10 to 12 for the start submenu.
            // Item 0 enters the submenu at 10, and 12 returns to 0.
            if (state[30] >= 10) {
                drawShadowText(screenGraphics, 12, 40, "开始游戏");
                drawShadowText(screenGraphics, 12, 40 + (halfLineHeight + 1), labels[8]);
                drawShadowText(screenGraphics, 12, 40 + ((halfLineHeight + 1) << 1), labels[9]);
            } else {
                drawShadowText(screenGraphics, 12, 40, labels[1]);
                drawShadowText(screenGraphics, 12, 40 + (halfLineHeight + 1), labels[2]);
                drawShadowText(screenGraphics, 12, 40 + ((halfLineHeight + 1) << 1), "游戏选项");
                drawShadowText(screenGraphics, 12, 40 + ((halfLineHeight + 1) * 3), "帮助说明");
                drawShadowText(screenGraphics, 12, 40 + ((halfLineHeight + 1) << 2), "关于");
            }
            if (state[30] >= 10) {
                // cursor in the start submenu
                switch (state[30]) {
                    case 10: drawSprite(screenGraphics, 2, 8, 8, 2, 40 + cursorOffset, 31); break;
                    case 11: drawSprite(screenGraphics, 2, 8, 8, 2, 40 + (halfLineHeight + 1) + cursorOffset, 31); break;
                    case 12: drawSprite(screenGraphics, 2, 8, 8, 2, 40 + ((halfLineHeight + 1) << 1) + cursorOffset, 31); break;
                }
            } else {
                // top-level selection cursor
                switch (state[30]) {
                    case 0: drawSprite(screenGraphics, 2, 8, 8, 2, 40 + cursorOffset, 31); break;
                    case 1: drawSprite(screenGraphics, 2, 8, 8, 2, 40 + (halfLineHeight + 1) + cursorOffset, 31); break;
                    case 2: drawSprite(screenGraphics, 2, 8, 8, 2, 40 + ((halfLineHeight + 1) << 1) + cursorOffset, 31); break;
                    case 3: drawSprite(screenGraphics, 2, 8, 8, 2, 40 + ((halfLineHeight + 1) * 3) + cursorOffset, 31); break;
                    case 4: drawSprite(screenGraphics, 2, 8, 8, 2, 40 + ((halfLineHeight + 1) << 2) + cursorOffset, 31); break;
                    case 5: drawSprite(screenGraphics, 2, 8, 8, 2, 40 + ((halfLineHeight + 1) * 5) + cursorOffset, 31); break;
                }
            }
            setClipScaled(screenGraphics, 0, 0, 120, 120);
            if (state[7] == 1) {
                // a key counts as pressed when isKeyDown returns 0
                if ((isKeyDown(2)) == 0) {
                    // flags is cleared after every handled key. In scenes 270 and 280 any nonzero
                    // flags counts as a press.
                    this.flags = 0L;
                }
                if ((isKeyDown(5)) == 0) {
                    this.flags = 0L;
                }
                if ((isKeyDown(1)) == 0) {
                    this.flags = 0L;
                    // Up wraps 0 to 4 on the top level and 10 to 12 in the submenu. Only one of
                    // the two blocks can change the value in a single press.
                    if (state[30] != 10 && state[30] != 11 && state[30] != 12) {
                        if (state[30] != 0) {
                            state[30] -= 1;
                        } else {
                            state[30] = 4;
                        }
                    }
                    if (state[30] >= 10) {
                        if (state[30] == 10) {
                            state[30] = 12;
                        } else {
                            state[30] -= 1;
                        }
                    }
                }
                if ((isKeyDown(6)) == 0) {
                    this.flags = 0L;
                    if (state[30] != 10 && state[30] != 11 && state[30] != 12) {
                        if (state[30] != 4) {
                            state[30] += 1;
                        } else {
                            state[30] = 0;
                        }
                    }
                    if (state[30] >= 10) {
                        if (state[30] == 12) {
                            state[30] = 10;
                        } else {
                            state[30] += 1;
                        }
                    }
                }
                // leftSoftHeld also confirms. It is cleared here so each use confirms only once.
                if ((isKeyDown(8)) == 0 || this.leftSoftHeld) {
                    this.leftSoftHeld = false;
                    this.flags = 0L;
                    // While state[31] is above 1, confirm only replays sound state[31] - 2, and
                    // only if that falls in 18..32. For example, state[31] = 20 plays sound 18.
                    // The menu action is skipped.
                    if (state[31] > 1) {
                        if (state[31] - 2 >= 18 && state[31] - 2 <= 32) {
                            playSound(state[31] - 2, -1);
                        }
                        break;
                    }
                    // main menu navigation and actions
                    if (state[30] == 0) {
                        state[30] = 10;
                        break;
                    }
                    // Items 4 and 2 do not break. The checks that follow leave state[30]
                    // unchanged, so nothing else fires. returnState and the saved labels let those
                    // screens restore the menu afterwards.
                    if (state[30] == 4) {
                        returnState = state[4];
                        state[4] = 997;
                        savedFirst = currentTitle;
                        savedRightLabel = currentSubtitle;
                        this.setPrompt("", "返回");
                    }
                    if (state[30] == 3) { // Remap keys screen
                        setScene(170);
                        state[7] = 0;
                        drawBackground(bufferGraphics);
                        break;
                    }
                    if (state[30] == 2) { // music setting
                        returnState = state[4];
                        state[4] = 1001;
                        savedFirst = currentTitle;
                        savedRightLabel = currentSubtitle;
                        this.setPrompt("切换", "返回");
                    }
                    if (state[30] == 12) {
                        state[30] = 0;
                        break;
                    }
                    // modes 1,10,11
                    if (state[30] == 1 || state[30] == 10 || state[30] == 11) {
                        scoreTable[0] = 0;
                        state[16] = 0;
                        state[63] = 0;
                        state[46] = 3068;
                        // Item 11 overrides the fresh values with records 5, 6 and 23.
                        if (state[30] == 11) {
                            state[46] = readRecordInt(5);
                            state[16] = readRecordInt(6);
                            state[63] = readRecordInt(23);
                        }
                        setScene(50);
                        state[7] = 0;
                    }
                }
            }
            break;
        }
        case 20:
        case 70:
        case 90:
        case 100:
        case 110:
        case 130:
        case 140:
        case 190:
            updateFrame();
            break;
        case 50:
            updateMenu();
            break;
        case 60:
            updateHelp();
            break;
        case 80:
        case 180:
            render();
            break;
        case 120:
            updateFrame2();
            break;
        case 150: { // switch to the adjoining area through exit exitSide
            nextPhase = 0;
            state[28] = 0;
            // msgTimer gates the stage swap so it runs once. The previous state[53], state[55] and
            // state[10] are copied to 58, 59 and 57 before setStage replaces them.
            if (msgTimer == 0) {
                state[58] = state[53];
                state[59] = state[55];
                state[57] = state[10];
                // exitSide is 1-based and the table holds stage numbers one above the index
                // setStage takes. An entry of 5 loads stage 4.
                state[10] = exitFlags[exitSide - 1] - 1;
                setStage(state[10]);
                if (state[53] == 17 || exitSide == 6) {
                    state[55] = 0;
                }
                // The minus binds before the shift, so this is (state[53] - 17) * 8. For example,
                // state[53] = 20 gives 24.
                if (state[57] > state[10]) {
                    if (state[53] > 17) {
                        state[55] = state[53] - 17 << 3;
                    } else {
                        state[55] = 0;
                    }
                } else {
                    state[55] = 0;
                }
                msgTimer = 1;
            }
            // Each exit side sets one coordinate of entity 0 to the matching edge of the 120-pixel
            // area.
            if (exitSide == 1 || exitSide == 5) {
                barLevels[0][3] = 120;
                m_VX = 0;
            }
            if (exitSide == 2 || exitSide == 6) {
                barLevels[0][3] = 8;
            }
            if (exitSide == 3) {
                barLevels[0][2] = 112;
            }
            if (exitSide == 4) {
                barLevels[0][2] = 0;
            }
            // Clearing exitSide and returning to scene 20 makes this transition run for a single
            // frame.
            exitSide = 0;
            state[4] = 20;
            resetEntities();
            drawMap();
            state[49] = 0;
            // The command byte is masked with 255 because byte is signed. Without the mask, 240
            // would read as -16 and none of these codes would match.
            if ((commandBuffer[0] & 255) == 240) {
                setPrompt(" ", " ");
                state[27] = 1;
                turnCount = 0;
                setScene(100);
                playSound(12, -1);
                if (state[9] == 8 && state[10] >= 58) {
                    reloadImage(5, state[10] - 53);
                }
                flags = 0L;
            }
            if ((commandBuffer[0] & 255) == 241) {
                playSound(22, 1);
                flags = 0L;
            }
            if ((commandBuffer[0] & 255) == 242) {
                state[27] = 1;
                turnCount = 0;
                setPrompt(" ", " ");
                setScene(130);
                state[62] = 0;
                barLevels[0][3] = 96;
                m_VX = 0;
                state[65] = 0;
                selectPlayerFrame();
                playSound(22, 1);
                flags = 0L;
            }
            // These are cleared after the command checks, so the same clear in the 242 branch has
            // no lasting effect.
            state[65] = 0;
            state[48] = 0;
            state[66] = 0;
            state[60] = 0;
            // Keeps m_DX within the first row of the newly loaded tile data.
            if (m_DX > tileData[0].length) {
                m_DX = tileData[0].length - 1;
            }
            break;
        }
        case 170: { // remap keys screen
            String[] keyNames = {"↑", "↓", "←", "→", "OK", "１", "２", "３", "４", "５", "６", "７", "８", "９", "＊", "０", "＃"};
            if (state[7] == 0) {
                state[37] = 0;
                setClipScaled(bufferGraphics, 0, 0, 120, 120);
                state[7] = 1;
                setPrompt("存储", labels[9]);
                // Records 16 to 22 hold the seven key bindings, in the same order as the rows
                // drawn below.
                colorOffsets[0] = readRecordInt(16);
                colorOffsets[1] = readRecordInt(17);
                colorOffsets[2] = readRecordInt(18);
                colorOffsets[3] = readRecordInt(19);
                colorOffsets[4] = readRecordInt(20);
                colorOffsets[5] = readRecordInt(21);
                colorOffsets[6] = readRecordInt(22);
            }
            setClipScaled(screenGraphics, 0, 0, 120, 120);
            drawImageScaled(screenGraphics, background, 0, 0);
            if (state[5] != 5) {
                setClipScaled(screenGraphics, 0, 0, 120, 120);
                screenGraphics.setColor(0, 0, 255);
                fillRectScaled(screenGraphics, 0, 0, 120, 120);
            }
            drawCenteredText(screenGraphics, 4, "");
            drawShadowText(screenGraphics, 32, 16, "上移动");
            drawShadowText(screenGraphics, 32, 28, "下移动");
            drawShadowText(screenGraphics, 32, 40, "左移动");
            drawShadowText(screenGraphics, 32, 52, "右移动");
            drawShadowText(screenGraphics, 32, 64, "攻击");
            drawShadowText(screenGraphics, 32, 76, "跳跃");
            drawShadowText(screenGraphics, 32, 88, "武器变更");
            screenGraphics.setColor(0, 0, 0);
            int textX = 32;
            int textY = 100;
            if (state[1] == 1) {
                textX = 64;
                textY = 200;
            }
            // Three black copies offset by one pixel, then a yellow copy on top, give the label a
            // dark outline.
            screenGraphics.drawString(labels[13], textX + 1, textY, 0);
            screenGraphics.drawString(labels[13], textX + 1, textY + 1, 0);
            screenGraphics.drawString(labels[13], textX, textY + 1, 0);
            screenGraphics.setColor(255, 255, 0);
            screenGraphics.drawString(labels[13], textX, textY, 0);
            drawShadowText(screenGraphics, 80, 16, keyNames[colorOffsets[0]]);
            drawShadowText(screenGraphics, 80, 28, keyNames[colorOffsets[1]]);
            drawShadowText(screenGraphics, 80, 40, keyNames[colorOffsets[2]]);
            drawShadowText(screenGraphics, 80, 52, keyNames[colorOffsets[3]]);
            drawShadowText(screenGraphics, 80, 64, keyNames[colorOffsets[4]]);
            drawShadowText(screenGraphics, 80, 76, keyNames[colorOffsets[5]]);
            drawShadowText(screenGraphics, 80, 88, keyNames[colorOffsets[6]]);
            // state[18] is a key-repeat delay. An accepted press sets it to 3 and it counts down
            // at the end of each frame, so a held key acts at most every third frame.
            if (state[18] == 0) {
                if ((isKeyDown(1)) == 0) {
                    state[18] = 3;
                    state[37] -= 1;
                    if (state[37] == -1) {
                        state[37] = 7;
                    }
                }
                if ((isKeyDown(6)) == 0) {
                    state[18] = 3;
                    state[37] += 1;
                    if (state[37] == 8) {
                        state[37] = 0;
                    }
                }
                if ((isKeyDown(2)) == 0 && state[37] != 7) {
                    state[18] = 3;
                    // Key indices wrap within 0..16, matching the 17 entries of keyNames. Left and
                    // right are ignored on row 7.
                    colorOffsets[state[37]] -= 1;
                    if (colorOffsets[state[37]] == -1) {
                        colorOffsets[state[37]] = 16;
                    }
                }
                // On rows 0 to 6, confirm steps the binding forward the same way the right key
                // does.
                if (((isKeyDown(5)) == 0 || (isKeyDown(8)) == 0) && state[37] != 7) {
                    state[18] = 3;
                    colorOffsets[state[37]] += 1;
                    if (colorOffsets[state[37]] == 17) {
                        colorOffsets[state[37]] = 0;
                    }
                }
            }
            // the last row restores the default key layout
            if ((isKeyDown(8)) == 0 && state[37] == 7) {
                colorOffsets[0] = 0;
                colorOffsets[1] = 1;
                colorOffsets[2] = 2;
                colorOffsets[3] = 3;
                colorOffsets[4] = 13;
                colorOffsets[5] = 16;
                colorOffsets[6] = 10;
            }
            // Cursor rows sit 12 pixels apart starting at y = 16. Row 7 at y = 100 is the
            // restore-defaults line.
            if (state[37] == 0) {
                drawSprite(screenGraphics, 2, 8, 8, 12, 16, 31);
            }
            if (state[37] == 1) {
                drawSprite(screenGraphics, 2, 8, 8, 12, 28, 31);
            }
            if (state[37] == 2) {
                drawSprite(screenGraphics, 2, 8, 8, 12, 40, 31);
            }
            if (state[37] == 3) {
                drawSprite(screenGraphics, 2, 8, 8, 12, 52, 31);
            }
            if (state[37] == 4) {
                drawSprite(screenGraphics, 2, 8, 8, 12, 64, 31);
            }
            if (state[37] == 5) {
                drawSprite(screenGraphics, 2, 8, 8, 12, 76, 31);
            }
            if (state[37] == 6) {
                drawSprite(screenGraphics, 2, 8, 8, 12, 88, 31);
            }
            if (state[37] == 7) {
                drawSprite(screenGraphics, 2, 8, 8, 12, 100, 31);
            }
            setClipScaled(screenGraphics, 0, 0, 120, 120);
            if (state[18] != 0) {
                state[18]--;
            }
            break;
        }
        case 200:
        case 250:
        case 270:
        case 280:
        case 290: { // ending and message screens
            // Any exception on these screens is swallowed and ends the frame without drawing the
            // rest of it.
            try {
                if (state[7] == 0) {
                    configValues[0] = readRecordInt(9);
                    configValues[1] = readRecordInt(10);
                    configValues[2] = readRecordInt(11);
                    configValues[3] = readRecordInt(12);
                    configValues[4] = readRecordInt(13);
                    configValues[5] = readRecordInt(14);
                    configValues[6] = readRecordInt(15);
                    state[68] = 0;
                    if (state[4] == 200) {
                        entityTypes[barLevels[0][0]][7] = 14;
                        setStage(67);
                        reloadImage(5, 8);
                        drawMap();
                        loadSprites(0);
                        reloadImage(5, 8);
                        playSound(14, -1);
                    } else if (state[4] == 280 || state[4] == 270) {
                        bufferGraphics.setColor(0, 0, 0);
                        fillRectScaled(bufferGraphics, 0, 0, 120, 120);
                    } else {
                        drawBackground(bufferGraphics);
                    }
                    state[37] = 0;
                    state[7] = 1;
                    if (state[4] == 250) {
                        setPrompt(" ", labels[9]);
                    } else {
                        setPrompt(" ", " ");
                    }
                    flags = 0L;
                }
                if (state[4] == 200) {
                    setClipScaled(bufferGraphics, 0, 0, 120, 120);
                    // The background is drawn twice, 120 pixels apart, so scrolling wraps without
                    // a gap. For example, state[68] = 130 draws at x = 10 and x = -110.
                    drawImageScaled(screenGraphics, background, state[68] % 120, 0);
                    drawImageScaled(screenGraphics, background, (state[68] % 120) - 120, 0);
                    if ((isKeyDown(8)) == 0 || (isKeyDown(fireKey)) == 0) {
                        flags = 0L;
                        stopSound();
                        // The high score is written only when it is beaten and the run started
                        // from top-level item 1.
                        if (scoreTable[0] > scoreTable[1] && state[30] == 1) {
                            setRecordInt(4, scoreTable[0]);
                        }
                        setScene(5);
                        state[7] = 0;
                        state[30] = 0;
                        break;
                    }
                    // state[68] counts frames. Each message stays up until its threshold, and the
                    // counter stops at 600, after which only the final sprites are drawn.
                    if (state[68] <= 160) {
                        drawCenteredText(screenGraphics, 100, "信号连接");
                    } else if (state[68] <= 240) {
                        drawCenteredText(screenGraphics, 100, "哦洛克醒来了？在爆炸");
                        drawCenteredText(screenGraphics, 110, "时有人暗中相助");
                    } else if (state[68] <= 340) {
                        drawCenteredText(screenGraphics, 100, "可是...到底是谁...");
                    } else if (state[68] <= 440) {
                        drawCenteredText(screenGraphics, 100, "这口哨声是...布鲁斯!!");
                    } else if (state[68] <= 600) {
                        this.drawBitmapText(screenGraphics, 100, "CONGRATULATIONS: cACMEGAMES_2008");
                        if (state[30] == 1) {
                            drawBitmapText(screenGraphics, 108, "分数=" + scoreTable[0]);
                        }
                    }
                    if (state[68] < 600) {
                        state[68]++;
                        // defense steps by 2 each frame and wraps to 0 at 320.
                        defense += 2;
                        if (defense >= 320) {
                            defense = 0;
                        }
                    }
                    if (state[68] < 600) {
                        state[27] = 0;
                        state[25] = 2;
                        selectPlayerFrame();
                        drawSprite(screenGraphics, 1, 16, 16, 52, 60, entityTypes[0][7]);
                    } else {
                        drawSprite(screenGraphics, 5, 12, 12, 54, 60, 46);
                        drawSprite(screenGraphics, 5, 16, 20, 8, 8, 31);
                    }
                    break;
                }
                setClipScaled(screenGraphics, 0, 0, 120, 120);
                drawImageScaled(screenGraphics, background, 0, 0);
                if (state[4] == 270) {
                    setClipScaled(screenGraphics, 0, 0, 120, 120);
                    screenGraphics.setColor(0, 0, 0);
                    fillRectScaled(screenGraphics, 0, 0, 120, 120);
                    drawCenteredText(screenGraphics, 40, "会員登録が必要です");
                    drawCenteredText(screenGraphics, 70, "終了します");
                    // On scenes 270 and 280, any pending input ends the MIDlet.
                    if (flags != 0L) {
                        midlet.notifyDestroyed();
                    }
                }
                if (state[4] == 250) {
                    // The stored best score is re-read on every frame of this screen.
                    scoreTable[1] = readRecordInt(4);
                    drawCenteredText(screenGraphics, 39, "最高分");
                    drawCenteredText(screenGraphics, 54, new StringBuffer().append(scoreTable[1]).toString());
                }
                if (state[4] == 280) {
                    setClipScaled(screenGraphics, 0, 0, 120, 120);
                    screenGraphics.setColor(0, 0, 0);
                    fillRectScaled(screenGraphics, 0, 0, 120, 120);
                    drawCenteredText(screenGraphics, 25, "通信エラーです");
                    drawCenteredText(screenGraphics, 65, "通信環境を");
                    drawCenteredText(screenGraphics, 80, "お確かめ下さい");
                    if (flags != 0L) {
                        midlet.notifyDestroyed();
                    }
                }
                break;
            } catch (Exception ignored) {
                break;
            }
        }
        case 210:
            // Other game modes leave state[4] at 210, so this check repeats on every frame.
            if (gameMode == 2) {
                state[4] = 2000;
                exitState = 3;
                menuSubState = 1;
            }
            if (gameMode == 1) {
                state[4] = 2000;
                exitState = 3;
                menuSubState = 1;
                pages.updateSentCount(attemptsB, 3);
            }
            break;
        case 300:
            updateResult();
            break;
        case 996:
            drawScene(screenGraphics);
            break;
        case 997: { // help pages
            Graphics gg = screenGraphics;
            if ((isKeyDown(1)) == 0) {
                pages.helpPoint -= 1;
                if (pages.helpPoint < 0) {
                    pages.helpPoint = 0;
                }
            } else if ((isKeyDown(6)) == 0) {
                System.out.println("mTools.helpPoint" + pages.helpPoint);
                pages.helpPoint += 1;
                if (pages.helpPoint > pages.maxHelpPoint) {
                    pages.helpPoint = pages.maxHelpPoint;
                }
            }
            gg.setColor(0);
            gg.setColor(0);
            gg.fillRect(0, 0, 320, 240);
            gg.setFont(bigFont);
            gg.setColor(255, 255, 255);
            // Help pages use absolute 320 x 240 screen coordinates rather than the centred play
            // area. helpPoint is clamped to 0..maxHelpPoint and does not wrap.
            gg.translate(-gg.getTranslateX(), -gg.getTranslateY());
            pages.paintAboutPage(gg, 5);
            gg.translate(gg.getTranslateX(), gg.getTranslateY());
            break;
        }
        case 998: {
            Graphics gg = screenGraphics;
            gg.setColor(0);
            gg.fillRect(0, 0, 320, 240);
            gg.setFont(bigFont);
            gg.setColor(255, 255, 255);
            // This centres a line seven big-font characters wide. With bigCharW = 16, (320 - 112)
            // / 2 = 104.
            int textX = 320 - bigCharW * (2 + 5);
            textX >>= 1;
            gg.translate(-gg.getTranslateX(), -gg.getTranslateY());
            gg.drawString("是否退出游戏？", textX, 120, 0);
            gg.translate(gg.getTranslateX(), gg.getTranslateY());
            break;
        }
        case 999: {
            Graphics gg = screenGraphics;
            gg.setColor(0);
            gg.fillRect(0, 0, 320, 240);
            gg.setFont(bigFont);
            gg.setColor(255, 255, 255);
            int textX = 320 - bigCharW * (2 + 5);
            textX >>= 1;
            gg.translate(-gg.getTranslateX(), -gg.getTranslateY());
            gg.drawString("游戏已暂停", textX, 120, 0);
            gg.translate(gg.getTranslateX(), gg.getTranslateY());
            break;
        }
        case 1000: {
            Graphics gg = screenGraphics;
            gg.setColor(0);
            gg.fillRect(0, 0, 320, 240);
            break;
        }
        case 1001: { // music setting
            Graphics gg = screenGraphics;
            // This centres four characters. With bigCharW = 16, (320 - 64) / 2 = 128. A state[31]
            // value other than 0 or 1 draws no text.
            int textX = 320 - (bigCharW << 2);
            textX >>= 1;
            gg.translate(-gg.getTranslateX(), -gg.getTranslateY());
            gg.setColor(0);
            gg.fillRect(0, 0, 320, 240);
            gg.setFont(bigFont);
            gg.setColor(255, 255, 255);
            if (state[31] == 0) {
                gg.drawString("音乐：开", textX, 120, 0);
            } else if (state[31] == 1) {
                gg.drawString("音乐：关", textX, 120, 0);
            }
            gg.translate(gg.getTranslateX(), gg.getTranslateY());
            break;
        }
        case 2000: // payment and message screens
            screenGraphics.setFont(bigFont);
            // exitState picks the message screen. setColor(-1) fills white because only the low 24
            // bits are used, and 16711680 is 0xFF0000 (red).
            switch (exitState) {
                case 0:
                    screenGraphics.setColor(-1);
                    screenGraphics.fillRect(0, 0, getWidth(), getHeight());
                    screenGraphics.setColor(0);
                    pages.drawText(screenGraphics, "发送成功", pages.lineWidth, 1, 40, 16711680);
                    setPrompt("确定", "");
                    break;
                case 1:
                    screenGraphics.setColor(-1);
                    screenGraphics.fillRect(0, 0, getWidth(), getHeight());
                    screenGraphics.setColor(0);
                    pages.drawText(screenGraphics, "您还未完成付费，建议您继续付费",
                            pages.lineWidth, 1, 40, 16711680);
                    setPrompt("退出", "付费");
                    break;
                case 2:
                    screenGraphics.setColor(-1);
                    screenGraphics.fillRect(0, 0, getWidth(), getHeight());
                    screenGraphics.setColor(0);
                    pages.drawText(screenGraphics, "发送中.....", pages.lineWidth, 1, 40, 16711680);
                    setPrompt("", "");
                    break;
                case 3: {
                    Graphics gg = screenGraphics;
                    gg.setColor(-1);
                    gg.fillRect(0, 0, getWidth(), getHeight());
                    // menuSubState chooses which of three pages to show, and gameMode chooses the
                    // page set.
                    switch (menuSubState) {
                        case 0:
                            if ((isKeyDown(1)) == 0) {
                                pages.helpPoint -= 1;
                                if (pages.helpPoint < 0) {
                                    pages.helpPoint = 0;
                                }
                            } else if ((isKeyDown(6)) == 0) {
                                pages.helpPoint += 1;
                                if (pages.helpPoint > pages.maxHelpPoint) {
                                    pages.helpPoint = pages.maxHelpPoint;
                                }
                            }
                            gg.setColor(0);
                            gg.setColor(0);
                            gg.fillRect(0, 0, 320, 240);
                            gg.setFont(bigFont);
                            gg.setColor(255, 255, 255);
                            if (gameMode == 1) {
                                pages.paintFirstPage(gg, 40);
                            }
                            if (gameMode == 2) {
                                pages.paintFirstAltPage(gg, 40);
                            }
                            break;
                        case 1:
                            if ((isKeyDown(1)) == 0) {
                                pages.helpPoint -= 1;
                                if (pages.helpPoint < 0) {
                                    pages.helpPoint = 0;
                                }
                            } else if ((isKeyDown(6)) == 0) {
                                pages.helpPoint += 1;
                                if (pages.helpPoint > pages.maxHelpPoint) {
                                    pages.helpPoint = pages.maxHelpPoint;
                                }
                            }
                            gg.setColor(0);
                            gg.setColor(0);
                            gg.fillRect(0, 0, 320, 240);
                            gg.setFont(bigFont);
                            gg.setColor(255, 255, 255);
                            if (gameMode == 1) {
                                pages.paintSecondPage(gg, 40);
                            }
                            if (gameMode == 2) {
                                pages.paintSecondAltPage(gg, 40);
                            }
                            break;
                        case 2:
                            if ((isKeyDown(1)) == 0) {
                                pages.helpPoint -= 1;
                                if (pages.helpPoint < 0) {
                                    pages.helpPoint = 0;
                                }
                            } else if ((isKeyDown(6)) == 0) {
                                pages.helpPoint += 1;
                                if (pages.helpPoint > pages.maxHelpPoint) {
                                    pages.helpPoint = pages.maxHelpPoint;
                                }
                            }
                            gg.setColor(0);
                            gg.setColor(0);
                            gg.fillRect(0, 0, 320, 240);
                            gg.setFont(bigFont);
                            gg.setColor(255, 255, 255);
                            if (gameMode == 1) {
                                pages.paintThirdPage(gg, 40);
                            }
                            if (gameMode == 2) {
                                pages.paintThirdAltPage(gg, 40);
                            }
                            break;
                    }
                    setPrompt("确定", "返回");
                    break;
                }
                case 4: {
                    Graphics gg = screenGraphics;
                    gg.setColor(-1);
                    gg.fillRect(0, 0, getWidth(), getHeight());
                    gg.setColor(0);
                    pages.drawText(gg, "您确定要发送短信吗?", pages.lineWidth, 1, 40, 16711680);
                    setPrompt("确定", "返回");
                    break;
                }
                case 5:
                    screenGraphics.setColor(-1);
                    screenGraphics.fillRect(0, 0, getWidth(), getHeight());
                    screenGraphics.setColor(0);
                    pages.drawText(screenGraphics,
                            new StringBuffer("当前已发送").append(coins2)
                            .append("条短信").append("剩余1条").toString(), pages.lineWidth, 1, 40,
                            16711680);
                    setPrompt("确定", "返回");
                    break;
                case 6:
                    screenGraphics.setColor(-1);
                    screenGraphics.fillRect(0, 0, getWidth(), getHeight());
                    screenGraphics.setColor(0);
                    pages.drawText(screenGraphics, "您还未完成付费，建议您继续付费",
                            pages.lineWidth, 1, 40, 16711680);
                    setPrompt("退出", "付费");
                    break;
            }
            break;
    }
    // After any scene, the origin and clip are reset and the area outside the play rectangle at
    // (state[40], state[41]) is filled dark grey. This hides anything drawn past the play area.
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    g.setClip(0, 0, getWidth(), getHeight());
    g.setColor(22, 22, 22);
    g.fillRect(0, 0, getWidth(), state[41]);
    g.fillRect(0, state[41] + state[3], getWidth(), getHeight() - state[3] + 10);
    g.fillRect(0, state[41], state[40], state[3]);
    g.fillRect(state[2] + state[40], state[41], getWidth() - (state[40] + state[2]), state[3]);
    g.setColor(255, 255, 255);
    if (currentTitle != null) {
        int labelX = 0;
        int labelY = getHeight();
        // Anchor 36 is BOTTOM|LEFT and 40 below is BOTTOM|RIGHT, which places the labels in the
        // bottom corners.
        g.drawString(currentTitle, labelX, labelY, 36);
    }
    if (currentSubtitle != null) {
        int labelX = getWidth();
        int labelY = getHeight();
        g.drawString(currentSubtitle, labelX, labelY, 40);
    }
    // state[34] is cleared after every frame is painted.
    state[34] = 0;
}

}
