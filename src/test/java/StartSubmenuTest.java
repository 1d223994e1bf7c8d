/*
 * Tests the three start paths to stage select. New game sets state 46 to the seeded 3068.
 * Continue, after records 5, 6 and 23 are written, loads them into states 46, 16 and 63. Challenge
 * leaves the cursor on item 1 and state 46 at 3068.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartSubmenuTest {
    @Test
    public void newGameContinueAndChallengeReachStageSelect() {
        final Game game = Game.atTitle();
        game.toStageSelect();
        assertEquals(3068, game.state()[46]);
        assertEquals(10, game.state()[30]);

        // The challenge path later still shows 3068 after record 5 is set to 3064, so only
        // continue reads these records.
        Game.setRecord(5, 3064);
        Game.setRecord(6, 2);
        Game.setRecord(23, 1);
        // The right soft key leaves stage select for the title, where the menu is reopened for the
        // next path.
        game.canvas.keyPressed(Game.SOFT_RIGHT);
        game.waitFor("title", 5000, () -> game.scene() == 5 && game.state()[7] == 1);
        game.hold(Game.FIRE, "start submenu", () -> game.state()[30] == 10);
        game.hold(Game.DOWN, "continue", () -> game.state()[30] == 11);
        game.hold(Game.FIRE, "stage select", () -> game.scene() == 50);
        assertEquals(3064, game.state()[46]);
        assertEquals(2, game.state()[16]);
        assertEquals(1, game.state()[63]);

        game.canvas.keyPressed(Game.SOFT_RIGHT);
        game.waitFor("title", 5000, () -> game.scene() == 5 && game.state()[7] == 1);
        game.hold(Game.DOWN, "challenge", () -> game.state()[30] == 1);
        game.hold(Game.FIRE, "stage select", () -> game.scene() == 50);
        assertEquals(1, game.state()[30]);
        assertEquals(3068, game.state()[46]);
    }
}
