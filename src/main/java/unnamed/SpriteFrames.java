/*
 * Parses a sprite's frame table and its list of drawing layers from a binary stream, then replays
 * those layers through the shared Painter. Unless the object was built empty, read must run before
 * draw, getLayers or hasSpecial, because they index layers. The compressed flag switches most
 * fields from shorts to bytes. Image and sprite layers register resources through ResourceLoader
 * and keep the returned handles, and draw fetches the images and sprites again by those handles.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SpriteFrames {
    /**
     * Frames in stream order; findFrame looks them up by id.
     */
    private Bounds[] frames;
    /**
     * Each row holds the layer type at [0] and type-specific data after it, as laid out by read
     * and consumed by draw.
     */
    private int[][] layers;
    private Texture frameSize;
    private Animation screen;
    private static final Bounds[] noFrames = new Bounds[0];
    private static final int[][] noLayers = new int[0][];
    /**
     * Shared static buffer that receives two results from loadImage; read copies them out at once.
     */
    private static int[] scratch = new int[2];

    /**
     * With empty true both tables point at the shared empty arrays; otherwise they stay null until
     * read fills them.
     */
    public SpriteFrames(boolean empty, Animation screen) {
        if (empty) {
            this.frames = noFrames;
            this.layers = noLayers;
        }
        this.screen = screen;
    }

    public final void read(DataInputStream stream, boolean compressed, boolean applyPal)
            throws IOException {
        // Two leading header values are skipped, as bytes in the compressed format and as shorts
        // otherwise.
        if (compressed) {
            stream.read();
            stream.read();
        } else {
            stream.readShort();
            stream.readShort();
        }

        int frameCount = stream.read();
        if (frameCount == 0) {
            this.frames = noFrames;
        } else {
            this.frames = new Bounds[frameCount];
        }

        for (int i = 0; i < frameCount; i++) {
            int id = stream.read();
            short bx;
            short by;
            int bw;
            int bh;
            if (compressed) {
                // In compressed form x and y are signed bytes while width and height are unsigned
                // bytes.
                bx = stream.readByte();
                by = stream.readByte();
                bw = stream.read();
                bh = stream.read();
            } else {
                bx = stream.readShort();
                by = stream.readShort();
                bw = stream.readShort();
                bh = stream.readShort();
            }

            this.frames[i] = new Bounds(bx, by, bw, bh, id);
        }

        // The layer count is always a short, in either format.
        int layerCount = stream.readShort();
        if (layerCount == 0) {
            this.layers = noLayers;
        } else {
            this.layers = new int[layerCount][];
        }

        for (int i = 0; i < layerCount; i++) {
            int[] row = null;
            int type = stream.read();
            if (type == 1) {
                row = new int[5];
                if (compressed) {
                    row[1] = stream.readByte();
                    row[2] = stream.readByte();
                } else {
                    row[1] = stream.readShort();
                    row[2] = stream.readShort();
                }

                int flags = stream.read();
                // The high nibble of flags plus 1 is passed as a count, and the low nibble is
                // passed separately.
                int rows = (flags >> 4) + 1;
                ResourceLoader.loadImage(stream.readInt(), stream.read(), flags & 15, rows,
                        applyPal, scratch);
                // draw uses row[3] as an image handle and row[4] as flags.
                row[3] = scratch[0];
                row[4] = scratch[1];
            } else if (type == 9) {
                row = new int[5];
                if (compressed) {
                    row[1] = stream.readByte();
                    row[2] = stream.readByte();
                } else {
                    row[1] = stream.readShort();
                    row[2] = stream.readShort();
                }

                stream.read();
                int resId = stream.readInt();
                row[4] = ResourceLoader.loadSprite(resId, applyPal);
            } else if (type == 7) {
                row = new int[5];
                if (compressed) {
                    row[1] = stream.readByte();
                    row[2] = stream.readByte();
                    row[3] = stream.read();
                    row[4] = stream.read();
                } else {
                    row[1] = stream.readShort();
                    row[2] = stream.readShort();
                    row[3] = stream.readShort();
                    row[4] = stream.readShort();
                }
            } else {
                // Shape layers store an opaque colour, built from three stream bytes, in row[1].
                int color =
                        0xFF000000
                                | stream.read() << 16
                                | stream.read() << 8
                                | stream.read();
                int countIndex = 2;
                boolean hasCount = false;
                int stride = 2;
                // types 6 and 8 carry a variable-length point list
                if (type == 8 || type == 6) {
                    hasCount = true;
                    if (type == 8) {
                        stride = 6;
                    }
                } else {
                    // Fixed shapes use a row of six: type, colour and four values in [2..5].
                    row = new int[6];
                }

                if (compressed) {
                    if (hasCount) {
                        int count = stream.read();
                        row = new int[count * stride + 3];
                        row[2] = count;
                        int total = count * stride;
                        int idx = 0;
                        while (idx < total) {
                            row[idx + 3] = stream.readByte();
                            idx++;
                        }
                    } else {
                        row[2] = stream.readByte();
                        row[3] = stream.readByte();
                        // A line's second point is signed, while the last two values of other
                        // shapes are unsigned.
                        if (type == 4) {
                            row[4] = stream.readByte();
                            row[5] = stream.readByte();
                        } else {
                            row[4] = stream.read();
                            row[5] = stream.read();
                        }
                    }
                } else {
                    // Uncompressed fixed shapes read four shorts into row[2..5]; point lists
                    // instead start at row[3].
                    int count = 4;
                    if (hasCount) {
                        count = stream.read();
                        row = new int[count * stride + 3];
                        row[2] = count;
                        countIndex = 3;
                        count *= stride;
                    }
                    int idx = 0;
                    while (idx < count) {
                        row[countIndex + idx] = stream.readShort();
                        idx++;
                    }
                }

                row[1] = color;
            }

            row[0] = type;
            this.layers[i] = row;
        }
    }

    /**
     * Replays the layers in order with the painter origin moved to (x,y) and restores the previous
     * origin afterwards. frameIndex is used only as the time for sprite layers.
     */
    public final void draw(int x, int y, int frameIndex) {
        boolean clipSet = false;
        int clipX = 0;
        int clipY = 0;
        int clipW = 0;
        int clipH = 0;

        Painter painter = GameScreen.getPainter();
        int prevX = painter.getOriginX();
        int prevY = painter.getOriginY();
        painter.setOrigin(x, y);

        int count = this.layers.length;
        for (int i = 0; i < count; i++) {
            int[] data = this.layers[i];
            int type = data[0];
            if (type == 1) {
                int baseX = data[1];
                int baseY = data[2];
                Texture src = ResourceLoader.getImage(data[3]);
                int flags = data[4];
                int mask = 0;
                // Only bits 0 and 1 of the stored flags are passed on to the painter.
                if ((flags & 1) != 0) {
                    mask = 1;
                }

                if ((flags & 2) != 0) {
                    mask |= 2;
                }

                painter.drawLayerAt(src, baseX, baseY, mask, 20);
            } else if (type == 7) {
                // the clip in effect before the first clip layer is restored afterwards
                if (!clipSet) {
                    clipSet = true;
                    clipX = painter.getClipX();
                    clipY = painter.getClipY();
                    clipW = painter.getClipWidth();
                    clipH = painter.getClipHeight();
                } else {
                    painter.setClip(clipX, clipY, clipW, clipH);
                }

                // The offsets x and y are added explicitly to this rectangle.
                painter.clipRect(data[1] + x, data[2] + y, data[3], data[4]);
            } else if (type == 9) {
                int tx = data[1] + x;
                int ty = data[2] + y;
                Sprite special = ResourceLoader.getSprite(data[4]);
                Animation bounds = special.getBounds();
                // A sprite is painted only when its pivot-adjusted box overlaps the current clip.
                if (tx - bounds.getPivotX() + bounds.getWidth() > painter.getClipX()
                        && ty - bounds.getPivotY() + bounds.getHeight() > painter.getClipY()
                        && tx - bounds.getPivotX() < painter.getClipX() + painter.getClipWidth()
                        && ty - bounds.getPivotY() < painter.getClipY() + painter.getClipHeight()) {
                    special.setFrame(0, -2, false);
                    special.setTime(frameIndex);
                    special.paint(null, tx, ty);
                }
            } else {
                // Type 4 is a line, 2 a filled rectangle, 5 an outline rectangle and 6 a polygon;
                // any other type, such as 8, is drawn as triangles from data[3] with data[2] as
                // the count.
                painter.setColor(data[1]);
                if (type == 4) {
                    painter.drawLine(data[2], data[3], data[4], data[5]);
                } else if (type == 2) {
                    painter.fillRect(data[2], data[3], data[4], data[5]);
                } else if (type == 5) {
                    painter.drawRect(data[2], data[3], data[4], data[5]);
                } else if (type == 6) {
                    painter.fillPolygon(data, 3, data[2]);
                } else {
                    painter.fillTriangles(data, 3, data[2]);
                }
            }
        }

        // Puts back the clip saved before the first clip layer.
        if (clipSet) {
            painter.setClip(clipX, clipY, clipW, clipH);
        }

        painter.setOrigin(prevX, prevY);
    }

    /**
     * Searches from the end, so when ids repeat the last matching frame wins; returns null when no
     * frame matches.
     */
    public final Bounds findFrame(int id) {
        int i = this.frames.length;
        while (--i >= 0) {
            int current = this.frames[i].getId();
            if (current == id) {
                return this.frames[i];
            }
        }

        return null;
    }

    public final int[][] getLayers() {
        return this.layers;
    }

    /**
     * The texture is built lazily from the screen's size and cached until clearCache drops it.
     */
    public final Texture getSize() {
        if (this.frameSize == null) {
            int w = this.screen.getWidth();
            int h = this.screen.getHeight();
            this.frameSize = new Texture(w, h);
        }

        return this.frameSize;
    }

    /**
     * Reports whether any layer is a sprite layer (type 9).
     */
    public final boolean hasSpecial() {
        int[][] rows = this.layers;
        int i = rows.length;
        while (--i >= 0) {
            int type = rows[i][0];
            if (type == 9) {
                return true;
            }
        }

        return false;
    }

    public final void clearCache() {
        if (this.frameSize != null) {
            this.frameSize = null;
        }
    }
}
