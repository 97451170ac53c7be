/**
 * Shows a help panel above three labelled text input fields, of which one is selected at a time,
 * as the active overlay. setLabels must run before setup: it sets columnX, the label column width
 * and the field layout, and setup wraps the help text using columnX. During refresh, arrow keys or
 * a touch release change selectedIndex, focus flags follow it, and only the selected field ticks
 * and takes keys. Its soft-key item becomes sideLink for the superclass. The static block must
 * decode encodedTable before initConstants reads it.
 */
public final class OptionMenu extends SpriteLinks implements EventListener {

    private String[] helpLines;

    private int columnX;

    private int lineCount;

    /**
     * Selection index: 0 is the first field, constants[8] the second, and any other value the
     * third.
     */
    private int selectedIndex;

    /**
     * Width of the widest of the three labels. All labels start at the same x, and the fields
     * begin after this width.
     */
    private int labelWidth;

    public TextInputField firstOption = new TextInputField();

    public TextInputField secondOption = new TextInputField();

    public TextInputField thirdOption;

    private static int opaqueGuard;

    private static String encodedTable;

    private static int[] constants;

    static {
        initEncodedTable();
        initConstants();
    }

    public OptionMenu() {
        thirdOption = new TextInputField();
    }

    @Override
    public final void onEvent(int eventType, Object payload) {

        int guard = opaqueGuard;
        if (guard != opaqueGuard) {
            return;
        }
    }

    @Override
    public final void refresh() {

        int guard = opaqueGuard;
        if (guard != opaqueGuard) {
            return;
        }
        // Decrements only while above 0 and increments only while below constants[4], which keeps
        // the index within the three-field range.
        if (GameState2.keyDown[constants[4]] && selectedIndex > 0) {
            selectedIndex -= constants[8];
        }
        if (GameState2.keyDown[constants[14]] && selectedIndex < constants[4]) {
            selectedIndex += constants[8];
        }
        // Only the low bit of each constant is used: the selected field takes constants[8]'s bit,
        // and the other fields take constants[1]'s.
        firstOption.focused = (selectedIndex == 0 ? (constants[8] & 1) != 0 : (constants[1] & 1) != 0);
        secondOption.focused = (selectedIndex == constants[8] ? (constants[8] & 1) != 0 : (constants[1] & 1) != 0);
        thirdOption.focused = (selectedIndex == constants[4] ? (constants[8] & 1) != 0 : (constants[1] & 1) != 0);
        // Only the selected field is ticked, so the others keep their state while unselected.
        if (selectedIndex == 0) {
            sideLink = firstOption.softKeys;
            firstOption.tick();
        } else if (selectedIndex == constants[8]) {
            sideLink = secondOption.softKeys;
            secondOption.tick();
        } else {
            sideLink = thirdOption.softKeys;
            thirdOption.tick();
        }
        // A touch selects a field only when touch mode is on and the pointer is both down and
        // released. If the rectangles overlap, the last matching field wins.
        if (GameState2.touchMode && GameState2.pointerDown && GameState2.pointerReleased) {
            if (GameState2.pointerInRect(firstOption.left, firstOption.top, firstOption.width, firstOption.height)) {
                selectedIndex = constants[1];
            }
            if (GameState2.pointerInRect(secondOption.left, secondOption.top, secondOption.width, secondOption.height)) {
                selectedIndex = constants[8];
            }
            if (GameState2.pointerInRect(thirdOption.left, thirdOption.top, thirdOption.width, thirdOption.height)) {
                selectedIndex = constants[4];
            }
        }
        // Links are placed again on every frame, because sideLink can change with the selection.
        if (bottomLink != null) {
            bottomLink.x = GameState2.screenWidth / constants[4] - constants[15];
            bottomLink.y = GameState2.screenHeight - constants[16];
        }
        if (topLink != null) {
            topLink.x = GameState2.screenWidth / constants[4] - constants[17];
            topLink.y = GameState2.screenHeight - constants[16];
        }
        if (sideLink != null) {
            sideLink.x = GameState2.screenWidth / constants[4] + constants[18];
            sideLink.y = GameState2.screenHeight - constants[16];
        }
        super.refresh();
    }

