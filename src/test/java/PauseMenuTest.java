/*
 * Drives the pause menu. Right switches the sound and saves it in record 7. The key screen row
 * opens scene 170, whose right soft key goes back to the menu and then to play. The stage select
 * row leads to a fresh stage 0. The title row asks first (scene 996): right cancels back to 180,
 * and left goes to the title.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseMenuTest {
    @Test
    public void soundKeysStageSelectAndTitle() {
        final Game game = Game.inStage();
        game.openPauseMenu();
        final int sound = game.state()[31];
        game.hold(Game.RIGHT, "sound switched", () -> game.state()[31] != sound);
        // The saved value is polled rather than read at once, so a save landing shortly after the
        // switch still passes.
        game.waitFor("sound saved", 5000, () -> Game.record("rec", 7) == game.state()[31]);
        assertEquals(game.state()[31], Game.record("rec", 7));

        game.hold(Game.DOWN, "key screen row", () -> game.state()[23] == 2);
        game.hold(Game.FIRE, "key screen", () -> game.scene() == 170);
        game.canvas.keyPressed(Game.SOFT_RIGHT);
        game.waitFor("pause menu again", 5000, () -> game.scene() == 180);
        game.canvas.keyPressed(Game.SOFT_RIGHT);
        game.waitFor("play again", 5000, () -> game.scene() == 20);

        game.backToStageSelect();
        game.pick(0);
        game.land();
        game.openPauseMenu();
        game.hold(Game.UP, "title row", () -> game.state()[23] == 4);
        game.hold(Game.FIRE, "asked", () -> game.scene() == 996);
        game.canvas.keyPressed(Game.SOFT_RIGHT);
        assertEquals(180, game.scene());
        game.hold(Game.FIRE, "asked again", () -> game.scene() == 996);
        game.canvas.keyPressed(Game.SOFT_LEFT);
        assertEquals(5, game.scene());
    }
}
