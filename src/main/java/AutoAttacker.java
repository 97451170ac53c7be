// The hunt an announcement starts (KeywordTrigger): it attacks the monsters of the kind the
// announcement names (Mob.level) on the map the player is on, and pops when none is left.
public final class AutoAttacker extends Screen3 {
    private final int kind;

    public AutoAttacker(int kind) {
        this.kind = kind;
    }

    protected void onTick() {
        for (int i = 0; i < World.units.size(); i++) {
            Mob mob = (Mob) World.units.elementAt(i);
            if (mob.level == kind && mob.hp > 0 && mob.status != 0) {
                queueAction(kind, buildHuntMode(Entity.primaryHuntFilter, Entity.secondaryHuntFilter, Entity.tertiaryHuntFilter));
                setGoal(-1);
                return;
            }
        }
        GameController.popScreen();
    }
}
