/*
 * Builds and runs one cached Form that edits a boolean flag and five integers kept as static
 * fields of GameController, and stores them through RMS as one newline-separated text record. A
 * static initializer first decodes the class's label strings and then unpacks an integer table
 * from one of them. Command types, array sizes, item indexes, field sizes and fallback values are
 * all read from that table by position. getInstance builds the form from the current
 * GameController values. On save, saveSettings parses the fields, writes the record and shows a
 * message, and commandAction then returns to GameCanvas and drops the cached form; loadSettings
 * reads a stored record back into GameController without building a form.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * SettingsForm2 is a settings form with one option and five numeric fields.
 * The values are kept in {@link GameController} and persisted with RMS; the
 * form returns to the {@link GameCanvas} when closed.
 */
public final class SettingsForm2 extends Form implements CommandListener {
    /**
     * Cached form; cleared after every command and after loadSettings, so the next getInstance
     * rebuilds it from current GameController values.
     */
    private static SettingsForm2 instance;
    private static String title;
    private static String saveLabel;
    private static String backLabel;
    private static String choiceItem;
    private static String firstValueLabel;
    private static String secondValueLabel;
    private static String thirdValueLabel;
    private static String fourthValueLabel;
    private static String fifthValueLabel;
    private static String storageKey;
    private static String nextScreenKey;
    /**
     * Source text for constants: each group of four characters packs one int.
     */
    private static String encodedIntTable;
    /**
     * Integers unpacked from encodedIntTable and read by position throughout the class.
     */
    private static int[] constants;

    static {
        // Order matters: initConstants reads encodedIntTable, which initStrings sets, and the
        // instance field initializers below read constants, which is safe because the static
        // initializer finishes before any instance is built.
        initStrings();
        initConstants();
    }

    private final Command saveCommand = new Command(saveLabel, constants[0], constants[1]);
    private final Command backCommand;

    private final ChoiceGroup boolChoice;

    private final TextField firstValueField;
    private final TextField secondValueField;
    private final TextField thirdValueField;
    private final TextField fourthValueField;
    private final TextField fifthValueField;

    private SettingsForm2() {
        super(title);
        backCommand = new Command(backLabel, constants[2], constants[3]);
        // The list has constants[3] slots and the single label sits at index constants[1], the
        // same index saveSettings later reads with isSelected.
        String[] choiceItems = new String[constants[3]];
        choiceItems[constants[1]] = choiceItem;
        boolChoice = new ChoiceGroup("", constants[4], choiceItems, null);
        // Selection is only set when the flag is on; otherwise the ChoiceGroup keeps its default
        // state.
        if (GameController.startEventEnabled) {
            boolChoice.setSelectedIndex(constants[1], constants[3] != 0);
        }
        append(boolChoice);

        // A negative value is shown as "0" here and for the second field, while the third and
        // fifth fields show an empty string instead and the fourth is shown as is.
        firstValueField = new TextField(firstValueLabel,
                GameController.startMonth >= 0
                        ? String.valueOf(GameController.startMonth)
                        : "0",
                constants[2],
                constants[4]);
        append(firstValueField);

        secondValueField = new TextField(secondValueLabel,
                GameController.startDay >= 0
                        ? String.valueOf(GameController.startDay)
                        : "0",
                constants[2],
                constants[4]);
        append(secondValueField);

        // The third and fifth fields take their maximum size from constants[5], the others from
        // constants[2].
        thirdValueField = new TextField(thirdValueLabel,
                GameController.thirdValue >= 0
                        ? String.valueOf(GameController.thirdValue)
                        : "",
                constants[5],
                constants[4]);
        append(thirdValueField);

        fourthValueField = new TextField(fourthValueLabel,
                String.valueOf(GameController.fourthValue),
                constants[2],
                constants[4]);
        append(fourthValueField);

        fifthValueField = new TextField(fifthValueLabel,
                GameController.fifthValue >= 0
                        ? String.valueOf(GameController.fifthValue)
                        : "",
                constants[5],
                constants[4]);
        append(fifthValueField);

        addCommand(saveCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Any command other than save, including back, discards the edits; both paths return to
     * GameCanvas and clear the cached form.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == saveCommand) {
            saveSettings();
        }

        Display.getDisplay(GameMidlet.instance)
                .setCurrent(GameCanvas.getInstance());
        instance = null;
    }

