package unnamed;

/**
 * The start cell of the world map: a position pair, a stage flag and a count byte, then count
 * big-endian ints naming the stage entries to enable. Reading moves the cursor past it.
 */
public final class StartCell {
	private byte[] position;
	private byte flag;
	private int[] offsets;
	
	public StartCell(byte[] bytes,int[] cursor){
		int i = cursor[0];
		this.position = new byte[]{bytes[i++],bytes[i++]};
		this.flag = bytes[i++];
		// Layout: 2 position bytes, a flag byte, a count byte, then count big-endian ints. A count
		// of 2 uses 12 bytes. A count byte above 127 is negative and throws.
		this.offsets = new int[bytes[i++]];
		for(int index=0;index<offsets.length;index++){
			// The top byte keeps its sign through <<24; bytes 00 00 01 02 give 258.
			offsets[index] = bytes[i++]<<24|(0xff&bytes[i++])<<16|(0xff&bytes[i++])<<8|bytes[i++]&0xff;
		}
		// The cursor moves past the whole cell so the next reader starts right after it.
		cursor[0]=i;
	}
	
	public final byte[] getPosition(){
		return this.position;
	}
	
	public final byte getFlag(){
		return this.flag;
	}
	
	public final int[] getOffsets(){
		return this.offsets;
	}
}
