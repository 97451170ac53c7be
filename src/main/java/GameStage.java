// A quest step run as a bot task: each tick it hands the local player, the task's target map and
// its target zone (the map the step returns to and the NPC it uses there) to handleState, until
// isFinished says the step is done; then the task pops.
public class GameStage extends Screen3 {
    // the zone the step works in or searches next
    public int cursor;

    // Sets the step up: it starts in the zone the player stands in.
    public void initialize() {
        cursor = MapRenderer.mode;
    }

    protected void onTick() {
        Entity player = Entity.getInstance();
        if (isFinished(player)) {
            GameController.popScreen();
            return;
        }
        handleState(player, (byte) targetMap, (byte) targetZone);
    }

    // One step of the quest's work; a step that a subclass does not handle has none.
    public void handleState(Entity player, byte map, byte npc) {
    }

    // True when the step is done for this player.
    public boolean isFinished(Entity player) {
        return true;
    }

    // Travels to the map and zone, then to the spot (x, y) on it.
    public void moveToGoal(int map, int zone, int x, int y) {
        travelTo(map, zone, x, y);
    }
}
