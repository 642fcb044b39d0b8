/*
 * Turns a stage's entry table into flat per-layer cell data and typed group lists, in seven steps
 * that loadStep must receive as 0 to 6 in order, each using fields set by earlier ones. Steps 0 to
 * 3 open a reader and a MapLoader, build the EntryTable chosen by the owner's tile info, then
 * release both. Step 4 marks which entries are enabled, step 5 numbers the enabled non-group
 * entries as layers and gathers the group items, and step 6 copies 21 stats. removeOne then drops
 * the per-layer arrays and the table, after which the per-layer getters no longer work.
 */
package unnamed;

public class StageLoader {
    private EntryTable source;
    /**
     * Per layer, [0] holds the entry kind (0, 1, 2 or 3) and [1] that kind's size or layer value,
     * which getLoop returns.
     */
    private int[][] layerKinds;
    /**
     * Per layer, the (column, row) of each non-empty cell; index k lines up with cellTypes and
     * cellValues.
     */
    private int[][][] cellCoords;
    private int[][] cellTypes;
    private int[][] cellValues;
    private ChunkReader reader;
    private MapLoader resources;
    /**
     * Indexed by entry, not by layer; true when this stage uses the entry.
     */
    private boolean[] enabled;
    private MapState owner;
    /**
     * Number of enabled entries that are not group tables (kind 4), which is also the number of
     * layers.
     */
    private int activeCount;
    /**
     * These sizes come from the last enabled layer of kind 0, 1 or 2 in entry order; a kind 3
     * layer leaves them unchanged.
     */
    private int pixelWidth;
    private int pixelHeight;
    private int cellWidth;
    private int cellHeight;
    private int[] stats;
    private BytePair[] tiles;
    private SizeHeader[] sprites;
    private OffsetHeader[] frames;
    private SpriteHeader[] anchors;
    private ByteHeader[] animations;
    /**
     * Parallel to animations: true when the animation's entry is enabled, in which case its kind
     * has been rewritten to a layer index.
     */
    private boolean[] animated;
    /**
     * Filled by fillTypes: plainCount counts type 6 cells when classicMode is off, and scaledCount
     * counts all other kept cells except type 4, including type 6 cells in classic mode.
     */
    private int plainCount;
    private int scaledCount;
    
    public StageLoader(final MapState owner) {
        super();
        this.owner = owner;
        // Sized for the 21 values copied in step 6.
        this.stats = new int[21];
    }
    
