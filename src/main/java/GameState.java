/**
 * Per-session game data; construction records the wall-clock start time and zeroes the total.
 */
public final class GameState {
    public long totalTime;
    public long startTime;

    public Bounds[] sprites;
    public short[] heights;
    public ModelData[] cells;

    public GameState() {
        this.totalTime = 0L;
        this.startTime = System.currentTimeMillis();
    }
}
