/**
 * Carries one frame's output of ListScroller.computeScrollOffset. position is the selected item
 * index or the no-selection value, horizontal is the low bit of the flags, set when a selection is
 * reported, and active tells whether a drag is still tracked. A static block fills a constant
 * table from an encoded string before any instance is built, and the constructor takes its
 * defaults from that table.
 */
public final class ScrollResult {
    public int position;
    public boolean horizontal;
    public boolean active;
    private static String encodedConstants;
    private static int[] constants;

    static {
        initEncodedConstants();
        loadConstants();
    }

    public ScrollResult() {
        // Defaults come from table entries 0 and 1; computeScrollOffset overwrites all three
        // fields right after construction.
        position = constants[0];
        horizontal = constants[1] != 0;
    }

    private static void initEncodedConstants() {
        encodedConstants = decodeString(new byte[]{});
    }

    /**
     * Same decoding and checksum scheme as in ListScroller, returning an empty string on a
     * checksum or charset failure.
     */
    private static String decodeString(byte[] data) {
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            decoded[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        // The last two bytes hold a 16-bit checksum of the decoded bytes.
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;
        }
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Each int of the constant table is packed into four chars of the decoded string.
    private static void loadConstants() {
        // Uses the same four-characters-per-int packing as ListScroller, with the first character
        // as the top byte.
        String s = encodedConstants;
        int count = s.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            constants[i] = s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8
                    | s.charAt(i * 4 + 3);
        }
    }
}
