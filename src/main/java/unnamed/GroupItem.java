/*
 * Wraps one of five header or pair types with a numeric kind, so callers switch on getKind and
 * then call the one matching getter.
 */
package unnamed;

/**
 * One group record, tagged by kind 0 to 4 in the order of the constructors, as in the file.
 */
public final class GroupItem {
    private final int kind;
    private final Object value;

    /**
     * This constructor is private so kind and value only come in the pairs the public constructors
     * fix.
     */
    private GroupItem(final int kind, final Object value) {
        this.kind = kind;
        this.value = value;
    }

    public GroupItem(final BytePair v) {
        this(0, v);
    }

    public GroupItem(final SizeHeader v) {
        this(1, v);
    }

    public GroupItem(final OffsetHeader v) {
        this(2, v);
    }

    public GroupItem(final SpriteHeader v) {
        this(3, v);
    }

    public GroupItem(final ByteHeader v) {
        this(4, v);
    }

    public final int getKind() {
        return this.kind;
    }

    /**
     * Each getter casts without looking at kind, so calling the wrong one throws
     * ClassCastException.
     */
    public final BytePair getBytePair() { return (BytePair) this.value; }
    public final SizeHeader getSizeHeader() { return (SizeHeader) this.value; }
    public final OffsetHeader getOffsetHeader() { return (OffsetHeader) this.value; }
    public final SpriteHeader getSpriteHeader() { return (SpriteHeader) this.value; }
    public final ByteHeader getByteHeader() { return (ByteHeader) this.value; }
}
