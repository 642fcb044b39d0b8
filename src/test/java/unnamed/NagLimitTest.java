package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Demo build past the launch limit: the "pc" record already counts 5 launches, so this sixth
 * launch stops on the over-limit page, which offers only buy and quit; quit ends the app.
 */
public class NagLimitTest {
    @Test
    public void overTheLimit() {
        // Runs before the app starts, so the counter already reads 5 when this launch is added.
        Emulator.beforeStart = () -> GameScreen.saveRecord("pc", new byte[]{5}, 1);
        Emulator.boot("--propertiesjad", "src/main/jad/wall2-demo.jad");
        Emulator.waitFor("the launch-limit page", () -> MenuDriver.selectedIndex == 32
                && MenuDriver.focusIndex == -1 && !GameScreen3.loaded, 30000);
        // 5 + 1 = 6, one past the limit of 5.
        assertEquals(6, GameScreen.readRecord("pc")[0]);
        Emulator.waitFor("its soft keys", () -> GameScreen.getSoftKey(1) == 24, 2000); // buy
        assertEquals(6, GameScreen.getSoftKey(3)); // quit
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the end", Emulator::ended, 3000);
        assertTrue(Emulator.links.isEmpty());
        // The app ended on the limit page itself.
        assertEquals(32, MenuDriver.selectedIndex);
    }
}
