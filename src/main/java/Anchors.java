import javax.microedition.lcdui.Graphics;

// Anchor points for drawing an image by its centre or by the middle of one of its edges.
public final class Anchors {
    public static final int CENTER = Graphics.HCENTER | Graphics.VCENTER;
    public static final int TOP_CENTER = Graphics.TOP | Graphics.HCENTER;
    public static final int LEFT_CENTER = Graphics.LEFT | Graphics.VCENTER;
}
