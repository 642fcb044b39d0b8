/*
 * Loads a grid of tiles from one chunk. A header gives the column count, row count and cell size,
 * tile banks are looked up through MapLoader, and then one byte per cell names a tile across all
 * the banks; that tile loads from the same reader.
 */
package unnamed;

public final class TileGrid {
    private int columns;
    private int rows;
    private int cellSize;
    private Tile[] cells;
    private final int pixelWidth;
    private final int pixelHeight;
    
    public TileGrid(final int n, final ChunkReader reader, final MapLoader loader) {
        super();
        final byte[] bytes = reader.readBytes(n);
        // Each header field is a big-endian int, so bytes 00 00 00 0C give 12 columns.
        this.columns = bytes[0] << 24 | (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8 | (bytes[3] & 0xFF);
        this.rows = bytes[4] << 24 | (bytes[5] & 0xFF) << 16 | (bytes[6] & 0xFF) << 8 | (bytes[7] & 0xFF);
        this.cellSize = bytes[8] << 24 | (bytes[9] & 0xFF) << 16 | (bytes[10] & 0xFF) << 8 | (bytes[11] & 0xFF);
        int pos = 13;
        // Byte 12 is the unsigned bank count and the bank ids follow one byte each. The pixel size
        // is taken from the first bank, so at least one bank must be listed.
        final TileSet[] banks = new TileSet[bytes[12] & 0xFF];
        for (int i = 0; i < banks.length; ++i) {
            banks[i] = loader.getTileSet(bytes[pos++] & 0xFF);
        }
        this.pixelWidth = (banks[0].getTileWidth());
        this.pixelHeight = (banks[0].getTileHeight());
        this.cells = new Tile[this.columns * this.rows];
        for (int j = 0; j < this.cells.length; ++j) {
            // Cell bytes are signed, and -1 leaves the cell null.
            int index = bytes[pos++];
            if (index == -1) {
                continue;
            }
            // find the bank holding this index, counting through the banks in order
            int bank = -1;
            // Subtracts each bank's tile count until the index goes negative, then adds the last
            // count back. With banks of 10 and 20 tiles, index 14 leaves 4 after the first bank
            // and -16 after the second, giving tile 4 of bank 1.
            TileSet cellBank;
            int cellCount;
            do {
                cellBank = banks[++bank];
                cellCount = cellBank.getTileCount();
            } while ((index -= cellCount) >= 0);
            final Tile cell = cellBank.getTile(index + cellCount);
            cell.load(reader);
            this.cells[j] = cell;
        }
    }
    
    public final int getColumns() {
        return this.columns;
    }
    
    public final int getRows() {
        return this.rows;
    }
    
    public final int getCellSize() {
        return this.cellSize;
    }
    
    public final Tile[] getCells() {
        return this.cells;
    }
    
    public final int getPixelWidth() {
        return this.pixelWidth;
    }
    
    public final int getPixelHeight() {
        return this.pixelHeight;
    }
}
