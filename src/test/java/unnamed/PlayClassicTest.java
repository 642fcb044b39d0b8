package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Classic play from the main menu: paddle and launch, the in-game menu, the stages in order with
 * the timed ones, stage 4 behind the classic unlock, a life lost, the boss won by its core, and the
 * finished game back at the main menu.
 */
public class PlayClassicTest {
    static PlayScreen play() {
        return MainCanvas.playScreen;
    }

    /** Reads (value == null) or sets a private field of the object the game made. */
    static Object field(Object of, String name, Object value) {
        try {
            Field f = of.getClass().getDeclaredField(name);
            f.setAccessible(true);
            // null means read, so this helper can never set a field to null.
            if (value != null) {
                f.set(of, value);
            }
            return f.get(of);
        } catch (ReflectiveOperationException e) {
            // Wrapping the checked exception makes a renamed field fail the test at once.
            throw new RuntimeException(e);
        }
    }

    static boolean flag(String name) {
        return (Boolean) field(play(), name, null);
    }

    static Body ball() {
        return (Body) field(play(), "playerActor", null);
    }

    static Body paddle() {
        return (Body) field(play(), "ship", null);
    }

    /** Waits for a stage to be playing on the given screen, with no menu or message box up. */
    static void waitStage(int screen, int stage) {
        // focusIndex == -1 means no menu or box has focus. The 15 s wait covers loading and the
        // intro.
        Emulator.waitFor("stage " + stage, () -> MenuDriver.selectedIndex == screen
                && MenuDriver.focusIndex == -1 && play().started && !flag("finished")
                && MainCanvas.gameState.stageIndex == stage, 15000);
    }

    /** Classic: main menu item "classic", "new game", tips off. */
    static void newClassicGame() {
        Emulator.bootToMainMenu();
        Emulator.keys(Emulator.DOWN, Emulator.FIRE);
        Emulator.waitScreen(3);
        Emulator.keys(Emulator.DOWN, Emulator.FIRE);
        Emulator.waitScreen(19);
        Emulator.key(Emulator.RIGHT_SOFT);
        waitStage(47, 0);
    }

    /** Clears the field the way the cheat does, then skips the tally and confirms it. */
    static void clearAndConfirm(int next) {
        // Variant 3 (the boss) runs on alternateLogic. Every other variant runs on playerLogic.
        if (play().variant == 3) {
            play().alternateLogic.completeLevel();
        } else {
            play().playerLogic.completeLevel();
        }
        Emulator.waitFor("the tally", () -> flag("inMenu"), 5000);
        // Fire steps through the tally until the index reaches next. The loop also stops when the
        // game ends instead.
        while (MainCanvas.gameState.stageIndex < next && !flag("gameEnding")) {
            Emulator.key(Emulator.FIRE);
        }
    }

