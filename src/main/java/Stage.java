/**
 * Pairs a level number with a StageInfo taken by index from World.stageInfos, and builds display
 * text by replacing the "#" placeholder in the info's baseName with that level. Both text methods
 * compare StageInfo fields against entries of the static int table constants. That table is built
 * once in the static initializer. decodeString turns a byte array into text and checks it against
 * a 16-bit checksum, then initKeys packs that text into ints. The order matters, since initKeys
 * reads the text that decodeString produced.
 */
public final class Stage {
    public int level;
    public StageInfo info;
    public byte tier;
    
    /**
     * Leaves info null, so info must be assigned before displayName or rangeLabel is called,
     * because both read its fields; tier stays zero.
     */
    public Stage() {
    }
    
    /**
     * infoIndex must be a valid index into World.stageInfos, and the StageInfo object there is
     * shared, not copied into this stage.
     */
    public Stage(int infoIndex, int level) {
        this.level = level;
        this.info = World.stageInfos[infoIndex];
    }
    
    public final String displayName() {
        StageInfo def = this.info;
        // When formatted matches constants[0], the level is rendered through formatLevel as a
        // scaled decimal; otherwise the raw integer is substituted.
        if (def.formatted == constants[0]) {
            String levelStr = formatLevel(this.level);
            return GameUtil.replaceAll(def.baseName, "#", levelStr);
        }
        return GameUtil.replaceAll(def.baseName, "#", String.valueOf(this.level));
    }
    
    public final String rangeLabel() {
        StageInfo def = this.info;
        int minVal;
        int maxVal;
        String namePart;
        
        // Kinds are matched in groups, and each group subtracts its own table entry from level to
        // find the lower bound; kind 0 is the only literal value.
        if (def.kind == 0 ||
            def.kind == constants[3] ||
            def.kind == constants[4] ||
            def.kind == constants[5] ||
            def.kind == constants[6] ||
            def.kind == constants[7] ||
            def.kind == constants[8] ||
            def.kind == constants[9]) {
            
            // The label spans minVal to level. With level 20, constants[27] of 10 and constants[3]
            // of 1, this gives minVal 11 and a label like "Name 20 (11-20)".
            minVal = this.level - constants[27] + constants[3];
            maxVal = this.level;
            namePart = GameUtil.replaceAll(def.baseName, "#", String.valueOf(this.level));
            return namePart + " (" + minVal + "-" + maxVal + ")";
            
        } else if (def.kind == constants[10] ||
                   def.kind == constants[11] ||
                   def.kind == constants[12] ||
                   def.kind == constants[0] ||
                   def.kind == constants[13]) {
                   
            // Same shape as the first group, but the width comes from constants[2].
            minVal = this.level - constants[2] + constants[3];
            maxVal = this.level;
            namePart = GameUtil.replaceAll(def.baseName, "#", String.valueOf(this.level));
            return namePart + " (" + minVal + "-" + maxVal + ")";
            
        } else if (def.kind == constants[14] ||
                   def.kind == constants[15] ||
                   def.kind == constants[16] ||
                   def.kind == constants[17] ||
                   def.kind == constants[2] ||
                   def.kind == constants[18] ||
                   def.kind == constants[19] ||
                   def.kind == constants[20] ||
                   def.kind == constants[21] ||
                   def.kind == constants[22] ||
                   def.kind == constants[23] ||
                   def.kind == constants[24] ||
                   def.kind == constants[25]) {
                   
            // Thirteen kinds share the width held in constants[17].
            minVal = this.level - constants[17] + constants[3];
            maxVal = this.level;
            namePart = GameUtil.replaceAll(def.baseName, "#", String.valueOf(this.level));
            return namePart + " (" + minVal + "-" + maxVal + ")";
            
        } else if (def.kind == constants[26]) {
            // A single kind uses the width in constants[15].
            minVal = this.level - constants[15] + constants[3];
            maxVal = this.level;
            namePart = GameUtil.replaceAll(def.baseName, "#", String.valueOf(this.level));
            return namePart + " (" + minVal + "-" + maxVal + ")";
            
        } else {
            // Kinds outside every group get no range suffix, and the text is built exactly as
            // displayName builds it.
            if (def.formatted == constants[0]) {
                String levelStr = formatLevel(this.level);
                return GameUtil.replaceAll(def.baseName, "#", levelStr);
            }
            return GameUtil.replaceAll(def.baseName, "#", String.valueOf(this.level));
        }
    }
    
