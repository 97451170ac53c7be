// A quest the player has taken (an element of Entity.quests).
public final class Quest {
    // the world-map location the quest leads to (a map id), or -1 when it leads to none
    public int slotIndex;
    // the step of the quest the player is at (the player's main quest, Entity.sfxSet)
    public int phase;
    // the quest's steps; at the last one (phase + 1 == frames.length) the NPC it is handed in to
    // shows the quest's end (Block2)
    public int[] frames;
}
