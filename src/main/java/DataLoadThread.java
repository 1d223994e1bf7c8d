/**
 * Runs GameCanvas.checkPair with the two stored strings on its own thread and passes that result
 * to GameCanvas.setPaused for the same canvas.
 */
final class DataLoadThread extends Thread {
    private GameCanvas canvas;
    private final String first;
    private final String second;

    DataLoadThread(GameCanvas canvas, String first, String second) {
        this.canvas = canvas;
        this.first = first;
        this.second = second;
    }

    public final void run() {
        GameCanvas.setPaused(this.canvas, GameCanvas.checkPair(this.canvas, this.first, this.second));
    }
}
