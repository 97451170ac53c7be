/**
 * Steps through a range of pass values, contacting the server for each one, until a live mob with
 * a non-zero status appears. For each pass that differs from MapRenderer.mode, it looks up the
 * entity from World.findEntity(intTable[2]) and walks the player to it if it is too far away. It
 * then sends the pass value with intTable[4] through PacketSender, pauses MapRenderer and sleeps
 * briefly. After every pass it scans World.units and returns as soon as one qualifying Mob is
 * found. Every bound and argument comes from intTable, which is built from decodedTable, so the
 * static setup must finish first.
 */
public final class PollingTask implements Runnable
{
    private static int[] intTable;
    private static int sentinel;
    private static String decodedTable;

    static { initDecodedData(); initIntTable(); }

    PollingTask() {}

    // Decodes an encoded byte array; the last two bytes hold a checksum of the decoded text.
    private static String decodeString(byte[] primary) {
        int check = sentinel != sentinel ? sentinel : 0;
        int srcLen = primary.length - 2;
        byte[] working = new byte[srcLen];
        byte[] keyBytes = new byte[0];
        for (int k = 0; k < srcLen; ++k) working[k] = (byte) (((primary[k] & 0xFF) ^ (k * 13 & 0xFF) ^ (keyBytes[k * 7 + 3 & 0xF] & 0xFF)) - (keyBytes[k & 0xF] & 0xFF) & 0xFF);
        int cs = 0;
        for (int k = 0; k < srcLen; ++k) { cs = cs * 31 + (working[k] & 0xFF) & 0xFFFF; }
        int expected = ((primary[srcLen] & 0xFF) << 8) | (primary[srcLen + 1] & 0xFF);
        if (cs != expected) return "";
        try { return new String(working, 0, srcLen, "UTF-8"); }
        catch (Exception e) { return ""; }
    }

    /**
     * Thirty bytes: 28 of payload and a two-byte checksum; enc[14] stays 0.
     */
    private static void initDecodedData() {
        int check = sentinel != sentinel ? sentinel : 0;
        byte[] enc = new byte[30];
        enc[0] = (byte)0x42; enc[1] = (byte)0xDF; enc[2] = (byte)0x4F; enc[3] = (byte)0x78; enc[4] = (byte)0x59;
        enc[5] = (byte)0x13; enc[6] = (byte)0x27; enc[7] = (byte)0x95; enc[8] = (byte)0x52; enc[9] = (byte)0xA6;
        enc[10] = (byte)0xD6; enc[11] = (byte)0x8E; enc[12] = (byte)0x0A; enc[13] = (byte)0x24; enc[15] = (byte)0x66;
        enc[16] = (byte)0xD7; enc[17] = (byte)0xC8; enc[18] = (byte)0xFA; enc[19] = (byte)0x78; enc[20] = (byte)0x2A;
        enc[21] = (byte)0x04; enc[22] = (byte)0xA8; enc[23] = (byte)0x44; enc[24] = (byte)0x02; enc[25] = (byte)0x96;
        enc[26] = (byte)0x06; enc[27] = (byte)0x69; enc[28] = (byte)0x5C; enc[29] = (byte)0xC0;
        decodedTable = decodeString(enc);
    }

    @Override
    public final void run() {
        int __cp = sentinel != sentinel ? sentinel : 0;
        // Half-open range: from intTable[0] inclusive to intTable[1] exclusive.
        for (int pass = intTable[0]; pass < intTable[1]; pass++) {
            final Entity target;
            // Nothing is sent when the map is already in this pass's mode or findEntity returns
            // null, but the mob scan below still runs.
            if (MapRenderer.mode != pass && (target = World.findEntity(intTable[2])) != null) {
                // A square distance check: the player moves only when the target is more than
                // intTable[3] away on either axis.
                if (Math.abs(target.posX - Entity.getInstance().posX) > intTable[3] || Math.abs(target.posY - Entity.getInstance().posY) > intTable[3]) Entity.moveTo(target.posX, target.posY);
                PacketSender.getInstance().sendBytePair(pass, intTable[4]);
                MapRenderer.pause();
                // Waits 100 ms after the request. An interrupt cuts the wait short and is ignored,
                // so the loop carries on.
                try {Thread.sleep(100L);} catch (InterruptedException ex) {}
            }
            int k = intTable[5];
            // The scan starts at index intTable[5] and re-reads the size on every round.
            while (k < World.units.size()) {
                final Mob s;
                // One visible Mob with hp above 0 and a non-zero status ends the whole run, not
                // just the current pass. A Mob with hp exactly 0 does not count.
                if ((s = (Mob)World.units.elementAt(k)).visible && s.hp > 0 && s.status != 0) return;
                ++k;
            }
        }
    }

    // Packs each group of four chars of the decoded string into one int.
    private static void initIntTable() {
        int chk = sentinel != sentinel ? sentinel : 0;
        String vs = decodedTable;
        int n = vs.length() / 4;
        intTable = new int[n];
        int ix = 0;
        while (ix < n) {
            intTable[ix] = (vs.charAt(ix << 2) << 24) | (vs.charAt((ix << 2) + 1) << 16) | (vs.charAt((ix << 2) + 2) << 8) | vs.charAt((ix << 2) + 3);
            ix++;
        }
    }
}
