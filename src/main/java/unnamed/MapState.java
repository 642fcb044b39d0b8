/*
 * Runs a grid map of level cells that the player walks between. handleKey builds the grid from
 * level data in staged calls, and update moves the player from key or touch input, pans the camera
 * and plays a slide transition before a cell is entered. paint draws the result. Each grid cell
 * tiles[y][x] holds a cell type, a completed flag, a resource id, a palette variant and an item
 * index, and tileData holds each cell's offsets. getTileInfo and getTileData hand these out for
 * the player's cell, unless classic or title mode sends them to their own arrays. When update
 * returns 1, endSession marks the cell done, moves the goal or save point, or switches mode, and
 * save and load must keep the same field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class MapState {
    /**
     * Bits set on press and cleared on release by handleKeyUp, using the same flag values as
     * heldKeys.
     */
    private int keyFlags = 0;
    /** 按键状态 */
    private int heldKeys = 0;
    /** 触摸X坐标位置 */
    private int touchX =0 ;
    /** 角色X坐标 */
    private int playerX=0;
    /** 角色Y坐标 */
    private int playerY=0;

    /**
     * Last key delivered with event type 3. update treats 0 as "enter cell" and 13 as an exit
     * request (returns 2); resetKeys puts it back to -1.
     */
    private int firstKey = -1;
    /** 移动冷却时间 */
    private int moveCooldown =0;

    /** 地图列数 */
    private int mapWidth=0;
    /** 地图行数 */
    private int mapHeight=0;
    /** 瓦片宽度 */
    private int tileWidth=0;
    /** 瓦片高度 */
    private int tileHeight=0;

    /**
     * Screen-space offset of the map, negative when the map is scrolled left; clampCamera keeps it
     * within one tile of the map edge.
     */
    private int cameraX=0;
    /** 场景 Y轴坐标 */
    private int cameraY=0;

    /**
     * Thirteen map sprites, indexed by paint's cell-type switch. Index 4 is the player, and 11 and
     * 12 are the horizontal and vertical transition strips.
     */
    private Sprite[] tileSprites;
    /**
     * Seventeen goal markers; updateCorner picks one from which neighbours of the goal cell can be
     * entered.
     */
    private Sprite[] cornerSprites;

    private int cornerIndex;
    /**
     * Per cell: [0] type (0 empty, 1 level or start, 2 door, 3 boss, 4 lift top, 5 lift bottom, 6
     * lift shaft), [1] completed flag, [2] resource id, [3] palette variant, [4] door item index.
     */
    public int[][][] tiles;
    /**
     * Offsets array per cell, filled only for level and start cells and returned by getTileData
     * for the player's cell.
     */
    private int[][][] tileData;

    /** 目标X轴坐标*/
    private int goalX;
    /** 目标 Y轴坐标 */
    private int goalY;
    /** 可保存X轴坐标*/
    public int savedX;
    /** 可保存Y轴坐标*/
    public int savedY;
    
    private boolean inTransition =false;
    /**
     * Milliseconds since the entry slide began; update finishes the slide once it passes 400.
     */
    private int transitionTimer=0;
    /**
     * Direction of the last step: 0 up, 1 down, 2 left, 3 right. paint uses it to choose which way
     * the slide moves.
     */
    private int facing;

    /**
     * Four palette values for normal mode. paint passes the first two to the background gradient,
     * and getRect hands out all four.
     */
    private int[] renderRect;
    private int[] altRect;
    
    private MainCanvas canvas;

    /**
     * Picks both the level data (modulo its length) and the palette group (modulo 4).
     */
    public int levelIndex;
    
    public boolean saveRequested;
    public boolean loaded;
    public boolean justMoved;
    public boolean titleMode;
    /**
     * Cell-style array returned by getTileInfo in title mode: [0] is 7 and [2] is a resource id
     * set by initStartSprites.
     */
    private int[] menuRect;
    public boolean startScreen;
    /** 普通模式生命数 */
    private int stateCode;
    private int normalScore;
    private ChunkReader reader;
    private MapLoader mapLoader;
    private LayerTable levelLoader;
    public boolean classicMode;
    /**
     * Cell-style array returned by getTileInfo in classic mode: [0] stage type, [2] stage value,
     * [3] random palette variant, all filled by pickStage.
     */
    private int[] menuView;
    /** 经典模式关卡下标 */
    public int stageIndex;
    
    /**
     * Static, so it is shared by every instance. save, addLife, isGameOver and initClassic keep
     * GameScreen3.classicModeLives in step with it.
     */
    public static int classicLives;
    public int classicScore;
    /**
     * Extra values of a type-1 classic stage (entries after the first two), returned by
     * getTileData in classic mode; it is null for other stage types.
     */
    private int[] rectW;
    /**
     * Completed flags read by load before the grid exists, one per non-empty cell in row-major
     * order; stage 6 applies them and then drops the array.
     */
    private int[] savedTiles;
    /**
     * Indexed by a door's item value (tiles[..][..][4]); set when such a door is completed in
     * endSession.
     */
    public boolean[] collected;

    /**
     * Once set by requestSave, update accepts any in-bounds step, including onto empty cells.
     */
    private boolean forceMove;
    /**
     * Milliseconds until message 8 is shown; reset() arms it at 1000.
     */
    private int idleTimer;
    private boolean pendingSound;
    public int lastStage;
    public int lastLevel;

    /**
     * The arrays must exist before clearState runs, because clearState loops over collected and
     * canvas.messageShown.
     */
    public MapState(MainCanvas canvas) {
        this.canvas = canvas;
        menuRect = new int[5];
        menuView = new int[5];
        collected = new boolean[GameData.levelNameIds.length];
        renderRect = new int[4];
        altRect = new int[4];
        clearState();
        initClassic();
    }

    /**
     * Returns 10 while the map is unloaded or its sprites have been released, and 0 once paint and
     * update can run.
     */
    public final int getState() {
        return (!loaded || tileSprites == null) ? 10 : 0;
    }

    /**
     * Staged loading driven by type: 1 and 2 build the sprite sets when key is 40, 3 makes the
     * reader (or on the start screen ends loading), 4 drops the map loader, 5 builds the level
     * loader, 6 builds the tile grid. Each later stage reads what an earlier one left, so the
     * order matters.
     */
    public final void handleKey(int key, int type) {
        // The sprite sets are built only on their own stage, with key 40, and only if not already
        // present. This lets releaseSprites followed by a replay of stages 1 and 2 rebuild them
        // even after the map is loaded.
        if (type != 0) {
            if (type==1 && tileSprites == null && key == 40) {
                this.tileSprites = new Sprite[13];
                this.tileSprites[0] = new Sprite(ResourceLoader.load(131188), false);
                this.tileSprites[1] = new Sprite(ResourceLoader.load(196637), false);
                this.tileSprites[2] = new Sprite(ResourceLoader.load(131289), false);
                this.tileSprites[3] = new Sprite(ResourceLoader.load(131302), false);
                this.tileSprites[4] = new Sprite(ResourceLoader.load(196662), false);
                this.tileSprites[5] = new Sprite(ResourceLoader.load(131464), false);
                this.tileSprites[6] = new Sprite(ResourceLoader.load(131498), false);
                this.tileSprites[7] = new Sprite(ResourceLoader.load(196689), false);
                this.tileSprites[8] = new Sprite(ResourceLoader.load(196728), false);
                this.tileSprites[9] = new Sprite(ResourceLoader.load(196729), false);
                this.tileSprites[10] = new Sprite(ResourceLoader.load(131314), false);
                this.tileSprites[11] = new Sprite(ResourceLoader.load(131315), false);
                this.tileSprites[12] = new Sprite(ResourceLoader.load(131476), false);
            } else if (type == 2 && this.cornerSprites == null && key == 40) {
                this.cornerSprites = new Sprite[17];
                this.cornerSprites[0] = new Sprite(ResourceLoader.load(196758), false);
                this.cornerSprites[1] = new Sprite(ResourceLoader.load(196761), false);
                this.cornerSprites[2] = new Sprite(ResourceLoader.load(196764), false);
                this.cornerSprites[3] = new Sprite(ResourceLoader.load(196762), false);
                this.cornerSprites[4] = new Sprite(ResourceLoader.load(196756), false);
                this.cornerSprites[5] = new Sprite(ResourceLoader.load(196765), false);
                this.cornerSprites[6] = new Sprite(ResourceLoader.load(196755), false);
                this.cornerSprites[7] = new Sprite(ResourceLoader.load(196753), false);
                this.cornerSprites[8] = new Sprite(ResourceLoader.load(196763), false);
                this.cornerSprites[9] = new Sprite(ResourceLoader.load(196759), false);
                this.cornerSprites[10] = new Sprite(ResourceLoader.load(196748), false);
                this.cornerSprites[11] = new Sprite(ResourceLoader.load(196751), false);
                this.cornerSprites[12] = new Sprite(ResourceLoader.load(196749), false);
                this.cornerSprites[13] = new Sprite(ResourceLoader.load(196750), false);
                this.cornerSprites[14] = new Sprite(ResourceLoader.load(196760), false);
                this.cornerSprites[15] = new Sprite(ResourceLoader.load(196752), false);
                this.cornerSprites[16] = new Sprite(ResourceLoader.load(196766), false);
            }
        }
        // Once the map is loaded, the later stages are no-ops until endSession clears loaded.
        if (loaded) {
            return;
        }
        // The start screen needs no grid: only stage 3 matters, and it fills menuRect and finishes
        // loading.
        if (startScreen) {
            if (type != 3) {
                return;
            }
            initStartSprites();
            loaded = true;
            return;
        }
        if (type == 3) {
            reader = new ChunkReader();
            return;
        }
        if (type == 4) {
            mapLoader = null;
            return;
        }
        if (type == 5) {
            // Consumes the reader made in stage 3; the modulo wraps levelIndex, so with 4 entries
            // level 5 uses entry 1.
            levelLoader = new LayerTable(GameData.levelData[levelIndex % GameData.levelData.length], reader, null);
            mapLoader = null;
            reader = null;
        }
        if (type == 6) {
            facing = 0;
            // Only the first entry's level supplies the grid size and cells.
            Level mapEntry = levelLoader.getEntries()[0].getLevel();
            mapWidth = mapEntry.getColumns();
            mapHeight = mapEntry.getRows();
            tileWidth = mapEntry.getTileWidth();
            tileHeight = mapEntry.getTileHeight();
            tiles = new int[mapHeight][mapWidth][5];
            tileData = new int[mapHeight][mapWidth][];
            for (int y = 0; y < mapHeight; y++) {
                for (int x = 0; x < mapWidth; x++) {
                    this.tiles[y][x][0] = 0;
                    this.tiles[y][x][1] = 0;
                }
            }
            Variant[] sections = mapEntry.getSections();
            for (int s = 0; s < sections.length; s++) {
                switch (sections[s].getTag()) {
                    case 0: {
                        StartCell start = sections[s].getStartCell();
                        int tileX = start.getPosition()[0];
                        int tileY = start.getPosition()[1];
                        tiles[tileY][tileX][0] = 1;
                        tiles[tileY][tileX][2] = GameData.resourceIds[start.getFlag()];
                        tileData[tileY][tileX] = start.getOffsets();
                        // 第一个起点作为角色初始位置
                        if (playerX < 0) {
                            playerX = tileX;
                            playerY = tileY;
                            savedX = playerX;
                            savedY = playerY;
                            goalX = playerX;
                            goalY = playerY;
                        }
                    }
                    break;
                    case 1: {
                        LevelCell level = sections[s].getLevelCell();
                        int levelX = level.getPosition()[0];
                        int levelY = level.getPosition()[1];
                        tiles[levelY][levelX][0] = 1;
                        tiles[levelY][levelX][2] = GameData.resourceIds[level.getFlag()];
                        tileData[levelY][levelX] = level.getOffsets();
                    }
                    break;
                    case 2: {
                        DoorCell doorEntry = sections[s].getDoorCell();
                        int doorX = doorEntry.getPosition()[0];
                        int doorY = doorEntry.getPosition()[1];
                        tiles[doorY][doorX][0] = 2;
                        tiles[doorY][doorX][2] = GameData.resourceIds[doorEntry.getFlag()];
                        tiles[doorY][doorX][4] = doorEntry.getItem();
                    }
                    break;
                    case 3: {
                        BossCell boss = sections[s].getBossCell();
                        int bossX = boss.getPosition()[0];
                        int bossY = boss.getPosition()[1];
                        tiles[bossY][bossX][0] = 3;
                        tiles[bossY][bossX][2] = boss.getFlag();
                    }
                    break;
                    case 4: {
                        LiftCell lift = sections[s].getLiftCell();
                        int topX = lift.getTop()[0];
                        int topY = lift.getTop()[1];
                        int botX = lift.getBottom()[0];
                        int botY = lift.getBottom()[1];
                        tiles[topY][topX][0] = 4;
                        tiles[botY][botX][0] = 5;
                        // The top cell must have the larger row index; rows strictly between get
                        // shaft type 6. For example, top row 7 and bottom row 4 mark rows 6 and 5.
                        for (int y = topY - 1; y > botY; y--) {
                            tiles[y][topX][0] = 6;
                        }
                        tiles[topY][topX][2] = GameData.resourceIds[lift.getFlag()];
                    }
                    break;
                    default:
                        break;
                }
            }
            // Relies on save having written the flags in the same row-major order over the same
            // non-empty cells, so each saved byte lands on the cell it came from.
            if (savedTiles != null) {
                int index = 0;
                for (int y = 0; y < mapHeight; y++) {
                    for (int x = 0; x < mapWidth; x++) {
                        if (tiles[y][x][0] != 0) {
                            this.tiles[y][x][1] = savedTiles[index++];
                        }
                    }
                }
            }
            savedTiles = null;
            for (int y = 0; y < mapHeight; y++) {
                for (int x = 0; x < mapWidth; x++) {
                    // Enterable level, door and lift-top cells get a random palette row, applied
                    // later when the slide into them ends.
                    if (tiles[y][x][0] == 1 || tiles[y][x][0] == 2 || tiles[y][x][0] == 4) {
                        tiles[y][x][3] = randomInt(GameData.palettes[levelIndex % 4].length);
                    }
                }
            }
            // Forces variant 0 under the player so the cell matches the background just set from
            // row 0 below.
            tiles[playerY][playerX][3] = 0;
            renderRect[0] = GameData.palettes[levelIndex % 4][0][0];
            renderRect[1] = GameData.palettes[levelIndex % 4][0][1];
            renderRect[2] = GameData.palettes[levelIndex % 4][0][2];
            renderRect[3] = GameData.palettes[levelIndex % 4][0][3];
            initStartSprites();
            updateCorner();
            loaded = true;
        }
    }
    
    public final void handleKeyUp(int key, int type) {
        // Type 0 is a press and type 1 a release; type 3 only records the key for update.
        if (type != 0 && type != 1) {
            if (type == 3) {
                firstKey = key;
            }
        } else {
            int flag = 0;
            // The digit keys map to the direction bits that update reads: 4 up, 1 left, 2 right, 8
            // down, and 16 for confirm.
            switch (GameScreen.mapKeyCode(key)) {
                case 50: flag = 4; break;
                case 52: flag = 1; break;
                case 54: flag = 2; break;
                case 56: flag = 8; break;
                case 53: flag = 16; break;
            }
            if (type != 0) { 
            	keyFlags &= ~flag;
            } else {
            	keyFlags |= flag;
            	heldKeys |= flag;
            }
        }
    }
    
    private void resetKeys() {
        firstKey = -1;
        keyFlags = 0;
        heldKeys = 0;
        touchX = -1;
    }

    /**
     * Refreshes the soft keys for the current cell; soft key 0 is left out while the player stands
     * on a lift bottom (type 5).
     */
    public final void render() {
        GameScreen.clearSoftKeys();
        if (tiles[playerY][playerX][0] != 5) {
        	GameScreen.setSoftKey(0, 0);
        }
        GameScreen.setSoftKey(13, 0);
    }
    
    /**
     * Needs tileSprites to be loaded. It clears input and any pan or slide, rewinds every map
     * sprite and arms the 1000 ms idle message.
     */
    public final void reset() {
        resetKeys();
        inTransition = false;
        moveCooldown = 0;
        for (int i = 0; i < tileSprites.length; i++) {
            tileSprites[i].setFrame(0);
        }
        idleTimer = 1000;
    }
    
    private void initStartSprites() {
        menuRect[0] = 7;
        if(startScreen==true){
            // The start screen has no level loader yet, so a fixed resource id is used instead of
            // the loader's version.
            menuRect[2] = 1310932;
        }else{
            menuRect[2] = GameData.resourceIds[levelLoader.getVersion()];
        }
        menuRect[3] = 0;
    }
    
    /**
     * Fills menuView, rectW and altRect for classic stage stageIndex. Row layout: [0] stage type,
     * [1] value, and for type 1 any further entries. The palette group is stageIndex % 4, and a
     * random row of it becomes altRect.
     */
    public final void pickStage() {
        rectW = null;
        int stageType = GameData.classicStages[stageIndex][0];
        menuView[0] = stageType;
        int flags;
        if (stageType != 3) {
            menuView[2] = GameData.classicStages[stageIndex][1];
            if (stageType == 1) {
                rectW = new int[GameData.classicStages[stageIndex].length - 2];
                for (int j = 0; j < rectW.length; j++) {
                    rectW[j] = GameData.classicStages[stageIndex][j + 2];
                }
            }
        } else {
            menuView[2] = GameData.classicStages[stageIndex][1];
        }
        flags = stageIndex % 4;
        int pick = randomInt(GameData.palettes[flags].length);
        menuView[3]=pick;
        altRect[0] = GameData.palettes[flags][pick][0];
        altRect[1] = GameData.palettes[flags][pick][1];
        altRect[2] = GameData.palettes[flags][pick][2];
        altRect[3] = GameData.palettes[flags][pick][3];
    }
    
    /**
     * Runs one frame and returns 0 to stay, 1 when the entry slide has finished, or 2 on key 13.
     * Input is gathered between frames by handleKeyUp, and resetKeys consumes it at the end.
     */
    public final int update(int elapsed) {
        if (idleTimer > 0) {
            idleTimer -= elapsed;
            if (idleTimer <= 0) {
                // Message 8 always fires when the timer runs out; message 7 follows once after
                // resetProgress has set pendingSound.
                canvas.showMessage(8);
                if (pendingSound) {
                    canvas.showMessage(7);
                    pendingSound = false;
                }
            }
        }
        if (!inTransition) {
            int currentPlayer = tiles[playerY][playerX][0];
            boolean touchTransition = false;
            if (touchX >= 0) {
                int dat2 = cameraX + playerX * tileWidth;
                int datb= cameraY + playerY * tileHeight;
                if (touchX > dat2 && touchX < (dat2 + tileWidth) && datb < 0 &&0< (datb + tileHeight)) {
                    touchTransition = true;
                }
            }
            // Entering starts only from a level, door, lift-top or boss cell, so pressing confirm
            // on a lift bottom or shaft does nothing.
            if ((firstKey == 0 || (heldKeys & 16) != 0 || touchTransition)
                    && (currentPlayer == 1 || currentPlayer == 2 || currentPlayer == 4 || currentPlayer == 3)) {
                transitionTimer = 0;
                tileSprites[11].setFrame(0);
                tileSprites[12].setFrame(0);
                inTransition = true;
                touchX = -1;
            }            
            if (firstKey == 13) {
                return 2;
            }

            if (moveCooldown <= 0) {
                int nextX = playerX;
                int nextY = playerY;
                // Holds the step direction in facing's codes: 0 up, 1 down, 2 left, 3 right.
                int originalX = 0;
                if (touchX >= 0) {
                    // Touch targets are measured against the goal cell, not the player, so a tap
                    // reaches only the goal itself or one of its four neighbours.
                    int ddx = cameraX + goalX * tileWidth;
                    int ddy = cameraY + goalY * tileHeight;
                    if (touchX > ddx && touchX < ddx + tileWidth && ddy < 0 && 0 < ddy + tileHeight) {
                        nextX = goalX;
                        nextY = goalY;
                        if (playerX > nextX) {
                            originalX = 2;
                        } else if (playerX < nextX) {
                            originalX = 3;
                        } else if (playerY > nextY) {
                            originalX = 0;
                        } else if (playerY < nextY) {
                            originalX = 1;
                        }
                    } else if (touchX > ddx && touchX < ddx + tileWidth) {
                        if (0 > ddy - tileHeight && ddy > 0) {
                            nextX = goalX;
                            nextY = goalY - 1;
                            originalX = 0;
                        } else if (0 > ddy + tileHeight && 0 < ddy + tileHeight * 2) {
                            nextX = goalX;
                            nextY = goalY + 1;
                            originalX = 1;
                        }
                    } else if (ddy < 0 && 0 < ddy + tileHeight) {
                        if (touchX > ddx - tileWidth && touchX < ddx) {
                            nextX = goalX - 1;
                            nextY = goalY;
                            originalX = 2;
                        } else if (touchX > ddx + tileWidth && touchX < ddx + tileWidth * 2) {
                            nextX = goalX + 1;
                            nextY = goalY;
                            originalX = 3;
                        }
                    }
                } else if ((heldKeys & 4) != 0) {
                    nextY--;
                    originalX = 0;
                } else if ((heldKeys & 8) != 0) {
                    nextY++;
                    originalX = 1;
                } else if ((heldKeys & 1) != 0) {
                    nextX--;
                    originalX = 2;
                } else if ((heldKeys & 2) != 0) {
                    nextX++;
                    originalX = 3;
                }
                // Acceptance rule: a step back onto the goal always succeeds, and a step onto an
                // enterable cell succeeds only from the goal or by touch, unless forceMove is set.
                // For example, once off the goal, the keys can only bring the player back to it.
                if (nextX != playerX || nextY != playerY) {
                    if (nextX >= 0 && nextX < mapWidth && nextY >= 0 && nextY < mapHeight) {
                        int mapPW = mapWidth * tileWidth;
                        int mapPH = mapHeight * tileHeight;
                        int nextTile = tiles[nextY][nextX][0];
                        if (nextX == goalX && nextY == goalY
                                || (playerX == goalX && playerY == goalY || touchX >= 0)
                                && (nextTile == 1
                                || nextTile == 2
                                || nextTile == 4
                                || nextTile == 3)
                                || forceMove
                        ) {
                            playerX = nextX;
                            playerY = nextY;
                            this.facing = originalX;
                            render();
                            if (nextTile == 2) {
                                canvas.showMessage(9);
                            } else if (nextTile == 4) {
                                canvas.showMessage(10);
                            } else if (nextTile == 3) {
                                canvas.showMessage(11);
                            }
                        } else if (cameraX < 0 && originalX == 2
                                || -cameraX + 320 < mapPW && originalX == 3
                                || cameraY < 0 && originalX == 0
                                || -cameraY + 240 < mapPH && originalX == 1) {
                            moveCooldown = 1000;
                        }
                    }
                }
                // Centres the player's tile: with 32-pixel tiles and playerX 5, cameraX = -(160 -
                // (160 - 16)) = -16, which clampCamera may then adjust.
                cameraX = -(playerX * tileWidth - (160 - (tileWidth >> 1)));
                cameraY = -(playerY * tileHeight - (120 - (tileHeight >> 1)));
                clampCamera();
            }
            if (moveCooldown > 0) {
                // Each held key moves the view one tile and re-arms the 1000 ms window, so panning
                // lasts as long as keys keep arriving.
                if ((heldKeys & 4) != 0) { //上
                    cameraY += tileHeight;
                    moveCooldown = 1000;
                } else if ((heldKeys & 8) != 0) {
                    cameraY -= tileHeight;
                    moveCooldown = 1000;
                } else if ((heldKeys & 1) != 0) {
                    cameraX += tileWidth;
                    moveCooldown = 1000;
                } else if ((heldKeys & 2) != 0) {
                    cameraX -= tileWidth;
                    moveCooldown = 1000;
                }
                clampCamera();
                moveCooldown -= elapsed;
            }
        } else {
            transitionTimer += elapsed;
            tileSprites[11].update(elapsed);
            tileSprites[12].update(elapsed);
            // After 400 ms the background switches to the entered cell's palette: the exit palette
            // for a boss, otherwise the cell's variant row. The method then returns 1 without
            // clearing input.
            if (transitionTimer > 400) {
                if (tiles[playerY][playerX][0] == 3) {
                    renderRect[0] = GameData.exitPalettes[levelIndex % 4][0];
                    renderRect[1] = GameData.exitPalettes[levelIndex % 4][1];
                    renderRect[2] = GameData.exitPalettes[levelIndex % 4][2];
                    renderRect[3] = GameData.exitPalettes[levelIndex % 4][3];
                } else {
                    int tileVar = tiles[playerY][playerX][3];
                    renderRect[0] = GameData.palettes[levelIndex % 4][tileVar][0];
                    renderRect[1] = GameData.palettes[levelIndex % 4][tileVar][1];
                    renderRect[2] = GameData.palettes[levelIndex % 4][tileVar][2];
                    renderRect[3] = GameData.palettes[levelIndex % 4][tileVar][3];
                }
                return 1;
            }
        }
        // Sprites that have played through are held on their last frame instead of looping.
        for (int i = 0; i < tileSprites.length; i++) {
            tileSprites[i].update(elapsed);
            if (tileSprites[i].isFinished()) {
                tileSprites[i].setFrame(tileSprites[i].getFrameCount() - 1);
            }
        }
        resetKeys();
        return 0;
    }
    
    /**
     * A map no wider than 320 (or no taller than 240) is centred, so 256 pixels wide gives cameraX
     * 32. Larger maps may scroll one tile past each edge: with 32-pixel tiles and a 640-pixel map,
     * cameraX stays within -352..32.
     */
    private void clampCamera() {
        int mapPW = mapWidth * tileWidth;
        int mapPH = mapHeight * tileHeight;
        if (mapPW <= 320) {
            cameraX = (320 - mapPW) >> 1;
        } else if (cameraX > tileWidth) {
            cameraX = tileWidth;
        } else if (cameraX < -(mapPW - 320 + tileWidth)) {
            cameraX = -(mapPW - 320 + tileWidth);
        }
        if (mapPH <= 240) {
            cameraY = (240 - mapPH) >> 1;
        } else if (cameraY > tileHeight) {
            cameraY = tileHeight;
        } else if (cameraY < -(mapPH - 240 + tileHeight)) {
            cameraY = -(mapPH - 240 + tileHeight);
        }
    }
    
    /**
     * Needs both sprite sets and the grid. Positions add half a tile to the camera offset, and the
     * same offsets place the goal marker and the player.
     */
    public final void paint(Graphics g) {
        MenuList.drawGradient(g, 0, 0, 320, 240, renderRect[0], renderRect[1], 1);
        if (inTransition) {
            canvas.fillOverlay(16777215, transitionTimer, 400, g);
        }
        int drawOffX = cameraX + (tileWidth >> 1);
        int drawOffY = cameraY + (tileHeight >> 1);
        for (int y = 0; y < mapHeight; y++) {
            for (int x = 0; x < mapWidth; x++) {
                int sprIdx = 0;
                int posX = drawOffX + x * tileWidth;
                int posY = drawOffY + y * tileHeight;
                if (inTransition) {
                    // The slide moves every cell up to 240 pixels in 400 ms, so at 200 ms the
                    // offset is 120. A vertical step uses sprite 12 and a horizontal one sprite
                    // 11, in place of every cell.
                    int offset = 240 * transitionTimer / 400;
                    if (facing == 0) {
                        sprIdx = 12;
                        posY += offset;
                    } else if (facing == 1) {
                        sprIdx = 12;
                        posY -= offset;
                    } else if (facing == 2) {
                        sprIdx = 11;
                        posX += offset;
                    } else if (facing == 3) {
                        sprIdx = 11;
                        posX -= offset;
                    }
                } else {
                    switch (tiles[y][x][0]) {
                        case 0: sprIdx = 10; break;
                        case 1:
                            // A completed level cell uses sprite 6; a door shows completed (9),
                            // holding an item (8) or plain (7).
                            if (tiles[y][x][1] == 1) {
                                sprIdx = 6;
                            } else {
                                sprIdx = 5;
                            }
                            break;
                        case 2:
                            if (tiles[y][x][1] == 1) {
                                sprIdx = 9;
                            } else if (tiles[y][x][4] > 0) {
                                sprIdx = 8;
                            } else {
                                sprIdx = 7;
                            }
                            break;
                        case 3: sprIdx = 0; break;
                        case 4: sprIdx = 1; break;
                        case 5: sprIdx = 2; break;
                        case 6: sprIdx = 3; break;
                    }
                }
                this.tileSprites[sprIdx].paint(g, posX, posY);
            }
        }        
        if (!inTransition) {
            this.cornerSprites[cornerIndex].paint(g, drawOffX + goalX * tileWidth, drawOffY + goalY * tileHeight);
            this.tileSprites[4].paint(g, drawOffX + playerX * tileWidth, drawOffY + playerY * tileHeight);
        }
    }
    
    /**
     * Outside classic and title mode this returns the player's live cell array, so writes by the
     * caller change the grid.
     */
    public final int[] getTileInfo() {
    	if (classicMode)    return menuView;
    	if (titleMode)      return menuRect;
    	return tiles[playerY][playerX];
    }
    
    public final int[] getTileData() {
    	if (classicMode)    return rectW;
    	if (titleMode)      return null;
        return tileData[playerY][playerX];
    }
    
    /**
     * Returns the palette group rather than the step direction: stageIndex % 4 in classic mode, 4
     * in title mode, otherwise levelIndex % 4.
     */
    public final int getFacing() {
    	if (classicMode)    return stageIndex % 4;
    	if (titleMode)      return 4;
    	return levelIndex % 4;
    }

    private static final Random rng = new Random();

    /**
     * max must be positive, since a zero divisor throws ArithmeticException; the result is
     * normally within 0..max-1.
     */
    public static final int randomInt(int max) {
        int val = rng.nextInt();
        return Math.abs(val) % max;
    }

    public static final int randomOffset(int max) {
        // The remainder keeps the sign of nextInt(), so the result lies in -4..4.
        return rng.nextInt() % 5;
    }

    /**
     * Called after a cell has been entered. At cell (1,6) the session does not end unless
     * GameScreen3.unlockedFirst is set and selectedItem is not 1.
     */
    public final void endSession() {
        if (playerX == 1 && playerY == 6 && (!GameScreen3.unlockedFirst || GameScreen3.selectedItem == 1)) {
            return;
        }
        if (classicMode) {
            stageIndex++;
            PlayScreen.mainCanvas.onCommand(16);
            return;
        } 
        // Leaving title mode unloads the map. Setting the player to -1 makes stage 6 place it on
        // the next level's first start cell, and levelIndex advances except when leaving the start
        // screen.
        if (titleMode) {
            saveRequested = true;
            justMoved = true;
            titleMode = false;
            loaded = false;
            playerX =-1;
            playerY = -1;
            if (startScreen) {
                startScreen = false;
            }else levelIndex++;
            return;
        }
        int tType = tiles[playerY][playerX][0];
        if (tType == 3) {
            titleMode = true;
        } else if (tType == 4) {
            playerY--;
            while (tiles[playerY][playerX][0] != 5) {
                playerY--;
            }
        } else if (tType == 2) {
            savedX = playerX;
            savedY = playerY;
            if (tiles[playerY][playerX][4] > 0) {
                collected[tiles[playerY][playerX][4]] = true;
            }
        }
        // Marking the cell done and making it the new goal opens its enterable neighbours to free
        // movement.
        tiles[playerY][playerX][1] = 1;
        justMoved = false;
        goalX = playerX;
        goalY = playerY;
        updateCorner();
    }

    /**
     * Restores 3 normal-mode lives and returns player and goal to the last door reached;
     * pendingSound adds message 7 the next time the idle timer runs out.
     */
    public final void resetProgress() {
        stateCode = 3;
        playerX = savedX;
        playerY = savedY;
        goalX = savedX;
        goalY = savedY;
        updateCorner();
        pendingSound = true;
    }

    /**
     * Builds a four-way mask of enterable neighbours of the goal (types 1 to 4) and maps it to a
     * marker index in 0..15. For example, only up and right open gives 7, and all four give 15.
     */
    private void updateCorner() {
        boolean hasUp = false, hasDown = false, hasLeft = false, hasRight = false;
        int t;
        if (goalY > 0) {
            t = tiles[goalY - 1][goalX][0];
            if (t == 1 || t == 2 || t == 4 || t == 3) hasUp = true;
        }
        if (goalY < mapHeight - 1) {
            t = tiles[goalY + 1][goalX][0];
            if (t == 1 || t == 2 || t == 4 || t == 3) hasDown = true;
        }
        if (goalX > 0) {
            t = tiles[goalY][goalX - 1][0];
            if (t == 1 || t == 2 || t == 4 || t == 3) hasLeft = true;
        }
        if (goalX < mapWidth - 1) {
            t = tiles[goalY][goalX + 1][0];
            if (t == 1 || t == 2 || t == 4 || t == 3) hasRight = true;
        }
        if (hasUp) {
            if (hasDown) {
                if (hasLeft) {
                    if (hasRight) cornerIndex = 15; else cornerIndex = 12;
                } else {
                    if (hasRight) cornerIndex = 11; else cornerIndex = 5;
                }
            } else {
                if (hasLeft) {
                    if (hasRight) cornerIndex = 14; else cornerIndex = 8;
                } else {
                    if (hasRight) cornerIndex = 7; else cornerIndex = 1;
                }
            }
        } else if (hasDown) {
            if (hasLeft) {
                if (hasRight) cornerIndex = 13; else cornerIndex = 9;
            } else {
                if (hasRight) cornerIndex = 10; else cornerIndex = 2;
            }
        } else {
            if (hasLeft) {
                if (hasRight) cornerIndex = 6; else cornerIndex = 4;
            } else {
                if (hasRight) cornerIndex = 3; else cornerIndex = 0;
            }
        }
    }

    /**
     * Must read fields in exactly the order save writes them. Single-byte fields come back as
     * 0..255, while playerX and playerY use signed bytes so -1 survives.
     */
    public final void load(DataInputStream stream) throws IOException {
        stateCode = stream.read();
        normalScore = stream.readInt();
        levelIndex = stream.read();
        playerX = stream.readByte();
        playerY = stream.readByte();
        goalX = stream.read();
        goalY = stream.read();
        savedX = stream.read();
        savedY = stream.read();
        saveRequested = stream.readBoolean();
        justMoved = stream.readBoolean();
        titleMode = stream.readBoolean();
        startScreen = stream.readBoolean();
        stageIndex = stream.read();
        classicLives = stream.read();
		// A stored count above 3 in GameScreen3 overrides the lives read from the stream.
		if (GameScreen3.classicModeLives > 3) {
			classicLives = GameScreen3.classicModeLives;
		}
        classicScore = stream.readInt();
        System.out.println("读取经典模式分数：" + classicScore);
        for (int i = 0; i < collected.length; i++) {
            collected[i] = stream.readBoolean();
        }
        for (int i = 0; i < canvas.messageShown.length; i++) {
            canvas.messageShown[i] = stream.readBoolean();
        }
        byte savedCount = stream.readByte();
        // A count of -1 (no map saved) skips this block. If a map is already loaded, the flags are
        // read and discarded so the live grid is kept; otherwise they wait in savedTiles for stage
        // 6.
        if (savedCount > 0) {
            if (loaded) {
                for (int i = 0; i < savedCount; i++) {
                    stream.readByte();
                }
            } else {
                savedTiles = new int[savedCount];
                for (int i = 0; i < savedCount; i++) {
                    savedTiles[i] = stream.readByte();
                }
            }
        }
    }

    /**
     * Writes the fields in load's order, and also pushes classicLives into GameScreen3 and has it
     * save its data. Grid flags are written only when a map is loaded; otherwise -1 is written.
     */
    public final void save(DataOutputStream stream) throws IOException {
        stream.write(stateCode);
        stream.writeInt(normalScore);
        stream.write(levelIndex);
        stream.writeByte(playerX);
        stream.writeByte(playerY);
        stream.write(goalX);
        stream.write(goalY);
        stream.write(savedX);
        stream.write(savedY);
        stream.writeBoolean(saveRequested);
        stream.writeBoolean(justMoved);
        stream.writeBoolean(titleMode);
        stream.writeBoolean(startScreen);
        stream.write(stageIndex);
        stream.write(classicLives);
        stream.writeInt(classicScore);
		GameScreen3.classicModeLives = classicLives;
		GameScreen3.saveData();
        for (int i = 0; i < collected.length; i++) {
            stream.writeBoolean(collected[i]);
        }
        for (int i = 0; i < canvas.messageShown.length; i++) {
            stream.writeBoolean(canvas.messageShown[i]);
        }
        if (tiles == null || !loaded) {
            stream.writeByte(-1);
            return;
        }
        int count = 0;
        for (int y = 0; y < mapHeight; y++) {
            for (int x = 0; x < mapWidth; x++) {
                if (tiles[y][x][0] != 0) count++;
            }
        }
        stream.writeByte(count);
        for (int y = 0; y < mapHeight; y++) {
            for (int x = 0; x < mapWidth; x++) {
                if (tiles[y][x][0] != 0) {
                    stream.writeByte(tiles[y][x][1]);
                }
            }
        }
    }

    /**
     * Fresh game: 5 normal-mode lives, the start screen in title mode, no player position, and no
     * collected items or shown messages.
     */
    public final void clearState() {
        stateCode = 5;
        normalScore = 0;
        levelIndex = 0;
        saveRequested = false;
        justMoved = false;
        titleMode = true;
        startScreen = true;
        lastStage = -1;
        lastLevel = -1;
        loaded = false;
        playerX = -1;
        playerY = -1;
        savedTiles = null;
        for (int i = 0; i < collected.length; i++) {
            collected[i] = false;
        }
        for (int i = 0; i < canvas.messageShown.length; i++) {
            canvas.messageShown[i] = false;
        }
    }

    public final void initClassic() {
        stageIndex = 0;
		// A lives count above 3 carries over only when GameScreen3.unlockedSecond is set;
		// otherwise it goes back to 3, and the mirror is saved.
		classicLives = GameScreen3.unlockedSecond && classicLives > 3 ? classicLives : 3;
		GameScreen3.classicModeLives = classicLives;
		GameScreen3.saveData();
        classicScore = 0;
    }

    public final void commitScore(int points) {
		if (classicMode) {
			classicScore += points;
		} else {
			normalScore += points;
		}
    }

    public final int getScore() {
		if (classicMode) {
			return classicScore;
		} else {
			return normalScore;
		}
    }

    public final int getLives() {
		if (classicMode) {
			return classicLives;
		} else {
			return stateCode;
		}
    }

    /**
     * In classic mode both the static count and the GameScreen3 copy go up, so save and load stay
     * consistent.
     */
    public final void addLife() {
		if (classicMode) {
			classicLives++;
			GameScreen3.classicModeLives++;
		} else {
			stateCode++;
		}
    }

    /**
     * Takes one life and reports whether none are left. In normal mode nothing is taken unless
     * GameScreen3.unlockedFirst is set. In classic mode nothing is taken unless unlockedSecond is
     * set and unlockedThird is not, and reaching zero opens purchase prompt 4, stops the music and
     * returns false.
     */
    public final boolean isGameOver() {
		if (classicMode) {
			if (!GameScreen3.unlockedSecond) return false;
			if (GameScreen3.unlockedThird) return false;
			classicLives--;
			GameScreen3.classicModeLives--;
			if (classicLives == 0 && !GameScreen3.unlockedThird) {
				GameScreen3.unlockedFifth = true;
				GameScreen3.paused = true;
				GameScreen3.purchaseState = 1;
				GameScreen3.showPurchaseInfo(4);
				GameScreen.stopMusic();
				GameScreen3.resetInputSlots();
				return false;
			}
		} else {
			if (!GameScreen3.unlockedFirst) return false;
			stateCode--;
		}
		if (classicMode && classicLives == 0 || !classicMode && stateCode == 0) {
			return true;
		}
		return false;
    }

    /**
     * Clamps levelIndex to the last entry: with 3 bonuses, level 7 reads index 2.
     */
    public final int getBonus() {
        return GameData.levelBonuses[Math.min(levelIndex, GameData.levelBonuses.length - 1)];
    }

    public final int[] getRect() {
		if (classicMode) {
			return altRect;
		} else {
			return renderRect;
		}
    }

    public final void requestSave() {
        forceMove = true;
    }

    /**
     * Releasing and nulling both sets makes getState report 10 until stages 1 and 2 rebuild them;
     * update, reset and paint must not run in between.
     */
    public final void releaseSprites() {
        if (tileSprites != null) {
            for (int i = 0; i < tileSprites.length; i++) {
                tileSprites[i].release();
                tileSprites[i] = null;
            }
            tileSprites = null;
        }
        if (cornerSprites != null) {
            for (int i = 0; i < cornerSprites.length; i++) {
                cornerSprites[i].release();
                cornerSprites[i] = null;
            }
            cornerSprites = null;
        }
    }
}
