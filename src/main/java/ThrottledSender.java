/*
 * Sends a status report to a URL on a background thread, guarded by the static running flag and a
 * five-second per-URL pause kept in lastRunTimes. scheduleRun does nothing while running is true,
 * and otherwise starts a thread unless this URL was reported within the last five seconds. run
 * waits 50 ms, prunes stale timestamps and, when BotController.sessions is not empty, logs a
 * header with map name, mode and entity position, one line per session entry, and a closing line
 * naming the first key, then records the time. running is reset at the end of run.
 */
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Each instance is bound to one URL, while running and lastRunTimes are shared by every instance.
 */
final class ThrottledSender implements Runnable {
    public static boolean running;
    private static String numberTableSource;
    private static String entryLinePrefix;
    private static String separatorText;
    private final String url;
    private static String quantityPrefix;
    private static String countPrefix;
    private static int opaqueFlag;
    private static String lineSuffix;
    /**
     * Maps a URL to its last report time stored as a decimal string, so every read goes through
     * Long.parseLong.
     */
    private static Hashtable lastRunTimes;
    private static int[] numberTable;
    private static String reportHeader;
    private static String reportSeparator;
    private static String firstKeyPrefix;

    static { initStrings(); initNumberTable(); running=numberTable[1]!=0; lastRunTimes=new Hashtable(); }

    public ThrottledSender(String url) { this.url=url; }

    // Decodes an encoded string; returns "" when the trailing checksum does not match.
    private static String decodeBytes(byte[] data) {
        if(opaqueFlag!=opaqueFlag) { int unused = opaqueFlag; }
        int length = data.length-2; byte[] decoded=new byte[length]; byte[] key=new byte[]{};
        for(int i=0; i < length; i++) decoded[i]=(byte)(((data[i]&255)^(i*13&255)^key[(i*7+3)&15]&255)-(key[i&15]&255)&255);
        int checksum=0; for(int i=0; i < length; i++) checksum=(checksum*31+(decoded[i]&255))&65535;
        if(checksum!=((data[length]&255)<<8|data[length+1]&255)) return"";
        try { return new String(decoded,0, length, "UTF-8"); }
        catch(Exception e) { return""; }
    }

    // Packs every four chars of the source string into one int.
    private static void initNumberTable() {
        if(opaqueFlag!=opaqueFlag) { int unused = opaqueFlag; }
        String source=numberTableSource; int count=source.length()/4; numberTable=new int[count];
        for(int i=0; i < count; i++) numberTable[i]=source.charAt(i*4)<<24|source.charAt(i*4+1)<<16|source.charAt(i*4+2)<<8|source.charAt(i*4+3);
    }

    public synchronized final void scheduleRun() {
        if(opaqueFlag!=opaqueFlag) { int unused = opaqueFlag; }
        if(!running) {
            // A URL with no entry starts at once; one with an entry starts only after more than
            // 5000 ms have passed.
            if(!lastRunTimes.isEmpty()&&lastRunTimes.containsKey(url)) {
                try {
                    // An entry that fails to parse is removed, so the next call treats the URL as
                    // new.
                    long lastRun = Long.parseLong((String)lastRunTimes.get(url));
                    if(System.currentTimeMillis()-lastRun> 5000L) { running=numberTable[0]!=0; (new Thread(this)).start(); }
                } catch(Exception e) { lastRunTimes.remove(url); }
            } else { running=numberTable[0]!=0; (new Thread(this)).start(); }
        }
    }

