/*
 * Checks enemy, turret and large-prop behaviour, shots, beams, hazards and death by stepping the
 * shared game frame by frame and reading its shots, npcs, heroines and level tables. shotOf finds
 * an owner's active shot by scanning game.shots. throwShot makes Jane throw, follows her shot
 * until it goes inactive, then waits and asserts she may throw again. Tests call initEntities when
 * they need a fresh level partway through, and the turret test sleeps real time between frame
 * steps.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Enemies, turrets, large props, shots, beams and death. */
public class FoeTest extends GameTest {

    /** The shot in flight that owner fired, or null. */
    static Sprite shotOf(Sprite owner) {
        // Scans every slot; the active test means a slot whose shot has ended counts as no shot,
        // even if its owner still matches.
        for (int i = 0; i < game.shots.length; i++) {
            if (game.shots[i].active && game.shots[i].owner == owner) {
                return game.shots[i];
            }
        }
        return null;
    }

    /** Jane throws; runs until her shot ends and the throw is over; returns the shot's last x in flight. */
    static int throwShot() {
        tap(FIRE);
        Sprite s = null;
        int x = -1;
        // The shot may appear some frames after the key, so the loop keeps looking for it; once
        // found, x takes its position before each step until it goes inactive, within 30 frames.
        for (int f = 0; f < 30; f++) {
            if (s == null) {
                s = shotOf(hero(2));
            }
            if (s != null) {
                if (!s.active) {
                    break;
                }
                x = s.posX;
            }
            frames(1);
        }
        assertNotNull("Jane threw", s);
        assertFalse("the shot ended", s.active);
        // Six more frames give Jane time to be able to throw again before canFire is checked.
        frames(6);
        assertTrue("Jane may throw again", hero(2).canFire);
        return x;
    }

    @Test
    public void enemyPatrolsShootsAHeroineAheadAndDiesFromJanesShot() {
        Sprite e = game.npcs[0]; // (856,347), patrol 808..904, facing left
        int min = e.posX, max = e.posX;
        for (int f = 0; f < 80; f++) {
            frames(1);
            min = Math.min(min, e.posX);
            max = Math.max(max, e.posX);
        }
        // It passes each limit by less than 8 px before turning back, so both extremes land just
        // outside 808..904.
        assertTrue("turned at the left limit: " + min, min < 808 && min > 808 - 8);
        assertTrue("turned at the right limit: " + max, max > 904 && max < 904 + 8);
        assertNull(shotOf(e));

        game.initEntities();
        e = game.npcs[0];
        hero(0).setPosition(e.posX - 40, 347); // 40 px ahead, in its band, clear line
        frames(1);
        assertSame(Sprite.enemyWindUp, e.currentState);
        // The shot spawns only after the wind-up has played its full length plus one more frame.
        frames(Sprite.enemyWindUp.length);
        assertNull("still winding up", shotOf(e));
        frames(1);
        Sprite shot = shotOf(e);
        assertNotNull(shot);
        assertEquals(4, shot.type);
        assertTrue(shot.facingLeft);
        // Enemy shots start 17 px above the enemy's y.
        assertEquals(e.posY - 17, shot.posY);

        Sprite jane = control(2, e.posX + 44, 352); // behind it, facing it
        jane.facingLeft = true;
        tap(FIRE);
        for (int f = 0; f < 12 && e.currentState != Sprite.enemyDie; f++) {
            frames(1);
        }
        assertSame(Sprite.enemyDie, e.currentState);
        // The death animation's length plus one frame deactivates the enemy.
        frames(Sprite.enemyDie.length + 1);
        assertFalse(e.active);
    }

    @Test
    public void turretFiresAboutASecondAfterAHeroineEntersItsZone() throws InterruptedException {
        game.npcs[0].active = false; // the enemy would fire too
        Sprite t = game.npcs[1]; // (952,352), facing left
        Sprite alice = hero(0);
        alice.setPosition(t.posX - 100, 347); // beyond the 94 px zone
        frames(2);
        // Over a second of real time outside the zone still gives no shot.
        Thread.sleep(1100);
        frames(2);
        assertNull(shotOf(t));
        // 60 px away is inside the 94 px zone.
        alice.setPosition(t.posX - 60, 347);
        frames(3);
        assertNull("not at once", shotOf(t));
        // After another 1.1 s of real time inside the zone, the next frame fires.
        Thread.sleep(1100);
        frames(1);
        Sprite shot = shotOf(t);
        assertNotNull(shot);
        assertEquals(4, shot.type);
        assertTrue(shot.facingLeft);
        // Turret shots start 20 px above its y, against 17 for the enemy.
        assertEquals(t.posY - 20, shot.posY);
    }

