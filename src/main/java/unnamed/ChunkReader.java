package unnamed;

/**
 * Reads data chunks for the stage and map loaders; an id is file << 16 | chunk, as in
 * GameScreen.loadResource.
 */
public final class ChunkReader {
    public final byte[] readBytes(final int id) {
        // For example, file 3, chunk 5 is id 3 << 16 | 5 = 196613.
        return GameScreen.loadResource(id);
    }
}
