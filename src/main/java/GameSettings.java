import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// The settings SettingsForm3 edits: the mode, the volume and sound, a value per page, a limit and
// a range, three options, the header, title and footer texts, and an interval in milliseconds.
// save() keeps them in the record store; the first commit has no code that reads them back.
public final class GameSettings {
    // the record the settings are saved in
    private static final String recordKey = "GameSettings";
    public static boolean modeEnabled;
    public static int volume;
    public static boolean soundEnabled;
    // one value per page; the first commit does not show how many pages there are
    public static int[] pageValues = new int[3];
    public static int limit;
    public static int range;
    public static boolean option0Enabled;
    public static boolean option1Enabled;
    public static boolean option2Enabled;
    public static String headerText;
    public static String title;
    public static String footerText;
    public static long interval;

    public static void save() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeBoolean(modeEnabled);
            out.writeInt(volume);
            out.writeBoolean(soundEnabled);
            out.writeInt(pageValues.length);
            for (int i = 0; i < pageValues.length; i++) {
                out.writeInt(pageValues[i]);
            }
            out.writeInt(limit);
            out.writeInt(range);
            out.writeBoolean(option0Enabled);
            out.writeBoolean(option1Enabled);
            out.writeBoolean(option2Enabled);
            out.writeUTF(headerText);
            out.writeUTF(title);
            out.writeUTF(footerText);
            out.writeLong(interval);
            out.flush();
            RMS.saveRMS(recordKey, bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
