// State of the current map and its background layer.
public final class MapRenderer {
    // Frees the background images before a screen that does not show them.
    public static void clearShade() {
        GameState2.clearImages();
    }
    // the kind of the current map
    public static int bonusValue;
    // the background stage shown behind the menus and the map
    public static byte layerIndex;

    // Loads the tile sets of the maps. The tile data is not in the first commit; there is nothing to load yet.
    public static void loadTileSets() {
    }
}
