/**
 * A scrollback of display lines with an optional title and depth, filled by appendLines and
 * appendPrefixedLines. Both wrap text with BitmapFont.fontVariantK to a width from numberTable,
 * append the pieces, ask World to refresh when this buffer is the active current tab and
 * World.lineIndex matches the end of the lines, then trim to a size limit. The refresh check runs
 * before appending, so it compares against the old line count.
 */
public final class TextBuffer {
    public long timestamp; public SyncVector lines; public String title; private static int opaqueFlag;
    private static String linePrefix; private static String numberTableSource; private static int[] numberTable; public int depth;

    static {
        initStrings(); initNumberTable();
    }

    public TextBuffer(String title, int depth) {
        timestamp=0L; lines=new SyncVector(); this.title=title; this.depth=depth;
    }

    /**
     * The no-argument form leaves title null and depth 0.
     */
    public TextBuffer() {
        timestamp=0L; lines=new SyncVector();
    }

    // Removes lines from the front until the limit is respected.
    public void trimToLimit() {
        // Each pass removes the element at numberTable[1] while the size exceeds numberTable[3],
        // so a buffer three over the limit loses three elements.
        if(opaqueFlag!=opaqueFlag) { int unused = opaqueFlag; }
        while(lines.size()> numberTable[3]) lines.removeElementAt(numberTable[1]);
    }

    private static void initStrings() {
        if(opaqueFlag!=opaqueFlag) { int unused = opaqueFlag; }
        // linePrefix starts the header line that appendPrefixedLines adds before its body.
        linePrefix=decodeBytes(new byte[]{});
        numberTableSource=decodeBytes(new byte[]{});
    }

    // Decodes an encoded string; returns "" when the trailing checksum does not match.
    private static String decodeBytes(byte[] data) {
        if(opaqueFlag!=opaqueFlag) { int unused = opaqueFlag; }
        int length = data.length-2; byte[] decoded=new byte[length]; byte[] key=new byte[]{};
        for(int i=0; i < length; i++) decoded[i]=(byte)(((data[i]&255)^(i*13&255)^key[(i*7+3)&15]&255)-(key[i&15]&255)&255);
        int checksum=0; for(int i=0; i < length; i++) checksum=(checksum*31+(decoded[i]&255))&65535;
        if(checksum!=((data[length]&255)<<8|data[length+1]&255)) return "";
        try { return new String(decoded,0, length, "UTF-8"); }
        catch(Exception e) { return""; }
    }

    public final void appendLines(String text) {
        if(opaqueFlag!=opaqueFlag) { int unused = opaqueFlag; }
        int shouldRefresh=numberTable[0];
        // shouldRefresh changes from numberTable[0] to numberTable[1] only when a tab is active,
        // this buffer is the current tab and World.lineIndex equals the size minus numberTable[1],
        // all tested before the new lines go in.
        if(World.tabActive&&TabManager.getInstance().getCurrentTab()==this&& World.lineIndex==lines.size()-numberTable[1]) shouldRefresh=numberTable[1];
        SyncVector wrapped=BitmapFont.fontVariantK.wrapToWidth(text, numberTable[2]);
        for(int i=numberTable[0]; i < wrapped.size(); i++) lines.addElement(wrapped.elementAt(i));
        if(shouldRefresh!=0) World.getInstance().refresh();
        // Trimming happens after the refresh call, so World refreshes before the oldest lines are
        // removed.
        trimToLimit();
    }

    public final void appendPrefixedLines(String prefix, String text) {
        if(opaqueFlag!=opaqueFlag) { int unused = opaqueFlag; }
        int shouldRefresh=numberTable[0];
        if(World.tabActive&&TabManager.getInstance().getCurrentTab()==this&& World.lineIndex==lines.size()-numberTable[1]) shouldRefresh=numberTable[1];
        // The header line is linePrefix followed by prefix, added ahead of the wrapped body.
        StringBuilder builder=new StringBuilder(linePrefix); lines.addElement(builder.append(prefix).toString());
        SyncVector wrapped=BitmapFont.fontVariantK.wrapToWidth(text, numberTable[2]);
        for(int i=numberTable[0]; i < wrapped.size(); i++) lines.addElement((new StringBuilder("")).append(wrapped.elementAt(i)).toString());
        if(shouldRefresh!=0) World.getInstance().refresh();
        trimToLimit();
    }

    // Packs every four chars of the source string into one int.
    private static void initNumberTable() {
        if(opaqueFlag!=opaqueFlag) { int unused = opaqueFlag; }
        String source=numberTableSource; int count=source.length()/4; numberTable=new int[count];
        for(int i=0; i < count; i++) numberTable[i]=source.charAt(i*4)<<24|source.charAt(i*4+1)<<16|source.charAt(i*4+2)<<8|source.charAt(i*4+3);
    }
}
