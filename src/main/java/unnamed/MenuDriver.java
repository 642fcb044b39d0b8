/*
 * Drives navigation among menu screens described by one binary resource. load parses that resource
 * into entries addressed by index: menus, rows and two-way pairs. It also builds a command table
 * that maps command indices to destination entries. tick feeds commands into activate from the
 * screen's update and from the current MenuList, and a chosen destination waits in focusIndex. The
 * next tick starts a transition whose loading work is spread over frames in phase 3 before
 * runPhases commits it. A history stack records entries to return to, and built menus are kept per
 * group and released when the group is left.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Entries share one index space: 0..menuCount-1 are menus, menuCount..endRow-1 are rows, and
 * endRow..endRow+pairCount-1 are pairs. groups and offsets are indexed over all of them.
 */
public final class MenuDriver {
    private Screen screen;
    /**
     * Raw resource bytes; offsets point into this array.
     */
    private byte[] data;
    /**
     * Command table: keyMap[i] is the entry that command i leads to, and -1 means the command
     * moves nowhere.
     */
    private short[] keyMap;
    private short[] offsets;
    /**
     * Group of each entry, -1 for none; menus in one group are preloaded together and released
     * together when that group is left.
     */
    private byte[] groups;
    /**
     * Entry currently shown, -1 until the first transition commits; being static, it is shared by
     * every instance.
     */
    public static int selectedIndex = -1;
    /**
     * Entry waiting to be entered, -1 when none; load sets it to the start entry, so the first
     * tick begins a transition.
     */
    public static int focusIndex = -1;
    private MenuList list;
    /**
     * Items of the current row entry; activate(-2) follows the first of them.
     */
    private short[] fallback;
    /**
     * The two commands of the pair entry last passed to loadJumps.
     */
    private short[] jumpTargets;
    private MenuList[] subMenus;
    /**
     * Per menu, flat (result code, command) pairs taken from its soft keys; tick matches list
     * results against them.
     */
    private short[][] choices;
    private short[][] rowItems;
    private short[][] pairTargets;
    private int menuCount;
    private int rowBase;
    private int rowCount;
    private int endRow;
    private int pairCount;
    /**
     * True after a forward move, so the next menu opens at item 0; false after going back, so its
     * saved focus is restored.
     */
    private boolean nested;
    /**
     * Whether the current entry is pushed onto history when leaving it; set from screen.isVisible
     * at commit.
     */
    private boolean focusFlag;
    /**
     * Stack of entries to return to; historyTop is its depth, and its capacity equals the number
     * of entries.
     */
    private short[] history;
    private int historyTop;
    /**
     * Loading steps run in order: leadCount group steps, then tailCount screen steps, then one
     * menu build per candidate; when countReady is set, a second pass runs ResourceLoader's
     * pending steps.
     */
    private int stepCount;
    private int stepIndex;
    private int leadCount;
    private int tailCount;
    /**
     * Share of the progress bar given to the second pass; the first pass gets the rest.
     */
    private int loadWeight;
    private boolean countReady;
    private short[] candidates;
    /**
     * Focused item per menu, stored as a byte and read back with & 0xff, so 0..255.
     */
    private byte[] savedLevels;
    private boolean[] groupLocked;
    private boolean holding;
    private long holdStart;
    /**
     * Static map from resource id to Image or Animation, shared by the menu builds of one
     * transition and dropped at commit.
     */
    private static Hashtable cache;
    /**
     * Only 0 (idle) or 3 (loading) is ever stored: runPhases passes through 1, 2, 4 and 5 within
     * one call and leaves the loop only at 3 or via case 5.
     */
    private int phase;
    private int savedIndex;
    private int lastFocus;

    public MenuDriver(int resourceId, Screen cellScreen) {
        load(resourceId, cellScreen);
    }

