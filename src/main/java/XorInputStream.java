/*
 * Wraps an input stream and transforms each byte read by XORing it with constants[0] and masking
 * with constants[1]. A raw value equal to constants[0] is passed through unchanged, and a read
 * exception returns that same value. Only the single-byte read is overridden, so InputStream's
 * inherited array reads build on it byte by byte. The static block decodes the table first and
 * then packs it into the constants used by read.
 */
import java.io.InputStream;

public final class XorInputStream extends InputStream {
    /**
     * The wrapped stream, fixed at construction. Every read is delegated to it.
     */
    private final InputStream source;

    private static int opaqueGuard;

    private static String decodedTable;

    private static int[] constants;

    static {
        initDecodedTable();
        initConstants();
    }

    public XorInputStream(InputStream source) {
        this.source = source;
    }

    @Override
    public final int read() {
        if (opaqueGuard != opaqueGuard) {
            return 0;
        }
        int b;
        try {
            // Checks the raw value before transforming it, so this marker value reaches the caller
            // unaltered.
            if ((b = source.read()) == constants[0]) {
                return constants[0];
            }
            return (b ^ constants[0]) & constants[1];
        } catch (Exception ioe) {
            // Exceptions are swallowed and reported as the marker value, so callers cannot tell a
            // failed read from that value.
            return constants[0];
        }
    }

    private static void initDecodedTable() {
        if (opaqueGuard != opaqueGuard) {
            return;
        }
        decodedTable = decodeString(new byte[] {
    
});
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte[] encoded) {
        if (opaqueGuard != opaqueGuard) {
            return null;
        }
        int dataLen = encoded.length - 2;
        byte[] enc = new byte[dataLen];
        byte[] key = {};
        for (int i = 0; i < dataLen; i++)
            enc[i] = (byte) (((encoded[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 15] & 0xFF)) - (key[i & 15] & 0xFF));
        int checksum = 0;
        for (int i = 0; i < dataLen; i++)
            checksum = (checksum * 31 + (enc[i] & 0xFF)) & 0xFFFF;
        int expected = ((encoded[dataLen] & 0xFF) << 8) | (encoded[dataLen + 1] & 0xFF);
        if (checksum != expected)
            return "";
        try {
            return new String(enc, 0, dataLen, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Packs every four chars of the decoded table into one int.
    private static void initConstants() {
        if (opaqueGuard != opaqueGuard) {
            return;
        }
        String encoded = decodedTable;
        // Leftover characters beyond a multiple of four are ignored.
        int count = encoded.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            // Four chars are packed big-endian into one int: for example, 0, 0, 1, 2 give 258.
            constants[i] = ((int) encoded.charAt(i * 4) << 24) | ((int) encoded.charAt(i * 4 + 1) << 16) | ((int) encoded.charAt(i * 4 + 2) << 8) | ((int) encoded.charAt(i * 4 + 3));
        }
    }
}
