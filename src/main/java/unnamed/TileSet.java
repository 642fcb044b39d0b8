package unnamed;

/**
 * A tile set: tile width and height as bytes, the picture's resource id as a big-endian int, a
 * tile count byte, then the tiles.
 */
public final class TileSet {
    private final int tileWidth;
    private final int tileHeight;
    private final Tile[] tiles;

    public TileSet(final byte[] bytes, final int[] pos) {
        int i = pos[0];
        this.tileWidth = bytes[i++] & 0xFF;
        this.tileHeight = bytes[i++] & 0xFF;
        // Big-endian; bytes 00 03 00 2C give 3<<16 | 44 = 196652, file 3, chunk 44.
        final int imageId = bytes[i++] << 24 | (bytes[i++] & 0xFF) << 16 | (bytes[i++] & 0xFF) << 8 | (bytes[i++] & 0xFF);
        // Count, width and height are unsigned, 0 to 255.
        this.tiles = new Tile[bytes[i++] & 0xFF];
        // The cursor must be stored before the tiles are read, as each Tile reads from pos[0] and
        // moves it.
        pos[0] = i;
        for (int j = 0; j < this.tiles.length; ++j) {
            this.tiles[j] = new Tile(bytes, pos, imageId);
        }
    }

    public final int getTileWidth() {
        return this.tileWidth;
    }

    public final int getTileHeight() {
        return this.tileHeight;
    }

    public final int getTileCount() {
        return this.tiles.length;
    }

    public final Tile getTile(final int n) {
        return this.tiles[n];
    }
}
