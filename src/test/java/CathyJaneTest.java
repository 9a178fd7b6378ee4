import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Cathy's modes, crates and shield, Jane's throw, Alice's strike and switching, and
 * the crate and beam rules they rest on.
 */
public class CathyJaneTest extends GameTest {
    /** Key 5 as Cathy, then lets the mode change play out. */
    static void cycle() {
        tap(FIRE);
        frames(4);
    }

    /** Key 5 as Jane, then waits until her shot is gone and she stands again. */
    static void throwShot() {
        throwShot(true);
    }

    static void throwShot(boolean press) {
        Sprite jane = hero(2);
        if (press) {
            tap(FIRE);
        }
        for (int i = 0; i < 60 && !(jane.canFire && jane.currentState == Sprite.janeIdle); i++) {
            frames(1);
        }
    }

    /** A double tap of key, the second press held for n frames. */
    static void dash(int key, int n) {
        game.keyPressed(key);
        game.keyReleased(key);
        frames(1);
        hold(key, n);
    }

    @Test
    public void fireCyclesCathysModesAndShieldsSlowHerWalk() {
        Sprite cathy = control(1, 120, 192);
        byte[][] modes = {Sprite.cathyFrontShieldIdle, Sprite.cathyOverheadIdle, Sprite.cathyIdle};
        for (int m = 0; m < 3; m++) {
            game.panelText = null;
            cycle();
            assertNotNull(game.panelText);
            assertSame(modes[m], cathy.currentState);
        }
        // Each shield mode walks 2 px on the first tick, then 3 px a tick.
        for (int m = 0; m < 2; m++) {
            cycle();
            int x = cathy.posX;
            hold(RIGHT, 3);
            assertEquals(x + 8, cathy.posX);
            frames(1);
        }
    }

    @Test
    public void frontShieldPushesTheCrateFourPxAStepButNotTheFixedOne() {
        Sprite cathy = control(1, 580, 352);
        cycle();
        game.keyPressed(RIGHT);
        for (int i = 0; i < 20 && game.crates[0][0] == 608; i++) {
            frames(1);
        }
        int crate = game.crates[0][0];
        int x = cathy.posX;
        frames(3);
        game.keyReleased(RIGHT);
        assertEquals(crate + 12, game.crates[0][0]);
        assertEquals(x + 12, cathy.posX);
        // crates[1] ([4] = 0) holds her back.
        game.npcs[0].active = false;
        control(1, 790, 352);
        hold(LEFT, 10);
        assertEquals(736, game.crates[1][0]);
        assertTrue(cathy.posX > 768 + 5);
    }

    /** Crate rules: push undone while Alice touches the crate, flush stop at a block, 16 px snap at a wall. */
    @Test
    public void crateHeldByAliceStopsFlushAtABlockAndSnapsToTheGridAtAWall() {
        Sprite alice = hero(0);
        alice.setPosition(624, 315);
        Sprite cathy = control(1, 590, 352);
        cycle();
        hold(RIGHT, 6);
        assertEquals(608, game.crates[0][0]);
        alice.setPosition(400, 347);
        hold(RIGHT, 40);
        assertEquals(704 - 32, game.crates[0][0]);
        // Pushed left against the upper corridor's wall (x 64), it snaps back onto x 64.
        game.crates[0][0] = 70;
        game.crates[0][1] = 160;
        control(1, 116, 192);
        hold(LEFT, 10);
        assertEquals(64, game.crates[0][0]);
        assertTrue(cathy.posX > 64 + 32);
    }

    @Test
    public void frontShieldDeflectsTheEnemyShot() {
        Sprite cathy = control(1, 800, 352);
        cycle();
        boolean spark = false;
        for (int i = 0; i < 80 && !spark; i++) {
            frames(1);
            spark = Sprite.shieldSparkActive;
        }
        assertTrue(spark);
        assertEquals(3, cathy.hitPoints);
        assertSame(Sprite.cathyFrontShieldIdle, cathy.currentState);
    }

