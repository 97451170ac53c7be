import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet that starts the program: it shows the game canvas and starts its loop.
public final class GameMidlet extends MIDlet {
    public static GameMidlet instance;

    public GameMidlet() {
        instance = this;
    }

    protected void startApp() {
        if (GameCanvas.instance != null) {
            return;
        }
        GameCanvas canvas = GameCanvas.getInstance();
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(canvas).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
