package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import sdk.pay.core.Billing;

/**
 * The purchase prompts where the game opens them (story past the trial, classic stage 4, classic
 * lives run out), their fee text, the SMS/Q币 chooser, the failure page with retry and back, and
 * the grants bought with the billing stand-in's paid switch.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {
    /** Reads a private field of an object the game made. */
    static Object field(Object of, String name) {
        try {
            Field f = of.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(of);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The fee page's state: 0 text, 2 success, 3 failure, 5 chooser, 6 Q币 page. */
    static int page() {
        return (Integer) field(GameScreen3.paymentScreen, "state");
    }

    /** A key for a screen that reads it in paint, again if a frame's reset dropped it. */
    static void press(int key, BooleanSupplier done) {
        for (int i = 0; i < 3 && !done.getAsBoolean(); i++) {
            Emulator.keyInTurn(key);
            long end = System.currentTimeMillis() + 1000;
            while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
                Emulator.pause(10);
            }
        }
        assertTrue("key " + key, done.getAsBoolean());
    }

    static void press(int key, int page) {
        press(key, () -> page() == page);
    }

    static void leave(int key) {
        press(key, () -> !GameScreen3.unlockedFifth);
    }

    /** Moves the main menu's focus to item and selects it. */
    static void mainItem(int item, int screen) {
        MenuList list = (MenuList) field(field(AppMidlet.getInstance(), "currentScene"), "list");
        while (list.getFocusIndex() != item) {
            Emulator.key(Emulator.DOWN);
        }
        Emulator.key(Emulator.FIRE);
        Emulator.waitScreen(screen);
    }

    /** Waits for the message box of a map or stage to open, and closes it. */
    static void closeMessage() {
        Emulator.waitFor("a message", () -> (Boolean) field(PlayScreen.mainCanvas, "messageShowing")
                && (Integer) field(PlayScreen.mainCanvas, "messageProgress") == 1000, 5000);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("no message", () -> !(Boolean) field(PlayScreen.mainCanvas,
                "messageShowing"), 3000);
    }

    /** Presses fire on classic play until a purchase prompt for item opens. */
    static void fireUntilPrompt(int item) {
        Emulator.waitScreen(47);
        Emulator.waitFor("prompt " + item, () -> {
            Emulator.key(Emulator.FIRE);
            return GameScreen3.unlockedFifth && GameScreen3.selectedItem == item;
        }, 10000);
    }

    /** Launches and steers away until the last life is lost. */
    static void loseLives() {
        Emulator.waitScreen(47);
        Emulator.waitFor("lives run out", () -> {
            Emulator.key(Emulator.FIRE);
            GameScreen.instance.keyPressed(Emulator.LEFT);
            Emulator.pause(400);
            GameScreen.instance.keyReleased(Emulator.LEFT);
            return GameScreen3.unlockedFifth;
        }, 40000);
        assertEquals(4, GameScreen3.selectedItem);
        assertEquals(0, MapState.classicLives);
        assertTrue(GameScreen3.paused);
    }

    /** The fee text's confirm, the chooser's SMS option, and the billing answer. */
    static void sendSms(int answerPage) {
        press(Emulator.LEFT_SOFT, 5);
        press(Emulator.UP, () -> (Integer) field(GameScreen3.paymentPopup, "payType") == 0);
        press(Emulator.LEFT_SOFT, answerPage);
    }

    /** The prompt shown, bought: the billing stand-in set to paid, then the SMS and its result. */
    static void buy() {
        Billing.paid = true;
        sendSms(2);
        leave(Emulator.LEFT_SOFT);
    }

    static byte[] saved() throws Exception {
        RecordStore store = RecordStore.openRecordStore("Wall2QQ", false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return data;
    }

    @Test
    public void a_storyPastTheTrial() throws Exception {
        Emulator.bootToMainMenu();
        mainItem(2, 2);
        // A saved game on the map, past the intro stage: continue, tips on.
        MapState m = MainCanvas.gameState;
        m.titleMode = false;
        m.startScreen = false;
        m.justMoved = false;
        m.saveRequested = false;
        Emulator.key(Emulator.FIRE);
        Emulator.waitScreen(18);
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitScreen(40);
        closeMessage();
        int start = m.getTileInfo()[2];
        Emulator.waitFor("the first level", () -> {
            Emulator.key(Emulator.DOWN);
            Emulator.pause(800);
            return m.getTileInfo()[2] != start;
        }, 8000);

        // Entering a level opens the story prompt over play 43.
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("the story prompt", () -> GameScreen3.unlockedFifth, 5000);
        assertEquals(1, GameScreen3.selectedItem);
        assertEquals(1, GameScreen3.purchaseState);
        assertEquals(0, page());

        // Unpaid: the failure page, the game still paused behind it (play 43 is not set up).
        sendSms(3);
        Emulator.pause(300);
        assertTrue(GameScreen3.paused);
        assertEquals(43, MenuDriver.selectedIndex);
        assertFalse(GameScreen3.unlockedFirst);

        // Retry shows the fee text again; the chooser's back and the Q币 page's back lead to it.
        press(Emulator.LEFT_SOFT, 0);
        press(Emulator.LEFT_SOFT, 5);
        press(Emulator.RIGHT_SOFT, 0);
        press(Emulator.LEFT_SOFT, 5);
        press(Emulator.DOWN, () -> (Integer) field(GameScreen3.paymentPopup, "payType") == 1);
        press(Emulator.LEFT_SOFT, 6);
        Emulator.waitFor("the Q币 answer", () -> (Integer) field(GameScreen3.paymentPopup,
                "payState") == 3, 3000);
        press(Emulator.RIGHT_SOFT, 0);
        assertFalse(GameScreen3.unlockedFirst);

        // Paid: the story is opened and saved; continue returns to the map, the level plays.
        Billing.paid = true;
        sendSms(2);
        assertTrue(GameScreen3.unlockedFirst);
        assertEquals(1, saved()[0]);
        leave(Emulator.LEFT_SOFT);
        Emulator.waitScreen(40);
        assertFalse(GameScreen3.paused);
        Emulator.key(Emulator.FIRE);
        Emulator.waitScreen(43);
        assertFalse(GameScreen3.unlockedFifth);
        assertTrue(MainCanvas.playScreen.started);
        closeMessage();
    }

    @Test
    public void b_classicStageFour() {
        // From play: in-game menu 15, main menu, classic; a saved classic game at stage index 3.
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitScreen(15);
        Emulator.key(Emulator.FIRE);
        Emulator.waitScreen(0);
        mainItem(3, 3);
        MainCanvas.gameState.stageIndex = 3;
        PlayScreen.mainCanvas.saveGame();
        Emulator.key(Emulator.FIRE);
        Emulator.waitScreen(19);
        Emulator.key(Emulator.RIGHT_SOFT);

        // Back from the prompt returns to the stage; unpaid, the failure page's back to the menu.
        fireUntilPrompt(2);
        leave(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the stage", () -> !GameScreen3.unlockedFifth && !GameScreen3.paused, 3000);
        assertEquals(47, MenuDriver.selectedIndex);
        Billing.paid = false;
        fireUntilPrompt(2);
        sendSms(3);
        leave(Emulator.RIGHT_SOFT);
        Emulator.waitScreen(0);
        assertFalse(GameScreen3.unlockedSecond);

        // Continue the saved game: bought, the stage plays on.
        mainItem(3, 3);
        Emulator.key(Emulator.FIRE);
        fireUntilPrompt(2);
        Billing.paid = true;
        sendSms(2);
        assertTrue(GameScreen3.unlockedSecond);
        leave(Emulator.LEFT_SOFT);
        Emulator.waitFor("the stage", () -> !GameScreen3.unlockedFifth && !GameScreen3.paused, 3000);
        assertEquals(3, MainCanvas.gameState.stageIndex);
    }

    @Test
    public void c_livesRunOut() throws Exception {
        // Unpaid revive: back restarts the classic game (stage 0, 3 lives) at the main menu.
        Billing.paid = false;
        loseLives();
        sendSms(3);
        leave(Emulator.RIGHT_SOFT);
        Emulator.waitScreen(0);
        assertEquals(0, MainCanvas.gameState.stageIndex);
        assertEquals(3, MapState.classicLives);

        // Paid revive: 30 lives, shown and saved, and play goes on.
        mainItem(3, 3);
        Emulator.key(Emulator.FIRE);
        loseLives();
        Billing.paid = true;
        sendSms(2);
        assertTrue(GameScreen3.unlockedFourth);
        assertEquals(30, MapState.classicLives);
        assertEquals("生命：30", field(MainCanvas.playScreen, "transientMessage"));
        assertArrayEquals(new byte[] {1, 1, 0, 1, 30}, saved());
        leave(Emulator.LEFT_SOFT);
        Emulator.waitFor("the stage", () -> !GameScreen3.unlockedFifth && !GameScreen3.paused, 3000);
        assertEquals(47, MenuDriver.selectedIndex);
    }
}
