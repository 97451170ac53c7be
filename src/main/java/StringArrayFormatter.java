/**
 * Formats a String array into one line in which each element follows a marker char, its index and
 * "] ", with separator between entries; a null array yields nullMarker. The static block decodes
 * the strings first, then packs intTableSource into intTable, which supplies the loop start and
 * the marker char.
 */
public final class StringArrayFormatter {
    private static String nullMarker;
    private static int[] intTable;
    private static int opaqueZero;
    private static String separator;
    private static String intTableSource;

    static {
        initStrings();
        initIntTable();
    }

    // Decodes the payload; the last two bytes hold a 16-bit checksum, and "" is returned on mismatch.
    private static String decodeString(byte[] encoded) {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        int length = encoded.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int index = 0; index < length; index++) {
            decoded[index] = (byte) ((encoded[index] & 0xff ^ index * 13 & 0xff ^ key[index * 7 + 3 & 0xf] & 0xff)
                    - (key[index & 0xf] & 0xff) & 0xff);
        }
        int checksum = 0;
        for (int j = 0; j < length; j++) {
            checksum = checksum * 31 + (decoded[j] & 0xff) & 0xffff;
        }
        if (checksum != ((encoded[length] & 0xff) << 8 | encoded[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception exception) {
            return "";
        }
    }

    private static void initStrings() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        nullMarker = decodeString(new byte[]{});
        separator = decodeString(new byte[]{});
        // The last two of these ten bytes are decodeString's checksum; encoded[8] keeps Java's
        // default of 0.
        byte[] encoded = new byte[10];
        encoded[0] = 118;
        encoded[1] = 57;
        encoded[2] = -52;
        encoded[3] = 117;
        encoded[4] = -114;
        encoded[5] = -68;
        encoded[6] = -121;
        encoded[7] = -94;
        encoded[9] = 91;
        // Only initIntTable reads this result.
        intTableSource = decodeString(encoded);
    }

    // Packs every four characters of the source string into one int.
    private static void initIntTable() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        String source = intTableSource;
        int count = source.length() / 4;
        intTable = new int[count];
        for (int index = 0; index < count; index++) {
            intTable[index] = source.charAt(index * 4) << 24 | source.charAt(index * 4 + 1) << 16 | source.charAt(index * 4 + 2) << 8
                    | source.charAt(index * 4 + 3);
        }
    }

    public static String formatArray(String[] items) {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        if (items == null) {
            return nullMarker;
        }
        StringBuffer buffer = new StringBuffer();
        // Elements are appended in order from index intTable[0]; StringBuffer writes a null
        // element as "null".
        for (int index = intTable[0]; index < items.length; index++) {
            // No separator goes before index 0. So items "a" and "b" give c0] a, then separator,
            // then c1] b, where c is the marker char.
            if (index > 0) {
                buffer.append(separator);
            }
            // The int from intTable[1] is cast to a char, so only its low 16 bits appear.
            buffer.append((char) intTable[1]).append(index).append("] ").append(items[index]);
        }
        return buffer.toString();
    }
}
