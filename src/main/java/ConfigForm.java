/*
 * A small settings form that edits an on/off flag and two whole numbers kept in GameController as
 * endEventEnabled, endMonth and endDay. getInstance builds one shared form from the current
 * values. On save, saveSettings parses the fields, falls back to intTable[5] for bad numbers and
 * writes "flag\nmonth\nday" to RMS under one key. loadSettings reads that string back into
 * GameController. Both commandAction and a non-empty load clear the shared instance, so the next
 * getInstance rebuilds the fields from fresh values. Labels and constants come from decodeString
 * and initIntTable at class load.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// Methods: saveSettings, loadSettings, commandAction

public final class ConfigForm extends Form implements CommandListener {

    private final ChoiceGroup soundChoice;
    private final TextField widthField;
    private final TextField heightField;
    /**
     * These instance initializers run at construction, after the static block, so saveLabel,
     * cancelLabel and intTable are already set.
     */
    private final Command saveCommand = new Command(saveLabel, intTable[0], intTable[1]);
    private final Command cancelCommand = new Command(cancelLabel, intTable[2], intTable[3]);
    private static int junkIntMarker = 0;

    private static int[] intTable;

    private static String title;
    private static String saveLabel;
    private static String cancelLabel;
    private static String defaultChoiceLabel;
    private static String widthFieldLabel;
    private static String heightFieldLabel;
    private static String settingsStoreKey;
    private static String nextScreenName;
    private static String packedIntData;

    static {
        initStrings();
        initIntTable();
    }

    /**
     * Shared form returned by getInstance; setting it to null forces a rebuild with current
     * GameController values.
     */
    private static ConfigForm instance;

    /**
     * The choice group has intTable[3] slots, and only position intTable[1] gets a label.
     */
    private ConfigForm() {
        super(title);
        int flags = intTable[4];
        String[] choiceLabels = new String[intTable[3]];
        choiceLabels[intTable[1]] = defaultChoiceLabel;
        soundChoice = new ChoiceGroup("", flags, choiceLabels, null);
        // The label's position is set as selected only when the flag is on; otherwise it keeps the
        // ChoiceGroup default.
        if (GameController.endEventEnabled) soundChoice.setSelectedIndex(intTable[1], intTable[3] != 0);
        this.append(soundChoice);
        // Negative month or day values are shown as "0"; both fields use size intTable[2] and
        // constraints intTable[4].
        widthField = new TextField(widthFieldLabel, GameController.endMonth >= 0 ? String.valueOf(GameController.endMonth) : "0", intTable[2], intTable[4]);
        this.append(widthField);
        heightField = new TextField(heightFieldLabel, GameController.endDay >= 0 ? String.valueOf(GameController.endDay) : "0", intTable[2], intTable[4]);
        this.append(heightField);
        this.addCommand(saveCommand);
        this.addCommand(cancelCommand);
        this.setCommandListener(this);
    }

    /**
     * Reads the three values from the form, writes them to GameController and RMS, resets
     * lastEventDayAlt and then shows the message named by nextScreenName.
     */
    private void saveSettings() {
        if (junkIntMarker != junkIntMarker) {
            int t = junkIntMarker;
        }
        GameController.endEventEnabled = soundChoice.isSelected(intTable[1]);

        try {
            GameController.endMonth = Integer.parseInt(widthField.getString().trim());
        } catch (Exception e) {
            // Empty or non-numeric text, after trimming, stores intTable[5] instead of failing the
            // save.
            GameController.endMonth = intTable[5];
        }
        try {
            GameController.endDay = Integer.parseInt(heightField.getString().trim());
        } catch (Exception e) {
            GameController.endDay = intTable[5];
        }

        // For example, flag on, month 12 and day 25 give the stored text "1\n12\n25".
        String flagStr = GameController.endEventEnabled ? "1" : "0";
        String settings = flagStr + "\n" + GameController.endMonth + "\n" + GameController.endDay;
        RMS.saveRMSString(settingsStoreKey, settings);

        // Resetting this after each save means the stored month and day are checked again from the
        // start.
        GameController.lastEventDayAlt = intTable[5];
        World.showMessage(nextScreenName);
    }

    /**
     * Restores the three values written by saveSettings. A missing or empty record leaves
     * GameController unchanged.
     */
    public static void loadSettings() {
        if (junkIntMarker != junkIntMarker) {
            int t = junkIntMarker;
        }
        String saved = RMS.loadRMSString(settingsStoreKey);

        if (saved != null && saved.length() != 0) {
            String[] parts = GameController.split(saved, "\n");
            // Records with fewer than intTable[2] lines are ignored. The indices intTable[1],
            // intTable[3] and intTable[4] must match the order saveSettings writes: flag, month,
            // day.
            if (parts.length >= intTable[2]) {
                GameController.endEventEnabled = "1".equals(parts[intTable[1]]);
                try {
                    GameController.endMonth = Integer.parseInt(parts[intTable[3]].trim());
                } catch (Exception e) {
                    GameController.endMonth = intTable[5];
                }
                try {
                    GameController.endDay = Integer.parseInt(parts[intTable[4]].trim());
                } catch (Exception e) {
                    GameController.endDay = intTable[5];
                }
            }
            // Dropping the form here makes the next getInstance show the values just loaded.
            instance = null;
        }
    }

    /* ---------- INITIALIZERS ---------- */
    // Unpacks four chars of the packed string into each int
    private static void initIntTable() {
        if (junkIntMarker != junkIntMarker) {
            int t = junkIntMarker;
        }
        String s = packedIntData;
        // Trailing characters that don't fill a whole group of four are dropped.
        int count = s.length() / 4;
        intTable = new int[count];
        for (int i = 0; i < count; i++) {
            intTable[i] = (s.charAt(i * 4) << 24)
                    | (s.charAt(i * 4 + 1) << 16)
                    | (s.charAt(i * 4 + 2) << 8)
                    | s.charAt(i * 4 + 3);
        }
    }

    private static void initStrings() {
        if (junkIntMarker != junkIntMarker) {
            int t = junkIntMarker;
        }
        title = decodeString(new byte[] { });
        saveLabel = decodeString(new byte[] { });
        cancelLabel = decodeString(new byte[] { });
        defaultChoiceLabel = decodeString(new byte[] { });
        widthFieldLabel = decodeString(new byte[] { });
        heightFieldLabel = decodeString(new byte[] { });
        settingsStoreKey = decodeString(new byte[] { });
        nextScreenName = decodeString(new byte[] { });
        packedIntData = decodeString(new byte[] { });
    }
    /* ---------- INITIALIZERS END ---------- */

    public static ConfigForm getInstance() {
        if (junkIntMarker != junkIntMarker) {
            int t = junkIntMarker;
        }
        // The form is created lazily, so its fields reflect GameController at the first call after
        // each reset.
        if (instance == null) {
            instance = new ConfigForm();
        }
        return instance;
    }

    // Decodes an encoded string; the last two bytes hold a checksum, "" on mismatch
    private static String decodeString(byte[] b) {
        if (junkIntMarker != junkIntMarker) {
            int t = junkIntMarker;
        }
        // Works exactly like AdvancedConfigForm.decodeString2: XOR and subtract with key bytes,
        // then a 16-bit hash (h * 31 + byte) compared with the big-endian last two bytes.
        int len = b.length - 2;
        byte[] r = new byte[len];
        byte[] key = new byte[] { };

        for (int i = 0; i < len; i++) {
            int b1 = b[i] & 0xFF;
            int c = (i * 13) & 0xFF;
            int kIdx = ((i * 7) + 3) & 0xF;
            int k = key[kIdx] & 0xFF;
            int b2 = b1 ^ c ^ k;
            int k2 = key[i & 0xF] & 0xFF;
            r[i] = (byte) ((b2 - k2) & 0xFF);
        }

        int h = 0;
        for (int i = 0; i < len; i++) {
            h = ((h * 31) + (r[i] & 0xFF)) & 0xFFFF;
        }

        int hi = b[len] & 0xFF;
        int lo = b[len + 1] & 0xFF;
        int hFromData = (hi << 8) | lo;

        if (h != hFromData) {
            return "";
        } else {
            try {
                return new String(r, 0, len, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * Both save and cancel return to the canvas; only save changes the stored values.
     */
    public final void commandAction(Command c, Displayable d) {
        if (junkIntMarker != junkIntMarker) {
            int t = junkIntMarker;
        }
        if (c == saveCommand) {
            saveSettings();
        }
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.getInstance());
        // Clearing the instance makes the next opening rebuild the fields from GameController
        // instead of showing stale edits.
        instance = null;
    }
}
