/*
 * Checks door travel, lever-driven lift moves, talk dialogs and ledge and lift riding by feeding
 * key presses and frame steps to the shared game, then reading public fields on the game and its
 * sprites. Each test first places a heroine with control, then asserts on positions, animation
 * states and flags such as isMoving, liftTarget and the levers' slots. One test calls initEntities
 * partway to reset the level before a second scenario.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Doors, levers, talk and platforms, the door handshake and the lever keys. */
public class DoorLeverTest extends GameTest {
    @Test
    public void doorTakesAliceThereAndBackAndAHeldFireDoesNotBounce() {
        Sprite alice = control(0, 896, 192); // on doors[0] (880,192), which leads to (96,352)
        game.keyPressed(FIRE);
        frames(80); // the key stays down: she arrives on the way-back door and stays
        // 112 and 347 are the exit door (96,352) shifted by the same +16 x and -5 y that separate
        // her start (896,187) from doors[0] (880,192).
        assertEquals(112, alice.posX);
        assertEquals(347, alice.posY);
        assertTrue(alice.visible);
        assertSame(Sprite.aliceIdle, alice.currentState);
        // Only a fresh press after releasing the key sends her back, so the release must come
        // before the tap.
        game.keyReleased(FIRE);
        tap(FIRE);
        frames(60);
        assertEquals(896, alice.posX);
        assertEquals(187, alice.posY);
    }

    @Test
    public void doorHandshakeHidesTheSpriteAtTheExitUntilTheCanvasClearsIsMoving() {
        Sprite alice = control(0, 896, 192);
        tap(FIRE);
        assertSame(Sprite.aliceDoorEnter, alice.currentState);
        // Steps until she hides, with a cap of 20 frames; hiding marks the point where the canvas
        // has taken the door's target.
        for (int i = 0; i < 20 && alice.visible; i++) {
            frames(1);
        }
        assertTrue(game.isMoving);
        // doorStartFrame equals the current frameCounter, so the handshake began on the frame just
        // run.
        assertEquals(game.frameCounter, game.doorStartFrame);
        assertEquals(112, game.targetX);
        assertEquals(347, game.targetY);
        assertEquals(112, alice.posX);
        assertEquals(347, alice.posY);
        for (int i = 0; i < 40; i++) { // a longer transition: she keeps waiting
            // Setting isMoving before every frame keeps the transition going, so she must stay
            // hidden in the wait state for as long as the canvas reports movement.
            game.isMoving = true;
            frames(1);
            assertFalse(alice.visible);
            assertSame(Sprite.aliceDoorWait, alice.currentState);
        }
        // Lets the canvas finish on its own, with a cap of 60 frames.
        for (int i = 0; i < 60 && game.isMoving; i++) {
            frames(1);
        }
        assertFalse(game.isMoving);
        // the canvas let go once the view reached the exit
        assertTrue(Camera.cameraX <= 112 && 112 < Camera.cameraX + Camera.viewWidth);
        assertTrue(Camera.cameraY <= 347 && 347 < Camera.cameraY + Camera.viewHeight);
        // She reappears one frame after isMoving clears, not on the same frame.
        assertFalse(alice.visible);
        frames(1);
        assertTrue(alice.visible);
        assertSame(Sprite.aliceDoorEnter, alice.currentState);
        // The door-enter animation plays again on arrival, and after aliceWinkRects.length + 1
        // frames she is idle.
        frames(Sprite.aliceWinkRects.length + 1);
        assertSame(Sprite.aliceIdle, alice.currentState);
    }

    @Test
    public void leverKeysSendTheLiftDownAndUp() {
        control(0, 560, 352); // at levers[1] (544,352), under the lift shaft
        tap(DOWN);
        frames(40);
        // platforms[1][1] is the lift's y, which goes from 192 at the top to 352 at the bottom; 40
        // frames cover the 160 px trip each way.
        assertEquals(352, game.platforms[1][1]);
        tap(UP);
        frames(40);
        assertEquals(192, game.platforms[1][1]);
    }

    @Test
    public void leverKeysWorkOnlyInStandStatesOnUnlockedLeversAndAreConsumed() {
        Sprite alice = control(0, 548, 192); // at levers[0] (544,192), on the lift
        // A nonzero levers[0][2] locks the lever, so this DOWN must leave liftTarget[1] alone; it
        // is set back to 0 before the next checks.
        game.levers[0][2] = 1;
        tap(DOWN);
        assertEquals(192, game.liftTarget[1]); // locked
        game.levers[0][2] = 0;
        // RIGHT stays held across the DOWN tap, so she is still walking when the lever key arrives
        // and it must be ignored.
        game.keyPressed(RIGHT);
        frames(2);
        tap(DOWN);
        game.keyReleased(RIGHT);
        assertSame(Sprite.aliceWalk, alice.currentState);
        assertTrue(alice.posX < 576);
        assertEquals(192, game.liftTarget[1]); // walking
        frames(2);
        tap(DOWN);
        assertEquals(352, game.liftTarget[1]); // standing
        assertEquals(0, game.levers[0][3]); // the canvas took the command

        // Cathy's front-shield idle is a stand state too
        game.initEntities();
        Sprite cathy = control(1, 560, 192);
        tap(FIRE);
        frames(4);
        assertSame(Sprite.cathyFrontShieldIdle, cathy.currentState);
        tap(DOWN);
        assertEquals(352, game.liftTarget[1]);
        assertEquals(0, game.levers[0][3]);
    }

    @Test
    public void talkOpensADialogThatPausesTheGameUntilAKey() {
        Sprite alice = control(0, 170, 192); // at talkSpots[0] (160,160)
        tap(UP);
        assertNotNull(game.dialogText);
        assertTrue(game.dialogText.indexOf("script 1") >= 0);
        // While the dialog is open, stepping frames changes neither frameCounter nor the enemy's
        // x.
        int frame = game.frameCounter;
        int enemyX = game.npcs[0].posX;
        frames(30);
        assertEquals(frame, game.frameCounter);
        assertEquals(enemyX, game.npcs[0].posX);
        tap(FIRE); // only closes the dialog
        assertNull(game.dialogText);
        assertSame(Sprite.aliceIdle, alice.currentState);
        frames(1);
        // The counter is two ahead: one step during the closing tap and one from frames(1).
        assertEquals(frame + 2, game.frameCounter);
    }

    @Test
    public void fixedLedgeHoldsAndTheLiftCarriesItsRider() {
        Sprite alice = control(0, 208, 144); // on platforms[0] (192,144)
        frames(10);
        // 139 is the ledge's y of 144 minus the 5 px foot offset.
        assertEquals(139, alice.posY);
        assertSame(Sprite.aliceIdle, alice.currentState);
        hold(RIGHT, 4); // off its right end (x 224)
        frames(12);
        // 187 is the corridor floor at 192 minus 5, so she dropped off the ledge's end.
        assertEquals(187, alice.posY);
        assertTrue(alice.posX > 224);

        alice = control(0, 560, 192); // on the lift, at levers[0]
        tap(DOWN);
        // On every one of the 45 frames her feet stay 5 px above the lift's top and her x does not
        // drift.
        for (int i = 0; i < 45; i++) {
            frames(1);
            assertEquals(game.platforms[1][1] - 5, alice.posY);
            assertEquals(560, alice.posX);
        }
        // 347 = 352 - 5, the lift's lower stop.
        assertEquals(347, alice.posY);
    }
}
