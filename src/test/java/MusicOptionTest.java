/*
 * On the title's music item (scene 1001), each left soft key flips state 31 between 0 and 1 and
 * saves it in record 7 at once. The right soft key returns to the title.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MusicOptionTest {
    @Test
    public void leftSoftKeySwitchesTheMusicAndSavesIt() {
        final Game game = Game.atTitle();
        game.hold(Game.DOWN, "item 1", () -> game.state()[30] == 1);
        game.hold(Game.DOWN, "item 2", () -> game.state()[30] == 2);
        game.hold(Game.FIRE, "music option", () -> game.scene() == 1001);
        int before = game.state()[31];
        game.canvas.keyPressed(Game.SOFT_LEFT);
        game.canvas.keyReleased(Game.SOFT_LEFT);
        // 1 - before turns 0 into 1 and 1 into 0, so the check holds whichever value the game
        // started with.
        assertEquals(1 - before, game.state()[31]);
        assertEquals(1 - before, Game.record("rec", 7));
        game.canvas.keyPressed(Game.SOFT_LEFT);
        game.canvas.keyReleased(Game.SOFT_LEFT);
        assertEquals(before, Game.record("rec", 7));
        game.canvas.keyPressed(Game.SOFT_RIGHT);
        assertEquals(5, game.scene());
    }
}
