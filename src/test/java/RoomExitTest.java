/*
 * Walks out of room 0, whose map width in state 53 is 40, into room 1. There the width is 17, the
 * first map byte is 240 and the player is at x 0, and in the scene 100 that follows, units[6][5]
 * is 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RoomExitTest {
    @Test
    public void theRightExitLoadsTheNextRoom() {
        final Game game = Game.inStage();
        assertEquals(40, game.state()[53]);
        game.walkToNextRoom();
        assertEquals(1, game.state()[10]);
        assertEquals(17, game.state()[53]);
        assertEquals(240, ((byte[]) game.get("levelMap"))[0] & 0xff);
        assertEquals(0, game.units()[0][2]);
        game.waitScene(100);
        assertEquals(1, game.units()[6][5]);
    }
}
