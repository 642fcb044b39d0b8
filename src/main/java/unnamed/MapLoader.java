package unnamed;

/**
 * Reads the tile sets of a stage: a count byte, then the sets in id order.
 */
public final class MapLoader {
    private final TileSet[] sets;

    public MapLoader(final int id, final ChunkReader reader) {
        final byte[] bytes = reader.readBytes(id);
        // Tile sets start after the unsigned count byte, so there are 0 to 255 sets.
        final int[] pos = { 1 };
        this.sets = new TileSet[bytes[0] & 0xFF];
        for (int i = 0; i < this.sets.length; ++i) {
            this.sets[i] = new TileSet(bytes, pos);
        }
    }

    /**
     * id must be below the set count.
     */
    public final TileSet getTileSet(final int id) {
        return this.sets[id];
    }
}
