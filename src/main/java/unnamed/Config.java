package unnamed;

/**
 * Sprite ids of the brick field that SceneController loads, by size class (0 small, 1 wide,
 * 2 large): tile frames, overlays and hit flashes.
 */
public final class Config {
    /** [size class][cell type 4 solid, 5 explosive, 6 locked target, 7 unlocked target]. */
    public static final int[][] overlayCodes = {
        {196920, 196921, 196922, 196923},
        {196924, 196925, 196926, 196927},
        {196928, 196929, 196930, 196931}
    };

    /** [size class]: the hit flash. */
    public static final int[] tokenIds = {196932, 196933, 196934};

    // [size class][cell type 0..3]; type 3 doubles as the break animation
    private static final int[][] TILES = {
        {196908, 196909, 196910, 196911},
        {196912, 196913, 196914, 196915},
        {196916, 196917, 196918, 196919}
    };

    // [cell value 0..3]: every colour uses the same tiles
    private static final int[][][] VALUES = {TILES, TILES, TILES, TILES};

    // [style]: at least as many as the longest palette list of a facing
    private static final int[][][][] STYLES = {VALUES, VALUES, VALUES, VALUES, VALUES, VALUES, VALUES, VALUES};

    /** [facing 0..4][style][cell value][size class][cell type]. */
    public static final int[][][][][] frameIds = {STYLES, STYLES, STYLES, STYLES, STYLES};
}
