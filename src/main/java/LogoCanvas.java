/*
 * Shows three full-screen logo images in turn, then hands the display to a game canvas. The
 * constructor loads the first image and starts a thread on run(), which requests a repaint every
 * 50 ms; paint advances animCounter, and run compares it with logoFrames to load the next image.
 * After the third image, run stops its loop, starts the game canvas's thread, clears showing and
 * makes that canvas current. The two threads share currentLogo, animCounter and logoImage without
 * locking.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class LogoCanvas extends Canvas implements Runnable {
    /**
     * Index of the image on screen, 0 to 2, advanced only by run().
     */
    private byte currentLogo;
    private Image logoImage = null;
    /**
     * Counts paints, not loop passes, since only paint increments it; a byte is enough because it
     * is reset once past 35.
     */
    private byte animCounter;
    /**
     * An image stays until the counter exceeds 35, so at least 36 paints, about 1.8 seconds at one
     * paint per 50 ms pass.
     */
    private byte logoFrames = 35;
    /**
     * Fixed layout size used for clearing and centring, whatever the real canvas size is.
     */
    private int screenWidth = 320;
    private int screenHeight = 240;
    private GameCanvas nextCanvas = null;
    private MIDlet midlet = null;
    private Thread animThread = null;
    private boolean isRunning = false;
    /**
     * Public flag that stays true until run() passes control to the next canvas.
     */
    public boolean showing = false;

    public LogoCanvas(MIDlet midlet, GameCanvas nextCanvas) {
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.nextCanvas = nextCanvas;
        this.currentLogo = 0;
        // On a load failure loadLogo returns null, and paint then draws nothing.
        this.logoImage = loadLogo("logo0.png");
        this.isRunning = true;
        this.showing = true;
        this.animThread = new Thread(this);
        this.animThread.start();
    }

    private static Image loadLogo(String name) {
        Image image = null;

        try {
            image = Image.createImage("/logo/"+name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return image;
    }

    public final void paint(Graphics g) {
        g.setColor(16749312);
        ++this.animCounter;
        // With no image loaded, the screen is not cleared and the counter still advances.
        if(this.logoImage != null) {
            switch(this.currentLogo) {
                case 0:
                    g.setColor(16777215);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    // The logo is centred on the fixed 320x240 size rather than the real canvas
                    // size.
                    g.drawImage(this.logoImage, this.screenWidth >> 1, this.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    return;
                case 1:
                    g.setColor(16777215);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    g.drawImage(this.logoImage, this.screenWidth >> 1, this.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    return;
                case 2:
                    g.setColor(16777215);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    g.drawImage(this.logoImage, this.screenWidth >> 1, this.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    return;
                default:
                    return;
            }
        }
    }

    // Shows each logo for a number of painted frames, then hands the display to the game canvas.
    public final void run() {
        // The outer loop never repeats: once the inner loop ends, the method returns and the
        // thread finishes.
        while(true) {
            while(this.isRunning) {
                try {
                    switch(this.currentLogo) {
                        case 0:
                            if(this.animCounter > this.logoFrames) {
                                this.logoImage = null;
                                this.logoImage = loadLogo("logo1.png");
                                ++this.currentLogo;
                                this.animCounter = 0;
                            }
                            break;
                        case 1:
                            if(this.animCounter > this.logoFrames) {
                                this.logoImage = null;
                                this.logoImage = loadLogo("logo2.png");
                                ++this.currentLogo;
                                this.animCounter = 0;
                            }
                            break;
                        case 2:
                            if(this.animCounter > this.logoFrames) {
                                this.logoImage = null;
                                // Ending the loop here still lets this pass repaint and sleep once
                                // more before the thread exits.
                                this.isRunning = false;
                                Thread.yield();
                                this.animThread = null;
                                System.gc();
                                // The game canvas's thread is started before it becomes the
                                // current displayable.
                                this.nextCanvas.startThread();
                                this.showing = false;
                                Display.getDisplay(this.midlet).setCurrent(this.nextCanvas);
                            }
                    }

                    // repaint only queues a paint, so the counter moves on the display thread, not
                    // here.
                    this.repaint();
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return;
        }
    }
}
