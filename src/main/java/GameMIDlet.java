import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The class the phone starts: it builds the game canvas, reads the saved fee record and shows the
 * logos, which hand the display over to the canvas.
 */
public final class GameMIDlet extends MIDlet {
    public GameMIDlet() {
    }

    protected final void startApp() {
        if (Display.getDisplay(this).getCurrent() == null) {
            GameCanvas canvas = new GameCanvas(this);
            canvas.loadState();
            Display.getDisplay(this).setCurrent(new LogoCanvas(this, canvas));
        }
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }
}
