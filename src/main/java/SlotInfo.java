/**
 * A mutable record for one slot: kind, visibility, label, size, priority and offset. The
 * constructor turns a type code from 0 to 6 into a kind read from a static int table. Any other
 * code leaves kind at 0. offset is never set here, so it stays 0 until a caller assigns it. The
 * table is built in the static initializer from decoded text, in the same way as in LayerManager.
 */
public final class SlotInfo {
    public int kind;
    public boolean visible;
    public String label;
    public int width;
    public int height;
    public int priority;
    public int offset;
    private static int[] constants;
    private static String decodedText;
    private static int guard;

    static {
        // decodeInts depends on decodedText, so this order must be kept.
        initDecodedText();
        decodeInts();
    }

    public SlotInfo(int type, int width, int priority, String label, int height, boolean visible) {
        // Case n reads constants[n], so the table needs at least type+1 entries for a valid type.
        switch (type) {
            case 0:
                this.kind = constants[0];
                break;
            case 1:
                this.kind = constants[1];
                break;
            case 2:
                this.kind = constants[2];
                break;
            case 3:
                this.kind = constants[3];
                break;
            case 4:
                this.kind = constants[4];
                break;
            case 5:
                this.kind = constants[5];
                break;
            case 6:
                this.kind = constants[6];
        }

        this.width = width;
        this.priority = priority;
        this.label = label;
        this.height = height;
        this.visible = visible;
    }

    // Packs every four characters of the decoded text into one int.
    private static void decodeInts() {
        String text = decodedText;
        // Characters beyond the last full group of four are dropped.
        int count = text.length() / 4;
        constants = new int[count];

        for(int i = 0; i < count; ++i) {
            // Each character fills one byte of the int, most significant first, with no masking.
            constants[i] = text.charAt(i * 4) << 24 | text.charAt(i * 4 + 1) << 16 | text.charAt(i * 4 + 2) << 8 | text.charAt(i * 4 + 3);
        }

    }

    // The last two bytes hold a 16-bit checksum of the decoded bytes; an empty string is returned on mismatch.
    private static String decodeString(byte[] data) {
        // The two trailing checksum bytes are left out of the decoded length.
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};

        for(int i = 0; i < length; ++i) {
            // Key indices are masked to 0–15. The result is reduced mod 256 after the key byte is
            // subtracted.
            decoded[i] = (byte)(((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255));
        }

        int checksum = 0;

        for(int i = 0; i < length; ++i) {
            // This is a base-31 rolling sum kept to 16 bits at every step.
            checksum = checksum * 31 + (decoded[i] & 255) & 65535;
        }

        // A mismatch with the big-endian stored sum gives an empty string instead of an exception.
        if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
            return "";
        } else {
            try {
                // The bytes are read as UTF-8, and any failure also gives an empty string.
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    private static void initDecodedText() {
        decodedText = decodeString(new byte[]{});
    }
}
