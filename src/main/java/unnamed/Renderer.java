/*
 * Contract for a grid widget: place and size it in columns and rows, add labelled items or buttons
 * that carry int values, read or set cells, and paint it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public interface Renderer {

    void setRegion(int dx, int dy, int direction);

    void moveTo(int dx, int dy);

    void clear();

    void setSize(int cols, int rows);

    void addItem(String label, Image icon, int value);

    void addButton(int dx, int dy, String label, Image[] icons, int value);

    void paint(Graphics g, int x, int y);

    int[] getCells(int row);

    void setCell(int row, int col);
}
