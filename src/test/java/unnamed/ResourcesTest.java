package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The resource layer on the packs as booted: the sprite player's rules, the bitmap queue and the
 * 12-bit sine. Ids: 131092 debris (16x16, 3 frames of 100 ms), 0x20007 a menu arrow (12x8),
 * 131419 score digits (10x14, pivot bottom left, frames drawing bitmap 131077).
 */
public class ResourcesTest {
    @Test
    public void spritesBitmapsAndSine() {
        Emulator.bootToMenu(17);

        // one-shot: ends on its last frame; setFrame(n) seeks to frame n; setTime(end) skips
        Sprite2 once = new Sprite2(ResourceLoader.load(131092), false);
        assertEquals(3, once.getFrameCount());
        assertEquals(300, once.getDuration());
        once.update(299);
        assertFalse(once.isFinished());
        once.update(1);
        assertTrue(once.isFinished());
        once.setFrame(2);
        once.update(99);
        assertFalse(once.isFinished());
        once.update(1);
        assertTrue(once.isFinished());
        once.setRange(1, 1, true);
        assertEquals(100, once.getDuration());
        assertFalse(once.isFinished());
        once.setTime(100 + once.getDuration());
        assertTrue(once.isFinished());

        // looping never finishes, over the whole animation or a range
        Sprite2 loop = new Sprite2(ResourceLoader.load(131092), true);
        loop.update(100000);
        assertFalse(loop.isFinished());
        loop.setRange(0, 1, true);
        loop.update(12345);
        assertFalse(loop.isFinished());

        // animation selection over a set with an empty (-1) slot, as Board's set has
        Sprite2 set = new Sprite2(ResourceLoader.loadBounds(new int[] {0x20007, -1, 131092}), true);
        assertEquals(12, set.getWidth());
        set.setFrame(2, 1, true);
        assertEquals(2, set.getFrame());
        assertEquals(16, set.getWidth());
        set.update(300);
        assertTrue(set.isFinished());
        set.setFrame(1, -1, true);
        assertEquals(1, set.getFrame());
        Image image = Image.createImage(40, 40);
        Graphics g = image.getGraphics();
        set.paint(g, 20, 20);

        // frames naming a bitmap queue it once; loadStep decodes it for getImage
        assertEquals(0, ResourceLoader.pendingCount());
        Sprite2 digits = new Sprite2(ResourceLoader.load(131419), false);
        assertEquals(1, ResourceLoader.pendingCount());
        ResourceLoader.loadStep();
        assertEquals(0, ResourceLoader.pendingCount());
        assertEquals(14, ResourceLoader.getImage(131077).image.getHeight());
        ResourceLoader.load(131419);
        assertEquals(0, ResourceLoader.pendingCount());
        digits.setFrame(7);
        assertEquals(14, digits.getFrameBounds(0).getHeight());
        g.setColor(0);
        g.fillRect(0, 0, 40, 40);
        digits.paint(g, 20, 30);
        int[] column = new int[18];
        image.getRGB(column, 0, 1, 20, 14, 1, 18);
        assertEquals(0, column[1] & 0xFFFFFF);
        assertEquals(0xFFFFFF, column[2] & 0xFFFFFF);
        assertEquals(0xFFFFFF, column[15] & 0xFFFFFF);
        assertEquals(0, column[16] & 0xFFFFFF);

        // 12-bit sine: 0x10000 is a full turn
        assertEquals(0, ResourceLoader.sin(0));
        assertEquals(4096, ResourceLoader.cos(0));
        assertEquals(4096, ResourceLoader.sin(0x4000));
        assertEquals(-4096, ResourceLoader.cos(0x8000));
        assertEquals(-4096, ResourceLoader.sin(-0x4000));
        assertEquals(2048, ResourceLoader.sin(0x10000 / 12), 4);
        assertEquals(3547, ResourceLoader.cos(0x10000 / 12), 4);
    }
}
