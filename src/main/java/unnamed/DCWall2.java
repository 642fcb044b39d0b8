/*
 * Runs start-up and then forwards the game loop to one MenuDriver scene. tick performs a six-step
 * loading sequence, one step per call, and after that ticks the scene; paint, onPointer and onKey
 * also go to that scene. During loading, paint shows a bar for the load steps (0 to 50 percent)
 * and input is ignored. Afterwards the scene's own progress fills 50 to 100 percent until it
 * reports -1, and then a GameScreen3 logo may be shown before the scene paints. While
 * GameScreen3.paused is set, tick does nothing at all.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DCWall2 extends AppMidlet implements SceneListener {

    /**
     * Built during load step 3, it becomes nextScene only when loading finishes, so nothing ticks
     * or paints it before then.
     */
    private MenuDriver pendingScene;
    private MenuDriver currentScene;
    private MenuDriver nextScene;
    /**
     * loaded and loading split start-up into three phases: neither set (the first tick only sets
     * up the step counter), loading (one step per tick) and loaded (the scene ticks).
     */
    private boolean loaded;
    private boolean loading;
    private int stepCount;
    private int step;
    /**
     * Last progress read from the scene. Once the scene reports -1 it is no longer read, so the
     * value stays -1 and paint stops drawing the bar.
     */
    private int progress;
    private TextStyle normalText;
    private TextStyle highlightText;
    private TextStyle dimText;

    public final void tick(int delta) {
        if (GameScreen3.paused) {
            return;
        }
        if (!loaded) {
            // The first tick only arms the step counter and returns. Steps 0 to 5 run on the next
            // six ticks, and a seventh tick finishes loading.
            if (!loading) {
                stepCount = 6;
                step = 0;
                loading = true;
                return;
            }
            if (step < stepCount) {
                switch (step) {
                    case 0:
                        ResourceLoader.init();
                        break;
                    case 1:
                        initFonts();
                        break;
                    case 2: {
                        Animation[] groupA = ResourceLoader.loadBounds(new int[]{
                            0x20007, 0x20009, 0x20008});
                        Animation[] groupB = ResourceLoader.loadBounds(new int[]{
                            0x2000A, 0x2000C, 0x2000B});
                        MenuList.setSpriteBars(new Sprite(groupA, true),
                                new Sprite(groupB, true));
                        Animation[] groupC = ResourceLoader.loadBounds(new int[]{
                            0x2000D, 0x2000E});
                        Animation[] groupD = ResourceLoader.loadBounds(new int[]{
                            0x2000F, 0x20010});
                        MenuList.setMarkerSprites(new Sprite(groupC, true),
                                new Sprite(groupD, true));
                        break;
                    }
                    // Passes in the text styles made by step 1, so this step has to come after it.
                    case 3:
                        pendingScene = new MenuDriver(0x10000,
                                new MainCanvas(this, normalText, highlightText, dimText));
                        break;
                    case 4: {
                        // Records are 11 bytes (1+4+1+4+1) and are read until the buffer ends. An
                        // image id of -1 stores a null image; otherwise the flag picks
                        // ResourceLoader or GameScreen to load it.
                        byte[] bytes = GameScreen.loadResource(1376261);
                        // each record: kind, key, bitmap flag, image id, extra byte
                        for (int pos = 0; pos < bytes.length;) {
                            byte kind = bytes[pos++];
                            int key = MenuDriver.readInt(bytes, pos);
                            pos += 4;
                            boolean isBitmap = bytes[pos++] == 1;
                            int id = MenuDriver.readInt(bytes, pos);
                            pos += 4;
                            byte extra = bytes[pos++];
                            Image image = null;
                            if (id != -1) {
                                if (isBitmap) {
                                    image = ResourceLoader.loadImage(id);
                                } else {
                                    image = GameScreen.loadImage(id);
                                }
                            }
                            GameScreen.putResource(kind, key, image, extra);
                        }
                        break;
                    }
                    case 5:
                        // pendingCount() is read again on every pass, so as loadStep lowers the
                        // count, fewer steps than the starting count take place.
                        for (int i = 0; i < ResourceLoader.pendingCount(); i++) {
                            ResourceLoader.loadStep();
                        }
                        break;
                }
                step++;
            } else {
                loaded = true;
                loading = false;
                nextScene = pendingScene;
                onLoaded();
            }
            // Called on every loading tick, including the one that finishes loading, but not on
            // the arming tick or once loaded.
            GameScreen3.loadResources();
            return;
        }
        if (nextScene != currentScene) {
            currentScene = nextScene;
        }
        if (currentScene != null) {
            currentScene.tick(delta);
            if (progress != -1) {
                progress = currentScene.getProgress();
            }
        }
    }

    /**
     * Builds the three text styles from small proportional MIDP fonts, the normal style plain and
     * the other two bold, and hands them to MenuList. If TextStyle throws IOException, the styles
     * not yet assigned stay null and MenuList does not receive them.
     */
    private void initFonts() {
        try {
            Font nplain = Font.getFont(32, 0, 8);
            Font plain = Font.getFont(32, 1, 8);
            normalText = new TextStyle(nplain, 0, 0xFFFFFFFF);
            highlightText = new TextStyle(plain, 0x00FFFF00, 0x00000000);
            dimText = new TextStyle(plain, 0x00CCCCCC, 0x00000000);
            MenuList.setGlobalFonts(normalText, normalText, highlightText,
                    dimText);
        } catch (IOException e) {
        }
    }

    public final void paint(Graphics g) {
        // Load steps fill the first half of the bar: step 3 of 6 gives 3*50/6 = 25 percent.
        if (loading) {
            drawProgress(g, (step * 50) / stepCount);
            return;
        }
        if (currentScene != null) {
            if (progress != -1) {
                // Scene progress 0..100 fills the second half: 60 maps to 50 + 30 = 80.
                drawProgress(g, 50 + (progress >> 1));
                return;
            }
            // The logo is painted in place of the scene each frame until logoDone; the flag is
            // then cleared, so the scene paints from the next frame on.
            if (GameScreen3.loaded) {
                GameScreen3.paintLogo(g);
                if (GameScreen3.logoDone) {
                    GameScreen3.loaded = false;
                }
                return;
            }
            currentScene.paint(g);
        }
    }

    public final void onPointer(int x, int y) {
        if (loading) {
            return;
        }
        if (currentScene != null) {
            currentScene.onPointer(x, y);
        }
    }

    public final void onKey(int key) {
        if (loading) {
            return;
        }
        if (currentScene != null) {
            // Only keys 1 and 5 reach the scene; every other key is dropped.
            if (key == 1) {
                currentScene.onLeftKey();
            } else if (key == 5) {
                currentScene.onRightKey();
            }
        }
    }

    /**
     * Clears a 320x240 area to white, centres a grey 201x6 bar at (59, 117), then draws a black
     * fill that is pct percent of its width: 50 gives 201*50/100 = 100 pixels.
     */
    private static void drawProgress(Graphics g, int pct) {
        g.setColor(0x00FFFFFF);
        g.fillRect(0, 0, 320, 240);
        final int barW = 201;
        final int barH = Math.max(6, 5);
        final int cx = (320 - barW) >> 1;
        final int cy = (240 - barH) >> 1;
        final int fillW = (pct * barW) / 100;
        g.setColor(0x00AAAAAA);
        g.fillRect(cx, cy, barW, barH);
        g.setColor(0 & 0xFFFFFF);
        g.fillRect(cx, cy, fillW, barH);
    }
}
