/*
 * Holds one sprite's data as public fields that other code fills in. Constructing one sizes slots
 * and counts by numbers[1]. The static block that builds numbers from decoded text runs before any
 * instance initializer, so code and the constructor can read the table.
 */
import javax.microedition.lcdui.Image;

public final class SpriteData {
    public Bounds[] frames;
    /**
     * The cast keeps only the low 8 bits of numbers[0].
     */
    public byte code = (byte) numbers[0];
    public byte[][] slots;
    public byte[] counts;
    public byte[] bytes;
    public short width;
    public int height;
    public byte slot;
    public byte kind;
    public byte level;
    public Image[] images;
    public ModelData[] cells;
    public String label;
    public byte[][] tiles;
    public byte[] tag;

    private static String encodedText;
    private static int[] numbers;

    static {
        initEncodedText();
        initNumbers();
    }

    public SpriteData() {
        // Only the outer array is created; each inner slot stays null until assigned.
        slots = new byte[numbers[1]][];
        counts = new byte[numbers[1]];
    }

    private static String decodeText(byte[] data) {
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            int enc = data[i] & 0xFF;
            int salt = (i * 13) & 0xFF;
            int keyIdx = ((i * 7) + 3) & 0x0F;
            int val = enc ^ salt ^ (key[keyIdx] & 0xFF);
            int minus = key[i & 0x0F] & 0xFF;
            out[i] = (byte) ((val - minus) & 0xFF);
        }
        // The checksum is compared against the big-endian value in the last two input bytes, and
        // any mismatch returns an empty string.
        int cs = 0;
        for (int i = 0; i < len; i++) {
            cs = ((cs * 31) + (out[i] & 0xFF)) & 0xFFFF;
        }
        int exp = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (cs != exp) {
            return "";
        }
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initEncodedText() {
        encodedText = decodeText(new byte[]{(byte) 83, (byte) 175, (byte) 197, (byte) 82, (byte) 242, (byte) 219, (byte) 65, (byte) 194, (byte) 0, (byte) 4});
    }

    // Packs each group of four chars of the decoded text into one int constant.
    private static void initNumbers() {
        String decoded = encodedText;
        int len = decoded.length();
        // A text of fewer than four chars gives an empty table.
        numbers = new int[len / 4];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = (decoded.charAt(i * 4) << 24) | (decoded.charAt(i * 4 + 1) << 16) | (decoded.charAt(i * 4 + 2) << 8) | (decoded.charAt(i * 4 + 3));
        }
    }
}