    public final void loadStep(final int n) {
        if (n == 0) {
            this.reader = new ChunkReader();
        }
        else if (n == 1) {
            this.resources = new MapLoader(1311103, this.reader);
        }
        else if (n == 2) {
            this.source = new EntryTable(this.owner.getTileInfo()[2], this.reader, this.resources);
        }
        else if (n == 3) {
            // The instance is not kept. The reader and MapLoader are released right after it, so
            // no later step can read chunks.
            new Launcher(1310747, this.reader);
            this.reader = null;
            this.resources = null;
        }
        else if (n == 4) {
            final int mapMode = this.owner.getTileInfo()[0];
            final int[] tileData = this.owner.getTileData();
            final ChoiceHolder[] entries = this.source.getEntries();
            this.enabled = new boolean[entries.length];
            // With no tile data every entry is enabled; otherwise each listed index enables that
            // entry, and a repeated index changes nothing.
            if (tileData == null) {
                for (int i = 0; i < this.enabled.length; ++i) {
                    this.enabled[i] = true;
                }
            }
            else {
                for (int i = 0; i < tileData.length; ++i) {
                    this.enabled[tileData[i]] = true;
                }
            }
            this.activeCount = 0;
            // Example: kinds [2, 4, 3, 0], all enabled, give activeCount 3; in mode 4 the kind 3
            // entry is then disabled, leaving 2.
            for (int i = 0; i < this.enabled.length; ++i) {
                if (this.enabled[i] && entries[i].getKind() != 4) {
                    ++this.activeCount;
                }
            }
            // In modes 4 and 7, kind 3 entries are turned off; activeCount drops for each one
            // that was enabled.
            if (mapMode == 4 || mapMode == 7) {
                for (int i = 0; i < this.enabled.length; ++i) {
                    if (entries[i].getKind() == 3 && this.enabled[i]) {
                        this.enabled[i] = false;
                        --this.activeCount;
                    }
                }
            }
        }
        else if (n == 5) {
            this.layerKinds = new int[this.activeCount][2];
            this.cellCoords = new int[this.activeCount][][];
            this.cellTypes = new int[this.activeCount][];
            this.cellValues = new int[this.activeCount][];
            this.plainCount = 0;
            this.scaledCount = 0;
            final ChoiceHolder[] entries2 = this.source.getEntries();
            // layer advances only for enabled non-group entries, so it runs from 0 to activeCount
            // - 1 and matches the array sizes above.
            int layer = 0;
            for (int i = 0; i < entries2.length; ++i) {
                if (this.enabled[i]) {
                    final ChoiceHolder entry = entries2[i];
                    if (entry.getKind() != 4) {
                        if (entry.getKind() == 2) {
                            final TileGrid grid = entry.getTileGrid();
                            this.layerKinds[layer][0] = 2;
                            this.layerKinds[layer][1] = grid.getCellSize();
                            this.fillCells(layer, grid.getCells(), grid.getColumns(), grid.getRows());
                            this.fillTypes(layer, grid.getCells());
                            this.cellWidth = grid.getPixelWidth();
                            this.cellHeight = grid.getPixelHeight();
                            this.pixelWidth = this.cellWidth * grid.getColumns();
                            this.pixelHeight = this.cellHeight * grid.getRows();
                        }
                        else if (entry.getKind() == 3) {
                            final TileLayer tileLayer = entry.getTileLayer();
                            this.layerKinds[layer][0] = 3;
                            this.layerKinds[layer][1] = tileLayer.getLayers();
                            this.fillCells(layer, tileLayer.getTiles(), tileLayer.getColumns(), tileLayer.getRows());
                            this.fillTypes(layer, tileLayer.getTiles());
                        }
                        else if (entry.getKind() == 1) {
                            final TileGrid2 grid2 = entry.getTileGrid2();
                            this.layerKinds[layer][0] = 1;
                            this.layerKinds[layer][1] = grid2.getLayers();
                            this.fillCells(layer, grid2.getTiles(), grid2.getColumns(), grid2.getRows());
                            this.fillTypes(layer, grid2.getTiles());
                            this.cellWidth = grid2.getTileWidth();
                            // The height is stored doubled here, but pixelHeight uses the plain
                            // tile height; getCellHeight halves the stored value for any n other
                            // than 2.
                            this.cellHeight = grid2.getTileHeight() << 1;
                            this.pixelWidth = this.cellWidth * grid2.getColumns();
                            this.pixelHeight = grid2.getTileHeight() * grid2.getRows();
                        }
                        else if (entry.getKind() == 0) {
                            final TileMap map = entry.getTileMap();
                            this.layerKinds[layer][0] = 0;
                            this.layerKinds[layer][1] = map.getTileSize();
                            this.fillCells(layer, map.getTiles(), map.getWidth(), map.getHeight());
                            this.fillTypes(layer, map.getTiles());
                            // Both sizes are stored doubled and getCellWidth(0) and
                            // getCellHeight(0) halve them, so 16x8 tiles store 32x16 and report
                            // 16x8.
                            this.cellWidth = map.getTileWidth() << 1;
                            this.cellHeight = map.getTileHeight() << 1;
                            this.pixelWidth = map.getWidth() * map.getTileWidth();
                            this.pixelHeight = map.getHeight() * map.getTileHeight();
                        }
                        ++layer;
                    }
                }
            }
            // Two passes over the group tables: the first counts the items of each kind so the
            // arrays below are sized exactly, and the second fills them in the same entry and
            // group order. Kinds outside 0 to 4 are skipped by both passes.
            int tileCount = 0;
            int spriteCount = 0;
            int frameCount = 0;
            int anchorCount = 0;
            int animationCount = 0;
            final ChoiceHolder[] entries3 = this.source.getEntries();
            for (int i = 0; i < entries3.length; ++i) {
                if (this.enabled[i]) {
                    final ChoiceHolder entry = entries3[i];
                    if (entry.getKind() == 4) {
                        final GroupItem[] groups = entry.getGroupTable().getGroups();
                        for (int j = 0; j < groups.length; ++j) {
                            final int kind = groups[j].getKind();
                            if (kind == 0) {
                                ++tileCount;
                            }
                            else if (kind == 1) {
                                ++spriteCount;
                            }
                            else if (kind == 2) {
                                ++frameCount;
                            }
                            else if (kind == 3) {
                                ++anchorCount;
                            }
                            else if (kind == 4) {
                                ++animationCount;
                            }
                        }
                    }
                }
            }
            this.tiles = new BytePair[tileCount];
            this.sprites = new SizeHeader[spriteCount];
            this.frames = new OffsetHeader[frameCount];
            this.anchors = new SpriteHeader[anchorCount];
            this.animations = new ByteHeader[animationCount];
            int tileIndex = 0;
            int spriteIndex = 0;
            int frameIndex = 0;
            int anchorIndex = 0;
            int animationIndex = 0;
            for (int i = 0; i < entries3.length; ++i) {
                if (this.enabled[i]) {
                    final ChoiceHolder entry = entries3[i];
                    if (entry.getKind() == 4) {
                        final GroupItem[] groups2 = entry.getGroupTable().getGroups();
                        for (int j = 0; j < groups2.length; ++j) {
                            final int kind2 = groups2[j].getKind();
                            if (kind2 == 0) {
                                this.tiles[tileIndex++] = groups2[j].getBytePair();
                            }
                            else if (kind2 == 1) {
                                this.sprites[spriteIndex++] = groups2[j].getSizeHeader();
                            }
                            else if (kind2 == 2) {
                                this.frames[frameIndex++] = groups2[j].getOffsetHeader();
                            }
                            else if (kind2 == 3) {
                                this.anchors[anchorIndex++] = groups2[j].getSpriteHeader();
                            }
                            else if (kind2 == 4) {
                                this.animations[animationIndex++] = groups2[j].getByteHeader();
                            }
                        }
                    }
                }
            }
            this.animated = new boolean[this.animations.length];
            final ChoiceHolder[] entries4 = this.source.getEntries();
            // Example: entries [group, disabled grid, map] and an animation whose kind is 2. Entry
            // 2 is enabled, and entries 0 and 1 each subtract one, giving layer 0. The loop bound
            // still reads the original kind because setKind runs after the loop. An animation on a
            // disabled entry keeps its entry index and stays unflagged.
            for (int i = 0; i < this.animations.length; ++i) {
                // remap the entry index to the index among active layers
                byte layerIndex = this.animations[i].getKind();
                if (this.enabled[layerIndex]) {
                    this.animated[i] = true;
                    for (int j = 0; j < this.animations[i].getKind(); ++j) {
                        final ChoiceHolder entry = entries4[j];
                        if (!this.enabled[j] || entry.getKind() == 4) {
                            --layerIndex;
                        }
                    }
                    this.animations[i].setKind(layerIndex);
                }
            }
        }
        else if (n == 6) {
            // Copies the table's 21 values in order into stats, which getItemOdds returns
            // directly.
            this.stats[0] = this.source.getStat0();
            this.stats[1] = this.source.getStat1();
            this.stats[2] = this.source.getStat2();
            this.stats[3] = this.source.getStat3();
            this.stats[4] = this.source.getStat4();
            this.stats[5] = this.source.getStat5();
            this.stats[6] = this.source.getStat6();
            this.stats[7] = this.source.getStat7();
            this.stats[8] = this.source.getStat8();
            this.stats[9] = this.source.getStat9();
            this.stats[10] = this.source.getStat10();
            this.stats[11] = this.source.getStat11();
            this.stats[12] = this.source.getStat12();
            this.stats[13] = this.source.getStat13();
            this.stats[14] = this.source.getStat14();
            this.stats[15] = this.source.getStat15();
            this.stats[16] = this.source.getStat16();
            this.stats[17] = this.source.getStat17();
            this.stats[18] = this.source.getStat18();
            this.stats[19] = this.source.getStat19();
            this.stats[20] = this.source.getStat20();
        }
    }
    
