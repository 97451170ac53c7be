/**
 * Draws and drives a bottom command bar with left, centre and right slots for the current screen.
 * paint chooses which commands to show from the dialog, the input panel or the screen's own
 * commands. handleInput fires a slot's command when its key flag is set or canSelect reports a
 * press in that slot's region. canSelect reads shared GameState2 state, writes the highlighted
 * slot into the static selectedSlot, and uses layoutY, which updateLayoutY sets from the touch
 * mode. activate installs an instance as GameState2.currentScreen, and the casts in canSelect and
 * handleInput need that screen to be an ActionBar.
 */
public class ActionBar
{
    private static String stringTable;

    private static int[] intTable;

    /**
     * Static initializers run in textual order, so this block must stay above baseX, itemWidth,
     * layoutY and selectedSlot; moved below them, those fields would index a still-null intTable.
     */
    static
    {
        initStringTable();
        initIntTable();
    }

    /**
     * Commands for the three slots; any may be null, and handleInput then fires nothing for that
     * slot.
     */
    public MenuItem leftCommand;
    public MenuItem centerCommand;
    public MenuItem rightCommand;

    /**
     * Computed once at class load from the default font's line height, so later font changes are
     * not reflected.
     */
    public static final int baseX = BitmapFont.defaultFont.getLineHeight() + intTable[10];

    /**
     * ScaledGraphics.scale is read only once at class load; a later change of scale leaves the
     * slot width as it was.
     */
    public static int itemWidth = intTable[11] * ScaledGraphics.scale;

    /**
     * Height of the bar, used for both the top and the height of every slot hit rectangle;
     * updateLayoutY rewrites it.
     */
    public static int layoutY = intTable[12];

    /**
     * canSelect writes this on every region hit, even without a press, and handleInput resets it
     * to this initial value after a slot fires.
     */
    public static int selectedSlot = intTable[5];

    public void tick(int frame)
    {
    }

    public void release()
    {
    }

    public static boolean canSelect(MenuItem item)
    {

        // A null item never matches a slot and returns the same value as the final fall-through.
        if (item == null)
        {
            return (intTable[4] != 0);
        }
        else if (item.x != 0 && item.y != 0)
        {
            // An item with both coordinates nonzero is tested by its own pointer check and skips
            // the slot regions; an item with x or y at zero falls through to them.
            return item.isPointerOver();
        }
        else if (GameState2.activeOverlay != null)
        {

            // With an overlay the three regions are tested in turn, and selectedSlot is updated on
            // any hit even when the item is not that link, so the last region hit decides the
            // highlight.
            if (GameState2.activeOverlay.topLink != null)
            {

                // Subtraction binds tighter than the shift, so x is (screenWidth - itemWidth) >>
                // intTable[0]; with a shift of 1, a width of 240 and an item width of 60, x is 90.
                // Every slot rectangle uses the same top and height.
                if (GameState2.hitTest(GameState2.screenWidth - itemWidth >> intTable[0],
                        GameState2.screenHeight - layoutY - intTable[3],
                        itemWidth, layoutY + intTable[8]))
                {

                    selectedSlot = intTable[0];

                    // A hit alone only highlights; the method returns early only when this item is
                    // the link and the pointer is down with input consumed.
                    if (item == GameState2.activeOverlay.topLink
                            && GameState2.pointerDown && GameState2.inputConsumed)
                    {
                        return (intTable[0] != 0);
                    }
                }
            }

            if (GameState2.activeOverlay.bottomLink != null)
            {

                if (GameState2.hitTest(intTable[4], GameState2.screenHeight - layoutY
                        - intTable[3], itemWidth, layoutY + intTable[8]))
                {

                    selectedSlot = intTable[4];

                    if (item == GameState2.activeOverlay.bottomLink
                            && GameState2.pointerDown && GameState2.inputConsumed)
                    {
                        return (intTable[0] != 0);
                    }
                }
            }

            if (GameState2.activeOverlay.sideLink != null)
            {

                if (GameState2.hitTest(GameState2.screenWidth - itemWidth,
                        GameState2.screenHeight - layoutY - intTable[3], itemWidth,
                        layoutY + intTable[8]))
                {

                    selectedSlot = intTable[9];

                    // The side slot also accepts the input panel's cancel button, which paint
                    // draws in the right slot.
                    if ((item == GameState2.activeOverlay.sideLink
                            || InputPanel.getInstance().cancelButton == item)
                            && GameState2.pointerDown && GameState2.inputConsumed)
                    {
                        return (intTable[0] != 0);
                    }
                }
            }
        }
        else
        {

            // Requires currentScreen to be a non-null ActionBar; otherwise the cast or field
            // access throws.
            ActionBar currentScreen = (ActionBar) GameState2.currentScreen;

            if (item == currentScreen.leftCommand)
            {

                if (GameState2.hitTest(intTable[4], GameState2.screenHeight - layoutY
                        - intTable[3], itemWidth, layoutY + intTable[8]))
                {

                    selectedSlot = intTable[4];

                    if (GameState2.pointerDown && GameState2.inputConsumed)
                    {
                        return (intTable[0] != 0);
                    }
                }
            }

            if (item == currentScreen.rightCommand)
            {

                if (GameState2.hitTest(GameState2.screenWidth - itemWidth,
                        GameState2.screenHeight - layoutY - intTable[3], itemWidth,
                        layoutY + intTable[8]))
                {

                    selectedSlot = intTable[9];

                    if (GameState2.pointerDown && GameState2.inputConsumed)
                    {
                        return (intTable[0] != 0);
                    }
                }
            }

            // While a dialog is showing, any item reaching this point is tested against the centre
            // region, the only slot paint draws for a dialog.
            if (item == currentScreen.centerCommand
                    || DialogBox.current != null)
            {

                if (GameState2.hitTest(GameState2.screenWidth - itemWidth >> intTable[0],
                        GameState2.screenHeight - layoutY - intTable[3],
                        itemWidth, layoutY + intTable[8]))
                {

                    selectedSlot = intTable[0];

                    if (GameState2.pointerDown && GameState2.inputConsumed)
                    {
                        return (intTable[0] != 0);
                    }
                }
            }
        }

        // Reached when no region was both hit and pressed for this item.
        return (intTable[4] != 0);
    }

