// The base of the bot tasks. GameController runs the current task: it calls onEnter when the
// task starts, then onTick over and over on the bot thread until the task is stopped or popped.
// A task pushed over another (GameController.pushLayer) returns to it (its parent) when it pops.
public abstract class Screen3 {
    // the task this one was pushed over (null for the task the user started), and the first task
    // of that chain
    public Screen3 parent;
    public Screen3 chainHead;
    // when the task was started (onEnter)
    public long startTime;
    // where the task travels: map, zone and the spot on the map; anyZone: any zone of the map will do
    public int targetMap;
    public int targetZone;
    public int targetX;
    public int targetY;
    public boolean anyZone;
    public boolean autoMode;
    // the zone the task started in
    public int mode;

    // "skip this tick" flag, shared by the tasks: a task that finds it set clears it and waits for
    // the next tick
    private static boolean paused;
    // set while the player is busy (a dialog, a trade) and the task must wait
    private static boolean busy;
    // the two lists a task fills before it sends an attack (PacketSender.sendSelection): the
    // targets and the second list the request carries
    public static SyncVector selectionA = new SyncVector();
    public static SyncVector selectionB = new SyncVector();
    // when the bot last acted (attack, skill); tasks space their actions from it
    public static long lastActionTime;
    // the skill the player has chosen to attack with (null: none)
    public static Skill selectedSkill;
    // set while the player must not be walked back to a task's spot (MoveHandler)
    public static boolean locked;

    // Called when the task starts.
    public void onEnter() {
        startTime = System.currentTimeMillis();
        reset();
    }

    // Called when the task pushed over this one has finished and this one runs again.
    public void onResume() {
    }

    // Clears the state of a run: the task starts its work from the beginning.
    public void reset() {
        mode = MapRenderer.mode;
    }

    // One step of the task's work; called by GameController's bot thread.
    protected void onTick() {
    }

    // Travels to the map and zone, then to the spot (x, y) on it.
    public void travelTo(int map, int zone, int x, int y) {
        if (MapRenderer.bonusValue != map) {
            PacketSender.getInstance().changeMap(map);
            delay(1000L);
        } else if (zone >= 0 && MapRenderer.mode != zone) {
            PacketSender.getInstance().changeZone(zone);
            delay(1000L);
        } else if (x >= 0 && y >= 0 && (Entity.getInstance().posX != x || Entity.getInstance().posY != y)) {
            Entity.moveTo(x, y);
            delay(500L);
        }
    }

    // Hunts on the map: attacks the nearest living monster of this kind (Mob.level; any when
    // type < 0) with the chosen skill, once its cooldown has run out. mode is the kind of attack
    // request (PacketSender.sendSelection).
    public void queueAction(int type, int mode) {
        Skill skill = selectedSkill;
        Entity player = Entity.getInstance();
        if (skill == null || skill.isExpired() || player.currentHealth <= 0) {
            return;
        }
        Mob target = null;
        int best = 0;
        for (int i = 0; i < World.units.size(); i++) {
            Mob mob = (Mob) World.units.elementAt(i);
            int dist = TrigUtil.abs(mob.x - player.posX) + TrigUtil.abs(mob.y - player.posY);
            if (mob.hp > 0 && mob.status != 0 && (type < 0 || mob.level == type) && (target == null || dist < best)) {
                target = mob;
                best = dist;
            }
        }
        if (target == null) {
            return;
        }
        if (TrigUtil.abs(player.posX - target.x) > skill.baseX || TrigUtil.abs(player.posY - target.y) > skill.baseY) {
            Entity.moveTo(target.x, target.y);
        }
        selectionA.removeAllElements();
        selectionB.removeAllElements();
        selectionA.addElement(target);
        PacketSender.getInstance().sendShortA(skill.template.typeId);
        PacketSender.getInstance().sendSelection(selectionA, selectionB, mode);
        skill.startTime = System.currentTimeMillis();
        skill.active = true;
        lastActionTime = skill.startTime;
    }

