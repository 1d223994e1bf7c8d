import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Canvas that drives its own frame loop on a separate thread; most screen and game state lives in
 * the state array, with state[4] holding the current screen.
 */
final class GameCanvas extends Canvas implements Runnable {
    private String[] musicFiles = {"1.mid", "2.mid", "3.mid", "4.mid", "5.mid", "6.mid", "7.mid", "8.mid", "9.mid", "10.mid", "11.mid", "12.mid", "13.mid", "14.mid", "15.mid", "16.mid", "17.mid", "18.mid", "19.mid", "20.mid", "21.mid", "22.mid", "23.mid", "24.mid"};
    private SoundPlayer effects = new SoundPlayer(6, this.musicFiles);
    private int fontScaleNum = 1;
    private int fontScaleDen = 2;
    MIDlet midlet;
    private Image[] images = new Image[6];
    private int[] counters = new int[6];
    private int[] colorTable;
    private int[] levelOffsets;
    private int[] counters2;
    private int[] counters3;
    private byte[] rawData;
    /**
     * Face 32, style 0, size 8 are the MIDP constants for a monospace, plain, small font.
     */
    private Font font = Font.getFont(32, 0, 8);
    private Crc32Appender assets = new Crc32Appender();
    private int flipMode = 0;
    private byte[][] tileData;
    private int[] counters4;
    private String[] displayNames;
    private int[] keyCodes;
    private short[] shortBuffer;
    private long flags;
    private int[] state;
    private int columnIndex;
    private int cursorCol;
    private int blocked;
    private int attackCounter;
    private int hitCounter;
    private int pendingSprite;
    private int carryFlag;
    private int health;
    private int energy;
    private int attackPower;
    private int defense;
    private int flyMode;
    private int chargeTimer;
    private int attackPower2;
    private int defense2;
    private int keyLeft;
    private int downKey;
    private int actionKey;
    private int actionKey1;
    private int actionKey2;
    private int coins;
    private int animFrame;
    private int blinkTicks;
    private int exitType;
    private int[] ammo;
    private int[] hitFlags;
    private int[] scores;
    private int[] equipIds;
    private int[] configValues;
    private byte[] commandBuffer;
    private byte[] tileTypes;
    private byte[] exitFlags;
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
    private boolean recordsLoaded;
    private static GameConfig configSource;
    private int gameMode;
    private static Font bigFont;
    /**
     * Assigning bigFont inside this initializer is what sets it. Static initializers run in
     * textual order, so the static block below, which calls bigFont.getHeight(), depends on this
     * line running first.
     */
    private static final int chineseCharWidth = (bigFont = Font.getFont(0, 0, 8)).charWidth('好');
    private int returnState;
    private String savedFirst;
    private String savedRightLabel;
    private int scrollX;
    private int scrollY;
    private int replayIndex;
    private int replayLoops;
    private TextPages audio;
    private boolean loading;
    private Image backgroundImage;
    private int halfLineHeight;
    private boolean bossSeen;
    private String currentTitle;
    private String currentSubtitle;
    private boolean leftSoftHeld;
    private boolean backPressed;
    private boolean paused;
    public static boolean active;
    public static boolean debugMode;
    private byte exitState;
    private byte menuSubState;
    private static byte difficulty;
    public int coins2;
    private int attemptsA;
    private int attemptsB;
    private int attemptsC;
    private String titleA;
    private String subtitleA;
    private String titleB;
    private String subtitleB;
    private boolean itemReady;

