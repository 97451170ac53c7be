import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet that starts the program: it shows the game canvas, sets up the engine and its
// screens, shows the splash screen and starts the canvas loop.
public final class GameMidlet extends MIDlet {
    public static GameMidlet instance;
    // the chosen game server: host, port and protocol
    public static String selectedValue;
    public static int selectedCount;
    public static byte selectedLevel;
    // the client's platform, build and name, and its flags, sent at login (PacketSender); the
    // first commit does not hold their values
    public static int platform;
    public static int buildNumber;
    public static String clientName;
    public static int clientFlags;
    // how downloaded sprite frames are kept: compared with a hidden constant before saving them to RMS
    public static int storageMode;

    public GameMidlet() {
        instance = this;
    }

    protected void startApp() {
        if (GameCanvas.instance != null) {
            return;
        }
        GameCanvas canvas = GameCanvas.getInstance();
        Display.getDisplay(this).setCurrent(canvas);
        TrigUtil.buildTables();
        SettingsStore2.load();
        ConfigForm.loadSettings();
        SettingsForm2.loadSettings();
        SettingsScreen.loadSettings();
        String host = setting("server.host");
        if (host != null) {
            selectedValue = host;
            selectedCount = Integer.parseInt(setting("server.port"));
        }
        GameState2.getInstance();
        GameState2.initScreens();
        ServerConnection.getInstance().setListener(new PacketHandler());
        new TimedScreen().activate();
        new Thread(canvas).start();
    }

    // A setting from the application descriptor, else from the system properties.
    private String setting(String key) {
        String value = getAppProperty(key);
        return value != null ? value : System.getProperty(key);
    }

    public static void openLink(String url) {
        try {
            instance.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }

    // Pauses the calling (bot or loader) thread.
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
