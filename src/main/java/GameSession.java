import java.util.Vector;

// The running game session (GameState2.gameSession) as PacketSender uses it: its entries, the
// local player's slot in it (sent to the server), and a view that is refreshed after some items
// are used.
public final class GameSession {
    public static Vector entries = new Vector();
    public static int playerSlot;

    public static GameSession getInstance() {
        return GameState2.gameSession;
    }

    // The canvas loop (GameState2.update) repaints every frame, so nothing more is needed here.
    public void refreshView() {
    }
}