    /**
     * Splits raw into a whole part and fractional digits using constants[1] as the full unit and
     * constants[2] as a sub-unit. If these were 100 and 10, then 300 gives "3", 250 gives "2.5",
     * 253 gives "2.53" and 205 gives "2.05". Trailing zero digits are dropped.
     */
    private static String formatLevel(int raw) {
        if (raw % constants[1] == 0) {
            return String.valueOf(raw / constants[1]);
        }
        if (raw % constants[2] == 0) {
            return (raw / constants[1]) + "." + (raw % constants[1] / constants[2]);
        }
        return (raw / constants[1]) + "." + (raw % constants[1] / constants[2]) + (raw % constants[2]);
    }
    /**
     * Array slots that are never assigned, such as 20 and 109, keep Java's default zero. The last
     * two of the 114 bytes are the checksum, so 112 bytes carry text.
     */
    private static void initEncodedStrings() {
        byte[] encData = new byte[114];
        encData[0] = (byte) 0xC2; encData[1] = (byte) 0x68; encData[2] = (byte) 0x0C; encData[3] = (byte) 0x46;
        encData[4] = (byte) 0x30; encData[5] = (byte) 0x3E; encData[6] = (byte) 0xAE; encData[7] = (byte) 0x59;
        encData[8] = (byte) 0x29; encData[9] = (byte) 0x4B; encData[10] = (byte) 0xCF; encData[11] = (byte) 0x40;
        encData[12] = (byte) 0xCE; encData[13] = (byte) 0x20; encData[14] = (byte) 0xA0; encData[15] = (byte) 0x0A;
        encData[16] = (byte) 0x12; encData[17] = (byte) 0xB8; encData[18] = (byte) 0xFC; encData[19] = (byte) 0xEA;
        encData[21] = (byte) 0x6E; encData[22] = (byte) 0xFE; encData[23] = (byte) 0xDB;
        encData[24] = (byte) 0x79; encData[25] = (byte) 0x7B; encData[26] = (byte) 0x1F; encData[27] = (byte) 0x9D;
        encData[28] = (byte) 0x3E; encData[29] = (byte) 0xF0; encData[30] = (byte) 0x90; encData[31] = (byte) 0x43;
        encData[32] = (byte) 0x62; encData[33] = (byte) 0xC8; encData[34] = (byte) 0xAC; encData[35] = (byte) 0xD6;
        encData[36] = (byte) 0xD0; encData[37] = (byte) 0x9E; encData[38] = (byte) 0x0E; encData[39] = (byte) 0x0F;
        encData[40] = (byte) 0x49; encData[41] = (byte) 0x2B; encData[42] = (byte) 0x6F; encData[43] = (byte) 0xDC;
        encData[44] = (byte) 0x6E; encData[45] = (byte) 0xC0; encData[46] = (byte) 0x40; encData[47] = (byte) 0xA0;
        encData[48] = (byte) 0xB2; encData[49] = (byte) 0x18; encData[50] = (byte) 0x9C; encData[51] = (byte) 0xF9;
        encData[52] = (byte) 0xA0; encData[53] = (byte) 0xCE; encData[54] = (byte) 0x5E; encData[55] = (byte) 0x26;
        encData[56] = (byte) 0x99; encData[57] = (byte) 0xDB; encData[58] = (byte) 0xBF; encData[59] = (byte) 0x08;
        encData[60] = (byte) 0x5E; encData[61] = (byte) 0x90; encData[62] = (byte) 0x30; encData[63] = (byte) 0xF4;
        encData[64] = (byte) 0x82; encData[65] = (byte) 0x28; encData[66] = (byte) 0x4C; encData[67] = (byte) 0x0D;
        encData[68] = (byte) 0x70; encData[69] = (byte) 0xFE; encData[70] = (byte) 0x6E; encData[71] = (byte) 0x78;
        encData[72] = (byte) 0xE9; encData[73] = (byte) 0x8B; encData[74] = (byte) 0x8F; encData[75] = (byte) 0x01;
        encData[76] = (byte) 0x8E; encData[77] = (byte) 0x60; encData[78] = (byte) 0xE0; encData[79] = (byte) 0xDF;
        encData[80] = (byte) 0xD2; encData[81] = (byte) 0x78; encData[82] = (byte) 0x3C; encData[83] = (byte) 0x52;
        encData[84] = (byte) 0x40; encData[85] = (byte) 0x2E; encData[86] = (byte) 0xBE; encData[87] = (byte) 0x83;
        encData[88] = (byte) 0x39; encData[89] = (byte) 0xBB; encData[90] = (byte) 0xDF; encData[91] = (byte) 0x55;
        encData[92] = (byte) 0xFE; encData[93] = (byte) 0x30; encData[94] = (byte) 0xD0; encData[95] = (byte) 0x0A;
        encData[96] = (byte) 0x22; encData[97] = (byte) 0x88; encData[98] = (byte) 0xEC; encData[99] = (byte) 0x1F;
        encData[100] = (byte) 0x10; encData[101] = (byte) 0x5E; encData[102] = (byte) 0xCE; encData[103] = (byte) 0xC9;
        encData[104] = (byte) 0x09; encData[105] = (byte) 0x6B; encData[106] = (byte) 0x2F; encData[107] = (byte) 0xAA;
        encData[108] = (byte) 0x2E; encData[110] = (byte) 0x80; encData[111] = (byte) 0x15;
        encData[112] = (byte) 0xF5; encData[113] = (byte) 0x75;
        
        // rangeLabel indexes up to constants[27], so this text must yield at least 28 ints, which
        // means at least 112 characters.
        encodedStrings = decodeString(encData);
    }
    
