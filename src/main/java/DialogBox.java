/**
 * Shows speech bubbles that follow an entity on screen and can step through a multi-line dialog.
 * `show` splits text on newlines and hands each line to `createBubble`. `createBubble` also makes
 * the bubble the owner's active bubble through the owner's `skillSet` field. For multi-line text,
 * the static `current` bubble keeps the line array and a prompt item, and `onEvent` replaces it
 * with a bubble for the next line. `update` tracks the owner, counts down and removes any bubble
 * that is no longer its owner's active one. Every layout, color and event constant comes from
 * `numTable`, which the static initializer fills.
 */
public final class DialogBox extends Screen
        implements EventListener {
    private static String decodedStrings2;
    /**
     * Each entry packs four chars of `decodedStrings2`, and the constructor reads it, so it must
     * be built before any instance exists.
     */
    private static int[] numTable;
    /**
     * Holds the bubble of the multi-line dialog in progress, or null when none is running;
     * `onEvent` acts on this rather than on the receiver.
     */
    public static DialogBox current;
    private int x;
    private int y;
    private int boxWidth;
    /**
     * `update` lowers a positive value by `numTable[2]` each tick, and the bubble is removed once
     * it is exactly zero.
     */
    private int lifetime;
    private Entity owner;
    private int lineIndex;
    /**
     * Starts at `numTable[8]` and shrinks each tick while above `numTable[2]`, shifting every
     * drawn part of the bubble vertically.
     */
    private int slideOffset;
    public MenuItem animation;
    private String[] lines;
    private String[] wrappedLines;
    private boolean autoClose;
    /**
     * Recomputed each tick from the owner's `ammo` plus `numTable[5]`, and raises the box above
     * the owner's position.
     */
    private int yOffset;

    public DialogBox() {
        this.boxWidth = numTable[0];
        this.autoClose = numTable[1] != 0;
    }

    private static void initStrings2() {
        decodedStrings2 = DialogBox.decodeText(new byte[]{});
    }

    @Override
    public final void onEvent(int eventId, Object data) {
        // `show` passes `numTable[4]` to the prompt `MenuItem`, so this branch advances the
        // dialog.
        if (eventId == numTable[4]) {
            int nextLine = current.lineIndex + 1;
            // After the last line, clearing the owner's `skillSet` makes `update` drop the bubble
            // on its next tick.
            if (nextLine >= current.lines.length) {
                current.owner.skillSet = null;
                current = null;
                return;
            }
            // `createBubble` points the owner at the new bubble, so the old one removes itself;
            // copying the index, lines and prompt lets the next event continue the chain.
            DialogBox next = DialogBox.createBubble(current.lines[nextLine], current.lifetime, current.owner);
            next.lineIndex = nextLine;
            next.lines = current.lines;
            next.animation = current.animation;
            current = next;
        }
    }

    @Override
    public final void update() {
        if (this.owner != null) {
            this.x = this.owner.posX;
            this.y = this.owner.posY;
            this.yOffset = this.owner.ammo + numTable[5];
        }
        // Only a positive lifetime counts down.
        if (this.lifetime > 0) {
            this.lifetime -= numTable[2];
        }
        if (this.slideOffset > numTable[2]) {
            this.slideOffset -= numTable[2];
        }
        // Removal happens when the owner points at another bubble or at none, or when lifetime is
        // exactly zero; a bubble with no owner leaves only through lifetime.
        if (this.owner != null && this.owner.skillSet != null && this.owner.skillSet != this || this.owner != null && this.owner.skillSet == null || this.lifetime == 0) {
            Screen.cursorA.removeElement(this);
            Screen.normalPanel.removeElement(this);
        }
    }

    @Override
    public final void draw(ScaledGraphics g) {
        // The box is centred on `bx` and its top rises by one line height `numTable[12]` per
        // wrapped line, so 3 lines lift it by `3*numTable[12]`.
        int bx = this.x;
        int by = this.y;
        g.setColor(numTable[9]);
        // The fill is `numTable[10]` wider and `numTable[2]` taller than the outline drawn next.
        g.fillScaledRoundRect(bx - this.boxWidth / numTable[10] - numTable[2], by - this.yOffset - numTable[11] + this.slideOffset - this.wrappedLines.length * numTable[12] - numTable[5], this.boxWidth + numTable[10], (this.wrappedLines.length + numTable[2]) * numTable[12] + numTable[2], numTable[12], numTable[12]);
        g.setColor(numTable[1]);
        g.drawScaledRoundRect(bx - this.boxWidth / numTable[10] - numTable[2], by - this.yOffset - numTable[11] + this.slideOffset - this.wrappedLines.length * numTable[12] - numTable[5], this.boxWidth + numTable[2], (this.wrappedLines.length + numTable[2]) * numTable[12], numTable[12], numTable[12]);
        // Draws the frame at a fixed offset from the box's anchor, moving with `slideOffset`.
        SpriteSheetCache.drawFrame(g, numTable[13], bx - numTable[14], by - this.yOffset - numTable[11] + this.slideOffset + numTable[10], numTable[1], numTable[15]);
        int i = numTable[1];
        while (i < this.wrappedLines.length) {
            // Line `i` sits `i*numTable[12]` below the first line, which is placed
            // `length*numTable[12]` above the anchor.
            BitmapFont.textFont.drawText(g, this.wrappedLines[i], bx, by - this.yOffset - numTable[11] + this.slideOffset + i * numTable[12] - this.wrappedLines.length * numTable[12] - numTable[16], numTable[10]);
            ++i;
        }
    }

    public static void show(String text, int duration, Entity target) {
        // With only one part, the bubble is not stored in `current`, so no prompt or line stepping
        // follows.
        String[] parts = TrigUtil.split(text, "\n", numTable[1]);
        if (parts.length == numTable[2]) {
            DialogBox.createBubble(parts[numTable[1]], numTable[3], target);
        } else {
            current = DialogBox.createBubble(parts[numTable[1]], numTable[3], target);
            current.lineIndex = numTable[1];
            current.lines = parts;
            current.animation = new MenuItem(StringConstants.nextPrompt, current, numTable[4], null);
        }
    }

    public static DialogBox createBubble(String text, int duration, Entity target) {
        DialogBox bubble = new DialogBox();
        // Text shorter than `numTable[5]` chars gets width `numTable[6]`, but a screen width of
        // `numTable[7]` replaces either width.
        if (text.length() < numTable[5]) {
            bubble.boxWidth = numTable[6];
        }
        if (GameState2.screenWidth == numTable[7]) {
            bubble.boxWidth = numTable[7];
        }
        // Wraps to the box width minus a `numTable[5]` margin.
        bubble.wrappedLines = BitmapFont.wrapFont.wrapLines(text, bubble.boxWidth - numTable[5]);
        bubble.lifetime = duration;
        bubble.owner = target;
        bubble.x = target.posX;
        bubble.y = target.posY;
        target.skillSet = bubble;
        bubble.slideOffset = numTable[8];
        Screen.normalPanel.addElement(bubble);
        return bubble;
    }

    // Decodes an encoded byte string; returns "" when the trailing checksum does not match
    private static String decodeText(byte[] encoded) {
        byte[] k = new byte[]{};
        int len = encoded.length - 2;
        byte[] decoded = new byte[len];
        for (int i = 0; i < len; ++i) {
            // Each byte is XORed with the low byte of `i*13` and key byte `(i*7+3)&15`, then key
            // byte `i&15` is subtracted modulo 256.
            decoded[i] = (byte)(((encoded[i] & 255 ^ i * 13 & 255) ^ k[i * 7 + 3 & 15] & 255) - (k[i & 15] & 255) & 255);
        }
        int cs = 0;
        for (int i = 0; i < len; ++i) {
            // The checksum is a 16-bit rolling hash; decoded bytes 1,2 give 1, then `31+2=33`,
            // which must match the last two encoded bytes read high byte first.
            cs = cs * 31 + (decoded[i] & 255) & 65535;
        }
        if (cs != ((encoded[len] & 255) << 8 | encoded[len + 1] & 255)) return "";
        try {
            return new String(decoded, 0, len, "UTF-8");
        }
        catch (Exception e) {
            return "";
        }
    }

    // Packs every four chars of the decoded string into one int of the constant table
    private static void initNumTable() {
        String raw = decodedStrings2;
        // Trailing chars past a multiple of four are dropped; chars with codes 0,0,1,2 pack to
        // 258.
        int count = raw.length() / 4;
        numTable = new int[count];
        for (int i = 0; i < count; ++i) {
            DialogBox.numTable[i] = raw.charAt(i * 4) << 24 | raw.charAt(i * 4 + 1) << 16 | raw.charAt(i * 4 + 2) << 8 | raw.charAt(i * 4 + 3);
        }
    }

    static {
        // The string must be decoded before the table is packed, and both must finish before any
        // constructor reads `numTable`.
        DialogBox.initStrings2();
        DialogBox.initNumTable();
    }
}
