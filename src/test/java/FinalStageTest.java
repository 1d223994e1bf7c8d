/*
 * Seeds record 5 with 0 and record 23 with 8, then continues the saved game. The centre stage is
 * played to room 56 and its boss, after which state 63 reads 9. The stage is then played again
 * through rooms 57 to 66, with a boss in each, until the ending (scene 200) hands back to the
 * title.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FinalStageTest {
    @Test
    public void theLastBossLeadsToTheEndingAndBackToTheTitle() {
        final Game game = Game.atTitle();
        Game.setRecord(5, 0);
        Game.setRecord(23, 8);
        game.hold(Game.FIRE, "start submenu", () -> game.state()[30] == 10);
        game.hold(Game.DOWN, "continue", () -> game.state()[30] == 11);
        game.hold(Game.FIRE, "stage select", () -> game.scene() == 50 && game.state()[7] == 1);
        game.hold(Game.FIRE, "the centre stage", () -> game.scene() == 60);
        game.waitFor("room 56", 20000, () -> game.state()[10] == 56);
        game.beatBoss();
        game.waitFor("stage select", 30000, () -> game.scene() == 50 && game.state()[7] == 1);
        assertEquals(9, game.state()[63]);

        game.hold(Game.FIRE, "the centre stage", () -> game.scene() == 60);
        game.waitFor("room 57", 20000, () -> game.state()[10] == 57 && game.scene() == 20);
        // Each pass walks right into the next room, checks its number, and beats that room's boss.
        for (int room = 58; room <= 66; room++) {
            game.walkToNextRoom();
            assertEquals(room, game.state()[10]);
            game.beatBoss();
            // In room 66 this wait passes at once, since the last boss leads on to the ending
            // rather than back to play.
            game.waitFor("the exit opens", 20000, () -> game.scene() == 20 || game.state()[10] == 66);
        }
        game.waitFor("the ending", 60000, () -> game.scene() == 200);
        game.hold(Game.FIRE, "the title", () -> game.scene() == 5);
    }
}
