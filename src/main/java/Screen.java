/**
 * Base for screens that each draw and update themselves, sharing four static SyncVector instances
 * across all screens.
 */
public abstract class Screen {
    public static SyncVector normalPanel = new SyncVector();
    public static SyncVector hoverPanel = new SyncVector();
    public static SyncVector cursorA = new SyncVector();
    public static SyncVector cursorB = new SyncVector();

    public abstract void draw(ScaledGraphics g);

    public abstract void update();
}
