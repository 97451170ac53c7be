import java.util.Vector;

// The names the auto-fight bot (BotController2) treats as enemies: a player named here is
// attacked first, and attack mode is turned on for it.
public final class TextHistory {
    public static Vector names = new Vector();

    public static boolean contains(String name) {
        return names.contains(name);
    }
}