    /**
     * When idle and a focus is pending, starts a transition; during phase 3 it runs loading steps,
     * and otherwise it feeds the screen's update and list result into activate.
     */
    public final void tick(int time) {
        if (phase != 0) {
            AppMidlet.getInstance().resetFrameTimer();
            if (phase == 3) {
                // The do-while runs at least one step per call even when the time budget is
                // already spent.
                if (stepIndex < stepCount) {
                    // run loading steps for at most about 50 ms per frame
                    long start = System.currentTimeMillis();
                    int elapsed;
                    do {
                        if (countReady) {
                            ResourceLoader.loadStep();
                        } else {
                            // Example: with leadCount 2, tailCount 3 and two candidates, steps 0-1
                            // load the group, steps 2-4 load screen parts 0-2, and steps 5-6 build
                            // candidates[0] and [1].
                            int step = stepIndex;
                            if (step < leadCount) {
                                byte group = groups[focusIndex];
                                screen.loadGroup(group, step);
                            } else {
                                int screenStep = step - leadCount;
                                if (screenStep < tailCount) {
                                    screen.loadScreen(focusIndex, screenStep);
                                } else {
                                    buildMenu(candidates[screenStep - tailCount]);
                                }
                            }
                        }
                        stepIndex++;
                        elapsed = (int) (System.currentTimeMillis() - start);
                    } while (stepIndex < stepCount && elapsed < 50);
                    return;
                }
                int pending;
                // Once the first pass ends, any work queued in ResourceLoader becomes a second
                // pass with its own step count.
                if (!countReady && (pending = ResourceLoader.pendingCount()) > 0) {
                    stepIndex = 0;
                    stepCount = pending;
                    countReady = true;
                    return;
                }
                // Commit waits for the hold; runPhases starting at 3 then runs phases 4 and 5 and
                // returns to idle.
                if (holdFinished()) {
                    runPhases();
                }
                return;
            }
        } else if (focusIndex != -1) {
            AppMidlet.getInstance().resetFrameTimer();
            beginSelect();
            return;
        }
        // The screen's result is handled as a command index or one of activate's negative codes.
        activate(screen.update(selectedIndex, time));
        if (list != null) {
            int[] result = list.getCells(time);
            // While a list is shown, selectedIndex is a menu, so its focused item is saved every
            // frame.
            savedLevels[selectedIndex] = (byte) list.getFocusIndex();
            if (result != null) {
                // Code 1 carries a command directly; code 0 carries a result code that is looked
                // up in this menu's soft-key pairs.
                if (result[0] == 1) {
                    activate(result[1]);
                } else if (result[0] == 0) {
                    boolean found = false;
                    short[] pairs;
                    if ((pairs = choices[selectedIndex]) != null) {
                        int index = 0;
                        // There is no break, so every pair with a matching key fires its command.
                        while (index < pairs.length) {
                            short key = pairs[index++];
                            short value = pairs[index++];
                            if (key == result[1]) {
                                activate(value);
                                found = true;
                            }
                        }
                    }
                    if (!found) {
                        int who = result[1];
                        // An unmatched code whose int resource equals 2 acts as "back".
                        if (who != -1 && GameScreen.getIntResource(who) == 2) {
                            activate(-3);
                        }
                    }
                }
            }
        }
    }

    // keeps the finished loading screen visible for at least 150 ms
    private boolean holdFinished() {
        long now = System.currentTimeMillis();
        // The first call stamps the start; getProgress reports 100 while holding is set.
        if (!holding) {
            holding = true;
            holdStart = now;
        }
        if ((int) (now - holdStart) < 150) {
            return false;
        }
        holding = false;
        return true;
    }

