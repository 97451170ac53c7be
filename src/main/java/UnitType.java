// A kind of monster (an element of BattleSprite.unitTypes): its name.
public class UnitType {
    public String name;
}
