package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Sprites and bitmaps from the r<n> packs (id = file<<16 | chunk), and the 12-bit sine.
 *
 * A sprite chunk is u8 animation count, then per animation s16 pivot x, s16 pivot y, s16 width,
 * s16 height, u8 frame count, and per frame s16 time in ms followed by one frame in the
 * uncompressed form SpriteFrames.read parses. A bitmap chunk is s16 width, s16 height and
 * width*height s32 ARGB pixels. Bitmaps named by sprite frames are queued and decoded one per
 * loadStep, so long loads can be spread over frames.
 */
public final class ResourceLoader {
    private static Hashtable textures;
    private static Hashtable sprites;
    /**
     * Bitmap ids in the order loadImage queued them, each at most once.
     */
    private static Vector pending;

    /**
     * Must run before any other method, since the tables start out null.
     */
    public static void init() {
        textures = new Hashtable();
        sprites = new Hashtable();
        pending = new Vector();
    }

    public static Animation[] load(int id) {
        return load(id, false);
    }

    /**
     * All animations of a sprite chunk; applyPal is passed on to SpriteFrames.read.
     */
    public static Animation[] load(int id, boolean applyPal) {
        DataInputStream stream = GameScreen.openStream(id);
        try {
            // The count is one unsigned byte, so a chunk holds 0 to 255 animations.
            Animation[] animations = new Animation[stream.read()];
            for (int i = 0; i < animations.length; i++) {
                animations[i] = new Animation(stream, applyPal);
            }
            return animations;
        } catch (IOException e) {
            // Any read failure gives null, not the animations read so far.
            return null;
        }
    }

    /**
     * The first animation of a sprite chunk.
     */
    public static Animation loadBounds(int id) {
        // Decodes every animation of the chunk and keeps only the first.
        return load(id)[0];
    }

    /**
     * The first animation of each chunk; an id of -1 leaves its slot empty.
     */
    public static Animation[] loadBounds(int[] ids) {
        Animation[] animations = new Animation[ids.length];
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] != -1) {
                animations[i] = loadBounds(ids[i]);
            }
        }
        return animations;
    }

    public static Image loadImage(int id) {
        DataInputStream stream = GameScreen.openStream(id);
        try {
            int width = stream.readShort();
            int height = stream.readShort();
            // Width and height are signed shorts; a 16x8 bitmap reads 128 ints, 512 bytes.
            int[] argb = new int[width * height];
            for (int i = 0; i < argb.length; i++) {
                argb[i] = stream.readInt();
            }
            // true keeps the alpha byte of each pixel.
            return Image.createRGBImage(argb, width, height, true);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Queues bitmap id for loadStep and gives out[0] = the handle getImage takes (the id) and
     * out[1] = the flip bits. The plain bitmaps have no palettes or strips, so extra, rows and
     * applyPal are not used.
     */
    public static void loadImage(int id, int extra, int flip, int rows, boolean applyPal,
            int[] out) {
        Integer key = new Integer(id);
        // An id already decoded or already queued is not queued again, so loadStep decodes each
        // bitmap once.
        if (!textures.containsKey(key) && !pending.contains(key)) {
            pending.addElement(key);
        }
        // The handle is the id itself, so it exists before the bitmap is decoded; getImage gives
        // null until loadStep has reached it.
        out[0] = id;
        out[1] = flip;
    }

    public static Texture getImage(int handle) {
        return (Texture) textures.get(new Integer(handle));
    }

    public static int pendingCount() {
        return pending.size();
    }

    /**
     * Decodes the oldest queued bitmap.
     */
    public static void loadStep() {
        // Call only while pendingCount is above 0; Vector.elementAt(0) on an empty queue throws
        // ArrayIndexOutOfBoundsException.
        Integer key = (Integer) pending.elementAt(0);
        pending.removeElementAt(0);
        // A failed read stores a Texture whose image is null.
        textures.put(key, new Texture(loadImage(key.intValue())));
    }

    /**
     * Loads sprite id once, as a looping player; the handle getSprite takes is the id.
     */
    public static int loadSprite(int id, boolean applyPal) {
        Integer key = new Integer(id);
        if (!sprites.containsKey(key)) {
            // Only the first applyPal for an id counts; later calls reuse the cached sprite.
            sprites.put(key, new Sprite(load(id, applyPal), true));
        }
        return id;
    }

    public static Sprite getSprite(int handle) {
        return (Sprite) sprites.get(new Integer(handle));
    }

    /**
     * Sine in 12-bit fixed point (4096 = 1.0); 0x10000 is a full turn.
     */
    public static int sin(int angle) {
        // The table is 8 times finer, so >>3 turns 32768 into 4096.
        return SineTable.sin(angle) >> 3;
    }

    public static int cos(int angle) {
        return SineTable.cos(angle) >> 3;
    }
}
