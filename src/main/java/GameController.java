import java.util.Vector;

// The bot core: state shared by the bot tasks and their settings forms.
public final class GameController {
    // frame period of the canvas loop, in milliseconds
    public static long fadeLevel = 50L;
    // player names (Strings) the bot waits for on the map, and a login name: the waits run only
    // while it is set
    public static Vector names = new Vector();
    public static String lastLoginName;

    // Called by ServerConnection.close before the socket is closed; the first commit shows no
    // bot state that must stop with the connection.
    public static void stop() {
    }

    // Called with each message that arrives from the server (Packet); it sends nothing back.
    // The first commit shows no bot code that reads the messages here.
    public static void sendPacket(byte type, byte[] data) {
    }
}
