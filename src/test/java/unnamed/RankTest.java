package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The leaderboard from the main menu (empty, then holding the uploaded score), the QQ community
 * items of the main and in-game menus, and the score upload offered after a classic result once
 * the revive is bought.
 */
public class RankTest {
    static RankScreen rank() {
        return GameScreen3.paymentPopup;
    }

    static Object field(String name) {
        return PurchaseTest.field(rank(), name);
    }

    static int popup() {
        return GameScreen3.instance.selectedIndex;
    }

    /** Moves the focus of the menu on screen to item and selects it. */
    static void item(int item) {
        MenuList list = (MenuList) PurchaseTest.field(PurchaseTest.field(AppMidlet.getInstance(),
                "currentScene"), "list");
        while (list.getFocusIndex() != item) {
            Emulator.key(Emulator.DOWN);
        }
        Emulator.key(Emulator.FIRE);
    }

    /** Opens the leaderboard from the main menu and waits for the ranking's answer. */
    static String[] board(int answer) {
        item(10);
        Emulator.waitFor("the ranking", () -> popup() == 60000
                && (Integer) field("submitState") == answer, 3000);
        assertFalse(GameScreen.running);
        String[] lines = (String[]) field("lines");
        PurchaseTest.press(Emulator.RIGHT_SOFT, () -> popup() == -1 && GameScreen.running);
        assertEquals(0, MenuDriver.selectedIndex);
        return lines;
    }

    @Test
    public void leaderboardUploadAndCommunity() {
        Emulator.bootToMainMenu();
        assertEquals("无排行榜数据", board(3)[0]);

        // QQ community closes the client and stays on the main menu, which still answers.
        item(5);
        Emulator.pause(300);
        assertEquals(-1, popup());
        assertEquals(0, MenuDriver.selectedIndex);
        assertEquals(-1, MenuDriver.focusIndex);
        assertTrue(GameScreen.running);

        // A classic game whose last life is revived (bought); the classic unlock set as granted.
        GameScreen3.unlockedSecond = true;
        GameScreen3.saveData();
        item(3);
        Emulator.waitScreen(3);
        Emulator.keys(Emulator.DOWN, Emulator.FIRE);
        Emulator.waitScreen(19);
        Emulator.key(Emulator.RIGHT_SOFT);
        PurchaseTest.loseLives();
        PurchaseTest.buy();
        Emulator.waitFor("the stage", () -> !GameScreen3.paused, 3000);

        // The in-game QQ item returns to the in-game menu 16; back resumes play.
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitScreen(16);
        item(4);
        Emulator.pause(300);
        assertEquals(16, GameScreen3.instance.previousIndex);
        assertEquals(-1, popup());
        assertEquals(16, MenuDriver.selectedIndex);
        assertTrue(GameScreen.running);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitScreen(47);

        // The stage won: its result offers the upload (after the pause the hook asks for).
        MainCanvas.playScreen.playerLogic.completeLevel();
        Emulator.waitFor("the upload offer", () -> {
            Emulator.key(Emulator.FIRE);
            return popup() == 60001;
        }, 10000);
        int score = MainCanvas.gameState.classicScore;
        assertTrue(score > 0);
        Emulator.waitFor("the pause", () -> GameScreen3.paused, 3000);
        PurchaseTest.press(Emulator.LEFT_SOFT, () -> !GameScreen3.paused);
        assertEquals(0, field("stage"));

        // Upload: the result page, then back to the game.
        PurchaseTest.press(Emulator.LEFT_SOFT, () -> (Integer) field("stage") == 3);
        PurchaseTest.press(Emulator.RIGHT_SOFT, () -> popup() == -1 && GameScreen.running);
        assertFalse(RankScreen.isSubmitScore);
        Emulator.waitScreen(47);

        // The leaderboard now holds the uploaded score.
        Emulator.pause(1500);
        while ((Boolean) PurchaseTest.field(PlayScreen.mainCanvas, "messageShowing")) {
            Emulator.key(Emulator.FIRE);
        }
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitScreen(16);
        Emulator.key(Emulator.FIRE);
        Emulator.waitScreen(0);
        // A longer ranking, as the server may send it, scrolled two rows down; the next opening
        // shows its shorter ranking from the top.
        item(10);
        Emulator.waitFor("the ranking", () -> (Integer) field("submitState") == 2, 3000);
        rank().onNetResult(3, false, "40|a|#|30|b|#|20|c|#|10|d");
        PurchaseTest.press(Emulator.DOWN, () -> (Integer) field("scrollTop") == 1);
        PurchaseTest.press(Emulator.DOWN, () -> (Integer) field("scrollTop") == 2);
        PurchaseTest.press(Emulator.RIGHT_SOFT, () -> popup() == -1 && GameScreen.running);
        String entry = board(2)[0];
        assertEquals(String.valueOf(score), entry.substring(0, entry.indexOf('|')));
        assertEquals(0, field("scrollTop"));
    }
}