    /**
     * Draws a 120x120 scene in unscaled coordinates: a black fill, then the scrolling background
     * when state[43] is 0, then a blue panel with a tiled frame and a centered line of text.
     */
    private void drawScene(Graphics graphics) {
        setClipScaled(graphics, 0, 0, 120, 120);
        graphics.setColor(0, 0, 0);
        fillRectScaled(graphics, 0, 0, 120, 120);
        if (this.state[43] == 0) {
            // Two copies 120 apart make a seamless wrap. For example, state[55] = 130 gives an
            // offset of 10, so the copies sit at -10 and 110 and together cover 0..120.
            drawImageScaled(graphics, this.background, 0 - (this.state[55] % 120), 0);
            drawImageScaled(graphics, this.background, 120 - (this.state[55] % 120), 0);
        }
        setClipScaled(graphics, 0, 0, 120, 120);
        int i = 0;
        graphics.setColor(0, 0, 255);
        fillRectScaled(graphics, 12, 8, 96, 106);
        graphics.setColor(0, 0, 255);
        fillRectScaled(graphics, 12, 8, 96, 106);
        // frame corners
        drawSprite(graphics, 2, 8, 8, 8, 4, 16);
        drawSprite(graphics, 2, 8, 8, 104, 4, 17);
        drawSprite(graphics, 2, 8, 8, 8, 108, 18);
        drawSprite(graphics, 2, 8, 8, 104, 108, 19);
        // Eleven top and bottom edge tiles run from x = 16 to 96, so the last one ends at 104,
        // where the right corners begin.
        for (int i2 = 0; i2 < 11; i2++) {
            drawSprite(graphics, 2, 8, 8, (i2 << 3) + 16, 4, 20);
            drawSprite(graphics, 2, 8, 8, (i2 << 3) + 16, 108, 23);
        }
        // Twelve side tiles run from y = 12 to 100, so the last one ends at 108, where the bottom
        // corners begin.
        while (i < 12) {
            drawSprite(graphics, 2, 8, 8, 8, i * 8 + 12, 21);
            drawSprite(graphics, 2, 8, 8, 104, i * 8 + 12, 22);
            i++;
        }
        drawCenteredText(graphics, 50, "是否返回主菜单");
    }

