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

import org.junit.Test;

/**
 * The world map as MapState runs it under MainCanvas: tutorial boxes with tips on, moves only
 * from the cleared node, the trial's fee page on entering a node unbought, the door checkpoint a
 * game over returns to, and leaving for the main menu and continuing from the "gamedata" record.
 */
public class StoryMapTest {
    static boolean boxUp() {
        return (Boolean) field(PlayScreen.mainCanvas, "messageShowing", null);
    }

    static void closeBox() {
        Emulator.waitFor("a message box", StoryMapTest::boxUp, 5000);
        Emulator.waitFor("it to open", () -> (Integer) field(PlayScreen.mainCanvas, "messageProgress", null) == 1000, 3000);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("the box to close", () -> !boxUp(), 3000);
    }

    /** Fire on boxes, the tally, the end screen and the tip panel until done. */
    static void until(java.util.function.BooleanSupplier done) {
        while (!done.getAsBoolean()) {
            if (boxUp() || MenuDriver.focusIndex == -1 && (MenuDriver.selectedIndex == 45
                    || MenuDriver.selectedIndex == 43 && (flag("inMenu") || flag("gameEnding")))) {
                Emulator.key(Emulator.FIRE);
            }
            Emulator.pause(100);
        }
    }

    static void toMap() {
        until(() -> MenuDriver.selectedIndex == 40 && MenuDriver.focusIndex == -1);
    }

    static int x() {
        return (Integer) field(story(), "playerX", null);
    }

    static int y() {
        return (Integer) field(story(), "playerY", null);
    }

    static void move(int key, int toX, int toY) {
        Emulator.key(key);
        Emulator.pause(200);
        assertEquals(toX + "," + toY, x() + "," + y());
        if (boxUp()) {
            closeBox();
        }
    }

    @Test
    public void mapCheckpointAndContinue() {
        PlayStoryTest.newStory();
        // Tips on: the intro opens with the bonus stage box (message 6).
        Emulator.key(Emulator.LEFT_SOFT);
        waitPlay(7);
        closeBox();
        assertTrue(PlayScreen.mainCanvas.messageShown[6]);
        clear();
        until(() -> MenuDriver.selectedIndex == 43 && play().variant == 1 && !flag("inMenu"));
        waitPlay(1);
        closeBox();
        clear();
        toMap();
        // The map's own box, then a step onto the next node, but none past it until it is cleared.
        closeBox();
        assertTrue(PlayScreen.mainCanvas.messageShown[8]);
        move(Emulator.DOWN, 1, 4);
        move(Emulator.DOWN, 1, 4);
        move(Emulator.RIGHT, 1, 4);

        // Unbought, entering a node from the map ends the trial: the fee page, and back leads to
        // the map with nothing played.
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("the fee page", () -> GameScreen3.paused, 3000);
        assertEquals(1, GameScreen3.selectedItem);
        while (GameScreen3.paused) {
            // Pressed again if a paint on the other thread took the key from the page.
            Emulator.key(Emulator.RIGHT_SOFT);
            Emulator.pause(300);
        }
        Emulator.waitScreen(40);
        assertFalse(play().started);
        assertFalse(GameScreen3.unlockedFirst);

        // Bought (as the grant does), the door is a checkpoint: a game over on the next node
        // returns to it with three lives.
        GameScreen3.unlockedFirst = true;
        Emulator.key(Emulator.FIRE);
        waitPlay(1);
        clear();
        toMap();
        move('8', 1, 5);
        Emulator.key(Emulator.FIRE);
        waitPlay(2);
        clear();
        until(() -> flag("menuMode"));
        Emulator.key(Emulator.FIRE);
        Emulator.waitScreen(40);
        assertEquals(1, (int) story().getTileInfo()[1]);
        move('8', 1, 6);
        Emulator.key(Emulator.FIRE);
        waitPlay(1);
        Emulator.waitFor("the opening boxes", () -> (Integer) field(play(), "startDelay", null) <= 0, 3000);
        while (!flag("gameEnding")) {
            Emulator.waitFor("the serve", () -> flag("introActive") && !flag("dying") || flag("gameEnding"), 5000);
            if (!flag("gameEnding")) {
                int lives = story().getLives();
                while (flag("introActive")) {
                    Emulator.key(Emulator.FIRE);
                }
                PlayClassicTest.ball().velocity.y = 139 << 12;
                PlayClassicTest.ball().position.y = (Integer) field(play(), "worldHeight", null) + (20 << 12);
                Emulator.waitFor("a life to go", () -> story().getLives() < lives, 5000);
            }
        }
        assertEquals(5, field(play(), "endReason", null));
        Emulator.waitFor("the map", () -> MenuDriver.selectedIndex == 40 && MenuDriver.focusIndex == -1, 15000);
        assertEquals("1,5 3", x() + "," + y() + " " + story().getLives());
        closeBox();
        assertTrue(PlayScreen.mainCanvas.messageShown[7]);

        // A step that is not saved, then leave for the main menu and continue from the record.
        move('2', 1, 4);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitScreen(15);
        Emulator.key(Emulator.FIRE);
        Emulator.waitScreen(0);
        Emulator.key(Emulator.FIRE);
        Emulator.waitScreen(2);
        Emulator.key(Emulator.FIRE);
        Emulator.waitScreen(40);
        assertEquals("1,5 3", x() + "," + y() + " " + story().getLives());
        assertTrue(story().collected[1]);
    }
}
