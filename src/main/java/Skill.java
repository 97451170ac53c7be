// A skill the player has learned (an element of Entity.bodyBounds): its template, its range on the
// map, how many targets one use hits, and its cooldown since the last use.
public class Skill {
    // what the skill is: its kind, its id and the group of effects it gives
    public SkillTemplate template;
    // how far (x, y) the player may stand from the target, and the most targets one use hits
    public int baseX;
    public int baseY;
    public int frameWidth;
    // when the skill was last used, and its cooldown in milliseconds
    public long startTime;
    public int duration;
    // set when the skill has been used; its icon shows the cooldown
    public boolean active;

    // True while the skill is spent: its cooldown since the last use has not run out.
    public boolean isExpired() {
        return System.currentTimeMillis() - startTime < duration;
    }
}
