/*
 * Calls two private rules by name through Game.call. typeGroup maps unit types to bands, and
 * checkCollision returns 1 for overlapping boxes, 2 when only columns overlap and 0 when apart.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnitRulesTest {
    private static int group(Game game, int type) {
        return (Integer) game.call("typeGroup", new Class[] {int.class}, new Object[] {type});
    }

    private static int collide(Game game, int a, int b) {
        return (Integer) game.call("checkCollision", new Class[] {int.class, int.class}, new Object[] {a, b});
    }

    @Test
    public void typeGroupsAndCollisions() {
        Game game = Game.atTitle();
        // Only the band edges are checked: 9 and 80 give 0, 10 and 44 give 1, 45 and 79 give 2.
        assertEquals(0, group(game, 9));
        assertEquals(1, group(game, 10));
        assertEquals(1, group(game, 44));
        assertEquals(2, group(game, 45));
        assertEquals(2, group(game, 79));
        assertEquals(0, group(game, 80));

        short[][] units = game.units();
        short[] a = units[110];
        short[] b = units[111];
        a[0] = 101;
        b[0] = 101;
        a[2] = 100;
        a[3] = 50;
        b[2] = 110;
        b[3] = 60;
        // a sits at (100,50) and b at (110,60), only 10 apart on each axis, so the boxes overlap.
        assertEquals("boxes overlap", 1, collide(game, 110, 111));
        b[3] = 90;
        // With b at y 90 the x gap is still 10 but the rows are 40 apart, giving 2.
        assertEquals("only the columns overlap", 2, collide(game, 110, 111));
        b[2] = 140;
        assertEquals("apart", 0, collide(game, 110, 111));

        // The player's box is offset by state()[55]; b starts 4 inside that edge on the same row.
        b[2] = (short) (units[0][2] + game.state()[55] - 4);
        b[3] = units[0][3];
        assertEquals("the player's fixed box", 1, collide(game, 0, 111));
        // Moving 11 further puts b 7 past that edge, which leaves only the columns overlapping.
        b[2] += 11;
        assertEquals("narrower than a unit's box", 2, collide(game, 0, 111));
    }
}