    /**
     * The order matters: input and overlay are cleared before the previous screen is told it is
     * hidden, and only then is this screen installed.
     */
    public void activate()
    {

        GameState2.resetInput();
        GameState2.clearOverlay();

        if (GameState2.currentScreen != null)
        {
            // If this instance is already the current screen, its own onHide runs here.
            GameState2.currentScreen.onHide();
        }

        GameState2.currentScreen = this;

        GameCanvas.instance.setFullScreenMode(intTable[0] != 0);
    }

    /**
     * Call after touchMode changes; canSelect's hit rectangles and paint's bar depend on layoutY.
     */
    public static void updateLayoutY()
    {

        if (GameState2.touchMode)
        {
            layoutY = intTable[1];
        }
        else
        {
            layoutY = intTable[2];
        }
    }

    public void onHide()
    {
    }

    public void paint(ScaledGraphics scaledGraphics)
    {
        // Undoes any translation left by earlier drawing, so the bar is placed relative to the
        // screen origin.
        scaledGraphics.translateScaled(-scaledGraphics.getOriginX(), -scaledGraphics.getOriginY());
        // The clip reaches intTable[0] below the screen height.
        scaledGraphics.setScaledClip(intTable[4], intTable[4], GameState2.screenWidth,
                GameState2.screenHeight + intTable[0]);
        MenuRenderer.drawScrollHint(scaledGraphics);

        // At most one bar is drawn, by priority: dialog (centre slot only), then input panel
        // buttons, then this screen's commands.
        if (DialogBox.current != null)
        {
            MenuRenderer.drawCommandBar(scaledGraphics, null, DialogBox.current.animation, null);
        }
        else if (InputPanel.getInstance().active)
        {
            MenuRenderer.drawCommandBar(scaledGraphics, InputPanel.getInstance().sendButton,
                    InputPanel.getInstance().sideButton, InputPanel.getInstance().cancelButton);
        }
        else if (GameState2.activeOverlay == null
                && !GameState2.listMenu.active)
        {
            // Drawn only when there is no overlay and the list menu is inactive; otherwise this
            // method draws no bar.
            MenuRenderer.drawCommandBar(scaledGraphics, leftCommand, centerCommand, rightCommand);
        }
    }

