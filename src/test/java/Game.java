import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Starts the game in MicroEmulator's headless host and watches it from outside. */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /** The default keys for shooting and jumping (records 20 and 21). */
    static final int SHOOT = '9', JUMP = '#';

    final MIDlet midlet;
    GameCanvas canvas;

    private Game(MIDlet midlet) {
        this.midlet = midlet;
    }

    /** Starts GameMIDlet as the phone does and waits for the canvas to follow the logos. */
    static Game start() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "320", "240", "GameMIDlet"});
        return running();
    }

    private static Game running() {
        final Game game = new Game(MIDletBridge.getCurrentMIDlet());
        game.waitFor("GameCanvas current", 30000, () -> current(game.midlet) instanceof GameCanvas);
        game.canvas = (GameCanvas) current(game.midlet);
        return game;
    }

    /** Starts the MIDlet again in the same host, with the same record stores, as a phone does. */
    static Game restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return running();
    }

    /** Starts the game and waits for the title menu (scene 5) to take input. */
    static Game atTitle() {
        Game game = start();
        game.waitScene(5);
        game.waitFor("title ready", 10000, () -> game.state()[7] == 1);
        return game;
    }

    /** From the title menu, starts a new story game and waits for stage select to take input. */
    void toStageSelect() {
        waitFor("title ready", 10000, () -> scene() == 5 && state()[7] == 1);
        hold(FIRE, "start submenu", () -> state()[30] == 10);
        hold(FIRE, "stage select", () -> scene() == 50);
        waitFor("stage select ready", 10000, () -> state()[7] == 1);
    }

    /** Moves the stage select cursor to cell (0-8, row by row) and confirms it. */
    void pick(final int cell) {
        while (state()[37] / 3 != cell / 3) {
            final int row = state()[37] / 3;
            hold(row < cell / 3 ? DOWN : UP, "cursor row", () -> state()[37] / 3 != row);
        }
        while (state()[37] != cell) {
            final int at = state()[37];
            hold(at < cell ? RIGHT : LEFT, "cursor", () -> state()[37] != at);
        }
        hold(FIRE, "stage picked", () -> scene() != 50);
    }

    /** Skips the stage intro and waits for the player to land and take control. */
    void land() {
        hold(FIRE, "stage loads", () -> scene() != 60);
        waitFor("play", 20000, () -> scene() == 20 && state()[67] == 0);
    }

    /** Starts a new story game in stage 0 and waits for play. */
    static Game inStage() {
        Game game = atTitle();
        game.toStageSelect();
        game.pick(0);
        game.land();
        return game;
    }

    /** Starts a challenge game in stage 0 and waits for play. */
    static Game inChallengeStage() {
        final Game game = atTitle();
        game.hold(DOWN, "challenge", () -> game.state()[30] == 1);
        game.hold(FIRE, "stage select", () -> game.scene() == 50 && game.state()[7] == 1);
        game.pick(0);
        game.land();
        return game;
    }

    /** From play, opens the pause menu with the left soft key and waits for it to take input. */
    void openPauseMenu() {
        canvas.keyPressed(SOFT_LEFT);
        canvas.keyReleased(SOFT_LEFT);
        waitFor("pause menu", 5000, () -> scene() == 180 && state()[7] == 1);
    }

    /** From play, waits for no shot in flight (the panel opens only then) and opens the weapon panel. */
    void openWeaponPanel() {
        waitFor("no shot in flight", 5000, () -> state()[21] == 0);
        canvas.keyPressed(SOFT_RIGHT);
        waitFor("weapon panel", 5000, () -> scene() == 80 && state()[7] == 1);
    }

    /** From play, leaves through the pause menu to stage select. */
    void backToStageSelect() {
        openPauseMenu();
        hold(UP, "stage select row", () -> state()[23] == 3);
        hold(FIRE, "stage select", () -> scene() == 50 && state()[7] == 1);
    }

    byte dialogStep() {
        return ((Byte) get("exitState")).byteValue();
    }

    /** Walks right until the room changes and waits for the next room to take the player. */
    void walkToNextRoom() {
        final int room = state()[10];
        canvas.keyPressed(RIGHT);
        try {
            waitFor("the next room", 60000, () -> state()[10] != room);
        } finally {
            canvas.keyReleased(RIGHT);
        }
    }

    /** Shoots the boss of this room, in each of its forms, until the room is won (scene 140). */
    void beatBoss() {
        long end = System.currentTimeMillis() + 120000;
        while (scene() != 140) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the boss still stands (scene " + scene() + ")");
            }
            if (scene() == 110) {
                hold(SHOOT, "shot fired", () -> state()[20] == 1 || scene() != 110);
            } else {
                pause();
            }
        }
    }

    short[][] units() {
        return (short[][]) get("units");
    }

    /** The player's x in map pixels. */
    int playerX() {
        return units()[0][2] + state()[55];
    }

    void shoot(final int times) {
        for (int i = 0; i < times; i++) {
            hold(SHOOT, "shot fired", () -> state()[20] == 1);
        }
    }

    static int record(String store, int id) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, false);
            byte[] data = rs.getRecord(id);
            rs.closeRecordStore();
            return Integer.parseInt(new String(data));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void setRecord(int id, int value) {
        try {
            RecordStore rs = RecordStore.openRecordStore("rec", false);
            byte[] data = Integer.toString(value).getBytes();
            rs.setRecord(id, data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    Object call(String name, Class[] types, Object[] args) {
        try {
            java.lang.reflect.Method m = GameCanvas.class.getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(canvas, args);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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
            pause();
        }
    }

    /** Waits until the canvas has painted n more frames (paint clears state[34] at its end). */
    void frames(int n) {
        for (int i = 0; i < n; i++) {
            state()[34] = 1;
            waitFor("a frame", 5000, () -> state()[34] == 0);
        }
    }

    void waitScene(final int scene) {
        waitFor("scene " + scene, 20000, () -> scene() == scene);
    }

    /** Holds a key until done holds, then lets it go; the press is made again while nothing comes of it. */
    void hold(int key, String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!done.getAsBoolean()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what + " (scene " + scene()
                            + ", step " + state()[7] + ")");
                }
                canvas.keyPressed(key);
                long again = System.currentTimeMillis() + 300;
                while (!done.getAsBoolean() && System.currentTimeMillis() < again) {
                    pause();
                }
            }
        } finally {
            canvas.keyReleased(key);
        }
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
