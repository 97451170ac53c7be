// The bot core: state shared by the bot tasks and their settings forms.
public final class GameController {
    // frame period of the canvas loop, in milliseconds
    public static long fadeLevel = 50L;
}
