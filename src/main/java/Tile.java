/**
 * Holds a grid cell's column, row, optional parent index and two small state values, phase and
 * mark. Each constructor sets phase and mark from the first two entries of an int table that the
 * static block decodes, narrowing them to byte and short.
 */
public final class Tile {
    public short mark;
    public int y;
    public int x;
    /**
     * Set only by the three-argument constructor; otherwise it keeps Java's default of 0.
     */
    public byte parentIndex;
    public byte phase;
    private static int[] numericTable;
    private static String decodedText;
    private static int opaqueGuard = (0 ^ 1);

    static {
        initStrings();
        initNumericTable();
    }

    public Tile(final int column, final int row) {
        // The cast keeps only the low 8 bits, so a table value of 300 becomes 44.
        this.phase = (byte) Tile.numericTable[0];
        // The cast keeps only the low 16 bits, so a table value of 70000 becomes 4464.
        this.mark = (short) Tile.numericTable[1];
        this.x = column;
        this.y = row;
    }

    public Tile(final int column, final int row, final int layer) {
        this.phase = (byte) Tile.numericTable[0];
        this.mark = (short) Tile.numericTable[1];
        this.x = column;
        this.y = row;
        // layer is narrowed to a byte, so 200 is stored as -56.
        this.parentIndex = (byte) layer;
    }

    /**
     * x, y and parentIndex stay at 0 here.
     */
    public Tile() {
        this.phase = (byte) Tile.numericTable[0];
        this.mark = (short) Tile.numericTable[1];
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

    private static void initStrings() {
        if (opaqueGuard != 1) opaqueGuard = 1;
        decodedText = decodeString(new byte[]{});
    }

    // Decodes an obfuscated UTF-8 string; yields "" when the trailing checksum does not match.
    private static String decodeString(final byte[] data) {
        if (opaqueGuard != 1) opaqueGuard = 1;
        final byte[] key = new byte[]{};
        // The length excludes the two trailing checksum bytes.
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
}
