// The program's listener on the server connection (registered by GameMidlet.startApp). It
// hands on what arrives from the server and tells the player when the connection ends.
public final class PacketHandler implements PacketListener {
    // seconds the reconnect countdown shows before GameState2 reconnects
    static final int RECONNECT_SECONDS = 5;
    // GameState2's event that closes the dialog and shows the start (save slot) screen
    private static final int SHOW_START_SCREEN = 8884;

    // The first commit holds no table of the server's message types, so a message cannot be
    // told apart here; every message ends the wait of the thread that waits for the server's
    // answer (Reconnector, after it has logged in again).
    public void onPacket(Packet packet) {
        ServerConnection.notifyAllWaiters();
    }

    // In the game world the countdown runs and then reconnects (GameState2.update, Reconnector);
    // before that, the player is told and goes back to the start screen.
    public void onConnectionLost() {
        if (GameState2.currentScreen != null && GameState2.currentScreen == World.mainScreen) {
            GameState2.reconnectCountdown = RECONNECT_SECONDS;
        } else {
            GameState2.showErrorAlert(StringConstants.connectionLostText, SHOW_START_SCREEN, null);
        }
        MonitorGate.notifyConnectionLost();
    }

    public void onConnectionFailed() {
        onConnectFailed();
    }

    public void onConnectFailed() {
        GameState2.showErrorAlert(StringConstants.connectFailedText, SHOW_START_SCREEN, null);
    }
}
