/*
 * Checks that the title cursor wraps both ways over items 0 to 4. The start submenu (10 to 12)
 * also wraps, and FIRE on its last item returns to the top level. The right soft key asks before
 * quitting (scene 998) and the left soft key cancels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TitleMenuTest {
    @Test
    public void cursorWrapsAndQuittingAsksFirst() {
        final Game game = Game.atTitle();
        game.hold(Game.UP, "wrap to the last item", () -> game.state()[30] == 4);
        game.hold(Game.DOWN, "wrap to the first item", () -> game.state()[30] == 0);
        game.hold(Game.FIRE, "start submenu", () -> game.state()[30] == 10);
        game.hold(Game.UP, "submenu wraps", () -> game.state()[30] == 12);
        game.hold(Game.FIRE, "back to the top level", () -> game.state()[30] == 0);

        game.canvas.keyPressed(Game.SOFT_RIGHT);
        game.canvas.keyReleased(Game.SOFT_RIGHT);
        assertEquals(998, game.scene());
        game.canvas.keyPressed(Game.SOFT_LEFT);
        game.canvas.keyReleased(Game.SOFT_LEFT);
        assertEquals(5, game.scene());

        // Two right soft keys, one to ask and one to confirm, end the MIDlet.
        game.canvas.keyPressed(Game.SOFT_RIGHT);
        game.canvas.keyPressed(Game.SOFT_RIGHT);
        // A null context for the MIDlet is taken as the quit having gone through.
        assertNull(MIDletBridge.getMIDletContext(game.midlet));
    }
}