    /**
     * Reads the menu's record at offsets[menu]: item count, two layout bytes, style, a 4-byte
     * title id, one title reference and its alignment byte, then two soft keys, each a key byte
     * and a target byte. Items follow, and each item's layout depends on its kind byte.
     */
    private void buildMenu(short menu) {
        // Created here because readRefs uses the cache without checking for null.
        if (cache == null) {
            cache = new Hashtable();
        }
        byte[] bytes = data;
        int offset = offsets[menu];
        byte itemCount = bytes[offset++];
        Vector links = new Vector();
        Image[][] imageHolder = new Image[1][];
        Sprite[] spriteHolder = new Sprite[1];
        byte layoutA = bytes[offset++];
        byte layoutB = bytes[offset++];
        MenuList menuList = new MenuList();
        screen.prepareMenu(menu, menuList, 0);
        screen.setRegion(menuList, layoutA, itemCount, layoutB);
        byte style = bytes[offset++];
        screen.setStyle(menuList, style);
        int titleId = readInt(bytes, offset);
        offset += 4;
        String title = screen.getText(menu, titleId, -1);
        offset = readRefs(bytes, offset, 1, imageHolder, spriteHolder);
        // Each readRefs call resets both holders, so every result is copied out before the next
        // call.
        Image titleImage = imageHolder[0] == null ? null : imageHolder[0][0];
        Sprite titleSprite = spriteHolder[0];
        byte titleAlign = bytes[offset++];
        // A title sprite takes precedence over a title image.
        if (title != null || titleSprite != null || titleImage != null) {
            if (titleSprite != null) {
                screen.setTitle(menuList, title, titleSprite, titleAlign);
            } else {
                screen.setTitleImage(menuList, title, titleImage, titleAlign);
            }
        }
        byte leftKey = bytes[offset++];
        int leftTarget;
        // A target byte of 255 means no link; otherwise the (key, target) pair is kept so tick can
        // turn that list result into a command.
        if ((leftTarget = bytes[offset++] & 0xff) != 255) {
            links.addElement(new Integer(leftKey));
            links.addElement(new Integer(leftTarget));
        }
        screen.setSoftKey(menuList, leftKey, 0);
        byte rightKey = bytes[offset++];
        int rightTarget;
        if ((rightTarget = bytes[offset++] & 0xff) != 255) {
            links.addElement(new Integer(rightKey));
            links.addElement(new Integer(rightTarget));
        }
        screen.setSoftKey(menuList, rightKey, 1);
        for (int item = 0; item < itemCount; item++) {
            byte kind;
            switch (kind = bytes[offset++]) {
                case 0: {
                    int textId = readInt(bytes, offset);
                    offset += 4;
                    String text = screen.getText(menu, textId, item);
                    // For menu 0, some item texts are replaced by fixed strings; items 5 and 10
                    // only when GameScreen3.wallEnabled is set.
                    if (menu == 0) {
                        if (GameScreen3.wallEnabled) {
                            if (item == 5) {
                                text = "QQ\u793e\u533a";
                            }
                            if (item == 10) {
                                text = "\u79ef\u5206\u699c\u5355";
                            }
                        }
                        if (item == 7) {
                            text = "\u7cbe\u5f69\u6e38\u620f\u63a8\u8350";
                        }
                        if (item == 8) {
                            text = "QQ\u6e38\u620f\u4e2d\u5fc3";
                        }
                    }
                    offset = readRefs(bytes, offset, 3, imageHolder, spriteHolder);
                    Image[] images = imageHolder[0];
                    Sprite sprite = spriteHolder[0];
                    short target = readIndex(bytes[offset++]);
                    // A null text skips the entry, but its bytes have already been consumed, so
                    // the offset stays aligned.
                    if (text != null) {
                        screen.addEntry(menu, menuList, item, kind, text, sprite, images, target);
                    }
                    break;
                }
                case 1: {
                    int textId = readInt(bytes, offset);
                    offset += 4;
                    String text = screen.getText(menu, textId, item);
                    int pos = readRefs(bytes, offset, 4, imageHolder, spriteHolder);
                    Image[] images = imageHolder[0];
                    Sprite sprite = spriteHolder[0];
                    byte optionCount;
                    // The option count byte is followed by one 4-byte text id per option, then one
                    // reference per option.
                    String[] options = new String[optionCount = bytes[pos++]];
                    for (int option = 0; option < optionCount; option++) {
                        int optionId = readInt(bytes, pos);
                        pos += 4;
                        options[option] = screen.getText(menu, optionId, item);
                    }
                    offset = readRefs(bytes, pos, optionCount, imageHolder, spriteHolder);
                    Image[] optionImages = imageHolder[0];
                    Sprite optionSprite = spriteHolder[0];
                    short target = readIndex(bytes[offset++]);
                    if (GameScreen3.wallEnabled && item == 4) {
                        text = "QQ\u793e\u533a";
                    }
                    if (text != null) {
                        screen.addChoice(menu, menuList, item, text, sprite, images, options, optionSprite, optionImages, target);
                    }
                    break;
                }
                // Kinds 2 and 3 are skipped: 4 + 4*5 + 3 = 27 bytes and 9 + 3*5 + 2 = 26 bytes.
                // readRefs still loads and caches what they reference.
                case 2:
                    offset += 4;
                    offset = readRefs(bytes, offset, 4, imageHolder, spriteHolder);
                    offset += 3;
                    break;
                case 3:
                    offset += 9;
                    offset = readRefs(bytes, offset, 3, imageHolder, spriteHolder);
                    offset += 2;
                    break;
                case 4: {
                    int textId = readInt(bytes, offset);
                    offset += 4;
                    String text = screen.getText(menu, textId, item);
                    offset = readRefs(bytes, offset, 1, imageHolder, spriteHolder);
                    Image[] images = imageHolder[0];
                    Sprite sprite = spriteHolder[0];
                    // Added as a kind-1 entry with no target, and unlike kind 0 even when text is
                    // null.
                    screen.addEntry(menu, menuList, item, 1, text, sprite, images, -1);
                    break;
                }
                default:
                    break;
            }
        }
        // prepareMenu is called with stage 0 before items are added and with stage 1 after.
        screen.prepareMenu(menu, menuList, 1);
        screen.layoutMenu(menuList);
        menuList.focusItem(0);
        subMenus[menu] = menuList;
        // choices[menu] is only written when at least one soft key has a target.
        if (links.size() > 0) {
            short[] pairs = new short[links.size()];
            for (int i = 0; i < links.size(); i++) {
                pairs[i] = (short) ((Integer) links.elementAt(i)).intValue();
            }
            choices[menu] = pairs;
        }
    }

