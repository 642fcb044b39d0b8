package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The program's frame: the single MIDlet, joined to the GameScreen canvas on the first start. A
 * game thread then flushes the queued keys, ticks the scene by the elapsed ms and repaints, once
 * per frame, until exitRequested is set; it keeps running while paused so the pause screen can
 * read its key in paint.
 */
public abstract class AppMidlet extends MIDlet implements SceneListener, Runnable {
    /**
     * Stays null until the first startApp, and startApp uses it to tell a first start from a
     * resume.
     */
    private static AppMidlet instance;
    /** Display and screen handed to the leaderboard screen. */
    public static Display display;
    public static Displayable gameCanvas;
    public boolean exitRequested;
    private Thread thread;
    private long lastFrame;
    private int frameDelta;

    public static AppMidlet getInstance() {
        return instance;
    }

    /**
     * Runs before every record or resource access; nothing needs preparing on this host.
     */
    public static void prepareIo() {
    }

    public static void show(Displayable d) {
        Display.getDisplay(instance).setCurrent(d);
    }

    /**
     * Asks the phone to open the link; the caller exits by itself afterwards.
     */
    public static void openLink(String url) {
        try {
            // If the phone cannot handle the link, nothing is opened and no error reaches the
            // caller.
            instance.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
        }
    }

    /**
     * The first call sets everything up and starts the game thread; later calls only resume.
     * Both show the canvas through resumeApp, which swallows the showNotify that follows, since
     * showNotify calls startApp again.
     */
    protected void startApp() {
        if (instance != null) {
            GameScreen.resumeApp(false);
            return;
        }
        instance = this;
        // attach creates the canvas, which loadStrings needs to find the resources.
        GameScreen.attach(this);
        GameScreen.loadStrings();
        display = Display.getDisplay(this);
        gameCanvas = GameScreen.instance;
        GameScreen.resumeApp(false);
        thread = new Thread(this);
        thread.start();
    }

    /**
     * The game thread is left running; event 1 makes the scene show the pause screen.
     */
    protected void pauseApp() {
        // Keys are released and the music stopped before event 1 goes to the scene.
        GameScreen.releaseKeys(0);
        GameScreen.stopMusic();
        sendEvent(1);
    }

    protected void destroyApp(boolean unconditional) {
        // Clearing the field stops the game thread's loop at its next check. It does not interrupt
        // the thread.
        thread = null;
        GameScreen.stopMusic();
        notifyDestroyed();
    }

    /**
     * Frames are at least 20 ms apart; a slow frame simply passes a larger delta.
     */
    public void run() {
        lastFrame = System.currentTimeMillis();
        // The loop runs only while this field names the running thread, so clearing it in
        // destroyApp ends the loop at its next check.
        while (thread == Thread.currentThread()) {
            long now = System.currentTimeMillis();
            // lastFrame is set just before the loop, so the first delta is close to zero.
            frameDelta = (int) (now - lastFrame);
            lastFrame = now;
            GameScreen.flushKeys();
            tick(frameDelta);
            GameScreen.forceRepaint();
            // Exit is checked after the repaint, so the last ticked state is drawn before the app
            // is destroyed.
            if (exitRequested) {
                destroyApp(true);
                return;
            }
            // The sleep fills out the rest of a 20 ms frame: a 15 ms frame sleeps 5. A frame over
            // 20 ms still sleeps 1 ms before the next one.
            long rest = 20 - (System.currentTimeMillis() - now);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    public void handleKey(int code, int type) {
        onPointer(code, type);
    }

    public void paintGame(Graphics g) {
        paint(g);
    }

    public void sendEvent(int event) {
        onKey(event);
    }

    public int getFrameDelta() {
        return frameDelta;
    }

    /**
     * Forgets the time spent so far, so a long load does not show up as one huge delta.
     */
    public void resetFrameTimer() {
        lastFrame = System.currentTimeMillis();
    }

    /**
     * Marks activity; nothing on this host dims or sleeps when idle.
     */
    public void resetIdle() {
    }

    /**
     * Runs once, when the boot loading ends.
     */
    protected void onLoaded() {
    }
}
