// The hunt the user has set up for the party's leader (GameController.listScreen): it travels to
// the target map and zone and hunts the monster kind selectedIndex there. AutomationRoutine hands
// over to it for the daily task and tells the party where it hunts.
public class ListScreen extends Screen3 {
    // the monster kind hunted (an index of BattleSprite.unitTypes; -1: any)
    public int selectedIndex = -1;

    protected void onTick() {
        if (!isFinished()) {
            travelTo(targetMap, targetZone, -1, -1);
            return;
        }
        queueAction(selectedIndex, buildHuntMode(Entity.primaryHuntFilter, Entity.secondaryHuntFilter, Entity.tertiaryHuntFilter));
        setGoal(-1);
    }
}
