import static org.junit.Assert.*;

import org.junit.Test;

public class WalkTest extends GameTest {
    @Test
    public void aliceWalksTwoThenSevenPxAndStopsAtTheWall() {
        Sprite alice = hero(0);
        int x = alice.posX;
        game.keyPressed(RIGHT);
        frames(1);
        assertEquals(x + 2, alice.posX);
        frames(1);
        assertEquals(x + 9, alice.posX);
        assertSame(Sprite.aliceWalk, alice.currentState);
        game.keyReleased(RIGHT);
        frames(2);
        assertSame(Sprite.aliceIdle, alice.currentState);
        // the left wall of the upper corridor is at x 64 (cols 0-3 are solid up to y 192)
        hold(LEFT, 30);
        assertTrue(alice.posX >= 64 + 15);
        assertTrue(alice.posX < 64 + 30);
    }
}
