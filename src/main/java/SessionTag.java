/**
 * Holds one session's expiry, level, label and active flag, which are fixed at construction, plus
 * a public mutable code byte. code starts from keyTable[0], so the static block must decode the
 * text and pack it into keyTable before any instance is built.
 */
final class SessionTag {
    private final byte level;
    private final String label;
    /**
     * Package-visible and read directly, since no getter exposes it.
     */
    final long expiry;
    private final boolean active;
    /**
     * Public and non-final, so any code may change it after construction.
     */
    public byte code;

    static {
        initStrings();
        initKeys();
    }

    public SessionTag(long expiry, byte level, String label, boolean active) {
        this.label = label;
        this.expiry = expiry;
        this.level = level;
        this.active = active;
        // The cast keeps only the low 8 bits, so 0x1FF becomes -1.
        this.code = (byte) keyTable[0];
    }

    public final boolean isActive() {
        return active;
    }

    public final byte getLevel() {
        return level;
    }

    public final String getLabel() {
        return label;
    }

    private static int[] keyTable;
    private static String decodedText;

    private static int opaqueSeed;

    // Returns "" when the trailing two-byte checksum does not match.
    private static String decodeText(byte[] data) {
        int seed = opaqueSeed;
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = {
        };
        for (int i = 0; i < len; i++) {
            int a = data[i] & 0xFF;
            int b = key[(i * 7 + 3) & 0xF] & 0xFF;
            int c = (i * 13) & 0xFF;
            int d = key[i & 0xF] & 0xFF;
            out[i] = (byte) ((a ^ c ^ b) - d & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (out[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != expected) return "";
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        int seed = opaqueSeed;
        decodedText = decodeText(new byte[]{
        });
    }

    // Packs every four chars of the decoded text into one int.
    private static void initKeys() {
        // Each int takes four chars, so leftover chars are dropped and an empty decoded text
        // yields an empty table.
        int seed = opaqueSeed;
        String s = decodedText;
        int len = s.length() / 4;
        keyTable = new int[len];
        for (int i = 0; i < len; i++) {
            keyTable[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16)
                    | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }
}
