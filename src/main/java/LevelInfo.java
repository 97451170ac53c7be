/**
 * Plain holder for a level's title, path and level count.
 */
public final class LevelInfo {
    public String title;
    public String path;
    public int levelCount;
}
