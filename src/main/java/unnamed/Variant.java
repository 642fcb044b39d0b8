package unnamed;

/**
 * Tagged union: the tag fixes which getter is valid, 0 StartCell, 1 LevelCell, 2 DoorCell, 3
 * BossCell, 4 LiftCell.
 */
public class Variant {
    private int tag;
    private Object value;

    private Variant(int t, Object v) {
        tag = t;
        value = v;
    }

    public Variant(StartCell v) {
        this(0, v);
    }

    public Variant(LevelCell v) {
        this(1, v);
    }

    public Variant(DoorCell v) {
        this(2, v);
    }

    public Variant(BossCell v) {
        this(3, v);
    }

    public Variant(LiftCell v) {
        this(4, v);
    }

    public final int getTag() {
        return tag;
    }

    // 各variant 强转
    public final StartCell getStartCell() { return (StartCell) value; }
    public final LevelCell getLevelCell() { return (LevelCell) value; }
    public final DoorCell getDoorCell() { return (DoorCell) value; }
    public final BossCell getBossCell() { return (BossCell) value; }
    public final LiftCell getLiftCell() { return (LiftCell) value; }

    /**
     * The no-arg constructor leaves tag 0 and value null, so getStartCell returns null here.
     */
    public Variant() {
    }
}
