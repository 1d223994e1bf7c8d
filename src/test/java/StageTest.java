/*
 * Picks stage 0 and follows it through loading (scene 60) and the drop-in (70) to play (20), with
 * the player at y 96. A shot then shows up as a type-10 unit and the type 101/102 enemy in slot 1
 * is shot away. Finally a jump rises above y 90 and lands again, walking right scrolls the map,
 * and up on a ladder sets climbMode.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageTest {
    @Test
    public void thePlayerWalksScrollsJumpsClimbsAndFires() {
        final Game game = Game.atTitle();
        game.toStageSelect();
        game.pick(0);
        game.waitScene(60);
        game.waitFor("drop-in", 20000, () -> game.scene() == 70);
        game.waitFor("landed", 10000, () -> game.scene() == 20);
        final short[][] units = game.units();
        assertEquals(96, units[0][3]);

        game.shoot(1);
        boolean shot = false;
        for (int i = 1; i < units.length; i++) {
            shot |= units[i][5] == 1 && units[i][0] == 10;
        }
        assertTrue(shot);
        while (units[1][0] == 101 || units[1][0] == 102) {
            game.shoot(1);
        }

        game.hold(Game.JUMP, "rising", () -> units[0][3] < 90);
        game.waitFor("landed again", 5000, () -> units[0][3] == 96 && (Integer) game.get("jumpPhase") == 0);

        // playerX adds the scroll offset in state 55 to the screen x, so once scrolling has begun
        // the screen x is expected to rest at 56.
        game.hold(Game.RIGHT, "the map scrolls", () -> game.state()[55] > 0 && game.playerX() >= 150);
        assertEquals(56, units[0][2]);
        game.hold(Game.UP, "climbing", () -> units[0][3] < 88);
        assertEquals(1, game.get("climbMode"));
    }
}
