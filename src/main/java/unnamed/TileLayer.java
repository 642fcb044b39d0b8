/*
 * Reads one map grid from reader.readBytes(offset): big-endian ints for columns, rows and layers,
 * then a count byte and that many tile-set indices looked up in mapLoader, then one signed byte
 * for each of columns × rows cells. A cell of -1 stays null; other values index the listed sets as
 * one run, and each chosen tile then loads from the reader. layers is only stored.
 */
package unnamed;

// 地图数据层
public final class TileLayer {
    private int columns;
    private int rows;
    private int layers;
    private Tile[] tiles;

    /**
     * 加载地图
     * @param offset 偏移
     * @param reader 参与解析地图的context
     */
    public TileLayer(int offset, ChunkReader reader, MapLoader mapLoader) {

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

        // 方块
        this.tiles = new Tile[this.columns * this.rows];

        for (int idx = 0; idx < this.tiles.length; idx++) {
            int code = bytes[i++];

            if (code != -1) {
                int setIndex = -1;

                TileSet set;
                int setSize;
                // With two sets of 8 tiles, code 9 leaves 1 after set 0 and -7 after set 1, so it
                // takes tile -7 + 8 = 1 of set 1; code 3 stops at tile 3 of set 0.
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
}