    /**
     * Read-only after class initialization; read by displayName, rangeLabel and formatLevel.
     */
    private static int[] constants;
    /**
     * Holds the decoded text only long enough for initKeys to unpack it.
     */
    private static String encodedStrings;
    private static int opaqueGuard;
    static {
        // If initKeys ran first, it would read a null string.
        initEncodedStrings();
        initKeys();
    }
    
    /**
     * The last two bytes of the input are not decoded; they hold the expected checksum in
     * high-byte-first order.
     */
    private static String decodeString(byte[] data) {
    // 1. Calculate actual string length (skipping the 2-byte checksum)
    int msgLen = data.length - 2;
    // For the 114-byte array built above, msgLen is 112.
    byte[] stringBuffer = new byte[msgLen];
    
    // 2. Key table
    byte[] keyBuffer = {};
    
    // 3. Sequential decoding
    // Formula: char = (enc[i] XOR ((i * 13) & 0xFF) XOR key[(i*7 + 3) & 0x0F]) - key[i & 0x0F]
    for (int i = 0; i < msgLen; i++) {
        // Both key indexes are masked with 0x0F, so they stay in 0..15 and the key pattern repeats
        // every 16 positions.
        byte keyVal = keyBuffer[(i * 7 + 3) & 0x0F];
        
        // Subtraction can go below zero; the byte cast keeps only the low 8 bits, so the result
        // wraps modulo 256.
        stringBuffer[i] = (byte)(((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (keyVal & 0xFF)) - (keyBuffer[i & 0x0F] & 0xFF));
    }
    
    // 4. the Hash Checksum
    int hash = 0;
    // For decoded bytes 1 then 2, the hash goes 0*31+1 = 1, then 1*31+2 = 33; the 0xFFFF mask
    // keeps it to 16 bits at every step.
    for (int i = 0; i < msgLen; i++) {
        // Java bytes are signed. We mask with 0xFF to get the correct unsigned value (0-255)
        // before multiplying and adding to our 16-bit hash.
        hash = (hash * 31 + (stringBuffer[i] & 0xFF)) & 0xFFFF;
    }
    
    // 5. Reconstruct expected hash from the last two bytes of the array
    int expectedHash = ((data[msgLen] & 0xFF) << 8) | (data[msgLen + 1] & 0xFF);
    
    // 6. If the hash doesn't match, return an empty string
    if (hash != expectedHash) {
        // An empty result makes initKeys build a zero-length table.
        return "";
    }
    
    // 7. Cast to String
    try {
        // Multi-byte UTF-8 sequences produce fewer chars than bytes, which lowers the number of
        // ints initKeys can build.
        return new String(stringBuffer, 0, msgLen, "UTF-8");
    } catch (Exception e) {
        // Any exception from the charset conversion is folded into the same empty result as a
        // checksum mismatch.
        return "";
    }
}
    /**
     * Each group of four chars becomes one int, with the first char as the highest byte: chars 0,
     * 0, 1, 2 give 258. Any one to three leftover chars are ignored.
     */
    private static void initKeys() {
    // 1. Source string
    String k = encodedStrings;
    
    // 2. Calculate length
    int len = k.length();
    
    // 3. One int per four characters
    constants = new int[len / 4];
    
    // 4. Unpack the Byte-Stride Integers
    for (int i = 0; i < constants.length; i++) {
        
        // Read 4 sequential characters and shift their bits to reconstruct the Int.
        // We use i*4 to jump forward by 4 bytes on every loop iteration.
        constants[i] = k.charAt(i * 4 + 0) << 24 |
                k.charAt(i * 4 + 1) << 16 |
                k.charAt(i * 4 + 2) << 8  |
                k.charAt(i * 4 + 3);
    }
}
    
    
    
}
