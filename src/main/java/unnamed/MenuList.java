/*
 * Lays out, animates, paints and handles input for a menu in one of three modes. The first is a
 * vertical list of selectable buttons and option cyclers. The second is a horizontal-mode page of
 * wrapped text that scrolls while UP or DOWN is held. The third is a slideout that shows one child
 * MenuList at a time and switches between them with LEFT and RIGHT. A menu is built with
 * setRegion, filled with addButton, setOptionItem, setChild and related setters, then sized
 * through setBounds or moveTo, whose layout pass fills the per-item size and position tables that
 * paint, focusItem and the preferred-size methods read. Each frame the caller passes elapsed ticks
 * to getCells, which advances scrolling and text bounce and returns a pending selection, and
 * forwards keys to setCell, which records one. Arrows, side markers and default fonts are static
 * and shared by every instance, so setSpriteBars has to run before the first setRegion.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu list renderer supporting item lists, scrolling text pages and
 * slideout menus with nested child menus.
 */
public final class MenuList implements Renderer {

    /**
     * Marks an empty item slot in itemStates and an unset slot in keyCodes; it is also passed as
     * the second setFrame argument when arrow and marker frames are reset.
     */
    private final static int NONE = -1;

    // Item types
    private final static int BTN = 0;
    /**
     * Only BTN, OPTION and CHILD pass isFocusable, so items of any other type are drawn but
     * skipped by focus movement; OPTION items also own entries in the option tables.
     */
    private final static int OPTION = 5;
    /**
     * CHILD is set by setChild, which writes into the children array that setRegion creates only
     * for LAYOUT_SLIDEOUT.
     */
    private final static int CHILD = 7;

    // Layout
    private final static int LAYOUT_VERTICAL = 0;
    private final static int LAYOUT_HORIZONTAL = 1;
    /**
     * In slideout mode the menu draws no item rows of its own: paint, getCells and setCell go to
     * the child at focusIndex, and layout sizes every child.
     */
    private final static int LAYOUT_SLIDEOUT = 3;

    // Mapped key codes
    private final static int UP = 50;
    /**
     * Compared with the value returned by GameScreen.mapKeyCode in setCell, not with the raw key
     * code.
     */
    private final static int LEFT = 52;
    private final static int ENTER = 53;
    private final static int RIGHT = 54;
    private final static int DOWN = 56;

    // Time per step of the text bounce animation
    private final static int FRAME_TIME = 40;

    /**
     * Vertical room reserved above the items for the up arrow: the tallest frame of the left bar
     * sprite plus 2. Layout only reserves it in its second pass.
     */
    private static int leftPad;
    /**
     * Room reserved below the items for the down arrow, measured the same way from the right bar
     * sprite.
     */
    private static int rightPad;
    /**
     * Side strip widths for slideout menus with more than one child: the widest marker frame plus
     * 2, taken off the content width by layout.
     */
    private static int leftMarkerWidth;
    private static int rightMarkerWidth;

    // Scroll arrow sprite templates and the copies used for drawing
    private static Sprite leftSlots, rightSlots;
    /**
     * Static, so every setRegion call replaces them with fresh copies that every menu then updates
     * and paints; frame 1, set on a key press, keeps an arrow shown even when that direction
     * cannot scroll.
     */
    private static Sprite leftArrow, rightArrow;
    /**
     * True while a slideout parent forwards getCells to its focused child, so the child skips
     * advancing the shared arrow and marker sprites and they advance once per call chain.
     */
    private static boolean inNested;
    /**
     * 0 when idle, 1 while scrolling down (scrollOffset grows), 2 while scrolling up; setCell only
     * sets it for LAYOUT_HORIZONTAL.
     */
    private int scrollDir;
    /**
     * scrollOffset is the pixel distance the content is scrolled, kept between 0 and contentHeight
     * - contentHeightView by getCells; scrollAccum holds ticks not yet turned into whole pixels.
     */
    private int scrollOffset, scrollAccum;
    /**
     * Bottom edge of the last item in content coordinates: that item's y plus its height.
     */
    private int contentHeight;
    /**
     * Arrow centres relative to the paint origin, set only in the layout pass that reserves arrow
     * room.
     */
    private int arrowX, leftArrowY, rightArrowY;
    /**
     * Tap handling for held scroll keys: 0 after a press, 1 once getCells has applied a step, and
     * 2 if the key was released before that, which lets one more step run before scrolling stops.
     */
    private int scrollState;

    // Sprites for navigation indicators
    private static Sprite leftMarker, rightMarker;

    // Text bouncing animation offsets
    private int bounceX, bounceDir, bounceTick;

    // Default menu fonts
    private static TextStyle fontMain, fontSub, fontHighlight, fontHint;

    /**
     * Title font and its cached height, used by layout for the title's width and height and by
     * drawItemText for index -2.
     */
    private TextStyle titleFont;
    private int titleFontHeight;
    /**
     * Font for wrapped LAYOUT_HORIZONTAL text; its height is the line step, and content heights in
     * that mode are rounded to multiples of it.
     */
    private TextStyle itemFont;
    private int itemFontHeight;
    /**
     * fallbackFont is used for items without a per-item font and sets the minimum vertical row
     * height; inactiveFont replaces the item font for every vertical item that lacks focus.
     */
    private TextStyle fallbackFont, inactiveFont;
    /**
     * Static font that wrapLines measures with; it is set just before each wrapLines call and
     * reset to null when that call returns.
     */
    private static TextStyle measureFont;
    private int fallbackFontHeight;
    /**
     * Created on the first setItemFont call; a null entry falls back to fallbackFont.
     */
    private TextStyle[] perItemFonts;

    /**
     * Last value passed to setStyle, returned by getMode.
     */
    private int style;
    /**
     * Style flags written by setStyle. hasBackground fills the body with the bgTop to bgBottom
     * gradient, bordered reserves 4 pixels per side for a frame, titleInline spreads the title
     * across the parent's region width, and gradientHeader fills the title band.
     */
    private boolean hasBackground;
    private boolean bordered;
    private boolean titleInline;
    private boolean gradientHeader;
    private int bgTop, bgBottom;
    private int gradientTop, gradientBottom;
    /**
     * When true, layout reserves arrow room even if the items fit, provided the arrow-adjusted
     * height still holds three or more rows.
     */
    private boolean relayoutAllowed;
    /**
     * padX and padY are the inner margins (1 with a border, otherwise 5 and 4); insetLeft is the
     * title x that a slideout parent assigns to its child.
     */
    private int padX, padY, insetLeft;

    /**
     * Top y of the region this menu sits in, given by a slideout parent as its content y; it
     * places an inline title and caps the content bottom at viewX + screenHeight - lineHeight.
     */
    private int viewX;
    /**
     * Size of that region; setRegion defaults it to 320 by 240 and a slideout parent overwrites it
     * for each child.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Height held back at the bottom of the region, read from GameScreen.getLineHeight or copied
     * from the parent.
     */
    private int lineHeight;
    private int layoutMode;
    private int offsetX;
    private int offsetY;
    /**
     * Size passed to the last layout, less 8 in each direction when bordered.
     */
    private int width;
    private int height;
    private int itemCount;
    /**
     * Set when setCell records a selection; setCell ignores input while it is set, and getCells
     * clears it when it returns result.
     */
    private boolean hasResult;
    /**
     * result[0] is 1 for an item selection, with result[1] the item's code, or 0 for a key action,
     * with result[1] the key code; getCells returns this same array each time.
     */
    private final int[] result = new int[2];
    /**
     * Soft key codes per slot, NONE when unset; activate registers them with GameScreen.
     */
    private final int[] keyCodes = new int[2];
    private boolean hasTitle;
    /**
     * Starts as the setRegion alignment; only its HCENTER bit is read, to centre the title.
     */
    private int titleAlign;

    /**
     * Title bounce state, kept apart from the focused label's because getCells runs updateBounce
     * on the shared bounce fields for both.
     */
    private int savedBounceX, savedBounceDir, savedBounceTick;
    /**
     * title is cleared by the first non-measuring layout after being copied into titleLines, which
     * later layouts then reuse.
     */
    private String title;
    private String[] titleLines;
    private Image titleIcon;
    private Sprite titleSprite;
    /**
     * titleCenterOffset shifts the title right to centre it; titleHeight is the taller of the
     * title font and the icon, and is where content starts.
     */
    private int titleCenterOffset, titleHeight;
    /**
     * Both widths include 6 pixels of spacing; titleTextWidth is capped to the space the icon
     * leaves.
     */
    private int titleTextWidth, titleIconWidth;

    /**
     * Origin of the item area relative to the menu, after padding, title, side markers and arrow
     * room.
     */
    private int contentX, contentY;
    /**
     * contentWidth is the item area width; contentHeightView is the visible height of the item
     * area, smaller than contentHeight when scrolling is needed.
     */
    private int contentWidth, contentHeightView;
    /**
     * HCENTER centres each item row and each wrapped line; VCENTER centres content shorter than
     * the view.
     */
    private int alignFlags;
    /**
     * Item type per slot, or NONE for an empty slot.
     */
    private int[] itemStates;
    /**
     * Four ints per item, at indices (i << 2) to (i << 2) + 3: x offset, y in content coordinates,
     * width and height. For item 2 these are entries 8 to 11.
     */
    private int[] itemLayout;

    // Number of text rows used by each item
    private int[] itemRows;

    // Width of label area for each item
    private int[] itemColumnWidth;

    // Width of icon area for each item
    private int[] itemIconWidth;

    // Icons for each item, indexed by [item index][state number]
    private Image[][] itemImages;

    // Animated sprite for each item, its frame chosen by the item state
    private Sprite[] itemSprites;

    // Item labels, set to null once layout is done
    private String[] itemLabels;

    // Wrapped lines for each item
    private String[][] itemWrapped;

    // Currently focused item
    private int focusIndex;

    // 1 if items are locked, else 0
    private int[] itemLocked;

    // Data tag id associated with each item
    private int[] itemCode;

    /**
     * Whole rows that fit in the view for LAYOUT_VERTICAL; focusItem scrolls so the focused row
     * stays near the middle of the page.
     */
    private int pageCount;
    /**
     * Shared height of every non-empty vertical row: the tallest icon, option image or item font.
     */
    private int rowHeight;
    /**
     * Bounce state for the focused item's label, restarted by focusItem and activate.
     */
    private int labelScrollX, labelScrollDir, labelScrollTick;

    // Width of the option label area for each option item
    private int[] itemOptionPad;

    // Width of the option image area for each option item
    private int[] itemOptionWidth;
    /**
     * Selected option per item and how many options it has, both created on the first
     * setOptionItem; the count is the largest of labels, images and sprite frames.
     */
    private int[] optionIndex;
    private int[] optionCount;

    // Option labels indexed by [button number][option number]
    private String[][] optionLabels;

    // Option icons indexed by [button number][option number]
    private Image[][] optionImages;

    // Animated option sprites indexed by [button number]
    private Sprite[] optionSprites;
    /**
     * Child menus per slot, allocated by setRegion only in slideout mode.
     */
    private MenuList[] children;
    /**
     * True when more than one child is set; it enables the side markers and LEFT/RIGHT switching.
     */
    private boolean hasSideMarkers;

