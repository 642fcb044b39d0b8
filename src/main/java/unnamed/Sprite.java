package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays one animation of a set at a time: update moves the time through the frames of the
 * selected animation, which then loops or stops on its last frame. An empty (null) slot of the
 * set draws nothing.
 */
public final class Sprite {
    private Animation[] animations;
    private Animation current;
    private int animation;
    private int time;
    // the span of the animation that plays, in ms
    private int start;
    private int end;
    private boolean looping;

    public Sprite(Animation[] animations, boolean loop) {
        this.animations = animations;
        setFrame(0, loop ? -1 : 1, true);
    }

    /**
     * Selects an animation. A negative loop count loops it; any other plays it once. Restart sets
     * the time back to its start.
     */
    public final void setFrame(int animation, int loops, boolean restart) {
        this.animation = animation;
        this.current = this.animations[animation];
        this.looping = loops < 0;
        this.start = 0;
        this.end = this.current == null ? 0 : this.current.getDuration();
        if (restart) {
            this.time = 0;
        }
    }

    /**
     * Plays only frames first to last (inclusive) of the current animation.
     */
    public final void setRange(int first, int last, boolean restart) {
        this.start = this.current.getStart(first);
        this.end = this.current.getStart(last + 1);
        if (restart) {
            this.time = this.start;
        }
    }

    public final void setLooping(boolean loop) {
        this.looping = loop;
    }

    public final void update(int ms) {
        this.time += ms;
        if (this.time >= this.end) {
            this.time = this.looping && this.end > this.start
                    ? this.start + (this.time - this.start) % (this.end - this.start)
                    : this.end;
        }
    }

    public final boolean isFinished() {
        return !this.looping && this.time >= this.end;
    }

    public final void setTime(int ms) {
        this.time = ms;
        update(0);
    }

    public final int getDuration() {
        return this.end - this.start;
    }

    /**
     * Shows frame n of the current animation.
     */
    public final void setFrame(int n) {
        this.time = this.current.getStart(n);
    }

    /**
     * The index of the current animation.
     */
    public final int getFrame() {
        return this.animation;
    }

    public final int getFrameCount() {
        return this.current.getFrameCount();
    }

    public final int getWidth() {
        return this.current.getWidth();
    }

    public final int getHeight() {
        return this.current.getHeight();
    }

    public final int getAnchorX() {
        return this.current.getPivotX();
    }

    public final int getAnchorY() {
        return this.current.getPivotY();
    }

    public final Animation getBounds() {
        return this.current;
    }

    public final Bounds getFrameBounds(int id) {
        return this.current.getFrame(this.time).findFrame(id);
    }

    /**
     * Draws the current frame with its pivot at (x, y). A null g draws on the Graphics the painter
     * already holds, as a sprite inside another sprite's frame does.
     */
    public final void paint(Graphics g, int x, int y) {
        if (this.current != null) {
            if (g != null) {
                GameScreen.getPainter().setGraphics(g);
            }
            this.current.getFrame(this.time).draw(x, y, this.time);
        }
    }

    /**
     * A new player over the same animations, at the start of the current one.
     */
    public final Sprite copy() {
        Sprite sprite = new Sprite(this.animations, this.looping);
        sprite.setFrame(this.animation, this.looping ? -1 : 1, true);
        return sprite;
    }

    public final void release() {
        this.animations = null;
        this.current = null;
    }
}
