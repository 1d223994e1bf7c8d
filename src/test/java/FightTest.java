import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightTest {
    @Test
    public void shotsDestroyAnEnemyForPointsATouchHurtsAndAPickupHeals() {
        final Game game = Game.atTitle();
        game.hold(Game.DOWN, "challenge", () -> game.state()[30] == 1);
        game.hold(Game.FIRE, "stage select", () -> game.scene() == 50 && game.state()[7] == 1);
        game.pick(0);
        game.land();
        final short[][] units = game.units();
        final int[] scores = (int[]) game.get("scores");

        int health = units[1][4];
        game.shoot(1);
        game.waitFor("a hit", 5000, () -> units[1][4] < 3);
        while (units[1][4] > 0) {
            game.shoot(1);
        }
        game.waitFor("destroyed", 5000, () -> units[1][0] == 1 || units[1][5] != 1);
        assertEquals(3, health);
        assertEquals(500, scores[0]);

        game.hold(Game.RIGHT, "the second walker touches the player", () -> units[0][4] < 20);
        assertEquals(18, units[0][4]);
        game.hold(Game.RIGHT, "the health pickup", () -> units[0][4] == 20);
        assertEquals(1, ((int[]) game.get("hitFlags"))[3]);

        game.canvas.keyPressed(Game.SOFT_LEFT);
        game.canvas.keyReleased(Game.SOFT_LEFT);
        game.waitFor("pause menu", 5000, () -> game.scene() == 180 && game.state()[7] == 1);
        game.hold(Game.UP, "title row", () -> game.state()[23] == 4);
        game.hold(Game.FIRE, "asked", () -> game.scene() == 996);
        game.canvas.keyPressed(Game.SOFT_LEFT);
        assertEquals(5, game.scene());
        assertEquals(500, Game.record("rec", 4));
        assertTrue(game.state()[30] == 0);
    }
}
