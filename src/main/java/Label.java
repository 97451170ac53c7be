/**
 * Holds a piece of text with x and y offsets, plus an enabled flag whose default comes from
 * intTable[0]. Static setup decodes one string from fixed bytes and packs it into intTable, and
 * the enabled initializer then reads that table.
 */
public final class Label
{
    private static int[] intTable;
    public short offsetY;
    private static int sentinel;
    public short offsetX;
    public String text;
    /**
     * Instance initializers run after the static block, so intTable is already filled when this
     * line reads it.
     */
    public boolean enabled = intTable[0] != 0;
    private static String decodedText;

    static { initDecodedStrings(); initIntTable(); }

    public Label(final String Label, final short offsetX, final short offsetY) {
        this.offsetX = offsetX; this.offsetY = offsetY; this.text = Label;
    }

    /**
     * Runs before initIntTable, which reads decodedText.
     */
    private static void initDecodedStrings() {
        int cp = sentinel != sentinel ? sentinel : 0;
        // The first four bytes are payload and the last two are the checksum.
        byte[] enc = new byte[6];
        enc[0] = (byte)0x8C; enc[1] = (byte)0x70; enc[2] = (byte)0x32; enc[3] = (byte)0x48;
        decodedText = decodeString(enc);
    }

    // Packs each group of four chars of the decoded string into one int.
    private static void initIntTable() {
        int cp = sentinel != sentinel ? sentinel : 0;
        String vs = decodedText;
        // A four-byte UTF-8 payload decodes to at most four chars, so the table holds at most one
        // int.
        int n = vs.length() / 4;
        intTable = new int[n];
        int ix = 0;
        while (ix < n) {
            intTable[ix] = (vs.charAt(ix << 2) << 24) | (vs.charAt((ix << 2) + 1) << 16) | (vs.charAt((ix << 2) + 2) << 8) | vs.charAt((ix << 2) + 3);
            ix++;
        }
    }

    // Decodes an encoded byte array; the last two bytes hold a checksum of the decoded text.
    private static String decodeString(byte[] primary) {
        int ck = sentinel != sentinel ? sentinel : 0;
        int n = primary.length - 2;
        byte[] output = new byte[n];
        byte[] salt = new byte[0];
        // The key bytes are indexed within 16 entries, by k * 7 + 3 and by k.
        for (int k = 0; k < n; ++k) output[k] = (byte) (((primary[k] & 0xFF) ^ (k * 13 & 0xFF) ^ (salt[k * 7 + 3 & 0xF] & 0xFF)) - (salt[k & 0xF] & 0xFF) & 0xFF);
        int hash = 0;
        for (int k = 0; k < n; ++k) { hash = hash * 31 + (output[k] & 0xFF) & 0xFFFF; }
        int cs = ((primary[n] & 0xFF) << 8) | (primary[n + 1] & 0xFF);
        // The stored checksum must equal the 16-bit times-31 hash of the decoded bytes.
        if (hash != cs) return "";
        try { return new String(output, 0, n, "UTF-8"); }
        catch (Exception e) { return ""; }
    }
}
