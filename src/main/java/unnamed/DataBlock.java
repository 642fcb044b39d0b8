package unnamed;

/**
 * Reads one record from a byte buffer at the cursor in Obj2[0], and moves the cursor past it.
 */
public final class DataBlock {
	private byte[] prefix;
	private byte flag;
	private int[] offsets;
	
	public DataBlock(byte[] Obj1,int[] Obj2){
		int i = 0;
		i = Obj2[0];
		this.prefix = new byte[]{Obj1[i++],Obj1[i++]};
		this.flag = (byte)Obj1[i++];
		// Layout: 2 prefix bytes, a flag byte, a count byte, then count big-endian ints. A count
		// of 2 uses 12 bytes. A count byte above 127 is negative and throws.
		this.offsets = new int[Obj1[i++]];
		for(int index=0;index<offsets.length;index++){
			offsets[index] = Obj1[i++]<<24|(0xff&Obj1[i++])<<16|(0xff&Obj1[i++])<<8|Obj1[i++]&0xff;
		}
		Obj2[0]=i;
	}
	
	public final byte[] getPrefix(){
		return this.prefix;
	}
	
	public final byte getFlag(){
		return this.flag;
	}
	
	public final int[] getOffsets(){
		return this.offsets;
	}
}