    @Test
    public void largePropFiresUpEveryIntervalAndItsShotStopsAtTheCeiling() {
        Sprite prop = game.npcs[2]; // (1032,192), ceiling underside y 112, interval 20
        int[] spawns = new int[3];
        int n = 0, top = 999;
        boolean was = false;
        // was records whether a shot existed on the frame before, so spawns keeps the frame each
        // new shot appeared, not every frame it flew.
        for (int f = 1; f <= 45; f++) {
            frames(1);
            Sprite s = shotOf(prop);
            if (s != null) {
                assertEquals(6, s.type);
                assertEquals(prop.posX, s.posX);
                top = Math.min(top, s.posY);
                if (!was && n < 3) {
                    spawns[n++] = f;
                }
            }
            was = s != null;
        }
        // With interval 20, shots appear on frames 21 and 42, 21 apart, so only two fit in 45
        // frames.
        assertEquals(2, n);
        assertEquals(21, spawns[0]);
        assertEquals(42, spawns[1]);
        // The highest y any of its shots reached lies between 112 and 130, so the shot stopped
        // just under the ceiling's underside.
        assertTrue("stopped under the ceiling: " + top, top > 112 && top < 130);

        // Fired only while the previous shot is gone, however short the interval.
        Sprite.fireInterval = 2;
        // With fireInterval at 2, only the one-shot-in-flight rule limits firing; each shot
        // counted at 33 px above the prop is new.
        int fired = 0;
        for (int f = 0; f < 40; f++) {
            frames(1);
            int flying = 0;
            for (int i = 0; i < game.shots.length; i++) {
                if (game.shots[i].active && game.shots[i].owner == prop) {
                    flying++;
                    if (game.shots[i].posY == prop.posY - 24 - 9) { // its first step
                        fired++;
                    }
                }
            }
            assertTrue(flying <= 1);
        }
        // Three or more new shots over 40 frames show it fires again as soon as the previous shot
        // ends.
        assertTrue(fired >= 3);
    }

    @Test
    public void anEnemyShotCostsTheFirstHeroineInItsPathOneHp() {
        Sprite alice = hero(0), cathy = hero(1);
        alice.setPosition(822, 347); // both overlap where the shot first reaches them
        cathy.setPosition(818, 347);
        // Stops at the first hit on either heroine, within 30 frames.
        for (int f = 0; f < 30 && alice.hitPoints == 3 && cathy.hitPoints == 3; f++) {
            frames(1);
        }
        // Only Alice, nearer the enemy at 856, loses a point although both overlap: the shot is
        // used up on the first heroine it hits.
        assertEquals(2, alice.hitPoints);
        assertSame(Sprite.aliceHurt, alice.currentState);
        assertEquals(3, cathy.hitPoints);
        assertNull(shotOf(game.npcs[0]));
    }

    @Test
    public void hurtDyingAndInDoorHeroinesCannotBeHit() {
        byte[][] refuse = {Sprite.aliceHurt, Sprite.aliceDie, Sprite.aliceDoorEnter,
                Sprite.cathyHurt, Sprite.cathyDie, Sprite.cathyDoorEnter,
                Sprite.janeHurt, Sprite.janeDie, Sprite.janeDoorEnter};
        byte[][] hurt = {Sprite.aliceHurt, Sprite.cathyHurt, Sprite.janeHurt};
        // Cases 0-8 put heroine k/3 into each refused state, 9-11 are plain hits on heroines 0-2,
        // 12 hides Alice and 13 sets her hit points to 0.
        for (int k = 0; k < 14; k++) {
            game.initEntities();
            int i = k < 9 ? k / 3 : k < 12 ? k - 9 : 0;
            Sprite h = hero(i);
            if (k < 9) {
                h.setAnimation(refuse[k]);
            } else if (k == 12) {
                h.visible = false;
            } else if (k == 13) {
                h.hitPoints = 0;
            }
            byte[] before = h.currentState;
            int hp = h.hitPoints;
            // A type-4 shot owned by the turret, facing left and placed 8 px right and 14 px up,
            // overlaps the heroine, so checkHit alone decides.
            Sprite shot = game.getFreeShot();
            shot.setType((byte) 4);
            shot.owner = game.npcs[1];
            shot.facingLeft = true;
            shot.setPosition(h.posX + 8, h.posY - 14);
            boolean hit = k >= 9 && k < 12;
            assertEquals("case " + k, hit, shot.checkHit(h));
            assertEquals("case " + k, hit ? hp - 1 : hp, h.hitPoints);
            assertSame("case " + k, hit ? hurt[i] : before, h.currentState);
            // A hit uses up the shot; a refused hit leaves it active.
            assertEquals("case " + k, !hit, shot.active);
        }
    }

    @Test
    public void type4ShotsStopAtWallsCratesAndBlocksAndTheOwnerMayFireAgain() {
        control(2, 560, 352); // facing right; pushable crate crates[0] at x 608..640
        int x = throwShot();
        // Each throw lowers crates[0][5] by one, to 2 and then to 1, and the shot ends before the
        // crate's far edge at 640.
        assertTrue(x < 640);
        assertEquals(2, game.crates[0][5]);
        throwShot();
        assertEquals(1, game.crates[0][5]);

        control(2, 660, 352); // block blocks[1] (kind 0) at x 704..720, fixed crate behind it
        x = throwShot();
        assertTrue(x < 720);
        // The block takes the hit and the fixed crate behind it keeps 3.
        assertEquals(1, game.blocks[1][5]);
        assertEquals(3, game.crates[1][5]);

        Sprite jane = control(2, 120, 192); // the upper corridor's left wall ends at x 64
        jane.facingLeft = true;
        x = throwShot();
        assertTrue("stopped at the wall: " + x, x >= 64);
        throwShot(); // and she throws again
    }