    public final void paint(Graphics g) {
        // Only true in phase 3, where the progress bar replaces the screen.
        if (isOverlay()) {
            screen.paintProgress(g, getProgress(), focusIndex);
        } else {
            screen.paintScreen(selectedIndex, g);
            if (list != null) {
                screen.paintMenu(selectedIndex, g, list);
            }
        }
    }

    public final void onPointer(int x, int y) {
        // Pointer input is ignored while loading, since phase only holds 0 or 3.
        if (phase != 0 && phase != 5) {
            return;
        }
        if (list != null) {
            list.setCell(x, y);
        }
        if (screen != null) {
            screen.onKey(selectedIndex, x, y);
        }
    }

    private boolean isOverlay() {
        // With phase only 0 or 3, this is true exactly while loading.
        return phase >= 2 && phase <= 4;
    }

    public final void onLeftKey() {
        if (!isOverlay()) {
            screen.reset();
        }
    }

    public final void onRightKey() {
        screen.clear();
    }

    /**
     * Layout: byte 0 holds the command count, byte 1 is skipped, then come 2-byte big-endian
     * commands; then the group count, menu count, row count and pair count; then one group byte
     * and one 2-byte offset per entry; then the start entry.
     */
    private void load(int resourceId, Screen cellScreen) {
        this.screen = cellScreen;
        data = GameScreen.loadResource(resourceId);
        int count = data[0] & 0xff;
        int index = 0 + 1 + 1;
        keyMap = new short[count];
        int i = 0;
        while (i < count) {
            // Big-endian: bytes 0x01 0x02 give 258.
            keyMap[i] = (short) ((((data[index++] & 0xff)) << 8) | (data[index++] & 0xff));
            i++;
        }
        groupLocked = new boolean[data[index++] & 0xff];
        menuCount = data[index++] & 0xff;
        rowBase = menuCount;
        rowCount = data[index++] & 0xff;
        endRow = rowBase + rowCount;
        int pairTotal = data[index++] & 0xff;
        int groupTotal = menuCount + rowCount + pairTotal;
        groups = new byte[groupTotal];
        int j = 0;
        while (j < groupTotal) {
            groups[j] = data[index++];
            j++;
        }
        offsets = new short[groupTotal];
        int k = 0;
        while (k < groupTotal) {
            offsets[k] = (short) ((((data[index++] & 0xff)) << 8) | (data[index++] & 0xff));
            k++;
        }
        focusIndex = data[index] & 0xff;
        subMenus = new MenuList[menuCount];
        choices = new short[menuCount][];
        rowItems = new short[rowCount][];
        pairTargets = new short[pairTotal][];
        savedLevels = new byte[menuCount];
        // Row items are parsed for every row up front; pair targets follow the same way.
        int row = menuCount;
        int p = 0;
        while (p < rowCount) {
            loadRowItems(row++);
            p++;
        }
        int q = 0;
        while (q < pairTotal) {
            // row starts at endRow here, so this is the entry index endRow + q.
            int type = menuCount + rowCount + (row - endRow);
            int p2 = offsets[type];
            short[] pair = new short[2];
            pair[0] = readIndex(data[p2++]);
            pair[1] = readIndex(data[p2]);
            pairTargets[row - endRow] = pair;
            q++;
            row++;
        }
        pairCount = pairTotal;
        history = new short[menuCount + pairTotal + rowCount];
        historyTop = 0;
        focusFlag = false;
    }

