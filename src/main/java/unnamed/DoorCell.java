package unnamed;

/**
 * A door cell of the world map, 4 bytes: a position pair, a stage flag and the collectible it
 * holds (0 for none).
 */
public final class DoorCell {
    private byte[] position;
    private byte flag;
    private byte item;

    public DoorCell(final byte[] bytes, final int[] pos) {
        // Like BossCell, the cursor is advanced in place, here by 4 bytes.
        int i = pos[0];
        this.position = new byte[] { bytes[i++], bytes[i++] };
        this.flag = bytes[i++];
        // The item byte is signed, so getItem returns stored values above 127 as negative numbers.
        this.item = bytes[i++];
        pos[0] = i;
    }

    public final byte[] getPosition() {
        return this.position;
    }

    public final byte getFlag() {
        return this.flag;
    }

    public final int getItem() {
        return this.item;
    }
}