    // Blink phase durations for each item; odd phases hide the item
    private int[][] itemTimings;
    /**
     * Ticks accumulated by getCells, masked to 28 bits so it stays non-negative for the blink
     * phase lookup in drawItem.
     */
    private int tick;

    /**
     * Sets the default fonts used by new menus.
     */
    public static void setGlobalFonts(TextStyle main, TextStyle sub,
            TextStyle highlight, TextStyle hint) {
        // Only stored here; setRegion passes them to setItemFonts, so menus created earlier keep
        // the fonts they had.
        fontMain = main;
        fontSub = sub;
        fontHighlight = highlight;
        fontHint = hint;
    }

    /**
     * Sets the scroll arrow sprites and measures the padding they need.
     */
    public static void setSpriteBars(Sprite leftBar, Sprite rightBar) {
        leftSlots = leftBar;
        rightSlots = rightBar;

        // Each frame is selected in turn before it is measured, and the tallest plus 2 becomes the
        // padding; the loop leaves the sprite on its last frame.
        leftPad = 0;
        for (int i = 0; i < leftBar.getFrameCount(); i++) {
            leftBar.setFrame(i, NONE, true);
            leftPad = Math.max(leftPad, leftBar.getHeight() + 2);
        }

        rightPad = 0;
        for (int i = 0; i < rightBar.getFrameCount(); i++) {
            rightBar.setFrame(i, NONE, true);
            rightPad = Math.max(rightPad, rightBar.getHeight() + 2);
        }
    }

    /**
     * Sets global mark sprites for slideout MenuList.
     */
    public static void setMarkerSprites(Sprite leftM, Sprite rightM) {
        // Widths are reset first so a second call measures only the new sprites; as with the bars,
        // each frame is selected before it is measured.
        leftMarkerWidth = 0;
        rightMarkerWidth = 0;
        for (int i = 0; i < leftM.getFrameCount(); i++) {
            leftM.setFrame(i, NONE, true);
            leftMarkerWidth = Math.max(leftMarkerWidth, leftM.getWidth() + 2);
        }
        for (int i = 0; i < rightM.getFrameCount(); i++) {
            rightM.setFrame(i, NONE, true);
            rightMarkerWidth = Math.max(rightMarkerWidth, rightM.getWidth() + 2);
        }

        leftMarker = leftM;
        rightMarker = rightM;
    }

    /**
     * Initializes the menu with the specified layout mode, capacity and text
     * alignment.
     */
    public final void setRegion(int mode, int count, int align) {
        // Resets the menu and allocates per-item tables of size count, so item indices passed to
        // the other setters must be below count. Every slot starts as NONE and focus as -1 until
        // layout picks an item.
        layoutMode = mode;
        focusIndex = -1;
        scrollOffset = scrollDir = 0;
        alignFlags = align;
        scrollAccum = 0;
        titleAlign = align;

        itemStates = new int[count];
        for (int i = 0; i < count; i++) {
            itemStates[i] = NONE;
        }
        itemLabels = new String[count];
        itemWrapped = new String[count][];
        itemCode = new int[count];
        itemLocked = new int[count];
        itemImages = new Image[count][];
        itemSprites = new Sprite[count];

        // Needs setSpriteBars to have run. The copies go into static fields, so this replaces the
        // arrows for every menu.
        leftArrow = leftSlots.copy();
        rightArrow = rightSlots.copy();

        itemCount = count;
        // The title and label bounces start with direction 1, moving the offset up from 0.
        savedBounceDir = 1;
        hasTitle = false;
        labelScrollDir = 1;

        if (mode == LAYOUT_SLIDEOUT) {
            children = new MenuList[count];
        }
        keyCodes[0] = keyCodes[1] = NONE;
        // Applies the default fonts and style 2; a null default leaves the matching font as it
        // was.
        setItemFonts(fontMain, fontSub, fontHighlight, fontHint);
        setStyle(2);
        // Default region until a slideout parent assigns one during its own layout.
        screenWidth = 320;
        screenHeight = 240;
        lineHeight = GameScreen.getLineHeight();
    }

    /**
     * Sets the soft key code for a slot. Slot 0 selects the focused item,
     * slot 1 reports the key itself.
     */
    public final void setSize(int keyCode, int slot) {
        keyCodes[slot] = keyCode;
    }

    /**
     * Sets one of a number of default visual styles for the menu.
     */
    public final void setStyle(int style) {
        // Styles 1 to 7 each set a different subset of flags. Fields a case does not set keep
        // their earlier values, and any other number changes no flags but still resets the padding
        // and the stored style.
        switch (style) {
            case 1:
                hasBackground = true;
                bgTop = 16777215;
                bgBottom = 16777215;
                titleInline = false;
                gradientHeader = false;
                bordered = false;
                relayoutAllowed = true;
                break;
            case 2:
                hasBackground = false;
                titleInline = true;
                bordered = false;
                relayoutAllowed = true;
                
                break;
            case 3:
                hasBackground = true;
                bgTop = 13434828;
                bgBottom = 10092441;
                titleInline = false;
                gradientHeader = true;
                gradientTop = 13421823;
                gradientBottom = 10066431;
                bordered = false;
                relayoutAllowed = true;
                break;
            case 4:
                hasBackground = true;
                bgTop = 13434828;
                bgBottom = 10092441;
                titleInline = true;
                gradientHeader = true;
                gradientTop = 13421823;
                gradientBottom = 10066431;
                bordered = true;
                relayoutAllowed = false;
                break;
            case 5:
                hasBackground = true;
                bgTop = 13434828;
                bgBottom = 10092441;
                titleInline = false;
                gradientHeader = true;
                bordered = true;
                relayoutAllowed = false;
                break;
            case 6:
                hasBackground = false;
                titleInline = false;
                bordered = false;
                relayoutAllowed = false;
                break;
            case 7:
                hasBackground = false;
                titleInline = false;
                gradientHeader = true;
                gradientTop = 13421823;
                gradientBottom = 10066431;
                bordered = true;
                relayoutAllowed = false;
                break;
        }
        // A border takes 4 pixels per side for itself, so the inner margins shrink to 1.
        if (bordered) {
            padX = padY = 1;
        } else {
            padX = 5;
            padY = 4;
        }
        this.style = style;
    }

    /**
     * Returns the currently applied style constant.
     */
    public final int getMode() {
        return style;
    }

    /**
     * Sets the menu title text and icon.
     */
    public final void addItem(String text, Image icon, int align) {
        // A null text with a null icon removes the title; the alignment replaces the value from
        // setRegion.
        hasTitle = text != null || icon != null;
        this.title = text;
        this.titleIcon = icon;
        this.titleAlign = align;
    }

    /**
     * Sets the menu's sprite title.
     */
    public final void setTitleSprite(String text, Sprite sprite, int align) {
        // Clears any image icon; the sprite alone keeps hasTitle true when text is null.
        addItem(text, (Image) null, align);
        hasTitle = hasTitle || sprite != null;
        this.titleSprite = sprite;
    }

    /**
     * Adds a normal menu item.
     */
    public final void addButton(int index, int type, String label, Image[] images, int arg) {
        // Re-adding to a used slot first removes the old item, releasing its sprites and child and
        // moving focus off it.
        if (itemStates[index] != NONE) {
            removeItem(index);
        }
        // Labels of types BTN, OPTION and 4 are shown upper-cased, so such a label must not be
        // null.
        if (type == BTN || type == OPTION || type == 4) {
            label = label.toUpperCase();
        }
        itemStates[index] = type;
        itemCode[index] = arg;
        itemImages[index] = images;
        itemLabels[index] = label;
    }

    /**
     * Add a button with an animated sprite instead of icons.
     */
    public final void setItemSprite(int index, int type, String label, Sprite sprite, int arg) {
        // addButton clears the slot first, so the new sprite is attached after that and is not
        // released by it.
        addButton(index, type, label, (Image[]) null, arg);
        itemSprites[index] = sprite;
    }

    /**
     * Adds a menu list option item.
     */
    public final void setOptionItem(int index, String label, Image[] images,
            String[] options, Image[] optImages, int arg) {
        // Option labels are upper-cased in place, so the caller's array is changed.
        addButton(index, OPTION, label, images, arg);
        if (options != null) {
            for (int i = 0; i < options.length; i++) {
                options[i] = options[i].toUpperCase();
            }
        }
        // Option tables are created lazily, sized to the full item count, the first time any
        // option is added.
        if (optionIndex == null) {
            optionIndex = new int[itemCount];
            optionCount = new int[itemCount];
        }
        optionIndex[index] = 0;
        optionCount[index] = options != null ? options.length : 0;
        if (optionLabels == null) {
            optionLabels = new String[itemCount][];
        }
        optionLabels[index] = options;
        // The count covers whichever of labels and images is longer, so an option can have images
        // without labels.
        optionCount[index] = Math.max(optionCount[index], (optImages != null ? optImages.length : 0));
        if (optionImages == null) {
            optionImages = new Image[itemCount][];
        }
        optionImages[index] = optImages;
        if (optionSprites == null) {
            optionSprites = new Sprite[itemCount];
        }
    }

    /**
     * Add a option item with animated sprites for the value field.
     */
    public final void setOptionSprites(int index, String label, Sprite sprite,
            String[] options, Sprite optSprite, int arg) {
        setOptionItem(index, label, (Image[]) null, options, (Image[]) null, arg);
        // Sprite frames count as options too, so cycling reaches every frame.
        optionCount[index] = Math.max(optionCount[index], (optSprite != null ? optSprite.getFrameCount() : 0));
        itemSprites[index] = sprite;
        optionSprites[index] = optSprite;
    }

    /**
     * Sets a child menu in a slideout menu.
     */
    public final void setChild(int index, MenuList child) {
        // Replaces any earlier item in the slot; a null child leaves it empty.
        if (itemStates[index] != NONE) {
            removeItem(index);
        }
        if (child != null) {
            itemStates[index] = CHILD;
        } else {
            itemStates[index] = NONE;
        }
        children[index] = child;
    }

    /** 
     * Removes the menu item at the specified index.
     * 
     * @param index the index
     */
    public final void removeItem(int index) {
        int state;
        if ((state = itemStates[index]) != NONE) {
            // If the removed item had focus, focus moves to the next focusable item. If that wraps
            // past the end, focus moves to the previous one instead; with no other, focus is -1.
            if ((focusIndex == index)) {
                focusIndex = nextFocusable(index);
                if (focusIndex < index) {
                    focusIndex = prevFocusable(index);
                }
                if (focusIndex == index) {
                    focusIndex = -1;
                }
            }
        }
        // Clears every per-slot table that exists; the option tables stay null until an option is
        // added.
        if (itemImages != null) {
            itemImages[index] = null;
        }
        if (optionImages != null) {
            optionImages[index] = null;
        }
        if (itemSprites != null && itemSprites[index] != null) {
            itemSprites[index].release();
            itemSprites[index] = null;
        }
        if (optionSprites != null && optionSprites[index] != null) {
            optionSprites[index].release();
            optionSprites[index] = null;
        }
        itemLabels[index] = null;
        itemWrapped[index] = null;
        itemStates[index] = NONE;
        if (optionLabels != null) {
            optionLabels[index] = null;
        }
        // Children are released recursively, freeing their items and sprites.
        if (children != null && children[index] != null) {
            children[index].release();
            children[index] = null;
        }
    }