    private void runPhases() {
        // Example: from beginSelect with stepCount 0 this runs phases 1, 2, 4 and 5 in one call
        // and ends idle; with stepCount 4 it stops at 3, and a later tick resumes at 3 and runs 4
        // and 5.
        int next = phase;
        boolean reached;
        do {
            switch (next) {
                case 1:
                    if (selectedIndex != -1) {
                        byte newGroup = groups[focusIndex];
                        byte oldGroup = selectedIndex != -1 ? groups[selectedIndex] : (byte) -1;
                        if (oldGroup != -1) {
                            // Leaving for another group that the screen doesn't keep: every locked
                            // group except the new one is released together with its built menus.
                            if (oldGroup != newGroup && !screen.keepsGroups(oldGroup, newGroup)) {
                                int group = groupLocked.length;
                                while (--group >= 0) {
                                    if (groupLocked[group] && group != newGroup) {
                                        screen.releaseGroup(group);
                                        int item = groups.length;
                                        while (--item >= 0) {
                                            if (groups[item] == group && isMenuIndex(item)) {
                                                releaseMenu(item);
                                            }
                                        }
                                        groupLocked[group] = false;
                                    }
                                }
                            }
                        } else if (isMenuIndex(selectedIndex)) {
                            releaseMenu(selectedIndex);
                        }
                        // Per-entry state of the old entry is dropped before the new one is
                        // attached in phase 4.
                        list = null;
                        fallback = null;
                        jumpTargets = null;
                        GameScreen.clearSoftKeys();
                    }
                    break;
                case 4: {
                    byte groupIndex = groups[focusIndex];
                    if (groupIndex != -1) {
                        groupLocked[groupIndex] = true;
                    }
                    // Dropping the cache only forgets the map; lists built during this transition
                    // keep their own references.
                    cache = null;
                    screen.setLoading(focusIndex, false);
                    int prevSelected = selectedIndex;
                    int selected = selectedIndex = focusIndex;
                    focusIndex = -1;
                    // Re-entering an entry found in history cuts history back to it: history
                    // [2,5,7] and entering 5 gives historyTop 1, leaving [2].
                    int idx = historyTop;
                    while (--idx >= 0) {
                        if (history[idx] == selected) {
                            historyTop = idx;
                            break;
                        }
                    }
                    if (isMenuIndex(selected)) {
                        list = subMenus[selected];
                        if (nested) {
                            list.focusItem(0);
                        } else {
                            list.focusItem(savedLevels[selectedIndex] & 0xff);
                        }
                        // The restored focus is set before prepareMenu stage 2, list.clear() and
                        // stage 3.
                        screen.prepareMenu(selected, list, 2);
                        list.clear();
                        screen.prepareMenu(selected, list, 3);
                        focusFlag = screen.isVisible(selected);
                    } else if (selected >= rowBase && selected < rowBase + rowCount) {
                        if (rowItems[selected - rowBase] == null) {
                            loadRowItems(selected);
                        }
                        fallback = rowItems[selected - rowBase];
                        focusFlag = screen.isVisible(selected);
                    } else {
                        loadJumps(selected);
                    }
                    screen.onEnter(prevSelected, selectedIndex, list);
                    break;
                }
                case 5:
                    phase = 0;
                    return;
                default:
                    break;
            }
            next++;
            // stop at the loading phase only when there is something to load
            reached = next == 3 && stepCount > 0;
        } while (!reached);
        // next is 3 only when loading was entered; the loop otherwise ended through case 5's
        // return.
        if (next == 3) {
            screen.setLoading(focusIndex, true);
            stepIndex = 0;
            countReady = false;
            GameScreen.clearSoftKeys();
        }
        phase = next;
    }

