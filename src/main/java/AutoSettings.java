// Settings of the trip task (AutoTraveler): stopRequested asks it, once it is back home, to end
// the trip and hand the player back to the game's own auto-play.
public final class AutoSettings {
    public static boolean stopRequested;
}
