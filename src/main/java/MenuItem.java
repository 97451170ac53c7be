/*
 * A pointer-driven menu button that draws itself, tracks focus and dispatches a command.
 * handlePointer drives the flow: isPointerOver checks whether a press and release landed inside
 * the item's padded bounds, and fireAction then sends command and data to the item's own
 * EventListener, or to World.getInstance().handleEvent when none is set. The public fields x, y,
 * width and height are read during hit testing, and width and height default to
 * ActionBar.itemWidth and ActionBar.layoutY. Offsets and flags used in drawing and hit testing
 * come from intTable, which the static block builds.
 */
import javax.microedition.lcdui.Image;

public final class MenuItem {
    public int width;
    /**
     * Set by isPointerOver while the pointer is held down inside the item, and read by draw to
     * pick the selected background.
     */
    public boolean focused;
    public String[] items;
    public int x;
    public int y;
    public EventListener listener;
    public int height;
    private Image image;
    public Image icon;
    public Object data;
    public int command;
    private Image iconCache;
    public String label;
    private static int opaqueGuard;
    private static String stringData;
    private static int[] intTable;

    static {
        initStringData();
        initIntTable();
    }

    /**
     * x, y, width and height are each assigned twice; the later assignments win, so the item takes
     * the given position and the ActionBar sizes.
     */
    public MenuItem(final String label, final EventListener listener, final int command, final Object data, final int x, final int y) {
        this.width = ActionBar.itemWidth;
        this.height = ActionBar.layoutY;
        this.x = intTable[0];
        this.y = intTable[0];
        this.focused = (intTable[0] != 0);
        this.label = label;
        this.command = command;
        this.listener = listener;
        this.data = data;
        this.x = x;
        this.y = y;
        this.width = ActionBar.itemWidth;
        this.height = ActionBar.layoutY;
        this.iconCache = null;
        this.image = null;
    }

    /**
     * No position is given, so x and y keep intTable[0]; handlePointer ignores an item unless both
     * x and y are above 0.
     */
    public MenuItem(final String label, final EventListener listener, final int command, final Object data) {
        this.width = ActionBar.itemWidth;
        this.height = ActionBar.layoutY;
        this.x = intTable[0];
        this.y = intTable[0];
        this.focused = (intTable[0] != 0);
        this.label = label;
        this.command = command;
        this.listener = listener;
        this.data = data;
    }

    /**
     * listener stays null here, so fireAction sends this item's command to World.getInstance().
     */
    public MenuItem(final String label, final int command, final Object data) {
        this.width = ActionBar.itemWidth;
        this.height = ActionBar.layoutY;
        this.x = intTable[0];
        this.y = intTable[0];
        this.focused = (intTable[0] != 0);
        this.label = label;
        this.command = command;
        this.data = data;
    }

    public MenuItem(final String label, final int command) {
        this.width = ActionBar.itemWidth;
        this.height = ActionBar.layoutY;
        this.x = intTable[0];
        this.y = intTable[0];
        this.focused = (intTable[0] != 0);
        this.label = label;
        this.command = command;
    }

    public MenuItem(final String label, final int command, final int x, final int y) {
        this.width = ActionBar.itemWidth;
        this.height = ActionBar.layoutY;
        this.x = intTable[0];
        this.y = intTable[0];
        this.focused = (intTable[0] != 0);
        this.label = label;
        this.command = command;
        this.x = x;
        this.y = y;
    }

    public final void draw(final ScaledGraphics scaledGraphics) {
        if (opaqueGuard != opaqueGuard) {
            final int t = opaqueGuard;
        }

        // The icon is offset from x and y by its scaled width and height divided by intTable[1];
        // the early return means no background or label is drawn with an icon.
        if (this.icon != null) {
            scaledGraphics.drawScaledImage(this.icon, this.x + ScaledGraphics.getScaledWidth(this.icon) / intTable[1], this.y + ScaledGraphics.getScaledHeight(this.icon) / intTable[1], intTable[2]);
            return;
        }
        if (this.label != "") {
            if (!this.focused) {
                scaledGraphics.drawScaledImage(World.buttonImage, this.x, this.y, intTable[0]);
            } else {
                scaledGraphics.drawScaledImage(World.selectedButtonImage, this.x, this.y, intTable[0]);
            }
        }
        // The label is drawn after the background so it sits on top, offset by intTable[3] and
        // intTable[4] from the item's corner.
        BitmapFont.fontVariantF.drawText(scaledGraphics, this.label, this.x + intTable[3], this.y + intTable[4], intTable[1]);
    }