    public void handleInput()
    {

        // The centre, left and right blocks run in that order and more than one can fire in a
        // single call; canSelect tests the current screen's commands, while the commands fired are
        // this instance's.
        if (GameState2.keys[intTable[3]] || canSelect(((ActionBar) GameState2.currentScreen).centerCommand))
        {

            // The key flag and inputConsumed are overwritten with the same value canSelect returns
            // on a miss, and the highlight is reset, before the command fires.
            GameState2.keys[intTable[3]] = intTable[4] != 0;
            selectedSlot = intTable[5];
            GameState2.inputConsumed = intTable[4] != 0;

            if (centerCommand != null)
            {
                centerCommand.fireAction();
            }
        }

        if (GameState2.keys[intTable[6]] || canSelect(((ActionBar) GameState2.currentScreen).leftCommand))
        {

            GameState2.keys[intTable[6]] = intTable[4] != 0;
            selectedSlot = intTable[5];
            GameState2.inputConsumed = intTable[4] != 0;

            // While the input panel is active the left slot fires its send button instead of
            // leftCommand, matching paint's left slot.
            if (InputPanel.getInstance().active)
            {
                if (InputPanel.getInstance().sendButton != null)
                {
                    InputPanel.getInstance().sendButton.fireAction();
                }
            }
            else if (leftCommand != null)
            {
                leftCommand.fireAction();
            }
        }

        if (GameState2.keys[intTable[7]] || canSelect(((ActionBar) GameState2.currentScreen).rightCommand))
        {

            GameState2.keys[intTable[7]] = intTable[4] != 0;
            selectedSlot = intTable[5];
            GameState2.inputConsumed = intTable[4] != 0;

            // While the input panel is active the right slot fires its cancel button instead of
            // rightCommand.
            if (InputPanel.getInstance().active)
            {
                if (InputPanel.getInstance().cancelButton != null)
                {
                    InputPanel.getInstance().cancelButton.fireAction();
                }
            }
            else if (rightCommand != null)
            {
                rightCommand.fireAction();
            }
        }
    }

    /**
     * Must run before initIntTable, which reads stringTable.
     */
    private static void initStringTable() {
         stringTable = decodeString(new byte[] {
            0x70, (byte) 0xCB,
            (byte) 0xD8, (byte) 0xBD,
            (byte) 0x8B, (byte) 0x90,
            (byte) 0x94, 0x0C,
            0x06, 0x47,
            (byte) 0xB4, 0x72,
            0x3C, 0x2D,
            0x39, (byte) 0xFA,
            (byte) 0xA0, 0x1B,
            0x28, 0x6C,
            0x7C, (byte) 0x87,
            0x09, (byte) 0xC3,
            0x2B, 0x36,
            0x19, 0x1B,
            (byte) 0xCC, (byte) 0xFD,
            0x09, (byte) 0xB1,
            (byte) 0xD0, 0x6B,
            0x78, 0x49,
            0x6B, 0x30,
            0x34, (byte) 0xDC,
            0x66, 0x27,
            0x14, (byte) 0xAC,
            (byte) 0x9C, (byte) 0xCD,
            (byte) 0xD9, 0x5D,
            0x00, (byte) 0xBB,
            0x48, (byte) 0xC6,
            0x1B, 0x60,
            0x64, (byte) 0x98,
            0x0A, 0x31
         });
    }
    // Packs every four chars of the decoded string into one int.
    private static void initIntTable() {
        final String s = stringTable;
        // Integer division drops a trailing group of fewer than four chars.
        intTable = new int[s.length() / 4];
        for (int i = 0; i < intTable.length; i++) {
            // Big-endian packing: chars 0x00, 0x00, 0x01, 0x02 give 0x00000102, which is 258.
            intTable[i] =
                (s.charAt(i * 4)     << 24) |
                (s.charAt(i * 4 + 1) << 16) |
                (s.charAt(i * 4 + 2) << 8) |
                (s.charAt(i * 4 + 3));
        }
    }
    // The last two bytes hold a checksum of the decoded data; a mismatch yields "".
    private static String decodeString(byte[] encoded) {
        // The input must hold at least the two checksum bytes; the body is everything before them.
        final int len = encoded.length - 2;
        final byte[] data = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            // Each body byte is XORed with i*13 and one key byte and then has another key byte
            // subtracted, all mod 256; both key indexes wrap at 16 through the & 15 mask.
            data[i] = (byte)((((encoded[i] & 0xff) ^ (i * 13 & 0xff) ^ (key[(i * 7 + 3) & 15] & 0xff)) - (key[i & 15] & 0xff)) & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            // A 31-multiplier rolling hash kept to 16 bits: bytes 0x41, 0x42 give 65, then
            // 65*31+66 = 2081, which is 0x0821.
            checksum = (checksum * 31 + (data[i] & 0xff)) & 0xffff;
        }
        // The stored checksum is big-endian, high byte first.
        final int expected = ((encoded[len] & 0xff) << 8) | (encoded[len + 1] & 0xff);
        if (checksum != expected) return "";
        // The decoded bytes are read as UTF-8, and any exception also yields "".
        try { return new String(data, 0, len, "UTF-8"); }
        catch (Exception e) { return ""; }
    }
}