    /**
     * Does nothing when the record is missing or empty, and leaves every setting unchanged when it
     * has fewer than constants[5] lines. Each line is parsed on its own, so a bad line only resets
     * its own setting to a fallback; the fifth value is read only when there are at least
     * constants[7] lines and otherwise keeps its current value.
     */
    public static void loadSettings() {
        String s = RMS.loadRMSString(storageKey);
        if (s == null || s.length() == 0) {
            return;
        }
        String[] d = GameController.split(s, "\n");
        if (d.length >= constants[5]) {
            // Only the exact text "1" turns the flag on; this line is not trimmed, so "1 " reads
            // as false.
            GameController.startEventEnabled = "1".equals(d[constants[1]]);
            try {
                GameController.startMonth = Integer.parseInt(d[constants[3]].trim());
            } catch (Exception e) {
                GameController.startMonth = constants[6];
            }
            try {
                GameController.startDay = Integer.parseInt(d[constants[4]].trim());
            } catch (Exception e) {
                GameController.startDay = constants[6];
            }
            try {
                GameController.thirdValue = Integer.parseInt(d[constants[2]].trim());
            } catch (Exception e) {
                GameController.thirdValue = constants[6];
            }
            try {
                GameController.fourthValue = Integer.parseInt(d[constants[0]].trim());
            } catch (Exception e) {
                // The fourth value falls back to constants[1], unlike the others, which use
                // constants[6].
                GameController.fourthValue = constants[1];
            }
            if (d.length >= constants[7]) {
                try {
                    GameController.fifthValue = Integer.parseInt(d[constants[5]].trim());
                } catch (Exception e) {
                    GameController.fifthValue = constants[6];
                }
            }
        }
        // Drops any cached form so it cannot show values from before the load.
        instance = null;
    }

    /**
     * Fills every static string, encodedIntTable included, so it must finish before initConstants
     * runs; a string whose checksum fails becomes empty.
     */
    private static void initStrings() {
        byte[] data0 = new byte[] {
                (byte) 161, (byte) 169, (byte) 245, (byte) 1, (byte) 59, (byte) 78, (byte) 40, (byte) 29,
                (byte) 106, (byte) 0, (byte) 22, (byte) 90, (byte) 207, (byte) 97, (byte) 41, (byte) 38,
                (byte) 78, (byte) 122, (byte) 21, (byte) 209, (byte) 68, (byte) 21, (byte) 110, (byte) 225,
                (byte) 220, (byte) 165, (byte) 217, (byte) 56, (byte) 214, (byte) 236, (byte) 129
        };
        title = decodeString(data0);
        byte[] data1 = new byte[] {};
        saveLabel = decodeString(data1);
        byte[] data2 = new byte[] {};
        backLabel = decodeString(data2);
        byte[] data3 = new byte[] {};
        choiceItem = decodeString(data3);
        byte[] data4 = new byte[] {};
        firstValueLabel = decodeString(data4);
        byte[] data5 = new byte[] {};
        secondValueLabel = decodeString(data5);
        byte[] data6 = new byte[] {};
        thirdValueLabel = decodeString(data6);
        byte[] data7 = new byte[] {};
        fourthValueLabel = decodeString(data7);
        byte[] data8 = new byte[] {};
        fifthValueLabel = decodeString(data8);
        byte[] data9 = new byte[] {};
        storageKey = decodeString(data9);
        byte[] data10 = new byte[] {};
        nextScreenKey = decodeString(data10);
        byte[] data11 = new byte[] {};
        encodedIntTable = decodeString(data11);
    }

