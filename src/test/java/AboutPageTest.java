/*
 * Opens the about page (scene 997) from title item 4, holds down for three painted frames and
 * checks the scroll offset stops at aboutScrollMax. It then checks that the right soft key returns
 * to the title (scene 5).
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AboutPageTest {
    @Test
    public void downScrollsNoFurtherThanTheEnd() {
        final Game game = Game.atTitle();
        game.hold(Game.UP, "about item", () -> game.state()[30] == 4);
        game.hold(Game.FIRE, "about page", () -> game.scene() == 997);
        final TextPages pages = (TextPages) game.get("textPages");
        game.canvas.keyPressed(Game.DOWN);
        game.frames(3);
        game.canvas.keyReleased(Game.DOWN);
        assertEquals(pages.aboutScrollMax, pages.scrollOffset);
        game.canvas.keyPressed(Game.SOFT_RIGHT);
        assertEquals(5, game.scene());
    }
}
