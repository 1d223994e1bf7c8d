/*
 * Calls the private tile checks by reflection in stage 0's first room, indexing the map as row *
 * width + column with the width from state 53. isPassable gives 0 for ladder and ladder-top cells
 * and 1 for floor and open air. isGroundClear gives 0 over the spikes at x 0 and 1 over the floor
 * at x 40.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TileRulesTest {
    @Test
    public void laddersAreClimbableAndSpikesKill() {
        Game game = Game.inStage();
        int width = game.state()[53];
        Class[] one = {int.class};
        Class[] two = {int.class, int.class};
        // With width 40, row 13 column 20 is cell 13 * 40 + 20 = 540.
        assertEquals("ladder", 0, game.call("isPassable", one, new Object[] {13 * width + 20}));
        assertEquals("ladder top", 0, game.call("isPassable", one, new Object[] {11 * width + 20}));
        assertEquals("floor", 1, game.call("isPassable", one, new Object[] {16 * width + 20}));
        assertEquals("open air", 1, game.call("isPassable", one, new Object[] {13 * width + 5}));
        assertEquals("spikes", 0, game.call("isGroundClear", two, new Object[] {0, 104}));
        assertEquals("floor is safe", 1, game.call("isGroundClear", two, new Object[] {40, 104}));
    }
}
