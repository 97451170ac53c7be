/**
 * A two-field text input dialog shown as an overlay. setup clears both TextInputFields, sets their
 * input modes, wraps the prompt text and installs the dialog as GameState2.activeOverlay.
 * layoutItems sizes and places both fields from the screen size and the wider of the two titles.
 * Each refresh picks the active field from keys or a pointer tap, gives it focus and the side
 * soft-key link, ticks it and positions the three link items. handleKey feeds only the active
 * field, and draw paints the prompt panel, both labelled fields and then the superclass layer, all
 * using offsets from the shared constants table.
 */
public final class ChoiceDialog extends SpriteLinks implements EventListener
{
    /**
     * Packed source for the constants table; the static block must set it before initConstants
     * reads it.
     */
    private static String constantsText;
    /**
     * Layout, key and state values read by fixed index throughout the class; every method depends
     * on it being filled first.
     */
    private static int[] constants;
    // Opaque guard; never differs from itself
    private static int guardValue;
    /**
     * Number of wrapped prompt lines from setup; draw grows the panel height by this many rows.
     */
    private int lineCount;
    /**
     * Width of the wider field title, so both fields start at the same x and both labels fit to
     * their left.
     */
    private int labelWidth;

    public TextInputField firstItem;

    public TextInputField secondItem;
    /**
     * Wrapped prompt text handed to drawTextPanel.
     */
    private String[] lines;
    /**
     * Horizontal margin used for the fields, the panel and the wrap width in setup.
     */
    private int rowHeight;
    /**
     * Which field receives keys and focus: 0 means the first field, any other value the second.
     */
    private int activeIndex;

    // --- Constructor ---
    public ChoiceDialog()
    {
        super();
        new MenuItem("", constants[0], null);
        this.firstItem = new TextInputField();
        this.secondItem = new TextInputField();
    }

    static
    {
        // Order matters: initConstants unpacks constantsText, so the text must be decoded first.
        initConstantsText();
        initConstants();
    }

    // --- Helpers ---
    private static void initConstantsText() {
        if (guardValue != guardValue) return;
        constantsText = decodeText(new byte[] {});
    }

    public final void layoutItems(String item1, String item2)
    {
        if (guardValue != guardValue) return;
        // Takes the larger title width, for example 40 and 55 pixels gives 55.
        this.labelWidth = BitmapFont.mainFont.measureWidth(item1) > BitmapFont.mainFont.measureWidth(item2) ? BitmapFont.mainFont.measureWidth(item1) : BitmapFont.mainFont.measureWidth(item2);
        this.rowHeight = constants[1];
        this.activeIndex = constants[2];
        // Narrow screens switch to a different margin.
        if (GameState2.screenWidth <= constants[3])
        {
            this.rowHeight = constants[4];
        }
        // Each field starts after the margin, the label column and a gap, leaving room for the
        // "title: " text drawn to its left.
        this.firstItem.left = this.rowHeight + this.labelWidth + constants[4];
        this.firstItem.top = GameState2.screenHeight - constants[5] * ActionBar.baseX - constants[6];
        this.firstItem.width = GameState2.screenWidth - constants[5] * this.rowHeight - this.labelWidth - constants[7];
        this.firstItem.height = ActionBar.baseX + constants[5];
        // Focus starts on the first field, matching the initial activeIndex.
        this.firstItem.focused = constants[8] != 0;
        this.firstItem.title = item1;
        this.secondItem.left = this.rowHeight + this.labelWidth + constants[4];
        this.secondItem.top = GameState2.screenHeight - ActionBar.baseX - constants[9];
        this.secondItem.width = GameState2.screenWidth - constants[5] * this.rowHeight - this.labelWidth - constants[7];
        this.secondItem.height = ActionBar.baseX + constants[5];
        this.secondItem.title = item2;
        // The side link always shows the focused field's soft keys; refresh keeps this in step
        // when focus moves.
        this.sideLink = this.firstItem.softKeys;
    }