    // The hunt mode queueAction is given, built from the three hunt filters (one bit each).
    public int buildHuntMode(boolean first, boolean second, boolean third) {
        return (first ? 1 : 0) | (second ? 2 : 0) | (third ? 4 : 0);
    }

    // Picks up the nearest ground item (World.drops) of this item id (any when item < 0) that no
    // pick-up has been asked for yet.
    public void setGoal(int item) {
        Entity player = Entity.getInstance();
        Sprite2 target = null;
        int best = 0;
        for (int i = 0; i < World.drops.size(); i++) {
            Sprite2 drop = (Sprite2) World.drops.elementAt(i);
            int dist = TrigUtil.abs(drop.targetX - player.posX) + TrigUtil.abs(drop.targetY - player.posY);
            if (!drop.claimed && (item < 0 || drop.type.id == item) && (target == null || dist < best)) {
                target = drop;
                best = dist;
            }
        }
        if (target != null) {
            Entity.moveTo(target.targetX, target.targetY);
            PacketSender.getInstance().sendShortB(target.id);
            target.claimed = true;
        }
    }

    // Closes the dialog a task opened over the world (an NPC's menu).
    public static void resetScreen() {
        GameState2.clearOverlay();
    }

    // Stops the hunt: the attack lists and the entity selected on the map are cleared.
    public static void halt() {
        selectionA.removeAllElements();
        selectionB.removeAllElements();
        World.clearSelection();
    }

    // Called when a message from the server may have sent the player's items again (Entity's item
    // lists then hold new objects): a task that keeps items re-reads them.
    public void onRefresh() {
    }

    // The bag is full: the bot stops, so that the player can empty it.
    public static void handleFullBag() {
        GameController.resetSession();
    }

    // True when the player stands at the task's target map and zone.
    public boolean isFinished() {
        return MapRenderer.bonusValue == targetMap && (anyZone || MapRenderer.mode == targetZone);
    }

    // Pauses the bot thread.
    public static void delay(long millis) {
        GameMidlet.sleep(millis);
    }

    public static void pause(long millis) {
        GameMidlet.sleep(millis);
    }

    public static void sleep(long millis) {
        GameMidlet.sleep(millis);
    }

    public static boolean isPaused() {
        return paused;
    }

    public static void setPaused(boolean value) {
        paused = value;
    }

    public static boolean isBusy() {
        return busy;
    }

    public static void setBusy(boolean value) {
        busy = value;
    }

    // Other names of the "skip this tick" flag (isPaused) and of the busy flag (isBusy).
    public static boolean isActive() {
        return paused;
    }

    public static void setActive(boolean value) {
        paused = value;
    }

    public static boolean isBlocked() {
        return busy;
    }

    public static void unblock(boolean value) {
        busy = value;
    }

    // Sends the player back to the home town (a task does so when its work there is done).
    public static void goHome(boolean flag) {
        PacketSender.getInstance().returnHome(flag);
        delay(1000L);
    }

    // The task's work on its map is done: the player goes back to the home town, where the task's
    // NPC is, to hand it in.
    public static void complete() {
        goHome(false);
    }

    // Switches to another zone of the map the player is on.
    public void switchMode(int zone) {
        travelTo(MapRenderer.bonusValue, zone, -1, -1);
    }

    // Leaves the special map (an arena, an instance) the player is on, before the task travels on.
    public static void leaveZone() {
        PacketSender.getInstance().leaveMap();
        delay(1000L);
    }

    // Walks the player to the target (a skill's target out of its reach).
    public static void approach(Entity target) {
        Entity.moveTo(target.posX, target.posY);
    }

    // The map unit a task works on for this entity; a task that works on units says which.
    protected BattleSprite findNode(Entity entity, int row, int column, Entity other, boolean tracker) {
        return null;
    }
}
