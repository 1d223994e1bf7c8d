/*
 * hideNotify moves play into scene 999, which holds across two painted frames until the left soft
 * key resumes scene 20.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SuspendTest {
    @Test
    public void hidingPausesAndTheLeftSoftKeyResumes() {
        final Game game = Game.inStage();
        game.canvas.hideNotify();
        assertEquals(999, game.scene());
        game.frames(2);
        assertEquals(999, game.scene());
        game.canvas.keyPressed(Game.SOFT_LEFT);
        assertEquals(20, game.scene());
    }
}
