/*
 * Runs one play session of a ball-and-paddle game on a 320x240 screen. Positions, sizes and
 * velocities are held in fixed point shifted left by 12 bits. Callers step loadStage through its
 * resource steps and then its layer steps, and then call start. start builds the level through
 * SceneController (mode 0) or Board (mode 1) and resets paddle, ball and pools, so it needs steps
 * 1, 4 and 7, plus 8 and 9 when a level-select list is built. Each frame, onKeyEvent records key
 * bits and soft-key codes and update consumes them. update advances timers, falling items, 13 ms
 * physics steps, the camera and the results and ending flow, and returns a code to its caller.
 * paint draws that state only after an update has completed. Both logic objects are given this
 * screen when they are built.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PlayScreen {
    /**
     * Keys currently held, as bits set on press and cleared on release: 1 steers left, 2 steers
     * right, 0x10 is fire, and 4 and 8 are recorded but not read here.
     */
    private int inputFlags;
    /**
     * Bits latched on press and never cleared on release, so a tap shorter than a frame is still
     * seen. update clears only bit 0x10 at the end of a completed update; clearInput zeroes the
     * whole field.
     */
    private int pressedFlags;
    /**
     * Soft-key code from the last state-3 key event, or -1. Code 9 makes update return 1. Codes 1,
     * 14 and 38 drive the results and ending screens. A completed update resets it to -1.
     */
    private int lastKeyCode = -1;
    private int mode;
    /**
     * Milliseconds gathered from the frame timer. update does nothing until this reaches 16, then
     * uses it as one step, capped at 250.
     */
    private int pendingTicks;
    /**
     * Milliseconds of scaled game time not yet used by 13 ms physics steps. paint uses the
     * leftover to draw the main ball slightly ahead of its last stepped position.
     */
    private int stepAccumulator;
    /**
     * Five falling-item slots; bulletKind holds the event kind each item grants when it touches
     * the paddle.
     */
    private boolean[] bulletActive;
    private int[] bulletKind;
    private Vec2[] bulletPos;
    private Vec2[] bulletVel;
    /**
     * One sprite per event kind (0..20). Falling items are drawn with the sprite of their kind,
     * and entry 0 is also drawn over the ball while event 0 is armed.
     */
    private Sprite[] effectSprites;
    /**
     * Set when an active item overlaps the paddle; the next update fires triggerEvent for it and
     * frees the slot.
     */
    private boolean[] bulletHit;
    /**
     * One flag per event kind, set by every triggerEvent call; only flag 0 is read, as the armed
     * blast that the next fire press uses up.
     */
    private boolean[] eventFlags;
    private Sprite shieldSprite;
    /**
     * Milliseconds of shield left; pulseTimer counts within it to time the 500 ms pulses and the
     * 80 ms highlight blinks.
     */
    private int shieldTimer;
    private int pulseTimer;
    /**
     * True while markerSprite plays its one-shot animation at focusPoint after a blast.
     */
    private boolean targetLocked;
    private Vec2 focusPoint;
    private Sprite markerSprite;
    /**
     * The speedBoostTimer through warpTimer fields are power-up countdowns in milliseconds of
     * scaled game time, set by triggerEvent and zeroed by resetRound.
     */
    private int speedBoostTimer;
    private int fastBallTimer;
    private int slowTimer;
    private int flashTimer;
    private int jamTimer;
    /**
     * Snapshot of every brick type taken by event 7 or 18 before they rewrite the level's types,
     * so restoreGrid and switchGrid can put them back; both events share this one array.
     */
    public int[][] grid;
    private boolean bombArmed;
    /**
     * Milliseconds left of event 7's brick change; reaching zero calls restoreGrid.
     */
    public int gridTimer;
    /**
     * Milliseconds left of event 18's brick change; reaching zero calls switchGrid.
     */
    private int ghostTimer;
    private int slowMoTimer;
    /**
     * Forced paddle slide from event 14: -1 left, 1 right, 0 none. It ends when the paddle reaches
     * the matching world edge.
     */
    private int steerDirection;
    /**
     * Milliseconds since the last trail effect was spawned behind a sliding paddle.
     */
    private int laserTick;
    private int magnetTimer;
    /**
     * Steering helper reset toward the paddle position; it bends ball velocities while magnetTimer
     * runs.
     */
    private Spring magnetPath;
    private int homingTimer;
    /**
     * Steering helper reset toward homingTarget; it bends ball velocities while homingTimer runs.
     */
    private Spring homingPath;
    private Vec2 homingTarget;
    /**
     * Asks update to search again for the nearest brick to aim homing at. It is set when homing
     * starts and again after a physics step in which a ball hit something.
     */
    private boolean homingPending;
    private int cloakTimer;
    private int warpTimer;
    private Sprite particleSprite;
    /**
     * Next ring slot for spawnHitEffect. With five slots, the sixth effect overwrites the oldest
     * one.
     */
    private int nextHitEffectSlot;
    private boolean[] hitEffectActive;
    private int[] hitEffectKind;
    private Vec2[] hitEffectPos;
    private Vec2[] hitEffectVel;
    private int[] hitEffectAge;
    private Sprite[] hitEffectSprites;
    /**
     * Milliseconds since the last smoke puff. smokeSeq cycles the boost trail frames 0..20, and
     * smokeSlot is the next ring slot to reuse.
     */
    private int smokeSpawnAccum;
    private int smokeSeq;
    private int smokeSlot;
    private boolean[] smokeActive;
    private int[] smokeFrame;
    private Vec2[] smokePos;
    private int[] smokeAge;
    private Sprite[] smokeSprites;
    /**
     * Debug event menu. When open, raw key 55 selects an event kind, 57 fires it and 49 completes
     * the level; update pauses while a kind is selected.
     */
    private boolean cheatMenuOpen;
    private Sprite scoreSprite;
    /**
     * Two banners shown after an event: entry 0 for kinds below 11, entry 1 for the rest.
     * alertIndex is -1 when none is shown.
     */
    private Sprite[] alertSprites;
    private int alertIndex;
    public boolean started;
    private MapState session;
    /**
     * Static, so the canvas passed to the most recent constructor is the one every instance uses
     * for showMessage.
     */
    public static MainCanvas mainCanvas;
    private StageLoader levelMap;
    public SceneController playerLogic;
    public Board alternateLogic;
    private Body playerActor;
    /**
     * Slot index that playerLogic.findHitIndex returned for the main ball, or -1. lockedSlots
     * holds the same for each extra ball. A fire press releases every locked ball together.
     */
    private int lockedEnemySlot;
    /**
     * Set when any ball has just gained a slot; while it is set, updateEnemies keeps resetting
     * playerLogic's timer.
     */
    private boolean lockChanged;
    private int[] lockedSlots;
    /**
     * The paddle body; its size follows the current facing frame and is what balls and falling
     * items collide against.
     */
    private Body ship;
    private Sprite[] barSprites;
    private int hurtTimer;
    /**
     * Seven sets of ten frames: columns 0..4 are the five facings, and columns 5..9 the same
     * facings drawn while hurtTimer is positive.
     */
    private Sprite[][] shipSprites;
    private int shipSet;
    private Sprite[] arrowSprites;
    private Sprite deathSprite;
    private Sprite jamSprite;
    private boolean dying;
    /**
     * Index into muzzleSprites of the facing-change animation being played in place of the paddle,
     * or -1.
     */
    private int muzzleIndex;
    private Sprite[] muzzleSprites;
    /**
     * Paddle frame column 0..4, starting at 2; events 9 and 19 move it down and up.
     */
    private int facing;
    /**
     * True while the ball rides on the paddle before launch; fire starts play.
     */
    private boolean introActive;
    private int shakeTimer;
    /**
     * Ten extra-ball slots filled by event 3; an inactive slot is skipped by physics and drawing.
     */
    private Body[] enemies;
    private boolean[] enemyActive;
    private int score;
    /**
     * Launch aim from -300 to 300, built up by moving the paddle during the intro.
     */
    private int tilt;
    /**
     * Milliseconds since the level finished; at 1000 the results panel opens.
     */
    private int idleTimer;
    /**
     * World size in fixed point, taken from the logic object for the mode.
     */
    private int worldWidth;
    private int worldHeight;
    /**
     * Top-left of the view in world fixed point.
     */
    private int cameraX;
    private int cameraY;
    private String livesFormat;
    private String statusText;
    private String levelFormat;
    private String[] eventMessages;
    private TextStyle smallFont;
    private TextStyle largeFont;
    private TextStyle menuFont;
    private String transientMessage;
    private int messageTimer;
    public int variant;
    /**
     * Milliseconds left for the timed variants 4 and 7.
     */
    private int timeLimit;
    /**
     * Milliseconds into the background flash that follows each event; 600 or more means no flash.
     */
    private int introFade;
    private boolean finished;
    /**
     * True while the results panel is shown after a finished level.
     */
    private boolean inMenu;
    /**
     * True while the level-select list replaces the HUD and takes all key events.
     */
    private boolean menuMode;
    /**
     * Score tally countdown from 2000 ms. The HUD score shrinks and the panel total grows as it
     * runs.
     */
    private int menuCountdown;
    /**
     * Progress bar fill from 0 to 1000 for non-classic sessions; 1000 means complete.
     */
    private int menuProgress;
    /**
     * One tile of ARGB pixels repeated to shade panels; it is built on first paint.
     */
    private int[] backdropPixels;
    private int[] overlayPixels;
    private int tileWidth;
    private int tileHeight;
    private boolean frameReady;
    private String[] hudLabels;
    private Sprite[] hudIcons;
    private String[] levelNames;
    private MenuList menuView;
    /**
     * Level index gained this round if it was not yet collected, else 0; a positive value offers
     * the level-select list.
     */
    private int continueCount;
    /**
     * Milliseconds after start before the intro messages are requested.
     */
    private int startDelay;
    private Sprite[] radarSprites;
    private Vec2 viewTarget;
    private Vec2 viewOffset;
    /**
     * Wrapped ending texts indexed by endReason 0..5.
     */
    private String[][] resultLines;
    private int endTimer;
    private boolean gameEnding;
    /**
     * Which ending runs: 0, 1, 2 and 5 count down endTimer, while 3 and 4 wait for a key.
     */
    private int endReason;
    /**
     * When set, statusText is shown once the current transient message expires.
     */
    private boolean statusPending;
    /**
     * Debug selection 0..20, or -1 for none.
     */
    private int cheatIndex;
    /**
     * Milliseconds of radar blinking after the brick count falls to the target; it keeps
     * decreasing below zero.
     */
    private int alarmTimer;
    /**
     * playerLogic.bricksLeft as seen by the previous update, used to detect the moment the target
     * is crossed.
     */
    private int lastEnemyCount;
    /**
     * Reusable body that describes the blast area passed to the logic objects.
     */
    private Body scratchActor;
    private boolean pendingUpdate;

    /**
     * Creates the logic objects and the bodies and vectors that never change size. Sprites, pools
     * and strings come later from loadStage, so none of them can be used until those steps have
     * run.
     */
    public PlayScreen(MapState session, MainCanvas canvas, TextStyle largeFont, TextStyle smallFont) {
        this.session = session;
        mainCanvas = canvas;
        this.levelMap = new StageLoader(this.session);
        this.smallFont = smallFont;
        this.largeFont = largeFont;
        System.out.println("Init");
        this.playerLogic = new SceneController(this.session, this.levelMap, this);
        this.alternateLogic = new Board(this.session, this);
        this.enemies = new Body[10];

        for (int i = 0; i < this.enemies.length; i++) {
            this.enemies[i] = new Body();
        }

        this.scratchActor = new Body();
        PlayScreen self = this;
        this.viewTarget = new Vec2();
        self.viewOffset = new Vec2();
        this.magnetPath = new Spring();
        this.homingTarget = new Vec2();
        this.homingPath = new Spring();
        this.playerActor = new Body();
        this.ship = new Body();
        // Allocated here because setShipFrame and resetLevel write the paddle size into this
        // vector.
        this.ship.size = new Vec2();
        this.enemyActive = new boolean[10];
        this.lockedSlots = new int[10];
        this.focusPoint = new Vec2(0, 0);
    }

    /**
     * Returns how many loadStage steps to run: 0 once started, 30 when the level is not tile type
     * 3 or a non-classic session is not yet loaded, and 20 otherwise. For example, a classic
     * session with tile type 3 gets 20.
     */
    public final int getStageCount() {
        if (this.started) {
            return 0;
        }

        if (!this.session.classicMode && !this.session.loaded || this.session.getTileInfo()[0] != 3) {
            SceneController stageController = this.playerLogic;
            return 10 + 20;
        }

        return 20;
    }

    /**
     * Does one loading step. Steps 1..9 each create one group of resources, only when its field is
     * still null, so a repeated step does nothing. Steps 3, 5, 6 and 9 are also skipped for a
     * non-classic session on the start screen. Steps 10 and up load level layer (step - 10) into
     * the logic object that fits the tile type.
     */
    public final void loadStage(int stage) {
        switch (stage) {
            case 0:
                break;
            case 1:
                // scoreSprite guards this whole group, and release frees the group under the same
                // guard.
                if (this.scoreSprite == null) {
                    this.scoreSprite = new Sprite(ResourceLoader.load(131419), false);
                    this.barSprites = new Sprite[3];
                    this.barSprites[0] = new Sprite(ResourceLoader.load(131120), true);
                    this.barSprites[1] = new Sprite(ResourceLoader.load(131105), true);
                    this.barSprites[2] = new Sprite(ResourceLoader.load(196785), true);
                    // Filled set by set, with columns 0..4 for the facings and 5..9 for their hurt
                    // versions.
                    this.shipSprites = new Sprite[7][10];
                    this.shipSprites[0][0] = new Sprite(ResourceLoader.load(131254), true);
                    this.shipSprites[0][1] = new Sprite(ResourceLoader.load(131425), true);
                    this.shipSprites[0][2] = new Sprite(ResourceLoader.load(131471), true);
                    this.shipSprites[0][3] = new Sprite(ResourceLoader.load(131372), true);
                    this.shipSprites[0][4] = new Sprite(ResourceLoader.load(196700), true);
                    this.shipSprites[0][5] = new Sprite(ResourceLoader.load(131389), true);
                    this.shipSprites[0][6] = new Sprite(ResourceLoader.load(131100), true);
                    this.shipSprites[0][7] = new Sprite(ResourceLoader.load(131521), true);
                    this.shipSprites[0][8] = new Sprite(ResourceLoader.load(131516), true);
                    this.shipSprites[0][9] = new Sprite(ResourceLoader.load(131182), true);
                    this.shipSprites[1][0] = new Sprite(ResourceLoader.load(131225), true);
                    this.shipSprites[1][1] = new Sprite(ResourceLoader.load(131383), true);
                    this.shipSprites[1][2] = new Sprite(ResourceLoader.load(131473), true);
                    this.shipSprites[1][3] = new Sprite(ResourceLoader.load(131478), true);
                    this.shipSprites[1][4] = new Sprite(ResourceLoader.load(131387), true);
                    this.shipSprites[1][5] = new Sprite(ResourceLoader.load(131294), true);
                    this.shipSprites[1][6] = new Sprite(ResourceLoader.load(196698), true);
                    this.shipSprites[1][7] = new Sprite(ResourceLoader.load(131260), true);
                    this.shipSprites[1][8] = new Sprite(ResourceLoader.load(131243), true);
                    this.shipSprites[1][9] = new Sprite(ResourceLoader.load(131168), true);
                    this.shipSprites[2][0] = new Sprite(ResourceLoader.load(196666), true);
                    this.shipSprites[2][1] = new Sprite(ResourceLoader.load(131218), true);
                    this.shipSprites[2][2] = new Sprite(ResourceLoader.load(131345), true);
                    this.shipSprites[2][3] = new Sprite(ResourceLoader.load(131204), true);
                    this.shipSprites[2][4] = new Sprite(ResourceLoader.load(131109), true);
                    this.shipSprites[2][5] = new Sprite(ResourceLoader.load(196677), true);
                    this.shipSprites[2][6] = new Sprite(ResourceLoader.load(131408), true);
                    this.shipSprites[2][7] = new Sprite(ResourceLoader.load(196681), true);
                    this.shipSprites[2][8] = new Sprite(ResourceLoader.load(196641), true);
                    this.shipSprites[2][9] = new Sprite(ResourceLoader.load(196672), true);
                    this.shipSprites[3][0] = new Sprite(ResourceLoader.load(131111), true);
                    this.shipSprites[3][1] = new Sprite(ResourceLoader.load(131273), true);
                    this.shipSprites[3][2] = new Sprite(ResourceLoader.load(131411), true);
                    this.shipSprites[3][3] = new Sprite(ResourceLoader.load(131291), true);
                    this.shipSprites[3][4] = new Sprite(ResourceLoader.load(196615), true);
                    this.shipSprites[3][5] = new Sprite(ResourceLoader.load(131328), true);
                    this.shipSprites[3][6] = new Sprite(ResourceLoader.load(196653), true);
                    this.shipSprites[3][7] = new Sprite(ResourceLoader.load(131174), true);
                    this.shipSprites[3][8] = new Sprite(ResourceLoader.load(131434), true);
                    this.shipSprites[3][9] = new Sprite(ResourceLoader.load(131380), true);
                    this.shipSprites[4][0] = new Sprite(ResourceLoader.load(196709), true);
                    this.shipSprites[4][1] = new Sprite(ResourceLoader.load(196622), true);
                    this.shipSprites[4][2] = new Sprite(ResourceLoader.load(131297), true);
                    this.shipSprites[4][3] = new Sprite(ResourceLoader.load(131178), true);
                    this.shipSprites[4][4] = new Sprite(ResourceLoader.load(131431), true);
                    this.shipSprites[4][5] = new Sprite(ResourceLoader.load(131244), true);
                    this.shipSprites[4][6] = new Sprite(ResourceLoader.load(131311), true);
                    this.shipSprites[4][7] = new Sprite(ResourceLoader.load(131098), true);
                    this.shipSprites[4][8] = new Sprite(ResourceLoader.load(131363), true);
                    this.shipSprites[4][9] = new Sprite(ResourceLoader.load(131499), true);
                    this.shipSprites[5][0] = new Sprite(ResourceLoader.load(196625), true);
                    this.shipSprites[5][1] = new Sprite(ResourceLoader.load(131430), true);
                    this.shipSprites[5][2] = new Sprite(ResourceLoader.load(196609), true);
                    this.shipSprites[5][3] = new Sprite(ResourceLoader.load(131385), true);
                    this.shipSprites[5][4] = new Sprite(ResourceLoader.load(131286), true);
                    this.shipSprites[5][5] = new Sprite(ResourceLoader.load(131360), true);
                    this.shipSprites[5][6] = new Sprite(ResourceLoader.load(196683), true);
                    this.shipSprites[5][7] = new Sprite(ResourceLoader.load(131485), true);
                    this.shipSprites[5][8] = new Sprite(ResourceLoader.load(131276), true);
                    this.shipSprites[5][9] = new Sprite(ResourceLoader.load(131426), true);
                    this.shipSprites[6][0] = new Sprite(ResourceLoader.load(196670), true);
                    this.shipSprites[6][1] = new Sprite(ResourceLoader.load(131454), true);
                    this.shipSprites[6][2] = new Sprite(ResourceLoader.load(196627), true);
                    this.shipSprites[6][3] = new Sprite(ResourceLoader.load(196679), true);
                    this.shipSprites[6][4] = new Sprite(ResourceLoader.load(131482), true);
                    this.shipSprites[6][5] = new Sprite(ResourceLoader.load(131465), true);
                    this.shipSprites[6][6] = new Sprite(ResourceLoader.load(131262), true);
                    this.shipSprites[6][7] = new Sprite(ResourceLoader.load(131272), true);
                    this.shipSprites[6][8] = new Sprite(ResourceLoader.load(131445), true);
                    this.shipSprites[6][9] = new Sprite(ResourceLoader.load(131475), true);
                    // Facing-change animations: entries 0..3 play when facing rises to 1..4, and
                    // entries 7..4 when it falls to 0..3.
                    this.muzzleSprites = new Sprite[8];
                    this.muzzleSprites[0] = new Sprite(ResourceLoader.load(131469), false);
                    this.muzzleSprites[1] = new Sprite(ResourceLoader.load(131198), false);
                    this.muzzleSprites[2] = new Sprite(ResourceLoader.load(131202), false);
                    this.muzzleSprites[3] = new Sprite(ResourceLoader.load(196631), false);
                    this.muzzleSprites[4] = new Sprite(ResourceLoader.load(196657), false);
                    this.muzzleSprites[5] = new Sprite(ResourceLoader.load(196676), false);
                    this.muzzleSprites[6] = new Sprite(ResourceLoader.load(131233), false);
                    this.muzzleSprites[7] = new Sprite(ResourceLoader.load(131364), false);
                    this.arrowSprites = new Sprite[3];
                    this.arrowSprites[0] = new Sprite(ResourceLoader.load(131296), true);
                    this.arrowSprites[1] = new Sprite(ResourceLoader.load(131227), true);
                    this.arrowSprites[2] = new Sprite(ResourceLoader.load(196651), true);
                    this.deathSprite = new Sprite(ResourceLoader.load(196783), false);
                    this.jamSprite = new Sprite(ResourceLoader.load(196784), true);
                    this.hitEffectSprites = new Sprite[3];
                    this.hitEffectSprites[0] = new Sprite(ResourceLoader.load(131092), false);
                    this.hitEffectSprites[1] = new Sprite(ResourceLoader.load(196791), false);
                    this.hitEffectSprites[2] = new Sprite(ResourceLoader.load(131191), false);
                    this.particleSprite = new Sprite(ResourceLoader.load(196786), false);
                    this.markerSprite = new Sprite(ResourceLoader.load(196779), false);
                }
                break;
            case 2:
                if (this.smokeSprites == null) {
                    // Entries 0..20 are cycled one per puff during speed boost, and entry 21 is
                    // the normal trail.
                    this.smokeSprites = new Sprite[22];
                    this.smokeSprites[0] = new Sprite(ResourceLoader.load(131358), false);
                    this.smokeSprites[1] = new Sprite(ResourceLoader.load(131122), false);
                    this.smokeSprites[2] = new Sprite(ResourceLoader.load(131185), false);
                    this.smokeSprites[3] = new Sprite(ResourceLoader.load(131330), false);
                    this.smokeSprites[4] = new Sprite(ResourceLoader.load(196611), false);
                    this.smokeSprites[5] = new Sprite(ResourceLoader.load(196678), false);
                    this.smokeSprites[6] = new Sprite(ResourceLoader.load(131248), false);
                    this.smokeSprites[7] = new Sprite(ResourceLoader.load(196699), false);
                    this.smokeSprites[8] = new Sprite(ResourceLoader.load(131352), false);
                    this.smokeSprites[9] = new Sprite(ResourceLoader.load(131285), false);
                    this.smokeSprites[10] = new Sprite(ResourceLoader.load(131290), false);
                    this.smokeSprites[11] = new Sprite(ResourceLoader.load(131414), false);
                    this.smokeSprites[12] = new Sprite(ResourceLoader.load(131519), false);
                    this.smokeSprites[13] = new Sprite(ResourceLoader.load(131418), false);
                    this.smokeSprites[14] = new Sprite(ResourceLoader.load(131207), false);
                    this.smokeSprites[15] = new Sprite(ResourceLoader.load(131347), false);
                    this.smokeSprites[16] = new Sprite(ResourceLoader.load(131350), false);
                    this.smokeSprites[17] = new Sprite(ResourceLoader.load(131171), false);
                    this.smokeSprites[18] = new Sprite(ResourceLoader.load(131114), false);
                    this.smokeSprites[19] = new Sprite(ResourceLoader.load(131455), false);
                    this.smokeSprites[20] = new Sprite(ResourceLoader.load(131483), false);
                    this.smokeSprites[21] = new Sprite(ResourceLoader.load(196616), false);
                }
                break;
            case 3:
                if (this.effectSprites == null && (this.session.classicMode || !this.session.startScreen)) {
                    // Indexed by event kind, matching bulletKind and eventFlags.
                    this.effectSprites = new Sprite[21];
                    this.effectSprites[0] = new Sprite(ResourceLoader.load(131282), true);
                    this.effectSprites[1] = new Sprite(ResourceLoader.load(131450), true);
                    this.effectSprites[2] = new Sprite(ResourceLoader.load(131417), true);
                    this.effectSprites[3] = new Sprite(ResourceLoader.load(131348), true);
                    this.effectSprites[4] = new Sprite(ResourceLoader.load(131378), true);
                    this.effectSprites[5] = new Sprite(ResourceLoader.load(196742), true);
                    this.effectSprites[6] = new Sprite(ResourceLoader.load(196732), true);
                    this.effectSprites[7] = new Sprite(ResourceLoader.load(196734), true);
                    this.effectSprites[8] = new Sprite(ResourceLoader.load(196706), true);
                    this.effectSprites[9] = new Sprite(ResourceLoader.load(131183), true);
                    this.effectSprites[10] = new Sprite(ResourceLoader.load(196790), true);
                    this.effectSprites[11] = new Sprite(ResourceLoader.load(131205), true);
                    this.effectSprites[12] = new Sprite(ResourceLoader.load(196735), true);
                    this.effectSprites[13] = new Sprite(ResourceLoader.load(196733), true);
                    this.effectSprites[14] = new Sprite(ResourceLoader.load(196745), true);
                    this.effectSprites[15] = new Sprite(ResourceLoader.load(196617), true);
                    this.effectSprites[16] = new Sprite(ResourceLoader.load(196754), true);
                    this.effectSprites[17] = new Sprite(ResourceLoader.load(196744), true);
                    this.effectSprites[18] = new Sprite(ResourceLoader.load(196730), true);
                    this.effectSprites[19] = new Sprite(ResourceLoader.load(131491), true);
                    this.effectSprites[20] = new Sprite(ResourceLoader.load(196737), true);
                    this.shieldSprite = new Sprite(ResourceLoader.load(131500), true);
                }
                break;
            case 4:
                // Pools only, with no images; resetLevel writes into all of them, so this step
                // must run before start.
                if (this.bulletActive == null) {
                    this.bulletActive = new boolean[5];
                    this.bulletKind = new int[5];
                    this.bulletPos = new Vec2[5];
                    this.bulletVel = new Vec2[5];
                    this.bulletHit = new boolean[5];
                    // Sized 21 to match the event kinds 0..20 used by triggerEvent.
                    this.eventFlags = new boolean[21];

                    for (int i = 0; i < 5; i++) {
                        this.bulletPos[i] = new Vec2();
                        this.bulletVel[i] = new Vec2();
                    }

                    this.hitEffectActive = new boolean[5];
                    this.hitEffectKind = new int[5];
                    this.hitEffectPos = new Vec2[5];
                    this.hitEffectVel = new Vec2[5];
                    this.hitEffectAge = new int[5];

                    for (int i = 0; i < 5; i++) {
                        this.hitEffectPos[i] = new Vec2();
                        this.hitEffectVel[i] = new Vec2();
                    }

                    this.smokeActive = new boolean[5];
                    this.smokeFrame = new int[5];
                    this.smokePos = new Vec2[5];
                    this.smokeAge = new int[5];

                    for (int i = 0; i < 5; i++) {
                        this.smokePos[i] = new Vec2();
                    }
                }
                break;
            case 5:
                if (this.alertSprites == null && (this.session.classicMode || !this.session.startScreen)) {
                    // Index 0 is shown for event kinds below 11 and index 1 for the rest.
                    this.alertSprites = new Sprite[2];
                    this.alertSprites[0] = new Sprite(ResourceLoader.load(131437), false);
                    this.alertSprites[1] = new Sprite(ResourceLoader.load(131253), false);
                }
                break;
            case 6:
                if (this.eventMessages == null && (this.session.classicMode || !this.session.startScreen)) {
                    // Indexed by event kind, with the string ids in no particular order.
                    this.eventMessages = new String[21];
                    this.eventMessages[0] = GameScreen.getString(56);
                    this.eventMessages[1] = GameScreen.getString(57);
                    this.eventMessages[2] = GameScreen.getString(58);
                    this.eventMessages[3] = GameScreen.getString(59);
                    this.eventMessages[4] = GameScreen.getString(60);
                    this.eventMessages[5] = GameScreen.getString(63);
                    this.eventMessages[6] = GameScreen.getString(64);
                    this.eventMessages[7] = GameScreen.getString(62);
                    this.eventMessages[8] = GameScreen.getString(61);
                    this.eventMessages[9] = GameScreen.getString(65);
                    this.eventMessages[10] = GameScreen.getString(76);
                    this.eventMessages[11] = GameScreen.getString(66);
                    this.eventMessages[12] = GameScreen.getString(68);
                    this.eventMessages[13] = GameScreen.getString(69);
                    this.eventMessages[14] = GameScreen.getString(70);
                    this.eventMessages[15] = GameScreen.getString(67);
                    this.eventMessages[16] = GameScreen.getString(74);
                    this.eventMessages[17] = GameScreen.getString(75);
                    this.eventMessages[18] = GameScreen.getString(71);
                    this.eventMessages[19] = GameScreen.getString(73);
                    this.eventMessages[20] = GameScreen.getString(72);
                }
                break;
            case 7:
                if (this.hudLabels == null) {
                    // Entry 0 is the results title, 1 the label above scores, 2 the progress row
                    // label, 3 the continue row and 4 the variant 2 row.
                    this.hudLabels = new String[5];
                    this.hudLabels[0] = GameScreen.getString(131);
                    this.hudLabels[1] = GameScreen.getString(127);
                    this.hudLabels[2] = GameScreen.getString(128);
                    this.hudLabels[3] = GameScreen.getString(129);
                    this.hudLabels[4] = GameScreen.getString(130);
                    // Templates that formatMessage fills with the lives count and the stage
                    // number.
                    this.livesFormat = GameScreen.getString(49);
                    this.levelFormat = GameScreen.getString(50);
                }
                break;
            case 8:
                if (this.hudIcons == null) {
                    this.hudIcons = new Sprite[8];
                    this.hudIcons[0] = new Sprite(ResourceLoader.load(196686), true);
                    this.hudIcons[1] = new Sprite(ResourceLoader.load(131479), true);
                    this.hudIcons[2] = new Sprite(ResourceLoader.load(131268), true);
                    this.hudIcons[3] = new Sprite(ResourceLoader.load(131334), true);
                    this.hudIcons[4] = new Sprite(ResourceLoader.load(196642), true);
                    this.hudIcons[5] = new Sprite(ResourceLoader.load(131520), true);
                    this.hudIcons[6] = new Sprite(ResourceLoader.load(131229), true);
                    this.hudIcons[7] = new Sprite(ResourceLoader.load(196691), true);
                    this.radarSprites = new Sprite[2];
                    this.radarSprites[0] = new Sprite(ResourceLoader.load(196787), true);
                    this.radarSprites[1] = new Sprite(ResourceLoader.load(196788), true);
                }
                break;
            case 9:
                if (this.menuView == null && (this.session.classicMode || !this.session.startScreen)) {
                    this.menuView = new MenuList();
                    // The menu gets one region per level id, including id 0.
                    this.menuView.setRegion(3, GameData.levelNameIds.length, 3);
                    this.levelNames = new String[GameData.levelNameIds.length];

                    // Starts at 1: level id 0 is never a choice, so levelNames[0] stays null.
                    for (int i = 1; i < GameData.levelNameIds.length; i++) {
                        this.levelNames[i] = GameScreen.getString(GameData.levelNameIds[i]);
                    }

                    this.menuFont = this.smallFont;
                    this.resultLines = new String[6][];
                    // Wrapped to 310 px so the ending texts fit the 320 px screen with a margin.
                    this.resultLines[0] = MenuList.wrapText(GameScreen.getString(51), this.smallFont, 310);
                    this.resultLines[1] = MenuList.wrapText(GameScreen.getString(55), this.smallFont, 310);
                    this.resultLines[2] = MenuList.wrapText(GameScreen.getString(52), this.menuFont, 310);
                    this.resultLines[3] = MenuList.wrapText(GameScreen.getString(53), this.menuFont, 310);
                    this.resultLines[4] = MenuList.wrapText(GameScreen.getString(54), this.menuFont, 310);
                    this.resultLines[5] = MenuList.wrapText(GameScreen.getString(101), this.menuFont, 310);
                }
                break;
        }

        // steps from 10 on load the level layers
        if (stage >= 10) {
            // Tile type 3 levels are built by Board, and all others by SceneController.
            if (this.session.getTileInfo()[0] != 3) {
                this.playerLogic.loadLayer(stage - 10);
                return;
            }

            this.alternateLogic.init(stage - 10);
        }
    }

    /**
     * Sets the mode and, only on the first call, builds the level and resets everything. Later
     * calls just clear input and restart the frame timer, so a paused session resumes without
     * being rebuilt.
     */
    public final void start(int mode) {
        this.mode = mode;
        if (!this.started) {
            // Level variant from tile info: 4 and 7 are timed, 3 and 7 hide the radar, and 2 adds
            // rows to the results panel.
            this.variant = this.session.getTileInfo()[0];
            if (this.mode == 0) {
                this.playerLogic.loadLevel();
                this.worldWidth = this.playerLogic.getCenterX();
                this.worldHeight = this.playerLogic.getCenterY();
            } else if (this.mode == 1) {
                this.alternateLogic.generate();
                this.worldWidth = this.alternateLogic.getViewWidth();
                this.worldHeight = this.alternateLogic.getViewHeight();
            }

            // resetLevel runs before the variant timers below because its resetRound zeroes
            // speedBoostTimer.
            this.resetLevel();
            this.score = 0;
            this.started = true;
            this.finished = false;
            this.inMenu = false;
            this.gameEnding = false;
            this.menuMode = false;
            this.dying = false;
            this.alarmTimer = 0;
            // Variant 4 gets 60 s. Variant 7 gets 30 s and a speed boost of 3600000 ms, which
            // outlasts the level.
            if (this.variant == 4) {
                this.timeLimit = 60000;
            } else if (this.variant == 7) {
                this.timeLimit = 30000;
                this.speedBoostTimer = 3600000;
            }

            int stageIdx;
            // A level index in tile info that is not yet collected makes this round able to unlock
            // it, so the level-select list is built now.
            if ((stageIdx = this.session.getTileInfo()[4]) > 0 && !this.session.collected[stageIdx]) {
                this.continueCount = stageIdx;
                PlayScreen self = this;
                int unlocked = 0;

                // Counts levels already collected plus the one this round unlocks. For example,
                // with five levels, two collected and continueCount 4, the title shows (3/5).
                for (int i = 1; i < GameData.levelNameIds.length; i++) {
                    if (self.session.collected[i] || i == self.continueCount) {
                        unlocked++;
                    }
                }

                String title = new StringBuffer().append(GameScreen.getString(112)).append(" (").append(unlocked).append("/")
                        .append(GameData.levelNameIds.length - 1).append(")").toString();

                for (int i = 1; i < GameData.levelNameIds.length; i++) {
                    // Levels not yet open are removed; each open one gets a child item with the
                    // title, a copy of icon 2 and its name.
                    if (!self.session.collected[i] && i != self.continueCount) {
                        self.menuView.removeItem(i);
                    } else {
                        MenuList item;
                        (item = new MenuList()).setRegion(1, 1, 3);
                        item.setStyle(6);
                        item.setItemFonts(self.smallFont, self.largeFont, null, null);
                        item.setSize(1, 0);
                        Sprite icon = self.hudIcons[2].copy();
                        // Already-collected levels get an icon that loops frames 0..1; the newly
                        // gained level keeps the copy's own settings.
                        if (i != self.continueCount) {
                            icon.setRange(0, 1, true);
                            icon.setLooping(true);
                        }

                        item.setTitleSprite(title, icon, 1);
                        item.setItemSprite(0, 1, self.levelNames[i], null, 0);
                        self.menuView.setChild(i, item);
                    }
                }

                self.menuView.focusItem(self.continueCount);
                // The list fills the screen below a 4 px margin and above the soft-key line.
                self.menuView.setBounds(0, 4, 320, 240 - GameScreen.getLineHeight() - 4);
            } else {
                this.continueCount = 0;
            }

            this.startDelay = 1000;
        }

        // Drops keys held over from the previous screen so they neither launch the ball nor steer.
        this.clearInput();
        AppMidlet.getInstance().resetFrameTimer();
    }

    /**
     * Changes the paddle facing and resizes the paddle body to frame 0 of the new sprite, because
     * collisions use ship.size rather than the sprite.
     */
    private void setShipFrame(int frame) {
        this.facing = frame;
        int w = this.shipSprites[this.shipSet][this.facing].getFrameBounds(0).getWidth();
        int h = this.shipSprites[this.shipSet][this.facing].getFrameBounds(0).getHeight();
        Vec2 size = this.ship.size;
        size.set(w << 12, h << 12);
    }

    /**
     * Puts paddle and ball back for a new life or level. It picks the paddle sprite set, re-aims
     * the steering helpers, clears all pools, locks and events, recentres the camera and shows the
     * lives or level text. It needs worldWidth and worldHeight to be set already.
     */
    private void resetLevel() {
        PlayScreen self = this;
        self.facing = 2;
        int[] rect;
        // The first value of session.getRect(), which paint also uses as the top sky color, picks
        // one of the seven paddle sets; values not listed fall to set 0.
        if ((rect = self.session.getRect())[0] != 16751365 && rect[0] != 4134657 && rect[0] != 3409153 && rect[0] != 279893) {
            if (rect[0] == 16763397) {
                self.shipSet = 3;
            } else if (rect[0] == 16776453) {
                self.shipSet = 6;
            } else if (rect[0] != 3186944 && rect[0] != 210976) {
                if (rect[0] == 2334719) {
                    self.shipSet = 1;
                } else if (rect[0] != 669400 && rect[0] != 1310779) {
                    if (rect[0] != 7864472 && rect[0] != 3342367) {
                        self.shipSet = 0;
                    } else {
                        self.shipSet = 5;
                    }
                } else {
                    self.shipSet = 0;
                }
            } else {
                self.shipSet = 2;
            }
        } else {
            self.shipSet = 4;
        }

        int w = self.shipSprites[self.shipSet][self.facing].getFrameBounds(0).getWidth();
        int h = self.shipSprites[self.shipSet][self.facing].getFrameBounds(0).getHeight();
        // The paddle is centred horizontally. Its centre sits (20 - h/2) px above the world
        // bottom, so h = 10 puts it 15 px up.
        int halfW = self.worldWidth >> 1;
        int startY = self.worldHeight - (20 - (h >> 1) << 12);
        // The fixed 53 px radius is not used for collisions here; paint's aiming preview scales
        // the bounce angle by it.
        int fixedW = 53 << 12;
        int fixedH = h << 12;
        int fixedWW = w << 12;
        Body sh = self.ship;
        sh.shapeType = 3;
        sh.position.set(halfW, startY);
        sh.previousPosition.set(halfW, startY);
        sh.velocity.set(0, 0);
        sh.velocity.length();
        sh.size.set(fixedWW, fixedH);
        sh.radius = fixedW;
        sh.resetVectors();
        // The magnet steers toward the paddle over 5 cell heights; the homing helper steers toward
        // homingTarget over 30.
        int sp1Val = this.levelMap.getCellHeight(0) * 5 << 12;
        this.magnetPath.reset(this.ship.position, sp1Val, 5000 << 12, 1);
        this.homingTarget.set(0, 0);
        int sp2Val = this.levelMap.getCellHeight(0) * 30 << 12;
        this.homingPath.reset(this.homingTarget, sp2Val, 5000 << 12, 0);
        // Half the ball sprite height, used both as the ball radius and to rest the ball on top of
        // the paddle.
        int pad = this.barSprites[0].getHeight() >> 1 << 12;
        this.playerActor.setup(this.ship.position.x, this.ship.position.y - this.ship.size.y / 2 - pad, 0, 0, pad);
        this.playerActor.steering = true;
        this.introActive = true;
        this.lockedEnemySlot = -1;

        for (int i = 0; i < this.lockedSlots.length; i++) {
            this.lockedSlots[i] = -1;
        }

        this.lockChanged = false;
        this.smokeSpawnAccum = 0;
        this.smokeSlot = 0;

        for (int i = 0; i < 5; i++) {
            this.smokeActive[i] = false;
            this.smokeFrame[i] = 21;
            this.smokePos[i].set(this.playerActor.position.x, this.playerActor.position.y);
            this.smokeAge[i] = 0;
        }

        for (int i = 0; i < 10; i++) {
            this.enemyActive[i] = false;
        }

        for (int i = 0; i < 5; i++) {
            this.hitEffectActive[i] = false;
            this.hitEffectKind[i] = 0;
            this.hitEffectAge[i] = 0;
        }

        this.nextHitEffectSlot = 0;
        this.idleTimer = 0;
        // The camera starts in proportion to the ball position. With a 400 px world and the ball
        // at x 200, cameraX becomes (400 - 320) * 200 / 400 = 40 px.
        int offsetX = this.worldWidth - (320 << 12);
        int offsetY = this.worldHeight - (240 << 12);
        this.cameraX = StageLoader.divideFixed(StageLoader.multiplyFixed(offsetX, this.playerActor.position.x), this.worldWidth);
        this.cameraY = StageLoader.divideFixed(StageLoader.multiplyFixed(offsetY, this.playerActor.position.y), this.worldHeight);

        for (int i = 0; i < 21; i++) {
            this.eventFlags[i] = false;
        }

        for (int i = 0; i < 5; i++) {
            this.bulletHit[i] = false;
            this.bulletActive[i] = false;
        }

        this.resetRound();
        // 600 means no background flash at the start of a life.
        this.introFade = 600;
        this.focusPoint.set(0, 0);
        // The lives text; in classic mode with GameScreen3.unlockedThird, a fixed literal replaces
        // the count.
        this.statusText = GameScreen.formatMessage(this.livesFormat, new String[]{
            Integer.toString(this.session.getLives())
        });
        if (MainCanvas.gameState.classicMode && GameScreen3.unlockedThird) {
            this.statusText = "\u751f\u547d\uff1a\u65e0\u9650";
        }

        // After a lost ball, dying is still true here, so the lives text shows at once. On a fresh
        // start, the stage number shows first and statusPending queues the lives text for when it
        // expires.
        if (this.session.classicMode && !this.dying) {
            this.showMessage(GameScreen.formatMessage(this.levelFormat, new String[]{
                Integer.toString(this.session.stageIndex + 1)
            }));
            this.statusPending = true;
        } else {
            this.showMessage(this.statusText);
            this.statusPending = false;
        }

        this.stepAccumulator = 0;
        this.viewTarget.set(0, 0);
        this.viewOffset.set(0, 0);
    }

    /**
     * Cancels every power-up. The brick changes of events 7 and 18 are reverted before their
     * timers are zeroed, so no level is left with converted bricks.
     */
    private void resetRound() {
        this.alertIndex = -1;
        this.slowMoTimer = 0;
        this.shieldTimer = 0;
        this.pulseTimer = 0;
        if (this.gridTimer > 0) {
            this.restoreGrid();
        }

        this.gridTimer = 0;
        if (this.ghostTimer > 0) {
            this.switchGrid();
        }

        this.ghostTimer = 0;
        this.speedBoostTimer = 0;
        this.fastBallTimer = 0;
        this.slowTimer = 0;
        this.flashTimer = 0;
        this.jamTimer = 0;
        this.bombArmed = false;
        this.steerDirection = 0;
        this.magnetTimer = 0;
        this.homingTimer = 0;
        this.cloakTimer = 0;
        this.warpTimer = 0;
        this.hurtTimer = 0;
        this.muzzleIndex = -1;
        this.targetLocked = false;
    }

    /**
     * Ends event 7: every cell whose saved type was 4, 2, 1 or 0 gets that type back. Cells now at
     * -1 keep -1, and cells of other saved types keep whatever they hold now.
     */
    private void restoreGrid() {
        this.gridTimer = 0;
        int rows = this.levelMap.getActiveCount();

        for (int r = 0; r < rows; r++) {
            int[] types = this.levelMap.typesOf(r);

            for (int c = 0; c < types.length; c++) {
                if ((this.grid[r][c] == 4 || this.grid[r][c] == 2 || this.grid[r][c] == 1 || this.grid[r][c] == 0) && types[c] != -1) {
                    types[c] = this.grid[r][c];
                }
            }
        }
    }

    /**
     * Ends event 18 the same way, for saved types 3, 2, 1, 0 and 5.
     */
    private void switchGrid() {
        this.ghostTimer = 0;
        int rows = this.levelMap.getActiveCount();

        for (int r = 0; r < rows; r++) {
            int[] types = this.levelMap.typesOf(r);

            for (int c = 0; c < types.length; c++) {
                if ((this.grid[r][c] == 3 || this.grid[r][c] == 2 || this.grid[r][c] == 1 || this.grid[r][c] == 0 || this.grid[r][c] == 5) && types[c] != -1) {
                    types[c] = this.grid[r][c];
                }
            }
        }
    }

    /**
     * In mode 0, applies terrain and switches to the main ball and active extra balls and records
     * slots from findHitIndex for balls not yet locked. When a ball gains a slot, the logic timer
     * is reset. A fire press then releases every locked ball at speed 139 (220 during fast ball)
     * and clears all locks. Afterwards it handles the fire press that sets off an armed event 0
     * blast.
     */
    private void updateEnemies(int dt) {
        if (this.mode == 0) {
            this.playerLogic.applyTerrain(this.playerActor, dt);
            this.playerLogic.toggleSwitch(this.playerActor);

            for (int i = 0; i < 10; i++) {
                if (this.enemyActive[i]) {
                    this.playerLogic.applyTerrain(this.enemies[i], dt);
                    this.playerLogic.toggleSwitch(this.enemies[i]);
                    // A slot is only looked up while the ball has none, so a locked ball keeps its
                    // first slot until release.
                    if (this.lockedSlots[i] == -1) {
                        this.lockedSlots[i] = this.playerLogic.findHitIndex(this.enemies[i]);
                        if (this.lockedSlots[i] != -1) {
                            this.lockChanged = true;
                        }
                    }
                }
            }

            if (this.lockedEnemySlot == -1) {
                this.lockedEnemySlot = this.playerLogic.findHitIndex(this.playerActor);
                if (this.lockedEnemySlot != -1) {
                    this.lockChanged = true;
                }
            }
        }

        // Without a fire press the locks and lockChanged remain, and the timer is reset on every
        // call until the player releases.
        if (this.lockChanged) {
            this.playerLogic.resetTimer();
            if ((this.pressedFlags & 0x10) != 0) {
                if (this.mode == 0) {
                    if (this.lockedEnemySlot > -1) {
                        this.playerLogic.releaseSlot(this.playerActor, this.lockedEnemySlot);
                        this.playerActor.velocity.normalize();
                        if (this.fastBallTimer > 0) {
                            this.playerActor.velocity.scale(220 << 12);
                        } else {
                            this.playerActor.velocity.scale(139 << 12);
                        }

                        this.pendingUpdate = false;
                    }

                    for (int i = 0; i < 10; i++) {
                        if (this.enemyActive[i] && this.lockedSlots[i] > -1) {
                            this.playerLogic.releaseSlot(this.enemies[i], this.lockedSlots[i]);
                            this.enemies[i].velocity.normalize();
                            if (this.fastBallTimer > 0) {
                                this.enemies[i].velocity.scale(220 << 12);
                            } else {
                                this.enemies[i].velocity.scale(139 << 12);
                            }

                            this.pendingUpdate = false;
                        }
                    }
                }

                this.lockedEnemySlot = -1;
                this.lockChanged = false;

                for (int i = 0; i < 10; i++) {
                    this.lockedSlots[i] = -1;
                }
            }
        }

        // Event 0 arms a blast. After launch, fire spends it by sending a circle six cell widths
        // in radius at the ball to the logic object and starting the marker animation there.
        if (this.eventFlags[0] && !this.introActive && (this.pressedFlags & 0x10) != 0) {
            this.spawnHitEffect(1, this.playerActor.position.x, this.playerActor.position.y, 0, 0);
            this.targetLocked = true;
            this.markerSprite.setTime(0);
            this.focusPoint.set(this.playerActor.position.x, this.playerActor.position.y);
            this.scratchActor.setup(this.playerActor.position.x, this.playerActor.position.y, 0, 0, this.levelMap.getCellWidth(0) * 6 << 12);
            if (this.mode == 0) {
                this.playerLogic.tryAct(this.scratchActor, 1);
            } else if (this.mode == 1) {
                this.alternateLogic.onCollide(this.scratchActor);
            }

            this.eventFlags[0] = false;
            this.pendingUpdate = false;
        }
    }

    /**
     * Advances one frame and returns 0 to keep playing, 1 when soft key 9 was pressed, and 2 or 3
     * when the ending or results flow finishes. Work runs in steps of at least 16 ms, capped at
     * 250. tick is step slowed by slow motion and drives game effects, while step drives menus,
     * the paddle and real-time timers.
     */
    public final int update(int frameDelta) {
        int delta = AppMidlet.getInstance().getFrameDelta();
        this.frameReady = false;
        // Checked before anything else, so soft key 9 is answered even while the game is paused.
        if (this.lastKeyCode == 9) {
            return 1;
        }

        this.pendingTicks += delta;
        // Too little time has gathered; frameReady lets paint redraw the unchanged state, and the
        // input latches are kept for the next update.
        if (this.pendingTicks < 16) {
            this.frameReady = true;
            return 0;
        }

        int step;
        // A long stall is capped, so a 400 ms gap becomes one 250 ms step instead of a jump
        // through walls.
        if ((step = this.pendingTicks) > 250) {
            step = 250;
        }

        this.pendingTicks = 0;
        // A selected debug event freezes play until it is fired or the menu is closed.
        if (this.cheatMenuOpen && this.cheatIndex >= 0) {
            this.frameReady = true;
            return 0;
        }

        boolean changed = false;
        if (this.introActive) {
            // While the ball rides the paddle, the logic timer is held at its start.
            this.playerLogic.resetTimer();
        }

        // Once the 1000 ms delay passes, the intro messages for the mode and the level's contents
        // are requested; changed keeps the result of the last request made.
        if (this.startDelay > 0) {
            this.startDelay -= step;
            if (this.startDelay <= 0) {
                if (this.mode == 0) {
                    if (this.session.classicMode) {
                        changed = mainCanvas.showMessage(12);
                    } else if (this.variant == 7) {
                        changed = mainCanvas.showMessage(6);
                    } else {
                        changed = mainCanvas.showMessage(0);
                    }

                    if (this.levelMap.getTiles().length > 0) {
                        if (this.session.classicMode) {
                            changed = mainCanvas.showMessage(13);
                        } else {
                            changed = mainCanvas.showMessage(1);
                        }
                    }

                    if (this.levelMap.getAnimations().length > 0) {
                        if (this.session.classicMode) {
                            changed = mainCanvas.showMessage(15);
                        } else {
                            changed = mainCanvas.showMessage(3);
                        }
                    }

                    if (this.levelMap.getSprites().length > 0 || this.levelMap.getFrames().length > 0) {
                        if (this.session.classicMode) {
                            changed = mainCanvas.showMessage(14);
                        } else {
                            changed = mainCanvas.showMessage(2);
                        }
                    }
                }

                if (this.mode == 1) {
                    if (this.session.classicMode) {
                        changed = mainCanvas.showMessage(16);
                    } else {
                        changed = mainCanvas.showMessage(5);
                    }
                }
            }
        }

        // Only for non-classic sessions outside variants 3, 4 and 7. It fires once when bricksLeft
        // drops to the target this frame; for example, with target 10, going from 11 to 10 shows
        // message 4 and starts a 2000 ms radar blink.
        if (!this.session.classicMode && this.variant != 3 && this.variant != 7 && this.variant != 4) {
            if (this.lastEnemyCount > this.playerLogic.targetThreshold && this.playerLogic.bricksLeft <= this.playerLogic.targetThreshold) {
                changed = mainCanvas.showMessage(4);
                this.alarmTimer = 2000;
            }

            this.lastEnemyCount = this.playerLogic.bricksLeft;
            this.alarmTimer -= step;
        }

        // A message opened, so the paddle stops and held keys are dropped so they do not act
        // behind it.
        if (changed) {
            this.ship.velocity.x = 0;
            this.clearInput();
        }

        int tick = step;
        if (!this.finished) {
            if (this.mode == 0) {
                this.finished = this.playerLogic.isLevelComplete();
            } else if (this.mode == 1) {
                this.finished = this.alternateLogic.isComplete();
            }

            if (this.slowMoTimer > 0) {
                // Slow motion quarters game time, for example 40 ms becomes 10. Its own timer uses
                // real steps, so 12000 ms lasts 12 s of real play.
                tick /= 4;
                this.slowMoTimer -= step;
            }

            this.hurtTimer -= tick;
            // Left steering happens when left is held and the paddle is not jammed, or during a
            // forced left slide. Top speed is 1500, 100 when slowed, or 280, each times 176/240,
            // giving 1100, 73 or 205.
            if ((this.inputFlags & 1) != 0 && this.jamTimer <= 0 || this.steerDirection == -1) {
                int speed = (this.steerDirection == -1 ? 1500 : this.slowTimer > 0 ? 100 : 280) * 176 / 240;
                // Reversing direction drops any rightward speed first, so the paddle turns at
                // once.
                if (this.ship.velocity.x > 0) {
                    this.ship.velocity.x = 0;
                }

                this.ship.velocity.x -= StageLoader.divideFixed(speed * step << 12, 10 << 12);
                if (this.ship.velocity.x < -(speed << 12)) {
                    this.ship.velocity.x = -(speed << 12);
                }
            } else if ((this.inputFlags & 2) != 0 && this.jamTimer <= 0 || this.steerDirection == 1) {
                // Right steering mirrors the left case.
                int speed = (this.steerDirection == 1 ? 1500 : this.slowTimer > 0 ? 100 : 280) * 176 / 240;
                if (this.ship.velocity.x < 0) {
                    this.ship.velocity.x = 0;
                }

                this.ship.velocity.x += StageLoader.divideFixed(speed * step << 12, 10 << 12);
                if (this.ship.velocity.x > speed << 12) {
                    this.ship.velocity.x = speed << 12;
                }
            } else {
                // With no steering, the paddle brakes toward zero without crossing it. The braking
                // amount is a fixed 100 when slowed, otherwise 280 times the step.
                if (this.ship.velocity.x < 0) {
                    int brake = this.slowTimer > 0 ? 100 : step * 280;
                    this.ship.velocity.x += StageLoader.divideFixed(brake << 12, 10 << 12);
                    if (this.ship.velocity.x > 0) {
                        this.ship.velocity.x = 0;
                    }
                }

                if (this.ship.velocity.x > 0) {
                    int brake = this.slowTimer > 0 ? 100 : step * 280;
                    this.ship.velocity.x -= StageLoader.divideFixed(brake << 12, 10 << 12);
                    if (this.ship.velocity.x < 0) {
                        this.ship.velocity.x = 0;
                    }
                }
            }

            // A facing-change animation plays once in place of the paddle, and then the normal
            // frame returns.
            if (this.muzzleIndex > -1) {
                this.muzzleSprites[this.muzzleIndex].update(step);
                if (this.muzzleSprites[this.muzzleIndex].isFinished()) {
                    this.muzzleSprites[this.muzzleIndex].setTime(0);
                    this.muzzleIndex = -1;
                }
            }

            // A forced slide leaves a trail of effect-2 sparks at the paddle, spawned whenever
            // more than 5 ms have gathered.
            if (this.steerDirection == -1 || this.steerDirection == 1) {
                this.laserTick += step;
                if (this.laserTick > 5) {
                    this.laserTick = 0;
                    this.spawnHitEffect(2, this.ship.position.x, this.ship.position.y, 0, 0);
                }
            }

            // launch the ball from the paddle
            if ((this.pressedFlags & 0x10) != 0 && this.introActive) {
                this.introActive = false;
                // The aim is 49152 shifted by up to 7680 angle units at full tilt (±300). The
                // speed 190 * 176 / 240 = 139 matches the normal ball speed used elsewhere.
                int angle = 49152 + 7680 * this.tilt / 300;
                this.playerActor.velocity.x = ResourceLoader.cos(angle) * 190 * 176 / 240;
                this.playerActor.velocity.y = ResourceLoader.sin(angle) * 190 * 176 / 240;
            }

            // The shield highlights the paddle for the second half of each 160 ms period and
            // pulses through the logic object every 500 ms.
            if (this.shieldTimer > 0) {
                this.shieldTimer -= tick;
                this.shieldSprite.update(tick);
                this.pulseTimer += tick;
                if (this.mode == 0 && this.pulseTimer % 160 > 80) {
                    this.playerLogic.highlightPaddle(this.ship);
                }

                if (this.pulseTimer > 500) {
                    this.pulseTimer = 0;
                    if (this.mode == 0) {
                        this.playerLogic.shieldPulse();
                    } else if (this.mode == 1) {
                        this.alternateLogic.shieldPulse(this.ship);
                    }
                }
            }

            // When playerLogic reports a laser ready, an item of kind 1 starts at the top of the
            // view above the paddle and falls at 91 px/s; catching it grants the 5000 ms shield.
            if (!this.finished && this.playerLogic.laserReady() && this.variant != 7) {
                this.spawnBullet(1, this.ship.position.x, this.cameraY, 0, 91 << 12);
                System.out.println("LASER!");
            }

            if (this.speedBoostTimer > 0) {
                this.speedBoostTimer -= tick;
            }

            // When fast ball ends, every ball is set back to speed 139 while keeping its
            // direction.
            if (this.fastBallTimer > 0) {
                this.fastBallTimer -= tick;
                if (this.fastBallTimer <= 0) {
                    this.playerActor.velocity.normalize();
                    this.playerActor.velocity.scale(139 << 12);

                    for (int i = 0; i < this.enemyActive.length; i++) {
                        if (this.enemyActive[i]) {
                            this.enemies[i].velocity.normalize();
                            this.enemies[i].velocity.scale(139 << 12);
                        }
                    }
                }
            }

            if (this.slowTimer > 0) {
                this.slowTimer -= tick;
            }

            if (this.flashTimer > 0) {
                this.flashTimer -= tick;
            }

            if (this.jamTimer > 0) {
                this.jamTimer -= tick;
            }

            // Both brick changes end here when their timers run out; resetRound and a lost ball
            // end them early.
            if (this.gridTimer > 0) {
                this.gridTimer -= tick;
                if (this.gridTimer <= 0) {
                    this.restoreGrid();
                }
            }

            if (this.ghostTimer > 0) {
                this.ghostTimer -= tick;
                if (this.ghostTimer <= 0) {
                    this.switchGrid();
                }
            }

            if (this.magnetTimer > 0) {
                this.magnetTimer -= tick;
            }

            if (this.homingTimer > 0) {
                this.homingTimer -= tick;
                if (this.homingPending) {
                    this.homingPending = false;
                    // aim at the nearest remaining brick
                    this.homingTarget.set(0, 0);
                    // Works in whole pixels. The starting best distance is the distance to (-1000,
                    // -1000), so any brick of types 3, 2, 1 or 0 closer than that point becomes
                    // the target.
                    int ballX = this.playerActor.position.x >> 12;
                    int ballY = this.playerActor.position.y >> 12;
                    int bestDist = (ballX + 1000) * (ballX + 1000) + (ballY + 1000) * (ballY + 1000);
                    int rows = this.levelMap.getActiveCount();
                    boolean found = false;

                    for (int r = 0; r < rows; r++) {
                        int[] types = this.levelMap.typesOf(r);
                        int[][] coords = this.levelMap.getCoords(r);
                        int layerType = this.levelMap.getLoop(r);
                        int cellW = this.levelMap.getCellWidth(layerType);
                        int cellH = this.levelMap.getCellHeight(layerType);

                        for (int c = 0; c < types.length; c++) {
                            if (types[c] == 3 || types[c] == 2 || types[c] == 1 || types[c] == 0) {
                                // The target is the cell's top-left corner: grid coordinate times
                                // cell size for the row's layer.
                                int cx = coords[c][0] * cellW;
                                int cy = coords[c][1] * cellH;
                                int dist;
                                if ((dist = (ballX - cx) * (ballX - cx) + (ballY - cy) * (ballY - cy)) < bestDist) {
                                    this.homingTarget.set(cx << 12, cy << 12);
                                    bestDist = dist;
                                    found = true;
                                }
                            }
                        }
                    }

                    // No brick found ends homing at once, which then restores the normal speed
                    // below.
                    if (!found) {
                        this.homingTimer = 0;
                    }
                }

                if (this.homingTimer <= 0) {
                    this.playerActor.velocity.normalize();
                    this.playerActor.velocity.scale(139 << 12);
                }
            }

            if (this.cloakTimer > 0) {
                this.cloakTimer -= tick;
            }

            if (this.warpTimer > 0) {
                this.warpTimer -= tick;
            }

            if (this.targetLocked) {
                this.markerSprite.update(tick);
                if (this.markerSprite.isFinished()) {
                    this.markerSprite.setTime(0);
                    this.targetLocked = false;
                }
            }

            // The main ball and every active extra ball feed one shared smoke timer, so more balls
            // make puffs more often, placed at whichever ball crosses the 5 ms mark.
            this.spawnSmoke(this.playerActor.position, tick);

            for (int i = 0; i < 10; i++) {
                if (this.enemyActive[i]) {
                    this.spawnSmoke(this.enemies[i].position, tick);
                }
            }

            this.stepAccumulator += tick;
            if (!this.dying) {
                boolean hitSomething = false;

                // fixed 13 ms physics steps
                while (this.stepAccumulator > 13) {
                    if (this.mode == 0) {
                        boolean hit = false;
                        // While cloaked, a hazard hit is noted fresh each step, and a hazard hit
                        // then arms the bomb that loses the ball below.
                        if (this.cloakTimer > 0) {
                            this.playerLogic.hazardHit = false;
                        }

                        Body ball = this.playerActor;
                        int index = 0;
                        boolean active = true;

                        // Walks the main ball and then the extra-ball slots in order, with ball
                        // one slot behind index, calling tryAct only for active ones; speed boost
                        // uses tryAct mode 2, otherwise mode 0. hit keeps the last call's result.
                        do {
                            if (active) {
                                if (this.speedBoostTimer > 0) {
                                    hit = this.playerLogic.tryAct(ball, 2);
                                } else {
                                    hit = this.playerLogic.tryAct(ball, 0);
                                }

                                if (this.cloakTimer > 0 && this.playerLogic.hazardHit) {
                                    this.bombArmed = true;
                                }
                            }

                            ball = this.enemies[index];
                            active = this.enemyActive[index];
                            index++;
                        } while (index < this.enemyActive.length);

                        if (hit) {
                            hitSomething = true;
                        }
                    }

                    this.playerActor.step(13);
                    // Touching the paddle after launch shows the hurt frames for 50 ms.
                    if (this.playerActor.collidesWith(this.ship) && !this.introActive) {
                        this.hurtTimer = 50;
                    }

                    for (int i = 0; i < 10; i++) {
                        if (this.enemyActive[i]) {
                            this.enemies[i].step(13);
                            // checkWalls returning 4 means an extra ball went out of the world, so
                            // its slot is freed.
                            if (this.enemies[i].checkWalls(0, 0, this.worldWidth, this.worldHeight) == 4) {
                                this.enemyActive[i] = false;
                                this.enemies[i].resetVectors();
                            }

                            if (this.enemies[i].collidesWith(this.ship)) {
                                this.hurtTimer = 50;
                            }
                        }
                    }

                    // Homing bends the main ball only while it is not locked, and extra balls only
                    // while theirs are not. Speed is capped at 139 (220 on fast ball), and a ball
                    // that ends up stopped is sent downward at 139.
                    if (this.homingTimer > 0) {
                        if (this.lockedEnemySlot == -1) {
                            int speed = this.playerActor.velocity.length();
                            Vec2 steered = this.homingPath.steer(this.playerActor.position, this.playerActor.velocity, speed, 13);
                            this.playerActor.velocity.set(steered.x, steered.y);
                            int maxSpeed;
                            if (this.fastBallTimer > 0) {
                                maxSpeed = 220 << 12;
                            } else {
                                maxSpeed = 139 << 12;
                            }

                            if (this.playerActor.velocity.length() > maxSpeed) {
                                this.playerActor.velocity.normalize();
                                this.playerActor.velocity.scale(maxSpeed);
                            }

                            if (this.playerActor.velocity.x == 0 && this.playerActor.velocity.y == 0) {
                                this.playerActor.velocity.y = 139 << 12;
                                System.out.println("HOMING BALL SPEED IS ZERO !");
                            }
                        }

                        for (int i = 0; i < this.enemyActive.length; i++) {
                            if (this.enemyActive[i] && this.lockedSlots[i] == -1) {
                                int speed = this.enemies[i].velocity.length();
                                Vec2 steered = this.homingPath.steer(this.enemies[i].position, this.enemies[i].velocity, speed, 13);
                                this.enemies[i].velocity.set(steered.x, steered.y);
                                int maxSpeed;
                                if (this.fastBallTimer > 0) {
                                    maxSpeed = 220 << 12;
                                } else {
                                    maxSpeed = 139 << 12;
                                }

                                if (this.enemies[i].velocity.length() > maxSpeed) {
                                    this.enemies[i].velocity.normalize();
                                    this.enemies[i].velocity.scale(maxSpeed);
                                }

                                if (this.enemies[i].velocity.x == 0 && this.enemies[i].velocity.y == 0) {
                                    this.enemies[i].velocity.y = 139 << 12;
                                }
                            }
                        }
                    }

                    // The magnet bends every ball toward the paddle, keeping each ball's current
                    // speed as its input.
                    if (this.magnetTimer > 0) {
                        Vec2 pulled = this.magnetPath.steer(this.playerActor.position, this.playerActor.velocity, this.playerActor.velocity.length(), 13);
                        this.playerActor.velocity.set(pulled.x, pulled.y);

                        for (int i = 0; i < 10; i++) {
                            if (this.enemyActive[i]) {
                                Vec2 pulledExtra = this.magnetPath.steer(this.enemies[i].position, this.enemies[i].velocity, this.enemies[i].velocity.length(), 13);
                                this.enemies[i].velocity.set(pulledExtra.x, pulledExtra.y);
                            }
                        }
                    }

                    boolean lost = false;
                    // The main ball is lost when it leaves through the wall checkWalls reports as
                    // 4 or when a bomb is armed; variant 7 never loses a ball.
                    if ((this.playerActor.checkWalls(0, 0, this.worldWidth, this.worldHeight) == 4 || this.bombArmed) && !this.dying && this.variant != 7) {
                        lost = true;

                        // an extra ball takes over from the lost one
                        for (int i = 0; i < 10; i++) {
                            // The lost flag limits this to the first active extra ball, which
                            // becomes the main ball; the rest stay extra balls.
                            if (this.enemyActive[i] && lost) {
                                this.playerActor.resetVectors();
                                this.playerActor.setup(this.enemies[i].position.x, this.enemies[i].position.y, this.enemies[i].velocity.x,
                                        this.enemies[i].velocity.y, this.enemies[i].radius);
                                this.enemyActive[i] = false;
                                lost = false;
                            }
                        }

                        // A bomb takes the ball even when an extra ball took over.
                        if (this.bombArmed) {
                            lost = true;
                        }

                        if (lost) {
                            this.dying = true;
                            this.deathSprite.setTime(0);
                            // On the last life the status text changes to zero lives at once,
                            // before the death animation finishes.
                            if (this.session.getLives() == 1 && this.variant != 7) {
                                this.statusText = GameScreen.formatMessage(this.livesFormat, new String[]{"0"});
                                this.showMessage(this.statusText);
                            }
                        }
                    }

                    if (lost) {
                        // The physics loop stops with time still gathered; the dying branch below
                        // takes over.
                        break;
                    }

                    // A hit in this update asks the homing search to run again next update, since
                    // the old target may be gone.
                    if (this.homingTimer > 0 && hitSomething) {
                        this.homingPending = true;
                    }

                    this.stepAccumulator -= 13;
                }
            }

            // The death animation runs in real time. When it ends, brick changes are reverted
            // first. Then variant 7 just finishes the level, game over starts an 8000 ms ending
            // (reason 0 classic, 2 for tile type 2, else 5), and otherwise resetLevel gives the
            // next ball.
            if (this.dying) {
                this.deathSprite.update(step);
                if (this.deathSprite.isFinished()) {
                    if (this.gridTimer > 0) {
                        this.restoreGrid();
                    }

                    if (this.ghostTimer > 0) {
                        this.switchGrid();
                    }

                    if (this.variant == 7) {
                        this.finished = true;
                    } else if (this.session.isGameOver()) {
                        this.finished = true;
                        this.gameEnding = true;
                        this.flashTimer = 0;
                        this.endTimer = 8000;
                        if (this.session.classicMode) {
                            this.endReason = 0;
                        } else if (this.session.getTileInfo()[0] == 2) {
                            this.endReason = 2;
                        } else {
                            this.endReason = 5;
                        }

                        this.gotoNextScreen();
                    } else {
                        this.resetLevel();
                    }

                    // Cleared after resetLevel so that resetLevel still sees dying set and shows
                    // the lives text.
                    this.dying = false;
                }
            }

            // The paddle moves in real steps, so slow motion never slows it.
            this.ship.step(step);
            int margin = 0;
            // During the intro the paddle centre stays a quarter of its width inside each edge; in
            // play it can reach the edges.
            if (this.introActive) {
                margin = this.ship.size.x / 4;
            }

            if (this.ship.position.x < margin) {
                this.ship.position.x = margin;
                if (this.steerDirection == -1) {
                    this.steerDirection = 0;
                    this.ship.velocity.x = 0;
                }
            } else if (this.ship.position.x > this.worldWidth - margin) {
                this.ship.position.x = this.worldWidth - margin;
                if (this.steerDirection == 1) {
                    this.steerDirection = 0;
                    this.ship.velocity.x = 0;
                }
            }

            // Moving left pushes tilt toward -300 by one per millisecond, moving right toward 300,
            // and stopping decays it to 0. Holding left 200 ms from 0 gives -200, which lowers the
            // launch angle by 5120. The resting ball follows the paddle's x.
            if (this.introActive) {
                if (this.ship.velocity.x < 0 && this.ship.position.x > this.ship.size.x >> 1) {
                    if (this.tilt > 0) {
                        this.tilt = 0;
                    }

                    this.tilt = Math.max(-300, this.tilt - step);
                } else if (this.ship.velocity.x > 0 && this.ship.position.x < this.worldWidth - (this.ship.size.x >> 1)) {
                    if (this.tilt < 0) {
                        this.tilt = 0;
                    }

                    this.tilt = Math.min(300, this.tilt + step);
                } else if (this.tilt < 0) {
                    this.tilt += step;
                    if (this.tilt > 0) {
                        this.tilt = 0;
                    }
                } else if (this.tilt > 0) {
                    this.tilt -= step;
                    if (this.tilt < 0) {
                        this.tilt = 0;
                    }
                }

                this.playerActor.position.x = this.ship.position.x;
            }

            // A finished level clears falling items and ends every power-up before the results
            // flow starts.
            if (this.finished) {
                for (int i = 0; i < 5; i++) {
                    this.bulletActive[i] = false;
                    this.bulletHit[i] = false;
                }

                this.resetRound();
            }
        } else if (this.gameEnding) {
            // Timed endings wait endTimer and then return 2; reasons 2 and 5 reset progress first.
            // Reasons 3 and 4 wait for soft key 1 or fire, then end the session and return 3 for
            // non-classic reason 3, else 2.
            if (this.endReason != 3 && this.endReason != 4) {
                this.endTimer -= step;
                if (this.endTimer < 0) {
                    if (this.endReason == 2 || this.endReason == 5) {
                        this.session.resetProgress();
                    }

                    return 2;
                }
            } else if (this.lastKeyCode == 1 || (this.pressedFlags & 0x10) != 0) {
                this.session.endSession();
                if (!this.session.classicMode && this.endReason == 3) {
                    return 3;
                }

                return 2;
            }
        } else if (this.inMenu) {
            for (int i = 0; i < this.hudIcons.length; i++) {
                this.hudIcons[i].update(step);
            }

            // In the level-select list, a result whose first cell is 0 closes it: second cell 1
            // ends the session and returns 2, and any other value returns 1.
            if (this.menuMode) {
                int[] result;
                if ((result = this.menuView.getCells(step)) != null && result[0] == 0) {
                    if (result[1] == 1) {
                        this.session.endSession();
                        return 2;
                    }

                    return 1;
                }
            } else if (this.menuCountdown > 0) {
                this.menuCountdown -= step;
                if (this.lastKeyCode == 14 || (this.pressedFlags & 0x10) != 0) {
                    this.menuCountdown = 0;
                    this.menuProgress = 1000;
                }

                if (this.menuCountdown <= 0) {
                    this.menuCountdown = 0;
                    this.gotoNextScreen();
                }
            } else if (!this.session.classicMode && this.menuProgress < 1000) {
                this.menuProgress += step;
                if (this.lastKeyCode == 14 || (this.pressedFlags & 0x10) != 0) {
                    this.menuProgress = 1000;
                }

                if (this.menuProgress >= 1000) {
                    this.menuProgress = 1000;
                    this.gotoNextScreen();
                }
            } else if (this.lastKeyCode == 38 || this.lastKeyCode == 1 || (this.pressedFlags & 0x10) != 0) {
                this.session.commitScore(this.score);
                if (this.continueCount <= 0) {
                    if ((!this.session.classicMode || this.session.stageIndex != GameData.classicStages.length - 1)
                            && (this.session.classicMode || !this.session.titleMode || this.session.startScreen)) {
                        this.session.endSession();
                        return 2;
                    }

                    this.finished = true;
                    this.gameEnding = true;
                    this.inMenu = false;
                    if (!this.session.classicMode && this.session.titleMode && !this.session.startScreen && this.session.levelIndex != 3) {
                        this.endReason = 4;
                    } else {
                        this.endReason = 3;
                    }

                    this.gotoNextScreen();
                } else {
                    this.menuMode = true;
                    this.gotoNextScreen();
                }
            }
        } else {
            // After a finished level, 1000 ms pass before the results panel opens; with no score,
            // the tally and bar start already complete.
            this.idleTimer += step;
            if (this.idleTimer > 1000) {
                this.inMenu = true;
                if (this.score > 0) {
                    this.menuCountdown = 2000;
                    this.menuProgress = 0;
                } else {
                    this.menuCountdown = 0;
                    this.menuProgress = 1000;
                }

                this.gotoNextScreen();
            }
        }

        // The logic object updates in real steps unless an ending runs. The time limit runs in
        // real steps only after launch and not while dying. When it expires, variant 7 just
        // finishes and the other timed variant starts ending reason 1.
        if (this.mode == 0) {
            if (!this.gameEnding) {
                this.playerLogic.update(step);
            }

            if (!this.finished) {
                this.updateEnemies(tick);
                if (!this.introActive && !this.dying && (this.variant == 4 || this.variant == 7)) {
                    this.timeLimit -= step;
                    if (this.timeLimit < 0) {
                        this.finished = true;
                        this.resetRound();
                        if (this.variant != 7) {
                            this.gameEnding = true;
                            this.endTimer = 8000;
                            this.endReason = 1;
                            this.gotoNextScreen();
                        }
                    }
                }
            }
        } else if (this.mode == 1 && !this.finished) {
            // In mode 1, each ball is tested against the board before it updates in scaled time.
            this.alternateLogic.onCollide(this.playerActor);

            for (int i = 0; i < this.enemyActive.length; i++) {
                if (this.enemyActive[i]) {
                    this.alternateLogic.onCollide(this.enemies[i]);
                }
            }

            this.alternateLogic.update(tick);
            this.updateEnemies(step);
        }

        this.barSprites[0].update(step);
        this.barSprites[1].update(step);
        this.barSprites[2].update(step);
        this.jamSprite.update(step);
        if (this.alertIndex >= 0) {
            this.alertSprites[this.alertIndex].update(step);
            if (this.alertSprites[this.alertIndex].isFinished()) {
                this.alertIndex = -1;
            }
        }

        if (this.introFade < 600) {
            this.introFade += step;
        }

        if (this.transientMessage != null) {
            this.messageTimer -= step;
            if (this.messageTimer < 0) {
                this.transientMessage = null;
                // When a queued status exists, the lives text replaces the expired message.
                if (this.statusPending) {
                    this.showMessage(this.statusText);
                    this.statusPending = false;
                }
            }
        }

        // camera follows the lowest ball, or the paddle when several balls are in play
        int viewW = 320 << 12;
        int viewH = 240 << 12;
        int maxCamX = this.worldWidth - viewW;
        int maxCamY;
        if ((maxCamY = this.worldHeight - viewH) < 0) {
            maxCamY = 0;
        }

        // With extra balls in play the camera follows the paddle. Otherwise it follows the ball,
        // led by a quarter of its velocity; lowest is still used below for the vertical target.
        boolean multiBall = false;
        Body lowest = this.playerActor;

        for (int i = 0; i < this.enemyActive.length; i++) {
            if (this.enemyActive[i]) {
                multiBall = true;
                if (lowest.position.y < this.enemies[i].position.y) {
                    lowest = this.enemies[i];
                }
            }
        }

        if (multiBall) {
            this.viewTarget.copyFrom(this.ship.position);
        } else {
            this.viewTarget.copyFrom(lowest.position);
            this.viewOffset.copyFrom(lowest.velocity);
            this.viewOffset.scale(StageLoader.ratioFixed(1, 4));
            this.viewTarget.add(this.viewOffset);
        }

        this.viewTarget.x = this.viewTarget.x > this.worldWidth ? this.worldWidth : this.viewTarget.x;
        this.viewTarget.y = this.viewTarget.y > this.worldHeight ? this.worldHeight : this.viewTarget.y;
        this.viewTarget.x = this.viewTarget.x < 0 ? 0 : this.viewTarget.x;
        this.viewTarget.y = this.viewTarget.y < 0 ? 0 : this.viewTarget.y;
        // Horizontal target in proportion: maxCamX times the target x over the world width.
        int targetX = StageLoader.divideFixed(StageLoader.multiplyFixed(maxCamX, this.viewTarget.x), this.worldWidth);
        int targetY;
        // When the level is over, outside the timed endings, the view centres horizontally and
        // sits one and a half view heights above the world bottom.
        if (this.finished && (!this.gameEnding || this.endReason == 3 || this.endReason == 4)) {
            targetX = this.worldWidth - viewW >> 1;
            targetY = this.worldHeight - viewH * 12 / 8;
        } else if (lowest.position.y < (viewH << 1) / 3) {
            targetY = 0;
        } else if (lowest.position.y < this.worldHeight - (viewH << 1) / 3) {
            targetY = lowest.position.y - viewH / 3;
        } else {
            targetY = maxCamY;
        }

        // Shake adds -7..+7 px to the target, not to the camera, so the jitter is also limited by
        // the camera speed.
        if (this.shakeTimer > 0) {
            this.shakeTimer -= tick;
            targetX = targetX + (MapState.randomInt(15) - 7 << 12);
            targetY = targetY + (MapState.randomInt(15) - 7 << 12);
        }

        // The camera moves at most one view size per 1500 ms of game time; a 30 ms tick allows
        // about 6 px sideways. It only scrolls sideways when the world is wider than the view.
        int dx = targetX - this.cameraX;
        int dy = targetY - this.cameraY;
        int maxDx = StageLoader.divideFixed(StageLoader.multiplyFixed(viewW, tick << 12), 1500 << 12);
        int maxDy = StageLoader.divideFixed(StageLoader.multiplyFixed(viewH, tick << 12), 1500 << 12);
        int moveX = dx > 0 ? dx > maxDx ? maxDx : dx : dx < -maxDx ? -maxDx : dx;
        int moveY = dy > 0 ? dy > maxDy ? maxDy : dy : dy < -maxDy ? -maxDy : dy;
        if (this.worldWidth > viewW) {
            this.cameraX += moveX;
        }

        this.cameraY += moveY;

        // Hit effects drift by their per-second velocity and expire once their sprite's duration
        // has passed.
        for (int i = 0; i < 5; i++) {
            if (this.hitEffectActive[i]) {
                this.hitEffectPos[i].addXY(this.hitEffectVel[i].x * tick / 1000, this.hitEffectVel[i].y * tick / 1000);
                this.hitEffectAge[i] += tick;
                if (this.hitEffectAge[i] > this.hitEffectSprites[this.hitEffectKind[i]].getDuration()) {
                    this.hitEffectActive[i] = false;
                }
            }
        }

        if (!this.finished) {
            for (int i = 0; i < 5; i++) {
                // A catch flagged by the previous update fires here, before the item would move
                // again.
                if (this.bulletHit[i]) {
                    this.triggerEvent(this.bulletKind[i]);
                    this.bulletActive[i] = false;
                    this.bulletHit[i] = false;
                } else if (this.bulletActive[i]) {
                    this.bulletPos[i].addXY(this.bulletVel[i].x * tick / 1000, this.bulletVel[i].y * tick / 1000);
                    // A catch is an overlap of a 30 px square around the item with the paddle
                    // rectangle, ignored while the ball is dying.
                    if (this.bulletPos[i].x + (15 << 12) > this.ship.position.x - (this.ship.size.x >> 1)
                            && this.bulletPos[i].x - (15 << 12) < this.ship.position.x + (this.ship.size.x >> 1)
                            && this.bulletPos[i].y + (15 << 12) > this.ship.position.y - (this.ship.size.y >> 1)
                            && this.bulletPos[i].y - (15 << 12) < this.ship.position.y + (this.ship.size.y >> 1)
                            && !this.dying) {
                        this.bulletHit[i] = true;
                    }

                    // Items that fall 15 px past the world bottom are freed without effect.
                    if (this.bulletPos[i].y - (15 << 12) > this.worldHeight) {
                        this.bulletActive[i] = false;
                    }
                }
            }

            if (this.effectSprites != null) {
                for (int i = 0; i < this.effectSprites.length; i++) {
                    if (this.effectSprites[i] != null) {
                        this.effectSprites[i].update(tick);
                    }
                }
            }
        }

        // One-shot input is used up here. Held direction bits stay in inputFlags, and only the
        // fire bit is cleared from both latches.
        this.lastKeyCode = -1;
        this.inputFlags &= ~0x10;
        this.pressedFlags &= ~0x10;
        this.frameReady = true;
        return 0;
    }

    /**
     * Draws nothing until an update has completed. Then it draws the sky gradient, HUD or results
     * panel or level list, the world from the logic object, balls, paddle, effects and overlays,
     * in that order of layers.
     */
    public final void paint(Graphics graphics) {
        if (!this.frameReady) {
            return;
        }

        Graphics g = graphics;
        PlayScreen self = this;
        int offsetLeft = 0;
        int top;
        int bottom;
        int left;
        int right;
        // Title sessions that are not classic take their four sky colors from palette 4; others
        // take them from the session rect.
        if (!self.session.classicMode && self.session.titleMode) {
            top = GameData.palettes[4][0][0];
            bottom = GameData.palettes[4][0][1];
            left = GameData.palettes[4][0][2];
            right = GameData.palettes[4][0][3];
        } else {
            int[] rect;
            top = (rect = self.session.getRect())[0];
            bottom = rect[1];
            left = rect[2];
            right = rect[3];
        }

        // The post-event flash rises from 0 to 300 ms and back over 600 ms, mixing toward white,
        // or black after a kind 11 or higher. At introFade 150, every color moves a quarter of the
        // way.
        if (self.introFade < 600) {
            int fade;
            if (self.introFade < 300) {
                fade = self.introFade;
            } else {
                fade = 300 - (self.introFade - 300);
            }

            int fadeColor = 16777215;
            if (self.alertIndex == 1) {
                fadeColor = 0;
            }

            bottom = blendColor(fadeColor, bottom, fade, 600);
            top = blendColor(fadeColor, top, fade, 600);
            left = blendColor(fadeColor, left, fade, 600);
            right = blendColor(fadeColor, right, fade, 600);
        }

        // In a wide world the HUD shifts by half the camera's distance from centre, as parallax.
        if (self.worldWidth > 320 << 12) {
            offsetLeft = ((self.worldWidth - (320 << 12) >> 1) - self.cameraX) / 2 >> 12;
        }

        // The horizon sits at 182 plus half of how far the camera is above the world bottom: 182
        // at the bottom, 232 when 100 px up.
        int split = Math.max(0, (self.worldHeight - (240 << 12) - self.cameraY) / 2 >> 12) + 182;
        MenuList.drawGradient(g, 0, 0, 320, split, top, bottom, 1);
        if (split < 240) {
            MenuList.drawGradient(g, 0, split, 320, 240 - split, left, right, 1);
        }

        // The tile size is 40x30 plus the screen's remainder for each, and it is filled with one
        // ARGB value that drawRGB blends using its alpha.
        if (self.backdropPixels == null) {
            self.tileWidth = 40;
            self.tileWidth += 320 % self.tileWidth;
            self.tileHeight = 30;
            self.tileHeight += 240 % self.tileHeight;
            self.backdropPixels = new int[self.tileWidth * self.tileHeight];
            int len = self.backdropPixels.length;

            while (--len >= 0) {
                self.backdropPixels[len] = 1435011208;
            }
        }

        int largeH = self.largeFont.getHeight();
        int smallH = self.smallFont.getHeight();
        if (!self.menuMode) {
            self.scoreSprite.setFrame(0);
            int scoreH = self.scoreSprite.getFrameBounds(0).getHeight();
            int slot = scoreH / 4;
            int centerX = offsetLeft + 160;
            int scoreY = split - slot;
            int hudY = split - scoreH - (slot << 1) - 4;
            if (self.transientMessage == null && self.variant != 3) {
                if (self.variant != 4 && self.variant != 7) {
                    int shownScore = self.score;
                    // During the tally the HUD score counts down while the panel total counts up.
                    // With score 400 and 500 ms of countdown left, the HUD shows 100 and the panel
                    // adds 300.
                    if (self.inMenu) {
                        shownScore = self.score * self.menuCountdown / 2000;
                    }

                    self.drawCounter(g, self.scoreSprite, shownScore, centerX, scoreY, 1);
                } else {
                    // Seconds left, rounded up, so 12001 ms shows 13.
                    self.drawCounter(g, self.scoreSprite, (self.timeLimit + 999) / 1000, centerX, scoreY, 1);
                }
            } else {
                // A message or the status text takes the score's place, vertically centred in the
                // HUD slot.
                int textY = split - (scoreH + (slot << 1) - self.smallFont.getHeight() >> 1);
                String msg;
                if ((msg = self.transientMessage) == null) {
                    msg = self.statusText;
                }

                self.smallFont.drawText(g, msg, centerX, textY, 33);
            }

            // Four-pixel bars in the right sky color mark each side of the world, which is centred
            // on screen.
            int edge = self.worldWidth >> 12;
            g.setColor(right);
            g.fillRect((320 - edge >> 1) - 4, 0, 4, 240);
            g.fillRect((320 - edge >> 1) + edge, 0, 4, 240);
            int minW = Math.min(320, self.worldWidth >> 12);
            int clipX = 320 - minW >> 1;
            if (!self.session.classicMode && self.variant != 3 && self.variant != 7 && self.variant != 4) {
                g.setClip(clipX, 0, minW, 240);
                self.radarSprites[0].paint(g, clipX, hudY);
                // The radar marker slides from off the left edge toward full width as bricks are
                // cleared toward the target. With 100 scaled bricks, target 20 and 60 left, it
                // sits halfway.
                int dA = self.levelMap.getScaledCount() - self.playerLogic.bricksLeft;
                int dB = self.levelMap.getScaledCount() - self.playerLogic.targetThreshold;
                if (dA > dB) {
                    dA = dB;
                }

                int offX = -self.radarSprites[1].getWidth() + minW * dA / dB;
                // During the alarm the marker is hidden for 250 ms of every 500.
                if (self.alarmTimer <= 0 || self.alarmTimer % 500 <= 250) {
                    self.radarSprites[1].paint(g, clipX + offX, hudY);
                }

                g.setClip(0, 0, 320, 240);
            } else {
                g.setColor(16777215);
                g.fillRect(clipX, hudY, minW, self.radarSprites[1].getHeight());
            }

            if (self.alertIndex >= 0) {
                self.alertSprites[self.alertIndex].paint(g, 160, hudY);
            }

            // The panel height grows for non-classic rows and the variant 2 rows. It is centred
            // above the HUD, or on the screen above the soft-key line when the HUD is too high for
            // it.
            if (self.inMenu) {
                int half = largeH >> 1;
                int iconW = self.hudIcons[3].getWidth();
                int iconH = self.hudIcons[3].getHeight();
                int rowH = self.hudIcons[4].getHeight();
                int panelW = iconW + (half << 1);
                int panelH = (half << 1) + smallH * 5 / 2 + largeH;
                if (!self.session.classicMode) {
                    panelH += largeH + rowH;
                    if (self.variant == 2) {
                        panelH += iconH + 1;
                        if (self.continueCount > 0) {
                            panelH += iconH + 1;
                        }
                    }
                }

                int panelY = hudY - panelH >> 1;
                if (hudY < panelH) {
                    panelY = 240 - GameScreen.getLineHeight() - panelH >> 1;
                }

                int panelX = 320 - panelW >> 1;
                g.setClip(panelX, panelY, panelW, panelH);

                for (int py = 0; py < panelH; py += self.tileHeight) {
                    for (int px = 0; px < panelW; px += self.tileWidth) {
                        g.drawRGB(self.backdropPixels, 0, self.tileWidth, panelX + px, panelY + py, self.tileWidth, self.tileHeight, true);
                    }
                }

                int titleY = panelY + (half + smallH);
                self.smallFont.drawText(g, self.hudLabels[0], 160, titleY, 33);
                int subY = titleY + ((smallH >> 1) + largeH);
                self.largeFont.drawText(g, self.hudLabels[1], 160, subY, 33);
                int scoreTextY = subY + smallH;
                String scoreText = Integer.toString(self.session.getScore() + self.score * (2000 - self.menuCountdown) / 2000);
                self.smallFont.drawText(g, scoreText, 160, scoreTextY, 33);
                int arrowX = 320 - self.hudIcons[4].getWidth() >> 1;
                if (self.menuCountdown > 0) {
                    int half2 = smallH >> 1;
                    self.hudIcons[0].paint(g, arrowX, scoreTextY - half2);
                    self.hudIcons[1].paint(g, 320 - arrowX, scoreTextY - half2);
                }

                if (!self.session.classicMode) {
                    int rowY = scoreTextY + largeH;
                    int labelW = self.hudIcons[5].getWidth();
                    int labelX = 320 - labelW >> 1;
                    self.hudIcons[4].paint(g, 160, rowY);
                    self.largeFont.drawText(g, self.hudLabels[2], labelX, rowY, 20);
                    self.hudIcons[5].paint(g, 160, rowY + largeH);
                    Bounds bar = self.hudIcons[5].getFrameBounds(0);
                    // The bar fills with the session score plus this round's score scaled by the
                    // progress, reaching full width at 586740 points, and is clamped to the bar's
                    // width.
                    int barW = bar.getWidth() * self.session.getScore() / 586740
                            + bar.getWidth() * self.score / 586740 * self.menuProgress / 1000;
                    int barX = Math.min(bar.getWidth(), barW) + (160 + bar.getX());
                    g.setClip(labelX, 0, labelW, 240);
                    // Icon 7 marks the bar while it is still filling, and icon 6 once it is done.
                    if (self.menuCountdown == 0 && self.menuProgress < 1000) {
                        self.hudIcons[7].paint(g, barX, rowY + largeH);
                    } else {
                        self.hudIcons[6].paint(g, barX, rowY + largeH);
                    }

                    g.setClip(0, 0, 320, 240);
                    if (self.menuCountdown == 0 && self.menuProgress < 1000) {
                        int arrowOff = largeH + (self.hudIcons[5].getHeight() >> 1);
                        self.hudIcons[0].paint(g, arrowX, rowY + arrowOff);
                        self.hudIcons[1].paint(g, 320 - arrowX, rowY + arrowOff);
                    }

                    int labelY = rowY + rowH;
                    int gap = iconH - largeH >> 1;
                    // Variant 2 with a level to continue adds a row with the level icon and label
                    // 3, then the row with label 4.
                    if (self.variant == 2 && self.continueCount > 0) {
                        labelY++;
                        self.hudIcons[3].paint(g, 160, labelY);
                        labelY += iconH;
                        int tw = self.hudIcons[2].getWidth();
                        int textX = (320 - iconW >> 1)
                                + (self.hudIcons[3].getWidth() - tw * 3 / 2 - self.largeFont.stringWidth(self.hudLabels[3]) >> 1);
                        self.hudIcons[2].paint(g, textX, labelY - (iconH >> 1));
                        int iconX = textX + tw * 3 / 2;
                        self.largeFont.drawText(g, self.hudLabels[3], iconX, labelY - gap, 36);
                    }

                    if (self.variant == 2) {
                        labelY++;
                        self.hudIcons[3].paint(g, 160, labelY);
                        self.largeFont.drawText(g, self.hudLabels[4], 160, labelY + iconH - gap, 33);
                    }
                }
            }
        } else {
            // The level list covers the screen above the soft-key line on the same shaded tile.
            g.setClip(0, 0, 320, 240 - GameScreen.getLineHeight());

            for (int py = 0; py < 240 - GameScreen.getLineHeight(); py += self.tileHeight) {
                for (int px = 0; px < 320; px += self.tileWidth) {
                    g.drawRGB(self.backdropPixels, 0, self.tileWidth, px, py, self.tileWidth, self.tileHeight, true);
                }
            }

            self.menuView.paint(g);
        }

        int camX = this.cameraX >> 12;
        int camY = this.cameraY >> 12;
        if (!this.inMenu) {
            if (this.mode == 0) {
                this.playerLogic.paint(graphics, this.cameraX, this.cameraY);
            } else if (this.mode == 1) {
                this.alternateLogic.paint(graphics, this.cameraX, this.cameraY);
            }
        }

        if (!this.finished) {
            // The armed blast is shown over the ball until fire spends it.
            if (this.eventFlags[0] && !this.dying) {
                this.effectSprites[0].paint(graphics, this.playerActor.position.x - this.cameraX >> 12,
                        this.playerActor.position.y - this.cameraY >> 12);
            }

            if (!this.dying && !this.finished) {
                for (int i = 0; i < 5; i++) {
                    if (this.smokeActive[i]) {
                        this.smokeSprites[this.smokeFrame[i]].setTime(this.smokeAge[i]);
                        this.smokeSprites[this.smokeFrame[i]]
                                .paint(graphics, (this.smokePos[i].x >> 12) - camX, (this.smokePos[i].y >> 12) - camY);
                    }
                }
            }

            int shipX = this.ship.position.x - this.cameraX >> 12;
            int shipY = this.ship.position.y - this.cameraY >> 12;
            if (this.shieldTimer > 0) {
                this.shieldSprite.paint(graphics, shipX, shipY);
            }

            // Ball frame 1 shows speed boost and frame 2 cloak; boost wins when both run.
            int ballFrame = 0;
            if (this.speedBoostTimer > 0) {
                ballFrame = 1;
            } else if (this.cloakTimer > 0) {
                ballFrame = 2;
            }

            // dotted line showing where the ball will bounce off the paddle
            if (this.warpTimer > 0) {
                if (this.playerActor.velocity.y > 0) {
                    int pX = this.playerActor.position.x >> 12;
                    int pY = this.playerActor.position.y >> 12;
                    // Vertical gap to the paddle top over the downward speed gives the time to
                    // impact, and the sideways drift over that time gives where the ball lands.
                    int dY = this.ship.position.y - (this.ship.size.y >> 1) - (this.playerActor.position.y + this.playerActor.radius);
                    int span = StageLoader.divideFixed(dY, this.playerActor.velocity.y);
                    int dX = StageLoader.multiplyFixed(this.playerActor.velocity.x, span);
                    if (this.playerActor.position.x + dX > this.ship.position.x - (this.ship.size.x >> 1)
                            && this.playerActor.position.x + dX < this.ship.position.x + (this.ship.size.x >> 1)) {
                        int spacing = this.levelMap.getCellWidth(0);
                        // The landing point's offset from the paddle centre, as a fraction of half
                        // the width, times the 53 px radius gives the bounce angle; ten dots one
                        // cell width apart then show the path.
                        int hitOffset = StageLoader.divideFixed(this.ship.position.x - (this.playerActor.position.x + dX), this.ship.size.x >> 1);
                        int rad = StageLoader.multiplyFixed(hitOffset, this.ship.radius);
                        int ang = rad >> 12;
                        int cosV = -ResourceLoader.sin(ang << 8);
                        int sinV = -ResourceLoader.cos(ang << 8);
                        int ox = StageLoader.multiplyFixed(cosV, spacing << 12) >> 12;
                        int oy = StageLoader.multiplyFixed(sinV, spacing << 12) >> 12;
                        graphics.setColor(16777215);

                        for (int i = 0; i < 10; i++) {
                            this.particleSprite.paint(graphics, pX + (dX >> 12) - camX + ox * i, pY + (dY >> 12) - camY + oy * i);
                        }
                    }
                }
            }

            if (!this.dying && !this.gameEnding) {
                // The main ball is drawn ahead by velocity times the milliseconds left in
                // stepAccumulator, smoothing motion between 13 ms steps; extra balls are drawn at
                // their stepped positions.
                int leadX = StageLoader.multiplyFixed(StageLoader.divideFixed(this.playerActor.velocity.x, 1000 << 12), this.stepAccumulator << 12);
                int leadY = StageLoader.multiplyFixed(StageLoader.divideFixed(this.playerActor.velocity.y, 1000 << 12), this.stepAccumulator << 12);
                this.barSprites[ballFrame].paint(graphics, this.playerActor.position.x - this.cameraX + leadX >> 12,
                        this.playerActor.position.y - this.cameraY + leadY >> 12);

                for (int i = 0; i < 10; i++) {
                    if (this.enemyActive[i]) {
                        this.barSprites[ballFrame].paint(graphics, this.enemies[i].position.x - this.cameraX >> 12,
                                this.enemies[i].position.y - this.cameraY >> 12);
                    }
                }
            }
        }

        if (this.dying) {
            this.deathSprite.paint(graphics, this.ship.position.x - this.cameraX >> 12, this.ship.position.y - this.cameraY >> 12);
        } else if (!this.finished) {
            int jitterX = 0;
            int jitterY = 0;
            if (this.magnetTimer > 0) {
                this.playerLogic.misc[6].paint(graphics, this.ship.position.x - this.cameraX >> 12, this.ship.position.y - this.cameraY >> 12);
            }

            // A jammed paddle gets its overlay and is drawn with a small random jitter each frame.
            if (this.jamTimer > 0) {
                this.jamSprite.paint(graphics, this.ship.position.x - this.cameraX >> 12, this.ship.position.y - this.cameraY >> 12);
                jitterX = MapState.randomInt(4) - 2;
                jitterY = MapState.randomInt(4) - 2;
            }

            if (this.muzzleIndex > -1) {
                this.muzzleSprites[this.muzzleIndex].paint(graphics, this.ship.position.x - this.cameraX + jitterX >> 12,
                        this.ship.position.y - this.cameraY + jitterY >> 12);
            } else {
                // Five frames on, the same facing shows the hurt look.
                this.shipSprites[this.shipSet][this.facing + (this.hurtTimer > 0 ? 5 : 0)].paint(graphics,
                        this.ship.position.x - this.cameraX + jitterX >> 12, this.ship.position.y - this.cameraY + jitterY >> 12);
            }
        }

        // Nine white bands, 30 px apart, grow from 0 to 30 px as flashTimer goes from 2200 to
        // 1200, stay full until 1000, then shrink to 0; at 1700 they are 15 px high.
        if (this.flashTimer > 0) {
            for (int i = 0; i < 9; i++) {
                int flashH = 30;
                if (this.flashTimer > 1200) {
                    flashH = 30 * -(this.flashTimer - 2200) / 1000;
                } else if (this.flashTimer < 1000) {
                    flashH = 30 * this.flashTimer / 1000;
                }

                graphics.setColor(16777215);
                graphics.fillRect(0, i * 30 - (flashH >> 1), 320, flashH);
            }
        }

        for (int i = 0; i < 5; i++) {
            if (this.hitEffectActive[i]) {
                this.hitEffectSprites[this.hitEffectKind[i]].setTime(this.hitEffectAge[i]);
                this.hitEffectSprites[this.hitEffectKind[i]]
                        .paint(graphics, (this.hitEffectPos[i].x >> 12) - camX, (this.hitEffectPos[i].y >> 12) - camY);
            }
        }

        if (this.targetLocked && !this.inMenu) {
            this.markerSprite.paint(graphics, (this.focusPoint.x >> 12) - camX, (this.focusPoint.y >> 12) - camY);
        }

        if (!this.finished) {
            for (int i = 0; i < 5; i++) {
                if (this.bulletActive[i]) {
                    this.effectSprites[this.bulletKind[i]]
                            .paint(graphics, (this.bulletPos[i].x >> 12) - camX, (this.bulletPos[i].y >> 12) - camY);
                }
            }

            // marker at the bottom edge when the paddle is out of view
            if ((this.ship.position.y >> 12) - camY > 240) {
                // Off-screen to the left or right, a triangle points at the paddle; below the
                // view, an arrow matching the narrowest, widest or middle facing is drawn at its
                // x.
                int fx = (this.ship.position.x >> 12) - camX;
                graphics.setColor(16777215);
                if (fx < 0) {
                    graphics.fillTriangle(0, 220, 10, 210, 10, 230);
                } else if (fx > 320) {
                    graphics.fillTriangle(320, 220, 310, 210, 310, 230);
                } else if (this.facing == 0) {
                    this.arrowSprites[0].paint(graphics, fx, 230);
                } else if (this.facing == 4) {
                    this.arrowSprites[2].paint(graphics, fx, 230);
                } else {
                    this.arrowSprites[1].paint(graphics, fx, 230);
                }
            }
        }

        // The ending darkens the screen with a second tile, then centres the wrapped text for
        // endReason above the soft-key line. Classic endings and reason 3 move it up two lines to
        // fit the label and session score.
        if (this.gameEnding) {
            int lineCount = this.resultLines[this.endReason].length;
            TextStyle font = this.endReason != 1 && this.endReason != 0 ? this.menuFont : this.smallFont;
            int lineH = font.getHeight();
            if (this.overlayPixels == null) {
                this.overlayPixels = new int[this.tileWidth * this.tileHeight];
                int len = this.overlayPixels.length;

                while (--len >= 0) {
                    this.overlayPixels[len] = 1996488704;
                }
            }

            graphics.setClip(0, 0, 320, 240);

            for (int py = 0; py < 240; py += this.tileHeight) {
                for (int px = 0; px < 320; px += this.tileWidth) {
                    graphics.drawRGB(this.overlayPixels, 0, this.tileWidth, px, py, this.tileWidth, this.tileHeight, true);
                }
            }

            int lineY = 240 - GameScreen.getLineHeight() - lineCount * lineH >> 1;
            if (this.session.classicMode || this.endReason == 3) {
                lineY -= lineH << 1;
            }

            if (lineY < 0) {
                lineY = 0;
            }

            for (int i = 0; i < lineCount; i++) {
                font.drawText(graphics, this.resultLines[this.endReason][i], 160, lineY, 17);
                lineY += lineH;
            }

            if (this.session.classicMode || this.endReason == 3) {
                int scoreLineY = lineY + lineH;
                font.drawText(graphics, this.hudLabels[1], 160, scoreLineY, 17);
                font.drawText(graphics, Integer.toString(this.session.getScore()), 160, scoreLineY + lineH, 17);
            }
        }

        if (this.cheatMenuOpen && this.cheatIndex >= 0) {
            this.largeFont.drawText(graphics, this.eventMessages[this.cheatIndex], 10, 10, 20);
        }
    }

    /**
     * Handles press (0), release (1) and soft-key (3) events. In the level list every event goes
     * to the list. Otherwise mapped keys set or clear input bits and soft keys set lastKeyCode.
     * Debug keys are then checked on the raw code while the debug menu is open.
     */
    public final void onKeyEvent(int keyCode, int state) {
        if (this.menuMode) {
            this.menuView.setCell(keyCode, state);
            return;
        }

        if (state != 0 && state != 1) {
            if (state == 3) {
                this.lastKeyCode = keyCode;
            }
        } else {
            int mapped = GameScreen.mapKeyCode(keyCode);
            int bit = 0;
            switch (mapped) {
                case 50:
                    bit = 4;
                    break;
                case 52:
                    bit = 1;
                    break;
                case 53:
                    bit = 16;
                    break;
                case 54:
                    bit = 2;
                    break;
                case 56:
                    bit = 8;
                    break;
                default:
                    break;
            }

            // A press sets both the held and latched bit; a release clears only the held bit, so
            // update still sees a quick tap.
            if (state == 0) {
                this.inputFlags |= bit;
                this.pressedFlags |= bit;
            } else {
                this.inputFlags &= ~bit;
            }
        }

        if (this.cheatMenuOpen && state == 0) {
            if (keyCode == 49) {
                if (this.mode == 1) {
                    this.alternateLogic.completeLevel();
                    return;
                }

                if (this.mode == 0) {
                    this.playerLogic.completeLevel();
                    return;
                }
            } else {
                if (keyCode == 55) {
                    // Steps the debug choice through 0..20; from -1 the first press gives 0.
                    this.cheatIndex = ++this.cheatIndex % 21;
                    return;
                }

                // Fires the chosen event and clears the choice, which also lets update run again.
                if (keyCode == 57 && this.cheatIndex >= 0) {
                    this.triggerEvent(this.cheatIndex);
                    this.cheatIndex = -1;
                }
            }
        }
    }

    /**
     * Opens the debug menu with nothing selected, so play is not paused until a choice is made.
     */
    public final void openCheatMenu() {
        this.cheatIndex = -1;
        this.cheatMenuOpen = true;
    }

    private void clearInput() {
        this.lastKeyCode = -1;
        this.inputFlags = 0;
        this.pressedFlags = 0;
    }

    /**
     * Sets the soft keys for the current state. The results panel offers 14 to skip while the
     * tally or bar runs, 38 to continue when a level can be chosen, and 1 otherwise; the level
     * list clears its own keys instead. Key-driven endings get 1, timed endings get none, and
     * normal play gets 9, which makes update return 1.
     */
    public final void gotoNextScreen() {
        GameScreen.clearSoftKeys();
        switch (this.mode) {
            case 0:
            case 1:
                if (this.inMenu) {
                    if (this.menuCountdown <= 0 && (this.session.classicMode || this.menuProgress >= 1000)) {
                        if (!this.menuMode && this.continueCount > 0) {
                            GameScreen.setSoftKey(38, 0);
                            return;
                        }

                        if (this.menuMode) {
                            this.menuView.clear();
                            return;
                        }

                        GameScreen.setSoftKey(1, 0);
                        return;
                    }

                    GameScreen.setSoftKey(14, 0);
                    return;
                }

                if (this.gameEnding && (this.endReason == 3 || this.endReason == 4)) {
                    GameScreen.setSoftKey(1, 0);
                    return;
                }

                if (this.gameEnding && (this.endReason == 0 || this.endReason == 2 || this.endReason == 5 || this.endReason == 1)) {
                    break;
                }

                GameScreen.setSoftKey(9, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Draws value centred on x, right to left from the last digit. 305 with 8 px digits at x 160
     * gives three digits; the 5 is drawn at 164, the 0 at 156 and the 3 at 148. Zero still draws
     * one digit.
     */
    private void drawCounter(Graphics graphics, Sprite digits, int value, int x, int y, int align) {
        digits.setFrame(0);
        int digitW = digits.getFrameBounds(0).getWidth();
        int baseX = x - digitW;
        int work = value;
        int count;
        if (value == 0) {
            count = 1;
        } else {
            int n = 0;

            while (work > 0) {
                work /= 10;
                n++;
            }

            count = n;
        }

        int cx = baseX + (count * digitW >> 1);

        do {
            digits.setFrame(value % 10);
            digits.paint(graphics, cx, y);
            cx -= digitW;
        } while ((value /= 10) != 0);
    }

    /**
     * Every time more than 5 ms have gathered, a puff goes to the next ring slot at pos, cycling
     * frames 0..20 during speed boost or using frame 21 otherwise. Every call then ages all puffs
     * by dt and retires those past their sprite's duration.
     */
    private void spawnSmoke(Vec2 pos, int dt) {
        this.smokeSpawnAccum += dt;
        if (this.smokeSpawnAccum > 5) {
            this.smokeSpawnAccum = 0;
            if (this.speedBoostTimer > 0) {
                this.smokeFrame[this.smokeSlot] = 0 + this.smokeSeq;
                this.smokeSeq++;
                if (this.smokeSeq > 20) {
                    this.smokeSeq = 0;
                }
            } else {
                this.smokeFrame[this.smokeSlot] = 21;
            }

            this.smokePos[this.smokeSlot].copyFrom(pos);
            this.smokeAge[this.smokeSlot] = 0;
            this.smokeActive[this.smokeSlot] = true;
            this.smokeSlot++;
            if (this.smokeSlot >= 5) {
                this.smokeSlot = 0;
            }
        }

        for (int i = 0; i < 5; i++) {
            if (this.smokeActive[i]) {
                int tmp = this.smokeAge[i];
                this.smokeAge[i] = tmp + dt;
                if (this.smokeAge[i] > this.smokeSprites[this.smokeFrame[i]].getDuration()) {
                    this.smokeActive[i] = false;
                }
            }
        }
    }

    /**
     * Overwrites the next ring slot even if it is still playing; velocity is per second.
     */
    public final void spawnHitEffect(int kind, int x, int y, int vx, int vy) {
        this.hitEffectKind[this.nextHitEffectSlot] = kind;
        this.hitEffectPos[this.nextHitEffectSlot].set(x, y);
        this.hitEffectVel[this.nextHitEffectSlot].set(vx, vy);
        this.hitEffectAge[this.nextHitEffectSlot] = 0;
        this.hitEffectActive[this.nextHitEffectSlot] = true;
        this.nextHitEffectSlot++;
        if (this.nextHitEffectSlot >= 5) {
            this.nextHitEffectSlot = 0;
        }
    }

    /**
     * Takes the first free slot; the item is dropped when all five are in use.
     */
    public final void spawnBullet(int kind, int x, int y, int vx, int vy) {
        int slot = -1;

        for (int i = 0; i < 5; i++) {
            if (!this.bulletActive[i]) {
                slot = i;
                break;
            }
        }

        if (slot != -1) {
            this.bulletKind[slot] = kind;
            this.bulletPos[slot].set(x, y);
            this.bulletVel[slot].set(vx, vy);
            this.bulletActive[slot] = true;
        }
    }

    /**
     * Tells whether granting kind would overlap something already running. That is true when an
     * item of that kind is falling. Kinds 2 and 12 block each other, whether running or falling.
     * Kind 7 is blocked while its change runs or when no brick of types 4, 2, 1 or 0 is left to
     * convert. Kind 18 is blocked while its change runs.
     */
    public final boolean isItemActive(int kind) {
        for (int i = 0; i < 5; i++) {
            if (this.bulletActive[i] && this.bulletKind[i] == kind) {
                return true;
            }
        }

        if (kind == 12) {
            if (this.speedBoostTimer > 0) {
                return true;
            }

            for (int i = 0; i < 5; i++) {
                if (this.bulletActive[i] && (this.bulletKind[i] == kind || this.bulletKind[i] == 2)) {
                    return true;
                }
            }

            return false;
        } else if (kind == 2) {
            if (this.cloakTimer > 0) {
                return true;
            }

            for (int i = 0; i < 5; i++) {
                if (this.bulletActive[i] && (this.bulletKind[i] == kind || this.bulletKind[i] == 12)) {
                    return true;
                }
            }

            return false;
        } else {
            if (kind == 7) {
                if (this.gridTimer != 0) {
                    return true;
                }

                int rows = this.levelMap.getActiveCount();

                for (int r = 0; r < rows; r++) {
                    int[] types = this.levelMap.typesOf(r);

                    for (int c = 0; c < types.length; c++) {
                        if (types[c] == 4 || types[c] == 2 || types[c] == 1 || types[c] == 0) {
                            return false;
                        }
                    }
                }

                return true;
            }

            if (kind == 18 && this.ghostTimer != 0) {
                return true;
            }

            return false;
        }
    }

    /**
     * Applies event kind 0..20 and then, for any kind, sets its flag, restarts the background
     * flash, shows its message and starts banner 0 or 1. Kinds 0 and any without a case only arm
     * the flag.
     */
    private void triggerEvent(int kind) {
        switch (kind) {
            default:
                break;
            case 1:
                PlayScreen self = this;
                self.shieldTimer = 5000;
                break;
            case 2:
                self = this;
                self.speedBoostTimer = 7000;
                break;
            case 3:
                // Up to two free slots get balls at the main ball, with the same radius and speed
                // (139 if it is still) in a random direction.
                int spawned = 0;

                for (int i = 0; i < 10; i++) {
                    if (!this.enemyActive[i] && spawned < 2) {
                        spawned++;
                        this.enemyActive[i] = true;
                        int speed;
                        if ((speed = this.playerActor.velocity.length()) == 0) {
                            speed = 139 << 12;
                        }

                        this.enemies[i].position.copyFrom(this.playerActor.position);
                        this.enemies[i].radius = this.playerActor.radius;
                        this.enemies[i].steering = true;
                        int ang = MapState.randomInt(256) << 8;
                        this.enemies[i].velocity.x = StageLoader.multiplyFixed(ResourceLoader.cos(ang), speed);
                        this.enemies[i].velocity.y = StageLoader.multiplyFixed(ResourceLoader.sin(ang), speed);
                    }
                }
                break;
            case 4:
                this.slowMoTimer = 12000;
                break;
            case 5:
                self = this;
                self.magnetTimer = 15000;
                break;
            case 6:
                self = this;
                self.homingTimer = 5000;
                // Homing searches for a target in the next update and ends the intro state.
                self.homingPending = true;
                if (self.introActive) {
                    self.introActive = false;
                }
                break;
            case 7:
                self = this;
                // Event 7 snapshots the types and turns every brick of types 4, 2, 1 and 0 into
                // type 3 for 12 s, reverting a running event 18 first. With nothing to convert it
                // cancels at once. A repeat while it runs only refreshes the 12 s.
                if (this.gridTimer <= 0) {
                    self.gridTimer = 12000;
                    if (self.ghostTimer > 0) {
                        self.switchGrid();
                    }

                    int rows = self.levelMap.getActiveCount();
                    self.grid = new int[rows][];
                    int allClear = 1;

                    for (int r = 0; r < rows; r++) {
                        int[] types = self.levelMap.typesOf(r);
                        self.grid[r] = new int[types.length];

                        for (int c = 0; c < types.length; c++) {
                            self.grid[r][c] = types[c];
                            if (types[c] == 4 || types[c] == 2 || types[c] == 1 || types[c] == 0) {
                                allClear = 0;
                                types[c] = 3;
                            }
                        }
                    }

                    if (allClear != 0) {
                        self.gridTimer = 0;
                        self.restoreGrid();
                    }
                    break;
                }

                self.gridTimer = 12000;
                break;
            case 8:
                this.session.addLife();
                this.statusText = GameScreen.formatMessage(this.livesFormat, new String[]{
                    Integer.toString(this.session.getLives())
                });
                if (MainCanvas.gameState.classicMode && GameScreen3.unlockedThird) {
                    this.statusText = "\u751f\u547d\uff1a\u65e0\u9650";
                }

                this.showMessage(this.statusText);
                break;
            case 9:
                // Narrows the facing by one, down to 0, choosing the shrinking animation for the
                // new facing; the body is resized either way.
                this.facing--;
                if (this.facing < 0) {
                    this.facing = 0;
                } else if (this.facing == 0) {
                    this.muzzleIndex = 7;
                } else if (this.facing == 1) {
                    this.muzzleIndex = 6;
                } else if (this.facing == 2) {
                    this.muzzleIndex = 5;
                } else if (this.facing == 3) {
                    this.muzzleIndex = 4;
                }

                this.setShipFrame(this.facing);
                break;
            case 10:
                self = this;
                self.warpTimer = 15000;
                break;
            case 11:
                self = this;
                // Fast ball sets every ball's speed to 220 at once while keeping its direction.
                self.fastBallTimer = 5000;
                self.playerActor.velocity.normalize();
                Vec2 vel = self.playerActor.velocity;
                vel.scale(220 << 12);

                for (int i = 0; i < self.enemyActive.length; i++) {
                    if (self.enemyActive[i]) {
                        self.enemies[i].velocity.normalize();
                        Vec2 ev = self.enemies[i].velocity;
                        ev.scale(220 << 12);
                    }
                }
                break;
            case 12:
                self = this;
                self.cloakTimer = 8000;
                break;
            case 13:
                self = this;
                self.jamTimer = 2500;
                break;
            case 14:
                // The forced slide heads toward the far edge: from the right half it goes left,
                // otherwise right.
                if (this.ship.position.x > this.worldWidth >> 1) {
                    this.steerDirection = -1;
                    break;
                }

                this.steerDirection = 1;
                break;
            case 15:
                self = this;
                self.slowTimer = 5000;
                break;
            case 16:
                self = this;
                self.flashTimer = 2200;
                break;
            case 17:
                // An armed bomb loses the ball on the next physics step.
                this.bombArmed = true;
                break;
            case 18:
                self = this;
                // Event 18 snapshots the types and turns types 3, 2, 1, 0 and 5 into type 4 for 10
                // s, restoring event 7 first since both share grid; a repeat only refreshes the 10
                // s.
                if (this.ghostTimer <= 0) {
                    self.ghostTimer = 10000;
                    if (self.gridTimer > 0) {
                        self.restoreGrid();
                    }

                    int rows = self.levelMap.getActiveCount();
                    self.grid = new int[rows][];

                    for (int r = 0; r < rows; r++) {
                        int[] types = self.levelMap.typesOf(r);
                        self.grid[r] = new int[types.length];

                        for (int c = 0; c < types.length; c++) {
                            self.grid[r][c] = types[c];
                            if (types[c] == 3 || types[c] == 2 || types[c] == 1 || types[c] == 0 || types[c] == 5) {
                                types[c] = 4;
                            }
                        }
                    }
                    break;
                }

                self.ghostTimer = 10000;
                break;
            case 19:
                // Widens the facing by one, up to 4, choosing the growing animation for the new
                // facing.
                this.facing++;
                if (this.facing > 4) {
                    this.facing = 4;
                } else if (this.facing == 1) {
                    this.muzzleIndex = 0;
                } else if (this.facing == 2) {
                    this.muzzleIndex = 1;
                } else if (this.facing == 3) {
                    this.muzzleIndex = 2;
                } else if (this.facing == 4) {
                    this.muzzleIndex = 3;
                }

                this.setShipFrame(this.facing);
                break;
            case 20:
                this.alternateLogic.triggerSpecial();
                break;
        }

        // Kinds below 11 use banner 0 and the rest banner 1, which also turns the background flash
        // black in paint.
        this.eventFlags[kind] = true;
        this.introFade = 0;
        this.showMessage(this.eventMessages[kind]);
        if (kind < 11) {
            this.alertIndex = 0;
        } else {
            this.alertIndex = 1;
        }

        this.alertSprites[this.alertIndex].setFrame(0);
    }

    public final void triggerShake() {
        // 300 ms of camera shake, counted in game time.
        this.shakeTimer = 300;
    }

    public final void addScore(int points) {
        this.score += points;
    }

    /**
     * Replaces any current message for 1500 ms; null is ignored so a missing string does not clear
     * the text.
     */
    public final void showMessage(String message) {
        if (message != null) {
            this.transientMessage = message;
            this.messageTimer = 1500;
        }
    }

    /**
     * Mixes each 8-bit channel of source toward target by t/600. Red 200 toward 255 at t 300 gives
     * 200 + 55 * 300 / 600 = 227.
     */
    private static int blendColor(int target, int source, int t, int max) {
        int sr = source >> 16 & 0xFF;
        int sg = source >> 8 & 0xFF;
        int sb = source & 0xFF;
        return sr + ((target >> 16 & 0xFF) - sr) * t / 600 << 16 | sg + ((target >> 8 & 0xFF) - sg) * t / 600 << 8
                | sb + ((target & 0xFF) - sb) * t / 600;
    }

    /**
     * Frees each resource group under the same null guard loadStage uses and nulls the fields, so
     * loading the steps again rebuilds them. Nothing may be drawn or updated until then.
     */
    public final void release() {
        int i;
        if (this.scoreSprite != null) {
            this.scoreSprite.release();
            this.scoreSprite = null;

            for (i = 0; i < this.barSprites.length; i++) {
                this.barSprites[i].release();
                this.barSprites[i] = null;
            }

            this.barSprites = null;

            for (i = 0; i < this.shipSprites.length; i++) {
                for (int j = 0; j < this.shipSprites[i].length; j++) {
                    this.shipSprites[i][j].release();
                    this.shipSprites[i][j] = null;
                }
            }

            for (i = 0; i < this.muzzleSprites.length; i++) {
                this.muzzleSprites[i].release();
                this.muzzleSprites[i] = null;
            }

            this.muzzleSprites = null;

            for (i = 0; i < this.arrowSprites.length; i++) {
                this.arrowSprites[i].release();
                this.arrowSprites[i] = null;
            }

            this.arrowSprites = null;
            this.markerSprite.release();
            this.markerSprite = null;
            this.deathSprite.release();
            this.deathSprite = null;
            this.jamSprite.release();
            this.jamSprite = null;

            for (i = 0; i < this.hitEffectSprites.length; i++) {
                this.hitEffectSprites[i].release();
                this.hitEffectSprites[i] = null;
            }

            this.hitEffectSprites = null;
            this.particleSprite.release();
            this.particleSprite = null;
        }

        if (this.smokeSprites != null) {
            for (i = 0; i < this.smokeSprites.length; i++) {
                this.smokeSprites[i].release();
                this.smokeSprites[i] = null;
            }

            this.smokeSprites = null;
        }

        if (this.effectSprites != null) {
            for (i = 0; i < this.effectSprites.length; i++) {
                this.effectSprites[i].release();
                this.effectSprites[i] = null;
            }

            this.effectSprites = null;
        }

        if (this.bulletActive != null) {
            this.bulletActive = null;
            this.bulletKind = null;
            this.bulletPos = null;
            this.bulletVel = null;
            this.bulletHit = null;
            this.eventFlags = null;
            this.hitEffectActive = null;
            this.hitEffectKind = null;
            this.hitEffectPos = null;
            this.hitEffectVel = null;
            this.hitEffectAge = null;
            this.smokeActive = null;
            this.smokeFrame = null;
            this.smokePos = null;
            this.smokeAge = null;
        }

        if (this.alertSprites != null) {
            for (i = 0; i < this.alertSprites.length; i++) {
                this.alertSprites[i].release();
                this.alertSprites[i] = null;
            }

            this.alertSprites = null;
        }

        if (this.eventMessages != null) {
            this.eventMessages = null;
            this.shieldSprite.release();
            this.shieldSprite = null;
        }

        this.hudLabels = null;
        this.livesFormat = null;
        this.statusText = null;
        this.levelFormat = null;
        if (this.hudIcons != null) {
            for (i = 0; i < this.hudIcons.length; i++) {
                this.hudIcons[i].release();
                this.hudIcons[i] = null;
            }

            this.hudIcons = null;

            for (i = 0; i < this.radarSprites.length; i++) {
                this.radarSprites[i].release();
                this.radarSprites[i] = null;
            }

            this.radarSprites = null;
        }

        if (this.menuView != null) {
            this.menuView.release();
            this.menuView = null;
            this.levelNames = null;
            this.resultLines = null;
        }
    }
}
