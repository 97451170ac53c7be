// The menu the world map opens on a location picked twice: it asks whether to travel there and,
// on yes, the route task takes the player to the location's map (Route, RouteTask).
public final class TravelMenu implements EventListener {
    // the events of the menu's two items
    private static final int TRAVEL = 1;
    private static final int CANCEL = 2;
    private static TravelMenu instance;
    // the location the menu was opened on
    private int location;

    public static TravelMenu getInstance() {
        if (instance == null) {
            instance = new TravelMenu();
        }
        return instance;
    }

    // Shows the question over the world map, with the location's name.
    public void open(int location) {
        this.location = location;
        GameState2.showWarningTwo(MapData.locationNames[location],
                new MenuItem(StringConstants.okLabel, this, TRAVEL, null),
                new MenuItem(StringConstants.cancelLabel, this, CANCEL, null));
    }

    public void onEvent(int eventId, Object data) {
        GameState2.clearOverlay();
        if (eventId == TRAVEL) {
            Route.targetMap = location;
            GameController.startTask(new RouteTask());
        }
    }
}
