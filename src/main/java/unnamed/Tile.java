package unnamed;

/**
 * One tile of a tile set: a type (0 to 3 hit levels, 4 solid, 5 explosive, 6 target) and a
 * colour value 0 to 3. load reads the set's picture, so a loaded tile has a non-null getTile.
 */
public final class Tile {
    private final byte type;
    private final byte value;
    private final int imageId;
    private byte[] tile;

    /**
     * Reads a 2-byte record at pos[0], type then value, and advances the cursor by 2.
     */
    public Tile(final byte[] bytes, final int[] pos, final int imageId) {
        int i = pos[0];
        this.type = bytes[i++];
        this.value = bytes[i++];
        this.imageId = imageId;
        // Advances by exactly 2 so TileSet can read its tiles back to back.
        pos[0] = i;
    }

    public final void load(final ChunkReader reader) {
        // Every tile of a set shares imageId, so each load asks the reader for the same id.
        this.tile = reader.readBytes(this.imageId);
    }

    public final byte[] getTile() {
        return this.tile;
    }

    public final int getType() {
        return this.type;
    }

    public final int getValue() {
        return this.value;
    }
}
