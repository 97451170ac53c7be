// The battle the player is in (World.BattleController()): a turn-based duel with another player,
// in which the player uses items from the bag, or the timed fight of an arena map.
public final class Battle {
    // the fight's time limit and the second it started at (seconds since the epoch)
    public int timeLimit;
    public int startSecond;
    // the lines of the result shown when the battle is over (0: none shown)
    public int resultCount;

    // Leaves the battle.
    public void cancelBattle() {
        PacketSender.getInstance().leaveBattle();
        World.inBattle = false;
    }

    // Uses the item World.selectedSlot names (its slot id, Building.id).
    public void useSelectedItem() {
        PacketSender.getInstance().sendByteR2(World.selectedSlot);
    }

    // Ends the player's turn.
    public void finishTurn() {
        PacketSender.getInstance().endTurn();
    }

    // Closes the result of the battle.
    public void closeResult() {
        resultCount = 0;
        GameState2.clearOverlay();
    }

    // The trade with another player (World.dialogOpen): the money this player puts in (bonus);
    // how far the other player is (energy: 0 until they lock their offer) and the money they put
    // in (requiredEnergy); and this player's lock (queued: 0 until it is locked). The
    // server-message code sets the last three.
    public int bonus;
    public int energy;
    public int requiredEnergy;
    public int queued;

    // Closes the trade window.
    public void closeDialog() {
        World.dialogOpen = false;
        GameState2.clearOverlay();
    }

    // Puts the bag item in slot World.selectedSlot into the trade.
    public void prepareUnit() {
        PacketSender.getInstance().offerItem(World.selectedSlot);
    }

    // Locks this player's offer: the items put in and the money (bonus).
    public void confirm() {
        PacketSender.getInstance().lockOffer(bonus);
    }

    // Accepts the trade.
    public void complete() {
        PacketSender.getInstance().acceptTrade();
    }
}
