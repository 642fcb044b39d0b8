package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

/**
 * Demo build (test descriptor: as wall2-demo.jad with a 6 s play time), first launch, under the
 * limit of 5: the launch-limit page counts the launch and goes on with OK; the main menu's demo
 * item shows the buy page, whose continue returns; once the play time is up the time-out page
 * offers buy and quit, and buy opens the descriptor's link and ends the app.
 */
public class NagTest {
    @Test
    public void underTheLimit() {
        Emulator.boot("--propertiesjad", "src/test/resources/demo.jad");
        Emulator.waitFor("the launch-limit page", () -> MenuDriver.selectedIndex == 32
                && MenuDriver.focusIndex == -1 && !GameScreen3.loaded, 30000);
        // A first launch counts 1, under the limit of 5.
        assertEquals(1, GameScreen.readRecord("pc")[0]);
        Emulator.waitFor("its OK key", () -> GameScreen.getSoftKey(1) == 1, 2000);
        // Under the limit, the page offers only OK and has no right soft key.
        assertEquals(-1, GameScreen.getSoftKey(3));
        Emulator.key(Emulator.LEFT_SOFT);
        // OK goes on to the sound prompt (17), whose left soft key (yes) leads to the main menu.
        Emulator.waitScreen(17);
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitScreen(0);

        // Focus starts on the demo item 0.
        Emulator.key(Emulator.FIRE);
        Emulator.waitScreen(34);
        Emulator.waitFor("its soft keys", () -> GameScreen.getSoftKey(1) == 24, 2000); // buy
        assertEquals(5, GameScreen.getSoftKey(3)); // continue
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitScreen(0);
        // Continue returns to the menu, and the app keeps running until the play time is up.
        assertFalse(Emulator.ended());

        // The 10 s wait leaves room for the descriptor's 6 s play time to run out.
        Emulator.waitFor("the time-out page", () -> MenuDriver.selectedIndex == 33
                && GameScreen.getSoftKey(1) == 24, 10000); // buy
        assertEquals(6, GameScreen.getSoftKey(3)); // quit
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitFor("the end", Emulator::ended, 3000);
        // Buy opens the descriptor's link once, and nothing else, before the app ends.
        assertEquals(Arrays.asList("http://127.0.0.1/buy"), Emulator.links);
    }
}