    @Test
    public void classicStagesInOrder() {
        newClassicGame();
        assertTrue(MainCanvas.gameState.classicMode);
        assertEquals(0, play().variant);
        assertEquals(3, MainCanvas.gameState.getLives());

        // Steering: the paddle moves right and the resting ball rides on it; fire launches it up.
        int x = paddle().position.x;
        GameScreen.instance.keyPressed(Emulator.RIGHT);
        Emulator.pause(300);
        GameScreen.instance.keyReleased(Emulator.RIGHT);
        Emulator.pause(100);
        assertTrue(paddle().position.x > x);
        // A resting ball is held at the paddle's x, so moving the paddle carries it along.
        assertEquals(paddle().position.x, ball().position.x);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("the launch", () -> ball().velocity.y < 0, 2000);

        // The right soft key opens the in-game menu 16; back resumes the same stage unchanged.
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitScreen(16);
        Emulator.key(Emulator.RIGHT_SOFT);
        waitStage(47, 0);
        // introActive stays false, so the ball launched before the menu is still in play.
        assertFalse(flag("introActive"));

        clearAndConfirm(1);
        waitStage(47, 1);
        clearAndConfirm(2);
        waitStage(47, 2);
        assertEquals(4, play().variant);

        // Its fields: a ball rising past the attracting one bends toward it, past the repelling
        // one away from it.
        Spring[] fields = (Spring[]) field(play().playerLogic, "springs", null);
        assertEquals(0, fields[0].mode);
        assertTrue(bend(fields[0]) > 0);
        assertEquals(1, fields[1].mode);
        assertTrue(bend(fields[1]) < 0);

        // Variant 4: the time runs out (60 s shortened) once the ball is in play; the stage is
        // played again after the end screen.
        Emulator.key(Emulator.FIRE);
        // A tiny limit makes the time run out at once. It is set after fire because the time runs
        // only once the ball is in play.
        field(play(), "timeLimit", 100);
        Emulator.waitFor("time up", () -> flag("gameEnding"), 3000);
        assertEquals(1, field(play(), "endReason", null));
        // This shortens the end screen so the replay comes within the wait.
        field(play(), "endTimer", 1);
        Emulator.waitFor("the replay", () -> !flag("gameEnding"), 5000);
        // A time-out replays the stage, so the index stays at 2.
        waitStage(47, 2);
        clearAndConfirm(3);

        // Stage 4 is behind the classic unlock (its purchase is PurchaseTest's): granted here.
        GameScreen3.unlockedSecond = true;
        waitStage(47, 3);

        // The boss: the core takes no hit while a unit stands; breaking every unit, then the
        // core twice, wins.
        assertEquals(3, play().variant);
        Board board = play().alternateLogic;
        Body[] units = (Body[]) field(board, "units", null);
        int[][] cells = (int[][]) field(board, "cells", null);
        hit(board, units[0]);
        assertEquals(2, cells[0][3]);
        for (int i = 1; i < units.length; i++) {
            // Four hits break each unit.
            for (int h = 0; h < 4; h++) {
                hit(board, units[i]);
            }
        }
        hit(board, units[0]);
        hit(board, units[0]);
        // The core may fall a step after the second hit, hence the wait.
        Emulator.waitFor("the core to fall", board::isComplete, 2000);
        Emulator.waitFor("the tally", () -> flag("inMenu"), 5000);
        while (MainCanvas.gameState.stageIndex < 4) {
            Emulator.key(Emulator.FIRE);
        }

        // Variant 7: the 30 s bonus ends as a win when its time is up.
        waitStage(47, 4);
        assertEquals(7, play().variant);
        Emulator.key(Emulator.FIRE);
        field(play(), "timeLimit", 100);
        Emulator.waitFor("the bonus tally", () -> flag("inMenu"), 5000);
        // A bonus time-up ends in the tally, not on the end screen.
        assertFalse(flag("gameEnding"));
        while (MainCanvas.gameState.stageIndex < 5) {
            Emulator.key(Emulator.FIRE);
        }

        // Bought, a ball lost off the bottom costs a life and the ball is served again.
        waitStage(47, 5);
        Emulator.key(Emulator.FIRE);
        int bottom = (Integer) field(play(), "worldHeight", null);
        ball().velocity.y = 139 << 12;
        // The ball is placed 20 px under the bottom edge and falling, so the next step counts it
        // as lost.
        ball().position.y = bottom + (20 << 12);
        // 3 lives at the start, minus this one, leaves 2.
        Emulator.waitFor("the life to go", () -> MapState.classicLives == 2, 5000);
        Emulator.waitFor("the serve", () -> flag("introActive") && !flag("dying"), 5000);

        // Stage 6's switches: the ball on the first shows the hidden entry 1, and the switch is spent.
        SceneController scene = play().playerLogic;
        boolean[] shown = (boolean[]) field(scene, "rowVisible", null);
        assertFalse(shown[1]);
        Body button = ((Body[]) field(scene, "hitSwitches", null))[0];
        Body ball = new Body();
        ball.setup(button.position.x + button.size.x / 2, button.position.y + button.size.y / 2, 0, 139 << 12,
                1 << 12);
        scene.toggleSwitch(ball);
        assertTrue(shown[1]);
        // Flag 0 clears once the switch is used, so it cannot act again.
        assertFalse(((StageLoader) field(play(), "levelMap", null)).getFlags()[0]);

        clearAndConfirm(6);
        waitStage(47, 6);
        clearAndConfirm(7);
        waitStage(47, 7);

        // The last stage ends the game (reason 3, with the score); then the main menu, from which
        // classic opens its menu (no stage 9 of 8 picked) and a new game starts at stage 1.
        clearAndConfirm(8);
        Emulator.waitFor("game complete", () -> flag("gameEnding"), 5000);
        assertEquals(3, field(play(), "endReason", null));
        Emulator.key(Emulator.FIRE);
        Emulator.waitScreen(0);
        // The index stays at 8, past the last stage (0-7). A new game must start from 0, not from
        // 8.
        assertEquals(8, MainCanvas.gameState.stageIndex);
        Emulator.key(Emulator.FIRE);
        Emulator.waitScreen(3);
        Emulator.keys(Emulator.DOWN, Emulator.FIRE);
        waitStage(47, 0);
    }

    /** Sideways speed a field gives a ball rising 30 px left of its centre in one 13 ms step. */
    static int bend(Spring spring) {
        Body ball = new Body();
        ball.setup(spring.anchor.x - (30 << 12), spring.anchor.y, 0, -139 << 12, 4 << 12);
        play().playerLogic.applyTerrain(ball, 13);
        return ball.velocity.x;
    }

    /** A small ball at the unit's centre, falling: Board takes one hit from it. */
    static void hit(Board board, Body unit) {
        Body probe = new Body();
        probe.setup(unit.position.x + unit.size.x / 2, unit.position.y + unit.size.y / 2, 0, 139 << 12,
                1 << 12);
        board.onCollide(probe);
    }
}
