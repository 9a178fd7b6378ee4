import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Dash, jumps, falls and updrafts, the fall-damage bands, the landing order and the double tap. */
public class MovementTest extends GameTest {
    static void doubleTap(int key) {
        tap(key);
        game.keyPressed(key);
        frames(1);
    }

    @Test
    public void aliceDashesOnADoubleTapSkidsOnReverseAndCathyHasNoDash() {
        Sprite alice = control(0, 576, 192);
        doubleTap(RIGHT);
        assertSame(Sprite.aliceDash, alice.currentState);
        int x = alice.posX;
        frames(3);
        assertEquals(x + 7 + 7 + 7 + 11, alice.posX); // 7 px a tick, an 11 px burst on tick 3
        game.keyReleased(RIGHT);
        frames(1);
        assertSame(Sprite.aliceIdle, alice.currentState);

        // reversing after a walk of more than 8 ticks skids round
        hold(RIGHT, 10);
        game.keyPressed(LEFT);
        frames(1);
        assertSame(Sprite.aliceSkidTurn, alice.currentState);
        game.keyReleased(LEFT);
        frames(Sprite.aliceSkidTurn.length + 1);
        assertTrue(alice.facingLeft);

        Sprite cathy = control(1, 576, 192);
        doubleTap(RIGHT);
        x = cathy.posX;
        frames(3);
        game.keyReleased(RIGHT);
        assertEquals(x + 21, cathy.posX); // plain 7 px walk
    }

    @Test
    public void doubleTapDashesOncePerTapPairAndOnlyAfterShortTaps() {
        Sprite alice = control(0, 576, 192);
        // one press walks; a press right after a walk of more than 2 ticks is no double tap
        hold(RIGHT, 4);
        assertSame(Sprite.aliceWalk, alice.currentState);
        frames(1);
        game.keyPressed(RIGHT);
        frames(3);
        assertSame(Sprite.aliceWalk, alice.currentState);
        game.keyReleased(RIGHT);
        frames(8);

        // a dash released early ends without the full-dash notice and does not lock the next one
        doubleTap(RIGHT);
        assertSame(Sprite.aliceDash, alice.currentState);
        frames(3);
        game.keyReleased(RIGHT);
        alice.update(); // by hand: the canvas clears dashCompleted at the end of every frame
        assertSame(Sprite.aliceIdle, alice.currentState);
        assertEquals(0, game.dashCompleted);
        frames(8);

        alice = control(0, 576, 192);
        doubleTap(RIGHT);
        assertSame(Sprite.aliceDash, alice.currentState);
        frames(22);
        assertSame(Sprite.aliceDash, alice.currentState);
        alice.update(); // tick 23: the full dash sets dashCompleted and walks on
        assertEquals(1, game.dashCompleted);
        assertSame(Sprite.aliceWalk, alice.currentState);
        frames(4); // the key is still held: consumeDoubleTap gave the double tap once only
        assertSame(Sprite.aliceWalk, alice.currentState);
        assertEquals(0, game.dashCompleted);
        game.keyReleased(RIGHT);

        // a double tap that Cathy makes leaves none armed for Alice's next single press
        control(1, 576, 192);
        frames(1); // she stands first: a walk she was left in would reset the tap count
        doubleTap(RIGHT);
        game.keyReleased(RIGHT);
        frames(8);
        alice = control(0, 576, 192);
        hold(RIGHT, 2);
        assertSame(Sprite.aliceWalk, alice.currentState);
    }

    @Test
    public void aliceJumpsHighOntoShieldOrLedgeAndLongFromAWalkOrKeys1And3() {
        // under the fixed ledge (192,144): Cathy's overhead shield is found before the ledge
        Sprite cathy = control(1, 208, 192);
        tap(FIRE);
        frames(4);
        tap(FIRE);
        assertSame(Sprite.cathyOverheadIdle, cathy.currentState);
        Sprite alice = control(0, 208, 192);
        tap(FIRE);
        assertSame(Sprite.aliceHighJump, alice.currentState);
        frames(5);
        assertEquals(187 - 51, alice.posY); // rises 51 px straight up
        assertEquals(208, alice.posX);
        frames(6);
        assertEquals(187 - 50, alice.posY); // on the shield, 50 px above Cathy
        game.initEntities();
        alice = control(0, 208, 192);
        tap(FIRE);
        frames(10);
        assertEquals(144 - 5, alice.posY); // on the ledge

        alice = control(0, 300, 192);
        game.keyPressed(RIGHT);
        frames(2);
        tap(FIRE); // 5 while walking
        game.keyReleased(RIGHT);
        assertSame(Sprite.aliceLongJump, alice.currentState);
        int x = alice.posX;
        frames(7);
        assertEquals(187 - 68, alice.posY); // rises 68 px ...
        assertEquals(x + 7 * 7, alice.posX); // ... drifting 7 px a tick
        frames(10);
        assertEquals(187, alice.posY);

        frames(6); // the landing settles into standing
        control(0, 300, 192);
        tap(Canvas.KEY_NUM1);
        assertSame(Sprite.aliceLongJump, alice.currentState);
        assertTrue(alice.facingLeft);
        frames(2);
        tap(Canvas.KEY_NUM3); // no jump in the air, no turn either
        assertTrue(alice.facingLeft);
        assertTrue(alice.posX < 300 - 14);
        frames(16);
        tap(Canvas.KEY_NUM3);
        assertSame(Sprite.aliceLongJump, alice.currentState);
        assertFalse(alice.facingLeft);
    }