    /**
     * The last two bytes hold a 16-bit checksum and the rest are decoded byte by byte: XOR with
     * (i*13)&0xFF, XOR with the key byte at (i*7+3)&15, then subtract the key byte at i&15. For
     * example, at i = 2 this uses k1 = 26 and key indexes 1 and 2. The checksum is rebuilt over
     * the decoded bytes as chk*31 + byte modulo 65536, so bytes 1 then 2 give 1 and then 33; a
     * mismatch or a decoding error returns "".
     */
    private static String decodeString(byte[] encoded) {
        int len = encoded.length - 2;
        byte[] plain = new byte[len];
        byte[] key = new byte[] {};
        for (int i = 0; i < len; i++) {
            // Wraps at 256, e.g. i = 20 gives 260 & 0xFF = 4.
            int k1 = (i * 13) & 0xFF;
            int k2 = key[i & 15] & 0xFF;
            int k3 = key[(i * 7 + 3) & 15] & 0xFF;
            int val = (encoded[i] & 0xFF) ^ k1;
            val ^= k3;
            val -= k2;
            // The subtraction can go negative; masking wraps it back into 0..255, e.g. -3 becomes
            // 253.
            plain[i] = (byte) (val & 0xFF);
        }
        int chk = 0;
        for (int i = 0; i < len; i++) {
            chk = (chk * 31 + (plain[i] & 0xFF)) & 0xFFFF;
        }
        // Big-endian: encoded[len] is the high byte and encoded[len + 1] the low byte.
        int expected = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);
        if (chk != expected) {
            return "";
        }
        try {
            return new String(plain, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Packs each run of four characters big-endian, the first shifted left by 24, e.g. characters
     * 0, 0, 1, 44 give 256 + 44 = 300. Characters left over past a multiple of four are ignored.
     */
    private static void initConstants() {
        String enc = encodedIntTable;
        int count = enc.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            constants[i] = (enc.charAt(i * 4) << 24) | (enc.charAt(i * 4 + 1) << 16)
                    | (enc.charAt(i * 4 + 2) << 8) | enc.charAt(i * 4 + 3);
        }
    }

    /** Provides the singleton form instance. */
    public static SettingsForm2 getInstance() {
        if (instance == null) {
            instance = new SettingsForm2();
        }
        return instance;
    }

    /**
     * Copies the fields into GameController before writing, so the stored record and the in-memory
     * values match even when parsing falls back to defaults. It then resets lastEventDay and shows
     * the nextScreenKey message.
     */
    private void saveSettings() {
        GameController.startEventEnabled = boolChoice.isSelected(constants[1]);
        try {
            // Trimmed first, so " 12 " gives 12; empty or non-numeric text takes the fallback.
            GameController.startMonth = Integer.parseInt(firstValueField.getString().trim());
        } catch (Exception e) {
            GameController.startMonth = constants[6];
        }
        try {
            GameController.startDay = Integer.parseInt(secondValueField.getString().trim());
        } catch (Exception e) {
            GameController.startDay = constants[6];
        }
        try {
            GameController.thirdValue = Integer.parseInt(thirdValueField.getString().trim());
        } catch (Exception e) {
            GameController.thirdValue = constants[6];
        }
        try {
            GameController.fourthValue = Integer.parseInt(fourthValueField.getString().trim());
        } catch (Exception e) {
            GameController.fourthValue = constants[1];
        }
        try {
            GameController.fifthValue = Integer.parseInt(fifthValueField.getString().trim());
        } catch (Exception e) {
            GameController.fifthValue = constants[6];
        }
        // Six lines in the order flag, startMonth, startDay, thirdValue, fourthValue, fifthValue,
        // e.g. "1\n3\n14\n5\n0\n7".
        String data = (GameController.startEventEnabled ? "1" : "0") + "\n" +
                GameController.startMonth + "\n" +
                GameController.startDay + "\n" +
                GameController.thirdValue + "\n" +
                GameController.fourthValue + "\n" +
                GameController.fifthValue;
        RMS.saveRMSString(storageKey, data);
        GameController.lastEventDay = constants[6];
        World.showMessage(nextScreenKey);
    }
}
