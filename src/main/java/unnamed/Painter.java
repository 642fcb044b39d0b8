package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * What sprite frames draw through: a Graphics, an origin the frame layers are placed from, the
 * clip, and the shapes and images of a layer.
 */
public interface Painter
{
	public abstract void setGraphics( Graphics g );
	public abstract void attachLayer(Texture t);
	
	/**
	 * Draws the texture at x, y from the origin, mirrored by flip, with a Graphics anchor.
	 */
	public abstract void drawLayerAt(Texture t, int x, int y, int flip, int anchor);
	/**
	 * Per the drawLayerAt doc, the x and y given there are offsets from the origin set here.
	 */
	public abstract void setOrigin( int x, int y );
	public abstract int  getOriginX();
	public abstract int  getOriginY();
	
	public abstract void setSpeed( int v );
	public abstract void setFrame( int f );
	public abstract void setPosition( int x, int y );
	public abstract void reset(  );
	public abstract void fillRect( int x, int y, int width, int height );
	
	public abstract void drawLine( int x1, int y1, int x2, int y2 );
	public abstract void setColor( int colour );
	
	public abstract int  getX(  );
	public abstract int  getY(  );
	public abstract int  getFrameCount(  );
	
	public abstract int  getState(  );
	public abstract boolean collidesWith( Texture tex);
	
	public abstract int  getLife(  );
	public abstract int  getSize(  );
	
	public abstract void setVisible( int v );
	public abstract void start(  );
	
	public abstract void stop(  );
	/**
	 * Takes the same x, y, width, height as clipRect, and the clip can be read back through
	 * getClipX to getClipHeight.
	 */
	public abstract void setClip( int x, int y, int width, int height );
	
	public abstract void clipRect( int x, int y, int width, int height );
	public abstract int  getClipX(  );
	
	public abstract int  getClipY(  );
	public abstract int  getClipWidth(  );
	
	public abstract int  getClipHeight(  );
	/**
	 * fillPolygon and fillTriangles read their points from an int array, starting at offset.
	 */
	public abstract void fillPolygon( int[] src, int offset, int n );
	
	/**
	 * Shares fillPolygon's layout: points are read from src starting at offset.
	 */
	public abstract void fillTriangles( int[] src, int offset, int n );
	public abstract void drawRect( int x, int y, int width, int height );
	
	public abstract int  getIndex(  );
	public abstract int getCounter();
	public abstract void attachAt(Texture texture, int dx, int dy);
}
