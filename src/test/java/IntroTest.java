import static org.junit.Assert.*;

import org.junit.Test;

/** The intro (design section 2.3): scenes C (layer 1) -> D (2) -> B (3) -> A (0), then A starts the level. */
public class IntroTest extends GameTest {
    @Test
    public void theFourScenesPlayInOrderAndSceneAStartsTheLevel() {
        game.game_state = 0;
        GameCanvas.currentLayer = 1;
        game.introLayer = -1;
        StringBuffer order = new StringBuffer();
        int last = -1, f = 0;
        for (; f < 1000 && game.game_state != 6; f++) {
            game.tick();
            if (game.introLayer != last) {
                last = game.introLayer;
                order.append(last);
            }
        }
        assertEquals("1230", order.toString());
        assertEquals(6, game.game_state);
        assertEquals(1, GameCanvas.currentLayer);
        // C 114 + D 76 + B 51 + A 54 frames
        assertTrue("frames: " + f, f > 280 && f < 310);
        assertEquals(0, Sprite.activeCharacter);
        assertEquals(88, hero(0).posX);
        int frame = game.frameCounter;
        frames(1);
        assertEquals("the game runs", frame + 1, game.frameCounter);
    }
}
