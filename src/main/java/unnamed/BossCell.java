package unnamed;

/**
 * A boss cell of the world map: a position pair and a flag; reading moves the shared cursor 3
 * bytes ahead.
 */
public final class BossCell {
    private byte[] position;
    private byte flag;
    
    public BossCell(final byte[] bytes, final int[] cursor) {
        // The cursor is a one-element array so the caller sees the advanced position. Fewer than 3
        // remaining bytes raise ArrayIndexOutOfBoundsException.
        int pos = cursor[0];
        this.position = new byte[] { bytes[pos++], bytes[pos++] };
        this.flag = bytes[pos++];
        cursor[0] = pos;
    }
    
    public final byte[] getPosition() {
        return this.position;
    }
    
    public final byte getFlag() {
        return this.flag;
    }
}
