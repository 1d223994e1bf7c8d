import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game in MicroEmulator's headless host and watches it from outside. */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    final MIDlet midlet;
    GameCanvas canvas;

    private Game(MIDlet midlet) {
        this.midlet = midlet;
    }

    /** Starts GameMIDlet as the phone does and waits for the canvas to follow the logos. */
    static Game start() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "320", "240", "GameMIDlet"});
        final Game game = new Game(MIDletBridge.getCurrentMIDlet());
        game.waitFor("GameCanvas current", 30000, () -> current(game.midlet) instanceof GameCanvas);
        game.canvas = (GameCanvas) current(game.midlet);
        return game;
    }

    /** Starts the game and waits for the title menu (scene 5) to take input. */
    static Game atTitle() {
        Game game = start();
        game.waitScene(5);
        game.waitFor("title ready", 10000, () -> game.state()[7] == 1);
        return game;
    }

    static Displayable current(MIDlet midlet) {
        return Display.getDisplay(midlet).getCurrent();
    }

    int[] state() {
        return (int[]) get("state");
    }

    int scene() {
        return state()[4];
    }

    Object get(String name) {
        try {
            Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(canvas);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    void waitFor(String what, long millis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what
                        + (canvas == null ? "" : " (scene " + scene() + ", step " + state()[7] + ")"));
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    void waitScene(final int scene) {
        waitFor("scene " + scene, 10000, () -> scene() == scene);
    }

    /** Holds a key until done holds, then lets it go. */
    void hold(int key, String what, BooleanSupplier done) {
        canvas.keyPressed(key);
        try {
            waitFor(what, 10000, done);
        } finally {
            canvas.keyReleased(key);
        }
    }
}
