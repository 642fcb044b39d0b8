package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The painter sprite frames draw through: a Graphics bound by paint, an origin the frame layers
 * are placed from, and the Graphics clip in screen coordinates. The members SpriteFrames does not
 * use do nothing.
 */
public final class GraphicsPainter implements Painter {
    private Graphics g;
    private int originX;
    private int originY;

    /**
     * Must be called before any clip or drawing call, since those use g directly and a null g
     * throws NullPointerException.
     */
    public void setGraphics(Graphics g) {
        this.g = g;
    }

    public void setOrigin(int x, int y) {
        this.originX = x;
        this.originY = y;
    }

    public int getOriginX() {
        return this.originX;
    }

    public int getOriginY() {
        return this.originY;
    }

    /**
     * Clip values are in screen coordinates and are not shifted by the origin, unlike the drawing
     * calls.
     */
    public int getClipX() {
        return this.g.getClipX();
    }

    public int getClipY() {
        return this.g.getClipY();
    }

    public int getClipWidth() {
        return this.g.getClipWidth();
    }

    public int getClipHeight() {
        return this.g.getClipHeight();
    }

    public void setClip(int x, int y, int width, int height) {
        this.g.setClip(x, y, width, height);
    }

    public void clipRect(int x, int y, int width, int height) {
        this.g.clipRect(x, y, width, height);
    }

    public void setColor(int colour) {
        this.g.setColor(colour);
    }

    /**
     * Flip bit 0 mirrors left to right and bit 1 top to bottom.
     */
    public void drawLayerAt(Texture t, int x, int y, int flip, int anchor) {
        // The flip bits are swapped into a Sprite transform: flip 1 gives 2 (TRANS_MIRROR), 2
        // gives 1 (TRANS_MIRROR_ROT180, a vertical flip), and 3 stays 3 (TRANS_ROT180, both
        // flips). Only flip values 0 to 3 map this way.
        this.g.drawRegion(t.image, 0, 0, t.image.getWidth(), t.image.getHeight(),
                (flip & 1) << 1 | flip >> 1, this.originX + x, this.originY + y, anchor);
    }

    /** A line from (x1, y1) to (x2, y2). */
    public void drawLine(int x1, int y1, int x2, int y2) {
        this.g.drawLine(this.originX + x1, this.originY + y1, this.originX + x2, this.originY + y2);
    }

    /** A filled box. */
    public void fillRect(int x, int y, int width, int height) {
        this.g.fillRect(this.originX + x, this.originY + y, width, height);
    }

    /** An outlined box. */
    public void drawRect(int x, int y, int width, int height) {
        this.g.drawRect(this.originX + x, this.originY + y, width, height);
    }

    /** A filled polygon of n x, y points from src[offset], as a fan of triangles. */
    public void fillPolygon(int[] src, int offset, int n) {
        // Fan from point 0: n points give n - 2 triangles, so n = 4 draws (p0, p1, p2) and (p0,
        // p2, p3). Fewer than 3 points draw nothing.
        for (int i = 2; i < n; i++) {
            this.g.fillTriangle(this.originX + src[offset], this.originY + src[offset + 1],
                    this.originX + src[offset + 2 * i - 2], this.originY + src[offset + 2 * i - 1],
                    this.originX + src[offset + 2 * i], this.originY + src[offset + 2 * i + 1]);
        }
    }

    /** n filled triangles of six values each from src[offset]. */
    public void fillTriangles(int[] src, int offset, int n) {
        // src needs 6 * n values from offset; n = 0 draws nothing.
        for (int i = offset; i < offset + 6 * n; i += 6) {
            this.g.fillTriangle(this.originX + src[i], this.originY + src[i + 1],
                    this.originX + src[i + 2], this.originY + src[i + 3],
                    this.originX + src[i + 4], this.originY + src[i + 5]);
        }
    }

    /**
     * Frame members the painter never uses; they do nothing and return 0 or false.
     */
    public void attachLayer(Texture t) {}
    public void setSpeed(int v) {}
    public void setFrame(int f) {}
    public void setPosition(int x, int y) {}
    public void reset() {}
    public int getX() { return 0; }
    public int getY() { return 0; }
    public int getFrameCount() { return 0; }
    public int getState() { return 0; }
    public boolean collidesWith(Texture tex) { return false; }
    public int getLife() { return 0; }
    public int getSize() { return 0; }
    public void setVisible(int v) {}
    public void start() {}
    public void stop() {}
    public int getIndex() { return 0; }
    public int getCounter() { return 0; }
    public void attachAt(Texture texture, int dx, int dy) {}
}
