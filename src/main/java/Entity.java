// A character on the map; the static part holds the local player (other files call it Hero,
// Player or GameCharacter).
public class Entity {
    private static Entity localPlayer;
    // the entity the local player has selected on the map
    public static Entity selected;
    // per animation and body part: frame index, x offset, y offset
    public static int[][][] directionTable;
    // the entity's id on the server
    public int groupId;
    // the player's team, sent by PacketSender.sendPlayerTeam
    public int teamId;
    // position on the map, and the height of its sprite (a chat bubble is drawn above it)
    public int posX;
    public int posY;
    public int ammo;
    // the chat bubble shown above this entity, or null
    public DialogBox skillSet;
    // the entity this one is aimed at
    public Entity target;
    public int money;
    public ItemStack[] inventory;
    // the player's items by slot; a slot is null when empty
    public Building[] allParts;

    public static Entity getInstance() {
        if (localPlayer == null) {
            localPlayer = new Entity();
        }
        return localPlayer;
    }

    public static Entity current() {
        return getInstance();
    }

    // Forgets the local player, as when the game restarts.
    public static void clearAll() {
        localPlayer = null;
    }

    // The sprite-part table with the given id.
    public CellTable loadCell(byte id) {
        return World.cellTables[id];
    }
}
