/*
 * Game.start returns only after the logos hand the display to GameCanvas. Once the loader reaches
 * the title, the test checks 86 labels, loaded raw data, 120 in state 15 and entity type rows of
 * 24 values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void logosHandOverToTheCanvasWhoseLoaderReachesTheTitle() {
        Game game = Game.start();
        assertTrue(Game.current(game.midlet) instanceof GameCanvas);
        game.waitScene(5);
        assertEquals(86, ((String[]) game.get("labels")).length);
        assertNotNull(game.get("rawData"));
        assertEquals(120, game.state()[15]);
        assertEquals(24, ((short[][]) game.get("entityTypes"))[0].length);
    }
}