    // Decodes an obfuscated string; yields "" when the trailing checksum does not match
    private static String decodeString(final byte[] data) {
        if (opaqueGuard != opaqueGuard) {
            final int t = opaqueGuard;
        }

        final int length = data.length - 2;
        final byte[] decoded = new byte[length];
        final byte[] key = {};
        // Each byte is XORed with (i*13)&0xFF and with the key byte at (i*7+3)&15, then the key
        // byte at i&15 is subtracted and the result is wrapped to 0..255; at i = 20 the first mask
        // is 260 & 0xFF = 4.
        for (int i = 0; i < length; ++i) {
            decoded[i] = (byte) ((((data[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[(i * 7 + 3) & 15] & 0xFF)) - (key[i & 15] & 0xFF)) & 0xFF);
        }
        int checksum = 0;
        for (int j = 0; j < length; ++j) {
            checksum = ((checksum * 31 + (decoded[j] & 0xFF)) & 0xFFFF);
        }
        final int expected = (data[length] & 0xFF) << 8 | (data[length + 1] & 0xFF);
        if (checksum != expected) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    public final void fireAction() {
        if (opaqueGuard != opaqueGuard) {
            final int t = opaqueGuard;
        }

        // A command of zero or less is ignored; the item's own listener takes precedence, and the
        // World singleton handles the event only when no listener was given.
        if (this.command > 0) {
            if (this.listener != null) {
                this.listener.onEvent(this.command, this.data);
                return;
            }
            World.getInstance().handleEvent(this.command, this.data);
        }
    }

    // Another name of fireAction() (SaveSlotScreen).
    public final void perform() {
        fireAction();
    }

    public final boolean isPointerOver() {
        if (opaqueGuard != opaqueGuard) {
            final int t = opaqueGuard;
        }

        // focused is cleared first, so it stays set only while the pointer is down inside the hit
        // box.
        this.focused = (intTable[0] != 0);
        // The hit box reaches intTable[2] to the left of x and above y, and adds intTable[4] to
        // the width and height.
        if (GameState2.isPointerInside(this.x - intTable[2], this.y - intTable[2], this.width + intTable[4], this.height + intTable[4])) {
            if (GameState2.pointerDown) {
                this.focused = (intTable[5] != 0);
            }
            // A hit is reported only when GameState2 marks the input consumed and the pointer
            // released inside the box; a press alone only sets focus.
            if (GameState2.inputConsumed && GameState2.pointerReleased) {
                return intTable[5] != 0;
            }
        }
        return intTable[0] != 0;
    }

    public final void handlePointer() {
        if (opaqueGuard != opaqueGuard) {
            final int t = opaqueGuard;
        }

        // The && order matters: items at an x or y of 0 or less are never hit-tested, so their
        // focus is not updated either.
        if (this.x > 0 && this.y > 0 && this.isPointerOver()) {
            this.fireAction();
            // Clearing focused after the action means draw shows the plain buttonImage again
            // rather than the selected one.
            GameState2.pointerDown = (intTable[0] != 0);
            this.focused = (intTable[0] != 0);
        }
    }

    private static void initStringData() {
        if (opaqueGuard != opaqueGuard) {
            final int t = opaqueGuard;
        }

        final byte[] encoded = new byte[26];
        encoded[0] = -11;
        encoded[1] = -44;
        encoded[2] = 23;
        encoded[3] = 121;
        encoded[4] = 48;
        encoded[5] = -69;
        encoded[6] = 44;
        encoded[7] = 117;
        encoded[8] = 40;
        encoded[9] = 92;
        encoded[10] = 127;
        encoded[11] = 105;
        encoded[12] = -63;
        encoded[13] = -75;
        encoded[14] = 50;
        encoded[15] = -102;
        encoded[16] = 37;
        encoded[17] = 4;
        encoded[18] = -25;
        encoded[19] = -77;
        encoded[21] = -21;
        encoded[22] = 124;
        encoded[23] = 4;
        encoded[24] = -8;
        encoded[25] = -80;
        stringData = decodeString(encoded);
    }

    // Packs every four chars of the decoded string into one int
    private static void initIntTable() {
        if (opaqueGuard != opaqueGuard) {
            final int t = opaqueGuard;
        }

        final String stringData = MenuItem.stringData;
        final int count = stringData.length() / 4;
        MenuItem.intTable = new int[count];
        for (int i = 0; i < count; ++i) {
            MenuItem.intTable[i] = (stringData.charAt(i * 4) << 24 | stringData.charAt(i * 4 + 1) << 16 | stringData.charAt(i * 4 + 2) << 8 | stringData.charAt(i * 4 + 3));
        }
    }
}
