/*
 * Asks the platform, through the canvas's MIDlet, to open a fixed web address, then calls
 * notifyDestroyed in a finally block, and finally calls GameCanvas.clearLoading(canvas, false).
 */
import javax.microedition.io.ConnectionNotFoundException;

final class UrlOpenThread extends Thread {
    private GameCanvas canvas;

    UrlOpenThread(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        try {
            this.canvas.midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        } finally {
            this.canvas.midlet.notifyDestroyed();
        }

        GameCanvas.clearLoading(this.canvas, false);
    }
}
