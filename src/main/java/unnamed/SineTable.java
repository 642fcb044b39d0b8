package unnamed;

/**
 * Fixed-point sine where 0x8000 is 1.0 and a full circle is 0x10000.
 */
public final class SineTable
{
	private static int[] sineTable;
	
	public static final int sin(int index)
	{
		if( sineTable == null )
		{
			sineTable = new int[256];
			
			int i2 = 0;
			int i3 = 0x8000;
			int j3;
			
			for( j3 = 0; j3 < 64; j3++ )
			{
				sineTable[j3] = i2;
				
				// 804 is about 2π/256 in the same scale, so each step turns by one table slot.
				i3 -= i2*804>>15;
				i2 += i3*804>>15;
			}
			
			sineTable[j3++] = 0x8000;
			while( j3 <= 128 )
			{
				sineTable[j3] = sineTable[64-(j3-64)];
				
				j3 ++;
			}
			
			while( j3 < 256 )
			{
				sineTable[j3] = -sineTable[j3-128];
				
				j3 ++;
			}
		}
		
		int i4 = index & 255;
		int i5 = index >> 8;
		
		// The high bits pick the slot and the low 8 bits blend it linearly with the next slot.
		return 
			(
				sineTable[ (i5+1) &  255] * (i4)
				+
				sineTable[ i5 &  255] * (255-i4+1)
			)
			>>
			8;
	}

	public static final int cos( int i )
	{
		// 0x4000 is a quarter circle.
		return sin( i + 0x4000 );		// 90 deg.
	}
}
