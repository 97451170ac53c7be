/*
 * Holds an optional image with its creation time, taken at construction, and a last-access time
 * that starts at zero.
 */
import javax.microedition.lcdui.Image;

public final class CachedImage {
    public long createdAt;
    public long lastAccessAt;
    public Image image = null;

    public CachedImage() {
        this.lastAccessAt = 0;
        this.createdAt = System.currentTimeMillis();
    }
}
