/**
 * Mutable record of one page entry: name, title, kind, page number and page count, column count, x
 * and y offsets, a SyncVector config, and the creation time. All fields are public and callers may
 * write them directly; the constructor stores each argument as given and stamps createdAt with the
 * current time. The static block decodes a checksummed byte string and packs it into intTable,
 * whose first entry gives the integer fields a default before the arguments overwrite it.
 */
public final class PageRecord {
    public String name;
    public int pageNumber;
    public String title;
    public byte kind;
    public SyncVector config;
    public long createdAt;
    public short offsetX;
    public short offsetY;
    public int pageCount;
    public int columns;
    private static int opaqueGuard;
    private static String stringData;
    private static int[] intTable;

    static {
        initStringData();
        initIntTable();
    }

    public PageRecord(final String name, final byte kind, final short offsetX, final short offsetY, final int pageNumber, String title, final SyncVector config, final int pageCount, final int columns) {
        // Each field first gets a default (empty strings, intTable[0], a new SyncVector), then the
        // matching argument overwrites it, so the argument values, null included, are what remain.
        this.name = "";
        this.pageNumber = intTable[0];
        this.title = "";
        this.config = new SyncVector();
        this.pageCount = intTable[0];
        this.columns = intTable[0];
        this.name = name;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.pageNumber = pageNumber;
        this.title = title;
        this.config = config;
        this.pageCount = pageCount;
        this.columns = columns;
        // createdAt is the wall-clock time in milliseconds at construction, not a value the caller
        // passes in.
        this.createdAt = System.currentTimeMillis();
        this.kind = kind;
    }

    private static void initStringData() {
        if (opaqueGuard != opaqueGuard) {
            final int t = opaqueGuard;
        }

        final byte[] encoded = {};
        stringData = decodeString(encoded);
    }

    // Packs every four chars of the decoded string into one int
    private static void initIntTable() {
        if (opaqueGuard != opaqueGuard) {
            final int t = opaqueGuard;
        }

        final String stringData = PageRecord.stringData;
        // count is length / 4, so one to three leftover chars are dropped; a 10-char string yields
        // two ints.
        final int count = stringData.length() / 4;
        PageRecord.intTable = new int[count];
        for (int i = 0; i < count; ++i) {
            PageRecord.intTable[i] = (stringData.charAt(i * 4) << 24 | stringData.charAt(i * 4 + 1) << 16 | stringData.charAt(i * 4 + 2) << 8 | stringData.charAt(i * 4 + 3));
        }
    }

    // Decodes an obfuscated string; yields "" when the trailing checksum does not match
    private static String decodeString(final byte[] data) {
        if (opaqueGuard != opaqueGuard) {
            final int t = opaqueGuard;
        }

        final int length = data.length - 2;
        final byte[] decoded = new byte[length];
        final byte[] key = {};
        for (int i = 0; i < length; ++i) {
            decoded[i] = (byte) ((((data[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[(i * 7 + 3) & 15] & 0xFF)) - (key[i & 15] & 0xFF)) & 0xFF);
        }
        int checksum = 0;
        for (int j = 0; j < length; ++j) {
            // A rolling hash kept to 16 bits; decoded bytes 1 then 2 give 1, then 1*31+2 = 33.
            checksum = ((checksum * 31 + (decoded[j] & 0xFF)) & 0xFFFF);
        }
        final int expected = (data[length] & 0xFF) << 8 | (data[length + 1] & 0xFF);
        if (checksum != expected) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }
}