    private void beginSelect() {
        // Pair entries are pass-through: each is resolved at once to one of its two targets, by
        // takesFirstJump, until focus lands on a menu or row; selectedIndex is set for the loop and then
        // restored.
        savedIndex = selectedIndex;
        // loadJumps clears focusFlag, so activate inside this loop never pushes a pair onto
        // history.
        while (focusIndex >= rowBase + rowCount && focusIndex < rowBase + rowCount + pairCount) {
            selectedIndex = focusIndex;
            loadJumps(focusIndex);
            if (screen.takesFirstJump(focusIndex)) {
                activate(jumpTargets[0]);
            } else {
                activate(jumpTargets[1]);
            }
        }
        selectedIndex = savedIndex;
        lastFocus = focusIndex;
        leadCount = 0;
        byte group = groups[focusIndex];
        byte oldGroup = -1;
        if (selectedIndex != -1) {
            oldGroup = groups[selectedIndex];
        }
        // Group steps run only when entering a new group that the screen doesn't keep alongside
        // the old one.
        if (group != -1 && group != oldGroup) {
            if (!screen.keepsGroups(group, oldGroup)) {
                leadCount = screen.getGroupSteps(group);
            }
            Vector found = new Vector();
            int i = 0;
            while (i < groups.length) {
                // Candidates are the unbuilt menus of the new group that the screen asks to
                // preload.
                if (groups[i] == group && isMenuIndex(i) && subMenus[i] == null && screen.preloadsMenu(i)) {
                    found.addElement(new Short((short) i));
                }
                i++;
            }
            int count = found.size();
            candidates = new short[count];
            int m = 0;
            while (m < count) {
                candidates[m] = (Short) found.elementAt(m);
                m++;
            }
        } else if (isMenuIndex(focusIndex) && subMenus[focusIndex] == null) {
            candidates = new short[]{(short) focusIndex};
        } else {
            candidates = new short[0];
        }
        tailCount = screen.getScreenSteps(focusIndex);
        // Example: 3 group steps, 2 screen steps and 1 candidate give stepCount 6; 0 skips loading
        // entirely.
        stepCount = leadCount + tailCount + candidates.length;
        loadWeight = 75;
        runPhases();
    }

    private boolean isMenuIndex(int index) {
        // Entries below menuCount are menus, matching the layout parsed by load.
        return index < menuCount;
    }

    private void loadJumps(int index) {
        // pairTargets is indexed from endRow, the first pair entry.
        jumpTargets = pairTargets[index - endRow];
        focusFlag = false;
    }