    @Test
    public void walkingIntoTheShaftIsALethalFall() {
        Sprite alice = control(0, 1095, 192);
        hold(RIGHT, 6);
        assertSame(Sprite.aliceFall, alice.currentState);
        frames(30);
        assertEquals(560 - 5, alice.posY); // 368 px down
        assertEquals(0, alice.hitPoints);
        frames(15);
        assertFalse(alice.active);
    }

    static Sprite drop(int hero, int d) {
        game.initEntities();
        Sprite s = control(hero, 1136, 560 - d); // in the shaft, feet d px above its floor
        for (int i = 0; i < 40 && s.posY != 555; i++) {
            frames(1);
        }
        return s;
    }

    @Test
    public void fallDamageBands() {
        byte[][] soft = {Sprite.aliceLandSoft, Sprite.cathyLandSoft, Sprite.janeLandSoft};
        byte[][] hurt = {Sprite.aliceHurt, Sprite.cathyHurt, Sprite.janeHurt};
        int[] d = {119, 120, 239, 240, 359, 360};
        int[] hp = {3, 2, 2, 1, 1, 0};
        for (int h = 0; h < 3; h++) {
            for (int k = 0; k < d.length; k++) {
                Sprite s = drop(h, d[k]);
                assertEquals("hero " + h + " drop " + d[k], hp[k], s.hitPoints);
                assertSame("hero " + h + " drop " + d[k], k == 0 ? soft[h] : hurt[h], s.currentState);
            }
        }
    }

    @Test
    public void landingTakesShieldThenPlatformThenCrateThenTile() {
        // all four are under Alice's feet (y 139) in the same tick: a one-tile shelf, the ledge
        // moved 1 px down, a crate 3 px up, and Cathy's overhead shield 53 px below
        game.camera.tiles[9][12] = Camera.solidTile;
        game.camera.tiles[9][13] = Camera.solidTile;
        game.platforms[0][1] = 145;
        game.crates[1] = new int[]{192, 136, 2, 2, 0, 3, 1};
        Sprite cathy = control(1, 208, 192);
        cathy.setAnimation(Sprite.cathyOverheadIdle);
        Sprite alice = control(0, 208, 139);
        int[] expect = {187 - 50, 145 - 5, 136 - 5, 144 - 5};
        for (int k = 0; k < 4; k++) {
            alice.setPosition(208, 134);
            alice.setAnimation(Sprite.aliceFall);
            frames(1);
            assertEquals("surface " + k, expect[k], alice.posY);
            if (k == 0) {
                cathy.setAnimation(Sprite.cathyIdle);
            } else if (k == 1) {
                game.platforms[0][1] = 300;
            } else {
                game.crates[1][5] = 0;
            }
        }
    }

    @Test
    public void updraftLiftsAndSteersUntilLeftUnlessImmune() {
        Sprite alice = control(0, 440, 192);
        hold(RIGHT, 3); // onto the hole (x 448-511)
        assertSame(Sprite.aliceUpdraft, alice.currentState);
        int y = alice.posY;
        frames(10);
        assertEquals(y - 20, alice.posY);
        game.keyPressed(LEFT);
        for (int i = 0; i < 5 && alice.currentState == Sprite.aliceUpdraft; i++) {
            frames(1);
        }
        game.keyReleased(LEFT);
        assertSame(Sprite.aliceFall, alice.currentState); // left it on the left side: falls
        assertTrue(alice.posX < 448);
        frames(15);
        assertEquals(187, alice.posY);
        assertEquals(3, alice.hitPoints);

        alice.updraftImmune = true; // item 5
        hold(RIGHT, 4);
        frames(25);
        assertEquals(347, alice.posY); // straight down the hole to the lower floor
        assertEquals(2, alice.hitPoints);
    }
}
