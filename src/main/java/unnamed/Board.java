/*
 * Builds and runs a formation of destructible units around one core unit, mirrored across column
 * 0. Each unit's type, grid spot, health and drop timer live in a row of cells, and its moving
 * body lives in units. init(0) must run first to allocate the tables and measure a tile. generate
 * then lays out the grid, sizes the view and creates one Body per unit. update moves the bodies,
 * turns the formation on wall hits, fires timed and break drops through PlayScreen and retires
 * destroyed units; onCollide and shieldPulse deal damage through advanceUnit, and paint draws live
 * units.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Board {
    /**
     * Tile size shifted left by 12 bits, measured from frame 7 of the first sprite in init.
     */
    private int tileWidth;
    private int tileHeight;
    private MapState game;
    private PlayScreen scene;
    /**
     * One row per unit: [0] type, where 0 is the core; [1] grid column; [2] grid row; [3] health,
     * where 0 means destroyed but not yet handled and -1 means removed; [4] timed-drop timer,
     * advanced by update's elapsed value.
     */
    private int[][] cells;
    /**
     * Index of the most recently destroyed unit, which triggerSpecial restores, or -1 when there
     * is none.
     */
    private int selected;
    /**
     * One sprite per unit plus one extra sprite at index unitCount, drawn over the core.
     */
    private Sprite[] sprites;
    private int unitCount;
    /**
     * Play-area size shifted left by 12 bits, computed at the end of generate.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Grid bounds of the layout in cell units; generate tracks the row bounds while placing cells
     * and finds the column bounds afterwards.
     */
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;
    /**
     * Fixed at column 0 and 125 pixels down, shifted by 12 bits; every spawnBullet call passes it
     * as its last two arguments.
     */
    private Vec2 cursor;
    private boolean finished;
    private Body[] units;
    /**
     * Per-item weights for break drops and for timed drops; update refills both on each roll and
     * zeroes excluded items.
     */
    private int[] weights;
    private int[] scores;

    public Board(MapState game, PlayScreen scene) {
        this.selected = -1;
        this.weights = new int[GameData.breakDropWeights.length];
        this.scores = new int[GameData.timedDropWeights.length];
        this.game = game;
        this.scene = scene;
        this.cursor = new Vec2(0, 125 << 12);
    }

    public final void init(int index) {
        if (index == 0) {
            // generate indexes rows up to unitCount, so unitCount must stay at most 50.
            this.cells = new int[50][5];
            this.unitCount = this.game.getTileInfo()[2];
            // The extra sprite is the overlay that paint draws on top of the core.
            this.sprites = new Sprite[this.unitCount + 1];
            int[] resources =
                    new int[]{
                        196805,
                        196805,
                        196798,
                        131194,
                        196803,
                        196800,
                        196796,
                        131504,
                        196802,
                        196801,
                        196804,
                        131444,
                        -1
                    };

            int i = 0;
            while (i < this.unitCount + 1) {
                this.sprites[i] = new Sprite(ResourceLoader.loadBounds(resources), true);
                i++;
            }

            // index is reused to hold the current frame so it can be restored after frame 7 has
            // been measured.
            index = this.sprites[0].getFrame();
            this.sprites[0].setFrame(7, -2, true);
            this.tileWidth = this.sprites[0].getWidth() << 12;
            this.tileHeight = this.sprites[0].getHeight() << 12;
            this.sprites[0].setFrame(index, -2, true);
        }
    }

    /**
     * Rebuilds the layout for the current unitCount and recreates every Body; init(0) must have
     * run so cells, sprites and the tile size exist.
     */
    public final void generate() {
        this.finished = false;
        this.unitCount = this.game.getTileInfo()[2];
        this.selected = -1;

        // The core always sits at grid (0,0) and starts with health 2, while other units start at
        // 4.
        this.cells[0][0] = 0;
        this.cells[0][3] = 2;
        // Resetting every spot to (0,0) keeps unplaced rows out of the occupancy test, since a
        // candidate in column 0 is rejected anyway.
        int i = 0;
        while (i < this.unitCount) {
            this.cells[i][1] = 0;
            this.cells[i][2] = 0;
            i++;
        }

        this.maxY = 0;
        this.minY = 0;
        this.maxX = 0;
        this.minX = 0;

        i = this.unitCount - 1;
        int randomColumn = 0;
        int index = 1;
        int column = 0;
        // An odd count of non-core units puts cell 1 directly below the core, so the rest split
        // evenly. For example, unitCount 8 gives 7 non-core units: cell 1, then 3 generated and 3
        // mirrored.
        if (i % 2 != 0) {
            column = 1;
        }

        if (column != 0) {
            this.cells[1][0] = 2;
            this.cells[1][3] = 4;
            this.cells[1][1] = 0;
            this.cells[1][2] = 1;
            this.maxY = 1;
            index = 2;
        }

        int rowCounter = i / 2;
        column = index;
        // firstColumn marks where the generated half begins, and the mirror step copies from
        // there.
        int firstColumn = column;
        // The first generated cell goes one column left of a randomly chosen cell that is already
        // placed.
        i = MapState.randomInt(index);
        int baseRow = this.cells[i][1] - 1;
        int baseColumn = this.cells[i][2];
        int randomLimit = 0;
        index = 0;
        int k = this.game.getFacing();
        // maxLeft caps the type-2 cells using the facing's ratio, and maxRight caps the type-1
        // cells. For example, rowCounter 3 with ratio {1,2} gives 3*1/3 = 1 type-2 cell and 2
        // type-1 cells.
        int maxLeft = rowCounter * GameData.typeRatios[k][0] / (GameData.typeRatios[k][0] + GameData.typeRatios[k][1]);
        int maxRight = rowCounter - maxLeft;

        int n = 0;
        while (n < rowCounter) {
            // index counts type-2 cells and n - index counts type-1 cells; when a cap is reached,
            // the other type is forced.
            k = MapState.randomInt(100) < 70 ? 1 : 2;
            if (index == maxLeft) {
                k = 1;
            } else if (n - index >= maxRight) {
                k = 2;
            }

            if (k == 2) {
                ++index;
            }

            this.cells[column][0] = k;
            this.cells[column][3] = 4;
            this.cells[column][1] = baseRow;
            this.cells[column][2] = baseColumn;
            ++column;

            // step from a random placed cell to a free neighbour
            while (true) {
                i = MapState.randomInt(column);
                k = this.cells[i][1];
                int baseAnchor = this.cells[i][2];
                // A nonzero row step cancels the column step, so each candidate is either one
                // column left or one row up or down. When both steps are zero the picked cell's
                // own spot comes back, which is occupied, so the loop retries.
                randomColumn = MapState.randomInt(100) > 60 ? 0 : 1;
                randomLimit = MapState.randomInt(3) - 1;
                if (randomLimit != 0) {
                    randomColumn = 0;
                }

                randomColumn = k - randomColumn;
                randomLimit = baseAnchor - randomLimit;
                // Candidates in column 0 are rejected, so this half only reaches negative columns
                // and leaves column 0 to the core and cell 1.
                if (randomColumn != 0) {
                    this.unitCount = this.game.getTileInfo()[2];
                    boolean occupied = false;
                    int l = 0;
                    while (l < this.unitCount) {
                        if (randomColumn == this.cells[l][1] && randomLimit == this.cells[l][2]) {
                            occupied = true;
                            break;
                        }

                        ++l;
                    }

                    // Once the rows span three (maxY - minY == 2), a new row must fall inside that
                    // span, which caps the height at three rows.
                    if (!occupied
                            && (this.maxY - this.minY != 2 || randomLimit <= this.maxY && randomLimit >= this.minY)) {
                        break;
                    }
                }
            }

            // The spot found by this pass becomes the position of the next placed cell.
            baseRow = randomColumn;
            baseColumn = randomLimit;
            if (randomLimit < this.minY) {
                this.minY = baseColumn;
            }

            if (baseColumn > this.maxY) {
                this.maxY = baseColumn;
            }

            ++n;
        }

        // mirror the generated half onto the other side
        n = firstColumn;
        // Rows from firstColumn on are copied into the remaining slots with the column negated, so
        // the two halves match across column 0.
        for (i = column; i < this.unitCount; ++i) {
            this.cells[i][0] = this.cells[n][0];
            this.cells[i][3] = this.cells[n][3];
            this.cells[i][1] = -this.cells[n][1];
            this.cells[i][2] = this.cells[n][2];
            ++n;
        }

        n = 1;
        while (n < this.unitCount) {
            // Timers start between 7000 and 13999 and fire above 14000, so first timed drops are
            // staggered by up to 7000.
            this.cells[n][4] = 7000 + MapState.randomInt(7000);
            i = this.cells[n][1];
            int v = this.cells[n][2];
            if (i < this.minX) {
                this.minX = i;
            } else if (i > this.maxX) {
                this.maxX = i;
            }

            if (v < this.minY) {
                this.minY = v;
            } else if (v > this.maxY) {
                this.maxY = v;
            }

            // The frame is type*4 + health - 1; for example type 1 at health 4 gives frame 7, the
            // frame init measures.
            i = (this.cells[n][0] << 2) + this.cells[n][3];
            this.sprites[n].setFrame(i - 1, -2, true);
            this.sprites[n].setFrame(this.sprites[n].getFrameCount() - 1);
            ++n;
        }

        i = 12;
        this.sprites[this.unitCount].setFrame(i, -2, true);
        // Width is the column span plus two spare tiles, at least 4 tiles; for example columns
        // -2..2 give 7 tiles. Height is at least 240 pixels, shifted by 12.
        this.viewWidth = Math.max(4, this.maxX - this.minX + 1 + 2) * this.tileWidth;
        this.viewHeight = Math.max(240 << 12, 5 * this.tileHeight);
        n = this.viewWidth >> 1;
        // Row 0 is centred (1 - minY) tiles plus half a tile down. For example, minY -1 puts row 0
        // at 2.5 tiles and the top row at 1.5 tiles.
        i = (-this.minY + 1) * this.tileHeight + (this.tileHeight >> 1);
        int anchorX = n;
        int anchorY = i;
        // A random angle is scaled by the tile size in pixels to give every unit the same starting
        // velocity.
        i = MapState.randomInt('\uff00');
        int angle = ResourceLoader.cos(i)
                * (this.tileWidth >> 12);
        int angleMul = ResourceLoader.sin(i)
                * (this.tileHeight >> 12);
        Vec2 orbit = new Vec2(angle, angleMul);
        this.units = new Body[this.unitCount];
        n = 0;

        while (n < this.unitCount) {
            int spriteW = this.sprites[n].getWidth() << 12;
            int spriteH = this.sprites[n].getHeight() << 12;
            // The body's top-left is offset by half the sprite so that the sprite's centre falls
            // on the grid point.
            int posX = anchorX + this.cells[n][1] * this.tileWidth - (spriteW >> 1);
            int posY = anchorY + this.cells[n][2] * this.tileHeight - (spriteH >> 1);
            this.units[n] = new Body(new Vec2(posX, posY), orbit, new Vec2(spriteW, spriteH));
            ++n;
        }
    }

    public final void update(int elapsed) {
        boolean blocked = false;

        int tx;
        for (tx = 0; tx < this.unitCount; ++tx) {
            // Every body steps, removed ones included, before the health check skips them.
            this.units[tx].step(elapsed);
            if (this.cells[tx][3] <= 0) {
                continue;
            }

            // The bottom two tiles of the view are left out of the walls the units bounce within.
            if (this.units[tx].checkWalls(
                            0, 0, this.viewWidth, this.viewHeight - 2 * this.tileHeight)
                    != 0) {
                blocked = true;
            }

            int[] cell = this.cells[tx];
            cell[4] += elapsed;
            // Only the core and type-2 units fire timed drops.
            if ((this.cells[tx][0] == 2 || this.cells[tx][0] == 0) && this.cells[tx][4] > 14000) {
                // Items already active in the scene get weight 0. Item id 20 is offered only while
                // selected holds a destroyed unit for triggerSpecial to restore.
                int total = 0;
                for (int item = 0; item < GameData.timedDropWeights.length; ++item) {
                    if (!this.scene.isItemActive(GameData.timedDropIds[item])
                            && (GameData.timedDropIds[item] != 20 || this.selected != -1)) {
                        this.scores[item] = GameData.timedDropWeights[item];
                    } else {
                        this.scores[item] = 0;
                    }

                    total += this.scores[item];
                }

                // For example, weights {5,3} give total 8: rolls 0-4 pick the first item and rolls
                // 5-7 pick the second.
                int roll = 0;
                if (total > 0) {
                    roll = MapState.randomInt(total);
                }

                int sum = 0;
                int dropId = GameData.timedDropIds[0];
                for (int item = 0; item < this.scores.length; ++item) {
                    sum += this.scores[item];
                    // Picks the first item whose running sum passes the roll; when every weight
                    // is zero the first item is chosen.
                    if (roll < sum) {
                        dropId = GameData.timedDropIds[item];
                        break;
                    }
                }

                // The drop spawns at the unit's centre.
                this.scene.spawnBullet(
                        dropId,
                        (this.units[tx].size.x >> 1) + this.units[tx].position.x,
                        (this.units[tx].size.y >> 1) + this.units[tx].position.y,
                        this.cursor.x,
                        this.cursor.y);
                this.cells[tx][4] = 7000 + MapState.randomInt(7000);
            }
        }

        // When any live unit hits a wall, all units get one new shared random velocity, so the
        // formation moves as a block.
        if (blocked) {
            int random = MapState.randomInt('\uff00');
            int randomAngleX = ResourceLoader.cos(random) * (this.tileWidth >> 12);
            int randomAngleY = ResourceLoader.sin(random)
                    * (this.tileHeight >> 12);
            tx = 0;

            while (tx < this.unitCount) {
                this.units[tx].velocity.x = randomAngleX;
                this.units[tx].velocity.y = randomAngleY;
                ++tx;
            }
        }

        tx = 0;
        // This loop also advances the core overlay sprite.
        while (tx < this.sprites.length) {
            this.sprites[tx].update(elapsed);
            ++tx;
        }

        for (int c = 0; c < this.unitCount; ++c) {
            // losing the core unit destroys every remaining unit
            if (this.cells[c][3] == 0 && this.cells[c][0] == 0) {
                this.finished = true;
                for (int a = 0; a < this.unitCount; ++a) {
                    if (this.cells[a][3] > 0) {
                        this.cells[a][3] = -1;
                        int halfW = this.sprites[a].getWidth() >> 1 << 12;
                        int halfH = this.sprites[a].getHeight() >> 1 << 12;
                        this.scene
                                .spawnHitEffect(
                                        0,
                                        this.units[a].position.x + halfW,
                                        this.units[a].position.y + halfH,
                                        this.units[a].velocity.x,
                                        this.units[a].velocity.y);
                    }
                }

                // Setting the core to -1 here stops the check below from handling it again.
                this.cells[c][3] = -1;
            }

            // Health 0 is handled exactly once, here, and is then set to -1.
            if (this.cells[c][3] == 0) {
                int halfW = this.sprites[c].getWidth() >> 1 << 12;
                int halfH = this.sprites[c].getHeight() >> 1 << 12;
                this.scene
                        .spawnHitEffect(
                                0,
                                this.units[c].position.x + halfW,
                                this.units[c].position.y + halfH,
                                this.units[c].velocity.x,
                                this.units[c].velocity.y);
                // Only non-core units drop an item on destruction, and the drop spawns at the
                // body's top-left rather than its centre.
                if (this.cells[c][0] != 0) {
                    int total = 0;
                    for (int item = 0; item < GameData.breakDropWeights.length; ++item) {
                        if (this.scene.isItemActive(GameData.breakDropIds[item])) {
                            this.weights[item] = 0;
                        } else {
                            this.weights[item] = GameData.breakDropWeights[item];
                        }

                        total += this.weights[item];
                    }

                    // When every break drop is active the total is zero and the first item is
                    // chosen, as for the timed drops.
                    int roll = 0;
                    if (total > 0) {
                        roll = MapState.randomInt(total);
                    }
                    int sum = 0;
                    int dropId = GameData.breakDropIds[0];
                    for (int b = 0; b < this.weights.length; ++b) {
                        sum += this.weights[b];
                        if (roll < sum) {
                            dropId = GameData.breakDropIds[b];
                            break;
                        }
                    }

                    this.scene.spawnBullet(
                            dropId,
                            this.units[c].position.x,
                            this.units[c].position.y,
                            this.cursor.x,
                            this.cursor.y);
                }

                this.selected = c;
                this.cells[c][3] = -1;
            }
        }
    }

    /**
     * Converts each live body's fixed-point position to pixels relative to the scroll offsets,
     * then adds half the sprite size.
     */
    public final void paint(Graphics graphics, int offset, int scrollY) {
        int i = 0;

        while (true) {
            if (i >= this.unitCount) {
                return;
            }

            if (this.cells[i][3] > 0) {
                int state = this.cells[i][0];
                int x = (this.units[i].position.x - offset >> 12) + (this.sprites[i].getWidth() >> 1);
                int y = (this.units[i].position.y - scrollY >> 12) + (this.sprites[i].getHeight() >> 1);
                this.sprites[i].paint(graphics, x, y);
                if (state == 0) {
                    this.sprites[this.unitCount].paint(graphics, x, y);
                }
            }

            ++i;
        }
    }

    /**
     * One projectile can damage several overlapping units in a single call, and applyCorrection
     * runs once per hit.
     */
    public final void onCollide(Body projectile) {
        int unitIndex = 0;

        while (unitIndex < this.unitCount) {
            if (this.cells[unitIndex][3] > 0 && projectile.collidesWith(this.units[unitIndex])) {
                this.advanceUnit(unitIndex, projectile);
                projectile.applyCorrection();
            }

            ++unitIndex;
        }
    }

    /**
     * Removes one health point. A unit that reaches 0 keeps its old frame until update retires it.
     * The hit effect appears at the projectile, or at the unit's centre when projectile is null,
     * as from shieldPulse.
     */
    private void advanceUnit(int unitIndex, Body projectile) {
        if (this.cells[unitIndex][0] != 0) {
            if (this.cells[unitIndex][3] > 0) {
                --this.cells[unitIndex][3];
                if (this.cells[unitIndex][3] > 0) {
                    int state = (this.cells[unitIndex][0] << 2) + this.cells[unitIndex][3] - 1;
                    this.sprites[unitIndex].setFrame(state, -2, true);
                }

                if (projectile != null) {
                    this.scene
                            .spawnHitEffect(
                                    0,
                                    projectile.position.x,
                                    projectile.position.y,
                                    projectile.velocity.x,
                                    projectile.velocity.y);
                } else {
                    int curX =
                            this.units[unitIndex].position.x + (this.units[unitIndex].size.x >> 1);
                    int curY =
                            this.units[unitIndex].position.y + (this.units[unitIndex].size.y >> 1);
                    this.scene
                            .spawnHitEffect(
                                    0,
                                    curX,
                                    curY,
                                    this.units[unitIndex].velocity.x,
                                    this.units[unitIndex].velocity.y);
                }
            }
        } else {
            // the core unit can only be hit once all other units are gone
            boolean onlyTarget = true;

            for (int i = 1; i < this.unitCount; ++i) {
                if (this.cells[i][3] > 0) {
                    onlyTarget = false;
                    break;
                }
            }

            if (onlyTarget && this.cells[unitIndex][3] > 0) {
                --this.cells[unitIndex][3];
                if (this.cells[unitIndex][3] > 0) {
                    // With health 2 the core drops to 1 on its first hit, which gives frame 0*4 +
                    // 1 - 1 = 0.
                    int state = (this.cells[unitIndex][0] << 2) + this.cells[unitIndex][3] - 1;
                    this.sprites[unitIndex].setFrame(state, -2, true);
                }

                if (projectile != null) {
                    this.scene
                            .spawnHitEffect(
                                    0,
                                    projectile.position.x,
                                    projectile.position.y,
                                    projectile.velocity.x,
                                    projectile.velocity.y);
                } else {
                    int curX =
                            this.units[unitIndex].position.x + (this.units[unitIndex].size.x >> 1);
                    int curY =
                            this.units[unitIndex].position.y + (this.units[unitIndex].size.y >> 1);
                    this.scene
                            .spawnHitEffect(
                                    0,
                                    curX,
                                    curY,
                                    this.units[unitIndex].velocity.x,
                                    this.units[unitIndex].velocity.y);
                }
            }
        }
    }

    public final void completeLevel() {
        this.finished = true;
    }

    public final int getViewWidth() {
        return this.viewWidth;
    }

    public final int getViewHeight() {
        return this.viewHeight;
    }

    public final boolean isComplete() {
        return this.finished;
    }

    /**
     * Checks the horizontal span from x to x2, half the sprite's width either side of its
     * position.x. Among live units overlapping that span it damages the one with the largest y. On
     * a tie, the current best is replaced when its left edge lies between x and the span's
     * midpoint, or when it starts left of x and reaches past the midpoint.
     */
    public final void shieldPulse(Body sprite) {
        int x = sprite.position.x - (sprite.size.x >> 1);
        int x2 = sprite.position.x + (sprite.size.x >> 1);
        int i = 0;
        int best = -1;
        while (i < this.unitCount) {
            if (this.cells[i][3] > 0
                    && this.units[i].position.x <= x2
                    && this.units[i].position.x + this.units[i].size.x >= x) {
                if (best == -1 || this.units[i].position.y > this.units[best].position.y) {
                    best = i;
                } else if (this.units[i].position.y == this.units[best].position.y
                        && (this.units[best].position.x > x
                                && this.units[best].position.x < x + (x2 - x >> 1)
                                || this.units[best].position.x < x
                                        && this.units[best].position.x + this.units[best].size.x
                                                > x + (x2 - x >> 1))) {
                    best = i;
                }
            }
            ++i;
        }

        if (best != -1) {
            this.advanceUnit(best, null);
        }
    }

    /**
     * Restores the selected unit to full health 4 and its matching frame. It then scans all rows
     * of cells and leaves selected on the highest-index removed unit, or -1 if there is none.
     */
    public final void triggerSpecial() {
        if (this.selected != -1) {
            this.cells[this.selected][3] = 4;
            int frame = (this.cells[this.selected][0] << 2) + this.cells[this.selected][3] - 1;
            this.sprites[this.selected].setFrame(frame, -2, true);
            this.selected = -1;
            for (int i = 0; i < this.cells.length; ++i) {
                if (this.cells[i][3] == -1) {
                    this.selected = i;
                }
            }
        }
    }

    /**
     * After this, cells and sprites are null, so init(0) must run again before generate.
     */
    public final void clear() {
        if (this.sprites != null) {
            int i = 0;
            while (i < this.sprites.length) {
                this.sprites[i].release();
                this.sprites[i] = null;
                ++i;
            }
        }

        this.sprites = null;
        this.cells = null;
        this.units = null;
    }
}
