/**
 * Turns incoming messages that start with messagePrefix into an attack reaction picked from
 * ruleTable, based on the level fixed at construction and on which keywords the message contains.
 * A positive reaction code is pushed as a new AutoAttacker layer through GameController. All
 * keywords and the int table are static and built once when the class loads, strings first,
 * because the table is unpacked from one of the decoded strings. Per-tick work is empty, so
 * reactions happen only when handleMessage is called.
 */
public final class KeywordTrigger extends Screen3 {

    /**
     * Chooses which level bands in handleMessage apply; set once in the constructor.
     */
    private int level;

    public KeywordTrigger(int level) {
        this.level = level;
    }

    @Override
    protected final void onTick() {
    }

    /**
     * Starts from the default code ruleTable[0], then tests each band whose half-open range [low,
     * high) holds level; inside a band later keyword tests overwrite earlier ones, so the last
     * matching keyword wins. For example, with level in [ruleTable[1], ruleTable[2]) and a message
     * containing both mapKeywordB and shopKeyword, the result is ruleTable[8].
     */
    public final void handleMessage(String s) {
        if (s.startsWith(messagePrefix)) {
            int reaction = ruleTable[0];
            if (level >= ruleTable[1] && level < ruleTable[2]) {
                // indexOf must be greater than 0, so a keyword that only appears at position 0
                // does not count.
                if (s.indexOf(mapKeywordB) > 0)
                    reaction = ruleTable[3];
                if (s.indexOf(mapKeywordD) > 0)
                    reaction = ruleTable[4];
                if (s.indexOf(mapKeywordE) > 0)
                    reaction = ruleTable[5];
                if (s.indexOf(mapKeywordA) > 0)
                    reaction = ruleTable[6];
                if (s.indexOf(mapKeywordC) > 0)
                    reaction = ruleTable[7];
                if (s.indexOf(shopKeyword) > 0)
                    reaction = ruleTable[8];
                if (s.indexOf(encodedRuleKeyword) > 0)
                    reaction = ruleTable[9];
            }
            // Each of the first four bands ends at the index where the next one begins
            // (ruleTable[2], [10], [13]), so a level falls into at most one of them.
            if (level >= ruleTable[2] && level < ruleTable[10]) {
                if (s.indexOf(unitKeywordC) > 0)
                    reaction = ruleTable[11];
                if (s.indexOf(unitKeywordD) > 0)
                    reaction = ruleTable[12];
            }
            if (level >= ruleTable[10] && level < ruleTable[13]) {
                if (s.indexOf(unitKeywordA) > 0)
                    reaction = ruleTable[14];
                if (s.indexOf(unitKeywordE) > 0)
                    reaction = ruleTable[15];
                if (s.indexOf(unitKeywordB) > 0)
                    reaction = ruleTable[16];
                if (s.indexOf(unitKeywordF) > 0)
                    reaction = ruleTable[17];
            }
            if (level >= ruleTable[13] && level < ruleTable[18]) {
                if (s.indexOf(zoneKeywordC) > 0)
                    reaction = ruleTable[19];
                if (s.indexOf(zoneKeywordA) > 0)
                    reaction = ruleTable[20];
                if (s.indexOf(zoneKeywordB) > 0)
                    reaction = ruleTable[21];
            }
            // These range checks run after the bands above and use their own bounds, so a match
            // here replaces any reaction chosen earlier.
            if (level >= ruleTable[22] && level < ruleTable[23] && s.indexOf(rangeKeywordA) > 0)
                reaction = ruleTable[24];
            if (level >= ruleTable[23] && level < ruleTable[25] && s.indexOf(rangeKeywordC) > 0)
                reaction = ruleTable[26];
            // This last range has no upper bound and applies to every level from ruleTable[25] up.
            if (level >= ruleTable[25] && s.indexOf(rangeKeywordB) > 0)
                reaction = ruleTable[27];
            // A code of zero or below means no reaction, so nothing is pushed.
            if (reaction > 0)
                GameController.pushLayer(new AutoAttacker(reaction));
        }
    }

