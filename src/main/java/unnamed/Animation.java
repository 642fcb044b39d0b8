package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One animation of a sprite, read from a sprite chunk (see ResourceLoader): the pivot its frames
 * are drawn around, the box they cover (from -pivot, width x height) and the frames, each shown
 * for its own number of ms.
 */
public final class Animation {
    private int pivotX;
    private int pivotY;
    private int width;
    private int height;
    private SpriteFrames[] frames;
    // ends[i] is the time in ms at which frame i gives way to the next
    private int[] ends;

    public Animation(DataInputStream stream, boolean applyPal) throws IOException {
        this.pivotX = stream.readShort();
        this.pivotY = stream.readShort();
        this.width = stream.readShort();
        this.height = stream.readShort();
        // The frame count is one unsigned byte, so an animation holds 0 to 255 frames.
        this.frames = new SpriteFrames[stream.read()];
        this.ends = new int[this.frames.length];
        int time = 0;
        for (int i = 0; i < this.frames.length; i++) {
            // Durations are summed into end times: durations 100 and 50 give ends {100, 150} and a
            // duration of 150.
            time += stream.readShort();
            this.ends[i] = time;
            // Each frame keeps a reference back to this animation.
            this.frames[i] = new SpriteFrames(false, this);
            this.frames[i].read(stream, false, applyPal);
        }
    }

    public final int getPivotX() {
        return this.pivotX;
    }

    public final int getPivotY() {
        return this.pivotY;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getFrameCount() {
        return this.frames.length;
    }

    public final int getDuration() {
        return this.ends[this.ends.length - 1];
    }

    /**
     * The time at which frame n starts; n = getFrameCount() gives the duration.
     */
    public final int getStart(int n) {
        // Clamping makes any n past the frame count also give the full duration.
        return n == 0 ? 0 : this.ends[Math.min(n, this.ends.length) - 1];
    }

    /**
     * The frame shown at the given time; times past the end show the last frame.
     */
    public final SpriteFrames getFrame(int time) {
        int i = 0;
        // A time equal to ends[i] already belongs to the next frame. With ends {100, 150}, time 99
        // shows frame 0 and time 100 shows frame 1.
        while (i < this.ends.length - 1 && time >= this.ends[i]) {
            i++;
        }
        return this.frames[i];
    }
}
