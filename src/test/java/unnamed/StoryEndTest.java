package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.PlayClassicTest.field;
import static unnamed.PlayClassicTest.flag;
import static unnamed.PlayClassicTest.play;
import static unnamed.PlayStoryTest.clear;
import static unnamed.PlayStoryTest.story;
import static unnamed.PlayStoryTest.waitPlay;
import static unnamed.StoryMapTest.until;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * Continue from a "gamedata" record on world 3's map with tips off: the story is bought on the
 * fee page, the boss and the bonus stage end the fourth world, and the ending leads to the main
 * menu. No tutorial box opens on the way.
 */
public class StoryEndTest {
    /** A record as MapState.save writes it: world 3, the cursor on the lift's top (2,3). */
    static byte[] worldThree() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.write(3);
            out.writeInt(0);
            out.write(new byte[]{3, 2, 3, 2, 3, 1, 5, 0, 0, 0, 0, 0, 3});
            out.writeInt(0);
            out.write(new byte[]{0, 1, 1, 1, 0});
            out.write(new byte[17]);
            out.writeByte(-1);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return bytes.toByteArray();
    }

    @Test
    public void continueToTheEnding() {
        Emulator.beforeStart = () -> GameScreen.saveRecord("gamedata", worldThree(), 1);
        Emulator.bootToMainMenu();
        Emulator.key(Emulator.FIRE);
        Emulator.waitScreen(2);
        Emulator.key(Emulator.FIRE);
        Emulator.waitScreen(18);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitScreen(40);
        assertEquals(3, story().levelIndex);
        assertEquals("2,3", field(story(), "goalX", null) + "," + field(story(), "goalY", null));

        Emulator.key('6');
        Emulator.pause(200);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("the fee page", () -> GameScreen3.paused, 3000);
        PurchaseTest.buy();
        assertTrue(GameScreen3.unlockedFirst);
        Emulator.waitScreen(40);
        Emulator.key(Emulator.FIRE);
        waitPlay(3);
        clear();
        until(() -> MenuDriver.selectedIndex == 43 && play().variant == 7 && !flag("finished"));
        assertTrue(story().titleMode);
        clear();
        until(() -> flag("gameEnding"));
        assertEquals(3, field(play(), "endReason", null));
        until(() -> MenuDriver.selectedIndex == 0 && MenuDriver.focusIndex == -1);
        assertEquals(4, story().levelIndex);
        for (boolean shown : PlayScreen.mainCanvas.messageShown) {
            assertFalse(shown);
        }
    }
}
