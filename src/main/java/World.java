import java.util.Vector;

import javax.microedition.lcdui.Image;

// The game-world screen: the map view, its camera and the units, players and effects on it.
// Other files call it GameScreen, GameView, Scene, GameWorld or GameLoop.
public final class World extends ActionBar implements EventListener {
    // the world screen; null until the game world is first shown
    public static World mainScreen;
    // the camera over the map (its x is the scroll offset of the backgrounds) and the size of its view
    public static int scrollOffset;
    public static int cameraY;
    public static int viewWidth;
    public static int viewHeight;
    public static int groundY;
    public static boolean inputLocked;
    public static boolean active;
    public static boolean effectsEnabled;
    public static byte mode;
    // the map shown; dropped when the menus are shown
    public static Object activeMap;
    // the characters on the map
    public static Vector entities = new Vector();
    public static Vector monsters = new Vector();
    public static Vector players = new Vector();
    public static Vector effects = new Vector();
    public static Vector drops = new Vector();
    // the party list: Actor entries, each linked to its live Entity while that is on the map
    public static Vector actors = new Vector();
    // templates of the item option lines, by index
    public static StageInfo[] stageInfos;
    // the sprite-part tables of the characters, by id
    public static CellTable[] cellTables;
    // the frame of the popup panels shown over the world and the menus
    public static int frameX;
    public static int frameY;
    public static int frameWidth;
    public static int frameHeight;
    // button backgrounds of the command bar and of MenuItems: plain and focused
    public static Image buttonImage;
    public static Image selectedButtonImage;
    // sprite sheet of the slider and field frames drawn by MenuRenderer
    public static Image sliderSheet;
    // while set, the list menu blinks the chat tabs named in TabManager's history
    public static boolean highlightTabs;
    // the chat tab is shown, and the line its view is scrolled to
    public static boolean tabActive;
    public static int lineIndex;

    public static World getInstance() {
        if (mainScreen == null) {
            mainScreen = new World();
        }
        return mainScreen;
    }

    // The menu the world returns to.
    public static World currentMenu() {
        return getInstance();
    }

    public static void setActive(boolean enabled) {
        active = enabled;
    }

    public static void setEnabled(boolean enabled) {
        setActive(enabled);
    }

    public static void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public static void resetView() {
        scrollOffset = 0;
        cameraY = 0;
    }

    public static void clearUnits() {
        monsters.removeAllElements();
        players.removeAllElements();
    }

    public static void clearEffects() {
        effects.removeAllElements();
    }

    // Clears the entity selected on the map (PacketSender does so before it sends an order).
    public static void clearSelection() {
        Entity.selected = null;
    }

    // The player or monster on the map with this id, or null.
    public static Entity findEntity(int id) {
        for (int i = 0; i < players.size(); i++) {
            Entity entity = (Entity) players.elementAt(i);
            if (entity.groupId == id) {
                return entity;
            }
        }
        for (int i = 0; i < monsters.size(); i++) {
            Entity entity = (Entity) monsters.elementAt(i);
            if (entity.groupId == id) {
                return entity;
            }
        }
        return null;
    }

    // Redraws the world screen.
    public static void refresh() {
        GameCanvas.instance.repaint();
    }

    // Called by the send thread (EventPump) before each queued message goes out; the first
    // commit shows nothing the world does at that point.
    public static void processPending() {
    }

    // The world's overlay, drawn over every screen while the world is shown; the first commit
    // does not show what it holds.
    public static void drawHud(ScaledGraphics g) {
    }

    // Closes the dialog shown over the world.
    public void closeDialog() {
        GameState2.clearOverlay();
    }

    // The world's commands; the first commit does not show them.
    public void onEvent(int eventId, Object data) {
    }

    // Other names of onEvent used by MenuItem and ListMenu.
    public void handleEvent(int eventId, Object data) {
        onEvent(eventId, data);
    }

    public void handleCommand(int eventId, Object data) {
        onEvent(eventId, data);
    }
}
