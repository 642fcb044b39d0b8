/*
 * Reads two bytes at a shared cursor and advances that cursor by two.
 */
package unnamed;

public final class BytePair{
	private byte[] data;
	
	public BytePair(final byte[] buf, int[] ptr){
		int i = ptr[0];
		this.data = new byte[]{buf[i++], buf[i++]};
		ptr[0] = i;
	}
	
	public final byte[] getPosition(){
		return this.data;
	}
}