    /**
     * Sets the text rendering fonts used for drawing the menu.
     */
    public final void setItemFonts(TextStyle title, TextStyle item, TextStyle fallback, TextStyle inactive) {
        // Null arguments keep the current font, so one font can be changed alone; heights are
        // cached for layout.
        if (title != null) {
            titleFont = title;
            titleFontHeight = title.getHeight();
        }
        if (item != null) {
            itemFont = item;
            itemFontHeight = item.getHeight();
        }
        if (fallback != null) {
            fallbackFont = fallback;
            fallbackFontHeight = fallback.getHeight();
        }
        if (inactive != null) {
            inactiveFont = inactive;
        }
    }

    /**
     * Returns the width needed by the menu if given the specified constraints.
     */
    public final int getPreferredWidth(int maxWidth) {
        // Measures without clearing labels or title, so a later real layout can still wrap them at
        // its own width.
        layout(maxWidth, Integer.MAX_VALUE, true);
        int titleWidth = 0;
        if (!titleInline) {
            titleWidth = Math.max(0, titleTextWidth + titleIconWidth);
        }
        int max;
        // A slideout menu is as wide as its widest child plus side markers and padding, or its
        // title if that is wider.
        if (layoutMode == LAYOUT_SLIDEOUT) {
            if (bordered) {
                maxWidth -= 8;
            }
            int childLeft = 0;
            if (hasSideMarkers) {
                childLeft += leftMarkerWidth + rightMarkerWidth;
            }
            childLeft += (padX << 1);
            int childMax = 0;
            for (int i = 0; i < itemCount; i++) {
                MenuList child;
                if ((child = children[i]) != null) {
                    childMax = Math.max(childMax, child.getPreferredWidth(maxWidth - childLeft));
                }
            }
            max = Math.max(titleWidth, childMax + childLeft);
        } else {
            // width - (contentWidth - maxItemWidth) is the padding plus the widest item: with
            // width 200 and padX 5, contentWidth is 190, and a widest item of 120 gives 130.
            int maxItemWidth = 0;
            for (int i = 0; i < itemCount; i++) {
                maxItemWidth = Math.max(maxItemWidth, itemLayout[(i << 2) + 2]);
            }
            max = Math.max(titleWidth,
                    width - (contentWidth - maxItemWidth));
        }
        // layout took 8 off for the border, so it is added back.
        if (bordered) {
            max += 8;
        }
        return max;
    }

    /**
     * Returns the height needed by the menu if given the specified constraints.
     */
    public final int getPreferredHeight(int maxWidth, int maxHeight) {
        int result;
        layout(maxWidth, maxHeight, true);
        if (layoutMode == LAYOUT_SLIDEOUT) {
            if (bordered) {
                maxWidth -= 8;
                maxHeight -= 8;
            }
            int childLeft = 0;
            if (hasSideMarkers) {
                childLeft += leftMarkerWidth + rightMarkerWidth;
            }
            childLeft += (padX << 1);
            // Each child is measured in the height left under this menu's title.
            int titleH = titleHeight;
            int childMax = 0;
            for (int i = 0; i < itemCount; i++) {
                MenuList child;
                if ((child = children[i]) != null) {
                    childMax = Math.max(childMax, child.getPreferredHeight(maxWidth - childLeft, maxHeight - titleH));
                }
            }
            result = childMax + titleH;
        } else {
            // Height of the items that show, capped by the view.
            int min = Math.min(contentHeightView, contentHeight);
            if (layoutMode == LAYOUT_HORIZONTAL) {
                boolean anyWrapped = false;
                for (int i = itemCount; --i >= 0;) {
                    anyWrapped = anyWrapped || itemWrapped[i] != null;
                }
                // Wrapped text is rounded up to whole lines: with min 50 and a font height of 12
                // this gives 60.
                if (anyWrapped) {
                    int rowH = itemFontHeight;
                    int snapped;
                    if ((snapped = min / rowH * rowH) < min) {
                        snapped += rowH;
                    }
                    min = snapped;
                }
            } else if (layoutMode == LAYOUT_VERTICAL) {
                int rowH = rowHeight;
                // Vertical lists round down to whole rows, so 75 with rowHeight 20 becomes 60.
                min = min / rowH * rowH;
            }
            // Adds back the title and padding that the view height leaves out.
            result = height - (contentHeightView - min);
        }
        if (bordered) {
            result += 8;
        }
        return result;
    }

    /**
     * Caches the sizes of all visual items for the new constraints.
     */
    public final void moveTo(int x, int y) {
        // The two arguments go to layout as the available width and height.
        layout(x, y, false);
    }

