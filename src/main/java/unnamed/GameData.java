package unnamed;

/**
 * Static tables the story, stages, menus and items read: world maps, stage lists, palettes,
 * string ids and item drop odds.
 */
public final class GameData {
    // story: world maps, stage ids, palettes, collectibles, messages
    /** World maps (LayerTable r20#1-4), by MapState.levelIndex. */
    public static final int[] levelData = {1310721, 1310722, 1310723, 1310724};
    /** Stage ids (r20#32, 48, ... 144) named by index in the world maps. */
    public static final int[] resourceIds = {1310752, 1310768, 1310784, 1310800, 1310816, 1310832,
        1310848, 1310864};
    /** Stage colours {sky top, sky bottom, ground top, ground bottom}: [world, 4 = title][pick]. */
    public static final int[][][] palettes = {
        {{0x239FFF, 0xBFE6FF, 0x6CC24A, 0x2E7D32}, {0x30A100, 0xD8F5A2, 0x8D6E3F, 0x5B4025},
          {0xFFCA05, 0xFFF3C4, 0x7CB342, 0x33691E}},
        {{0xFF9B05, 0xFFE0B2, 0xE0B060, 0xA0703A}, {0xFFFD05, 0xFFF9D0, 0xD9A95B, 0x8C6239},
          {0x3F1701, 0xB5652B, 0x8A5A30, 0x4A2E14}},
        {{0x0A36D8, 0x7FB2F0, 0x2A9DB5, 0x0B4F6C}, {0x044555, 0x4FB3BF, 0x1B7F8C, 0x0A3D45},
          {0x033820, 0x5FA888, 0x2E6E58, 0x123828}},
        {{0x780098, 0xE0A0F0, 0x5A3A78, 0x2A1640}, {0x14003B, 0x5B4B9A, 0x3A3060, 0x1A1430},
          {0x340501, 0xA04030, 0x5A2A20, 0x2A1010}},
        {{0xDDEEFF, 0xFFFFFF, 0xF0F0F0, 0xC8D8E8}}};
    /** Boss stage colours per world, same order as palettes. */
    public static final int[][] exitPalettes = {
        {0x3F1701, 0xC0602A, 0x5A3A20, 0x2A1A10}, {0x340501, 0xB03020, 0x5A2A20, 0x2A1010},
        {0x044555, 0x2A8A9A, 0x1B5F6C, 0x0A2D35}, {0x33001F, 0x90306A, 0x40203A, 0x1A0A18}};
    /** Percent of breakables left at which the targets unlock, per world. */
    public static final int[] levelBonuses = {50, 40, 30, 20};
    /** Collectible name string ids; index 0 is unused, door item n names entry n. */
    public static final int[] levelNameIds = {-1, 220, 221, 222, 223};
    /** Message box string ids for MainCanvas.showMessage 0-16. */
    public static final int[] messageIds = {200, 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212,
        201, 202, 203, 205};

    // stages: stage lists, item drops, boss formation
    /**
     * Classic stages in order {variant, stage id (Board: unit count), entries...}; variant 1 lists
     * the entries to enable, 3 is a boss, 4 and 7 are timed. Stage 4 is behind the classic unlock.
     */
    public static final int[][] classicStages = {{0, 1310752}, {1, 1310864, 0, 1, 4, 5}, {4, 1310816},
        {3, 7}, {7, 1310848}, {0, 1310832}, {0, 1310784}, {3, 17}};
    // boss drops: item kinds and weights when a unit breaks, and every 7-14 s from kind 0 and 2
    // units (20 only while a unit is broken); no kind that needs the brick field (5, 6, 7, 18)
    public static final int[] breakDropIds = {0, 1, 2, 3, 4, 8, 9, 10, 11, 19};
    /**
     * Weights pair by index with breakDropIds, so both arrays must keep ten entries. They total
     * 98, so kind 3 is drawn about 15 times in 98.
     */
    public static final int[] breakDropWeights = {10, 10, 10, 15, 10, 3, 10, 10, 10, 10};
    /**
     * Kinds drawn on the 7-14 s timer. They pair by index with timedDropWeights, so both arrays
     * must stay the same length.
     */
    public static final int[] timedDropIds = {20, 13, 14, 15, 16, 17};
    /**
     * These total 100, so with all six kinds allowed each weight reads as a percent: kind 20 comes
     * up 30 times in 100 draws.
     */
    public static final int[] timedDropWeights = {30, 15, 10, 15, 15, 15};
    // [facing 0..4]: boss formation weights {kind 2, kind 1}
    public static final int[][] typeRatios = {{1, 3}, {1, 2}, {1, 1}, {2, 1}, {1, 1}};

    // menus: screen colours, tips, titles
    /** Tip string ids of the loading panel, by world. */
    public static final int[] tipStringIds = {230, 231, 232, 233};
    /** Loading panel gradient {top, bottom} by MapState.getFacing(). */
    public static final int[][] tipPalettes = {{0x1E5FA8, 0x8FC8FF}, {0xB0600A, 0xFFD08A},
        {0x0A2A80, 0x5F90D8}, {0x4A0060, 0xB070D0}, {0x2A4A6A, 0x9FB8D0}};
    /**
     * Menu screen gradients as {top, bottom} pairs matched by name, in the same 0xRRGGBB form as
     * tipPalettes. Each Top colour needs its Bottom partner.
     */
    public static final int defaultTopColor = 0x1E4F8F;
    public static final int defaultBottomColor = 0x6FA8DC;
    public static final int optionsTopColor = 0x2E6B3A;
    public static final int optionsBottomColor = 0x8CCB8C;
    public static final int screen2TopColor = 0x5A2E8C;
    public static final int screen2BottomColor = 0xB58FD9;
    public static final int screen3TopColor = 0x8C4A12;
    public static final int screen3BottomColor = 0xE0A060;
    public static final int screen12TopColor = 0x1F6F6F;
    public static final int screen12BottomColor = 0x7FC8C8;
    public static final int screen29TopColor = 0x3B3B6B;
    public static final int screen29BottomColor = 0x9090C0;
    public static final int screen31TopColor = 0x6B1F3B;
    public static final int screen31BottomColor = 0xC07090;
}
