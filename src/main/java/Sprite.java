import javax.microedition.lcdui.Image;

public class Sprite
{
    public static final byte STATE_NONE = 0;
    /**
     * The byte values in every animation table index sprite frames; a value repeated on
     * consecutive entries keeps that frame on screen for more than one step.
     */
    static byte[] animPush = {17, 17, 17, 16, 15, 14, 14, 14, 24};
    static byte[] animDead = {23, 35, 34, 33, 33, 33, 33, 33};
    static byte[] stateRun = {4, 5};
    static byte[] animLook = {24};
    public static byte[] animStand = {26, 26, 26, 25, 25, 24, 31, 31, 31, 31, 24, 28, 27, 26, 26, 25, 24, 24, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31,
            6, 7, 8, 9, 10, 11, 12, 13, 6, 7, 8, 9, 10, 11, 12, 13};
    static byte[] dustFrames2 = {25};
    static byte[] animFinishA = {24, 24, 28, 28, 27, 27, 26, 26, 26, 26, 26, 26, 25, 25, 25, 25, 25, 25, 25, 25};
    static byte[] animFinishB = {24, 24, 28, 28, 27, 26, 26, 25, 25, 25, 25, 25, 25, 25};
    static byte[] animStep = {4, 5};
    static byte[] stateCrouch = {6, 7, 8, 9, 10, 11, 12, 13};
    static byte[] animRoll = {6, 7, 21, 21, 20, 20, 18, 19, 18, 19, 18, 19, 18, 19, 18, 19, 18, 19, 18, 19, 18, 19, 18, 19};
    static byte[] animEnter = {29, 29, 30, 30, 31, 31, 30, 30};
    static byte[] animWalk = {32};
    static byte[] stateTurn = {0, 1, 2, 3, 3, 3, 3};
    static byte[] animHang = {32};
    static byte[] animPeek = {32};
    static byte[] animHurt = {23, 23, 23, 23, 23, 23};
    /**
     * The STATE_ constants, with stateDead, take the distinct values 0 to 7; two states sharing a
     * value could not be told apart.
     */
    public static final byte STATE_ATTACK = 4;
    public static final byte stateDead = 6;
    public static final byte STATE_JUMP = 1;
    static byte[] animFalling = {12, 25, 26, 27, 27, 27, 27, 27};
    static byte[] animHit = {23, 23};
    static byte[] runFrames = {28, 29};
    static byte[] animSlide = {11};
    static byte[] animSwing = {9, 10};
    static byte[] climbFrames = {28, 29};
    static byte[] animCharge2 = {19, 20, 21, 22};
    static byte[] animBlock = {13, 14, 15, 14};
    static byte[] animBurst = {16, 17, 18, 17};
    public static byte[] animFlinch = {1, 1, 23, 24, 14, 14, 14, 14, 14, 14, 23, 24, 14, 14, 14, 14, 24, 14, 24, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 12, 25, 26, 26, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27};
    static byte[] animAppear = {1, 1, 2, 2, 3, 3, 2, 2};
    static byte[] stateExit = {14};
    static byte[] animDrop = {17};
    static byte[] animSway = {4, 5, 6, 7, 6, 5};
    static byte[] animCharge = {0};
    static byte[] animKnock = {23, 23, 24};
    static byte[] animLeap = {0};
    static byte[] animBase = {0};
    static byte[] animRecoil2 = {12, 12, 12, 12, 12, 12};
    static int FRAME_FALL = 1;
    static int FRAME_HOVER = 10;
    static int FRAME_TIRED = 11;
    static int FRAME_LUNGE = 12;
    static int FRAME_BEND = 13;
    static int FRAME_FINISH1 = 14;
    static int FRAME_FINISH2 = 15;
    static int FRAME_RUN = 2;
    static int FRAME_LAND = 3;
    static int FRAME_ATTACK = 4;
    static int FRAME_ATTACK_AIR = 3;
    static int FRAME_BRAKE = 6;
    static int FRAME_CLIMB = 7;
    static int FRAME_STAGGER = 8;
    static int FRAME_TURN = 9;
    public static final byte STATE_FALL = 3;
    static byte[] animDeath = {14};
    public static byte[] animCombo = {3, 3, 4, 5, 3, 4, 5, 3, 4, 5, 3, 9, 9, 9, 9, 3, 4, 5, 3, 4, 5, 3, 4, 5, 3, 4, 5, 3, 4, 5};
    static byte[] animSpawn = {6, 6, 7, 7, 8, 8, 16, 16, 17, 17, 18, 18, 18, 18, 18};
    static byte[] animBrake = {10, 11, 10, 11, 10, 11, 10, 11, 12, 14, 14, 14};
    public static byte[] animIntro = {0, 3, 3, 4, 4, 5, 5, 3, 3, 4, 4, 5, 5, 3, 3, 4, 4, 5, 5, 3, 3, 4, 4, 5, 5, 3, 3, 4, 4, 5, 5, 3,
            3, 4, 4, 5, 5, 3, 3, 4, 4, 5, 5, 9, 9, 9, 9, 10, 11, 10, 11, 10, 11, 12, 12, 13, 13, 14, 14, 14, 14, 14,
            14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14};
    static byte[] animTrot = {3, 4, 5, 4};
    static byte[] animLand = {15};
    static byte[] animIdle = {0, 1, 2, 1};
    static byte[] animJump = {9};
    static byte[] animFrameIds = {13, 14, 12};
    public static final byte STATE_LAND = 5;
    public static final byte STATE_HURT = 7;
    static int tickCount = 0;
    public static final byte STATE_CLIMB = 2;
    public static byte[] animOutro = {24, 24, 25, 24, 25, 19, 20, 21, 22, 23, 1, 1, 8, 9, 10, 11, 20, 21, 22, 23, 20, 21, 22, 23, 20,
            21, 22, 23, 20, 21, 22, 23, 20, 21, 22, 23, 20, 21, 22, 23, 20, 21, 22, 23, 20, 21, 22, 23, 20, 21, 22,
            23, 20, 21, 22, 23, 20, 21, 22, 23, 20, 21, 22, 23, 20, 21, 22, 23, 20, 21, 22, 23};
    static byte[] animCollapse = {19, 26, 27, 28, 28, 28, 28, 28};
    static byte[] stateWalk = {24, 25};
    static byte[] animStagger = {19};
    static byte[] animEnd = {24, 25};
    static byte[] animDuck = {20, 21, 22, 23};
    static byte[] animRetreat2 = {8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 9, 8};
    static byte[] animGuard = {0, 0, 1, 1, 2, 2, 1, 1};
    static byte[] animRun = {3, 4, 5, 6, 7, 6, 7, 6, 7, 6, 7, 5, 4, 3};
    static byte[] animRest = {0};
    static byte[] animStop = {0};
    static byte[] animWait = {0};
    static byte[] animShock = {18, 18, 18, 18, 18, 18};
    static boolean attackStop = false;
    static int[] specialSlots = {5, 6, 7};
    static int hitCount = 0;
    static boolean gotHit = false;
    static int attackX2 = 0;
    static int attackX3 = 0;
    static int GRAVITY = 1;
    /**
     * Each pair is an x, y draw shift for one frame index; values must fit a byte, -128 to 127.
     */
    static byte[][] spriteOffsets = {{-7, 0}, {-4, 0}, {-2, 0}, {-9, 6}, {0, -9}, {0, -9}, {-10, 2}, {-6, 0}, {-8, 1}, {-10, 0},
            {-10, 2}, {-6, -1}, {-8, 1}, {-10, 0}, {-2, 1}, {-2, 7}, {-5, 13}, {-2, 4}, {-9, 11}, {-7, 11},
            {-7, 12}, {-7, 6}, {-6, 8}, {-3, 6}, {-1, 6}, {-1, 4}, {-1, 4}, {-1, 2}, {-1, 0}, {-2, 2}, {-2, 3},
            {-1, 4}, {0, 0}, {-3, 6}, {-3, 6}, {-3, 6}};
    public static int viewX = 0;
    public static int viewY = 0;
    /**
     * Four values per rectangle; the 1x1 entries at the ends act as placeholders for an empty box.
     */
    static int[][] crouchRects = {{0, 0, 1, 1}, {0, 0, 21, 9}, {0, 0, 21, 26}, {0, 0, 21, 38}, {0, 11, 21, 27}, {0, 30, 21, 8},
            {0, 34, 21, 4}};
    /**
     * Every non-placeholder rectangle ends at y 38, e.g. 6 + 32 and 20 + 18, so edits should keep
     * the bottom edge on 38.
     */
    static int[][] bodyRects = {{0, 0, 21, 38}, {0, 0, 21, 38}, {0, 6, 21, 32}, {0, 20, 21, 18}, {0, 31, 21, 7}, {0, 0, 1, 1},
            {0, 0, 1, 1}};
    boolean hitDetected = false;
    int[] bounds;
    static int baseSpeed = 4;
    boolean blocked;
    boolean showBar;
    int linkedIndex;
    int slotIndex;
    boolean visible;
    static int lastDirection = -1;
    static int worldIndex = 0;
    static byte[][] heroOffsets = {{1, -6}, {0, 0}, {-1, -3}, {0, -5}, {-5, -3}, {-4, -3}, {-1, -3}, {-1, -3}, {-1, -4}, {0, -4},
            {0, -4}, {0, 2}, {-1, -5}, {-2, -1}, {-2, 0}, {-2, -1}, {-1, 0}, {-1, -1}, {-1, 0}, {-6, -2}, {-6, -3},
            {-7, -2}, {-3, -3}, {2, -2}, {0, 0}, {-5, 1}, {-5, 1}, {-5, 1}, {-8, -2}, {-8, -2}};
    /**
     * Hero tables use height 40 and width 18 where the base tables use 38 and 21; the boss tables
     * below use 39.
     */
    static int[][] heroCrouchRects = {{0, 0, 1, 1}, {0, 0, 18, 9}, {0, 0, 18, 26}, {0, 0, 21, 40}, {0, 11, 18, 29}, {0, 30, 21, 10},
            {0, 34, 21, 6}};
    static int[][] heroBodyRects = {{0, 0, 18, 40}, {0, 0, 18, 40}, {0, 6, 18, 34}, {0, 20, 18, 20}, {0, 31, 18, 9}, {0, 0, 1, 1},
            {0, 0, 1, 1}};
    /**
     * Two 15 by 35 cells side by side at x 0 and 15, matching poleWidth and poleHeight.
     */
    static int[][] imgHeight1 = {{0, 0, 15, 35}, {15, 0, 15, 35}};
    static int poleHeight = 35;
    static int poleY = 0;
    static int poleWidth = 15;
    static int attackCount = 0;
    int hitTile;
    /**
     * Strips sit left to right with no gap: each x is the previous x plus its width, 0 + 34 = 34,
     * 34 + 32 = 66, 66 + 33 = 99.
     */
    static int[][] frameRects = {{0, 0, 34, 39}, {34, 0, 32, 39}, {66, 0, 33, 39}, {99, 0, 33, 39}};
    int frameCount;
    /**
     * Values stay within 0 to 3, the four entries of frameRects, each repeated for two steps.
     */
    static int[] frameMap = {0, 0, 1, 1, 2, 2, 3, 3};
    static int rangeMax = 94;
    /**
     * Shapes are centred near x 0, e.g. {-13, 0, 27, 1} spans -13 to 13, and get smaller from
     * shape 0 to shape 2.
     */
    public static int[][][] hitShapes = {{{0, -17, 1, 38}, {-1, -15, 1, 33}, {1, -14, 1, 33}, {-2, -6, 1, 14}, {2, -5, 1, 14},
            {-6, 1, 14, 1}, {-13, 0, 27, 1}, {-7, 1, 15, 1}},
            {{0, -6, 1, 17}, {-1, -2, 1, 5}, {1, -2, 1, 5}, {-2, -1, 1, 3}, {2, -1, 1, 3}, {-6, 0, 13, 1}},
            {{0, -2, 1, 5}, {-1, 0, 3, 1}}};
    int airTime2;
    int stepsRemaining;
    private static int stepLimit = 6;
    int platformOffset;
    boolean leaving;
    public static int[][][] dropShapes = {{{-4, -9, 1, 1}, {-4, -8, 1, 1}, {-4, -7, 1, 1}, {-4, -6, 2, 1}, {-4, -5, 3, 1},
            {-4, -4, 4, 1}, {-12, -3, 19, 1}, {-17, -2, 29, 1}, {-23, -1, 45, 1}, {-32, 0, 59, 1}, {-19, 1, 38, 1},
            {-10, 2, 20, 1}, {-4, 3, 12, 1}, {0, 4, 2, 1}, {1, 5, 1, 1}},
            {{-3, -4, 1, 1}, {-2, -3, 1, 1}, {-4, -2, 5, 1}, {-10, -1, 16, 1}, {-20, 0, 37, 1}, {-6, 1, 17, 1},
            {0, 2, 5, 1}, {2, 3, 1, 1}, {3, 4, 1, 1}},
            {{-7, 0, 13, 1}, {0, 1, 1, 1}, {-2, -2, 1, 1}, {-1, -1, 1, 1}, {2, 2, 1, 1}}};
    public int counter;
    static byte[][] enemyOffsets = {{0, 0}, {0, 1}, {0, 4}, {-1, 0}, {0, -1}, {1, 1}, {0, 1}, {7, 5}, {13, 18}, {0, -1},
            {-12, -15}, {-11, -16}, {2, 0}, {2, 0}, {5, 2}, {-5, -1}, {13, 18}, {13, 18}, {13, 18}};
    boolean flashing;
    static boolean triggered = false;
    static int fullSpan = 23;
    static int[] slotOrder = {0, 1, 2, 3, 4};
    /**
     * halfSpan is fullSpan halved with integer division, 23 / 2 = 11.
     */
    static int halfSpan = 11;
    static int bonusTime = 0;
    static boolean falling = false;
    static int attackTime = 0;
    static int healthTime = 0;
    static int bounceHeight = 50;
    static boolean bonusActive = false;
    static int itemDuration = 10;
    static int[] weaponOrder = {0, 1, 2};
    static int iconWidth = 37;
    static int currentItem = 0;
    static int attackRange = 120;
    int minDistance;
    Sprite owner;
    int height;
    short[][] tileGrid;
    byte[] currentState;
    int width;
    public int cellLeft;
    public int cellTop;
    public int footX;
    public int footY;
    public int cellX;
    public int cellY;
    int[][] boxes;
    int[][] boxOffsetsRight;
    int[][] boxOffsetsLeft;
    static int[][] anchorOffsetsAlt = {{0, 0}, {0, 16}};
    public static long playerTime = 0L;
    public long deathTimer;
    static int[][] anchorOffsets = {{0, 0}, {8, 16}};
    boolean immune;
    /**
     * Two 35 by 15 cells stacked at y 0 and 15, matching barWidth and barHeight.
     */
    static int[][] imgWidth2 = {{0, 0, 35, 15}, {0, 15, 35, 15}};
    static int barHeight = 15;
    static int barX = 0;
    static int barWidth = 35;
    int offsetX;
    int offsetY;
    int moveDelay;
    public Image spriteImage;
    static int timeout = 1000;
    boolean dying;
    boolean active = true;
    static byte[][] bossOffsets = {{0, 0}, {-1, 1}, {-1, 2}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, -1}, {0, 4}, {-1, 7}, {-1, 7},
            {1, 7}, {1, 7}, {1, 7}, {3, 8}, {1, 2}, {0, 5}, {0, 8}, {-6, -9}, {0, 10}, {-10, 1}, {-9, 0}, {-7, 1},
            {-5, 2}, {-7, -6}, {-7, -6}, {0, 10}, {0, 10}, {0, 10}};
    static int[][] bossCrouchRects = {{0, 0, 1, 1}, {0, 0, 21, 9}, {0, 0, 21, 26}, {0, 0, 21, 39}, {0, 11, 21, 28}, {0, 30, 21, 9},
            {0, 34, 21, 5}};
    static int[][] bossBodyRects = {{0, 0, 21, 39}, {0, 0, 21, 39}, {0, 6, 21, 33}, {0, 20, 21, 19}, {0, 31, 21, 8}, {0, 0, 1, 1},
            {0, 0, 1, 1}};
    static boolean dropped = false;
    static int iconHeight = 17;
    static int[] levelOrder = {0, 1, 2, 3, 4};
    static int rowHeight = 28;
    static int lastTileY = 0;
    public int targetX;
    public int targetY;
    int groundIndex;
    public int[] slots;
    /**
     * Assigned once when this class is initialised, so it keeps whatever GameCanvas.instance held
     * at that moment, null included.
     */
    static GameCanvas game = GameCanvas.instance;
    static boolean fullScreen = false;
    int attackBox;
    private int jumpStep;
    private int jumpHeight;
    int itemIndex;
    byte[] frameDelays;
    byte[] flags;
    public int spawnX;
    public int spawnY;
    static boolean saveGame = false;
    static int iconGap = 19;
    static int[] sideOrder = {0, 1, 2, 3};
    static int iconSize = 36;
    static int bonusCollected = 0;
    int attackTarget;
    static int roseTime = 0;
    static boolean attackPress = false;
    static int targetTileX = 0;
    static int targetTileY = 0;
    static boolean blinkFire = false;
    long invTimer;
    static int offsetLimit = 80;
    boolean hit;
    boolean shot;
    static boolean gamePaused = false;
    static boolean dead = false;
    static int imgNum = 7;
    static int[] shotOrder = {0, 1, 2};
    static int itemDur = 10;
    static int targetTimeout = 0;
    boolean tired;
    static boolean init = false;
    int hitSteps;
    boolean canJump2;
    boolean fall = false;
    int attackSE;
    static long enemyDelay = 100L;
    static long enemyTimer = 0L;
    byte facing;
    static int scoreTime = 0;
    static boolean canRCollide = false;
    static int bossTime = 0;
    static int expTime = 0;
    static boolean needHeal = false;
    int buttonIndex;
    int standX;
    int standY;
    public int posX;
    public int posY;

    public Sprite() {
        immune = false;
        canJump2 = true;
        stepsRemaining = 0;
        // Index fields start at -1, the same value findContactIndex returns when nothing matches.
        itemIndex = -1;
        groundIndex = -1;
        slotIndex = -1;
        buttonIndex = -1;
        bounds = new int[2];
        platformOffset = 0;
        minDistance = 2147483637;
        dying = false;
        blocked = false;
        standX = 0;
        standY = 0;
        hitSteps = 0;
        tired = false;
        moveDelay = 0;
        flags = new byte[4];
        hitTile = -1;
        frameDelays = new byte[]{1};
        visible = true;
        hit = false;
        showBar = true;
        linkedIndex = -1;
        shot = false;
        invTimer = 0L;
        jumpStep = 0;
        jumpHeight = 0;
        flashing = false;
        slots = new int[]{-1, -1, -1, -1};
        deathTimer = 0L;
        airTime2 = 0;
        leaving = false;
        frameCount = 0;
        counter = 0;
        // Each box has one offset in boxOffsetsRight and one in boxOffsetsLeft at the same index,
        // so the three arrays must keep equal lengths.
        boxes = new int[][]{{0, 0, 29, 16}, {29, 4, 21, 12}, {34, 0, 10, 3}};
        boxOffsetsRight = new int[][]{{2, 0}, {8, 16}, {-8, 7}};
        boxOffsetsLeft = new int[][]{{-2, 0}, {0, 16}, {27, 7}};
    }

    /** Returns the index of the first rail under the sprite's feet, or -1 if there is none. */
    public int findContactIndex() {
        // With no rail table there is nothing to stand on.
        if (game.rails == null) {
            return -1;
        }
        for (int col = 0; col < game.rails.length; col++) {
            // Horizontal test allows 3 px past either end of the rail; for a rail at x 100 and
            // game.index 32, posX must lie in 98 to 134. The feet, posY + height - offsetY, must
            // fall between the rail top plus railH and the rail top plus one tile.
            if (posX > game.rails[col][0] - 3 && posX < game.rails[col][0] + game.index + 3 &&
                    posY + height - offsetY >= game.rails[col][1] + game.railH &&
                    posY + height - offsetY <= game.rails[col][1] + Camera.tileHeight) {
                return col;
            }
        }
        return -1;
    }

    /** Snap sprite to the nearest grid surface for the given context. */
    public void snapToSurface(int context) {
        // Every case sets posY so the feet, posY + height - offsetY, land on the chosen line; e.g.
        // with tileHeight 16, cellY 5, height 38 and offsetY 0, case 0 gives posY 42 and feet at
        // 80.
        switch (context) {
            case 0: // top of the current cell
                posY = cellY * Camera.tileHeight - (height - offsetY);
                break;
            case 1: // bottom of the current cell
                posY = (cellY + 1) * Camera.tileHeight - (height - offsetY);
                break;
            case 2: // on a path segment
                // Type 0 segments are treated as 32 px wide, with posX kept 10 px inside either
                // edge, at x + 10 or x + 22.
                if (game.pathData[groundIndex][2] == 0) {
                    posY = game.pathData[groundIndex][1] - (height - offsetY);
                    // cellLeft, cellTop, footX and footY are read right after this call, so it
                    // must stay before them.
                    clampPosition();
                    short leftAbove = game.camera.tileAtCell(cellLeft, cellTop);
                    short rightAbove = game.camera.tileAtCell(footX, footY);
                    if (!isBelowVoid(leftAbove)) {
                        posX = game.pathData[groundIndex][0] + 10;
                    }
                    if (!isBelowVoid(rightAbove)) {
                        posX = game.pathData[groundIndex][0] + 32 - 10;
                    }
                    int centerX = posX, leftX = posX - 8, rightX = posX + 8;
                    int footRelY = posY - offsetY;
                    // Integer division truncates toward zero, so a negative footRelY from -15 to
                    // -1 maps to row 0, the same as 0 to 15.
                    int cx2 = centerX / Camera.tileWidth;
                    int lx2 = leftX / Camera.tileWidth;
                    int rx2 = rightX / Camera.tileWidth;
                    int fy2 = footRelY / Camera.tileHeight;
                    short leftBelow = game.camera.tileAtCell(lx2, fy2);
                    short centerBelow = game.camera.tileAtCell(cx2, fy2);
                    short rightBelow = game.camera.tileAtCell(rx2, fy2);
                    // If both side probes pass and the centre does not, the right-side assignment
                    // runs last and wins; if all three pass, -16 then +16 leave posX unchanged.
                    if (!isBelowVoid(leftBelow)) {
                        if (isBelowVoid(centerBelow)) {
                            posX = game.pathData[groundIndex][0] + 10;
                        } else {
                            posX -= 16;
                        }
                    }
                    if (!isBelowVoid(rightBelow)) {
                        if (isBelowVoid(centerBelow)) {
                            posX = game.pathData[groundIndex][0] + 32 - 10;
                        } else {
                            posX += 16;
                        }
                    }
                } else if (game.pathData[groundIndex][2] == 1 && platformOffset != 100) {
                    posX = game.pathData[groundIndex][0] + platformOffset;
                    posY = game.pathData[groundIndex][1] - (height - offsetY);
                }
                break;
            case 3: // on top of an object
                // bounds[0] must be a valid index into game.coins for cases 3, 4 and 5.
                posY = game.coins[bounds[0]][1] - (height - offsetY);
                // Comparisons are by array identity, so currentState must hold the static table
                // itself; a copy with equal contents matches nothing.
                if (currentState == stateRun || currentState == animFinishA || currentState == animFinishB) {
                    setAnimation(animEnter);
                } else if (currentState == runFrames) {
                    setAnimation(animAppear);
                } else if (currentState == stateWalk) {
                    setAnimation(animGuard);
                }
                break;
            case 4: // left of an object
                // Objects are treated as 32 px wide with an 8 px gap; for width 21, case 4 gives
                // coinX - 18 and case 5 gives coinX + 50.
                posX = game.coins[bounds[0]][0] - width / 2 - 8;
                break;
            case 5: // right of an object
                posX = game.coins[bounds[0]][0] + 32 + width / 2 + 8;
                break;
            case 6: { // above the second player
                // Places the sprite 50 px above the second player, then probes 6 px to either
                // side, 5 px below posY.
                posY = game.players[1].posY - 50;
                short blockU = game.camera.tileAtPixel(posX - 6, posY + 5);
                short blockE = game.camera.tileAtPixel(posX + 6, posY + 5);
                if (isAboveVoid(blockU) || isAboveVoid(blockE)) {
                    // Recursion goes to case 1, which returns without recursing again, so it
                    // cannot loop.
                    snapToSurface(1);
                    if (context == 0) {
                        setAnimation(animWalk);
                    } else if (context == 2) {
                        setAnimation(animGuard);
                    }
                }
                int centerX = posX, leftX = posX - 5, rightX = posX + 5;
                int footRelY = posY - offsetY;
                int cx2 = centerX / Camera.tileWidth;
                int lx2 = leftX / Camera.tileWidth;
                int rx2 = rightX / Camera.tileWidth;
                int fy2 = footRelY / Camera.tileHeight;
                short leftBelow = game.camera.tileAtCell(lx2, fy2);
                game.camera.tileAtCell(cx2, fy2);
                short rightBelow = game.camera.tileAtCell(rx2, fy2);
                // Probes here are 5 px either side, narrower than the 8 px used for path segments.
                if (!isBelowVoid(leftBelow) || !isBelowVoid(rightBelow)) {
                    setPosition(posX, (fy2 + 1) * Camera.tileHeight + offsetY);
                    game.players[1].setAnimation(animAppear);
                }
                break;
            }
            default:
                break;
        }
        // Runs after every case, including unknown contexts that change nothing else.
        clampPosition();
    }
}
