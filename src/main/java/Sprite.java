/*
 * Models every moving thing in a level with one class, choosing behaviour from the type byte:
 * player sprites 0 to 2, enemies, horizontal and vertical shots, turrets and large props. setType
 * loads the image, frame rectangles and size, and update, draw and handleInput dispatch on type to
 * per-kind methods. A player update advances tick, probes tiles through game.camera and the level
 * tables held on game, may switch sequence with setAnimation and return, moves through move, and
 * otherwise ends in nextFrame. States are the shared static byte arrays compared by reference, and
 * static fields carry state shared by all sprites.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 角色类：处理玩家或敌人的移动、动画及物理行为。
 *
 * A movable actor in the game world: position, facing, animation state and overlap checks
 * against the level's objects and the other aliceUpdraft.
 *
 * Per-instance fields hold one sprite's position and animation; the static fields are shared by
 * every sprite, so only one smoke, spark, burst or flash effect can run at a time across all of
 * them.
 *
 * Animated actor with shared static state for one-shot effects. Each update and draw method steps
 * `tick` by one per call, and `currentState` is the frame sequence being played. The values in
 * `currentState` index `bodyRects` and the offset tables.
 *
 * An on-screen game entity that moves, collides and animates.
 */
public class Sprite
{
    public static final byte STATE_NONE = 0;
    /**
     * Frame numbers in each sequence index bodyRects, loaded from the type's .tdat resource, and
     * the matching FrameOffsets table; setAnimation throws if any value is at or above frameCount.
     * aliceBounceBack is entered from move when a dash breaks a block. Its nine entries set the
     * exit: updateAlice lifts on ticks 1 to 4, drops on 5 to 8 and switches to aliceStand at tick
     * 9.
     */
    static byte[] aliceBounceBack = {17, 17, 17, 16, 15, 14, 14, 14, 24};
    /**
     * drawAlice shows these frames only for ticks 0 to 3; from tick 4 it calls drawDeathBurst,
     * whose particleSet is tick - 4, so ticks 4, 5 and 6 pick the three particleRects sets.
     * updateAlice deactivates the sprite once tick passes 6. For a beam death drawAlice draws the
     * spinner for the whole state, and removal waits until tick passes 12. Entering this sequence
     * calls game.onCharacterDown from setAnimation.
     */
    static byte[] aliceDie = {23, 35, 34, 33, 33, 33, 33, 33};
    /**
     * Looped by nextFrame while falling. The fall distance per tick comes from 4 + gravity * tick
     * in updateAlice, capped at 14, not from these frames, and fallStartY is latched on the first
     * tick spent in this state.
     */
    static byte[] aliceFall = {4, 5};
    /**
     * One frame held after a drop shorter than fallDamageStep. updateAlice switches to aliceStand
     * once tick exceeds twice the length, that is at tick 3.
     */
    static byte[] aliceLandSoft = {24};
    /**
     * Public, unlike the other Alice sequences. Like every sequence its values must stay below
     * frameCount, and because nextFrame wraps by length, a long sequence keeps playing in order
     * while updateAliceIntro and drawAliceIntro key their script to tick rather than to the frame
     * position.
     */
    public static byte[] aliceIntro = {26, 26, 26, 25, 25, 24, 31, 31, 31, 31, 24, 28, 27, 26, 26, 25, 24, 24, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31,
            6, 7, 8, 9, 10, 11, 12, 13, 6, 7, 8, 9, 10, 11, 12, 13};
    static byte[] dustFrames2 = {25};
    /**
     * Twenty entries. updateAlice rises on ticks 1 to 8 and falls from tick 9, and nextFrame pins
     * frameIndex to the last entry once tick passes 18, so the tail frame is held for the rest of
     * the descent however long it lasts. handleAliceInput starts it from walking with key 14 and
     * from either ground state with keys 1 and 3.
     */
    static byte[] aliceLongJump = {24, 24, 28, 28, 27, 27, 26, 26, 26, 26, 26, 26, 25, 25, 25, 25, 25, 25, 25, 25};
    /**
     * Fourteen entries. Started by key 14 from aliceIdle or aliceStand when no door is underfoot.
     * The rise covers ticks 1 to 6 and the descent starts at tick 7; nextFrame holds the last
     * frame once tick passes 12.
     */
    static byte[] aliceHighJump = {24, 24, 28, 28, 27, 26, 26, 25, 25, 25, 25, 25, 25, 25};
    /**
     * Same frame numbers as aliceFall but a separate array, and states are compared by reference,
     * so floating and falling stay distinct states. Leaving an updraft while in this array always
     * switches to aliceFall.
     */
    static byte[] aliceUpdraft = {4, 5};
    /**
     * Eight frames. A walk that lasted more than 8 ticks, at least one full loop, opens the
     * skid-turn window when its key is released and can end in aliceSkidTurn when the opposite key
     * is pressed.
     */
    static byte[] aliceWalk = {6, 7, 8, 9, 10, 11, 12, 13};
    /**
     * Twenty-four entries, started through consumeDoubleTap from the ground states. On tick 3 the
     * dash adds a jumpSpeedHigh burst and raises rushSmokeActive; after tick 22 it sets
     * game.dashCompleted and returns to aliceWalk. While in this array, move breaks blocks whose
     * [4] is 1 and bounces the sprite back.
     */
    static byte[] aliceDash = {6, 7, 21, 21, 20, 20, 18, 19, 18, 19, 18, 19, 18, 19, 18, 19, 18, 19, 18, 19, 18, 19, 18, 19};
    /**
     * Eight frames looped while standing still. aliceStand hands over to it, and handleAliceInput
     * treats both alike; only these two ground states accept the talk key and start the high jump.
     */
    static byte[] aliceIdle = {29, 29, 30, 30, 31, 31, 30, 30};
    /**
     * One frame that hurt recoveries, skid turns, bounce-backs and soft landings settle into.
     * updateAlice leaves it for aliceIdle when tick exceeds its length of 1, that is at tick 2.
     */
    static byte[] aliceStand = {32};
    /**
     * Seven entries ending in three repeats of frame 3. facingLeft is flipped only when tick
     * reaches the length 7, and during the turn the sprite keeps drifting by runSpeed in its old
     * facing.
     */
    static byte[] aliceSkidTurn = {0, 1, 2, 3, 3, 3, 3};
    /**
     * Shows the same frame as aliceStand but is a separate array, so every reference test can tell
     * a door entry from standing. Its length does not time it: updateAlice ends the wipe when tick
     * reaches aliceWinkRects.length, which is 7.
     */
    static byte[] aliceDoorEnter = {32};
    /**
     * Held while the hidden sprite waits at exitX, exitY. It has no timer; updateAlice leaves it
     * only when game.isMoving is false, then replays aliceDoorEnter with enteringExit cleared.
     */
    static byte[] aliceDoorWait = {32};
    /**
     * Six entries. The knockback moves on ticks 0 to 5 and ends when tick reaches 6, and drawAlice
     * skips odd ticks so the body blinks. checkHit, findTarget and the vertical shot ignore a
     * sprite in this state.
     */
    static byte[] aliceHurt = {23, 23, 23, 23, 23, 23};
    /**
     * fireShot passes this value to setType for shots from any shooter but type 7, so 4 is also
     * the horizontal shot type that update and draw dispatch on.
     */
    public static final byte STATE_ATTACK = 4;
    public static final byte stateDead = 6;
    public static final byte STATE_JUMP = 1;
    /**
     * Same timing as aliceDie: drawCathy draws the burst from tick 4, and updateCathy removes the
     * sprite after tick 6, or after tick 12 for a beam death. A hit while holding a beam sends her
     * straight here.
     */
    static byte[] cathyDie = {12, 25, 26, 27, 27, 27, 27, 27};
    /**
     * Entered by key 14 from the overhead states when no door is underfoot. It ends in cathyIdle
     * when tick reaches its length of 2, completing the shield cycle of raise, overhead and lower.
     */
    static byte[] cathyLowerShield = {23, 23};
    static byte[] cathyFall = {28, 29};
    /**
     * One frame held until tick 3, then cathyStand. A landing with resumeShield set skips it and
     * restores the saved front-shield state instead, and checkLanding's soft branch sets it
     * without raising fallSmokeActive.
     */
    static byte[] cathyLandSoft = {11};
    /**
     * Entered when an overhead state loses support. It descends backStepSpeed per tick, plus stepY
     * on tick 1, instead of accelerating, and its landings return to cathyOverheadIdle with no
     * fall damage. drawShieldOverlay shifts the shield a few extra pixels left for it.
     */
    static byte[] cathyOverheadFall = {9, 10};
    /**
     * Same frames as cathyFall but a separate array; floating and falling are told apart by
     * reference, and leaving the updraft from here always goes to cathyFall.
     */
    static byte[] cathyUpdraft = {28, 29};
    static byte[] cathyWalk = {19, 20, 21, 22};
    /**
     * While players[1] is in this array or cathyFrontShieldIdle, isBlockedByShield stops enemy
     * shots in front of her, findCrateContact widens her push zones by 5 px, and move lets her
     * push crates by pushStep. Walking in this state steps backStepSpeed per tick.
     */
    static byte[] cathyFrontShieldWalk = {13, 14, 15, 14};
    /**
     * With this array or cathyOverheadIdle, other players can land on her through isOnShield, and
     * a beam whose [5] is 0 is held up instead of being lethal; updateCathy then drags the beam's
     * [3] along with her.
     */
    static byte[] cathyOverheadWalk = {16, 17, 18, 17};
    /**
     * drawShieldOverlay treats this array like the front-shield states, so the chest shield is
     * drawn whenever the sprite is in it.
     */
    public static byte[] cathyIntro = {1, 1, 23, 24, 14, 14, 14, 14, 14, 14, 23, 24, 14, 14, 14, 14, 24, 14, 24, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 12, 25, 26, 26, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27};
    /**
     * Eight frames. updateCathy switches to cathyFidget on ticks that are multiples of 40, so the
     * first fidget comes at tick 40 after entering idle.
     */
    static byte[] cathyIdle = {1, 1, 2, 2, 3, 3, 2, 2};
    /**
     * One frame. findPlatformUnderfoot and findLever shift their horizontal reach for this state
     * by facing, and key 14 from here lifts the shield overhead.
     */
    static byte[] cathyFrontShieldIdle = {14};
    static byte[] cathyOverheadIdle = {17};
    /**
     * Six entries; updateCathy returns to cathyIdle when tick passes 6. It counts as a plain
     * ground state for input and support.
     */
    static byte[] cathyFidget = {4, 5, 6, 7, 6, 5};
    static byte[] cathyStand = {0};
    /**
     * Three entries; entered by key 14 from the plain states when no door is underfoot, and turned
     * into cathyFrontShieldIdle when tick reaches 3.
     */
    static byte[] cathyRaiseShield = {23, 23, 24};
    static byte[] cathyDoorEnter = {0};
    // animation frame data
    static byte[] cathyDoorWait = {0};
    /**
     * Six entries with the same knockback timing as aliceHurt: up on ticks 0 to 2, down on 3 to 5,
     * and cathyStand or cathyDie at tick 6.
     */
    static byte[] cathyHurt = {12, 12, 12, 12, 12, 12};
    static int FRAME_FALL = 1;
    /**
     * Used well beyond dashing: the bounce-back rise and drop per tick, the nudge when the front
     * shield turns on a platform, and scripted intro moves for a shot and for enemies.
     */
    static int dashSpeed = 10;
    /**
     * The rise for the first ticks of both jumps, the high jump's fall step from tick 10, the long
     * jump's fall step on tick 16, and the extra sideways burst on tick 3 of a dash.
     */
    static int jumpSpeedHigh = 11;
    /**
     * Long-jump fall step on tick 17. move treats any dy of 12 or more specially: it first tries a
     * 10 px drop through checkLanding, so this step and the larger ones can land the sprite early.
     */
    static int jumpStepMid = 12;
    /**
     * Long-jump fall step from tick 18 on; at 13 px it also goes through move's checkLanding
     * probe.
     */
    static int jumpSpeedMid = 13;
    /**
     * Vertical step on tick 4 of the type 2 script in updateJaneIntro; arcEndStepY is the step on
     * tick 5. Both are 12 or more, so move runs its 10 px landing probe first.
     */
    static int arcStepY = 14;
    static int arcEndStepY = 15;
    /**
     * Two px: the nudge when a walk starts, the drift during a skid turn, the first step with
     * either shield, and the lift per tick in an updraft.
     */
    static int runSpeed = 2;
    /**
     * Slide applied when the opposite key is pressed while walking, just before the walk ends.
     */
    static int skidSpeed = 3;
    /**
     * Knockback distance per tick on both axes for the hurt states, and one step of the type 2
     * intro script.
     */
    static int climbSpeed = 4;
    /**
     * Nudge away from a ledge when a fall starts, the walk step with either shield, the overhead
     * fall speed, and the enemy intro's back step on odd ticks.
     */
    static int backStepSpeed = 3;
    /**
     * Six px: the later rise and early fall steps of both jumps, the bounce-back drift, and
     * scripted intro moves.
     */
    static int scriptSpeed = 6;
    /**
     * Seven px: normal walking and air steering for all three players, and the enemy patrol step.
     */
    static int walkSpeed = 7;
    /**
     * Eight px: the per-tick travel of a horizontal shot, the long-jump fall on tick 15, and the
     * sprite's slide in the Alice intro from tick 36.
     */
    static int fallStepMid = 8;
    /**
     * Nine px: the per-tick travel of a vertical shot and the extra drop on the first tick of
     * cathyOverheadFall.
     */
    static int stepY = 9;
    public static final byte STATE_FALL = 3;
    /**
     * One frame held while an enemy waits to refire; it leaves only when findTarget stops
     * reporting a near target or fireDelayMs passes.
     */
    static byte[] enemyAim = {14};
    public static byte[] enemyFleeIntro = {3, 3, 4, 5, 3, 4, 5, 3, 4, 5, 3, 9, 9, 9, 9, 3, 4, 5, 3, 4, 5, 3, 4, 5, 3, 4, 5, 3, 4, 5};
    /**
     * Fifteen entries. drawEnemy shows the body up to tick 11, then drawDeathFlash, whose
     * flashFrame is tick - 12, covering the three deathFlashRects sets on ticks 12 to 14.
     * updateEnemy clears active in the same update that tick reaches 15.
     */
    static byte[] enemyDie = {6, 6, 7, 7, 8, 8, 16, 16, 17, 17, 18, 18, 18, 18, 18};
    /**
     * Twelve entries; enemyFire follows when tick reaches 12, unless game.animPhase is 2, which
     * drops back to enemyIdle at any point of the wind-up.
     */
    static byte[] enemyWindUp = {10, 11, 10, 11, 10, 11, 10, 11, 12, 14, 14, 14};
    public static byte[] enemyRetreatIntro = {0, 3, 3, 4, 4, 5, 5, 3, 3, 4, 4, 5, 5, 3, 3, 4, 4, 5, 5, 3, 3, 4, 4, 5, 5, 3, 3, 4, 4, 5, 5, 3,
            3, 4, 4, 5, 5, 3, 3, 4, 4, 5, 5, 9, 9, 9, 9, 10, 11, 10, 11, 10, 11, 12, 12, 13, 13, 14, 14, 14, 14, 14,
            14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14};
    /**
     * Four frames. Each walking tick asks findTarget, then checks the tiles ahead, a beam at the
     * new spot and the patrol bounds.
     */
    static byte[] enemyWalk = {3, 4, 5, 4};
    /**
     * One frame that lasts a single update: updateEnemy calls fireShot and switches to enemyAim
     * before nextFrame runs.
     */
    static byte[] enemyFire = {15};
    /**
     * Four frames. Once tick exceeds 12 the enemy turns around and starts walking, so an idle
     * enemy paces back and forth.
     */
    static byte[] enemyIdle = {0, 1, 2, 1};
    /**
     * One frame held until tick exceeds 5, after which walking resumes; it is entered only when
     * findTarget reports a far target and grounded is set.
     */
    static byte[] enemyBrake = {9};
    /**
     * Three frames; enemyIdle follows when tick exceeds 3. Entered when an aiming enemy loses its
     * near target.
     */
    static byte[] enemyStandDown = {13, 14, 12};
    public static final byte STATE_LAND = 5;
    public static final byte STATE_HURT = 7;
    // character currently controlled by the player
    static int activeCharacter = 0;
    public static final byte STATE_CLIMB = 2;
    public static byte[] janeIntro = {24, 24, 25, 24, 25, 19, 20, 21, 22, 23, 1, 1, 8, 9, 10, 11, 20, 21, 22, 23, 20, 21, 22, 23, 20,
            21, 22, 23, 20, 21, 22, 23, 20, 21, 22, 23, 20, 21, 22, 23, 20, 21, 22, 23, 20, 21, 22, 23, 20, 21, 22,
            23, 20, 21, 22, 23, 20, 21, 22, 23, 20, 21, 22, 23, 20, 21, 22, 23, 20, 21, 22, 23};
    /**
     * Jane's beam deaths run until tick passes 20 before removal, longer than the 12 ticks for
     * Alice and Cathy; other deaths still end after tick 6.
     */
    static byte[] janeDie = {19, 26, 27, 28, 28, 28, 28, 28};
    static byte[] janeFall = {24, 25};
    static byte[] janeLandSoft = {19};
    static byte[] janeUpdraft = {24, 25};
    static byte[] janeWalk = {20, 21, 22, 23};
    /**
     * Twelve entries. The shot is fired on tick 7, and janeIdle follows when tick exceeds 12.
     * handleJaneInput starts it only while canFire is set, that is, while no earlier shot of hers
     * is still flying.
     */
    static byte[] janeThrow = {8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 9, 8};
    static byte[] janeIdle = {0, 0, 1, 1, 2, 2, 1, 1};
    /**
     * Fourteen entries; started when an idle tick is a multiple of 50, so first at tick 50, and
     * back to janeIdle when tick exceeds 14.
     */
    static byte[] janeBlink = {3, 4, 5, 6, 7, 6, 7, 6, 7, 6, 7, 5, 4, 3};
    static byte[] janeStand = {0};
    static byte[] janeDoorEnter = {0};
    static byte[] janeDoorWait = {0};
    /**
     * Six entries with the same knockback as the other hurt states; on tick 6 updateJane picks
     * janeDie or janeStand.
     */
    static byte[] janeHurt = {18, 18, 18, 18, 18, 18};
    /**
     * One of four static effect slots drawn by drawImpactEffects, each with its own flag, frame
     * index, facing and anchor. startImpactEffect kinds 0, 2 and 4 all write this slot, so a new
     * impact moves the anchor of one still playing.
     */
    static boolean impactActive = false;
    /**
     * Columns 5, 6 and 7 of the explode strip, shared by the impact, shield-spark and ceiling
     * slots; each effect plays three frames, one per drawImpactEffects call.
     */
    static int[] impactFrames = {5, 6, 7};
    static int impactIndex = 0;
    static boolean impactFacingLeft = false;
    static int impactX = 0;
    static int impactY = 0;
    /**
     * Growth of the fall step per tick: the step is 4 + gravity * tick, so with 1 the drop goes 5,
     * 6, 7 px and reaches the 14 px cap at tick 10.
     */
    static int gravity = 1;
    /**
     * One x, y nudge per frame number, added to the draw position. Its 36 rows cover Alice's
     * frames 0 to 35. drawDeathBurst reads this table for Cathy and Jane too, so it must also have
     * rows for their death frames, up to 28.
     */
    static byte[][] aliceFrameOffsets = {{-7, 0}, {-4, 0}, {-2, 0}, {-9, 6}, {0, -9}, {0, -9}, {-10, 2}, {-6, 0}, {-8, 1}, {-10, 0},
            {-10, 2}, {-6, -1}, {-8, 1}, {-10, 0}, {-2, 1}, {-2, 7}, {-5, 13}, {-2, 4}, {-9, 11}, {-7, 11},
            {-7, 12}, {-7, 6}, {-6, 8}, {-3, 6}, {-1, 6}, {-1, 4}, {-1, 4}, {-1, 2}, {-1, 0}, {-2, 2}, {-2, 3},
            {-1, 4}, {0, 0}, {-3, 6}, {-3, 6}, {-3, 6}};
    public static int smokeX = 0;
    public static int smokeY = 0;
    /**
     * Seven clip regions of the wink overlay, one per doorWipeStep 0 to 6. Its length also times
     * the door state: updateAlice ends aliceDoorEnter when tick reaches 7.
     */
    static int[][] aliceWinkRects = {{0, 0, 1, 1}, {0, 0, 21, 9}, {0, 0, 21, 26}, {0, 0, 21, 38}, {0, 11, 21, 27}, {0, 30, 21, 8},
            {0, 34, 21, 4}};
    /**
     * Body clip regions per doorWipeStep, taken from the same offsets inside the frame cell. The
     * visible part shrinks from the top as the step grows, down to a 1 by 1 region on steps 5 and
     * 6; the step runs 0 to 6 going in and 6 to 0 coming out.
     */
    static int[][] aliceDoorRects = {{0, 0, 21, 38}, {0, 0, 21, 38}, {0, 6, 21, 32}, {0, 20, 21, 18}, {0, 31, 21, 7}, {0, 0, 1, 1},
            {0, 0, 1, 1}};
    /**
     * update parks an inactive sprite at (10, 10) on every call, and draw, handleInput,
     * collidesWith, checkHit and the shot finders return early for it.
     */
    boolean active = false;
    /**
     * Result of findCrateContact: {crate index, side code}. The index is only meaningful while the
     * side code is not -1, and snapToSurface cases 3 to 5 index game.crates with it.
     */
    int[] crateContact;
    /**
     * Pixels a pushed crate moves per move call; the pusher moves the same amount, and both are
     * taken back if anything blocks the push.
     */
    static int pushStep = 4;
    /**
     * Set on the target by checkHit; reset clears it.
     */
    boolean hurt;
    // if the object is in the camera
    boolean inCamera;
    int linkedIndex;
    /**
     * Crate found by findCrateHit during a shot update; startImpactEffect kinds 2 and 3 index
     * game.crates with it, so it must be set before they run.
     */
    int hitCrateIndex;
    // canFire flag
    boolean canFire;
    /**
     * Index into game.beams of the beam Cathy is holding; meaningful only while heldBeamEndY is
     * non-zero.
     */
    static int heldBeamIndex = -1;
    /**
     * The held beam's original [3]; updateCathy, checkHit and reset write it back into the beam or
     * drop it, and set this to 0.
     */
    static int heldBeamEndY = 0;
    /**
     * Per-frame nudges for Cathy; 30 rows cover frames 0 to 29. drawCathy adds 6 px to every y,
     * while drawShieldOverlay uses the same rows without that 6.
     */
    static byte[][] cathyFrameOffsets = {{1, -6}, {0, 0}, {-1, -3}, {0, -5}, {-5, -3}, {-4, -3}, {-1, -3}, {-1, -3}, {-1, -4}, {0, -4},
            {0, -4}, {0, 2}, {-1, -5}, {-2, -1}, {-2, 0}, {-2, -1}, {-1, 0}, {-1, -1}, {-1, 0}, {-6, -2}, {-6, -3},
            {-7, -2}, {-3, -3}, {2, -2}, {0, 0}, {-5, 1}, {-5, 1}, {-5, 1}, {-8, -2}, {-8, -2}};
    /**
     * Seven wink clip regions for cathyDoorEnter, like aliceWinkRects but sized to Cathy's 18 to
     * 21 px wide, 40 px tall cell.
     */
    static int[][] cathyWinkRects = {{0, 0, 1, 1}, {0, 0, 18, 9}, {0, 0, 18, 26}, {0, 0, 21, 40}, {0, 11, 18, 29}, {0, 30, 21, 10},
            {0, 34, 21, 6}};
    /**
     * Body clip regions for Cathy's door wipe, shrinking from the top as doorWipeStep grows.
     */
    static int[][] cathyDoorRects = {{0, 0, 18, 40}, {0, 0, 18, 40}, {0, 6, 18, 34}, {0, 20, 18, 20}, {0, 31, 18, 9}, {0, 0, 1, 1},
            {0, 0, 1, 1}};
    /**
     * Two 15 by 35 cells side by side at x 0 and 15, matching frontShieldWidth and
     * frontShieldHeight.
     */
    static int[][] frontShieldRects = {{0, 0, 15, 35}, {15, 0, 15, 35}};
    static int frontShieldHeight = 35;
    /**
     * Shared by all sprites; drawShieldOverlay advances it once per chest-shield draw and wraps at
     * 2, so the chest shield alternates between its two cells.
     */
    static int frontShieldIndex = 0;
    static int frontShieldWidth = 15;
    /**
     * Shared count raised by pickups of kind 2 in all three player updates and capped at 12;
     * nothing in this class lowers it.
     */
    static int collected = 0;
    /**
     * Index into cells of the item useItem applies, or -1 when none. addSlot selects a slot only
     * while nothing is selected, and advanceToNextCell moves on to the next filled slot.
     */
    int selectedCell;
    /**
     * Four cells of the spinner strip, at x 0, 34, 66 and 99 with widths 34, 32, 33 and 33, all 39
     * tall.
     */
    static int[][] spinnerRects = {{0, 0, 34, 39}, {34, 0, 32, 39}, {66, 0, 33, 39}, {99, 0, 33, 39}};
    /**
     * Position in spinnerFrames; drawSpinner advances it once per draw, and the end of a beam
     * death and reset put it back to 0.
     */
    int spinnerIndex;
    /**
     * Values stay within 0 to 3, the four entries of spinnerRects, each repeated for two steps.
     */
    static int[] spinnerFrames = {0, 0, 1, 1, 2, 2, 3, 3};
    /**
     * Far edge of sight in pixels: isPlayerAhead looks this far on the facing side, and
     * findTarget's far band ends here.
     */
    static int rangeMax = 94;
    /**
     * Three sets of filled rectangles for drawDeathBurst, {dx, dy, w, h} around a centre, chosen
     * by tick - 4. The sets shrink from eight pieces to six to two, so the burst collapses over
     * three draws.
     */
    public static int[][][] particleRects = {{{0, -17, 1, 38}, {-1, -15, 1, 33}, {1, -14, 1, 33}, {-2, -6, 1, 14}, {2, -5, 1, 14},
            {-6, 1, 14, 1}, {-13, 0, 27, 1}, {-7, 1, 15, 1}},
            {{0, -6, 1, 17}, {-1, -2, 1, 5}, {1, -2, 1, 5}, {-2, -1, 1, 3}, {2, -1, 1, 3}, {-6, 0, 13, 1}},
            {{0, -2, 1, 5}, {-1, 0, 3, 1}}};
    /**
     * Which particleRects set drawDeathBurst uses, written as tick - 4 on each draw; reset sets it
     * to 0.
     */
    int particleSet;
    /**
     * Row used in the door and wink tables; the draw methods write it from tick on each door
     * frame, counting up while entering and down while coming out.
     */
    int doorWipeStep;
    private static int halfWidth = 6;
    /**
     * Set by findPlatformUnderfoot to posX minus the platform x when the platform's [2] is 1, and
     * to 100 when no platform matches. snapToSurface case 2 pins the sprite at that offset on [2]
     * 1 platforms and treats 100 as no offset.
     */
    int grabOffset;
    /**
     * Set on a beam death. Draw methods then draw drawSpinner instead of the body, and the death
     * lasts longer before removal.
     */
    boolean beamDeath;
    /**
     * Three sets of filled rectangles for drawDeathFlash, {dx, dy, w, h} around an anchor beside
     * the enemy, shrinking from 15 to 9 to 5 pieces.
     */
    public static int[][][] deathFlashRects = {{{-4, -9, 1, 1}, {-4, -8, 1, 1}, {-4, -7, 1, 1}, {-4, -6, 2, 1}, {-4, -5, 3, 1},
            {-4, -4, 4, 1}, {-12, -3, 19, 1}, {-17, -2, 29, 1}, {-23, -1, 45, 1}, {-32, 0, 59, 1}, {-19, 1, 38, 1},
            {-10, 2, 20, 1}, {-4, 3, 12, 1}, {0, 4, 2, 1}, {1, 5, 1, 1}},
            {{-3, -4, 1, 1}, {-2, -3, 1, 1}, {-4, -2, 5, 1}, {-10, -1, 16, 1}, {-20, 0, 37, 1}, {-6, 1, 17, 1},
            {0, 2, 5, 1}, {2, 3, 1, 1}, {3, 4, 1, 1}},
            {{-7, 0, 13, 1}, {0, 1, 1, 1}, {-2, -2, 1, 1}, {-1, -1, 1, 1}, {2, 2, 1, 1}}};
    /**
     * deathFlashRects set used by drawDeathFlash, written as tick - 12 on each draw.
     */
    public int flashFrame;
    /**
     * Per-frame nudges for the enemy; 19 rows cover frames 0 to 18. drawDeathFlash uses the same
     * table to place the flash.
     */
    static byte[][] enemyFrameOffsets = {{0, 0}, {0, 1}, {0, 4}, {-1, 0}, {0, -1}, {1, 1}, {0, 1}, {7, 5}, {13, 18}, {0, -1},
            {-12, -15}, {-11, -16}, {2, 0}, {2, 0}, {5, 2}, {-5, -1}, {13, 18}, {13, 18}, {13, 18}};
    /**
     * For enemies: set when findTarget sees nobody, cleared when braking or winding up. A far
     * target starts enemyBrake only while it is set, so an enemy brakes once per sighting and must
     * lose the target before braking again.
     */
    boolean grounded;
    /**
     * Slot filled by startImpactEffect kinds 1 and 3, drawn from dustFrames with its bottom 8 px
     * below the anchor.
     */
    static boolean dustActive = false;
    /**
     * Height of one explode frame; frames sit side by side in the strip, explodeFrameWidth apart.
     */
    static int explodeFrameHeight = 23;
    static int[] dustFrames = {0, 1, 2, 3, 4};
    /**
     * explodeFrameWidth is explodeFrameHeight halved with integer division, 23 / 2 = 11.
     */
    static int explodeFrameWidth = 11;
    static int dustIndex = 0;
    static boolean dustFacingLeft = false;
    static int dustX = 0;
    static int dustY = 0;
    /**
     * Shield landings count only once players[1].posY is more than this many px below fallStartY,
     * so a sprite that starts falling close above her does not catch on her shield.
     */
    static int minShieldDrop = 50;
    /**
     * Shared flag for the landing dust drawn by drawSmokeEffects. Soft landings of all three
     * players raise it, but its frames only advance while Alice is drawn.
     */
    static boolean fallSmokeActive = false;
    static int fallSmokeHeight = 10;
    static int[] fallSmokeFrames = {0, 1, 2};
    static int fallSmokeWidth = 37;
    static int fallSmokeIndex = 0;
    // fall height per point of damage
    static int fallDamageStep = 120;
    /**
     * fallStartY holds 2147483637 when no drop is being measured. While falling it holds the
     * posY where the fall began, and landing code computes the drop height as posY minus this
     * value.
     */
    int fallStartY;
    // 绑定的精灵对象
    Sprite owner;
    /**
     * Full frame height. Players and enemies set offsetY to height - 5, so posY - offsetY is the
     * top and posY + height - offsetY equals posY + 5, the foot line used by platform, door, lever
     * and rail tests. For Alice, height 38, the top is posY - 33.
     */
    int height;
    /**
     * Source rectangles {x, y, w, h} in image, one row per frame number, read by loadFrames; every
     * value of a sequence indexes it.
     */
    short[][] bodyRects;
    // current animation byte[]
    // Current animation sequence
    byte[] currentState;
    /**
     * Frame width; probes use width / 2 as the half width, 12 for Alice and 11 for Cathy and Jane.
     * clampPosition uses a fixed halfWidth of 6 instead.
     */
    int width;
    /**
     * Tile coordinates written by clampPosition: cellLeft and cellRight from posX minus and plus
     * 6, cellTop and cellBottom both from posY, so the update methods' two tile grids lie on the
     * same rows.
     */
    public int cellLeft;
    public int cellTop;
    public int cellRight;
    public int cellBottom;
    /**
     * Cell of the origin, written by setCell and recomputed by clampPosition from posX and posY;
     * snapToSurface cases 0 and 1 read cellY.
     */
    public int cellX;
    public int cellY;
    /**
     * Source regions of the turret's parts in image; each offset table is indexed in step with it.
     */
    int[][] turretPartRects;
    int[][] turretFiringOffsetsLeft;
    int[][] turretFiringOffsetsRight;
    /**
     * The idle placements have only two rows, so the idle turret draws the first two parts; the
     * firing tables have three and add the third part for one draw.
     */
    static int[][] turretOffsetsRight = {{0, 0}, {0, 16}};
    /**
     * Number of updateLargeProp calls between shots; with 0 a large prop fires on every call where
     * canFire is set.
     */
    public static long fireInterval = 0L;
    /**
     * Calls counted since a large prop last fired; it resets only when a shot is fired.
     */
    public long ticksSinceFire;
    static int[][] turretOffsetsLeft = {{0, 0}, {8, 16}};
    /**
     * Set by using a cell of kind 5; while set, the updraft check no longer switches the sprite
     * into its updraft state. reset clears it.
     */
    boolean updraftImmune;
    /**
     * Two 35 by 15 cells stacked at y 0 and 15, matching overheadShieldWidth and
     * overheadShieldHeight.
     */
    static int[][] overheadShieldRects = {{0, 0, 35, 15}, {0, 15, 35, 15}};
    static int overheadShieldHeight = 15;
    static int overheadShieldIndex = 0;
    static int overheadShieldWidth = 35;
    // 水平方向偏移
    int offsetX;
    // 垂直方向偏移
    int offsetY;
    /**
     * hitPoints acts as the hit points tested for death. Falls subtract 1 to 3 from it, and
     * invincibility refills it to 30000.
     */
    int hitPoints;
    /**
     * Sheet the draw methods read from, set by setType from the matching image on game.
     */
    public Image image;
    static int fireDelayMs = 1000;
    boolean onShield;
    boolean visible = true;
    static byte[][] janeFrameOffsets = {{0, 0}, {-1, 1}, {-1, 2}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, -1}, {0, 4}, {-1, 7}, {-1, 7},
            {1, 7}, {1, 7}, {1, 7}, {3, 8}, {1, 2}, {0, 5}, {0, 8}, {-6, -9}, {0, 10}, {-10, 1}, {-9, 0}, {-7, 1},
            {-5, 2}, {-7, -6}, {-7, -6}, {0, 10}, {0, 10}, {0, 10}};
    static int[][] janeWinkRects = {{0, 0, 1, 1}, {0, 0, 21, 9}, {0, 0, 21, 26}, {0, 0, 21, 39}, {0, 11, 21, 28}, {0, 30, 21, 9},
            {0, 34, 21, 5}};
    static int[][] janeDoorRects = {{0, 0, 21, 39}, {0, 0, 21, 39}, {0, 6, 21, 33}, {0, 20, 21, 19}, {0, 31, 21, 8}, {0, 0, 1, 1},
            {0, 0, 1, 1}};
    // 特效激活标志
    static boolean jumpSmokeActive = false;
    // 单帧高度
    static int jumpSmokeHeight = 17;
    static int[] jumpSmokeFrames = {0, 1, 2, 3, 4};
    // 单帧边长
    static int jumpSmokeWidth = 28;
    static int jumpSmokeIndex = 0;
    // Left edge of the sprite
    public int leftX;
    // Top edge of the sprite
    public int topY;
    int groundIndex;
    /** Id of the item in each cell; a key opens the lock whose [6] matches it. */
    public int[] cellIds;
    static GameCanvas game = GameCanvas.instance;
    static boolean resumeShield = false;
    // Range of the sprite
    int range;
    private int leftLimit;
    private int rightLimit;
    int itemIndex;
    byte[] stateBeforeExit;
    byte[] cells;
    // Right edge of the sprite
    public int rightX;
    // Bottom edge of the sprite
    public int bottomY;
    static boolean rushSmokeActive = false;
    static int rushSmokeHeight = 19;
    static int[] rushSmokeFrames = {0, 1, 2, 3};
    static int rushSmokeWidth = 36;
    // 当前特效进度
    static int rushSmokeIndex = 0;
    // Current frame index in the animation sequence
    int frameIndex;
    static int shieldSparkIndex = 0;
    static boolean shieldSparkFacingLeft = false;
    static int shieldSparkX = 0;
    static int shieldSparkY = 0;
    static boolean shieldSparkActive = false;
    long startTimeMs;
    static int nearRange = 80;
    boolean justFired;
    boolean playerAhead;
    static boolean anyOnShield = false;
    static boolean standSmokeActive = false;
    // 单帧高度
    static int standSmokeHeight = 7;
    // 帧序列索引
    static int[] standSmokeFrames = {0, 1, 2};
    // 单帧宽度
    static int standSmokeWidth = 10;
    static int standSmokeIndex = 0;
    boolean landedHard;
    static boolean invincible = false;
    // current tick within state
    // Tick counter for animating the sprite
    int tick;
    boolean enteringExit;
    // which direction it moves
    // Flag indicating if the sprite is facing left
    boolean facingLeft = false;
    int frameCount;
    static long skidTurnWindowMs = 100L;
    /**
     * walkReleaseTime is 0 when no skid-turn window is open. Otherwise it holds the millisecond time
     * at which the window started.
     */
    static long walkReleaseTime = 0L;
    // 0 Alice, 1 Cathy, 2 Jane, 3 enemy, 4 shot, 5 turret, 6 vertical shot, 7 large prop
    byte type;
    static int ceilingImpactIndex = 0;
    static boolean ceilingImpactFacingLeft = false;
    static int ceilingImpactX = 0;
    static int ceilingImpactY = 0;
    static boolean ceilingImpactActive = false;
    int blockIndex;
    int exitX;
    int exitY;
    // world coordinates
    // X position of the sprite
    /**
     * Horizontal position, compared when ordering the players.
     */
    public int posX;
    // Y position of the sprite
    public int posY;

    public Sprite() {
        updraftImmune = false;
        enteringExit = true;
        doorWipeStep = 0;
        // Index fields start at -1, the same value findRailUnderFeet returns when nothing matches.
        itemIndex = -1;
        groundIndex = -1;
        hitCrateIndex = -1;
        blockIndex = -1;
        crateContact = new int[2];
        grabOffset = 0;
        fallStartY = 2147483637;
        onShield = false;
        hurt = false;
        exitX = 0;
        exitY = 0;
        tick = 0;
        landedHard = false;
        hitPoints = 0;
        cells = new byte[4];
        selectedCell = -1;
        stateBeforeExit = new byte[]{1};
        canFire = true;
        justFired = false;
        inCamera = true;
        linkedIndex = -1;
        playerAhead = false;
        startTimeMs = 0L;
        leftLimit = 0;
        rightLimit = 0;
        grounded = false;
        cellIds = new int[]{-1, -1, -1, -1};
        ticksSinceFire = 0L;
        particleSet = 0;
        beamDeath = false;
        spinnerIndex = 0;
        flashFrame = 0;
        // Each box has one offset in turretFiringOffsetsLeft and one in turretFiringOffsetsRight at
        // the same index, so the three arrays must keep equal lengths.
        turretPartRects = new int[][]{{0, 0, 29, 16}, {29, 4, 21, 12}, {34, 0, 10, 3}};
        turretFiringOffsetsLeft = new int[][]{{2, 0}, {8, 16}, {-8, 7}};
        turretFiringOffsetsRight = new int[][]{{-2, 0}, {0, 16}, {27, 7}};
    }

    /** Returns the index of the first rail under the sprite's feet, or -1 if there is none. */
    public int findRailUnderFeet() {
        if (game.rails == null) {
            return -1;
        }
        for (int col = 0; col < game.rails.length; col++) {
            // Horizontal test allows 3 px past either end of the rail; for a rail at x 100 and
            // game.railWidth 32, posX must lie in 98 to 134. The feet, posY + height - offsetY, must
            // fall between the rail top plus railFootOffset and the rail top plus one tile.
            if (posX > game.rails[col][0] - 3 && posX < game.rails[col][0] + game.railWidth + 3 &&
                    posY + height - offsetY >= game.rails[col][1] + game.railFootOffset &&
                    posY + height - offsetY <= game.rails[col][1] + Camera.tileHeight) {
                return col;
            }
        }
        return -1;
    }

    /** Snap sprite to the nearest grid surface for the given context. */
    public void snapToSurface(int context) {
        switch (context) {
            case 0: // top of the current cell
                posY = cellY * Camera.tileHeight - (height - offsetY);
                break;
            case 1: // bottom of the current cell
                posY = (cellY + 1) * Camera.tileHeight - (height - offsetY);
                break;
            case 2: // on a path segment
                if (game.platforms[groundIndex][2] == 0) {
                    posY = game.platforms[groundIndex][1] - (height - offsetY);
                    // cellLeft, cellTop, cellRight and cellBottom are read right after this call, so it
                    // must stay before them.
                    clampPosition();
                    short leftAbove = game.camera.tileAtCell(cellLeft, cellTop);
                    short rightAbove = game.camera.tileAtCell(cellRight, cellBottom);
                    if (!isPassable(leftAbove)) {
                        posX = game.platforms[groundIndex][0] + 10;
                    }
                    if (!isPassable(rightAbove)) {
                        posX = game.platforms[groundIndex][0] + 32 - 10;
                    }
                    int centerX = posX, leftX = posX - 8, rightX = posX + 8;
                    int footRelY = posY - offsetY;
                    int cx2 = centerX / Camera.tileWidth;
                    int lx2 = leftX / Camera.tileWidth;
                    int rx2 = rightX / Camera.tileWidth;
                    int fy2 = footRelY / Camera.tileHeight;
                    short leftBelow = game.camera.tileAtCell(lx2, fy2);
                    short centerBelow = game.camera.tileAtCell(cx2, fy2);
                    short rightBelow = game.camera.tileAtCell(rx2, fy2);
                    if (!isPassable(leftBelow)) {
                        if (isPassable(centerBelow)) {
                            posX = game.platforms[groundIndex][0] + 10;
                        } else {
                            posX -= 16;
                        }
                    }
                    if (!isPassable(rightBelow)) {
                        if (isPassable(centerBelow)) {
                            posX = game.platforms[groundIndex][0] + 32 - 10;
                        } else {
                            posX += 16;
                        }
                    }
                } else if (game.platforms[groundIndex][2] == 1 && grabOffset != 100) {
                    posX = game.platforms[groundIndex][0] + grabOffset;
                    posY = game.platforms[groundIndex][1] - (height - offsetY);
                }
                break;
            case 3: // on top of an object
                // crateContact[0] must be a valid index into game.crates for cases 3, 4 and 5.
                posY = game.crates[crateContact[0]][1] - (height - offsetY);
                if (currentState == aliceFall || currentState == aliceLongJump || currentState == aliceHighJump) {
                    setAnimation(aliceIdle);
                } else if (currentState == cathyFall) {
                    setAnimation(cathyIdle);
                } else if (currentState == janeFall) {
                    setAnimation(janeIdle);
                }
                break;
            case 4: // left of an object
                // Objects are treated as 32 px wide with an 8 px gap; for width 21, case 4 gives
                // crateX - 18 and case 5 gives crateX + 50.
                posX = game.crates[crateContact[0]][0] - width / 2 - 8;
                break;
            case 5: // right of an object
                posX = game.crates[crateContact[0]][0] + 32 + width / 2 + 8;
                break;
            case 6: { // above the second player
                posY = game.players[1].posY - 50;
                short blockU = game.camera.tileAtPixel(posX - 6, posY + 5);
                short blockE = game.camera.tileAtPixel(posX + 6, posY + 5);
                if (isSolid(blockU) || isSolid(blockE)) {
                    snapToSurface(1);
                    if (context == 0) {
                        setAnimation(aliceStand);
                    } else if (context == 2) {
                        setAnimation(janeIdle);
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
                if (!isPassable(leftBelow) || !isPassable(rightBelow)) {
                    setPosition(posX, (fy2 + 1) * Camera.tileHeight + offsetY);
                    game.players[1].setAnimation(cathyIdle);
                }
                break;
            }
            default:
                break;
        }
        clampPosition();
    }

    public void updateAlice() {

        // landedHard is cleared at the start of every call, so only a value set later in this same
        // call can affect the platform-landing branches.
        this.landedHard = false;
        int l = -1;
        if (++this.tick > 2147483637) {
            this.tick = 0;
        }
        game.camera.tileAtCell(this.cellLeft - 1, this.cellTop - 1);
        game.camera.tileAtCell(this.cellLeft, this.cellTop - 1);
        game.camera.tileAtCell(this.cellLeft + 1, this.cellTop - 1);
        game.camera.tileAtCell(this.cellLeft - 1, this.cellTop);
        short tileCenter = game.camera.tileAtCell(this.cellLeft, this.cellTop);
        game.camera.tileAtCell(this.cellLeft + 1, this.cellTop);
        short tileBelowLeft = game.camera.tileAtCell(this.cellLeft - 1, this.cellTop + 1);
        short tileBelow = game.camera.tileAtCell(this.cellLeft, this.cellTop + 1);
        game.camera.tileAtCell(this.cellLeft + 1, this.cellTop + 1);
        game.camera.tileAtCell(this.cellRight - 1, this.cellBottom - 1);
        game.camera.tileAtCell(this.cellRight, this.cellBottom - 1);
        game.camera.tileAtCell(this.cellRight + 1, this.cellBottom - 1);
        game.camera.tileAtCell(this.cellRight - 1, this.cellBottom);
        short footCenter = game.camera.tileAtCell(this.cellRight, this.cellBottom);
        game.camera.tileAtCell(this.cellRight + 1, this.cellBottom);
        game.camera.tileAtCell(this.cellRight - 1, this.cellBottom + 1);
        short footBelow = game.camera.tileAtCell(this.cellRight, this.cellBottom + 1);
        short footBelowRight = game.camera.tileAtCell(this.cellRight + 1, this.cellBottom + 1);
        short leftHigh = game.camera.tileAtPixel(this.posX - 20, this.posY - 30);
        short leftLow = game.camera.tileAtPixel(this.posX - 20, this.posY + 4);
        game.camera.tileAtPixel(this.posX - 6, this.posY + 7);
        short rightHigh = game.camera.tileAtPixel(this.posX + 20, this.posY - 30);
        short rightLow = game.camera.tileAtPixel(this.posX + 20, this.posY + 4);
        game.camera.tileAtPixel(this.posX + 6, this.posY + 7);

        // A sprite whose hitPoints reaches 0 or less dies here, unless it is in aliceHurt.
        // aliceHurt is skipped so the knockback can finish; its own end-of-animation check decides
        // death at that point.
        if (this.hitPoints <= 0 && this.currentState != Sprite.aliceHurt) {
            if (Sprite.invincible) {
                this.hitPoints = 30000;
                return;
            }

            if (this.currentState != Sprite.aliceDie) {
                this.setAnimation(Sprite.aliceDie);
                return;
            }
        }

        if (this.currentState != Sprite.aliceFall && this.currentState != Sprite.aliceHighJump && this.currentState != Sprite.aliceLongJump) {
            this.fallStartY = 2147483637;
        }

        // Entering or leaving the updraft state takes priority over everything below. Leaving it
        // always switches to aliceFall, so the sprite starts falling from the updraft.
        if (this.hitPoints <= 0 || !this.isInUpdraft()) {
            if (this.currentState == Sprite.aliceUpdraft) {
                this.setAnimation(Sprite.aliceFall);
                return;
            }
        } else if (!this.updraftImmune && this.currentState != Sprite.aliceUpdraft) {
            this.setAnimation(Sprite.aliceUpdraft);
            return;
        }

        // Touching a beam kills the sprite unless invincible. When beams[l][5] is 0, an
        // aliceDash sprite is spared; when it is non-zero, only an already-dead sprite is spared.
        l = this.findTouchedBeam();
        if (l != -1 && !Sprite.invincible) {
            if (game.beams[l][5] == 0) {
                if (this.currentState != Sprite.aliceDash && this.currentState != Sprite.aliceDie) {
                    // beamDeath makes the death animation run until tick 12 instead of 6, and it is
                    // cleared together with spinnerIndex when the sprite deactivates.
                    this.beamDeath = true;
                    this.hitPoints = 0;
                    if (this.currentState != Sprite.aliceDie) {
                        this.setAnimation(Sprite.aliceDie);
                        return;
                    }
                }
            } else if (this.currentState != Sprite.aliceDie) {
                this.beamDeath = true;
                this.hitPoints = 0;
                this.setAnimation(Sprite.aliceDie);
                return;
            }
        }

        l = this.findTouchedPickup();
        if (l != -1) {
            // A marker of kind 2 raises the shared collected, capped at 12. Any other kind is only
            // consumed, by zeroing pickups[l][3], when addSlot accepts it. A refused item stays
            // where it is.
            if (game.pickups[l][2] == 2) {
                Sprite.collected++;
                if (Sprite.collected > 12) {
                    Sprite.collected = 12;
                }

                game.pickups[l][3] = 0;
            } else if (this.addSlot((byte) game.pickups[l][2], l)) {
                game.pickups[l][3] = 0;
            }
        }

        // States handled in this branch move on their own; aliceIdle, aliceStand, aliceWalk and
        // aliceDash are the ground states driven by direction keys in the else branch.
        if (this.currentState != Sprite.aliceIdle && this.currentState != Sprite.aliceStand && this.currentState != Sprite.aliceWalk && this.currentState != Sprite.aliceDash) {
            if (this.currentState == Sprite.aliceSkidTurn) {
                // aliceSkidTurn flips facingLeft only at the end of its animation and then settles
                // into aliceStand.
                if (this.tick >= Sprite.aliceSkidTurn.length) {
                    this.facingLeft = !this.facingLeft;
                    this.setAnimation(Sprite.aliceStand);
                    return;
                }

                // While turning, the sprite keeps moving by runSpeed as long as both side probes
                // in the current facing pass isPassable.
                if (this.facingLeft) {
                    if (this.isPassable(leftHigh) && this.isPassable(leftLow)) {
                        this.move(-Sprite.runSpeed, 0);
                    }
                } else if (this.isPassable(rightHigh) && this.isPassable(rightLow)) {
                    this.move(Sprite.runSpeed, 0);
                }

                this.onShield = this.isOnShield();
                this.groundIndex = this.findPlatformUnderfoot();
                this.crateContact = this.findCrateContact();
                // Starts a fall only when no shield, platform or crate is underfoot and both foot
                // probes, 6 px either side at posY + 7, pass isPassable.
                if (!this.onShield && this.groundIndex == -1 && this.crateContact[1] == -1
                        && (this.isPassable(game.camera.tileAtPixel(this.posX - 6, this.posY + 7)) && this.isPassable(game.camera.tileAtPixel(this.posX + 6, this.posY + 7)))) {
                    this.setAnimation(Sprite.aliceFall);
                    if (!this.isPassable(game.camera.tileAtPixel(this.posX - 11, this.posY + 7))) {
                        this.move(Sprite.backStepSpeed, 0);
                    }

                    if (!this.isPassable(game.camera.tileAtPixel(this.posX + 11, this.posY + 7))) {
                        this.move(-Sprite.backStepSpeed, 0);
                    }

                    return;
                }
            } else if (this.currentState == Sprite.aliceLongJump) {
                // aliceLongJump rises during ticks 1 to 8 and falls from tick 9 on. The drop start
                // is recorded on the first falling tick.
                if (this.tick >= 9) {
                    if (this.fallStartY == 2147483637) {
                        this.fallStartY = this.posY;
                    }

                    if (game.isKeyPressed((byte) 12) && Sprite.activeCharacter == 0) {
                        this.facingLeft = true;
                        if (this.isPassable(leftHigh) && this.isPassable(leftLow) && this.isPassable(tileBelowLeft)) {
                            this.move(-Sprite.walkSpeed, 0);
                        }
                    } else if (game.isKeyPressed((byte) 13) && Sprite.activeCharacter == 0) {
                        this.facingLeft = false;
                        if (this.isPassable(rightHigh) && this.isPassable(rightLow) && this.isPassable(footBelowRight)) {
                            this.move(Sprite.walkSpeed, 0);
                        }
                    } else if (this.facingLeft) {
                        if (this.isPassable(leftHigh) && this.isPassable(leftLow) && this.isPassable(tileBelowLeft) && this.isPassable(game.camera.tileAtPixel(this.posX - 20, this.posY - 15))) {
                            this.move(-Sprite.walkSpeed, 0);
                        }
                    } else if (this.isPassable(rightHigh) & this.isPassable(rightLow) && this.isPassable(footBelowRight) && this.isPassable(game.camera.tileAtPixel(this.posX + 20, this.posY - 15))) {
                        this.move(Sprite.walkSpeed, 0);
                    }

                    // Fall step by tick: 10 to 14 use scriptSpeed, 15 uses fallStepMid, 16 uses
                    // jumpSpeedHigh, 17 uses jumpStepMid, and later ticks use jumpSpeedMid. Each
                    // step is applied only while both cells below pass isPassable.
                    switch (this.tick) {
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                            if (this.isPassable(tileBelow) && this.isPassable(footBelow)) {
                                this.move(0, Sprite.scriptSpeed);
                            }
                            break;

                        case 15:
                            if (this.isPassable(tileBelow) && this.isPassable(footBelow)) {
                                this.move(0, Sprite.fallStepMid);
                            }
                            break;

                        case 16:
                            if (this.isPassable(tileBelow) && this.isPassable(footBelow)) {
                                this.move(0, Sprite.jumpSpeedHigh);
                            }
                            break;

                        case 17:
                            if (this.isPassable(tileBelow) && this.isPassable(footBelow)) {
                                this.move(0, Sprite.jumpStepMid);
                            }
                            break;

                        case 18:
                            if (this.isPassable(tileBelow) && this.isPassable(footBelow)) {
                                this.move(0, Sprite.jumpSpeedMid);
                            }
                            break;

                        default:
                            if (this.isPassable(tileBelow) && this.isPassable(footBelow)) {
                                this.move(0, Sprite.jumpSpeedMid);
                            }
                            break;
                    }

                    // Shield detection only runs once players[1].posY is more than minShieldDrop
                    // below fallStartY. Otherwise onShield is forced to false for this tick.
                    if (game.players[1].posY - this.fallStartY > Sprite.minShieldDrop) {
                        this.onShield = this.isOnShield();
                    } else {
                        this.onShield = false;
                    }

                    // Fall damage grows with the height dropped since fallStartY.
                    if (this.onShield) {
                        // Landing checks run in a fixed order: shield (snapToSurface 6), platform
                        // (2), crate (3), then a non-void tile below (1). The first match wins
                        // and returns, so reordering them changes which surface the sprite snaps
                        // to.
                        this.snapToSurface(6);
                        if (this.posY - this.fallStartY >= Sprite.fallDamageStep) {
                            // Damage bands for a drop of d = posY - fallStartY. With fallDamageStep
                            // 120, a drop of 120 to 239 costs 1, 240 to 359 costs 2, and 360 or
                            // more costs 3. A drop under 120 costs nothing and ends in aliceLandSoft
                            // instead.
                            if (this.posY - this.fallStartY >= Sprite.fallDamageStep && this.posY - this.fallStartY < Sprite.fallDamageStep * 2) {
                                --this.hitPoints;
                            } else if (this.posY - this.fallStartY >= Sprite.fallDamageStep * 2 && this.posY - this.fallStartY < Sprite.fallDamageStep * 3) {
                                this.hitPoints -= 2;
                            } else {
                                this.hitPoints -= 3;
                            }

                            this.fallStartY = 2147483637;
                            this.setAnimation(Sprite.aliceHurt);
                            return;
                        }

                        Sprite.fallSmokeActive = true;
                        this.fallStartY = 2147483637;
                        this.setAnimation(Sprite.aliceLandSoft);
                        return;
                    }

                    this.groundIndex = this.findPlatformUnderfoot();
                    if (this.groundIndex != -1) {
                        this.snapToSurface(2);
                        if (this.posY - this.fallStartY >= Sprite.fallDamageStep) {
                            if (this.posY - this.fallStartY >= Sprite.fallDamageStep && this.posY - this.fallStartY < Sprite.fallDamageStep * 2) {
                                --this.hitPoints;
                            } else if (this.posY - this.fallStartY >= Sprite.fallDamageStep * 2 && this.posY - this.fallStartY < Sprite.fallDamageStep * 3) {
                                this.hitPoints -= 2;
                            } else {
                                this.hitPoints -= 3;
                            }

                            this.fallStartY = 2147483637;
                            this.setAnimation(Sprite.aliceHurt);
                            return;
                        }

                        // A platform landing only ends the fall when landedHard is false. With
                        // landedHard set, control falls through to the crate and tile-below
                        // checks.
                        if (!this.landedHard) {
                            Sprite.fallSmokeActive = true;
                            this.fallStartY = 2147483637;
                            this.setAnimation(Sprite.aliceLandSoft);
                            return;
                        }
                    }

                    this.crateContact = this.findCrateContact();
                    if (this.crateContact[1] != -1) {
                        this.snapToSurface(3);
                        if (this.posY - this.fallStartY >= Sprite.fallDamageStep) {
                            if (this.posY - this.fallStartY >= Sprite.fallDamageStep && this.posY - this.fallStartY < Sprite.fallDamageStep * 2) {
                                --this.hitPoints;
                            } else if (this.posY - this.fallStartY >= Sprite.fallDamageStep * 2 && this.posY - this.fallStartY < Sprite.fallDamageStep * 3) {
                                this.hitPoints -= 2;
                            } else {
                                this.hitPoints -= 3;
                            }

                            this.fallStartY = 2147483637;
                            this.setAnimation(Sprite.aliceHurt);
                            return;
                        }

                        Sprite.fallSmokeActive = true;
                        this.fallStartY = 2147483637;
                        this.setAnimation(Sprite.aliceLandSoft);
                        return;
                    }

                    if (this.isSolid(tileBelow) || this.isSolid(footBelow)) {
                        this.snapToSurface(1);
                        if (this.posY - this.fallStartY >= Sprite.fallDamageStep) {
                            if (this.posY - this.fallStartY >= Sprite.fallDamageStep && this.posY - this.fallStartY < Sprite.fallDamageStep * 2) {
                                --this.hitPoints;
                            } else if (this.posY - this.fallStartY >= Sprite.fallDamageStep * 2 && this.posY - this.fallStartY < Sprite.fallDamageStep * 3) {
                                this.hitPoints -= 2;
                            } else {
                                this.hitPoints -= 3;
                            }

                            this.fallStartY = 2147483637;
                            this.setAnimation(Sprite.aliceHurt);
                            return;
                        }

                        Sprite.fallSmokeActive = true;
                        this.fallStartY = 2147483637;
                        this.setAnimation(Sprite.aliceLandSoft);
                        return;
                    }
                } else if (this.tick > 0 && this.tick <= 8) {
                    // Rise profile: ticks 1 to 4 move up by jumpSpeedHigh, then ticks 5 to 8 move
                    // up by scriptSpeed.
                    switch (this.tick) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            this.move(0, -Sprite.jumpSpeedHigh);
                            break;

                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            this.move(0, -Sprite.scriptSpeed);
                            break;

                        default:
                            break;
                    }

                    // Push the sprite back below a ceiling tile hit by its head.
                    int wx = this.posX - 8;
                    // Head probes sit 8 px either side of posX at posY - offsetY. Columns are
                    // divided by Camera.tileWidth and rows by Camera.tileHeight.
                    int wy = this.posY - this.offsetY;
                    int i = wx / Camera.tileWidth;
                    int j = wy / Camera.tileHeight;
                    if (!this.isPassable(game.camera.tileAtCell(i, j))) {
                        // Snaps the head to the bottom edge of the blocking row. With tileHeight
                        // 16 and offsetY 30, posY 50 gives wy 20 and row 1, so posY becomes 2*16 +
                        // 30 = 62.
                        this.setPosition(this.posX, (j + 1) * Camera.tileHeight + this.offsetY);
                    }

                    wx = this.posX + 8;
                    wy = this.posY - this.offsetY;
                    i = wx / Camera.tileWidth;
                    j = wy / Camera.tileHeight;
                    if (!this.isPassable(game.camera.tileAtCell(i, j))) {
                        this.setPosition(this.posX, (j + 1) * Camera.tileHeight + this.offsetY);
                    }

                    if (game.isKeyPressed((byte) 12) && Sprite.activeCharacter == 0) {
                        this.facingLeft = true;
                        if (this.isPassable(game.camera.tileAtPixel(this.posX - 20, this.posY - 30)) && this.isPassable(game.camera.tileAtPixel(this.posX - 20, this.posY - 15))
                                && this.isPassable(game.camera.tileAtPixel(this.posX - 20, this.posY))) {
                            this.move(-Sprite.walkSpeed, 0);
                        }
                    } else if (game.isKeyPressed((byte) 13) && Sprite.activeCharacter == 0) {
                        this.facingLeft = false;
                        if (this.isPassable(game.camera.tileAtPixel(this.posX + 20, this.posY - 30)) && this.isPassable(game.camera.tileAtPixel(this.posX + 20, this.posY - 15))
                                && this.isPassable(game.camera.tileAtPixel(this.posX + 20, this.posY))) {
                            this.move(Sprite.walkSpeed, 0);
                        }
                    } else if (this.facingLeft) {
                        if (this.isPassable(game.camera.tileAtPixel(this.posX - 20, this.posY - 30)) && this.isPassable(game.camera.tileAtPixel(this.posX - 20, this.posY - 15))
                                && this.isPassable(game.camera.tileAtPixel(this.posX - 20, this.posY))) {
                            this.move(-Sprite.walkSpeed, 0);
                        }
                    } else if (this.isPassable(game.camera.tileAtPixel(this.posX + 20, this.posY - 30)) && this.isPassable(game.camera.tileAtPixel(this.posX + 20, this.posY - 15))
                            && this.isPassable(game.camera.tileAtPixel(this.posX + 20, this.posY))) {
                        this.move(Sprite.walkSpeed, 0);
                    }
                }
            } else if (this.currentState == Sprite.aliceHighJump) {
                // aliceHighJump rises during ticks 1 to 6 and falls from tick 7 on. Unlike
                // aliceLongJump, it has no drift when no key is held.
                if (this.tick > 6) {
                    if (this.fallStartY == 2147483637) {
                        this.fallStartY = this.posY;
                    }

                    if (game.isKeyPressed((byte) 12) && Sprite.activeCharacter == 0) {
                        this.facingLeft = true;
                        if (this.isPassable(leftHigh) && this.isPassable(leftLow) && this.isPassable(tileBelowLeft)) {
                            this.move(-Sprite.walkSpeed, 0);
                        }
                    } else if (game.isKeyPressed((byte) 13) && Sprite.activeCharacter == 0) {
                        this.facingLeft = false;
                        if (this.isPassable(rightHigh) && this.isPassable(rightLow) && this.isPassable(footBelowRight)) {
                            this.move(Sprite.walkSpeed, 0);
                        }
                    }

                    // Falling ticks 7 to 9 use scriptSpeed; tick 10 and later use jumpSpeedHigh.
                    switch (this.tick) {
                        case 7:
                        case 8:
                        case 9:
                            if (this.isPassable(tileBelow) && this.isPassable(footBelow)) {
                                this.move(0, Sprite.scriptSpeed);
                            }
                            break;

                        case 10:
                        case 11:
                        case 12:
                            if (this.isPassable(tileBelow) && this.isPassable(footBelow)) {
                                this.move(0, Sprite.jumpSpeedHigh);
                            }
                            break;

                        default:
                            if (this.isPassable(tileBelow) && this.isPassable(footBelow)) {
                                this.move(0, Sprite.jumpSpeedHigh);
                            }
                            break;
                    }

                    if (game.players[1].posY - this.fallStartY > Sprite.minShieldDrop) {
                        this.onShield = this.isOnShield();
                    } else {
                        this.onShield = false;
                    }

                    if (this.onShield) {
                        this.snapToSurface(6);
                        if (this.posY - this.fallStartY >= Sprite.fallDamageStep) {
                            if (this.posY - this.fallStartY >= Sprite.fallDamageStep && this.posY - this.fallStartY < Sprite.fallDamageStep * 2) {
                                --this.hitPoints;
                            } else if (this.posY - this.fallStartY >= Sprite.fallDamageStep * 2 && this.posY - this.fallStartY < Sprite.fallDamageStep * 3) {
                                this.hitPoints -= 2;
                            } else {
                                this.hitPoints -= 3;
                            }

                            this.fallStartY = 2147483637;
                            this.setAnimation(Sprite.aliceHurt);
                            return;
                        }

                        Sprite.fallSmokeActive = true;
                        this.fallStartY = 2147483637;
                        this.setAnimation(Sprite.aliceLandSoft);
                        return;
                    }

                    this.groundIndex = this.findPlatformUnderfoot();
                    if (this.groundIndex != -1) {
                        this.snapToSurface(2);
                        if (this.posY - this.fallStartY >= Sprite.fallDamageStep) {
                            if (this.posY - this.fallStartY >= Sprite.fallDamageStep && this.posY - this.fallStartY < Sprite.fallDamageStep * 2) {
                                --this.hitPoints;
                            } else if (this.posY - this.fallStartY >= Sprite.fallDamageStep * 2 && this.posY - this.fallStartY < Sprite.fallDamageStep * 3) {
                                this.hitPoints -= 2;
                            } else {
                                this.hitPoints -= 3;
                            }

                            this.fallStartY = 2147483637;
                            this.setAnimation(Sprite.aliceHurt);
                            return;
                        }

                        if (!this.landedHard) {
                            Sprite.fallSmokeActive = true;
                            this.fallStartY = 2147483637;
                            this.setAnimation(Sprite.aliceLandSoft);
                            return;
                        }
                    }

                    this.crateContact = this.findCrateContact();
                    if (this.crateContact[1] != -1) {
                        this.snapToSurface(3);
                        if (this.posY - this.fallStartY >= Sprite.fallDamageStep) {
                            if (this.posY - this.fallStartY >= Sprite.fallDamageStep && this.posY - this.fallStartY < Sprite.fallDamageStep * 2) {
                                --this.hitPoints;
                            } else if (this.posY - this.fallStartY >= Sprite.fallDamageStep * 2 && this.posY - this.fallStartY < Sprite.fallDamageStep * 3) {
                                this.hitPoints -= 2;
                            } else {
                                this.hitPoints -= 3;
                            }

                            this.fallStartY = 2147483637;
                            this.setAnimation(Sprite.aliceHurt);
                            return;
                        }

                        Sprite.fallSmokeActive = true;
                        this.fallStartY = 2147483637;
                        this.setAnimation(Sprite.aliceLandSoft);
                        return;
                    }

                    if (this.isSolid(tileBelow) || this.isSolid(footBelow)) {
                        this.snapToSurface(1);
                        if (this.posY - this.fallStartY >= Sprite.fallDamageStep) {
                            if (this.posY - this.fallStartY >= Sprite.fallDamageStep && this.posY - this.fallStartY < Sprite.fallDamageStep * 2) {
                                --this.hitPoints;
                            } else if (this.posY - this.fallStartY >= Sprite.fallDamageStep * 2 && this.posY - this.fallStartY < Sprite.fallDamageStep * 3) {
                                this.hitPoints -= 2;
                            } else {
                                this.hitPoints -= 3;
                            }

                            this.fallStartY = 2147483637;
                            this.setAnimation(Sprite.aliceHurt);
                            return;
                        }

                        Sprite.fallSmokeActive = true;
                        this.fallStartY = 2147483637;
                        this.setAnimation(Sprite.aliceLandSoft);
                        return;
                    }
                } else if (this.tick > 0 && this.tick <= 9) {
                    if (game.isKeyPressed((byte) 12) && Sprite.activeCharacter == 0) {
                        this.facingLeft = true;
                        if (this.isPassable(leftHigh) && this.isPassable(leftLow)) {
                            this.move(-Sprite.walkSpeed, 0);
                        }
                    } else if (game.isKeyPressed((byte) 13) && Sprite.activeCharacter == 0) {
                        this.facingLeft = false;
                        if (this.isPassable(rightHigh) && this.isPassable(rightLow)) {
                            this.move(Sprite.walkSpeed, 0);
                        }
                    }

                    // Rise profile: ticks 1 to 3 move up by jumpSpeedHigh, then ticks 4 to 6 move
                    // up by scriptSpeed.
                    switch (this.tick) {
                        case 1:
                        case 2:
                        case 3:
                            this.move(0, -Sprite.jumpSpeedHigh);
                            break;

                        case 4:
                        case 5:
                        case 6:
                            this.move(0, -Sprite.scriptSpeed);
                            break;

                        default:
                            break;
                    }

                    int wx = this.posX - 8;
                    int wy = this.posY - this.offsetY;
                    int i = wx / Camera.tileWidth;
                    int j = wy / Camera.tileHeight;
                    if (!this.isPassable(game.camera.tileAtCell(i, j))) {
                        this.setPosition(this.posX, (j + 1) * Camera.tileHeight + this.offsetY);
                    }

                    wx = this.posX + 8;
                    wy = this.posY - this.offsetY;
                    i = wx / Camera.tileWidth;
                    j = wy / Camera.tileHeight;
                    if (!this.isPassable(game.camera.tileAtCell(i, j))) {
                        this.setPosition(this.posX, (j + 1) * Camera.tileHeight + this.offsetY);
                    }
                }
            } else if (this.currentState == Sprite.aliceFall) {
                // aliceFall is the plain fall. It records its start height the first time it runs
                // after the sentinel was set.
                if (this.fallStartY == 2147483637) {
                    this.fallStartY = this.posY;
                }

                // The fall step is only applied while both the cell below cellTop and the cell
                // below cellBottom pass isPassable.
                if (this.isPassable(tileBelow) && this.isPassable(footBelow)) {
                    // Free-fall speed grows with tick and is capped at 14 pixels per tick. With
                    // gravity 1, tick 1 moves 5, tick 3 moves 7, and from tick 10 onward the
                    // move stays at 14.
                    if (4 + Sprite.gravity * this.tick > 14) {
                        this.move(0, 14);
                    } else {
                        this.move(0, 4 + Sprite.gravity * this.tick);
                    }
                }

                if (game.isKeyPressed((byte) 12) && Sprite.activeCharacter == 0) {
                    this.facingLeft = true;
                    if (this.isPassable(leftHigh) && this.isPassable(leftLow) && this.isPassable(tileBelowLeft)) {
                        this.move(-Sprite.walkSpeed, 0);
                    }

                    // A sideways step that ends on a platform is undone by the same amount.
                    if (this.findPlatformUnderfoot() != -1) {
                        this.move(Sprite.walkSpeed, 0);
                    }
                } else if (game.isKeyPressed((byte) 13) && Sprite.activeCharacter == 0) {
                    this.facingLeft = false;
                    if (this.isPassable(rightHigh) && this.isPassable(rightLow) && this.isPassable(footBelowRight)) {
                        this.move(Sprite.walkSpeed, 0);
                    }

                    if (this.findPlatformUnderfoot() != -1) {
                        this.move(-Sprite.walkSpeed, 0);
                    }
                }

                if (game.players[1].posY - this.fallStartY > Sprite.minShieldDrop) {
                    this.onShield = this.isOnShield();
                } else {
                    this.onShield = false;
                }

                if (this.onShield) {
                    this.snapToSurface(6);
                    if (this.posY - this.fallStartY >= Sprite.fallDamageStep) {
                        if (this.posY - this.fallStartY >= Sprite.fallDamageStep && this.posY - this.fallStartY < Sprite.fallDamageStep * 2) {
                            --this.hitPoints;
                        } else if (this.posY - this.fallStartY >= Sprite.fallDamageStep * 2 && this.posY - this.fallStartY < Sprite.fallDamageStep * 3) {
                            this.hitPoints -= 2;
                        } else {
                            this.hitPoints -= 3;
                        }

                        this.fallStartY = 2147483637;
                        this.setAnimation(Sprite.aliceHurt);
                        return;
                    }

                    Sprite.fallSmokeActive = true;
                    this.fallStartY = 2147483637;
                    this.setAnimation(Sprite.aliceLandSoft);
                    return;
                }

                this.groundIndex = this.findPlatformUnderfoot();
                if (this.groundIndex != -1) {
                    this.snapToSurface(2);
                    if (this.posY - this.fallStartY >= Sprite.fallDamageStep) {
                        if (this.posY - this.fallStartY >= Sprite.fallDamageStep && this.posY - this.fallStartY < Sprite.fallDamageStep * 2) {
                            --this.hitPoints;
                        } else if (this.posY - this.fallStartY >= Sprite.fallDamageStep * 2 && this.posY - this.fallStartY < Sprite.fallDamageStep * 3) {
                            this.hitPoints -= 2;
                        } else {
                            this.hitPoints -= 3;
                        }

                        this.fallStartY = 2147483637;
                        this.setAnimation(Sprite.aliceHurt);
                        return;
                    }

                    if (!this.landedHard) {
                        Sprite.fallSmokeActive = true;
                        this.fallStartY = 2147483637;
                        this.setAnimation(Sprite.aliceLandSoft);
                        return;
                    }
                }

                this.crateContact = this.findCrateContact();
                if (this.crateContact[1] != -1) {
                    this.snapToSurface(3);
                    if (this.posY - this.fallStartY >= Sprite.fallDamageStep) {
                        if (this.posY - this.fallStartY >= Sprite.fallDamageStep && this.posY - this.fallStartY < Sprite.fallDamageStep * 2) {
                            --this.hitPoints;
                        } else if (this.posY - this.fallStartY >= Sprite.fallDamageStep * 2 && this.posY - this.fallStartY < Sprite.fallDamageStep * 3) {
                            this.hitPoints -= 2;
                        } else {
                            this.hitPoints -= 3;
                        }

                        this.fallStartY = 2147483637;
                        this.setAnimation(Sprite.aliceHurt);
                        return;
                    }

                    Sprite.fallSmokeActive = true;
                    this.fallStartY = 2147483637;
                    this.setAnimation(Sprite.aliceLandSoft);
                    return;
                }

                if (this.isSolid(tileBelow) || this.isSolid(footBelow)) {
                    this.snapToSurface(1);
                    if (this.posY - this.fallStartY >= Sprite.fallDamageStep) {
                        if (this.posY - this.fallStartY >= Sprite.fallDamageStep && this.posY - this.fallStartY < Sprite.fallDamageStep * 2) {
                            --this.hitPoints;
                        } else if (this.posY - this.fallStartY >= Sprite.fallDamageStep * 2 && this.posY - this.fallStartY < Sprite.fallDamageStep * 3) {
                            this.hitPoints -= 2;
                        } else {
                            this.hitPoints -= 3;
                        }

                        this.fallStartY = 2147483637;
                        this.setAnimation(Sprite.aliceHurt);
                        return;
                    }

                    Sprite.fallSmokeActive = true;
                    this.fallStartY = 2147483637;
                    this.setAnimation(Sprite.aliceLandSoft);
                    return;
                }
            } else if (this.currentState == Sprite.aliceUpdraft) {
                if (game.isKeyPressed((byte) 12) && Sprite.activeCharacter == 0) {
                    this.facingLeft = true;
                    if (this.isPassable(leftHigh) && this.isPassable(leftLow)) {
                        this.move(-Sprite.walkSpeed, 0);
                    }
                } else if (game.isKeyPressed((byte) 13) && Sprite.activeCharacter == 0) {
                    this.facingLeft = false;
                    if (this.isPassable(rightHigh) && this.isPassable(rightLow)) {
                        this.move(Sprite.walkSpeed, 0);
                    }
                }

                this.move(0, -Sprite.runSpeed);
                int wx = this.posX - 8;
                int wy = this.posY - this.offsetY;
                int i = wx / Camera.tileWidth;
                int j = wy / Camera.tileHeight;
                if (!this.isPassable(game.camera.tileAtCell(i, j))) {
                    this.setPosition(this.posX, (j + 1) * Camera.tileHeight + this.offsetY);
                }

                wx = this.posX + 8;
                wy = this.posY - this.offsetY;
                i = wx / Camera.tileWidth;
                j = wy / Camera.tileHeight;
                if (!this.isPassable(game.camera.tileAtCell(i, j))) {
                    this.setPosition(this.posX, (j + 1) * Camera.tileHeight + this.offsetY);
                }
            } else if (this.currentState == Sprite.aliceHurt) {
                // When knockback finishes, the sprite dies if hitPoints is 0 or less and it is
                // not invincible. Otherwise it returns to aliceStand.
                if (this.tick >= Sprite.aliceHurt.length) {
                    if (this.hitPoints <= 0 && !Sprite.invincible) {
                        if (this.currentState != Sprite.aliceDie) {
                            this.setAnimation(Sprite.aliceDie);
                            return;
                        }
                    } else {
                        this.setAnimation(Sprite.aliceStand);
                    }

                    return;
                }

                switch (this.tick) {
                    case 0:
                    case 1:
                    case 2:
                        this.move(0, -Sprite.climbSpeed);
                        break;

                    case 3:
                    case 4:
                    case 5:
                        this.move(0, Sprite.climbSpeed);
                        break;

                    default:
                        break;
                }

                if (this.facingLeft) {
                    if (this.isPassable(rightHigh) && this.isPassable(rightLow)) {
                        this.move(Sprite.climbSpeed, 0);
                    }
                } else if (this.isPassable(leftHigh) && this.isPassable(leftLow)) {
                    this.move(-Sprite.climbSpeed, 0);
                }

                if (this.isSolid(game.camera.tileAtPixel(this.posX - 8, this.posY + 5)) || this.isSolid(game.camera.tileAtPixel(this.posX + 8, this.posY + 5))) {
                    this.clampPosition();
                    this.snapToSurface(1);
                    this.setAnimation(Sprite.aliceStand);
                    return;
                }
            } else if (this.currentState == Sprite.aliceDie) {
                // The death animation runs on with no return, so frames keep advancing until the
                // sprite deactivates after 12 ticks (beamDeath) or 6 ticks.
                if (this.beamDeath) {
                    if (this.tick > 12) {
                        this.active = false;
                        this.clearSlots();
                        this.beamDeath = false;
                        this.spinnerIndex = 0;
                    }
                } else if (this.tick > 6) {
                    this.active = false;
                    this.clearSlots();
                }
            } else if (this.currentState == Sprite.aliceBounceBack) {
                if (this.tick >= Sprite.aliceBounceBack.length) {
                    this.setAnimation(Sprite.aliceStand);
                    return;
                }

                switch (this.tick) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        this.move(0, -Sprite.dashSpeed);
                        break;

                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        this.move(0, Sprite.dashSpeed);
                        break;

                    default:
                        break;
                }

                if (this.facingLeft) {
                    if (this.isPassable(rightHigh) && this.isPassable(rightLow)) {
                        this.move(Sprite.scriptSpeed, 0);
                    }
                } else if (this.isPassable(leftHigh) && this.isPassable(leftLow)) {
                    this.move(-Sprite.scriptSpeed, 0);
                }

                // Landing is tested on the centre cells of both the cellTop and cellBottom grids.
                if (this.isSolid(tileCenter) || this.isSolid(footCenter)) {
                    this.snapToSurface(1);
                    this.setAnimation(Sprite.aliceStand);
                    return;
                }
            } else if (this.currentState == Sprite.aliceDoorEnter) {
                if (this.tick >= Sprite.aliceWinkRects.length) {
                    // With an exit pending, the sprite is hidden and moved to exitX, exitY.
                    // game.isMoving is raised, and the sprite waits in aliceDoorWait until that flag
                    // clears.
                    if (this.enteringExit) {
                        this.visible = false;
                        this.setPosition(this.exitX, this.exitY);
                        game.isMoving = true;
                        game.doorStartFrame = game.frameCounter;
                        this.setAnimation(Sprite.aliceDoorWait);
                        return;
                    }

                    // Without an exit, the animation stored in stateBeforeExit is resumed.
                    this.setAnimation(this.stateBeforeExit);
                    return;
                }
            } else if (this.currentState == Sprite.aliceDoorWait) {
                // When game.isMoving clears, the sprite becomes visible again and enteringExit is
                // dropped, so the exit cannot fire twice.
                if (!game.isMoving) {
                    this.visible = true;
                    this.enteringExit = false;
                    this.setAnimation(Sprite.aliceDoorEnter);
                    return;
                }
            } else if (this.currentState == Sprite.aliceLandSoft && this.tick > Sprite.aliceLandSoft.length * 2) {
                this.setAnimation(Sprite.aliceStand);
                return;
            }
        } else {
            if (this.currentState != Sprite.aliceIdle && this.currentState != Sprite.aliceStand) {
                if (this.currentState == Sprite.aliceWalk || this.currentState == Sprite.aliceDash) {
                    if (this.currentState == Sprite.aliceDash) {
                        // aliceDash raises rushSmokeActive once at tick 3. After tick 22 it sets
                        // game.dashCompleted to 1 and drops back into aliceWalk.
                        if (this.tick == 3) {
                            Sprite.rushSmokeActive = true;
                        }

                        if (this.tick > 22) {
                            game.dashCompleted = 1;
                            this.setAnimation(Sprite.aliceWalk);
                            return;
                        }
                    }

                    if (this.facingLeft) {
                        // consumeDoubleTap checks the facing key, 12 here and 13 facing right, and
                        // aliceDash cannot restart itself from inside aliceDash.
                        if (game.consumeDoubleTap((byte) 12) && Sprite.activeCharacter == 0 && this.currentState != Sprite.aliceDash) {
                            this.setAnimation(Sprite.aliceDash);
                            return;
                        }

                        if (!game.isKeyPressed((byte) 12) || Sprite.activeCharacter != 0) {
                            // Pressing the opposite key while walking slides the sprite by
                            // skidSpeed. It then ends the walk, into aliceSkidTurn after more
                            // than 8 ticks of aliceWalk or into aliceIdle otherwise.
                            if (game.isKeyPressed((byte) 13) && Sprite.activeCharacter == 0) {
                                if (this.isPassable(leftHigh) && this.isPassable(leftLow)) {
                                    this.move(-Sprite.skidSpeed, 0);
                                }

                                if (this.tick > 8) {
                                    if (this.currentState == Sprite.aliceWalk) {
                                        this.setAnimation(Sprite.aliceSkidTurn);
                                    } else {
                                        this.setAnimation(Sprite.aliceIdle);
                                    }
                                } else {
                                    this.setAnimation(Sprite.aliceIdle);
                                }

                                game.resetTaps();
                                return;
                            }

                            // When the held direction is released, a walk longer than 8 ticks
                            // stamps the current time so a quick reverse press can trigger the skid
                            // turn. A shorter press clears the stamp. aliceDash past tick 8 leaves
                            // the stamp unchanged.
                            if (this.tick > 8) {
                                if (this.currentState == Sprite.aliceWalk) {
                                    Sprite.walkReleaseTime = System.currentTimeMillis();
                                }
                            } else {
                                Sprite.walkReleaseTime = 0L;
                            }

                            if (this.tick > 2) {
                                game.resetTaps();
                            }

                            this.setAnimation(Sprite.aliceIdle);
                            return;
                        }

                        if (this.isPassable(leftHigh) && this.isPassable(leftLow)) {
                            this.move(-Sprite.walkSpeed, 0);
                            // On tick 3 of aliceDash, an extra jumpSpeedHigh burst is added on top
                            // of walkSpeed, but only if the side probes at posY - 30 and posY are
                            // both clear.
                            if (this.tick == 3 && this.currentState == Sprite.aliceDash && (this.isPassable(game.camera.tileAtPixel(this.posX - 20, this.posY - 30)) && this.isPassable(game.camera.tileAtPixel(this.posX - 20, this.posY)))) {
                                this.move(-Sprite.jumpSpeedHigh, 0);
                            }
                        }
                    } else {
                        if (game.consumeDoubleTap((byte) 13) && Sprite.activeCharacter == 0 && this.currentState != Sprite.aliceDash) {
                            this.setAnimation(Sprite.aliceDash);
                            return;
                        }

                        if (!game.isKeyPressed((byte) 13) || Sprite.activeCharacter != 0) {
                            if (game.isKeyPressed((byte) 12) && Sprite.activeCharacter == 0) {
                                if (this.isPassable(rightHigh) && this.isPassable(rightLow)) {
                                    this.move(Sprite.skidSpeed, 0);
                                }

                                if (this.tick > 8) {
                                    if (this.currentState == Sprite.aliceWalk) {
                                        this.setAnimation(Sprite.aliceSkidTurn);
                                    } else {
                                        this.setAnimation(Sprite.aliceIdle);
                                    }
                                } else {
                                    this.setAnimation(Sprite.aliceIdle);
                                }

                                game.resetTaps();
                                return;
                            }

                            if (this.tick > 8) {
                                if (this.currentState == Sprite.aliceWalk) {
                                    Sprite.walkReleaseTime = System.currentTimeMillis();
                                }
                            } else {
                                Sprite.walkReleaseTime = 0L;
                            }

                            if (this.tick > 2) {
                                game.resetTaps();
                            }

                            this.setAnimation(Sprite.aliceIdle);
                            return;
                        }

                        if (this.isPassable(rightHigh) && this.isPassable(rightLow)) {
                            this.move(Sprite.walkSpeed, 0);
                            if (this.tick == 3 && this.currentState == Sprite.aliceDash && (this.isPassable(game.camera.tileAtPixel(this.posX + 20, this.posY - 30)) && this.isPassable(game.camera.tileAtPixel(this.posX + 20, this.posY)))) {
                                this.move(Sprite.jumpSpeedHigh, 0);
                            }
                        }
                    }
                }
            } else {
                // aliceStand hands over to aliceIdle once tick exceeds its frame count.
                if (this.currentState == Sprite.aliceStand && this.tick > Sprite.aliceStand.length) {
                    this.setAnimation(Sprite.aliceIdle);
                    return;
                }

                // standSmokeActive is raised every 30th tick of aliceIdle, including tick 0.
                if (this.currentState == Sprite.aliceIdle && this.tick % 30 == 0) {
                    Sprite.standSmokeActive = true;
                }

                // Only one key acts per tick, in the order 10, 11, 12, 13. Keys 10 and 11 set
                // game.levers[l][3] to 1 or -1, but only for a lever whose [2] entry is 0.
                if (game.isKeyPressed((byte) 10) && Sprite.activeCharacter == 0) {
                    l = this.findLever();
                    if (l != -1 && game.levers[l][2] == 0) {
                        game.levers[l][3] = 1;
                    }
                } else if (game.isKeyPressed((byte) 11) && Sprite.activeCharacter == 0) {
                    l = this.findLever();
                    if (l != -1 && game.levers[l][2] == 0) {
                        game.levers[l][3] = -1;
                    }
                } else if (game.isKeyPressed((byte) 12) && Sprite.activeCharacter == 0) {
                    // walkReleaseTime opens the skid-turn window. If a direction key is pressed
                    // before walkReleaseTime + skidTurnWindowMs, a key against the facing enters
                    // aliceSkidTurn, and a key along the facing only steps by runSpeed. With
                    // skidTurnWindowMs 100, a reverse press 50 ms after release skid-turns; a press
                    // 150 ms after release clears the window and walks normally.
                    if (Sprite.walkReleaseTime != 0L) {
                        if (System.currentTimeMillis() < Sprite.walkReleaseTime + Sprite.skidTurnWindowMs) {
                            if (!this.facingLeft) {
                                this.setAnimation(Sprite.aliceSkidTurn);
                                return;
                            }

                            if (this.isPassable(game.camera.tileAtPixel(this.posX - 15, this.posY - 30)) && this.isPassable(game.camera.tileAtPixel(this.posX - 15, this.posY))) {
                                this.move(-Sprite.runSpeed, 0);
                            }
                        } else {
                            this.facingLeft = true;
                            if (this.isPassable(game.camera.tileAtPixel(this.posX - 15, this.posY - 30)) && this.isPassable(game.camera.tileAtPixel(this.posX - 15, this.posY))) {
                                this.move(-Sprite.runSpeed, 0);
                            }

                            // Once the window has expired, walkReleaseTime is set back to 0, so the
                            // next press takes the first-press path into aliceWalk or aliceDash.
                            Sprite.walkReleaseTime = 0L;
                        }
                    } else {
                        // A first press moves by runSpeed and then enters aliceWalk, or
                        // aliceDash when consumeDoubleTap accepts the key.
                        this.facingLeft = true;
                        if (this.isPassable(game.camera.tileAtPixel(this.posX - 15, this.posY - 30)) && this.isPassable(game.camera.tileAtPixel(this.posX - 15, this.posY))) {
                            this.move(-Sprite.runSpeed, 0);
                        }

                        if (game.consumeDoubleTap((byte) 12)) {
                            if (this.currentState != Sprite.aliceDash) {
                                this.setAnimation(Sprite.aliceDash);
                                return;
                            }
                        } else if (this.currentState != Sprite.aliceWalk) {
                            this.setAnimation(Sprite.aliceWalk);
                            return;
                        }
                    }
                } else if (game.isKeyPressed((byte) 13) && Sprite.activeCharacter == 0) {
                    if (Sprite.walkReleaseTime != 0L) {
                        if (System.currentTimeMillis() < Sprite.walkReleaseTime + Sprite.skidTurnWindowMs) {
                            if (this.facingLeft) {
                                this.setAnimation(Sprite.aliceSkidTurn);
                                return;
                            }

                            if (this.isPassable(game.camera.tileAtPixel(this.posX + 15, this.posY - 30)) && this.isPassable(game.camera.tileAtPixel(this.posX + 15, this.posY))) {
                                this.move(Sprite.runSpeed, 0);
                            }
                        } else {
                            this.facingLeft = false;
                            if (this.isPassable(game.camera.tileAtPixel(this.posX + 15, this.posY - 30)) && this.isPassable(game.camera.tileAtPixel(this.posX + 15, this.posY))) {
                                this.move(Sprite.runSpeed, 0);
                            }

                            Sprite.walkReleaseTime = 0L;
                        }
                    } else {
                        this.facingLeft = false;
                        if (this.isPassable(game.camera.tileAtPixel(this.posX + 15, this.posY - 30)) && this.isPassable(game.camera.tileAtPixel(this.posX + 15, this.posY))) {
                            this.move(Sprite.runSpeed, 0);
                        }

                        if (game.consumeDoubleTap((byte) 13)) {
                            if (this.currentState != Sprite.aliceDash) {
                                this.setAnimation(Sprite.aliceDash);
                                return;
                            }
                        } else if (this.currentState != Sprite.aliceWalk) {
                            this.setAnimation(Sprite.aliceWalk);
                            return;
                        }
                    }
                }
            }

            // Start falling when nothing supports the sprite.
            this.onShield = this.isOnShield();
            this.groundIndex = this.findPlatformUnderfoot();
            this.crateContact = this.findCrateContact();
            // Uses the same support test as the turning branch; a ground sprite with nothing under
            // it switches to aliceFall.
            if (!this.onShield && this.groundIndex == -1 && this.crateContact[1] == -1 && (this.isPassable(game.camera.tileAtPixel(this.posX - 6, this.posY + 7)) && this.isPassable(game.camera.tileAtPixel(this.posX + 6, this.posY + 7)))) {
                this.setAnimation(Sprite.aliceFall);
                if (!this.isPassable(game.camera.tileAtPixel(this.posX - 11, this.posY + 7))) {
                    this.move(Sprite.backStepSpeed, 0);
                }

                if (!this.isPassable(game.camera.tileAtPixel(this.posX + 11, this.posY + 7))) {
                    this.move(-Sprite.backStepSpeed, 0);
                }

                return;
            }
        }

        this.nextFrame();
    }

	// Scripted per-tick movement sequence
	public void updateAliceIntro() {

		tick++;
		if (tick > 2147483637) {
			tick = 0;
		}

		switch (tick) {
		case 1:
			break;

		case 2:
			move(4, 5);
			break;
		case 3:
			move(8, 5);
			break;

		case 4:
			move(8, 5);
			break;

		case 5:
			move(12, 20);
			break;

		case 6:
			break;
		case 7:
			break;
		case 8:
			break;
		case 9:
			break;
		case 10:
			move(28, -14);
			break;

		case 11:
			move(13, -10);
			break;

		case 12:
			move(8, -6);
			break;

		case 13:
			move(4, -2);
			break;

		case 14:
			move(0, 0);
			break;

		case 15:
			// Offset by the +5 on tick 16, so boxY returns to its value from before tick 15.
			game.boxY -= 5;

			game.mushroomShown = true;
			break;

		case 16:
			move(3, 8);

			game.boxY += 5;
			break;

		case 17:
			move(3, 10);
			game.mushroomY -= 5;
			break;

		case 18:
			move(4, 14);

			game.mushroomY -= 5;
			break;
		// Empty cases fall through: ticks 19–21 each move the mushroom right by 10, 22–28 each
		// move it down by 14, and 29–35 each move it right by 10.
		case 19:

		case 20:

		case 21:
			game.mushroomX += 10;
			break;

		case 22:

		case 23:

		case 24:

		case 25:

		case 26:

		case 27:

		case 28:
			game.mushroomY += 14;
			break;

		case 29:

		case 30:

		case 31:

		case 32:

		case 33:

		case 34:

		case 35:
			game.mushroomX += 10;
			break;

		// Every tick from 36 on moves the mushroom right by 10 and the sprite by fallStepMid.
		default:
			game.mushroomX += 10;

			move(fallStepMid, 0);
			break;
		}

		nextFrame();
	}

	public void updateShot() {

		// No check returns early, so later checks still run after deactivation, startImpactEffect can
		// fire more than once, and the final move always happens.
		if (facingLeft) {

			if (!isPassable(game.camera.tileAtPixel(posX - width / 2, posY))) {
				startImpactEffect(4);

				active = false;

				owner.canFire = true;

			}
		} else {

			if (!isPassable(game.camera.tileAtPixel(posX + width / 2, posY))) {
				startImpactEffect(4);

				active = false;

				owner.canFire = true;

			}
		}

		hitCrateIndex = findCrateHit();

		if (hitCrateIndex != -1) {

			if (owner.type == 2) {

				game.crates[hitCrateIndex][5] -= 1;

				startImpactEffect(3);
			} else {
				startImpactEffect(2);
			}

			active = false;

			owner.canFire = true;

		}

		int blockIndex = findBlockHit();

		if (blockIndex != -1) {// if there is a block being hit

			// Blocks take damage only while the owner is of type 2 and the block's field 4 is 0.
			if ((owner.type == 2) && (game.blocks[blockIndex][4] == 0)) {

				game.blocks[blockIndex][5] -= 1;

				startImpactEffect(1);

			} else {

				startImpactEffect(0);

			}

			active = false;

			owner.canFire = true;

		}

		if (inCamera && ((posX - Camera.cameraX) <= -9 || (posX - Camera.cameraX) >= Camera.viewWidth + 9
				|| (posY - Camera.cameraY) <= 0 || (posY - Camera.cameraY) >= Camera.viewHeight)) {

			active = false;

			owner.canFire = true;

		}

		if (owner.type == 2) {

			for (int npcIndex = 0; npcIndex < game.npcs.length; npcIndex++) {
				if (game.npcs[npcIndex].active && (game.npcs[npcIndex].type == 3)
						&& (game.npcs[npcIndex].currentState != Sprite.enemyDie)
						&& collidesWith(game.npcs[npcIndex])) {

					game.npcs[npcIndex].hitPoints = 0;

					active = false;

					owner.canFire = true;

				}
			}

			int hazardIndex = findHazardHit();
			if (hazardIndex != -1) {

				game.hazards[hazardIndex][2] = 1;

				active = false;

				owner.canFire = true;

			}

			int arrowIndex = findArrowHit();

			if (arrowIndex != -1) {

				game.arrows[arrowIndex][2] = (game.arrows[arrowIndex][2] == 1 ? 0 : 1);

				active = false;

				owner.canFire = true;

			}

		} else if (((owner.type == 5) || (owner.type == 3)) && game.animPhase != 2) {

			int[] hits = sortThreeByPosition();

			if (facingLeft) {
				// Scans front to back when facing left and back to front otherwise, stopping at
				// the first player checkHit accepts, so at most one player is hit.
				for (int k = 0; (k < hits.length) && !checkHit(game.players[hits[k]]); k++) {
				}
			} else {
				for (int k = hits.length - 1; (k >= 0) && !checkHit(game.players[hits[k]]); k--) {
				}
			}
		}

		if (facingLeft) {

			move(-fallStepMid, 0);
		} else {

			move(fallStepMid, 0);
		}

	}

	public void updateVerticalShot() {

		if (facingLeft) {

			if (!isPassable(game.camera.tileAtPixel(posX, posY - width / 2))) {
				startImpactEffect(5);

				active = false;

				owner.canFire = true;

			}
		} else {
			if (!isPassable(game.camera.tileAtPixel(posX, posY + width / 2))) {
				startImpactEffect(5);

				active = false;

				owner.canFire = true;
			}
		}

		if (inCamera && (posX - Camera.cameraX < -width / 2 || posX - Camera.cameraX > Camera.viewWidth + width / 2)) {
			active = false;

			owner.canFire = true;
		}

		hitCrateIndex = findCrateHit();
		if (hitCrateIndex != -1) {
			active = false;

			owner.canFire = true;
		}

		for (int idx = 0; idx < game.players.length; idx++) {
			if (game.players[idx].active && game.players[idx].visible) {
				if (game.players[idx].hitPoints > 0) {
					if ((game.players[idx].currentState != Sprite.aliceDoorEnter)
							&& (game.players[idx].currentState != Sprite.cathyDie)
							&& (game.players[idx].currentState != Sprite.janeDoorEnter)
							&& (game.players[idx].currentState != Sprite.aliceHurt)
							&& (game.players[idx].currentState != Sprite.cathyHurt)
							&& (game.players[idx].currentState != Sprite.janeHurt)
							&& (game.players[idx].currentState != Sprite.aliceDie)
							&& (game.players[idx].currentState != Sprite.cathyDoorEnter)
							&& (game.players[idx].currentState != Sprite.janeDie) && collidesWith(game.players[idx])) {

						game.players[idx].hitPoints--;

						// Hit players of types other than 0–2 lose the hit point without changing the
						// animation.
						if (game.players[idx].type == 0) {
							game.players[idx].setAnimation(Sprite.aliceHurt);

						} else if (game.players[idx].type == 1) {
							game.players[idx].setAnimation(Sprite.cathyHurt);

						} else if (game.players[idx].type == 2) {
							game.players[idx].setAnimation(Sprite.janeHurt);

						}
						active = false;

						owner.canFire = true;

						return;

					}
				}
			}
		}

		if (facingLeft) {
			
			move(0, - stepY);
		} else {
			
			move(0, stepY);
		}

	}

	public boolean isPassable(short terrainTile) {
		if (terrainTile > Camera.voidTile) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isSolid(short terrainTile) {
		if (terrainTile < Camera.voidTile) {
			return true;
		} else {
			return false;
		}
	}

    public void updateCathy() {
        this.landedHard = false;
        if (++this.tick > Integer.MAX_VALUE - 10) {
            this.tick = 0;
        }
        // This value is used by the front-shield turn check further down, before it is recomputed
        // after movement.
        this.groundIndex = this.findPlatformUnderfoot();

        // Tiles around the head cell and the foot cell
        game.camera.tileAtCell(this.cellLeft - 1, this.cellTop - 1);
        game.camera.tileAtCell(this.cellLeft, this.cellTop - 1);
        game.camera.tileAtCell(this.cellLeft + 1, this.cellTop - 1);
        game.camera.tileAtCell(this.cellLeft - 1, this.cellTop);
        game.camera.tileAtCell(this.cellLeft, this.cellTop);
        game.camera.tileAtCell(this.cellLeft + 1, this.cellTop);
        short leftLow = game.camera.tileAtCell(this.cellLeft - 1, this.cellTop + 1);
        short midLow = game.camera.tileAtCell(this.cellLeft, this.cellTop + 1);
        game.camera.tileAtCell(this.cellLeft + 1, this.cellTop + 1);
        game.camera.tileAtCell(this.cellRight - 1, this.cellBottom - 1);
        game.camera.tileAtCell(this.cellRight, this.cellBottom - 1);
        game.camera.tileAtCell(this.cellRight + 1, this.cellBottom - 1);
        game.camera.tileAtCell(this.cellRight - 1, this.cellBottom);
        game.camera.tileAtCell(this.cellRight, this.cellBottom);
        game.camera.tileAtCell(this.cellRight + 1, this.cellBottom);
        game.camera.tileAtCell(this.cellRight - 1, this.cellBottom + 1);
        short tileS = game.camera.tileAtCell(this.cellRight, this.cellBottom + 1);
        short tileSE = game.camera.tileAtCell(this.cellRight + 1, this.cellBottom + 1);

        // Tiles at the sprite's left and right edges, by pixel position
        short headLeft = game.camera.tileAtPixel(this.posX - 20, this.posY - 30);
        short footLeft = game.camera.tileAtPixel(this.posX - 20, this.posY + 4);
        game.camera.tileAtPixel(this.posX - 6, this.posY + 5);
        short headRight = game.camera.tileAtPixel(this.posX + 20, this.posY - 30);
        short footRight = game.camera.tileAtPixel(this.posX + 20, this.posY + 4);
        game.camera.tileAtPixel(this.posX + 6, this.posY + 5);

        // Player 1 is never tested, and anyOnShield looks only at players 0 and 2, so players must
        // hold at least three entries. An inactive player keeps its last onShield value, and that
        // value still counts here.
        for (int j = 0; j < game.players.length; j++) {
            if (game.players[j].active && j != 1) {
                game.players[j].onShield = game.players[j].isOnShield();
            }
        }
        if (!game.players[0].onShield && !game.players[2].onShield) {
            anyOnShield = false;
        } else {
            anyOnShield = true;
        }

        // Integer.MAX_VALUE - 10 marks fallStartY as "not falling". It is latched to posY on the
        // first cathyFall frame and put back after every landing, so fall distance is measured only
        // from where the fall began.
        if (this.currentState != cathyFall) {
            this.fallStartY = Integer.MAX_VALUE - 10;
        }
        // During cathyHurt, health at or below zero waits for that animation to finish. Otherwise
        // invincible resets health to 30000 and ends this update. Without it, the first such frame
        // switches to cathyDie, and later frames fall through to the dying branch.
        if (this.hitPoints <= 0 && this.currentState != cathyHurt) {
            if (invincible) {
                this.hitPoints = 30000;
                return;
            }
            if (this.currentState != cathyDie) {
                this.setAnimation(cathyDie);
                return;
            }
        }
        // Leaving an updraft while floating drops the sprite into cathyFall at once; updraftImmune
        // prevents the switch into cathyUpdraft.
        if (this.hitPoints > 0 && this.isInUpdraft()) {
            if (!this.updraftImmune && this.currentState != cathyUpdraft) {
                this.setAnimation(cathyUpdraft);
                return;
            }
        } else if (this.currentState == cathyUpdraft) {
            this.setAnimation(cathyFall);
            return;
        }

        // A touched beam kills the sprite unless the beam's [5] is 0 and she holds the overhead
        // shield; invincible skips this test. Only one beam's [3] can be overridden at a time.
        // A heldBeamEndY of 0 means nothing is saved, so the saved value is put back on every
        // path that leaves the ride or dies.
        int beamIndex = this.findTouchedBeam();
        if (beamIndex != -1 && !invincible) {
            if (game.beams[beamIndex][5] == 0) {
                if (this.currentState != cathyOverheadIdle && this.currentState != cathyOverheadWalk) {
                    if (this.currentState != cathyDie) {
                        if (heldBeamEndY != 0) {
                            game.beams[heldBeamIndex][3] = heldBeamEndY;
                            heldBeamEndY = 0;
                        }
                        this.beamDeath = true;
                        this.hitPoints = 0;
                        this.setAnimation(cathyDie);
                        return;
                    }
                } else if (heldBeamEndY == 0) {
                    // Remember the beam's end y while it is held
                    heldBeamIndex = beamIndex;
                    heldBeamEndY = game.beams[beamIndex][3];
                    // While held, the beam's [3] follows the sprite, 8 px above posY -
                    // offsetY, until it is restored.
                    game.beams[beamIndex][3] = this.posY - this.offsetY - 8;
                }
            } else if (this.currentState != cathyDie) {
                if (heldBeamEndY != 0) {
                    game.beams[heldBeamIndex][3] = heldBeamEndY;
                    heldBeamEndY = 0;
                }
                this.beamDeath = true;
                this.hitPoints = 0;
                this.setAnimation(cathyDie);
                return;
            }
        } else if (heldBeamEndY != 0) {
            game.beams[heldBeamIndex][3] = heldBeamEndY;
            heldBeamEndY = 0;
        }

        // A life pickup (type 2) always takes the marker, with collected capped at 12. Any other
        // type is taken only when addSlot accepts it; a refused one stays in place and is tried
        // again next update.
        int pickupIndex = this.findTouchedPickup();
        if (pickupIndex != -1) {
            if (game.pickups[pickupIndex][2] == 2) {
                collected++;
                if (collected > 12) {
                    collected = 12;
                }
                game.pickups[pickupIndex][3] = 0;
            } else if (this.addSlot((byte) game.pickups[pickupIndex][2], pickupIndex)) {
                game.pickups[pickupIndex][3] = 0;
            }
        }

        if (this.currentState != cathyIdle && this.currentState != cathyStand && this.currentState != cathyFidget
                && this.currentState != cathyWalk) {
            if (this.currentState != cathyFrontShieldIdle && this.currentState != cathyFrontShieldWalk) {
                if (this.currentState != cathyOverheadIdle && this.currentState != cathyOverheadWalk) {
                    if (this.currentState == cathyOverheadFall) {
                        // On tick 1 an extra stepY step is added to the backStepSpeed descent,
                        // while both cells below pass isPassable.
                        if (this.tick == 1 && (this.isPassable(midLow) && this.isPassable(tileS))) {
                            this.move(0, stepY);
                        }
                        if (this.isPassable(midLow) && this.isPassable(tileS)) {
                            this.move(0, backStepSpeed);
                        }
                        if (game.isKeyPressed((byte) 12) && activeCharacter == 1) {
                            this.facingLeft = true;
                            if (this.isPassable(headLeft) && this.isPassable(footLeft) && this.isPassable(leftLow)
                                    && this.isPassable(game.camera.tileAtPixel(this.posX - 20, this.posY - 20))
                                    && this.isPassable(game.camera.tileAtPixel(this.posX - 20, this.posY - 10))) {
                                this.move(-walkSpeed, 0);
                            }
                        } else if (game.isKeyPressed((byte) 13) && activeCharacter == 1) {
                            this.facingLeft = false;
                            if (this.isPassable(headRight) && this.isPassable(footRight) && this.isPassable(tileSE)
                                    && this.isPassable(game.camera.tileAtPixel(this.posX + 20, this.posY - 20))
                                    && this.isPassable(game.camera.tileAtPixel(this.posX + 20, this.posY - 10))) {
                                this.move(walkSpeed, 0);
                            }
                        }
                        // Landing is tried in a fixed order: a platform (snap mode 2), then
                        // a crate (mode 3), then a tile below (mode 1). The first match wins.
                        this.groundIndex = this.findPlatformUnderfoot();
                        if (this.groundIndex != -1) {
                            this.snapToSurface(2);
                            this.setAnimation(cathyOverheadIdle);
                            return;
                        }
                        this.crateContact = this.findCrateContact();
                        if (this.crateContact[1] != -1) {
                            this.snapToSurface(3);
                            this.setAnimation(cathyOverheadIdle);
                            return;
                        }
                        if (this.isSolid(midLow) || this.isSolid(tileS)) {
                            this.snapToSurface(1);
                            this.setAnimation(cathyOverheadIdle);
                            return;
                        }
                    } else if (this.currentState == cathyFall) {
                        if (this.fallStartY == Integer.MAX_VALUE - 10) {
                            this.fallStartY = this.posY;
                        }
                        if (this.isPassable(midLow) && this.isPassable(tileS)
                                && (this.isPassable(midLow) && this.isPassable(tileS))) {
                            // Fall speed grows with time, capped at 14
                            if (4 + gravity * this.tick > 14) {
                                this.move(0, 14);
                            } else {
                                this.move(0, 4 + gravity * this.tick);
                            }
                        }
                        if (game.isKeyPressed((byte) 12) && activeCharacter == 1) {
                            this.facingLeft = true;
                            if (this.isPassable(headLeft) && this.isPassable(footLeft) && this.isPassable(leftLow)) {
                                this.move(-walkSpeed, 0);
                            }
                            // Undo the air step if it moved the sprite onto a platform.
                            if (this.findPlatformUnderfoot() != -1) {
                                this.move(walkSpeed, 0);
                            }
                        } else if (game.isKeyPressed((byte) 13) && activeCharacter == 1) {
                            this.facingLeft = false;
                            if (this.isPassable(headRight) && this.isPassable(footRight) && this.isPassable(tileSE)) {
                                this.move(walkSpeed, 0);
                            }
                            if (this.findPlatformUnderfoot() != -1) {
                                this.move(-walkSpeed, 0);
                            }
                        }
                        this.groundIndex = this.findPlatformUnderfoot();
                        if (this.groundIndex != -1) {
                            this.snapToSurface(2);
                            // Fall distance d = posY - fallStartY costs 1 health for
                            // fallDamageStep <= d < 2x, 2 for 2x <= d < 3x, and 3 beyond. With
                            // fallDamageStep 120, a 240 px drop costs 2, and a drop under 120
                            // costs nothing. Switching to cathyHurt defers any death until that
                            // animation ends.
                            if (this.posY - this.fallStartY >= fallDamageStep) {
                                // Damage depends on how far the sprite fell
                                if (this.posY - this.fallStartY >= fallDamageStep
                                        && this.posY - this.fallStartY < fallDamageStep * 2) {
                                    this.hitPoints--;
                                } else if (this.posY - this.fallStartY >= fallDamageStep * 2
                                        && this.posY - this.fallStartY < fallDamageStep * 3) {
                                    this.hitPoints -= 2;
                                } else {
                                    this.hitPoints -= 3;
                                }
                                this.fallStartY = Integer.MAX_VALUE - 10;
                                this.fallStartY = Integer.MAX_VALUE - 10;
                                this.setAnimation(cathyHurt);
                                return;
                            }
                            // When landedHard is set during this update, the platform landing is
                            // skipped and the fall goes on to the side and ground checks.
                            if (!this.landedHard) {
                                fallSmokeActive = true;
                                this.fallStartY = Integer.MAX_VALUE - 10;
                                this.fallStartY = Integer.MAX_VALUE - 10;
                                // resumeShield is static, so every sprite shares it. It returns the
                                // sprite to the shield animation it was holding when the fall
                                // began.
                                if (resumeShield) {
                                    resumeShield = false;
                                    this.setAnimation(this.stateBeforeExit);
                                } else {
                                    this.setAnimation(cathyLandSoft);
                                }
                                return;
                            }
                        }
                        this.crateContact = this.findCrateContact();
                        if (this.crateContact[1] != -1) {
                            this.snapToSurface(3);
                            if (this.posY - this.fallStartY >= fallDamageStep) {
                                if (this.posY - this.fallStartY >= fallDamageStep
                                        && this.posY - this.fallStartY < fallDamageStep * 2) {
                                    this.hitPoints--;
                                } else if (this.posY - this.fallStartY >= fallDamageStep * 2
                                        && this.posY - this.fallStartY < fallDamageStep * 3) {
                                    this.hitPoints -= 2;
                                } else {
                                    this.hitPoints -= 3;
                                }
                                this.fallStartY = Integer.MAX_VALUE - 10;
                                this.fallStartY = Integer.MAX_VALUE - 10;
                                this.setAnimation(cathyHurt);
                                return;
                            }
                            fallSmokeActive = true;
                            this.fallStartY = Integer.MAX_VALUE - 10;
                            this.fallStartY = Integer.MAX_VALUE - 10;
                            if (resumeShield) {
                                resumeShield = false;
                                this.setAnimation(this.stateBeforeExit);
                            } else {
                                this.setAnimation(cathyLandSoft);
                            }
                            return;
                        }
                        if (this.isSolid(midLow) || this.isSolid(tileS)) {
                            this.snapToSurface(1);
                            if (this.posY - this.fallStartY >= fallDamageStep) {
                                if (this.posY - this.fallStartY >= fallDamageStep
                                        && this.posY - this.fallStartY < fallDamageStep * 2) {
                                    this.hitPoints--;
                                } else if (this.posY - this.fallStartY >= fallDamageStep * 2
                                        && this.posY - this.fallStartY < fallDamageStep * 3) {
                                    this.hitPoints -= 2;
                                } else {
                                    this.hitPoints -= 3;
                                }
                                this.fallStartY = Integer.MAX_VALUE - 10;
                                this.fallStartY = Integer.MAX_VALUE - 10;
                                this.setAnimation(cathyHurt);
                                return;
                            }
                            fallSmokeActive = true;
                            this.fallStartY = Integer.MAX_VALUE - 10;
                            this.fallStartY = Integer.MAX_VALUE - 10;
                            if (resumeShield) {
                                resumeShield = false;
                                this.setAnimation(this.stateBeforeExit);
                            } else {
                                this.setAnimation(cathyLandSoft);
                            }
                            return;
                        }
                    } else if (this.currentState == cathyUpdraft) {
                        if (game.isKeyPressed((byte) 12) && activeCharacter == 1) {
                            this.facingLeft = true;
                            if (this.isPassable(headLeft) && this.isPassable(footLeft)) {
                                this.move(-walkSpeed, 0);
                            }
                        } else if (game.isKeyPressed((byte) 13) && activeCharacter == 1) {
                            this.facingLeft = false;
                            if (this.isPassable(headRight) && this.isPassable(footRight)) {
                                this.move(walkSpeed, 0);
                            }
                        }
                        // The updraft lifts runSpeed each update before the ceiling check pulls the
                        // sprite back below any solid tile.
                        this.move(0, -runSpeed);
                        // Stop at the ceiling above the left and right edges
                        int leftX = this.posX - 8;
                        int leftTopY = this.posY - this.offsetY;
                        int leftCellX = leftX / Camera.tileWidth;
                        int leftCellY = leftTopY / Camera.tileHeight;
                        if (!this.isPassable(game.camera.tileAtCell(leftCellX, leftCellY))) {
                            this.setPosition(this.posX, (leftCellY + 1) * Camera.tileHeight + this.offsetY);
                        }
                        int rightX = this.posX + 8;
                        int rightTopY = this.posY - this.offsetY;
                        int rightCellX = rightX / Camera.tileWidth;
                        int rightCellY = rightTopY / Camera.tileHeight;
                        if (!this.isPassable(game.camera.tileAtCell(rightCellX, rightCellY))) {
                            this.setPosition(this.posX, (rightCellY + 1) * Camera.tileHeight + this.offsetY);
                        }
                    } else if (this.currentState == cathyHurt) {
                        if (this.tick >= cathyHurt.length) {
                            if (this.hitPoints <= 0 && !invincible) {
                                if (this.currentState != cathyDie) {
                                    this.setAnimation(cathyDie);
                                    return;
                                }
                            } else {
                                this.setAnimation(cathyStand);
                            }
                            return;
                        }
                        switch (this.tick) {
                            case 0:
                            case 1:
                            case 2:
                                this.move(0, -climbSpeed);
                                break;
                            case 3:
                            case 4:
                            case 5:
                                this.move(0, climbSpeed);
                                break;
                            default:
                                break;
                        }
                        // Knocked back away from the facing direction
                        if (this.facingLeft) {
                            if (this.isPassable(headRight) && this.isPassable(footRight)) {
                                this.move(climbSpeed, 0);
                            }
                        } else if (this.isPassable(headLeft) && this.isPassable(footLeft)) {
                            this.move(-climbSpeed, 0);
                        }
                        if (this.isSolid(game.camera.tileAtPixel(this.posX - 8, this.posY + 5))
                                || this.isSolid(game.camera.tileAtPixel(this.posX + 8, this.posY + 5))) {
                            this.clampPosition();
                            this.snapToSurface(1);
                            this.setAnimation(cathyStand);
                            return;
                        }
                    } else if (this.currentState == cathyDie) {
                        // A beam death lasts until tick 12 has passed, any other death until
                        // tick 6. The sprite then goes inactive and its slots are cleared.
                        if (this.beamDeath) {
                            if (this.tick > 12) {
                                this.active = false;
                                this.clearSlots();
                                this.beamDeath = false;
                                this.spinnerIndex = 0;
                            }
                        } else if (this.tick > 6) {
                            this.active = false;
                            this.clearSlots();
                        }
                    } else if (this.currentState == cathyDoorEnter) {
                        // After cathyWinkRects.length ticks, an open door moves the hidden sprite
                        // to exitX, exitY and starts the game moving. A closed door goes back to
                        // stateBeforeExit, which must be set before entering.
                        if (this.tick >= cathyWinkRects.length) {
                            if (this.enteringExit) {
                                this.visible = false;
                                this.setPosition(this.exitX, this.exitY);
                                game.isMoving = true;
                                game.doorStartFrame = game.frameCounter;
                                this.setAnimation(cathyDoorWait);
                                return;
                            }
                            this.setAnimation(this.stateBeforeExit);
                            return;
                        }
                    } else if (this.currentState == cathyDoorWait) {
                        // Once the game stops moving, the enter animation is replayed with
                        // enteringExit false, so it ends by restoring stateBeforeExit instead of
                        // teleporting again.
                        if (!game.isMoving) {
                            this.visible = true;
                            this.enteringExit = false;
                            this.setAnimation(cathyDoorEnter);
                            return;
                        }
                    } else if (this.currentState == cathyLandSoft) {
                        if (this.tick > cathyLandSoft.length * 2) {
                            this.setAnimation(cathyStand);
                            return;
                        }
                    } else if (this.currentState == cathyRaiseShield) {
                        if (this.tick >= cathyRaiseShield.length) {
                            this.setAnimation(cathyFrontShieldIdle);
                            return;
                        }
                    } else if (this.currentState == cathyLowerShield && this.tick >= cathyLowerShield.length) {
                        this.setAnimation(cathyIdle);
                        return;
                    }
                } else {
                    if (this.currentState == cathyOverheadIdle) {
                        // Keys 10 and 11 set levers[i][3] to 1 or -1, but only for an entry
                        // whose [2] is 0. All input here also requires activeCharacter to be 1.
                        if (game.isKeyPressed((byte) 10) && activeCharacter == 1) {
                            int leverIndex = this.findLever();
                            if (leverIndex != -1 && game.levers[leverIndex][2] == 0) {
                                game.levers[leverIndex][3] = 1;
                            }
                        } else if (game.isKeyPressed((byte) 11) && activeCharacter == 1) {
                            int leverIndex = this.findLever();
                            if (leverIndex != -1 && game.levers[leverIndex][2] == 0) {
                                game.levers[leverIndex][3] = -1;
                            }
                        } else {
                            if (game.isKeyPressed((byte) 12) && activeCharacter == 1) {
                                this.facingLeft = true;
                                if (this.isPassable(headLeft) && this.isPassable(footLeft)) {
                                    this.move(-runSpeed, 0);
                                }
                                this.setAnimation(cathyOverheadWalk);
                                return;
                            }
                            if (game.isKeyPressed((byte) 13) && activeCharacter == 1) {
                                this.facingLeft = false;
                                if (this.isPassable(headRight) && this.isPassable(footRight)) {
                                    this.move(runSpeed, 0);
                                }
                                this.setAnimation(cathyOverheadWalk);
                                return;
                            }
                        }
                    } else if (this.currentState == cathyOverheadWalk) {
                        // Walking with the overhead shield steps backStepSpeed per update and
                        // drops back to cathyOverheadIdle as soon as the facing key is released.
                        if (this.facingLeft) {
                            if (!game.isKeyPressed((byte) 12) || activeCharacter != 1) {
                                this.setAnimation(cathyOverheadIdle);
                                return;
                            }
                            if (this.isPassable(headLeft) && this.isPassable(footLeft)) {
                                this.move(-backStepSpeed, 0);
                            }
                        } else {
                            if (!game.isKeyPressed((byte) 13) || activeCharacter != 1) {
                                this.setAnimation(cathyOverheadIdle);
                                return;
                            }
                            if (this.isPassable(headRight) && this.isPassable(footRight)) {
                                this.move(backStepSpeed, 0);
                            }
                        }
                    }
                    this.groundIndex = this.findPlatformUnderfoot();
                    this.crateContact = this.findCrateContact();
                    if (this.groundIndex == -1 && this.crateContact[1] == -1
                            && (this.isPassable(game.camera.tileAtPixel(this.posX - 6, this.posY + 7))
                            && this.isPassable(game.camera.tileAtPixel(this.posX + 6, this.posY + 7)))) {
                        this.setAnimation(cathyOverheadFall);
                        if (!this.isPassable(game.camera.tileAtPixel(this.posX - 11, this.posY + 7))) {
                            this.move(backStepSpeed, 0);
                        }
                        if (!this.isPassable(game.camera.tileAtPixel(this.posX + 11, this.posY + 7))) {
                            this.move(-backStepSpeed, 0);
                        }
                        return;
                    }
                }
            } else {
                if (this.currentState == cathyFrontShieldIdle) {
                    if (game.isKeyPressed((byte) 10) && activeCharacter == 1) {
                        int leverIndex = this.findLever();
                        if (leverIndex != -1 && game.levers[leverIndex][2] == 0) {
                            game.levers[leverIndex][3] = 1;
                        }
                    } else if (game.isKeyPressed((byte) 11) && activeCharacter == 1) {
                        int leverIndex = this.findLever();
                        if (leverIndex != -1 && game.levers[leverIndex][2] == 0) {
                            game.levers[leverIndex][3] = -1;
                        }
                    } else {
                        if (game.isKeyPressed((byte) 12) && activeCharacter == 1) {
                            // Turning left while groundIndex is set adds a dashSpeed step before the
                            // runSpeed step.
                            if (!this.facingLeft && (this.groundIndex != -1
                                    && (this.isPassable(headLeft) && this.isPassable(footLeft)))) {
                                this.move(-dashSpeed, 0);
                            }
                            this.facingLeft = true;
                            if (this.isPassable(headLeft) && this.isPassable(footLeft)) {
                                this.move(-runSpeed, 0);
                            }
                            this.setAnimation(cathyFrontShieldWalk);
                            return;
                        }
                        if (game.isKeyPressed((byte) 13) && activeCharacter == 1) {
                            if (this.facingLeft && (this.groundIndex != -1
                                    && (this.isPassable(headRight) && this.isPassable(footRight)))) {
                                this.move(dashSpeed, 0);
                            }
                            this.facingLeft = false;
                            if (this.isPassable(headRight) && this.isPassable(footRight)) {
                                this.move(runSpeed, 0);
                            }
                            this.setAnimation(cathyFrontShieldWalk);
                            return;
                        }
                    }
                } else if (this.currentState == cathyFrontShieldWalk) {
                    if (this.facingLeft) {
                        if (!game.isKeyPressed((byte) 12) || activeCharacter != 1) {
                            this.setAnimation(cathyFrontShieldIdle);
                            return;
                        }
                        if (this.isPassable(headLeft) && this.isPassable(footLeft)) {
                            this.move(-backStepSpeed, 0);
                        }
                    } else {
                        if (!game.isKeyPressed((byte) 13) || activeCharacter != 1) {
                            this.setAnimation(cathyFrontShieldIdle);
                            return;
                        }
                        if (this.isPassable(headRight) && this.isPassable(footRight)) {
                            this.move(backStepSpeed, 0);
                        }
                    }
                }
                this.groundIndex = this.findPlatformUnderfoot();
                this.crateContact = this.findCrateContact();
                if (this.groundIndex == -1 && this.crateContact[1] == -1
                        && (this.isPassable(game.camera.tileAtPixel(this.posX - 6, this.posY + 7))
                        && this.isPassable(game.camera.tileAtPixel(this.posX + 6, this.posY + 7)))) {
                    // Fall, and go back to the front-shield animation after landing
                    resumeShield = true;
                    // stateBeforeExit holds that shield animation until the landing reads it.
                    this.stateBeforeExit = this.currentState;
                    this.setAnimation(cathyFall);
                    if (!this.isPassable(game.camera.tileAtPixel(this.posX - 11, this.posY + 7))) {
                        this.move(backStepSpeed, 0);
                    }
                    if (!this.isPassable(game.camera.tileAtPixel(this.posX + 11, this.posY + 7))) {
                        this.move(-backStepSpeed, 0);
                    }
                    return;
                }
            }
        } else {
            if (this.currentState != cathyIdle && this.currentState != cathyStand && this.currentState != cathyFidget) {
                if (this.currentState == cathyWalk) {
                    if (this.facingLeft) {
                        if (!game.isKeyPressed((byte) 12) || activeCharacter != 1) {
                            this.setAnimation(cathyIdle);
                            return;
                        }
                        if (this.isPassable(headLeft) && this.isPassable(footLeft)) {
                            this.move(-walkSpeed, 0);
                        }
                    } else {
                        if (!game.isKeyPressed((byte) 13) || activeCharacter != 1) {
                            this.setAnimation(cathyIdle);
                            return;
                        }
                        if (this.isPassable(headRight) && this.isPassable(footRight)) {
                            this.move(walkSpeed, 0);
                        }
                    }
                }
            } else {
                if (this.currentState == cathyIdle) {
                    if (this.tick % 40 == 0) {
                        this.setAnimation(cathyFidget);
                        return;
                    }
                } else if (this.currentState == cathyStand) {
                    if (this.tick > cathyStand.length) {
                        this.setAnimation(cathyIdle);
                        return;
                    }
                } else if (this.currentState == cathyFidget && this.tick > cathyFidget.length) {
                    this.setAnimation(cathyIdle);
                    return;
                }
                if (game.isKeyPressed((byte) 10) && activeCharacter == 1) {
                    int leverIndex = this.findLever();
                    if (leverIndex != -1 && game.levers[leverIndex][2] == 0) {
                        game.levers[leverIndex][3] = 1;
                    }
                } else if (game.isKeyPressed((byte) 11) && activeCharacter == 1) {
                    int leverIndex = this.findLever();
                    if (leverIndex != -1 && game.levers[leverIndex][2] == 0) {
                        game.levers[leverIndex][3] = -1;
                    }
                } else {
                    if (game.isKeyPressed((byte) 12) && activeCharacter == 1) {
                        this.facingLeft = true;
                        if (this.isPassable(game.camera.tileAtPixel(this.posX - 15, this.posY - 30))
                                && this.isPassable(game.camera.tileAtPixel(this.posX - 15, this.posY))) {
                            this.move(-runSpeed, 0);
                        }
                        this.setAnimation(cathyWalk);
                        return;
                    }
                    if (game.isKeyPressed((byte) 13) && activeCharacter == 1) {
                        this.facingLeft = false;
                        if (this.isPassable(game.camera.tileAtPixel(this.posX + 15, this.posY - 30))
                                && this.isPassable(game.camera.tileAtPixel(this.posX + 15, this.posY))) {
                            this.move(runSpeed, 0);
                        }
                        this.setAnimation(cathyWalk);
                        return;
                    }
                }
            }
            this.groundIndex = this.findPlatformUnderfoot();
            this.crateContact = this.findCrateContact();
            if (this.groundIndex == -1 && this.crateContact[1] == -1
                    && (this.isPassable(game.camera.tileAtPixel(this.posX - 6, this.posY + 7))
                    && this.isPassable(game.camera.tileAtPixel(this.posX + 6, this.posY + 7)))) {
                this.setAnimation(cathyFall);
                if (!this.isPassable(game.camera.tileAtPixel(this.posX - 11, this.posY + 7))) {
                    this.move(backStepSpeed, 0);
                }
                if (!this.isPassable(game.camera.tileAtPixel(this.posX + 11, this.posY + 7))) {
                    this.move(-backStepSpeed, 0);
                }
                return;
            }
        }
        this.nextFrame();
    }

    public void updateCathyIntro() {
        // Same wrap as in updateCathy, keeping tick non-negative.
        this.tick++;
        if (this.tick > Integer.MAX_VALUE - 10) {
            this.tick = 0;
        }

        switch (this.type) {
            case 1:
                this.nextFrame();
                break;
            case 4:
                if (this.tick == 24) {
                    this.visible = true;
                }
                if (this.tick >= 25 && this.tick <= 33) {
                    this.move(-dashSpeed, 0);
                }
                if (this.tick == 34) {
                    this.visible = false;
                }
                break;
            case 5:
                if (this.tick == 24) {
                    this.justFired = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns 0 when the tile at the crate's x fails isPassable, otherwise 1 when the tile 32 px
     * to the right fails it, otherwise -1. Only the crate's own y is probed.
     */
    public int findCrateWallSide(int j) {
        short tile = game.camera.tileAtPixel(game.crates[j][0], game.crates[j][1]);
        if (!this.isPassable(tile)) return 0;
        tile = game.camera.tileAtPixel(game.crates[j][0] + 32, game.crates[j][1]);
        if (!this.isPassable(tile)) return 1;
        return -1;
    }

    /**
     * Tests two points, 16 px below the crate's y at its x and at x + 32. Each point must lie
     * strictly inside a block with [5] > 0, sized [2] tiles by [3] tiles; a point on an edge does
     * not count. Returns the first such block, or -1, including when blocks is null.
     */
    public int findBlockBesideCrate(int j) {
        if (game.blocks == null || game.blocks.length < 0) return -1;
        for (int i = 0; i < game.blocks.length; i++)
            if (game.blocks[i][5] > 0) {
                if (game.crates[j][0] > game.blocks[i][0] && game.crates[j][0] < game.blocks[i][0] + game.blocks[i][2] * Camera.tileWidth && game.crates[j][1] + 16 > game.blocks[i][1] && game.crates[j][1] + 16 < game.blocks[i][1] + game.blocks[i][3] * Camera.tileHeight)
                    return i;
                if (game.crates[j][0] + 32 > game.blocks[i][0] && game.crates[j][0] + 32 < game.blocks[i][0] + game.blocks[i][2] * Camera.tileWidth && game.crates[j][1] + 16 > game.blocks[i][1] && game.crates[j][1] + 16 < game.blocks[i][1] + game.blocks[i][3] * Camera.tileHeight)
                    return i;
            }

        return -1;
    }

    /**
     * Returns the first crate with [5] > 0 whose 32 by 32 box strictly contains posX, posY. Returns
     * -1 when this sprite is inactive, when crates is null, or when none match.
     */
    public int findCrateHit() {
        if (!this.active) return -1;
        if (game.crates == null) return -1;
        for (int i = 0; i < game.crates.length; i++)
            if (game.crates[i][5] > 0) if (this.posX > game.crates[i][0] && this.posX < game.crates[i][0] + 32 && this.posY > game.crates[i][1] && this.posY < game.crates[i][1] + 32)
                return i;
        return -1;
    }

    public int findArrowHit() {
        int idx;
        if (!(active) || game.arrows == null) return -1;
        // An arrow switch's box is 16 px square, from 2 px before its origin to 14 px after. The
        // entry must also be on screen, from 12 px left of the camera window through its width and
        // height. The first match wins.
        for (idx = 0; idx < game.arrows.length; idx++)
            if (this.posX > game.arrows[idx][0] - 2 && this.posX < game.arrows[idx][0] + 14
                    && this.posY > game.arrows[idx][1] - 2 && this.posY < game.arrows[idx][1] + 14
                    && game.arrows[idx][0] - Camera.cameraX > -12 && game.arrows[idx][0] - Camera.cameraX < Camera.viewWidth
                    && game.arrows[idx][1] - Camera.cameraY > 0 && game.arrows[idx][1] - Camera.cameraY < Camera.viewHeight) {
                return idx;
            }

        return -1;
    }

    public int findHazardHit() {
        int idx;
        if (!(active) || game.hazards == null) return -1;
        for (idx = 0; idx < game.hazards.length; idx++)
            if (game.hazards[idx][2] == 0 && this.posX > game.hazards[idx][0] - 2
                    && this.posX < game.hazards[idx][0] + 12 && this.posY > game.hazards[idx][1] - 2
                    && this.posY < game.hazards[idx][1] + 12
                    && game.hazards[idx][0] - Camera.cameraX > -10
                    && game.hazards[idx][0] - Camera.cameraX < Camera.viewWidth
                    && game.hazards[idx][1] - Camera.cameraY > 0
                    && game.hazards[idx][1] - Camera.cameraY < Camera.viewHeight) {
                return idx;
            }

        return -1;
    }

    public boolean collidesWith(Sprite other) {
        if (!(active)) return false;
        if (this.type == 4) {
            // A shot stopped by the front shield is consumed here, not reported as a hit. It starts
            // impact effect 6, deactivates this sprite and sets the owner's canFire. The caller sees
            // false. owner must be set before this path can run.
            if (other.type == 1 && isBlockedByShield()) {
                startImpactEffect(6);
                this.active = false;
                this.owner.canFire = true;
                return false;
            }
            if (this.facingLeft) {
                if (this.posX - this.width / 2 > other.posX - other.width / 2
                        && this.posX - this.width / 2 < other.posX + other.width / 2
                        && this.posY > other.posY - other.offsetY && this.posY < other.posY + other.height - other.offsetY) {
                    return true;
                }
            } else if (this.posX + this.width / 2 > other.posX - other.width / 2
                    && this.posX + this.width / 2 < other.posX + other.width / 2
                    && this.posY > other.posY - other.offsetY && this.posY < other.posY + other.height - other.offsetY) {
                return true;
            }
        } else if (this.facingLeft) {
            if (this.posX >= other.posX - 12 && this.posX <= other.posX + 12
                    && this.posY > other.posY - other.offsetY - 6 && this.posY < other.posY + other.height - other.offsetY + 6) {
                return true;
            }
        } else if (this.posX >= other.posX - 12 && this.posX <= other.posX + 12
                && this.posY > other.posY - other.offsetY - 6 && this.posY < other.posY + other.height - other.offsetY + 6) {
            return true;
        }

        return false;
    }

    public boolean isBlockedByShield() {
        // Only players[1] is examined. Its currentState is compared by reference, so it must hold
        // the exact cathyFrontShieldWalk or cathyFrontShieldIdle array. The two sprites must face opposite ways.
        if (!(game.players[1].active)) return false;
        if (game.players[1].currentState == cathyFrontShieldWalk || game.players[1].currentState == cathyFrontShieldIdle) {
            if (this.facingLeft) {
                if (!(game.players[1].facingLeft)
                        && (this.posX - 6 > game.players[1].posX && this.posX - 6 < game.players[1].posX + 20)
                        & (this.posY > game.players[1].posY - game.players[1].offsetY)
                        & (this.posY < game.players[1].posY - game.players[1].offsetY + game.players[1].height)) {
                    return true;
                }
            } else if (game.players[1].facingLeft
                    && (this.posX + 6 > game.players[1].posX - 20 && this.posX + 6 < game.players[1].posX)
                    & (this.posY > game.players[1].posY - game.players[1].offsetY)
                    & (this.posY < game.players[1].posY - game.players[1].offsetY + game.players[1].height)) {
                return true;
            }
        }

        return false;
    }

    public int findBlockHit() {
        int idx;
        if (!(active)) return -1;
        for (idx = 0; idx < game.blocks.length; idx++)
            if (game.blocks[idx][5] > 0 && this.posX > game.blocks[idx][0]
                    && this.posX < game.blocks[idx][0] + game.blocks[idx][2] * Camera.tileWidth
                    && this.posY > game.blocks[idx][1]
                    && this.posY < game.blocks[idx][1] + game.blocks[idx][3] * Camera.tileHeight) {
                return idx;
            }

        return -1;
    }

    public boolean isOnShield() {
        // onShield is rewritten on every call, including the early return. It always mirrors
        // the latest result.
        if (!(game.players[1].active)) {
            this.onShield = false;
            return false;
        }
        if (game.players[1].currentState == cathyOverheadWalk
                || game.players[1].currentState == cathyOverheadIdle) {
            if (game.players[1].facingLeft) {
                if (this.posX > game.players[1].posX - 18 - 1
                        && this.posX < game.players[1].posX + 18 - 1
                        && this.posY > game.players[1].posY - 55
                        && this.posY < game.players[1].posY - 40) {
                    this.onShield = true;
                    return true;
                }
            } else if (this.posX > game.players[1].posX - 18 + 5
                    && this.posX < game.players[1].posX + 18 + 5
                    && this.posY > game.players[1].posY - 55
                    && this.posY < game.players[1].posY - 40) {
                this.onShield = true;
                return true;
            }
        }
        this.onShield = false;
        return false;
    }

    /** Returns {crate index, side code 0..7}, or {-1, -1} when nothing is touched. */
    public int[] findCrateContact() {
        // Sides are reported by a two-stage test. A crate must first be touched by a sprite corner,
        // and then the first of eight region tests that matches decides the side code. Reordering
        // the tests below changes which code wins where regions overlap.
        int[] result = new int[2];
        int idx;
        result[0] = -1;
        result[1] = -1;
        if (game.crates.length <= 0) return result;
        for (idx = 0; idx < game.crates.length; idx++) {
            if (game.crates[idx][6] == 0) continue;
            int flag = 0;
            // Only crates with a positive column 5 can set the flag. The probes are the sprite's
            // left and right edges, at head height (posY - offsetY) and at the feet (posY + 5),
            // strictly inside the 32x32 square. If no corner is inside, no side is reported for
            // that crate.
            if (game.crates[idx][5] > 0) {
                if (this.posX - this.width / 2 > game.crates[idx][0]
                        && this.posX - this.width / 2 < game.crates[idx][0] + 32
                        && this.posY - this.offsetY > game.crates[idx][1]
                        && this.posY - this.offsetY < game.crates[idx][1] + 32) {
                    flag = 1;
                }
                if (this.posX + this.width / 2 > game.crates[idx][0]
                        && this.posX + this.width / 2 < game.crates[idx][0] + 32
                        && this.posY - this.offsetY > game.crates[idx][1]
                        && this.posY - this.offsetY < game.crates[idx][1] + 32) {
                    flag = 1;
                }
                if (this.posX - this.width / 2 > game.crates[idx][0]
                        && this.posX - this.width / 2 < game.crates[idx][0] + 32
                        && this.posY + 5 >= game.crates[idx][1]
                        && this.posY + 5 <= game.crates[idx][1] + 32) {
                    flag = 1;
                }
                if (this.posX + this.width / 2 > game.crates[idx][0]
                        && this.posX + this.width / 2 < game.crates[idx][0] + 32
                        && this.posY + 5 >= game.crates[idx][1]
                        && this.posY + 5 <= game.crates[idx][1] + 32) {
                    flag = 1;
                }
            }
            // Side 0 is tested first, so a sprite standing on the crate wins over every other code.
            // For example, with a crate at (100, 200) and the sprite at (110, 198), posY + 5 = 203
            // lies in 190..215, so the result is {idx, 0}.
            if (flag != 0) {
                if (this.posX > game.crates[idx][0] - 5
                        && this.posX < game.crates[idx][0] + 32 + 5
                        && this.posY + 5 >= game.crates[idx][1] - 10
                        && this.posY + 5 <= game.crates[idx][1] + 15) {
                    result[0] = idx;
                    result[1] = 0;
                    return result;
                }
                if (this.posX > game.crates[idx][0] - 3
                        && this.posX < game.crates[idx][0] + 32 + 3
                        && this.posY - this.offsetY > game.crates[idx][1]
                        && this.posY - this.offsetY < game.crates[idx][1] + 32) {
                    result[0] = idx;
                    result[1] = 1;
                    return result;
                }
                if (this.posX <= game.crates[idx][0] - 3
                        && this.posY - this.offsetY >= game.crates[idx][1]
                        && this.posY - this.offsetY <= game.crates[idx][1] + 32) {
                    result[0] = idx;
                    result[1] = 2;
                    return result;
                }
                if (this.posX >= game.crates[idx][0] + 32 + 3
                        && this.posY - this.offsetY >= game.crates[idx][1]
                        && this.posY - this.offsetY <= game.crates[idx][1] + 32) {
                    result[0] = idx;
                    result[1] = 3;
                    return result;
                }
                // Sides 4 and 5 split the crate at x + 16 into a left half (x - 3 .. x + 16) and a
                // right half (x + 16 .. x + 35). In cathyFrontShieldIdle or cathyFrontShieldWalk each half reaches 5 px
                // further outward.
                if ((this.posX > game.crates[idx][0] - 3 && this.posX < game.crates[idx][0] + 16
                        && this.posY > game.crates[idx][1] && this.posY < game.crates[idx][1] + 32)
                        || ((this.currentState == cathyFrontShieldIdle
                                || this.currentState == cathyFrontShieldWalk)
                                && this.posX > game.crates[idx][0] - 3 - 5
                                && this.posX < game.crates[idx][0] + 16
                                && this.posY > game.crates[idx][1]
                                && this.posY < game.crates[idx][1] + 32)) {
                    result[0] = idx;
                    result[1] = 4;
                    return result;
                }
                if ((this.posX >= game.crates[idx][0] + 16
                        && this.posX < game.crates[idx][0] + 32 + 3
                        && this.posY > game.crates[idx][1]
                        && this.posY < game.crates[idx][1] + 32)
                        || ((this.currentState == cathyFrontShieldIdle
                                || this.currentState == cathyFrontShieldWalk)
                                && this.posX >= game.crates[idx][0] + 16
                                && this.posX < game.crates[idx][0] + 32 + 3 + 5
                                && this.posY > game.crates[idx][1]
                                && this.posY < game.crates[idx][1] + 32)) {
                    result[0] = idx;
                    result[1] = 5;
                    return result;
                }
                // Sides 6 and 7 repeat the outside-left and outside-right tests of 2 and 3. They
                // use posY rather than the head height, so they catch a sprite whose head is above
                // the crate but whose origin is beside it.
                if (this.posX <= game.crates[idx][0] - 3
                        && this.posY > game.crates[idx][1]
                        && this.posY < game.crates[idx][1] + 32) {
                    result[0] = idx;
                    result[1] = 6;
                    return result;
                }
                if (this.posX >= game.crates[idx][0] + 32 + 3
                        && this.posY > game.crates[idx][1]
                        && this.posY < game.crates[idx][1] + 32) {
                    result[0] = idx;
                    result[1] = 7;
                    return result;
                }
            }
        }
        result[0] = -1;
        result[1] = -1;
        return result;
    }

    public int findBlockBeside() {
        if (game.blocks.length <= 0) return -1;
        int idx = 0;
        int range;
        // The probe reach is 20 px for type 3 and 10 px otherwise.
        if (this.type == 3) {
            range = 20;
        } else {
            range = 10;
        }
        for (idx = 0; idx < game.blocks.length; idx++)
            if (game.blocks[idx][5] > 0) {
                if (this.posX - range > game.blocks[idx][0]
                        && this.posX - range < game.blocks[idx][0] + game.blocks[idx][2] * Camera.tileWidth
                        && this.posY - this.offsetY > game.blocks[idx][1]
                        && this.posY - this.offsetY < game.blocks[idx][1] + game.blocks[idx][3] * Camera.tileHeight) {
                    return idx;
                }
                if (this.posX + range > game.blocks[idx][0]
                        && this.posX + range < game.blocks[idx][0] + game.blocks[idx][2] * Camera.tileWidth
                        && this.posY - this.offsetY > game.blocks[idx][1]
                        && this.posY - this.offsetY < game.blocks[idx][1] + game.blocks[idx][3] * Camera.tileHeight) {
                    return idx;
                }
                if (this.posX + range > game.blocks[idx][0]
                        && this.posX + range < game.blocks[idx][0] + game.blocks[idx][2] * Camera.tileWidth
                        && this.posY - 15 > game.blocks[idx][1]
                        && this.posY - 15 < game.blocks[idx][1] + game.blocks[idx][3] * Camera.tileHeight) {
                    return idx;
                }
                if (this.posX - range > game.blocks[idx][0]
                        && this.posX - range < game.blocks[idx][0] + game.blocks[idx][2] * Camera.tileWidth
                        && this.posY - 15 > game.blocks[idx][1]
                        && this.posY - 15 < game.blocks[idx][1] + game.blocks[idx][3] * Camera.tileHeight) {
                    return idx;
                }
                if (this.posX - range > game.blocks[idx][0]
                        && this.posX - range < game.blocks[idx][0] + game.blocks[idx][2] * Camera.tileWidth
                        && this.posY - this.offsetY + this.height > game.blocks[idx][1]
                        && this.posY - this.offsetY + this.height < game.blocks[idx][1] + game.blocks[idx][3] * Camera.tileHeight) {
                    return idx;
                }
                if (this.posX + range > game.blocks[idx][0]
                        && this.posX + range < game.blocks[idx][0] + game.blocks[idx][2] * Camera.tileWidth
                        && this.posY - this.offsetY + this.height > game.blocks[idx][1]
                        && this.posY - this.offsetY + this.height < game.blocks[idx][1] + game.blocks[idx][3] * Camera.tileHeight) {
                    return idx;
                }
            }

        return -1;
    }

    public int findArrowInReach() {
        int idx;
        if (game.arrows == null) return -1;
        for (idx = 0; idx < game.arrows.length; idx++)
            if (game.arrows[idx][0] + 6 > this.posX - 15 && game.arrows[idx][0] + 6 < this.posX + 15
                    && game.arrows[idx][1] > this.posY - this.offsetY
                    && game.arrows[idx][1] < this.posY + this.height - this.offsetY) {
                return idx;
            }

        return -1;
    }

    public int findTalkDialog() {
        int idx;
        if (game.talkSpots == null) return -1;
        for (idx = 0; idx < game.talkSpots.length; idx++)
            if (this.posX > game.talkSpots[idx][0] - 10
                    && this.posX < game.talkSpots[idx][0] + 16 + 10
                    && this.posY > game.talkSpots[idx][1]
                    && this.posY < game.talkSpots[idx][1] + 32
                    && (game.talkSpots[idx][3] == Sprite.activeCharacter
                            || game.talkSpots[idx][3] == 3)) {
                // The value in column 2 is returned, not the index. A column 3 of 3 matches
                // whatever activeCharacter holds.
                return game.talkSpots[idx][2];
            }

        return -1;
    }

    public int findTouchedBeam() {
        int idx;
        if (game.beams == null) return -1;
        for (idx = 0; idx < game.beams.length; idx++) {
            if (game.beams[idx][4] == 1)
                if (game.beams[idx][5] == 1) {
                    // With column 5 equal to 1 the beam is a line. It is vertical when x0 == x2
                    // and horizontal when y1 == y3, and a line that is neither never matches. A
                    // vertical line counts when an edge is within 5 px of it or it runs between
                    // the edges.
                    if (game.beams[idx][0] == game.beams[idx][2]) {
                        if ((this.posX - this.width / 2 > game.beams[idx][0] - 5
                                && this.posX - this.width / 2 < game.beams[idx][0] + 5
                                || game.beams[idx][0] > this.posX - this.width / 2
                                && game.beams[idx][0] < this.posX + this.width / 2
                                || this.posX + this.width / 2 > game.beams[idx][0] - 5
                                && this.posX + this.width / 2 < game.beams[idx][0] + 5)
                                && (this.posY - this.offsetY
                                        > game.beams[idx][1]
                                        && this.posY - this.offsetY
                                        < game.beams[idx][3]
                                        || this.posY + 5 > game.beams[idx][1]
                                        && this.posY + 5
                                        < game.beams[idx][3])) {
                            return idx;
                        }
                    } else if (game.beams[idx][1] == game.beams[idx][3]
                            && ((this.posX - this.width / 2 > game.beams[idx][0]
                                    && this.posX - this.width / 2 < game.beams[idx][2]
                                    || this.posX + this.width / 2 > game.beams[idx][0]
                                    && this.posX + this.width / 2 < game.beams[idx][2])
                                    && (this.posY - this.offsetY
                                            > game.beams[idx][1] - 5
                                            && this.posY - this.offsetY
                                            < game.beams[idx][1] + 5
                                            || this.posY - 3 > game.beams[idx][1] - 5
                                            && this.posY - 3
                                            < game.beams[idx][1] + 5
                                            || this.posY + 5 > game.beams[idx][1] - 5
                                            && this.posY + 5
                                            < game.beams[idx][1] + 5))) {
                        return idx;
                    }
                } else if (game.beams[idx][5] == 0) {
                    // The first check applies only to the beam selected by heldBeamIndex. Its upper
                    // bound is heldBeamEndY instead of the beam's own end in column 3. The reach
                    // is wider on the facing side: 23 px ahead and 16 px behind when facing left,
                    // 13 px behind and 23 px ahead otherwise.
                    if (this.type == 1 && Sprite.heldBeamIndex == idx) {
                        if (this.facingLeft) {
                            if (this.posX - 23 < game.beams[idx][0]
                                    && this.posX + 16 > game.beams[idx][0]
                                    && (this.posY - this.offsetY
                                            > game.beams[idx][1]
                                            && this.posY - this.offsetY
                                            < Sprite.heldBeamEndY
                                            || this.posY + this.height - this.offsetY
                                            > game.beams[idx][1]
                                            && this.posY + this.height - this.offsetY
                                            < Sprite.heldBeamEndY)) {
                                return idx;
                            }
                        } else if (this.posX - 13 < game.beams[idx][0]
                                && this.posX + 23 > game.beams[idx][0]
                                && (this.posY - this.offsetY
                                        > game.beams[idx][1]
                                        && this.posY - this.offsetY
                                        < Sprite.heldBeamEndY
                                        || this.posY + this.height - this.offsetY
                                        > game.beams[idx][1]
                                        && this.posY + this.height - this.offsetY
                                        < Sprite.heldBeamEndY)) {
                            return idx;
                        }
                    }
                    if (this.type == 1
                            && (this.currentState == cathyOverheadWalk
                                    || this.currentState == cathyOverheadIdle)) {
                        if (this.facingLeft) {
                            if (this.posX - 23 < game.beams[idx][0]
                                    && this.posX + 16 > game.beams[idx][0]
                                    && (this.posY - this.offsetY
                                            > game.beams[idx][1]
                                            && this.posY - this.offsetY
                                            < game.beams[idx][3]
                                            || this.posY + this.height - this.offsetY
                                            > game.beams[idx][1]
                                            && this.posY + this.height - this.offsetY
                                            < game.beams[idx][3])) {
                                return idx;
                            }
                        } else if (this.posX - 13 < game.beams[idx][0]
                                && this.posX + 22 > game.beams[idx][0]
                                && (this.posY - this.offsetY
                                        > game.beams[idx][1]
                                        && this.posY - this.offsetY
                                        < game.beams[idx][3]
                                        || this.posY + this.height - this.offsetY
                                        > game.beams[idx][1]
                                        && this.posY + this.height - this.offsetY
                                        < game.beams[idx][3])) {
                            return idx;
                        }
                    }
                    // This fallback holds for any state: the beam's x must lie strictly between
                    // the sprite's edges, with the head or foot inside y1..y3.
                    if (this.posX - this.width / 2 < game.beams[idx][0]
                            && this.posX + this.width / 2 > game.beams[idx][0]
                            && (this.posY - this.offsetY > game.beams[idx][1]
                            && this.posY - this.offsetY < game.beams[idx][3]
                            || this.posY + this.height - this.offsetY > game.beams[idx][1]
                            && this.posY + this.height - this.offsetY < game.beams[idx][3])) {
                        return idx;
                    }
                }
        }

        return -1;
    }

    public int findPlatformUnderfoot() {
        int idx;
        if (game.platforms == null) return -1;
        for (idx = 0; idx < game.platforms.length; idx++)
            if (this.type == 1) {
                // The horizontal reach depends on the pose. The default is x - 5 .. x + 37
                // inclusive. cathyFrontShieldIdle facing left uses x - 10 .. x + 32, cathyFrontShieldIdle facing right
                // uses x + 2 .. x + 44, and cathyOverheadIdle uses x - 7 .. x + 33. The feet must be
                // within 8 px of the entry's y in every case.
                if (this.currentState == cathyFrontShieldIdle) {
                    if (this.facingLeft) {
                        if (this.posX >= game.platforms[idx][0] - 5 - 5
                                && this.posX <= game.platforms[idx][0] + 32 - 5 + 5
                                && this.posY + this.height - this.offsetY > game.platforms[idx][1] - 8
                                && this.posY + this.height - this.offsetY < game.platforms[idx][1] + 8) {
                            if (game.platforms[idx][2] == 1) {
                                this.grabOffset = this.posX - game.platforms[idx][0];
                            }
                            return idx;
                        }
                    } else if (this.posX >= game.platforms[idx][0] + 7 - 5
                            && this.posX <= game.platforms[idx][0] + 32 + 7 + 5
                            && this.posY + this.height - this.offsetY > game.platforms[idx][1] - 8
                            && this.posY + this.height - this.offsetY < game.platforms[idx][1] + 8) {
                        if (game.platforms[idx][2] == 1) {
                            this.grabOffset = this.posX - game.platforms[idx][0];
                        }
                        return idx;
                    }
                } else if (this.currentState == cathyOverheadIdle) {
                    if (this.posX >= game.platforms[idx][0] - 2 - 5
                            && this.posX <= game.platforms[idx][0] + 28 + 5
                            && this.posY + this.height - this.offsetY > game.platforms[idx][1] - 8
                            && this.posY + this.height - this.offsetY < game.platforms[idx][1] + 8) {
                        if (game.platforms[idx][2] == 1) {
                            this.grabOffset = this.posX - game.platforms[idx][0];
                        }
                        return idx;
                    }
                } else if (this.posX >= game.platforms[idx][0] - 5
                        && this.posX <= game.platforms[idx][0] + 32 + 5
                        && this.posY + this.height - this.offsetY > game.platforms[idx][1] - 8
                        && this.posY + this.height - this.offsetY < game.platforms[idx][1] + 8) {
                    if (game.platforms[idx][2] == 1) {
                        this.grabOffset = this.posX - game.platforms[idx][0];
                    }
                    return idx;
                }
            } else if (this.posX >= game.platforms[idx][0] - 5
                    && this.posX <= game.platforms[idx][0] + 32 + 5
                    && this.posY + this.height - this.offsetY > game.platforms[idx][1] - 8
                    && this.posY + this.height - this.offsetY < game.platforms[idx][1] + 8) {
                if (game.platforms[idx][2] == 1) {
                    this.grabOffset = this.posX - game.platforms[idx][0];
                }
                return idx;
            }

        this.grabOffset = 100;
        return -1;
    }

    public int findLockInReach() {
        int idx;
        if (game.locks == null) return -1;
        for (idx = 0; idx < game.locks.length; idx++)
            if (game.locks[idx][3] == 0 && this.posX > game.locks[idx][0]
                    && this.posX < game.locks[idx][0] + game.lockWidth
                    && this.posY - this.offsetY > game.locks[idx][1] - 20
                    && this.posY - this.offsetY < game.locks[idx][1] + game.lockHeight) {
                return idx;
            }

        return -1;
    }

    public int findHazardInReach() {
        int idx;
        if (game.hazards == null) return -1;
        for (idx = 0; idx < game.hazards.length; idx++)
            if (game.hazards[idx][2] == 0 && game.hazards[idx][0] + 5 > this.posX - 15
                    && game.hazards[idx][0] + 5 < this.posX + 15
                    && game.hazards[idx][1] > this.posY - this.offsetY
                    && game.hazards[idx][1] < this.posY + this.height - this.offsetY) {
                return idx;
            }

        return -1;
    }

    public int findTouchedPickup() {
        int idx;
        if (game.pickups == null) return -1;
        int range = 10;
        // Only pickups with column 3 equal to 1 count. The first four probes put sprite points at
        // ±10 px, at head and feet, inside the cell. The last four put cell corners inside the
        // sprite's 20 px wide strip, which catches a cell smaller than the sprite.
        for (idx = 0; idx < game.pickups.length; idx++)
            if (game.pickups[idx][3] == 1) {
                if (this.posX - range > game.pickups[idx][0]
                        && this.posX - range < game.pickups[idx][0] + game.pickupWidth
                        && this.posY - this.offsetY > game.pickups[idx][1]
                        && this.posY - this.offsetY < game.pickups[idx][1] + game.pickupHeight) {
                    return idx;
                }
                if (this.posX + range > game.pickups[idx][0]
                        && this.posX + range < game.pickups[idx][0] + game.pickupWidth
                        && this.posY - this.offsetY > game.pickups[idx][1]
                        && this.posY - this.offsetY < game.pickups[idx][1] + game.pickupHeight) {
                    return idx;
                }
                if (this.posX - range > game.pickups[idx][0]
                        && this.posX - range < game.pickups[idx][0] + game.pickupWidth
                        && this.posY + this.height - this.offsetY > game.pickups[idx][1]
                        && this.posY + this.height - this.offsetY < game.pickups[idx][1] + game.pickupHeight) {
                    return idx;
                }
                if (this.posX + range > game.pickups[idx][0]
                        && this.posX + range < game.pickups[idx][0] + game.pickupWidth
                        && this.posY + this.height - this.offsetY > game.pickups[idx][1]
                        && this.posY + this.height - this.offsetY < game.pickups[idx][1] + game.pickupHeight) {
                    return idx;
                }
                if (game.pickups[idx][0] > this.posX - range
                        && game.pickups[idx][0] < this.posX + range
                        && game.pickups[idx][1] > this.posY - this.offsetY
                        && game.pickups[idx][1] < this.posY - this.offsetY + this.height) {
                    return idx;
                }
                if (game.pickups[idx][0] + game.pickupWidth > this.posX - range
                        && game.pickups[idx][0] + game.pickupWidth < this.posX + range
                        && game.pickups[idx][1] > this.posY - this.offsetY
                        && game.pickups[idx][1] < this.posY - this.offsetY + this.height) {
                    return idx;
                }
                if (game.pickups[idx][0] > this.posX - range
                        && game.pickups[idx][0] < this.posX + range
                        && game.pickups[idx][1] + game.pickupHeight > this.posY - this.offsetY
                        && game.pickups[idx][1] + game.pickupHeight < this.posY - this.offsetY + this.height) {
                    return idx;
                }
                if (game.pickups[idx][0] + game.pickupWidth > this.posX - range
                        && game.pickups[idx][0] + game.pickupWidth < this.posX + range
                        && game.pickups[idx][1] + game.pickupHeight > this.posY - this.offsetY
                        && game.pickups[idx][1] + game.pickupHeight < this.posY - this.offsetY + this.height) {
                    return idx;
                }
            }

        return -1;
    }

    public boolean isInUpdraft() {
        int idx;
        if (game.updrafts == null) return false;
        for (idx = 0; idx < game.updrafts.length; idx++)
            if (game.updrafts[idx][4] == 1
                    && this.posX >= game.updrafts[idx][0]
                    && this.posX <= game.updrafts[idx][0] + game.updrafts[idx][2] * Camera.tileWidth
                    && (this.posY - this.offsetY > game.updrafts[idx][1]
                    && this.posY - this.offsetY < game.updrafts[idx][1] + game.updrafts[idx][3] * Camera.tileHeight
                    || this.posY - this.offsetY + this.height > game.updrafts[idx][1]
                    && this.posY - this.offsetY + this.height < game.updrafts[idx][1] + game.updrafts[idx][3] * Camera.tileHeight)) {
                return true;
            }

        return false;
    }

    /**
     * Returns the index of the first door at this sprite's feet, or -1 if there are
     * no doors or none match. The feet line is posY + height - offsetY. It must lie strictly
     * within 10 of the door's y, and posX must lie strictly inside the 32-wide span from the
     * door's x.
     */
    public int findDoorUnderfoot() {
        if (game.doors == null) {
            return -1;
        }
        for (int i = 0; i < game.doors.length; i++) {
            if ((posX > game.doors[i][0]) && (posX < game.doors[i][0] + 32) && (((posY + height) - offsetY) > game.doors[i][1] - 10) && (((posY + height) - offsetY) < game.doors[i][1] + 10)) {
                // On level 10, door 2 is ignored while blocks[1][5] is positive, and later
                // doors are still checked.
                if ((i == 2) && (game.getLevel() == 10) && (game.blocks[1][5] > 0)) {
                    continue;
                }
                return i;
            }
        }
        return -1;
    }

    /**
     * Runs only while canFire is set. If there is no active unit, canFire stays set, so the hand-off
     * is retried on the next call. After a hand-off, canFire is cleared and justFired is set, so it
     * happens once per canFire flag.
     */
    public void fireShot() {
        if (this.canFire == false) {
            return;
        }
        Sprite shot = game.getFreeShot();
        if (shot != null) {
            if (this.type == 7) {
                shot.setType((byte) 6);
            } else {
                shot.setType(STATE_ATTACK);
            }
            shot.facingLeft = this.facingLeft;
            // This is checked after setType, so it sees whatever type setType left. A unit of
            // type 6 always faces left, whatever this sprite faces.
            if (shot.type == 6) {
                shot.facingLeft = true;
            }
            // The unit is placed relative to this sprite by this sprite's type. The x offset is
            // mirrored by facing, and type 7 centres it with no x offset. Any other type leaves
            // the unit where it was.
            if (this.type == 5) {
                if (this.facingLeft) {
                    shot.setPosition(this.posX - 13, this.posY - 20);
                } else {
                    shot.setPosition(this.posX + 13, this.posY - 20);
                }
            } else if (this.type == 2) {
                if (this.facingLeft) {
                    shot.setPosition(this.posX - 15, this.posY - 14);
                } else {
                    shot.setPosition(this.posX + 15, this.posY - 14);
                }
            } else if (this.type == 3) {
                if (this.facingLeft) {
                    shot.setPosition(this.posX - 14, this.posY - 17);
                } else {
                    shot.setPosition(this.posX + 14, this.posY - 17);
                }
            } else if (this.type == 7) {
                if (this.facingLeft) {
                    shot.setPosition(this.posX, this.posY - 24);
                } else {
                    shot.setPosition(this.posX, this.posY - 24);
                }
            }
            shot.owner = this;
            this.canFire = false;
            this.justFired = true;
            if ((shot.posX > Camera.cameraX && shot.posX < Camera.cameraX + Camera.viewWidth) && (shot.posY > Camera.cameraY && shot.posY < Camera.cameraY + Camera.viewHeight)) {
                shot.inCamera = true;
            } else {
                shot.inCamera = false;
            }
        }
    }

    /**
     * True if an active, visible player of type 0, 1 or 2 is within 50 px vertically and within
     * rangeMax px on the side this sprite faces. Both range ends are inclusive, so a player at the
     * same posX counts for either facing.
     */
    public boolean isPlayerAhead() {
        for (int i = 0; i < game.players.length; i++) {
            Sprite p = game.players[i];

            if (p.active && p.visible && (p.type == 0 || p.type == 1 || p.type == 2)) {
                if (((Math.abs(this.posY - p.posY) < 50) && ((this.facingLeft && (p.posX >= this.posX - Sprite.rangeMax) && (p.posX <= this.posX)) || (!this.facingLeft && (p.posX >= this.posX) && (p.posX <= this.posX + Sprite.rangeMax))))) {
                    return true;
                }
            }
        }
        return false;
    }

    public void drawAlice(Graphics g) {
        // While highlightTimer runs, every frame whose timer is a multiple of 3 is skipped, so the
        // body blinks. Because this returns before drawSmokeEffects, the effect frame counters are
        // frozen on those frames too.
        if ((activeCharacter == 0) && (game.highlightTimer > 0) && (game.highlightTimer % 3 == 0)) {
            return;
        }
        int x = (posX - Camera.cameraX - offsetX) + aliceFrameOffsets[currentState[frameIndex]][0];
        int y = (posY - Camera.cameraY - offsetY) + aliceFrameOffsets[currentState[frameIndex]][1];
        if (((x + width < 0) || (x > Camera.viewWidth)) && ((y + height < 0 || (y > Camera.viewHeight)))) {
            return;
        }
        if (beamDeath) {
            drawSpinner(g);
            return;
        }
        // doorWipeStep is used as an index into aliceDoorRects and aliceWinkRects. It comes from tick
        // directly or as 6 - tick, so tick must stay between 0 and 6 here. The overlay image uses
        // the same offsets for source and destination, so it must share the body's layout.
        if (currentState == aliceDoorEnter) {
            if (enteringExit) {
                doorWipeStep = tick;
            } else {
                doorWipeStep = 6 - tick;
            }
            if (facingLeft) {
                game.drawRegion(g, image, x + aliceDoorRects[doorWipeStep][0], y + aliceDoorRects[doorWipeStep][1], bodyRects[currentState[frameIndex]][0] + aliceDoorRects[doorWipeStep][0], bodyRects[currentState[frameIndex]][1] + aliceDoorRects[doorWipeStep][1],
                        aliceDoorRects[doorWipeStep][2], aliceDoorRects[doorWipeStep][3], 20, game.flipMode);
                game.drawRegion(g, game.aliceWinkImage, x + aliceWinkRects[doorWipeStep][0], y + aliceWinkRects[doorWipeStep][1], aliceWinkRects[doorWipeStep][0], aliceWinkRects[doorWipeStep][1], aliceWinkRects[doorWipeStep][2],
                        aliceWinkRects[doorWipeStep][3], 20, game.flipMode);
            } else {
                game.drawRegion(g, image, x + aliceDoorRects[doorWipeStep][0], y + aliceDoorRects[doorWipeStep][1], bodyRects[currentState[frameIndex]][0] + aliceDoorRects[doorWipeStep][0], bodyRects[currentState[frameIndex]][1] + aliceDoorRects[doorWipeStep][1],
                        aliceDoorRects[doorWipeStep][2], aliceDoorRects[doorWipeStep][3], 20, 0);
                game.drawRegion(g, game.aliceWinkImage, x + aliceWinkRects[doorWipeStep][0], y + aliceWinkRects[doorWipeStep][1], aliceWinkRects[doorWipeStep][0], aliceWinkRects[doorWipeStep][1], aliceWinkRects[doorWipeStep][2],
                        aliceWinkRects[doorWipeStep][3], 20, 0);
            }
            return;
        }
        // 受伤时隔帧闪烁
        if ((currentState == aliceHurt) && (tick % 2 != 0)) {
            return;
        }
        if (currentState == aliceDie && (tick >= 4)) {
            drawDeathBurst(g);
            return;
        }
        if (facingLeft) {
            switch (currentState[frameIndex]) {
                case 6:
                    x += 3;
                    break;
                case 7:
                    x += 1;
                    break;
                case 8:
                    x += 5;
                    break;
                case 9:
                    x += 8;
                    break;
                case 10:
                    x += 4;
                    break;
                case 11:
                    x += 3;
                    break;
                case 12:
                    x += 5;
                    break;
                case 13:
                    x += 8;
                    break;
                case 18:
                    x += 6;
                    break;
                case 19:
                    x += 4;
                    break;
                case 20:
                    x += 5;
                    break;
                case 21:
                    x += 5;
                    break;
            }
            game.drawRegion(g, image, x, y, bodyRects[currentState[frameIndex]][0], bodyRects[currentState[frameIndex]][1],
                    bodyRects[currentState[frameIndex]][2], bodyRects[currentState[frameIndex]][3], 20, game.flipMode);
        } else {
            switch (currentState[frameIndex]) {
                case 18:
                    x -= 7;
                    break;
                case 19:
                    x -= 7;
                    break;
                case 20:
                    x -= 9;
                    break;
                case 21:
                    x -= 9;
                    break;

            }
            game.drawRegion(g, image, x, y, bodyRects[currentState[frameIndex]][0], bodyRects[currentState[frameIndex]][1],
                    bodyRects[currentState[frameIndex]][2], bodyRects[currentState[frameIndex]][3], 20, 0);
        }
        drawSmokeEffects(g);
    }

    public void drawAliceIntro(Graphics g) {
        if (tick > 53) {
            game.initEntities();
            GameCanvas.introScene = 1;
            return;
        }
        if (game.mushroomShown) {
            game.drawRegion(g, game.fungusImage, game.mushroomX, game.mushroomY, 0, 0, game.fungusImage.getWidth(), game.fungusImage.getHeight(), 20, 0);
        }
        game.drawRegion(g, game.boxImage, game.boxX, game.boxY, 0, 0, 32, 32, 20, 0);
        drawAlice(g);
        if (tick == 6 || tick == 8) {
            int x = 0, y = 0;
            int flip = 0;          // 翻转模式
            int drawX = 0, drawY = 0;
            if (facingLeft) {
                drawX = this.posX + 8;
                drawY = this.posY - 55; // 特效垂直位置
                x = drawX + 3;
                y = drawY + 2;
                flip = game.flipMode;
            } else {
                drawX = this.posX - 12;
                drawY = this.posY - 55; // 特效垂直位置
                x = drawX + 3;
                y = drawY + 2;
                flip = 0;
            }
            game.drawRegion(g, game.dialogBoxImage, drawX, drawY, 0, 0, game.dialogBoxImage.getWidth(), game.dialogBoxImage.getHeight(), 20, flip);
            game.drawRegion(g, game.exclaimImage, x, y, 0, 0, game.exclaimImage.getWidth(), game.exclaimImage.getHeight(), 20, flip);
        }
        if (tick >= 22 && tick <= 28) {
            int x = 0, y = 0;
            int flip = 0;          // 翻转模式
            int drawX = 0, drawY = 0;
            if (facingLeft) {
                drawX = this.posX + 8;
                drawY = this.posY - 55; // 特效垂直位置
                x = drawX + 3;
                y = drawY + 2;
                flip = game.flipMode;
            } else {
                drawX = this.posX - 12;
                drawY = this.posY - 55; // 特效垂直位置
                x = drawX + 3;
                y = drawY + 2;
                flip = 0;
            }
            switch (tick) {
                case 26:
                    y = y + 1;
                    break;
                case 27:
                    y = y + 2;
                    break;
                case 28:
                    y = y + 3;
                    break;
            }
            game.drawRegion(g, game.dialogBoxImage, drawX, drawY, 0, 0, game.dialogBoxImage.getWidth(), game.dialogBoxImage.getHeight(), 20, flip);
            game.drawRegion(g, game.sweatImage, x, y, 0, 0, game.sweatImage.getWidth(), game.sweatImage.getHeight(), 20, flip);
        }
        // 两侧黑幕向中间收拢
        if (tick >= 43 && tick <= 53) {
            int width = (tick - 42) * 8;
            int height = 114;
            g.setColor(0);
            g.fillRect(0, game.screenHeight - height, width, height);
            g.fillRect(game.screenWidth - width, game.screenHeight - height, width, height);
        }
    }

    /**
     * Each active effect advances one frame per call, so its speed follows the draw rate. All four
     * share smokeX and smokeY. The value (0, 0) means unset, and the anchor is taken from this
     * sprite on the first frame. When any effect ends it clears the anchor, so an effect still
     * running re-anchors to the current sprite on its next frame.
     */
    public void drawSmokeEffects(Graphics g) {
        if (standSmokeActive) {
            if (smokeX == 0 && smokeY == 0) {
                smokeX = this.posX;
                smokeY = this.posY;
            }

            // 计算屏幕坐标
            int x = smokeX - Camera.cameraX;
            int y = smokeY - Camera.cameraY + 2;

            // 绘制当前帧
            if (facingLeft) {
                game.drawRegion(g, game.standSmokeImage, x + 12, y - standSmokeHeight, 0, standSmokeFrames[standSmokeIndex] * standSmokeHeight, standSmokeWidth, standSmokeHeight, 20, game.flipMode);
            } else {
                game.drawRegion(g, game.standSmokeImage, x - 14 - standSmokeWidth, y - standSmokeHeight, 0, standSmokeFrames[standSmokeIndex] * standSmokeHeight, standSmokeWidth, standSmokeHeight, 20, 0);
            }
            // 更新帧
            if (++standSmokeIndex >= standSmokeFrames.length) {
                standSmokeIndex = 0;
                standSmokeActive = false;
                smokeX = 0; // 重置位置
                smokeY = 0;
            }
        }
        if (rushSmokeActive) {
            if (smokeX == 0 && smokeY == 0) {
                smokeX = this.posX;
                smokeY = this.posY;
            }

            // 计算屏幕坐标
            int x = smokeX - Camera.cameraX;
            int y = smokeY - Camera.cameraY + 2;

            if (facingLeft) {
                game.drawRegion(g, game.rushSmokeImage, x, y - rushSmokeHeight, 0, rushSmokeFrames[rushSmokeIndex] * rushSmokeHeight, rushSmokeWidth, rushSmokeHeight, 20, game.flipMode);
            } else {
                game.drawRegion(g, game.rushSmokeImage, x - 40, y - rushSmokeHeight, 0, rushSmokeFrames[rushSmokeIndex] * rushSmokeHeight, rushSmokeWidth, rushSmokeHeight, 20, 0);
            }

            // 更新帧
            if (++rushSmokeIndex >= rushSmokeFrames.length) {
                rushSmokeIndex = 0;
                rushSmokeActive = false;
                smokeX = 0; // 重置位置
                smokeY = 0;
            }
        }
        if (fallSmokeActive) {
            if (smokeX == 0 && smokeY == 0) {
                smokeX = this.posX;
                smokeY = this.posY;
            }

            // 计算屏幕坐标
            int x = smokeX - Camera.cameraX;
            int y = smokeY - Camera.cameraY + 2;

            if (facingLeft) {
                game.drawRegion(g, game.fallSmokeImage, x - fallSmokeWidth / 2, y - fallSmokeHeight / 2, 0, fallSmokeFrames[fallSmokeIndex] * fallSmokeHeight, fallSmokeWidth, fallSmokeHeight, 20, game.flipMode);
            } else {
                game.drawRegion(g, game.fallSmokeImage, x - fallSmokeWidth / 2, y - fallSmokeHeight / 2, 0, fallSmokeFrames[fallSmokeIndex] * fallSmokeHeight, fallSmokeWidth, fallSmokeHeight, 20, 0);
            }

            // 更新帧
            if (++fallSmokeIndex >= fallSmokeFrames.length) {
                fallSmokeIndex = 0;
                fallSmokeActive = false;
                smokeX = 0; // 重置位置
                smokeY = 0;
            }
        }

        if (jumpSmokeActive) {
            // 首次激活时锁定基准坐标
            if (smokeX == 0 && smokeY == 0) {

                smokeX = this.posX;
                smokeY = this.posY;
            }

            // 计算屏幕坐标
            int drawX = smokeX - Camera.cameraX;
            int drawY = smokeY - Camera.cameraY + 2;

            if (facingLeft) {
                game.drawRegion(g, game.jumpSmokeImage,
                        drawX - jumpSmokeWidth / 2,         // 目标X坐标
                        drawY - jumpSmokeHeight / 2,        // 目标Y坐标
                        0,                             // 源素材X坐标
                        jumpSmokeFrames[jumpSmokeIndex] * jumpSmokeHeight,  // 源素材Y坐标
                        jumpSmokeWidth,                     // 源素材宽度
                        jumpSmokeHeight,                    // 源素材高度
                        20,
                        game.flipMode);                      // 水平翻转
            } else {
                game.drawRegion(g, game.jumpSmokeImage,
                        drawX - jumpSmokeWidth / 2,
                        drawY - jumpSmokeHeight / 2,
                        0,
                        jumpSmokeFrames[jumpSmokeIndex] * jumpSmokeHeight,
                        jumpSmokeWidth,
                        jumpSmokeHeight,
                        20,
                        0);               // 无水平翻转
            }

            // 帧动画状态管理
            if (++jumpSmokeIndex >= jumpSmokeFrames.length) { // 当帧数达到上限时
                jumpSmokeIndex = 0;                      // 重置计数器
                jumpSmokeActive = false;                 // 关闭特效
                smokeX = 0;                           // 重置位置锁定
                smokeY = 0;

            }
        }
    }

    /**
     * owner must be set before this is called. Source row 0 is used when the owner is of type 2,
     * otherwise row 1.
     */
    public void drawShot(Graphics g) {
        int x = (posX - offsetX) - Camera.cameraX;
        int y = (posY - offsetY) - Camera.cameraY;
        if (((x + width < 0) || (x > Camera.viewWidth)) && ((y + height < 0 || (y > Camera.viewHeight)))) {
            return;
        }
        int srcY = owner.type == 2 ? 0 : 1;
        if (facingLeft) {
            game.drawRegion(g, image, x, y, 0, srcY * height, width, height, 20, game.flipMode);
        } else {
            game.drawRegion(g, image, x, y, 0, srcY * height, width, height, 20, 0);
        }
    }

    /**
     * offsetX and offsetY swap roles here: offsetY shifts x and offsetX shifts y. The same
     * verticalShotTransform transform is used for both facings.
     */
    public void drawVerticalShot(Graphics g) {
        int x = (posX - Camera.cameraX) - offsetY;
        int y = (posY - Camera.cameraY) - offsetX;
        if (((x + width < 0) || (x > Camera.viewWidth)) && ((y + height < 0 || (y > Camera.viewHeight)))) {
            return;
        }
        int srcY = owner.type == 2 ? 0 : 1;

        if (facingLeft) {
            game.drawRegion(g, image, x, y, 0, srcY * height, width, height, 20, game.verticalShotTransform);
        } else {
            game.drawRegion(g, image, x, y, 0, srcY * height, width, height, 20, game.verticalShotTransform);
        }
    }

    public void drawCathy(Graphics g) {
        // Same blink as drawAlice, but keyed to activeCharacter 1, so only one of the two bodies blinks
        // at a time.
        if ((activeCharacter == 1) && (game.highlightTimer > 0) && (game.highlightTimer % 3 == 0)) {
            return;
        }
        int x = (posX - Camera.cameraX - offsetX) + cathyFrameOffsets[currentState[frameIndex]][0];
        // Actor frames sit 6 px lower than their cathyFrameOffsets entry.
        int y = (posY - Camera.cameraY - offsetY) + cathyFrameOffsets[currentState[frameIndex]][1] + 6;
        if (((x + width < 0) || (x > Camera.viewWidth)) && ((y + height < 0 || (y > Camera.viewHeight)))) {
            return;
        }
        if (beamDeath) {
            drawSpinner(g);
            return;
        }
        if (currentState == cathyDie && (tick >= 4)) {
            drawDeathBurst(g);
            return;
        }

        // Same two-layer drawing as the aliceDoorEnter case in drawAlice, using cathyDoorRects for the
        // body and cathyWinkRects for the overlay. tick must again stay between 0 and 6.
        if (currentState == cathyDoorEnter) {
            if (enteringExit) {
                doorWipeStep = tick;
            } else {
                doorWipeStep = 6 - tick;
            }
            if (this.facingLeft) {
                game.drawRegion(g, this.image, (x + cathyDoorRects[doorWipeStep][0]), y + cathyDoorRects[doorWipeStep][1], bodyRects[currentState[frameIndex]][0] + cathyDoorRects[doorWipeStep][0], bodyRects[currentState[frameIndex]][1] + cathyDoorRects[doorWipeStep][1], cathyDoorRects[doorWipeStep][2], cathyDoorRects[doorWipeStep][3], 20, game.flipMode);
                game.drawRegion(g, game.cathyWinkImage,
                        (x + cathyWinkRects[doorWipeStep][0]),
                        (y + cathyWinkRects[doorWipeStep][1]),
                        cathyWinkRects[doorWipeStep][0], // 源裁剪左边界
                        cathyWinkRects[doorWipeStep][1], // 源裁剪上边界
                        cathyWinkRects[doorWipeStep][2], // 源裁剪宽度
                        cathyWinkRects[doorWipeStep][3], // 源裁剪高度
                        20,
                        game.flipMode
                );
            } else {
                game.drawRegion(g, this.image, (x + cathyDoorRects[doorWipeStep][0]), y + cathyDoorRects[doorWipeStep][1], bodyRects[currentState[frameIndex]][0] + cathyDoorRects[doorWipeStep][0], bodyRects[currentState[frameIndex]][1] + cathyDoorRects[doorWipeStep][1], cathyDoorRects[doorWipeStep][2], cathyDoorRects[doorWipeStep][3], 20, 0);
                game.drawRegion(g, game.cathyWinkImage,
                        (x + cathyWinkRects[doorWipeStep][0]),
                        (y + cathyWinkRects[doorWipeStep][1]),
                        cathyWinkRects[doorWipeStep][0], // 源裁剪左边界
                        cathyWinkRects[doorWipeStep][1], // 源裁剪上边界
                        cathyWinkRects[doorWipeStep][2], // 源裁剪宽度
                        cathyWinkRects[doorWipeStep][3], // 源裁剪高度
                        20,
                        0
                );
            }
            return;
        }
        if (this.facingLeft) {
            switch (currentState[frameIndex]) {
                case 4:
                    x += 4;
                    break;
                case 5:
                    x += 3;
                    break;
                case 19:
                    x += 2;
                    break;
                case 20:
                    x += 2;
                    break;
                case 21:
                    x += 7;
                    break;
                case 22:
                    x += 0;
                    break;
            }
            game.drawRegion(g, this.image, x, y, bodyRects[currentState[frameIndex]][0], bodyRects[currentState[frameIndex]][1],
                    bodyRects[currentState[frameIndex]][2], bodyRects[currentState[frameIndex]][3], 20, game.flipMode);
        } else {
            switch (currentState[frameIndex]) {
                case 13:
                    x -= 6;
                    break;
                case 14:
                    x -= 6;
                    break;
                case 15:
                    x -= 6;
                    break;
            }
            game.drawRegion(g, this.image, x, y, bodyRects[currentState[frameIndex]][0], bodyRects[currentState[frameIndex]][1],
                    bodyRects[currentState[frameIndex]][2], bodyRects[currentState[frameIndex]][3], 20, 0);
        }
        if (currentState == cathyFrontShieldWalk || currentState == cathyFrontShieldIdle || currentState == cathyOverheadWalk || currentState == cathyOverheadIdle || currentState == cathyOverheadFall) {
            drawShieldOverlay(g);
        }
    }

    public void drawCathyIntro(Graphics g) {
        if (tick > 50) {
            GameCanvas.introScene = 0;
            return;
        }
        switch (type) {
            case 1:
                drawCathy(g);
                if ((tick == 5) || (tick == 7) || (tick == 14)) {
                    drawShieldOverlay(g);
                }
                if (tick == 9 || (tick >= 19 && tick <= 26)) {
                    // 参数定义
                    int x, y;

                    int drawX = 0, drawY = 0;
                    int flip = 0;          // 翻转模式
                    // 确定图像方向和坐标偏移
                    if (facingLeft) {
                        // 向左
                        drawX = this.posX + 8;
                        drawY = this.posY - 55; // 特效垂直位置
                        x = drawX + 5;
                        y = drawY + 2;
                        flip = game.flipMode;
                    } else {
                        // 向右
                        drawX = this.posX - 12;
                        drawY = this.posY - 55; // 特效垂直位置
                        x = drawX + 5;
                        y = drawY + 2;
                        flip = 0;
                    }

                    switch (tick) {
                        case 20:
                            x = x + 2;
                            break;
                        case 21:
                            x = x - 1;
                            break;
                        case 22:
                            x = x + 1;
                            break;
                        case 23:
                            x = x - 2;
                            break;
                        case 24:
                            x = x + 1;
                            break;
                        case 25:
                            x = x - 1;
                            break;
                    }
                    // 绘制背景对话框

                    game.drawRegion(g, game.dialogBoxImage, drawX, drawY, 0, 0, game.dialogBoxImage.getWidth(), game.dialogBoxImage.getHeight(), 20, flip);

                    // 绘制图像
                    game.drawRegion(g, game.plaintImage, x, y, 0, 0, game.plaintImage.getWidth(), game.plaintImage.getHeight(), 20, flip);
                }
                if (tick >= 27 && tick <= 33) {
                    // 参数定义
                    int x, y;

                    int drawX = 0, drawY = 0;
                    int flip = 0;          // 翻转模式

                    // 确定图像方向和坐标偏移
                    if (facingLeft) {
                        // 向左
                        drawX = this.posX + 8;
                        drawY = this.posY - 55; // 特效垂直位置
                        x = drawX + 3;
                        y = drawY + 2;
                        flip = game.flipMode;
                    } else {
                        // 向右
                        drawX = this.posX - 12;
                        drawY = this.posY - 55; // 特效垂直位置
                        x = drawX + 3;
                        y = drawY + 2;
                        flip = 0;
                    }

                    switch (tick) {
                        case 31:
                            y = y + 1;
                            break;
                        case 32:
                            y = y + 2;
                            break;
                        case 33:
                            y = y + 3;
                            break;
                    }
                    // 绘制背景对话框

                    game.drawRegion(g, game.dialogBoxImage, drawX, drawY, 0, 0, game.dialogBoxImage.getWidth(), game.dialogBoxImage.getHeight(), 20, flip);

                    // 绘制图像
                    game.drawRegion(g, game.sweatImage, x, y, 0, 0, game.sweatImage.getWidth(), game.sweatImage.getHeight(), 20, flip);
                }
                break;
            case 4:
                if (visible) {
                    drawShot(g);
                }
                break;
            // Type 5 draws the turret and type 6 nothing. The curtain below closes for every type.
            case 5:
                drawTurret(g);
                break;
            case 6:
                break;
        }
        // 两侧黑幕向中间收拢
        if (tick >= 40 && tick <= 50) {
            int length = (tick - 39) * 8;
            int height = 114;
            g.setColor(0);
            g.fillRect(0, game.screenHeight - height, length, height);
            g.fillRect(game.screenWidth - length, game.screenHeight - height, length, height);
        }
    }

    public void drawDeathBurst(Graphics g) {
        int x = (posX - Camera.cameraX - offsetX) + aliceFrameOffsets[currentState[frameIndex]][0];
        int y = (posY - Camera.cameraY - offsetY) + aliceFrameOffsets[currentState[frameIndex]][1];
        if (((x + width < 0) || (x > Camera.viewWidth)) && ((y + height < 0 || (y > Camera.viewHeight)))) {
            return;
        }
        particleSet = tick - 4;
        int centerX, centerY;

        // Both facings use the same centre. Only types 1 and 2 nudge it, by 2 px left or right
        // and 5 px down.
        if (facingLeft) {
            centerX = x + 12;
            centerY = y + 10;
        } else {
            centerX = x + 12;
            centerY = y + 10;
        }
        if (this.type == 1) {
            centerX = centerX - 2;
            centerY = centerY + 5;
        } else if (this.type == 2) {
            centerX = centerX + 2;
            centerY = centerY + 5;
        }
        for (int i = 0; i < particleRects[particleSet].length; i++) {
            g.setClip(0, 0, game.screenWidth, game.screenHeight);
            g.setColor(16777215);
            g.fillRect(centerX + particleRects[particleSet][i][0], centerY + particleRects[particleSet][i][1], particleRects[particleSet][i][2], particleRects[particleSet][i][3]);
        }
    }

    public void drawSpinner(Graphics g) {
        int x = posX - Camera.cameraX - offsetX;
        int y = posY - Camera.cameraY - offsetY;
        if (facingLeft) {
            game.drawRegion(g, game.spinnerImage, x, y, spinnerRects[spinnerFrames[spinnerIndex]][0], spinnerRects[spinnerFrames[spinnerIndex]][1], spinnerRects[spinnerFrames[spinnerIndex]][2], spinnerRects[spinnerFrames[spinnerIndex]][3], 20, game.flipMode);
        } else {
            game.drawRegion(g, game.spinnerImage, x, y, spinnerRects[spinnerFrames[spinnerIndex]][0], spinnerRects[spinnerFrames[spinnerIndex]][1], spinnerRects[spinnerFrames[spinnerIndex]][2], spinnerRects[spinnerFrames[spinnerIndex]][3], 20, 0);
        }
        spinnerIndex = ++spinnerIndex % spinnerFrames.length;
    }

    public void drawEnemy(Graphics g) {
        int x = (posX - Camera.cameraX - offsetX) + enemyFrameOffsets[currentState[frameIndex]][0];
        int y = (posY - Camera.cameraY - offsetY) + enemyFrameOffsets[currentState[frameIndex]][1];

        // Like drawAlice, this skips drawing only when the sprite is out of view on both axes.
        if (((x + width < 0) || (x > Camera.viewWidth)) && ((y + height < 0) || (y > Camera.viewHeight))) {
            return;
        }
        // From tick 12 the death animation is replaced by the flash effect.
        if (currentState == enemyDie) {
            if (tick >= 12) {
                drawDeathFlash(g);
                return;
            }
        }
        if (this.facingLeft) {
            switch (currentState[frameIndex]) {
                case 8:
                    x -= 30;
                    break;
                case 16:
                    x -= 30;
                    break;
                case 17:
                    x -= 30;
                    break;
                case 18:
                    x -= 30;
                    break;
            }
            game.drawRegion(g, image, x, y, bodyRects[currentState[frameIndex]][0], bodyRects[currentState[frameIndex]][1],
                    bodyRects[currentState[frameIndex]][2], bodyRects[currentState[frameIndex]][3], 20, game.flipMode);
        } else {
            game.drawRegion(g, image, x, y, bodyRects[currentState[frameIndex]][0], bodyRects[currentState[frameIndex]][1],
                    bodyRects[currentState[frameIndex]][2], bodyRects[currentState[frameIndex]][3], 20, 0);
        }
    }

  
  public void drawEnemyIntro(Graphics g) {
    if (this.tick > 75) {
      GameCanvas.introScene = 3;
      return;
    } 
    drawEnemy(g);
    if (this.tick >= 60 && this.tick <= 64) {
      int i = 0;
      int j = 0;
      int k = 0;
      int m = 0;
      int n = 0;
      if (this.facingLeft) {
        j = this.posX + 8;
        k = this.posY - 55;
        m = j + 3;
        n = k + 2;
        i = game.flipMode;
      } else {
        j = this.posX - 12;
        k = this.posY - 55;
        m = j + 3;
        n = k + 2;
      } 
      game.drawRegion(g, game.dialogBoxImage, j, k, 0, 0, game.dialogBoxImage.getWidth(), game.dialogBoxImage.getHeight(), 20, i);
      game.drawRegion(g, game.sweatImage, m, n, 0, 0, game.sweatImage.getWidth(), game.sweatImage.getHeight(), 20, i);
    } 
    // closing curtains from both screen edges
    if (this.tick >= 65 && this.tick <= 75) {
      int i = (this.tick - 64) * 8;
      int j = 114;
      g.setColor(0);
      g.fillRect(0, game.screenHeight - j, i, j);
      g.fillRect(game.screenWidth - i, game.screenHeight - j, i, j);
    } 
  }

  
  public void drawDeathFlash(Graphics g) {
    // `flashFrame` becomes `tick` minus 12, so this is only valid while `tick` is from 12 up to 11
    // plus the length of `deathFlashRects`. At tick 12 it draws `deathFlashRects[0]`.
    int i = this.posX - Camera.cameraX - this.offsetX + (enemyFrameOffsets[this.currentState[this.frameIndex]])[0];
    int j = this.posY - Camera.cameraY - this.offsetY + (enemyFrameOffsets[this.currentState[this.frameIndex]])[1];
    if ((i + this.width < 0 || i > Camera.viewWidth) && (j + this.height < 0 || j > Camera.viewHeight))
      return; 
    this.flashFrame = this.tick - 12;
    int k = 0;
    int m = 0;
    if (this.facingLeft) {
      k = i - 8;
      m = j + 16;
    } else {
      k = i + 28;
      m = j + 16;
    } 
    for (int n = 0; n < (deathFlashRects[this.flashFrame]).length; n++) {
      g.setClip(0, 0, game.screenWidth, game.screenHeight);
      g.setColor(16777215);
      g.fillRect(k + (deathFlashRects[this.flashFrame])[n][0], m + (deathFlashRects[this.flashFrame])[n][1], (deathFlashRects[this.flashFrame])[n][2], (deathFlashRects[this.flashFrame])[n][3]);
    } 
  }

  
  /**
   * Plays up to four independent one-shot effects from the explode strip, advancing each one frame
   * per call. A flag clears itself and its frame index returns to 0 after the last frame.
   * `startImpactEffect` sets the anchors.
   */
  public static void drawImpactEffects(Graphics g) {
    int i = 0;
    int j = 0;
    int k = 0;
    int m = 0;
    if (dustActive) {
      i = dustX - Camera.cameraX;
      j = dustY - Camera.cameraY;
      if (dustFacingLeft) {
        // The source x is the frame number times `explodeFrameWidth`, so frame 3 with its 11 px
        // width reads from x 33. The top is `explodeFrameHeight` minus 8 above the anchor, so the
        // bottom edge lands 8 px below it.
        game.drawRegion(g, game.explodeImage, i, j - (explodeFrameHeight - 8), dustFrames[dustIndex] * explodeFrameWidth, 0, explodeFrameWidth, explodeFrameHeight, 20, game.flipMode);
      } else {
        game.drawRegion(g, game.explodeImage, i - explodeFrameWidth, j - (explodeFrameHeight - 8), dustFrames[dustIndex] * explodeFrameWidth, 0, explodeFrameWidth, explodeFrameHeight, 20, 0);
      } 
      if (++dustIndex >= dustFrames.length) {
        dustActive = false;
        dustIndex = 0;
      } 
    } 
    if (impactActive) {
      k = impactX - Camera.cameraX;
      m = impactY - Camera.cameraY;
      if (impactFacingLeft) {
        game.drawRegion(g, game.explodeImage, k, m - (explodeFrameHeight - 11), impactFrames[impactIndex] * explodeFrameWidth, 0, explodeFrameWidth, explodeFrameHeight, 20, game.flipMode);
      } else {
        game.drawRegion(g, game.explodeImage, k - explodeFrameWidth, m - (explodeFrameHeight - 11), impactFrames[impactIndex] * explodeFrameWidth, 0, explodeFrameWidth, explodeFrameHeight, 20, 0);
      } 
      if (++impactIndex >= impactFrames.length) {
        impactActive = false;
        impactIndex = 0;
      } 
    } 
    if (shieldSparkActive) {
      k = shieldSparkX - Camera.cameraX;
      m = shieldSparkY - Camera.cameraY;
      if (shieldSparkFacingLeft) {
        game.drawRegion(g, game.explodeImage, k, m - (explodeFrameHeight - 11), impactFrames[shieldSparkIndex] * explodeFrameWidth, 0, explodeFrameWidth, explodeFrameHeight, 20, game.flipMode);
      } else {
        game.drawRegion(g, game.explodeImage, k - explodeFrameWidth, m - (explodeFrameHeight - 11), impactFrames[shieldSparkIndex] * explodeFrameWidth, 0, explodeFrameWidth, explodeFrameHeight, 20, 0);
      } 
      if (++shieldSparkIndex >= impactFrames.length) {
        shieldSparkActive = false;
        shieldSparkIndex = 0;
      } 
    } 
    if (ceilingImpactActive) {
      k = ceilingImpactX - Camera.cameraX;
      m = ceilingImpactY - Camera.cameraY;
      if (ceilingImpactFacingLeft) {
        game.drawRegion(g, game.explodeImage, k - 11, m, impactFrames[ceilingImpactIndex] * explodeFrameWidth, 0, explodeFrameWidth, explodeFrameHeight, 20, game.ceilingImpactTransform);
      } else {
        game.drawRegion(g, game.explodeImage, k - 11, m, impactFrames[ceilingImpactIndex] * explodeFrameWidth, 0, explodeFrameWidth, explodeFrameHeight, 20, game.ceilingImpactTransform);
      } 
      if (++ceilingImpactIndex >= impactFrames.length) {
        ceilingImpactActive = false;
        ceilingImpactIndex = 0;
      } 
    } 
  }

  
  public void drawTurret(Graphics g) {
    int i = this.posX - this.offsetX - Camera.cameraX;
    int j = this.posY - this.offsetY - Camera.cameraY;
    if ((i + this.width < 0 || i > Camera.viewWidth) && (j + this.height < 0 || j > Camera.viewHeight))
      return; 
    int k = 0;
    if (!this.facingLeft)
      k = game.flipMode; 
    // `justFired` is cleared as soon as it is used, so the firing part layout shows for one draw
    // only and then reverts.
    if (this.justFired) {
      this.justFired = false;
      if (this.facingLeft) {
        // `turretPartRects` is indexed in parallel with the offset table, so it must have at least as many
        // rows as whichever table is used.
        for (int m = 0; m < this.turretFiringOffsetsLeft.length; m++)
          game.drawRegion(g, this.image, i + (this.turretFiringOffsetsLeft[m])[0], j + (this.turretFiringOffsetsLeft[m])[1], (this.turretPartRects[m])[0], (this.turretPartRects[m])[1], (this.turretPartRects[m])[2], (this.turretPartRects[m])[3], 20, k); 
      } else {
        for (int m = 0; m < this.turretFiringOffsetsRight.length; m++)
          game.drawRegion(g, this.image, i + (this.turretFiringOffsetsRight[m])[0], j + (this.turretFiringOffsetsRight[m])[1], (this.turretPartRects[m])[0], (this.turretPartRects[m])[1], (this.turretPartRects[m])[2], (this.turretPartRects[m])[3], 20, k); 
      } 
    } else if (this.facingLeft) {
      for (int m = 0; m < turretOffsetsLeft.length; m++)
        game.drawRegion(g, this.image, i + (turretOffsetsLeft[m])[0], j + (turretOffsetsLeft[m])[1], (this.turretPartRects[m])[0], (this.turretPartRects[m])[1], (this.turretPartRects[m])[2], (this.turretPartRects[m])[3], 20, k); 
    } else {
      for (int m = 0; m < turretOffsetsRight.length; m++)
        game.drawRegion(g, this.image, i + (turretOffsetsRight[m])[0], j + (turretOffsetsRight[m])[1], (this.turretPartRects[m])[0], (this.turretPartRects[m])[1], (this.turretPartRects[m])[2], (this.turretPartRects[m])[3], 20, k); 
    } 
  }

  
  public void drawLargeProp(Graphics g) {
    int i = this.posX - Camera.cameraX - this.offsetX;
    int j = this.posY - Camera.cameraY - this.offsetY;
    if ((i + this.width < 0 || i > Camera.viewWidth) && (j + this.height < 0 || j > Camera.viewHeight))
      return; 
    if (this.facingLeft) {
      game.drawRegion(g, this.image, i, j, 0, 0, this.image.getWidth(), this.image.getHeight(), 20, 0);
      game.drawRegion(g, this.image, i + this.image.getWidth(), j, 0, 0, this.image.getWidth(), this.image.getHeight(), 20, game.flipMode);
    } else {
      game.drawRegion(g, this.image, i, j, 0, 0, this.image.getWidth(), this.image.getHeight(), 20, 0);
      game.drawRegion(g, this.image, i + this.image.getWidth(), j, 0, 0, this.image.getWidth(), this.image.getHeight(), 20, game.flipMode);
    } 
  }

  
  public void drawJane(Graphics g) {
    // blink while hit
    if (activeCharacter == 2 && game.highlightTimer > 0 && game.highlightTimer % 3 == 0)
      return; 
    int i = this.posX - Camera.cameraX - this.offsetX + (janeFrameOffsets[this.currentState[this.frameIndex]])[0];
    int j = this.posY - Camera.cameraY - this.offsetY + (janeFrameOffsets[this.currentState[this.frameIndex]])[1];
    if ((i + this.width < 0 || i > Camera.viewWidth) && (j + this.height < 0 || j > Camera.viewHeight))
      return; 
    if (this.beamDeath) {
      drawSpinner(g);
      return;
    } 
    if (this.currentState == janeDie && this.tick >= 4) {
      drawDeathBurst(g);
      return;
    } 
    if (this.currentState == janeDoorEnter) {
      if (this.enteringExit) {
        // `doorWipeStep` is derived from `tick` here, so `tick` must stay within 0 to 6 to index
        // `janeDoorRects` and `janeWinkRects`.
        this.doorWipeStep = this.tick;
      } else {
        this.doorWipeStep = 6 - this.tick;
      } 
      if (this.facingLeft) {
        game.drawRegion(g, this.image, i + (janeDoorRects[this.doorWipeStep])[0], j + (janeDoorRects[this.doorWipeStep])[1], (this.bodyRects[this.currentState[this.frameIndex]])[0] + (janeDoorRects[this.doorWipeStep])[0], (this.bodyRects[this.currentState[this.frameIndex]])[1] + (janeDoorRects[this.doorWipeStep])[1], (janeDoorRects[this.doorWipeStep])[2], (janeDoorRects[this.doorWipeStep])[3], 20, game.flipMode);
        game.drawRegion(g, game.janeWinkImage, i + (janeWinkRects[this.doorWipeStep])[0], j + (janeWinkRects[this.doorWipeStep])[1], (janeWinkRects[this.doorWipeStep])[0], (janeWinkRects[this.doorWipeStep])[1], (janeWinkRects[this.doorWipeStep])[2], (janeWinkRects[this.doorWipeStep])[3], 20, game.flipMode);
      } else {
        game.drawRegion(g, this.image, i + (janeDoorRects[this.doorWipeStep])[0], j + (janeDoorRects[this.doorWipeStep])[1], (this.bodyRects[this.currentState[this.frameIndex]])[0] + (janeDoorRects[this.doorWipeStep])[0], (this.bodyRects[this.currentState[this.frameIndex]])[1] + (janeDoorRects[this.doorWipeStep])[1], (janeDoorRects[this.doorWipeStep])[2], (janeDoorRects[this.doorWipeStep])[3], 20, 0);
        game.drawRegion(g, game.janeWinkImage, i + (janeWinkRects[this.doorWipeStep])[0], j + (janeWinkRects[this.doorWipeStep])[1], (janeWinkRects[this.doorWipeStep])[0], (janeWinkRects[this.doorWipeStep])[1], (janeWinkRects[this.doorWipeStep])[2], (janeWinkRects[this.doorWipeStep])[3], 20, 0);
      } 
      return;
    } 
    if (this.currentState[this.frameIndex] == 14)
      if (this.facingLeft) {
        i += 9;
      } else {
        i -= 9;
      }  
    if (this.currentState[this.frameIndex] >= 15 && this.currentState[this.frameIndex] <= 17)
      if (this.facingLeft) {
        i -= 3;
      } else {
        i += 3;
      }  
    if (this.facingLeft) {
      // per-frame horizontal correction for the mirrored image
      switch (this.currentState[this.frameIndex]) {
        case 3:
          i -= 2;
          break;
        case 4:
          i -= 2;
          break;
        case 5:
          i -= 2;
          break;
        case 6:
          i -= 2;
          break;
        case 7:
          i -= 2;
          break;
        case 8:
          i -= 5;
          break;
        case 9:
          i -= 5;
          break;
        case 10:
          i -= 6;
          break;
        case 11:
          i -= 7;
          break;
        case 12:
          i -= 14;
          break;
        case 13:
          i -= 13;
          break;
        case 14:
          i -= 7;
          break;
        case 15:
          i -= 8;
          break;
        case 16:
          i -= 5;
          break;
        case 17:
          i -= 6;
          break;
        case 20:
          i += 5;
          break;
        case 21:
          i += 5;
          break;
        case 22:
          i += 5;
          break;
        case 23:
          i += 5;
          break;
      } 
      game.drawRegion(g, this.image, i, j, (this.bodyRects[this.currentState[this.frameIndex]])[0], (this.bodyRects[this.currentState[this.frameIndex]])[1], (this.bodyRects[this.currentState[this.frameIndex]])[2], (this.bodyRects[this.currentState[this.frameIndex]])[3], 20, game.flipMode);
    } else {
      game.drawRegion(g, this.image, i, j, (this.bodyRects[this.currentState[this.frameIndex]])[0], (this.bodyRects[this.currentState[this.frameIndex]])[1], (this.bodyRects[this.currentState[this.frameIndex]])[2], (this.bodyRects[this.currentState[this.frameIndex]])[3], 20, 0);
    } 
  }

  
  public void drawJaneIntro(Graphics g) {
    if (this.tick > 113) {
      GameCanvas.introScene = 2;
      return;
    } 
    switch (this.type) {
      case 2:
        drawJane(g);
        break;
      case 3:
        drawEnemy(g);
        break;
    } 
    if (this.tick >= 103 && this.tick <= 113) {
      // This is the same curtain as `drawEnemyIntro`, shifted to ticks 103 to 113. Tick 103 gives
      // 8 px and tick 113 gives 88 px. Past 113, layer 2 takes over.
      int i = (this.tick - 102) * 8;
      int j = 114;
      g.setColor(0);
      g.fillRect(0, game.screenHeight - j, i, j);
      g.fillRect(game.screenWidth - i, game.screenHeight - j, i, j);
    } 
  }

  
  public void drawShieldOverlay(Graphics g) {
    int i = this.posX - Camera.cameraX - this.offsetX + (cathyFrameOffsets[this.currentState[this.frameIndex]])[0];
    int j = this.posY - Camera.cameraY - this.offsetY + (cathyFrameOffsets[this.currentState[this.frameIndex]])[1];
    if ((i + this.width < 0 || i > Camera.viewWidth) && (j + this.height < 0 || j > Camera.viewHeight))
      return; 
    if (this.currentState == cathyFrontShieldWalk || this.currentState == cathyFrontShieldIdle || this.currentState == cathyIntro) {
      if (this.facingLeft) {
        i -= 6;
        j += 4;
        game.drawRegion(g, game.chestShieldImage, i, j, (frontShieldRects[frontShieldIndex])[0], (frontShieldRects[frontShieldIndex])[1], (frontShieldRects[frontShieldIndex])[2], (frontShieldRects[frontShieldIndex])[3], 20, game.flipMode);
      } else {
        switch (this.currentState[this.frameIndex]) {
          case 13:
          case 14:
          case 15:
            i -= 6;
            break;
        } 
        i += 20;
        j += 4;
        game.drawRegion(g, game.chestShieldImage, i, j, (frontShieldRects[frontShieldIndex])[0], (frontShieldRects[frontShieldIndex])[1], (frontShieldRects[frontShieldIndex])[2], (frontShieldRects[frontShieldIndex])[3], 20, 0);
      } 
      if (++frontShieldIndex >= frontShieldRects.length)
        frontShieldIndex = 0; 
    } 
    if (this.currentState == cathyOverheadWalk || this.currentState == cathyOverheadIdle || this.currentState == cathyOverheadFall) {
      if (this.facingLeft) {
        i -= 9;
        j -= overheadShieldHeight / 2 + 2;
        if (this.currentState == cathyOverheadFall)
          i -= 3; 
        game.drawRegion(g, game.overheadShieldImage, i, j, (overheadShieldRects[overheadShieldIndex])[0], (overheadShieldRects[overheadShieldIndex])[1], (overheadShieldRects[overheadShieldIndex])[2], (overheadShieldRects[overheadShieldIndex])[3], 20, game.flipMode);
      } else {
        i--;
        j -= overheadShieldHeight / 2 + 2;
        if (this.currentState == cathyOverheadFall)
          i -= 2; 
        game.drawRegion(g, game.overheadShieldImage, i, j, (overheadShieldRects[overheadShieldIndex])[0], (overheadShieldRects[overheadShieldIndex])[1], (overheadShieldRects[overheadShieldIndex])[2], (overheadShieldRects[overheadShieldIndex])[3], 20, 0);
      } 
      if (++overheadShieldIndex >= overheadShieldRects.length)
        overheadShieldIndex = 0; 
    } 
  }

  
  public boolean addSlot(byte value, int markerIndex) {
    for (int i = 0; i < this.cells.length; i++) {
      if (this.cells[i] == -1) {
        this.cells[i] = value;
        this.cellIds[i] = (game.pickups[markerIndex])[4];
        // `selectedCell` keeps the first cell filled since the last `clearSlots`.
        if (this.selectedCell == -1)
          this.selectedCell = i; 
        return true;
      } 
    } 
    return false;
  }

  
  public void updateEnemy() {
    int i = 0;
    if (++this.tick > 2147483637)
      this.tick = 0; 
    // tiles left and right of the sprite: head height, feet, and one cell below
    short s1 = game.camera.tileAtPixel(this.posX - 18, this.posY - 40);
    game.camera.tileAtPixel(this.posX, this.posY - 40);
    short s3 = game.camera.tileAtPixel(this.posX + 18, this.posY - 40);
    short s4 = game.camera.tileAtPixel(this.posX - 18, this.posY);
    game.camera.tileAtPixel(this.posX, this.posY);
    short s6 = game.camera.tileAtPixel(this.posX + 18, this.posY);
    short s7 = game.camera.tileAtPixel(this.posX - 18, this.posY + Camera.tileHeight);
    game.camera.tileAtPixel(this.posX, this.posY + Camera.tileHeight);
    short s9 = game.camera.tileAtPixel(this.posX + 18, this.posY + Camera.tileHeight);
    // With no hit points left, the sprite switches to `enemyDie` once. When that sequence has run
    // through, `active` is cleared.
    if (this.hitPoints <= 0 && this.currentState != enemyDie) {
      setAnimation(enemyDie);
      return;
    } 
    if (this.currentState == enemyIdle) {
      // Idling lasts three ticks per frame of `enemyIdle`, and then the sprite turns around and
      // walks.
      if (this.tick > enemyIdle.length * 3) {
        this.facingLeft = !this.facingLeft;
        setAnimation(enemyWalk);
        return;
      } 
      i = findTarget();
      if (i == 0 && this.grounded) {
        this.grounded = false;
        setAnimation(enemyBrake);
        return;
      } 
      if (i == 1 && this.canFire) {
        this.grounded = false;
        setAnimation(enemyWindUp);
        return;
      } 
      if (i == -1)
        this.grounded = true; 
    } else if (this.currentState == enemyWalk) {
      i = findTarget();
      if (i == 0 && this.grounded) {
        this.grounded = false;
        setAnimation(enemyBrake);
        return;
      } 
      if (i == 1 && this.canFire) {
        this.grounded = false;
        setAnimation(enemyWindUp);
        return;
      } 
      if (i == -1)
        this.grounded = true; 
      if (this.facingLeft) {
        if (!isPassable(s1) || !isPassable(s4) || !isSolid(s7)) {
          setAnimation(enemyIdle);
          return;
        } 
        move(-walkSpeed, 0);
        // The step is undone if it touches a beam (`findTouchedBeam`), and the sprite goes idle.
        if (findTouchedBeam() != -1) {
          move(walkSpeed, 0);
          setAnimation(enemyIdle);
          return;
        } 
        // `leftLimit` and `rightLimit` bound the walk on the left and right.
        if (this.posX < this.leftLimit) {
          setAnimation(enemyIdle);
          return;
        } 
      } else {
        if (!isPassable(s3) || !isPassable(s6) || !isSolid(s9)) {
          setAnimation(enemyIdle);
          return;
        } 
        move(walkSpeed, 0);
        if (findTouchedBeam() != -1) {
          move(-walkSpeed, 0);
          setAnimation(enemyIdle);
          return;
        } 
        if (this.posX > this.rightLimit) {
          setAnimation(enemyIdle);
          return;
        } 
      } 
    } else if (this.currentState == enemyBrake) {
      if (this.tick > enemyBrake.length * 5) {
        setAnimation(enemyWalk);
        return;
      } 
    } else if (this.currentState == enemyWindUp) {
      if (game.animPhase == 2) {
        setAnimation(enemyIdle);
        return;
      } 
      if (this.tick >= enemyWindUp.length) {
        setAnimation(enemyFire);
        return;
      } 
    } else if (this.currentState == enemyFire) {
      // `enemyFire` lasts one update. It fires a shot (`fireShot`) and goes straight to `enemyAim`.
      fireShot();
      setAnimation(enemyAim);
      return;
    } else if (this.currentState == enemyAim) {
      if (findTarget() != 1) {
        this.startTimeMs = 0L;
        this.grounded = true;
        setAnimation(enemyStandDown);
        return;
      } 
      // A `startTimeMs` of 0 means the aim timer is not running. After `fireDelayMs` ms with the
      // target still near, the sprite fires again.
      if (this.startTimeMs == 0L) {
        this.startTimeMs = System.currentTimeMillis();
      } else if (System.currentTimeMillis() > this.startTimeMs + fireDelayMs) {
        setAnimation(enemyFire);
        this.startTimeMs = 0L;
        return;
      } 
    } else if (this.currentState == enemyStandDown) {
      if (this.tick > enemyStandDown.length) {
        setAnimation(enemyIdle);
        return;
      } 
    } else if (this.currentState == enemyDie && this.tick >= enemyDie.length) {
      this.active = false;
    } 
    nextFrame();
  }

  
  public void updateEnemyIntro() {
    if (++this.tick > 2147483637)
      this.tick = 0; 
    if (this.tick <= 42 && this.tick % 2 == 1)
      if (this.facingLeft) {
        move(backStepSpeed, 0);
      } else {
        move(-backStepSpeed, 0);
      }  
    if (this.tick == 47) {
      if (this.facingLeft) {
        move(-dashSpeed, 0);
      } else {
        move(dashSpeed, 0);
      } 
      this.facingLeft = !this.facingLeft;
    } 
    nextFrame();
  }

  
  /** Returns 0 for a target in far range, 1 for one in near range, -1 for none. */
  public int findTarget() {
    Sprite player = null;
    int i = -1;
    for (int j = 0; j < game.players.length; j++) {
      player = game.players[j];
      // This ignores players who are inactive, hidden, or in a hurt, guard or death state. It also
      // ignores those whose `posY` is not strictly between the sprite's top (`posY` minus
      // `offsetY`) and 8 px below `posY`.
      if (!player.active || !player.visible || player.currentState == aliceDoorEnter || player.currentState == cathyDoorEnter || player.currentState == janeDoorEnter || player.currentState == aliceHurt || player.currentState == cathyHurt || player.currentState == janeHurt || player.currentState == aliceDie || player.currentState == cathyDie || player.currentState == janeDie || (player.posY <= this.posY - this.offsetY || player.posY >= this.posY + 8))
        continue; 
      // The far band runs from `nearRange` to `rangeMax` px ahead. A far hit only counts while
      // nothing has been found yet.
      if ((this.facingLeft && player.posX >= this.posX - rangeMax && player.posX <= this.posX - nearRange) || (!this.facingLeft && player.posX >= this.posX + nearRange && player.posX <= this.posX + rangeMax)) {
        if (isPathClear(this.posX, this.posY, player.posX, player.posY) && i == -1) {
          i = 0;
          continue;
        } 
        continue;
      } 
      // The near band runs from 15 px up to, but not including, `nearRange` ahead. A near hit
      // overrides a far one, and a later far hit cannot undo it.
      if ((this.facingLeft && player.posX > this.posX - nearRange && player.posX <= this.posX - 15) || (!this.facingLeft && player.posX >= this.posX + 15 && player.posX < this.posX + nearRange))
        if (isPathClear(this.posX, this.posY, player.posX, player.posY)) {
          i = 1;
          continue;
        }  
    } 
    return i;
  }

  
  /**
   * Sets the anchor for an effect drawn by `drawImpactEffects`. Kinds 0, 2 and 4 share one effect
   * slot. Restarting one while it plays moves the anchor but keeps the current frame index.
   */
  public void startImpactEffect(int kind) {
    switch (kind) {
      case 0:
        impactActive = true;
        impactFacingLeft = this.facingLeft;
        impactY = this.posY;
        if (this.facingLeft) {
          // This snaps to a cell edge. Facing left it takes the right edge of the cell holding
          // `posX`, otherwise the left edge. With `Camera.tileWidth` 16 and `posX` 37, that gives
          // 48 or 32.
          impactX = (this.posX / Camera.tileWidth + 1) * Camera.tileWidth;
          break;
        } 
        impactX = this.posX / Camera.tileWidth * Camera.tileWidth;
        break;
      case 1:
        dustActive = true;
        dustFacingLeft = this.facingLeft;
        dustY = this.posY;
        if (this.facingLeft) {
          dustX = (this.posX / Camera.tileWidth + 1) * Camera.tileWidth;
          break;
        } 
        dustX = this.posX / Camera.tileWidth * Camera.tileWidth;
        break;
      case 2:
        impactActive = true;
        impactFacingLeft = this.facingLeft;
        impactY = this.posY;
        if (this.facingLeft) {
          impactX = game.crates[this.hitCrateIndex][0] + 32;
          break;
        } 
        impactX = game.crates[this.hitCrateIndex][0];
        break;
      case 3:
        dustActive = true;
        dustFacingLeft = this.facingLeft;
        dustY = this.posY;
        if (this.facingLeft) {
          dustX = game.crates[this.hitCrateIndex][0] + 32;
          break;
        } 
        dustX = game.crates[this.hitCrateIndex][0];
        break;
      case 4:
        impactActive = true;
        impactFacingLeft = this.facingLeft;
        impactY = this.posY;
        if (this.facingLeft) {
          impactX = ((this.posX - this.width / 2) / Camera.tileWidth + 1) * Camera.tileWidth;
          break;
        } 
        impactX = (this.posX + this.width / 2) / Camera.tileWidth * Camera.tileWidth;
        break;
      case 5:
        ceilingImpactActive = true;
        ceilingImpactFacingLeft = this.facingLeft;
        ceilingImpactX = this.posX;
        if (this.facingLeft) {
          ceilingImpactY = ((this.posY - this.width / 2) / Camera.tileWidth + 1) * Camera.tileWidth;
          break;
        } 
        ceilingImpactY = (this.posY + this.width / 2) / Camera.tileWidth * Camera.tileWidth;
        break;
      case 6:
        shieldSparkActive = true;
        shieldSparkFacingLeft = this.facingLeft;
        shieldSparkY = this.posY;
        if (this.facingLeft) {
          shieldSparkX = game.players[1].posX + 17;
          break;
        } 
        shieldSparkX = game.players[1].posX - 16;
        break;
    } 
  }

  
  public int getFrameIndex() {
    return this.frameIndex;
  }

  
  public int getFrameCount() {
    return this.currentState.length;
  }

  
  public void updateTurret() {
    if (this.startTimeMs == 0L) {
      this.playerAhead = isPlayerAhead();
      // The timer only starts when a player is ahead and `canFire` is set.
      if (this.playerAhead && this.canFire)
        this.startTimeMs = System.currentTimeMillis(); 
    } 
    this.playerAhead = isPlayerAhead();
    if (this.playerAhead) {
      if (System.currentTimeMillis() > this.startTimeMs + fireDelayMs) {
        fireShot();
        this.playerAhead = false;
        this.startTimeMs = 0L;
      } 
    } else {
      this.startTimeMs = 0L;
    } 
  }

  
  public void updateLargeProp() {
    // `ticksSinceFire` counts calls, not milliseconds. It only resets when `canFire` is set, so it
    // keeps rising meanwhile and fires on the first call after `canFire` becomes true.
    if (++this.ticksSinceFire > fireInterval && this.canFire) {
      fireShot();
      this.ticksSinceFire = 0L;
    } 
  }

  
  public void clearSlots() {
    for (int i = 0; i < this.cells.length; i++)
      this.cells[i] = -1; 
    this.selectedCell = -1;
  }

    /**
     * Type 0 resets clear the level-wide statics; type 1 clears Cathy's held beam (heldBeamIndex,
     * heldBeamEndY) and resumeShield. Other types leave all statics alone. cellIds must not be null.
     */
    public void reset() {
        visible = true;
        facingLeft = false;
        updraftImmune = false;
        enteringExit = true;
        doorWipeStep = 0;
        itemIndex = -1;
        groundIndex = -1;
        hitCrateIndex = -1;
        blockIndex = -1;
        grabOffset = 0;
        fallStartY = 2147483637;
        hurt = false;
        exitX = 0;
        exitY = 0;
        if (type == 1) {
            resumeShield = false;
            anyOnShield = false;
            heldBeamEndY = 0;
            heldBeamIndex = -1;
        }
        canFire = true;
        justFired = false;
        linkedIndex = -1;
        playerAhead = false;
        startTimeMs = 0L;
        grounded = false;
        if (type == 0) {
            walkReleaseTime = 0L;
            rushSmokeActive = false;
            jumpSmokeActive = false;
            fallSmokeActive = false;
            standSmokeActive = false;
            rushSmokeIndex = 0;
            jumpSmokeIndex = 0;
            fallSmokeIndex = 0;
            standSmokeIndex = 0;
            smokeX = 0;
            smokeY = 0;
            dustActive = false;
            impactActive = false;
            shieldSparkActive = false;
            ceilingImpactActive = false;
            dustIndex = 0;
            impactIndex = 0;
            shieldSparkIndex = 0;
            ceilingImpactIndex = 0;
            impactX = 0;
            impactY = 0;
            shieldSparkX = 0;
            shieldSparkY = 0;
            dustX = 0;
            dustY = 0;
            ceilingImpactX = 0;
            ceilingImpactY = 0;
            dustFacingLeft = false;
            ceilingImpactFacingLeft = false;
            impactFacingLeft = false;
            shieldSparkFacingLeft = false;
        }
        for (int i = 0; i < cellIds.length; i++) {
            cellIds[i] = -1;
        }
        particleSet = 0;
        beamDeath = false;
        spinnerIndex = 0;
        flashFrame = 0;
    }

    /** Returns the index of the lever in reach of this sprite, or -1. */
    public int findLever() {
        if (game.levers == null) {
            return -1;
        }
        for (int i = 0; i < game.levers.length; i++) {
            // Reach is measured from the foot, posY + height - offsetY. Front shield facing left
            // accepts lever x - 5 to x + 27, and facing right x + 7 to x + 39. Overhead shield
            // accepts x - 2 to x + 28.
            if (type == 1) {
                if (currentState == cathyFrontShieldIdle) {
                    if (facingLeft) {
                        if (posX >= game.levers[i][0] - 5 && posX <= game.levers[i][0] + 32 - 5 && posY + height - offsetY > game.levers[i][1] - 10
                                && posY + height - offsetY < game.levers[i][1] + 8) {
                            if (game.getLevel() == 5 && i == 0) {
                                game.showDialog(2, 4, activeCharacter);
                                return -1;
                            }
                            return i;
                        }
                    } else if (posX >= game.levers[i][0] + 7 && posX <= game.levers[i][0] + 32 + 7
                            && posY + height - offsetY > game.levers[i][1] - 10 && posY + height - offsetY < game.levers[i][1] + 8) {
                        if (game.getLevel() == 5 && i == 0) {
                            game.showDialog(2, 4, activeCharacter);
                            return -1;
                        }
                        return i;
                    }
                } else if (currentState == cathyOverheadIdle) {
                    if (posX >= game.levers[i][0] - 2 && posX <= game.levers[i][0] + 28 && posY + height - offsetY > game.levers[i][1] - 10
                            && posY + height - offsetY < game.levers[i][1] + 8) {
                        if (game.getLevel() == 5 && i == 0) {
                            game.showDialog(2, 4, activeCharacter);
                            return -1;
                        }
                        return i;
                    }
                } else if (posX > game.levers[i][0] && posX < game.levers[i][0] + 32 && posY + height - offsetY > game.levers[i][1] - 10
                        && posY + height - offsetY < game.levers[i][1] + 5) {
                    if (game.getLevel() == 5 && i == 0) {
                        game.showDialog(2, 4, activeCharacter);
                        return -1;
                    }
                    return i;
                }
            } else if ((type == 0 || type == 2) && (posX > game.levers[i][0] && posX < game.levers[i][0] + 32
                    && posY + height - offsetY > game.levers[i][1] - 10 && posY + height - offsetY < game.levers[i][1] + 5)) {
                if (game.getLevel() == 5 && i == 0) {
                    game.showDialog(2, 4, activeCharacter);
                    return -1;
                }
                return i;
            }
        }
        return -1;
    }

    /** True when the sprite's centre lies inside the camera view. */
    public boolean isOnScreen() {
        int screenX = posX - offsetX + width / 2 - Camera.cameraX;
        int screenY = posY - offsetY + height / 2 - Camera.cameraY;
        if (screenX > 0 && screenX < Camera.viewWidth && screenY > 0 && screenY < Camera.viewHeight) {
            return true;
        }
        return false;
    }

    public void updateSupport() {
        groundIndex = findPlatformUnderfoot();
    }

    public void updateJane() {
        landedHard = false;
        // tick goes back to 0 before it can overflow. States that compare it against
        // animation lengths or fixed ticks would misfire if it turned negative.
        if (++tick > 2147483637) {
            tick = 0;
        }
        game.camera.tileAtCell(cellLeft - 1, cellTop - 1);
        game.camera.tileAtCell(cellLeft, cellTop - 1);
        game.camera.tileAtCell(cellLeft + 1, cellTop - 1);
        game.camera.tileAtCell(cellLeft - 1, cellTop);
        game.camera.tileAtCell(cellLeft, cellTop);
        game.camera.tileAtCell(cellLeft + 1, cellTop);
        short belowLeftTile = game.camera.tileAtCell(cellLeft - 1, cellTop + 1);
        short belowTile = game.camera.tileAtCell(cellLeft, cellTop + 1);
        game.camera.tileAtCell(cellLeft + 1, cellTop + 1);
        game.camera.tileAtCell(cellRight - 1, cellBottom - 1);
        game.camera.tileAtCell(cellRight, cellBottom - 1);
        game.camera.tileAtCell(cellRight + 1, cellBottom - 1);
        game.camera.tileAtCell(cellRight - 1, cellBottom);
        game.camera.tileAtCell(cellRight, cellBottom);
        game.camera.tileAtCell(cellRight + 1, cellBottom);
        game.camera.tileAtCell(cellRight - 1, cellBottom + 1);
        short belowRightFootTile = game.camera.tileAtCell(cellRight, cellBottom + 1);
        short belowRightTile = game.camera.tileAtCell(cellRight + 1, cellBottom + 1);
        short leftUpperTile = game.camera.tileAtPixel(posX - 20, posY - 30);
        short leftLowerTile = game.camera.tileAtPixel(posX - 20, posY + 4);
        game.camera.tileAtPixel(posX - 6, posY + 5);
        short rightUpperTile = game.camera.tileAtPixel(posX + 20, posY - 30);
        short rightLowerTile = game.camera.tileAtPixel(posX + 20, posY + 4);
        game.camera.tileAtPixel(posX + 6, posY + 5);
        if (currentState != janeFall) {
            fallStartY = 2147483637;
        }
        // Health at or below zero is skipped while janeHurt runs, so the hurt animation plays out
        // first. Its own branch then picks janeDie or janeStand.
        if (hitPoints <= 0 && currentState != janeHurt) {
            if (invincible) {
                hitPoints = 30000;
                return;
            }
            if (currentState != janeDie) {
                setAnimation(janeDie);
                return;
            }
        }
        // An updraft switches to janeUpdraft unless updraftImmune is set. Leaving the updraft while
        // floating always drops into janeFall.
        if (hitPoints > 0 && isInUpdraft()) {
            if (!updraftImmune && currentState != janeUpdraft) {
                setAnimation(janeUpdraft);
                return;
            }
        } else if (currentState == janeUpdraft) {
            setAnimation(janeFall);
            return;
        }
        // Beam contact kills at once. beamDeath makes janeDie run past tick 20 before
        // removal, against past tick 6 for other deaths.
        if (findTouchedBeam() != -1 && !invincible && currentState != janeDie) {
            beamDeath = true;
            hitPoints = 0;
            setAnimation(janeDie);
            return;
        }
        int pickupIndex = findTouchedPickup();
        if (pickupIndex != -1) {
            // Type 2 items always clear column 3 and add to collected, which is capped at 12.
            // Other types clear it only when addSlot() accepts them.
            if (game.pickups[pickupIndex][2] == 2) {
                collected++;
                if (collected > 12) {
                    collected = 12;
                }
                game.pickups[pickupIndex][3] = 0;
            } else if (addSlot((byte) game.pickups[pickupIndex][2], pickupIndex)) {
                game.pickups[pickupIndex][3] = 0;
            }
        }
        if (currentState != janeIdle && currentState != janeStand && currentState != janeBlink && currentState != janeWalk) {
            if (currentState == janeThrow) {
                // The held item is released on tick 7 of the throw. The state ends once tick
                // passes janeThrow.length.
                if (tick == 7) {
                    game.playSound(Sounds.release, 1);
                    fireShot();
                }
                if (tick > janeThrow.length) {
                    setAnimation(janeIdle);
                    return;
                }
            } else if (currentState == janeFall) {
                if (fallStartY == 2147483637) {
                    fallStartY = posY;
                }
                // Fall speed is 4 + gravity * tick, capped at 14 px per tick. With gravity 1
                // that gives 5 on tick 1 and 8 on tick 4, and 14 from tick 10 on.
                if (isPassable(belowTile) && isPassable(belowRightFootTile)) {
                    // fall speed grows with time in the air, capped at 14
                    if (4 + gravity * tick > 14) {
                        move(0, 14);
                    } else {
                        move(0, 4 + gravity * tick);
                    }
                }
                if (game.isKeyPressed((byte) 12) && activeCharacter == 2) {
                    facingLeft = true;
                    if (isPassable(leftUpperTile) && isPassable(leftLowerTile) && isPassable(belowLeftTile)) {
                        move(-walkSpeed, 0);
                    }
                    if (findPlatformUnderfoot() != -1) {
                        move(walkSpeed, 0);
                    }
                } else {
                    if (game.isKeyPressed((byte) 13) && activeCharacter == 2) {
                        facingLeft = false;
                        if (isPassable(rightUpperTile) && isPassable(rightLowerTile) && isPassable(belowRightTile)) {
                            move(walkSpeed, 0);
                        }
                        if (findPlatformUnderfoot() != -1) {
                            move(-walkSpeed, 0);
                        }
                    }
                }
                if (game.players[1].posY - fallStartY > minShieldDrop) {
                    onShield = isOnShield();
                } else {
                    onShield = false;
                }
                // Landing is tried in order: on the shield, on a platform, on a crate, then on
                // ground tiles. The first match sets the state and returns.
                if (onShield) {
                    snapToSurface(6);
                    // a long fall costs health in steps of fallDamageStep
                    if (posY - fallStartY >= fallDamageStep) {
                        if (posY - fallStartY >= fallDamageStep && posY - fallStartY < fallDamageStep * 2) {
                            hitPoints--;
                        } else if (posY - fallStartY >= fallDamageStep * 2 && posY - fallStartY < fallDamageStep * 3) {
                            hitPoints -= 2;
                        } else {
                            hitPoints -= 3;
                        }
                        fallStartY = 2147483637;
                        setAnimation(janeHurt);
                        return;
                    }
                    fallSmokeActive = true;
                    fallStartY = 2147483637;
                    setAnimation(janeLandSoft);
                    return;
                }
                groundIndex = findPlatformUnderfoot();
                if (groundIndex != -1) {
                    snapToSurface(2);
                    if (posY - fallStartY >= fallDamageStep) {
                        if (posY - fallStartY >= fallDamageStep && posY - fallStartY < fallDamageStep * 2) {
                            hitPoints--;
                        } else if (posY - fallStartY >= fallDamageStep * 2 && posY - fallStartY < fallDamageStep * 3) {
                            hitPoints -= 2;
                        } else {
                            hitPoints -= 3;
                        }
                        fallStartY = 2147483637;
                        fallStartY = 2147483637;
                        setAnimation(janeHurt);
                        return;
                    }
                    // landedHard is cleared at the top of updateJane(). If it is true here, the
                    // sprite skips the landing animation and goes on to the crate and ground
                    // checks.
                    if (!landedHard) {
                        fallSmokeActive = true;
                        fallStartY = 2147483637;
                        fallStartY = 2147483637;
                        setAnimation(janeLandSoft);
                        return;
                    }
                }
                crateContact = findCrateContact();
                if (crateContact[1] != -1) {
                    snapToSurface(3);
                    if (posY - fallStartY >= fallDamageStep) {
                        if (posY - fallStartY >= fallDamageStep && posY - fallStartY < fallDamageStep * 2) {
                            hitPoints--;
                        } else if (posY - fallStartY >= fallDamageStep * 2 && posY - fallStartY < fallDamageStep * 3) {
                            hitPoints -= 2;
                        } else {
                            hitPoints -= 3;
                        }
                        fallStartY = 2147483637;
                        fallStartY = 2147483637;
                        setAnimation(janeHurt);
                        return;
                    }
                    fallSmokeActive = true;
                    fallStartY = 2147483637;
                    fallStartY = 2147483637;
                    setAnimation(janeLandSoft);
                    return;
                }
                if (isSolid(belowTile) || isSolid(belowRightFootTile)) {
                    snapToSurface(1);
                    if (posY - fallStartY >= fallDamageStep) {
                        if (posY - fallStartY >= fallDamageStep && posY - fallStartY < fallDamageStep * 2) {
                            hitPoints--;
                        } else if (posY - fallStartY >= fallDamageStep * 2 && posY - fallStartY < fallDamageStep * 3) {
                            hitPoints -= 2;
                        } else {
                            hitPoints -= 3;
                        }
                        fallStartY = 2147483637;
                        fallStartY = 2147483637;
                        setAnimation(janeHurt);
                        return;
                    }
                    fallSmokeActive = true;
                    fallStartY = 2147483637;
                    fallStartY = 2147483637;
                    setAnimation(janeLandSoft);
                    return;
                }
            } else if (currentState == janeUpdraft) {
                if (game.isKeyPressed((byte) 12) && activeCharacter == 2) {
                    facingLeft = true;
                    if (isPassable(leftUpperTile) && isPassable(leftLowerTile)) {
                        move(-walkSpeed, 0);
                    }
                } else {
                    if (game.isKeyPressed((byte) 13) && activeCharacter == 2) {
                        facingLeft = false;
                        if (isPassable(rightUpperTile) && isPassable(rightLowerTile)) {
                            move(walkSpeed, 0);
                        }
                    }
                }
                // The float rises runSpeed each tick. Both top corners, 8 px either side of posX,
                // are then checked against solid tiles.
                move(0, -runSpeed);
                // keep the head below a solid ceiling tile
                int leftX = posX - 8;
                int leftTop = posY - offsetY;
                int leftCol = leftX / Camera.tileWidth;
                int leftRow = leftTop / Camera.tileHeight;
                if (!isPassable(game.camera.tileAtCell(leftCol, leftRow))) {
                    setPosition(posX, (leftRow + 1) * Camera.tileHeight + offsetY);
                }
                int rightX = posX + 8;
                int rightTop = posY - offsetY;
                int rightCol = rightX / Camera.tileWidth;
                int rightRow = rightTop / Camera.tileHeight;
                if (!isPassable(game.camera.tileAtCell(rightCol, rightRow))) {
                    setPosition(posX, (rightRow + 1) * Camera.tileHeight + offsetY);
                }
            } else if (currentState == janeHurt) {
                // The hurt state ends after janeHurt.length ticks. Staying hurt any longer is not
                // possible.
                if (tick >= janeHurt.length) {
                    if (hitPoints <= 0 && !invincible) {
                        if (currentState != janeDie) {
                            setAnimation(janeDie);
                            return;
                        }
                    } else {
                        setAnimation(janeStand);
                    }
                    return;
                }
                // Ticks 0 to 2 rise climbSpeed and ticks 3 to 5 drop by the same amount, so the
                // bounce nets zero height.
                switch (tick) {
                    case 0:
                    case 1:
                    case 2:
                        move(0, -climbSpeed);
                        break;
                    case 3:
                    case 4:
                    case 5:
                        move(0, climbSpeed);
                        break;
                    default:
                        break;
                }
                if (facingLeft) {
                    if (isPassable(rightUpperTile) && isPassable(rightLowerTile)) {
                        move(climbSpeed, 0);
                    }
                } else if (isPassable(leftUpperTile) && isPassable(leftLowerTile)) {
                    move(-climbSpeed, 0);
                }
                // Touching ground during the bounce cuts the hurt state short and goes straight to
                // janeStand.
                if (isSolid(game.camera.tileAtPixel(posX - 8, posY + 5)) || isSolid(game.camera.tileAtPixel(posX + 8, posY + 5))) {
                    clampPosition();
                    snapToSurface(1);
                    setAnimation(janeStand);
                    return;
                }
            } else if (currentState == janeDie) {
                if (beamDeath) {
                    if (tick > 20) {
                        active = false;
                        clearSlots();
                        beamDeath = false;
                        spinnerIndex = 0;
                    }
                } else if (tick > 6) {
                    active = false;
                    clearSlots();
                }
            } else if (currentState == janeDoorEnter) {
                // The first pass, with enteringExit set, hides the sprite, moves it to the
                // target and waits in janeDoorWait. The second pass, after game.isMoving is
                // cleared, ends in stateBeforeExit.
                if (tick >= janeWinkRects.length) {
                    if (enteringExit) {
                        visible = false;
                        setPosition(exitX, exitY);
                        game.isMoving = true;
                        game.doorStartFrame = game.frameCounter;
                        setAnimation(janeDoorWait);
                        return;
                    }
                    setAnimation(stateBeforeExit);
                    return;
                }
            } else if (currentState == janeDoorWait) {
                // This clears enteringExit, so the replayed janeDoorEnter reaches stateBeforeExit
                // instead of jumping again.
                if (!game.isMoving) {
                    visible = true;
                    enteringExit = false;
                    setAnimation(janeDoorEnter);
                    return;
                }
            } else if (currentState == janeLandSoft && tick > janeLandSoft.length * 2) {
                setAnimation(janeStand);
                return;
            }
        } else {
            if (currentState != janeIdle && currentState != janeStand && currentState != janeBlink) {
                if (currentState == janeWalk) {
                    if (facingLeft) {
                        if (!game.isKeyPressed((byte) 12) || activeCharacter != 2) {
                            setAnimation(janeIdle);
                            return;
                        }
                        if (isPassable(leftUpperTile) && isPassable(leftLowerTile)) {
                            move(-walkSpeed, 0);
                        }
                    } else {
                        if (!game.isKeyPressed((byte) 13) || activeCharacter != 2) {
                            setAnimation(janeIdle);
                            return;
                        }
                        if (isPassable(rightUpperTile) && isPassable(rightLowerTile)) {
                            move(walkSpeed, 0);
                        }
                    }
                }
            } else {
                if (currentState == janeIdle) {
                    // The blink starts whenever tick is a multiple of 50 while idle.
                    if (tick % 50 == 0) {
                        setAnimation(janeBlink);
                        return;
                    }
                } else if (currentState == janeStand) {
                    if (tick > janeStand.length) {
                        setAnimation(janeIdle);
                        return;
                    }
                } else if (currentState == janeBlink && tick > janeBlink.length) {
                    setAnimation(janeIdle);
                    return;
                }
                if (game.isKeyPressed((byte) 10) && activeCharacter == 2) {
                    int leverIndex = findLever();
                    if (leverIndex != -1 && game.levers[leverIndex][2] == 0) {
                        game.levers[leverIndex][3] = 1;
                    }
                } else {
                    if (game.isKeyPressed((byte) 11) && activeCharacter == 2) {
                        int leverIndex = findLever();
                        if (leverIndex != -1 && game.levers[leverIndex][2] == 0) {
                            game.levers[leverIndex][3] = -1;
                        }
                    } else {
                        // Starting a walk takes one runSpeed step if the probes 17 px left or 15
                        // px right are clear. It enters janeWalk even when blocked.
                        if (game.isKeyPressed((byte) 12) && activeCharacter == 2) {
                            facingLeft = true;
                            if (isPassable(game.camera.tileAtPixel(posX - 17, posY - 30)) && isPassable(game.camera.tileAtPixel(posX - 17, posY))) {
                                move(-runSpeed, 0);
                            }
                            setAnimation(janeWalk);
                            return;
                        }
                        if (game.isKeyPressed((byte) 13) && activeCharacter == 2) {
                            facingLeft = false;
                            if (isPassable(game.camera.tileAtPixel(posX + 15, posY - 30)) && isPassable(game.camera.tileAtPixel(posX + 15, posY))) {
                                move(runSpeed, 0);
                            }
                            setAnimation(janeWalk);
                            return;
                        }
                    }
                }
            }
            onShield = isOnShield();
            groundIndex = findPlatformUnderfoot();
            crateContact = findCrateContact();
            // nothing underfoot: start falling, nudged away from a ledge edge
            if (!onShield && groundIndex == -1 && crateContact[1] == -1 && (isPassable(game.camera.tileAtPixel(posX - 6, posY + 7)) && isPassable(game.camera.tileAtPixel(posX + 6, posY + 7)))) {
                setAnimation(janeFall);
                // A solid tile 11 px to one side at foot level nudges the sprite the other way by
                // backStepSpeed. The new fall then does not catch on the ledge edge.
                if (!isPassable(game.camera.tileAtPixel(posX - 11, posY + 7))) {
                    move(backStepSpeed, 0);
                }
                if (!isPassable(game.camera.tileAtPixel(posX + 11, posY + 7))) {
                    move(-backStepSpeed, 0);
                }
                return;
            }
        }
        nextFrame();
    }

    /** Advances a scripted movement sequence for sprite types 2 and 3. */
    public void updateJaneIntro(int mode) {
        // This has its own tick wrap, like updateJane(), since scripted sprites may not go through
        // updateJane().
        tick++;
        if (tick > 2147483637) {
            tick = 0;
        }
        switch (type) {
            case 2:
                switch (tick) {
                    case 1:
                        move(runSpeed, runSpeed);
                        break;
                    case 2:
                        move(climbSpeed, runSpeed);
                        break;
                    case 3:
                        move(scriptSpeed, backStepSpeed);
                        break;
                    case 4:
                        move(scriptSpeed, arcStepY);
                        break;
                    case 5:
                        move(scriptSpeed, arcEndStepY);
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        move(walkSpeed, 0);
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        break;
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                        posX += 7;
                        break;
                    case 38:
                        facingLeft = true;
                        move(-walkSpeed, 0);
                        break;
                    default:
                        posX -= 7;
                        break;
                }
                break;
            case 3:
                if (mode == 1) {
                    if (tick >= 1 && tick <= 10) {
                        move(-scriptSpeed, 0);
                        break;
                    }
                    if (tick > 15) {
                        facingLeft = false;
                        move(scriptSpeed, 0);
                    }
                    break;
                }
                if (tick >= 46) {
                    posX -= scriptSpeed;
                }
                break;
            default:
                break;
        }
        nextFrame();
    }

    /** Reads the keys for the player-controlled sprite (control id 0). */
    public void handleAliceInput() {
        if (activeCharacter != 0) {
            return;
        }
        if (currentState != aliceIdle && currentState != aliceStand) {
            if (currentState == aliceWalk) {
                if (game.isKeyPressed((byte) 16) && activeCharacter == 0) {
                    switchCharacter();
                    return;
                }
                if (game.isKeyPressed((byte) 14) && activeCharacter == 0) {
                    int doorIndex = findDoorUnderfoot();
                    if (doorIndex != -1) {
                        game.targetX = exitX = game.doors[doorIndex][2] + 16;
                        game.targetY = exitY = game.doors[doorIndex][3] - 5;
                        enteringExit = true;
                        // stateBeforeExit holds the state to go back to once the door sequence ends.
                        stateBeforeExit = currentState;
                        setAnimation(aliceDoorEnter);
                        return;
                    }
                    game.playSound(Sounds.jump, 1);
                    jumpSmokeActive = true;
                    setAnimation(aliceLongJump);
                    return;
                }
                if (game.isKeyPressed((byte) 1) && activeCharacter == 0) {
                    game.playSound(Sounds.jump, 1);
                    facingLeft = true;
                    jumpSmokeActive = true;
                    setAnimation(aliceLongJump);
                    return;
                }
                if (game.isKeyPressed((byte) 3) && activeCharacter == 0) {
                    game.playSound(Sounds.jump, 1);
                    facingLeft = false;
                    jumpSmokeActive = true;
                    setAnimation(aliceLongJump);
                    return;
                }
            }
        } else {
            if (game.isKeyPressed((byte) 16) && activeCharacter == 0) {
                switchCharacter();
                return;
            }
            if (game.isKeyPressed((byte) 14) && activeCharacter == 0) {
                int doorIndex = findDoorUnderfoot();
                if (doorIndex != -1) {
                    game.targetX = exitX = game.doors[doorIndex][2] + 16;
                    game.targetY = exitY = game.doors[doorIndex][3] - 5;
                    enteringExit = true;
                    stateBeforeExit = currentState;
                    setAnimation(aliceDoorEnter);
                    return;
                }
                game.playSound(Sounds.jump, 1);
                jumpSmokeActive = true;
                setAnimation(aliceHighJump);
                return;
            }
            if (game.isKeyPressed((byte) 1) && activeCharacter == 0) {
                game.playSound(Sounds.jump, 1);
                facingLeft = true;
                jumpSmokeActive = true;
                setAnimation(aliceLongJump);
                return;
            }
            if (game.isKeyPressed((byte) 3) && activeCharacter == 0) {
                game.playSound(Sounds.jump, 1);
                facingLeft = false;
                jumpSmokeActive = true;
                setAnimation(aliceLongJump);
                return;
            }
            if (game.isKeyPressed((byte) 10) && activeCharacter == 0) {
                int dialogId = findTalkDialog();
                if (dialogId != -1) {
                    game.showDialog(1, dialogId, 0);
                    return;
                }
            }
        }
    }

	public void handleCathyInput() {
		if (activeCharacter != 1)
			return;
		if (currentState == cathyIdle || currentState == cathyStand || currentState == cathyFidget) {
			// Key 16 switches character, 14 enters a door or shows the panel, and 10 opens a
			// talk dialog.
			if (game.isKeyPressed((byte) 16) && activeCharacter == 1) {
				switchCharacter();
			} else if (game.isKeyPressed((byte) 14) && activeCharacter == 1) {
				int doorIndex = findDoorUnderfoot();
				if (doorIndex != -1) {
					// Exit target is 16 px right of and 5 px above the door's exit x, y ([2], [3]);
					// stateBeforeExit keeps the state to return to.
					game.targetX = exitX = game.doors[doorIndex][2] + 16;
					game.targetY = exitY = game.doors[doorIndex][3] - 5;
					enteringExit = true;
					stateBeforeExit = currentState;
					setAnimation(cathyDoorEnter);
					return;
				}
				game.showPanel(GameCanvas.panelContent, 1);
				setAnimation(cathyRaiseShield);
			} else if (game.isKeyPressed((byte) 10) && activeCharacter == 1) {
				int dialogId = findTalkDialog();
				if (dialogId != -1)
					game.showDialog(1, dialogId, 1);
			}
		} else if (currentState == cathyFrontShieldIdle) {
			if (game.isKeyPressed((byte) 16) && activeCharacter == 1) {
				switchCharacter();
			} else if (game.isKeyPressed((byte) 14) && activeCharacter == 1) {
				int doorIndex = findDoorUnderfoot();
				if (doorIndex != -1) {
					game.targetX = exitX = game.doors[doorIndex][2] + 16;
					game.targetY = exitY = game.doors[doorIndex][3] - 5;
					enteringExit = true;
					stateBeforeExit = currentState;
					setAnimation(cathyDoorEnter);
					return;
				}
				game.showPanel(GameCanvas.panelContent, 1);
				setAnimation(cathyOverheadIdle);
			} else if (game.isKeyPressed((byte) 10) && activeCharacter == 1) {
				int dialogId = findTalkDialog();
				if (dialogId != -1)
					game.showDialog(1, dialogId, 1);
			}
		} else if (currentState == cathyFrontShieldWalk) {
			// From the walk states (front shield, overhead, plain) key 10 does nothing.
			if (game.isKeyPressed((byte) 16) && activeCharacter == 1) {
				switchCharacter();
			} else if (game.isKeyPressed((byte) 14) && activeCharacter == 1) {
				int doorIndex = findDoorUnderfoot();
				if (doorIndex != -1) {
					game.targetX = exitX = game.doors[doorIndex][2] + 16;
					game.targetY = exitY = game.doors[doorIndex][3] - 5;
					enteringExit = true;
					stateBeforeExit = currentState;
					setAnimation(cathyDoorEnter);
					return;
				}
				game.showPanel(GameCanvas.panelContent, 1);
				setAnimation(cathyOverheadIdle);
			}
		} else if (currentState == cathyOverheadIdle) {
			if (game.isKeyPressed((byte) 16) && activeCharacter == 1) {
				switchCharacter();
			} else if (game.isKeyPressed((byte) 14) && activeCharacter == 1) {
				int doorIndex = findDoorUnderfoot();
				if (doorIndex != -1) {
					game.targetX = exitX = game.doors[doorIndex][2] + 16;
					game.targetY = exitY = game.doors[doorIndex][3] - 5;
					enteringExit = true;
					stateBeforeExit = currentState;
					setAnimation(cathyDoorEnter);
					return;
				}
				game.showPanel(GameCanvas.panelContent, 1);
				setAnimation(cathyLowerShield);
			} else if (game.isKeyPressed((byte) 10) && activeCharacter == 1) {
				int dialogId = findTalkDialog();
				if (dialogId != -1)
					game.showDialog(1, dialogId, 1);
			}
		} else if (currentState == cathyOverheadWalk) {
			if (game.isKeyPressed((byte) 16) && activeCharacter == 1) {
				switchCharacter();
			} else if (game.isKeyPressed((byte) 14) && activeCharacter == 1) {
				int doorIndex = findDoorUnderfoot();
				if (doorIndex != -1) {
					game.targetX = exitX = game.doors[doorIndex][2] + 16;
					game.targetY = exitY = game.doors[doorIndex][3] - 5;
					enteringExit = true;
					stateBeforeExit = currentState;
					setAnimation(cathyDoorEnter);
					return;
				}
				game.showPanel(GameCanvas.panelContent, 1);
				setAnimation(cathyLowerShield);
			}
		} else if (currentState == cathyWalk) {
			if (game.isKeyPressed((byte) 16) && activeCharacter == 1) {
				switchCharacter();
			} else if (game.isKeyPressed((byte) 14) && activeCharacter == 1) {
				int doorIndex = findDoorUnderfoot();
				if (doorIndex != -1) {
					game.targetX = exitX = game.doors[doorIndex][2] + 16;
					game.targetY = exitY = game.doors[doorIndex][3] - 5;
					enteringExit = true;
					stateBeforeExit = currentState;
					setAnimation(cathyDoorEnter);
					return;
				}
				game.showPanel(GameCanvas.panelContent, 1);
				setAnimation(cathyRaiseShield);
			}
		}
	}

	public void handleInput() {
		if (!active) {
			return;
		}
		try {
			switch (type) {
				case 0:
					handleAliceInput();
					break;
				case 1:
					handleCathyInput();
					break;
				case 2:
					handleJaneInput();
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Key 16: control passes to the next heroine still active, Alice, Cathy, Jane and round
	// again, and the highlight blink shows which one now takes the keys.
	void switchCharacter() {
		for (int i = 1; i < 3; i++) {
			int next = (activeCharacter + i) % 3;
			if (game.players[next].active) {
				activeCharacter = next;
				game.highlightTimer = 12;
				return;
			}
		}
	}

	public void handleJaneInput() {
		if (activeCharacter != 2)
			return;
		if (currentState == janeIdle || currentState == janeStand || currentState == janeBlink) {
			if (game.isKeyPressed((byte) 16) && activeCharacter == 2) {
				switchCharacter();
			} else if (game.isKeyPressed((byte) 14) && activeCharacter == 2) {
				int doorIndex = findDoorUnderfoot();
				if (doorIndex != -1) {
					game.targetX = exitX = game.doors[doorIndex][2] + 16;
					game.targetY = exitY = game.doors[doorIndex][3] - 5;
					enteringExit = true;
					stateBeforeExit = currentState;
					setAnimation(janeDoorEnter);
					return;
				}
				// Jane can throw only once her previous shot is gone (canFire).
				if (canFire) {
					setAnimation(janeThrow);
				}
			} else if (game.isKeyPressed((byte) 10) && activeCharacter == 2) {
				int dialogId = findTalkDialog();
				if (dialogId != -1)
					game.showDialog(1, dialogId, 2);
			}
		} else if (currentState == janeWalk) {
			if (game.isKeyPressed((byte) 16) && activeCharacter == 2) {
				switchCharacter();
			} else if (game.isKeyPressed((byte) 14) && activeCharacter == 2) {
				int doorIndex = findDoorUnderfoot();
				if (doorIndex != -1) {
					game.targetX = exitX = game.doors[doorIndex][2] + 16;
					game.targetY = exitY = game.doors[doorIndex][3] - 5;
					enteringExit = true;
					stateBeforeExit = currentState;
					setAnimation(janeDoorEnter);
					return;
				}
				if (canFire) {
					setAnimation(janeThrow);
				}
			}
		}
	}

	public boolean checkHit(Sprite target) {
		if (!active)
			return false;

		// hitPoints is remaining health; a sprite already exiting, hurt or dying cannot be hit
		// again.
		if (target.active && target.visible && target.hitPoints > 0 && target.currentState != aliceDoorEnter
				&& target.currentState != cathyDoorEnter && target.currentState != janeDoorEnter
				&& target.currentState != aliceHurt && target.currentState != cathyHurt
				&& target.currentState != janeHurt && target.currentState != aliceDie
				&& target.currentState != cathyDie && target.currentState != janeDie && collidesWith(target)) {
			target.hitPoints--;
			target.hurt = true;
			game.framesSinceHit = 0;
			target.facingLeft = !facingLeft;
			if (target.type == 0) {
				target.setAnimation(aliceHurt);
			} else if (target.type == 1) {
				target.setAnimation(cathyHurt);
				// While Cathy holds a beam, a hit restores its end y (heldBeamEndY) and kills
				// her at once.
				if (heldBeamEndY != 0) {
					game.beams[heldBeamIndex][3] = heldBeamEndY;
					heldBeamEndY = 0;
					target.beamDeath = true;
					target.hitPoints = 0;
					target.setAnimation(cathyDie);
				}
			} else if (target.type == 2) {
				target.setAnimation(janeHurt);
			}
			// This shot is spent; owner must be set, and its canFire lets the owner fire again.
			active = false;
			owner.canFire = true;
			return true;
		}
		return false;
	}

	public void loadFrames(String path) {
		try {
			InputStream is = Sprite.class.getResourceAsStream(path);
			DataInputStream dis = new DataInputStream(is);

			frameCount = dis.readShort();
			bodyRects = new short[frameCount][4];
			for (int i = 0; i < frameCount; i++) {
				bodyRects[i][0] = dis.readShort();
				bodyRects[i][1] = dis.readShort();
				bodyRects[i][2] = dis.readShort();
				bodyRects[i][3] = dis.readShort();
			}
			is.close();
			dis.close();
		} catch (Exception e) {
		}
	}

	public void move(int dx, int dy) {
		if (dy >= 12) {
			posX += dx;
			posY += 10;
			if (checkLanding())
				return;
			posX -= dx;
			posY -= 10;
		}
		posX += dx;
		posY += dy;
		if (game.gameState != 6)
			return;
		blockIndex = findBlockBeside();
		if (blockIndex != -1 && type != 4 && type != 6) {
			if (type == 0 && currentState == aliceDash && game.blocks[blockIndex][4] == 1) {
				game.blocks[blockIndex][5] = 0;
				setAnimation(aliceBounceBack);
				return;
			}
			if (type == 0 || type == 1 || type == 2) {
				if (dx > 0)
					posX = game.blocks[blockIndex][0] - 15;
				else
					posX = game.blocks[blockIndex][0] + game.blocks[blockIndex][2] * Camera.tileWidth + 15;
			} else if (type == 3) {
				posX -= dx;
			}
			posY -= dy;
			if (type == 3) {
				setAnimation(enemyIdle);
				return;
			}
			blockIndex = -1;
		} else if (type == 0 || type == 1 || type == 2) {
			if (dx > 0) {
				posX += 5;
				blockIndex = findBlockBeside();
				if (blockIndex != -1)
					posX = game.blocks[blockIndex][0] - 15;
				else
					posX -= 5;
			} else {
				posX -= 5;
				blockIndex = findBlockBeside();
				if (blockIndex != -1)
					posX = game.blocks[blockIndex][0] + game.blocks[blockIndex][2] * Camera.tileWidth + 15;
				else
					posX += 5;
			}
			blockIndex = -1;
		}
		crateContact = findCrateContact();
		// crateContact[0] is a crate index and crateContact[1] the side code; codes 4/6 push right and 5/7
		// push left.
		if (crateContact[1] != -1 && type != 4 && type != 6)
			switch (crateContact[1]) {
				case 0:
					snapToSurface(3);
					break;
				case 2:
					snapToSurface(4);
					break;
				case 3:
					snapToSurface(5);
					break;
				case 4:
				case 6: {
					if (currentState != cathyFrontShieldWalk && currentState != cathyFrontShieldIdle) {
						posX -= dx;
						if (type == 3) {
							setAnimation(enemyIdle);
							return;
						}
						break;
					}
					posX -= dx;
					if (game.crates[crateContact[0]][4] != 1) {
						clampPosition();
						return;
					}
					// push the crate one step, undo if something blocks it
					posX += pushStep;
					game.crates[crateContact[0]][0] += pushStep;
					int[] aliceHit = game.players[0].findCrateContact();
					int[] janeHit = game.players[2].findCrateContact();
					boolean enemyHit = false;
					for (int i = 0; i < game.npcs.length; i++) {
						if (game.npcs[i].active && game.npcs[i].type == 3) {
							int[] npcHit = game.npcs[i].findCrateContact();
							if (npcHit[0] == crateContact[0] && npcHit[1] != -1)
								enemyHit = true;
						}
					}
					if (aliceHit[0] == crateContact[0] && aliceHit[1] != -1 || janeHit[0] == crateContact[0] && janeHit[1] != -1 || enemyHit) {
						game.crates[crateContact[0]][0] -= pushStep;
						posX -= pushStep;
					}
					int sideBlock = findBlockBesideCrate(crateContact[0]);
					if (sideBlock != -1) {
						game.crates[crateContact[0]][0] = game.blocks[sideBlock][0] - 32;
						posX -= pushStep;
					}
					if (findCrateWallSide(crateContact[0]) == 1) {
						game.crates[crateContact[0]][0] = game.crates[crateContact[0]][0] / 16 * 16;
						posX -= pushStep;
					}
					break;
				}
				case 5:
				case 7: {
					if (currentState != cathyFrontShieldWalk && currentState != cathyFrontShieldIdle) {
						posX -= dx;
						if (type == 3) {
							setAnimation(enemyIdle);
							return;
						}
						break;
					}
					posX -= dx;
					if (game.crates[crateContact[0]][4] != 1) {
						clampPosition();
						return;
					}
					posX += -pushStep;
					game.crates[crateContact[0]][0] += -pushStep;
					int[] aliceHit = game.players[0].findCrateContact();
					int[] janeHit = game.players[2].findCrateContact();
					boolean enemyHit = false;
					for (int i = 0; i < game.npcs.length; i++) {
						if (game.npcs[i].active && game.npcs[i].type == 3) {
							int[] npcHit = game.npcs[i].findCrateContact();
							if (npcHit[0] == crateContact[0] && npcHit[1] != -1)
								enemyHit = true;
						}
					}
					if (aliceHit[0] == crateContact[0] && aliceHit[1] != -1 || janeHit[0] == crateContact[0] && janeHit[1] != -1 || enemyHit) {
						game.crates[crateContact[0]][0] -= -pushStep;
						posX -= -pushStep;
					}
					int sideBlock = findBlockBesideCrate(crateContact[0]);
					if (sideBlock != -1) {
						game.crates[crateContact[0]][0] = game.blocks[sideBlock][0] + game.blocks[sideBlock][2] * Camera.tileWidth;
						posX -= -pushStep;
					}
					if (findCrateWallSide(crateContact[0]) == 0) {
						game.crates[crateContact[0]][0] = (game.crates[crateContact[0]][0] / 16 + 1) * 16;
						posX -= -pushStep;
					}
					break;
				}
				default:
					break;
			}
		clampPosition();
	}

	public void nextFrame() {
		if (tick % 1 == 0)
			frameIndex = (frameIndex + 1) % currentState.length;
		// these sequences hold their last frame once played long enough
		if (currentState == aliceHighJump && tick > 12)
			frameIndex = getFrameCount() - 1;
		if (currentState == aliceLongJump && tick > 18)
			frameIndex = getFrameCount() - 1;
	}

	public final void draw(Graphics g) {
		if (!active || !visible)
			return;
		try {
			switch (type) {
				case 0:
					drawAlice(g);
					break;
				case 1:
					drawCathy(g);
					break;
				case 2:
					drawJane(g);
					break;
				case 3:
					drawEnemy(g);
					break;
				case 4:
					drawShot(g);
					break;
				case 5:
					drawTurret(g);
					break;
				case 6:
					drawVerticalShot(g);
					break;
				case 7:
					drawLargeProp(g);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			System.out.println("Exception in paint");
			e.printStackTrace();
		}
	}

	public boolean isPathClear(int x1, int y1, int x2, int y2) {
		int midY = (y1 + y2) / 2;
		int maxX;
		int minX;
		if (x1 > x2) {
			maxX = x1;
			minX = x2;
		} else {
			maxX = x2;
			minX = x1;
		}
		// Samples one point per tile width along the midpoint row; maxX itself is missed when the
		// span is not a multiple of Camera.tileWidth.
		for (int x = minX; x <= maxX; x += Camera.tileWidth) {
			if (!isPassable(game.camera.tileAtPixel(x, midY)))
				return false;
			for (int i = 0; i < game.blocks.length; i++) {
				if (game.blocks[i][5] > 0 && (x > game.blocks[i][0] && x < game.blocks[i][0] + game.blocks[i][2] * Camera.tileWidth
						&& midY > game.blocks[i][1] && midY < game.blocks[i][1] + game.blocks[i][3] * Camera.tileHeight))
					return false;
			}
		}
		return true;
	}

	public void setFrame(int frameIndex) {
		if (frameIndex >= 0 && frameIndex < currentState.length) {
			this.frameIndex = frameIndex;
			return;
		}
		throw new IndexOutOfBoundsException();
	}

	public void setAnimation(byte[] sequence) {
		if (sequence != null && sequence.length >= 1) {
			for (int i = 0; i < sequence.length; i++) {
				if (sequence[i] < 0 || sequence[i] >= frameCount)
					throw new ArrayIndexOutOfBoundsException();
			}
			this.currentState = sequence;
			frameIndex = 0;
			tick = 0;
			if (this.currentState == aliceDie || this.currentState == cathyDie || this.currentState == janeDie)
				game.onCharacterDown();
			return;
		}
		throw new IllegalArgumentException();
	}

	public final void setCell(int cellX, int cellY) {
		this.cellX = cellX;
		this.cellY = cellY;
		posX = cellX * Camera.tileWidth + Camera.tileWidth / 2;
		posY = (cellY + 1) * Camera.tileHeight - (height - offsetY);
		clampPosition();
	}

	public void setRange(int range) {
		this.range = range;
		leftLimit = posX - range;
		rightLimit = posX + range;
	}

	public void setPosition(int posX, int posY) {
		this.posX = posX;
		this.posY = posY;
		clampPosition();
	}

	public void setType(byte type) {
		this.type = type;
		reset();
		switch (type) {
			case 0:
				image = game.aliceImage;
				loadFrames("/alice.tdat");
				width = 24;
				height = 38;
				offsetX = width / 2;
				offsetY = height - 5;
				hitPoints = 3;
				active = true;
				clearSlots();
				setAnimation(aliceIdle);
				break;
			case 1:
				image = game.cathyImage;
				loadFrames("/cathy.tdat");
				width = 22;
				height = 40;
				offsetX = width / 2;
				offsetY = height - 5;
				hitPoints = 3;
				active = true;
				clearSlots();
				setAnimation(cathyIdle);
				break;
			case 2:
				image = game.janeImage;
				loadFrames("/jane.tdat");
				width = 22;
				height = 39;
				offsetX = width / 2;
				offsetY = height - 5;
				hitPoints = 3;
				active = true;
				clearSlots();
				setAnimation(janeIdle);
				break;
			case 3:
				image = game.enemyImage;
				loadFrames("/enemy.tdat");
				width = 40;
				height = 45;
				offsetX = width / 2;
				offsetY = height - 5;
				hitPoints = 1;
				active = true;
				setAnimation(enemyIdle);
				break;
			case 4:
				image = game.shotImage;
				width = 13;
				height = 2;
				offsetX = width / 2;
				offsetY = height / 2;
				active = true;
				break;
			case 5:
				image = game.turretImage;
				width = 29;
				height = 28;
				offsetX = width / 2;
				offsetY = height;
				active = true;
				break;
			case 6:
				image = game.shotImage;
				width = 13;
				height = 2;
				offsetX = width / 2;
				offsetY = height / 2;
				active = true;
				break;
			case 7:
				image = game.largePropImage;
				width = 32;
				height = 31;
				offsetX = width / 2;
				offsetY = height;
				active = true;
				break;
			default:
				break;
		}
	}

	public boolean checkLanding() {
		if (type != 0 && type != 1 && type != 2)
			return false;
		groundIndex = findPlatformUnderfoot();
		if (groundIndex != -1) {
			snapToSurface(2);
			if (posY - fallStartY >= fallDamageStep) {
				// damage grows with the height of the fall
				if (posY - fallStartY >= fallDamageStep && posY - fallStartY < fallDamageStep * 2)
					hitPoints--;
				else if (posY - fallStartY >= fallDamageStep * 2 && posY - fallStartY < fallDamageStep * 3)
					hitPoints -= 2;
				else
					hitPoints -= 3;
				landedHard = true;
				fallStartY = 2147483637;
				if (type == 0) {
					setAnimation(aliceHurt);
					return true;
				}
				if (type == 1) {
					setAnimation(cathyHurt);
					return true;
				}
				if (type == 2) {
					setAnimation(janeHurt);
					return true;
				}
			} else {
				landedHard = false;
				if (type == 0) {
					fallSmokeActive = true;
					fallStartY = 2147483637;
					setAnimation(aliceLandSoft);
					return false;
				}
				if (type == 1) {
					fallStartY = 2147483637;
					setAnimation(cathyLandSoft);
					return false;
				}
				if (type == 2) {
					fallStartY = 2147483637;
					setAnimation(janeLandSoft);
					return false;
				}
			}
		}
		return false;
	}

	public void update() {
		if (!active) {
			setPosition(10, 10);
			return;
		}
		try {
			switch (type) {
				case 0:
					updateAlice();
					break;
				case 1:
					updateCathy();
					break;
				case 2:
					updateJane();
					break;
				case 3:
					updateEnemy();
					break;
				case 4:
					updateShot();
					break;
				case 5:
					updateTurret();
					break;
				case 6:
					updateVerticalShot();
					break;
				case 7:
					updateLargeProp();
					break;
				default:
					break;
			}
		} catch (Exception e) {
			System.out.println("GameObject tick Exception");
			e.printStackTrace();
		}
	}

	private void clampPosition() {
		leftX = posX - halfWidth;
		rightX = posX + halfWidth;

		topY = bottomY = posY;
		if (leftX < 0) {
			leftX = 0;
			posX = leftX + halfWidth;
			rightX = posX + halfWidth;
		}
		if (posY < offsetY) {
			posY = offsetY;
			topY = bottomY = posY;
		}
		if (rightX > Camera.worldWidth) {
			rightX = Camera.worldWidth;
			posX = rightX - halfWidth;
			leftX = posX - halfWidth;
		}
		if (posY > Camera.worldHeight - (height - offsetY)) {
			posY = Camera.worldHeight - (height - offsetY);
			topY = bottomY = posY;
		}

		cellX = posX / Camera.tileWidth;
		cellY = posY / Camera.tileHeight;

		cellLeft = leftX / Camera.tileWidth;
		cellTop = topY / Camera.tileHeight;

		cellRight = rightX / Camera.tileWidth;
		cellBottom = bottomY / Camera.tileHeight;
	}

    /**
     * Marks the current cell as used and moves on to the next unused one, wrapping around;
     * sets the index to -1 when none are left.
     */
    public void advanceToNextCell() {
        // Callers must not call this when the index is -1, since the array write would then throw.
        // The method useItem checks for -1 before every call.
        cells[selectedCell] = -1;
        game.flashTimer = 0;
        for (int i = selectedCell; i < selectedCell + cells.length; i++) {
            if (cells[i % cells.length] != -1) {
                selectedCell = i % cells.length;
                return;
            }
        }
        selectedCell = -1;
    }

    /**
     * Applies the current cell to whatever the sprite is in reach of: a lock, a hazard,
     * an arrow switch or the enemies on screen.
     */
    public void useItem() {
        if (GameCanvas.normalItemUse) {
            if (selectedCell == -1) {
                return;
            }
            switch (cells[selectedCell]) {
                case 0:
                    if (hitPoints == 3) return;
                    hitPoints++;
                    advanceToNextCell();
                    break;
                case 1:
                    int lockIndex = findLockInReach();
                    // The lock's count drops only when the lock matches the cell's id. A
                    // mismatch leaves the cell in place.
                    if (lockIndex != -1 && game.locks[lockIndex][6] == cellIds[selectedCell]) {
                        game.locks[lockIndex][2]--;
                        advanceToNextCell();
                    }
                    break;
                case 3:
                    for (int i = 0; i < game.npcs.length; i++) {
                        if (game.npcs[i].type == 3 && game.npcs[i].active && game.npcs[i].isOnScreen()) {
                            game.npcs[i].hitPoints--;
                        }
                    }
                    advanceToNextCell();
                    break;
                case 4:
                    int hazardIndex = findHazardInReach();
                    // The hazard takes priority over the arrow switch. Neither branch advances the
                    // cell, so it can be applied again.
                    if (hazardIndex != -1) {
                        game.hazards[hazardIndex][2] = 1;
                        game.flashTimer = 0;
                        return;
                    }
                    int arrowIndex = findArrowInReach();
                    if (arrowIndex != -1) {
                        if (game.arrows[arrowIndex][2] == 0) {
                            game.arrows[arrowIndex][2] = 1;
                        } else if (game.arrows[arrowIndex][2] == 1) {
                            game.arrows[arrowIndex][2] = 0;
                        }
                        game.flashTimer = 0;
                        return;
                    }
                    break;
                case 5:
                    if (!updraftImmune) {
                        updraftImmune = true;
                        advanceToNextCell();
                    }
                    break;
            }
        } else {
            // With no cells left, the first match among lock, hazard, arrow switch and
            // then enemies is applied, and the search returns after it.
            if (selectedCell == -1) {
                game.flashTimer = -2;
                int lockIndex = findLockInReach();
                if (lockIndex != -1) {
                    game.locks[lockIndex][2] = 0;
                    return;
                }
                int hazardIndex = findHazardInReach();
                if (hazardIndex != -1) {
                    game.hazards[hazardIndex][2] = 1;
                    return;
                }
                int arrowIndex = findArrowInReach();
                if (arrowIndex != -1) {
                    if (game.arrows[arrowIndex][2] == 0) {
                        game.arrows[arrowIndex][2] = 1;
                    } else if (game.arrows[arrowIndex][2] == 1) {
                        game.arrows[arrowIndex][2] = 0;
                    }
                    return;
                }
                for (int i = 0; i < game.npcs.length; i++) {
                    if (game.npcs[i].type == 3 && game.npcs[i].active && game.npcs[i].isOnScreen()) {
                        game.npcs[i].hitPoints--;
                    }
                }
                return;
            }
            switch (cells[selectedCell]) {
                case 0:
                    if (hitPoints == 3) {
                        game.flashTimer = -1;
                        int lockIndex = findLockInReach();
                        if (lockIndex != -1) {
                            game.flashTimer = -2;
                            game.locks[lockIndex][2] = 0;
                            return;
                        }
                        int hazardIndex = findHazardInReach();
                        if (hazardIndex != -1) {
                            game.flashTimer = -2;
                            game.hazards[hazardIndex][2] = 1;
                            return;
                        }
                        int arrowIndex = findArrowInReach();
                        if (arrowIndex != -1) {
                            if (game.arrows[arrowIndex][2] == 0) {
                                game.arrows[arrowIndex][2] = 1;
                            } else if (game.arrows[arrowIndex][2] == 1) {
                                game.arrows[arrowIndex][2] = 0;
                            }
                            game.flashTimer = -2;
                            return;
                        }
                        for (int i = 0; i < game.npcs.length; i++) {
                            if (game.npcs[i].type == 3 && game.npcs[i].active && game.npcs[i].isOnScreen()) {
                                game.npcs[i].hitPoints--;
                                game.flashTimer = -2;
                            }
                        }
                        return;
                    }
                // Only reached when hitPoints is not 3, so it stops at 3 if it starts at
                // or below 3.
                hitPoints++;
                advanceToNextCell();
                return;
                case 5:
                    if (!updraftImmune) {
                        updraftImmune = true;
                        advanceToNextCell();
                    }
                    return;
            }
            // Cell values other than 0 and 5 end up here without using up the cell. The first
            // match among lock, hazard, arrow switch and on-screen enemies is applied.
            game.flashTimer = -2;
            int lockIndex = findLockInReach();
            if (lockIndex != -1) {
                game.locks[lockIndex][2] = 0;
                return;
            }
            int hazardIndex = findHazardInReach();
            if (hazardIndex != -1) {
                game.hazards[hazardIndex][2] = 1;
                return;
            }
            int arrowIndex = findArrowInReach();
            if (arrowIndex != -1) {
                if (game.arrows[arrowIndex][2] == 0) {
                    game.arrows[arrowIndex][2] = 1;
                } else if (game.arrows[arrowIndex][2] == 1) {
                    game.arrows[arrowIndex][2] = 0;
                }
                return;
            }
            for (int i = 0; i < game.npcs.length; i++) {
                if (game.npcs[i].type == 3 && game.npcs[i].active && game.npcs[i].isOnScreen()) {
                    game.npcs[i].hitPoints--;
                }
            }
            return;
        }
    }

    /**
     * Returns the indices of the three players ordered by position, largest first. The second
     * player's position is shifted while she holds her front shield in the matching direction.
     * 
     * @return The player order.
     */
    public int[] sortThreeByPosition() {
        int[] order = { 0, 1, 2 };
        int cathyX = 0;
        // This compares array references, so only the exact shared animation arrays count as
        // holding the front shield.
        if (game.players[1].currentState != cathyFrontShieldIdle && game.players[1].currentState != cathyFrontShieldWalk) {
            cathyX = game.players[1].posX;
        } else if (game.players[1].facingLeft != !facingLeft) {
            cathyX = game.players[1].posX;
        } else {
            if (game.players[1].facingLeft) {
                cathyX = game.players[1].posX - 6;
            } else {
                cathyX = game.players[1].posX + 8;
            }
        }
        if (game.players[0].posX >= cathyX && cathyX >= game.players[2].posX) {
            order[0] = 0;
            order[1] = 1;
            order[2] = 2;
        } else if (game.players[0].posX >= game.players[2].posX && game.players[2].posX >= cathyX) {
            order[0] = 0;
            order[1] = 2;
            order[2] = 1;
        } else if (cathyX >= game.players[0].posX && game.players[0].posX >= game.players[2].posX) {
            order[0] = 1;
            order[1] = 0;
            order[2] = 2;
        } else if (cathyX >= game.players[2].posX && game.players[2].posX >= game.players[0].posX) {
            order[0] = 1;
            order[1] = 2;
            order[2] = 0;
        } else if (game.players[2].posX >= game.players[0].posX && game.players[0].posX >= cathyX) {
            order[0] = 2;
            order[1] = 0;
            order[2] = 1;
        } else if (game.players[2].posX >= cathyX && cathyX >= game.players[0].posX) {
            order[0] = 2;
            order[1] = 1;
            order[2] = 0;
        }
        return order;
    }
}