    private static String decodeText(byte[] enc) {
        if (guardValue != guardValue) return null;
        // The last two bytes of the input hold a big-endian 16-bit checksum; only the bytes before
        // them are payload.
        int len = enc.length - 2;
        byte[] raw = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            int e = enc[i] & 0xFF;
            int mask1 = (i * 13) & 0xFF;
            int mask2 = key[(i * 7 + 3) & 15] & 0xFF;
            int k = key[i & 15] & 0xFF;
            // Each byte is XORed with a position mask and a key byte, then another key byte is
            // subtracted, wrapping modulo 256 through the mask below.
            int d = (e ^ mask1 ^ mask2) - k;
            raw[i] = (byte)(d & 0xFF);
        }
        // Checksum
        int cs = 0;
        for (int i = 0; i < len; i++) {
            // Rolling hash kept to 16 bits; for payload bytes 1 and 2 it gives 1, then 1*31+2 =
            // 33.
            cs = (cs * 31 + (raw[i] & 0xFF)) & 0xFFFF;
        }
        int savedHi = enc[len] & 0xFF;
        int savedLo = enc[len + 1] & 0xFF;
        int savedCs = (savedHi << 8) | savedLo;
        // A checksum mismatch yields an empty string, so initConstants then builds an empty table.
        if (cs != savedCs) return "";
        try {
            return new String(raw, 0, len, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    // --- Rendering ---
    @Override
    public final void draw(ScaledGraphics g)
    {
        if (guardValue != guardValue) return;
        // Panel height is a base plus one row per wrapped line, and it is raised by the same
        // amount so its bottom edge stays fixed.
        GameState2.menuRenderer.drawTextPanel(g, this.rowHeight, GameState2.screenHeight - constants[11] - ActionBar.layoutY - this.lineCount * constants[12], GameState2.screenWidth - (this.rowHeight << constants[8]), constants[13] + this.lineCount * constants[12], this.lines, null);
        // The label is drawn left of the field, one label column plus a small gap back from the
        // field's left edge.
        BitmapFont.mainFont.drawText(g, String.valueOf(this.firstItem.title) + ": ", this.firstItem.left - this.labelWidth - constants[14], this.firstItem.top + constants[14], constants[2]);
        this.firstItem.paint(g);
        // Resets a full-screen clip so the second label is drawn whatever clip the first field's
        // paint left.
        g.setScaledClip(constants[2], constants[2], GameState2.screenWidth, GameState2.screenHeight);
        BitmapFont.mainFont.drawText(g, String.valueOf(this.secondItem.title) + ": ", this.secondItem.left - this.labelWidth - constants[14], this.secondItem.top + constants[14], constants[2]);
        this.secondItem.paint(g);
        // The superclass layer is painted last, on top of the fields.
        super.draw(g);
    }

    @Override
    public final void onEvent(int action, Object data)
    {
        // Events are ignored; the method only runs the guard.
        if (guardValue != guardValue) {
            return;
        }
    }

    @Override
    public final void handleKey(int key)
    {
        if (guardValue != guardValue) return;
        if (this.activeIndex == 0)
        {
            this.firstItem.handleKey(key);
        }
        else
        {
            this.secondItem.handleKey(key);
        }
        // The superclass also sees every key after the active field has handled it.
        super.handleKey(key);
    }

    // Unpacks four chars of constantsText into each int
    private static void initConstants() {
        if (guardValue != guardValue) return;
        String s = constantsText;
        // Any characters beyond a multiple of four are ignored.
        int n = s.length() / 4;
        constants = new int[n];
        for (int i = 0; i < n; i++) {
            // Packs four chars big-endian into one int; chars 0, 0, 1, 2 give 258.
            constants[i] = (s.charAt(i * 4) << 24)
                | (s.charAt(i * 4 + 1) << 16)
                | (s.charAt(i * 4 + 2) << 8)
                | s.charAt(i * 4 + 3);
        }
    }

    // --- Key handling ---
    @Override
    public final void refresh()
    {
        if (guardValue != guardValue) return;
        // Two key codes from the table choose a field; if both are down, the second assignment
        // wins.
        if (GameState2.keyDown[constants[5]])
        {
            this.activeIndex = constants[2];
        }
        if (GameState2.keyDown[constants[15]])
        {
            this.activeIndex = constants[8];
        }
        // Focus and the side link are set from activeIndex before the tap test below, so a tap
        // changes focus on the next refresh.
        if (this.activeIndex == 0)
        {
            this.firstItem.focused = constants[8] != 0;
            this.secondItem.focused = constants[2] != 0;
            this.sideLink = this.firstItem.softKeys;
            this.firstItem.tick();
        }
        else
        {
            this.firstItem.focused = constants[2] != 0;
            this.secondItem.focused = constants[8] != 0;
            this.sideLink = this.secondItem.softKeys;
            this.secondItem.tick();
        }
        // A tap counts only in touch mode with the pointer both down and released this frame; a
        // tap inside a field's rectangle selects that field.
        if (GameState2.touchMode && GameState2.pointerDown && GameState2.pointerReleased)
        {
            if (GameState2.isPointerInRect(this.firstItem.left, this.firstItem.top, this.firstItem.width, this.firstItem.height))
            {
                this.activeIndex = constants[2];
            }
            if (GameState2.isPointerInRect(this.secondItem.left, this.secondItem.top, this.secondItem.width, this.secondItem.height))
            {
                this.activeIndex = constants[8];
            }
        }
        if (this.bottomLink != null)
        {
            // The bottom, top and side links share one baseline and are spaced from screenWidth
            // divided by constants[5].
            this.bottomLink.x = GameState2.screenWidth / constants[5] - constants[16];
            this.bottomLink.y = GameState2.screenHeight - constants[17];
        }
        if (this.topLink != null)
        {
            this.topLink.x = GameState2.screenWidth / constants[5] - constants[18];
            this.topLink.y = GameState2.screenHeight - constants[17];
        }
        if (this.sideLink != null)
        {
            this.sideLink.x = GameState2.screenWidth / constants[5] + constants[19];
            this.sideLink.y = GameState2.screenHeight - constants[17];
        }
        super.refresh();
    }

    public final void setup(String text, MenuItem bottom, MenuItem top, int inputMode1, int inputMode2)
    {
        if (guardValue != guardValue) return;
        this.firstItem.setText("");
        this.firstItem.setInputMode(inputMode1);
        this.secondItem.setText("");
        this.secondItem.setInputMode(inputMode2);
        // Wrap width uses rowHeight as last set by layoutItems, which is 0 if layoutItems has not
        // run; lines and lineCount come from two separate wrap calls on the same width.
        this.lines = BitmapFont.mainFont.wrapLines(text, GameState2.screenWidth - this.rowHeight * constants[10]);
        this.lineCount = BitmapFont.mainFont.wrapToWidth(text, GameState2.screenWidth - this.rowHeight * constants[10]).size();
        this.bottomLink = bottom;
        this.topLink = top;
        // Becoming the active overlay also hides ToastManager's ticker whenever a top link is set.
        GameState2.activeOverlay = this;
    }

}
