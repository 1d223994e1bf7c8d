/*
 * Drives the game through stage select and checks that once stage 2 has been picked, the saved fee
 * record holds true, false, 2. It then checks that picking stage 0 leads to scene 2000 instead of
 * play. A fresh Game.restart gives the same result, so the block outlives the running instance.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class TrialTest {
    @Test
    public void onlyTheFirstStagePickedPlaysEvenAfterARestart() throws Exception {
        final Game game = Game.atTitle();
        game.toStageSelect();
        game.pick(2);
        // A one-element array lets the lambda hand the record out, since locals captured by a
        // lambda must be effectively final.
        final byte[][] saved = new byte[1][];
        game.waitFor("trial saved", 5000, () -> {
            try {
                RecordStore fee = RecordStore.openRecordStore("feeRms", false);
                saved[0] = fee.getRecord(1);
                fee.closeRecordStore();
                // A missing store or record throws, and that counts as false, so the wait keeps
                // polling until the first byte reads 1.
                return saved[0][0] == 1;
            } catch (Exception e) {
                return false;
            }
        });
        // The record is read back in order as two booleans then the picked stage as a byte.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(saved[0]));
        assertTrue(in.readBoolean());
        assertFalse(in.readBoolean());
        assertEquals(2, in.readByte());
        game.land();

        game.backToStageSelect();
        game.pick(0);
        // With stage 2 already recorded, stage 0 goes to scene 2000 rather than into play.
        assertEquals(2000, game.scene());
        game.hold(Game.SOFT_RIGHT, "not paid", () -> game.dialogStep() == 6);
        game.hold(Game.SOFT_LEFT, "stage select", () -> game.scene() == 50);
        game.canvas.keyPressed(Game.SOFT_RIGHT);
        game.waitFor("title", 5000, () -> game.scene() == 5 && game.state()[7] == 1);
        game.canvas.keyPressed(Game.SOFT_RIGHT);
        game.canvas.keyPressed(Game.SOFT_RIGHT);

        // The new instance can only know about the earlier pick through the record store, not
        // through memory.
        Game again = Game.restart();
        again.waitScene(5);
        again.toStageSelect();
        again.pick(0);
        assertEquals(2000, again.scene());
    }
}