    /**
     * Reads count references of a 4-byte id plus one kind byte each; kinds 2 or 3 in any slot make
     * the whole set a Sprite, otherwise an image array. If every id is -1, both holders stay
     * null.
     */
    private static int readRefs(byte[] bytes, int offset, int count, Image[][] imageHolder, Sprite[] spriteHolder) {
        // Both holders are reset first, so a call that finds no ids leaves no stale result.
        imageHolder[0] = null;
        spriteHolder[0] = null;
        int[] ids = new int[count];
        byte[] kinds = new byte[count];
        boolean withImages = false;
        boolean hasSprites = false;
        int refIndex = 0;
        while (refIndex < count) {
            ids[refIndex] = readInt(bytes, offset);
            offset += 4;
            // The set counts as present if any id is not -1.
            withImages = withImages || ids[refIndex] != -1;
            kinds[refIndex] = bytes[offset++];
            hasSprites = hasSprites || (kinds[refIndex] == 2 || kinds[refIndex] == 3);
            refIndex++;
        }
        if (withImages) {
            if (hasSprites) {
                Animation[] frames = new Animation[count];
                int s = 0;
                while (s < count) {
                    int id = ids[s];
                    Integer key = new Integer(id);
                    Animation frame;
                    // Images and Animations share one cache keyed by id.
                    if ((frame = (Animation) cache.get(key)) == null) {
                        frame = ResourceLoader.loadBounds(id);
                        cache.put(key, frame);
                    }
                    frames[s] = frame;
                    s++;
                }
                spriteHolder[0] = new Sprite(frames, true);
            } else {
                imageHolder[0] = new Image[count];
                int t = 0;
                while (t < count) {
                    int id = ids[t];
                    Integer key = new Integer(id);
                    Image image;
                    if ((image = (Image) cache.get(key)) == null) {
                        // Kinds other than 0 and 1 leave the slot null, and null results are not
                        // cached, so they are looked up again on the next build.
                        if (kinds[t] == 0) {
                            image = GameScreen.loadImage(id);
                        } else if (kinds[t] == 1) {
                            image = ResourceLoader.loadImage(id);
                        }
                        if (image != null) {
                            cache.put(key, image);
                        }
                    }
                    imageHolder[0][t] = image;
                    t++;
                }
            }
        }
        // Returns the offset just past the count * 5 bytes read.
        return offset;
    }

    private void loadRowItems(int index) {
        byte[] bytes = data;
        // Record: a count byte, then that many item bytes, where 255 stands for -1.
        int offset = offsets[menuCount + (index - rowBase)];
        int count = bytes[offset++] & 0xff;
        short[] items = new short[count];
        int i = 0;
        while (i < count) {
            items[i] = readIndex(bytes[offset++]);
            i++;
        }
        rowItems[index - rowBase] = items;
    }

    private static short readIndex(byte b) {
        // Example: byte 0x05 gives 5, and byte 0xFF gives -1.
        short value = (short) (b & 0xff);
        return value == 255 ? (short) -1 : value;
    }

    public static int readInt(byte[] bytes, int offset) {
        // Big-endian and signed: 00 00 01 02 gives 258; the first byte is not masked, so FF FF FF
        // FF gives -1.
        return ((bytes[offset++]) << 24) | ((bytes[offset++] & 0xff) << 16) | ((bytes[offset++] & 0xff) << 8) | ((bytes[offset] & 0xff));
    }

