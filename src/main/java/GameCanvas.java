/*
 * Runs a side-scrolling platform game on a full-screen MIDP Canvas. A thread from startThread
 * repaints about every 100 ms and steps the screen-2000 offer dialog, while paint dispatches on
 * the screen code state[4] to routines that read keys, update the world and draw, so each repaint
 * is one game tick. keyPressed and keyReleased keep held keys as bits in flags, which isKeyDown
 * tests, and note soft keys separately. Level data comes from /0.cdi: readHeader and runLoader
 * build offset tables and the unit placement, stats and type tables, loadLevelData copies one room
 * into levelMap, and units holds one record per live unit, with slot 0 the player. Drawing goes to
 * a 120-pixel logical view, doubled when state[1] is 1, whose off-screen buffer is reused as a
 * horizontal ring while scrolling, and settings live as decimal-text records in store "rec", with
 * the dialog counters in "feeRms".
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class GameCanvas extends Canvas implements Runnable {
    /**
     * Twenty-four file names handed to the SoundPlayer built on the next line, together with the
     * count 6.
     */
    private String[] musicFiles = {"1.mid", "2.mid", "3.mid", "4.mid", "5.mid", "6.mid", "7.mid", "8.mid", "9.mid", "10.mid", "11.mid", "12.mid", "13.mid", "14.mid", "15.mid", "16.mid", "17.mid", "18.mid", "19.mid", "20.mid", "21.mid", "22.mid", "23.mid", "24.mid"};
    /**
     * playSound uses this instance in SoundPlayer states 6 and 7 to load a sound before starting
     * it; the other states use SoundPlayer.players directly.
     */
    private SoundPlayer soundPlayer = new SoundPlayer(6, this.musicFiles);
    /**
     * fontScaleNum / fontScaleDen is 1/2, the factor render and updateFrame2 apply to the font
     * height before centring an 8-pixel cursor beside a text line; a 24-pixel font gives (24 * 1 /
     * 2 - 8) / 2 = 2.
     */
    private int fontScaleNum = 1;
    private int fontScaleDen = 2;
    MIDlet midlet;
    // scene/resource tables
    private Image[] images = new Image[6];  // 图片
    /**
     * Six shorts read from the head of /0.cdi by readHeader: [0] is the base added to every stored
     * offset, and [2] to [5] are the lengths of the image, segment, section and room offset
     * tables.
     */
    private int[] header = new int[6];
    /**
     * Absolute offsets into rawData; loadSprites copies the bytes from entry 1 up to entry 2 as a
     * PNG file.
     */
    private int[] imageOffsets;
    /**
     * Absolute offsets of the segments loadSegments walks; it reads 33 entries, one past the last
     * of its 32 segments.
     */
    private int[] segmentOffsets;
    /**
     * Entries 1 to 2 bound the entity stats, 3 starts the unit placement table, 4 the entity type
     * table, and 6 + stage the 256-byte tile type table of each stage.
     */
    private int[] sectionOffsets;  // 数据偏移表
    /**
     * One entry per room plus a final one; loadLevelData reads the room whose number it is given.
     */
    private int[] roomOffsets;  // 关卡偏移表
    /**
     * Holds the whole of /0.cdi; every offset table indexes into it.
     */
    private byte[] rawData;  // 游戏数据
    /**
     * Small monospace font used for most in-game text; paint sets it again at the start of every
     * frame.
     */
    private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Used once per loadSprites call to finish the rebuilt palette chunk before it is patched into
     * the sprite PNG.
     */
    private Crc32Appender crc = new Crc32Appender();
    // 绘制图块时使用的变换
    private int flipMode = Sprite.TRANS_NONE;
    /**
     * Table 0 is the player's jump table; an entity type picks its own table through column 10,
     * and a zero column means no table.
     */
    private byte[][] stepTables;  // 21 signed byte step tables (jump and movement speeds)
    /**
     * Indexed by weapon number state[24]: a shot may fire only while the count of active shot
     * units, state[21], is below this entry.
     */
    private int[] maxShots;
    /**
     * Indexed by stage state[9] on the stage intro; entry 9 is shown instead for stage 8 once
     * state[63] is 9.
     */
    private String[] bossNames;
    /**
     * Key codes in the order the remap screen lists them; keyBindings holds indexes into this
     * array, so index 13 selects KEY_NUM9 and 16 selects KEY_POUND.
     */
    private int[] keyCodes;
    /**
     * rebuildEntities and activateEntities copy the four shorts of slot i, starting at i * 4, into
     * units[i][0] to units[i][3].
     */
    private short[] placements;  // unit placement table: 4 shorts per unit (type, room, x, y)
    // 按键状态位
    private long flags;
    // -----------------------------------------------------------------------------------------
    // 游戏状态
    // -----------------------------------------------------------------------------------------
    private int[] state;  // 运行状态
    /**
     * Index into stepTables[0]; rising moves it up and falling walks it back toward 0.
     */
    private int playerJumpStep;
    /**
     * 0 on the ground or a ladder, 1 rising, 2 falling.
     */
    private int jumpPhase;
    /**
     * Set when a jump or slide starts and cleared only once the jump key is released, so holding
     * the key starts one jump.
     */
    private int jumpHeld;
    /**
     * Counts frames of walking or climbing; selectPlayerFrame maps values 0, 2, 5, 8, 11 and 14 to
     * walking frames and uses it for the climbing frame as well.
     */
    private int attackCounter;
    /**
     * Cleared when an exit is taken and set once scene 150 has loaded the new room, so the load
     * runs once per transition.
     */
    private int roomSwapped;
    /**
     * Slot of the unit whose defeat in room 66 started the second boss phase; 0 before that.
     */
    private int revivedBossSlot;
    /**
     * 1 while the player rides a weapon 11 platform; jumps, ladders, weapon changes and death
     * clear it.
     */
    private int carryFlag;
    /**
     * The player's y when a weapon 10 or 11 platform was launched; updateUnit lets the tracked
     * unit switch through step 19 when it reaches this y.
     */
    private int launchY;
    /**
     * Last unit slot placed by rebuildEntities in rooms 41 and 63; its health mirrors state[38]
     * while bossPartSlot is set.
     */
    private int bossSlot;
    /**
     * Slot of the 16-wide child spawned in rooms 41 and 63; while nonzero, its health and
     * bossSlot's are both taken from state[38].
     */
    private int bossPartSlot;
    private int endingScroll;
    /**
     * 1 while on a ladder; walking through updatePlayer and gravity are skipped then.
     */
    private int climbMode;
    /**
     * Counts frames while weapon 11 carries the player; every second frame costs one energy point.
     */
    private int chargeTimer;
    /**
     * Canvas key codes in use for each action, refreshed from keyBindings by runLoader and by
     * saving on the remap screen. The defaults are the UP, DOWN, LEFT and RIGHT game actions, 61,
     * KEY_NUM9 (57) and KEY_POUND (35).
     */
    private int upKey;
    private int downKey;
    private int leftKey;
    private int rightKey;
    private int weaponKey;
    private int fireKey;
    private int jumpKey;
    private int shotDelay;
    /**
     * Flips between 0 and 1 each frame and picks one of the two frames of the freeze overlay.
     */
    private int animFrame;
    /**
     * Set to 1 when a pause menu option changes and counted down each frame in render.
     */
    private int blinkTicks;
    /**
     * 1 top, 2 bottom, 3 left, 4 right, 5 top while scrolled, 6 bottom while scrolled; scene 150
     * reads exitFlags[exitType - 1] and places the player at the matching edge.
     */
    private int exitType;
    /**
     * Energy per weapon slot, 0 to 80; the bars draw one cell per 4 points, so 80 fills 20 cells.
     */
    private int[] ammo;
    /**
     * Indexed by unit slot: taking a pickup sets its entry to 1 so it is not spawned again;
     * runStageIntro clears all 300 entries.
     */
    private int[] collected;  // 实体状态表
    /**
     * [0] is the running score and [1] the best score, kept in record 4.
     */
    private int[] scores;
    /**
     * Seven indexes into keyCodes, for up, down, left, right, fire, jump and weapon change, stored
     * as records 16 to 22.
     */
    private int[] keyBindings;
    /**
     * Filled from records 9 to 15 when an ending or message screen opens.
     */
    private int[] configValues;
    /**
     * Row-major tile grid with state[53] columns per row; the tile at pixel (x, y) of the view is
     * at row y / 8 + 4, column (x + state[55]) / 8 + 1.
     */
    private byte[] levelMap;  // 关卡地图
    /**
     * Tile kind per tile number: 1 is solid, 2 and 3 are climbable, and 4 is deadly; kind 2 also
     * stops falling units and walkers, while kind 3 does not.
     */
    private byte[] tileTypes;  // 图块类型表
    /**
     * The six bytes after a room's map; a nonzero entry opens that exit and holds the target room
     * number plus one.
     */
    private byte[] exitFlags;
    /**
     * 14 bytes per stats row, chosen by entityTypes[type][9]: byte 0 is starting health, 1 damage
     * dealt on contact, 2 the score in hundreds, 3 + w the damage taken from weapon w, and 13 a
     * flag that weapon 8 shots react to.
     */
    private byte[] entityStats;  // 实体状态
    /**
     * Per slot: -1 after removeUnit, 1 once the unit has spawned a child through spawnChain,
     * otherwise 0.
     */
    private short[] shortTable;  // 实体状态2
    /**
     * One row of state[14] shorts per type. Columns seen here: 0 and 1 speed, 2 and 3 size, 4 and
     * 5 the offset applied on becoming this type, 6 image, 7 frame, 8 animation period, 9 stats
     * row, 10 jump table, 11 action timer, 12 to 20 replacement types for events, 21 child type,
     * 22 and 23 behaviour flags.
     */
    private short[][] entityTypes;  // 实体数据
    /**
     * Fourteen shorts per slot, slot 0 being the player: 0 type, 1 room, 2 x, 3 y, 4 health, 5
     * state (1 active, -1 removed, 0 free), 6 timer, 7 jump step, 8 animation counter, 9 parent
     * slot, 10 child slot, 11 hit blink, 13 freeze.
     */
    private short[][] units;  // 实体数组
    /**
     * Off-screen buffer of state[2] by state[3] pixels; level views treat its width as a ring and
     * draw it twice, offset by the scroll.
     */
    private Image background;
    /**
     * The Graphics of the current paint call; the per-screen routines draw through it.
     */
    private Graphics screenGraphics;
    private Graphics bufferGraphics;  // 缓冲区Graphics
    private Random random;
    /**
     * Temporary copy of the sprite PNG while loadSprites patches its palette.
     */
    private byte[] pngBytes;
    private byte[] paletteChunk;
    /**
     * Shared stream for resource reads; each reader closes it, and most set it back to null.
     */
    private DataInputStream inputStream;
    /**
     * Each entry is the low byte of the room record's value, halved, so it lies between 0 and 127.
     */
    private short[] startPoint;  // the room's start x and y
    /**
     * Strings from /t.dat; screens index them directly, for example 9 for the back label and 67
     * and 68 for the in-game soft keys.
     */
    private String[] labels;
    private boolean recordsLoaded;
    /**
     * Built once in the constructor from fixed arguments; it supplies the dialog titles, the
     * message text and gameMode.
     */
    private static GameConfig configSource;
    /**
     * Selects the dialog flow: 1 counts attempts per offer, and 2 counts coins2 for the stage
     * offer.
     */
    private int gameMode;
    /**
     * Assigned inside the initializer of chineseCharWidth, so it is set before that width is
     * measured and before the static block reads its height.
     */
    private static Font bigFont;
    /**
     * Width of one wide character in bigFont; the pause, exit and music screens use it to centre
     * text on a 320-pixel width.
     */
    private static final int chineseCharWidth = (bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)).charWidth('好');
    /**
     * Screen to go back to when an overlay such as 997, 998, 999 or 1001 closes.
     */
    private int returnState;
    // 软键
    private String savedLeftLabel;
    private String savedRightLabel;
    // 当前播放的声音序号及循环次数
    private int lastSoundNo;
    private int lastSoundLoops;
    private int resumeSoundNo;
    private int resumeSoundLoops;
    /**
     * Draws the help and offer pages and holds their scroll offset.
     */
    private TextPages textPages;
    /**
     * True while the link opened from screen 1000 is in progress, so hideNotify leaves the screen
     * alone; clearLoading resets it.
     */
    private boolean loading;
    private Image backgroundImage;
    /**
     * Half the current font height, set on every paint; the title menu spaces its rows by this
     * plus 1.
     */
    private int halfLineHeight;
    /**
     * Set when the unit in slot 107 is drawn from image 5; while that unit is active, the player
     * cannot pass x 48.
     */
    private boolean bossSeen;
    /**
     * Drawn at the bottom-left and bottom-right corners at the end of every paint; null draws
     * nothing.
     */
    private String softLeftLabel;
    private String softRightLabel;
    /**
     * Set by a left soft key press on screens that take it; the screen that acts on it clears it.
     */
    private boolean leftSoftHeld;
    /**
     * Set by a right soft key press; the dialog steps in run consume it.
     */
    private boolean backPressed;
    /**
     * Set from outside through setPaused; dialog step 2 uses it to choose between step 0 and step
     * 1.
     */
    private boolean paused;
    /**
     * Saved to feeRms with debugMode; once set, runTitleMenu limits the stage choice to the pad
     * stored in difficulty.
     */
    public static boolean active;  // 运行标志
    /**
     * Once set, stage selection is no longer limited; the dialog sets it when a counter reaches
     * its limit.
     */
    public static boolean debugMode;  // 调试模式
    /**
     * Step of the dialog on screen 2000: 0 sent, 1 and 6 payment not finished, 2 sending, 3
     * information page, 4 confirm sending, 5 count of messages sent.
     */
    private byte exitState;
    /**
     * Which offer the dialog is for: 0 from stage select, 1 from the continue screen 210, 2 from
     * running out of weapon energy.
     */
    private byte menuSubState;
    /**
     * Stage pad index fixed by the first stage start; while active is set and debugMode is not,
     * only this pad may be entered.
     */
    private static byte difficulty;
    /**
     * Count used by gameMode 2 for offer 0; reaching 2 sets debugMode.
     */
    public int coins2;
    /**
     * Counts per offer in gameMode 1: attemptsA must reach 5, and attemptsB and attemptsC must
     * reach 3.
     */
    private int attemptsA;
    private int attemptsB;
    private int attemptsC;
    /**
     * Title pairs from configSource passed to launchTask; gameMode 1 uses the B pair while the
     * offer's count is still 0.
     */
    private String titleA;
    private String subtitleA;
    private String titleB;
    private String subtitleB;
    /**
     * Set by verifyPair; dialog step 2 waits for it.
     */
    private boolean itemReady;
    /**
     * Title menu screen code; the remap screen also compares against it to know it was entered
     * from the title.
     */
    private static final byte SCREEN_TITLE = 5;
    /**
     * Dialog screen code; run's dialog steps act only on it, and hideNotify does not pause it.
     */
    private static final int SCREEN_OVERLAY = 2000;
    // 左右软键键码
    private static final int KEY_SOFT_LEFT = -6;
    private static final int KEY_SOFT_RIGHT = -7;
    private int roundTimer;
    private int roundCounter;

    /**
     * Draws the confirm panel of screen 996: the level view, then a blue panel framed with 8-pixel
     * tiles of image 2 (corners 16 to 19, edges 20 to 23), and the question text. Its keys are
     * handled in keyPressed.
     */
    private void drawScene(Graphics graphics) {
        setClipScaled(graphics, 0, 0, 120, 120);
        graphics.setColor(0, 0, 0);
        fillRectScaled(graphics, 0, 0, 120, 120);
        if (this.state[43] == 0) {
            // The buffer is a 120-pixel ring, so two copies cover the view; with scroll 130 they
            // go to -10 and 110.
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
        // Eleven 8-pixel edge tiles span x 16 to 103 between the corners, and twelve side tiles
        // cover y 12 to 107.
        for (int i2 = 0; i2 < 11; i2++) {
            drawSprite(graphics, 2, 8, 8, (i2 << 3) + 16, 4, 20);
            drawSprite(graphics, 2, 8, 8, (i2 << 3) + 16, 108, 23);
        }
        while (i < 12) {
            drawSprite(graphics, 2, 8, 8, 8, i * 8 + 12, 21);
            drawSprite(graphics, 2, 8, 8, 104, i * 8 + 12, 22);
            i++;
        }
        drawCenteredText(graphics, 50, "是否返回主菜单");
    }

    /**
     * Fills the step tables and fixed arrays, reads the configuration, sizes and centres the
     * drawing buffer, and seeds record store "rec" with 23 default records if it is empty. Screen
     * 300, the loader, runs first.
     */
    public GameCanvas(MIDlet midlet) {
        byte[][] tables = new byte[21][];
        // Player jump speeds: a jump subtracts these in order and a fall adds them back in
        // reverse.
        tables[0] = new byte[]{7, 7, 4, 4, 3, 2, 1, 1};
        // Arrays made with new are zero-filled, so only nonzero entries are set; this one reads -1
        // eight times, 0 twice, 1 eight times and 0 twice.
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
        // Reads 3, 1, 0, -1, -3.
        byte[] tmp2 = new byte[5];
        tmp2[0] = 3;
        tmp2[1] = 1;
        tmp2[3] = -1;
        tmp2[4] = -3;
        tables[2] = tmp2;
        // Reads 1, 1, 0, -1, -1, 0.
        byte[] tmp3 = new byte[6];
        tmp3[0] = 1;
        tmp3[1] = 1;
        tmp3[3] = -1;
        tmp3[4] = -1;
        tables[3] = tmp3;
        tables[4] = new byte[]{4, -4, -4, 4};
        // Reads 3, 2, 1, 0, -1, -2, -3.
        byte[] tmp4 = new byte[7];
        tmp4[0] = 3;
        tmp4[1] = 2;
        tmp4[2] = 1;
        tmp4[4] = -1;
        tmp4[5] = -2;
        tmp4[6] = -3;
        tables[5] = tmp4;
        // Moves up by 8, 8, 8, 8, 6, 4, 3, 1, holds once at 0 and mirrors down to -8, since
        // updateEntity subtracts entries from y.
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
        // Reads 8, 6, 4, 2, 0, 0, -2, -4, -6, -8.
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
        // Reads 8, 8, 8, 6, 4, 2, 0, 0, -2, -4, -6, -8, -8.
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
        this.stepTables = tables;
        // One entry per weapon slot 0 to 11: weapon 0 may have three shots on screen, weapon 1
        // one, weapon 2 two, and so on.
        this.maxShots = new int[]{3, 1, 2, 3, 3, 1, 1, 1, 2, 1, 3, 2};
        this.bossNames = new String[]{"火花人", "蛇人", "针刺人", "坚硬人", "陀螺人", "双子星人", "磁铁人", "影子人", "全能机器人", "威利博士"};
        // Seventeen codes in the same order as the remap screen's key names; keyBindings selects
        // from them.
        this.keyCodes = new int[]{UP, DOWN, LEFT, RIGHT, FIRE, KEY_NUM1, KEY_NUM2, KEY_NUM3, KEY_NUM4, KEY_NUM5, KEY_NUM6, KEY_NUM7, KEY_NUM8, KEY_NUM9, KEY_STAR, KEY_NUM0, KEY_POUND};
        // 69 state slots; all start at 0 except those set below.
        this.state = new int[69];
        this.jumpHeld = 0;
        this.roomSwapped = 0;
        this.revivedBossSlot = 0;
        // Defaults until runLoader replaces them from records 16 to 22; UP, DOWN, LEFT and RIGHT
        // are the game action codes 1, 6, 2 and 5.
        this.upKey = 1;
        this.downKey = 6;
        this.leftKey = 2;
        this.rightKey = 5;
        this.weaponKey = 61;
        this.fireKey = 57;
        this.jumpKey = 35;
        this.shotDelay = 0;
        this.animFrame = 0;
        this.blinkTicks = 0;
        this.exitType = 0;
        this.ammo = new int[12];
        this.collected = new int[300];
        this.scores = new int[2];
        this.keyBindings = new int[7];
        this.configValues = new int[7];
        this.levelMap = new byte[3000];
        this.tileTypes = new byte[256];
        this.exitFlags = new byte[6];
        this.random = new Random();
        this.paletteChunk = null;
        this.startPoint = new short[2];
        this.labels = null;
        this.recordsLoaded = false;
        this.savedLeftLabel = "";
        this.savedRightLabel = "";
        this.textPages = new TextPages();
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
        setFullScreenMode(true);
        // The configuration is built from fixed values here; its getters supply the dialog strings
        // and gameMode.
        configSource = ConfigFactory.create("149", "001", null, null, "2");
        this.titleA = configSource.getTitleA();
        this.subtitleA = configSource.getSubtitleA();
        this.textPages.setSmsTarget(configSource.getText());
        this.titleB = configSource.getTitleB();
        this.subtitleB = configSource.getSubtitleB();
        this.gameMode = configSource.getMode();
        this.midlet = midlet;
        // 1 means sound off, and playSound returns at once while state[31] is not 0; runLoader
        // later loads the saved value from record 7.
        this.state[31] = 1;
        this.keyBindings[0] = 0;
        this.keyBindings[1] = 1;
        this.keyBindings[2] = 2;
        this.keyBindings[3] = 3;
        // Indexes into keyCodes; runLoader overwrites them from records 16 to 22, whose defaults
        // here are 13, 16 and 10.
        this.keyBindings[4] = 15;
        this.keyBindings[5] = 16;
        this.keyBindings[6] = 14;
        this.state[52] = 80;
        // The logical view is 120 by 120; with state[1] = 1 the buffer is doubled to 240 by 240.
        this.state[2] = 120;
        this.state[3] = 120;
        this.state[1] = 1;
        this.state[2] <<= 1;
        this.state[3] <<= 1;
        // center the doubled buffer on a 320x240 screen
        this.state[40] = (320 - this.state[2]) / 2;
        this.state[41] = (240 - this.state[3]) / 2;
        // First buffer; runLoader makes a fresh one of the same size once loading ends.
        this.background = Image.createImage(this.state[2], this.state[3]);
        this.bufferGraphics = this.background.getGraphics();
        Graphics graphics = this.bufferGraphics;
        graphics.setFont(this.font);
        try {
            RecordStore rs;
            // Seeds records 1 to 23 in order, since a new store numbers its records from 1: 4 best
            // score 0, 5 lock mask 3068, 6 energy tanks, 7 sound, 8 vibration, 9 to 15 settings,
            // 16 to 22 key bindings 0, 1, 2, 3, 13, 16, 10, and 23 bosses beaten.
            if ((rs = RecordStore.openRecordStore("rec", true)).getNumRecords() == 0) {
                appendRecordInt(rs, 1);
                appendRecordInt(rs, 0);
                appendRecordInt(rs, 0);
                appendRecordInt(rs, 0);
                // 3068 is 0xBFC: bits 2 to 9, one per boss, plus bit 11. A set bit marks a boss
                // still standing and hides the matching weapon slot; bit 10 is clear, so slot 10
                // is open from the start.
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
            // Failures are swallowed; readRecordInt then returns -1 for records that are missing.
            rs.closeRecordStore();
        } catch (Throwable e) {
        }
        // Screen 300 is the loader, the first screen paint runs.
        this.state[4] = 300;
    }

    /**
     * Each call starts another thread running run.
     */
    public final void startThread() {
        new Thread(this).start();
    }

    /**
     * Drives the frame clock: about every 100 ms it steps the screen-2000 dialog from the soft key
     * flags, then asks for a repaint and waits for paint to finish, so paint's per-screen logic
     * runs once per tick. The outer loop restarts the frame loop after any exception.
     */
    public final void run() {
        while (true) {
            try {
                while (true) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // dialog steps are handled only while the screen state is 2000
                    if (this.state[4] == 2000) {
                        switch (this.exitState) {
                            // Step 0 follows a successful send: the left soft key grants the offer
                            // once its counter reaches the limit, and otherwise shows the count or
                            // the information page again.
                            case 0:
                                if (this.leftSoftHeld) {
                                    this.leftSoftHeld = false;
                                    if (this.gameMode == 2) {
                                        switch (this.menuSubState) {
                                            case 0:
                                                // Two sends in gameMode 2 unlock stage selection:
                                                // the first goes to count page 5, the second sets
                                                // debugMode and opens stage select 50.
                                                this.coins2++;
                                                if (this.coins2 < 2) {
                                                    this.exitState = 5;
                                                    this.textPages.updateSentCount(this.coins2, 2);
                                                } else {
                                                    debugMode = true;
                                                    this.state[4] = 50;
                                                }
                                                saveState();
                                                break;
                                            case 1:
                                                // Offer 1 restarts the current room as a continue.
                                                startGame();
                                                break;
                                            case 2:
                                                // Offer 2 returns to the game scene with the
                                                // selected weapon refilled to 80.
                                                pushScreen(20);
                                                setPrompt("菜单", "武器");
                                                this.ammo[this.state[24]] = 80;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    if (this.gameMode == 1) {
                                        switch (this.menuSubState) {
                                            case 0:
                                                // gameMode 1 needs five sends for offer 0 and three
                                                // each for offers 1 and 2; below the limit, page 3
                                                // shows the updated count.
                                                this.attemptsA++;
                                                if (this.attemptsA < 5) {
                                                    this.exitState = 3;
                                                    this.textPages.updateSentCount(this.attemptsA, 5);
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
                                                    this.textPages.updateSentCount(this.attemptsB, 3);
                                                } else {
                                                    startGame();
                                                }
                                                saveState();
                                                break;
                                            case 2:
                                                this.attemptsC++;
                                                if (this.attemptsC < 3) {
                                                    this.exitState = 3;
                                                    this.textPages.updateSentCount(this.attemptsC, 3);
                                                } else {
                                                    pushScreen(20);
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
                            // Step 1: left soft returns to the title, and right soft goes back to
                            // the information page of the same offer.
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
                                // Step 2 waits until verifyPair sets itemReady, then goes to the
                                // sent page or the unfinished-payment page depending on paused.
                                if (this.itemReady) {
                                    if (this.paused) {
                                        this.exitState = 0;
                                        break;
                                    }
                                    this.exitState = 1;
                                }
                                break;
                            case 3:
                                // Step 3: left soft asks for confirmation; right soft returns to
                                // the game for offer 2 and otherwise moves to step 6.
                                if (this.leftSoftHeld) {
                                    this.leftSoftHeld = false;
                                    this.exitState = 4;
                                    break;
                                }
                                if (this.backPressed) {
                                    this.backPressed = false;
                                    if (this.menuSubState == 2) {
                                        pushScreen(20);
                                        setPrompt("菜单", "武器");
                                        break;
                                    }
                                    this.exitState = 6;
                                }
                                break;
                            case 4:
                                // Step 4: left soft starts launchTask with a title pair and shows
                                // the sending page; keyPressed ignores keys while exitState is 2.
                                if (this.leftSoftHeld) {
                                    this.leftSoftHeld = false;
                                    if (this.gameMode == 1) {
                                        switch (this.menuSubState) {
                                            case 0:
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
                                    this.exitState = 2;
                                    break;
                                }
                                if (this.backPressed) {
                                    this.backPressed = false;
                                    if (this.menuSubState == 2) {
                                        pushScreen(20);
                                        setPrompt("菜单", "武器");
                                        break;
                                    }
                                    this.exitState = 6;
                                }
                                break;
                            case 5:
                                // Step 5: either soft key saves the counters and returns to page
                                // 3.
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
                                // Step 6: left soft gives up and opens stage select, and right
                                // soft returns to page 3.
                                if (this.leftSoftHeld) {
                                    this.leftSoftHeld = false;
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
                    // serviceRepaints blocks until paint has run, so the sleep below covers the
                    // whole tick.
                    repaint();
                    serviceRepaints();
                    long currentTimeMillis2 = System.currentTimeMillis() - currentTimeMillis;
                    // A tick that took 30 ms sleeps 70 more; a tick of 100 ms or longer goes on at
                    // once.
                    if (currentTimeMillis2 < 100)
                        Thread.sleep(100 - currentTimeMillis2);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Called when the canvas is hidden: it switches to pause screen 999 and saves what is needed
     * to come back, unless already paused, loading a link, or on dialog 2000.
     */
    protected final void hideNotify() {
        int i = this.state[4];
        if (i != 999 && !this.loading && i != SCREEN_OVERLAY) {
            // keyPressed restores this screen and these labels when the left soft key leaves 999.
            this.returnState = i;
            this.savedLeftLabel = this.softLeftLabel;
            this.savedRightLabel = this.softRightLabel;
            setPrompt("确定", "");
            this.state[4] = 999;
            if (this.state[31] == 0) {
                // lastSoundNo and lastSoundLoops are copied before stopMusic, and only when state[31] is 0.
                this.resumeSoundNo = this.lastSoundNo;
                this.resumeSoundLoops = this.lastSoundLoops;
                SoundPlayer.stopMusic();
            }
        }
    }

    static {
        // Reads bigFont's height once; the value is not kept.
        bigFont.getHeight();
        active = false;
        debugMode = false;
    }

// Render routine: draws depending on state[4]
public final void paint(Graphics g) {
    // Each call is one tick of game logic as well as drawing, because the per-screen routines read
    // keys and update state here.
    this.screenGraphics = g;
    g.setFont(this.font);
    // Title rows are spaced halfLineHeight + 1 apart; a 24-pixel font gives 13.
    this.halfLineHeight = g.getFont().getHeight() / 2;
    // A 320 by 240 canvas with a 240-pixel buffer puts the origin at (40, 0); subtracting the
    // current translation makes the result absolute.
    int canvasW = getWidth();
    int canvasH = getHeight();
    // center the play area on the canvas
    g.translate(canvasW / 2 - state[2] / 2 - g.getTranslateX(),
            canvasH / 2 - state[3] / 2 - g.getTranslateY());
    switch (state[4]) {
        case SCREEN_TITLE: { // Title / main menu
            // Moves the 8-pixel cursor so it sits beside a half-height text line; a 24-pixel font
            // gives (12 - 8) / 2 = 2.
            int cursorOffset = (g.getFont().getHeight() / 2 - 8) / 2;
            // Phase 0 prepares the title once: it drops held keys, stops sound, loads the best
            // score, loads images 0 and 2, sets lives to 2, resets the cursor and draws the logo
            // into the buffer.
            if (this.state[7] == 0) {
                this.flags = 0L;
                System.gc();
                stopSound();
                // readRecordInt returns -1 on failure, which is shown as 0.
                scores[1] = readRecordInt(4);
                if (this.scores[1] == -1) {
                    this.scores[1] = 0;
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
            if (state[7] > 1) {
                state[7]++;
            }
            setClipScaled(screenGraphics, 0, 0, 120, 120);
            drawImageScaled(screenGraphics, background, 0, 0);
            // Cursor values 10 to 12 are a submenu of item 0; values 0 to 4 are the main items.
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
            // Input is read only in phase 1.
            if (state[7] == 1) {
                // a key counts as pressed when isKeyDown returns 0
                if ((isKeyDown(LEFT)) == 0) {
                    this.flags = 0L;
                }
                if ((isKeyDown(RIGHT)) == 0) {
                    this.flags = 0L;
                }
                if ((isKeyDown(UP)) == 0) {
                    this.flags = 0L;
                    // Main items wrap between 0 and 4 and submenu items between 10 and 12; the
                    // first test keeps a submenu value out of the main wrap.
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
                if ((isKeyDown(DOWN)) == 0) {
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
                if ((isKeyDown(FIRE)) == 0 || this.leftSoftHeld) {
                    this.leftSoftHeld = false;
                    this.flags = 0L;
                    // A state[31] above 1 makes FIRE a sound test that plays sound state[31] - 2
                    // when it lies in 18 to 32, and the menu stays where it is.
                    if (state[31] > 1) {
                        if (state[31] - 2 >= 18 && state[31] - 2 <= 32) {
                            playSound(state[31] - 2, -1);
                        }
                        break;
                    }
                    // main menu navigation and actions
                    if (state[30] == 0) {
                        // Item 0 opens the submenu.
                        state[30] = 10;
                        break;
                    }
                    if (state[30] == 4) {
                        // Item 4 opens help screen 997, remembering where to return.
                        returnState = state[4];
                        state[4] = 997;
                        savedLeftLabel = softLeftLabel;
                        savedRightLabel = softRightLabel;
                        this.setPrompt("", "返回");
                    }
                    if (state[30] == 3) { // Remap keys screen
                        pushScreen(170);
                        state[7] = 0;
                        drawBackground(bufferGraphics);
                        break;
                    }
                    if (state[30] == 2) { // music setting
                        // Item 2 opens the music screen 1001.
                        returnState = state[4];
                        state[4] = 1001;
                        savedLeftLabel = softLeftLabel;
                        savedRightLabel = softRightLabel;
                        this.setPrompt("切换", "返回");
                    }
                    if (state[30] == 12) {
                        state[30] = 0;
                        break;
                    }
                    // modes 1,10,11
                    if (state[30] == 1 || state[30] == 10 || state[30] == 11) {
                        // Items 1, 10 and 11 start play: the score, energy tanks and bosses beaten
                        // reset and the lock mask returns to 3068, while item 11 loads them from
                        // records 5, 6 and 23 instead. state[30] keeps the choice, and 1 later
                        // turns on score keeping and lives.
                        scores[0] = 0;
                        state[16] = 0;
                        state[63] = 0;
                        state[46] = 3068;
                        if (state[30] == 11) {
                            state[46] = readRecordInt(5);
                            state[16] = readRecordInt(6);
                            state[63] = readRecordInt(23);
                        }
                        pushScreen(50);
                        state[7] = 0;
                    }
                }
            }
            break;
        }
        // Gameplay scenes share one frame routine: 20 play, 70 drop-in, 90 still view, 100 and 130
        // boss intros, 110 play after an intro, 140 and 190 victory sequences.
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
        // Stage select grid.
        case 50:
            runTitleMenu();
            break;
        case 60:
            runStageIntro();
            break;
        case 80:
        case 180:
            render();
            break;
        case 120:
            updateFrame2();
            break;
        case 150: { // switch to the adjoining area through exit exitType
            // The revive slot and the scene counter reset for the new room.
            revivedBossSlot = 0;
            state[28] = 0;
            // roomSwapped gates the stage swap so it runs once. The previous state[53], state[55] and
            // state[10] are copied to 58, 59 and 57 before loadLevelData replaces them.
            if (roomSwapped == 0) {
                state[58] = state[53];
                state[59] = state[55];
                state[57] = state[10];
                // exitType is 1-based and the table holds stage numbers one above the index
                // loadLevelData takes. An entry of 5 loads stage 4.
                state[10] = exitFlags[exitType - 1] - 1;
                loadLevelData(state[10]);
                // Leaving through the lower scrolled exit, or entering a room exactly 17 tiles
                // wide, which does not scroll, starts at scroll 0.
                if (state[53] == 17 || exitType == 6) {
                    state[55] = 0;
                }
                // Going back to a lower room number starts at its right end: width 32 gives (32 -
                // 17) * 8 = 120.
                if (state[57] > state[10]) {
                    if (state[53] > 17) {
                        state[55] = state[53] - 17 << 3;
                    } else {
                        state[55] = 0;
                    }
                } else {
                    state[55] = 0;
                }
                roomSwapped = 1;
            }
            // Places the player at the edge opposite the exit taken: leaving through the top it
            // enters at y 120, through the bottom at y 8, leaving left at x 112, leaving right at
            // x 0.
            if (exitType == 1 || exitType == 5) {
                units[0][3] = 120;
                jumpPhase = 0;
            }
            if (exitType == 2 || exitType == 6) {
                units[0][3] = 8;
            }
            if (exitType == 3) {
                units[0][2] = 112;
            }
            if (exitType == 4) {
                units[0][2] = 0;
            }
            // Clearing exitType and returning to scene 20 makes this transition run for a single
            // frame.
            exitType = 0;
            state[4] = 20;
            // The new room's placed units are spawned and the buffer is redrawn before the room
            // mode byte in levelMap[0] is checked.
            rebuildEntities();
            drawMap();
            state[49] = 0;
            // Mode 240 is a boss room: boss intro scene 100 starts with music 12, and stage 8
            // rooms from 58 reload the tile image from image state[10] - 53.
            if ((levelMap[0] & 255) == 240) {
                setPrompt(" ", " ");
                state[27] = 1;
                carryFlag = 0;
                pushScreen(100);
                playSound(12, -1);
                if (state[9] == 8 && state[10] >= 58) {
                    reloadImage(5, state[10] - 53);
                }
                flags = 0L;
            }
            // Mode 241 only plays sound 22.
            if ((levelMap[0] & 255) == 241) {
                playSound(22, 1);
                flags = 0L;
            }
            // Mode 242 starts the 120-frame scene 130 with the player at y 96.
            if ((levelMap[0] & 255) == 242) {
                state[27] = 1;
                carryFlag = 0;
                setPrompt(" ", " ");
                pushScreen(130);
                state[62] = 0;
                units[0][3] = 96;
                jumpPhase = 0;
                state[65] = 0;
                selectPlayerFrame();
                playSound(22, 1);
                flags = 0L;
            }
            // The weapon 10 boost, the tracked platform and state[60] start cleared in the new
            // room, and state[48] drops any steered shot.
            state[65] = 0;
            state[48] = 0;
            state[66] = 0;
            state[60] = 0;
            // Keeps playerJumpStep within the jump speed table, stepTables[0].
            if (playerJumpStep >= stepTables[0].length) {
                playerJumpStep = stepTables[0].length - 1;
            }
            break;
        }
        case 170: { // remap keys screen
            // Labels for the seventeen keyCodes entries, in the same order.
            String[] keyNames = {"↑", "↓", "←", "→", "OK", "１", "２", "３", "４", "５", "６", "７", "８", "９", "＊", "０", "＃"};
            // Phase 0 resets the cursor and reloads the saved bindings, so leaving without saving
            // drops any changes.
            if (state[7] == 0) {
                state[37] = 0;
                setClipScaled(bufferGraphics, 0, 0, 120, 120);
                state[7] = 1;
                setPrompt("存储", labels[9]);
                keyBindings[0] = readRecordInt(16);
                keyBindings[1] = readRecordInt(17);
                keyBindings[2] = readRecordInt(18);
                keyBindings[3] = readRecordInt(19);
                keyBindings[4] = readRecordInt(20);
                keyBindings[5] = readRecordInt(21);
                keyBindings[6] = readRecordInt(22);
            }
            setClipScaled(screenGraphics, 0, 0, 120, 120);
            drawImageScaled(screenGraphics, background, 0, 0);
            // Entered from anywhere but the title, the buffer holds a level view, so it is covered
            // in blue.
            if (state[5] != SCREEN_TITLE) {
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
            // The reset row label gets a three-way black shadow; in double size its position
            // doubles to 64, 200.
            if (state[1] == 1) {
                textX = 64;
                textY = 200;
            }
            screenGraphics.drawString(labels[13], textX + 1, textY, 0);
            screenGraphics.drawString(labels[13], textX + 1, textY + 1, 0);
            screenGraphics.drawString(labels[13], textX, textY + 1, 0);
            screenGraphics.setColor(255, 255, 0);
            screenGraphics.drawString(labels[13], textX, textY, 0);
            drawShadowText(screenGraphics, 80, 16, keyNames[keyBindings[0]]);
            drawShadowText(screenGraphics, 80, 28, keyNames[keyBindings[1]]);
            drawShadowText(screenGraphics, 80, 40, keyNames[keyBindings[2]]);
            drawShadowText(screenGraphics, 80, 52, keyNames[keyBindings[3]]);
            drawShadowText(screenGraphics, 80, 64, keyNames[keyBindings[4]]);
            drawShadowText(screenGraphics, 80, 76, keyNames[keyBindings[5]]);
            drawShadowText(screenGraphics, 80, 88, keyNames[keyBindings[6]]);
            // state[18] is a repeat delay: a held key steps once every three frames.
            if (state[18] == 0) {
                if ((isKeyDown(UP)) == 0) {
                    state[18] = 3;
                    state[37] -= 1;
                    // Rows 0 to 6 are the bindings and row 7 is the reset entry; the cursor wraps
                    // at both ends.
                    if (state[37] == -1) {
                        state[37] = 7;
                    }
                }
                if ((isKeyDown(DOWN)) == 0) {
                    state[18] = 3;
                    state[37] += 1;
                    if (state[37] == 8) {
                        state[37] = 0;
                    }
                }
                // Left and right cycle the current row's binding through all 17 key codes,
                // wrapping between 0 and 16; FIRE also steps forward.
                if ((isKeyDown(LEFT)) == 0 && state[37] != 7) {
                    state[18] = 3;
                    keyBindings[state[37]] -= 1;
                    if (keyBindings[state[37]] == -1) {
                        keyBindings[state[37]] = 16;
                    }
                }
                if (((isKeyDown(RIGHT)) == 0 || (isKeyDown(FIRE)) == 0) && state[37] != 7) {
                    state[18] = 3;
                    keyBindings[state[37]] += 1;
                    if (keyBindings[state[37]] == 17) {
                        keyBindings[state[37]] = 0;
                    }
                }
            }
            // the last row restores the default key layout
            if ((isKeyDown(FIRE)) == 0 && state[37] == 7) {
                keyBindings[0] = 0;
                keyBindings[1] = 1;
                keyBindings[2] = 2;
                keyBindings[3] = 3;
                keyBindings[4] = 13;
                keyBindings[5] = 16;
                keyBindings[6] = 10;
            }
            // The cursor rows are 12 pixels apart, matching the label rows from y 16.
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
            try {
                // Phase 0 loads settings and sets up each screen: 200 loads the ending room 67
                // with its sprites and music 14, 270 and 280 clear to black, and the others draw
                // the patterned background.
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
                        // The player's frame is set to 14 for the ending pose.
                        entityTypes[units[0][0]][7] = 14;
                        loadLevelData(67);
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
                // Screen 200 is the ending: state[68] counts frames up to 600 and picks the
                // caption, and FIRE or the fire key returns to the title, saving a new best score
                // in score mode.
                if (state[4] == 200) {
                    setClipScaled(bufferGraphics, 0, 0, 120, 120);
                    // Scrolls the buffer with state[68]: at 130 the copies sit at 10 and -110.
                    drawImageScaled(screenGraphics, background, state[68] % 120, 0);
                    drawImageScaled(screenGraphics, background, (state[68] % 120) - 120, 0);
                    if ((isKeyDown(FIRE)) == 0 || (isKeyDown(fireKey)) == 0) {
                        flags = 0L;
                        stopSound();
                        if (scores[0] > scores[1] && state[30] == 1) {
                            setRecordInt(4, scores[0]);
                        }
                        pushScreen(SCREEN_TITLE);
                        state[7] = 0;
                        state[30] = 0;
                        break;
                    }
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
                            drawBitmapText(screenGraphics, 108, "分数=" + scores[0]);
                        }
                    }
                    if (state[68] < 600) {
                        state[68]++;
                        // endingScroll steps by 2 each frame and wraps to 0 at 320.
                        endingScroll += 2;
                        if (endingScroll >= 320) {
                            endingScroll = 0;
                        }
                    }
                    // Before frame 600 the player walks in place; after it two fixed sprites from
                    // image 5 are shown.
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
                // Screens 270 and 280 show a fixed message and close the application on any held
                // key.
                if (state[4] == 270) {
                    setClipScaled(screenGraphics, 0, 0, 120, 120);
                    screenGraphics.setColor(0, 0, 0);
                    fillRectScaled(screenGraphics, 0, 0, 120, 120);
                    drawCenteredText(screenGraphics, 40, "会員登録が必要です");
                    drawCenteredText(screenGraphics, 70, "終了します");
                    if (flags != 0L) {
                        midlet.notifyDestroyed();
                    }
                }
                // Screen 250 shows the best score; keyPressed returns to the title on the right
                // soft key.
                if (state[4] == 250) {
                    scores[1] = readRecordInt(4);
                    drawCenteredText(screenGraphics, 39, "最高分");
                    drawCenteredText(screenGraphics, 54, String.valueOf(scores[1]));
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
            // Screen 210 follows a death: both modes open the offer dialog for a continue,
            // sub-state 1, on its information page.
            if (gameMode == 2) {
                state[4] = 2000;
                exitState = 3;
                menuSubState = 1;
            }
            if (gameMode == 1) {
                state[4] = 2000;
                exitState = 3;
                menuSubState = 1;
                textPages.updateSentCount(attemptsB, 3);
            }
            break;
        // Loader.
        case 300:
            runLoader();
            break;
        case 996:
            drawScene(screenGraphics);
            break;
        case 997: { // help pages
            Graphics gg = screenGraphics;
            // Up and down scroll the help text one step, clamped between 0 and aboutScrollMax.
            if ((isKeyDown(UP)) == 0) {
                textPages.scrollOffset -= 1;
                if (textPages.scrollOffset < 0) {
                    textPages.scrollOffset = 0;
                }
            } else if ((isKeyDown(DOWN)) == 0) {
                System.out.println("mTools.helpPoint" + textPages.scrollOffset);
                textPages.scrollOffset += 1;
                if (textPages.scrollOffset > textPages.aboutScrollMax) {
                    textPages.scrollOffset = textPages.aboutScrollMax;
                }
            }
            gg.setColor(0);
            gg.setColor(0);
            gg.fillRect(0, 0, 320, 240);
            gg.setFont(bigFont);
            gg.setColor(255, 255, 255);
            // Text is drawn in absolute canvas coordinates, so the centring translation is removed
            // first.
            gg.translate(-gg.getTranslateX(), -gg.getTranslateY());
            textPages.paintAbout(gg, 5);
            gg.translate(gg.getTranslateX(), gg.getTranslateY());
            break;
        }
        case 998: {
            Graphics gg = screenGraphics;
            gg.setColor(0);
            gg.fillRect(0, 0, 320, 240);
            gg.setFont(bigFont);
            gg.setColor(255, 255, 255);
            // This centres a line seven big-font characters wide. With chineseCharWidth = 16, (320 - 112)
            // / 2 = 104.
            int textX = 320 - chineseCharWidth * (2 + 5);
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
            int textX = 320 - chineseCharWidth * (2 + 5);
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
            // This centres four characters. With chineseCharWidth = 16, (320 - 64) / 2 = 128. A state[31]
            // value other than 0 or 1 draws no text.
            int textX = 320 - (chineseCharWidth << 2);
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
        case SCREEN_OVERLAY: // payment and message screens
            screenGraphics.setFont(bigFont);
            // Each step clears to white and draws its page; the soft labels set here match the
            // actions run's dialog steps take.
            switch (exitState) {
                case 0:
                    screenGraphics.setColor(-1);
                    screenGraphics.fillRect(0, 0, getWidth(), getHeight());
                    screenGraphics.setColor(0);
                    // 16711680 is 0xFF0000, red, passed to paintWrappedText with the text.
                    textPages.paintWrappedText(screenGraphics, "发送成功", textPages.charsPerLine, 1, 40, 16711680);
                    setPrompt("确定", "");
                    break;
                case 1:
                    screenGraphics.setColor(-1);
                    screenGraphics.fillRect(0, 0, getWidth(), getHeight());
                    screenGraphics.setColor(0);
                    textPages.paintWrappedText(screenGraphics, "您还未完成付费，建议您继续付费",
                            textPages.charsPerLine, 1, 40, 16711680);
                    setPrompt("退出", "付费");
                    break;
                case 2:
                    screenGraphics.setColor(-1);
                    screenGraphics.fillRect(0, 0, getWidth(), getHeight());
                    screenGraphics.setColor(0);
                    textPages.paintWrappedText(screenGraphics, "发送中.....", textPages.charsPerLine, 1, 40, 16711680);
                    setPrompt("", "");
                    break;
                // Page 3 shows the scrollable information text for the offer in menuSubState, in
                // the variant for gameMode.
                case 3: {
                    Graphics gg = screenGraphics;
                    gg.setColor(-1);
                    gg.fillRect(0, 0, getWidth(), getHeight());
                    switch (menuSubState) {
                        case 0:
                            if ((isKeyDown(UP)) == 0) {
                                textPages.scrollOffset -= 1;
                                if (textPages.scrollOffset < 0) {
                                    textPages.scrollOffset = 0;
                                }
                            } else if ((isKeyDown(DOWN)) == 0) {
                                textPages.scrollOffset += 1;
                                if (textPages.scrollOffset > textPages.aboutScrollMax) {
                                    textPages.scrollOffset = textPages.aboutScrollMax;
                                }
                            }
                            gg.setColor(0);
                            gg.setColor(0);
                            gg.fillRect(0, 0, 320, 240);
                            gg.setFont(bigFont);
                            gg.setColor(255, 255, 255);
                            if (gameMode == 1) {
                                textPages.paintUnlock(gg, 40);
                            }
                            if (gameMode == 2) {
                                textPages.paintUnlockAlt(gg, 40);
                            }
                            break;
                        case 1:
                            if ((isKeyDown(UP)) == 0) {
                                textPages.scrollOffset -= 1;
                                if (textPages.scrollOffset < 0) {
                                    textPages.scrollOffset = 0;
                                }
                            } else if ((isKeyDown(DOWN)) == 0) {
                                textPages.scrollOffset += 1;
                                if (textPages.scrollOffset > textPages.aboutScrollMax) {
                                    textPages.scrollOffset = textPages.aboutScrollMax;
                                }
                            }
                            gg.setColor(0);
                            gg.setColor(0);
                            gg.fillRect(0, 0, 320, 240);
                            gg.setFont(bigFont);
                            gg.setColor(255, 255, 255);
                            if (gameMode == 1) {
                                textPages.paintRevive(gg, 40);
                            }
                            if (gameMode == 2) {
                                textPages.paintReviveAlt(gg, 40);
                            }
                            break;
                        case 2:
                            if ((isKeyDown(UP)) == 0) {
                                textPages.scrollOffset -= 1;
                                if (textPages.scrollOffset < 0) {
                                    textPages.scrollOffset = 0;
                                }
                            } else if ((isKeyDown(DOWN)) == 0) {
                                textPages.scrollOffset += 1;
                                if (textPages.scrollOffset > textPages.aboutScrollMax) {
                                    textPages.scrollOffset = textPages.aboutScrollMax;
                                }
                            }
                            gg.setColor(0);
                            gg.setColor(0);
                            gg.fillRect(0, 0, 320, 240);
                            gg.setFont(bigFont);
                            gg.setColor(255, 255, 255);
                            if (gameMode == 1) {
                                textPages.paintEnergy(gg, 40);
                            }
                            if (gameMode == 2) {
                                textPages.paintEnergyAlt(gg, 40);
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
                    textPages.paintWrappedText(gg, "您确定要发送短信吗?", textPages.charsPerLine, 1, 40, 16711680);
                    setPrompt("确定", "返回");
                    break;
                }
                case 5:
                    screenGraphics.setColor(-1);
                    screenGraphics.fillRect(0, 0, getWidth(), getHeight());
                    screenGraphics.setColor(0);
                    // Shows how many sends coins2 has counted.
                    textPages.paintWrappedText(screenGraphics,
                            new StringBuffer("当前已发送").append(coins2)
                            .append("条短信").append("剩余1条").toString(), textPages.charsPerLine, 1, 40,
                            16711680);
                    setPrompt("确定", "返回");
                    break;
                case 6:
                    screenGraphics.setColor(-1);
                    screenGraphics.fillRect(0, 0, getWidth(), getHeight());
                    screenGraphics.setColor(0);
                    textPages.paintWrappedText(screenGraphics, "您还未完成付费，建议您继续付费",
                            textPages.charsPerLine, 1, 40, 16711680);
                    setPrompt("退出", "付费");
                    break;
            }
            break;
    }
    // Resets the translation and clip, then fills the margins outside the buffer area with dark
    // grey.
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    g.setClip(0, 0, getWidth(), getHeight());
    g.setColor(22, 22, 22);
    g.fillRect(0, 0, getWidth(), state[41]);
    g.fillRect(0, state[41] + state[3], getWidth(), getHeight() - state[3] + 10);
    g.fillRect(0, state[41], state[40], state[3]);
    g.fillRect(state[2] + state[40], state[41], getWidth() - (state[40] + state[2]), state[3]);
    g.setColor(255, 255, 255);
    if (softLeftLabel != null) {
        int labelX = 0;
        int labelY = getHeight();
        // Anchor 36 is BOTTOM | LEFT and 40 is BOTTOM | RIGHT, so the labels sit in the bottom
        // corners.
        g.drawString(softLeftLabel, labelX, labelY, 36);
    }
    if (softRightLabel != null) {
        int labelX = getWidth();
        int labelY = getHeight();
        g.drawString(softRightLabel, labelX, labelY, 40);
    }
    // Clears the loader's redraw request.
    state[34] = 0;
}

	
	// 加载关卡
    private void loadLevelData(int level) {
        // Filling with -16 first makes cells outside the room read as tile 240.
        for (int j = 0; j < levelMap.length; j++) {
            levelMap[j] = -16;
        }
        // A room record is a width byte, a height byte, width * height tiles, six exit bytes, then
        // start x and start y in two bytes each; state[54] keeps the height byte signed.
        state[53] = rawData[roomOffsets[level]] & 0xff;
        state[54] = rawData[roomOffsets[level] + 1];
        System.arraycopy(rawData, roomOffsets[level] + 2, levelMap, 0, state[53] * state[54]);
        System.arraycopy(rawData, roomOffsets[level] + state[53] * state[54] + 2, exitFlags, 0, 6);
        // The & 0xff keeps only the low byte, so the stored start is that byte halved: 160 gives
        // 80.
        startPoint[0] = (short) (((rawData[roomOffsets[level] + state[53] * state[54] + 8] | rawData[roomOffsets[level] + state[53] * state[54] + 9] << 8) & 0xff) / 2);
        startPoint[1] = (short) (((rawData[roomOffsets[level] + state[53] * state[54] + 10] | rawData[roomOffsets[level] + state[53] * state[54] + 11] << 8) & 0xff) / 2);
        // Tile kinds come from the current stage's table, sectionOffsets[6 + state[9]], not from
        // the room.
        System.arraycopy(rawData, sectionOffsets[6 + state[9]], tileTypes, 0, 256);
    }

    // 根据 type 刷新在屏幕范围内的物品
    private void activateEntities(int type) {
        // type is an x position: callers pass the view's left edge state[55] or right edge
        // state[55] + 120 after a 2-pixel scroll, and a unit placed in this room spawns only when
        // its placement x equals it exactly. Scrolling from 38 to 40 reveals x 160, so a unit
        // placed at 160 appears; with scroll always even, an odd placement x never matches.
        for (int i = 1; i < state[15]; i++) {
            // Only free slots are filled, so a unit on screen, or one removed this frame, is not
            // reset.
            if (state[10] == placements[(i << 2) + 1] && placements[(i << 2) + 2] == type && units[i][5] == 0) {
                shortTable[i] = 0;
                units[i][5] = 0;
                for (int k = 0; k < 14; k++) {
                    if (k < 4) {
                        units[i][k] = placements[(i << 2) + k];
                    } else {
                        units[i][k] = 0;
                    }
                }
                // Health starts at byte 0 of the type's stats row.
                units[i][4] = entityStats[entityTypes[units[i][0]][9] * 14];
                units[i][5] = 1;
				// These types stay inactive while their collected entry is 1, so scrolling past
				// them does not bring them back.
				if ((units[i][0] == 92 || units[i][0] == 88) && collected[i] == 1) {
					units[i][5] = 0;
				}
				if ((units[i][0] == 94 || units[i][0] == 90) && collected[i] == 1) {
					units[i][5] = 0;
				}
				if ((units[i][0] == 93 || units[i][0] == 89) && collected[i] == 1) {
					units[i][5] = 0;
				}
				if ((units[i][0] == 95 || units[i][0] == 91) && collected[i] == 1) {
					units[i][5] = 0;
				}
				if ((units[i][0] == 98 || units[i][0] == 99) && collected[i] == 1) {
					units[i][5] = 0;
				}
				if (units[i][0] == 97 && collected[i] == 1) {
					units[i][5] = 0;
				}
            }
        }
    }

    // 刷新所有在屏幕中的实体
    private void rebuildEntities() {
        // Despawns every unit but the player, then spawns each unit placed in this room left of
        // the view's right edge state[55] + 120.
        int i;
        for (i = 1; i < state[15]; i++) {
            units[i][5] = 0;
            units[i][11] = 0;
            units[i][13] = 0;
        }
        // Slot 0's shortTable entry is cleared too.
        for (i = 0; i < state[15]; i++) {
            shortTable[i] = 0;
        }
        for (i = 1; i < state[15]; i++) {
            // Placement x is compared with the world right edge, so a room entered at scroll 120
            // spawns everything placed before x 240.
            if (state[10] == placements[(i << 2) + 1] && placements[(i << 2) + 2] < state[55] + 120) {
                shortTable[i] = 0;
                units[i][5] = 0;
                for (int k = 0; k < 14; k++) {
                    if (k < 4) {
                        units[i][k] = placements[(i << 2) + k];
                    } else {
                        units[i][k] = 0;
                    }
                }
                units[i][4] = entityStats[entityTypes[units[i][0]][9] * 14];
                units[i][5] = 1;
                // bossSlot ends up holding the last matching slot, not the first.
                if (state[10] == 41 || state[10] == 63) {
                    bossSlot = i;
                }
				if ((units[i][0] == 92 || units[i][0] == 88) && collected[i] == 1) {
					units[i][5] = 0;
				}
				if ((units[i][0] == 94 || units[i][0] == 90) && collected[i] == 1) {
					units[i][5] = 0;
				}
				if ((units[i][0] == 93 || units[i][0] == 89) && collected[i] == 1) {
					units[i][5] = 0;
				}
				if ((units[i][0] == 95 || units[i][0] == 91) && collected[i] == 1) {
					units[i][5] = 0;
				}
				if ((units[i][0] == 98 || units[i][0] == 99) && collected[i] == 1) {
					units[i][5] = 0;
				}
				if (units[i][0] == 97 && collected[i] == 1) {
					units[i][5] = 0;
				}
            }
        }
        // Resets the boss door counter.
        state[64] = 0;
        System.gc();
    }

    // 更换实体
    private void advanceEntity(int slot, int step) {
        // Turns the unit into the replacement type stored in column step of its type row, if that
        // is nonzero. Steps used: 12 jump end, 13 leaving the view or losing a link, 14 blocked,
        // 15 timer or trigger, 16 hit or defeated, 17 at a ledge, 18 to 20 decisions in
        // updateUnit.
        short type = units[slot][0];
        if (entityTypes[type][step] != 0) {
            units[slot][0] = entityTypes[type][step];
            // The new type's columns 4 and 5 shift the unit, so a replacement can be offset from
            // the old sprite.
            units[slot][2] += entityTypes[entityTypes[type][step]][4];
            units[slot][3] += entityTypes[entityTypes[type][step]][5];
            units[slot][7] = 0;
            units[slot][8] = 0;
            units[slot][6] = 0;
            // Freeze is kept only for stats rows 60 and above.
            if (entityTypes[units[slot][0]][9] < 60) {
                units[slot][13] = 0;
            }
            shortTable[slot] = 0;
            // Health restarts from the new stats row only when the row changes; a type change
            // inside one row keeps damage taken.
            if (entityTypes[type][9] != entityTypes[entityTypes[type][step]][9]) {
                units[slot][4] = entityStats[entityTypes[entityTypes[type][step]][9] * 14];
            }
        }
    }

    // 刷新实体
    private void spawnChain(int i) {
        // Spawns children along column 21: each child goes into the next free slot from i, links
        // back through field 9, and becomes the new parent, so a child type that has a child type
        // of its own builds a chain. It stops at a type with no child type or when no slot is
        // free.
        while (true) {
            short type = units[i][0];
            if (entityTypes[type][21] != 0) {
                int j;
                short uTmp = entityTypes[type][21];
                while ((j = findFreeSlot(i)) != -1) {
                    shortTable[j] = 0;
                    units[j][5] = 1;
                    units[j][2] = (short) (units[i][2] + entityTypes[uTmp][4]);
                    units[j][3] = (short) (units[i][3] + entityTypes[uTmp][5]);
                    // Health is first taken from the parent's stats row and replaced below by the
                    // child's own.
                    units[j][4] = entityStats[entityTypes[units[i][0]][9] * 14];
                    units[j][6] = -1;
                    units[j][7] = 0;
                    units[j][8] = 0;
                    units[j][10] = 0;
                    units[j][9] = (short) i;
                    units[j][11] = 0;
                    units[j][1] = (short) state[10];
                    units[j][13] = 0;
                    // Flag 0x8000 in column 23 makes the parent record the child in field 10,
                    // which the follow and remove code read.
                    if ((entityTypes[units[i][0]][23] & 0x8000) != 0) {
                        units[i][10] = (short) j;
                    }
                    if ((uTmp = entityTypes[type][21]) != 0) {
                        units[j][0] = uTmp;
                        units[j][4] = entityStats[entityTypes[units[j][0]][9] * 14];
                    }
                    // In rooms 41 and 63, a child of width 16 becomes the boss part whose health
                    // is shared with bossSlot.
                    if ((state[10] == 41 || state[10] == 63) && entityTypes[uTmp][2] == 16) {
                        bossPartSlot = j;
                    }
                    if (shortTable[j] != 0) {
                        j=-1;
                        break;
                    }
                    // Marks the parent as having spawned.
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
        // Moves the player one 2-pixel step, or scrolls the view instead when the player is near
        // the middle, after checking solid units and tiles ahead. Direction follows state[27]
        // while state[12] is below 15, and is reversed during knockback above 15.
        int y;
        int o = 0;
        try {
            y = 0;
            int x = units[0][2];
            int yText = units[0][3];
            o = 0;
            // While sliding, the head probe moves one row down, so a slide passes under a gap one
            // tile high.
            if (state[62] != 0) {
                o = 1;
            }
            // When y is not on a tile boundary, the probes move one row down to cover the row the
            // body overlaps.
            if (yText % 8 != 0) {
                y = 1;
            }
            // 向左移动
            if (((state[27] == 0) && (state[12] < 15)) || ((state[27] == 1) && (state[12] > 15))) {
                // Near the left edge the probe column is taken from x -8.
                if (x < 2) {
                    x = -8;
                }
                for (int i = 1; i < state[15]; i++) {
                    short bTmp = entityTypes[units[i][0]][22];//障碍物判断
                    // Solid units, flag 0x80 in column 22, block walking, except the tracked
                    // platform state[66], and only when there is no knockback.
                    if ((units[i][5] == 1) && ((bTmp & 0x80) != 0) && (state[66] != i) && (state[12] == 0)) {
                        if (((units[0][2] + state[55]) <= (units[i][2] + entityTypes[units[i][0]][2])) && ((units[0][2] + state[55] + 4) >= units[i][2]) && ((units[0][3] - 8) <= units[i][3]) && (units[0][3] > (units[i][3] - entityTypes[units[i][0]][3]))) {
                            return;
                        }
                    }
                }
                // Walks left when both probed tiles are not solid, the left key is held or
                // knockback or a slide pushes, and x is above -6.
                if ((tileTypes[0xff & levelMap[(yText / 8 + 2 + o + y) * state[53] + ((x - 2) + state[55]) / 8 + 1]] != 1) && (tileTypes[0xff & levelMap[(yText / 8 + 3 + y) * state[53] + ((x - 2) + state[55]) / 8 + 1]] != 1) && ((isKeyDown(leftKey) == 0) || (state[12] > 15) || (state[62]!=0)) && (units[0][2] > -6)) {
                    // A deadly tile (kind 4) ahead kills the player at once.
                    if (isGroundClear(x + 2, yText) == 0) {
                        units[0][4] = 0;
                        return;
                    }
                    // With scroll left and the player at x 60 or less, the view scrolls back 2
                    // pixels: the 2-pixel strip uncovered on the left is drawn into the ring
                    // buffer at state[55] % 120, and units placed at the new left edge spawn.
                    if ((state[55] != 0) && (units[0][2] <= 60)) {
                        state[55] -= 2;
                        for (int j = 0; j < 15; j++) {
                            drawTile(bufferGraphics, 5, 8, 8, state[55] % 120, j << 3, levelMap[(j + 4) * state[53] + state[55] / 8 + 1] & 0xff, (state[55] / 120 / 8 << 3) + state[55] % 8, 0, 2, 8);
                        }
                        activateEntities(state[55]);
                    } else {
                        units[0][2] -= 2;
                    }
                }
            }
            // 向右移动
            if (((state[27] == 1) && (state[12] < 15)) || ((state[27] == 0) && (state[12] > 15))) {
                for (int i = 1; i < state[15]; i++) {
                    short U = entityTypes[units[i][0]][22];
                    if ((units[i][5] == 1) && ((U & 0x80) != 0) && (state[66] != i) && (state[12] == 0)) {//障碍物判断
                        if (((units[0][2] + state[55] + 2) <= (units[i][2] + entityTypes[units[i][0]][2])) && ((units[0][2] + state[55] + 8) >= units[i][2]) && ((units[0][3] - 8) <= units[i][3]) && (units[0][3] > (units[i][3] - entityTypes[units[i][0]][3]))) {
                            return;
                        }
                    }
                }
                if ((tileTypes[0xff & levelMap[(yText / 8 + 2 + o + y) * state[53] + ((x + state[55])) / 8 + 2]] != 1) && (tileTypes[0xff & levelMap[(yText / 8 + 3 + y) * state[53] + ((x + state[55])) / 8 + 2]] != 1)){
					
					if (((isKeyDown(rightKey) == 0) || (state[12] > 15)||(state[62]!=0)) && (units[0][2] < 116)){
						if (isGroundClear(x + 5, yText) == 0) {
							units[0][4] = 0;
							return;
						}
						// At x 56 or more, and before the scroll reaches its maximum (width - 17)
						// * 8, the view scrolls right instead of the player moving; width 32
						// allows scroll up to 120.
						if ((units[0][2] >= 56) && (state[55] < ((state[53] - 17) << 3))) {
							
							for (int j = 0; j < 15; j++) {
								// Draws a 2 by 8 slice of the column entering on the right into
								// ring position state[55] % 120, before the scroll moves on.
								drawTile(bufferGraphics, 5, 8, 8, state[55] % 120, j << 3, levelMap[(j + 4) * state[53] + (state[55] + 120) / 8 + 1] & 0xff, (state[55] / 120 / 8 << 3) + state[55] % 8, 0, 2, 8);
							}
							state[55] += 2;
							activateEntities(state[55] + 120);
						} else {
							units[0][2] += 2;
						}
					}
				}else{
					 // Blocked on the right, x is rounded down to even so 2-pixel steps stay
					 // aligned.
					 units[0][2] = (short) ((units[0][2]/2)<<1);
				}

            }
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Runs one frame of movement, collision with shots and contact with the player for the unit in
     * slot index. Any exception, such as a map index out of range, ends the update quietly.
     */
    private void updateEntity(final int index) {
        try {
            // Units stand still during drop-in scene 70.
            if (state[4] == 70) {
                return;
            }
            final short posX = units[index][2];
            final short posY = units[index][3];
            final short type = units[index][0];
            final short speedX = entityTypes[type][0];
            final short speedY = entityTypes[type][1];
            short width = entityTypes[type][2];
            final short height = entityTypes[type][3];
            short flags = entityTypes[type][22];
            final short linkFlags = entityTypes[type][23];
            final short jumpTable = entityTypes[type][10];
            short jumpStep = units[index][7];
            int attacker = 0;
            // Field 13 is a freeze counter: a frozen unit skips movement and counts down instead.
            if (units[index][13] == 0) {
                // The animation counter wraps at twice the type's period.
                if (units[index][8] == entityTypes[type][8] << 1) {
                    units[index][8] = 0;
                }
                ++units[index][6];
                short newX = (short)(posX + speedX);
                short newY = (short)(posY + speedY);
                move: {
                    // Flag 0x10 in column 22 turns on tile collision; without it the unit moves
                    // freely.
                    if ((entityTypes[type][22] & 0x10) != 0x0) {
                        checkGround: {
                            if ((entityTypes[type][22] & 0x20) != 0x0) {
                                if ((entityTypes[type][22] & 0x20) != 0x0) {
                                    // walkers only move while a solid (1) or platform (2) tile lies below them
                                    final short groundX = this.units[index][2];
                                    short groundWidth = this.entityTypes[this.units[index][0]][2];
                                    // A unit not on a tile column overlaps one more tile, so its
                                    // width is widened by 8 for the probe.
                                    if (groundX != groundX / 8 << 3) {
                                        groundWidth += 8;
                                    }
                                    if (groundWidth < 8) {
                                        groundWidth = 8;
                                    }
                                    for (int i = 0; i < groundWidth / 8; ++i) {
                                        final int tile = this.tileTypes[this.levelMap[(this.units[index][3] / 8 + 4) * this.state[53] + (groundX + (i << 3)) / 8 + 1] & 0xFF];
                                        if (tile == 1 || tile == 2) {
                                            break checkGround;
                                        }
                                    }
                                }
                                break move;
                            }
                        }
                        boolean freeX = true;
                        // Horizontal probe: any solid tile under the widened span, in the row
                        // above the feet, blocks the move.
                        if (newX != newX / 8 << 3) {
                            width += 8;
                        }
                        if (speedX < 0) {
                            for (int i = 0; i < width / 8; ++i) {
                                if (this.tileTypes[this.levelMap[(newY / 8 + 3) * this.state[53] + (newX + (i << 3)) / 8 + 1] & 0xFF] == 1) {
                                    freeX = false;
                                }
                            }
                        }
                        if (speedX > 0) {
                            for (int i = 0; i < width / 8; ++i) {
                                if (this.tileTypes[this.levelMap[(newY / 8 + 3) * this.state[53] + (newX + (i << 3)) / 8 + 1] & 0xFF] == 1) {
                                    freeX = false;
                                }
                            }
                        }
                        if (speedX != 0) {
                            if (freeX) {
                                this.units[index][2] = newX;
                            }
                            else {
                                // When blocked, flag 0x200 snaps to the tile edge and switches
                                // type only without a jump table; otherwise the type switches
                                // through step 14.
                                newX -= speedX;
                                if ((flags & 0x200) != 0x0) {
                                    if (speedX > 0) {
                                        this.units[index][2] = (short)(newX / 8 << 3);
                                    }
                                    if (speedX < 0) {
                                        this.units[index][2] = (short)(this.units[index][2] / 8 << 3);
                                    }
                                    newX = this.units[index][2];
                                    if (this.entityTypes[this.units[index][0]][10] == 0) {
                                        this.advanceEntity(index, 14);
                                    }
                                }
                                else {
                                    this.advanceEntity(index, 14);
                                }
                            }
                        }
                        boolean blockedY = false;
                        // Moving up, the head row (newY - height) is probed; moving down, the row
                        // at the old y; both columns when wider than 8.
                        if (speedY < 0) {
                            if (this.tileTypes[this.levelMap[((newY - height) / 8 + 4) * this.state[53] + newX / 8 + 1] & 0xFF] == 1) {
                                blockedY = true;
                            }
                            if (width > 8 && this.tileTypes[this.levelMap[((newY - height) / 8 + 4) * this.state[53] + (newX + 8) / 8 + 1] & 0xFF] == 1) {
                                blockedY = true;
                            }
                        }
                        if (speedY > 0) {
                            if (this.tileTypes[this.levelMap[((newY - speedY) / 8 + 4) * this.state[53] + newX / 8 + 1] & 0xFF] == 1) {
                                blockedY = true;
                            }
                            if (width > 8 && this.tileTypes[this.levelMap[((newY - speedY) / 8 + 4) * this.state[53] + (newX + 8) / 8 + 1] & 0xFF] == 1) {
                                blockedY = true;
                            }
                        }
                        if (speedY != 0) {
                            if (!blockedY) {
                                this.units[index][3] = newY;
                            }
                            else if (this.entityTypes[this.units[index][0]][10] == 0) {
                                this.advanceEntity(index, 14);
                            }
                            else {
                                newY = this.units[index][3];
                            }
                        }
                    }
                    else {
                        this.units[index][2] = newX;
                        this.units[index][3] = newY;
                    }
                }
                // Flag 0x40 makes a unit turn at a ledge: step 17 fires when the tile ahead at
                // floor level is not solid.
                if ((flags & 0x40) != 0x0) {
                    if (this.entityTypes[type][0] > 0 && this.tileTypes[0xFF & this.levelMap[(newY / 8 + 4) * this.state[53] + (newX + width) / 8 + 1]] != 1) {
                        this.advanceEntity(index, 17);
                    }
                    else if (this.entityTypes[type][0] < 0 && this.tileTypes[0xFF & this.levelMap[(newY / 8 + 4) * this.state[53] + (newX - 2) / 8 + 1]] != 1) {
                        this.advanceEntity(index, 17);
                    }
                }
                short fallWidth = this.entityTypes[type][2];
                // Jump-table units move by one entry per frame, subtracting it from y, so positive
                // entries rise.
                if (this.entityTypes[type][10] != 0) {
                    // follow the jump table one step per update
                    if (jumpStep <= this.stepTables[this.entityTypes[type][10]].length - 1) {
                        this.units[index][3] -= this.stepTables[jumpTable][jumpStep];
                    }
                    final short jumpY = this.units[index][3];
                    if ((flags & 0x10) != 0x0 || (flags & 0x20) != 0x0) {
                        short checkWidth = this.entityTypes[type][2];
                        // Negative entries fall: landing on a solid tile snaps to it, jumps to the
                        // table's end and switches through step 12. Positive entries rise: hitting
                        // a ceiling undoes the step and switches through step 14 unless flag 0x200
                        // is set. Past y 120 collisions are ignored.
                        if (this.stepTables[jumpTable][jumpStep] < 0) {
                            int free = 1;
                            if (newX % 8 != 0) {
                                checkWidth += 8;
                            }
                            if (checkWidth < 8) {
                                checkWidth = 8;
                            }
                            for (int i = 0; i < checkWidth / 8; ++i) {
                                if (this.tileTypes[this.levelMap[(jumpY / 8 + 4) * this.state[53] + (newX + (i << 3)) / 8 + 1] & 0xFF] == 1) {
                                    free = 0;
                                }
                            }
                            if (jumpY > 120) {
                                free = 1;
                            }
                            if (free == 0) {
                                this.units[index][3] = (short)(jumpY / 8 << 3);
                                this.units[index][7] = (short)(this.stepTables[jumpTable].length - 1);
                                jumpStep = this.units[index][7];
                                this.advanceEntity(index, 12);
                            }
                        }
                        else {
                            int free = 1;
                            for (int j = 0; j < checkWidth / 8; ++j) {
                                if (this.tileTypes[this.levelMap[(jumpY / 8 + 2) * this.state[53] + (newX + (j << 3)) / 8 + 1] & 0xFF] == 1) {
                                    free = 0;
                                }
                            }
                            if (jumpY > 120) {
                                free = 1;
                            }
                            if (free == 0) {
                                this.units[index][3] += this.stepTables[jumpTable][jumpStep];
                                if ((flags & 0x200) == 0x0) {
                                    this.advanceEntity(index, 14);
                                }
                            }
                        }
                    }
                    // At the table's end, a unit with none of flags 0x10, 0x20 or 0x100 switches
                    // through step 12.
                    if (jumpStep < this.stepTables[this.entityTypes[type][10]].length - 1) {
                        ++this.units[index][7];
                    }
                    else if ((flags & 0x10) == 0x0 && (flags & 0x20) == 0x0 && (flags & 0x100) == 0x0) {
                        this.advanceEntity(index, 12);
                    }
                }
                else if ((flags & 0x20) != 0x0) {
                    // gravity: fall until ground or a standable entity is reached
                    final short fallY = this.units[index][3];
                    // Gravity drops 8 pixels a frame unless a solid or kind-2 tile lies under the
                    // span or the unit rests on a solid unit; stats row 60 falls through kind-2
                    // tiles.
                    int falling = 1;
                    if (newX != newX / 8 << 3) {
                        fallWidth += 8;
                    }
                    if (fallWidth < 8) {
                        fallWidth = 8;
                    }
                    for (int i = 0; i < fallWidth / 8; ++i) {
                        if (this.tileTypes[this.levelMap[(fallY / 8 + 4) * this.state[53] + (newX + (i << 3)) / 8 + 1] & 0xFF] == 1 || this.tileTypes[this.levelMap[(fallY / 8 + 4) * this.state[53] + (newX + (i << 3)) / 8 + 1] & 0xFF] == 2 && this.entityTypes[this.units[index][0]][9] != 60) {
                            falling = 0;
                        }
                        for (int k = 1; k < this.state[15]; ++k) {
                            if (this.units[k][5] == 1 && k != index) {
                                final short otherFlags = this.entityTypes[this.units[k][0]][22];
                                // Resting on a solid unit puts this unit on its top edge.
                                if (newX == this.units[k][2] && newY >= this.units[k][3] - this.entityTypes[this.units[k][0]][3] && newY - height < this.units[k][3] && (otherFlags & 0x80) != 0x0 && this.state[66] != k) {
                                    this.units[index][3] = (short)(this.units[k][3] - this.entityTypes[this.units[k][0]][3]);
                                    falling = 0;
                                }
                            }
                        }
                    }
                    if (falling != 0) {
                        if ((flags & 0x20) != 0x0) {
                            this.units[index][3] += 8;
                        }
                        int free = 1;
                        for (int l = 0; l < fallWidth / 8; ++l) {
                            if (this.tileTypes[this.levelMap[(this.units[index][3] / 8 + 4) * this.state[53] + (newX + (l << 3)) / 8 + 1] & 0xFF] == 1) {
                                free = 0;
                            }
                        }
                        // Landing snaps y to the tile row and switches through step 14 unless the
                        // type has a jump table or flag 0x100.
                        if (free == 0) {
                            this.units[index][3] = (short)(this.units[index][3] / 8 << 3);
                            if (this.entityTypes[type][10] == 0 && (flags & 0x100) == 0x0) {
                                this.advanceEntity(index, 14);
                            }
                        }
                    }
                    else {
                        this.units[index][3] = (short)(this.units[index][3] / 8 << 3);
                        if ((flags & 0x100) == 0x0) {
                            this.advanceEntity(index, 14);
                        }
                    }
                }
            }
            else {
                --this.units[index][13];
            }
            // hits between shots and the units they strike
            for (short other = (short)(index + 1); other < this.state[15]; ++other) {
                // Each pair is tested once, from the lower slot. Type group 1 (types 10 to 44) are
                // the player's shots; two shots never hit each other, and flags then holds the
                // target's column 22.
                if (this.units[other][5] == 1 && this.units[index][5] == 1) {
                    attacker = 0;
                    int target = 0;
                    if (typeGroup(type) == 1) {
                        attacker = index;
                        target = other;
                        flags = this.entityTypes[this.units[other][0]][22];
                        if (typeGroup(this.units[other][0]) == 1) {
                            continue;
                        }
                    }
                    else if (typeGroup(this.units[other][0]) == 1) {
                        attacker = other;
                        target = index;
                        flags = this.entityTypes[this.units[index][0]][22];
                    }
                    // Hits count only while the player is alive.
                    if (attacker != 0 && target != 0 && this.units[0][4] > 0) {
                        if (this.checkCollision(attacker, target) == 1) {
                            // Target flag 0x800 ignores hits; flag 0x400 deflects them with sound
                            // 21, removing the shot or turning it through step 16.
                            if ((flags & 0x800) == 0x0) {
                                if ((flags & 0x400) != 0x0) {
                                    this.playSound(21, 1);
                                    if (this.entityTypes[this.units[attacker][0]][16] == 0) {
                                        if (typeGroup(this.units[attacker][0]) != 0) {
                                            this.removeUnit(attacker);
                                            return;
                                        }
                                        return;
                                    }
                                    this.advanceEntity(attacker, 16);
                                    return;
                                }
                                if (this.units[target][11] == 0 && this.units[target][4] > 0) {
                                    // Damage is byte 3 + weapon of the target's stats row; weapons
                                    // 10 and 11 use weapon 0's byte.
                                    byte damage = this.entityStats[this.entityTypes[this.units[target][0]][9] * 14 + this.state[24] + 3];
                                    if (this.state[24] == 10 || this.state[24] == 11) {
                                        damage = this.entityStats[this.entityTypes[this.units[target][0]][9] * 14 + 3];
                                    }
                                    // In state[10] 41 or 63, while bossPartSlot is nonzero, damage
                                    // comes out of the shared pool state[38]. The pool is copied
                                    // into the health of the units at indices bossSlot and
                                    // bossPartSlot. At 10 or below, bossSlot's unit takes its type's
                                    // column-16 replacement and bossPartSlot's unit is removed.
                                    if (this.state[10] != 41 && this.state[10] != 63 || this.bossPartSlot == 0) {
                                        this.units[target][4] -= damage;
                                    }
                                    else {
                                        this.state[38] -= damage;
                                        this.units[this.bossSlot][4] = (short)this.state[38];
                                        this.units[this.bossPartSlot][4] = (short)this.state[38];
                                        if (this.state[38] <= 10 && this.bossPartSlot != 0) {
                                            this.units[this.bossSlot][0] = this.entityTypes[this.units[this.bossSlot][0]][16];
                                            this.removeUnit(this.bossPartSlot);
                                            this.bossPartSlot = 0;
                                            this.removeUnit(attacker);
                                            return;
                                        }
                                    }
                                    // A mode value of 0xF0 or 0xF1 in levelMap[0] caps the
                                    // target's health at 20. Each hit in that mode goes through
                                    // onUnitDestroyed and the result is copied into state[38].
                                    if ((this.levelMap[0] & 0xFF) != 0xF0 && (this.levelMap[0] & 0xFF) != 0xF1) {
                                        if ((this.levelMap[0] & 0xFF) == 0xF1) {
                                            if (damage > 0 && this.units[target][10] != 0) {
                                                this.units[this.units[target][10]][11] = 11;
                                            }
                                            this.removeUnit(attacker);
                                            this.onUnitDestroyed((short)target);
                                            this.state[38] = this.units[target][4];
                                        }
                                        else {
                                            // A damaging hit blinks the target for 3 frames, and
                                            // its linked child for 4 frames if that child
                                            // deflects.
                                            if (damage > 0) {
                                                this.playSound(20, 1);
                                                this.units[target][11] = 3;
                                                if (this.units[target][10] != 0 && (this.entityTypes[this.units[this.units[target][10]][0]][22] & 0x400) != 0x0) {
                                                    this.units[this.units[target][10]][11] = 4;
                                                }
                                            }
                                            else if (this.entityTypes[this.units[target][0]][9] >= 60 && this.state[24] == 2) {
                                                this.units[target][13] = 30;
                                                if (this.units[target][10] != 0 && this.entityTypes[this.units[this.units[target][10]][0]][2] > 1) {
                                                    this.units[this.units[target][10]][13] = 30;
                                                }
                                                this.removeUnit(attacker);
                                            }
                                            else {
                                                this.playSound(21, 1);
                                                this.advanceEntity(attacker, 16);
                                            }
                                            // A defeated unit adds byte 2 of its stats row times
                                            // 100 to the score and switches through step 16.
                                            if (this.units[target][4] <= 0) {
                                                this.scores[0] += (this.entityStats[this.entityTypes[this.units[target][0]][9] * 14 + 2] & 0xFF) * 100;
                                                this.units[target][13] = 0;
                                                this.units[this.units[target][10]][13] = 0;
                                                // a defeated enemy on screen may drop an item
                                                if (this.state[10] != 9 && this.units[target][2] > this.state[55] + 8 && this.units[target][2] < this.state[55] + 112) {
                                                    if (this.randomInt(5) == 0) {
                                                        this.spawnUnit(this.units[target][2], this.units[target][3], 88 + this.randomInt(4));
                                                    }
                                                    else if (this.randomInt(20) == 0 && this.state[30] == 1) {
                                                        this.spawnUnit((short)(this.units[target][2] - 1), this.units[target][3], 99);
                                                    }
                                                }
                                                this.advanceEntity(target, 16);
                                            }
                                            if (damage > 0) {
                                                this.removeUnit(attacker);
                                            }
                                        }
                                    }
                                    else {
                                        // In boss rooms health above 20 is cut to 20, matching the
                                        // 20-cell boss bar, and each hit blinks for 8 frames.
                                        if (this.units[target][4] > 20) {
                                            this.units[target][4] = 20;
                                        }
                                        if (damage > 0) {
                                            this.playSound(20, 1);
                                            this.units[target][11] = 8;
                                        }
                                        if (damage == 0) {
                                            this.playSound(21, 1);
                                            this.advanceEntity(attacker, 16);
                                        }
                                        else {
                                            this.removeUnit(attacker);
                                        }
                                        this.onUnitDestroyed((short)target);
                                        this.state[38] = this.units[target][4];
                                    }
                                }
                            }
                        }
                        else if (this.checkCollision(attacker, target) == 2 && this.entityStats[this.entityTypes[this.units[target][0]][9] * 14 + 13] == 1 && this.state[24] == 8 && this.units[attacker][0] != 33 && this.units[attacker][0] != 34) {
                            this.units[attacker][0] = (short)(this.units[attacker][0] - 2);
                            if (this.units[attacker][3] > this.units[target][3]) {
                                this.units[attacker][0] = 33;
                            }
                            else {
                                this.units[attacker][0] = 34;
                            }
                        }
                    }
                }
            }
            // linked units follow this one horizontally
            if ((linkFlags & 0x4) != 0x0 && this.units[index][9] != 0) {
                this.units[this.units[index][9]][2] = this.units[index][2];
            }
            if ((linkFlags & 0x8) != 0x0 && this.units[index][10] != 0) {
                this.units[this.units[index][10]][2] = this.units[index][2];
                for (short linked = this.units[index][10]; this.units[linked][10] != 0; linked = this.units[linked][10]) {
                    this.units[this.units[linked][10]][2] = this.units[index][2];
                }
            }
            // In stage 5, a shot reaching tile 8 inside the view turns that tile into 7, draws it,
            // spawns type 100 one tile lower, and is removed.
            if (this.state[9] == 5 && typeGroup(type) == 1 && (this.levelMap[(this.units[index][3] / 8 + 4) * this.state[53] + this.units[index][2] / 8 + 1] & 0xFF) == 0x8 && this.units[index][2] < this.state[55] + 114 && this.units[index][2] > this.state[55] + 4) {
                this.levelMap[(this.units[index][3] / 8 + 4) * this.state[53] + this.units[index][2] / 8 + 1] = 7;
                this.drawSprite(this.bufferGraphics, 5, 8, 8, this.units[index][2] % 120 / 8 << 3, this.units[index][3] / 8 << 3, 7);
                this.spawnUnit((short)(this.units[index][2] / 8 << 3), (short)((this.units[index][3] / 8 << 3) + 8), 100);
                this.removeUnit(index);
            }
            // Contact with the player is skipped in victory scene 140 of a boss room once the bar
            // is empty, and while state[51] is set.
            if ((this.levelMap[0] & 0xFF) == 0xF0 && this.state[38] <= 0 && this.state[4] == 140 || this.state[51] != 0) {
                return;
            }
            // contact with the player: pickups and damage
            if (this.units[0][4] != 0 && this.checkCollision(0, index) == 1) {
                // Healing pickups give 2 (types 88, 92) or 8 (types 90, 94), capped at 20.
                // collected marks the slot as taken.
                if (this.units[index][0] == 92 || this.units[index][0] == 88) {
                    this.removeUnit(index);
                    this.units[0][4] += 2;
                    if (this.units[0][4] > 20) {
                        this.units[0][4] = 20;
                    }
                    this.collected[index] = 1;
                    this.playSound(17, 1);
                }
                if (this.units[index][0] == 94 || this.units[index][0] == 90) {
                    this.removeUnit(index);
                    this.units[0][4] += 8;
                    if (this.units[0][4] > 20) {
                        this.units[0][4] = 20;
                    }
                    this.collected[index] = 1;
                    this.playSound(17, 1);
                }
                if (this.units[index][0] == 97) {
                    // Type 97 adds an energy tank, up to 9.
                    if (this.state[16] < 9) {
                        ++this.state[16];
                    }
                    this.removeUnit(index);
                    this.playSound(19, 1);
                    this.collected[index] = 1;
                }
                // Small ammo pickups add 8 and large ones 32 to the selected weapon, capped at 80;
                // weapon 0 gets nothing.
                if (this.units[index][0] == 93 || this.units[index][0] == 89) {
                    this.removeUnit(index);
                    if (this.state[24] != 0) {
                        this.ammo[this.state[24]] += 8;
                        if (this.ammo[this.state[24]] > 80) {
                            this.ammo[this.state[24]] = 80;
                        }
                    }
                    this.playSound(17, 1);
                    this.collected[index] = 1;
                }
                if (this.units[index][0] == 95 || this.units[index][0] == 91) {
                    this.removeUnit(index);
                    if (this.state[24] != 0) {
                        this.ammo[this.state[24]] += 32;
                        if (this.ammo[this.state[24]] > 80) {
                            this.ammo[this.state[24]] = 80;
                        }
                    }
                    this.playSound(17, 1);
                    this.collected[index] = 1;
                }
                // Types 98 and 99 add a life, up to 99.
                if (this.units[index][0] == 98 || this.units[index][0] == 99) {
                    this.removeUnit(index);
                    if (this.state[8] < 99) {
                        ++this.state[8];
                    }
                    this.playSound(19, 1);
                    this.collected[index] = 1;
                }
                // Stage 8 with an empty boss bar does not hurt the player.
                if (this.state[9] == 8 && this.state[38] == 0) {
                    return;
                }
                // Contact matters only while the player is not invincible and the unit's stats
                // byte 1, its contact damage, is positive.
                if (this.state[12] == 0 && this.entityStats[this.entityTypes[this.units[index][0]][9] * 14 + 1] > 0) {
                    // Byte 9 is 3 + 6, the damage weapon 6 deals: while the weapon 6 timer
                    // state[49] runs, touching the unit damages it instead, at a cost of 4 energy,
                    // and it blinks for 8 frames.
                    final byte contactDamage = this.entityStats[this.entityTypes[this.units[index][0]][9] * 14 + 9];
                    if (contactDamage > 0 && this.state[49] != 0 && this.units[index][11] == 0 && (flags & 0x400) == 0x0) {
                        if (this.state[10] != 41 && this.state[10] != 63 || this.bossPartSlot == 0) {
                            this.units[index][4] -= contactDamage;
                        }
                        else {
                            this.state[38] -= contactDamage;
                            this.units[this.bossSlot][4] = (short)this.state[38];
                            this.units[this.bossPartSlot][4] = (short)this.state[38];
                            if (this.state[38] <= 10 && this.bossPartSlot != 0) {
                                this.units[this.bossSlot][0] = this.entityTypes[this.units[this.bossSlot][0]][16];
                                this.removeUnit(this.bossPartSlot);
                                this.bossPartSlot = 0;
                                return;
                            }
                        }
                        this.playSound(20, 1);
                        if ((this.levelMap[0] & 0xFF) != 0xF0 && (this.levelMap[0] & 0xFF) != 0xF1) {
                            this.scores[0] += (this.entityStats[this.entityTypes[this.units[index][0]][9] * 14 + 2] & 0xFF) * 100;
                        }
                        else {
                            this.onUnitDestroyed((short)index);
                            this.state[38] = this.units[index][4];
                        }
                        if (this.units[index][4] <= 0) {
                            this.advanceEntity(index, 16);
                        }
                        this.ammo[6] -= 4;
                        this.units[index][11] = 8;
                    }
                    else if (this.state[49] == 0) {
                        this.units[0][4] -= this.entityStats[this.entityTypes[this.units[index][0]][9] * 14 + 1];
                        if (this.entityStats[this.entityTypes[this.units[index][0]][9] * 14 + 1] != 0) {
                            this.state[12] = 20;
                        }
                        this.entityTypes[0][7] = 27;
                        if (this.state[27] == 1) {
                            this.entityTypes[0][7] = 13;
                        }
                        this.jumpPhase = 2;
                        this.state[65] = 0;
                        this.climbMode = 0;
                        this.playSound(20, 1);
                        if (this.state[32] == 0) {
                            Display.getDisplay(this.midlet).vibrate(200);
                        }
                    }
                }
                if (this.units[0][4] <= 0) {
                    this.units[0][4] = 0;
                    return;
                }
            }
            return;
        }
        catch (Exception ex) {
            // out-of-range map or table lookups just end this update
            return;
        }
    }

    /**
     * Runs one frame of a unit's behaviour: its action timer, its effects on the player, decisions
     * based on the player's position, and removal once it leaves the view on a side its flags
     * allow.
     */
    private void updateUnit(int unit) {
        short[] type = entityTypes[units[unit][0]];
        short width = type[2];
        short height = type[3];
        short moveFlags = type[22];
        short aiFlags = type[23];
        short unitX = units[unit][2];
        short unitY = units[unit][3];
        int playerX = units[0][2] + state[55];
        short playerY = units[0][3];

        // timed action: shoot, switch action, or vanish
        if (type[11] != 0) {
            // When field 6 reaches column 11, the unit spawns its children, switches through step
            // 15, or is removed if it has neither.
            if (units[unit][6] >= type[11]) {
                if (type[21] != 0) {
                    spawnChain(unit);
                }
                if (type[15] != 0) {
                    advanceEntity(unit, 15);
                }
                if (type[15] == 0 && type[21] == 0) {
                    removeUnit(unit);
                }
                units[unit][6] = 0;
            }
        } else if (type[11] == 0 && type[15] != 0 && (aiFlags & 0x100) == 0) {
            advanceEntity(unit, 15);
        }

        if (moveFlags != 0) {
            // Flag 0x1000 blanks the level background for this frame.
            if ((moveFlags & 0x1000) != 0) {
                state[43] = 1;
            }
            // Flag 0x8000 carries a player standing within 16 pixels above the unit, and left of
            // it, to the right at 2 pixels a frame, scrolling as updatePlayer does; in a boss room
            // a player not left of it, or dead, is pushed 2 pixels left.
            if ((moveFlags & 0x8000) != 0) {
                if (units[0][2] + state[55] < unitX && units[0][4] > 0) {
                    if (playerY <= unitY && playerY >= unitY - 16) {
                        // carry the player forward, scrolling the view when possible
                        unitX = units[0][2];
                        unitY = units[0][3];
                        // Row is y/8 + 2 and column is (x + scroll)/8 + 2, with state[53] as the
                        // row stride of levelMap. For x 40, scroll 0 and y 64 this reads row 10,
                        // column 7. A tile type of 1 in either row blocks the carry.
                        if (tileTypes[0xff & levelMap[(unitY / 8 + 2) * state[53] + (unitX + state[55]) / 8 + 2]] != 1
                                && tileTypes[0xff & levelMap[(unitY / 8 + 3) * state[53] + (unitX + state[55]) / 8 + 2]] != 1) {
                            if (units[0][2] >= 56 && state[55] < state[53] - 17 << 3) {
                                for (int row = 0; row < 15; row++) {
                                    drawTile(bufferGraphics, 5, 8, 8, state[55] % 120, row << 3,
                                            levelMap[(row + 4) * state[53] + (state[55] + 120) / 8 + 1] & 0xff,
                                            (state[55] / 120 / 8 << 3) + state[55] % 8, 0, 2, 8);
                                }
                                state[55] += 2;
                                activateEntities(state[55] + 120);
                            } else {
                                units[0][2] += 2;
                            }
                        }
                    }
                } else if ((levelMap[0] & 0xff) == 240) {
                    units[0][2] -= 2;
                }
            }
        }

        if (aiFlags != 0) {
            // Flag 0x10 freezes player control for 8 frames through state[17].
            if ((aiFlags & 0x10) != 0) {
                state[17] = 8;
            }
            if ((aiFlags & 0x80) != 0) {
                advanceEntity(unit, 18 + randomInt(2));
            }
            int dx = Math.abs(unitX + width / 2 - (playerX + 3));
            if ((aiFlags & 0x200) != 0) {
                if (type[18] != 0 && dx <= 30) {
                    advanceEntity(unit, 18);
                } else if (type[20] != 0 && dx > 30) {
                    advanceEntity(unit, 20);
                }
            } else if ((aiFlags & 0x400) != 0) {
                if (type[18] != 0 && dx <= 60) {
                    advanceEntity(unit, 18);
                } else if (type[20] != 0 && dx > 60) {
                    advanceEntity(unit, 20);
                }
            } else if ((aiFlags & 1) != 0) {
                if (dx <= 2) {
                    advanceEntity(unit, 19);
                } else if (type[18] != 0 && unitX <= playerX) {
                    advanceEntity(unit, 18);
                } else if (type[20] != 0 && unitX > playerX) {
                    advanceEntity(unit, 20);
                }
            }
            // Unit state[66] lines up with launchY rather than with the player.
            if (state[66] == unit) {
                if (launchY == unitY) {
                    advanceEntity(unit, 19);
                }
            } else {
                int dy = Math.abs(unitY - playerY);
                if ((aiFlags & 0x800) != 0) {
                    if (type[18] != 0 && dy <= 30) {
                        advanceEntity(unit, 18);
                    } else if (type[20] != 0 && dy > 30) {
                        advanceEntity(unit, 20);
                    }
                } else if ((aiFlags & 0x1000) != 0) {
                    if (type[18] != 0 && dy <= 60) {
                        advanceEntity(unit, 18);
                    } else if (type[20] != 0 && dy > 60) {
                        advanceEntity(unit, 20);
                    }
                } else if ((aiFlags & 2) != 0) {
                    if ((aiFlags & 0x40) != 0) {
                        // Compares against the fourth short of this unit's four-short block in
                        // placements.
                        if (unitY == placements[(unit << 2) + 3]) {
                            advanceEntity(unit, 19);
                        }
                    } else if (unitY == playerY) {
                        advanceEntity(unit, 19);
                    } else if (type[18] != 0 && unitY - height / 2 <= playerY - 8) {
                        advanceEntity(unit, 18);
                    } else if (type[20] != 0 && unitY - height / 2 > playerY - 8) {
                        advanceEntity(unit, 20);
                    }
                }
            }
        }

        // unit has left the screen on a side it may leave by
        short typeWidth = entityTypes[units[unit][0]][2];
        if ((moveFlags & 1) != 0 && units[unit][3] + height <= 0 || (moveFlags & 2) != 0 && units[unit][3] >= 136
                || (moveFlags & 8) != 0 && units[unit][2] >= state[55] + 136
                || (moveFlags & 4) != 0 && units[unit][2] + typeWidth <= state[55] + 2) {
            if (type[13] == 0) {
                removeUnit(unit);
                if (units[unit][9] != 0 && entityTypes[units[unit][0]][9] == 4 && (levelMap[0] & 0xff) != 240) {
                    removeUnit(units[unit][9]);
                }
            } else if ((aiFlags & 0x4000) == 0) {
                advanceEntity(unit, 13);
            }
        }
        if (shortTable[unit] == -1) {
            shortTable[unit] = 0;
        }
    }

    private void pushScreen(int screen) {
        state[5] = state[4];
        state[4] = screen;
        flags &= 0xefffffffffffffffL;
        flags &= 0xdfffffffffffffffL;
    }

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

            keyBindings[0] = readRecordInt(16);
            keyBindings[1] = readRecordInt(17);
            keyBindings[2] = readRecordInt(18);
            keyBindings[3] = readRecordInt(19);
            keyBindings[4] = readRecordInt(20);
            keyBindings[5] = readRecordInt(21);
            keyBindings[6] = readRecordInt(22);

            upKey = keyCodes[keyBindings[0]];
            downKey = keyCodes[keyBindings[1]];
            leftKey = keyCodes[keyBindings[2]];
            rightKey = keyCodes[keyBindings[3]];
            fireKey = keyCodes[keyBindings[4]];
            jumpKey = keyCodes[keyBindings[5]];
            weaponKey = keyCodes[keyBindings[6]];

            state[31] = readRecordInt(7);
            state[32] = readRecordInt(8);

            loadImage(4);

            state[7] = 4;
            return;
        }
        if (state[7] == 4) {
            try {
                entityStats = new byte[sectionOffsets[2] - sectionOffsets[1]];

                System.arraycopy(rawData, sectionOffsets[1] + 4, entityStats, 0, sectionOffsets[2] - sectionOffsets[1] - 4);

                // unit placement table
                state[15] = (short) (rawData[sectionOffsets[3]] << 8
                        | rawData[sectionOffsets[3] + 1] & 0xFF);
                short rows = (short) (0x0000 | (rawData[(sectionOffsets[3] + 2)]) << 8 | (rawData[(sectionOffsets[3] + 3)]) & 0xFF);
                placements = new short[(
                        state[15] * (rows + 1) + 10)];
                int k = 0;

                for (int i = 0; i < (rows + 1) * state[15]; i++) {
                    placements[k] = (short) (((rawData[(sectionOffsets[3] + 4 + (i << 1))]) & 0xFF) << 8 | ((rawData[(sectionOffsets[3] + 5 + (i << 1))]) & 0xFF));
                    k++;
                }
                // One row more than the unit count, because row 0 holds the player, as the reads
                // of units[0] elsewhere show.
                units = new short[(state[15] + 1)][14];

                shortTable = new short[(state[15] + 1)];

                // entity type table
                state[13] = (short) ((0x0000 | (rawData[(sectionOffsets[4])]) << 8 | (rawData[(sectionOffsets[4] + 1)]) & 0xFF));
                state[14] = (short) ((0x0000 | (rawData[(sectionOffsets[4] + 2)]) << 8 | (rawData[(sectionOffsets[4] + 3)]) & 0xFF));
                entityTypes = new short[state[13]][state[14]];
                for (int i = 0; i < state[13]; i++) {
                    for (int j = 0; j < state[14]; j++) {
                        entityTypes[i][j] = (short) (((rawData[(sectionOffsets[4] + 4 + (
                                        i * state[14] + j << 1))]) & 0xFF)
                                << 8 | (rawData[(sectionOffsets[4] + 5 + (
                                        i * state[14] + j << 1))]) & 0xFF);
                    }

                }

            } catch (Exception ex) {
            }
            background = Image.createImage(state[2], state[3]);
            bufferGraphics = background.getGraphics();
            bufferGraphics.setFont(font);

            pushScreen(SCREEN_TITLE);

            state[7] = 0;
        }
    }

    private void runTitleMenu() {
        bossSeen = false;
        if (state[7] == 0) {
            playSound(1, -1);
            loadImage(3);
            state[10] = 0;
            startPoint[0] = 0;
            startPoint[1] = 0;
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
            if (isKeyDown(upKey) == 0) {
                if (state[37] > 2) {
                    flags = 0L;
                    state[37] -= 3;
                    state[68] = 0;
                    playSound(24, 1);
                }
            }
            
            if (isKeyDown(downKey) == 0) {
                if (state[37] < 6) {
                    flags = 0L;
                    state[37] += 3;
                    state[68] = 0;
                    playSound(24, 1);
                }
            }
            
            if (isKeyDown(leftKey) == 0) {
                if (state[37] % 3 != 0) {
                    flags = 0L;
                    state[37]--;
                    state[68] = 0;
                    playSound(24, 1);
                }
            }
            
            if (isKeyDown(rightKey) == 0) {
                if (state[37] % 3 != 2) {
                    flags = 0L;
                    state[37]++;
                    state[68] = 0;
                    playSound(24, 1);
                }
            }
            
            if (isKeyDown(FIRE) == 0 || isKeyDown(fireKey) == 0 || this.leftSoftHeld) {
                this.leftSoftHeld = false;
                System.out.println("isTrial--> " + active);
                System.out.println("isOpen--->" + debugMode);
                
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
                    
                    if (!active) {
                        difficulty = (byte) state[37];
                        saveState();
                    }
                    
                    state[9] = (byte) state[37];
                    if (state[37] > 4) {
                        state[9] = (byte) (state[37] - 1);
                    }
                    if (state[37] == 4) {
                        state[9] = 8;
                    }

                    if ((state[37] != 4)
                            || ((state[37] == 4) && (state[46] == 0))) {
                        int flag = 0;
                        if ((state[46] & 0x4 << state[9]) != 0) {
                            flag = 1;
                        }

                        if ((state[30] != 1) || (flag == 1)
                                || (((state[63] == 8) || (state[63] == 9)) && (state[9] == 8))) {
                            SoundPlayer.stopMusic();

                            state[4] = 60;
                            flags = 0L;
                            state[7] = 0;
                            for (int i = 1; i < 12; i++) {
                                ammo[i] = 80;
                            }
                        }
                    }
                }
            }
        }
        state[68]++;
        if (state[68] > 1) {
            state[68] = 0;
        }
    }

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
            climbMode = 0;

            if ((state[63] == 8) || (state[63] == 9)) {
                if (state[9] == 8) {
                    if (state[63] == 8) {
                        reloadImage(5, 8);
                    } else {
                        reloadImage(5, 5 + state[9]);
                    }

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

                entityTypes[units[0][0]][7] = 0;
                state[7] = 0;

                pushScreen(70);

                loadSprites(0);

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
                for (int i = 0; i < collected.length; i++) {
                    collected[i] = 0;
                }
                resetPlayer();
                startLevel(state[10]);
                // The player's start x is the low byte of startPoint[0], which the title screen
                // sets to 0.
                units[0][2] = (short) (startPoint[0] & 0xFF);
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
                        drawCenteredText(screenGraphics, 68, bossNames[9]);
                    } else {
                        drawCenteredText(screenGraphics, 68, bossNames[state[9]]);
                    }
                }
                if (state[22] == 50) {
                    state[36] += 1;
                }
                if ((state[22] >= 54) && ((state[22] - 54) % 2 == 0) && (state[36] < 6)) {
                    state[36] += 1;
                }
                if (isKeyDown(FIRE) == 0) {
                    flags = 0L;
                    state[22] = 79;

                    SoundPlayer.stopMusic();
                }

                state[22] += 1;
            }
        }
        if (!active) {
            active = true;
            saveState();
        }
    }

    // Pause screen: the options menu when state[4] is 180, otherwise the selection panel with its bars; also handles its keys.
    private void render() {
        if (this.state[7] == 0) {
            if (this.state[4] == 180) {
                SoundPlayer.stopMusic();
                setPrompt("确定", "返回");
            } else {
                this.state[22] = this.state[24];
                setPrompt(" ", this.labels[9]);
            }
        }
        setClipScaled(this.screenGraphics, 0, 0, 120, 120);
        this.screenGraphics.setColor(0, 0, 0);
        fillRectScaled(this.screenGraphics, 0, 0, 120, 120);
        if (this.state[43] == 0) {
            drawImageScaled(this.screenGraphics, this.background, 0 - this.state[55] % 120, 0);
            drawImageScaled(this.screenGraphics, this.background, 120 - this.state[55] % 120, 0);
        }
        setClipScaled(this.screenGraphics, 0, 0, 120, 120);
        this.screenGraphics.setColor(0, 0, 255);
        fillRectScaled(this.screenGraphics, 12, 8, 96, 106);
        this.screenGraphics.setColor(0, 0, 255);
        fillRectScaled(this.screenGraphics, 12, 8, 96, 106);

        drawSprite(this.screenGraphics, 2, 8, 8, 8, 4, 16);
        drawSprite(this.screenGraphics, 2, 8, 8, 104, 4, 17);
        drawSprite(this.screenGraphics, 2, 8, 8, 8, 108, 18);
        drawSprite(this.screenGraphics, 2, 8, 8, 104, 108, 19);
        for (int idx = 0; idx < 11; idx++) {
            drawSprite(this.screenGraphics, 2, 8, 8, (idx << 3) + 16, 4, 20);
            drawSprite(this.screenGraphics, 2, 8, 8, (idx << 3) + 16, 108, 23);
        }
        for (int idx = 0; idx < 12; idx++) {
            drawSprite(this.screenGraphics, 2, 8, 8, 8, idx * 8 + 12, 21);
            drawSprite(this.screenGraphics, 2, 8, 8, 104, idx * 8 + 12, 22);
        }
        if (this.state[4] != 180) {
            if (this.images[1] == null) {
                loadSprites(0);
            }
            setClipScaled(this.screenGraphics, 0, 0, 120, 120);
            this.screenGraphics.setColor(0, 0, 0);
            this.screenGraphics.fillRect(56, 24, 61, 16);
            this.screenGraphics.setColor(255, 255, 255);
            for (int idx = 0; idx < this.units[0][4]; idx++) {
                this.screenGraphics.fillRect(57 + idx * 3, 25, 2, 14);
            }
            if ((this.state[46] & 0x4) == 0) {
                this.screenGraphics.setColor(0, 0, 0);
                this.screenGraphics.fillRect(56, 48, 61, 16);
                this.screenGraphics.setColor(255, 255, 0);
                for (int idx = 0; idx < this.ammo[2] / 4; idx++) {
                    this.screenGraphics.fillRect(57 + idx * 3, 49, 2, 14);
                }
            }
            if ((this.state[46] & 0x8) == 0) {
                this.screenGraphics.setColor(0, 0, 0);
                this.screenGraphics.fillRect(144, 48, 61, 16);
                this.screenGraphics.setColor(0, 255, 0);
                for (int idx = 0; idx < (this.ammo[3] + 3) / 4; idx++) {
                    this.screenGraphics.fillRect(145 + idx * 3, 49, 2, 14);
                }
            }
            if ((this.state[46] & 0x10) == 0) {
                this.screenGraphics.setColor(0, 0, 0);
                this.screenGraphics.fillRect(56, 72, 61, 16);
                this.screenGraphics.setColor(160, 60, 0);
                for (int idx = 0; idx < (this.ammo[4] + 3) / 4; idx++) {
                    this.screenGraphics.fillRect(57 + idx * 3, 73, 2, 14);
                }
            }
            if ((this.state[46] & 0x20) == 0) {
                this.screenGraphics.setColor(0, 0, 0);
                this.screenGraphics.fillRect(144, 72, 61, 16);
                this.screenGraphics.setColor(0, 0, 255);
                for (int idx = 0; idx < this.ammo[5] / 4; idx++) {
                    this.screenGraphics.fillRect(145 + idx * 3, 73, 2, 14);
                }
            }
            if ((this.state[46] & 0x40) == 0) {
                this.screenGraphics.setColor(0, 0, 0);
                this.screenGraphics.fillRect(56, 96, 61, 16);
                this.screenGraphics.setColor(128, 128, 128);
                for (int idx = 0; idx < this.ammo[6] / 4; idx++) {
                    this.screenGraphics.fillRect(57 + idx * 3, 97, 2, 14);
                }
            }
            if ((this.state[46] & 0x80) == 0) {
                this.screenGraphics.setColor(0, 0, 0);
                this.screenGraphics.fillRect(144, 96, 61, 16);
                this.screenGraphics.setColor(0, 255, 255);
                for (int idx = 0; idx < this.ammo[7] / 4; idx++) {
                    this.screenGraphics.fillRect(145 + idx * 3, 97, 2, 14);
                }
            }
            if ((this.state[46] & 0x100) == 0) {
                this.screenGraphics.setColor(0, 0, 0);
                this.screenGraphics.fillRect(56, 120, 61, 16);
                this.screenGraphics.setColor(255, 100, 0);
                for (int idx = 0; idx < this.ammo[8] / 4; idx++) {
                    this.screenGraphics.fillRect(57 + idx * 3, 121, 2, 14);
                }
            }
            if ((this.state[46] & 0x200) == 0) {
                this.screenGraphics.setColor(0, 0, 0);
                this.screenGraphics.fillRect(144, 120, 61, 16);
                this.screenGraphics.setColor(255, 0, 255);
                for (int idx = 0; idx < (this.ammo[9] + 3) / 4; idx++) {
                    this.screenGraphics.fillRect(145 + idx * 3, 121, 2, 14);
                }
            }
            if ((this.state[46] & 0x400) == 0) {
                this.screenGraphics.setColor(0, 0, 0);
                this.screenGraphics.fillRect(56, 144, 61, 16);
                this.screenGraphics.setColor(255, 0, 0);
                for (int idx = 0; idx < (this.ammo[10] + 3) / 4; idx++) {
                    this.screenGraphics.fillRect(57 + idx * 3, 145, 2, 14);
                }
            }
            if ((this.state[46] & 0x800) == 0) {
                this.screenGraphics.setColor(0, 0, 0);
                this.screenGraphics.fillRect(144, 144, 61, 16);
                this.screenGraphics.setColor(255, 0, 0);
                for (int idx = 0; idx < (this.ammo[11] + 3) / 4; idx++) {
                    this.screenGraphics.fillRect(145 + idx * 3, 145, 2, 14);
                }
            }
        } else {
            drawCenteredText(this.screenGraphics, 20, "====菜单====");
            if (this.state[31] == 0) {
                drawShadowText(this.screenGraphics, 34, 40, "音效 开");
            } else {
                drawShadowText(this.screenGraphics, 34, 40, "音效 关");
            }
            drawShadowText(this.screenGraphics, 34, 60, "帮助说明");
            if (this.state[30] == 1) {
                Graphics screen = this.screenGraphics;
                int color = 6710886;
                String label = "回选关";
                int textY = 70;
                int textX = 34;
                Graphics target = screen;
                if (this.state[1] == 1) {
                    textX = 68;
                    textY = 140;
                }
                target.setFont(bigFont);
                target.setColor(0);
                target.drawString(label, textX + 1, textY + 1, 0);
                target.drawString(label, textX, textY + 1, 0);
                target.drawString(label, textX + 1, textY, 0);
                target.setColor(6710886);
                target.drawString(label, textX, textY, 0);
            } else {
                drawShadowText(this.screenGraphics, 34, 70, "回选关");
            }
            drawShadowText(this.screenGraphics, 34, 80, "回主菜单");
        }
        if (this.state[7] != 2) {
            this.state[7] = 1;
        }
        if (this.blinkTicks > 0) {
            this.blinkTicks--;
        }
        if (this.state[7] == 2) {
            if (this.units[0][4] < 20) {
                this.playSound(17, 1);
                this.units[0][4]++;
                this.screenGraphics.setColor(255, 255, 255);
                for (int idx = 0; idx < this.units[0][4]; idx++) {
                    this.screenGraphics.fillRect(57 + idx * 3, 25, 2, 14);
                }
            } else {
                this.state[7] = 1;
            }
        }
        setClipScaled(this.screenGraphics, 0, 0, 120, 120);
        if (this.state[4] == 180) {
            setClipScaled(this.screenGraphics, 0, 0, 120, 120);
            this.screenGraphics.setColor(0, 0, 255);
            fillRectScaled(this.screenGraphics, 24, 40, 8, 48);
            int offsetY = (this.screenGraphics.getFont().getHeight() * this.fontScaleNum / this.fontScaleDen - 8) / 2;
            switch (this.state[23]) {
            case 0:
                drawSprite(this.screenGraphics, 2, 8, 8, 24, offsetY + 40, 31);
                break;
            case 1:
                drawSprite(this.screenGraphics, 2, 8, 8, 24, offsetY + 50, 31);
                break;
            case 2:
                drawSprite(this.screenGraphics, 2, 8, 8, 24, offsetY + 60, 31);
                break;
            case 3:
                drawSprite(this.screenGraphics, 2, 8, 8, 24, offsetY + 70, 31);
                break;
            case 4:
                drawSprite(this.screenGraphics, 2, 8, 8, 24, offsetY + 80, 31);
            }
            if (this.isKeyDown(UP) == 0) {
                this.flags = 0L;
                this.state[23] -= 1;
                if (this.state[23] == 3 && this.state[30] == 1) {
                    this.state[23] -= 1;
                }
                if (this.state[23] == -1) {
                    this.state[23] = 4;
                }
                if (this.state[23] == 1) {
                    this.state[23] = 0;
                }
            }
            if (this.isKeyDown(DOWN) == 0) {
                this.flags = 0L;
                this.state[23] += 1;
                if (this.state[23] == 3 && this.state[30] == 1) {
                    this.state[23] += 1;
                }
                if (this.state[23] == 5) {
                    this.state[23] = 0;
                }
                if (this.state[23] == 1) {
                    this.state[23] = 2;
                }
            }
            // LEFT, RIGHT and FIRE confirm. On row 0 this flips sound between 0 and 1 and saves it as
            // record 7; on row 1 it flips state[32] and saves it as record 8.
            if (this.isKeyDown(LEFT) == 0 || this.isKeyDown(RIGHT) == 0 || this.isKeyDown(FIRE) == 0) {
                if (this.state[23] == 0) {
                    this.flags = 0L;
                    if (this.state[31] == 1) {
                        SoundPlayer.stopMusic();
                    }
                    this.state[31] += 1;
                    if (this.state[31] > 1) {
                        this.state[31] = 0;
                    }
                    setRecordInt(7, this.state[31]);
                }
                if (this.state[23] == 1) {
                    this.flags = 0L;
                    this.state[32] += 1;
                    if (this.state[32] == 2) {
                        this.state[32] = 0;
                    }
                    setRecordInt(8, this.state[32]);
                }
                this.blinkTicks = 1;
            }
            // FIRE also reaches this block, and so does a left soft key press carried in
            // leftSoftHeld, which is cleared here so it acts once.
            if (this.isKeyDown(FIRE) == 0 || this.leftSoftHeld) {
                this.leftSoftHeld = false;
                if (this.state[23] == 0) {
                    this.state[31] -= 1;
                    if (this.state[31] == 1) {
                        SoundPlayer.stopMusic();
                    }
                    if (this.state[31] == -1) {
                        this.state[31] = 1;
                    }
                    setRecordInt(7, this.state[31]);
                }
                this.flags = 0L;
                if (this.state[23] == 2) {
                    this.pushScreen(170);
                    this.state[7] = 0;
                    this.state[23] = 0;
                    return;
                }
                if (this.state[23] == 3 && this.state[30] != 1) {
                    this.carryFlag = 0;
                    setClipScaled(this.screenGraphics, 0, 0, 120, 120);
                    this.flags &= 0xefffffffffffffffL;
                    this.pushScreen(50);
                    this.state[7] = 0;
                    this.state[29] = 0;
                    this.state[64] = 0;
                    this.state[37] = 4;
                    this.state[23] = 0;
                    return;
                }
                if (this.state[23] == 4) {
                    this.state[4] = 996;
                    return;
                }
            }
        } else {
            this.screenGraphics.setColor(0, 0, 255);
            fillRectScaled(this.screenGraphics, 12, 8, 16, 104);
            fillRectScaled(this.screenGraphics, 60, 8, 5, 104);
            fillRectScaled(this.screenGraphics, 12, 80, 80, 32);
            drawSprite(this.screenGraphics, 2, 8, 8, 20, 12, 37);
            drawSprite(this.screenGraphics, 1, 8, 8, 64, 12, 118);
            if ((this.state[46] & 0x4) == 0) {
                drawSprite(this.screenGraphics, 2, 8, 8, 20, 24, 38);
            }
            if ((this.state[46] & 0x8) == 0) {
                drawSprite(this.screenGraphics, 2, 8, 8, 64, 24, 39);
            }
            if ((this.state[46] & 0x10) == 0) {
                drawSprite(this.screenGraphics, 2, 8, 8, 20, 36, 40);
            }
            if ((this.state[46] & 0x20) == 0) {
                drawSprite(this.screenGraphics, 2, 8, 8, 64, 36, 41);
            }
            if ((this.state[46] & 0x40) == 0) {
                drawSprite(this.screenGraphics, 2, 8, 8, 20, 48, 42);
            }
            if ((this.state[46] & 0x80) == 0) {
                drawSprite(this.screenGraphics, 2, 8, 8, 64, 48, 43);
            }
            if ((this.state[46] & 0x100) == 0) {
                drawSprite(this.screenGraphics, 2, 8, 8, 20, 60, 44);
            }
            if ((this.state[46] & 0x200) == 0) {
                drawSprite(this.screenGraphics, 2, 8, 8, 64, 60, 45);
            }
            if ((this.state[46] & 0x400) == 0) {
                drawSprite(this.screenGraphics, 2, 8, 8, 20, 72, 46);
            }
            if ((this.state[46] & 0x800) == 0) {
                drawSprite(this.screenGraphics, 2, 8, 8, 64, 72, 47);
            }
            setClipScaled(this.screenGraphics, 0, 0, 120, 120);
            this.screenGraphics.setColor(0, 0, 255);
            fillRectScaled(this.screenGraphics, 78, 14, 6, 4);
            drawText(this.screenGraphics, 74, 10, "=" + this.state[16]);
            Graphics screen = this.screenGraphics;
            String title = this.labels[16 + this.state[24] * 3];
            String line1 = this.labels[16 + this.state[24] * 3 + 1];
            String line2 = this.labels[16 + this.state[24] * 3 + 2];
            String line1Copy = line1;
            String titleCopy = title;
            Graphics target = screen;
            target.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            this.setClipScaled(target, 0, 0, 120, 120);
            target.setColor(255, 255, 255);
            target.drawString(titleCopy, 28, 169, 0);
            target.drawString(titleCopy, 29, 169, 0);
            target.drawString(titleCopy, 29, 168, 0);
            target.drawString(titleCopy, 29, 167, 0);
            target.drawString(titleCopy, 28, 167, 0);
            target.drawString(titleCopy, 27, 167, 0);
            target.drawString(titleCopy, 27, 168, 0);
            target.drawString(titleCopy, 27, 169, 0);
            target.setColor(255, 0, 0);
            target.drawString(titleCopy, 28, 168, 0);
            this.drawShadowText(target, 18, 93, line1Copy);
            this.drawShadowText(target, 18, 103, line2);
            target.setFont(this.font);
            int cursor = 0;
            if (this.state[24] == 0) {
                drawSprite(this.screenGraphics, 2, 8, 8, 13, 12, 31);
            }
            if (this.state[24] == 1) {
                drawSprite(this.screenGraphics, 2, 8, 8, 57, 12, 31);
            }
            if (this.state[24] == 2) {
                drawSprite(this.screenGraphics, 2, 8, 8, 13, 24, 31);
            }
            if (this.state[24] == 3) {
                drawSprite(this.screenGraphics, 2, 8, 8, 57, 24, 31);
            }
            if (this.state[24] == 4) {
                drawSprite(this.screenGraphics, 2, 8, 8, 13, 36, 31);
            }
            if (this.state[24] == 5) {
                drawSprite(this.screenGraphics, 2, 8, 8, 57, 36, 31);
            }
            if (this.state[24] == 6) {
                drawSprite(this.screenGraphics, 2, 8, 8, 13, 48, 31);
            }
            if (this.state[24] == 7) {
                drawSprite(this.screenGraphics, 2, 8, 8, 57, 48, 31);
            }
            if (this.state[24] == 8) {
                drawSprite(this.screenGraphics, 2, 8, 8, 13, 60, 31);
            }
            if (this.state[24] == 9) {
                drawSprite(this.screenGraphics, 2, 8, 8, 57, 60, 31);
            }
            if (this.state[24] == 10) {
                drawSprite(this.screenGraphics, 2, 8, 8, 13, 72, 31);
            }
            if (this.state[24] == 11) {
                drawSprite(this.screenGraphics, 2, 8, 8, 57, 72, 31);
            }
            if (this.state[7] == 2) {
                return;
            }
            if (this.isKeyDown(FIRE) == 0 || this.isKeyDown(this.fireKey) == 0) {
                this.flags = 0L;
                if (this.state[24] == 1) {
                    if (this.state[16] > 0) {
                        this.state[16]--;
                        this.state[7] = 2;
                        return;
                    }
                    return;
                }
                if (this.state[24] != 11) {
                    this.carryFlag = 0;
                }
                setPrompt(this.labels[67], this.labels[68]);
                this.state[23] = this.state[24];
                this.pushScreen(this.state[5]);
                if (this.state[23] > 10) {
                    this.state[23] = 10;
                }
                int stage;
                if ((stage = this.state[23]) == 11) {
                    stage = 10;
                }
                loadSprites(stage);
                this.state[22] = 0;
                return;
            }
            // Cancel: jumpKey only counts when it differs from upKey, since that key
            // already moves up. The selection is restored from state[22], with slot 11 again
            // loading slot 10's sprites.
            if (this.isKeyDown(this.weaponKey) == 0 || this.isKeyDown(61) == 0 || (this.isKeyDown(this.jumpKey) == 0 && this.jumpKey != this.upKey)) {
                setPrompt(this.labels[67], this.labels[68]);
                this.flags = 0L;
                this.pushScreen(this.state[5]);
                this.state[24] = this.state[22];
                this.state[22] = 0;
                if (this.state[24] == 11) {
                    loadSprites(this.state[24] - 1);
                    return;
                }
                loadSprites(this.state[24]);
                return;
            }
            if (this.isKeyDown(this.upKey) == 0) {
                this.flags = 0L;
                this.state[18] = 1;
                this.state[24] -= 2;
                if (this.state[24] == -1) {
                    this.state[24] = 11;
                }
                if (this.state[24] == -2) {
                    this.state[24] = 10;
                }
                int slot = this.state[24];
                if ((this.state[46] & 1 << slot) != 0) {
                    int scan;
                    for (scan = this.state[24]; scan > 0; scan -= 2) {
                        if ((this.state[46] & 1 << scan) == 0 || scan == 0 || scan == 1) {
                            this.state[24] = scan;
                            break;
                        }
                    }
                    if (scan == 0 || scan == -1) {
                        this.state[24] = 0;
                    }
                }
                this.playSound(24, 1);
            }
            if (this.isKeyDown(this.downKey) == 0) {
                this.flags = 0L;
                this.state[18] = 1;
                this.state[24] += 2;
                if (this.state[24] == 12) {
                    this.state[24] = 0;
                }
                if (this.state[24] == 13) {
                    this.state[24] = 1;
                }
                int slot = this.state[24];
                if ((this.state[46] & 1 << slot) != 0) {
                    int scan;
                    for (scan = this.state[24]; scan < 12; scan += 2) {
                        if ((this.state[46] & 1 << scan) == 0 || scan == 0 || scan == 1) {
                            this.state[24] = scan;
                            break;
                        }
                    }
                    if (scan == 12) {
                        this.state[24] = 0;
                    }
                    if (scan == 13) {
                        this.state[24] = 1;
                    }
                }
                this.playSound(24, 1);
            }
            if (this.isKeyDown(this.leftKey) == 0) {
                this.flags = 0L;
                this.state[18] = 1;
                this.state[24]--;
                if (this.state[24] == -1) {
                    this.state[24] = 11;
                }
                int slot = this.state[24];
                if ((this.state[46] & 1 << slot) != 0) {
                    for (int scan = this.state[24]; scan > 0; scan--) {
                        if ((this.state[46] & 1 << scan) == 0 || scan == 0 || scan == 1) {
                            this.state[24] = scan;
                            break;
                        }
                    }
                }
                this.playSound(24, 1);
            }
            if (this.isKeyDown(this.rightKey) == 0) {
                this.flags = 0L;
                this.state[18] = 1;
                this.state[24]++;
                if (this.state[24] == 12) {
                    this.state[24] = 0;
                }
                int slot = this.state[24];
                if ((this.state[46] & 1 << slot) != 0) {
                    int scan;
                    for (scan = this.state[24]; scan < 12; scan++) {
                        if ((this.state[46] & 1 << scan) == 0 || scan == 0 || scan == 1) {
                            this.state[24] = scan;
                            break;
                        }
                    }
                    if (scan == 12) {
                        this.state[24] = 0;
                    }
                }
                this.playSound(24, 1);
            }
        }
    }

    // Runs one game frame: input, player movement, shots, entities and the status bars.
    private void updateFrame() {
        short playerType = this.units[0][0];
        this.state[26] = 0;
        // With weapon 4 selected, shotDelay counts down to 0. Weapon 4 fires only at 0 and then
        // sets shotDelay to 2, so it fires every other frame.
        if (this.state[24] == 4 && this.shotDelay != 0) {
            this.shotDelay--;
        }

        if (this.state[49] != 0) {
            this.state[49]--;
        }

        if (this.state[50] != 0) {
            this.state[50]--;
            if (this.state[50] == 0 && this.state[66] != 0 && (this.state[24] == 10 || this.state[24] == 11)) {
                removeUnit(this.state[66]);
            }
        }

        this.animFrame++;
        if (this.animFrame >= 2) {
            this.animFrame = 0;
        }

        this.state[43] = 0;
        // A jump needs jumpHeld to be 0 and sets it to 1, so holding the key starts only one jump.
        // Releasing the key clears it.
        if (isKeyDown(this.jumpKey) == -1) {
            this.jumpHeld = 0;
        }

        // A shot fires only while state[20] is 0, and firing sets it to 1, so each press fires
        // once and releasing the key clears it. Weapon 4 clears it every frame, so it auto-fires,
        // paced by the shotDelay countdown.
        if (isKeyDown(this.fireKey) == -1 || this.state[24] == 4) {
            this.state[20] = 0;
        }

        if (this.state[4] == 90) {
            setClipScaled(this.screenGraphics, 0, 0, 120, 120);
            drawImageScaled(this.screenGraphics, this.background, 0 - this.state[55] % 120, 0);
            drawImageScaled(this.screenGraphics, this.background, 120 - this.state[55] % 120, 0);
            return;
        }

        if (this.state[7] == 0) {
            if (this.state[31] == 0 && this.units[0][4] > 0 && this.state[4] == 70) {
                if ((this.levelMap[0] & 255) == 240) {
                    playSound(12, -1);
                } else {
                    playSound(3 + this.state[9], -1);
                }
            }

            this.state[55] = 0;
            this.state[22] = 0;
            if (this.state[10] >= 58) {
                reloadImage(5, 13);
            }

            drawMap();
            if (this.state[10] >= 58) {
                reloadImage(5, this.state[10] - 58 + 5);
            }

            this.state[7] = 1;
            this.jumpPhase = 0;
            return;
        }

        if (this.state[7] == 2) {
            if (this.state[4] == 190) {
                this.state[62] = 0;
                this.jumpPhase = 0;
                pushScreen(200);
            } else {
                pushScreen(120);
                if (this.state[9] != 8) {
                    if ((this.state[46] & (1 << (this.state[9] + 2))) == 0) {
                        pushScreen(50);
                    } else {
                        this.state[63]++;
                        this.state[46] &= this.state[46] ^ 1 << (this.state[9] + 2);
                        if (this.state[63] == 4) {
                            this.state[46] ^= 2048;
                        }
                    }

                    if (this.state[30] != 1) {
                        setRecordInt(23, this.state[63]);
                        setRecordInt(5, this.state[46]);
                        setRecordInt(6, this.state[16]);
                    }

                    if (this.scores[0] > this.scores[1] && this.state[30] == 1) {
                        setRecordInt(4, this.scores[0]);
                    }
                }
            }

            this.state[7] = 0;
            this.state[29] = 0;
            this.state[28] = 0;
            this.state[37] = 4;
            return;
        }

        if (this.state[4] == 140 || this.state[4] == 190) {
            this.state[29]++;
            if (this.state[29] == 40) {
                playSound(13, 1);
                this.state[68] = 0;
            }

            if (this.state[29] >= 230 || this.state[29] == 110 || this.state[29] == 30 && this.state[9] == 8) {
                if (this.state[10] == 56) {
                    this.state[63] = 9;
                }

                if (this.state[9] != 8) {
                    this.state[7] = 2;
                    if (this.state[30] != 1) {
                        setRecordInt(5, this.state[46]);
                        setRecordInt(6, this.state[16]);
                    }

                    if (this.scores[0] > this.scores[1] && this.state[30] == 1) {
                        setRecordInt(4, this.scores[0]);
                    }

                    return;
                }

                if (this.state[10] >= 58) {
                    reloadImage(5, 13);
                    this.levelMap[12 * this.state[53] + 15] = 7;
                    this.levelMap[13 * this.state[53] + 15] = 7;
                    this.levelMap[14 * this.state[53] + 15] = 7;
                    this.levelMap[15 * this.state[53] + 15] = 7;
                    drawSprite(this.bufferGraphics, 5, 8, 8, 112, 64, 7);
                    drawSprite(this.bufferGraphics, 5, 8, 8, 112, 72, 7);
                    drawSprite(this.bufferGraphics, 5, 8, 8, 112, 80, 7);
                    drawSprite(this.bufferGraphics, 5, 8, 8, 112, 88, 7);
                    this.state[64] = 0;
                    this.state[28] = 0;
                    if (this.state[10] != 66) {
                        this.state[29] = 0;
                        this.state[4] = 20;
                        setPrompt(this.labels[67], this.labels[68]);
                    }
                }

                if (this.state[29] >= 230) {
                    pushScreen(190);
                    this.state[7] = 2;
                }

                if (this.state[10] < 66) {
                    setPrompt(this.labels[67], this.labels[68]);
                    playSound(3 + this.state[9], -1);
                    this.state[29] = 0;
                    this.state[28] = 0;
                    this.state[4] = 20;
                }
            }

            if (this.state[29] >= 90) {
                if (this.state[29] == 90) {
                    playSound(16, 1);
                }

                setClipScaled(this.screenGraphics, 0, 0, 120, 120);
                drawImageScaled(this.screenGraphics, this.background, 0 - this.state[55] % 120, 0);
                drawImageScaled(this.screenGraphics, this.background, 120 - this.state[55] % 120, 0);
                if (this.state[68] != 15) {
                    drawSprite(this.screenGraphics, 1, 8, 8, this.units[0][2], this.units[0][3] - (this.state[68] << 3) - 8, 120);
                    drawSprite(this.screenGraphics, 1, 8, 8, this.units[0][2], this.units[0][3] - (this.state[68] << 3) - 16, 120);
                    this.state[68]++;
                }

                if (this.state[29] >= 180) {
                    setClipScaled(this.screenGraphics, 0, 0, 120, 120);
                    this.screenGraphics.setColor(0, 0, 0);
                    fillRectScaled(this.screenGraphics, 0, 100, 120, 20);
                    drawCenteredText(this.screenGraphics, 102, "很遗憾...又被威利逃了!");
                    return;
                }

                if (this.state[29] >= 120) {
                    setClipScaled(this.screenGraphics, 0, 0, 120, 120);
                    this.screenGraphics.setColor(0, 0, 0);
                    fillRectScaled(this.screenGraphics, 0, 100, 120, 20);
                    drawCenteredText(this.screenGraphics, 102, "你不要紧吧?洛克!");
                }

                return;
            }
        }

        if (this.state[67] == 0) {
            if (this.state[64] != 6 && this.state[28] > 16 && this.state[10] != 56) {
                setClipScaled(this.bufferGraphics, 0, 0, 120, 120);
                if ((this.levelMap[0] & 255) == 240 && this.state[10] != 66) {
                    playSound(23, 1);
                    this.state[64]++;
                    this.levelMap[(this.state[64] / 2 + 4 + 8) * this.state[53] + 1] = 0;
                    drawSprite(this.bufferGraphics, 5, 8, 8, 0, (this.state[64] / 2 + 8) << 3, 0);
                    if (this.state[9] == 8 && this.state[10] != 16) {
                        this.levelMap[(this.state[64] / 2 + 4 + 8) * this.state[53] + 15] = 0;
                        drawSprite(this.bufferGraphics, 5, 8, 8, 112, (this.state[64] / 2 + 8) << 3, 0);
                    }
                }
            }

            if (this.state[4] == 100 || this.state[4] == 130) {
                this.flags &= 0xdfffffffffffffffL;
                this.state[28]++;
                if (this.state[28] > 21) {
                    this.state[25] = 0;
                    if (this.state[4] == 100) {
                        playSound(17, 1);
                        this.state[38]++;
                        if (this.state[10] == 66 && this.revivedBossSlot != 0) {
                            this.units[this.revivedBossSlot][4]++;
                        }

                        if (this.state[28] > 40) {
                            setPrompt(this.labels[67], this.labels[68]);
                            if (this.state[4] == 100) {
                                this.state[4] = 110;
                            }

                            if (this.revivedBossSlot != 0) {
                                playSound(12, -1);
                            }
                        }
                    }

                    // Scene 130 ends after 120 frames. Rows 14 to 18, columns 7 to 10, become tile
                    // 7, and unit type 108 is spawned at (58, 104).
                    if (this.state[4] == 130 && this.state[28] > 120) {
                        setPrompt(this.labels[67], this.labels[68]);
                        this.state[4] = 20;

                        for (int row = 14; row < 19; row++) {
                            for (int col = 7; col < 11; col++) {
                                this.levelMap[row * this.state[53] + col] = 7;
                                drawSprite(this.bufferGraphics, 5, 8, 8, col - 1 << 3, row - 4 << 3, 7);
                            }
                        }

                        this.state[28] = 0;
                        spawnUnit((short) 58, (short) 104, 108);
                    }
                }

                // For the first 5 frames the player is walked 2 px per frame, unless state[5] is
                // 210 or revivedBossSlot is set. After that the speed is 0, and below stage 10 the
                // pose is reset.
                if (this.state[28] < 6) {
                    if (this.state[5] != 210 && this.revivedBossSlot == 0) {
                        this.state[25] = 0;
                        this.state[25] = 5;
                        this.units[0][2] += 2;
                    } else {
                        this.state[25] = 0;
                    }
                } else {
                    this.state[25] = 0;
                    if (this.state[10] < 10) {
                        this.attackCounter = 0;
                        selectPlayerFrame();
                    }
                }
            }

            this.state[21] = 0;

            // Entities start at slot 1 because slot 0 is the player; state[15] bounds the slots in
            // use. state[21] counts active entities with a nonzero typeGroup and is compared with
            // maxShots before a shot may fire.
            for (int slot = 1; slot < this.state[15]; slot++) {
                short[] entity;
                if ((entity = this.units[slot])[5] == -1) {
                    entity[5] = 0;
                }

                if (entity[5] == 1) {
                    // The shot stored in state[48], which weapon 5 sets, is steered 1 px per frame
                    // by upKey and downKey.
                    if (this.state[48] == slot) {
                        if (isKeyDown(this.upKey) == 0) {
                            entity[3]--;
                        }

                        if (isKeyDown(this.downKey) == 0) {
                            entity[3]++;
                        }
                    }

                    if (entity[11] != 0) {
                        entity[11]--;
                    }

                    if (this.state[4] != 100) {
                        updateUnit(slot);
                        updateEntity(slot);
                    }

                    if (typeGroup(entity[0]) != 0) {
                        this.state[21]++;
                    }
                }
            }

            if (this.state[4] != 70 && this.state[17] == 0) {
                if (this.state[12] != 0) {
                    this.state[12]--;
                }

                if (this.state[12] < 15) {
                    if (this.state[4] != 100 && this.units[0][4] > 0) {
                        // firing the selected weapon
                        if (isKeyDown(this.fireKey) == 0 && this.state[20] == 0 && this.state[11] < 14 && this.state[4] != 140 && this.maxShots[this.state[24]] > this.state[21] && this.state[62] == 0 && this.state[29] == 0) {
                            if (this.gameMode == 2 && this.ammo[this.state[24]] < 0) {
                                this.state[4] = 2000;
                                this.exitState = 3;
                                this.menuSubState = 2;
                            }

                            if (this.gameMode == 1 && this.ammo[this.state[24]] < 0) {
                                this.state[4] = 2000;
                                this.exitState = 3;
                                this.menuSubState = 2;
                                this.textPages.updateSentCount(this.attemptsC, 3);
                            }

                            int fired = 0;
                            int shotType = 0;
                            if (this.state[24] == 0) {
                                shotType = 10;
                                if (this.state[27] == 0) {
                                    shotType = 11;
                                }

                                fired = 1;
                                playSound(15, 1);
                            }

                            if (this.state[24] == 2 && this.ammo[2] > 0) {
                                shotType = 12;
                                if (this.state[27] == 0) {
                                    shotType = 13;
                                }

                                this.ammo[2] -= 4;
                                fired = 1;
                                playSound(15, 1);
                            }

                            if (this.state[24] == 3 && this.ammo[3] > 0) {
                                shotType = 15;
                                if (this.state[27] == 0) {
                                    shotType = 16;
                                }

                                this.ammo[3] -= 2;
                                fired = 1;
                                playSound(15, 1);
                            }

                            if (this.state[24] == 4 && this.ammo[4] > 0 && this.shotDelay == 0) {
                                shotType = 23;
                                if (this.state[27] == 0) {
                                    shotType = 24;
                                }

                                this.ammo[4]--;
                                fired = 1;
                                this.shotDelay = 2;
                                playSound(15, 1);
                            }

                            if (this.state[24] == 5 && this.ammo[5] > 0) {
                                shotType = 25;
                                if (this.state[27] == 0) {
                                    shotType = 26;
                                }

                                this.ammo[5] -= 8;
                                fired = 1;
                                playSound(15, 1);
                            }

                            // Weapon 6 spawns no shot. It only starts a 16-frame state[49]
                            // countdown, and only while jumpPhase is not 0.
                            if (this.state[24] == 6 && this.ammo[6] > 0 && this.state[49] == 0 && this.jumpPhase != 0) {
                                this.state[49] = 16;
                            }

                            if (this.state[24] == 7 && this.ammo[7] > 0 && this.state[21] == 0) {
                                shotType = 45;
                                if (this.state[27] == 0) {
                                    shotType = 48;
                                }

                                this.ammo[7] -= 4;
                                fired = 1;
                                playSound(15, 1);
                            }

                            if (this.state[24] == 8 && this.ammo[8] > 0) {
                                shotType = 31;
                                if (this.state[27] == 0) {
                                    shotType = 32;
                                }

                                this.ammo[8] -= 8;
                                fired = 1;
                                playSound(15, 1);
                            }

                            if (this.state[24] == 9 && this.ammo[9] > 0) {
                                shotType = 43;
                                if (this.state[27] == 0) {
                                    shotType = 35;
                                }

                                // Weapon 9 aims by the keys held: upKey gives type 39, and
                                // adding rightKey gives 41 or leftKey gives 37.
                                if (isKeyDown(this.upKey) == 0) {
                                    shotType = 39;
                                    if (isKeyDown(this.rightKey) == 0) {
                                        shotType = 41;
                                    }

                                    if (isKeyDown(this.leftKey) == 0) {
                                        shotType = 37;
                                    }
                                }

                                this.ammo[9] -= 2;
                                fired = 1;
                                playSound(15, 1);
                            }

                            if (this.state[24] == 10 && this.ammo[10] > 0) {
                                if (this.state[66] == 0) {
                                    shotType = 68;
                                    if (this.state[27] == 0) {
                                        shotType = 69;
                                    }
                                } else {
                                    shotType = 10;
                                    if (this.state[27] == 0) {
                                        shotType = 11;
                                    }
                                }

                                fired = 1;
                                playSound(15, 1);
                            }

                            if (this.state[24] == 11 && this.ammo[11] > 0) {
                                if (this.state[66] == 0 && this.carryFlag == 0) {
                                    this.chargeTimer = 0;
                                    shotType = 76;
                                    if (this.state[27] == 0) {
                                        shotType = 77;
                                    }
                                } else {
                                    shotType = 10;
                                    if (this.state[27] == 0) {
                                        shotType = 11;
                                    }
                                }

                                fired = 1;
                                playSound(15, 1);
                            }

                            if (fired == 1) {
                                if (this.ammo[this.state[24]] < 0) {
                                    this.ammo[this.state[24]] = 0;
                                }

                                this.state[20] = 1;
                                int shotSlot;
                                if ((shotSlot = findFreeSlot(1)) == -1 || shotType == 0) {
                                    return;
                                }

                                if (this.state[24] == 5) {
                                    this.state[48] = shotSlot;
                                }

                                this.units[shotSlot][2] = (short) (this.units[0][2] + this.entityTypes[shotType][4] + this.state[55]);
                                this.units[shotSlot][3] = (short) (this.units[0][3] + this.entityTypes[shotType][5]);
                                if (this.climbMode == 1) {
                                    this.units[shotSlot][3] += 4;
                                }

                                // The first shot of weapon 10, or of weapon 11 when not carrying,
                                // becomes the tracked unit. Its y is set to 0, state[50] to 32
                                // frames, and launchY stores the player's y. The climbMode adjustment
                                // below still applies after this.
                                if (this.state[66] == 0 && (this.state[24] == 10 || this.state[24] == 11 && this.carryFlag == 0)) {
                                    this.units[shotSlot][3] = 0;
                                    this.state[66] = shotSlot;
                                    this.state[50] = 32;
                                    this.launchY = this.units[0][3];
                                }

                                if (this.state[24] == 4) {
                                    if (this.state[47] != 0) {
                                        this.units[shotSlot][3] += 2;
                                    }

                                    this.state[47] = ~this.state[47];
                                }

                                if (this.climbMode != 0) {
                                    this.units[shotSlot][3] -= 4;
                                }

                                this.units[shotSlot][0] = (short) shotType;
                                this.units[shotSlot][5] = 1;
                                this.units[shotSlot][4] = 0;
                                this.units[shotSlot][6] = 0;
                                this.units[shotSlot][7] = 0;
                                this.units[shotSlot][8] = 0;
                                this.units[shotSlot][9] = 0;
                                this.state[11] = 5;
                                this.attackCounter = 0;
                                this.state[21]++;
                            }
                        }

                        if (this.state[65] != 0) {
                            this.jumpPhase = 1;
                            if (this.units[0][2] % 2 != 0) {
                                this.units[0][2] = (short) ((this.units[0][2] / 2) << 1);
                            }
                        } else if (isKeyDown(this.jumpKey) == 0 && this.jumpHeld == 0) {
                            if (this.climbMode == 0) {
                                // A jump starts from jumpPhase 0 or while carried. offset becomes
                                // 1 when x + state[55] is not a multiple of 8, so both overlapped
                                // columns are probed; for example, 13 probes columns 2 and 3. Row
                                // (y - 2) / 8 + 3 lies above the row y / 8 + 4: y = 40 gives row 7
                                // against row 9.
                                if (this.jumpPhase == 0 || this.carryFlag != 0) {
                                    int offset = 0;
                                    if ((this.units[0][2] + this.state[55]) % 8 != 0) {
                                        offset = 1;
                                    }

                                    if ((this.tileTypes[255 & this.levelMap[((this.units[0][3] - 2) / 8 + 3) * this.state[53] + (this.units[0][2] + this.state[55]) / 8 + 1]] != 1) && (this.tileTypes[255 & this.levelMap[((this.units[0][3] - 2) / 8 + 3) * this.state[53] + (this.units[0][2] + this.state[55]) / 8 + 1 + offset]] != 1)) {
                                        this.state[62] = 0;
                                        this.jumpHeld = 1;
                                        this.jumpPhase = 1;
                                        if (this.units[0][2] % 2 != 0) {
                                            this.units[0][2] = (short) ((this.units[0][2] / 2) << 1);
                                        }

                                        this.carryFlag = 0;
                                    }
                                }
                            } else if (isKeyDown(this.upKey) == -1 && isKeyDown(this.downKey) == -1) {
                                this.jumpPhase = 2;
                                this.playerJumpStep = 5;
                                this.climbMode = 0;
                                selectPlayerFrame();
                            }
                        }

                        // Releasing jump sets jumpPhase to 2 before the rising step runs, so a
                        // short press gives a lower jump.
                        if (isKeyDown(this.jumpKey) == -1 && this.climbMode == 0 && this.state[65] == 0) {
                            this.jumpPhase = 2;
                        }

                        if (this.climbMode == 0) {
                            int offset = 0;
                            if (isKeyDown(this.leftKey) != 0 && (this.state[62] == 0 || this.state[27] != 0)) {
                                if (isKeyDown(this.rightKey) != 0 && (this.state[62] == 0 || this.state[27] != 1)) {
                                    // With no direction held, a state[11] of 0 resets
                                    // attackCounter and, when jumpPhase is 0, sets standing frame
                                    // 0 or 21 by facing. While state[11] is still counting down
                                    // after a shot, the speed is set to 0 instead.
                                    if (this.state[11] == 0) {
                                        this.attackCounter = 0;
                                        if (this.jumpPhase == 0) {
                                            this.entityTypes[playerType][7] = 0;
                                            if (this.state[27] == 0) {
                                                this.entityTypes[playerType][7] = 21;
                                            }
                                        }
                                    } else {
                                        this.state[25] = 0;
                                    }
                                } else {
                                    this.state[27] = 1;
                                    if (this.state[27] != 1 || isKeyDown(this.leftKey) == 0) {
                                        this.attackCounter = 0;
                                        if ((this.units[0][2] + this.state[55]) % 8 != 0) {
                                            offset = 1;
                                        }

                                        if ((this.tileTypes[255 & this.levelMap[((this.units[0][3] - 2) / 8 + 3) * this.state[53] + (this.units[0][2] + this.state[55]) / 8 + 1]] != 1) && (this.tileTypes[255 & this.levelMap[((this.units[0][3] - 2) / 8 + 3) * this.state[53] + (this.units[0][2] + this.state[55]) / 8 + 1 + offset]] != 1)) {
                                            this.state[62] = 0;
                                        } else {
                                            this.state[27] = 0;
                                        }
                                    }

                                    // Walking speed is 2 and sliding speed is 4. updatePlayer
                                    // runs |state[25]| / 2 times per frame, which is 1 and 2
                                    // steps.
                                    this.state[25] = 2;
                                    if (this.state[62] != 0) {
                                        this.state[25] = 4;
                                    }
                                }
                            } else {
                                this.state[27] = 0;
                                if (this.state[27] != 0 || isKeyDown(this.rightKey) == 0) {
                                    this.attackCounter = 0;
                                    if ((this.units[0][2] + this.state[55]) % 8 != 0) {
                                        offset = 1;
                                    }

                                    if ((this.tileTypes[255 & this.levelMap[((this.units[0][3] - 2) / 8 + 3) * this.state[53] + (this.units[0][2] + this.state[55]) / 8 + 1]] != 1) && (this.tileTypes[255 & this.levelMap[((this.units[0][3] - 2) / 8 + 3) * this.state[53] + (this.units[0][2] + this.state[55]) / 8 + 1 + offset]] != 1)) {
                                        this.state[62] = 0;
                                    } else {
                                        this.state[27] = 1;
                                    }
                                }

                                this.state[25] = 2;
                                if (this.state[62] != 0) {
                                    this.state[25] = 4;
                                }
                            }
                        } else {
                            if (isKeyDown(this.leftKey) == 0) {
                                this.state[27] = 0;
                            }

                            if (isKeyDown(this.rightKey) == 0) {
                                this.state[27] = 1;
                            }
                        }
                    }
                } else if (this.state[27] == 0) {
                    this.state[25] = 2;
                } else {
                    this.state[25] = -2;
                }

                if (this.units[0][4] > 0) {
                    int[] tilesBelow;
                    (tilesBelow = new int[2])[0] = this.levelMap[((this.units[0][3] / 8) + 4) * this.state[53] + (this.units[0][2] + this.state[55]) / 8 + 1] & 255;
                    tilesBelow[1] = this.levelMap[((this.units[0][3] / 8) + 4) * this.state[53] + (this.units[0][2] + 8 + this.state[55]) / 8 + 1] & 255;
                    // rising part of a jump
                    if (this.jumpPhase == 1) {
                        // stepTables[0] is the jump speed table. Rising subtracts entry playerJumpStep
                        // and advances the index. Falling adds the entry and walks the index back
                        // toward 0, so the fall mirrors the rise.
                        int offset = 0;
                        boolean headClear = false;
                        if ((this.units[0][2] + this.state[55]) % 8 != 0) {
                            offset = 1;
                        }

                        // A probe outside levelMap, for example near the top of the map,
                        // throws. The catch ends the rise rather than the frame.
                        try {
                            if ((this.tileTypes[255 & this.levelMap[((this.units[0][3] - 4) / 8 + 3) * this.state[53] + (this.units[0][2] + this.state[55]) / 8 + 1]] != 1) && (this.tileTypes[255 & this.levelMap[((this.units[0][3] - 4) / 8 + 3) * this.state[53] + (this.units[0][2] + this.state[55]) / 8 + 1 + offset]] != 1)) {
                                headClear = true;
                            }
                        } catch (Exception ex) {
                            this.jumpPhase = 2;
                            this.state[65] = 0;
                        }

                        if (!headClear && this.playerJumpStep != 0) {
                            this.units[0][3] = (short) (((this.units[0][3] - 2) / 8 << 3) + 7);
                            this.jumpPhase = 2;
                            this.state[65] = 0;
                        } else {
                            if (this.state[65] != 0) {
                                this.units[0][3] -= 8;
                                this.state[65]--;
                                this.state[62] = 0;
                            } else if (this.playerJumpStep == 0 && !headClear) {
                                this.units[0][3] -= 2;
                            } else {
                                this.units[0][3] -= this.stepTables[0][this.playerJumpStep];
                            }

                            if (this.playerJumpStep == this.stepTables[0].length - 1) {
                                this.jumpPhase = 2;
                                this.state[65] = 0;
                            } else {
                                this.playerJumpStep++;
                            }
                        }
                    }

                    // falling
                    if ((this.jumpPhase == 2 || this.jumpPhase == 0) && this.climbMode == 0 && this.carryFlag == 0) {
                        if (movePlayer() == 0) {
                            this.units[0][3] += this.stepTables[0][this.playerJumpStep];
                            this.units[0][2] = (short) ((this.units[0][2] / 2) << 1);
                            this.state[62] = 0;
                            this.jumpPhase = 2;
                            selectPlayerFrame();
                        } else {
                            this.state[49] = 0;
                        }

                        if (this.playerJumpStep != 0) {
                            this.playerJumpStep--;
                        }
                    }

                    // climbing up
                    if (isKeyDown(this.upKey) == 0) {
                        if (this.climbMode == 0) {
                            if (this.units[0][3] >= 0) {
                                if (isPassable((this.units[0][3] / 8 + 3) * this.state[53] + (this.units[0][2] + this.state[55]) / 8 + 1) == 0) {
                                    this.units[0][2] = (short) ((this.units[0][2] / 8) << 3);
                                    this.climbMode = 1;
                                    this.carryFlag = 0;
                                    this.state[65] = 0;
                                    this.state[49] = 0;
                                    this.jumpPhase = 0;
                                    this.playerJumpStep = 0;
                                    this.attackCounter = 0;
                                } else if (isPassable((this.units[0][3] / 8 + 3) * this.state[53] + (this.units[0][2] + 4 + this.state[55]) / 8 + 1) == 0) {
                                    this.units[0][2] = (short) (((this.units[0][2] / 8 + 1) << 3) - 16 + 16);
                                    this.climbMode = 1;
                                    this.carryFlag = 0;
                                    this.state[65] = 0;
                                    this.state[49] = 0;
                                    this.jumpPhase = 0;
                                    this.playerJumpStep = 0;
                                    this.attackCounter = 0;
                                } else if (this.carryFlag == 1) {
                                    int offset = 0;
                                    if ((this.units[0][2] + this.state[55]) % 8 != 0) {
                                        offset = 1;
                                    }

                                    if ((this.tileTypes[255 & this.levelMap[((this.units[0][3] - 2) / 8 + 3) * this.state[53] + (this.units[0][2] + this.state[55]) / 8 + 1]] != 1) && (this.tileTypes[255 & this.levelMap[((this.units[0][3] - 2) / 8 + 3) * this.state[53] + (this.units[0][2] + this.state[55]) / 8 + 1 + offset]] != 1) && this.units[0][3] - 14 > 0) {
                                        this.units[0][3]--;
                                        this.units[this.state[66]][3]--;
                                    }
                                }
                            }
                        } else if (this.units[0][3] > -8) {
                            if (isPassable(((this.units[0][3] - 4) / 8 + 3) * this.state[53] + ((this.units[0][2] + this.state[55]) / 8 + 1)) == 0) {
                                this.units[0][2] = (short) ((this.units[0][2] / 8) << 3);
                                this.units[0][3] -= 2;
                                this.state[25] = 0;
                                this.attackCounter++;
                            } else {
                                this.units[0][3] = (short) ((((this.units[0][3] - 4) / 8 + 0) << 3) + 0);
                                this.climbMode = 0;
                                this.attackCounter = 0;
                            }
                        }
                    }

                    // climbing down
                    if (isKeyDown(this.downKey) == 0 && (this.jumpPhase == 0 || this.carryFlag != 0) && this.state[62] == 0) {
                        if (this.climbMode == 1) {
                            if (this.units[0][3] < 118 - 8) {
                                if (isPassable(((this.units[0][3] + 8) / 8 + 3) * this.state[53] + (this.units[0][2] + 4 + this.state[55]) / 8 + 1) == 1) {
                                    this.attackCounter++;
                                    this.climbMode = 0;
                                    this.entityTypes[playerType][7] = 0;
                                    this.units[0][3] = (short) (((this.units[0][3] / 4) << 2) - 16 + 16);
                                    this.attackCounter = 0;
                                    this.jumpPhase = 2;
                                    this.state[11] = 0;
                                    selectPlayerFrame();
                                } else {
                                    this.units[0][3] += 2;
                                    this.attackCounter++;
                                }
                            } else {
                                this.units[0][3] += 2;
                                this.attackCounter++;
                            }
                        } else if (isPassable(((this.units[0][3] + 8) / 8 + 3) * this.state[53] + (this.units[0][2] + this.state[55]) / 8 + 1) == 0) {
                            this.units[0][2] = (short) ((this.units[0][2] / 8) << 3);
                            this.climbMode = 1;
                            this.carryFlag = 0;
                            this.state[65] = 0;
                            this.state[49] = 0;
                            this.entityTypes[playerType][7] = 11;
                            this.jumpPhase = 0;
                            this.playerJumpStep = 0;
                            this.units[0][3] += 8;
                            this.state[25] = 0;
                        } else if (isPassable(((this.units[0][3] + 8) / 8 + 3) * this.state[53] + (this.units[0][2] + 4 + this.state[55]) / 8 + 1) == 0) {
                            this.units[0][2] = (short) (((this.units[0][2] / 8 + 1) << 3) - 16 + 16);
                            this.climbMode = 1;
                            this.carryFlag = 0;
                            this.state[65] = 0;
                            this.entityTypes[playerType][7] = 11;
                            this.jumpPhase = 0;
                            this.playerJumpStep = 0;
                            this.units[0][3] += 8;
                            this.state[25] = 0;
                        } else if (this.carryFlag == 1) {
                            if (movePlayer() == 0) {
                                this.units[0][3]++;
                                this.units[this.state[66]][3]++;
                            }
                        } else if (this.state[62] == 0 && this.state[65] == 0) {
                            // Down on plain ground starts a 6-frame slide. Setting jumpHeld means
                            // jump must be released before it counts again.
                            if (this.state[4] != 100 && this.state[4] != 130) {
                                this.state[62] = 6;
                                this.jumpHeld = 1;
                            }
                        } else {
                            int offset = 0;
                            if ((this.units[0][2] + this.state[55]) % 8 != 0) {
                                offset = 1;
                            }

                            if ((this.tileTypes[255 & this.levelMap[((this.units[0][3] - 2) / 8 + 3) * this.state[53] + (this.units[0][2] + this.state[55]) / 8 + 1]] != 1) && (this.tileTypes[255 & this.levelMap[((this.units[0][3] - 2) / 8 + 3) * this.state[53] + (this.units[0][2] + this.state[55]) / 8 + 1 + offset]] != 1)) {
                                this.state[62] = 0;
                                this.jumpHeld = 1;
                                this.jumpPhase = 1;
                                if (this.units[0][2] % 2 != 0) {
                                    this.units[0][2] = (short) ((this.units[0][2] / 2) << 1);
                                }
                            }
                        }
                    }

                    if (this.climbMode == 1) {
                        selectPlayerFrame();
                    }

                    if (this.state[4] != 100 && this.climbMode == 0) {
                        for (int step = 0; step < Math.abs(this.state[25]) / 2; step++) {
                            updatePlayer();
                        }

                        if (isKeyDown(this.rightKey) != 0 && isKeyDown(this.leftKey) != 0) {
                            this.state[25] = 0;
                        }
                    }

                    if ((this.state[12] == 0 || this.units[0][3] > 120) && (isGroundClear(this.units[0][2], this.units[0][3] + 8) == 0 || isGroundClear(this.units[0][2], this.units[0][3]) == 0 || isGroundClear(this.units[0][2] + 6, this.units[0][3] + 8) == 0 || isGroundClear(this.units[0][2] + 6, this.units[0][3]) == 0)) {
                        this.units[0][4] = 0;
                    }

                    // leaving the screen through an open exit
                    if (this.units[0][3] <= 0 && this.climbMode == 1) {
                        if (this.state[55] == 0) {
                            if (this.exitFlags[0] != 0) {
                                this.exitType = 1;
                                this.state[4] = 150;
                                this.endingScroll = 0;
                                this.roomSwapped = 0;
                            }
                        } else if (this.exitFlags[4] != 0) {
                            this.exitType = 5;
                            this.state[4] = 150;
                            this.endingScroll = 0;
                            this.roomSwapped = 0;
                        }
                    }

                    if (this.units[0][3] >= 128) {
                        if (this.state[55] == 0) {
                            if (this.exitFlags[1] != 0) {
                                this.exitType = 2;
                                this.state[4] = 150;
                                this.endingScroll = 0;
                                this.roomSwapped = 0;
                            }
                        } else if (this.exitFlags[5] != 0) {
                            this.exitType = 6;
                            this.state[4] = 150;
                            this.endingScroll = 0;
                            this.roomSwapped = 0;
                        }
                    }

                    if (this.exitFlags[2] != 0 && this.units[0][2] <= -2 - 2) {
                        this.exitType = 3;
                        this.state[4] = 150;
                        this.endingScroll = 0;
                        this.roomSwapped = 0;
                    }

                    if (this.exitFlags[3] != 0 && this.units[0][2] >= 116) {
                        this.exitType = 4;
                        this.state[4] = 150;
                        this.endingScroll = 0;
                        this.roomSwapped = 0;
                    }

                    if (this.units[0][3] >= 128 && this.exitType != 2 && this.exitType != 6 && this.climbMode != 1) {
                        this.units[0][4] = 0;
                    }
                }
            } else {
                this.state[17]--;
                if (this.state[17] <= 0) {
                    this.state[17] = 0;
                }
            }

            // player death
            if (this.units[0][4] <= 0) {
                setPrompt(" ", " ");
                this.carryFlag = 0;
                if (this.state[22] == 0) {
                    spawnUnit((short) (this.units[0][2] + 2 + this.state[55]), (short) (this.units[0][3] + 2), 1);
                    stopSound();
                    playSound(18, 1);
                    if (this.state[30] == 1 && this.state[8] >= 0) {
                        this.state[8]--;
                    }
                }

                this.state[22]++;
                if (this.state[22] >= 30) {
                    pushScreen(210);
                    this.state[7] = 0;
                    this.state[37] = 0;
                    if (this.state[30] == 1 && this.state[8] >= 0) {
                        for (int weapon = 1; weapon < 12; weapon++) {
                            this.ammo[weapon] = 80;
                        }

                        pushScreen(210);
                        this.state[7] = 0;
                        resetState();
                        // The restart x is the low byte of startPoint[0].
                        this.units[0][2] = (short) (this.startPoint[0] & 255);
                        this.entityTypes[this.units[0][0]][7] = 0;
                        loadSprites(0);
                        resetPlayer();
                        startLevel(this.state[10]);
                        return;
                    }
                }
            }

            if (this.state[62] != 0) {
                this.state[62]--;
                if (this.state[62] == 0 && (this.tileTypes[255 & this.levelMap[(this.units[0][3] / 8 + 2) * this.state[53] + (this.units[0][2] - 2 + this.state[55]) / 8 + 2]] == 1 && this.state[27] == 0
                        || this.tileTypes[255 & this.levelMap[(this.units[0][3] / 8 + 2) * this.state[53] + (this.units[0][2] + this.state[55]) / 8 + 1]] == 1 && this.state[27] == 1)) {
                    this.state[62] = 1;
                }
            }

            if (this.state[11] != 0) {
                this.state[11]--;
            }

            if (this.state[17] == 0) {
                selectPlayerFrame();
            }

            setClipScaled(this.screenGraphics, 0, 0, 120, 120);
            if (this.state[43] == 0) {
                drawImageScaled(this.screenGraphics, this.background, 0 - this.state[55] % 120, 0);
                drawImageScaled(this.screenGraphics, this.background, 120 - this.state[55] % 120, 0);
            } else {
                this.screenGraphics.setColor(0, 0, 0);
                fillRectScaled(this.screenGraphics, 0, 0, 120, 120);
            }

            for (int slot = 1; slot < this.state[15]; slot++) {
                short[] entity;
                if ((entity = this.units[slot])[5] == 1) {
                    short type = entity[0];
                    int frameOffset = 0;
                    if ((this.entityTypes[entity[0]][23] & 32) != 0) {
                        if (entity[8] >= this.entityTypes[type][8] / 2) {
                            frameOffset = 1;
                        }

                        if (entity[8] >= (this.entityTypes[type][8] / 2) << 1) {
                            frameOffset = 2;
                        }

                        if (entity[8] >= (this.entityTypes[type][8] / 2) * 3) {
                            frameOffset = 1;
                        }
                    } else if (entity[8] < this.entityTypes[type][8]) {
                        frameOffset = 1;
                    }

                    entity[8]++;
                    int drawY = entity[3] - this.entityTypes[type][3];
                    // hit entities blink every other frame
                    if (entity[11] % 2 == 0) {
                        if ((this.entityTypes[type][22] & 8192) != 0) {
                            this.flipMode = Sprite.TRANS_MIRROR;
                        }

                        if (slot == this.state[66] && this.state[24] == 11) {
                            drawY -= 2;
                            if (this.state[27] == 0) {
                                this.flipMode = Sprite.TRANS_MIRROR;
                            }
                        }

                        if (this.entityTypes[type][6] == 5 && slot == 107) {
                            this.bossSeen = true;
                        }

                        drawSprite(this.screenGraphics, this.entityTypes[type][6], this.entityTypes[type][2], this.entityTypes[type][3], entity[2] - this.state[55], drawY, this.entityTypes[type][7] + frameOffset);
                        this.flipMode = Sprite.TRANS_NONE;
                        if (entity[13] != 0 && this.entityTypes[entity[0]][2] > 2) {
                            drawSprite(this.screenGraphics, 2, 12, 16, entity[2] - this.state[55] + this.entityTypes[entity[0]][2] / 2 - 6, drawY + this.entityTypes[entity[0]][3] / 2 - 6, 10 + this.animFrame);
                        }
                    } else if (this.entityTypes[type][2] >= 16 && this.entityTypes[type][3] >= 16 && this.entityTypes[type][2] <= 32 && this.entityTypes[type][2] < 24 && entity[11] > 0) {
                        drawSprite(this.screenGraphics, 2, 12, 16, entity[2] - this.state[55] + this.entityTypes[entity[0]][2] / 2 - 6, drawY + this.entityTypes[entity[0]][3] / 2 - 6, 12);
                    }

                    setClipScaled(this.screenGraphics, 0, 0, 120, 120);
                }
            }
        } else {
            this.flags &= 0xdfffffffffffffffL;
            setClipScaled(this.screenGraphics, 0, 0, 120, 120);
            drawImageScaled(this.screenGraphics, this.background, 0 - this.state[55] % 120, 0);
            drawImageScaled(this.screenGraphics, this.background, 120 - this.state[55] % 120, 0);
            this.state[67]--;
            if (this.state[67] == 0) {
                if (this.state[10] == 56) {
                    playSound(22, 1);
                }

                if ((this.levelMap[0] & 255) != 240) {
                    setPrompt(this.labels[67], this.labels[68]);
                }

                if ((this.levelMap[0] & 255) == 241) {
                    playSound(22, 1);
                }
            }
        }

        // Scene 70 drops the player in at 8 px per frame as a two-tile column, until y + 24
        // reaches the low 12 bits of startPoint[1]. It then hands over to scene 20, or to 100
        // when the first map byte is 240.
        if (this.state[4] == 70) {
            drawSprite(this.screenGraphics, 1, 8, 8, this.units[0][2], this.units[0][3] - 16, 120);
            drawSprite(this.screenGraphics, 1, 8, 8, this.units[0][2], this.units[0][3] - 8, 120);
            if (this.units[0][3] + 24 < (this.startPoint[1] & 4095)) {
                this.units[0][3] += 8;
            } else {
                playSound(16, 1);
                this.units[0][3] += 8;
                this.state[4] = 20;
                if ((this.levelMap[0] & 255) == 240) {
                    this.state[4] = 100;
                }
            }
        } else {
            if (this.units[107][5] == 1 && this.bossSeen && this.units[0][2] >= 48) {
                this.units[0][2] = 48;
            }

            if (this.units[0][4] > 0 && (this.state[12] % 2 == 0 || this.state[17] > 0)) {
                drawSprite(this.screenGraphics, 1, 16, 16, this.units[0][2] - 4, this.units[0][3] - 16 + 4, this.entityTypes[playerType][7]);
            }

            if (this.carryFlag != 0 && this.state[24] == 11) {
                if (this.state[27] == 0) {
                    this.flipMode = Sprite.TRANS_MIRROR;
                }

                drawSprite(this.screenGraphics, 2, 16, 8, this.units[this.state[66]][2] - 4, this.units[this.state[66]][3] - 2, 40);
                this.flipMode = Sprite.TRANS_NONE;
            }
        }

        if (this.state[67] != 0 && this.state[67] % 8 != 0) {
            drawCenteredText(this.screenGraphics, 56, "准备");
        }

        // health and weapon energy bars
        setClipScaled(this.screenGraphics, 0, 0, 120, 120);
        this.screenGraphics.setColor(255, 255, 255);
        this.screenGraphics.drawRect(16, 214, 82, 9);
        this.screenGraphics.setColor(0, 0, 0);
        this.screenGraphics.fillRect(17, 215, 81, 8);
        if (this.state[24] != 0) {
            this.screenGraphics.setColor(255, 255, 255);
            this.screenGraphics.drawRect(16, 228, 82, 9);
            this.screenGraphics.setColor(0, 0, 0);
            this.screenGraphics.fillRect(17, 229, 81, 8);
            switch (this.state[24]) {
                case 2:
                    this.screenGraphics.setColor(255, 255, 0);
                    break;
                case 3:
                    this.screenGraphics.setColor(0, 255, 0);
                    break;
                case 4:
                    this.screenGraphics.setColor(160, 60, 0);
                    break;
                case 5:
                    this.screenGraphics.setColor(0, 0, 255);
                    break;
                case 6:
                    this.screenGraphics.setColor(128, 128, 128);
                    break;
                case 7:
                    this.screenGraphics.setColor(0, 255, 255);
                    break;
                case 8:
                    this.screenGraphics.setColor(255, 100, 0);
                    break;
                case 9:
                    this.screenGraphics.setColor(255, 0, 255);
                    break;
                case 10:
                    this.screenGraphics.setColor(255, 0, 0);
                    break;
                case 11:
                    this.screenGraphics.setColor(255, 0, 0);
                    break;
                default:
                    break;
            }

            for (int cell = 0; cell < (this.ammo[this.state[24]] + 3) / 4; cell++) {
                this.screenGraphics.fillRect(18 + (cell << 2), 230, 3, 6);
            }
        }

        this.screenGraphics.setColor(255, 231, 165);

        for (int cell = 0; cell < this.units[0][4]; cell++) {
            this.screenGraphics.fillRect(18 + (cell << 2), 216, 3, 6);
        }

        this.screenGraphics.setColor(255, 255, 255);

        for (int cell = 0; cell < this.units[0][4]; cell++) {
            this.screenGraphics.fillRect(18 + (cell << 2), 218, 3, 2);
        }

        // boss health bar
        if ((this.levelMap[0] & 255) == 240 && this.state[38] > 0) {
            this.screenGraphics.setColor(255, 255, 255);
            this.screenGraphics.drawRect(136, 214, 82, 9);
            this.screenGraphics.setColor(0, 0, 0);
            this.screenGraphics.fillRect(137, 215, 81, 8);

            for (int cell = 0; cell < this.state[38]; cell++) {
                colorChosen:
                {
                    fallbackRed:
                    switch (this.state[9]) {
                        case 0:
                            this.screenGraphics.setColor(255, 255, 0);
                            break colorChosen;
                        case 1:
                            this.screenGraphics.setColor(0, 255, 0);
                            break colorChosen;
                        case 2:
                            this.screenGraphics.setColor(160, 60, 0);
                            break colorChosen;
                        case 3:
                            this.screenGraphics.setColor(0, 0, 255);
                            if (this.state[10] == 56) {
                                break;
                            }
                            break colorChosen;
                        case 4:
                            this.screenGraphics.setColor(128, 128, 128);
                            break colorChosen;
                        case 5:
                            this.screenGraphics.setColor(0, 255, 255);
                            break colorChosen;
                        case 6:
                            this.screenGraphics.setColor(255, 100, 0);
                            break colorChosen;
                        case 7:
                            this.screenGraphics.setColor(255, 0, 255);
                            break colorChosen;
                        case 8:
                            switch (this.state[10]) {
                                case 58:
                                    this.screenGraphics.setColor(255, 255, 0);
                                    break;
                                case 59:
                                    this.screenGraphics.setColor(0, 255, 0);
                                    break;
                                case 60:
                                    this.screenGraphics.setColor(160, 60, 0);
                                    break;
                                case 61:
                                    this.screenGraphics.setColor(0, 0, 255);
                                    break;
                                case 62:
                                    this.screenGraphics.setColor(128, 128, 128);
                                    break;
                                case 63:
                                    this.screenGraphics.setColor(0, 255, 255);
                                    break;
                                case 64:
                                    this.screenGraphics.setColor(255, 100, 0);
                                    break;
                                case 65:
                                    this.screenGraphics.setColor(255, 0, 255);
                                    break;
                                default:
                                    break fallbackRed;
                            }
                            break colorChosen;
                        default:
                            break colorChosen;
                    }

                    this.screenGraphics.setColor(255, 0, 0);
                }

                for (cell = 0; cell < this.state[38]; cell++) {
                    this.screenGraphics.fillRect(138 + (cell << 2), 216, 3, 6);
                }
            }
        }

        // The frame normally ends with the return below. The last three lines run only in scene 20
        // or 110, with no freeze, no counted entities, the player alive and no ready countdown,
        // while weaponKey or key code 61 is held. They clear flags and set phase 0, so the next
        // frame redraws the map.
        if (this.state[4] != 20 && this.state[4] != 110 || this.state[17] != 0 || this.state[21] != 0 || isKeyDown(this.weaponKey) != 0 && isKeyDown(61) != 0 || this.units[0][4] <= 0
                || this.state[67] != 0) {
            this.flags &= 0xefffffffffffffffL;
            this.flags &= 0xdfffffffffffffffL;
            if (this.state[30] == 1) {
                if (this.scores[0] < 100) {
                    drawBitmapText(this.screenGraphics, 4, "00000000");
                } else if (this.scores[0] < 1000) {
                    drawBitmapText(this.screenGraphics, 4, "00000" + this.scores[0]);
                } else if (this.scores[0] < 10000) {
                    drawBitmapText(this.screenGraphics, 4, "0000" + this.scores[0]);
                } else if (this.scores[0] < 100000) {
                    drawBitmapText(this.screenGraphics, 4, "000" + this.scores[0]);
                } else if (this.scores[0] < 1000000) {
                    drawBitmapText(this.screenGraphics, 4, "00" + this.scores[0]);
                } else if (this.scores[0] < 10000000) {
                    drawBitmapText(this.screenGraphics, 4, "0" + this.scores[0]);
                } else {
                    drawBitmapText(this.screenGraphics, 4, String.valueOf(this.scores[0]));
                }
            }

            if (this.state[24] == 11 && this.carryFlag != 0 && this.units[0][4] != 0) {
                this.chargeTimer++;
                if (this.chargeTimer == 2) {
                    this.ammo[11]--;
                    if (this.ammo[11] == 0) {
                        this.carryFlag = 0;
                    }

                    this.chargeTimer = 0;
                }
            }

            return;
        }

        this.flags = 0L;
        pushScreen(80);
        this.state[7] = 0;
    }

	private void updateFrame2() {
		String[] weaponname = { "\u706b\u82b1\u653b\u51fb", "\u641c\u5bfb\u86c7\u5f39",

				"\u9488\u3000\u3000\u70ae", "\u575a\u786c\u62f3", "\u9640\u87ba\u65cb\u8f6c",

				"\u53cc\u5b50\u956d\u5c04", "\u78c1\u94c1\u5bfc\u5f39", "\u9634\u5f71\u5200\u7247" };
		if (this.state[7] == 0) {
			this.flags = 0;
			this.state[17] = 0;
			this.loadSprites(0);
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
							this.labels[62] + this.scores[0]);
				}
				int textYAdjust = (this.bufferGraphics.getFont().getHeight() * this.fontScaleNum / this.fontScaleDen - 8) / 2;
				this.drawShadowText(this.bufferGraphics, 40, 40 - textYAdjust, this.labels[63]);
				this.drawShadowText(this.bufferGraphics, 40, 56 - textYAdjust, this.labels[64]);
			} else {
				this.drawCenteredText(this.bufferGraphics, 50, this.labels[65]);
				this.drawCenteredText(this.bufferGraphics, 76,
						this.labels[62] + this.scores[0]);
			}
			this.state[7] = 1;
			this.setPrompt(" ", " ");
			this.flags = 0L;
		}
		this.drawImageScaled(this.screenGraphics, this.background, 0, 0);
		if (this.state[4] != 120) {
			if (this.state[8] >= 0) {
				if (this.isKeyDown(this.upKey) == 0 || this.isKeyDown(this.downKey) == 0) {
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
			if (this.state[7] >= 20 && this.state[7] < 40) {
				this.setClipScaled(this.bufferGraphics, 0, 0, 120, 120);
				this.playSound(17, 1);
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
		if (this.isKeyDown(FIRE) == 0 || this.isKeyDown(this.fireKey) == 0
				|| (this.state[4] == 120 && this.state[7] == 70)) {
			SoundPlayer.stopMusic();
			this.flags = 0L;
			if (this.state[8] < 0) {
				if (this.scores[0] > this.scores[1] && this.state[30] == 1) {
					setRecordInt(4, this.scores[0]);
				}
				this.state[7] = 0;
				this.pushScreen(SCREEN_TITLE);
				return;
			}
			this.state[7] = 0;
			this.state[17] = 0;
			if (this.state[37] == 0) {
				this.pushScreen(70);
				this.state[7] = 0;
				this.resetState();
				this.units[0][2] = (short) (this.startPoint[0] & 0xFFF);
				this.entityTypes[this.units[0][0]][7] = 0;
				this.loadSprites(0);
				this.resetPlayer();
				this.startLevel(this.state[10]);
			}
			if (this.state[37] == 1) {
				this.pushScreen(50);
				this.state[7] = 0;
				this.state[37] = 4;
				this.units[0][4] = 20;
			}
		}
	}

	private void loadSprites(int skinIndex) {
		this.images[1] = null;
		try {
			// rebuild the palette chunk from /5.bin and patch it into the image bytes
			ByteArrayOutputStream output = new ByteArrayOutputStream(4000);
			output.write(this.rawData, this.imageOffsets[1], this.imageOffsets[2] - this.imageOffsets[1]);
			this.pngBytes = output.toByteArray();
			output.reset();
			output.write("PLTE".getBytes());
			this.inputStream = new DataInputStream(getClass().getResourceAsStream("/5.bin"));
			if (skinIndex != 0) {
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
			this.paletteChunk = this.crc.appendCrc32(output.toByteArray(), 22);
			System.arraycopy(this.paletteChunk, 0, this.pngBytes, 37, 26);
			this.images[1] = Image.createImage(this.pngBytes, 0, this.pngBytes.length);
			this.paletteChunk = null;
			this.pngBytes = null;
		} catch (Exception exception) {
			return;
		}
	}

	private void removeUnit(int index) {
		this.units[index][5] = -1;
		this.shortTable[index] = -1;
		if (index == this.state[48]) {
			this.state[48] = 0;
		}
		if (index == this.state[66]) {
			this.state[66] = 0;
		}
		short type;
		if (((type = this.entityTypes[this.units[this.units[index][9]][0]][23]) & 0x4000) != 0) {
			if (this.units[this.units[index][9]][10] == index) {
				this.units[this.units[index][9]][10] = 0;
				this.advanceEntity(this.units[index][9], 13);
			}
		}
		if (((type = this.entityTypes[this.units[this.units[index][10]][0]][23]) & 0x2000) != 0) {
			if (this.units[this.units[index][10]][9] == index) {
				this.units[this.units[index][10]][9] = 0;
				this.advanceEntity(this.units[index][10], 13);
			}
		}
	}

	// returns the first free unit slot from start on, or -1 if none is left
	private int findFreeSlot(int start) {
		int i = start;
		// A slot counts as free when field 5 is not 1 and its placements entry at i * 4 + 1
		// differs from state[10]. The scan stops when i reaches state[15].
		do {
			if (this.units[i][5] != 1 && this.placements[(i << 2) + 1] != this.state[10]) {
				return i;
			}
			i++;
		} while (i != this.state[15]);
		return -1;
	}

	private static int typeGroup(int type) {
		if (type >= 10 && type <= 79) {
			if (type >= 45 && type <= 79) {
				return 2;
			}
			return 1;
		}
		return 0;
	}

	private int checkCollision(int a, int b) {
		short widthA = this.entityTypes[this.units[a][0]][2];
		short heightA = this.entityTypes[this.units[a][0]][3];
		short widthB = this.entityTypes[this.units[b][0]][2];
		short heightB = this.entityTypes[this.units[b][0]][3];
		int dx = Math.abs(this.units[a][2] + widthA / 2 - (this.units[b][2] + widthB / 2));
		int dy = Math.abs(this.units[a][3] - heightA / 2 - (this.units[b][3] - heightB / 2));
		if (a == 0) {
			int hitCenter = 8;
			if (this.state[62] != 0) {
				dy = Math.abs(this.units[a][3] - 4 - (this.units[b][3] - heightB / 2));
				hitCenter = 4;
			}
			dx = Math.abs(this.units[a][2] + this.state[55] + 4 - (this.units[b][2] + widthB / 2));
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

	private void onUnitDestroyed(short index) {
		if (this.units[index][4] <= 0) {
			if (this.state[10] == 66 && this.entityStats[this.entityTypes[this.units[index][0]][9] * 14 + 2] <= 0) {
				this.scores[0] += 20000;
			} else {
				this.scores[0] += (this.entityStats[this.entityTypes[this.units[index][0]][9] * 14 + 2] & 0xFF) * 100;
			}
			if (this.entityTypes[this.units[index][0]][16] != 0) {
				this.advanceEntity(index, 16);
			}
			this.units[index][4] = 0;
			if ((this.levelMap[0] & 0xFF) == 240) {
				if (this.state[10] == 66 && this.revivedBossSlot == 0) {
					this.pushScreen(100);
					this.state[29] = 0;
					this.state[28] = 0;
					this.revivedBossSlot = index;
					for (short i = 1; i < this.state[15]; i++) {
						if (this.units[i][5] == 1) {
							if (this.units[i][9] != 0) {
								this.removeUnit(i);
							}
							if (typeGroup(this.units[i][0]) != 0) {
								this.removeUnit(i);
							}
						}
					}
				} else {
					this.state[4] = 140;
					this.state[29] = 0;
					for (short i = 1; i < this.state[15]; i++) {
						if (this.entityStats[this.entityTypes[this.units[i][0]][9] * 14 + 1] > 0) {
							this.removeUnit(i);
						}
					}
				}
				SoundPlayer.stopMusic();
			}
			if ((this.levelMap[0] & 0xFF) == 241) {
				if (this.state[10] == 23) {
					for (int y = 14; y < 19; y++) {
						for (int x = 7; x < 10; x++) {
							this.levelMap[y * this.state[53] + x] = 16;
							this.drawSprite(this.bufferGraphics, 5, 8, 8, x - 1 << 3, y - 4 << 3, 16);
						}
					}
					this.spawnUnit((short) 54, (short) 104, 108);
				}
				if (this.state[10] == 43) {
					for (int y = 16; y < 19; y++) {
						for (int x = 2; x < 4; x++) {
							this.levelMap[y * this.state[53] + x] = 9;
							this.drawSprite(this.bufferGraphics, 5, 8, 8, x - 1 << 3, y - 4 << 3, 9);
						}
					}
					this.spawnUnit((short) 10, (short) 112, 108);
				}
				if (this.state[10] == 53) {
					for (int y = 16; y < 19; y++) {
						for (int x = 3; x < 5; x++) {
							this.levelMap[y * this.state[53] + x] = 30;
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
		if (this.tileTypes[this.levelMap[index] & 255] != 2 && this.tileTypes[this.levelMap[index] & 255] != 3) {
			return 1;
		}
		return 0;
	}

	private int isGroundClear(int dx, int dy) {
		if (this.tileTypes[this.levelMap[(dy / 8 + 3) * this.state[53] + (dx + this.state[55]) / 8 + 1] & 255] == 4) {
			return 0;
		}
		return 1;
	}

	private void selectPlayerFrame() {
		short playerIndex = this.units[0][0];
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
		if (this.climbMode == 1) {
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
		if (this.jumpPhase == 0) {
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
						this.entityTypes[playerIndex][7] = 19;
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

	private final int movePlayer() {
		int derivedFrames = 0, dy = 0, isGrounded = 0;
		short x = this.units[0][2];
		short y = this.units[0][3];
		int[] adjacentTiles = new int[3];
		// keep the index inside the table it reads from
		if (this.playerJumpStep >= this.stepTables[0].length) {
			this.playerJumpStep = this.stepTables[0].length - 1;
		}
		adjacentTiles[0] = this.levelMap[(y / 8 + 4) * this.state[53] + (x + this.state[55]) / 8 + 1] & 255;
		if (x < -8) {
			x = 8;
		}
		// stepTables[0][playerJumpStep] is added to y, so the check looks at the row the player is
		// about to reach. Map cells are row * state[53] + column, with 4 rows and 1 column added
		// as offset.
		adjacentTiles[0] = this.levelMap[((y + this.stepTables[0][this.playerJumpStep]) / 8 + 4) * this.state[53]
				+ (x + this.state[55]) / 8 + 1] & 255;
		adjacentTiles[1] = this.levelMap[((y + this.stepTables[0][this.playerJumpStep]) / 8 + 4) * this.state[53]
				+ (x + this.state[55]) / 8 + 2] & 255;
		if (this.climbMode == 0) {
			for (int i = 1; i < this.state[15]; i++) {
				if (this.units[i][5] == 1) {
					short entityFlags = this.entityTypes[this.units[i][0]][22];
					short typeFlags = this.entityTypes[this.units[i][0]][23];
					if ((entityFlags & 0x80) != 0
							&& this.units[0][2] + this.state[55] + 2 <= this.units[i][2]
									+ this.entityTypes[this.units[i][0]][2]
							&& this.units[0][2] + this.state[55] + 6 >= this.units[i][2]
							&& this.units[0][3] - 8 <= this.units[i][3] - this.entityTypes[this.units[i][0]][3]
							&& this.units[0][3] + this.stepTables[0][this.playerJumpStep] / 2 >= this.units[i][3]
									- this.entityTypes[this.units[i][0]][3] && this.units[0][3] > 4) {
						if (this.carryFlag == 1) {
							return 2;
						}
						this.jumpPhase = 0;
						this.playerJumpStep = 0;
						int half = 0;
						if ((this.units[0][2] + this.state[55]) % 8 != 0) {
							half = 1;
						}
						this.units[0][3] = (short) (this.units[i][3] - this.entityTypes[this.units[i][0]][3]);
						this.state[26] = this.entityTypes[this.units[i][0]][0];
						if (this.state[66] == i && this.jumpPhase == 0 && this.state[65] == 0) {
							if (this.state[24] == 10
									&& (this.tileTypes[this.levelMap[(this.units[0][3] / 8 + 3) * this.state[53]
											+ (this.units[0][2] + this.state[55]) / 8 + 1] & 255] == 0)
									&& (this.tileTypes[this.levelMap[(this.units[0][3] / 8 + 3) * this.state[53]
											+ (this.units[0][2] + this.state[55]) / 8 + 1 + half] & 255] == 0)) {
								this.state[65] = 6;
								this.advanceEntity(i, 15);
								this.ammo[10] -= 12;
							}
							if (this.state[24] == 11 && this.carryFlag == 0) {
								this.carryFlag = 1;
								// removeUnit takes the unit out of play and clears state[66], so the
								// ride is drawn and moved through slot 0, the player's own.
								this.removeUnit(this.state[66]);
								this.units[this.state[66]][2] = this.units[0][2];
								this.units[this.state[66]][3] = this.units[0][3];
							}
						} else if ((typeFlags & 0x100) != 0) {
							this.advanceEntity(i, 15);
						}
						return 1;
					}
				}
			}
			int canMove = 0;
			if (y >= 128) {
				canMove = 0;
			} else {
				int rightTile = 0;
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
				this.units[0][3] = (short) ((this.units[0][3] + this.stepTables[0][this.playerJumpStep]) / 8 << 3);
			}
			if (derivedFrames == 0) {
				return 0;
			}
			if (this.units[0][3] < 124) {
				this.jumpPhase = 0;
			}
			this.playerJumpStep = 0;
			return 1;
		}
		this.jumpPhase = 0;
		this.playerJumpStep = 0;
		return 1;
	}

	private int randomInt(int r) {
		return (this.random.nextInt() >>> 1) % r;
	}

	private int spawnUnit(short x, short y, int type) {
		// Assumes a free slot exists, because -1 would index outside units.
		int index = this.findFreeSlot(1);
		this.units[index][0] = (short) type;
		this.units[index][5] = 1;
		this.units[index][2] = x;
		this.units[index][3] = y;
		this.units[index][4] = this.entityStats[this.entityTypes[type][9] * 14];
		this.units[index][6] = 0;
		this.units[index][7] = 0;
		this.units[index][8] = 0;
		this.units[index][11] = 0;
		this.units[index][13] = 0;
		this.units[index][9] = 0;
		this.units[index][10] = 0;
		return index;
	}

	private void drawShadowText(Graphics g, int x, int y, String text) {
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
		g.drawString(text, x + 1, y + 1, 0);
		g.drawString(text, x, y + 1, 0);
		g.drawString(text, x + 1, y, 0);
		g.setColor(255, 255, 255);
		g.drawString(text, x, y, 0);
	}

	private void drawBitmapText(Graphics g, int y, String str) {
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
			x = (240 - this.font.stringWidth(text)) / 4;
		} else {
			x = (120 - this.font.stringWidth(text)) / 2;
		}
		this.drawShadowText(g, x, y, text);
	}

    static void clearLoading(GameCanvas canvas, boolean f) {
        canvas.loading = false;
    }

    
    private void drawPad(Graphics g, int x, int y, int type) {
        if (type == 0) {
            setClipScaled(g, 0, 0, 120, 120);
            g.setColor(0, 0, 0);
            fillRectScaled(g, x + 4, y + 4, 16, 16);
            drawSprite(g, 2, 8, 8, x, y, 16);
            drawSprite(g, 2, 8, 8, x + 8, y, 20);
            drawSprite(g, 2, 8, 8, x + 16, y, 17);
            drawSprite(g, 2, 8, 8, x, y + 8, 21);
            drawSprite(g, 2, 8, 8, x + 16, y + 8, 22);
            drawSprite(g, 2, 8, 8, x, y + 16, 18);
            drawSprite(g, 2, 8, 8, x + 8, y + 16, 23);
            drawSprite(g, 2, 8, 8, x + 16, y + 16, 19);
            return;
        } 
        drawSprite(g, 2, 4, 4, x, y, 50);
        drawSprite(g, 2, 4, 4, x + 20, y, 50);
        drawSprite(g, 2, 4, 4, x, y + 20, 50);
        drawSprite(g, 2, 4, 4, x + 20, y + 20, 50);
        if (state[68] == 1) {
            drawSprite(g, 2, 4, 4, x, y, 51);
            drawSprite(g, 2, 4, 4, x + 20, y, 51);
            drawSprite(g, 2, 4, 4, x, y + 20, 51);
            drawSprite(g, 2, 4, 4, x + 20, y + 20, 51);
        } 
    }

    private void drawBackground(Graphics g) {
        setClipScaled(g, 0, 0, 120, 120);
        g.setColor(0, 115, 239);
        fillRectScaled(g, 0, 0, 120, 120);

        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 7; j++) {
                drawSprite( g, 2, 8, 8, -8 + j * 20, (i << 4) + 4, 76);
                drawSprite( g, 2, 8, 8, -8 + j * 20 + 8, (i << 4) + 4, 77);
                drawSprite( g, 2, 8, 8, -8 + j * 20 + 4, (i << 4) + 12, 78);
            }
        }
    }

    private void drawMap() {
        // @ 画背景色
        if (state[9] == 0) {
            bufferGraphics.setColor(0, 113, 239);
        } 
        if (state[9] == 1 || state[9] == 4) {
            bufferGraphics.setColor(59, 187, 255);
        } 
        if (state[9] == 2 || state[9] == 3 || state[9] == 5 || state[9] == 6
          || state[9] == 8) {
            bufferGraphics.setColor(0, 0, 0);
        } 
        if (state[9] == 7)
            if (state[10] > 4) {
                bufferGraphics.setColor(0, 0, 0);
            } else {
                bufferGraphics.setColor(0, 113, 239);
            }
        setClipScaled(bufferGraphics, 0, 0, 120, 120);
        fillRectScaled(bufferGraphics, 0, 0, 120, 120);

        // @ 画底图
        int max = (state[54] - 2);
        for (int i = 3; i < max; i++) {
            for (int j = 0; j < 15; j++) {
                int tile = levelMap[(i + 1) * state[53] + j + 1 + state[55] / 8] & 0xFF;
                drawSprite( bufferGraphics, 5, 8, 8, (state[55] + (j << 3)) % 120, i - 3 << 3, tile);
                if ((state[55] + (j << 3) - 4) % 120 == 116) {
                    tile = levelMap[(i + 1) * state[53] + j + 1 + state[55] / 8] & 0xFF;
                    drawSprite( bufferGraphics, 5, 8, 8, (state[55] + (j << 3)) % 120, i - 3 << 3, tile);
                }
            }
        }
        state[60] = 0;
    }

    // state[1] == 1 时为双倍尺寸屏幕，坐标放大一倍
    private void fillRectScaled(Graphics g, int x, int y, int w, int h) {
        if (state[1] == 1) {
            x <<= 1;
            y <<= 1;
            w <<= 1;
            h <<= 1;
        } 
        g.fillRect(x, y, w, h);
    }

    private void setClipScaled(Graphics g, int x, int y, int w, int h) {
        if (state[1] == 1) {
            w = 240;
            h = 240;
        } 
        g.setClip(0, 0, w, h);
    }

    private void drawImageScaled(Graphics g, Image img, int x, int y) {
        if (img != null) {
            if (state[1] == 1) {
                x <<= 1;
            }
            g.drawImage(img, x, 0, 0);
        }
    }

    // 按键按下时返回0，否则返回-1
    private int isKeyDown(int key) {
        return (1L << key & flags) != 0L ? 0 : -1;
    }

    private void drawSprite(Graphics g, int resID, int x, int y, int vX, int vY, int index) {
        int sx = 0, sy = 0, sv1 = 128;
        if (resID == 1) {
            sv1 = 112;
        }
        if (resID == 3) {
            sv1 = 80;
        }
        if (resID == 0) {
            sv1 = 108;
        }
        if (state[1] == 1) {
            vX <<= 1;
            vY <<= 1;
            x <<= 1;
            y <<= 1;
            sv1 <<= 1;
        }
        int sv2 = vX;
        int sv3 = vY;
        int mod = (sv1 / x);
        int width = x;
        int height = y;
        sx = index * x;
        sy = 0;
        if (index >= mod) { // 超出一行则换行
            sy = (index / mod) * y;
            sx = (index % mod) * x;
        }
        if (vX + x <= 0) {
            sv2 = 0;
            width = vX + x;
        }
        if (vY + y <= 0) {
            sv3 = 0;
            height = vY + y;
        } else if (vY + y >= 240) {
            height = 240 - vY;
        }
        if (vX + x <= 0 || vY + y <= 0 || vX > 240 || vY > 240) {
            return;
        }
        if (vX + x <= 1 || vY + y <= 1 || vX >= 240 || vY >= 240) {
            g.setClip(0, 0, 1, 1);
            return ;
        }
        if (flipMode == Sprite.TRANS_NONE) {
            g.setClip(sv2, sv3, width, height);
            g.drawImage(images[resID], vX - sx, vY - sy, 0);
        } else {
            setClipScaled(g, 0, 0, 120, 120);
            g.drawRegion(images[resID], sx, sy,
                width, height, flipMode, vX, vY, 0);
        }
    }

    private void drawTile(Graphics g, int resID, int x, int y, int fx, int fy,
            int index, int sv1, int sv2, int width, int height) {
        int sx = 0, sy = 0;
        if (state[1] == 1) {
            fx <<= 1;
            fy <<= 1;
            x = 16;
            y = 16;
            sv1 <<= 1;
            width = 4;
            height = 16;
        }
        sx = index * x;
        sy = 0;
        if (index >= 16) { 
            sy = (index / 16) * y;
            sx = (index % 16) * x;
        } 
        setClipScaled(g, 0, 0, 120, 120);
        g.drawRegion(images[5], sx + sv1, sy,
            width, height, Sprite.TRANS_NONE, fx, fy, 0);
    }

    private void resetState() {
        state[28] = 0;
        state[24] = 0;
        state[27] = 1;
        state[12] = 0;
        state[62] = 0;
        state[22] = 0;
        state[11] = 0;
        state[38] = 0;
        state[55] = 0;
        state[17] = 0;
        state[49] = 0;
        state[48] = 0;
        state[66] = 0;
        state[65] = 0;
        roundCounter = 0;
        roundTimer = 0;
        units[0][3] = 0;
        state[67] = 30;
        units[0][4] = 20;
    }

    private void setPrompt(String leftLabel, String rightLabel) {
        softLeftLabel = leftLabel;
        softRightLabel = rightLabel;
    }

    private synchronized void playSound(int soundNo, int loops) {
        if (state[31] != 0
          || (soundNo >= 15 && soundNo != 18)) {
            return;
        }
        lastSoundNo = soundNo;
        lastSoundLoops = loops;
        int no = soundNo - 1;
        if (no < 0) {
            return;
        }
        // 文件扩展名
        String key = SoundPlayer.soundNames[no].substring(SoundPlayer.soundNames[no].lastIndexOf('.')).toLowerCase();
        boolean flag = false;
        if (key.equals(".wav") || key.equals(".awb")) {
            flag = true;
        } 
        if (!flag) {
            SoundPlayer.stopMusic();
        } 
        try {
            switch (SoundPlayer.state) {
                case 0:
                case 1:
                case 5:
                    if (loops == 0) {
                        loops = -1;
                    } 
                    if (flag) {
                        SoundPlayer.stopEffect();
                        SoundPlayer.effectPlayer = SoundPlayer.players[no];
                        SoundPlayer.effectPlayer.setLoopCount(loops);
                        SoundPlayer.effectPlayer.start();
                    } else {
                        SoundPlayer.musicPlayer = SoundPlayer.players[no];
                        SoundPlayer.musicPlayer.setLoopCount(loops);
                        SoundPlayer.musicPlayer.start();
                    } 
                    break;
                case 6:
                case 7:
                    if (loops == 0) {
                        loops = -1;
                    } 
                    if (flag) {
                        if (key.equals(".awb")
                          && SoundPlayer.effectPlayer != null
                          && SoundPlayer.effectPlayer.getState() == Player.STARTED) {
                            break;
                        }
                        SoundPlayer.stopEffect();
                        soundPlayer.loadSound(no);
                        SoundPlayer.effectPlayer.setLoopCount(loops);
                        SoundPlayer.effectPlayer.start();
                    } else {
                        soundPlayer.loadSound(no);
                        SoundPlayer.musicPlayer.setLoopCount(loops);
                        SoundPlayer.musicPlayer.start();
                    } 
                    break;
                case 2:
                default:
                    break;
            }
        } catch (Exception e) {
            System.out.println("state:" + SoundPlayer.state + " no:" + no + " Bug:" + e);
        } 
    }

    private void stopSound() {
        SoundPlayer.stopMusic();
    }

    public final void keyPressed(int keyCode) {
        if (exitState == 2) {
            return;
        } 
        if (state[4] == 999
          || state[4] == 998
          || state[4] == 1000
          || state[4] == 20
        ) {
        } else if (keyCode == KEY_SOFT_LEFT) {
            leftSoftHeld = true;
        } else if (keyCode == KEY_SOFT_RIGHT) {
            backPressed = true;
        } 
        if (state[4] == SCREEN_TITLE && state[7] == 1) {
            if (keyCode == KEY_SOFT_RIGHT) {
                leftSoftHeld = backPressed = false;
                returnState = state[4];
                state[4] = 998;
                savedLeftLabel = softLeftLabel;
                savedRightLabel = softRightLabel;
                setPrompt("否", "是");
            } 
        } else if (state[4] == 998) {
            if (keyCode == KEY_SOFT_RIGHT) {
                midlet.notifyDestroyed();
            } else if (keyCode == KEY_SOFT_LEFT) {
                leftSoftHeld = false;
                state[4] = returnState;
                setPrompt(savedLeftLabel, savedRightLabel);
            } 
            return;
        } else if (state[4] == 999) {
            if (keyCode == KEY_SOFT_LEFT) {
                leftSoftHeld = false;
                state[4] = returnState;
                if (state[31] == 0) {
                    playSound(resumeSoundNo, resumeSoundLoops);
                }
                setPrompt(savedLeftLabel, savedRightLabel);
                return;
            } 
        } else if (state[4] == 1000) {
            if (keyCode == KEY_SOFT_LEFT) {
                loading = true;
                new UrlOpenThread(this).start();
            } else if (keyCode == KEY_SOFT_RIGHT) {
                midlet.notifyDestroyed();
            } 
        } else if (state[4] == 996) {
            if (keyCode == KEY_SOFT_LEFT) {
                leftSoftHeld = false;
                 if (scores[0] > scores[1] && state[30] == 1) {
                     setRecordInt(4, scores[0]);
            }
                pushScreen(SCREEN_TITLE);
                state[7] = 0;
                state[30] = 0;
                state[23] = 0;
            } else if (keyCode == KEY_SOFT_RIGHT) {
                state[4] = 180;
            } 
        } else if (state[4] == 997) {
            if (keyCode == KEY_SOFT_RIGHT) {
                state[4] = returnState;
                setPrompt(savedLeftLabel, savedRightLabel);
            } 
        } else if (state[4] == 1001) {
            if (keyCode == KEY_SOFT_RIGHT) {
                state[4] = returnState;
                setPrompt(savedLeftLabel, savedRightLabel);
            } else if (keyCode == KEY_SOFT_LEFT) {
                
                state[31]--;
                if (state[31] == -1)
                    state[31] = 1;
                setRecordInt(7, state[31]);
            } 
        } else if (state[4] == 50) {
            if (keyCode == KEY_SOFT_RIGHT) {
                if (scores[0] > scores[1] && state[30] == 1) {
                  setRecordInt(4, scores[0]);
                }
                pushScreen(SCREEN_TITLE);
                state[7] = 0;
                state[30] = 0;
                return;
            } 
        } else if (state[4] == 170) {
            if (keyCode == KEY_SOFT_LEFT || keyCode == KEY_SOFT_RIGHT) {
                if (keyCode == KEY_SOFT_LEFT) {
                    leftSoftHeld = backPressed = false;
                    setRecordInt(16, keyBindings[0]);
                    setRecordInt(17, keyBindings[1]);
                    setRecordInt(18, keyBindings[2]);
                    setRecordInt(19, keyBindings[3]);
                    setRecordInt(20, keyBindings[4]);
                    setRecordInt(21, keyBindings[5]);
                    setRecordInt(22, keyBindings[6]);
                    upKey = keyCodes[keyBindings[0]];
                    downKey = keyCodes[keyBindings[1]];
                    leftKey = keyCodes[keyBindings[2]];
                    rightKey = keyCodes[keyBindings[3]];
                    fireKey = keyCodes[keyBindings[4]];
                    jumpKey = keyCodes[keyBindings[5]];
                    weaponKey = keyCodes[keyBindings[6]];
                }
                flags = 0L;
                state[7] = 0;
                pushScreen(state[5]);
            } 
        } else if (state[4] == 250) {
            if (keyCode == KEY_SOFT_RIGHT) {
                state[37] = 0;
                state[33] = 0;
                pushScreen(SCREEN_TITLE);
                state[7] = 0;
            } 
        } else if (state[4] == 180) {
            if (keyCode == KEY_SOFT_RIGHT) {
                leftSoftHeld = false;
                setPrompt(labels[67], labels[68]);
                flags = 0L;
                state[23] = 0;
                if (state[6] != 20)
                    playSound(12, -1);
                else {
                    playSound(3 + state[9], -1);
                } 
                pushScreen(state[6]);
            } 
        } else if (state[4] == 80) {
            if (keyCode == KEY_SOFT_RIGHT) {
                setPrompt(labels[67], labels[68]);

                flags = 0L;
                pushScreen(state[5]);
    
                state[24] = state[22];

                state[22] = 0;
                if (state[24] == 11){
                    loadSprites(state[24] - 1);
                } else {
                    loadSprites(state[24]);
                }
            }
        } else if (state[4] == 20
          || state[4] == 110) {
            if (keyCode == KEY_SOFT_LEFT) {
                if (state[67] == 0 && state[29] == 0
                  && (state[28] == 0 || state[4] == 110)
                  && state[17] == 0 && units[0][4] > 0) {
                    // @ 暂停
                    leftSoftHeld = false;
                    flags = 0L;
                    pushScreen(180);
                    state[6] = state[5];
                    state[23] = 0;
                    state[7] = 0;
                }
            }
            if (state[4] == 20
              || state[4] == 110) {
                if (state[17] == 0
                  && state[21] == 0
                  && (isKeyDown(weaponKey) == 0
                  || keyCode == KEY_SOFT_RIGHT)) {
                    if (units[0][4] > 0
                      && state[67] == 0) {
                        flags = 0L;
                        pushScreen(80);
                        state[7] = 0;
                        return;
                    }
                }
            }
        }
        // 全键盘字母映射为数字键, as keyReleased maps them
        int letter = "bfghjmnrtuvy".indexOf(keyCode);
        if (letter >= 0) {
            keyCode = "8456#0912*73".charAt(letter);
        }
        if (keyCode == -1 || keyCode == -2 || keyCode == -3 || keyCode == -4
          || keyCode == -5) {
            keyCode = getGameAction(keyCode);
        }
        if (keyCode == KEY_SOFT_LEFT || keyCode == KEY_SOFT_RIGHT) {
            return;
        }
        flags |= (1L << keyCode);
    }

    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case KEY_SOFT_LEFT:
                leftSoftHeld = false;
                break;

            case KEY_SOFT_RIGHT:
                backPressed = false;
                break;

            default:
                break;

        }
        // 全键盘字母映射为数字键
        switch (keyCode) {
            case 'b':
                keyCode = KEY_NUM8;
                break;
            case 'f':
                keyCode = KEY_NUM4;
                break;
            case 'g':
                keyCode = KEY_NUM5;
                break;
            case 'h':
                keyCode = KEY_NUM6;
                break;
            case 'j':
                keyCode = KEY_POUND;
                break;
            case 'm':
                keyCode = KEY_NUM0;
                break;
            case 'n':
                keyCode = KEY_NUM9;
                break;
            case 'r':
                keyCode = KEY_NUM1;
                break;
            case 't':
                keyCode = KEY_NUM2;
                break;
            case 'u':
                keyCode = KEY_STAR;
                break;
            case 'v':
                keyCode = KEY_NUM7;
                break;
            case 'y':
                keyCode = KEY_NUM3;
                break;
            default:
                break;
        }
        int keyIndex = keyCode;
        if (keyIndex == -1 || keyIndex == -2 || keyIndex == -3 || keyIndex == -4
          || keyIndex == -5) {
            keyIndex = getGameAction(keyIndex);
        }

        flags &= ~(1L << keyIndex);
        
    }

    // ========RMS
    private static void appendRecordInt(RecordStore rms, int value) throws RecordStoreException {
        String text =  Integer.toString(value);
        byte[] data = text.getBytes();
        rms.addRecord(data, 0, data.length);
    }

    private static void setRecordInt(int recordId, int value) {
        String text = null;
        try {
            RecordStore rms = RecordStore.openRecordStore("rec", false);
            text = Integer.toString(value);
            byte[] data = text.getBytes();
            rms.setRecord(recordId, data, 0, data.length);
            rms.closeRecordStore();
        } catch (Exception e) {
        }
    }

    private static int readRecordInt(int recordId) {
        int valueCode = -1;
        try {
            RecordStore rms = RecordStore.openRecordStore("rec", false);
            byte[] data = rms.getRecord(recordId);
            String text = new String(data);
            valueCode = Integer.parseInt(text);
            rms.closeRecordStore();
        } catch (Exception e) {
        }
        return valueCode;
    }

    private void loadImage(int id) {
        do {
            try {
                images[id] = Image.createImage("/" + id + ".png");
                return;
            } 
            catch (Exception e){ }
        } while (true);
    }

    private void reloadImage(int targetId, int sourceId) {
        do {
            try {
                images[targetId] = null;
                images[targetId] = Image.createImage("/" + sourceId + ".png");
                return;
            } catch (Exception e) { }
        } while (true);
    }

    private final int loadData() 
    {
        try {
            DataInputStream input;
            readRecordInt(1);
            readHeader();
            input = new DataInputStream(getClass().getResourceAsStream("/0.cdi"));
            ByteArrayOutputStream dataOutput = new ByteArrayOutputStream();
            int readNum = -1;
            byte[] bytes = new byte[512];
            while ((readNum = input.read(bytes)) > 0) {
                dataOutput.write(bytes, 0, readNum);
            }
            dataOutput.flush();
            rawData = dataOutput.toByteArray();
            input.close();
            loadSegments();
            return 0;
        } catch (Throwable throwable) {
            System.gc();
        }
        return 0;
    }

    // 读取 0.cdi 文件头及各段偏移表
    private final void readHeader() throws IOException {
        inputStream = new DataInputStream(getClass().getResourceAsStream("/0.cdi"));
        header[0] = inputStream.readShort();
        header[1] = inputStream.readShort();
        for (int i = 0; i < 6; i++) {
            inputStream.readByte();
        }
        header[2] = inputStream.readShort();
        header[3] = inputStream.readShort();
        header[4] = inputStream.readShort();
        header[5] = inputStream.readShort();
        for (int i = 0; i < 14; i++) {
            inputStream.readByte();
        }
        imageOffsets = new int[header[2]];
        segmentOffsets = new int[header[3]];
        sectionOffsets = new int[header[4]];
        roomOffsets = new int[header[5] + 1];

        for (int i = 0; i < header[2]; i++) {
            imageOffsets[i] = inputStream.readInt() + header[0];
        }
        
        for (int i = 0; i < header[3]; i++) {
            segmentOffsets[i] = inputStream.readInt() + header[0];
        }
        for (int i = 0; i < header[4]; i++) {
            sectionOffsets[i] = inputStream.readInt() + header[0];
        }
        
        for (int i = 0; i < header[5]; i++) {
            roomOffsets[i] = inputStream.readInt() + header[0];
        }
        roomOffsets[header[5]] = inputStream.readInt() + header[0];
    
    inputStream.close();
    }

    private final void loadSegments() {
        System.gc();
        for (int i = 0; i < 32; i++) {
            try {
                byte[] n = new byte[segmentOffsets[i + 1] - segmentOffsets[i]];
                System.arraycopy(rawData, segmentOffsets[i], n, 0, segmentOffsets[i + 1] - segmentOffsets[i]);
            } catch (Exception e) {}
        }
        inputStream = null;
        scores[1] = readRecordInt(4);
        System.gc();
    }

    private void startGame() {
        pushScreen(70);
        state[7] = 0;
        resetState();
        units[0][2] = (short) (startPoint[0] & 0xFFF);
        entityTypes[units[0][0]][7] = 0;
        loadSprites(0);
        resetPlayer();
        startLevel(state[10]);
    }

    // Starts the player's own movement afresh: on the ground, at the start of its jump table, not
    // climbing and not carried.
    private void resetPlayer() {
        jumpPhase = 0;
        playerJumpStep = 0;
        climbMode = 0;
        carryFlag = 0;
    }

    // Loads room and brings its units in, as a room change in scene 150 does.
    private void startLevel(int room) {
        loadLevelData(room);
        rebuildEntities();
    }

    private void launchTask(String first, String second) {
        DataLoadThread th = new DataLoadThread(this, first, second);
        th.start();
    }

    private boolean verifyPair(String key1, String key2) {
        itemReady = false;
        boolean checkPass = true;
        itemReady = true;
        return checkPass;
    }

    private void saveState() {
        DataOutputStream dataOutput = null;
        try {
            // RMS
            RecordStore rms = RecordStore.openRecordStore("feeRms", true);
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            dataOutput = new DataOutputStream(byteOutput);
            dataOutput.writeBoolean(active);
            dataOutput.writeBoolean(debugMode);
            
            dataOutput.writeByte(difficulty);
            dataOutput.writeInt(coins2);
            dataOutput.writeInt(attemptsA);
            dataOutput.writeInt(attemptsB);
            dataOutput.writeInt(attemptsC);
            byte[] data = byteOutput.toByteArray();
            if (rms.getNumRecords() == 0) {
                rms.addRecord(data, 0, data.length);
            } else {
                rms.setRecord(1, data, 0, data.length);
            }
            byteOutput.close();
            dataOutput.close();
            rms.closeRecordStore();
        } catch (Exception e) {
            System.out.println("save hero rms error");
        }
    }

    static boolean checkPair(GameCanvas gc, String key1, String key2) {
        return gc.verifyPair(key1, key2);
    }

    public void loadState() {
        DataInputStream dataInput = null;
        try {
            RecordStore rms = RecordStore.openRecordStore("feeRms", true);
            if (rms.getNumRecords() == 0) {
                active = false;
                debugMode = false;
                coins2 = 0;
                attemptsA = 0;
                attemptsB = 0;
                attemptsC = 0;
                rms.closeRecordStore();
                return;
            }
            byte[] data = rms.getRecord(1);
            ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
            dataInput = new DataInputStream(byteInput);
            active = dataInput.readBoolean();
            debugMode = dataInput.readBoolean();
            
            difficulty = dataInput.readByte();
            coins2 = dataInput.readInt();
            attemptsA = dataInput.readInt();
            attemptsB = dataInput.readInt();
            attemptsC = dataInput.readInt();
            byteInput.close();
            dataInput.close();
            rms.closeRecordStore();
        } catch (Exception e) {
            System.out.println("load rms error");
        }
    }

    static void setPaused(GameCanvas gc, boolean paused) {
        gc.paused = paused;
    }
}
