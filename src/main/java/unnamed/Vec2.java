package unnamed;

/**
 * Integer 2D vector. Its math goes through the fixed-point helpers of StageLoader.
 */
public final class Vec2
{
	public int x;
	public int y;
	
	Vec2( )
	{
		x = 0;
		y = 0;
	}
	
	
	Vec2( Vec2 v )
	{
		x = v.x;
		y = v.y;
	}
	
	
	Vec2( int px, int py )
	{
		x = px;
		y = py;
	}
	
	
	public final void copyFrom( Vec2 v )
	{
		x = v.x;
		y = v.y;
	}


	public final void set( int px, int py )
	{
		x = px;
		y = py;
	}

	
	public final void add( Vec2 v )
	{
		x += v.x;
		y += v.y;
	}
	
	
	public final void addXY( int dx, int dy )
	{
		x += dx;
		y += dy;
	}
	
	
	public final void subtract( Vec2 v )
	{
		x -= v.x; y -= v.y;
	}
	
	
	public final void normalize( )
	{
		int len = length();
		// length() is 0 below one unit, so such a vector takes its exact length; a zero vector is
		// divided by 1 instead, so it stays zero and never divides by zero.
		if( len == 0 )
			len = Math.max( 1, (int)Math.sqrt( (double)x * x + (double)y * y ) );
		x = StageLoader.divideFixed( x, len );
		y = StageLoader.divideFixed( y, len );
	}
	
	
	// Scales this vector by factor
	public final void scale( int factor )
	{	
		x = StageLoader.multiplyFixed( x, factor );
		y = StageLoader.multiplyFixed( y, factor );
	}

	
	// return dot Product of two vectors
	public final int dot( Vec2 v )
	{
		return StageLoader.multiplyFixed( x, v.x ) + StageLoader.multiplyFixed( y, v.y );
	}
	
	
	// return the length of this.
	public final int length( )
	{
		// With large components the sum can overflow int.
		int i = StageLoader.multiplyFixed( x, x ) + StageLoader.multiplyFixed( y, y );
		
		// The root is taken of the whole part only, so length is a whole number of units. For
		// (1.5, 0), 2.25 drops to 2 and the length comes out as 1.0.
		return (int)Math.sqrt(i>>12)<<12;}
}
