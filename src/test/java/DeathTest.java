/*
 * Walks the player left onto the spikes until health (units[0][4]) reaches 0. In a story game, a
 * revive offer opens with menuSubState 1 and dialog step 3. In a challenge game, the lives in
 * state 8 drop from 2 to 1 and room 0 restarts.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DeathTest {
    @Test
    public void inTheStoryGameDeathOffersARevive() {
        final Game game = Game.inStage();
        game.hold(Game.LEFT, "onto the spikes", () -> game.units()[0][4] == 0);
        game.waitScene(2000);
        assertEquals(1, ((Byte) game.get("menuSubState")).byteValue());
        assertEquals(3, game.dialogStep());
    }

    @Test
    public void inTheChallengeGameTheRoomRestartsWithOneLifeLess() {
        final Game game = Game.inChallengeStage();
        assertEquals(2, game.state()[8]);
        game.hold(Game.LEFT, "onto the spikes", () -> game.units()[0][4] == 0);
        // Health refilled to 20 marks the restart, which puts the player back at x 40.
        game.waitFor("restart", 10000, () -> game.units()[0][4] == 20);
        assertEquals(1, game.state()[8]);
        assertEquals(0, game.state()[10]);
        assertEquals(40, game.units()[0][2]);
    }
}
