/*
 * Checks that the first start seeds store "rec" with 23 records, with record 5 at 3068 and record
 * 20 at 13. It then writes record 4 as 1200 and record 20 as 14, quits with two right soft keys
 * and restarts in the same host. The count stays 23, and the written values load back as scores[1]
 * and fireKey 42.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RecordStoreTest {
    @Test
    public void theStoreIsSeededOnceAndReadBackOnTheNextStart() throws Exception {
        final Game game = Game.atTitle();
        RecordStore rs = RecordStore.openRecordStore("rec", false);
        assertEquals(23, rs.getNumRecords());
        rs.closeRecordStore();
        assertEquals(3068, Game.record("rec", 5));
        assertEquals(13, Game.record("rec", 20));

        Game.setRecord(4, 1200);
        Game.setRecord(20, 14);
        game.canvas.keyPressed(Game.SOFT_RIGHT);
        game.canvas.keyPressed(Game.SOFT_RIGHT);
        Game again = Game.restart();
        again.waitFor("title", 20000, () -> again.scene() == 5 && again.state()[7] == 1);
        rs = RecordStore.openRecordStore("rec", false);
        assertEquals(23, rs.getNumRecords());
        rs.closeRecordStore();
        assertEquals(1200, ((int[]) again.get("scores"))[1]);
        assertEquals(42, again.get("fireKey"));
    }
}