    @Test
    public void overheadShieldCarriesJaneAndHoldsTheBeamBack() {
        Sprite cathy = control(1, 80, 192);
        cycle();
        cycle();
        // Jane walks off her ledge (x < 64) and lands on the shield, 50 px above Cathy.
        Sprite jane = control(2, 40, 128);
        game.keyPressed(RIGHT);
        for (int i = 0; i < 20 && jane.currentState != Sprite.janeFall; i++) {
            frames(1);
        }
        game.keyReleased(RIGHT);
        frames(10);
        assertEquals(cathy.posY - 50, jane.posY);
        assertTrue(Sprite.anyOnShield);
        assertEquals(3, jane.hitPoints);
        // Under the kind-0 beam (x 952, y 16-192) it ends just above her, and comes back after.
        control(1, 940, 192);
        frames(1);
        assertEquals(3, cathy.hitPoints);
        assertEquals(cathy.posY - 35 - 8, game.beams[1][3]);
        hold(LEFT, 6);
        assertEquals(192, game.beams[1][3]);
        assertEquals(3, cathy.hitPoints);
    }

    /** Beam rules: the kind-0 beam kills Cathy unshielded; a hit while she holds it is fatal. */
    @Test
    public void beamKillsCathyUnshieldedAndAShotKillsHerWhileShieldingFromIt() {
        Sprite cathy = control(1, 952, 192);
        frames(1);
        assertSame(Sprite.cathyDie, cathy.currentState);
        assertEquals(0, cathy.hitPoints);
        game.initEntities();
        cathy = control(1, 120, 192);
        cycle();
        cycle();
        // The beam moved into the lower corridor, in the enemy's sight.
        int[] beam = game.beams[1];
        beam[0] = beam[2] = 790;
        beam[1] = 224;
        beam[3] = 352;
        cathy.setPosition(780, 347);
        frames(1);
        assertEquals(347 - 35 - 8, beam[3]);
        for (int i = 0; i < 60 && cathy.hitPoints == 3; i++) {
            frames(1);
        }
        // The one hit is fatal, and the beam comes back at once.
        assertEquals(0, cathy.hitPoints);
        assertSame(Sprite.cathyDie, cathy.currentState);
        assertEquals(352, beam[3]);
    }

    @Test
    public void janesThrowBreaksBlocksHurtsCratesKillsTheEnemyAndBurstsOnWalls() {
        Sprite jane = control(2, 660, 352);
        tap(FIRE);
        frames(6);
        Sprite shot = game.shots[0];
        assertTrue(shot.active);
        assertEquals(4, shot.type);
        assertSame(jane, shot.owner);
        assertFalse(jane.canFire);
        throwShot(false);
        assertEquals(1, game.blocks[1][5]);
        throwShot();
        assertEquals(0, game.blocks[1][5]);
        throwShot();
        assertEquals(2, game.crates[1][5]);
        jane.setPosition(780, 347);
        throwShot();
        assertEquals(0, game.npcs[0].hitPoints);
        // While her shot is still flying, 5 throws nothing.
        jane.setPosition(300, 187);
        tap(FIRE);
        for (int i = 0; i < 20 && jane.currentState != Sprite.janeIdle; i++) {
            frames(1);
        }
        assertFalse(jane.canFire);
        tap(FIRE);
        assertNotSame(Sprite.janeThrow, jane.currentState);
        throwShot(false);
        jane.setPosition(120, 187);
        jane.facingLeft = true;
        throwShot();
        assertEquals(64, Sprite.impactX);
        assertTrue(Sprite.impactActive);
    }

    @Test
    public void alicesDashSmashesTheBlockBouncesBackAndPassesTheBeam() {
        Sprite alice = control(0, 760, 192);
        dash(RIGHT, 9);
        assertEquals(0, game.blocks[0][5]);
        assertSame(Sprite.aliceBounceBack, alice.currentState);
        int x = alice.posX;
        frames(2);
        assertEquals(x - 12, alice.posX);
        frames(10);
        control(0, 900, 192);
        dash(RIGHT, 10);
        frames(2);
        assertTrue(alice.posX > 952 + 12);
        assertEquals(3, alice.hitPoints);
        assertTrue(alice.active);
    }

    @Test
    public void poundCyclesHeroinesSkippingInactiveOnesAndOnlyTheActiveOneMoves() {
        int[] order = {1, 2, 0};
        for (int i = 0; i < 3; i++) {
            tap(SWITCH);
            assertEquals(order[i], Sprite.activeCharacter);
        }
        hero(2).active = false;
        tap(SWITCH);
        assertEquals(1, Sprite.activeCharacter);
        tap(SWITCH);
        assertEquals(0, Sprite.activeCharacter);
        tap(SWITCH);
        int ax = hero(0).posX;
        int cx = hero(1).posX;
        hold(RIGHT, 3);
        assertEquals(ax, hero(0).posX);
        assertTrue(hero(1).posX > cx);
    }
}
