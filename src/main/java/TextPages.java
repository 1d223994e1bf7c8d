/*
 * Lays out and draws scrolling text pages: an about page and six SMS prompt pages in two layouts.
 * Wrapping is by character count, not pixel width: charsPerLine comes from the width of one CJK
 * glyph, and paintLines and countLines both give an entry ceil-like rows from length /
 * charsPerLine + 1. The caller sets the shared scrollOffset in rows; each paint method shifts the
 * text up by that many line heights and draws a scroll thumb scaled by aboutScrollMax or
 * smsScrollMax. setSmsTarget and updateSentCount fill the variable entries in the prompt arrays
 * and should run before the SMS pages are drawn.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPages {
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Static fields are initialised before instance fields, so charWidth is ready here; with a
     * 12-pixel glyph this is 240 / 12 - 1 = 19.
     */
    public final byte charsPerLine = (byte)((240 / charWidth - 1));
    /**
     * Measured on a wide CJK glyph, so a line of mostly Chinese text fits the count.
     */
    private static final int charWidth = font.charWidth('你');
    private static final int lineHeight = font.getHeight();
    /**
     * Rows the about text overflows the page by; set once in the constructor.
     */
    public int aboutScrollMax;
    /**
     * Stays 0 until updateSentCount runs, and is computed from unlockText only but used by all six
     * SMS pages.
     */
    private int smsScrollMax;
    /**
     * Rows scrolled, shared by every page; the caller must keep it within the page's maximum.
     */
    public int scrollOffset;
    private boolean enabled = false;

    private String[] unlockText;
    private String[] reviveText;
    private String[] energyText;
    private String[] unlockTextAlt;
    private String[] reviveTextAlt;
    private String[] energyTextAlt;
    private String[] aboutText;

    public TextPages() {
        // Entry 1 is filled by setSmsTarget and entry 2 by updateSentCount.
        this.unlockText = new String[]{"短信点播，您将获取开启全部关卡,享受游戏带来的精彩挑战。信息费2元/条,共2条,合计4元,不含通信费 点击“确定”开始享受服务，返回则不扣费。客服电话：000-00000001", "", ""};
        this.reviveText = new String[]{"短信点播，您将获取复活信息费2元/条,共1条,合计2元,不含通信费 点击“确定”开始享受服务,返回则不扣费。客服电话：000-00000001", "", "您已发送0条,还需发送1条"};
        this.energyText = new String[]{"短信点播，您将获取能量信息费2元/条,共1条,合计2元,不含通信费 点击“确定”开始享受服务,返回则不扣费。客服电话：000-00000001", "", "您已发送0条,还需发送1条"};
        this.unlockTextAlt = new String[]{"短信点播，您将获取开启全部关卡，享受游戏带来的精彩挑战。信息费1元/条，共4条，合计4元，不含通信费。点击“确定”开始享受服务，返回则不扣费。客服电话：000-00000001", "", "", "第一条免费短信是用来接收免费游戏信息"};
        this.reviveTextAlt = new String[]{"短信点播，您将获取复活信息费1元/条，共2条，合计2元，不含通信费。点击“确定”开始享受服务，返回则不扣费。客服电话：000-00000001", "", "", "第一条免费短信是用来接收免费游戏信息"};
        this.energyTextAlt = new String[]{"短信点播，您将获取能量信息费1元/条，共2条，合计2元，不含通信费。点击“确定”开始享受服务，返回则不扣费。客服电话：000-00000001", "", "", "第一条免费短信是用来接收免费游戏信息"};
        this.aboutText = new String[]{"【游戏名称】", "洛克人-威利博士末日(ExampleGames)", "【版本】", "1.0", "【开发商】", "ExampleGames", "【发行商】", "ExampleGames公司授权ExamplePublisher在中国大陆从事本游戏的商业运行。ExamplePublisher同时负责处理本游戏的运行的相关客服服务及技术支持。", "【客服电话】", "000-00000002", "【客服邮箱】", "services@publisher.example"};
        this.aboutScrollMax = countLines(this.aboutText, this.charsPerLine, 240);
    }

    public final void setSmsTarget(String target) {
        this.unlockText[1] = target;
        this.reviveText[1] = target;
        this.energyText[1] = target;
        this.unlockTextAlt[1] = target;
        this.reviveTextAlt[1] = target;
        this.energyTextAlt[1] = target;
    }

    public final void updateSentCount(int sent, int total) {
        // With sent 1 and total 4 the remaining count shown is 3; reviveText and energyText keep
        // their fixed third entry.
        this.unlockText[2] = new StringBuffer().append("您已经发送").append(sent).append("还需发送").append(total - sent).append("条短信").toString();
        this.unlockTextAlt[2] = new StringBuffer().append("您已经发送").append(sent).append("还需发送").append(total - sent).append("条短信").toString();
        this.reviveTextAlt[2] = new StringBuffer().append("您已经发送").append(sent).append("还需发送").append(total - sent).append("条短信").toString();
        this.energyTextAlt[2] = new StringBuffer().append("您已经发送").append(sent).append("还需发送").append(total - sent).append("条短信").toString();
        this.smsScrollMax = countLines(this.unlockText, this.charsPerLine, 240);
    }

    public final void paintAbout(Graphics g, int frame) {
        g.setColor(16777215);
        g.drawLine(42, 4, 281, 4);
        g.drawLine(42, 235, 281, 235);
        g.setColor(16115596);
        g.setFont(font);
        g.drawString("", 140, 1, 17);
        // The text is clipped to the band between the two rules, so rows scrolled above it are
        // hidden.
        g.setClip(42, 5, 281, 230);
        // Raising the start y by scrollOffset rows scrolls the text up.
        this.paintLines(g, this.aboutText, 42, 5 - this.scrollOffset * lineHeight, this.charsPerLine, 16115596);
        g.setColor(5441287);
        // The scroll track covers y 69 to 171.
        g.fillRect(275, 69, 4, 103);
        g.setColor(15119972);
        if(this.aboutScrollMax > 0) {
            // The thumb moves 50 pixels over the full range: offset 2 of 4 puts it at 96, and
            // offset 4 of 4 at 121, so it ends at 170.
            g.fillRect(276, 70 + 50 * this.scrollOffset / this.aboutScrollMax + 1, 2, 50);
        } else {
            // When nothing overflows, a thumb filling nearly the whole track shows that no
            // scrolling is possible.
            g.fillRect(276, 71, 2, 100);
        }

        // The clip is reset to 281 by 235, not to the whole screen.
        g.setClip(0, 0, 281, 235);
    }

    /**
     * SMS page layout: a rule at y 35, text clipped from y 40 and drawn in the prompt colour, and
     * a thumb scaled by smsScrollMax.
     */
    public final void paintUnlock(Graphics g, int frame) {
        g.setColor(16777215);
        g.drawLine(0, 35, 281, 35);
        g.drawLine(0, 235, 281, 235);
        g.setColor(16115596);
        g.setFont(font);
        g.drawString("", 140, 1, 17);
        g.setClip(0, 40, 281, 195);
        // Text starts at x 1 here rather than 42 as on the about page.
        this.paintLines(g, this.unlockText, 1, 40 - this.scrollOffset * lineHeight, this.charsPerLine, 16711680);
        g.setColor(5441287);
        g.fillRect(275, 86, 4, 103);
        g.setColor(15119972);
        if(this.smsScrollMax > 0) {
            g.fillRect(276, 87 + 50 * this.scrollOffset / this.smsScrollMax + 1, 2, 50);
        } else {
            g.fillRect(276, 88, 2, 100);
        }

        g.setClip(0, 0, 281, 235);
    }

    /**
     * Same layout as paintUnlock, using the revive prompt text.
     */
    public final void paintRevive(Graphics g, int frame) {
        g.setColor(16777215);
        g.drawLine(0, 35, 281, 35);
        g.drawLine(0, 235, 281, 235);
        g.setColor(16115596);
        g.setFont(font);
        g.drawString("", 140, 1, 17);
        g.setClip(0, 40, 281, 195);
        this.paintLines(g, this.reviveText, 1, 40 - this.scrollOffset * lineHeight, this.charsPerLine, 16711680);
        g.setColor(5441287);
        g.fillRect(275, 86, 4, 103);
        g.setColor(15119972);
        if(this.smsScrollMax > 0) {
            g.fillRect(276, 87 + 50 * this.scrollOffset / this.smsScrollMax + 1, 2, 50);
        } else {
            g.fillRect(276, 88, 2, 100);
        }

        g.setClip(0, 0, 281, 235);
    }

    /**
     * Same layout as paintUnlock, using the energy prompt text.
     */
    public final void paintEnergy(Graphics g, int frame) {
        g.setColor(16777215);
        g.drawLine(0, 35, 281, 35);
        g.drawLine(0, 235, 281, 235);
        g.setColor(16115596);
        g.setFont(font);
        g.drawString("", 140, 1, 17);
        g.setClip(0, 40, 281, 195);
        this.paintLines(g, this.energyText, 1, 40 - this.scrollOffset * lineHeight, this.charsPerLine, 16711680);
        g.setColor(5441287);
        g.fillRect(275, 86, 4, 103);
        g.setColor(15119972);
        if(this.smsScrollMax > 0) {
            g.fillRect(276, 87 + 50 * this.scrollOffset / this.smsScrollMax + 1, 2, 50);
        } else {
            g.fillRect(276, 88, 2, 100);
        }

        g.setClip(0, 0, 281, 235);
    }

    /**
     * Alternate SMS layout: the only change is the top rule at y 39 instead of 35.
     */
    public final void paintUnlockAlt(Graphics g, int frame) {
        g.setColor(16777215);
        g.drawLine(0, 39, 281, 39);
        g.drawLine(0, 235, 281, 235);
        g.setColor(16115596);
        g.setFont(font);
        g.drawString("", 140, 1, 17);
        g.setClip(0, 40, 281, 195);
        this.paintLines(g, this.unlockTextAlt, 1, 40 - this.scrollOffset * lineHeight, this.charsPerLine, 16711680);
        g.setColor(5441287);
        g.fillRect(275, 86, 4, 103);
        g.setColor(15119972);
        if(this.smsScrollMax > 0) {
            g.fillRect(276, 87 + 50 * this.scrollOffset / this.smsScrollMax + 1, 2, 50);
        } else {
            g.fillRect(276, 88, 2, 100);
        }

        g.setClip(0, 0, 281, 235);
    }

    /**
     * Same as paintUnlockAlt, using the alternate revive text.
     */
    public final void paintReviveAlt(Graphics g, int frame) {
        g.setColor(16777215);
        g.drawLine(0, 39, 281, 39);
        g.drawLine(0, 235, 281, 235);
        g.setColor(16115596);
        g.setFont(font);
        g.drawString("", 140, 1, 17);
        g.setClip(0, 40, 281, 195);
        this.paintLines(g, this.reviveTextAlt, 1, 40 - this.scrollOffset * lineHeight, this.charsPerLine, 16711680);
        g.setColor(5441287);
        g.fillRect(275, 86, 4, 103);
        g.setColor(15119972);
        if(this.smsScrollMax > 0) {
            g.fillRect(276, 87 + 50 * this.scrollOffset / this.smsScrollMax + 1, 2, 50);
        } else {
            g.fillRect(276, 88, 2, 100);
        }

        g.setClip(0, 0, 281, 235);
    }

    /**
     * Same as paintUnlockAlt, using the alternate energy text.
     */
    public final void paintEnergyAlt(Graphics g, int frame) {
        g.setColor(16777215);
        g.drawLine(0, 39, 281, 39);
        g.drawLine(0, 235, 281, 235);
        g.setColor(16115596);
        g.setFont(font);
        g.drawString("", 140, 1, 17);
        g.setClip(0, 40, 281, 195);
        this.paintLines(g, this.energyTextAlt, 1, 40 - this.scrollOffset * lineHeight, this.charsPerLine, 16711680);
        g.setColor(5441287);
        g.fillRect(275, 86, 4, 103);
        g.setColor(15119972);
        if(this.smsScrollMax > 0) {
            g.fillRect(276, 87 + 50 * this.scrollOffset / this.smsScrollMax + 1, 2, 50);
        } else {
            g.fillRect(276, 88, 2, 100);
        }

        g.setClip(0, 0, 281, 235);
    }

    // Draws each entry on its own row; entries too long for one row are wrapped.
    private final void paintLines(Graphics g, String[] lines, int x, int y, int maxChars, int color) {
        int count = lines.length;
        g.setColor(color);

        int row = 0;
        for(int index = 0; index < count; ++index) {
            int length = lines[index].length();
            // An empty entry, or one starting with a space, counts as length 0, so it takes one
            // row and is drawn unwrapped however long it is.
            if(lines[index].equals("") || lines[index].charAt(0) == ' ') {
                length = 0;
            }

            if(length < maxChars) {
                // A row is drawn only if its top lies strictly between 0 and 235; a row starting
                // exactly at y 0 is skipped.
                if(y + row * lineHeight > 0 && y + row * lineHeight < 235) {
                    g.drawString(lines[index], x, y + row * lineHeight, 0);
                }

                ++row;
            } else {
                this.paintWrappedText(g, lines[index], maxChars, x, y + row * lineHeight, color);
                // A 40-character entry with 19 per row advances 3 rows; for an exact multiple such
                // as 38, this advances one row more than paintWrappedText fills.
                row += length / maxChars + 1;
            }
        }

    }

    public final void paintWrappedText(Graphics g, String text, int maxChars, int x, int y, int color) {
        int length;
        if((length = text.length()) == 0) {
            return;
        }

        // Rows needed, rounded up: 45 characters at 19 per row gives 2 rounded up to 3.
        int lineCount = length / maxChars;
        if(length % maxChars != 0) {
            ++lineCount;
        }

        g.setColor(color);
        // When called from paintLines, length is at least maxChars, so this branch only runs for
        // direct callers, and it skips the visibility test.
        if(length < maxChars) {
            g.drawSubstring(text, 0, length, x, y, 0);
        } else {
            int line;
            if(length % maxChars != 0) {
                // Draws every row but the last, each with exactly maxChars characters.
                for(line = 0; line < lineCount - 1; ++line) {
                    if(y + line * lineHeight > 0 && y + line * lineHeight < 235) {
                        g.drawSubstring(text, line * maxChars, maxChars, x, y + line * lineHeight, 0);
                    }
                }

                // The last row holds the remaining characters.
                if(y + line * lineHeight > 0 && y + line * lineHeight < 235) {
                    // With 45 characters at 19 per row, the loop leaves line at 2, and this row
                    // draws characters 38 to 44.
                    g.drawSubstring(text, (lineCount - 1) * maxChars, length - (lineCount - 1) * maxChars, x, y + line * lineHeight, 0);
                }
            } else if(length % maxChars == 0) {
                // An exact multiple fills every row completely.
                for(line = 0; line < lineCount; ++line) {
                    if(y + line * lineHeight > 0 && y + line * lineHeight < 235) {
                        g.drawSubstring(text, line * maxChars, maxChars, x, y + line * lineHeight, 0);
                    }
                }
            }
        }

    }

    // Returns how many rows the text exceeds a 240-pixel-high page by, or 0.
    private static int countLines(String[] lines, int maxChars, int height) {
        int count = lines.length;
        int rows = 0;

        for(int index = 0; index < count; ++index) {
            // Uses the same row rule as paintLines, but without its special case for empty or
            // space-led entries.
            if(lines[index].length() < maxChars) {
                ++rows;
            } else {
                rows += lines[index].length() / maxChars + 1;
            }
        }

        int overflow;
        // Page capacity is 240 / lineHeight rows: with 16-pixel lines that is 15, so 18 rows
        // returns 3.
        if((overflow = rows - 240 / lineHeight) < 0) {
            return 0;
        }
        return overflow;
    }
}
