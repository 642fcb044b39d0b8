package unnamed;

/**
 * A level cell of the world map: a position pair, a stage flag and a count byte, then count
 * big-endian ints naming the stage entries to enable.
 */
public final class LevelCell {
    private byte[] position;
    private byte flag;
    private int[] offsets;

    public LevelCell(final byte[] bytes, final int[] pos) {
        int i = pos[0];
        this.position = new byte[] { bytes[i++], bytes[i++] };
        this.flag = bytes[i++];
        // The count byte is signed, so counts above 127 fail with NegativeArraySizeException. The
        // record is 4 + 4 * count bytes: 12 for count 2.
        this.offsets = new int[bytes[i++]];
        for (int j = 0; j < this.offsets.length; ++j) {
            this.offsets[j] = bytes[i++] << 24 | (bytes[i++] & 0xFF) << 16 | (bytes[i++] & 0xFF) << 8 | (bytes[i++] & 0xFF);
        }
        // The shared cursor is written back only here, just past the last int.
        pos[0] = i;
    }

    public final byte[] getPosition() {
        return this.position;
    }

    public final byte getFlag() {
        return this.flag;
    }

    public final int[] getOffsets() {
        return this.offsets;
    }
}