    private static String messagePrefix, shopKeyword, encodedRuleKeyword, unitKeywordC, unitKeywordD, unitKeywordA, unitKeywordE, unitKeywordB,
            unitKeywordF, zoneKeywordC, zoneKeywordA, zoneKeywordB, rangeKeywordA, rangeKeywordC, rangeKeywordB, toStringPrefix, ruleTableSource,
            mapKeywordB, mapKeywordD, mapKeywordE, mapKeywordA, mapKeywordC;
    /**
     * Holds both band bounds and reaction codes, addressed by fixed indices in handleMessage.
     */
    private static int[] ruleTable;
    private static int opaqueGuard;

    static {
        // initRuleTable reads ruleTableSource, so initStrings must run first.
        initStrings();
        initRuleTable();
    }

    // Decrypts an obfuscated string; returns "" if the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        byte[] k = {};
        // The last two bytes are a big-endian 16-bit checksum, so the input needs at least two
        // bytes or the array size goes negative.
        int n = data.length - 2;
        byte[] buf = new byte[n];
        for (int i = 0; i < n; i++)
            buf[i] = (byte) ((((data[i] & 0xff) ^ (i * 13 & 0xff)) ^ (k[i * 7 + 3 & 0xf] & 0xff)) - (k[i & 0xf] & 0xff) & 0xff);
        int cs = 0;
        // Hash over the decoded bytes, kept to 16 bits: bytes 1 then 2 give 0*31+1 = 1, then
        // 1*31+2 = 33, so the stored pair must be 0x00, 0x21.
        for (int i = 0; i < n; i++)
            cs = cs * 31 + (buf[i] & 0xff) & 0xffff;
        int stored = ((data[n] & 0xff) << 8) | (data[n + 1] & 0xff);
        if (cs != stored)
            return "";
        try {
            return new String(buf, 0, n, "UTF-8");
        } catch (Exception __e) {
            return "";
        }
    }

    private static void initStrings() {
        if (opaqueGuard != opaqueGuard)
            opaqueGuard = opaqueGuard;
        messagePrefix = decodeString(new byte[] {});
        mapKeywordB = decodeString(new byte[] {});
        mapKeywordD = decodeString(new byte[] {});
        mapKeywordE = decodeString(new byte[] {});
        mapKeywordA = decodeString(new byte[] {});
        mapKeywordC = decodeString(new byte[] {});
        shopKeyword = decodeString(new byte[] {});
        encodedRuleKeyword = decodeString(new byte[] { (byte) 235, 41, (byte) 232, 103, 43, (byte) 253, 5, 0, 125, 125, (byte) 154, (byte) 204, 90, 39, (byte) 161, (byte) 213, 46, (byte) 206, 46 });
        unitKeywordC = decodeString(new byte[] {});
        unitKeywordD = decodeString(new byte[] {});
        unitKeywordA = decodeString(new byte[] { 16, 41, (byte) 232, 49, 72, 108, (byte) 174, 60, (byte) 130, (byte) 215, (byte) 160, (byte) 143, (byte) 253, 117, 24, 6, 32, 0, 20, (byte) 219, 23 });
        unitKeywordE = decodeString(new byte[] {});
        unitKeywordB = decodeString(new byte[] {});
        unitKeywordF = decodeString(new byte[] {});
        zoneKeywordC = decodeString(new byte[] {});
        zoneKeywordA = decodeString(new byte[] {});
        zoneKeywordB = decodeString(new byte[] {});
        rangeKeywordA = decodeString(new byte[] {});
        rangeKeywordC = decodeString(new byte[] {});
        rangeKeywordB = decodeString(new byte[] {});
        toStringPrefix = decodeString(new byte[] {});
        ruleTableSource = decodeString(new byte[] {});
    }

    // Unpacks four chars of the source string into each int.
    private static void initRuleTable() {
        if (opaqueGuard != opaqueGuard)
            opaqueGuard = opaqueGuard;
        String s = ruleTableSource;
        // Characters past the last full group of four are ignored.
        int n = s.length() / 4;
        ruleTable = new int[n];
        // Each char is meant to hold one byte; chars 0, 0, 1, 44 give 1*256+44 = 300, and a char
        // above 255 would overlap the neighbouring byte's bits.
        for (int i = 0; i < n; i++)
            ruleTable[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
    }

    @Override
    public final String toString() {
        if (opaqueGuard != opaqueGuard)
            opaqueGuard = opaqueGuard;
        // Shows toStringPrefix followed by the level.
        return new StringBuilder().append(toStringPrefix).append(level).toString();
    }
}
