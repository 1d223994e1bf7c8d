/*
 * Plays a stage to check two weapon-panel effects. Picking weapon 10 changes the first pixel of
 * images[1], and picking slot 1 brings units[0][4] back up to 20.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class WeaponPanelTest {
    private static int colour(Game game) {
        // Samples the single pixel at (0,0) of images[1] as one ARGB int.
        int[] pixel = new int[1];
        ((Image[]) game.get("images"))[1].getRGB(pixel, 0, 1, 0, 0, 1, 1);
        return pixel[0];
    }

    @Test
    public void anotherWeaponChangesThePaletteAndATankRefillsHealth() {
        final Game game = Game.inStage();
        final short[][] units = game.units();
        game.hold(Game.RIGHT, "the energy tank", () -> game.state()[16] == 1);
        // Waits for units[0][4] to drop below 20, so the later refill has something to prove.
        game.waitFor("a touch", 20000, () -> units[0][4] < 20);
        int plain = colour(game);

        game.openWeaponPanel();
        game.hold(Game.UP, "weapon 10", () -> game.state()[24] == 10);
        game.hold(Game.FIRE, "back to play", () -> game.scene() == 20);
        // One frame lets the new palette take effect before the pixel is sampled again.
        game.frames(1);
        assertNotEquals(plain, colour(game));

        game.openWeaponPanel();
        game.hold(Game.LEFT, "the tank slot", () -> game.state()[24] == 1);
        // state()[16] falls back to 0 once the tank has been used.
        game.hold(Game.FIRE, "refilling", () -> game.state()[16] == 0);
        game.waitFor("refilled", 5000, () -> units[0][4] == 20 && game.state()[7] == 1);
        assertEquals(20, units[0][4]);
    }
}
