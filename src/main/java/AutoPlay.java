// The game's own auto-play switch on the world screen: whether it is on, and when it was last
// switched.
public final class AutoPlay {
    public boolean active;
    public long lastToggleTime;
}
