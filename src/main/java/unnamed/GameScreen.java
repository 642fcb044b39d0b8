/*
 * Drives a full-screen canvas that queues device key events, draws soft-key labels over the game
 * frame, plays MIDI music and reads packed resource files and record stores. The key callbacks
 * only record codes into small arrays, and flushKeys, called from the game loop, later passes them
 * to the midlet in the order presses, releases, repeats. Resources are addressed by an int whose
 * high 16 bits pick a file and whose low 16 bits pick a chunk in it. The last file read is cached
 * in resourceData, so loadResource, getString and readChunk all share that buffer. loadStrings
 * must run before putResource, setSoftKey or getProperty, because it creates softKeyDefs and the
 * property array.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas implements PlayerListener {
    private static AppMidlet midlet;
    private static boolean skipPause;
    private static boolean ignoreShowNotify;
    private static int leftSoftKey;
    private static String leftSoftLabel;
    private static Image leftSoftImage;
    private static int leftSoftPriority;
    private static int rightSoftKey;
    private static String rightSoftLabel;
    private static Image rightSoftImage;
    private static int rightSoftPriority;
    /**
     * Soft-key definitions keyed by the key id OR'd with a tag in the top byte: 0 for the string
     * id, 1<<24 for the label, 2<<24 for the image and 3<<24 for the placement priority.
     */
    private static Hashtable softKeyDefs;
    private static Font softKeyFont;
    /**
     * True only while forceRepaint is running, so the game frame and the soft keys are drawn only
     * by forced paints.
     */
    private static boolean forcedPaint;
    public static GameScreen instance;
    /**
     * Held key codes; the matching index points at the last used slot, and -1 means the list is
     * empty.
     */
    private static int[] heldKeys;
    private static int heldKeyIndex;
    /**
     * The pressed, released and repeated queues hold at most five codes between flushes, and any
     * extra codes are dropped.
     */
    private static int[] pressedKeys;
    private static int pressedKeyIndex;
    private static int[] releasedKeys;
    private static int releasedKeyIndex;
    private static int[] repeatedKeys;
    private static int repeatedKeyIndex;
    private static boolean keysPressed = false;
    private static boolean keysReleased = false;
    private static boolean keysRepeated = false;
    private static int softKeyBarHeight;
    private static final String[] MIME_TYPES = {"audio/midi", "audio/wav", "audio/amr", "audio/mpeg"};
    private static Player soundPlayer;
    private static Player musicPlayer;
    /**
     * -1 when no track is selected; resumeMusic uses it to rebuild a closed player.
     */
    private static int musicId;
    private static int musicEnabled;
    private static int musicLoops;
    private static int musicLevel;
    private static boolean audioReady;
    private static boolean audioBusy;
    private static boolean audioMuted;
    /**
     * Name of the file currently held in resourceData; a repeated request for the same name skips
     * the read.
     */
    private static String loadedResourceName;
    private static byte[] resourceData;
    private static String[] titleStrings;
    /**
     * Twenty-five slots, indexed by property number minus one.
     */
    private static String[] properties;
    /**
     * Once set, saveRecord writes only when it is called with mode 1.
     */
    private static boolean recordsLocked;
    private static Widget modeHandler;
    private static Painter painter;
    public static boolean pauseEnabled;
    /** Soft keys are drawn and game keys queued only while set. */
    public static boolean running = true;

    static {
        String[] extensions = {".mid", ".wav", ".amr", ".mp3"};
        audioReady = false;
        audioBusy = false;
        audioMuted = false;
        char[] minusChars = {'#', '\u2212', '-'};
        pauseEnabled = true;
    }

    public GameScreen() {
        // Passing false keeps key events flowing to keyPressed, keyReleased and keyRepeated.
        super(false);
        pauseEnabled = true;
        setFullScreenMode(true);
        heldKeys = new int[5];
        pressedKeys = new int[5];
        releasedKeys = new int[5];
        repeatedKeys = new int[5];
        // -1 marks each queue as empty; each push increments the index before storing.
        heldKeyIndex = -1;
        pressedKeyIndex = -1;
        releasedKeyIndex = -1;
        repeatedKeyIndex = -1;
    }

    /**
     * Stops without closing, so resumeMusic can restart the same player.
     */
    public static void stopMusic() {
        if (musicPlayer != null) {
            try {
                musicPlayer.stop();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The label is resolved through getString at once, so the string file must be readable at this
     * point. The image is stored only when it is non-null, because Hashtable rejects null values.
     */
    public static void putResource(int i, int i2, Image image, int i3) {
        softKeyDefs.put(new Integer(0 | i), new Integer(i2));
        softKeyDefs.put(new Integer(16777216 | i), getString(i2));
        if (image != null) {
            softKeyDefs.put(new Integer(33554432 | i), image);
        }
        softKeyDefs.put(new Integer(50331648 | i), new Integer(i3));
    }

    protected final void hideNotify() {
        // Outside the payment flow, hiding the screen always pauses the game, and a paused game
        // only stops its music and returns without calling pauseApp.
        if (GameScreen3.purchaseState != 1 && !GameScreen3.unlockedFifth) {
            GameScreen3.paused = true;
        }
        if (GameScreen3.paused) {
            stopMusic();
            return;
        }
        if (!pauseEnabled) {
            return;
        }
        try {
            if (!skipPause) {
                midlet.pauseApp();
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Returns record 1 of the named store, or null when the store does not exist or any step
     * fails. The finally block closes the store even when getRecord throws.
     */
    public static byte[] readRecord(String str) {
        AppMidlet.prepareIo();
        byte[] bArr = null;
        try {
            RecordStore openRecordStore;
            openRecordStore = RecordStore.openRecordStore(str, false);
            try {
                bArr = openRecordStore.getRecord(1);
            } finally {
                openRecordStore.closeRecordStore();
            }
        } catch (Exception e) {
        }
        return bArr;
    }

    public static void clearSoundPlayer() {
        closePlayer(null);
        soundPlayer = null;
    }

    // Big-endian int from the loaded resource file.
    private static int readIntAt(int i) {
        // Masking with 255 stops negative bytes from sign-extending; the bytes 00 00 01 02 give
        // 258.
        return (resourceData[i] & 255) << 24 | (resourceData[i + 1] & 255) << 16 | (resourceData[i + 2] & 255) << 8 | resourceData[i + 3] & 255;
    }

    /**
     * Fills the property table from resource "p", lets the application properties "DCHOC-1" to
     * "DCHOC-25" override its entries, and then sets up the title, the soft-key table and the
     * font.
     */
    public static void loadStrings() {
        AppMidlet.prepareIo();
        properties = new String[25];
        try {
            InputStream resourceAsStream = instance.getClass().getResourceAsStream("p");
            if (resourceAsStream != null) {
                DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
                while (true) {
                    try {
                        // Each record is a one-byte property number from 1 to 25 followed by a UTF
                        // string. EOF on the next number ends the loop. A number outside that
                        // range throws, and the outer catch drops the rest of the file.
                        properties[dataInputStream.readByte() - 1] = dataInputStream.readUTF();
                    } catch (EOFException e) {
                        dataInputStream.close();
                        break;
                    }
                }
            }
        } catch (Exception e2) {
        }
        // Application properties take precedence over the bundled file.
        for (int i = 1; i <= 25; i++) {
            String appProperty = AppMidlet.getInstance().getAppProperty("DCHOC-" + i);
            if (appProperty != null) {
                properties[i - 1] = appProperty;
            }
        }
        titleStrings = new String[1];
        titleStrings[0] = getString(1);
        softKeyDefs = new Hashtable();
        leftSoftKey = -1;
        rightSoftKey = -1;
        // Monospace face, bold style, small size.
        softKeyFont = Font.getFont(32, 1, 8);
        // Font height plus six pixels of padding; a 12-pixel font gives 18.
        softKeyBarHeight = softKeyFont.getHeight() + 2 + 2 + 2;
    }

    protected final void keyPressed(int i) {
        // The raw code goes to the paint pass even when the press is not queued; paint consumes it
        // once.
        GameScreen3.pendingCommand = i;
        GameScreen3.pendingScrollKey = i;
        if (GameScreen3.paused) {
            return;
        }
        // Presses are queued only when no overlay or popup is up; the key above is recorded either
        // way.
        if (!GameScreen3.unlockedFifth && GameScreen3.instance.selectedIndex <= 0) {
            if (!running) {
                return;
            }
            // On menu entries 25 and 26 the right soft key (-7) is swallowed while that entry's
            // right-soft flag is off.
            if ((MenuDriver.selectedIndex == 25 && !GameScreen3.rightSoftOn25 || MenuDriver.selectedIndex == 26 && !GameScreen3.rightSoftOn26) && i == -7) {
                return;
            }
            heldKeyIndex++;
            // The held list grows by one slot when full, so held keys are never dropped, unlike
            // the capped pressed queue.
            if (heldKeyIndex >= heldKeys.length) {
                int[] iArr = heldKeys;
                heldKeys = new int[(iArr.length + 1)];
                System.arraycopy(iArr, 0, heldKeys, 0, iArr.length);
            }
            heldKeys[heldKeyIndex] = i;
            if (pressedKeyIndex < 4) {
                pressedKeyIndex++;
                pressedKeys[pressedKeyIndex] = i;
            }
            keysPressed = true;
        }
    }

    public static DataInputStream openStream(int i) {
        if (i != -1) {
            return new DataInputStream(new ByteArrayInputStream(loadResource(i)));
        }
        return null;
    }

    /**
     * Mode 1 puts the key on the left and any mode other than 0 or 1 puts it on the right. Mode 0
     * places it by priority: 0 or 1 prefers the left slot and higher values prefer the right.
     */
    public static void setSoftKey(int i, int i2) {
        String str = (String) softKeyDefs.get(new Integer(16777216 | i));
        Image image = (Image) softKeyDefs.get(new Integer(33554432 | i));
        // Throws if the id was never registered through putResource, because the priority entry
        // would be missing.
        int intValue = ((Integer) softKeyDefs.get(new Integer(50331648 | i))).intValue();
        boolean toLeft = true;
        int displaced = -1;
        if (i2 == 0) {
            if (intValue != 0 && intValue != 1) {
                // Example: a key with priority 2 meets a right key of priority 1. The right key is
                // displaced and moved left, and the new key takes the right. With a priority of 1
                // or less on the right, the new key overwrites the left slot.
                if (rightSoftKey == -1) {
                    toLeft = false;
                } else if (intValue > rightSoftPriority) {
                    displaced = rightSoftKey;
                    toLeft = false;
                }
            } else if (leftSoftKey != -1) {
                // A lower priority number wins the left slot; the displaced left key is pushed to
                // the right.
                if (intValue < leftSoftPriority) {
                    displaced = leftSoftKey;
                } else {
                    toLeft = false;
                }
            }
            if (displaced != -1) {
                // clearSoftKeys empties both slots, so only the displaced key and the new key
                // remain.
                clearSoftKeys();
                if (toLeft) {
                    setSoftKey(displaced, 3);
                } else {
                    setSoftKey(displaced, 1);
                }
            }
        } else if (i2 != 1) {
            toLeft = false;
        }
        if (toLeft) {
            leftSoftKey = i;
            leftSoftImage = image;
            leftSoftLabel = str;
            leftSoftPriority = intValue;
            return;
        }
        rightSoftKey = i;
        rightSoftImage = image;
        rightSoftLabel = str;
        rightSoftPriority = intValue;
    }

    public static void attach(AppMidlet appMidlet) {
        // The canvas is created once; later calls only replace the midlet.
        if (instance == null) {
            instance = new GameScreen();
        }
        midlet = appMidlet;
    }

    /**
     * Delivers the queued events to the midlet with action 0 for presses, 3 for soft keys, 1 for
     * releases and 2 for repeats, then empties each queue.
     */
    public static void flushKeys() {
        if (keysPressed) {
            for (int i = 0; i <= pressedKeyIndex; i++) {
                releaseKeys(3);
                int i3 = pressedKeys[i];
                // Codes -6 and -7 are sent as the ids currently on the left and right soft keys.
                // An empty slot sends nothing.
                if (i3 == -6) {
                    if (leftSoftKey != -1) {
                        midlet.handleKey(leftSoftKey, 3);
                    }
                } else if (i3 == -7) {
                    if (rightSoftKey != -1) {
                        midlet.handleKey(rightSoftKey, 3);
                    }
                } else {
                    midlet.handleKey(i3, 0);
                }
            }
            keysPressed = false;
            pressedKeyIndex = -1;
        }
        if (keysReleased) {
            for (int i2 = 0; i2 <= releasedKeyIndex; i2++) {
                int i4 = releasedKeys[i2];
                int i5 = 0;
                // Counts the held entries equal to the released code, shifts later entries down by
                // that count and shortens the held list by it.
                for (int i6 = 0; i6 <= heldKeyIndex; i6++) {
                    if (heldKeys[i6] == i4) {
                        i5++;
                    }
                    if (i5 + i6 <= heldKeyIndex) {
                        heldKeys[i6] = heldKeys[i6 + i5];
                    }
                }
                heldKeyIndex -= i5;
                // Soft-key releases are not forwarded; their press was already sent with action 3.
                if (i4 != -6 && i4 != -6 && i4 != -7 && i4 != -7) {
                    midlet.handleKey(i4, 1);
                }
            }
            keysReleased = false;
            releasedKeyIndex = -1;
        }
        if (keysRepeated) {
            for (int i7 = 0; i7 <= repeatedKeyIndex; i7++) {
                midlet.handleKey(repeatedKeys[i7], 2);
            }
            keysRepeated = false;
            repeatedKeyIndex = -1;
        }
    }

    /**
     * Height of the soft-key bar as computed in loadStrings.
     */
    public static int getLineHeight() {
        return softKeyBarHeight;
    }

    public static void lockRecords(boolean z) {
        // Locks regardless of the argument; nothing in this class clears the lock.
        recordsLocked = true;
    }

    public static byte[] loadResource(int i) {
        byte[] bArr = null;
        if (i != -1) {
            // Example: id 0x00020003 reads chunk 3 of file "r2".
            int i2 = i >>> 16;
            int i3 = i & 65535;
            String str = "r" + i2;
            loadResourceFile(str);
            bArr = readChunk(i3);
        }
        return bArr;
    }

    public static String formatMessage(String message, String[] args) {
        try {
            // One argument fills "%U". Several arguments fill "%0U", "%1U" and so on, and only the
            // first match of each is replaced. Null args throw inside the try, so the message
            // comes back unchanged.
            if (args.length == 1) {
                message = replaceFirst(message, "%U", args[0]);
            } else {
                for (int i = 0; i < args.length; i++) {
                    message = replaceFirst(message, "%" + i + "U", args[i]);
                }
            }
        } catch (Exception e) {
        }
        return message;
    }

    // Encodes the build number and property 2 in base 36.
    public static String getCodeString() {
        // Throws NumberFormatException when property 2 is missing or not numeric.
        int parseInt = (Integer.parseInt("1132") * 10000) + Integer.parseInt(getProperty(2));
        int i = parseInt;
        String str = "";
        int i2 = 1;
        while (true) {
            // Digits come out least significant first and are prepended, with 10 to 35 shown as
            // 'A' to 'Z'. Example: 71 gives 35 ('Z'), leaving 36, then 1, so the result is "1Z". A
            // zero value yields "0".
            int i3 = (i / i2) % 36;
            i -= i3 * i2;
            i2 *= 36;
            if (i3 > 9) {
                str = "" + ((char) ((i3 - 10) + 65)) + str;
            } else {
                str = i3 + str;
            }
            if (i <= 0) {
                return str;
            }
        }
    }

    /**
     * Property 5 is a list separated by "!.!". Entry n may be replaced by the application property
     * "DCHOC-GMG-n" when that is non-empty, and a replacement equal to property 25 becomes "none".
     */
    public static String getProperty(int i) {
        String str = properties[i - 1];
        if (i == 5) {
            String str2 = str;
            if (str2 != null) {
                String str3 = properties[24];
                boolean z = true;
                int i2 = 0;
                int i3 = 0;
                // Counts segments: "a!.!b" gives 2, while "a!.!" gives 1 because a trailing
                // separator adds no segment. An empty string gives 0 and ends up returning null.
                while (i3 < str2.length()) {
                    i2++;
                    i3 = str2.indexOf("!.!", i3);
                    if (i3 == -1) {
                        i3 = str2.length();
                    }
                    i3 += "!.!".length();
                }
                String[] strArr = new String[i2];
                int i4 = 0;
                for (int i5 = 0; i5 < strArr.length; i5++) {
                    int indexOf = str2.indexOf("!.!", i4);
                    int i6 = indexOf;
                    if (indexOf == -1) {
                        i6 = str2.length();
                    }
                    String substring = str2.substring(i4, i6);
                    String str4 = "DCHOC-GMG-" + i5;
                    String appProperty = AppMidlet.getInstance().getAppProperty(str4);
                    String str5 = appProperty;
                    if (!(appProperty == null || str5.equals(""))) {
                        String str6 = str5;
                        if (str6.equals(str3)) {
                            str6 = "none";
                        }
                        substring = str6;
                    }
                    // z stays true only while every entry so far is "none".
                    if (!substring.equals("none") && z) {
                        z = false;
                    }
                    strArr[i5] = substring;
                    i4 = i6 + "!.!".length();
                }
                // A list made only of "none" entries is reported as absent; otherwise the entries
                // are rejoined with the same separator.
                if (z) {
                    str = null;
                } else {
                    String str7 = strArr[0];
                    int i7 = 1;
                    while (i7 < strArr.length) {
                        int i8 = i7;
                        i7++;
                        str7 = "" + str7 + "!.!" + strArr[i8];
                    }
                    str = str7;
                }
            }
        }
        return str;
    }

    public static int getIntResource(int i) {
        // Returns the priority stored by putResource for this id; throws if the id is
        // unregistered.
        return ((Integer) softKeyDefs.get(new Integer(50331648 | i))).intValue();
    }

    private static String replaceFirst(String text, String target, String replacement) {
        int indexOf = text.indexOf(target);
        return indexOf >= 0 ? "" + text.substring(0, indexOf) + replacement + text.substring(indexOf + target.length()) : text;
    }

    private static Player createPlayer(int i) {
        Player player = null;
        try {
            // Data is always handed to the player as MIDI. Any failure, including a missing
            // resource, yields null.
            player = Manager.createPlayer(new ByteArrayInputStream(loadResource(i)), MIME_TYPES[0]);
            player.addPlayerListener(instance);
        } catch (Exception e) {
            player = null;
        }
        return player;
    }

    public static void releaseKeys(int i) {
        // Only mode 0 acts: it sends a release for every held key and empties the list.
        if (i == 0) {
            for (int i2 = 0; i2 <= heldKeyIndex; i2++) {
                midlet.handleKey(heldKeys[i2], 1);
            }
            heldKeyIndex = -1;
        }
    }

    /**
     * Closes and forgets the current track so that resumeMusic has nothing to resume.
     */
    public static void resetMusic() {
        closePlayer(musicPlayer);
        musicId = -1;
        musicPlayer = null;
        musicLevel = 10;
    }

    public final void playerUpdate(Player player, String str, Object obj) {
    }

    public static void playMusic(int i, int i2) {
        // Music is off while musicEnabled is 0. Any previous music player is closed before the new
        // one starts, and a loop count of -1 repeats forever.
        if (musicEnabled != 0 && i != -1) {
            clearSoundPlayer();
            resetMusic();
            musicLoops = i2;
            musicPlayer = startPlayer(i, i2);
            musicId = i;
        }
    }

    /**
     * Maps key codes onto keypad characters. Digits, '*' and '#' pass through, and some letter
     * keys are remapped, e.g. 't' (116) becomes '2' and 'j' (106) becomes '#'. Other codes use
     * game actions: fire becomes '5', up '2', down '8', left '4' and right '6'. Anything else
     * becomes 0.
     */
    public static int mapKeyCode(int i) {
        int i2 = 0;
        switch (i) {
            case 35:
                i2 = 35;
                break;
            case 42:
                i2 = 42;
                break;
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                i2 = i;
                break;
            case 98:
                i2 = 56;
                break;
            case 102:
                i2 = 52;
                break;
            case 103:
                i2 = 53;
                break;
            case 104:
                i2 = 54;
                break;
            case 106:
                i2 = 35;
                break;
            case 109:
                i2 = 48;
                break;
            case 110:
                i2 = 57;
                break;
            case 114:
                i2 = 49;
                break;
            case 116:
                i2 = 50;
                break;
            case 117:
                i2 = 42;
                break;
            case 118:
                i2 = 55;
                break;
            case 121:
                i2 = 51;
                break;
            default:
                if (!(i >= 48 && i <= 57) && i != 42 && i != 35) {
                    try {
                        // getGameAction may throw for codes the device does not know; the catch
                        // leaves 0.
                        i2 = instance.getGameAction(i);
                    } catch (Exception e) {
                    }
                    if (i2 != 0) {
                        if (i2 == 8) {
                            i2 = 53;
                            break;
                        } else if (i2 == 1) {
                            i2 = 50;
                            break;
                        } else if (i2 == 6) {
                            i2 = 56;
                            break;
                        } else if (i2 == 2) {
                            i2 = 52;
                            break;
                        } else if (i2 == 5) {
                            i2 = 54;
                            break;
                        } else {
                            i2 = 0;
                            break;
                        }
                    }
                } else {
                    i2 = i;
                    break;
                }
                break;
        }
        return i2;
    }

    protected final void keyRepeated(int i) {
        // Soft keys never repeat into the queue.
        if (i != -6 && i != -6 && i != -7 && i != -7) {
            if (repeatedKeyIndex < 4) {
                repeatedKeyIndex++;
                repeatedKeys[repeatedKeyIndex] = i;
            }
            keysRepeated = true;
        }
    }

    public static Image loadImage(int i) {
        Image image = null;
        if (i != -1) {
            // Throws when the chunk holds no valid image data.
            byte[] loadResource = loadResource(i);
            byte[] bArr = loadResource;
            image = Image.createImage(bArr, 0, bArr.length);
        }
        return image;
    }

    /**
     * Priorities are left as they were; only the key ids, labels and images are cleared.
     */
    public static void clearSoftKeys() {
        leftSoftKey = -1;
        leftSoftImage = null;
        leftSoftLabel = null;
        rightSoftKey = -1;
        rightSoftImage = null;
        rightSoftLabel = null;
    }

    private static void closePlayer(Player player) {
        if (player != null) {
            try {
                player.close();
            } catch (Exception e) {
            }
        }
    }

    public static void setMusicEnabled(int i) {
        musicEnabled = i;
        if (i == 0) {
            resetMusic();
            return;
        }
        // Closing first puts the player in the closed state, so resumeMusic builds a fresh one
        // from musicId. With no player yet, nothing starts.
        closePlayer(musicPlayer);
        resumeMusic();
    }

    public static void forceRepaint() {
        // serviceRepaints blocks until paint returns, so the flag is set for exactly that paint.
        forcedPaint = true;
        instance.repaint();
        instance.serviceRepaints();
        forcedPaint = false;
    }

    public final void paint(Graphics graphics) {
        GameScreen3.screenGraphics = graphics;
        graphics.setFont(GameScreen3.font);
        // Each pending key is handed to the frame once and reset to the marker 268435455.
        GameScreen3.command = GameScreen3.pendingCommand;
        GameScreen3.pendingCommand = 268435455;
        GameScreen3.scrollKey = GameScreen3.pendingScrollKey;
        GameScreen3.pendingScrollKey = 268435455;
        GameScreen3.spareKey = 268435455;
        // Branch order: payment popup message, payment screens while unlockedFifth is set, then
        // the game frame unless it is paused with pause enabled, and otherwise the pause screen.
        if (GameScreen3.instance != null && GameScreen3.paymentPopup != null && GameScreen3.paymentPopup.isSubmit && GameScreen3.wallEnabled) {
            GameScreen3.paymentPopup.paintMessage(GameScreen3.screenGraphics);
        } else if (GameScreen3.unlockedFifth) {
            stopMusic();
            switch (GameScreen3.purchaseState) {
                case 1:
                    GameScreen3.paymentScreen.paint(GameScreen3.screenGraphics);
                    break;
                case 2:
                    GameScreen3.instance.paintMenu(GameScreen3.screenGraphics);
                    break;
                case 3:
                    GameScreen3.paymentScreen.paintPriceList(GameScreen3.screenGraphics);
                    break;
            }
            GameScreen3.resetInputSlots();
        } else if (!GameScreen3.paused || !pauseEnabled) {
            if (forcedPaint) {
                midlet.paintGame(graphics);
                if (running) {
                    Graphics graphics2 = graphics;
                    // The soft-key layout assumes a 320 by 240 screen.
                    graphics.setClip(0, 0, 320, 240);
                    graphics2.setFont(softKeyFont);
                    if (leftSoftKey != -1) {
                        if (leftSoftImage != null) {
                            // Anchor 20 is top-left; the image's bottom edge sits 2 pixels above
                            // the screen bottom.
                            graphics2.drawImage(leftSoftImage, 2, 238 - leftSoftImage.getHeight(), 20);
                        } else {
                            // Outlined label: black border, white text.
                            graphics2.setColor(0);
                            // Anchor 36 is bottom-left and 40 is bottom-right. The four draws
                            // offset by one pixel form the border.
                            graphics2.drawString(leftSoftLabel, 2, 237, 36);
                            graphics2.drawString(leftSoftLabel, 3, 236, 36);
                            graphics2.drawString(leftSoftLabel, 4, 237, 36);
                            graphics2.drawString(leftSoftLabel, 3, 238, 36);
                            graphics2.setColor(16777215);
                            graphics2.drawString(leftSoftLabel, 3, 237, 36);
                        }
                    }
                    if (rightSoftKey != -1) {
                        if (rightSoftImage != null) {
                            graphics2.drawImage(rightSoftImage, 318 - rightSoftImage.getWidth(), 238 - rightSoftImage.getHeight(), 20);
                        } else if ((MenuDriver.selectedIndex != 25 || GameScreen3.rightSoftOn25) && (MenuDriver.selectedIndex != 26 || GameScreen3.rightSoftOn26) || !rightSoftLabel.equals("\u5426")) {
                            graphics2.setColor(0);
                            graphics2.drawString(rightSoftLabel, 317, 237, 40);
                            graphics2.drawString(rightSoftLabel, 318, 236, 40);
                            graphics2.drawString(rightSoftLabel, 319, 237, 40);
                            graphics2.drawString(rightSoftLabel, 318, 238, 40);
                            graphics2.setColor(16777215);
                            graphics2.drawString(rightSoftLabel, 318, 237, 40);
                        }
                    }
                }
            }
            // The popup state is drawn over the game frame whenever a popup entry is selected.
            if (GameScreen3.instance != null && GameScreen3.paymentPopup != null && GameScreen3.instance.selectedIndex != -1 && GameScreen3.wallEnabled) {
                GameScreen3.paymentPopup.paintState(GameScreen3.instance.selectedIndex, GameScreen3.screenGraphics);
            }
        } else {
            GameScreen3.paintPause(GameScreen3.screenGraphics);
        }
    }

    private static Player startPlayer(int i, int i2) {
        Player player = null;
        try {
            player = createPlayer(i);
            // 300 is the prefetched state; prefetching is skipped when the player is already
            // there.
            if (player.getState() != 300) {
                player.prefetch();
            }
            player.setLoopCount(i2);
            player.start();
        } catch (Exception e) {
        }
        // On failure this may return null or a player that never started.
        return player;
    }

    public static int getMusicEnabled() {
        return musicEnabled;
    }

    public static void resumeMusic() {
        if (musicEnabled != 0 && musicPlayer != null) {
            try {
                // State 0 means the player was closed, so a new one is built with the stored track
                // and loop count.
                if (musicPlayer.getState() == 0) {
                    musicPlayer = startPlayer(musicId, musicLoops);
                } else {
                    musicPlayer.start();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns true when the file is cached or was just read. A missing file clears the name, so
     * the next call tries again.
     */
    private static boolean loadResourceFile(String str) {
        boolean z = false;
        if (str.equals(loadedResourceName)) {
            z = true;
        } else {
            AppMidlet.prepareIo();
            loadedResourceName = null;
            resourceData = null;
            try {
                resourceData = new byte[4];
                InputStream resourceAsStream = instance.getClass().getResourceAsStream(str);
                if (resourceAsStream != null) {
                    // The first four bytes give the total file length, header included.
                    resourceAsStream.read(resourceData, 0, 4);
                    int readIntAt = readIntAt(0);
                    int i = 4;
                    // The new buffer keeps zeros in its first four bytes; chunk lookups start at
                    // offset 4, so the header is not needed again.
                    resourceData = new byte[readIntAt];
                    while (i < readIntAt) {
                        int read = resourceAsStream.read(resourceData, i, readIntAt - i);
                        i += read;
                    }
                    resourceAsStream.close();
                    loadedResourceName = str;
                    z = true;
                }
            } catch (Exception e) {
            }
        }
        return z;
    }

    protected final void keyReleased(int i) {
        int i2 = 0;
        // The held list is updated at once, and the release is also queued for flushKeys.
        for (int i3 = 0; i3 <= heldKeyIndex; i3++) {
            if (heldKeys[i3] == i) {
                i2++;
            }
            if (i2 + i3 <= heldKeyIndex) {
                heldKeys[i3] = heldKeys[i3 + i2];
            }
        }
        heldKeyIndex -= i2;
        if (releasedKeyIndex < 4) {
            releasedKeyIndex++;
            releasedKeys[releasedKeyIndex] = i;
        }
        keysReleased = true;
    }

    public static void resumeApp(boolean z) {
        skipPause = false;
        // Makes the showNotify triggered by show skip startApp once.
        ignoreShowNotify = true;
        AppMidlet.show(instance);
    }

    // Chunk i of the loaded file: count at offset 4, offsets table from offset 8.
    private static byte[] readChunk(int i) {
        int length = resourceData.length;
        // Offsets are absolute in the file. Example: count 3, offsets 20, 30 and 45, file length
        // 60. Chunk 1 spans 30 to 45 (15 bytes) and the last chunk spans 45 to 60.
        int readIntAt = readIntAt(4);
        int readIntAt2 = readIntAt(8 + (i << 2));
        int i2 = 0;
        if (i == readIntAt - 1) {
            i2 = length - readIntAt2;
        } else {
            i2 = readIntAt(8 + (i << 2) + 4) - readIntAt2;
        }
        byte[] bArr = new byte[i2];
        System.arraycopy(resourceData, readIntAt2, bArr, 0, i2);
        return bArr;
    }

    protected final void showNotify() {
        if (GameScreen3.paused) {
            return;
        }
        // Consumes the one-shot flag set by resumeApp.
        if (ignoreShowNotify) {
            ignoreShowNotify = false;
            return;
        }
        try {
            midlet.startApp();
        } catch (Throwable th) {
        }
    }

    public static void saveRecord(String str, byte[] bArr, int i) {
        AppMidlet.prepareIo();
        // The store is deleted first, so it holds a single record with id 1, which readRecord
        // reads. A null array only deletes it.
        if (!recordsLocked || i == 1) {
            try {
                RecordStore.deleteRecordStore(str);
            } catch (Exception e) {
            }
            if (bArr != null) {
                try {
                    RecordStore openRecordStore = RecordStore.openRecordStore(str, true);
                    try {
                        openRecordStore.addRecord(bArr, 0, bArr.length);
                    } finally {
                        openRecordStore.closeRecordStore();
                    }
                } catch (Exception e2) {
                }
            }
        }
    }

    public static String getString(int i) {
        String str = null;
        if (i == -1) {
            return null;
        }
        // -1 gives null and -2 gives an empty string without touching any file.
        if (i == -2) {
            return "";
        }
        try {
            int i2 = i >>> 16;
            int i3 = i & 65535;
            // Strings live in files "l0_" plus the high 16 bits, one UTF string per chunk.
            // Switching between these files and "r" files reloads the shared cache each time.
            String str2 = "l0_" + i2;
            loadResourceFile(str2);
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(readChunk(i3)));
            str = dataInputStream.readUTF();
            dataInputStream.close();
        } catch (Exception e) {
        }
        return str;
    }

    public static int getSoftKey(int i) {
        int i2 = -1;
        // Slot numbers match setSoftKey's modes: 1 is left, 3 is right and anything else returns
        // -1.
        if (i == 1) {
            i2 = leftSoftKey;
        } else if (i == 3) {
            i2 = rightSoftKey;
        }
        return i2;
    }

    public static Widget getModeHandler() {
        if (modeHandler == null) {
            // Created on first use; the NagScreen constructor reads properties, so loadStrings
            // must have run.
            modeHandler = new NagScreen();
        }
        return modeHandler;
    }

    public static Painter getPainter() {
        if (painter == null) {
            painter = new GraphicsPainter();
        }
        return painter;
    }
}
