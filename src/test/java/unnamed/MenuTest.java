package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/**
 * Main menu jobs in one boot, in menu order: sound prompt, soft keys, options (sound), help,
 * about, the more-games page and back, then exit through the more-games page.
 */
public class MenuTest {
    @Test
    public void mainMenuJobs() {
        // Boot stops on screen 17, the sound prompt: its left soft key is yes (3) and its right is
        // no (4).
        Emulator.bootToMenu(17);
        assertEquals(3, GameScreen.getSoftKey(1)); // yes
        assertEquals(4, GameScreen.getSoftKey(3)); // no
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitScreen(0);
        // Answering no leaves music at 0 until the options screen turns it on below.
        assertEquals("sound off", 0, GameScreen.getMusicEnabled());
        assertEquals(1, GameScreen.getSoftKey(1));
        // -1 means the main menu shows no right soft key.
        assertEquals(-1, GameScreen.getSoftKey(3));

        // Focus starts on story (item 2); its back key returns.
        Emulator.key(Emulator.FIRE);
        Emulator.waitScreen(2);
        assertEquals(2, GameScreen.getSoftKey(3));
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitScreen(0);

        // Options: story returns focus to item 2; classic, QQ community, options. The choice turns
        // sound on and leaving writes "settings" (tips flags in bytes 4 and 5; sound is asked at
        // each start).
        Emulator.keys(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        Emulator.waitScreen(4);
        Emulator.key(Emulator.RIGHT);
        Emulator.waitFor("sound on", () -> GameScreen.getMusicEnabled() == 3, 2000);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitScreen(0);
        byte[] settings = GameScreen.readRecord("settings");
        assertNotNull(settings);
        // Bytes 4 and 5 must match the live tip flags, so a change to the record layout breaks
        // these two checks.
        assertEquals(MainCanvas.gameState.lastStage, settings[4]);
        assertEquals(MainCanvas.gameState.lastLevel, settings[5]);

        // Help (items 7 more games, 8 game centre, 9 help): skip ends it back on the menu.
        Emulator.keys(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        Emulator.waitScreen(49);
        assertEquals(14, GameScreen.getSoftKey(1));
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitScreen(0);

        // About (item 11, past the leaderboard 10).
        Emulator.keys(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        Emulator.waitScreen(5);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitScreen(0);

        // More games (item 7): right soft goes back to the menu.
        Emulator.keys(Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP, Emulator.FIRE);
        Emulator.waitFor("more games", () -> GameScreen3.unlockedFifth
                && GameScreen3.purchaseState == 2, 3000);
        Emulator.keyInTurn(Emulator.RIGHT_SOFT);
        Emulator.waitFor("menu again", () -> !GameScreen3.unlockedFifth, 3000);
        // Back from the more-games page returns to the menu without ending the app. Only the exit
        // item below ends it.
        assertFalse(Emulator.ended());

        // Exit (item 13) shows the more-games page; leaving it ends the app, no link opened.
        Emulator.keys(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN,
                Emulator.DOWN, Emulator.FIRE);
        Emulator.waitFor("exit page", () -> GameScreen3.unlockedFifth, 3000);
        Emulator.keyInTurn(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the end", Emulator::ended, 3000);
        // Leaving through the exit page opens no link, so the list stays empty.
        assertTrue(Emulator.links.isEmpty());
    }

    /**
     * List rules the menus rest on: a fresh list focuses its first item that takes focus, past a
     * title; a character wider than the line still takes a line of its own.
     */
    @Test(timeout = 40000)
    public void listFocusAndWrap() throws Exception {
        Emulator.boot();
        // The 30 s wait fits inside the 40 s timeout. The list below is built only once the menus
        // are up.
        Emulator.waitFor("the menus", () -> MenuDriver.selectedIndex != -1, 30000);
        MenuList list = new MenuList();
        list.setRegion(0, 4, 3);
        list.addButton(0, 1, "title", null, -1);
        list.addButton(1, 0, "a", null, 1);
        list.addButton(2, 0, "b", null, 2);
        list.setBounds(0, 0, 320, 200);
        // The title (second argument 1, action -1) takes no focus, so focus lands on "a" at index
        // 1.
        assertEquals(1, list.getFocusIndex());

        // A width of 1 is narrower than any glyph. Each character must still get a line of its
        // own, so two characters give exactly two lines.
        String[] lines = MenuList.wrapText("主菜",
                new TextStyle(Font.getDefaultFont(), 0, -1), 1);
        assertEquals("主", lines[0]);
        assertEquals("菜", lines[1]);
    }
}
