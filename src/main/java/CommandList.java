/**
 * Holds a record of public game values and turns comma-separated text into display lines in
 * output. A static block first decodes encodedSource, then packs it into numberTable, whose
 * entries parseLines uses as its starting row, column indexes, kind codes and unitWords indexes.
 * Each parsed row becomes its name, a unit word chosen by its kind, the formatted amount, a second
 * unit word and the extra column. The constructor only resets the text fields to empty strings.
 */
public final class CommandList {
    /**
     * parseLines reads numberTable entries 0 to 6; if the table is shorter, the outer catch in
     * parseLines absorbs the index error and output stays as far as it got.
     */
    public int rarity; public int rank; public String description; private static int[] numberTable; public int slot; public String hint;
    public int quantity; public int cost; public int damage; public int speed; public Building[] options; public int range;
    public String title; public String suffix=""; private static String encodedSource; public int level; public int count; public String output;
    private static int opaqueFlag;

    static { initStrings(); initNumberTable(); }

    public CommandList() {
        title=""; description=""; output=""; hint=""; new SyncVector();
    }

    // Packs every four chars of the source string into one int.
    private static void initNumberTable() {
        if(opaqueFlag!=opaqueFlag) { int unused = opaqueFlag; }
        // Reads encodedSource, so initStrings has to run first, as the static block does; integer
        // division drops any tail beyond a multiple of four, so a 10-char source gives 2 entries.
        String source=encodedSource; int count=source.length()/4; numberTable=new int[count];
        // The four chars fill the int from the high byte down, so chars 0,0,0,7 give 7; the parts
        // are ORed without masking, so a char above 255 would spill into the next higher byte.
        for(int i=0; i < count; i++) numberTable[i]=source.charAt(i*4)<<24|source.charAt(i*4+1)<<16|source.charAt(i*4+2)<<8|source.charAt(i*4+3);
    }

    // Decodes an encoded string; returns "" when the trailing checksum does not match.
    private static String decodeBytes(byte[] data) {
        if(opaqueFlag!=opaqueFlag) { int unused = opaqueFlag; }
        // The last two bytes hold a big-endian 16-bit checksum and are not decoded.
        int length = data.length-2; byte[] decoded=new byte[length]; byte[] key=new byte[]{};
        // Each byte is XORed with (i*13)&255 and the key byte at (i*7+3)&15, then the key byte at
        // i&15 is subtracted, all modulo 256; both indexes cycle through sixteen key positions.
        for(int i=0; i < length; i++) decoded[i]=(byte)(((data[i]&255)^(i*13&255)^key[(i*7+3)&15]&255)-(key[i&15]&255)&255);
        // Rolling 16-bit hash h = h*31 + byte: decoded bytes 1,2 give 1, then 1*31+2 = 33.
        int checksum=0; for(int i=0; i < length; i++) checksum=(checksum*31+(decoded[i]&255))&65535;
        if(checksum!=((data[length]&255)<<8|data[length+1]&255)) return"";
        // A failing UTF-8 conversion also yields the empty string.
        try { return new String(decoded,0, length, "UTF-8"); }
        catch(Exception e) { return""; }
    }

    // Each non-empty line is "name,kind,amount,extra"; unparsable lines are skipped.
    public final void parseLines(String text) {
        if(opaqueFlag!=opaqueFlag) { int unused = opaqueFlag; }
        // Clearing output here means each call replaces the previous result rather than extending
        // it.
        String[] rows=GameUtil.split(text, "\n"); output="";
        try {
            // Rows before numberTable[0] are skipped, blank or whitespace-only rows add nothing,
            // and a row with missing columns or a non-numeric kind is dropped by the inner catch
            // so later rows still parse.
            for(int row=numberTable[0]; row < rows.length; row++) { String line; if(!(line=rows[row].trim()).equals("")) try {
                String[] parts=GameUtil.split(line, ","); String entry=parts[numberTable[0]]; int kind;
                // Kind 0 or a match against numberTable[1] to [5] picks unitWords[numberTable[1]]
                // to [numberTable[6]]; any other kind leaves entry as the bare name; the first and
                // fifth branches add no space before the unit word.
                if((kind=Integer.parseInt(parts[numberTable[1]]))==0) { entry=""+entry+StringConstants.unitWords[numberTable[1]]+" "+GameUtil.formatNumber(parts[numberTable[2]])+" "+StringConstants.unitWords[numberTable[0]]+" "+parts[numberTable[3]]; } else if(kind==numberTable[1]) { entry=""+entry+" "+StringConstants.unitWords[numberTable[2]]+" "+GameUtil.formatNumber(parts[numberTable[2]])+" "+StringConstants.unitWords[numberTable[0]]+" "+parts[numberTable[3]]; } else if(kind==numberTable[2]) { entry=""+entry+" "+StringConstants.unitWords[numberTable[3]]+" "+GameUtil.formatNumber(parts[numberTable[2]])+" "+StringConstants.unitWords[numberTable[0]]+" "+parts[numberTable[3]]; } else if(kind==numberTable[3]) { entry=""+entry+" "+StringConstants.unitWords[numberTable[4]]+" "+GameUtil.formatNumber(parts[numberTable[2]])+" "+StringConstants.unitWords[numberTable[0]]+" "+parts[numberTable[3]]; } else if(kind==numberTable[4]) { entry=""+entry+StringConstants.unitWords[numberTable[5]]+" "+GameUtil.formatNumber(parts[numberTable[2]])+" "+StringConstants.unitWords[numberTable[0]]+" "+parts[numberTable[3]]; } else if(kind==numberTable[5]) { entry=""+entry+" "+StringConstants.unitWords[numberTable[6]]+" "+GameUtil.formatNumber(parts[numberTable[2]])+" "+StringConstants.unitWords[numberTable[0]]+" "+parts[numberTable[3]]; }
                output=output+entry+"\n";
            } catch(Exception e) {} }
        } catch(Exception e) {}
    }

    private static void initStrings() {
        if(opaqueFlag!=opaqueFlag) { int unused = opaqueFlag; }
        // Runs before initNumberTable in the static block, because that method packs
        // encodedSource.
        encodedSource=decodeBytes(new byte[]{});
    }
}
