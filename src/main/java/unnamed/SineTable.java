/*
 * Fixed-point sine and cosine from a 256-entry table built on the first call and peaking at
 * 0x8000; indices carry 8 fraction bits, so results repeat every 65536 units, with linear
 * interpolation between entries.
 */
package unnamed;

public final class SineTable
{
	private static int[] sineTable;
	
	public static final int sin(int index)
	{
		if( sineTable == null )
		{
			sineTable = new int[256];
			
			int sine = 0;
			int cosine = 0x8000;
			int i;
			
			for( i = 0; i < 64; i++ )
			{
				sineTable[i] = sine;
				
				cosine -= sine*804>>15;
				sine += cosine*804>>15;
			}
			
			sineTable[i++] = 0x8000;
			while( i <= 128 )
			{
				sineTable[i] = sineTable[64-(i-64)];
				
				i ++;
			}
			
			while( i < 256 )
			{
				sineTable[i] = -sineTable[i-128];
				
				i ++;
			}
		}
		
		int fraction = index & 255;
		int whole = index >> 8;
		
		// E.g. index 0x4000 gives whole 64, fraction 0, returning entry 64 = 0x8000; index 0x4080
		// averages entries 64 and 65.
		return 
			(
				sineTable[ (whole+1) &  255] * (fraction)
				+
				sineTable[ whole &  255] * (255-fraction+1)
			)
			>>
			8;
	}

	public static final int cos( int i )
	{
		return sin( i + 0x4000 );		// 90 deg.
	}
}
