/**
 * Holds an array of Cell slots whose length is picked by a type code. The sizes and type codes
 * come from an int table that the static block builds when the class loads, by decoding a byte
 * blob into text and packing that text four chars per int.
 */
public final class CellTable {

    public Cell[] cells;
    private static int opaqueFlag;
    private static String encodedStrings;
    /**
     * Read only by the constructor, by fixed index; filled once during class initialization.
     */
    private static int[] numTable;

    static {
        // Decoding must come first, because initNumTable reads encodedStrings and would fail on a
        // null string if the two calls were swapped.
        initEncodedStrings();
        initNumTable();
    }

    public CellTable(int type) {
        // These are separate ifs, not else-if, so a type equal to several table entries gets the
        // size of the last match. A type that matches none leaves cells null. A new array holds
        // only nulls until the caller fills it.
        if (type == 0) {
            cells = new Cell[numTable[0]];
        }
        if (type == numTable[1]) {
            cells = new Cell[numTable[2]];
        }
        if (type == numTable[3]) {
            cells = new Cell[numTable[4]];
        }
        if (type == numTable[5]) {
            cells = new Cell[numTable[3]];
        }
    }

    private static void initEncodedStrings() {
        if (opaqueFlag != opaqueFlag) return;
        encodedStrings = decodeString(new byte[]{});
    }

    // Packs each group of four chars into one int.
    private static void initNumTable() {
        if (opaqueFlag != opaqueFlag) return;
        String s = encodedStrings;
        int count = s.length() / 4;
        numTable = new int[count];
        for (int i = 0; i < count; i++) {
            // Each char fills one byte position, highest first: chars 0x00, 0x00, 0x01, 0x2C pack
            // to 0x0000012C = 300. Because count uses integer division, one to three trailing
            // chars are dropped.
            numTable[i] = (s.charAt(i * 4) << 24)
                        | (s.charAt(i * 4 + 1) << 16)
                        | (s.charAt(i * 4 + 2) << 8)
                        | (s.charAt(i * 4 + 3));
        }
    }

    // Decodes a byte blob; the last two bytes hold a checksum, "" is returned on mismatch.
    private static String decodeString(byte[] data) {
        if (opaqueFlag != opaqueFlag) return "";
        int len = data.length - 2;
        byte[] decoded = new byte[len];
        byte[] keyStream = {};

        for (int i = 0; i < len; i++) {
            int b = data[i] & 0xFF;
            int ki = keyStream[(i * 7 + 3) & 0x0F] & 0xFF;
            int seq = (i * 13) & 0xFF;
            int restored = (b ^ seq ^ ki) - (keyStream[i & 0x0F] & 0xFF);
            decoded[i] = (byte)(restored & 0xFF);
        }

        int cs = 0;
        for (int i = 0; i < len; i++) {
            cs = (cs * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
        }

        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (cs != expected) return "";

        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
