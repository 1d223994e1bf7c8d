import javax.microedition.io.ConnectionNotFoundException;

final class UrlOpenThread extends Thread {
    private GameCanvas midlet;

    UrlOpenThread(GameCanvas canvas) {
        this.midlet = canvas;
    }

    public final void run() {
        try {
            this.midlet.midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The MIDlet exits whether or not the request threw.
            this.midlet.midlet.notifyDestroyed();
        }

        GameCanvas.clearLoading(this.midlet, false);
    }
}
