import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class GameCanvas extends Canvas implements Runnable {

    // 左右软键键码
    private static final int KEY_SOFT_LEFT = -6;
    private static final int KEY_SOFT_RIGHT = -7;

    private boolean loading = false;
    private boolean paused;
    private boolean backPressed;
    private boolean leftSoftHeld;
    // 按键状态位
    private long flags = 0;
    MIDlet midlet;
    private Graphics bufferGraphics;

    private String currentTitle;
    private String currentSubtitle;
    // 当前播放的声音序号及循环次数
    private int scrollX;
    private int scrollY;
    private int replayIndex;
    private int replayLoops;

    private String[] labels;

    private int[] keyCodes;

    // -----------------------------------------------------------------------------------------
    // 游戏状态
    // -----------------------------------------------------------------------------------------
    private int[] state;

    private SoundPlayer effects = new SoundPlayer(6, this.soundFiles);
    private int[] counters = new int[6];
    private int[] colorTable, levelOffsets, counters2, counters3;
    private Image[] images = new Image[6];
    private byte[][] tileData;
    private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private GameHelper helper = new GameHelper();
    // 绘制图块时使用的变换
    private int flipMode = 0;
    private int[] auxTable;
    private int[] scores;
    private int roundTimer;
    private int roundCounter;

    public static boolean debugMode;
    private short[][] entityTypes;
    private byte[] commandBuffer;
    private short[][] barLevels;
    private short[] recordValues;
    private int attackPower2;
    private int keyLeft;
    private int downKey;
    private int extraKey;
    private int defense2;
    private int actionKey2;
    private int actionKey;
    private int[] equipIds;
    private int returnState;
    // 软键
    private String savedFirst, savedRightLabel;
    private DataInputStream inputStream;

    private byte exitState;
    private static byte difficulty;
    public int coins2;
    private int attemptsA;
    private int attemptsB;
    private int attemptsC;
    private boolean verified;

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
                int tile = commandBuffer[(i + 1) * state[53] + j + 1 + state[55] / 8] & 0xFF;
                drawSprite( bufferGraphics, 5, 8, 8, (state[55] + (j << 3)) % 120, i - 3 << 3, tile);
                if ((state[55] + (j << 3) - 4) % 120 == 116) {
                    tile = commandBuffer[(i + 1) * state[53] + j + 1 + state[55] / 8] & 0xFF;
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
        if (flipMode == 0) {
            g.setClip(sv2, sv3, width, height);
            g.drawImage(images[resID], vX - sx, vY - sy, 0 | 0);
        } else {
            setClipScaled(g, 0, 0, 120, 120);
            g.drawRegion(images[resID], sx, sy,
                width, height, flipMode, vX, vY, 0 | 0);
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
            width, height, 0, fx, fy, 0 | 0);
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
        barLevels[0][3] = 0;
        state[67] = 30;
        barLevels[0][4] = 20;
    }

    private void setPrompt(String leftLabel, String rightLabel) {
        currentTitle = leftLabel;
        currentSubtitle = rightLabel;
    }

    private synchronized void playSound(int soundNo, int loops) {
        if (state[31] != 0
          || (soundNo >= 15 && soundNo != 18)) {
            return;
        }
        scrollX = soundNo;
        scrollY = loops;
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
                case 0: // '\0'
                case 1: // '\001'
                case 5: // '\005'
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
                case 6: // '\006'
                case 7: // '\007'
                    if (loops == 0) {
                        loops = -1;
                    } 
                    if (flag) {
                        if (key.equals(".awb")
                          && SoundPlayer.effectPlayer != null
                          && SoundPlayer.effectPlayer.getState() == 400) {
                            break;
                        }
                        SoundPlayer.stopEffect();
                        effects.loadSound(no);
                        SoundPlayer.effectPlayer.setLoopCount(loops);
                        SoundPlayer.effectPlayer.start();
                    } else {
                        effects.loadSound(no);
                        SoundPlayer.musicPlayer.setLoopCount(loops);
                        SoundPlayer.musicPlayer.start();
                    } 
                    break;
                case 2: // '\002'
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
        if (state[4] == 5 && state[7] == 1) {
            if (keyCode == KEY_SOFT_RIGHT) {
                leftSoftHeld = backPressed = false;
                returnState = state[4];
                state[4] = 998;
                savedFirst = currentTitle;
                savedRightLabel = currentSubtitle;
                setPrompt("否", "是");
            } 
        } else if (state[4] == 998) {
            if (keyCode == KEY_SOFT_RIGHT) {
                midlet.notifyDestroyed();
            } else if (keyCode == KEY_SOFT_LEFT) {
                leftSoftHeld = false;
                state[4] = returnState;
                setPrompt(savedFirst, savedRightLabel);
            } 
            return;
        } else if (state[4] == 999) {
            if (keyCode == KEY_SOFT_LEFT) {
                leftSoftHeld = false;
                state[4] = returnState;
                if (state[31] == 0) {
                    playSound(replayIndex, replayLoops);
                }
                setPrompt(savedFirst, savedRightLabel);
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
                setScreen(5);
                state[7] = 0;
                state[30] = 0;
                state[23] = 0;
            } else if (keyCode == KEY_SOFT_RIGHT) {
                state[4] = 180;
            } 
        } else if (state[4] == 997) {
            if (keyCode == KEY_SOFT_RIGHT) {
                state[4] = returnState;
                setPrompt(savedFirst, savedRightLabel);
            } 
        } else if (state[4] == 1001) {
            if (keyCode == KEY_SOFT_RIGHT) {
                state[4] = returnState;
                setPrompt(savedFirst, savedRightLabel);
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
                setScreen(5);
                state[7] = 0;
                state[30] = 0;
                return;
            } 
        } else if (state[4] == 170) {
            if (keyCode == KEY_SOFT_LEFT || keyCode == KEY_SOFT_RIGHT) {
                if (keyCode == KEY_SOFT_LEFT) {
                    leftSoftHeld = backPressed = false;
                    setRecordInt(16, equipIds[0]);
                    setRecordInt(17, equipIds[1]);
                    setRecordInt(18, equipIds[2]);
                    setRecordInt(19, equipIds[3]);
                    setRecordInt(20, equipIds[4]);
                    setRecordInt(21, equipIds[5]);
                    setRecordInt(22, equipIds[6]);
                    attackPower2 = keyCodes[equipIds[0]];
                    defense2 = keyCodes[equipIds[1]];
                    keyLeft = keyCodes[equipIds[2]];
                    downKey = keyCodes[equipIds[3]];
                    extraKey = keyCodes[equipIds[4]];
                    actionKey2 = keyCodes[equipIds[5]];
                    actionKey = keyCodes[equipIds[6]];
                }
                flags = 0L;
                state[7] = 0;
                setScreen(state[5]);
            } 
        } else if (state[4] == 250) {
            if (keyCode == KEY_SOFT_RIGHT) {
                state[37] = 0;
                state[33] = 0;
                setScreen(5);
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
                setScreen(state[6]);
            } 
        } else if (state[4] == 80) {
            if (keyCode == KEY_SOFT_RIGHT) {
                setPrompt(labels[67], labels[68]);

                flags = 0L;
                setScreen(state[5]);
    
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
                  && state[17] == 0 && barLevels[0][4] > 0) {
                    // @ 暂停
                    leftSoftHeld = false;
                    flags = 0L;
                    setScreen(180);
                    state[6] = state[5];
                    state[23] = 0;
                    state[7] = 0;
                }
            }
            if (state[4] == 20
              || state[4] == 110) {
                if (state[17] == 0
                  && state[21] == 0
                  && (isKeyDown(actionKey) == 0
                  || keyCode == KEY_SOFT_RIGHT)) {
                    if (barLevels[0][4] > 0
                      && state[67] == 0) {
                        flags = 0L;
                        setScreen(80);
                        state[7] = 0;
                        return;
                    }
                }
            }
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
                keyCode = KEY_NUM9;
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

    private byte[] rawData;

    // 读取 0.cdi 文件头及各段偏移表
    private final void readHeader() throws IOException {
        inputStream = new DataInputStream(getClass().getResourceAsStream("/0.cdi"));
        counters[0] = inputStream.readShort();
        counters[1] = inputStream.readShort();
        for (int i = 0; i < 6; i++) {
            inputStream.readByte();
        }
        counters[2] = inputStream.readShort();
        counters[3] = inputStream.readShort();
        counters[4] = inputStream.readShort();
        counters[5] = inputStream.readShort();
        for (int i = 0; i < 14; i++) {
            inputStream.readByte();
        }
        colorTable = new int[counters[2]];
        levelOffsets = new int[counters[3]];
        counters2 = new int[counters[4]];
        counters3 = new int[counters[5] + 1];

        for (int i = 0; i < counters[2]; i++) {
            colorTable[i] = inputStream.readInt() + counters[0];
        }
        
        for (int i = 0; i < counters[3]; i++) {
            levelOffsets[i] = inputStream.readInt() + counters[0];
        }
        for (int i = 0; i < counters[4]; i++) {
            counters2[i] = inputStream.readInt() + counters[0];
        }
        
        for (int i = 0; i < counters[5]; i++) {
            counters3[i] = inputStream.readInt() + counters[0];
        }
        counters3[counters[5]] = inputStream.readInt() + counters[0];
    
    inputStream.close();
    }

    private final void loadSegments() {
        System.gc();
        for (int i = 0; i < 32; i++) {
            try {
                byte[] n = new byte[levelOffsets[i + 1] - levelOffsets[i]];
                System.arraycopy(rawData, levelOffsets[i], n, 0, levelOffsets[i + 1] - levelOffsets[i]);
            } catch (Exception e) {}
        }
        inputStream = null;
        scores[1] = readRecordInt(4);
        System.gc();
    }

    private void startGame() {
        setScreen(70);
        state[7] = 0;
        resetState();
        barLevels[0][2] = (short) (recordValues[0] & 0xFFF);
        entityTypes[barLevels[0][0]][7] = 0;
        loadSprites(0);
        initRound();
        selectScene(state[10]);
    }

    private void launchTask(String first, String second) {
        DataLoadThread th = new DataLoadThread(this, first, second);
        th.start();
    }

    private boolean verifyPair(String key1, String key2) {
        verified = false;
        boolean checkPass = true;
        verified = true;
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

    public static boolean active;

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