    /**
     * Computes title size, content area and every item's size and position. Unless measureOnly, it
     * also clears labels and title after wrapping and sets focus and scroll; with measureOnly it
     * stops once sizes are known.
     */
    private void layout(int width, int height, boolean measureOnly) {
        // The border's 4 pixels per side come off first, matching the 4-pixel shift that paint
        // applies.
        if (bordered) {
            width -= 8;
            height -= 8;
        }

        this.width = width;
        this.height = height;

        // Side markers show only when there is more than one child to switch between.
        if (layoutMode == LAYOUT_SLIDEOUT) {
            int count = 0;
            for (int i = 0; i < children.length; i++) {
                count += children[i] != null ? 1 : 0;
            }
            hasSideMarkers = count > 1;
        }
        contentX = padX;
        this.contentWidth = width - (padX << 1);
        if (layoutMode == LAYOUT_SLIDEOUT && hasSideMarkers) {
            contentWidth -= leftMarkerWidth + rightMarkerWidth;
            contentX += leftMarkerWidth;
        }

        // Measuring keeps title and labels so they can be measured again; a real layout frees
        // them, and later runs reuse titleLines and itemWrapped.
        boolean keepTitle = measureOnly;
        MenuList titleMenu = this;

        if (hasTitle) {
            int iconW = 0;
            int iconH = 0;

            if (titleMenu.titleIcon != null) {
                iconW = titleMenu.titleIcon.getWidth() + 6;
                iconH = titleMenu.titleIcon.getHeight();
            }
            // A sprite replaces the icon's size when both are set.
            if (titleMenu.titleSprite != null) {
                iconW = titleMenu.titleSprite.getWidth() + 6;
                iconH = titleMenu.titleSprite.getHeight();
            }
            titleMenu.titleIconWidth = iconW;

            titleMenu.titleHeight = Math.max(titleMenu.titleFontHeight, iconH);

            int usedW = iconW;
            // An inline title may use the full region width, otherwise only this menu's width.
            int availW = titleMenu.titleInline ? titleMenu.screenWidth : titleMenu.width;
            if (titleMenu.title != null) {
                titleMenu.titleLines = new String[]{titleMenu.title};
            }

            int textW = 0;
            int hasText = 0;
            if (titleMenu.titleLines != null) {
                for (int i = 0; i < titleMenu.titleLines.length; i++) {
                    textW = Math.max(textW, titleMenu.titleFont.stringWidth(titleMenu.titleLines[i]));
                }
                hasText = 1;
                if (!keepTitle) {
                    titleMenu.title = null;
                }
            }

            if (hasText != 0) {
                // The text width is capped to what the icon leaves, plus 6 of spacing; a wider
                // title is clipped and bounced by getCells.
                titleMenu.titleTextWidth = Math.min(textW, availW - usedW - 6) + 6;
                usedW += titleMenu.titleTextWidth;
            } else {
                titleMenu.titleTextWidth = 0;
            }

            titleMenu.titleCenterOffset = 0;
            if ((titleMenu.titleAlign & Graphics.HCENTER) != 0) {
                // With availW 320, a 30-pixel icon (iconW 36) and 100-pixel text (titleTextWidth
                // 106), usedW is 142 and the title shifts right by 89.
                titleMenu.titleCenterOffset = availW - usedW >> 1;
            }
        } else {
            titleMenu.titleHeight = 0;
        }

        boolean keepLabels = measureOnly;
        MenuList bodyMenu = this;

        int contentTop;
        // Content starts under the title; an inline title also gets padY below it.
        if (hasTitle) {
            contentTop = bodyMenu.titleHeight;
            if (bodyMenu.titleInline) {
                contentTop += bodyMenu.padY;
            }
        } else {
            contentTop = bodyMenu.padY;
        }
        bodyMenu.contentY = contentTop;

        // Lowest content y that the region allows.
        int bottomLimit = bodyMenu.viewX + bodyMenu.screenHeight - bodyMenu.lineHeight;
        int totalHeight = bodyMenu.height;
        // min is the item height with no arrow room; avail leaves leftPad above and rightPad below
        // for the arrows.
        int min = Math.min(totalHeight - bodyMenu.contentY - bodyMenu.padY, bottomLimit - bodyMenu.contentY);
        int avail = Math.min(totalHeight - bodyMenu.padY - rightPad, bottomLimit) - bodyMenu.contentY - leftPad;

        int maxItemW = 0;
        int maxItemH = 0;
        int hasOptions = 0;

        // Vertical rows share one icon column, so the widest and tallest image or sprite frame
        // over every item and state is found first.
        if (bodyMenu.layoutMode == LAYOUT_VERTICAL) {
            for (int idx = 0; idx < bodyMenu.itemCount; idx++) {
                Image[] images;
                if ((images = bodyMenu.itemImages[idx]) != null) {
                    for (int k = 0; k < images.length; k++) {
                        if (images[k] != null) {
                            maxItemW = Math.max(maxItemW, images[k].getWidth() + 6);
                            maxItemH = Math.max(maxItemH, images[k].getHeight());
                        }
                    }
                }
                Sprite spr;
                if ((spr = bodyMenu.itemSprites[idx]) != null) {
                    for (int k = 0; k < spr.getFrameCount(); k++) {
                        // Each sprite frame is selected so it can be measured.
                        spr.setFrame(k, -2, true);
                        maxItemW = Math.max(maxItemW, spr.getWidth() + 6);
                        maxItemH = Math.max(maxItemH, spr.getHeight());
                    }
                }
                // hasOptions decides whether the option width tables are allocated.
                hasOptions = (hasOptions != 0) || (bodyMenu.itemStates[idx] == OPTION) ? 1 : 0;
                if (bodyMenu.itemStates[idx] == OPTION) {
                    Image[] optImgs;
                    if ((optImgs = bodyMenu.optionImages[idx]) != null) {
                        for (int k = 0; k < optImgs.length; k++) {
                            if (optImgs[k] != null) {
                                maxItemH = Math.max(maxItemH, optImgs[k].getHeight());
                            }
                        }
                    }
                    Sprite optSpr;
                    if ((optSpr = bodyMenu.optionSprites[idx]) != null) {
                        for (int k = 0; k < optSpr.getFrameCount(); k++) {
                            optSpr.setFrame(k, -2, true);
                            maxItemH = Math.max(maxItemH, optSpr.getHeight());
                        }
                    }
                }
            }
        }

        // The size tables are allocated anew on each layout and filled below.
        bodyMenu.itemLayout = new int[bodyMenu.itemCount << 2];
        bodyMenu.itemIconWidth = new int[bodyMenu.itemCount];
        bodyMenu.itemColumnWidth = new int[bodyMenu.itemCount];
        if (bodyMenu.layoutMode == LAYOUT_HORIZONTAL) {
            bodyMenu.itemRows = new int[bodyMenu.itemCount];
        }
        if (hasOptions != 0) {
            bodyMenu.itemOptionWidth = new int[bodyMenu.itemCount];
            bodyMenu.itemOptionPad = new int[bodyMenu.itemCount];
        }

        if (bodyMenu.layoutMode == LAYOUT_VERTICAL) {
            // Every vertical row is as tall as the tallest icon or any item font.
            bodyMenu.rowHeight = Math.max(maxItemH, bodyMenu.fallbackFontHeight);
            if (bodyMenu.perItemFonts != null) {
                for (int i = 0; i < bodyMenu.itemCount; i++) {
                    if (bodyMenu.perItemFonts[i] != null) {
                        bodyMenu.rowHeight = Math.max(bodyMenu.rowHeight,
                                bodyMenu.perItemFonts[i].getHeight());
                    }
                }
            }
        }

        // A slideout gives each child the area under its title, with the border inset, and lays
        // the child out to fill it; the slideout itself has no item rows.
        if (layoutMode == LAYOUT_SLIDEOUT) {
            if (!keepLabels) {
                contentY = titleHeight;
                contentHeightView = this.height - titleHeight;
                int inset = 0;
                int childY = contentY;
                int childW = this.width;
                int childH = contentHeightView;
                // Border inset of 4 for the child's title x and region top.
                if (bordered) {
                    inset += 4;
                    childY += 4;
                }
                for (int i = 0; i < itemCount; i++) {
                    MenuList child;
                    if ((child = children[i]) != null) {
                        int lineH = lineHeight;
                        int childH2 = childH;
                        int childW2 = childW;
                        int childY2 = childY;
                        int inset2 = inset;
                        MenuList childMenu = child;
                        child.insetLeft = inset2;
                        childMenu.viewX = childY2;
                        childMenu.screenWidth = childW2;
                        childMenu.screenHeight = childH2;
                        childMenu.lineHeight = lineH;
                        // Children get this menu's content width, which already excludes padding
                        // and side markers, and the full remaining height.
                        int cw = contentWidth;
                        int layoutH = childH;
                        int layoutW = cw;
                        child.layout(layoutW, layoutH, false);
                    }
                }
            }
        } else {
            boolean keepText = keepLabels;
            int maxH = maxItemH;
            int maxW = maxItemW;
            MenuList list = bodyMenu;
            for (int idx = 0; idx < list.itemCount; idx++) {
                TextStyle font;
                // Vertical items are measured with their own font; horizontal wrapped text uses
                // itemFont.
                int fontH = (font = list.getItemFont(idx)).getHeight();

                int iconW = 0;
                int iconH = 0;
                // Vertical items all use the shared icon size; other layouts use this item's first
                // image or its sprite.
                if (list.layoutMode == LAYOUT_VERTICAL) {
                    iconW = maxW;
                    iconH = maxH;
                } else {
                    if (list.itemImages[idx] != null) {
                        iconW = list.itemImages[idx][0].getWidth() + 6;
                        iconH = list.itemImages[idx][0].getHeight();
                    }
                    if (list.itemSprites[idx] != null) {
                        iconW = list.itemSprites[idx].getWidth() + 6;
                        iconH = list.itemSprites[idx].getHeight();
                    }
                }
                list.itemIconWidth[idx] = iconW;
                int colW = 0;
                int rowH2 = iconH;

                // The option value area is the widest option image or sprite frame, then the
                // widest option label, each with 6 of spacing; drawItem places it at the right end
                // of the row.
                if (list.itemStates[idx] == OPTION) {
                    int optMaxW = 0;
                    Image[] images;
                    if ((images = list.optionImages[idx]) != null) {
                        for (int k = 0; k < images.length; k++) {
                            if (images[k] != null) {
                                optMaxW = Math.max(optMaxW, images[k].getWidth() + 6);
                            }
                        }
                    }
                    Sprite optSprite;
                    if ((optSprite = list.optionSprites[idx]) != null) {
                        for (int k = 0; k < optSprite.getFrameCount(); k++) {
                            optSprite.setFrame(k, -2, true);
                            optMaxW = Math.max(optMaxW, optSprite.getWidth() + 6);
                        }
                    }
                    list.itemOptionWidth[idx] = optMaxW;
                    int optPad = 0;
                    if (list.optionLabels[idx] != null) {
                        for (int k = 0; k < list.optionLabels[idx].length; k++) {
                            String optLabel;
                            if ((optLabel = list.optionLabels[idx][k]) != null) {
                                optPad = Math.max(optPad, font.stringWidth(optLabel));
                            }
                        }
                        optPad += 6;
                    }
                    list.itemOptionPad[idx] = optPad;
                    colW += optMaxW + optPad;
                }

                int rowIconW = 0;
                int rowIconRows = 0;
                // In horizontal layout the icon sits beside the first lines of text: rowIconRows
                // is the icon height in text lines, rounded up, so a 30-pixel icon with a 12-pixel
                // font covers 3 lines.
                if (list.layoutMode == LAYOUT_HORIZONTAL) {
                    if (list.itemImages[idx] != null) {
                        rowIconW = list.itemImages[idx][0].getWidth() + 6;
                        int imageH;
                        rowIconRows = ((imageH = list.itemImages[idx][0].getHeight()) - 1) / list.itemFontHeight + 1;
                    }
                    if (list.itemSprites[idx] != null) {
                        rowIconW = list.itemSprites[idx].getWidth() + 6;
                        int spriteH;
                        rowIconRows = ((spriteH = list.itemSprites[idx].getHeight()) - 1) / list.itemFontHeight + 1;
                    }
                    list.itemRows[idx] = rowIconRows;
                } else if (list.layoutMode == LAYOUT_VERTICAL) {
                    colW += iconW;
                }

                // After a real layout the label is null and the cached wrapped lines are reused as
                // they are, without wrapping again at the new width.
                String[] wrapped = list.itemWrapped[idx];
                String label;
                if ((label = list.itemLabels[idx]) != null) {
                    // Vertical labels stay on one line and bounce when too wide.
                    if (list.layoutMode == LAYOUT_VERTICAL) {
                        wrapped = new String[]{label};
                    } else {
                        // Text wraps in the content width left after the option area and 6 of
                        // spacing; wrapLines narrows the first rowIconRows lines further by the
                        // icon width.
                        int wrapWidth = contentWidth - 6 - colW;
                        
                        // The about entry's label is replaced by the full about text
                        if(label.endsWith("maker.example") || label.endsWith("partner.example")){
                            label = "超级打砖块II3D版\\n版本：V2.0.1\\n\\n发行商：Example Publisher\\n开发商：Example Studio\\n\\n客服电话：\\n000-00000000\\n客服邮箱：\\nhelp@maker.example";
                        }

                        // wrapLines reads this static font and resets it to null.
                        measureFont = list.layoutMode == LAYOUT_VERTICAL ? font : list.itemFont;
                        wrapped = wrapLines(label, wrapWidth, rowIconW, rowIconRows);
                    }
                }
                if (wrapped != null) {
                    int maxLabelW = 0;
                    for (int line = 0; line < wrapped.length; line++) {
                        String lineText = wrapped[line];
                        int lineW;
                        if (list.layoutMode == LAYOUT_VERTICAL) {
                            lineW = font.stringWidth(lineText);
                        } else {
                            lineW = list.itemFont.stringWidth(lineText);
                        }
                        // Lines beside the icon are counted with the icon width.
                        if (line < rowIconRows) {
                            lineW += rowIconW;
                        }
                        maxLabelW = Math.max(maxLabelW, lineW);
                    }
                    // The label column is capped at the width left after the option area.
                    int labelW = Math.min(maxLabelW, contentWidth - colW - 6);
                    list.itemColumnWidth[idx] = labelW + 6;
                    colW += list.itemColumnWidth[idx];
                    int labelH;
                    if (list.layoutMode == LAYOUT_VERTICAL) {
                        labelH = fontH;
                    } else {
                        // Wrapped text takes one font height per line.
                        labelH = list.itemFontHeight * wrapped.length + 0 * wrapped.length;
                    }
                    rowH2 = Math.max(rowH2, labelH);
                    if (!keepText) {
                        list.itemLabels[idx] = null;
                    }
                    list.itemWrapped[idx] = wrapped;
                } else if (list.itemImages[idx] == null && list.itemSprites[idx] == null) {
                    rowH2 = 0;
                }
                if (list.layoutMode == LAYOUT_HORIZONTAL && wrapped == null) {
                    colW += iconW;
                }
                // Every visible vertical row is forced to the shared rowHeight.
                if (list.layoutMode == LAYOUT_VERTICAL && rowH2 > 0) {
                    rowH2 = list.rowHeight;
                }
                list.itemLayout[(idx << 2) + 2] = colW;
                list.itemLayout[(idx << 2) + 3] = rowH2;
            }
            for (int idx = 0; idx < itemCount; idx++) {
                // HCENTER centres each row: a 120-wide row in a 190-wide area gets x offset 35.
                if ((alignFlags & Graphics.HCENTER) != 0) {
                    itemLayout[idx << 2] = contentWidth - itemLayout[(idx << 2) + 2] >> 1;
                }
            }

            // The first pass uses no arrow room. If the items overflow, or relayoutAllowed finds
            // room for three rows, a second pass shrinks contentY and contentHeightView for the
            // arrows. The second pass always ends the loop.
            int pass = 0;
            do {
                if (pass != 0) {
                    contentY = contentTop + leftPad;
                    contentHeightView = avail;
                    arrowX = this.width >> 1;
                    // Arrows are centred in their padding bands above and below the view.
                    leftArrowY = contentY - leftPad + (leftPad >> 1);
                    rightArrowY = contentY + contentHeightView + (rightPad >> 1);
                } else {
                    contentHeightView = min;
                }

                if (layoutMode == LAYOUT_HORIZONTAL) {
                    contentY = contentY;
                    contentHeightView = contentHeightView;

                    // Only a real layout snaps the view to whole lines, putting half the remainder
                    // above: a 100-pixel view with 12-pixel lines gets contentY + 2 and height 96.
                    if (!keepLabels) {
                        boolean anyWrapped = false;
                        for (int idx = itemCount; --idx >= 0;) {
                            anyWrapped = anyWrapped || itemWrapped[idx] != null;
                        }
                        if (anyWrapped) {
                            int rowH = itemFontHeight;
                            contentY += contentHeightView % rowH >> 1;
                            contentHeightView = contentHeightView / rowH * rowH;
                        }
                    }
                }

                int run = 0;

                // Items are stacked from y 0; in horizontal mode each running total is rounded up
                // to a whole line, so items of height 20 with 12-pixel lines start at 0, 24 and
                // 48.
                for (int idx = 0; idx < itemCount; idx++) {
                    itemLayout[(idx << 2) + 1] = run;
                    run += itemLayout[(idx << 2) + 3];
                    if (layoutMode == LAYOUT_HORIZONTAL && run != 0) {
                        run = ((run - 1) / itemFontHeight + 1) * itemFontHeight;
                    }
                }
                // contentHeight keeps its previous value when there are no items.
                if (itemCount > 0) {
                    contentHeight = itemLayout[(itemCount - 1 << 2) + 1] + itemLayout[(itemCount - 1 << 2) + 3];
                }

                if (pass != 0) {
                    pass = 0;
                } else if (contentHeight > contentHeightView) {
                    pass = 1;
                } else if (relayoutAllowed) {
                    if ((layoutMode == LAYOUT_VERTICAL)
                            && avail / rowHeight >= 3) {
                        pass = 1;
                    } else if (layoutMode == LAYOUT_HORIZONTAL
                            && (avail / itemFontHeight) >= 3) {
                        pass = 1;
                    }
                }
            } while (pass != 0);
        }
        // Measuring stops here and leaves focus and scroll untouched.
        if (measureOnly) {
            return;
        }

        if (layoutMode == LAYOUT_VERTICAL) {
            // When scrolling, the view height left under the last whole row is split evenly above
            // and below the rows.
            pageCount = contentHeightView / rowHeight;
            if (contentHeightView < contentHeight) {
                contentY += (contentHeightView - pageCount * rowHeight) >> 1;
            }
        }
        // Moves focus onto the first focusable item from focusIndex on, or -1 if there is none.
        // The previous step followed by the next step leaves an item that is already focusable in
        // place, also when it is the only one.
        if (focusIndex == -1) {
            focusIndex = 0;
        }
        focusIndex = prevFocusable(focusIndex);
        if (focusIndex != -1) {
            focusIndex = nextFocusable(focusIndex);
        }

        // Scroll is reset, then focusItem brings the focused item into view.
        scrollOffset = 0;
        if (focusIndex != -1) {
            focusItem(focusIndex);
        }
    }

