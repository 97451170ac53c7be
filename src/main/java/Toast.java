// A short message over the screen, hidden when its timer runs out. Nothing in the first commit
// shows one, so there is nothing to draw yet.
public final class Toast {
    // frames left before the message is hidden
    public static int timer;

    public static void draw(ScaledGraphics g) {
    }

    public static void hide() {
        timer = 0;
    }
}
