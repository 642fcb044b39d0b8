/*
 * Builds on the superclass's layout, then pulls the 21 odds into a short array from the same chunk
 * bytes, fetched again through the reader. The numbered getters return them one by one.
 */
package unnamed;

/**
 * A stage: LayerTable's layout followed by 21 signed 16-bit item odds per thousand, one per item.
 */
public final class EntryTable extends LayerTable {
    private final short[] stats;

    public EntryTable(final int id, final ChunkReader reader, final MapLoader loader) {
        super(id, reader, loader);
        final byte[] bytes = reader.readBytes(id);
        // The odds start after a 2-byte header and 5 bytes per layout entry; with 3 entries they
        // begin at byte 17 and fill bytes 17 to 58.
        int pos = 2 + this.getEntries().length * 5;
        this.stats = new short[21];
        for (int i = 0; i < this.stats.length; ++i) {
            // The value is big-endian: the high byte keeps its sign and the low one is masked, so
            // 0x01,0xF4 gives 500 and 0xFF,0x9C gives -100.
            this.stats[i] = (short)(bytes[pos++] << 8 | bytes[pos++] & 0xFF);
        }
    }

    /**
     * Each getter widens its short to int, so negative odds stay negative.
     */
    public final int getStat0() { return this.stats[0]; }
    public final int getStat1() { return this.stats[1]; }
    public final int getStat2() { return this.stats[2]; }
    public final int getStat3() { return this.stats[3]; }
    public final int getStat4() { return this.stats[4]; }
    public final int getStat5() { return this.stats[5]; }
    public final int getStat6() { return this.stats[6]; }
    public final int getStat7() { return this.stats[7]; }
    public final int getStat8() { return this.stats[8]; }
    public final int getStat9() { return this.stats[9]; }
    public final int getStat10() { return this.stats[10]; }
    public final int getStat11() { return this.stats[11]; }
    public final int getStat12() { return this.stats[12]; }
    public final int getStat13() { return this.stats[13]; }
    public final int getStat14() { return this.stats[14]; }
    public final int getStat15() { return this.stats[15]; }
    public final int getStat16() { return this.stats[16]; }
    public final int getStat17() { return this.stats[17]; }
    public final int getStat18() { return this.stats[18]; }
    public final int getStat19() { return this.stats[19]; }
    public final int getStat20() { return this.stats[20]; }
}
