/*
 * Parses a six-byte record at pos[0]: two tag bytes, then width and height as big-endian signed
 * 16-bit values, and advances pos[0] by six.
 */
package unnamed;

public final class SizeHeader {
    private byte[] tag;
    private short width;
    private short height;

    public SizeHeader(byte[] bytes, int[] pos) {
        int i = pos[0];
        tag = new byte[]{bytes[i++], bytes[i++]};
        width = (short) (bytes[i++] << 8 | bytes[i++] & 0xFF);
        height = (short) (bytes[i++] << 8 | bytes[i++] & 0xFF);
        pos[0] = i;
    }

    public final byte[] getPosition() {
        return tag;
    }

    public final short getWidth() {
        return width;
    }

    public final short getLength() {
        return height;
    }
}
