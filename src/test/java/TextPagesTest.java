/*
 * Paints wrapped text on a white 320x240 image and finds its text rows by scanning pixels. 25
 * characters wrapped at 10 give three rows with a shorter last one. Started at y 225, only one row
 * is drawn before the bottom edge.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TextPagesTest {
    /** Paints text wrapped at 10 characters from y and returns the inked bands as {top, right edge}. */
    private static List<int[]> bands(TextPages pages, String text, int y) {
        Image image = Image.createImage(320, 240);
        Graphics g = image.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, 320, 240);
        pages.paintWrappedText(g, text, 10, 0, y, 0);
        int[] row = new int[320];
        List<int[]> bands = new ArrayList<int[]>();
        boolean inBand = false;
        // Consecutive inked pixel rows join one band and a blank pixel row closes it, so text rows
        // count apart only with a gap between them.
        for (int r = 0; r < 240; r++) {
            image.getRGB(row, 0, 320, 0, r, 320, 1);
            int right = -1;
            for (int x = 0; x < 320; x++) {
                // Any pixel other than pure white, with alpha masked off, counts as ink, and right
                // ends on the last such x in the row.
                if ((row[x] & 0xffffff) != 0xffffff) {
                    right = x;
                }
            }
            if (right >= 0 && !inBand) {
                bands.add(new int[] {r, right});
            } else if (right >= 0) {
                int[] band = bands.get(bands.size() - 1);
                band[1] = Math.max(band[1], right);
            }
            inBand = right >= 0;
        }
        return bands;
    }

    @Test
    public void textWrapsIntoRowsAndRowsPastTheBottomAreNotDrawn() {
        // The Game returned here is not used; only the started host is.
        Game.start();
        TextPages pages = new TextPages();
        String text = "好好好好好好好好好好好好好好好好好好好好好好好好好";
        List<int[]> rows = bands(pages, text, 20);
        assertEquals(3, rows.size());
        // The rows hold 10, 10 and 5 characters, so the last right edge is near half the first,
        // under the two-thirds bound.
        assertTrue("the last row holds the five left over", rows.get(2)[1] < rows.get(0)[1] * 2 / 3);
        assertEquals(1, bands(pages, text, 225).size());
    }
}
