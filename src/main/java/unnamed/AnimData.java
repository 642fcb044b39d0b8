package unnamed;

public final class AnimData{
    
    private byte[] offset;
    private byte[] size;
    private byte count;

    /**
     * Reads five bytes at ptr[0], offset pair, size pair, then count, and advances the shared
     * cursor by 5.
     */
    public AnimData(final byte[] buf, int[] ptr){
        int i = ptr[0];

        this.offset = new byte[]{buf[i++], buf[i++]};
        this.size = new byte[]{buf[i++], buf[i++]};
        
        // Count stays a signed byte, so stored values above 127 read back negative.
        this.count = (byte)buf[i++];
        
        ptr[0] = i;
    }

    public final byte[] getOffset(){
        return this.offset;
    }

    public final byte[] getSize(){
        return this.size;
    }

    public final byte getCount(){
        return this.count;
    }
}
