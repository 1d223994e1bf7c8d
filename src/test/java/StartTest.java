import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void logosHandOverToTheCanvas() {
        Game game = Game.start();
        assertTrue(Game.current(game.midlet) instanceof GameCanvas);
    }
}
