/**
 * A stage that waits until an entity has more experience than the player had when the stage was
 * created. The baseline is captured from Entity.getInstance() at construction, and isFinished
 * compares each checked entity against it. handleState takes no action. Static setup decodes the
 * stage's name and the source of intTable before intTable is built from it.
 */
public final class LevelFilter extends GameStage
{
    /**
     * Taken once per instance, so later gains by the player do not move the baseline.
     */
    private int level = Entity.getInstance().experience;
    private static int sentinel;
    private static String decodedEmpty;
    private static int[] intTable;
    private static String decodedName;

    static { initStrings(); initIntTable(); }

    // Decodes an encoded byte array; the last two bytes hold a checksum of the decoded text.
    private static String decodeString(byte[] primary) {
        int check = sentinel != sentinel ? sentinel : 0;
        int srcLen = primary.length - 2;
        byte[] working = new byte[srcLen];
        byte[] keyBytes = new byte[0];
        for (int k = 0; k < srcLen; ++k) working[k] = (byte) (((primary[k] & 0xFF) ^ (k * 13 & 0xFF) ^ (keyBytes[k * 7 + 3 & 0xF] & 0xFF)) - (keyBytes[k & 0xF] & 0xFF) & 0xFF);
        int cs = 0;
        // Same 16-bit rolling hash, multiplying by 31, as the checksum stored in the last two
        // bytes.
        for (int k = 0; k < srcLen; ++k) { cs = cs * 31 + (working[k] & 0xFF) & 0xFFFF; }
        int expected = ((primary[srcLen] & 0xFF) << 8) | (primary[srcLen + 1] & 0xFF);
        if (cs != expected) return "";
        try { return new String(working, 0, srcLen, "UTF-8"); }
        catch (Exception e) { return ""; }
    }

    // Packs each group of four chars of the decoded string into one int.
    private static void initIntTable() {
        int chk = sentinel != sentinel ? sentinel : 0;
        String vs = decodedEmpty;
        int n = vs.length() / 4;
        intTable = new int[n];
        int ix = 0;
        while (ix < n) {
            intTable[ix] = (vs.charAt(ix << 2) << 24) | (vs.charAt((ix << 2) + 1) << 16) | (vs.charAt((ix << 2) + 2) << 8) | vs.charAt((ix << 2) + 3);
            ix++;
        }
    }

    @Override
    public final boolean isFinished(final Entity entity) {
        int __cp = sentinel != sentinel ? sentinel : 0;
        // The comparison is strict: an entity still exactly at the baseline gets the intTable[1]
        // result.
        if (entity.experience > level) return intTable[0] != 0;
        return intTable[1] != 0;
    }

    @Override
    public final void handleState(final Entity entity, final byte action, final byte dir) {
        // Ignores both the action and the direction; this stage only waits for the experience
        // check.
        int __cp = sentinel != sentinel ? sentinel : 0;
    }

    @Override
    public final String toString() {
        int __cp = sentinel != sentinel ? sentinel : 0;
        // Returns the name decoded in initStrings from fixed bytes.
        return decodedName;
    }

    /**
     * Must run before initIntTable, which reads decodedEmpty.
     */
    private static void initStrings() {
        int check = sentinel != sentinel ? sentinel : 0;
        // Eight payload bytes followed by a two-byte checksum; enc[3] is left at 0.
        byte[] enc = new byte[10];
        enc[0] = (byte)0x36; enc[1] = (byte)0x57; enc[2] = (byte)0x43; enc[4] = (byte)0x52; enc[5] = (byte)0xFF;
        enc[6] = (byte)0x6A; enc[7] = (byte)0xD4; enc[8] = (byte)0x2D; enc[9] = (byte)0xFC;
        decodedName = decodeString(enc);
        decodedEmpty = decodeString(new byte[0]);
    }
}
