import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** Creates the one GameCanvas, shows it and runs its frame loop while the MIDlet is active. */
public class GameMIDlet extends MIDlet {
    GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    protected void pauseApp() {
        canvas.stop();
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.stop();
        }
    }
}