    private static void initStrings() {
        if(opaqueFlag!=opaqueFlag) { int unused = opaqueFlag; }
        reportHeader=decodeBytes(new byte[]{});
        separatorText=decodeBytes(new byte[]{});
        reportSeparator=decodeBytes(new byte[]{});
        entryLinePrefix=decodeBytes(new byte[]{});
        quantityPrefix=decodeBytes(new byte[]{});
        countPrefix=decodeBytes(new byte[]{});
        lineSuffix=decodeBytes(new byte[]{});
        // firstKeyPrefix begins the closing line that names the first session key.
        byte[] encoded=new byte[50]; encoded[0]=-113; encoded[1]=-86; encoded[2]=-125; encoded[3]=-53; encoded[4]=36; encoded[5]=-65; encoded[6]=-88; encoded[7]=-97; encoded[8]=12; encoded[9]=80; encoded[10]=93; encoded[11]=-95; encoded[12]=117; encoded[13]=-120; encoded[14]=-70; encoded[15]=-96; encoded[16]=85; encoded[17]=-41; encoded[18]=-79; encoded[19]=29; encoded[20]=-28; encoded[21]=-17; encoded[22]=-8; encoded[23]=-94; encoded[24]=-21; encoded[25]=-80; encoded[26]=76; encoded[27]=57; encoded[28]=113; encoded[29]=-20; encoded[30]=-112; encoded[31]=39; encoded[32]=49; encoded[33]=-52; encoded[34]=108; encoded[35]=45; encoded[37]=8; encoded[38]=7; encoded[39]=117; encoded[40]=62; encoded[41]=60; encoded[42]=80; encoded[43]=-13; encoded[44]=-122; encoded[45]=-81; encoded[46]=-113; encoded[48]=-36; encoded[49]=-48; firstKeyPrefix=decodeBytes(encoded);
        // Decoded last, but still before initNumberTable in the static block, which packs it.
        numberTableSource=decodeBytes(new byte[]{});
    }

    @Override
    public final void run() {
        if(opaqueFlag!=opaqueFlag) { int unused = opaqueFlag; }
        // An interrupted sleep is ignored and the run continues.
        try { Thread.sleep(50L); } catch(InterruptedException e) {}
        long stamp; String key;
        Enumeration keys;
        // Drop entries older than five seconds.
        if(!lastRunTimes.isEmpty()) {
            // Hashtable's keys() enumeration is not fail-fast, so entries can be removed while
            // walking it; a timestamp that fails to parse is left in place.
            keys = lastRunTimes.keys();
            while(keys.hasMoreElements()) {
                key = (String)keys.nextElement();
                try { stamp = Long.parseLong((String)lastRunTimes.get(key)); if(System.currentTimeMillis()-stamp> 5000L) lastRunTimes.remove(key); }
                catch(Exception e) {}
            }
        }
        // With no sessions nothing is logged and no new timestamp is stored for this URL.
        if(!BotController.sessions.isEmpty()) {
            // The header line joins map name, mode and the entity position as x-y.
            GameController.logMessage(url, (new StringBuilder(reportHeader)).append(MapRenderer.mapName).append(separatorText).append(MapRenderer.mode).append(reportSeparator).append(Entity.getInstance().posX).append("-").append(Entity.getInstance().posY).toString());
            keys = BotController.sessions.keys(); String firstKey = null;
            while(keys.hasMoreElements()) {
                key = (String)keys.nextElement(); ItemStack entry;
                if((entry=(ItemStack)BotController.sessions.get(key))!=null) {
                    // firstKey is the first key with a non-null entry in Hashtable enumeration
                    // order, which has no defined ordering.
                    if(firstKey==null) firstKey=key;
                    BotController.getInstance();
                    // Each entry's count comes from its item id, with a 50 ms pause before its
                    // line is logged.
                    int count=BotController.countEntries(entry.item.id); Screen3.pause(50L);
                    GameController.logMessage(url, (new StringBuilder(entryLinePrefix)).append(entry.label).append(" (").append(entry.item.name).append(quantityPrefix).append(GameUtil.formatNumber(String.valueOf(entry.quantity))).append(countPrefix).append(count).append(lineSuffix).toString());
                }
            }
            // The closing line is sent only when at least one entry was found, and ends with two
            // single quotes after the key.
            if(firstKey!=null) { Screen3.pause(50L); GameController.logMessage(url, (new StringBuilder(firstKeyPrefix)).append(firstKey).append("''").toString()); }
            // The timestamp is stored after all lines are logged, so the five-second pause starts
            // from the end of the report.
            lastRunTimes.put(url, String.valueOf(System.currentTimeMillis()));
        }
        // running is reset from numberTable[1], which lets the next scheduleRun start a thread.
        running=numberTable[1]!=0;
    }

}
