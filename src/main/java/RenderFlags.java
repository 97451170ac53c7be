import javax.microedition.lcdui.Graphics;

// Drawing flags shared by the menus.
public final class RenderFlags {
    // the arrows beside a selector are drawn centred on their point
    public static final int arrowAnchor = Graphics.HCENTER | Graphics.VCENTER;
}
