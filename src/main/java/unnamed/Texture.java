package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An image the painter draws: a bitmap from the packs, or a blank one the size of a frame.
 */
public final class Texture {
    final Image image;

    public Texture(int width, int height) {
        // Image.createImage(w, h) gives a mutable image, so it can be drawn into.
        this.image = Image.createImage(width, height);
    }

    public Texture(Image image) {
        this.image = image;
    }
}