    @Test
    public void deathLineKillsAnyoneAndTheVerticalBeamSparesOnlyADashingAlice() {
        byte[][] death = {Sprite.aliceDie, Sprite.cathyDie, Sprite.janeDie};
        for (int i = 0; i < 3; i++) {
            control(i, 56, 384); // on the death line beams[0] at the pit floor
            frames(1);
            assertSame(death[i], hero(i).currentState);
            assertEquals(0, hero(i).hitPoints);
        }

        game.initEntities();
        control(2, 952, 192); // in the kind-0 beam beams[1]
        frames(1);
        // The kind-0 beam kills Jane and a standing Alice alike.
        assertSame(Sprite.janeDie, hero(2).currentState);
        control(0, 952, 192);
        frames(1);
        assertSame(Sprite.aliceDie, hero(0).currentState);

        game.initEntities();
        Sprite alice = control(0, 900, 192);
        tap(RIGHT);
        game.keyPressed(RIGHT); // double tap: dash through the beam
        // Runs until she passes x 980, beyond the beam at 952, within 20 frames.
        for (int f = 0; f < 20 && alice.posX < 980; f++) {
            frames(1);
        }
        game.keyReleased(RIGHT);
        frames(3);
        assertTrue(alice.posX >= 980);
        assertEquals(3, alice.hitPoints);
        assertNotSame(Sprite.aliceDie, alice.currentState);
    }

    @Test
    public void fallenHeroinesGoInactiveEmptyHandedControlMovesOnAndAllThreeDownRestarts() {
        Sprite alice = control(0, 264, 192); // on the type-0 pickup
        frames(1);
        // cells[0] is 0 after the type-0 pickup and -1 once she goes inactive, so a fallen heroine
        // ends up holding nothing.
        assertEquals(0, alice.cells[0]);
        alice.hitPoints = 0;
        frames(1);
        assertSame(Sprite.aliceDie, alice.currentState);
        assertTrue(game.characterDown);
        // She stays active through seven frames after her hit points reach 0 and drops out on the
        // eighth.
        frames(6);
        assertTrue(alice.active);
        frames(1);
        assertFalse(alice.active);
        assertEquals(-1, alice.cells[0]);
        // Control passes to the next active heroine, Cathy.
        assertEquals(1, Sprite.activeCharacter);

        hero(1).hitPoints = 0;
        frames(8);
        assertFalse(hero(1).active);
        assertEquals(2, Sprite.activeCharacter);

        // Keeps the old players array, so a restart shows as a new array.
        Sprite[] before = game.players;
        hero(2).hitPoints = 0;
        frames(8);
        assertNotSame("level restarted", before, game.players);
        assertEquals(0, Sprite.activeCharacter);
        for (int i = 0; i < 3; i++) {
            assertTrue(hero(i).active);
            assertEquals(3, hero(i).hitPoints);
        }
    }

    @Test
    public void janesShotSetsOffAHazardLowOnATallView() {
        Camera.viewWidth = 80; // taller than wide: the hazard shows 119 px down, below viewWidth
        Camera.viewHeight = 240;
        control(2, 180, 352); // facing right; hazards[0] at (208,330)
        frames(1);
        // The hazard sits further below the view's top than the view is wide, which is the case
        // under test.
        assertTrue(game.hazards[0][1] - Camera.cameraY > Camera.viewWidth);
        throwShot();
        // hazards[0][2] becomes 1 once the shot sets the hazard off.
        assertEquals(1, game.hazards[0][2]);
    }

    @Test
    public void aliceDashingLeftIntoABlockBouncesBackButNotIntoTheWallBehindHer() {
        for (int r = 1; r <= 11; r++) {
            game.camera.tiles[r][56] = Camera.solidTile; // a wall at x 896..911
        }
        Sprite alice = control(0, 880, 192); // blocks[0] (kind 1) at x 832..847
        // Tap then press LEFT is the double tap that starts the dash.
        tap(LEFT);
        game.keyPressed(LEFT);
        for (int f = 0; f < 10 && game.blocks[0][5] > 0; f++) {
            frames(1);
        }
        game.keyReleased(LEFT);
        assertEquals(0, game.blocks[0][5]);
        assertSame(Sprite.aliceBounceBack, alice.currentState);
        int x = alice.posX;
        // After the bounce animation she has moved right, yet her x plus 12 stays at or left of
        // the wall at 896.
        frames(Sprite.aliceBounceBack.length + 1);
        assertTrue("bounced back: " + x + " -> " + alice.posX, alice.posX > x);
        assertTrue("outside the wall: " + alice.posX, alice.posX + 12 <= 896);
        // 187 is the floor at 192 minus 5, so the bounce did not lift her.
        assertEquals(187, alice.posY);
    }
}
