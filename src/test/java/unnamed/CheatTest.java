package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

/**
 * With property 16 set (test descriptor), the key sequence 6 6 8 4 8 6 2 6 on the main menu opens
 * the cheat keys: '1' in play completes the level. A new story asks the first-time tips prompt,
 * and the finished intro leads through its tally to the level tip panel 45, which plays on. Then
 * the more-games page opens the descriptor's link for the slide shown and ends the app.
 */
public class CheatTest {
    @Test
    public void cheatTipsPromptAndTipPanel() {
        // Loads the descriptor with property 16 set, which the cheat keys need.
        Emulator.boot("--propertiesjad", "src/test/resources/cheat.jad");
        Emulator.bootToMainMenu();
        // The digits also move the focus (8 down, 2 up): one up is story again. Keys are spaced out
        // since the game keeps at most five presses a frame.
        for (int code : new int[]{'6', '6', '8', '4', '8', '6', '2', '6', Emulator.UP,
                Emulator.FIRE}) {
            Emulator.key(code);
            Emulator.pause(150);
        }
        Emulator.waitScreen(2);
        Emulator.keys(Emulator.DOWN, Emulator.FIRE);
        Emulator.waitScreen(18);
        // -1 until the tips prompt is answered.
        assertEquals(-1, MainCanvas.gameState.lastStage);
        Emulator.key(Emulator.RIGHT_SOFT); // no tips: no message box takes the '1'
        Emulator.waitScreen(43);
        assertEquals("tips off", 0, MainCanvas.gameState.lastStage);
        // The '1' only counts once play shows its menu soft key.
        Emulator.waitFor("menu soft key", () -> GameScreen.getSoftKey(3) == 9, 3000);
        Emulator.key('1');
        long end = System.currentTimeMillis() + 15000;
        // Polls instead of waitScreen since the tally needs an OK press along the way, shown as
        // soft key 1.
        while (MenuDriver.selectedIndex != 45 || MenuDriver.focusIndex != -1) {
            if (System.currentTimeMillis() > end) {
                fail("no tip panel (screen " + MenuDriver.selectedIndex + ")");
            }
            if (GameScreen.getSoftKey(1) == 1) {
                Emulator.key(Emulator.LEFT_SOFT); // OK on the tally
            }
            Emulator.pause(100);
        }
        // Closes the tip panel; play goes on at screen 43.
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitScreen(43);

        // Menu 15 back to the main menu, the more-games page (item 7): its second slide's link.
        Emulator.openGameMenu(15);
        Emulator.key(Emulator.FIRE);
        Emulator.waitScreen(0);
        Emulator.keys(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        Emulator.waitFor("more games", () -> GameScreen3.unlockedFifth, 3000);
        // keyInTurn since this page reads its key in paint: right turns to the second slide, left
        // soft opens its link.
        Emulator.keyInTurn(Emulator.RIGHT);
        Emulator.keyInTurn(Emulator.LEFT_SOFT);
        Emulator.waitFor("the end", Emulator::ended, 3000);
        assertEquals(Arrays.asList("http://127.0.0.1/tj2"), Emulator.links);
    }
}
