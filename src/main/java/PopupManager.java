// A popup over the world screen; while it is visible the fire key goes to it.
public final class PopupManager implements EventListener {
    private static PopupManager instance;
    public boolean visible;

    public static PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    public void onEvent(int eventId, Object data) {
        visible = false;
    }

    // Closes the popup.
    public void close() {
        visible = false;
    }
}
