/*
 * Runs the numbered screens of the game: menus, splash and help sprites, loading steps, the map
 * screen 40 and the play screens 43 and 47. update, paintScreen and onKey switch on the screen
 * number and pass work to the shared gameState, playScreen, the tip panel, the mode-handler widget
 * or a sprite. They return codes that tell the caller to stay (-1) or move on. onEnter does
 * per-screen setup and picks music, getScreenSteps and loadScreen split loading into steps, and
 * setLoading picks the colours that paintProgress draws. Progress is kept in the "gamedata" record
 * and lastStage/lastLevel in "settings". While a one-time hint box is open on screens 40, 43 or
 * 47, it takes all input and pauses those screens.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas implements Screen {
    /**
     * Created by the constructor; being static, each new MainCanvas replaces the instance that
     * every user of MainCanvas.playScreen sees.
     */
    public static PlayScreen playScreen;
    private TipPanel tipPanel;
    /**
     * Built first in the constructor, because the tip panel and play screen are constructed from
     * it; the static saveSettings and loadGame read it directly.
     */
    public static MapState gameState;
    private Sprite mainMenu;
    private Sprite subMenu;
    private Sprite helpMenu;
    /**
     * Set by a confirm input on screens 27 and 28; update then returns -2 to leave the splash
     * before its sprite finishes.
     */
    private boolean exitPending;
    private MenuList menuScreen;
    /**
     * Screen number from the latest onEnter that ran to the end; getScreenSteps checks it to skip
     * all loading of screen 43 when coming from screen 15.
     */
    private int lastCommand;
    /**
     * Set by reset(); the next update pauses GameScreen3 once, and until then onKey does not route
     * keys to the message box.
     */
    private boolean needsReset;
    /**
     * Music track last requested by onEnter, or -1; onEnter compares against it so that moving
     * between screens with the same track does not restart the music.
     */
    private int lastCursor = -1;
    /**
     * Mapped key codes that must arrive in this order on screen 0 to open the cheat menu; none of
     * them is 0, which matters for the empty slots of cheatBuffer.
     */
    private static final int[] cheatCode = {54, 54, 56, 52, 56, 54, 50, 54};
    private boolean cheatActivated;
    /**
     * Ring buffer of the last cheatCode.length mapped key codes, allocated on the first qualifying
     * key press.
     */
    private int[] cheatBuffer;
    /**
     * Count of qualifying key presses on screen 0; taken modulo the code length it gives the slot
     * for the next key.
     */
    private int cheatIndex;
    private MenuList overlay;
    /**
     * Milliseconds of delta left before update releases the overlay; 0 means no countdown.
     */
    private int overlayTimer;
    private boolean musicEnabled;
    private boolean extraEnabled;
    private boolean specialMode = false;
    /**
     * Mode handler from GameScreen; drives screens 32-34, 42, 44, 46 and 48. When its mode is 4,
     * specialMode is set and saveGame stops writing.
     */
    private Widget device;
    /**
     * True on the play screens; while false, update resets the idle count every frame.
     */
    private boolean waitingForInput;
    private boolean soundOn;
    private boolean skipNextKey;
    private TextStyle normalStyle;
    private TextStyle dimStyle;
    private TextStyle highlightStyle;
    private TextStyle defaultStyle;
    private boolean highlightActive;
    private int[] fadeBuffer;
    private int fadeWidth;
    private int fadeHeight;
    private int[] shadowBuffer;
    private int shadowWidth;
    private int shadowHeight;
    /**
     * Number of load steps that belong to gameState when screen 43 loads; set in getScreenSteps,
     * read in loadScreen.
     */
    private int dialogOffset;
    private MenuList messageBox;
    /**
     * Opening progress of the message box, from 0 to 1000, scaled in paintScreen to the box size.
     */
    private int messageProgress;
    private boolean messageShowing;
    /**
     * One flag per message index 0-16; showMessage sets the flag and refuses an index whose flag
     * is already set.
     */
    public boolean[] messageShown = new boolean[17];
    private String[] messageTexts;
    /**
     * Loading-screen colours: [0] and [1] are the top and bottom of the main gradient, [2] and [3]
     * those of the lower band that paintProgress draws for screens 43 and 47.
     */
    private int[] gradientColors;
    private int accentColor;
    private boolean pendingRefresh;
    /**
     * Set by onCommand (1 for commands 2 and 3, 2 for command 4) and used once by onEnter on
     * screen 0 to focus menu item 2 or 3, then reset to 0.
     */
    private int transitionMode;

    /**
     * Builds the shared state, reads feature properties and the mode handler, restores the saved
     * game and then the two settings bytes.
     */
    public MainCanvas(AppMidlet host, TextStyle primaryStyle, TextStyle secondaryStyle, TextStyle extraStyle) {
        gameState = new MapState(this);
        tipPanel = new TipPanel(gameState);
        playScreen = new PlayScreen(gameState, this, primaryStyle, secondaryStyle);
        defaultStyle = secondaryStyle;
        // A non-null property 6 allows item 8 of screen 0; a non-null property 23 enables the
        // formatted text 41 and item 10 of screen 0.
        musicEnabled = GameScreen.getProperty(6) != null;
        extraEnabled = GameScreen.getProperty(23) != null;
        device = GameScreen.getModeHandler();
        specialMode = device.getMode() == 4;
        soundOn = device.isOptionSet(2);

        try {
            // Font.getFont(32, 0, 8) asks MIDP for a monospace, plain, small font. If TextStyle
            // throws, the style stays null and prepareMenu passes null styles on for screens 7 and
            // 8.
            normalStyle = new TextStyle(Font.getFont(32, 0, 8), 13421772, -1);
            dimStyle = new TextStyle(Font.getFont(32, 0, 8), 0, -1);
        } catch (IOException e) {
        }

        // Loads the saved game before the settings, so the settings record decides lastStage and
        // lastLevel even if loading the saved game set them.
        loadGame();
        lastCursor = -1;
        byte[] settings;
        // Only bytes 4 and 5 of the 6-byte record are used; saveSettings writes them as signed
        // bytes, so a stored -1 is read back as -1 here.
        if ((settings = GameScreen.readRecord("settings")) != null) {
            gameState.lastStage = settings[4];
            gameState.lastLevel = settings[5];
        }

        // Filled by setLoading before paintProgress reads it.
        gradientColors = new int[4];
    }

    /**
     * Asks the next update to pause once, and forgets the last music track so that the next
     * onEnter starts its track again even when it has not changed.
     */
    public final void reset() {
        needsReset = true;
        lastCursor = -1;
    }

    /**
     * Advances the current screen by delta. It returns -1 to stay, 0 once after clear(), and other
     * codes for the caller to act on: -2 or -3 from splash, help and device screens, and 6, 8, 16,
     * 17, 20 or 21 from the game screens.
     */
    public final int update(int screen, int delta) {
        // While the canvas is not waiting for player input the idle count is reset every frame, so
        // idle time only builds up on screens where onEnter set waitingForInput.
        if (!waitingForInput) {
            AppMidlet.getInstance().resetIdle();
        }
        // The demo play timer; on time-out it sends event 5, whose clear() makes this return 0.
        device.setState(delta);

        // One frame after clear(): the message box is dropped without its closing refresh, and 0
        // is returned instead of a screen code.
        if (skipNextKey) {
            messageShowing = false;
            skipNextKey = false;
            return 0;
        }

        if (needsReset) {
            needsReset = false;
            GameScreen3.paused = true;
        }

        // Deferred so the refresh happens on the first frame after onEnter, when the new screen is
        // current.
        if (pendingRefresh) {
            updateMessage(screen);
            pendingRefresh = false;
        }

        // While the box is open the screen's own update is skipped and -1 returned, so the game is
        // frozen. Progress adds delta until it reaches 1000; with delta 40 per frame that is 25
        // frames.
        if (messageShowing && (screen == 40 || screen == 43 || screen == 47)) {
            int previousProgress = messageProgress;
            messageProgress += delta;
            if (messageProgress >= 1000) {
                messageProgress = 1000;
                // Only on the frame where progress first reaches 1000 does updateMessage clear the
                // box; after that the box is only polled.
                if (previousProgress < 1000) {
                    updateMessage(screen);
                }

                int[] cells;
                // A cells result of {0, 1, ...} from the box ends the message: the flag is dropped
                // first, so updateMessage takes its screen branch and re-renders or advances, and
                // the play screen then waits for input.
                if ((cells = messageBox.getCells(delta)) != null && cells[0] == 0 && cells[1] == 1) {
                    messageShowing = false;
                    updateMessage(screen);
                    waitingForInput = true;
                }
            }

            return -1;
        }

        int result;
        switch (screen) {
            case 27:
                // The splash sprite plays until it finishes or a confirm input sets exitPending;
                // the flag is cleared here so a later visit plays the splash again.
                if (!exitPending && !mainMenu.isFinished()) {
                    mainMenu.update(delta);
                    break;
                }

                exitPending = false;
                return -2;
            case 28:
                // exitPending stays set here; it is cleared only when screen 27 ends.
                if (exitPending) {
                    return -2;
                }

                if (subMenu.isFinished()) {
                    return -2;
                }

                subMenu.update(delta);
                break;
            case 29:
            case 30:
            case 35:
            case 41:
                return -3;
            // getValue returns 0 while the widget is still busy. A non-zero result ends the screen
            // and, if it is 4, turns on specialMode; screen 34 leaves with -3, the others with -2.
            case 32:
            case 33:
            case 34:
            case 42:
            case 44:
            case 46:
            case 48:
                if ((result = device.getValue(delta)) != 0) {
                    specialMode = result == 4;
                    if (screen == 34) {
                        return -3;
                    }

                    return -2;
                }
                break;
            case 40:
                // Map results 1 and 2 become codes 16 and 17; any other result stays on the
                // screen.
                if ((result = gameState.update(delta)) == 1) {
                    return 16;
                }

                if (result == 2) {
                    return 17;
                }
                break;
            case 43:
                // Play results 2 and 3 both become code 8, and result 1 becomes 6.
                if ((result = playScreen.update(delta)) == 1) {
                    return 6;
                }

                if (result == 2) {
                    return 8;
                }

                if (result == 3) {
                    return 8;
                }
                break;
            case 45:
                if ((result = tipPanel.handleKey(delta)) == 1) {
                    return -2;
                }
                break;
            case 47:
                // Screen 47 maps the same play results to different codes: 1 gives 20 and 2 gives
                // 21; result 3 stays.
                if ((result = playScreen.update(delta)) == 1) {
                    return 20;
                }

                if (result == 2) {
                    return 21;
                }
                break;
            case 49:
                helpMenu.update(delta);
                if (helpMenu.isFinished()) {
                    return -2;
                }
                break;
            default:
                break;
        }

        // Countdown for the cheat overlay. For example, 2000 ms with delta 50 releases it after 40
        // frames; it runs only on frames that reach this point, not while the message box is open.
        if (overlayTimer > 0) {
            overlayTimer -= delta;
            if (overlayTimer <= 0) {
                MainCanvas canvas = this;
                if (overlay != null) {
                    canvas.overlay.release();
                    canvas.overlay = null;
                }
            }
        }

        return -1;
    }

    /**
     * Paints the 320x240 frame for the current screen, then the message box on top, then the
     * soft-key shadow.
     */
    public final void paintScreen(int screen, Graphics graphics) {
        switch (screen) {
            case 27:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 320, 240);
                mainMenu.paint(graphics, 160, 120);
                break;
            case 28:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 320, 240);
                // Anchor 3 is HCENTER|VCENTER in MIDP, so both images are centred on the screen.
                graphics.drawImage(GameScreen3.wallImage, 160, 120, 3);
                graphics.drawImage(GameScreen3.splashImage, 160, 120, 3);
                break;
            case 29:
            case 30:
            case 35:
            case 41:
                drawBackground(graphics, screen);
                break;
            case 31:
            case 36:
            case 37:
            case 38:
            case 39:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 320, 240);
                break;
            case 32:
            case 33:
            case 34:
            case 42:
            case 44:
            case 46:
            case 48:
                drawBackground(graphics, screen);
                device.paint(graphics);
                break;
            case 40:
                gameState.paint(graphics);
                break;
            case 43:
            case 47:
                playScreen.paint(graphics);
                break;
            case 45:
                tipPanel.paint(graphics);
                break;
            case 49:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 320, 240);
                helpMenu.paint(graphics, 160, 120);
                break;
            default:
                break;
        }

        // The box and its border grow from the centre while progress rises. For a 200x100 box at
        // progress 500, the box is 100x50 at (110, 95), because the subtraction binds tighter than
        // the shift.
        if (messageShowing) {
            // the message box grows from the centre while it opens
            int boxWidth = messageBox.getWidth() * messageProgress / 1000;
            int boxHeight = messageBox.getHeight() * messageProgress / 1000;
            int boxX = 320 - boxWidth >> 1;
            int boxY = 240 - boxHeight >> 1;
            int topColor;
            int bottomColor;
            // Title screens outside classic mode use the first colour pair of palette 4; otherwise
            // the first two colours from gameState.getRect match the current map.
            if (gameState.titleMode && !gameState.classicMode) {
                topColor = GameData.palettes[4][0][0];
                bottomColor = GameData.palettes[4][0][1];
            } else {
                int[] colors;
                topColor = (colors = gameState.getRect())[0];
                bottomColor = colors[1];
            }

            graphics.setColor(bottomColor);
            // One-pixel outline just outside the gradient, in the bottom colour.
            graphics.drawRect(boxX - 1, boxY - 1, boxWidth + 1, boxHeight + 1);
            MenuList.drawGradient(graphics, boxX, boxY, boxWidth, boxHeight, topColor, bottomColor, 1);
            // Text is drawn only once the box is fully open, so it is never shown squeezed.
            if (messageProgress == 1000) {
                messageBox.paint(graphics, boxX, boxY);
            }
        }

        // A positive line height means a soft-key bar, which gets the translucent strip last, over
        // everything else.
        if (GameScreen.getLineHeight() > 0) {
            drawShadow(graphics);
        }
    }

    /**
     * Called after a screen change with the old screen, the new screen and its menu (if any). It
     * does per-screen setup, saves settings when leaving screens 4, 15 and 16, picks a music
     * track, and records the new screen and menu.
     */
    public final void onEnter(int previousScreen, int screen, MenuList menu) {
        // Entering screen 43 from 40 with variant 0 or 1 while unlockedFirst is unset shows
        // purchase info and pauses instead of switching; the rest of the transition, including
        // music and lastCommand, is skipped.
        if (screen == 43 && previousScreen == 40 && (playScreen.variant == 1 || playScreen.variant == 0) && !GameScreen3.unlockedFirst) {
            GameScreen3.unlockedFifth = true;
            GameScreen3.showPurchaseInfo(1);
            GameScreen3.paused = true;
            return;
        }

        switch (screen) {
            case 0:
                waitingForInput = false;
                // The choice made by commands 2-4 decides which item of the main menu has focus on
                // return.
                if (transitionMode == 1) {
                    menu.focusItem(2);
                } else if (transitionMode == 2) {
                    menu.focusItem(3);
                }

                transitionMode = 0;
                break;
            case 4:
            case 15:
            case 16:
                waitingForInput = false;
                break;
            case 39:
                AppMidlet.getInstance().exitRequested = true;
                break;
            case 40:
                waitingForInput = false;
                // Progress is saved before gameState.reset, so the state reached before the map
                // screen is kept; the map is refreshed on the next update.
                saveGame();
                gameState.reset();
                pendingRefresh = true;
                break;
            case 43:
            case 47:
                // Coming back from screen 15 or 16 does not save; any other entry saves first.
                if (previousScreen != 15 && previousScreen != 16) {
                    saveGame();
                }

                waitingForInput = true;
                int mode;
                // Tile mode 3 starts the play screen in mode 1; every other mode starts it in mode
                // 0.
                if ((mode = gameState.getTileInfo()[0]) == 3) {
                    playScreen.start(1);
                } else {
                    playScreen.start(0);
                }

                pendingRefresh = true;
                break;
            case 45:
                waitingForInput = false;
                saveGame();
                tipPanel.release();
                gameState.saveRequested = false;
                break;
            case 49:
                GameScreen.clearSoftKeys();
                GameScreen.setSoftKey(14, 0);
                break;
            default:
                break;
        }

        // Screens 4, 15 and 16 edit lastStage, lastLevel and the sound option, so leaving any of
        // them writes the settings record.
        if (previousScreen == 4 || previousScreen == 15 || previousScreen == 16) {
            saveSettings();
        }

        // All listed menu screens share track 65537. Screens 40, 43, 45 and 47 pick a track from
        // the facing value 0-3, with one more track for any other value; every other screen stops
        // the music.
        int track = -1;
        switch (screen) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 13:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 29:
            case 41:
                track = 65537;
                break;
            case 28:
            case 49:
                track = 65537;
                break;
            case 40:
            case 43:
            case 45:
            case 47:
                int facing;
                if ((facing = gameState.getFacing()) == 0) {
                    track = 65539;
                } else if (facing == 1) {
                    track = 65540;
                } else if (facing == 2) {
                    track = 65541;
                } else if (facing == 3) {
                    track = 131072;
                } else {
                    track = 131073;
                }
                break;
            default:
                break;
        }

        if (track == -1) {
            GameScreen.resetMusic();
        } else if (track != lastCursor) {
            GameScreen.playMusic(track, -1);
        }

        lastCursor = track;
        // onCommand reads option values from this menu, so it must be the menu of the screen that
        // sent the command.
        menuScreen = menu;
        lastCommand = screen;
    }

    /**
     * Routes a key event to whatever owns the current screen. A confirm input is action 0 with
     * mapped code 53, or action 3 when getIntResource(key) is 0.
     */
    public final void onKey(int screen, int key, int action) {
        int keyCode = GameScreen.mapKeyCode(key);

        boolean isPointerAction = (action == 0 && keyCode == 53) ||
                (action == 3 && GameScreen.getIntResource(key) == 0);

        // While the message box is up, keys never reach the screen. During opening only a confirm
        // does anything: it finishes the opening at once. After that, every key goes to the box.
        if (messageShowing && !needsReset && (screen == 40 || screen == 43 || screen == 47)) {
            if (messageProgress < 1000) {
                if (isPointerAction) {
                    messageProgress = 1000;
                    updateMessage(screen);
                    return;
                }
            } else {
                messageBox.setCell(key, action);
            }
            return;
        }

        switch (screen) {
            case 0:
                // Works only when property 16 is set. Each key is stored at slot cheatIndex mod 8,
                // and the check reads the eight slots starting one past it, oldest first. After
                // the 8th key (cheatIndex 7) it reads slots 0 to 7 in typing order. Unused slots
                // hold 0, so at least eight presses are needed.
                if (action == 0 && GameScreen.getProperty(16) != null) {
                    if (cheatBuffer == null) {
                        cheatBuffer = new int[cheatCode.length];
                    }

                    cheatBuffer[cheatIndex % cheatCode.length] = keyCode;
                    boolean mismatch = false;

                    for (int position = 0; position < cheatCode.length && !mismatch; ++position) {
                        if (cheatBuffer[(cheatIndex + position + 1) % cheatCode.length] != cheatCode[position]) {
                            mismatch = true;
                        }
                    }

                    if (!mismatch) {
                        // From here on, saveGame writes nothing for the rest of this canvas, so
                        // progress made with cheats is not stored.
                        cheatActivated = true;
                        playScreen.openCheatMenu();
                        gameState.requestSave();
                        MainCanvas canvas = this;
                        // The overlay is 240 wide and centred in what is left above the soft-key
                        // bar. With a line height of 20 it is 160 high at top 40.
                        int overlayHeight = 180 - GameScreen.getLineHeight();
                        int overlayTop = 240 - overlayHeight >> 1;
                        // The overlay is released by update once this 2000 ms timer runs out.
                        canvas.overlayTimer = 2000;
                        canvas.overlay = new MenuList();
                        canvas.overlay.setRegion(1, 1, 3);
                        canvas.overlay.addButton(0, 1, GameScreen.getString(20), (Image[]) null, -1);
                        canvas.overlay.setSize(1, 0);
                        canvas.overlay.setStyle(4);
                        canvas.overlay.setBounds(40, overlayTop, 240, overlayHeight);
                    }

                    ++cheatIndex;
                }
                break;
            case 8:
            case 32:
            case 33:
            case 34:
            case 42:
            case 44:
            case 46:
            case 48:
                // Device screens and screen 8 hand raw key events to the widget; its result is
                // picked up by update through getValue.
                device.setPosition(key, action);
                return;
            case 27:
            case 28:
                if (isPointerAction) {
                    exitPending = true;
                    return;
                }
                break;
            case 29:
            case 30:
            case 35:
            case 41:
                return;
            case 31:
            case 36:
            case 37:
            case 38:
            case 45:
                tipPanel.onPointer(key, action);
                return;
            case 40:
                gameState.handleKeyUp(key, action);
                return;
            case 43:
            case 47:
                // On stage index 3 of screen 47, a confirm while unlockedSecond is unset shows
                // purchase info 2 and pauses instead of reaching the play screen.
                if (action == 0 && gameState.stageIndex == 3 && keyCode == 53 && screen == 47 && !GameScreen3.unlockedSecond) {
                    GameScreen3.unlockedFifth = true;
                    GameScreen3.showPurchaseInfo(2);
                    GameScreen3.purchaseState = 1;
                    GameScreen3.paused = true;
                    return;
                }

                // With unlockedSecond set but no classic lives left, a confirm on screen 47 shows
                // purchase info 4 and pauses instead.
                if (action == 0 && keyCode == 53 && screen == 47 && GameScreen3.unlockedSecond && MapState.classicLives <= 0) {
                    GameScreen3.unlockedFifth = true;
                    GameScreen3.showPurchaseInfo(4);
                    GameScreen3.purchaseState = 1;
                    GameScreen3.paused = true;
                    return;
                }

                playScreen.onKeyEvent(key, action);
                return;
            case 49:
                if (isPointerAction) {
                    // A confirm skips the help animation to its end; the next update sees it
                    // finished and returns -2.
                    helpMenu.setTime(helpMenu.getDuration());
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Answers yes/no queries 50-65 from the caller about options and game state; any other query
     * is false.
     */
    public final boolean takesFirstJump(int query) {
        switch (query) {
            case 50:
                return false;
            case 51:
                return soundOn;
            case 52:
                return true;
            case 53:
                return false;
            case 54:
                return false;
            case 55:
                return false;
            case 56:
            case 61:
                return device.isOptionSet(5);
            case 57:
            case 60:
                return device.isOptionSet(3);
            case 58:
                return gameState.saveRequested;
            case 59:
                if (!gameState.justMoved && !gameState.titleMode) {
                    return true;
                } else {
                    return false;
                }
            case 62:
                // True once classic lives run out or the stage index has passed the last classic
                // stage.
                if (MapState.classicLives != 0 && gameState.stageIndex < GameData.classicStages.length) {
                    return false;
                } else {
                    return true;
                }
            case 63:
                // -1 is the unset value written by the reset commands in onCommand, so these two
                // queries report whether no stage or level has been chosen.
                if (gameState.lastStage < 0) {
                    return true;
                } else {
                    return false;
                }
            case 64:
                if (gameState.lastLevel < 0) {
                    return true;
                } else {
                    return false;
                }
            case 65:
                if (gameState.levelIndex > 3) {
                    return true;
                } else {
                    return false;
                }
            default:
                return false;
        }
    }

    /**
     * Menus in mode 4 or 5 are drawn on plain white, other menus on the screen's gradient. The
     * cheat overlay is drawn only over screen 0.
     */
    public final void paintMenu(int screen, Graphics graphics, MenuList menu) {
        if (isCompactLayout(menu)) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 320, 240);
        } else {
            drawBackground(graphics, screen);
        }

        menu.paint(graphics);
        if (screen == 0 && overlay != null) {
            overlay.paint(graphics);
        }

        if (GameScreen.getLineHeight() > 0) {
            drawShadow(graphics);
        }
    }

    /**
     * Screens 4, 9 and 10 share the options colours; 2, 3, 12, 29 and 31 have their own pair; any
     * other screen gets the default pair.
     */
    private static void drawBackground(Graphics graphics, int screen) {
        int topColor = GameData.defaultTopColor;
        int bottomColor = GameData.defaultBottomColor;
        if (screen != 4 && screen != 9 && screen != 10) {
            if (screen == 2) {
                topColor = GameData.screen2TopColor;
                bottomColor = GameData.screen2BottomColor;
            } else if (screen == 3) {
                topColor = GameData.screen3TopColor;
                bottomColor = GameData.screen3BottomColor;
            } else if (screen == 29) {
                topColor = GameData.screen29TopColor;
                bottomColor = GameData.screen29BottomColor;
            } else if (screen == 31) {
                topColor = GameData.screen31TopColor;
                bottomColor = GameData.screen31BottomColor;
            } else if (screen == 12) {
                topColor = GameData.screen12TopColor;
                bottomColor = GameData.screen12BottomColor;
            }
        } else {
            topColor = GameData.optionsTopColor;
            bottomColor = GameData.optionsBottomColor;
        }

        MenuList.drawGradient(graphics, 0, 0, 320, 240, topColor, bottomColor, 1);
    }

    /**
     * Applies a menu command: it changes modes, settings or sound, or resets the saved game.
     */
    public final void onCommand(int command) {
        switch (command) {
            case 2:
            case 3:
                transitionMode = 1;
                gameState.classicMode = false;
                return;
            case 4:
                transitionMode = 2;
                gameState.classicMode = true;
                // Classic mode always clears the started flag of the play screen, so a fresh stage
                // starts.
                playScreen.started = false;
                // Past the last stage (a finished classic game) there is no stage to pick until
                // a new game; continue leads back to the main menu through pair 62.
                if (gameState.stageIndex < GameData.classicStages.length) {
                    gameState.pickStage();
                }
                return;
            case 5:
            case 16:
                playScreen.started = false;
                return;
            case 9:
            case 22:
            case 32:
                // Commands 9 and 22 read option 1 of the current menu, command 32 reads option 0;
                // any non-zero value turns sound on, and a short track plays to confirm.
                int optionIndex = 0;
                if (command == 9) {
                    optionIndex = 1;
                } else if (command == 22) {
                    optionIndex = 1;
                }
                setSoundMode(menuScreen.getOptionValue(optionIndex) != 0);
                saveSettings();
                GameScreen.playMusic(65538, 1);
                return;
            case 10:
            case 11:
            case 12:
            case 23:
            case 24:
            case 25:
            case 33:
            case 34:
            case 35:
            case 37:
                // The reset commands clear and re-initialise the game, empty the saved record and
                // save settings with both choices unset.
                gameState.clearState();
                gameState.initClassic();
                // Overwrites the saved game record with no data and marks both lastStage and
                // lastLevel as unset (-1), which takesFirstJump queries 63 and 64 report.
                GameScreen.saveRecord("gamedata", (byte[]) null, 1);
                gameState.lastStage = -1;
                gameState.lastLevel = -1;
                saveSettings();
                return;
            case 13:
                // Option 5 of the current menu holds the chosen stage; command 26 uses the same
                // option for the level.
                gameState.lastStage = menuScreen.getOptionValue(5);
                saveSettings();
                return;
            case 14:
            case 27:
                // Restores the saved game over the current state; with no saved record, the state
                // stays as it is.
                loadGame();
                break;
            case 15:
                gameState.clearState();
                // Saves the just-cleared state, so the stored game is reset as well; this does
                // nothing in mode 4 or after the cheat.
                saveGame();
                return;
            case 18:
                gameState.lastStage = 1;
                saveSettings();
                return;
            case 19:
                gameState.lastStage = 0;
                saveSettings();
                return;
            case 26:
                gameState.lastLevel = menuScreen.getOptionValue(5);
                saveSettings();
                return;
            case 28:
                playScreen.started = false;
                gameState.pickStage();
                return;
            case 29:
                gameState.initClassic();
                saveGame();
                return;
            case 30:
                gameState.lastLevel = 1;
                saveSettings();
                return;
            case 31:
                gameState.lastLevel = 0;
                saveSettings();
                return;
            case 36:
            case 38:
            case 40:
                setSoundMode(true);
                return;
            case 39:
                setSoundMode(false);
                return;
            default:
                break;
        }
    }

    /**
     * Returns the menu text for a string id, with three cases: screen 3 item 0 uses string 19 in
     * special mode, screen 0 item 0 shows the device label, and text 41 gets the code string
     * filled in when extraEnabled is set.
     */
    public final String getText(int screen, int textId, int item) {
        if (screen == 3) {
            if (item == 0 && specialMode) {
                textId = 19;
            }
        } else if (screen == 0) {
            if (item == 0) {
                return device.getLabel();
            }
        } else if ((textId != -2 || (screen != 4 || item != 3) && (screen != 15 || item != 3) && (screen != 16 || item != 3)) && textId == 41 && extraEnabled) {
            return GameScreen.formatMessage(GameScreen.getString(textId), new String[]{GameScreen.getCodeString()});
        }

        String text;
        // An empty string becomes null; a missing string is also returned as null.
        if ((text = GameScreen.getString(textId)) != null && text.length() == 0) {
            return null;
        }
        return text;
    }

    /**
     * Stage 1 sets fonts for screens 7 and 8. Stage 2 copies the current sound setting (0 or 1)
     * and the stored stage or level into the option rows. Stage 0 does nothing.
     */
    public final void prepareMenu(int screen, MenuList menu, int stage) {
        if (stage != 0) {
            if (stage == 1) {
                switch (screen) {
                    case 7:
                    case 8:
                        menu.setItemFonts(null, dimStyle, normalStyle, dimStyle);
                        break;
                    default:
                        break;
                }
                return;
            }
            if (stage == 2) {
                int musicValue;
                if (GameScreen.getMusicEnabled() == 0) {
                    musicValue = 0;
                } else {
                    musicValue = 1;
                }
                switch (screen) {
                    case 4:
                        menu.setOptionValue(0, musicValue);
                        break;
                    case 15:
                        menu.setOptionValue(1, musicValue);
                        // Option 5 holds a stored value of -1 after a reset, which the menu
                        // receives as is.
                        menu.setOptionValue(5, gameState.lastStage);
                        return;
                    case 16:
                        menu.setOptionValue(1, musicValue);
                        menu.setOptionValue(5, gameState.lastLevel);
                        return;
                    default:
                        break;
                }
            }
        }
    }

    public final boolean preloadsMenu(int screen) {
        if (screen != 9) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Groups are kept when either group number is 1.
     */
    public final boolean keepsGroups(int first, int second) {
        if (second != 1 && first != 1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Number of loadGroup steps for each screen. Screen 0 needs none once its highlight style is
     * loaded, and screen 4 asks for 20 steps although loadGroup only acts on steps 0, 1 and 3.
     */
    public final int getGroupSteps(int screen) {
        switch (screen) {
            case 0:
                if (highlightActive) {
                    return 0;
                }
                return 10;
            case 2:
                return 1;
            case 3:
                return 3;
            case 4:
                return 20;
            default:
                return 0;
        }
    }

    public final void loadGroup(int screen, int step) {
        switch (screen) {
            case 0:
                if (step == 0) {
                    // The default style is assigned first, so if creating the red bold style
                    // throws, the highlight still has a usable style.
                    highlightStyle = defaultStyle;
                    Font font = Font.getFont(32, 1, 8);

                    try {
                        highlightStyle = new TextStyle(font, 16711680, 0);
                    } catch (IOException e) {
                    }

                    highlightActive = true;
                }
                break;
            case 3:
                if (step == 0 && soundOn) {
                    device.update();
                }

                if (step == 1) {
                    return;
                }

                if (step == 2) {
                    return;
                }
                break;
            case 4:
                if (step == 0) {
                    // Steps 0, 1 and 3 each load one sprite from a resource id; the splash images
                    // cleared in releaseGroup belong with the step 1 sprite.
                    mainMenu = new Sprite(ResourceLoader.load(131075), false);
                    return;
                }

                if (step == 1) {
                    subMenu = new Sprite(ResourceLoader.load(131076, false), false);
                    return;
                }

                if (step == 3) {
                    helpMenu = new Sprite(ResourceLoader.load(196695), false);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Frees what loadGroup built. For screen 4, mainMenu must have been loaded, because it is
     * released without a null check.
     */
    public final void releaseGroup(int screen) {
        switch (screen) {
            case 0:
                highlightStyle = null;
                highlightActive = false;
                break;
            case 4:
                mainMenu.release();
                mainMenu = null;
                if (subMenu != null) {
                    subMenu.release();
                    subMenu = null;
                    // Screen 28 draws these two images, so they are cleared together with the
                    // sub-menu sprite.
                    GameScreen3.wallImage = null;
                    GameScreen3.splashImage = null;
                }

                if (helpMenu != null) {
                    helpMenu.release();
                    helpMenu = null;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Number of loadScreen steps for a screen; 0 means nothing to load.
     */
    public final int getScreenSteps(int screen) {
        switch (screen) {
            case 29:
            case 30:
            case 31:
            case 34:
            case 38:
                return 100;
            case 40:
                return gameState.getState();
            case 43:
                // lastCommand still holds the previous screen here, so returning to 43 from screen
                // 15 skips loading.
                if (lastCommand == 15) {
                    return 0;
                }
                // dialogOffset splits the load steps of screen 43: steps below it go to gameState,
                // steps from it on go to playScreen, shifted to start at 0.
                dialogOffset = gameState.getState();
                // For example, 5 map steps and 3 play stages give 8 steps: steps 0-4 load the map,
                // and steps 5-7 become loadStage(0) to loadStage(2).
                return dialogOffset + playScreen.getStageCount();
            case 45:
                return 10;
            case 47:
                return playScreen.getStageCount();
            default:
                return 0;
        }
    }

    /**
     * On entering a loading screen it stops music and picks the bar and background colours; on
     * leaving it only resets the idle count.
     */
    public final void setLoading(int screen, boolean entering) {
        if (entering) {
            GameScreen.resetMusic();
            lastCursor = -1;
            gradientColors[0] = GameData.defaultTopColor;
            gradientColors[1] = GameData.defaultBottomColor;
            accentColor = 16777215;
            if (screen == 43 && gameState.titleMode) {
                // A darker bar is used on title-mode play screens.
                accentColor = 4473924;
            }

            int facing = gameState.getFacing();
            if (screen == 45) {
                gradientColors[0] = GameData.tipPalettes[facing][0];
                gradientColors[1] = GameData.tipPalettes[facing][1];
            } else {
                // The map's own colours are used only when none of these holds: screen 43 just
                // after a move, screen 40 before the map is loaded, or screen 43 in title mode.
                // Those cases fall back to the first palette row for the facing value. Other
                // screens keep the defaults.
                if ((screen != 43 || !gameState.justMoved) && (screen != 40 || gameState.loaded) && (screen != 43 || !gameState.titleMode)) {
                    if (screen == 43 || screen == 47 || screen == 40) {
                        int[] colors = gameState.getRect();
                        gradientColors[0] = colors[0];
                        gradientColors[1] = colors[1];
                        gradientColors[2] = colors[2];
                        gradientColors[3] = colors[3];
                    }
                    return;
                }
                gradientColors[0] = GameData.palettes[facing][0][0];
                gradientColors[1] = GameData.palettes[facing][0][1];
                gradientColors[2] = GameData.palettes[facing][0][2];
                gradientColors[3] = GameData.palettes[facing][0][3];
            }
        } else {
            AppMidlet.getInstance().resetIdle();
        }
    }

    /**
     * Performs one loading step of a screen; screen 43 must have had getScreenSteps called first
     * so that dialogOffset splits its steps correctly.
     */
    public final void loadScreen(int screen, int step) {
        switch (screen) {
            case 29:
            case 31:
            case 34:
                if (step == 1) {
                    device.isOptionSet(4);
                    device.update();
                }
                break;
            case 30:
                if (step == 1) {
                    GameScreen.getString(-2);
                }
                break;
            case 38:
            case 45:
                tipPanel.open(step);
                break;
            case 40:
                if (step == 0) {
                    // The first map step frees the play screen and stops both logic objects before
                    // the map loads.
                    playScreen.release();
                    playScreen.playerLogic.stop();
                    playScreen.alternateLogic.clear();
                }

                gameState.handleKey(screen, step);
                break;
            case 43:
                if (step == 0) {
                    // The first play step frees the map sprites; steps below dialogOffset still go
                    // to gameState.
                    gameState.releaseSprites();
                }

                if (step >= dialogOffset) {
                    playScreen.loadStage(step - dialogOffset);
                    break;
                }
                gameState.handleKey(screen, step);
                break;
            case 47:
                playScreen.loadStage(step);
                break;
            default:
                break;
        }

        // The 17 hint texts are read once, on step 1 of the first game screen load; showMessage
        // relies on them being loaded.
        if (messageTexts == null && (screen == 40 || screen == 43 || screen == 47) && step == 1) {
            messageTexts = new String[17];

            for (int index = 0; index < 17; ++index) {
                messageTexts[index] = GameScreen.getString(GameData.messageIds[index]);
            }
        }
    }

    /**
     * Sound on sets music mode 3, off sets 0; prepareMenu reports any non-zero mode as on.
     */
    private static void setSoundMode(boolean enabled) {
        int mode;
        if (enabled) {
            mode = 3;
        } else {
            mode = 0;
        }
        GameScreen.setMusicEnabled(mode);
    }

    /**
     * Writes a 6-byte record in which only bytes 4 and 5 are set. The values are cast to byte, so
     * anything outside -128 to 127 wraps; -1 is stored as 0xFF and read back as -1.
     */
    private static void saveSettings() {
        byte[] settings;
        (settings = new byte[6])[4] = (byte) gameState.lastStage;
        settings[5] = (byte) gameState.lastLevel;
        GameScreen.saveRecord("settings", settings, 1);
    }

    /**
     * Serialises gameState into the "gamedata" record. Nothing is written in mode 4 or after the
     * cheat, and an IOException leaves the old record in place.
     */
    public final void saveGame() {
        if (GameScreen.getModeHandler().getMode() == 4) {
            return;
        }
        if (cheatActivated) {
            return;
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(buffer);

        try {
            gameState.save(output);
            output.close();
            GameScreen.saveRecord("gamedata", buffer.toByteArray(), 0);
        } catch (IOException e) {
        }
    }

    /**
     * Loads gameState from "gamedata" when the record exists; read errors are ignored.
     */
    private static void loadGame() {
        byte[] data;
        if ((data = GameScreen.readRecord("gamedata")) != null) {
            try {
                ByteArrayInputStream buffer = new ByteArrayInputStream(data);
                DataInputStream input = new DataInputStream(buffer);
                gameState.load(input);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Makes the next update return 0 and drop any open message box.
     */
    public final void clear() {
        skipNextKey = true;
    }

    private static boolean isCompactLayout(MenuList menu) {
        if (menu.getMode() != 4 && menu.getMode() != 5) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Decides which items of screens 0, 4, 15 and 16 are added to their menus; items not listed
     * are always shown.
     */
    private boolean isDrawable(int screen, int item) {
        switch (screen) {
            case 0:
                if (item == 8) {
                    return musicEnabled;
                }

                if (item == 1) {
                    return false;
                }

                if (item == 7) {
                    return true;
                }

                if (item == 4) {
                    return false;
                }

                if (item == 0) {
                    if (device.getLabel() != null) {
                        return true;
                    }

                    return false;
                }

                if (item == 12) {
                    return false;
                }

                if (item == 5) {
                    // Items 5 and 10 of the main menu need wallEnabled; item 10 can also appear
                    // through extraEnabled.
                    if (GameScreen3.wallEnabled) {
                        return true;
                    }

                    return false;
                }

                if (item == 10) {
                    if (GameScreen3.wallEnabled) {
                        return true;
                    }

                    return extraEnabled;
                }
                break;
            case 4:
                if (item == 0) {
                    return true;
                }

                if (item == 1) {
                    return false;
                }

                if (item == 2) {
                    return false;
                }

                if (item == 4) {
                    return false;
                }

                if (item == 3) {
                    return false;
                }
                break;
            case 15:
                if (item == 4) {
                    return GameScreen3.wallEnabled;
                }

                if (item == 1) {
                    return true;
                }

                if (item == 2) {
                    return false;
                }

                if (item == 4) {
                    return false;
                }

                if (item == 3) {
                    return false;
                }
                break;
            case 16:
                if (item == 4) {
                    return GameScreen3.wallEnabled;
                }

                if (item == 1) {
                    return true;
                }

                if (item == 2) {
                    return false;
                }

                if (item == 4) {
                    return false;
                }

                if (item == 3) {
                    return false;
                }
                break;
            default:
                break;
        }

        return true;
    }

    public final void setRegion(MenuList menu, int first, int second, int third) {
        menu.setRegion(first, second, third);
    }

    public final void setTitle(MenuList menu, String text, Sprite sprite, int flags) {
        menu.setTitleSprite(sprite == null ? text : null, sprite, flags);
    }

    public final void setTitleImage(MenuList menu, String text, Image image, int flags) {
        menu.addItem(image == null ? text : null, image, flags);
    }

    public final void setSoftKey(MenuList menu, int horizontal, int vertical) {
        menu.setSize(horizontal, vertical);
    }

    /**
     * Adds an item if isDrawable allows it, as a sprite item or a button. On screen 0 in special
     * mode, item 0 blinks with its own timings in the highlight style loaded by group 0.
     */
    public final void addEntry(int screen, MenuList menu, int item, int kind, String text, Sprite sprite, Image[] images, int flags) {
        if (isDrawable(screen, item)) {
            if (sprite != null) {
                menu.setItemSprite(item, kind, text, sprite, flags);
            } else {
                menu.addButton(item, kind, text, images, flags);
            }

            if (screen == 0) {
                boolean highlight = false;
                if (item == 0 && specialMode) {
                    highlight = true;
                }

                if (highlight) {
                    menu.setItemTimings(item, new int[]{300, 300, 300, 300, 1000, 300});
                    menu.setItemFont(item, highlightStyle);
                }
            }
        }
    }

    public final void addChoice(int screen, MenuList menu, int item, String text, Sprite sprite, Image[] images, String[] options, Sprite optionSprite, Image[] optionImages, int flags) {
        if (isDrawable(screen, item)) {
            // A sprite for either the label or the options switches to the sprite form; otherwise
            // images are used.
            if (sprite != null || optionSprite != null) {
                menu.setOptionSprites(item, text, sprite, options, optionSprite, flags);
                return;
            }

            menu.setOptionItem(item, text, images, options, optionImages, flags);
        }
    }

    public final void setStyle(MenuList menu, int mode) {
        menu.setStyle(mode);
    }

    /**
     * Non-compact menus fill the screen. Compact ones are sized to their content and centred in
     * the area above the soft-key bar: with line height 20 and a 100-high menu, top is (220 - 100)
     * >> 1 = 60.
     */
    public final void layoutMenu(MenuList menu) {
        int width = 320;
        int height = 240;
        int left = 0;
        int top = 0;
        if (isCompactLayout(menu)) {
            int available = 240 - GameScreen.getLineHeight();
            int measuredWidth = menu.getPreferredWidth(320);
            int measuredHeight = menu.getPreferredHeight(measuredWidth, available);
            width = measuredWidth;
            height = measuredHeight;
            left = 320 - width >> 1;
            top = available - height >> 1;
        }

        menu.setBounds(left, top, width, height);
    }

    /**
     * Screens 7, 8, 27 and 28 report false; all others true.
     */
    public final boolean isVisible(int screen) {
        switch (screen) {
            case 7:
            case 8:
            case 27:
            case 28:
                return false;
            default:
                return true;
        }
    }

    /**
     * Draws the loading bar: 201 px wide at x 59, so it is centred, and 6 high. percent 50 fills
     * 100 px. Screens 43 and 47 split the background at y 182 and centre the bar in the upper part
     * at y 88.
     */
    public final void paintProgress(Graphics graphics, int percent, int screen) {
        int barHeight = Math.max(6, 5);
        int barTop = 240 - barHeight >> 1;
        int filled = percent * 201 / 100;
        if (screen != 43 && screen != 47) {
            MenuList.drawGradient(graphics, 0, 0, 320, 240, gradientColors[0], gradientColors[1], 1);
        } else {
            MenuList.drawGradient(graphics, 0, 0, 320, 182, gradientColors[0], gradientColors[1], 1);
            MenuList.drawGradient(graphics, 0, 182, 320, 58, gradientColors[2], gradientColors[3], 1);
            barTop = 182 - barHeight >> 1;
        }

        graphics.setColor(gradientColors[0]);
        graphics.fillRect(59, barTop, 201, barHeight);
        graphics.setColor(accentColor);
        graphics.fillRect(59, barTop, filled, barHeight);
        if (GameScreen.getLineHeight() > 0) {
            drawShadow(graphics);
        }
    }

    /**
     * Covers the screen with color at an alpha taken from level. One 80x60 ARGB tile is filled and
     * drawn 4x4 times, because 320 and 240 divide evenly and the remainder terms add 0.
     */
    public final void fillOverlay(int color, int level, int screen, Graphics graphics) {
        if (fadeBuffer == null) {
            fadeWidth = 80;
            fadeWidth += 320 % fadeWidth;
            fadeHeight = 60;
            fadeHeight += 240 % fadeHeight;
            fadeBuffer = new int[fadeWidth * fadeHeight];
        }

        // level runs up to 400 and becomes the alpha channel
        int argb = color & 0xffffff | level * 255 / 400 << 24;
        int index = fadeBuffer.length;
        while (--index >= 0) {
            fadeBuffer[index] = argb;
        }

        graphics.setClip(0, 0, 320, 240);
        for (int y = 0; y < 240; y += fadeHeight) {
            for (int x = 0; x < 320; x += fadeWidth) {
                graphics.drawRGB(fadeBuffer, 0, fadeWidth, x, y, fadeWidth, fadeHeight, true);
            }
        }
    }

    // translucent strip behind the soft-key bar
    private void drawShadow(Graphics graphics) {
        // Drawn only when soft key 1 is set, or soft key 3 is set and is not 9. The buffer is
        // sized from the line height at first use and kept at that height.
        if (GameScreen.getSoftKey(1) != -1 || GameScreen.getSoftKey(3) != -1 && GameScreen.getSoftKey(3) != 9) {
            if (shadowBuffer == null) {
                shadowWidth = 80;
                shadowWidth += 320 % shadowWidth;
                shadowHeight = GameScreen.getLineHeight();
                shadowBuffer = new int[shadowWidth * shadowHeight];
                for (int index = 0; index < shadowBuffer.length; index++) {
                    shadowBuffer[index] = 855638016;
                }
            }

            graphics.setClip(0, 0, 320, 240);
            for (int x = 0; x < 320; x += shadowWidth) {
                graphics.drawRGB(shadowBuffer, 0, shadowWidth, x, 240 - shadowHeight, shadowWidth, shadowHeight, true);
            }
        }
    }

    /**
     * Opens hint messageIndex (0-16) once and returns whether it opened. Indices below 12 are
     * blocked while lastStage is 0, those from 12 up while lastLevel is 0, and none opens while
     * another is showing.
     */
    public final boolean showMessage(int messageIndex) {
        if (gameState.lastStage == 0 && messageIndex < 12) {
            return false;
        } else if (gameState.lastLevel == 0 && messageIndex >= 12) {
            return false;
        } else if (!messageShown[messageIndex] && !messageShowing) {
            messageShown[messageIndex] = true;
            if (messageBox == null) {
                messageBox = new MenuList();
                messageBox.setRegion(1, 1, 3);
                messageBox.setStyle(2);
                messageBox.setSize(1, 0);
            }

            // The box is 288 wide and 90% of the height left after two line heights: with line
            // height 20 that is 200 * 9 / 10 = 180.
            messageBox.setItemSprite(0, 1, messageTexts[messageIndex], (Sprite) null, 0);
            int available = 240 - (GameScreen.getLineHeight() << 1);
            messageBox.moveTo(288, available * 9 / 10);
            messageProgress = 0;
            messageShowing = true;
            // With messageShowing already true and progress 0, this only clears the soft keys; the
            // screen number is not used.
            updateMessage(0);
            waitingForInput = false;
            AppMidlet.getInstance().resetIdle();
            return true;
        } else {
            return false;
        }
    }

    /**
     * While the box opens, soft keys are cleared; once fully open, the box is cleared. After the
     * box closes, the map is re-rendered or the play screen moves to its next screen.
     */
    private void updateMessage(int screen) {
        if (messageShowing) {
            if (messageProgress < 1000) {
                GameScreen.clearSoftKeys();
                return;
            }
            messageBox.clear();
            return;
        }
        if (screen == 40) {
            gameState.render();
            return;
        }
        if (screen == 43 || screen == 47) {
            playScreen.gotoNextScreen();
        }
    }
}
