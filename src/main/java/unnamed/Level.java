/*
 * Parses a world map chunk in the constructor: four header ints, then tagged sections decoded in
 * order through one shared cursor. The getters only return what was parsed.
 */
package unnamed;

/**
 * A world map: columns, rows, tile width and tile height as big-endian ints, then a signed 16-bit
 * count of sections, each a tag byte (0 start, 1 level, 2 door, 3 boss, 4 lift) and its record.
 */
public final class Level {
    private final int columns;
    private final int rows;
    private final int tileWidth;
    private final int tileHeight;
    private final Variant[] sections;

    public Level(final int id, final ChunkReader reader) {
        final byte[] bytes = reader.readBytes(id);
        // Each header int is big-endian; only the top byte keeps its sign, and the rest are masked
        // to 0-255.
        this.columns = bytes[0] << 24 | (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8 | (bytes[3] & 0xFF);
        this.rows = bytes[4] << 24 | (bytes[5] & 0xFF) << 16 | (bytes[6] & 0xFF) << 8 | (bytes[7] & 0xFF);
        this.tileWidth = bytes[8] << 24 | (bytes[9] & 0xFF) << 16 | (bytes[10] & 0xFF) << 8 | (bytes[11] & 0xFF);
        this.tileHeight = bytes[12] << 24 | (bytes[13] & 0xFF) << 16 | (bytes[14] & 0xFF) << 8 | (bytes[15] & 0xFF);
        // A count with the top bit set is negative, and creating the array then throws.
        this.sections = new Variant[bytes[16] << 8 | (bytes[17] & 0xFF)];
        // The cursor is a one-element array so each cell constructor can move it past its own
        // record, for example 4 bytes for a door or 3 for a boss.
        final int[] pos = { 18 };
        for (int i = 0; i < this.sections.length; ++i) {
            // The tag byte is consumed here; any other tag leaves its slot null.
            switch (bytes[pos[0]++]) {
                case 0: this.sections[i] = new Variant(new StartCell(bytes, pos)); break;
                case 1: this.sections[i] = new Variant(new LevelCell(bytes, pos)); break;
                case 2: this.sections[i] = new Variant(new DoorCell(bytes, pos)); break;
                case 3: this.sections[i] = new Variant(new BossCell(bytes, pos)); break;
                case 4: this.sections[i] = new Variant(new LiftCell(bytes, pos)); break;
            }
        }
    }

    public final int getColumns() {
        return this.columns;
    }

    public final int getRows() {
        return this.rows;
    }

    public final int getTileWidth() {
        return this.tileWidth;
    }

    public final int getTileHeight() {
        return this.tileHeight;
    }

    public final Variant[] getSections() {
        return this.sections;
    }
}