    /**
     * Records cells in row-major order, so a 3-column grid with only cells 1 and 5 filled yields
     * (1, 0) and (2, 1). The scan covers columns * rows slots, while the array is sized by
     * countCells over the whole cells array.
     */
    private void fillCells(final int n, final Tile[] cells, final int columns, final int rows) {
        final int countCells = countCells(cells);
        this.cellCoords[n] = new int[countCells][2];
        int count = 0;
        for (int i = 0; i < rows; ++i) {
            for (int j = 0; j < columns; ++j) {
                final Tile cell = cells[i * columns + j];
                if (cell != null && cell.getTile() != null) {
                    this.cellCoords[n][count][0] = j;
                    this.cellCoords[n][count][1] = i;
                    ++count;
                }
            }
        }
    }
    
    /**
     * A cell counts when it is non-null and has a tile. fillCells and fillTypes both use this same
     * test, so their arrays for a layer have equal length.
     */
    private static int countCells(final Tile[] cells) {
        int n = 0;
        for (int i = 0; i < cells.length; ++i) {
            if (cells[i] != null && cells[i].getTile() != null) {
                ++n;
            }
        }
        return n;
    }
    
    /**
     * Walks the cells in index order with the same filter as fillCells, storing each kept cell's
     * type and value and updating the two counters. In classic mode, type 6 becomes 5 before it is
     * stored.
     */
    private void fillTypes(final int n, final Tile[] cells) {
        final int countCells = countCells(cells);
        this.cellTypes[n] = new int[countCells];
        this.cellValues[n] = new int[countCells];
        int index = 0;
        for (int i = 0; i < cells.length; ++i) {
            final Tile cell = cells[i];
            if (cell != null && cell.getTile() != null) {
                int type = cell.getType();
                if (type == 6) {
                    if (this.owner.classicMode) {
                        type = 5;
                        ++this.scaledCount;
                    }
                    else {
                        ++this.plainCount;
                    }
                }
                else if (type != 4) {
                    ++this.scaledCount;
                }
                this.cellTypes[n][index] = type;
                this.cellValues[n][index] = cell.getValue();
                ++index;
            }
        }
    }
    