    /**
     * Relayout menu in specified rectangle.
     */
    public final void setBounds(int offX, int offY, int width, int height) {
        // Layout runs with zero offsets, and the offsets are only stored afterwards for
        // paint(Graphics).
        offsetX = offsetY = 0;
        this.layout(width, height, false);
        offsetX = offX;
        offsetY = offY;
    }

    /**
     * Returns the width of the layout.
     */
    public final int getWidth() {
        return width;
    }

    /**
     * Returns the height of the layout.
     */
    public final int getHeight() {
        return height;
    }

    /**
     * Resets transient scroll and animation state.
     */
    public final void clear() {
        // Re-registers soft keys (and, for a slideout, clears the focused child) before resetting
        // scroll and animation.
        activate();
        scrollDir = 0;
        savedBounceTick = 0;
        tick = 0;
        leftArrow.setFrame(0, NONE, true);
        rightArrow.setFrame(0, NONE, true);
    }

    /**
     * Advance time on animated menu and returns a pending result, if any.
     */
    public final int[] getCells(int ticks) {
        // The mask keeps tick within 28 bits so it never goes negative.
        tick += ticks;
        tick &= 0xfffffff;
        // Scrolling moves one itemFontHeight per 300 ticks. With a 12-pixel font and 40 ticks,
        // step is 40 * 12 / 300 = 1 pixel and 25 ticks are spent, so 15 carry over to the next
        // call.
        if (scrollDir != 0 && contentHeight > contentHeightView) {
            scrollAccum += ticks;
            int step = scrollAccum * itemFontHeight / 300;
            scrollAccum -= step * 300 / itemFontHeight;
            if (scrollDir == 2) {
                scrollOffset -= step;
            } else if (scrollDir == 1) {
                scrollOffset += step;
            }
            // A release that came before any step (state 2) stops scrolling after this step;
            // otherwise the state records that a step has run.
            if (scrollState == 2) {
                scrollDir = 0;
            } else {
                scrollState = 1;
            }
            // Clamped so scrolling stops with the last item at the bottom of the view.
            scrollOffset = Math.max(scrollOffset, 0);
            scrollOffset = Math.min(scrollOffset, contentHeight - contentHeightView);
        }
        if (hasTitle) {
            int elapsed = ticks;
            MenuList menu = this;
            if (titleSprite != null) {
                menu.titleSprite.update(elapsed);
            }
            String[] lines = null;
            if (menu.titleLines != null) {
                lines = menu.titleLines;
            }
            // updateBounce works on the shared bounce fields, so the title's saved state is
            // loaded, advanced and stored back.
            if (lines != null) {
                menu.bounceTick = menu.savedBounceTick;
                menu.bounceX = menu.savedBounceX;
                menu.bounceDir = menu.savedBounceDir;
                menu.updateBounce(elapsed, menu.titleFont.stringWidth(lines[0]), menu.titleTextWidth - 6);
                menu.savedBounceX = menu.bounceX;
                menu.savedBounceDir = menu.bounceDir;
                menu.savedBounceTick = menu.bounceTick;
            }
        }
        for (int index = 0; index < itemCount; index++) {
            int elapsed = ticks;
            int idx = index;
            MenuList menu = this;
            if (itemSprites[idx] != null && menu.itemSprites[idx] != null) {
                menu.itemSprites[idx].update(elapsed);
            }
            if (menu.optionSprites != null && menu.optionSprites[idx] != null) {
                menu.optionSprites[idx].update(elapsed);
            }
            // Only the focused item's label bounces, and its width check uses the first wrapped
            // line.
            if (idx == menu.focusIndex && menu.itemWrapped[idx] != null) {
                menu.bounceTick = menu.labelScrollTick;
                String[] lines;
                if ((lines = menu.itemWrapped[idx]) != null) {
                    menu.bounceX = menu.labelScrollX;
                    menu.bounceDir = menu.labelScrollDir;
                    menu.updateBounce(elapsed, menu.getItemFont(idx).stringWidth(lines[0]), menu.itemColumnWidth[idx] - 6);
                    menu.labelScrollX = menu.bounceX;
                    menu.labelScrollDir = menu.bounceDir;
                }
                menu.labelScrollTick = menu.bounceTick;
            }
        }
        // The shared arrow sprites advance only in the outermost menu's call.
        if (!inNested) {
            leftArrow.update(ticks);
            rightArrow.update(ticks);
        }

        // Horizontal arrows show frame 2 while scrolling that way and frame 0 otherwise; in other
        // modes a press frame returns to 0 once it finishes.
        if (layoutMode == LAYOUT_HORIZONTAL) {
            int upFrame;
            if ((upFrame = scrollDir == 2 ? 2 : 0) != leftArrow.getFrame()) {
                leftArrow.setFrame(upFrame, NONE, true);
            }
            int downFrame;
            if ((downFrame = scrollDir == 1 ? 2 : 0) != rightArrow.getFrame()) {
                rightArrow.setFrame(downFrame, NONE, true);
            }
        } else {
            if (leftArrow.isFinished()) {
                leftArrow.setFrame(0, NONE, true);
            }
            if (rightArrow.isFinished()) {
                rightArrow.setFrame(0, NONE, true);
            }
        }
        // Markers are static like the arrows, so they too advance only outside nested calls.
        if (layoutMode == LAYOUT_SLIDEOUT && hasSideMarkers && leftMarker != null) {
            if (!inNested) {
                leftMarker.update(ticks);
                rightMarker.update(ticks);
            }
            if (leftMarker.isFinished()) {
                leftMarker.setFrame(0, NONE, true);
            }
            if (rightMarker.isFinished()) {
                rightMarker.setFrame(0, NONE, true);
            }
        }
        // A slideout returns whatever its focused child reports, so results come from the deepest
        // menu.
        if (layoutMode == LAYOUT_SLIDEOUT && focusIndex != -1) {
            MenuList child = children[focusIndex];
            inNested = true;
            int[] cells = child.getCells(ticks);
            inNested = false;
            return cells;
        } else if (hasResult) {
            hasResult = false;
            return result;
        } else {
            return null;
        }
    }

