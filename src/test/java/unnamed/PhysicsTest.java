package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.PlayClassicTest.field;
import static unnamed.PlayClassicTest.play;

import org.junit.Test;

/**
 * Ball rules as PlayScreen uses them: the paddle bounce angle by hit offset, wall bounces and
 * the bottom loss (Body); brick hits, blasts, solids, explosives, scoring and item drops on
 * classic stage 0 (SceneController).
 */
public class PhysicsTest {
    /**
     * Position, speed and radius are in 12-bit fixed point (1 px = 4096). The radius is 4 px.
     */
    static Body ballAt(int x, int y, int vx, int vy) {
        Body ball = new Body();
        ball.setup(x << 12, y << 12, vx << 12, vy << 12, 4 << 12);
        return ball;
    }

    @Test
    public void paddleAndWalls() {
        Body paddle = new Body();
        paddle.shapeType = 3;
        paddle.position.set(160 << 12, 200 << 12);
        paddle.size = new Vec2(64 << 12, 8 << 12);
        paddle.radius = 53 << 12;
        // Centre: straight back up at the same speed; half way out: about 26.5/256 turn (37 deg)
        // off vertical, toward that side.
        Body ball = ballAt(160, 194, 0, 139);
        assertTrue(ball.collidesWith(paddle));
        assertEquals(0, ball.velocity.x >> 12);
        // + binds tighter than >>, so adding 2048 rounds to the nearest pixel: a value just off
        // -139 px still gives -139.
        assertEquals(-139, ball.velocity.y + 2048 >> 12);
        ball = ballAt(144, 194, 0, 139);
        assertTrue(ball.collidesWith(paddle));
        // 84² + 111² ≈ 139², so the bounce keeps the speed and only turns it. The 1.5 px tolerance
        // covers fixed-point rounding.
        assertEquals(-84, ball.velocity.x / 4096f, 1.5f);
        assertEquals(-111, ball.velocity.y / 4096f, 1.5f);
        ball = ballAt(176, 194, 0, 139);
        assertTrue(ball.collidesWith(paddle));
        // This is the mirror of the left hit: the same angle toward the other side.
        assertEquals(84, ball.velocity.x / 4096f, 1.5f);
        // A side or upward hit is reported and leaves the velocity as it is.
        ball = ballAt(126, 200, 100, 0);
        assertTrue(ball.collidesWith(paddle));
        assertEquals(100, ball.velocity.x >> 12);
        assertTrue(ballAt(160, 206, 0, -100).collidesWith(paddle));
        // A direction shorter than one unit (half a unit each way) normalizes to unit length.
        Vec2 slow = new Vec2(2048, 2048);
        slow.normalize();
        // Unit length is 4096, so each equal component becomes 4096 / √2 ≈ 2896. The tolerance of
        // 2 allows for fixed-point rounding.
        assertEquals(2896, slow.x, 2);

        ball = ballAt(2, 100, -100, 50);
        // Wall codes: 1 left, 2 right, 3 top, 4 bottom. Each wall turns the speed component that
        // points at it back, keeping its size (100).
        assertEquals(1, ball.checkWalls(0, 0, 320 << 12, 240 << 12));
        assertEquals(100, ball.velocity.x >> 12);
        ball = ballAt(100, 2, 50, -100);
        assertEquals(3, ball.checkWalls(0, 0, 320 << 12, 240 << 12));
        assertEquals(100, ball.velocity.y >> 12);
        ball = ballAt(317, 100, 100, 50);
        assertEquals(2, ball.checkWalls(0, 0, 320 << 12, 240 << 12));
        // A ball whose edge passes 240 reports 4, the bottom. Its velocity is not checked here.
        assertEquals(4, ballAt(100, 238, 50, 100).checkWalls(0, 0, 320 << 12, 240 << 12));
    }

