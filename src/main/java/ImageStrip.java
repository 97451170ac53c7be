/*
 * Cuts an image into equal-height horizontal bands and draws one band at a time through
 * ScaledGraphics. The constructor precomputes each band's top offset. drawRow looks that offset up
 * and passes the band as a source region, so the static number table must be loaded before any
 * instance is built.
 */
import javax.microedition.lcdui.Image;

public final class ImageStrip {

    private Image image;
    private int tileWidth;
    private int tileHeight;
    private int imageHeight;
    private int rowCount;
    private int[] rowOffsets;
    
    private static String decodedText;
    private static int[] numberConstants;

    static {
        initStrings();
        initNumberConstants();
    }

    public ImageStrip(Image img, int w, int h) {
        image = img;
        tileWidth = w;
        tileHeight = h;
        imageHeight = image.getHeight();
        // Integer division drops any partial band at the bottom: a 100-pixel image with 32-pixel
        // tiles gives 3 rows at offsets 0, 32 and 64, and a tileHeight of 0 throws
        // ArithmeticException.
        rowCount = imageHeight / tileHeight;
        rowOffsets = new int[rowCount];
        
        for (int i = numberConstants[0]; i < rowCount; i++) {
            rowOffsets[i] = i * tileHeight;
        }
    }

    public final void drawRow(int row, int x, int y, int transform, int anchor, ScaledGraphics g) {
        // Out-of-range rows draw nothing instead of indexing past rowOffsets.
        if (row < 0 || row >= rowCount) {
            return;
        }
        
        // Source x comes from the number table and the width is tileWidth, so each band spans one
        // tile across.
        g.drawRegion(image, numberConstants[0], rowOffsets[row], tileWidth, tileHeight, transform, x, y, anchor);
    }
    
    // Each int is packed big-endian into four chars of the decoded text.
    private static void initNumberConstants() {
        String input = decodedText;
        // Characters beyond the last full group of four are ignored.
        int count = input.length() / 4;
        numberConstants = new int[count];
        for (int i = 0; i < count; i++) {
            int value = (input.charAt(i * 4) << 24) |
                        (input.charAt(i * 4 + 1) << 16) |
                        (input.charAt(i * 4 + 2) << 8) |
                        (input.charAt(i * 4 + 3));
            numberConstants[i] = value;
        }
    }
    
    // Reverses the string obfuscation; the last two bytes hold a checksum, an empty string is returned on mismatch.
    private static String decodeString(byte[] enc) {
        // Only the bytes before the trailing two-byte checksum are decoded.
        int len = enc.length - 2;
        byte[] data = new byte[len];
        
        byte[] key = {};

        for (int i = 0; i < len; i++) {
            int b = enc[i] & 0xFF;
            b ^= (i * 13) & 0xFF;
            b ^= key[(i * 7 + 3) & 0xF] & 0xFF;
            b -= key[i & 0xF] & 0xFF;
            data[i] = (byte) (b & 0xFF);
        }
        
        int h = 0;
        for (int i = 0; i < len; i++) {
            // 16-bit rolling hash: h = h*31 + byte, masked with 0xFFFF at each step.
            h = (h * 31 + (data[i] & 0xFF)) & 0xFFFF;
        }
        
        int expected = ((enc[len] & 0xFF) << 8) | (enc[len + 1] & 0xFF);
        if (h != expected) return "";
        
        try {
            return new String(data, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        // decodeString treats the last two of these six bytes as the checksum and decodes the
        // first four.
        byte[] d = new byte[6];
        d[0] = (byte)0x0F;
        d[1] = (byte)0x5C;
        d[2] = (byte)0xB5;
        d[3] = (byte)0x9B;
        
        decodedText = decodeString(d);
    }
}
