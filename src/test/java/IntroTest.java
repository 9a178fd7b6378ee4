/*
 * Drives the intro frame by frame through tick and records each change of introLayer, checking
 * that the scenes run in order and that the level then starts (gameState 6) with the game loop
 * advancing. The second test swaps in an oversized sweat image to check that scene A still reaches
 * its layer without failing.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The intro: scenes C (layer 1) -> D (2) -> B (3) -> A (0), then A starts the level. */
public class IntroTest extends GameTest {
    @Test
    public void theFourScenesPlayInOrderAndSceneAStartsTheLevel() {
        game.gameState = 0;
        GameCanvas.introScene = 1;
        // Starting at -1, a layer no scene uses, makes the first tick count as a change, so the
        // first scene is recorded.
        game.introLayer = -1;
        StringBuffer order = new StringBuffer();
        int last = -1, f = 0;
        // The 1000-frame cap ends the loop if the intro never reaches state 6.
        for (; f < 1000 && game.gameState != 6; f++) {
            game.tick();
            if (game.introLayer != last) {
                last = game.introLayer;
                order.append(last);
            }
        }
        assertEquals("1230", order.toString());
        assertEquals(6, game.gameState);
        assertEquals(1, GameCanvas.introScene);
        // C 114 + D 76 + B 51 + A 54 frames
        assertTrue("frames: " + f, f > 280 && f < 310);
        assertEquals(0, Sprite.activeCharacter);
        assertEquals(88, hero(0).posX);
        int frame = game.frameCounter;
        frames(1);
        assertEquals("the game runs", frame + 1, game.frameCounter);
    }

    @Test
    public void sceneABubbleCropsTheExclaimIconToItsOwnSize() {
        Image sweat = game.sweatImage;
        // The image is 4 px larger each way than the icon; the finally block restores it because
        // every test shares the one canvas.
        game.sweatImage = Image.createImage(sweat.getWidth() + 4, sweat.getHeight() + 4);
        try {
            game.gameState = 0;
            GameCanvas.introScene = 0;
            game.introLayer = -1;
            frames(10); // the bubble with the "!" icon flashes on ticks 6 and 8
            assertEquals(0, game.introLayer);
        } finally {
            game.sweatImage = sweat;
        }
    }
}
