import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MapData {
    public Blueprint[] tiles;
    public int count;
    public String name;

    // What the world map (LevelScreen) shows: the names of its locations by map id, the areas of
    // the current map (RectBounds, in map pixels) and the picture its minimap is drawn on.
    public static String[] locationNames = new String[0];
    public static Vector areas = new Vector();
    public static Image worldMapImage;

    // Makes the minimap's picture when the world map opens. The first commit holds no pictures
    // of the maps, so it is a plain one the size of the screen.
    public static void load() {
        worldMapImage = Image.createImage(GameState2.screenWidth * ScaledGraphics.scale,
                GameState2.screenHeight * ScaledGraphics.scale);
    }

    // Frees the picture when the world map closes.
    public static void unload() {
        worldMapImage = null;
    }

    // Sends the player to the location's map.
    public static void travelTo(int location) {
        PacketSender.getInstance().changeMap(location);
    }
}
