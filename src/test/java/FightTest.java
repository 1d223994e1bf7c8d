/*
 * In a challenge game, shoots the first enemy (3 health) until it is gone for 500 points. It then
 * walks into the second walker for a 2-point hit and takes the health pickup back to 20. Finally
 * it quits through the pause menu's title row and checks the score was saved in record 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightTest {
    @Test
    public void shotsDestroyAnEnemyForPointsATouchHurtsAndAPickupHeals() {
        final Game game = Game.inChallengeStage();
        final short[][] units = game.units();
        final int[] scores = (int[]) game.get("scores");

        int health = units[1][4];
        game.shoot(1);
        game.waitFor("a hit", 5000, () -> units[1][4] < 3);
        // Each shoot call waits for one shot to be fired, so shots are fired until health reads 0.
        while (units[1][4] > 0) {
            game.shoot(1);
        }
        // Either units[1][0] becoming 1 or units[1][5] leaving 1 is accepted as the enemy gone.
        game.waitFor("destroyed", 5000, () -> units[1][0] == 1 || units[1][5] != 1);
        assertEquals(3, health);
        assertEquals(500, scores[0]);

        game.hold(Game.RIGHT, "the second walker touches the player", () -> units[0][4] < 20);
        assertEquals(18, units[0][4]);
        game.hold(Game.RIGHT, "the health pickup", () -> units[0][4] == 20);
        assertEquals(1, ((int[]) game.get("collected"))[3]);

        game.openPauseMenu();
        game.hold(Game.UP, "title row", () -> game.state()[23] == 4);
        game.hold(Game.FIRE, "asked", () -> game.scene() == 996);
        game.canvas.keyPressed(Game.SOFT_LEFT);
        assertEquals(5, game.scene());
        assertEquals(500, Game.record("rec", 4));
        // State 30 back at 0 puts the title cursor on the first item.
        assertTrue(game.state()[30] == 0);
    }
}
