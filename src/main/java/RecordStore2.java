/*
 * Keeps a persistent list of "name:value" strings in a static SyncVector. The list is loaded from
 * RMS once when the class initializes and rewritten in full after every change. addEntry replaces
 * the record for a name, removeEntry deletes the first match, getValue parses the number after the
 * colon, and listEntries builds numbered lines showing only the names. Stored data is an int count
 * followed by that many UTF strings, saved under storeName.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class RecordStore2 {
    /**
     * Static blocks run in textual order, so storeName and numbers are set before the loading
     * block below reads them.
     */
    private static String encodedText;  private static int[] numbers;static{initEncodedText();initNumbers();}
    private static String storeName;
    private static SyncVector records;

    static {
        records = new SyncVector();
        records.removeAllElements();
        try {
            // A null result leaves the list empty. A read failure is printed and keeps whatever
            // records were read before it.
            byte[] data = RMS.loadRMS(storeName);
            if (data != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                // The layout here must match what save() writes.
                int count = dis.readInt();
                for (int i = numbers[0]; i < count; i++) {
                    records.addElement(dis.readUTF());
                }
                dis.close();
                bais.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initEncodedText() {
        storeName = decodeText(new byte[]{});
        encodedText = decodeText(new byte[]{});
    }

    // Packs each group of four chars of the decoded text into one int constant.
    private static void initNumbers() {
        String decoded = encodedText;
        int len = decoded.length();
        numbers = new int[len / 4];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = (decoded.charAt(i * 4) << 24) | (decoded.charAt(i * 4 + 1) << 16) | (decoded.charAt(i * 4 + 2) << 8) | (decoded.charAt(i * 4 + 3));
        }
    }

    /**
     * Each line is the list index plus numbers[1], then ". ", then the text before the first
     * colon, or the whole record if there is no colon; a record "bob:40" at index 0 shows as the
     * name bob.
     */
    public static SyncVector listEntries() {
        SyncVector result = new SyncVector();
        for (int i = numbers[0]; i < records.size(); i++) {
            String record = (String) records.elementAt(i);
            String name = record;
            int idx = record.indexOf(":");
            if (idx >= 0) {
                name = record.substring(numbers[0], idx);
            }
            result.addElement((i + numbers[1]) + ". " + name);
        }
        return result;
    }

    private static String decodeText(byte[] data) {
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            int enc = data[i] & 0xFF;
            int salt = (i * 13) & 0xFF;
            int keyIdx = ((i * 7) + 3) & 0x0F;
            int val = enc ^ salt ^ (key[keyIdx] & 0xFF);
            int minus = key[i & 0x0F] & 0xFF;
            out[i] = (byte) ((val - minus) & 0xFF);
        }
        int cs = 0;
        for (int i = 0; i < len; i++) {
            cs = ((cs * 31) + (out[i] & 0xFF)) & 0xFFFF;
        }
        int exp = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (cs != exp) {
            return "";
        }
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Removing before appending keeps one record per name and moves an updated entry to the end.
     * When a match existed, the store is written twice.
     */
    public static void addEntry(String name, int value) {
        removeEntry(name);
        records.addElement(name + ":" + value);
        save();
    }

    /**
     * Rewrites the whole list. Errors are only printed, so memory and storage can differ
     * afterward.
     */
    private static void save() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(records.size());
            for (int i = numbers[0]; i < records.size(); i++) {
                dos.writeUTF((String) records.elementAt(i));
            }
            dos.flush();
            baos.flush();
            RMS.saveRMS(storeName, baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches either "name:" as a prefix or the bare name, removes only the first hit, and saves
     * only when something was removed.
     */
    public static void removeEntry(String name) {
        for (int i = numbers[0]; i < records.size(); i++) {
            String record = (String) records.elementAt(i);
            if (record.startsWith(name + ":") || record.equals(name)) {
                records.removeElementAt(i);
                save();
                return;
            }
        }
    }

    public static int getValue(String name) {
        for (int i = numbers[0]; i < records.size(); i++) {
            String record = (String) records.elementAt(i);
            if (record.startsWith(name + ":")) {
                int idx = record.indexOf(":");
                if (idx >= 0) {
                    // Parses only if more than numbers[1] chars follow the colon. No match, or an
                    // unparsable value, returns numbers[2].
                    if (idx < record.length() - numbers[1]) {
                        try {
                            return Integer.parseInt(record.substring(idx + numbers[1]));
                        } catch (Exception e) {
                            return numbers[2];
                        }
                    }
                }
            }
        }
        return numbers[2];
    }

    /**
     * Empties the list and persists the empty state immediately.
     */
    public static void clear() {
        records.removeAllElements();
        save();
    }
}