    /**
     * Paints the menu at the given position.
     */
    public final void paint(Graphics graphics, int x, int y) {
        // The frame is drawn in the 4 pixels around the shifted origin.
        if (bordered) {
            x += 4;
            y += 4;
        }

        // The caller's clip is saved and restored at the end, since each section sets its own
        // clip.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();

        int titleX = 0;
        int titleY = 0;
        int titleW = 0;
        int titleH = 0;

        int innerX = x;
        int innerY = y;
        int w = width;
        int h = height;

        if (hasTitle) {
            // An inline title spans the region given by the slideout parent rather than this menu.
            if (titleInline) {
                titleX = insetLeft;
                titleY = viewX;
                titleW = screenWidth;
            } else {
                titleX = x;
                titleY = y;
                titleW = width;
            }
            titleH = titleHeight;
        }
        if ((hasTitle) && (gradientHeader)) {
            graphics.setClip(titleX, titleY, titleW, titleH);
            int bandH = titleH;
            int bandW = titleW;
            int bandY = titleY;
            int bandX = titleX;
            Graphics g = graphics;
            MenuList menu = this;
            // The title band is filled in 2-pixel steps; the body below uses 1-pixel steps.
            drawGradient(g, bandX, bandY, bandW, bandH, menu.gradientTop, menu.gradientBottom, 2);

            innerY += titleH;
            h -= titleH;
        }

        if (hasBackground) {
            graphics.setClip(innerX, innerY, w, h);
            int bandH = h;
            int bandW = w;
            int bandY = innerY;
            int bandX = innerX;
            Graphics g = graphics;
            MenuList menu = this;
            drawGradient(g, bandX, bandY, bandW, bandH, menu.bgTop, menu.bgBottom, 1);
        }

        if (bordered) {
            // A separate gradient header is included in the framed area.
            if ((!titleInline) && (gradientHeader)) {
                innerY -= titleH;
                h += titleH;
            }
            int frameX = innerX - 4;
            int frameY = innerY - 4;
            int frameW = w + 8;
            int frameH = h + 8;
            int rectW = frameW;
            int rectY = frameY;
            int rectX = frameX;
            Graphics g = graphics;
            MenuList menu = this;
            int savedClipX = g.getClipX();
            int savedClipY = g.getClipY();
            int savedClipW = g.getClipWidth();
            int savedClipH = g.getClipHeight();
            // Rings at insets 0, 1 and 3 use colour 255, and the ring at inset 2 uses bgTop.
            g.setClip(rectX, rectY, rectW, frameH);
            g.setColor(255);
            g.drawRect(rectX, rectY, rectW - 1, frameH - 1);

            g.drawRect(rectX + 1, rectY + 1, rectW - 3, frameH - 3);

            g.drawRect(rectX + 3, rectY + 3, rectW - 7, frameH - 7);

            g.setColor(menu.bgTop);
            g.drawRect(rectX + 2, rectY + 2, rectW - 5, frameH - 5);

            g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
        }

        int bodyY = y;

        if (hasTitle) {
            // The title is drawn through drawItemText with index -2, leaving the icon width free
            // on its left.
            int titleLeft = titleX + titleCenterOffset;
            graphics.setClip(titleLeft, titleY, titleW, titleHeight);
            int textH = titleHeight;
            int textY = titleY;
            int textLeft = titleLeft;
            Graphics g = graphics;
            MenuList menu = this;
            int titleTextW = titleTextWidth;
            int titleIconW = menu.titleIconWidth;
            // The title area also shows the logo centred on screen
            g.drawImage(GameScreen3.logoImage, GameScreen3.screenWidth >> 1, 45, Graphics.HCENTER | Graphics.VCENTER);
            menu.drawItemText(g, -2, textLeft + titleIconW, textY, titleTextW, textH);
            bodyY += titleHeight;
        }
        // Items are clipped to the area under the title.
        graphics.setClip(x, bodyY, width, height - titleHeight);

        // VCENTER moves short content down by half the unused view height.
        if (((alignFlags & Graphics.VCENTER) != 0) && contentHeight < contentHeightView && layoutMode != LAYOUT_SLIDEOUT) {
            y += contentHeightView - contentHeight >> 1;
        }

        if (layoutMode == LAYOUT_VERTICAL) {
            // Only rows that lie wholly inside the view are drawn; itemY is measured from the view
            // top.
            for (int idx = 0; idx < itemCount; idx++) {
                int itemX = x + contentX + itemLayout[idx << 2];
                int itemY = itemLayout[(idx << 2) + 1] - scrollOffset;
                int itemW = itemLayout[(idx << 2) + 2];
                int itemH = itemLayout[(idx << 2) + 3];
                if (itemY >= 0) {
                    if (itemY + itemH <= contentHeightView) {
                        int drawY = itemY + (y + contentY);
                        graphics.setClip(x + contentX, y + contentY, contentWidth, contentHeightView);
                        drawItem(graphics, idx, itemX, drawY, itemW, itemH);
                    }
                }
            }
        } else if (layoutMode == LAYOUT_HORIZONTAL) {
            // Horizontal text draws any item that overlaps the view and lets the clip cut partial
            // lines.
            for (int idx = 0; idx < itemCount; idx++) {
                int itemX = contentX + itemLayout[idx << 2];
                int itemY = contentY + itemLayout[(idx << 2) + 1] - scrollOffset;
                int itemW = itemLayout[(idx << 2) + 2];
                int itemH = itemLayout[(idx << 2) + 3];
                if (!(itemY + itemH < contentY)) {
                    if (!(itemY >= contentY + contentHeightView)) {
                        graphics.setClip(x + contentX, y + contentY, contentWidth, contentHeightView);
                        drawItem(graphics, idx, x + itemX, y + itemY, itemW, itemH);
                    }
                }
            }
        } else if (layoutMode == LAYOUT_SLIDEOUT) {
            int baseY = y;
            int baseX = x;
            Graphics g = graphics;
            MenuList menu = this;
            // Only the focused child is painted, at this menu's content origin.
            if (focusIndex != -1) {
                MenuList child = menu.children[menu.focusIndex];
                g.setClip(baseX + menu.contentX, baseY + menu.contentY, menu.contentWidth, menu.contentHeightView);
                child.paint(g, baseX + menu.contentX, baseY + menu.contentY);
            }
            // Each marker is centred in its side strip and vertically in the view.
            if (menu.hasSideMarkers) {
                g.setClip(baseX + menu.contentX - leftMarkerWidth, baseY + menu.contentY, menu.contentWidth + leftMarkerWidth + rightMarkerWidth, menu.contentHeightView);
                int leftCenterX = baseX + menu.contentX - leftMarkerWidth + (leftMarkerWidth >> 1);
                int rightCenterX = (baseX + menu.contentX + menu.contentWidth + rightMarkerWidth - leftMarkerWidth) + (leftMarkerWidth >> 1);
                int centerY = baseY + menu.contentY + (menu.contentHeightView >> 1);
                int leftX = leftCenterX - (leftMarker.getWidth() >> 1);
                int leftY = centerY - (leftMarker.getHeight() >> 1);
                leftMarker.paint(g, leftX + leftMarker.getAnchorX(), leftY + leftMarker.getAnchorY());
                int rightX = rightCenterX - (rightMarker.getWidth() >> 1);
                int rightY = centerY - (rightMarker.getHeight() >> 1);
                rightMarker.paint(g, rightX + rightMarker.getAnchorX(), rightY + rightMarker.getAnchorY());
            }
        }

        // An arrow shows when that direction can scroll or while its press frame 1 is on.
        int canScrollUp = scrollOffset > 0 ? 1 : 0;
        int canScrollDown = scrollOffset + contentHeightView < contentHeight ? 1 : 0;
        int showUp = ((canScrollUp != 0) || (leftArrow.getFrame() == 1)) ? 1 : 0;
        int showDown = ((canScrollDown != 0) || (rightArrow.getFrame() == 1)) ? 1 : 0;
        if (showUp != 0) {
            int centerX = x + arrowX;
            int centerY = y + leftArrowY;
            int drawX = centerX - (leftArrow.getWidth() >> 1);
            int drawY = centerY - (leftArrow.getHeight() >> 1);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            leftArrow.paint(graphics, drawX + leftArrow.getAnchorX(), drawY + leftArrow.getAnchorY());
        }
        if (showDown != 0) {
            int centerX = x + arrowX;
            int centerY = y + rightArrowY;
            int drawX = centerX - (rightArrow.getWidth() >> 1);
            int drawY = centerY - (rightArrow.getHeight() >> 1);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            rightArrow.paint(graphics, drawX + rightArrow.getAnchorX(), drawY + rightArrow.getAnchorY());
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Paints the menu at its stored offset.
     */
    public final void paint(Graphics graphics) {
        // Uses the offsets stored by setBounds.
        paint(graphics, offsetX, offsetY);
    }

    /**
     * Processes a key event of the given type.
     */
    public final void setCell(int keyCode, int type) {
        // Walks down through slideout menus to the deepest focused one; each slideout with side
        // markers on the way handles LEFT and RIGHT itself by switching children. The walk stops
        // early at a slideout with no focus, which then handles the key.
        MenuList menu;
        MenuList nested;
        for (menu = this; menu.layoutMode == LAYOUT_SLIDEOUT;
                menu = nested = menu.children[menu.focusIndex]) {
            if ((menu.hasSideMarkers) && (type == 0)) {
                int key;
                if ((key = GameScreen.mapKeyCode(keyCode)) == LEFT) {
                    int prev;
                    if ((prev = menu.prevFocusable(menu.focusIndex)) != -1) {
                        menu.focusItem(prev);
                        menu.activate();
                    }
                    leftMarker.setFrame(1, 1, true);
                } else if (key == RIGHT) {
                    int next;
                    if ((next = menu.nextFocusable(menu.focusIndex)) != -1) {
                        menu.focusItem(next);
                        menu.activate();
                    }
                    rightMarker.setFrame(1, 1, true);
                }
            }
            if (menu.focusIndex == -1) {
                break;
            }

        }
        
        int action = -1;
        // While a result waits to be read by getCells, further input is dropped.
        if (!menu.hasResult) {
            // Type 0 is a key press, type 1 a release that ends held scrolling, and type 3 a key
            // compared with the keyCodes slots.
            switch (type) {
                case 0: {
                    int key = GameScreen.mapKeyCode(keyCode);
                    // LEFT and RIGHT cycle the focused, unlocked option and wrap: with 3 options,
                    // LEFT from 0 gives (-1 + 3) % 3 = 2. A change reports the item.
                    if ((menu.layoutMode == LAYOUT_VERTICAL) && (menu.focusIndex != -1)
                            && (menu.itemStates[menu.focusIndex] == OPTION)
                            && (menu.itemLocked[menu.focusIndex] != 1)) {
                        int oldIndex = menu.optionIndex[menu.focusIndex];
                        if (key == LEFT) {
                            menu.optionIndex[menu.focusIndex]--;
                        } else if (key == RIGHT) {
                            menu.optionIndex[menu.focusIndex]++;
                        }
                        menu.optionIndex[menu.focusIndex] = (menu.optionIndex[menu.focusIndex] + menu.optionCount[menu.focusIndex]) % menu.optionCount[menu.focusIndex];
                        if (menu.optionIndex[menu.focusIndex] != oldIndex) {
                            action = 1;
                        }
                    }
                    // ENTER selects an unlocked BTN, or advances an unlocked OPTION and reports
                    // it; outside vertical mode it reports slot 0's key code instead.
                    if (key == ENTER) {
                        if (menu.layoutMode == LAYOUT_VERTICAL) {
                            if ((menu.focusIndex != -1)
                                    && (menu.itemLocked[menu.focusIndex] != 1)) {
                                if (menu.itemStates[menu.focusIndex] == BTN) {
                                    action = 1;
                                    break;
                                }
                                if (menu.itemStates[menu.focusIndex] == OPTION) {
                                    menu.optionIndex[menu.focusIndex] = (menu.optionIndex[menu.focusIndex] + 1) % menu.optionCount[menu.focusIndex];
                                    action = 1;
                                }
                            }
                            break;
                        }
                        action = 0;
                        keyCode = menu.keyCodes[0];
                        break;
                    }
                    // UP moves focus to the previous focusable item, wrapping, and lights the up
                    // arrow if the list is scrolled; in horizontal mode it starts continuous
                    // scrolling up.
                    if (key == UP) {
                        if (menu.layoutMode == LAYOUT_VERTICAL) {
                            int prev;
                            if ((prev = menu.prevFocusable(menu.focusIndex)) != -1) {
                                menu.focusItem(prev);
                                if (menu.scrollOffset > 0) {
                                    leftArrow.setFrame(1, 1, true);
                                }
                                menu.activate();
                            }
                            break;
                        }
                        if (menu.layoutMode == LAYOUT_HORIZONTAL) {
                            menu.scrollDir = 2;
                            menu.scrollState = 0;
                        }
                        break;
                    }
                    // DOWN mirrors UP, lighting the down arrow when more content lies below.
                    if (key == DOWN) {
                        if (menu.layoutMode == LAYOUT_VERTICAL) {
                            int next;
                            if ((next = menu.nextFocusable(menu.focusIndex)) != -1) {
                                menu.focusItem(next);
                                if (menu.scrollOffset + menu.contentHeightView < menu.contentHeight) {
                                    rightArrow.setFrame(1, 1, true);
                                }
                                menu.activate();
                            }
                            break;
                        }
                        if (menu.layoutMode == LAYOUT_HORIZONTAL) {
                            menu.scrollDir = 1;
                            menu.scrollState = 0;
                        }
                    }
                    break;
                }
                // Releasing the key stops scrolling if a step has run; otherwise getCells runs one
                // step first.
                case 1:
                    if (menu.scrollState == 1) {
                        menu.scrollDir = 0;
                    } else {
                        menu.scrollState = 2;
                    }
                    break;
                case 3:
                    // keyCodes[1] reports itself, while keyCodes[0] acts like ENTER on the focused
                    // unlocked item; non-vertical menus report every such key.
                    if (menu.layoutMode == LAYOUT_VERTICAL) {
                        if (keyCode == menu.keyCodes[1]) {
                            action = 0;
                        }
                        if ((menu.focusIndex != -1)
                                && (menu.itemLocked[menu.focusIndex] != 1)
                                && (keyCode == menu.keyCodes[0])) {
                            if (menu.itemStates[menu.focusIndex] == OPTION) {
                                menu.optionIndex[menu.focusIndex] = (menu.optionIndex[menu.focusIndex] + 1) % menu.optionCount[menu.focusIndex];
                            }
                            action = 1;
                        }
                    } else {
                        action = 0;
                    }
                    break;
            }
        }
        // Action 1 reports the focused item's code, action 0 the key code.
        if (action != -1) {
            menu.hasResult = true;
            menu.result[0] = action;
            if (action == 1) {
                menu.result[1] = menu.itemCode[menu.focusIndex];
            } else {
                menu.result[1] = keyCode;
            }
        }
    }

    /**
     * Sets the item currently under focus by index and scrolls it into view.
     */
    public final void focusItem(int index) {
        // Starting the search one before index makes index itself the first candidate; an
        // unfocusable index moves on to the next focusable one.
        focusIndex = nextFocusable(index - 1);
        if(focusIndex==7){
            GameScreen3.mode=0xff0000;
        }else{
            GameScreen3.mode=0xcc0000;
        }
        if (focusIndex == -1) {
            return;
        }
        labelScrollTick = 0;
        labelScrollX = 0;
        labelScrollDir = 0;
        // Scrolls in whole rows so the focused row sits mid-page where possible. With rowHeight
        // 20, pageCount 5, 10 rows and scrollOffset 0, an item at y 140 (row 7) gives max 5 and
        // min 5, and the offset becomes min(5, 10 - 5) * 20 = 100.
        if (contentHeight > contentHeightView) {
            int scrollRow = scrollOffset / rowHeight;
            int totalRows = contentHeight / rowHeight;
            int itemRow = itemLayout[(index << 2) + 1] / rowHeight;
            int max = Math.max(scrollRow, itemRow - (pageCount >> 1));
            int min = Math.min(max, itemRow - (pageCount - 1 >> 1));
            int clamped = Math.max(min, 0);
            scrollOffset = Math.min(clamped, totalRows - pageCount) * rowHeight;
        } else {
            scrollOffset = 0;
        }
        labelScrollDir = 0;
        labelScrollX = 0;
    }

    /**
     * Returns the current focussed item index.
     */
    public final int getFocusIndex() {
        return focusIndex;
    }

    /**
     * Sets the index of the selected option of the given menu item.
     */
    public final void setOptionValue(int index, int value) {
        optionIndex[index] = value;
    }

    /**
     * Returns the index of the selected option of the given menu item.
     */
    public final int getOptionValue(int index) {
        return optionIndex[index];
    }

    /**
     * Fills a rectangle with a vertical gradient drawn in bands of the given
     * step.
     */
    public static void drawGradient(Graphics graphics, int x, int y, int w, int h,
            int colorTop, int colorBottom, int step) {
        // Equal colours or a height of 1 or less get one flat fill, which also keeps the h - 1
        // divisor below non-zero.
        if ((colorTop == colorBottom) || (h <= 1)) {
            graphics.setColor(colorTop);
            graphics.fillRect(x, y, w, h);
            return;
        }
        int red = colorTop >> 16 & 0xff;
        int green = colorTop >> 8 & 0xff;
        int blue = colorTop & 0xff;
        int dRed = (colorBottom >> 16 & 0xff) - red;
        int dGreen = (colorBottom >> 8 & 0xff) - green;
        int dBlue = (colorBottom & 0xff) - blue;
        // Each band takes the colour interpolated at its top offset and reaches colorBottom only
        // at offset h - 1: with h 3 and a red channel going from 0 to 200, the bands are 0, 100
        // and 200. The last band is cut to fit inside h.
        for (int offset = 0; offset < h; offset += step) {
            if (offset + step > h) {
                step = h - offset;
            }
            graphics.setColor(red + offset * dRed / (h - 1),
                    green + offset * dGreen / (h - 1),
                    blue + offset * dBlue / (h - 1));
            graphics.fillRect(x, y + offset, w, step);
        }
    }

    /**
     * Divides text into lines accounting for the font and limited line width.
     */
    public static String[] wrapText(String text, TextStyle font, int width) {
        // wrapLines clears measureFont again when it is done.
        measureFont = font;
        return wrapLines(text, width, 0, 0);
    }

    private TextStyle getItemFont(int index) {
        if (perItemFonts != null && perItemFonts[index] != null) {
            return perItemFonts[index];
        }
        return fallbackFont;
    }

    /**
     * Sets a custom font for one specific menu item.
     */
    public final void setItemFont(int index, TextStyle font) {
        // The table is sized by itemCount at first use, so setRegion must run first.
        if (perItemFonts == null) {
            perItemFonts = new TextStyle[itemCount];
        }
        perItemFonts[index] = font;
    }

    /**
     * Moves bounceX one pixel per FRAME_TIME ticks between -25 and textW - boxW + 25, reversing at
     * each end. drawItemText shifts text only by values from 0 to textW - boxW, so the extra 25 at
     * each end act as pauses: text 130 wide in a 100-wide box runs bounceX from -25 to 55 and the
     * shift from 0 to 30.
     */
    private void updateBounce(int ticks, int textW, int boxW) {
        int range;
        // Text that fits stays still at offset 0.
        if ((range = textW - boxW) <= 0) {
            bounceX = 0;
            return;
        }
        range += 25;
        bounceTick -= ticks;
        // Several pixel steps can run in one call when many ticks have elapsed.
        while (bounceTick < 0) {
            if (bounceDir == 1) {
                bounceX++;
            } else {
                bounceX--;
            }
            if (bounceX > range) {
                bounceX = range;
                bounceDir = 0;
            } else if (bounceX < -25) {
                bounceX = -25;
                bounceDir = 1;
            }
            bounceTick += FRAME_TIME;
        }
    }

    /**
     * Draws one item row: the blink check, then the icon or sprite, the label, and the option
     * value area at the right end of the row.
     */
    private void drawItem(Graphics graphics, int index, int x, int y, int w, int h) {
        int colW = itemColumnWidth[index];
        int iconW = itemIconWidth[index];
        // Horizontal items with text keep the label box at x, and drawItemText indents the lines
        // beside the icon instead.
        if ((layoutMode == LAYOUT_HORIZONTAL) && (colW > 0)) {
            iconW = 0;
        }

        MenuList menu = this;
        int hidden;
        blink:
        {
            int[] phases;
            // Phases alternate shown and hidden, starting shown, and repeat over their total: with
            // {500, 200} the item shows while tick % 700 is below 500 and hides for the rest.
            if ((menu.itemTimings != null) && ((phases = menu.itemTimings[index]) != null)) {
                int total = 0;
                for (int i = 0; i < phases.length; i++) {
                    total += phases[i];
                }
                int pos = menu.tick % total;
                int acc = 0;
                for (int i = 0; i < phases.length; i++) {
                    acc += phases[i];
                    if (pos < acc) {
                        hidden = (i & 0x1) == 1 ? 1 : 0;
                        break blink;
                    }

                }
            }
            hidden = 0;
        }

        if (hidden != 0) {
            return;
        }
        int cellW = itemIconWidth[index];
        int cellH = h;
        int cellY = y;
        int cellX = x;
        int slot = index;
        // Index -2 stands for the title; its icon is drawn with the clip opened to 320 by 240 from
        // 0,0 and then restored.
        int isTitle = slot == -2 ? 1 : 0;
        int savedClipX = 0;
        int savedClipY = 0;
        int savedClipW = 0;
        int savedClipH = 0;
        Graphics g = graphics;
        if (isTitle != 0) {
            savedClipX = g.getClipX();
            savedClipY = g.getClipY();
            savedClipW = g.getClipWidth();
            savedClipH = g.getClipHeight();
            g.setClip(0, 0, 320, 240);
        }

        int state;
        // Image and sprite frame are chosen by state: 0 normal, 1 focused, 2 locked, and 3 for an
        // option on its first value, which overrides the others. Horizontal items and the title
        // always use 0.
        if ((isTitle != 0) || (layoutMode == LAYOUT_HORIZONTAL)) {
            state = 0;
        } else {
            if (itemLocked[slot] == 0) {
                state = focusIndex == slot ? 1 : 0;
            } else {
                state = 2;
            }
            if (itemStates[slot] == OPTION && optionIndex[slot] == 0) {
                state = 3;
            }
        }

        Image image = null;
        if (isTitle != 0) {
            image = titleIcon;
        } else if (itemImages[slot] != null) {
            // The image array needs an entry for each state the item can reach.
            image = itemImages[slot][state];
        }
        if (image != null) {
            int imgX = cellX + (cellW - image.getWidth() >> 1);
            int imgY = cellY;
            // In horizontal layout an icon beside longer text is centred in the lines it spans;
            // otherwise it is centred in the row height.
            if ((isTitle == 0) && (layoutMode != LAYOUT_VERTICAL)) {
                if ((itemWrapped[slot] != null)
                        && (itemWrapped[slot].length > itemRows[slot])) {
                    int lineSpan = itemRows[slot] * itemFontHeight;
                    if (image.getHeight() > lineSpan) {
                    }
                    imgY = cellY + (lineSpan - image.getHeight() >> 1);
                }
            } else {
                imgY += cellH - image.getHeight() >> 1;
            }
            g.drawImage(image, imgX, imgY, Graphics.LEFT | Graphics.TOP);
        }

        Sprite spr;
        if (isTitle != 0) {
            spr = titleSprite;
        } else {
            spr = itemSprites[slot];
        }
        if (spr != null) {
            // The sprite frame follows the state the same way as the image index.
            if (state != spr.getFrame()) {
                spr.setFrame(state, -2, true);
            }
            int sprX = cellX + (cellW - spr.getWidth() >> 1);
            int sprY = cellY;
            if ((isTitle == 0) && (layoutMode != LAYOUT_VERTICAL)) {
                if ((itemWrapped[slot] != null)
                        && (itemWrapped[slot].length > itemRows[slot])) {
                    int lineSpan = itemRows[slot] * itemFontHeight;
                    if (spr.getHeight() > lineSpan) {
                    }
                    sprY = cellY + (lineSpan - spr.getHeight() >> 1);
                }
            } else {
                sprY += cellH - spr.getHeight() >> 1;
            }
            spr.paint(g, sprX + spr.getAnchorX(), sprY + spr.getAnchorY());
        }
        if (isTitle != 0) {
            g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
        }

        // The label box starts after the icon column.
        drawItemText(graphics, index, x + iconW, y, colW, h);

        // The option value sits at the right end: the image or sprite is centred in the option
        // width, then its label follows 3 pixels to the right.
        if (itemStates[index] == OPTION) {
            int optPad = itemOptionPad[index];
            int optW = itemOptionWidth[index];
            int optX = x + w - optPad - optW;

            int optIdx = optionIndex[index];
            Image optImage;
            if (optionImages[index] != null) {
                if ((optImage = optionImages[index][optIdx]) != null) {
                    g.drawImage(optImage, optX + (optW >> 1),
                            y + (h >> 1), Graphics.HCENTER | Graphics.VCENTER);
                }
            }

            if (optionSprites[index] != null) {
                Sprite optSprite = optionSprites[index];
                if (optIdx != optSprite.getFrame()) {
                    optSprite.setFrame(optIdx, -2, true);
                }
                optSprite.paint(g, optX + optSprite.getAnchorX() + (optW - optSprite.getWidth() >> 1),
                        y + optSprite.getAnchorY() + (h - optSprite.getHeight() >> 1));
            }
            if (optionLabels[index] != null) {
                TextStyle font;
                int fontH = (font = getItemFont(index)).getHeight();
                String optLabel;
                if ((optLabel = optionLabels[index][optIdx]) != null) {
                    int textX2 = optX + optW + 3;
                    int textY2 = y + (h - fontH >> 1);
                    if (index != 4){
                        font.drawText(g, optLabel, textX2, textY2, Graphics.LEFT | Graphics.TOP);
                    }
                }
            }
        }
    }

    /**
     * Draws a label. The title (index -2) and vertical items get one line that bounces when too
     * wide; horizontal items get the visible part of their wrapped lines.
     */
    private void drawItemText(Graphics graphics, int index, int x, int y, int w, int h) {
        String[] label;
        if (index == -2) {
            label = titleLines;
        } else {
            label = itemWrapped[index];
        }
        if (label != null) {
            int textX = x + 3;

            int lineH = itemFontHeight;
            TextStyle font = itemFont;
            // The title uses its own font; vertical items use their own font when focused and
            // inactiveFont otherwise.
            if (index == -2) {
                lineH = titleFontHeight;
                font = titleFont;
            } else if (layoutMode == LAYOUT_VERTICAL) {
                font = getItemFont(index);
                if ((layoutMode == LAYOUT_VERTICAL) && (index != focusIndex)) {
                    font = inactiveFont;
                }
                lineH = font.getHeight();
            }

            if ((index == -2) || (layoutMode != LAYOUT_HORIZONTAL)) {
                int textY = y + (h - lineH >> 1);
                int fits = font.stringWidth(label[0]);
                int firstWidth = fits;
                // fits becomes 1 when the first line fits within w less 6 of spacing.
                fits = fits <= w - 6 ? 1 : 0;
                int clipX = graphics.getClipX();
                int clipY = graphics.getClipY();
                int clipWidth = graphics.getClipWidth();
                int clipHeight = graphics.getClipHeight();

                // Too-wide text is clipped to the box inside the current clip and shifted left by
                // the bounce offset, never past the point where its end meets the box edge.
                if (fits == 0) {
                    int clipRight = clipX + clipWidth;
                    int clipBottom = clipY + clipHeight;
                    int left = Math.max(clipX, textX);
                    int top = Math.max(clipY, y);
                    graphics.setClip(left, top, Math.max(left, Math.min(clipRight, textX + (w - 6))) - left,
                            (Math.max(top, Math.min(clipBottom, y + h)) - top));
                    if (index == -2) {
                        if (savedBounceX >= 0) {
                            textX -= Math.min(firstWidth - (titleTextWidth - 6), savedBounceX);
                        }
                    } else if (index == focusIndex) {
                        if (labelScrollX >= 0) {
                            textX -= Math.min(firstWidth - (itemColumnWidth[index] - 6), labelScrollX);
                        }
                    }
                }
                if ((MenuDriver.selectedIndex == 15 || MenuDriver.selectedIndex == 16) && index == 4) {
                    font.drawText(graphics, label[0], textX + 9, textY,
                            Graphics.LEFT | Graphics.TOP);
                }else if(label[0].equals("精彩游戏推荐")){
                    if (index == focusIndex) {
                        GameScreen3.drawOutlinedText(graphics, label[0], textX, textY,
                                20, 0xffffff, 0);
                    }else{
                        graphics.setColor(0xff0000);
                        GameScreen3.drawOutlinedText(graphics, label[0], textX, textY,
                                20, 0xff0000, 0);
                    }
                } else {
                    font.drawText(graphics, label[0], textX, textY, Graphics.LEFT
                            | Graphics.TOP);
                }
                // The clip is restored for the next item.
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                return;
            }
            int lineStep = lineH;
            int clipY0 = graphics.getClipY();
            int clipHeight0 = graphics.getClipHeight();
            int firstLine = 0;

            if (y < clipY0) {
                firstLine = (clipY0 - y) / lineStep;
            }
            int remaining;
            int lastLine = Math.min(firstLine + (((remaining = clipY0 + clipHeight0 - (y + firstLine * lineStep)) == 0) ? 0
                    : (remaining - 1) / lineStep + 1), itemWrapped[index].length);

            int rowIndent = 0;
            int indentRows = 0;
            if (layoutMode == LAYOUT_HORIZONTAL) {
                rowIndent = itemIconWidth[index];
                indentRows = itemRows[index];
            }
            for (int line = firstLine; line < lastLine; line++) {
                String text = itemWrapped[index][line];
                int lineX = textX;
                int lineY = y + lineStep * line;
                // Lines beside the icon are indented by its width; the others are centred when
                // HCENTER is set, less 3 for the padding already in textX.
                if (line < indentRows) {
                    lineX = textX + rowIndent;
                } else if ((alignFlags & Graphics.HCENTER) != 0) {
                    lineX = textX + ((w - font.stringWidth(text) >> 1) - 3);
                }
                font.drawText(graphics, text, lineX, lineY, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Prepares the menu for input after focus or content changes. Soft keys are reset, then slot
     * 0's key is set only when the focused item is unlocked and slot 1's is always set; a slideout
     * instead clears its focused child, which does the same for itself.
     */
    private void activate() {
        GameScreen.clearSoftKeys();
        if (layoutMode == LAYOUT_SLIDEOUT) {
            if (focusIndex != -1) {
                MenuList child = children[focusIndex];
                child.clear();
            }
        } else {
            int locked = 0;
            if ((itemLocked != null) && (focusIndex < itemLocked.length) && (focusIndex != -1)) {
                locked = itemLocked[focusIndex];
            }
            if ((keyCodes[0] != NONE) && (locked != 1)) {
                GameScreen.setSoftKey(keyCodes[0], 0);
            }
            if (keyCodes[1] != NONE) {
                GameScreen.setSoftKey(keyCodes[1], 0);
            }
            // Horizontal text returns to the top.
            if (layoutMode == LAYOUT_HORIZONTAL) {
                scrollOffset = 0;
            }
            labelScrollTick = 0;
        }

        if (layoutMode == LAYOUT_SLIDEOUT && hasSideMarkers) {
            leftMarker.setFrame(0, NONE, true);
            rightMarker.setFrame(0, NONE, true);
        }
    }

    /**
     * Returns the first focusable index after index, wrapping, or -1. Up to itemCount candidates
     * are checked, the last being index itself, so a lone focusable item is found from its own
     * position; with index -1 the search starts at 0.
     */
    private int nextFocusable(int index) {
        if (itemCount == 0) {
            return -1;
        }
        int remaining = itemCount;
        do {
            index = (index + 1) % itemCount;
            int prev = remaining;
            remaining = prev - 1;
            if (prev <= 0) {
                return -1;
            }
        } while (!isFocusable(index));
        return index;
    }

    /**
     * Works like nextFocusable but backwards; -1 is treated as 0, so the search starts at
     * itemCount - 1.
     */
    private int prevFocusable(int index) {
        if (itemCount == 0) {
            return -1;
        }
        if (index == -1) {
            index = 0;
        }
        int remaining = itemCount;
        do {
            index = (index + itemCount - 1) % itemCount;
            int prev = remaining;
            remaining = prev - 1;
            if (prev <= 0) {
                return -1;
            }
        } while (!isFocusable(index));
        return index;
    }

    private boolean isFocusable(int index) {
        if ((itemStates[index] != BTN)
                && (itemStates[index] != OPTION)
                && (itemStates[index] != CHILD)) {
            return false;
        }
        return true;
    }

    /**
     * Splits text into lines no wider than width less the margin of measureFont, which must be set
     * before the call. The two-character sequence of a backslash and n ends a paragraph, the first
     * indentLines lines lose indent pixels of width, and empty text gives one empty line.
     */
    private static String[] wrapLines(String text, int width, int indent, int indentLines) {
        char[] separators = {'.', '/'};
        int maxWidth = width - measureFont.getMargin();
        int start = 0;
        int end = 0;
        int length = text.length();
        Vector vector = new Vector();
        int lineIndex = 0;
        if (text.length() == 0) {
            vector.addElement(text);
        }
        while (end < length) {
            if ((end = text.indexOf("\\n", start)) == -1) {
                end = length;
            }
            boolean done = false;
            while (!done) {
                int pos = start;
                int lineW = 0;
                int lastSpace = -1;
                int limit = maxWidth;
                // Lines beside an icon get less width.
                if (lineIndex < indentLines) {
                    limit = maxWidth - indent;
                }
                // Characters are added until the width passes the limit; lastSpace records the
                // position just after the latest space.
                while ((lineW <= limit) && (pos < end)) {
                    char charAt = text.charAt(pos);
                    lineW += measureFont.charWidth(charAt);
                    pos++;
                    if (charAt == ' ') {
                        lastSpace = pos;
                    }
                }
                // Either the rest of the paragraph fits, or the line ends before the last space.
                // With width 50, a margin of 0 and 10-pixel characters, AB CD EF overflows at the
                // second space, breaks to AB CD, skips that space and leaves EF, which fits.
                if ((pos == end) && (lineW <= limit)) {
                    done = true;
                } else if (lastSpace != -1) {
                    pos = lastSpace - 1;
                } else {
                    // With no space to break at, the line breaks after the last '.' or '/' that is
                    // past start. If there is none, it breaks just before the character that
                    // overflowed, unless that is the first: a character wider than the line
                    // takes a line of its own.
                    pos--;
                    boolean found = false;
                    for (int k = pos; (k > start) && !found; k--) {
                        char charAt = text.charAt(k);
                        int sepLen = separators.length;
                        while (--sepLen >= 0 && !found) {
                            if (charAt == separators[sepLen]) {
                                pos = k + 1;
                                found = true;
                            }
                        }
                    }
                    if (pos == start) {
                        pos++;
                    }
                }
                vector.addElement(text.substring(start, pos));
                lineIndex++;
                // A finished paragraph skips its two-character break marker, and a line broken at
                // a space skips the space.
                if ((done) && (pos < length)) {
                    pos += 2;
                } else if (lastSpace != -1) {
                    pos++;
                }
                start = pos;
            }
        }
        String[] lines = new String[vector.size()];
        for (int k = 0; k < lines.length; k++) {
            lines[k] = (String) vector.elementAt(k);
        }
        // measureFont is cleared, so the next call must set it again.
        measureFont = null;
        return lines;
    }

    /**
     * Frees the menu resources.
     */
    public final void release() {
        // Removing every slot releases item and option sprites and, recursively, child menus.
        if (itemStates != null) {
            for (int i = 0; i < itemCount; i++) {
                removeItem(i);
            }
        }
        if (titleSprite != null) {
            titleSprite.release();
        }
    }

    /**
     * Sets the blink phase durations for an item.
     */
    public final void setItemTimings(int index, int[] timings) {
        // The table is allocated on first use; a null entry keeps that item always visible.
        if (itemTimings == null) {
            itemTimings = new int[itemCount][];
        }
        itemTimings[index] = timings;
    }
}
