package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The frame around play, after a restart whose "settings" record has both tips flags off: continue
 * asks no tips prompt; in-game menus 15 and 16 (soft key from play, back resumes, the tips choice
 * saved); pause on hide and on pauseApp with its resume key; the way back to the main menu.
 */
public class FrameTest {
    @Test
    public void playFrame() {
        // Six zero bytes: both tips flags off, so lastStage and lastLevel read 0 and continue asks
        // no prompt.
        Emulator.beforeStart = () -> GameScreen.saveRecord("settings", new byte[6], 1);
        Emulator.bootToMenu(17);
        assertEquals(0, MainCanvas.gameState.lastStage);
        assertEquals(0, MainCanvas.gameState.lastLevel);
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitScreen(0);

        // Story, continue: no tips prompt, straight into play.
        Emulator.keys(Emulator.FIRE);
        Emulator.waitScreen(2);
        Emulator.keys(Emulator.FIRE);
        Emulator.waitScreen(43);
        Emulator.openGameMenu(15);
        // Items 0 main menu, 1 sound, 4 QQ community, 5 tips: turning tips on is written at once.
        Emulator.keys(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.RIGHT);
        Emulator.waitFor("tips on", () -> MainCanvas.gameState.lastStage == 1, 2000);
        // Byte 4 of the record holds the tips flag.
        assertEquals(1, GameScreen.readRecord("settings")[4]);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitScreen(43);

        // Hidden: paused until the left soft key; other keys leave it paused.
        GameScreen.instance.hideNotify();
        assertTrue(GameScreen3.paused);
        Emulator.keyInTurn(Emulator.FIRE);
        Emulator.keyInTurn(Emulator.RIGHT_SOFT);
        assertTrue(GameScreen3.paused);
        Emulator.keyInTurn(Emulator.LEFT_SOFT);
        Emulator.waitFor("resumed", () -> !GameScreen3.paused, 2000);
        // pauseApp sends event 1, which pauses on the next frame.
        AppMidlet.getInstance().pauseApp();
        Emulator.waitFor("paused", () -> GameScreen3.paused, 2000);
        Emulator.keyInTurn(Emulator.LEFT_SOFT);
        Emulator.waitFor("resumed", () -> !GameScreen3.paused, 2000);
        // Resuming returns to play on screen 43, not to a menu.
        assertEquals(43, MenuDriver.selectedIndex);

        // In-game menu item 0 leads back to the main menu; then classic, continue, menu 16.
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitScreen(15);
        Emulator.key(Emulator.FIRE);
        Emulator.waitScreen(0);
        Emulator.keys(Emulator.DOWN, Emulator.FIRE);
        Emulator.waitScreen(3);
        Emulator.keys(Emulator.FIRE);
        Emulator.waitScreen(47);
        Emulator.openGameMenu(16);
        // Back from menu 16 resumes play at screen 47.
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitScreen(47);
    }
}
