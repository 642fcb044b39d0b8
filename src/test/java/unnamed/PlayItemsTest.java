package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.PlayClassicTest.ball;
import static unnamed.PlayClassicTest.field;
import static unnamed.PlayClassicTest.flag;
import static unnamed.PlayClassicTest.paddle;
import static unnamed.PlayClassicTest.play;

import org.junit.Test;

/**
 * The 21 items in classic stage 0: the cheat keys (property 16, test descriptor) fire one, and
 * each item dropped over the paddle falls, is caught and does its effect; extra balls stand in for
 * a lost ball.
 */
public class PlayItemsTest {
    static int timer(String name) {
        return (Integer) field(play(), name, null);
    }

    static int count(int type) {
        int n = 0;
        StageLoader stage = (StageLoader) field(play(), "levelMap", null);
        for (int r = 0; r < stage.getActiveCount(); r++) {
            for (int t : stage.typesOf(r)) {
                n += t == type ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * enemyActive marks the live extra balls.
     */
    static int extraBalls() {
        int n = 0;
        for (boolean on : (boolean[]) field(play(), "enemyActive", null)) {
            n += on ? 1 : 0;
        }
        return n;
    }

    /**
     * Drops the item 30 px above the paddle and waits for the paddle to catch it (again if a
     * lost ball's serve cleared it).
     */
    static void catchItem(int kind) {
        boolean[] caught = (boolean[]) field(play(), "eventFlags", null);
        // Cleared first, so an earlier catch of the same kind does not count.
        caught[kind] = false;
        for (int tries = 0; !caught[kind]; tries++) {
            // A serve in progress clears the falling item, so each try waits for the serve to end
            // first.
            Emulator.waitFor("the serve", () -> !flag("dying"), 5000);
            // An item gets at most three drops before the test fails.
            assertTrue("item " + kind, tries < 3);
            // The item drops at the paddle's x, 30 px above it, falling at 91 px, so it lands on
            // the paddle.
            play().spawnBullet(kind, paddle().position.x, paddle().position.y - (30 << 12), 0, 91 << 12);
            long end = System.currentTimeMillis() + 2000;
            while (!caught[kind] && System.currentTimeMillis() < end) {
                Emulator.pause(10);
            }
        }
    }

    @Test
    public void itemsFallAreCaughtAndAct() {
        Emulator.boot("--propertiesjad", "src/test/resources/cheat.jad");
        Emulator.bootToMainMenu();
        Emulator.keys('6', '6', '8', '4', '8', '6', '2', '6', Emulator.FIRE);
        Emulator.waitScreen(3);
        Emulator.keys(Emulator.DOWN, Emulator.FIRE);
        Emulator.waitScreen(19);
        Emulator.key(Emulator.RIGHT_SOFT);
        PlayClassicTest.waitStage(47, 0);

        // With the ball resting on the paddle (so none is lost meanwhile): each timed effect.
        int lives = MainCanvas.gameState.getLives();
        catchItem(8);
        assertEquals(lives + 1, MainCanvas.gameState.getLives());
        int width = paddle().size.x;
        catchItem(9);
        assertTrue(paddle().size.x > width);
        catchItem(19);
        catchItem(19);
        // The width is compared with the one measured before item 9 widened the paddle, after two
        // catches of 19.
        assertTrue(paddle().size.x < width);
        // The array is indexed by item kind. A null entry means no timer is checked for that kind
        // in this loop.
        String[] timers = {null, "shieldTimer", "speedBoostTimer", null, "slowMoTimer", "magnetTimer",
            null, null, null, null, "warpTimer", null, "cloakTimer", "jamTimer", null, "slowTimer",
            "flashTimer"};
        // The loop starts at 1: item 0 is fired through the cheat keys below.
        for (int kind = 1; kind < timers.length; kind++) {
            if (timers[kind] != null) {
                catchItem(kind);
                assertTrue(timers[kind], timer(timers[kind]) > 0);
            }
        }
        catchItem(20);
        catchItem(14);
        assertNotEquals(0, timer("steerDirection"));
        Emulator.waitFor("the paddle at the wall", () -> timer("steerDirection") == 0, 2000);

        // Item 6 sends the resting ball homing; 11 then makes it fast.
        catchItem(6);
        assertTrue(timer("homingTimer") > 0);
        assertFalse(flag("introActive"));
        Emulator.waitFor("the ball to move", () -> ball().velocity.length() > 0, 2000);
        catchItem(11);
        // The fast ball moves at 220 px against the normal 139. The + 2048 rounds to the nearest
        // pixel.
        assertEquals("fast ball", 220, ball().velocity.length() + 2048 >> 12);

        // Item 7 turns every brick to its last hit level, 18 every brick solid; each undoes the
        // other first.
        catchItem(7);
        assertTrue(timer("gridTimer") > 0);
        // After item 7, only 3 (the last level), 4 and -1 may remain.
        assertEquals(0, count(0) + count(1) + count(2));
        catchItem(18);
        assertTrue(timer("ghostTimer") > 0);
        // 18 first cleared 7's timer.
        assertEquals(0, timer("gridTimer"));
        assertEquals(0, count(0) + count(1) + count(2) + count(3));

        // Cheat keys: '7' picks item 0 (play holds still), '9' fires it: the bomb ball is armed
        // and the next fire blasts around the ball.
        Emulator.keys('7', '9');
        // The cheat sets item 0's flag directly, with no falling item.
        assertTrue(((boolean[]) field(play(), "eventFlags", null))[0]);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("the blast", () -> !((boolean[]) field(play(), "eventFlags", null))[0], 2000);

        // Item 3: two extra balls; the main ball lost, one takes its place and play goes on.
        catchItem(3);
        assertEquals(2, extraBalls());
        ball().velocity.y = 139 << 12;
        ball().position.y = (Integer) field(play(), "worldHeight", null) + (20 << 12);
        // An extra ball replaces the lost main ball, so the count drops below 2 and no life goes.
        Emulator.waitFor("an extra ball to take over", () -> extraBalls() < 2, 2000);
        assertFalse(flag("dying"));

        // Item 17 is the bomb: the ball is lost whatever extra balls are left, and served again.
        catchItem(17);
        Emulator.waitFor("the serve", () -> flag("introActive") && !flag("dying"), 5000);
        // The bomb clears the extra balls too.
        assertEquals(0, extraBalls());
    }
}
