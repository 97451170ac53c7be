import javax.microedition.lcdui.Image;

/**
 * Pairs a possibly null image with a seconds timestamp, which ImageCache uses to throttle reloads.
 */
public final class CacheEntry {

	public Image image;
	public long timestamp;
}