    @Override
    public final void draw(ScaledGraphics graphics) {
        if (opaqueGuard != opaqueGuard) {
            return;
        }
        // The panel's top rises by lineCount * constants[11] while its height grows by the same
        // amount. Its bottom edge therefore stays fixed at screenHeight - constants[10] -
        // ActionBar.layoutY + constants[12], whatever the line count.
        GameState2.menuRenderer.drawTextPanel(graphics, columnX,
                GameState2.screenHeight - constants[10] - ActionBar.layoutY - lineCount * constants[11],
                GameState2.screenWidth - (columnX << constants[8]),
                constants[12] + lineCount * constants[11], helpLines, null);
        // Each label is drawn left of its field, at the shared label column.
        BitmapFont.fontVariantQ.drawText(graphics, firstOption.title + ": ",
                firstOption.left - labelWidth - constants[13], firstOption.top + constants[13], constants[1]);
        firstOption.paint(graphics);
        // Resets the clip to the screen size after each field paints, so the next label is not cut
        // off by a clip the field set.
        graphics.setScaledClip(constants[1], constants[1], GameState2.screenWidth, GameState2.screenHeight);
        BitmapFont.fontVariantQ.drawText(graphics, secondOption.title + ": ",
                secondOption.left - labelWidth - constants[13], secondOption.top + constants[13], constants[1]);
        secondOption.paint(graphics);
        graphics.setScaledClip(constants[1], constants[1], GameState2.screenWidth, GameState2.screenHeight);
        BitmapFont.fontVariantQ.drawText(graphics, thirdOption.title + ": ",
                thirdOption.left - labelWidth - constants[13], thirdOption.top + constants[13], constants[1]);
        thirdOption.paint(graphics);
        super.draw(graphics);
    }

    public final void setLabels(String label1, String label2, String label3) {
        if (opaqueGuard != opaqueGuard) {
            return;
        }
        int width1 = BitmapFont.fontVariantQ.measureWidth(label1);
        int width2 = BitmapFont.fontVariantQ.measureWidth(label2);
        int width3 = BitmapFont.fontVariantQ.measureWidth(label3);
        // Takes the maximum of the three widths: for example, 30, 45 and 20 give 45.
        labelWidth = width1;
        if (width2 > labelWidth) {
            labelWidth = width2;
        }
        if (width3 > labelWidth) {
            labelWidth = width3;
        }
        // Resets the margin on each call, with a narrower alternate on screens at or below
        // constants[2] wide.
        columnX = constants[0];
        selectedIndex = constants[1];
        if (GameState2.screenWidth <= constants[2]) {
            columnX = constants[3];
        }
        int optionColumnX = columnX + labelWidth + constants[3];
        // The field width takes the margin off constants[4] times, then subtracts the label column
        // and one further constant.
        int optionWidth = GameState2.screenWidth - constants[4] * columnX - labelWidth - constants[5];
        int firstOptionY = GameState2.screenHeight - constants[6] * ActionBar.baseX - constants[7];
        firstOption.left = optionColumnX;
        firstOption.top = firstOptionY;
        firstOption.width = optionWidth;
        firstOption.height = ActionBar.baseX + constants[4];
        firstOption.focused = (constants[8] != 0);
        firstOption.title = label1;
        secondOption.left = optionColumnX;
        // The second field is one step below the first, where a step is the field height base plus
        // constants[9]. The third field is constants[4] steps below.
        secondOption.top = firstOptionY + ActionBar.baseX + constants[9];
        secondOption.width = optionWidth;
        secondOption.height = ActionBar.baseX + constants[4];
        secondOption.title = label2;
        thirdOption.left = optionColumnX;
        thirdOption.top = firstOptionY + constants[4] * (ActionBar.baseX + constants[9]);
        thirdOption.width = optionWidth;
        thirdOption.height = ActionBar.baseX + constants[4];
        thirdOption.title = label3;
        // Starts with the first field's soft keys as sideLink, matching the reset selection.
        sideLink = firstOption.softKeys;
    }