    public GameCanvas(MIDlet midlet) {
        // Twenty-one signed byte step tables. Elements that are never assigned keep Java's default
        // of 0, so tables[1] is eight -1, two 0, eight 1 and then two trailing 0.
        byte[][] tables = new byte[21][];
        tables[0] = new byte[]{7, 7, 4, 4, 3, 2, 1, 1};
        byte[] tmp = new byte[20];
        tmp[0] = -1;
        tmp[1] = -1;
        tmp[2] = -1;
        tmp[3] = -1;
        tmp[4] = -1;
        tmp[5] = -1;
        tmp[6] = -1;
        tmp[7] = -1;
        tmp[10] = 1;
        tmp[11] = 1;
        tmp[12] = 1;
        tmp[13] = 1;
        tmp[14] = 1;
        tmp[15] = 1;
        tmp[16] = 1;
        tmp[17] = 1;
        tables[1] = tmp;
        byte[] tmp2 = new byte[5];
        tmp2[0] = 3;
        tmp2[1] = 1;
        tmp2[3] = -1;
        tmp2[4] = -3;
        tables[2] = tmp2;
        byte[] tmp3 = new byte[6];
        tmp3[0] = 1;
        tmp3[1] = 1;
        tmp3[3] = -1;
        tmp3[4] = -1;
        tables[3] = tmp3;
        tables[4] = new byte[]{4, -4, -4, 4};
        byte[] tmp4 = new byte[7];
        tmp4[0] = 3;
        tmp4[1] = 2;
        tmp4[2] = 1;
        tmp4[4] = -1;
        tmp4[5] = -2;
        tmp4[6] = -3;
        tables[5] = tmp4;
        byte[] tmp5 = new byte[17];
        tmp5[0] = 8;
        tmp5[1] = 8;
        tmp5[2] = 8;
        tmp5[3] = 8;
        tmp5[4] = 6;
        tmp5[5] = 4;
        tmp5[6] = 3;
        tmp5[7] = 1;
        tmp5[9] = -1;
        tmp5[10] = -3;
        tmp5[11] = -4;
        tmp5[12] = -6;
        tmp5[13] = -8;
        tmp5[14] = -8;
        tmp5[15] = -8;
        tmp5[16] = -8;
        tables[6] = tmp5;
        tables[7] = new byte[]{4, 4, -4, -4};
        tables[8] = new byte[]{-4, 4, 4, -4};
        tables[9] = new byte[]{5, 4, 3, 2, 1, -1, -2, -3, -4, -5};
        tables[10] = new byte[]{7, 6, 6, 5, 4, 3, 2, 1};
        tables[11] = new byte[]{-1, -2, -3, -4, -5, -6, -6, -7};
        tables[12] = new byte[]{4, 3, 2, 1};
        tables[13] = new byte[]{-1, -2, -3, -4};
        tables[14] = new byte[]{8, 6, 4};
        tables[15] = new byte[]{-4, -6, -8};
        byte[] tmp6 = new byte[10];
        tmp6[0] = 8;
        tmp6[1] = 6;
        tmp6[2] = 4;
        tmp6[3] = 2;
        tmp6[6] = -2;
        tmp6[7] = -4;
        tmp6[8] = -6;
        tmp6[9] = -8;
        tables[16] = tmp6;
        byte[] tmp7 = new byte[13];
        tmp7[0] = 8;
        tmp7[1] = 8;
        tmp7[2] = 8;
        tmp7[3] = 6;
        tmp7[4] = 4;
        tmp7[5] = 2;
        tmp7[8] = -2;
        tmp7[9] = -4;
        tmp7[10] = -6;
        tmp7[11] = -8;
        tmp7[12] = -8;
        tables[17] = tmp7;
        tables[18] = new byte[]{8, 7, 6, 6, 6, 5, 5, 5, 3, 2, 1, -1, -2, -3, -5, -5, -5, -6, -6, -6, -7, -8};
        tables[19] = new byte[]{8, 7, 6, 6, 5, 4, 3, 2, 1, -1, -2, -3, -4, -5, -6, -6, -7, -8};
        tables[20] = new byte[]{-4, -4, 4, 4};
        this.tileData = tables;
        this.counters4 = new int[]{3, 1, 2, 3, 3, 1, 1, 1, 2, 1, 3, 2};
        this.displayNames = new String[]{"火花人", "蛇人", "针刺人", "坚硬人", "陀螺人", "双子星人", "磁铁人", "影子人", "全能机器人", "威利博士"};
        // The first five values are the MIDP game actions UP, DOWN, LEFT, RIGHT and FIRE. The rest
        // are the key codes for '1' to '9', '*', '0' and '#'.
        this.keyCodes = new int[]{1, 6, 2, 5, 8, 49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 48, 35};
        this.state = new int[69];
        this.blocked = 0;
        this.hitCounter = 0;
        this.pendingSprite = 0;
        this.attackPower2 = 1;
        this.defense2 = 6;
        this.keyLeft = 2;
        this.downKey = 5;
        this.actionKey = 61;
        this.actionKey1 = 57;
        this.actionKey2 = 35;
        this.coins = 0;
        this.animFrame = 0;
        this.blinkTicks = 0;
        this.exitType = 0;
        this.ammo = new int[12];
        this.hitFlags = new int[300];
        this.scores = new int[2];
        this.equipIds = new int[7];
        this.configValues = new int[7];
        this.commandBuffer = new byte[3000];
        this.tileTypes = new byte[256];
        this.exitFlags = new byte[6];
        this.random = new Random();
        this.decodedBytes = null;
        this.recordValues = new short[2];
        this.labels = null;
        this.recordsLoaded = false;
        this.savedFirst = "";
        this.savedRightLabel = "";
        this.audio = new TextPages();
        this.loading = false;
        this.backgroundImage = null;
        this.bossSeen = false;
        this.leftSoftHeld = false;
        this.backPressed = false;
        this.paused = false;
        this.coins2 = 0;
        this.attemptsA = 0;
        this.attemptsB = 0;
        this.attemptsC = 0;
        this.itemReady = false;
        // Full-screen mode is set before any layout so that the canvas size matches the fixed
        // 320x240 layout used below.
        setFullScreenMode(true);
        configSource = ConfigFactory.create("149", "001", null, null, "2");
        this.titleA = configSource.getTitleA();
        this.subtitleA = configSource.getSubtitleA();
        this.audio.setText(configSource.getText());
        this.titleB = configSource.getTitleB();
        this.subtitleB = configSource.getSubtitleB();
        this.gameMode = configSource.getMode();
        this.midlet = midlet;
        // With state[31] at 1, hideNotify does not save a replay position or stop music until
        // something sets state[31] to 0.
        this.state[31] = 1;
        this.equipIds[0] = 0;
        this.equipIds[1] = 1;
        this.equipIds[2] = 2;
        this.equipIds[3] = 3;
        this.equipIds[4] = 15;
        this.equipIds[5] = 16;
        this.equipIds[6] = 14;
        this.state[52] = 80;
        this.state[2] = 120;
        this.state[3] = 120;
        int[] iArr = this.state;
        iArr[1] = 1;
        // The 120x120 logical size is doubled to 240x240, giving offsets of (320-240)/2 = 40
        // horizontally and (240-240)/2 = 0 vertically.
        iArr[2] <<= 1;
        iArr[3] <<= 1;
        // center the doubled buffer on a 320x240 screen
        iArr[40] = (320 - iArr[2]) / 2;
        iArr[41] = (240 - iArr[3]) / 2;
        // The off-screen buffer must be created after the doubling so that it is 240x240, not
        // 120x120.
        this.background = Image.createImage(iArr[2], iArr[3]);
        this.bufferGraphics = this.background.getGraphics();
        Graphics graphics = this.bufferGraphics;
        graphics.setFont(this.font);
        try {
            RecordStore rs;
            // The store is seeded with 23 integer records only when it is empty. An existing store
            // is left untouched.
            if ((rs = RecordStore.openRecordStore("rec", true)).getNumRecords() == 0) {
                appendRecordInt(rs, 1);
                appendRecordInt(rs, 0);
                appendRecordInt(rs, 0);
                appendRecordInt(rs, 0);
                appendRecordInt(rs, 3068);
                appendRecordInt(rs, 0);
                appendRecordInt(rs, 0);
                appendRecordInt(rs, 0);
                appendRecordInt(rs, 0);
                appendRecordInt(rs, 0);
                appendRecordInt(rs, 0);
                appendRecordInt(rs, 0);
                appendRecordInt(rs, 0);
                appendRecordInt(rs, 0);
                appendRecordInt(rs, 0);
                appendRecordInt(rs, 0);
                appendRecordInt(rs, 1);
                appendRecordInt(rs, 2);
                appendRecordInt(rs, 3);
                appendRecordInt(rs, 13);
                appendRecordInt(rs, 16);
                appendRecordInt(rs, 10);
                appendRecordInt(rs, 0);
            }
            rs.closeRecordStore();
        } catch (Throwable e) {
        }
        // The starting screen is set last, after the buffer and records are prepared.
        this.state[4] = 300;
    }

