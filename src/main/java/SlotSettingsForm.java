/*
 * Shows a Form that edits a boolean filter flag and a row of integers held in
 * GameController.allowedIds, and saves them through RMS as one semicolon-separated string. A
 * static initializer decodes the labels and then unpacks an integer table from one of them. That
 * table supplies the command types, field count, starting index, field sizes and fallback values.
 * Each instance is created directly with the public constructor, with no cache. On save,
 * commandAction parses every field back into allowedIds, writes the record and shows a message,
 * and any command then returns to GameCanvas.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * SlotSettingsForm displays one option and a row of numeric fields and
 * persists them with RMS.
 */
public final class SlotSettingsForm extends Form implements CommandListener {
    /**
     * These initializers read static fields declared further down, which is legal and safe here
     * because the static initializer has filled them before any instance exists.
     */
    private final Command saveCommand = new Command(saveLabel,
            constants[1], constants[2]);
    private final Command backCommand = new Command(backLabel,
            constants[3], constants[4]);

    private final ChoiceGroup boolChoice;
    /**
     * Sized constants[0], but only indexes from constants[2] upward are filled, so any slots below
     * stay null.
     */
    private final TextField[] valueFields = new TextField[constants[0]];

    private static String title;
    private static String saveLabel;
    private static String backLabel;
    private static String choiceItem;
    private static String fieldLabelPrefix;
    private static String fieldLabelSuffix;
    private static String storageKey;
    private static String nextScreenKey;
    private static String encodedIntTable;
    private static int[] constants;

    static {
        initStrings();
        // Must follow initStrings, since it unpacks encodedIntTable.
        initConstants();
    }

    public SlotSettingsForm() {
        super(title);

        // The single label goes at index constants[2], the same index that commandAction reads
        // back with isSelected.
        String[] choiceItems = new String[constants[4]];
        choiceItems[constants[2]] = choiceItem;
        boolChoice = new ChoiceGroup("", constants[5], choiceItems, null);
        if (GameController.filterEnabled) {
            boolChoice.setSelectedIndex(constants[2], constants[4] != 0);
        }
        append(boolChoice);

        // Each field is prefilled from allowedIds[i] when that array exists and is long enough,
        // and otherwise from constants[6]. Its label number is i + constants[4], so if
        // constants[4] were 1, index 0 would be labelled 1.
        for (int i = constants[2]; i < constants[0]; i++) {
            int val = GameController.allowedIds != null && i < GameController.allowedIds.length
                    ? GameController.allowedIds[i]
                    : constants[6];
            TextField tf = new TextField(fieldLabelPrefix + (i + constants[4]) + fieldLabelSuffix,
                    String.valueOf(val), constants[7], constants[5]);
            valueFields[i] = tf;
            append(tf);
        }

        addCommand(saveCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Same big-endian packing of four characters per int; leftover characters are ignored.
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

    /**
     * Each label comes from its own byte array; one whose checksum fails becomes empty.
     */
    private static void initStrings() {
        byte[] data0 = new byte[] {};
        title = decodeString(data0);
        byte[] data1 = new byte[] {};
        saveLabel = decodeString(data1);
        byte[] data2 = new byte[] {};
        backLabel = decodeString(data2);
        byte[] data3 = new byte[] {
                (byte) 5, (byte) 91, (byte) 22, (byte) 181, (byte) 64, (byte) 91, (byte) 124, (byte) 86,
                (byte) 229, (byte) 250, (byte) 35, (byte) 195, (byte) 57, (byte) 245, (byte) 178, (byte) 143,
                (byte) 8, (byte) 202, (byte) 117, (byte) 202, (byte) 39, (byte) 0
        };
        choiceItem = decodeString(data3);
        byte[] data4 = new byte[] {};
        fieldLabelPrefix = decodeString(data4);
        byte[] data5 = new byte[] {};
        fieldLabelSuffix = decodeString(data5);
        byte[] data6 = new byte[] {};
        storageKey = decodeString(data6);
        byte[] data7 = new byte[] {};
        nextScreenKey = decodeString(data7);
        byte[] data8 = new byte[] {};
        encodedIntTable = decodeString(data8);
    }

    /**
     * Reverses the per-byte XOR and subtract scheme, then checks the trailing big-endian 16-bit
     * checksum, returning "" on a mismatch or on a decoding error.
     */
    private static String decodeString(byte[] encoded) {
        int len = encoded.length - 2;
        byte[] plain = new byte[len];
        byte[] key = new byte[] {};
        for (int i = 0; i < len; i++) {
            int k1 = (i * 13) & 0xFF;
            int k2 = key[i & 15] & 0xFF;
            int k3 = key[(i * 7 + 3) & 15] & 0xFF;
            int val = (encoded[i] & 0xFF) ^ k1;
            val ^= k3;
            val -= k2;
            plain[i] = (byte) (val & 0xFF);
        }
        int chk = 0;
        for (int i = 0; i < len; i++) {
            chk = (chk * 31 + (plain[i] & 0xFF)) & 0xFFFF;
        }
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

    public final void commandAction(Command c, Displayable d) {
        if (c == saveCommand) {
            GameController.filterEnabled = boolChoice.isSelected(constants[2]);
            // The array is replaced only when it is missing or too short, which discards its old
            // values. A longer array is kept, and entries at or beyond constants[0] are left
            // untouched.
            if (GameController.allowedIds == null
                    || GameController.allowedIds.length < constants[0]) {
                GameController.allowedIds = new int[constants[0]];
            }
            // The record starts with "1" or "0" and adds ";" plus each value, e.g. "1;4;7;0".
            StringBuffer sb = new StringBuffer(GameController.filterEnabled ? "1" : "0");
            for (int i = constants[2]; i < constants[0]; i++) {
                try {
                    GameController.allowedIds[i] = Integer.parseInt(
                            valueFields[i].getString().trim());
                } catch (Exception e) {
                    // Non-numeric text stores constants[6] both in memory and in the record.
                    GameController.allowedIds[i] = constants[6];
                }
                sb.append(";").append(GameController.allowedIds[i]);
            }
            RMS.saveRMSString(storageKey, sb.toString());
            World.showMessage(nextScreenKey);
        }
        // Both save and back end here; back leaves GameController unchanged.
        Display.getDisplay(GameMidlet.instance)
                .setCurrent(GameCanvas.getInstance());
    }
}
