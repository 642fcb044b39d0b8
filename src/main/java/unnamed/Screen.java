package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game side of the MenuDriver: per screen it updates, paints, takes keys and commands, builds
 * menus and runs the load steps of screens and their groups.
 */
public interface Screen{
    int update(int screen, int delta);
    /**
     * Screens operate on MenuList and Sprite objects passed by the caller; the order of the many
     * int parameters differs between methods and must be kept exactly.
     */
    void onEnter(int previousScreen, int screen, MenuList list);
    boolean takesFirstJump(int pair);
    void onCommand(int command);
    void paintScreen(int screen, Graphics g);
    void paintMenu(int screen, Graphics g, MenuList list);
    void onKey(int screen, int key, int action);
    String getText(int screen, int textId, int item);
    boolean keepsGroups(int first, int second);
    int getGroupSteps(int group);
    int getScreenSteps(int screen);
    void setLoading(int screen, boolean entering);
    void loadGroup(int group, int step);
    void loadScreen(int screen, int step);
    void releaseGroup(int group);
    boolean isVisible(int screen);
    void reset();
    void clear();
    void prepareMenu(int screen, MenuList list, int stage);
    boolean preloadsMenu(int menu);

    void setRegion(MenuList list, int first, int second, int third);
    void setTitle(MenuList list, String text, Sprite sprite, int flags);
    void setTitleImage(MenuList list, String text, Image image, int flags);
    void setSoftKey(MenuList list, int keyCode, int slot);
    /**
     * addEntry and addChoice take the menu index first, then the owning list, position, label and images;
     * addChoice adds a separate item set with its own sprite and icons.
     */
    void addEntry(int screen, MenuList list, int item, int kind, String text, Sprite sprite, Image[] icons, int flags);
    void addChoice(int screen, MenuList list, int item, String text, Sprite sprite, Image[] icons, String[] options, Sprite optionSprite, Image[] optionIcons, int flags);

    void setStyle(MenuList list, int mode);
    void layoutMenu(MenuList list);
    void paintProgress(Graphics g, int percent, int screen);
}
