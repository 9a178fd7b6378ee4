import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Starts the real MIDlet once in MicroEmulator's headless phone, stops its frame loop, and has
 * each test start level 1 afresh and run the frames itself.
 */
public abstract class GameTest {
    static final int LEFT = Canvas.KEY_NUM4, RIGHT = Canvas.KEY_NUM6, UP = Canvas.KEY_NUM2,
            DOWN = Canvas.KEY_NUM8, FIRE = Canvas.KEY_NUM5, SWITCH = Canvas.KEY_POUND, ITEM = Canvas.KEY_STAR;
    static GameCanvas game;

    @BeforeClass
    public static void startPhone() {
        if (GameCanvas.instance == null) {
            org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
        }
        game = GameCanvas.instance;
        game.stop();
    }

    @Before
    public void startLevel() {
        for (int c = 0; c < GameCanvas.KEYS; c++) {
            game.held[c] = false;
            game.pending[c] = false;
            game.tapCount[c] = 0;
            game.doubleTap[c] = false;
        }
        Sprite.walkReleaseTime = 0; // no skid window left open by the test before
        game.initEntities();
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            game.tick();
        }
    }

    /** A press that is seen for exactly one frame. */
    static void tap(int key) {
        game.keyPressed(key);
        game.keyReleased(key);
        game.tick();
    }

    static void hold(int key, int n) {
        game.keyPressed(key);
        frames(n);
        game.keyReleased(key);
    }

    static Sprite hero(int i) {
        return game.players[i];
    }

    /** Hands the keys to heroine i and stands her with her feet on floorY at x. */
    static Sprite control(int i, int x, int floorY) {
        Sprite.activeCharacter = i;
        Sprite s = game.players[i];
        s.setPosition(x, floorY - 5);
        return s;
    }
}
