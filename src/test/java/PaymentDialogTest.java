/*
 * Drives the fee dialog (scene 2000), where send confirms twice with the left soft key, moving the
 * dialog step to 4 and then to 0. Tests that two confirmed sends unlock every stage and that
 * backing out reports the fee as unpaid. Tests that bouncing on the pad uses up weapon 10's energy
 * and that a confirmed send refills it.
 */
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
        // The static active flag is awaited before landing, as it is set once stage 0 is picked.
        game.waitFor("trial marked", 5000, () -> GameCanvas.active);
        game.land();
        game.backToStageSelect();
        game.pick(1);
        // After the trial, picking stage 1 opens the dialog at step 3 instead of loading the
        // stage.
        assertEquals(2000, game.scene());
        assertEquals(3, game.dialogStep());

        game.hold(Game.SOFT_RIGHT, "payment not complete", () -> game.dialogStep() == 6);
        game.hold(Game.SOFT_RIGHT, "back to the offer", () -> game.dialogStep() == 3);

        send(game);
        game.hold(Game.SOFT_LEFT, "one of two sent", () -> game.dialogStep() == 5);
        // One send leaves coins2 at 1 and debugMode off, so a second round through the offer is
        // needed.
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

    @Test
    public void bouncingOnThePadUsesUpWeaponTenAndAConfirmedSendRefillsIt() {
        final Game game = Game.inStage();
        final short[][] units = game.units();
        final int[] ammo = (int[]) game.get("ammo");
        // Shoots until units[1][5] leaves 1, which clears the first enemy before the weapon
        // switch.
        while (units[1][5] == 1) {
            game.shoot(1);
        }
        game.openWeaponPanel();
        game.hold(Game.UP, "weapon 10", () -> game.state()[24] == 10);
        game.hold(Game.FIRE, "back to play", () -> game.scene() == 20);

        // Each pass waits on the floor (y 96) with no pad (state 66 at 0) and fires to place a
        // pad, a unit of type 70 also at y 96. Walking into the pad must cost 12. If the energy
        // starts at 80, as the refill leaves it, seven bounces give 80 - 7 * 12 = -4, the first
        // negative value.
        while (ammo[10] >= 0) {
            game.waitFor("on the floor, no pad", 10000, () -> game.state()[66] == 0 && units[0][3] == 96
                    && (Integer) game.get("jumpPhase") == 0);
            game.shoot(1);
            game.waitFor("the pad stands", 5000, () -> game.state()[66] != 0 && units[game.state()[66]][0] == 70);
            assertEquals(96, units[game.state()[66]][3]);
            final int before = ammo[10];
            game.hold(Game.RIGHT, "a bounce", () -> ammo[10] < before);
            assertEquals(before - 12, ammo[10]);
        }
        assertEquals(-4, ammo[10]);

        // With the energy below zero, firing weapon 10 opens the energy offer instead of a shot.
        game.hold(Game.SHOOT, "the weapon-energy offer", () -> game.scene() == 2000);
        assertEquals(3, game.dialogStep());
        send(game);
        game.hold(Game.SOFT_LEFT, "play", () -> game.scene() == 20);
        assertEquals(80, ammo[10]);
    }
}
