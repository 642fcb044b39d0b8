/*
 * Stores five ints set once by the constructor and handed back through getters; no method changes
 * them afterwards.
 */
package unnamed;

/**
 * A named rectangle of one sprite frame, relative to the frame's pivot.
 */
public final class Bounds {
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * Tells this rectangle apart from the frame's other rectangles; it is kept exactly as passed,
     * with no range check.
     */
    private int id;

    public Bounds(int x, int y, int width, int height, int id) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.id = id;
    }

    public final int getX() {
        return this.x;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getId() {
        return this.id;
    }
}
