package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.PlayClassicTest.field;
import static unnamed.PlayClassicTest.flag;
import static unnamed.PlayClassicTest.play;

import org.junit.Test;

/**
 * Story world 0 from a new game: the intro, targets that unlock and win the start node, the
 * purchase at the trial edge, a life lost, the door's collectible, the lift, the boss, the bonus
 * stage and the world-complete screen leading to world 1.
 */
public class PlayStoryTest {
    static MapState story() {
        return MainCanvas.gameState;
    }

    /** From the start: main menu, story, new game, up to the first-time tips prompt (18). */
    static void newStory() {
        Emulator.bootToMainMenu();
        Emulator.key(Emulator.FIRE);
        Emulator.waitScreen(2);
        Emulator.keys(Emulator.DOWN, Emulator.FIRE);
        Emulator.waitScreen(18);
    }

    static void waitPlay(int variant) {
        // Screen 43 is story play. The remaining checks are the same as in waitStage.
        Emulator.waitFor("variant " + variant, () -> MenuDriver.selectedIndex == 43
                && MenuDriver.focusIndex == -1 && play().started && !flag("finished")
                && play().variant == variant, 15000);
    }

    /** Fire on the tally, the end screen and the tip panel until done (never in play). */
    static void confirm(java.util.function.BooleanSupplier done) {
        Emulator.waitFor("the tally", () -> flag("inMenu") || flag("gameEnding"), 5000);
        while (!done.getAsBoolean()) {
            int screen = MenuDriver.selectedIndex;
            // Fire is sent only on screen 45, or on 43 while the tally or end screen is up. It is
            // never sent during play, where fire launches the ball.
            if (MenuDriver.focusIndex == -1
                    && (screen == 45 || screen == 43 && (flag("inMenu") || flag("gameEnding")))) {
                Emulator.key(Emulator.FIRE);
            }
            Emulator.pause(100);
        }
    }

    static void toMap() {
        confirm(() -> MenuDriver.selectedIndex == 40 && MenuDriver.focusIndex == -1);
    }

    /** A map step from the goal node, then fire to play the node reached. */
    static void step(char key, int x, int y) {
        Emulator.key(key);
        // Waiting for the cursor first makes fire play the node just reached, not the one left.
        Emulator.waitFor("the cursor at " + x + "," + y, () -> (Integer) field(story(), "playerX", null) == x
                && (Integer) field(story(), "playerY", null) == y, 3000);
        Emulator.key(Emulator.FIRE);
    }

    static void clear() {
        if (play().variant == 3) {
            play().alternateLogic.completeLevel();
        } else {
            play().playerLogic.completeLevel();
        }
    }

