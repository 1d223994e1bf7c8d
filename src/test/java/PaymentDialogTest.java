import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PaymentDialogTest {
    private static void send(final Game game) {
        game.hold(Game.SOFT_LEFT, "asked to confirm", () -> game.dialogStep() == 4);
        game.hold(Game.SOFT_LEFT, "sent", () -> game.dialogStep() == 0);
    }

    @Test
    public void twoConfirmedSendsOpenEveryStageAndBackSaysUnpaid() {
        final Game game = Game.atTitle();
        game.toStageSelect();
        game.pick(0);
        game.waitFor("trial marked", 5000, () -> GameCanvas.active);
        game.land();
        game.backToStageSelect();
        game.pick(1);
        assertEquals(2000, game.scene());
        assertEquals(3, game.dialogStep());

        game.hold(Game.SOFT_RIGHT, "payment not complete", () -> game.dialogStep() == 6);
        game.hold(Game.SOFT_RIGHT, "back to the offer", () -> game.dialogStep() == 3);

        send(game);
        game.hold(Game.SOFT_LEFT, "one of two sent", () -> game.dialogStep() == 5);
        assertEquals(1, game.canvas.coins2);
        assertFalse(GameCanvas.debugMode);
        game.hold(Game.SOFT_LEFT, "offer again", () -> game.dialogStep() == 3);
        send(game);
        game.hold(Game.SOFT_LEFT, "stage select", () -> game.scene() == 50);
        assertEquals(2, game.canvas.coins2);
        assertTrue(GameCanvas.debugMode);

        game.waitFor("stage select ready", 5000, () -> game.state()[7] == 1);
        game.pick(1);
        assertEquals(60, game.scene());
    }
}
