// A trip that a line from the server asks for (AutomationRoutine.handleMessage): it travels to the
// map and buys there each item the request names (codes, with its amount, from that map's shop);
// then it pops, and the task it was pushed over runs again.
public class Request extends Screen3 {
    // the item ids to buy and the amount of each (Integer elements)
    private SyncVector codes;
    private SyncVector amounts;

    // Only the trip to the map.
    public Request(int map) {
        this(new SyncVector(), new SyncVector(), map);
    }

    public Request(SyncVector codes, SyncVector amounts, int map) {
        this.codes = codes;
        this.amounts = amounts;
        targetMap = map;
        anyZone = true;
    }

    protected void onTick() {
        if (!isFinished()) {
            travelTo(targetMap, -1, -1, -1);
            return;
        }
        for (int i = 0; i < codes.size(); i++) {
            PacketSender.getInstance().buyItem(targetMap, ((Integer) codes.elementAt(i)).intValue(), ((Integer) amounts.elementAt(i)).intValue());
            delay(1000L);
        }
        GameController.popScreen();
    }
}
