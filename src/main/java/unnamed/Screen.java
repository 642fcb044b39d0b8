package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public interface Screen{
    int getTile(int x, int y);
    /**
     * Screens operate on MenuList and Sprite2 objects passed by the caller; the order of the many
     * int parameters differs between methods and must be kept exactly.
     */
    void setTile(int x, int y, MenuList list);
    boolean isSolid(int value);
    void removeItem(int x);
    void drawRow(int x, Graphics g);
    void drawLayer(int x, Graphics g, MenuList list);
    void placeObject(int x, int y, int type);
    String getText(int value, int width, int height);
    boolean isBlocked(int x, int y);
    int getFrame(int value);
    int getCount(int value);
    void setFlag(int x, boolean value);
    void moveBy(int x, int y);
    void setCell(int x, int y);
    void hide(int x);
    boolean isVisible(int x);
    void reset();
    void clear();
    void attach(int x, MenuList list, int offset);
    boolean isActive(int x);

    void drawBox(MenuList list, int width, int height, int pos);
    void drawLabel(MenuList list, String text, Sprite2 sprite, int pos);
    void drawIcon(MenuList list, String text, Image image, int pos);
    void drawAt(MenuList list, int x, int y);
    /**
     * addEntry and addChoice take the menu index first, then the owning list, position, label and images;
     * addChoice adds a separate item set with its own sprite and icons.
     */
    void addEntry(int width, MenuList list, int x, int y, String text, Sprite2 sprite, Image[] icons, int id);
    void addChoice(int width, MenuList list, int x, String text, Sprite2 sprite, Image[] icons, String[] items, Sprite2 sprite2, Image[] icons2, int id);

    void setOwner(MenuList list, int x);
    void attachTo(MenuList list);
    void paintAt(Graphics g, int x, int y);
}