    @Test
    public void bricksAndScoring() {
        PlayClassicTest.newClassicGame();
        SceneController field = play().playerLogic;
        StageLoader stage = (StageLoader) field(play(), "levelMap", null);
        Body[][] cells = (Body[][]) field(field, "sprites", null);
        // find asks for a brick on either side, so the explosive check below can read index ± 1.
        int[] at = find(stage, 0);
        int[] types = stage.typesOf(at[0]);
        int i = at[1];
        int left = field.bricksLeft;

        // The shield picks the lowest brick whose centre lies over the paddle.
        Body pad = probe(cells[at[0]][i], 1);
        // With a 2x2 px paddle under one brick's centre, only a brick with that centre x can be
        // picked.
        pad.size = new Vec2(2 << 12, 2 << 12);
        field.highlightPaddle(pad);
        assertTrue((Boolean) field(field, "found", null));
        Body picked = cells[(Integer) field(field, "bestRow", null)][(Integer) field(field, "bestCol", null)];
        assertEquals(pad.position.x, picked.position.x + picked.size.x / 2);

        // Hit levels 0-3: each hit steps the brick on for 100, the fourth breaks it.
        for (int level = 1; level <= 4; level++) {
            // Mode 0 is a plain hit. Mode 1, used below, is a blast.
            assertTrue(field.tryAct(probe(cells[at[0]][i], 2), 0));
            assertEquals(level == 4 ? -1 : level, types[i]);
            // The score after n hits is 100 · n: 100, 200, 300, then 400 when the fourth hit
            // breaks the brick.
            assertEquals(100 * level, score());
        }
        assertEquals(left - 1, field.bricksLeft);

        // A blast breaks a level-1 brick outright for 300.
        at = find(stage, 1);
        field.tryAct(probe(cells[at[0]][at[1]], 2), 1);
        assertEquals(-1, stage.typesOf(at[0])[at[1]]);
        // 400 from the four hits plus 300 for the blast gives 700.
        assertEquals(700, score());

        // A solid brick stays, counts no hit and scores nothing.
        at = find(stage, 2);
        // The cell is set to 4 by hand, so a solid brick is tested whatever the stage layout
        // holds.
        stage.typesOf(at[0])[at[1]] = 4;
        // Cleared first, so the check below shows this hit set it.
        field.hazardHit = false;
        assertFalse(field.tryAct(probe(cells[at[0]][at[1]], 2), 0));
        assertEquals(4, stage.typesOf(at[0])[at[1]]);
        assertTrue(field.hazardHit);
        assertEquals(700, score());

        // An explosive (a classic target) breaks itself and its neighbours at once.
        at = find(stage, 5);
        types = stage.typesOf(at[0]);
        field.tryAct(probe(cells[at[0]][at[1]], 2), 0);
        assertEquals(-1, types[at[1]]);
        assertEquals(-1, types[at[1] - 1]);
        assertEquals(-1, types[at[1] + 1]);
        // More than 20 over 700 shows the neighbours scored too, not only the explosive.
        assertTrue(score() > 700 + 20);

        // A blast over the whole field breaks all that is left and items drop.
        Body blast = probe(cells[at[0]][at[1]], 400);
        // A 400 px radius centred 300 px lower reaches every cell of the field.
        blast.position.y += 300 << 12;
        field.tryAct(blast, 1);
        for (int r = 0; r < stage.getActiveCount(); r++) {
            for (int t : stage.typesOf(r)) {
                // Only broken (-1) and solid (4) cells may remain: blasts do not break solids.
                assertTrue(t == -1 || t == 4);
            }
        }
        boolean dropped = false;
        // bulletActive marks the falling items, so any true entry is a drop.
        for (boolean on : (boolean[]) field(play(), "bulletActive", null)) {
            dropped |= on;
        }
        assertTrue(dropped);
    }

    static int score() {
        return (Integer) field(play(), "score", null);
    }

    /** A ball of the given radius at the brick's centre, moving up. */
    static Body probe(Body brick, int radius) {
        Body ball = new Body();
        ball.setup(brick.position.x + brick.size.x / 2, brick.position.y + brick.size.y / 2, 0, -139 << 12,
                radius << 12);
        return ball;
    }

    /** Row and index of the first brick of the type with a brick either side of it. */
    static int[] find(StageLoader stage, int type) {
        for (int r = 0; r < stage.getActiveCount(); r++) {
            int[] types = stage.typesOf(r);
            for (int i = 1; i < types.length - 1; i++) {
                if (types[i] == type && types[i - 1] >= 0 && types[i + 1] >= 0) {
                    return new int[]{r, i};
                }
            }
        }
        throw new AssertionError("no brick of type " + type);
    }
}
