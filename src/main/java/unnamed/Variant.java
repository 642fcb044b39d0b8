package unnamed;

/**
 * Tagged union: the tag fixes which getter is valid, 0 DataBlock, 1 TileData, 2 DoorEvent, 3
 * ByteRecord, 4 AnimData.
 */
public class Variant {
    private int tag;
    private Object value;

    private Variant(int t, Object v) {
        tag = t;
        value = v;
    }

    public Variant(DataBlock v) {
        this(0, v);
    }

    public Variant(TileData v) {
        this(1, v);
    }

    public Variant(DoorEvent v) {
        this(2, v);
    }

    public Variant(ByteRecord v) {
        this(3, v);
    }

    public Variant(AnimData v) {
        this(4, v);
    }

    public final int getTag() {
        return tag;
    }

    // 各variant 强转
    public final DataBlock getDataBlock() { return (DataBlock) value; }
    public final TileData getTileData() { return (TileData) value; }
    public final DoorEvent getDoorEvent() { return (DoorEvent) value; }
    public final ByteRecord getByteRecord() { return (ByteRecord) value; }
    public final AnimData getAnimData() { return (AnimData) value; }

    /**
     * The no-arg constructor leaves tag 0 and value null, so getDataBlock returns null here.
     */
    public Variant() {
    }
}
