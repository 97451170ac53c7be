/**
 * Captures a building's unit width, height and advance count from World tables indexed by the
 * building's slotIndex. The constructor picks one of three width/height table pairs by testing the
 * building's type in a fixed order, and falls back to the first intTable entry for both
 * dimensions. The static block fills intTable from a decoded string when the class loads, before
 * any constructor can read it.
 */
public final class SpriteFrame
{
    int unitW;
    
    int unitH;
    
    int advanceCount;

    public SpriteFrame(Building building)
    {

        // The first true type check wins, so a building that reports more than one type uses the
        // earliest matching pair; slotIndex must be in range for the chosen arrays.
        if (building.isTypeY())
        {
            unitW = World.widthsA[building.slotIndex];
            unitH = World.heightsA[building.slotIndex];
        }
        else if (building.isTypeX())
        {
            unitW = World.widthsB[building.slotIndex];
            unitH = World.heightsB[building.slotIndex];
        }
        else if (building.isTypeOne())
        {
            unitW = World.widthsC[building.slotIndex];
            unitH = World.heightsC[building.slotIndex];
        }
        else
        {
            // Needs intTable to have at least one entry, so the decoded string must have at least
            // four chars.
            unitW = intTable[0];
            unitH = intTable[0];
        }

        // Read for every building type, so slotIndex must also be valid in advanceCounts.
        advanceCount = World.advanceCounts[building.slotIndex];
    }

    private static String stringTable;

    private static int[] intTable;

    static
    {
        initStringTable();
        initIntTable();
    }

    private static void initStringTable() {
         stringTable = decodeString(new byte[] {
            (byte) 0xBC, (byte) 0xAD,
            0x05, 0x57,
            0x00, 0x00
         });
    }
    // Packs every four chars of the decoded string into one int.
    private static void initIntTable() {
        final String s = stringTable;
        // Integer division drops a trailing group of fewer than four chars.
        intTable = new int[s.length() / 4];
        for (int i = 0; i < intTable.length; i++) {
            intTable[i] =
                (s.charAt(i * 4)     << 24) |
                (s.charAt(i * 4 + 1) << 16) |
                (s.charAt(i * 4 + 2) << 8) |
                (s.charAt(i * 4 + 3));
        }
    }
    // The last two bytes hold a checksum of the decoded data; a mismatch yields "".
    private static String decodeString(byte[] encoded) {
        final int len = encoded.length - 2;
        final byte[] data = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            data[i] = (byte)((((encoded[i] & 0xff) ^ (i * 13 & 0xff) ^ (key[(i * 7 + 3) & 15] & 0xff)) - (key[i & 15] & 0xff)) & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (data[i] & 0xff)) & 0xffff;
        }
        // The stored checksum is big-endian, high byte first.
        final int expected = ((encoded[len] & 0xff) << 8) | (encoded[len + 1] & 0xff);
        if (checksum != expected) return "";
        try { return new String(data, 0, len, "UTF-8"); }
        catch (Exception e) { return ""; }
    }
}
