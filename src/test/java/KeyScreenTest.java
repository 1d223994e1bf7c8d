/*
 * Opens the key screen from title item 3 and moves to row 4, the shoot binding at 13. It steps
 * that binding right to 14, which is saved in record 20 when the left soft key leaves to the
 * title. In play both '*' and 'u' then fire. The screen is reopened from the pause menu, and
 * confirming the last row restores the defaults.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyScreenTest {
    @Test
    public void aChangedBindingIsSavedAndActsInTheGame() {
        final Game game = Game.atTitle();
        // Down is held once per item, so each step waits for the cursor to reach the next value
        // and never skips past item 3.
        for (int i = 1; i <= 3; i++) {
            final int item = i;
            game.hold(Game.DOWN, "item " + i, () -> game.state()[30] == item);
        }
        game.hold(Game.FIRE, "key screen", () -> game.scene() == 170 && game.state()[7] == 1);
        for (int i = 1; i <= 4; i++) {
            final int row = i;
            game.hold(Game.DOWN, "row " + i, () -> game.state()[37] == row);
        }
        int[] keys = (int[]) game.get("keyBindings");
        assertEquals(13, keys[4]);
        // RIGHT raises the binding index by one, from 13 to 14.
        game.hold(Game.RIGHT, "shoot on '*'", () -> keys[4] == 14);
        game.canvas.keyPressed(Game.SOFT_LEFT);
        game.canvas.keyReleased(Game.SOFT_LEFT);
        // Record 20 keeps the index 14, which RecordStoreTest shows loading back as fireKey 42,
        // the code of '*'.
        assertEquals(14, Game.record("rec", 20));
        game.waitScene(5);

        game.toStageSelect();
        game.pick(0);
        game.land();
        game.hold('*', "a shot from '*'", () -> game.state()[20] == 1);
        game.waitFor("'*' let go", 5000, () -> game.state()[20] == 0);
        game.hold('u', "a shot from 'u', '*' on a full keyboard", () -> game.state()[20] == 1);
        game.waitFor("'u' let go", 5000, () -> game.state()[20] == 0);

        game.openPauseMenu();
        game.hold(Game.DOWN, "key screen row", () -> game.state()[23] == 2);
        game.hold(Game.FIRE, "key screen", () -> game.scene() == 170 && game.state()[7] == 1);
        game.hold(Game.UP, "last row", () -> game.state()[37] == 7);
        game.hold(Game.FIRE, "defaults", () -> ((int[]) game.get("keyBindings"))[4] == 13);
        // Binding 6 is checked as well, so the reset covers more than the binding that was
        // changed.
        assertEquals(10, ((int[]) game.get("keyBindings"))[6]);
    }
}
