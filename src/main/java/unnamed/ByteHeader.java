/*
 * Parses a four-byte record at pos[0]: two tag bytes, a kind byte, and a flag byte that counts as
 * enabled when nonzero. Then it moves pos[0] past the record.
 */
package unnamed;

public final class ByteHeader {
    private byte[] tag;
    private byte kind;
    private boolean enabled;

    public ByteHeader(byte[] bytes, int[] pos) {
        int i = pos[0];
        tag = new byte[]{bytes[i++], bytes[i++]};
        kind = bytes[i++];
        enabled = bytes[i++] != 0;
        pos[0] = i;
    }

    public final byte[] getPosition() {
        return tag;
    }

    public final byte getKind() {
        return kind;
    }

    public final void setKind(byte k) {
        kind = k;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
