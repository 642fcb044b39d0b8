/*
 * Keeps the tile grid of the current stage, with its springs, switches and capture slots. It
 * builds fixed-point bodies from StageLoader data, resolves contacts against them, advances their
 * timers and draws them. loadLayer must load layers 1 to 4 before loadLevel runs, because
 * loadLevel resets frames and sizes switch bodies from misc[2], and update and paint read frames,
 * overlays and tokens without null checks. Tile types live in arrays owned by the stage and are
 * edited in place by tryAct, shieldPulse and the clear methods. bricksLeft and cells count
 * alongside those edits, and isLevelComplete reads them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SceneController {
    /**
     * One body per tile, indexed [row][cell], built by loadLevel; positions and sizes are fixed
     * point with 12 fractional bits, and paint shifts them right by 12 to get pixels.
     */
    private Body[][] sprites;

    /**
     * Tile animations indexed [state][loop][variant]: variants 0 to 3 draw tile types 0 to 3, and
     * variant 3 also plays the break animation timed by breakTimer.
     */
    private Sprite frames[][][];
    /**
     * Drawn for tile types 4 and up as overlays[loop][type - 4]; a type 6 tile shows index 3 once
     * bricksLeft reaches targetThreshold.
     */
    private Sprite overlays[][];
    /**
     * One flash sprite per loop index, shown while a tile's hitFlash is positive and at the start
     * of a row switch for overlay tiles.
     */
    private Sprite tokens[];
    /**
     * paint uses index 0 for mode-0 springs, 1 for mode-1 springs, 2 for an armed switch, 3 for
     * the switch being triggered, 4 for a free slot and 5 for an occupied one.
     */
    public Sprite misc[];

    /**
     * Built by loadLevel from the stage's lift and bomb records; applyTerrain lets each one steer
     * a moving body in turn.
     */
    private Spring springs[];
    /**
     * Capture slots: position, whether a body sits in it, a timer and the speed the captured body
     * had, all indexed alike. The timer counts up while occupied and sets the launch phase, and
     * counts down while free as a recapture block.
     */
    private Vec2[] hitPositions;
    private boolean[] hitOccupied;
    private int[] hitCooldown;
    private int[] hitSpeeds;

    private MapState game;
    private StageLoader stage;
    private PlayScreen gs;

    public int bricksLeft; // 剩餘方塊數
    public int targetThreshold;   // 門檻
    /**
     * Counts the target (type 6) tiles left; breaking one lowers it, and reaching 0 clears the
     * grid. isLevelComplete checks it on non-classic stages.
     */
    private int cells;    // 目標數量

    /**
     * One body per switch record; entries stay null for switches whose flag was false when the
     * level loaded.
     */
    private Body[] hitSwitches;
    private boolean[] rowVisible;   // 各行是否顯示
    /**
     * Index of the switch whose misc[3] animation is playing, or -1; update sets it back to -1
     * when that animation finishes.
     */
    private int activeSwitch;       // 當前播放的開關
    /**
     * Set to 80 on a hit and counted down by update; paint shows the flash while it is positive.
     */
    private int[][] hitFlash;       // 擊中閃效
    /**
     * Set to the break animation's length when a tile becomes -1; paint plays the break while it
     * is positive.
     */
    private int[][] breakTimer;     // 破壞動畫計時
    /**
     * Time into the row switch animation; it runs up from 0 when a row appears and down from the
     * animation's length when it hides.
     */
    private int rowAnimTime;
    private int animRow;            // 正在切換的行

    /**
     * Set once item 8 has been spawned; the shown code never sets it back to false, so the forced
     * drop in addSpring happens at most once per controller.
     */
    private boolean cheatUsed; // 已強制產生道具8
    /**
     * Set by tryAct; nothing in this class clears it, so whoever reads it must reset it.
     */
    public boolean hazardHit; // 擊中類型4方塊時設為true
    /**
     * Scratch objects reused on each call so contact tests do not allocate; their contents matter
     * only within one call.
     */
    private Body tmpObj;
    private Vec2 bestIndex;
    private Vec2 bestPos;
    private Vec2 delta;
    /**
     * Set by highlightPaddle and read by the next shieldPulse, so these three persist between
     * calls.
     */
    private int bestRow, bestCol;
    private boolean found;
    private Vec2 touchPos;
    private Vec2 diff;
    private Vec2 effectPos;

    //--初始化--

    // 載入資源
    public final void loadLayer(int layer) {
        // Each layer index loads one group. Layers 1 to 3 load only when not yet present, and
        // layer 3 also needs classic mode or a screen other than the start screen. Layer 4 builds
        // a new frame grid on every call.
        if (layer == 0) {
            this.removeOne();

        } else if (layer == 1 && this.overlays == null) {
            // The overlay grid takes its shape from Config.overlayCodes, one row per loop index.
            overlays = new Sprite[Config.overlayCodes.length][];
            for (int i = 0; i < overlays.length; i++) {
                overlays[i] = new Sprite[Config.overlayCodes[i].length];
                for (int j = 0; j < overlays[i].length; j++) {
                    overlays[i][j] = new Sprite(ResourceLoader.load(Config.overlayCodes[i][j], true), true);
                }
            }

        } else if (layer == 2 && this.tokens == null) {
            tokens = new Sprite[Config.tokenIds.length];
            for (int i = 0; i < tokens.length; i++) {
                tokens[i] = new Sprite(ResourceLoader.load(Config.tokenIds[i]), true);
            }

        } else if (layer == 3 && this.misc == null
                && (game.classicMode || !game.startScreen)) {
            this.misc = new Sprite[7]; // 共有7种
            this.misc[0] = new Sprite(ResourceLoader.load(131287, true), true);
            this.misc[1] = new Sprite(ResourceLoader.load(131507, true), true);
            this.misc[2] = new Sprite(ResourceLoader.load(131318, true), true);
            this.misc[3] = new Sprite(ResourceLoader.load(131112, true), false);
            this.misc[4] = new Sprite(ResourceLoader.load(131232, true), true);
            this.misc[5] = new Sprite(ResourceLoader.load(131170, true), true);
            this.misc[6] = new Sprite(ResourceLoader.load(196846, true), true);

        } else if (layer == 4) {
            this.frames = new Sprite[4][3][4];
            // The frame set is chosen by the current facing and by the tile style in slot 3 of
            // getTileInfo.
            int kind = game.getFacing();
            int style = game.getTileInfo()[3];
            for (int i = 0; i < 4; i++)
            {
                for (int pos = 0; pos < 3; pos++)
                {
                    for (int frm = 0; frm < 4; frm++)
                    {
                        this.frames[i][pos][frm] = new Sprite(ResourceLoader.load(Config.frameIds[kind][style][i][pos][frm], true), false);
                    }
                }
            }
        }

        // 關卡資料分段載入
        if (layer >= 10) {
            // Indices from 10 up are passed on as stage load steps, so layer 10 runs step 0, layer
            // 11 runs step 1 and so on.
            this.stage.loadStep(layer - 10);
        }
    }

    // 釋放方塊動畫
    private void removeOne() {
        // An empty first frame means the grid was never filled, so only the reference is dropped
        // and nothing is released.
        if (this.frames == null || this.frames[0][0][0] == null) {
            this.frames = null;
            return;
        }

        for (int i = 0; i < 4; i++) {
            for (int pos = 0; pos < 3; pos++) {
                for (int frm = 0; frm < 4; frm++) {
                    // Each sprite is released before its slot is cleared, so its resources are
                    // freed rather than left to the garbage collector.
                    this.frames[i][pos][frm].release();
                    this.frames[i][pos][frm] = null;
                }
            }
        }

        this.frames = null;
    }

    /**
     * Only the scratch vectors are allocated here; the grid, sprites and slots come later from
     * loadLayer and loadLevel.
     */
    SceneController(MapState g, StageLoader st, PlayScreen s) {
        this.game = g;
        this.stage = st;
        this.gs = s;
        this.touchPos = new Vec2();
        this.diff = new Vec2();
        this.effectPos = new Vec2();
        this.tmpObj = new Body();
        this.cheatUsed = false;
        this.bestIndex = new Vec2();
        this.bestPos = new Vec2();
        this.delta = new Vec2();
    }

    //--交互操作--

    // 資料歸零
    public final void resetTimer() {
        // Zeroes the time since the last breakable hit, which laserReady compares against 10000.
        this.hitTimer = 0;
    }

    // 載入關卡地圖資料
    public final void loadLevel() {

        // Per row, one tile body plus flash and break timers are sized to the row's cell count.
        // Positions come from grid coordinates times that row's cell size.
        int rows = this.stage.getActiveCount();
        this.sprites = new Body[rows][];
        this.hitFlash = new int[rows][];
        this.breakTimer = new int[rows][];
        for (int zz = 0; zz < rows; zz++) {
            int cols = this.stage.getCellCount(zz);
            this.sprites[zz] = new Body[cols];
            this.hitFlash[zz] = new int[cols];
            this.breakTimer[zz] = new int[cols];

            // Coordinates are in cells: a tile at (3, 2) with 16 by 8 pixel cells lands at pixel
            // (48, 16), stored as 48 << 12 and 16 << 12.
            int[][] cor = this.stage.getCoords(zz);
            int n = this.stage.getLoop(zz);
            int w = this.stage.getCellWidth(n);
            int h = this.stage.getCellHeight(n);
            for (int i = 0; i < cols; i++) {
                this.sprites[zz][i] = new Body(
                        new Vec2(cor[i][0] * w << 12, cor[i][1] * h << 12),
                        new Vec2(0, 0),
                        new Vec2(w << 12, h << 12));
            }
        }

        // 初期化
        for (int i = 0; i < 4; i++) {
            for (int pos = 0; pos < 3; pos++) {
                for (int frm = 0; frm < 4; frm++) {
                    this.frames[i][pos][frm].setFrame(0);
                }
            }
        }

        // bricksLeft starts from the stage's scaled count, and cells from its target count.
        this.bricksLeft = this.stage.getScaledCount();
        this.cells = this.stage.getTargetCount();
        // targetThreshold is the percentage threshold of remaining tiles. For example, 40 tiles with a
        // bonus of 25 gives 10. Once bricksLeft falls to targetThreshold or below, type 6 target tiles
        // become breakable.
        this.targetThreshold = (this.bricksLeft * game.getBonus()) / 100;
        BytePair[] slots = this.stage.getTiles();
        SizeHeader[] lifts = this.stage.getSprites();
        OffsetHeader[] bombs = this.stage.getFrames();
        ByteHeader[] switches = this.stage.getAnimations();
        // Lifts fill the first part of springs with mode 0 and bombs follow with mode 1. paint
        // relies on the mode to choose misc[0] or misc[1].
        this.springs = new Spring[lifts.length + bombs.length];
        // n runs on across both loops, so bombs take the indices right after the last lift.
        int n = 0;
        for (int i = 0; i < lifts.length; i++) {
            byte[] pos = lifts[i].getPosition();
            // Spring positions and widths use the cell size of loop 0, while the length is taken
            // as stored without scaling by cell size.
            int px = pos[0] * this.stage.getCellWidth(0);              // 圖片左上
            int py = pos[1] * this.stage.getCellHeight(0);             // 圖片左上
            int px2 = lifts[i].getWidth() * this.stage.getCellWidth(0);
            short py2 = lifts[i].getLength();
            this.springs[n++] = new Spring(
                    new Vec2(px << 12, py << 12),     // 左上
                    px2 << 12,              // 宽度
                    py2 << 12,              // 长度
                    0);
        }
        for (int i = 0; i < bombs.length; i++) {
            byte[] pos = bombs[i].getPosition();
            int px = pos[0] * this.stage.getCellWidth(0);              // 圖片左上
            int py = pos[1] * this.stage.getCellHeight(0);             // 圖片左上
            int px2 = bombs[i].getWidth() * this.stage.getCellWidth(0);
            short py2 = bombs[i].getLength();
            this.springs[n++] = new Spring(
                    new Vec2(px << 12, py << 12),     // 左上
                    px2 << 12,              // 宽度
                    py2 << 12,              // 长度
                    1);
        }
        this.hitSwitches = new Body[switches.length];
        // Switch bodies take their size from misc[2], so layer 3 must already be loaded.
        int cellWidth = this.stage.getCellWidth(0);
        int cellHeight = this.stage.getCellHeight(0);
        boolean[] switchStates = this.stage.getFlags();
        for (int i = 0; i < this.hitSwitches.length; i++) {
            if (switchStates[i] == true) {
                byte[] pos = switches[i].getPosition();
                this.hitSwitches[i] = new Body(
                        new Vec2(pos[0] * cellWidth << 12, pos[1] * cellHeight << 12),
                        new Vec2(0, 0),
                        new Vec2(this.misc[2].getWidth() << 12,
                                this.misc[2].getHeight() << 12));
            }
        }

        // 各行預設顯示，由開關設定初始狀態
        this.rowVisible = new boolean[rows];
        for (int i = 0; i < this.rowVisible.length; i++) {
            this.rowVisible[i] = true;
        }
        // Each armed switch sets the initial visibility of the row given by getKind; a later
        // switch on the same row overrides an earlier one.
        for (int i = 0; i < switches.length; i++) {
            if (switchStates[i]) {
                this.rowVisible[switches[i].getKind()] = switches[i].isEnabled();
            }
        }
        // -1 marks no switch animating and no row being switched.
        this.activeSwitch = -1;
        this.animRow = -1;

        this.hitPositions = new Vec2[slots.length];
        this.hitOccupied = new boolean[slots.length];
        this.hitCooldown = new int[slots.length];
        this.hitSpeeds = new int[slots.length];

        // Slot positions use loop 0's cell size; every slot starts free with a zero timer and zero
        // speed.
        for (int i = 0; i < this.hitPositions.length; i++) {
            byte[] pos = slots[i].getPosition();
            int px = pos[0] * this.stage.getCellWidth(0);
            int py = pos[1] * this.stage.getCellHeight(0);

            this.hitPositions[i] = new Vec2(px << 12, py << 12);
            this.hitOccupied[i] = false;
            this.hitCooldown[i] = 0;
            this.hitSpeeds[i] = 0;
        }
        this.hitTimer = 0;
    }

    // 產生道具
    private void addSpring(Vec2 p) {
        // Weighted pick over 21 odds: i is drawn from randomInt(1000), then each weight is
        // subtracted until i falls below one. With odds 100 and 50 and i = 120, slot 0 fails and
        // leaves i = 20, then slot 1 is picked.
        int i = MapState.randomInt(1000);
        int[] num = this.stage.getItemOdds();

        int user = -1;
        // Item 8 is forced once when the stage gives it positive odds and targetThreshold is under
        // 10.
        if (num[8] > 0 && !cheatUsed && this.targetThreshold < 10) {
            user = 8;
            cheatUsed = true;
        } else {
            for (int j = 0; j < 5 + 16; j++) {
                // An item that is already active still has its weight subtracted, so the walk
                // moves on instead of choosing it. If i is never below a weight, no item spawns.
                if (i < num[j] && !this.gs.isItemActive(j) && num[j] > 0) {
                    user = j;
                    break;
                } else {
                    i -= num[j];
                }
            }
        }

        if (user >= 0) {
            if (user == 8) {
                cheatUsed = true;
            }
            this.effectPos.set(0, 0x5b000);

            this.gs.spawnBullet(user, p.x, p.y, this.effectPos.x, this.effectPos.y);
        }
    }

    // 找出寬度範圍內最下方的方塊
    public final void highlightPaddle(Body obj) {
        // Horizontal extent of obj, taken as half its width on each side of its position.
        int left = obj.position.x - (obj.size.x >> 1);
        int right = obj.position.x + (obj.size.x >> 1);

        this.found = false;
        this.bestRow = 0;
        this.bestCol = 0;
        int rows = this.stage.getActiveCount();
        for (int zz = 0; zz < rows; zz++) {
            if (this.rowVisible[zz]) {
                int[] cells = this.stage.typesOf(zz);
                for (int i = 0; i < cells.length; i++) {
                    // Empty (-1) and type 4 tiles are never picked.
                    if (cells[i] == -1 || cells[i] == 4) {
                        continue;
                    }
                    int centerX = this.sprites[zz][i].position.x + (this.sprites[zz][i].size.x >> 1);
                    if (centerX > left &&
                            centerX < right) {
                        if (!this.found) {
                            this.bestRow = zz;
                            this.bestCol = i;
                            this.found = true;
                        } else if (this.sprites[this.bestRow][this.bestCol].position.y < this.sprites[zz][i].position.y) {
                            this.bestRow = zz;
                            this.bestCol = i;
                        }
                    }
                }
            }
        }
        if (this.found) {
            // 80 is the flash length in time units. paint plays the token animation at time 80
            // minus the remaining flash.
            this.hitFlash[this.bestRow][this.bestCol] = 80;
        }
    }

    // 選擇的物件
    public final void shieldPulse() {
        // This acts on the tile the last highlightPaddle picked. The branches run in sequence on
        // the changing cell value, so each call downgrades the tile by one step: 0→1→2→3→-1. The
        // -1 branch then counts the break.
        if (this.found) {
            int[] cells = this.stage.typesOf(this.bestRow);
            int[] states = this.stage.getStates(this.bestRow);
            int n = this.stage.getLoop(this.bestRow);
            int zz = this.bestRow, i = this.bestCol;

            // Types 4 and 5 get no plain hit effect here; type 5 gets its own effect below.
            if (cells[i] != 4 && cells[i] != 5) {
                this.gs.spawnHitEffect(0,
                        this.sprites[zz][i].position.x,
                        this.sprites[zz][i].position.y, 0, 0);
            }

            if (cells[i] == 3) {
                cells[i] = -1;
                this.gs.addScore(100);
                this.addSpring(this.sprites[zz][i].position);

                // While the grid timer runs, breaking a tile whose grid mark is 4 counts one brick
                // back. The -1 branch below takes it away again, so such a break leaves bricksLeft
                // unchanged.
                if (this.gs.gridTimer != 0 && this.gs.grid[zz][i] == 4) {
                    this.bricksLeft++;
                }
            }
            if (cells[i] == 2) {
                cells[i] = 3;
                this.gs.addScore(100);
                this.addSpring(this.sprites[zz][i].position);

            }
            if (cells[i] == 1) {
                cells[i] = 2;
                this.gs.addScore(100);
                this.addSpring(this.sprites[zz][i].position);
            }
            if (cells[i] == 0) {
                cells[i] = 1;
                this.gs.addScore(100);
                this.addSpring(this.sprites[zz][i].position);
            }

            if (cells[i] == -1) {
                this.bricksLeft--;
                // paint sets the break sprite's time to this countdown, so the variant-3 animation
                // plays from its end back toward zero.
                this.breakTimer[zz][i] = this.frames[states[i]][n][3].getDuration();
            }

            // This check comes after the -1 branch, so breaking a target lowers cells but leaves
            // bricksLeft as it is.
            if (cells[i] == 6 && this.bricksLeft <= this.targetThreshold) {

                this.gs.addScore(100);
                cells[i] = -1;                     // 破坏
                this.cells--;
                // 全部结束
                if (this.cells == 0) {
                    this.clearAllBricks();
                }
            }

            if (cells[i] == 5) {
                this.gs.spawnHitEffect(1,
                        this.sprites[zz][i].position.x,
                        this.sprites[zz][i].position.y, 0, 0);
                cells[i] = -1;

                this.bricksLeft--;
                // A blast body at the tile's position whose size is 1.5 times the tile width (a 16
                // pixel tile gives 24 pixels) is passed to tryAct in mode 1, which breaks what it
                // touches outright.
                this.tmpObj.setup(this.sprites[zz][i].position.x,
                        this.sprites[zz][i].position.y, 0, 0,
                        StageLoader.multiplyFixed(this.sprites[zz][i].size.x, StageLoader.ratioFixed(3, 2)));

                this.tryAct(this.tmpObj, 1);
                this.gs.addScore(20);
            }
        }
    }

    //--每帧判断--

    // 超过10000未击中
    private int hitTimer;
    /**
     * hitTimer is the time since the last breakable hit; once it passes 10000, this returns true
     * once and starts the count again.
     */
    final boolean laserReady() {
        if(this.hitTimer > 10000){

            this.hitTimer = 0;
            return true;
        }
        return false;
    }
    // 处理打到的方塊
    public final boolean tryAct(Body obj, int mode) {
        // Returns whether any breakable tile was touched. In mode 0 each breakable tile steps down
        // one level. Mode 1 breaks types 0 to 3 at once and never pushes obj. Mode 2 breaks them
        // at once and pushes obj only off type 4 or locked type 6 tiles.
        boolean isD = false;

        int rows = this.stage.getActiveCount();
        Body tmpObj = null;
        int b = Integer.MAX_VALUE;

        // 行
        for (int zz = 0; zz < rows; zz++) {
            if (!this.rowVisible[zz]) {
                continue;
            }

            int[] cells = this.stage.typesOf(zz);
            int[] states = this.stage.getStates(zz);
            int n = this.stage.getLoop(zz);
            for (int i = 0; i < cells.length; i++) {
                // 未显示
                if (cells[i] == -1) {
                    continue;
                }
                // The velocity is saved before the contact test and passed to spawnHitEffect.
                this.touchPos.copyFrom(obj.velocity);
                boolean hit = obj.collidesWith(this.sprites[zz][i]);

                if (hit) {
                    if (mode == 0) {
                        this.delta.set(
                                this.sprites[zz][i].position.x + StageLoader.divideFixed(this.sprites[zz][i].size.x, 2) - obj.position.x,
                                this.sprites[zz][i].position.y + StageLoader.divideFixed(this.sprites[zz][i].size.y, 2) - obj.position.y
                        );
                        // Squared distance from obj to the tile centre; the nearest tile hit keeps
                        // the correction read right after its test, and that correction is applied
                        // once the loops end.
                        int k = this.delta.dot(this.delta);
                        if (k < b) {
                            this.bestIndex.set(zz, i);
                            b = k;
                            this.bestPos.copyFrom(obj.correction);
                        }
                    } else if (mode == 2 && (cells[i] == 4 || cells[i] == 6 && this.bricksLeft > this.targetThreshold)) {
                        this.delta.set(
                                this.sprites[zz][i].position.x + StageLoader.divideFixed(this.sprites[zz][i].size.x, 2) - obj.position.x,
                                this.sprites[zz][i].position.y + StageLoader.divideFixed(this.sprites[zz][i].size.y, 2) - obj.position.y
                        );
                        int k = this.delta.dot(this.delta);
                        if (k < b) {
                            this.bestIndex.set(zz, i);
                            b = k;
                            this.bestPos.copyFrom(obj.correction);
                        }
                    }

                    // Type 4 never counts as a breakable hit, and type 6 counts only once
                    // bricksLeft is at or below targetThreshold; a breakable hit resets hitTimer
                    // and starts the flash.
                    if (cells[i] != 4 && (cells[i] != 6 || this.bricksLeft <= this.targetThreshold)) {
                        isD = true;
                        this.hitTimer = 0; //打到计时归零
                        this.hitFlash[zz][i] = 80;
                    }

                    if (cells[i] != 4 && cells[i] != 5) {
                        this.gs.spawnHitEffect(0,
                                this.sprites[zz][i].position.x,
                                this.sprites[zz][i].position.y,
                                this.touchPos.x,
                                this.touchPos.y);
                    }

                    // Type 3 breaks in every mode and shakes the screen; the grid-timer increment
                    // is taken back by the -1 branch below.
                    if (cells[i] == 3) {
                        if (this.gs.gridTimer != 0 && this.gs.grid[zz][i] == 4) {
                            this.bricksLeft++;
                        }
                        // 震动
                        this.gs.triggerShake();
                        cells[i] = -1;
                        this.gs.addScore(100);
                        this.addSpring(this.sprites[zz][i].position);
                    }
                    if (cells[i] == 2) {
                        // Mode 0 steps the tile down one level for 100 points. Modes 1 and 2 break
                        // it at once for 200, 300 or 400 points, for types 2, 1 and 0.
                        if (mode == 0) {
                            cells[i] = 3;
                            this.gs.addScore(100);
                        } else if (mode == 1 || mode == 2) {
                            cells[i] = -1;
                            this.gs.addScore(200);
                        }
                        this.addSpring(this.sprites[zz][i].position);
                    }
                    if (cells[i] == 1) {
                        if (mode == 0) {
                            cells[i] = 2;
                            this.gs.addScore(100);
                        } else if (mode == 1 || mode == 2) {
                            cells[i] = -1;
                            this.gs.addScore(300);
                        }
                        this.addSpring(this.sprites[zz][i].position);
                    }
                    if (cells[i] == 0) {
                        if (mode == 0) {
                            cells[i] = 1;
                            this.gs.addScore(100);
                        } else if (mode == 1 || mode == 2) {
                            cells[i] = -1;
                            this.gs.addScore(400);
                        }
                        this.addSpring(this.sprites[zz][i].position);
                    }

                    if (cells[i] == -1) {
                        this.bricksLeft--;
                        this.breakTimer[zz][i] = this.frames[states[i]][n][3].getDuration();
                    }

                    if (cells[i] == 6 && this.bricksLeft <= this.targetThreshold) {
                        this.gs.addScore(100);
                        cells[i] = -1;                     // 破坏
                        this.cells--;
                        // 全部结束
                        if (this.cells == 0) {
                            // On this path the last target also disarms every switch before the
                            // grid is cleared.
                            this.clearIcons();
                            this.clearAllBricks();
                        }
                    }

                    // Only non-blast contact with a type 4 tile raises hazardHit.
                    if (cells[i] == 4 && mode != 1) {
                        this.hazardHit = true;
                    }

                    // 破坏后以1.5倍大小再判定一次
                    if (cells[i] == 5) {
                        this.gs.spawnHitEffect(1,
                                this.sprites[zz][i].position.x,
                                this.sprites[zz][i].position.y,
                                this.touchPos.x,
                                this.touchPos.y);
                        cells[i] = -1;

                        // The local body is made on the first exploding tile and reused for later
                        // ones in this call. The nested mode-1 call can reach further type 5
                        // tiles, so explosions chain.
                        if (tmpObj == null) {
                            tmpObj = new Body();
                        }
                        this.bricksLeft--;
                        tmpObj.setup(this.sprites[zz][i].position.x,
                                this.sprites[zz][i].position.y, 0, 0,
                                StageLoader.multiplyFixed(this.sprites[zz][i].size.x, StageLoader.ratioFixed(3, 2)));
                        this.tryAct(tmpObj, 1);
                        this.gs.addScore(20);
                    }
                } // end of collision check
            } // end cell loop
        } // end row loop

        // b still holding MAX_VALUE means no hit recorded a correction. Otherwise obj is pushed
        // out by the nearest tile's correction and each velocity axis gets randomOffset(5) whole
        // units added. A component left at 0 becomes 5 units, so obj never stalls on an axis.
        if (b != Integer.MAX_VALUE) {
            obj.correction.copyFrom(this.bestPos);
            obj.applyCorrection();

            obj.velocity.x += MapState.randomOffset(5) << 12;
            obj.velocity.y += MapState.randomOffset(5) << 12;
            if (obj.velocity.x == 0) obj.velocity.x = 5 << 12;
            if (obj.velocity.y == 0) obj.velocity.y = 5 << 12;
        }

        return isD;
    }

    // 处理弹簧对移动的影响
    public final void applyTerrain(Body obj, int speed) {
        for (int i = 0; i < this.springs.length; i++) {
            // Springs run in array order, and each one steers the velocity the previous one
            // returned.
            Vec2 tmp = this.springs[i].steer(obj.position, obj.velocity, obj.velocity.length(), speed);
            obj.velocity.set(tmp.x, tmp.y);
        }
    }


    // 捕捉狭缝，返回狭缝编号，无则 -1
    public final int findHitIndex(Body obj) {
        // Returns the first free slot that captures obj. The body is snapped onto the slot and
        // stopped, and its speed is kept for the release.
        for (int z = 0; z < this.hitPositions.length; z++) {
            // Occupied slots and slots still cooling down after a release cannot capture.
            if (this.hitOccupied[z] ||
                    this.hitCooldown[z] > 0) {
                continue;
            }

            // 球的边框
            if (obj.position.x + obj.radius > this.hitPositions[z].x - obj.radius &&
                    obj.position.x - obj.radius < this.hitPositions[z].x + obj.radius &&
                    obj.position.y + obj.radius > this.hitPositions[z].y - obj.radius &&
                    obj.position.y - obj.radius < this.hitPositions[z].y + obj.radius) {
                this.diff.copyFrom(obj.position);
                this.diff.subtract(this.hitPositions[z]);
                // The box test only filters; capture needs a centre distance under twice the
                // radius. A 4 pixel radius captures within 8 pixels.
                if (this.diff.dot(this.diff) <
                        StageLoader.multiplyFixed(obj.radius + obj.radius, obj.radius + obj.radius)) {
                    this.hitOccupied[z] = true;
                    this.hitCooldown[z] = 0; //计时器
                    this.hitSpeeds[z] = obj.velocity.length();          //速度

                    obj.position.set(this.hitPositions[z].x, this.hitPositions[z].y);
                    obj.velocity.set(0, 0);
                    return z;
                }
            }
        }
        return -1;
    }

    // 离开 设置移动
    public final void releaseSlot(Body obj, int slot) {
        int frmCount = this.misc[5].getDuration();
        // The slot timer, taken modulo misc[5]'s duration, is scaled to a phase of 0 to 255 and
        // shifted by 8. With a duration of 1000 and a timer of 250 this gives 64 << 8, so the
        // launch direction matches the frame paint showed.
        int frm = 256 * (this.hitCooldown[slot] % frmCount) / frmCount << 8;
        obj.velocity.set(ResourceLoader.cos(frm), -ResourceLoader.sin(frm));
        // Speed is floored at 139 so a slow capture still leaves the slot moving.
        if (this.hitSpeeds[slot] < 139) this.hitSpeeds[slot] = 139;
        obj.velocity.scale(this.hitSpeeds[slot]);
        // 释放
        this.hitOccupied[slot] = false;
        // The cooldown of 175 time units blocks recapture. update counts it down while the
        // slot is free.
        this.hitCooldown[slot] = 175;                     //待机
    }

    // 转动开关
    public final void toggleSwitch(Body obj) {
        // Each armed switch touched by obj is disarmed and starts its misc[3] animation. The
        // switch flags belong to the stage and are shared with paint and isLevelComplete. If
        // several are touched at once, the last one sets activeSwitch and animRow.
        ByteHeader[] 机 = this.stage.getAnimations();
        boolean[] flags = this.stage.getFlags();
        for (int j = 0; j < this.hitSwitches.length; j++) {
            if (flags[j] && obj.collidesWith(this.hitSwitches[j])) {

                flags[j] = false;
                this.activeSwitch = j;
                this.misc[3].setFrame(0);

                // The row flips visibility. rowAnimTime starts at the end of the tile animation
                // when hiding and at 0 when showing, so paint plays the row backwards or
                // forwards.
                this.animRow = 机[j].getKind();
                // 切换该行显示
                if (this.rowVisible[this.animRow]) {
                    this.rowVisible[this.animRow] = false;
                    this.rowAnimTime = this.frames[0][0][0].getDuration();
                } else {
                    this.rowVisible[this.animRow] = true;
                    this.rowAnimTime = 0;
                }
            }
        }
    }


    // 游戏中图系每帧
    public final void update(int speed) {

        // 全动画
        for (int i = 0; i < 4; i++) {
            for (int pos = 0; pos < 3; pos++) {
                for (int frm = 0; frm < 4; frm++) {
                    this.frames[i][pos][frm].update(speed);
                }
            }
        }
        for (int i = 0; i < this.overlays.length; i++) {
            for (int frm = 0; frm < this.overlays[i].length; frm++) {
                this.overlays[i][frm].update(speed);
            }
        }

        // 狭缝
        int k = speed;
        for (int i = 0; i < this.hitOccupied.length; i++) {
            if (this.hitOccupied[i] == true) {
                // Occupied slots run their timer up to drive the slot animation and launch phase;
                // free slots count their cooldown down, and findHitIndex treats anything not above
                // 0 as ready.
                this.hitCooldown[i] += k;
            } else {
                if (this.hitCooldown[i] > 0) this.hitCooldown[i] -= k;
            }
        }
        if (this.misc != null) {
            for (int i = 0; i < this.misc.length; i++) {
                this.misc[i].update(speed);
            }
            // misc[3] is the single switch animation, so its end clears activeSwitch.
            if (this.misc[3].isFinished()) this.activeSwitch = -1;
        }

        // 计时
        int rows = this.stage.getActiveCount();
        for (int zz = 0; zz < rows; zz++) {
            // Timers of hidden rows are not advanced, so a flash or break pauses while its row is
            // hidden. The counters may go below zero, which paint treats as inactive.
            if (this.rowVisible[zz]) {
                int cells = this.stage.getCellCount(zz);
                for (int i = 0; i < cells; i++) {
                    this.hitFlash[zz][i] -= speed;
                    this.breakTimer[zz][i] -= speed;
                }

            }
        }
        // 行切换动画
        if (this.animRow >= 0) {
            // The switch ends when the time passes the animation's length on the way up or drops
            // below 0 on the way down; animRow returning to -1 stops paint from drawing the hidden
            // row.
            if (this.rowVisible[this.animRow]) {
                this.rowAnimTime += speed;
                if (this.rowAnimTime > this.frames[0][0][0].getDuration()) {
                    this.animRow = -1;
                }
            } else {
                this.rowAnimTime -= speed;
                if (this.rowAnimTime < 0) {
                    this.animRow = -1;
                }
            }
        }
        this.hitTimer += speed;
    }

    //--绘图--

    // 绘制地图物体
    public final void paint(Graphics g, int sx, int sy) {
        // Rows are drawn if visible or being switched. Each tile draws as its flash, its break
        // animation, or its type sprite, in that order of priority. Screen positions are (world -
        // camera) >> 12.
        int rows = this.stage.getActiveCount();
        for (int zz = 0; zz < rows; zz++) {
            if (this.rowVisible[zz] ||
                    zz == this.animRow) {

                int[] cells = this.stage.typesOf(zz);
                int[] states = this.stage.getStates(zz);
                int n = this.stage.getLoop(zz);
                for (int i = 0; i < cells.length; i++) {
                    int px = (this.sprites[zz][i].position.x - sx) >> 12;
                    int py = (this.sprites[zz][i].position.y - sy) >> 12;
                    int frm = cells[i];

                    // The flash and break are checked before the -1 skip, so a destroyed tile
                    // still animates until its timers run out.
                    if (this.hitFlash[zz][i] > 0) {
                        this.tokens[n].setTime(80 - this.hitFlash[zz][i]);
                        this.tokens[n].paint(g, px, py);
                    } else if (this.breakTimer[zz][i] > 0) {
                        Sprite NoFlash = this.frames[states[i]][n][3];
                        NoFlash.setTime(this.breakTimer[zz][i]);
                        NoFlash.paint(g, px, py);
                        // The sprite is shared by every tile using it, so its time is set back to
                        // the end after drawing; other tiles then see the last frame.
                        NoFlash.setTime(NoFlash.getDuration());
                    } else {
                        if (frm == -1) {
                            continue;
                        }

                        // A type 6 target draws as type 7, overlay index 3, once it can be broken.
                        if (frm == 6 && this.bricksLeft <= this.targetThreshold) {
                            frm++;
                        }
                        // 正在切换的行
                        if (zz == this.animRow) {
                            int ek = this.frames[0][0][0].getDuration();
                            if (frm < 4) {
                                Sprite NoFlash = this.frames[states[i]][n][frm];
                                NoFlash.setTime(this.rowAnimTime);
                                NoFlash.paint(g, px, py);
                                NoFlash.setTime(NoFlash.getDuration());
                            } else {
                                // Overlay tiles show the flash sprite during the first 200 time
                                // units of a switch in either direction. After that they show the
                                // overlay if the row is appearing and nothing if it is hiding.
                                if ((this.rowVisible[this.animRow] && this.rowAnimTime < 200) ||
                                        (!this.rowVisible[this.animRow] && this.rowAnimTime > ek - 200)) {
                                    this.tokens[n].paint(g, px, py);
                                } else if (this.rowVisible[this.animRow]) {
                                    this.overlays[n][frm - 4].paint(g, px, py);
                                }
                            }
                        } else {
                            // 一般绘制 方块
                            if (frm < 4) {
                                this.frames[states[i]][n][frm].paint(g, px, py);
                            } else {
                                this.overlays[n][frm - 4].paint(g, px, py);
                            }
                        }
                    }
                } // end cell loop
            }
        } // end row loop
        // 绘制弹簧
        for (int i = 0; i < this.springs.length; i++) {
            int px = (this.springs[i].anchor.x - sx) >> 12;
            int py = (this.springs[i].anchor.y - sy) >> 12;

            this.misc[(this.springs[i].mode == 0) ? 0 : 1].paint(g, px, py);
        }

        // 开关
        boolean[] flags = this.stage.getFlags();
        for (int j = 0; j < this.hitSwitches.length; j++) {
            // This holds when the switch is armed or is the one whose animation is playing.
            if (!flags[j] == false || this.activeSwitch == j) {
                // 座標
                int px = (this.hitSwitches[j].position.x - sx) >> 12;
                int py = (this.hitSwitches[j].position.y - sy) >> 12;

                if (this.activeSwitch != j)
                    this.misc[2].paint(g, px, py);
                else
                    this.misc[3].paint(g, px, py);
            }
        }

        // 绘制狭缝
        for (int j = 0; j < this.hitPositions.length; j++) {
            // 座標
            int px = (this.hitPositions[j].x - sx) >> 12;
            int py = (this.hitPositions[j].y - sy) >> 12;
            // An occupied slot shows misc[5] at the slot timer, the same phase releaseSlot uses
            // for the launch direction.
            if (this.hitOccupied[j]) {
                this.misc[5].setTime(this.hitCooldown[j]);
            }
            this.misc[this.hitOccupied[j] ? 5 : 4].paint(g, px, py);
        }
    }

    //--物件操作--

    // 清空场景
    public final void completeLevel() {
        // Clears every tile, disarms every switch and zeros both counters, so isLevelComplete will
        // report the scene as cleared.
        this.clearAllBricks();
        // Disarming the switches matters for stages where isLevelComplete also waits on armed
        // switches.
        this.clearIcons();
        this.cells = 0;

        this.bricksLeft = 0;
    }

    // 清除所有方塊
    private void clearAllBricks() {
        // Turns every remaining tile into -1 with a break effect. It does not change bricksLeft.
        int rows = this.stage.getActiveCount();
        for (int row = 0; row < rows; row++) {
            int[] cells = this.stage.typesOf(row);
            for (int i = 0; i < cells.length; i++) {
                if (cells[i] == -1) {
                    continue;
                }
                cells[i] = -1;
                this.gs.spawnHitEffect(0, this.sprites[row][i].position.x,
                        this.sprites[row][i].position.y, 0, 0);
            }
        }
    }

    // 清除起動标志
    private void clearIcons() {
        boolean[] flags = this.stage.getFlags();
        for (int i = 0; i < flags.length; i++) {
            flags[i] = false;
        }
    }

    // 場景寬度 (定點數)
    public final int getCenterX() {
        // Returns the stage's pixel width in fixed point.
        return this.stage.getPixelWidth() << 12;
    }

    // 場景高度加11格 (定點數)
    public final int getCenterY() {
        // Returns the stage height plus 11 rows of loop-0 cells, in fixed point: 160 pixels with
        // 16 pixel cells gives 336 << 12.
        return (this.stage.getPixelHeight() + 11 * this.stage.getCellHeight(0)) << 12;
    }

    // 场景是否已清空
    public final boolean isLevelComplete() {
        // Stages whose tile info slot 0 is 4 or 7, and all classic-mode stages, end when no bricks
        // are left and no switch is armed; other stages end when every target is broken.
        int get = this.game.getTileInfo()[0];
        if (get == 4 || get == 7 || this.game.classicMode) {
            // 是否有未觸發的開關
            boolean hasActive = false;
            boolean[] flags = this.stage.getFlags();
            for (int j = 0; j < flags.length; j++) {
                if (flags[j] == true) {
                    hasActive = true;
                }
            }
            if (this.bricksLeft == 0 && hasActive == false) {
                return true;
            }
        } else {
            // 目標數歸零
            if (this.cells == 0) {
                return true;
            }
        }

        return false;
    }

    // 释放方块资源
    public final void stop() {
        // Stage data is released first, then this controller's tile animations; the other sprite
        // groups keep their references.
        this.stage.removeOne();

        this.removeOne();
    }
}
