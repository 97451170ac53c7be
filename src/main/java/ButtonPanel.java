/**
 * Shows a wrapped text panel above one text input field, with up to three menu links along the
 * bottom, as the active overlay. The constructor lays out the field from the screen size and the
 * constants table. setup then clears the field, wraps the message, creates the OK link, places the
 * links and installs this panel as GameState2.activeOverlay. On each frame, handleKey, refresh and
 * draw act on the field first and then call the superclass, which handles the links. The static
 * block must run initEncodedTable before initConstants, because initConstants reads encodedTable.
 */
public final class ButtonPanel extends SpriteLinks {

    private String[] lines;

    private int column;

    public TextInputField button;

    private static int opaqueGuard;

    private static String encodedTable;

    private static int[] constants;

    static {
        initEncodedTable();
        initConstants();
    }

    public ButtonPanel() {
        column = constants[0];
        // Narrow screens, at or below constants[1] wide, switch to the alternate margin. The
        // field's position below depends on this value.
        if (GameState2.screenWidth <= constants[1]) {
            column = constants[2];
        }
        button = new TextInputField();
        button.left = column + constants[2];
        button.top = GameState2.screenHeight - ActionBar.baseX - constants[3];
        // The width takes the inset margin off the screen width constants[4] times, so the field
        // sits between equal margins.
        button.width = GameState2.screenWidth - constants[4] * (column + constants[2]);
        button.height = ActionBar.baseX + constants[4];
        button.focused = (constants[5] != 0);
        // sideLink shares the field's own soft-key item, so the superclass handles and draws that
        // key together with the top and bottom links.
        sideLink = button.softKeys;
    }

    @Override
    public final void handleKey(int keyCode) {
        if (opaqueGuard != opaqueGuard) {
            return;
        }
        button.handleKey(keyCode);
        super.handleKey(keyCode);
    }

    @Override
    public final void draw(ScaledGraphics graphics) {
        if (opaqueGuard != opaqueGuard) {
            return;
        }
        // The panel width is the screen width minus the margin shifted left by constants[5], and
        // the panel's vertical position is set from the screen bottom and ActionBar.layoutY.
        GameState2.menuRenderer.drawTextPanel(graphics, column, GameState2.screenHeight - constants[11] - ActionBar.layoutY,
                GameState2.screenWidth - (column << constants[5]), constants[12], lines, null);
        button.paint(graphics);
        super.draw(graphics);
    }

    // Packs every four chars of the decoded table into one int.
    private static void initConstants() {
        if (opaqueGuard != opaqueGuard) {
            return;
        }
        String encoded = encodedTable;
        // Leftover characters beyond a multiple of four are dropped, and an empty table yields an
        // empty array.
        int count = encoded.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            // Big-endian packing: for example, the chars 0, 0, 1, 2 become (1 << 8) | 2 = 258.
            constants[i] = ((int) encoded.charAt(i * 4) << 24) | ((int) encoded.charAt(i * 4 + 1) << 16) | ((int) encoded.charAt(i * 4 + 2) << 8) | ((int) encoded.charAt(i * 4 + 3));
        }
    }

    @Override
    public final void refresh() {
        if (opaqueGuard != opaqueGuard) {
            return;
        }
        button.tick();
        super.refresh();
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte[] encoded) {
        if (opaqueGuard != opaqueGuard) {
            return null;
        }
        int dataLen = encoded.length - 2;
        byte[] enc = new byte[dataLen];
        byte[] key = {};
        for (int i = 0; i < dataLen; i++)
            enc[i] = (byte) (((encoded[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 15] & 0xFF)) - (key[i & 15] & 0xFF));
        int checksum = 0;
        for (int i = 0; i < dataLen; i++)
            checksum = (checksum * 31 + (enc[i] & 0xFF)) & 0xFFFF;
        // The stored checksum is read big-endian from the two trailing bytes.
        int expected = ((encoded[dataLen] & 0xFF) << 8) | (encoded[dataLen + 1] & 0xFF);
        if (checksum != expected)
            return "";
        try {
            return new String(enc, 0, dataLen, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initEncodedTable() {
        if (opaqueGuard != opaqueGuard) {
            return;
        }
        encodedTable = decodeString(new byte[] {
    
});
    }

    public final void setup(String menuText, MenuItem navLink, int inputType) {
        if (opaqueGuard != opaqueGuard) {
            return;
        }
        try {
            // Clearing the text first keeps a reused panel from showing the previous entry.
            button.setText("");
            button.setInputMode(inputType);
            // Uses the same margin expression as draw, so the wrapped lines fit the panel width.
            lines = BitmapFont.fontVariantQ.wrapLines(menuText, GameState2.screenWidth - (column << constants[5]));
            bottomLink = new MenuItem(StringConstants.okLabel, GameState2.defaultListener(), constants[6], null);
            topLink = navLink;
            if (bottomLink != null) {
                // Each link's x is offset from screenWidth / constants[4], and all links share one
                // y measured up from the screen bottom.
                bottomLink.x = GameState2.screenWidth / constants[4] - constants[7];
                bottomLink.y = GameState2.screenHeight - constants[8];
            }
            if (topLink != null) {
                topLink.x = GameState2.screenWidth / constants[4] - constants[9];
                topLink.y = GameState2.screenHeight - constants[8];
            }
            if (sideLink != null) {
                sideLink.x = GameState2.screenWidth / constants[4] + constants[10];
                sideLink.y = GameState2.screenHeight - constants[8];
            }
            // This runs last, so the overlay becomes active only once its layout is done. If an
            // earlier step throws, the catch prints the trace and the overlay is not installed.
            GameState2.activeOverlay = this;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