    /**
     * These per-layer getters take a layer index from 0 to activeCount - 1, and they fail once
     * removeOne has nulled the arrays.
     */
    public final int[] typesOf(final int n) {
        return this.cellTypes[n];
    }
    
    public final int[] getStates(final int n) {
        return this.cellValues[n];
    }
    
    public final int getActiveCount() {
        return this.activeCount;
    }
    
    public final int getLoop(final int n) {
        return this.layerKinds[n][1];
    }
    
    /**
     * With n equal to the kind that set the sizes, both getters give the tile size. Kind 2 returns
     * the stored width and height, kind 1 the stored width and half the doubled height, and kind 0
     * half of both doubled values.
     */
    public final int getCellWidth(final int n) {
        if (n == 0) {
            return this.cellWidth >> 1;
        }
        return this.cellWidth;
    }
    
    public final int getCellHeight(final int n) {
        if (n == 2) {
            return this.cellHeight;
        }
        return this.cellHeight >> 1;
    }
    
    public final int getPixelWidth() {
        return this.pixelWidth;
    }
    
    public final int getPixelHeight() {
        return this.pixelHeight;
    }
    
    public final int[][] getCoords(final int n) {
        return this.cellCoords[n];
    }
    
    /**
     * Returns the stats array itself, so changes made by callers show up here.
     */
    public final int[] getItemOdds() {
        return this.stats;
    }
    
    public final BytePair[] getTiles() {
        return this.tiles;
    }
    
    public final SizeHeader[] getSprites() {
        return this.sprites;
    }
    
    public final OffsetHeader[] getFrames() {
        return this.frames;
    }
    
    public final ByteHeader[] getAnimations() {
        return this.animations;
    }
    
    public final boolean[] getFlags() {
        return this.animated;
    }
    
    public final int getCellCount(final int n) {
        return this.cellTypes[n].length;
    }
    
    public final int getTargetCount() {
        return this.plainCount;
    }
    
    public final int getScaledCount() {
        return this.scaledCount;
    }
    
    /**
     * Releases the per-layer arrays, the enabled mask and the entry table; the typed group arrays,
     * the sizes, the counts and the stats remain.
     */
    public final void removeOne() {
        this.cellCoords = null;
        this.layerKinds = null;
        this.cellTypes = null;
        this.cellValues = null;
        this.enabled = null;
        this.source = null;
    }
    
    /**
     * Leaves owner null and stats unallocated, so loadStep steps 2, 4 and 6 need the other
     * constructor.
     */
    public StageLoader() {
        super();
    }
    
    // fixed-point helpers with 12 fractional bits
    public static int divideFixed(final int value, final int divisor) {
        // The value is widened and shifted before dividing so the 12 fraction bits survive:
        // divideFixed(4096, 8192) = (4096 << 12) / 8192 = 2048, that is 1.0 / 2.0 = 0.5. A zero
        // divisor throws ArithmeticException.
        return (int)(((long)value << 12) / divisor);
    }
    
    public static int multiplyFixed(final int value, final int factor) {
        // The product is formed in long before 12 bits are dropped: 6144 (1.5) times 8192 (2.0)
        // gives 50331648 >> 12 = 12288 (3.0).
        return (int)((long)value * (long)factor >> 12);
    }
    
    public static int ratioFixed(final int numerator, final int denominator) {
        // Turns two plain integers into their fixed-point quotient: ratioFixed(1, 4) =
        // divideFixed(4096, 16384) = 1024, that is 0.25. The shifts are done in int, so the inputs
        // must stay below 2^19 in magnitude.
        return divideFixed(numerator << 12, denominator << 12);
    }
}
