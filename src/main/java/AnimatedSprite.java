/**
 * Holds one animated sprite's position, animation mode, current frame and tick count, and draws
 * and steps it. The static block first decodes a string and then packs it into an int table. draw
 * and advance compare the mode against entries of that table and size each frame from it, so both
 * static steps must finish before any instance exists. draw picks one of six World sprite sheets
 * by mode and takes the frame's slice from it. advance moves frame forward, either on every call
 * or only when the tick count reaches a multiple of a table entry.
 */
public final class AnimatedSprite {
    /**
     * Index into the current sheet. Only advance changes it, and only upward, so nothing in this
     * class wraps it back to zero.
     */
    public int frame;
    private int posX;
    private static String decodedText;
    private int posY;
    /**
     * Counts advance calls in the tick-driven modes; frame steps when this reaches a multiple of
     * numericTable[2].
     */
    private int ticks;
    /**
     * Zero selects the idle sheet. Other values are matched against numericTable[1] to [5], and an
     * unmatched value draws nothing and advances nothing.
     */
    private int mode;
    private static int[] numericTable;
    private static int opaqueGuard = (0 ^ 1);

    public AnimatedSprite(final int posX, final int posY, final int mode) {
        // Both counters start from table entry 0, so the table must already hold at least one
        // value when an instance is built.
        this.frame = AnimatedSprite.numericTable[0];
        this.ticks = AnimatedSprite.numericTable[0];
        this.posX = posX;
        this.posY = posY;
        this.mode = mode;
    }

    static {
        // initStrings must run first because initNumericTable reads decodedText, which is still
        // null before then; swapping the calls would throw a NullPointerException.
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
        // The last two bytes of data are the checksum, so only the bytes before them are decoded.
        final int len = data.length - 2;
        final byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            // Each byte is XORed with i*13 and with a key byte at (i*7+3)&0xF, then a second key
            // byte at i&0xF is subtracted; both key indices stay in 0..15.
            out[i] = (byte) (((data[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF));
        }
        int cksum = 0;
        for (int i = 0; i < len; i++) {
            // Base-31 rolling hash kept to 16 bits: output bytes 1 then 2 give 1, then 31*1+2 =
            // 33.
            cksum = (cksum * 31 + (out[i] & 0xFF)) & 0xFFFF;
        }
        // The stored checksum is big-endian, so 33 must appear as bytes 0x00 then 0x21.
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
        // Four chars make one int and leftover chars are dropped, so a 10-char string gives two
        // entries.
        final int count = s.length() / 4;
        numericTable = new int[count];
        for (int i = 0; i < count; i++) {
            // Char i*4 is shifted into the top byte and char i*4+3 stays in the bottom one.
            numericTable[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }

    public final void draw(final ScaledGraphics g) {
        if (opaqueGuard != 1) opaqueGuard = 1;
        if (this.mode == 0) {
            // Idle frames are square slices of side numericTable[3], taken at an x of frame times
            // that side.
            g.drawSheetFrame(World.idleSheet, AnimatedSprite.numericTable[0], this.frame * AnimatedSprite.numericTable[3], AnimatedSprite.numericTable[3], AnimatedSprite.numericTable[3], AnimatedSprite.numericTable[0], this.posX, this.posY, AnimatedSprite.numericTable[0]);
        } else if (this.mode == AnimatedSprite.numericTable[1]) {
            g.drawSheetFrame(World.walkSheet, AnimatedSprite.numericTable[0], this.frame * AnimatedSprite.numericTable[6], AnimatedSprite.numericTable[6], AnimatedSprite.numericTable[6], AnimatedSprite.numericTable[0], this.posX, this.posY, AnimatedSprite.numericTable[7]);
        } else if (this.mode == AnimatedSprite.numericTable[2]) {
            // From attack onwards the sprite is drawn offset from its position by numericTable[6]
            // in x and numericTable[4] in y.
            g.drawSheetFrame(World.attackSheet, AnimatedSprite.numericTable[0], this.frame * AnimatedSprite.numericTable[8], AnimatedSprite.numericTable[9], AnimatedSprite.numericTable[8], AnimatedSprite.numericTable[0], this.posX + AnimatedSprite.numericTable[6], this.posY + AnimatedSprite.numericTable[4], AnimatedSprite.numericTable[6]);
        } else if (this.mode == AnimatedSprite.numericTable[3]) {
            // Jump and hurt shift frame left by numericTable[3] instead of multiplying, and they
            // share the same slice size and offset.
            g.drawSheetFrame(World.jumpSheet, AnimatedSprite.numericTable[0], this.frame << AnimatedSprite.numericTable[3], AnimatedSprite.numericTable[10], AnimatedSprite.numericTable[10], AnimatedSprite.numericTable[0], this.posX + AnimatedSprite.numericTable[6], this.posY + AnimatedSprite.numericTable[4], AnimatedSprite.numericTable[6]);
        } else if (this.mode == AnimatedSprite.numericTable[4]) {
            g.drawSheetFrame(World.hurtSheet, AnimatedSprite.numericTable[0], this.frame << AnimatedSprite.numericTable[3], AnimatedSprite.numericTable[10], AnimatedSprite.numericTable[10], AnimatedSprite.numericTable[0], this.posX + AnimatedSprite.numericTable[6], this.posY + AnimatedSprite.numericTable[4], AnimatedSprite.numericTable[6]);
        } else if (this.mode == AnimatedSprite.numericTable[5]) {
            g.drawSheetFrame(World.deathSheet, AnimatedSprite.numericTable[0], this.frame * AnimatedSprite.numericTable[9], AnimatedSprite.numericTable[9], AnimatedSprite.numericTable[9], AnimatedSprite.numericTable[0], this.posX + AnimatedSprite.numericTable[6], this.posY + AnimatedSprite.numericTable[4], AnimatedSprite.numericTable[6]);
        }
    }

    public final void advance() {
        if (opaqueGuard != 1) opaqueGuard = 1;
        if (this.mode == AnimatedSprite.numericTable[1]) {
            this.ticks += AnimatedSprite.numericTable[1];
            // Walk advances frame only when ticks reach a multiple of numericTable[2]; with a step
            // of 1 and a divisor of 3, frame moves on every third call.
            if (this.ticks % AnimatedSprite.numericTable[2] == 0) {
                this.frame += AnimatedSprite.numericTable[1];
            }
        } else if (this.mode == 0) {
            // Idle advances one step on every call and keeps no tick count.
            this.frame += AnimatedSprite.numericTable[1];
        } else if (this.mode == AnimatedSprite.numericTable[2] || this.mode == AnimatedSprite.numericTable[3] || this.mode == AnimatedSprite.numericTable[4] || this.mode == AnimatedSprite.numericTable[5]) {
            this.ticks += AnimatedSprite.numericTable[1];
            if (this.ticks % AnimatedSprite.numericTable[2] == 0) {
                this.frame += AnimatedSprite.numericTable[1];
            }
        }
    }
}
