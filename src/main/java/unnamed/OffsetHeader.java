/*
 * Parses a six-byte record at pos[0]: two tag bytes, then X and Y offsets as big-endian signed
 * 16-bit values, and advances pos[0] by six.
 */
package unnamed;

public final class OffsetHeader {
    private byte[] tag;
    private short offsetX;
    private short offsetY;

    public OffsetHeader(byte[] bytes, int[] pos) {
        int i = pos[0];
        tag = new byte[]{bytes[i++], bytes[i++]};
        // The high byte keeps its sign and the low byte is masked, so the bytes 0xFF, 0xFE give
        // -2.
        offsetX = (short) (bytes[i++] << 8 | bytes[i++] & 0xFF);
        offsetY = (short) (bytes[i++] << 8 | bytes[i++] & 0xFF);
        pos[0] = i;
    }

    public final byte[] getPosition() {
        return tag;
    }

    public final short getWidth() {
        return offsetX;
    }

    public final short getLength() {
        return offsetY;
    }
}
