/*
 * Walks from stage 0 into the boss room and waits for the boss bar in state 38 to fill to 20.
 * After the boss is beaten, it checks the saved progress in state and in store "rec".
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BossTest {
    @Test
    public void theBeatenBossGivesAWeaponAndTheStageIsSavedAsDone() {
        final Game game = Game.inStage();
        game.walkToNextRoom();
        game.waitFor("the boss bar fills", 20000, () -> game.state()[38] == 20);
        game.beatBoss();
        game.waitScene(120);
        // Bit 4 of state 46 is cleared while state 63 counts 1 stage done.
        assertEquals(0, game.state()[46] & 4);
        assertEquals(1, game.state()[63]);
        game.waitFor("stage select", 20000, () -> game.scene() == 50 && game.state()[7] == 1);
        // The seeded 3068 with bit 4 cleared gives 3068 - 4 = 3064.
        assertEquals(3064, Game.record("rec", 5));
        assertEquals(1, Game.record("rec", 23));
    }
}