    @Test
    public void storyWorldZero() {
        newStory();
        // The right soft key on the tips prompt (18) starts without tips.
        Emulator.key(Emulator.RIGHT_SOFT);

        // The intro, a bonus stage with item odds 0: its whole field broken at once drops no
        // item and wins.
        waitPlay(7);
        assertTrue(story().titleMode);
        Body blast = new Body();
        // Centred 1000 px down with a 1000 px radius, the blast covers the whole field at once.
        blast.setup(160 << 12, 1000 << 12, 0, -139 << 12, 1000 << 12);
        play().playerLogic.tryAct(blast, 1);
        assertEquals(0, play().playerLogic.bricksLeft);
        // The intro's item odds are 0, so nothing falls.
        for (boolean falling : (boolean[]) field(play(), "bulletActive", null)) {
            assertFalse(falling);
        }
        confirm(() -> MenuDriver.selectedIndex == 43 && play().variant == 1 && !flag("inMenu"));

        // The start node: a target holds until enough bricks are gone; the last target wins.
        waitPlay(1);
        SceneController field = play().playerLogic;
        StageLoader stage = (StageLoader) field(play(), "levelMap", null);
        Body[][] cells = (Body[][]) field(field, "sprites", null);
        int[] target = PhysicsTest.find(stage, 6);
        // A blast leaves target 6 standing while bricksLeft is above targetThreshold.
        field.tryAct(PhysicsTest.probe(cells[target[0]][target[1]], 2), 1);
        assertEquals(6, stage.typesOf(target[0])[target[1]]);
        // Plain bricks (types 0-3) are broken only until bricksLeft reaches targetThreshold.
        for (int r = 0; r < stage.getActiveCount() && field.bricksLeft > field.targetThreshold; r++) {
            for (int i = 0; i < cells[r].length && field.bricksLeft > field.targetThreshold; i++) {
                if (stage.typesOf(r)[i] >= 0 && stage.typesOf(r)[i] <= 3) {
                    field.tryAct(PhysicsTest.probe(cells[r][i], 2), 1);
                }
            }
        }
        for (int r = 0; r < stage.getActiveCount(); r++) {
            for (int i = 0; i < cells[r].length; i++) {
                if (stage.typesOf(r)[i] == 6) {
                    // Not complete before each target breaks, so only the last target wins.
                    assertFalse(field.isLevelComplete());
                    field.tryAct(PhysicsTest.probe(cells[r][i], 2), 0);
                }
            }
        }
        assertTrue(field.isLevelComplete());
        // The tally adds the stage's score to the story score.
        int total = story().getScore() + PhysicsTest.score();
        toMap();
        assertEquals(total, story().getScore());

        // Past the trial's first node the story is bought through the game.
        step('8', 1, 4);
        // Node (1,4) is past the trial, and its fee page sets GameScreen3.paused.
        Emulator.waitFor("the fee page", () -> GameScreen3.paused, 3000);
        PurchaseTest.buy();
        assertTrue(GameScreen3.unlockedFirst);
        // After the purchase the map (40) returns, and fire plays the node.
        Emulator.waitScreen(40);
        Emulator.key(Emulator.FIRE);
        waitPlay(1);

        // Bought, a lost ball costs a story life.
        int lives = story().getLives();
        Emulator.key(Emulator.FIRE);
        PlayClassicTest.ball().velocity.y = 139 << 12;
        PlayClassicTest.ball().position.y = (Integer) field(play(), "worldHeight", null) + (20 << 12);
        // A story life goes here, not a classic one.
        Emulator.waitFor("the life to go", () -> story().getLives() == lives - 1, 5000);
        Emulator.waitFor("the serve", () -> flag("introActive") && !flag("dying"), 5000);
        clear();
        toMap();

        // The door holds collectible 1: its tally offers the collection list, then it is kept.
        step('8', 1, 5);
        waitPlay(2);
        clear();
        // menuMode is up when the tally offers the collection list.
        confirm(() -> flag("menuMode"));
        Emulator.key(Emulator.FIRE);
        Emulator.waitScreen(40);
        assertTrue(story().collected[1]);

        // Its slot holds the ball until fire sends it off at the normal speed.
        step('8', 1, 6);
        waitPlay(1);
        Emulator.key(Emulator.FIRE);
        Vec2 slot = ((Vec2[]) field(play().playerLogic, "hitPositions", null))[0];
        Body ball = PlayClassicTest.ball();
        // Placed 2 px left of the slot, the ball is pulled to slot.x and stopped.
        ball.position.set(slot.x - (2 << 12), slot.y);
        Emulator.waitFor("the slot to hold the ball", () -> ball.velocity.length() == 0
                && ball.position.x == slot.x, 2000);
        // Unchanged y after 300 ms shows the ball is held, not falling.
        Emulator.pause(300);
        assertEquals(slot.y, ball.position.y);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("the release", () -> ball.velocity.length() > 0, 2000);
        assertEquals(139, ball.velocity.length() + 2048 >> 12);
        clear();
        toMap();

        // The lift: a 60 s stage, cleared in time, rides up the shaft to (2,3).
        step('6', 2, 6);
        waitPlay(4);
        clear();
        toMap();
        // Riding the lift moves the cursor from y 6 to 3.
        assertEquals(3, field(story(), "playerY", null));

        // The boss node, then the world's bonus stage, then world complete and on to world 1.
        step('6', 3, 3);
        waitPlay(3);
        clear();
        confirm(() -> MenuDriver.selectedIndex == 43 && play().variant == 7 && !flag("finished"));
        assertTrue(story().titleMode);
        clear();
        confirm(() -> flag("gameEnding"));
        // endReason 4 is world complete, against 1 for a time-out and 3 for game complete.
        assertEquals(4, field(play(), "endReason", null));
        confirm(() -> MenuDriver.selectedIndex == 43 && !flag("finished"));
        // Confirming the world-complete screen leads into world 1.
        assertEquals(1, story().levelIndex);
    }
}
