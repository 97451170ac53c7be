// The action (fire) key of the world screen.
public final class ActionKey {
    public static boolean down;

    public static void press(boolean isDown) {
        down = isDown;
    }
}
