package unnamed;

import static org.junit.Assert.fail;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts the game once per test JVM in MicroEmulator without a window, the way
 * org.microemu.app.Headless sets up its device, and feeds keys the way the canvas receives them.
 * Each test class runs in a JVM of its own (see the pom), since the game is a singleton.
 */
final class Emulator {
    /** MIDP key codes as the canvas gets them. */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4,
            FIRE = -5;
    /** Links the game asked the phone to open. */
    static final List<String> links = new ArrayList<String>();
    /** Runs once the record stores exist and before the game starts, e.g. to seed a record. */
    static Runnable beforeStart;
    private static boolean booted;

    private Emulator() {
    }

    /** Boots DCWall2 (extra arguments, e.g. "--propertiesjad", path, follow its class name). */
    static synchronized void boot(String... extra) {
        // The game is a singleton, so a second boot in the same JVM does nothing and its extra
        // arguments are ignored.
        if (booted) {
            return;
        }
        booted = true;
        // No window: the emulator must not need an AWT display.
        System.setProperty("java.awt.headless", "true");
        final DisplayComponent component = new NoUiDisplayComponent();
        final InputMethod input = new J2SEInputMethod();
        EmulatorContext context = new EmulatorContext() {
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return component;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                // Resources come from the game's own classes, as on the phone.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                links.add(url);
                // Records the link; false tells the game it need not exit before the request is
                // handled.
                return false;
            }
        };
        Common emulator = new Common(context);
        List<String> args = new ArrayList<String>(Arrays.asList("--usesystemclassloader", "--rms",
                "memory", "--resizableDevice", "320", "240", "unnamed.DCWall2"));
        // Extra arguments go after the MIDlet class name.
        args.addAll(Arrays.asList(extra));
        emulator.initParams(args, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        // Runs after initParams has set up the record stores and before initMIDlet starts the
        // game, so a seeded record is read at start.
        if (beforeStart != null) {
            beforeStart.run();
        }
        emulator.initMIDlet(true);
        // Later helpers use GameScreen.instance, so both the MIDlet and the canvas must exist
        // first.
        waitFor("the game to start", () -> AppMidlet.getInstance() != null
                && GameScreen.instance != null, 10000);
    }

    /** Boots and waits for the first menu screen after the splash screens and the logo. */
    static void bootToMenu(int screen) {
        boot();
        waitFor("screen " + screen, () -> MenuDriver.selectedIndex == screen
                && MenuDriver.focusIndex == -1 && !GameScreen3.loaded, 30000);
    }

    /** Boots, answers the sound prompt (17) with its left soft key and waits for main menu 0. */
    static void bootToMainMenu() {
        bootToMenu(17);
        key(LEFT_SOFT);
        waitScreen(0);
    }

    /** From play, the right soft key (9, 菜单) opens the in-game menu screen. */
    static void openGameMenu(int screen) {
        waitFor("menu soft key", () -> GameScreen.getSoftKey(3) == 9, 3000);
        key(RIGHT_SOFT);
        waitScreen(screen);
    }

    /** One key press and release, queued as the canvas queues them. */
    static void key(int code) {
        // Calls the canvas directly, outside the display's event queue, so the press can arrive
        // mid-frame.
        GameScreen.instance.keyPressed(code);
        // The 60 ms gaps space presses out, since the game keeps at most five a frame.
        pause(60);
        GameScreen.instance.keyReleased(code);
        pause(60);
    }

    /**
     * As key, but through the display's event queue as the phone sends keys, so the press comes in
     * turn with paint: for the screens that read their key in paint (more games, pause).
     */
    static void keyInTurn(int code) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(AppMidlet.getInstance())
                .getDisplayAccess();
        display.keyPressed(code);
        pause(60);
        display.keyReleased(code);
        pause(60);
    }

    static void keys(int... codes) {
        for (int code : codes) {
            key(code);
        }
    }

    static void waitFor(String what, BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            // Fails the test on timeout; otherwise polls every 10 ms.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            pause(10);
        }
    }

    /** Waits for the menu engine to settle on a screen. */
    static void waitScreen(int screen) {
        waitFor("screen " + screen + " (now " + MenuDriver.selectedIndex + ")",
                () -> MenuDriver.selectedIndex == screen && MenuDriver.focusIndex == -1,
                15000);
    }

    /** Whether the game has told the phone it is done (notifyDestroyed, directly or by destroyApp). */
    static boolean ended() {
        // The context is gone once the MIDlet is destroyed.
        return MIDletBridge.getMIDletContext(AppMidlet.getInstance()) == null;
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked so callers need not declare it; the test then fails.
            throw new RuntimeException(e);
        }
    }
}
