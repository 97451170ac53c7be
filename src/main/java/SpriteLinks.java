/**
 * Draws a menu frame with up to three links and turns key codes and selection into link actions.
 * handleKey sets shared pressed and toggled flags in GameState2, one slot per key group. refresh
 * then checks the top, bottom and side links in that order and fires each one whose slot is
 * pressed or which ActionBar reports as selectable. refresh always ends by refreshing the layout
 * and flushing the queue. The flag values and slot indexes come from a table decoded in the static
 * block.
 */
public abstract class SpriteLinks {

    public void draw(ScaledGraphics g) {
        // Translating by the negated current offset returns the origin to the screen corner before
        // clipping to the full screen.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(numericTable[0], numericTable[0], GameState2.screenWidth, GameState2.screenHeight);
        MenuRenderer.drawFrame(g);
        // The links are passed bottom, top, side, which differs from the order of their fields.
        MenuRenderer.drawLinks(g, this.bottomLink, this.topLink, this.sideLink);
    }

    public void handleKey(int key) {
        switch (key) {
            // Two key codes map to each slot, and toggled and pressed both get the same flag,
            // numericTable[2] != 0. This slot is the one refresh checks for sideLink.
            case -22: case -7: {
                GameState2.toggled[numericTable[4]] = GameState2.pressed[numericTable[4]] = numericTable[2] != 0;
            } break;
            case -21: case -6: {
                // This slot is the one refresh checks for bottomLink.
                GameState2.toggled[numericTable[5]] = GameState2.pressed[numericTable[5]] = numericTable[2] != 0;
            } break;
            case -38: case -1: {
                GameState2.toggled[numericTable[3]] = GameState2.pressed[numericTable[3]] = numericTable[2] != 0;
            } break;
            case -5: case 10: {
                // This slot, numericTable[6], is the one refresh checks for topLink.
                GameState2.toggled[numericTable[6]] = GameState2.pressed[numericTable[6]] = numericTable[2] != 0;
            } break;
            case -39: case -2: {
                GameState2.toggled[numericTable[1]] = GameState2.pressed[numericTable[1]] = numericTable[2] != 0;
            }
        }
    }

    public void refresh() {
        // A link fires when its key slot is pressed or ActionBar reports it selectable. Before the
        // action, its pressed flag, inputConsumed and pointerReleased are all set to
        // numericTable[0] != 0.
        if (this.topLink != null && (GameState2.pressed[numericTable[6]] || ActionBar.canSelect(this.topLink))) {
            GameState2.pressed[numericTable[6]] = numericTable[0] != 0;
            GameState2.inputConsumed = numericTable[0] != 0;
            // selectedSlot is set to numericTable[7] both before and after fireAction, so whatever
            // the action leaves there is overwritten.
            ActionBar.selectedSlot = numericTable[7];
            GameState2.pointerReleased = numericTable[0] != 0;
            if (this.topLink != null) this.topLink.fireAction();
            ActionBar.selectedSlot = numericTable[7];
        }
        if (this.bottomLink != null && (GameState2.pressed[numericTable[5]] || ActionBar.canSelect(this.bottomLink))) {
            GameState2.pressed[numericTable[5]] = numericTable[0] != 0;
            GameState2.inputConsumed = numericTable[0] != 0;
            ActionBar.selectedSlot = numericTable[7];
            GameState2.pointerReleased = numericTable[0] != 0;
            if (this.bottomLink != null) this.bottomLink.fireAction();
            ActionBar.selectedSlot = numericTable[7];
        }

        if (this.sideLink != null && (GameState2.pressed[numericTable[4]] || ActionBar.canSelect(this.sideLink))) {
            GameState2.pressed[numericTable[4]] = numericTable[0] != 0;
            GameState2.inputConsumed = numericTable[0] != 0;
            GameState2.pointerReleased = numericTable[0] != 0;
            ActionBar.selectedSlot = numericTable[7];
            if (this.sideLink != null) this.sideLink.fireAction();
            ActionBar.selectedSlot = numericTable[7];
        }
        // These two calls run on every refresh, whether or not any link fired.
        GameState2.refreshLayout();
        GameState2.flushQueue();
    }

    /**
     * Any link may be null; draw still passes it on, and refresh skips it.
     */
    MenuItem topLink;
    MenuItem sideLink;
    MenuItem bottomLink;
    private static String decodedText;
    private static int opaqueGuard = (0 ^ 1);
    private static int[] numericTable;

    static {
        initStrings();
        initNumericTable();
    }

    private static void initStrings() {
        if (opaqueGuard != 1) opaqueGuard = 1;
        decodedText = decodeString(new byte[]{});
    }

    // Decodes an obfuscated UTF-8 string; yields "" when the trailing checksum does not match.
    private static String decodeString(final byte[] data) {
        if (opaqueGuard != 1) opaqueGuard = 1;
        final byte[] key = new byte[]{};
        final int len = data.length - 2;
        final byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            out[i] = (byte) (((data[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF));
        }
        int cksum = 0;
        for (int i = 0; i < len; i++) {
            cksum = (cksum * 31 + (out[i] & 0xFF)) & 0xFFFF;
        }
        final int stored = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (cksum != stored) return "";
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initNumericTable() {
        if (opaqueGuard != 1) opaqueGuard = 1;
        final String s = decodedText;
        final int count = s.length() / 4;
        numericTable = new int[count];
        for (int i = 0; i < count; i++) {
            numericTable[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }
}
