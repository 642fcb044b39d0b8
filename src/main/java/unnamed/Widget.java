/*
 * A paintable, positionable element with indexed options and values, state, label and mode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Widget{
	boolean isOptionSet(int index);
	int getValue(int index);
	
	void paint(final Graphics g);
	void setPosition(int x, int y);
	void update();
	void setState(int index);
	
	String getLabel();
	int getMode();
}
