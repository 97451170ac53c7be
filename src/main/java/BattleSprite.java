// A unit on the battle map that an animation is played on (AnimationPlayer.image).
public class BattleSprite {
    // the kinds of monster, by index (a hunt's monster kind, a daily task's monster)
    public static UnitType[] unitTypes = new UnitType[0];
}
