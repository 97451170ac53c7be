/**
 * Shows a framed block of wrapped text with up to three MenuItem links, as GameState2's active
 * overlay. setContent wraps the text, positions the links around the screen's horizontal centre
 * and sizes the frame. draw then uses those lines and that height, so setContent must run before
 * the first draw. Layout and timing constants come from a table of ints unpacked from a decoded
 * string when the class loads. refresh counts a timer down and calls GameState2 when the timer
 * reaches a set value.
 */
public final class DialogBox2 extends SpriteLinks {
    /**
     * When true, draw puts a GameState2 header above the text and moves the lines down 8 pixels;
     * setContent resets it from the table.
     */
    public boolean hasHeader;
    // set by GameState2 when it shows some boxes; no file reads it
    public boolean modal;
    private static int opaqueFlag;
    /**
     * Counted down by refresh; zero or less means no countdown is running.
     */
    public int timer;
    /**
     * Wrapped text from setContent; draw reads its length, so it must be set first.
     */
    private String[] lines;
    private static String numberSource;
    /**
     * Frame height: a fixed table value, or the line count times the line height plus padding once
     * the lines reach a threshold count.
     */
    private int textHeight;
    /**
     * Layout constants filled by initNumbers; every index read here has to exist in the unpacked
     * table.
     */
    private static int[] numbers;
    /**
     * Inset of the frame from each side, read from the table when the instance is built; the
     * static block has filled the table by then.
     */
    private int offsetX = numbers[0];

    static {
        initNumberSource();
        initNumbers();
    }

    public DialogBox2() {
        // Screens at or below a table width get a different inset.
        if (GameState2.screenWidth <= numbers[1]) {
            this.offsetX = numbers[2];
        }
    }

    /**
     * Undoes a per-byte transform: each byte is XORed with 13 times its index, masked to a byte,
     * and with a salt byte chosen by index, then a second salt byte is subtracted. The last two
     * input bytes hold a big-endian 16-bit checksum of the result (running value times 31 plus
     * each byte, masked to 16 bits). A mismatch or an encoding error gives an empty string.
     */
    private static String decodeString(byte[] coded) {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }
        int len = coded.length - 2;
        byte[] decoded = new byte[len];
        byte[] salt = new byte[]{};
        for (int i = 0; i < len; i++) {
            decoded[i] = (byte) ((((coded[i] & 255) ^ ((i * 13) & 255)) ^ (salt[((i * 7) + 3) & 15] & 255)) - (salt[i & 15] & 255));
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = ((checksum * 31) + (decoded[i] & 255)) & 65535;
        }
        int stored = ((coded[len] & 255) << 8) | (coded[len + 1] & 255);
        if (checksum != stored) {
            return "";
        }
        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Fills the box with the shared dialog text and no links before publishing it as the overlay,
     * so it is laid out before anything can draw it.
     */
    public final void show() {
        int i = opaqueFlag;
        setContent(StringConstants.dialogText, null, null, null);
        GameState2.activeOverlay = this;
        if (i != opaqueFlag) {
            opaqueFlag = i;
        }
    }

    @Override
    public final void refresh() {
        int i = opaqueFlag;
        // The timer drops by a table step on each refresh; the timeout fires only when the timer
        // lands exactly on that step value, after which it is set to another table value.
        if (this.timer > 0) {
            this.timer -= numbers[3];
            if (this.timer == numbers[3]) {
                GameState2.onDialogTimeout();
                this.timer = numbers[11];
            }
        }
        super.refresh();
        if (i != opaqueFlag) {
            opaqueFlag = i;
        }
    }

    /**
     * Packs each group of four chars into one int, with the first char in the top byte; for
     * example chars 0, 0, 1, 44 give 256 + 44 = 300. Any chars after the last full group of four
     * are ignored.
     */
    private static void initNumbers() {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }
        String str = numberSource;
        int count = str.length() / 4;
        numbers = new int[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = (str.charAt(i * 4) << 24) | (str.charAt((i * 4) + 1) << 16) | (str.charAt((i * 4) + 2) << 8) | str.charAt((i * 4) + 3);
        }
    }

    @Override
    public final void draw(ScaledGraphics g) {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }
        // Top of the frame: its bottom edge sits a table margin above the bottom of the screen.
        int cY = (GameState2.screenHeight - this.textHeight) - numbers[14];
        // The frame spans the screen width minus the shifted inset, the same inset that setContent
        // uses to work out the wrap width.
        MenuRenderer.drawFrame(this.offsetX, cY, GameState2.screenWidth - (this.offsetX << numbers[3]), this.textHeight, g);
        // Centres the text block vertically by dividing the frame's spare height by a table
        // divisor.
        cY += (this.textHeight - (BitmapFont.standard.getLineHeight() * this.lines.length)) / numbers[5];
        cY -= numbers[5];
        if (this.hasHeader) {
            GameState2.drawHeader(GameState2.centerX, (cY + 8) - numbers[15], g, numbers[11] != 0);
            cY += 8;
        }
        // Each line is centred horizontally and drawn one font line height below the last.
        for (int i = numbers[11]; i < this.lines.length; i++) {
            BitmapFont.standard.drawText(g, this.lines[i], GameState2.centerX, cY, numbers[5]);
            cY += BitmapFont.standard.getLineHeight();
        }
        // The links are drawn after the frame and the text, so they appear on top.
        super.draw(g);
    }

    /**
     * Decodes the string that initNumbers unpacks into the table.
     */
    private static void initNumberSource() {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }
        numberSource = decodeString(new byte[]{});
    }

    public final void setContent(String str, MenuItem bl, MenuItem t, MenuItem s) {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }
        // Wraps to the frame's inner width: the screen width minus the shifted inset and a further
        // table margin.
        this.lines = BitmapFont.standard.wrapLines(str, GameState2.screenWidth - ((this.offsetX << numbers[3]) + numbers[4]));
        this.bottomLink = bl;
        this.topLink = t;
        this.sideLink = s;
        // With a top link, the links share one row, each offset from the screen centre by a table
        // amount. Without one, the remaining links use other offsets.
        if (t != null) {
            this.topLink.x = (GameState2.screenWidth / numbers[5]) - numbers[6];
            this.topLink.y = GameState2.screenHeight - numbers[7];
            if (bl != null) {
                this.bottomLink.x = (GameState2.screenWidth / numbers[5]) - numbers[8];
                this.bottomLink.y = GameState2.screenHeight - numbers[7];
            }
            if (s != null) {
                this.sideLink.x = (GameState2.screenWidth / numbers[5]) + numbers[9];
                this.sideLink.y = GameState2.screenHeight - numbers[7];
            }
        } else {
            if (bl != null) {
                this.bottomLink.x = (GameState2.screenWidth / numbers[5]) - numbers[10];
                this.bottomLink.y = GameState2.screenHeight - numbers[7];
            }
            if (s != null) {
                this.sideLink.x = (GameState2.screenWidth / numbers[5]) + numbers[2];
                this.sideLink.y = GameState2.screenHeight - numbers[7];
            }
        }
        // Header flag and height are reset on every call, so values from earlier content never
        // carry over.
        this.hasHeader = numbers[11] != 0;
        this.textHeight = numbers[10];
        // Short text keeps the fixed height; from a table line count upward, the frame grows with
        // the number of lines.
        if (this.lines.length >= numbers[12]) {
            this.textHeight = (this.lines.length * BitmapFont.standard.getLineHeight()) + numbers[13];
        }
    }
}
