// The status line: PacketSender clears it after some items are used.
public final class StatusBar {
    public static String text = "";

    public static void setText(String value) {
        text = value;
    }
}
