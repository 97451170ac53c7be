/**
 * Holds one ticker message: its text, its font and how long it stays in the reading phase. text is
 * public and mutable, so ScrollingTicker.enqueue can append merged suffixes to an entry that is
 * showing or queued. A static pool, unpacked at class load by the same scheme ScrollingTicker
 * uses, supplies the default reading time for the one-argument constructor.
 */
public final class TickerEntry {
    private static String encodedNumbers;
    private static int[] decodedNumbers;
    public int readTime;
    public String text;
    BitmapFont font;

    /**
     * Uses fontVariantK and the pooled default reading time.
     */
    public TickerEntry(String text) {
        font = BitmapFont.fontVariantK;
        this.text = text;
        readTime = decodedNumbers[0];
    }

    public TickerEntry(String text, BitmapFont font, int ticks) {
        this.font = font;
        this.text = text;
        this.readTime = ticks;
    }

    static {
        // initNumberString must run first, because decodeNumbers reads the string it stores.
        initNumberString();
        decodeNumbers();
    }

    private static void decodeNumbers() {
        String s = encodedNumbers;
        int count = s.length() / 4;
        decodedNumbers = new int[count];
        for (int i = 0; i < count; i++) {
            decodedNumbers[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }

    private static String decodeString(byte[] encoded) {
        int dataLength = encoded.length - 2;
        byte[] data = new byte[dataLength];
        final byte[] key = {};
        for (int i = 0; i < dataLength; i++) {
            int posInKey = (i * 7 + 3) & 0xF;
            int keyByte = key[posInKey] & 0xFF;
            int posByte = (i * 13) & 0xFF;
            int keyByte2 = (key[i & 0xF]) & 0xFF;
            int val = (encoded[i] & 0xFF) ^ posByte ^ keyByte;
            data[i] = (byte) ((val - keyByte2) & 0xFF);
        }
        int hash = 0;
        for (int i = 0; i < dataLength; i++) {
            hash = (hash * 31 + (data[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((encoded[dataLength] & 0xFF) << 8) | (encoded[dataLength + 1] & 0xFF);
        if (hash != expected) {
            return "";
        }
        try {
            return new String(data, 0, dataLength, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Of the six bytes, decodeString treats the last two as the checksum, leaving four data bytes,
     * which is exactly one packed int.
     */
    private static void initNumberString() {
        final int numBytes = 6;
        byte[] encoded = new byte[numBytes];

        encoded[0] = (byte) 189;
        encoded[1] = (byte) 87;
        encoded[2] = (byte) 49;
        encoded[3] = (byte) 141;
        encoded[5] = (byte) 20;
        encodedNumbers = decodeString(encoded);
    }
}