    public final void startThread() {
        new Thread(this).start();
    }

    /**
     * The outer loop restarts the frame loop after any exception, so this thread never exits. The
     * frame that threw skips its sleep.
     */
    public final void run() {
        while (true) {
            try {
                while (true) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // dialog steps are handled only while the screen state is 2000
                    if (this.state[4] == 2000) {
                        // exitState is a small dialog state machine. Each branch clears
                        // leftSoftHeld or backPressed before acting, so one key press causes
                        // exactly one transition.
                        switch (this.exitState) {
                            case 0:
                                if (this.leftSoftHeld) {
                                    this.leftSoftHeld = false;
                                    if (this.gameMode == 2) {
                                        switch (this.menuSubState) {
                                            case 0:
                                                // In mode 2, two confirmations are needed. The first
                                                // goes to step 5 with progress 1 of 2, and the
                                                // second sets debugMode and moves to screen 50. Both
                                                // are saved.
                                                this.coins2++;
                                                if (this.coins2 < 2) {
                                                    this.exitState = 5;
                                                    this.audio.setProgress(this.coins2, 2);
                                                } else {
                                                    debugMode = true;
                                                    this.state[4] = 50;
                                                }
                                                saveState();
                                                break;
                                            case 1:
                                                startGame();
                                                break;
                                            case 2:
                                                openMenu(20);
                                                setPrompt("菜单", "武器");
                                                // state[24] must lie in 0..11, the length of ammo.
                                                this.ammo[this.state[24]] = 80;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    if (this.gameMode == 1) {
                                        switch (this.menuSubState) {
                                            case 0:
                                                // In mode 1, each menu entry keeps its own counter.
                                                // Entry 0 needs 5 confirmations, entries 1 and 2
                                                // need 3, and each count is saved immediately.
                                                this.attemptsA++;
                                                if (this.attemptsA < 5) {
                                                    this.exitState = 3;
                                                    this.audio.setProgress(this.attemptsA, 5);
                                                } else {
                                                    debugMode = true;
                                                    this.state[4] = 50;
                                                }
                                                saveState();
                                                break;
                                            case 1:
                                                this.attemptsB++;
                                                if (this.attemptsB < 3) {
                                                    this.exitState = 3;
                                                    this.audio.setProgress(this.attemptsB, 3);
                                                } else {
                                                    startGame();
                                                }
                                                saveState();
                                                break;
                                            case 2:
                                                this.attemptsC++;
                                                if (this.attemptsC < 3) {
                                                    this.exitState = 3;
                                                    this.audio.setProgress(this.attemptsC, 3);
                                                } else {
                                                    openMenu(20);
                                                    setPrompt("菜单", "武器");
                                                    this.ammo[this.state[24]] = 80;
                                                }
                                                saveState();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                                break;
                            case 1:
                                if (this.leftSoftHeld) {
                                    this.leftSoftHeld = false;
                                    this.state[4] = 5;
                                    break;
                                }
                                if (this.backPressed) {
                                    this.backPressed = false;
                                    switch (this.menuSubState) {
                                        case 0:
                                            this.exitState = 3;
                                            this.menuSubState = 0;
                                            break;
                                        case 1:
                                            this.exitState = 3;
                                            this.menuSubState = 1;
                                            break;
                                        case 2:
                                            this.exitState = 3;
                                            this.menuSubState = 2;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            case 2:
                                // Waits in this step until itemReady is set. paused then decides
                                // between step 0 and step 1.
                                if (this.itemReady) {
                                    if (this.paused) {
                                        this.exitState = 0;
                                        break;
                                    }
                                    this.exitState = 1;
                                }
                                break;
                            case 3:
                                if (this.leftSoftHeld) {
                                    this.leftSoftHeld = false;
                                    this.exitState = 4;
                                    break;
                                }
                                if (this.backPressed) {
                                    this.backPressed = false;
                                    // Entry 2 goes back to menu 20 instead of the step 6 prompt.
                                    if (this.menuSubState == 2) {
                                        openMenu(20);
                                        setPrompt("菜单", "武器");
                                        break;
                                    }
                                    this.exitState = 6;
                                }
                                break;
                            case 4:
                                if (this.leftSoftHeld) {
                                    this.leftSoftHeld = false;
                                    if (this.gameMode == 1) {
                                        switch (this.menuSubState) {
                                            case 0:
                                                // The B title and subtitle are used only while that
                                                // entry's counter is still 0. After that, the A pair
                                                // is used.
                                                if (this.attemptsA == 0) {
                                                    launchTask(this.titleB, this.subtitleB);
                                                    break;
                                                }
                                                launchTask(this.titleA, this.subtitleA);
                                                break;
                                            case 1:
                                                if (this.attemptsB == 0) {
                                                    launchTask(this.titleB, this.subtitleB);
                                                    break;
                                                }
                                                launchTask(this.titleA, this.subtitleA);
                                                break;
                                            case 2:
                                                if (this.attemptsC == 0) {
                                                    launchTask(this.titleB, this.subtitleB);
                                                    break;
                                                }
                                                launchTask(this.titleA, this.subtitleA);
                                                break;
                                            default:
                                                break;
                                        }
                                    } else if (this.gameMode == 2) {
                                        launchTask(this.titleA, this.subtitleA);
                                    }
                                    // After a launch, step 2 waits for itemReady before the dialog
                                    // moves on.
                                    this.exitState = 2;
                                    break;
                                }
                                if (this.backPressed) {
                                    this.backPressed = false;
                                    if (this.menuSubState == 2) {
                                        openMenu(20);
                                        setPrompt("菜单", "武器");
                                        break;
                                    }
                                    this.exitState = 6;
                                }
                                break;
                            case 5:
                                if (this.leftSoftHeld) {
                                    this.leftSoftHeld = false;
                                    saveState();
                                    this.exitState = 3;
                                    break;
                                }
                                if (this.backPressed) {
                                    this.backPressed = false;
                                    saveState();
                                    this.exitState = 3;
                                }
                                break;
                            case 6:
                                if (this.leftSoftHeld) {
                                    this.leftSoftHeld = false;
                                    // Both exits restore the same soft key labels. The left key
                                    // leaves for screen 50, while back returns to step 3.
                                    setPrompt("选择", "返回");
                                    this.state[4] = 50;
                                    break;
                                }
                                if (this.backPressed) {
                                    this.backPressed = false;
                                    setPrompt("选择", "返回");
                                    this.exitState = 3;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // serviceRepaints blocks until paint finishes, so the measured frame time
                    // includes drawing.
                    repaint();
                    serviceRepaints();
                    long currentTimeMillis2 = System.currentTimeMillis() - currentTimeMillis;
                    // Frames are paced to 100 ms. A frame taking 30 ms sleeps for 70 ms, and one
                    // taking 100 ms or more does not sleep at all.
                    if (currentTimeMillis2 < 100)
                        Thread.sleep(100 - currentTimeMillis2);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Saves the current screen and soft key labels, then switches to screen 999. The guard skips
     * this when already on 999, while loading, or on the 2000 dialog, so a second hide cannot
     * overwrite the saved return screen.
     */
    protected final void hideNotify() {
        int i = this.state[4];
        if (i != 999 && !this.loading && i != 2000) {
            this.returnState = i;
            this.savedFirst = this.currentTitle;
            this.savedRightLabel = this.currentSubtitle;
            setPrompt("确定", "");
            this.state[4] = 999;
            if (this.state[31] == 0) {
                // scrollX and scrollY are copied before stopMusic, and only when state[31] is 0.
                this.replayIndex = this.scrollX;
                this.replayLoops = this.scrollY;
                SoundPlayer.stopMusic();
            }
        }
    }

    static {
        // bigFont is non-null here only because the chineseCharWidth initializer above assigned
        // it.
        bigFont.getHeight();
        active = false;
        debugMode = false;
    }
}
