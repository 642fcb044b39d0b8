package unnamed;

/**
 * Reads two data bytes and a flag, then moves the shared cursor 3 bytes ahead.
 */
public final class ByteRecord {
    private byte[] data;
    private byte flag;
    
    public ByteRecord(final byte[] bytes, final int[] cursor) {
        super();
        int pos = cursor[0];
        this.data = new byte[] { bytes[pos++], bytes[pos++] };
        this.flag = (byte)bytes[pos++];
        cursor[0] = pos;
    }
    
    public final byte[] getData() {
        return this.data;
    }
    
    public final byte getFlag() {
        return this.flag;
    }
}
