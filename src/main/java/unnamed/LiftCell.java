package unnamed;

public final class LiftCell{
    
    private byte[] top;
    private byte[] bottom;
    private byte flag;

    /**
     * A lift cell of the world map: five bytes at ptr[0], the top cell's position pair, the
     * bottom cell's pair, then a flag, read while advancing the shared
     * cursor by 5.
     */
    public LiftCell(final byte[] buf, int[] ptr){
        int i = ptr[0];

        this.top = new byte[]{buf[i++], buf[i++]};
        this.bottom = new byte[]{buf[i++], buf[i++]};
        
        // The flag stays a signed byte, so stored values above 127 read back negative.
        this.flag = buf[i++];
        
        // The shared cursor now points at the next section's tag byte.
        ptr[0] = i;
    }

    /**
     * Getters return the stored arrays themselves, so a caller's writes change this cell.
     */
    public final byte[] getTop(){
        return this.top;
    }

    public final byte[] getBottom(){
        return this.bottom;
    }

    public final byte getFlag(){
        return this.flag;
    }
}
