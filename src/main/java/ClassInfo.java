// The character class of an entity (Entity.aiState).
public class ClassInfo {
    // the class: an index into the per-class tables
    public int kindIndex;
}
