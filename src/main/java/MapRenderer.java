import java.util.Hashtable;
import java.util.Vector;

// State of the current map and its background layer.
public final class MapRenderer {
    // Frees the background images before a screen that does not show them.
    public static void clearShade() {
        GameState2.clearImages();
    }
    // the current map (its id), its zone and its name
    public static int bonusValue;
    public static int mode;
    public static String mapName;
    // the background stage shown behind the menus and the map
    public static byte layerIndex;
    // the width of the current map in pixels (the camera and the walks stay inside it)
    public static int screenWidth;
    // the images placed on the map's grid (Sprite3), and their images by sprite id (String)
    public static Vector objects = new Vector();
    public static Hashtable gameCanvas = new Hashtable();

    // Draws what is placed on the current map; the world screen calls it in map coordinates.
    public static void draw(ScaledGraphics g) {
        for (int i = 0; i < objects.size(); i++) {
            ((Sprite3) objects.elementAt(i)).paint(g);
        }
    }

    // the ids of the two kinds of town map (where the tasks' NPCs are), and of the special stages
    // (event and arena maps, where the routines take no daily task); the map list fills them
    public static int[] townMaps = new int[0];
    public static int[] cityMaps = new int[0];
    public static int[] specialMaps = new int[0];
    // the ids of the maps where any zone will do: a task that goes there keeps to no zone
    public static int[] openMaps = new int[0];

    public static boolean isSolidTile(int map) {
        return contains(townMaps, map);
    }

    public static boolean isActionKey2(int map) {
        return contains(cityMaps, map);
    }

    public static boolean isSpecialStage(int map) {
        return contains(specialMaps, map);
    }

    public static boolean isDecorTile(int map) {
        return contains(openMaps, map);
    }

    // The name of the map with this id (MapData.locationNames), or null.
    public static String getLabel(int map) {
        return map >= 0 && map < MapData.locationNames.length ? MapData.locationNames[map] : null;
    }

    // A town of either kind: the quest bot (BotRouteState) shops, stores and hands in there only.
    public static boolean isSafeMap(int map) {
        return isSolidTile(map) || isActionKey2(map);
    }

    // A town of the first kind (townMaps), the home towns.
    public static boolean isHomeMap(int map) {
        return isSolidTile(map);
    }

    private static boolean contains(int[] maps, int map) {
        for (int i = 0; i < maps.length; i++) {
            if (maps[i] == map) {
                return true;
            }
        }
        return false;
    }

    // Waits (up to 5 s) until the player has entered another map or zone.
    public static void pause() {
        int map = bonusValue;
        int zone = mode;
        for (int i = 0; i < 50 && map == bonusValue && zone == mode; i++) {
            GameMidlet.sleep(100L);
        }
    }

    // the map's objects (Sprite3) whose image is not loaded yet; GcTask loads them in the background
    public static Vector pendingList = new Vector();

    // Loads the image of the pending object at this index (ImageCache) for Sprite3 to draw; once it
    // is there the object leaves the list.
    public static void updateSprite(int index) {
        Sprite3 sprite = (Sprite3) pendingList.elementAt(index);
        CacheEntry entry = ImageCache.getImage((short) sprite.spriteId);
        if (entry != null && entry.image != null) {
            gameCanvas.put(String.valueOf(sprite.spriteId), entry.image);
            pendingList.removeElementAt(index);
        }
    }

    // Loads the tile sets of the maps. The tile data is not in the first commit; there is nothing to load yet.
    public static void loadTileSets() {
    }
}
