package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The scene the frame drives: one tick per frame with the elapsed ms, the paint of that frame,
 * queued keys as (key code, key type) and lifecycle events from AppMidlet.sendEvent.
 */
public interface SceneListener {
    void tick(int delta);

    void paint(Graphics g);

    /**
     * Despite the name this takes keys: type 0 press, 1 release, 2 repeat, 3 soft key (code is
     * then the soft-key id).
     */
    void onPointer(int code, int type);

    /**
     * Lifecycle events arrive here, never through onPointer.
     */
    void onKey(int event);
}