    // Packs every four chars of the decoded table into one int.
    private static void initConstants() {
        if (opaqueGuard != opaqueGuard) {
            return;
        }
        String encoded = encodedTable;
        // Leftover characters beyond a multiple of four are dropped, and an empty table gives an
        // empty array.
        int count = encoded.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            // Big-endian packing: for example, the chars 0, 0, 1, 2 become 258.
            constants[i] = ((int) encoded.charAt(i * 4) << 24) | ((int) encoded.charAt(i * 4 + 1) << 16) | ((int) encoded.charAt(i * 4 + 2) << 8) | ((int) encoded.charAt(i * 4 + 3));
        }
    }

    private static void initEncodedTable() {
        if (opaqueGuard != opaqueGuard) {
            return;
        }
        encodedTable = decodeString(new byte[] {
    20, -56, 20, -103, 40, 105, -10, -100, -53, 81, 109, 96, 102, 57, -74, 82,
    -14, 24, -28, 97, 26, 57, -90, -20, -89, 97, -67, 126, 37, -23, -122, 2,
    -13, 104, -76, 81, -53, -55, 86, 60, -94, 49, -51, 14, 0, -39, 86, -14,
    87, -72, -124, 1, -53, -103, 6, 12, 116, -63, 29, -34, 94, -119, 38, -94,
    -102, -24, 84, -15, 104, -73, 54, 92, 11, -76, 45, -18, -106, -127, 79, 40
});
    }

    public final void setup(String menuText, MenuItem nextLink, MenuItem prevLink, int inputType1, int inputType2, int inputType3) {
        if (opaqueGuard != opaqueGuard) {
            return;
        }
        firstOption.setText("");
        firstOption.setInputMode(inputType1);
        secondOption.setText("");
        secondOption.setInputMode(inputType2);
        thirdOption.setText("");
        thirdOption.setInputMode(inputType3);
        // The wrap width depends on columnX, which only setLabels assigns.
        helpLines = BitmapFont.fontVariantQ.wrapLines(menuText, GameState2.screenWidth - columnX * constants[6]);
        // Takes the line count from wrapToWidth's list size. The draw layout uses this count to
        // size the panel.
        lineCount = BitmapFont.fontVariantQ.wrapToWidth(menuText, GameState2.screenWidth - columnX * constants[6]).size();
        // Resets the selection on each setup call, so reopening the menu starts from the same
        // field.
        selectedIndex = constants[1];
        bottomLink = nextLink;
        topLink = prevLink;
        // Installing the overlay comes last, after the fields, text and links are ready.
        GameState2.activeOverlay = this;
    }

    @Override
    public final void handleKey(int keyCode) {
        if (opaqueGuard != opaqueGuard) {
            return;
        }
        // Keys go only to the selected field, using the same index mapping as refresh.
        if (selectedIndex == 0) {
            firstOption.handleKey(keyCode);
        } else if (selectedIndex == constants[8]) {
            secondOption.handleKey(keyCode);
        } else {
            thirdOption.handleKey(keyCode);
        }
        super.handleKey(keyCode);
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte[] encoded) {
        if (opaqueGuard != opaqueGuard) {
            return null;
        }
        // The last two bytes are the checksum and are not decoded.
        int dataLen = encoded.length - 2;
        byte[] enc = new byte[dataLen];
        byte[] key = {};
        for (int i = 0; i < dataLen; i++)
            enc[i] = (byte) (((encoded[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 15] & 0xFF)) - (key[i & 15] & 0xFF));
        int checksum = 0;
        for (int i = 0; i < dataLen; i++)
            checksum = (checksum * 31 + (enc[i] & 0xFF)) & 0xFFFF;
        int expected = ((encoded[dataLen] & 0xFF) << 8) | (encoded[dataLen + 1] & 0xFF);
        if (checksum != expected)
            return "";
        try {
            return new String(enc, 0, dataLen, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
