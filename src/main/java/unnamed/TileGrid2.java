/*
 * Decodes one map grid from reader.readBytes(offset). Three big-endian ints give columns, rows and
 * layers, then a count byte is followed by that many tile-set indices resolved through mapLoader,
 * then one signed byte per cell. A cell byte of -1 leaves the cell null; any other value indexes
 * the listed sets joined in order, and the chosen tile loads its data from the same reader. Tile
 * width and height come from the first listed set.
 */
package unnamed;

// 地图数据层
public final class TileGrid2 {
    private int columns;
    private int rows;
    private int layers;
    private Tile[] tiles;

    private final int tileWidth;
    private final int tileHeight;

    /**
     * 加载地图
     * @param offset 偏移
     * @param reader 参与解析地图的context
     */
    public TileGrid2(int offset, ChunkReader reader, MapLoader mapLoader) {

        byte[] bytes = reader.readBytes(offset);
        int i = 0;
        // 地图信息
        this.columns = (bytes[i++] << 24) | ((bytes[i++] & 0xFF) << 16) | ((bytes[i++] & 0xFF) << 8) | (bytes[i++] & 0xFF);
        this.rows = (bytes[i++] << 24) | ((bytes[i++] & 0xFF) << 16) | ((bytes[i++] & 0xFF) << 8) | (bytes[i++] & 0xFF);
        this.layers = (bytes[i++] << 24) | ((bytes[i++] & 0xFF) << 16) | ((bytes[i++] & 0xFF) << 8) | (bytes[i++] & 0xFF);
        // 使用的方块集
        TileSet[] tileSets = new TileSet[bytes[i++] & 0xFF];

        for (int idx = 0; idx < tileSets.length; idx++) {
            tileSets[idx] = mapLoader.getTileSet(bytes[i++] & 0xFF);
        }

        this.tileWidth = tileSets[0].getTileWidth();
        this.tileHeight = tileSets[0].getTileHeight();
        // 方块
        this.tiles = new Tile[this.columns * this.rows];

        for (int idx = 0; idx < this.tiles.length; idx++) {
            int code = bytes[i++];

            if (code != -1) {
                int setIndex = -1;

                TileSet set;
                int setSize;
                // With sets of 10 and 5 tiles, code 12 goes past set 0 (12 - 10 = 2), stops in set
                // 1 (2 - 5 = -3), and takes its tile -3 + 5 = 2.
                do {
                    setSize = (set = tileSets[++setIndex]).getTileCount();
                } while ((code -= setSize) >= 0);

                Tile tile;
                (tile = set.getTile(code + setSize)).load(reader);
                this.tiles[idx] = tile;
            }
        }
    }

    public final int getColumns() {
        return columns;
    }

    public final int getRows() {
        return rows;
    }

    public final int getLayers() { return layers; }

    public final Tile[] getTiles() {
        return this.tiles;
    }

    public final int getTileWidth() {
        return this.tileWidth;
    }

    public final int getTileHeight() {
        return this.tileHeight;
    }
}
