import javax.microedition.lcdui.Graphics;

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
    // the id of the entity this one fights (minLimit) and of the one fighting it (groupId2); -1: none
    public int minLimit = -1;
    public int groupId2 = -1;
    // set while the player is held where it stands; the hold-post task (MoveHandler) walks it back
    public boolean blocked;
    // the player's experience (lastTick), the experience it has lost and not won back yet
    // (expiresAt; 0: none), and its fatigue, which makes the auto-move task (AutoMoveTask) rest
    public long lastTick;
    public long expiresAt;
    public int fatigue;
    // set while the bot tasks may move the player on their own: they walk back to their spot, and
    // a pause of theirs ends
    public static boolean comboEnabled;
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
    // the character's level, and its state (Block2 draws by it; the world map reads the player's)
    public int level;
    public int state;
    // the player's quests (Quest); the world map marks the locations they lead to
    public SyncVector quests = new SyncVector();
    // frames the player stays busy for; the world map clears it when it goes back to the world
    public int busyTicks;
    // the width of its sprite, and half its width and half its height (homing effects aim at this box)
    public int originX;
    public int halfWidth;
    public int boundsY;
    // the monster this entity is tied to, or null; its target marker (Sprite) follows it first
    public Mob attachedTag;
    // what it carries; its target marker drops it when it resets
    public Object carriedItem;
    // set while its view follows it
    public boolean active;
    // its name
    public String label;
    // the tag shown before the player's name ("" when none); SettingsForm3 puts it in its default title
    public String caption = "";
    // hit points and mana: current and maximum (cooldown2 is the current mana)
    public int currentHealth;
    public int maxHealth;
    public int cooldown2;
    public int maxMana;
    // the player's main quest: its number (experience), the step of it the player is at (sfxSet)
    public int experience;
    public Quest sfxSet;
    // the player's character class, and its power points (energy) and attack stage
    public ClassInfo aiState = new ClassInfo();
    public int energy;
    public int attackStage;
    // the player's second currency (upgrades cost it besides money, Entity.capacity)
    public int budget;
    // the player's equipped items, by item kind (ItemDef.category); a slot is null when empty
    public Building[] slots2;
    // the player's storage box, by slot; a slot is null when empty
    public Building[] slots;
    // the player's status level; at a high level the quest bot (BotRouteState) uses a restoring item
    public int statusLevel;
    // the player's skills (Skill) and the effects (Block) on the entity
    public SyncVector bodyBounds = new SyncVector();
    public SyncVector effects = new SyncVector();
    // the player's companion, or null
    public Entity partner;
    // the skill animation played on the entity (init), and its frame
    public Animation castAnimation;
    public int castFrame;
    // the player's daily tasks (FrameInfo)
    public static SyncVector tasks = new SyncVector();
    // bot settings: the health percentage under which a party member is healed, the grade of the
    // supplies the daily routine keeps (maxCooldown), stop when the bag is full, the three hunt
    // filters (Screen3.buildHuntMode),
    // and the dungeon options: revive the party, switch skills, the buff and attack skills allowed,
    // and the heal skill kept for low health
    public static int bestScore;
    public static int maxCooldown;
    public static boolean returnWhenFull;
    public static boolean primaryHuntFilter;
    public static boolean secondaryHuntFilter;
    public static boolean tertiaryHuntFilter;
    // the level tier the hunt keeps to (the quest bot sets it before it hunts)
    public static int levelTier;
    public static boolean gameOverShown;
    public static boolean debugMode;
    public static boolean canSwim;
    public static boolean canAttack;
    public static boolean useLowHealthSkill;
    // the drawRegion transforms a body part is drawn with (lcdui.game.Sprite's TRANS_NONE, TRANS_MIRROR)
    private static final int TRANS_NONE = 0;
    private static final int TRANS_MIRROR = 2;
    // an NPC with a kind2 other than 0 is drawn as a plain character
    public int kind2;
    // the way it faces (1: right, else left, drawn mirrored), its pose (a row of directionTable),
    // and the animation played over it (currentFrame) with the frame of it shown (animFrame3)
    public int facing;
    public int animFrame;
    public int animFrame3;
    public Animation currentFrame;
    // its body parts, back to front: ids of the sprite-part tables in World.cellTables
    public byte[] parts;
    // the NPC the player talks to (Block2 marks it and shows its name)
    public Entity effectRef;

    public static Entity getInstance() {
        if (localPlayer == null) {
            localPlayer = new Entity();
        }
        return localPlayer;
    }

    public static Entity current() {
        return getInstance();
    }

    public static Entity player() {
        return getInstance();
    }

    // Forgets the local player, as when the game restarts.
    public static void clearAll() {
        localPlayer = null;
    }

    // Moves the local player to (x, y) on the map and tells the server.
    public static void moveTo(int x, int y) {
        Entity player = getInstance();
        player.posX = x;
        player.posY = y;
        PacketSender.getInstance().sendPosition(x, y);
    }

    // Plays the animation (a skill's, World.animations) on the entity from this frame.
    public void init(Animation animation, int frame) {
        castAnimation = animation;
        castFrame = frame;
    }

    // Uses the player's item of this kind (ItemDef.id), if it has one.
    public void activateIfPresent(int kind) {
        Building item = findByKind(kind);
        if (item != null) {
            PacketSender.getInstance().sendByteR2(item.id);
        }
    }

    // The player's first item of this kind (ItemDef.id) in the bag, or null.
    public static Building findByKind(int kind) {
        Building[] items = getInstance().allParts;
        int index = indexOf(items, kind);
        return index < 0 ? null : items[index];
    }

    // True when nothing blocks the way from the local player to (x, y). The map's blocking tiles
    // are not in the first commit, so no spot is blocked.
    public static boolean isPathClear(int x, int y) {
        return true;
    }

    // The player's money.
    public static int capacity() {
        return getInstance().money;
    }

    public static boolean hasUnitOfType(int kind) {
        return findByKind(kind) != null;
    }

    // How many items of this kind (ItemDef.id) the player has in the bag.
    public static int countByType(int kind) {
        int count = 0;
        Building[] items = getInstance().allParts;
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i] != null && items[i].type.id == kind) {
                count += items[i].count;
            }
        }
        return count;
    }

    // The number of empty slots in the player's bag.
    public static int countEmptySlots() {
        return countEmpty(getInstance().allParts);
    }

    // The player's daily task of this type (FrameInfo.originX), or null.
    public static FrameInfo getFrame(int type) {
        for (int i = 0; i < tasks.size(); i++) {
            FrameInfo task = (FrameInfo) tasks.elementAt(i);
            if (task.originX == type) {
                return task;
            }
        }
        return null;
    }

    // The bag slot of the player's first item of this kind (ItemDef.id), or -1.
    public static int indexOfItem(int kind) {
        return indexOf(getInstance().allParts, kind);
    }

    // The player's first item of this kind (ItemDef.id) in the storage box, or null.
    public static Building findStoredItem(int kind) {
        Building[] items = getInstance().slots;
        int index = indexOf(items, kind);
        return index < 0 ? null : items[index];
    }

    // The number of empty slots in the player's storage box.
    public static int freeBoxSlots() {
        return countEmpty(getInstance().slots);
    }

    // The slot of the first item of this kind (ItemDef.id) in a bag or box, or -1.
    private static int indexOf(Building[] items, int kind) {
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i] != null && items[i].type.id == kind) {
                return i;
            }
        }
        return -1;
    }

    // The number of empty slots in a bag or box.
    private static int countEmpty(Building[] items) {
        int count = 0;
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i] == null) {
                count++;
            }
        }
        return count;
    }

    // Whether it stands in the world screen's view.
    public boolean isOnScreen() {
        return GameState2.isVisible(posX, posY);
    }

    // Draws the character: its body parts, back to front, each placed by its pose (mirrored when it
    // faces left), and its name above it.
    public void render(ScaledGraphics g) {
        if (!isOnScreen() || parts == null) {
            return;
        }
        for (int i = 0; i < parts.length; i++) {
            int[] piece = directionTable[animFrame][i];
            Cell cell = World.cellTables[parts[i]].cells[piece[0]];
            if (facing == 1) {
                SpriteSheetCache.drawFrame(g, cell.id, posX + piece[1] + cell.offsetX, posY - piece[2] + cell.offsetY, TRANS_NONE, Graphics.TOP | Graphics.LEFT);
            } else {
                SpriteSheetCache.drawFrame(g, cell.id, posX - piece[1] - cell.offsetX, posY - piece[2] + cell.offsetY, TRANS_MIRROR, Graphics.TOP | Graphics.RIGHT);
            }
        }
        if (label != null) {
            BitmapFont font = BitmapFont.fontVariantL;
            font.drawText(g, label, posX - font.measureWidth(label) / 2, posY - ammo - font.getLineHeight(), 0);
        }
    }

    // One frame of the character; Block2 picks the quest animation shown over an NPC here.
    public void update() {
    }

    // The sprite-part table with the given id.
    public CellTable loadCell(byte id) {
        return World.cellTables[id];
    }

    // A homing shot (HomingShot) has hit this entity; the first commit does not show what a hit does.
    public void takeDamage(int amount, int value, boolean flag, int kind) {
    }

    // Called when its target marker has lost its target; the first commit does not show what it does.
    public void gatherTargets() {
    }

    // Called when its target marker resets while its view follows it; the first commit does not
    // show what it does.
    public void updateView() {
    }
}
