import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Game canvas; the method here draws one frame of the pause screen and acts on its keys.
 */
final class GameCanvas extends Canvas implements Runnable {

    private SoundPlayer effects = new SoundPlayer(6, this.soundNames);

    private int fontScaleNum = 1;
    private int fontScaleDen = 2;
    MIDlet midlet;
    private Image[] images = new Image[6];
    private int[] counters2;
    private Font font = Font.getFont(32, 0, 8);
    private byte[][] tileData;
    private long flags;
    private int[] state;
    private int carryFlag;
    private int attackPower2;
    private int defense2;
    private int keyLeft;
    private int downKey;
    private int actionKey;
    private int menuKey;
    private int actionKey2;
    private int blinkTicks;
    private int[] ammo;
    private short[][] barLevels;
    private Image background;
    private Graphics screenGraphics;
    private String[] labels;
    private static Font bigFont;
    private boolean leftSoftHeld;
    public static boolean active;
    public int coins2;

    // Pause screen: the options menu when state[4] is 180, otherwise the selection panel with its bars; also handles its keys.
    private void render() {
        // state[7] is the screen phase: 0 on the first frame, 1 afterwards, 2 while the bar fills.
        // Setup here therefore runs once per entry, and exits reset state[7] to 0 so the next
        // entry runs it again.
        if (this.state[7] == 0) {
            if (this.state[4] == 180) {
                SoundPlayer.stopMusic();
                setPrompt("确定", "返回");
            } else {
                // Saves the highlighted slot into state[22] so a cancel can put the selection back
                // as it was on entry.
                this.state[22] = this.state[24];
                setPrompt(" ", this.labels[9]);
            }
        }
        setClipScaled(this.screenGraphics, 0, 0, 120, 120);
        this.screenGraphics.setColor(0, 0, 0);
        fillRectScaled(this.screenGraphics, 0, 0, 120, 120);
        if (this.state[43] == 0) {
            // The background is drawn twice, 120 apart, so the scroll offset wraps without a gap.
            // With state[55] = 130 the copies land at -10 and 110.
            drawImageScaled(this.screenGraphics, this.background, 0 - this.state[55] % 120, 0);
            drawImageScaled(this.screenGraphics, this.background, 120 - this.state[55] % 120, 0);
        }
        setClipScaled(this.screenGraphics, 0, 0, 120, 120);
        this.screenGraphics.setColor(0, 0, 255);
        fillRectScaled(this.screenGraphics, 12, 8, 96, 106);
        this.screenGraphics.setColor(0, 0, 255);
        fillRectScaled(this.screenGraphics, 12, 8, 96, 106);

        // Frame corners use sprite frames 16 to 19. The edges between them are 11 tiles across (x
        // 16 to 96) and 12 tiles down (y 12 to 100).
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
            // Bar boxes use raw fillRect, not the scaled helpers, so these coordinates are in
            // screen pixels. Each tick takes 3 pixels (2 filled, 1 gap), so a 61-wide box holds 20
            // ticks with a 1-pixel margin.
            this.screenGraphics.fillRect(56, 24, 61, 16);
            this.screenGraphics.setColor(255, 255, 255);
            for (int idx = 0; idx < this.barLevels[0][4]; idx++) {
                this.screenGraphics.fillRect(57 + idx * 3, 25, 2, 14);
            }
            // A set bit n in state[46] hides slot n. Bits 2 to 11 guard the bars for ammo[2] to
            // ammo[11]; slots 0 and 1 are never hidden.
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
                // Some bars round up: (ammo + 3) / 4 shows one tick for any ammo from 1 to 4. Bars
                // using ammo / 4 show none until ammo reaches 4.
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
                // When state[30] is 1, "回选关" is drawn in grey (0x666666) with a black offset
                // shadow, and the cursor skips its row. When state[1] is 1 it is drawn at (68,
                // 140) instead.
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
        // Any phase other than the bar fill settles at 1, so the entry setup above is not
        // repeated.
        if (this.state[7] != 2) {
            this.state[7] = 1;
        }
        if (this.blinkTicks > 0) {
            this.blinkTicks--;
        }
        if (this.state[7] == 2) {
            // Bar fill: each frame adds one tick and plays sound 17 until the level reaches 20,
            // then returns to phase 1. It redraws over the bar drawn earlier in this frame.
            if (this.barLevels[0][4] < 20) {
                this.playSound(17, 1);
                this.barLevels[0][4]++;
                this.screenGraphics.setColor(255, 255, 255);
                for (int idx = 0; idx < this.barLevels[0][4]; idx++) {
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
            // Centres the 8-pixel cursor on a text line of scaled font height. A 20-pixel font at
            // 1/2 gives (10 - 8) / 2 = 1.
            int offsetY = (this.screenGraphics.getFont().getHeight() * this.fontScaleNum / this.fontScaleDen - 8) / 2;
            // Cursor rows sit 10 apart from y 40, while the text sits at 40, 60, 70 and 80. Row 1
            // has no text, and both navigation branches step over it.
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
            // isKeyDown returning 0 means the key is being acted on. Every branch that acts on a
            // key resets flags to 0 first.
            if (this.isKeyDown(1) == 0) {
                this.flags = 0L;
                // Moving up wraps from row 0 to 4. It skips row 3 when state[30] is 1 and skips
                // row 1, so the order from 4 is 4, 3 (or 2), 2, 0.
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
            if (this.isKeyDown(6) == 0) {
                this.flags = 0L;
                // Moving down mirrors moving up: 0, 2, 3 (skipped when state[30] is 1), 4, then
                // back to 0.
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
            // Keys 2, 5 and 8 confirm. On row 0 this flips sound between 0 and 1 and saves it as
            // record 7; on row 1 it flips state[32] and saves it as record 8.
            if (this.isKeyDown(2) == 0 || this.isKeyDown(5) == 0 || this.isKeyDown(8) == 0) {
                if (this.state[23] == 0) {
                    this.flags = 0L;
                    if (this.state[31] == 1) {
                        SoundPlayer.stopMusic();
                    }
                    int[] iArr = this.state;
                    iArr[31] += 1;
                    if (this.state[31] > 1) {
                        this.state[31] = 0;
                    }
                    setRecordInt(7, this.state[31]);
                }
                if (this.state[23] == 1) {
                    this.flags = 0L;
                    int[] iArr2 = this.state;
                    iArr2[32] += 1;
                    if (this.state[32] == 2) {
                        this.state[32] = 0;
                    }
                    setRecordInt(8, this.state[32]);
                }
                this.blinkTicks = 1;
            }
            // Key 8 also reaches this block, and so does a left soft key press carried in
            // leftSoftHeld, which is cleared here so it acts once.
            if (this.isKeyDown(8) == 0 || this.leftSoftHeld) {
                this.leftSoftHeld = false;
                if (this.state[23] == 0) {
                    int[] iArr3 = this.state;
                    iArr3[31] -= 1;
                    if (this.state[31] == 1) {
                        SoundPlayer.stopMusic();
                    }
                    if (this.state[31] == -1) {
                        this.state[31] = 1;
                    }
                    setRecordInt(7, this.state[31]);
                }
                this.flags = 0L;
                // Rows 2, 3 and 4 leave this screen and return at once so nothing below acts on
                // the same press.
                if (this.state[23] == 2) {
                    this.waitFrames(170);
                    this.state[7] = 0;
                    this.state[23] = 0;
                    return;
                }
                // Return-to-select is only taken while the row is enabled, that is, when state[30]
                // is not 1. It clears carryFlag and sets state[37] to 4.
                if (this.state[23] == 3 && this.state[30] != 1) {
                    this.carryFlag = 0;
                    setClipScaled(this.screenGraphics, 0, 0, 120, 120);
                    this.flags &= 0xefffffffffffffffL;
                    this.waitFrames(50);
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
            // Selection panel: 12 slots in two columns. Even slots are on the left (x 20) and odd
            // slots on the right (x 64), in rows 12 apart from y 12. Slot n uses sprite frame 37 +
            // n, except slot 1, which uses frame 118 from sheet 1.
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
            // Shows the count in state[16] beside slot 1. Each use of slot 1 spends one.
            drawText(this.screenGraphics, 74, 10, new StringBuffer("=").append(this.state[16]).toString());
            Graphics screen = this.screenGraphics;
            // Each slot owns three labels from index 16 + slot * 3: a title and two description
            // lines. Slot 11 uses labels 49 to 51.
            String title = this.labels[16 + this.state[24] * 3];
            String line1 = this.labels[16 + this.state[24] * 3 + 1];
            String line2 = this.labels[16 + this.state[24] * 3 + 2];
            String line1Copy = line1;
            String titleCopy = title;
            Graphics target = screen;
            target.setFont(Font.getFont(32, 0, 8));
            this.setClipScaled(target, 0, 0, 120, 120);
            target.setColor(255, 255, 255);
            // Eight white copies around the final position form an outline, and the red copy on
            // top is the title itself.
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
            // No keys are read while the bar is filling.
            if (this.state[7] == 2) {
                return;
            }
            if (this.isKeyDown(8) == 0 || this.isKeyDown(this.menuKey) == 0) {
                this.flags = 0L;
                // Confirming slot 1 with none left does nothing. Otherwise it spends one and
                // starts the fill without leaving the screen.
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
                this.waitFrames(this.state[5]);
                // Slot 11 shares slot 10's sprites, so the stage passed to loadSprites is capped
                // at 10.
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
            // Cancel: actionKey2 only counts when it differs from attackPower2, since that key
            // already moves up. The selection is restored from state[22], with slot 11 again
            // loading slot 10's sprites.
            if (this.isKeyDown(this.actionKey) == 0 || this.isKeyDown(61) == 0 || (this.isKeyDown(this.actionKey2) == 0 && this.actionKey2 != this.attackPower2)) {
                setPrompt(this.labels[67], this.labels[68]);
                this.flags = 0L;
                this.waitFrames(this.state[5]);
                this.state[24] = this.state[22];
                this.state[22] = 0;
                if (this.state[24] == 11) {
                    loadSprites(this.state[24] - 1);
                    return;
                }
                loadSprites(this.state[24]);
                return;
            }
            if (this.isKeyDown(this.attackPower2) == 0) {
                this.flags = 0L;
                this.state[18] = 1;
                int[] iArr4 = this.state;
                int n92 = 24;
                // Moves up one row in the same column: -1 wraps to 11 and -2 to 10. A hidden
                // target scans further up by 2 until it finds a shown slot or reaches 1. A
                // left-column scan that runs out lands on 0.
                iArr4[n92] -= 2;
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
                            this.state[n92] = scan;
                            break;
                        }
                    }
                    if (scan == 0 || scan == -1) {
                        this.state[24] = 0;
                    }
                }
                this.playSound(24, 1);
            }
            if (this.isKeyDown(this.defense2) == 0) {
                this.flags = 0L;
                this.state[18] = 1;
                int[] iArr4 = this.state;
                int n92 = 24;
                // Moves down one row in the same column: 12 wraps to 0 and 13 to 1. A hidden
                // target scans down by 2, and running past the bottom falls back to 0 or 1, which
                // are never hidden.
                iArr4[n92] += 2;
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
                            this.state[n92] = scan;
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
            if (this.isKeyDown(this.keyLeft) == 0) {
                this.flags = 0L;
                this.state[18] = 1;
                int[] iArr4 = this.state;
                int n92 = 24;
                // Steps back one slot, wrapping from 0 to 11. A hidden target scans backwards one
                // slot at a time, stopping at the first shown slot or at 1.
                iArr4[n92]--;
                if (this.state[24] == -1) {
                    this.state[24] = 11;
                }
                int slot = this.state[24];
                if ((this.state[46] & 1 << slot) != 0) {
                    for (int scan = this.state[24]; scan > 0; scan--) {
                        if ((this.state[46] & 1 << scan) == 0 || scan == 0 || scan == 1) {
                            this.state[n92] = scan;
                            break;
                        }
                    }
                }
                this.playSound(24, 1);
            }
            if (this.isKeyDown(this.downKey) == 0) {
                this.flags = 0L;
                this.state[18] = 1;
                int[] iArr4 = this.state;
                int n92 = 24;
                // Steps forward one slot, wrapping from 11 to 0. A hidden target scans forward,
                // and running past 11 falls back to 0.
                iArr4[n92]++;
                if (this.state[24] == 12) {
                    this.state[24] = 0;
                }
                int slot = this.state[24];
                if ((this.state[46] & 1 << slot) != 0) {
                    int scan;
                    for (scan = this.state[24]; scan < 12; scan++) {
                        if ((this.state[46] & 1 << scan) == 0 || scan == 0 || scan == 1) {
                            this.state[n92] = scan;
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
}
