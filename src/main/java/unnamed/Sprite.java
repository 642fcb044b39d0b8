package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Contract for drawable, animated objects placed on screen with a position, frame, visibility and
 * bounds.
 */
public interface Sprite
{
	public abstract void paint( Graphics g );
	public abstract void attachLayer(Texture t);
	
	/**
	 * Draws one frame of the given texture at x, y, using a Graphics-style anchor.
	 */
	public abstract void drawLayerAt(Texture t, int frame, int x, int y, int anchor);
	public abstract void moveTo( int t, int x );
	public abstract int  getWidth();
	public abstract int  getHeight();
	
	public abstract void setSpeed( int v );
	public abstract void setFrame( int f );
	public abstract void setPosition( int x, int y );
	public abstract void reset(  );
	public abstract void setBounds( int x, int y, int width, int height );
	
	public abstract void clipRect( int x, int y, int width, int height );
	public abstract void setDirection( int d );
	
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
	public abstract void fillArea( int x, int y, int width, int height );
	
	public abstract void drawArea( int x, int y, int width, int height );
	public abstract int  getPriority(  );
	
	public abstract int  getRotation(  );
	public abstract int  getAlpha(  );
	
	public abstract int  getDepth(  );
	/**
	 * readFrames and writeFrames move frame data through an int array, starting at offset.
	 */
	public abstract void readFrames( int[] src, int offset, int d );
	
	public abstract void writeFrames( int[] dst, int offset, int n );
	public abstract void scrollBy( int offset, int extendWidth, int extendHeight, int poffset );
	
	public abstract int  getIndex(  );
	public abstract int getCounter();
	public abstract void attachAt(Texture texture, int dx, int dy);
}