    private void activate(int index) {
        // backIndex is the top of history, or -1 when history is empty.
        short backIndex = -1;
        if (historyTop > 0) {
            backIndex = history[historyTop - 1];
        }
        // Codes: -1 does nothing, -2 follows the row fallback, -3 goes back, and other negatives
        // are ignored; these return without calling screen.onCommand.
        if (index == -1) {
            return;
        } else if (index == -2) {
            if (fallback != null && fallback.length > 0) {
                activate(fallback[0]);
            }
            return;
        } else if (index == -3) {
            nested = false;
            focusIndex = backIndex;
            // With an empty history focusIndex becomes -1, so nothing moves, and historyTop stays 0.
            if (historyTop > 0) {
                historyTop--;
            }
            return;
        } else if (index < 0) {
            return;
        }
        short dest = keyMap[index];
        // Certain (destination, command) combinations run a popup or state change instead; setting
        // dest to -1 stops the move, and where index is also set to -1, onCommand receives -1.
        if (GameScreen3.wallEnabled) {
            if (dest == 38 && index == 59) {
                GameScreen.stopMusic();
                GameScreen3.paymentPopup.showPayment(0);
                GameScreen3.resetInputSlots();
                dest = -1;
                index = -1;
            } else if (dest == -1 && (index == 12 || index == 25)) {
                // previousIndex records 15 or 16 when that is the current entry, else -1.
                GameScreen3.instance.previousIndex = selectedIndex == 15 ? 15 : selectedIndex == 16 ? 16 : -1;
                GameScreen.stopMusic();
                GameScreen3.paymentPopup.showPayment(1);
                GameScreen3.resetInputSlots();
                dest = -1;
                index = -1;
            }
            if (dest == 12 && index == 64) {
                GameScreen.stopMusic();
                GameScreen3.paymentPopup.showBundle(0);
                GameScreen3.resetInputSlots();
                if (GameScreen3.paymentPopup != null) {
                    GameScreen3.paymentPopup.handleCommand(GameScreen3.instance.selectedIndex);
                }
                dest = -1;
                index = -1;
            }
            if (dest == 62 && index == 21) {
                if (GameScreen3.unlockedFourth && GameScreen3.paymentPopup != null && MainCanvas.gameState.classicMode && !RankScreen.isSubmitScore && MainCanvas.gameState.classicScore > 0) {
                    PlayScreen.mainCanvas.reset();
                    GameScreen3.paymentPopup.showUpload(MainCanvas.gameState.classicScore);
                    GameScreen3.paymentPopup.handleCommand(GameScreen3.instance.selectedIndex);
                    GameScreen3.resetInputSlots();
                    GameScreen.stopMusic();
                }
            }
        }
        if (dest == 31 && index == 61) {
            GameScreen.stopMusic();
            GameScreen3.unlockedFifth = true;
            GameScreen3.purchaseState = 2;
            GameScreen3.instance.loadMoreGameImages();
            GameScreen3.instance.exitFlag = false;
            GameScreen3.resetInputSlots();
            dest = -1;
        }
        if (dest == 30 && index == 62) {
            GameScreen.stopMusic();
            GameScreen3.openUrl(DCWall2.getInstance().getAppProperty("GameCenterUrl"), false);
            dest = -1;
        }
        if (dest == 6 && index == 56) {
            System.out.println("退出游戏");
            GameScreen.stopMusic();
            GameScreen3.unlockedFifth = true;
            GameScreen3.purchaseState = 2;
            GameScreen3.instance.loadMoreGameImages();
            GameScreen3.instance.exitFlag = true;
            GameScreen3.resetInputSlots();
            dest = -1;
        }
        // Example: history [2,5], current 7, destination 5: the top equals the destination, so
        // history pops to [2] and nested is cleared, restoring 5's saved focus.
        if (dest != -1) {
            nested = true;
            focusIndex = dest;
            // The current menu's focus is saved before leaving, so going back can restore it.
            if (isMenuIndex(selectedIndex)) {
                savedLevels[selectedIndex] = (byte) list.getFocusIndex();
            }
            if (backIndex == dest) {
                nested = false;
                historyTop--;
            } else if (focusFlag) {
                history[historyTop++] = (short) selectedIndex;
            }
        }
        // Every non-negative command reaches the screen, including ones that moved nowhere.
        screen.onCommand(index);
    }

    private void releaseMenu(int index) {
        // The slot is nulled so beginSelect treats the menu as unbuilt and rebuilds it.
        if (subMenus[index] != null) {
            subMenus[index].release();
            subMenus[index] = null;
        }
    }

    public final int getProgress() {
        // Example with loadWeight 75: in the first pass, step 4 of 8 gives 4*25/8 = 12; in the
        // second pass, step 5 of 10 gives 25 + 5*75/10 = 62. Outside loading the result is -1.
        if (phase == 3) {
            if (holding) {
                return 100;
            }
            int base = 100 - loadWeight;
            return countReady ? base + stepIndex * loadWeight / stepCount : stepIndex * base / stepCount;
        }
        return -1;
    }
}
