/*
 * Lets the user edit several GameController settings on one form, then stores them. The
 * constructor fills a choice group and six text fields from GameController, MapRenderer and Entity
 * values. Labels come from decodeString2 and the small constants (indices, sizes, command types)
 * come from intTable2, both set up once at class load. On save, commandAction parses every field
 * back into GameController, stores the choice as an int in RMS and packs the six numbers into one
 * record; on a parse error it shows an alert and keeps the user on it. Any other command, and a
 * successful save, return to the GameCanvas.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// Methods: show, commandAction

public final class AdvancedConfigForm extends Form implements CommandListener {

    /**
     * Constants unpacked from packedIntData2 by initIntTable2; the constructor and commandAction
     * use them for array sizes, choice indices, text field sizes and constraints, command types
     * and the values stored in RMS.
     */
    private static int[] intTable2;

    private static String formTitle;
    private static String modeChoiceGroupLabel;
    private static String modeChoiceLabelOne;
    private static String modeChoiceLabelTwo;
    private static String longValueFieldLabel;
    private static String byteValueField1Label;
    private static String byteValueField2Label;
    private static String bonusFieldLabelPrefix;
    private static String shortFieldLabelPrefix;
    private static String defaultUnitValue;
    private static String thirdFieldLabelPrefix;
    private static String defaultThirdValue;
    private static String saveLabelText;
    private static String backLabel;
    private static String rmsIntKey;
    private static String recordStoreName;
    private static String successMessage;
    private static String alertTitle;
    private static String alertBody;
    private static String packedIntData2;

    private final ChoiceGroup modeChoice;
    private final TextField longValueField;
    private final TextField byteValueField1;
    private final TextField byteValueField2;
    private final TextField shortValueField;
    private final TextField intValueField;
    private final TextField thirdIntField;
    private final Command saveCommand;
    private static int junkIntMarker2 = 0;

    static {
        // The order matters: initIntTable2 reads packedIntData2, which only holds a value once
        // initStrings2 has run.
        initStrings2();
        initIntTable2();
    }

    /**
     * Every field shows a current value, so it must be built after GameController, MapRenderer and
     * Entity hold their live state.
     */
    public AdvancedConfigForm() {
        super(formTitle);

        String choiceGroupLabel = modeChoiceGroupLabel;
        int choiceGroupFlag = intTable2[0];
        // The label array has intTable2[1] slots, and the two labels go at positions intTable2[2]
        // and intTable2[0].
        String[] choiceLabels = new String[intTable2[1]];
        choiceLabels[intTable2[2]] = modeChoiceLabelOne;
        choiceLabels[intTable2[0]] = modeChoiceLabelTwo;
        this.modeChoice = new ChoiceGroup(choiceGroupLabel, choiceGroupFlag, choiceLabels, null);
        this.append(this.modeChoice);

        // The same table entry serves as both maximum size and input constraints for each of these
        // three fields.
        this.longValueField = new TextField(longValueFieldLabel, String.valueOf(GameController.amount), intTable2[1], intTable2[1]);
        this.append(this.longValueField);

        this.byteValueField1 = new TextField(byteValueField1Label, String.valueOf(GameController.pageIndex), intTable2[1], intTable2[1]);
        this.append(this.byteValueField1);

        this.byteValueField2 = new TextField(byteValueField2Label, String.valueOf(GameController.colorIndex), intTable2[1], intTable2[1]);
        this.append(this.byteValueField2);

        // The label shows the current MapRenderer.bonusValue in parentheses. A stateFlag equal to
        // intTable2[3] is shown as "70" instead of its own value.
        this.shortValueField = new TextField(
                new StringBuilder(bonusFieldLabelPrefix).append(MapRenderer.bonusValue).append(")").toString(),
                GameController.stateFlag != intTable2[3] ? String.valueOf(GameController.stateFlag) : "70",
                intTable2[4],
                intTable2[1]);
        this.append(this.shortValueField);

        // The label shows the entity's posX, while the text holds cursorY, or defaultUnitValue
        // when cursorY equals intTable2[3]; the next field does the same with posY, cursorX and
        // defaultThirdValue.
        this.intValueField = new TextField(
                new StringBuilder(shortFieldLabelPrefix).append(Entity.getInstance().posX).append(")").toString(),
                GameController.cursorY != intTable2[3] ? String.valueOf(GameController.cursorY) : defaultUnitValue,
                intTable2[5],
                intTable2[1]);
        this.append(this.intValueField);

        this.thirdIntField = new TextField(
                new StringBuilder(thirdFieldLabelPrefix).append(Entity.getInstance().posY).append(")").toString(),
                GameController.cursorX != intTable2[3] ? String.valueOf(GameController.cursorX) : defaultThirdValue,
                intTable2[5],
                intTable2[1]);
        this.append(this.thirdIntField);

        // Only the save command is kept in a field, because commandAction tests just that one; the
        // back command is recognised by being anything else.
        this.saveCommand = new Command(saveLabelText, intTable2[6], intTable2[2]);
        this.addCommand(this.saveCommand);
        this.addCommand(new Command(backLabel, intTable2[7], intTable2[2]));
        this.setCommandListener(this);

        // The choice mirrors autoEscape: true selects index intTable2[2], false selects index
        // intTable2[0].
        boolean state = GameController.autoEscape;
        int idx = state ? intTable2[2] : intTable2[0];
        this.modeChoice.setSelectedIndex(idx, intTable2[0] != 0);
    }

    /* ---------- INITIALIZERS ---------- */
    private static void initStrings2() {
        if (junkIntMarker2 != junkIntMarker2) {
            int t = junkIntMarker2;
        }
        formTitle = decodeString2(new byte[] { });
        modeChoiceGroupLabel = decodeString2(new byte[] { });
        modeChoiceLabelOne = decodeString2(new byte[] { });
        modeChoiceLabelTwo = decodeString2(new byte[] { });
        longValueFieldLabel = decodeString2(new byte[] { });
        byteValueField1Label = decodeString2(new byte[] { });
        byteValueField2Label = decodeString2(new byte[] { });
        bonusFieldLabelPrefix = decodeString2(new byte[] { });
        shortFieldLabelPrefix = decodeString2(new byte[] { });
        defaultUnitValue = decodeString2(new byte[] { });
        thirdFieldLabelPrefix = decodeString2(new byte[] { });
        defaultThirdValue = decodeString2(new byte[] { });
        saveLabelText = decodeString2(new byte[] { });
        backLabel = decodeString2(new byte[] { });
        rmsIntKey = decodeString2(new byte[] { });
        recordStoreName = decodeString2(new byte[] { });
        successMessage = decodeString2(new byte[] { });
        alertTitle = decodeString2(new byte[] { });
        alertBody = decodeString2(new byte[] { });

        // The last two bytes of each array are the checksum that decodeString2 compares against.
        packedIntData2 = decodeString2(new byte[] {
                (byte) 0x98, (byte) 0x5D, (byte) 0xF7, (byte) 0xE9,
                (byte) 0x4D, (byte) 0x5E, (byte) 0x50, (byte) 0x71,
                (byte) 0x77, (byte) 0xE5, (byte) 0xAF, (byte) 0xC7,
                (byte) 0xA2, (byte) 0xAF, (byte) 0x2F, (byte) 0xAC,
                (byte) 0x8B, (byte) 0xCE, (byte) 0xCA, (byte) 0xF7,
                (byte) 0x7D, (byte) 0x0E,
                (byte) 0x00, (byte) 0x00, (byte) 0x27,
                (byte) 0xD5, (byte) 0x7F, (byte) 0x2E, (byte) 0x97,
                (byte) 0x3E, (byte) 0xC0, (byte) 0x31, (byte) 0x38,
                (byte) 0xFD, (byte) 0x57, (byte) 0x0F, (byte) 0x75, (byte) 0x0A
        });
    }

    // Unpacks four chars of the packed string into each int
    private static void initIntTable2() {
        if (junkIntMarker2 != junkIntMarker2) {
            int t = junkIntMarker2;
        }
        String s = packedIntData2;
        // Trailing characters that don't fill a whole group of four are dropped; for example, 10
        // chars give 2 ints. Chars are 16 bits wide, so a char above 0xFF overlaps the bits of its
        // neighbour in the OR.
        int count = s.length() / 4;
        intTable2 = new int[count];
        for (int i = 0; i < count; i++) {
            intTable2[i] = (s.charAt(i * 4) << 24)
                    | (s.charAt(i * 4 + 1) << 16)
                    | (s.charAt(i * 4 + 2) << 8)
                    | s.charAt(i * 4 + 3);
        }
    }
    /* ---------- INITIALIZERS END ---------- */

    // Decodes an encoded string; the last two bytes hold a checksum, "" on mismatch
    private static String decodeString2(byte[] b) {
        if (junkIntMarker2 != junkIntMarker2) {
            int t = junkIntMarker2;
        }
        // The checksum takes the last two bytes, so only b.length - 2 bytes carry text.
        int len = b.length - 2;
        byte[] r = new byte[len];
        byte[] key = new byte[] { };

        for (int i = 0; i < len; i++) {
            int b1 = b[i] & 0xFF;
            int c = (i * 13) & 0xFF;
            // Each byte is XORed with a position mask (i * 13) and a key byte chosen by (i * 7 +
            // 3) & 0xF, then has a second key byte at i & 0xF subtracted modulo 256. For i = 2,
            // the mask is 26, the XOR key index is 1 and the subtracted key index is 2.
            int kIdx = ((i * 7) + 3) & 0xF;
            int k = key[kIdx] & 0xFF;
            int b2 = b1 ^ c ^ k;
            int k2 = key[i & 0xF] & 0xFF;
            r[i] = (byte) ((b2 - k2) & 0xFF);
        }

        // This is a 16-bit rolling hash over the decoded bytes. For example, decoded bytes 65, 66
        // give h = 65, then (65 * 31 + 66) & 0xFFFF = 2081 = 0x0821.
        int h = 0;
        for (int i = 0; i < len; i++) {
            h = ((h * 31) + (r[i] & 0xFF)) & 0xFFFF;
        }

        // The stored checksum is big-endian: the high byte comes first, so 0x08, 0x21 would match
        // the example above.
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
     * The save command parses the fields, stores the data and returns to the canvas. Any other
     * command goes straight back to the canvas without changing anything.
     */
    public final void commandAction(Command c, Displayable d) {
        if (junkIntMarker2 != junkIntMarker2) {
            int t = junkIntMarker2;
        }
        if (c == this.saveCommand) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                // The fields are parsed and assigned one at a time, so if one fails (for example
                // "200" in a byte field, outside -128..127), the values assigned before it stay
                // changed in GameController, while the RMS writes below are skipped.
                GameController.pageIndex = Byte.parseByte(this.byteValueField1.getString());
                GameController.colorIndex = Byte.parseByte(this.byteValueField2.getString());
                GameController.stateFlag = Short.parseShort(this.shortValueField.getString());
                GameController.cursorY = Integer.parseInt(this.intValueField.getString());
                GameController.cursorX = Integer.parseInt(this.thirdIntField.getString());
                GameController.amount = Long.parseLong(this.longValueField.getString());

                // Index 0 takes the low bit of intTable2[0] and any other index takes the low bit
                // of intTable2[2], so the mapping back to a boolean depends on those table values.
                GameController.autoEscape = this.modeChoice.getSelectedIndex() == 0
                        ? (intTable2[0] & 1) != 0
                        : (intTable2[2] & 1) != 0;

                // The boolean is stored as an int under its own key: intTable2[0] for true,
                // intTable2[3] for false.
                RMS.saveRMSInt(rmsIntKey, GameController.autoEscape ? intTable2[0] : intTable2[3]);

                // The record layout is fixed and big-endian: byte, byte, short, int, int, long, 20
                // bytes in all. Anything reading the record must follow this order.
                dos.writeByte(GameController.pageIndex);
                dos.writeByte(GameController.colorIndex);
                dos.writeShort(GameController.stateFlag);
                dos.writeInt(GameController.cursorY);
                dos.writeInt(GameController.cursorX);
                dos.writeLong(GameController.amount);

                // DataOutputStream passes each write straight to the ByteArrayOutputStream, so the
                // array is complete here even though flush comes after.
                byte[] data = baos.toByteArray();
                RMS.saveRMS(recordStoreName, data);

                dos.flush();
                baos.flush();

                GameState2.showMessage(successMessage);
            } catch (Exception x) {
                Alert alert = new Alert(alertTitle, alertBody, null, AlertType.ERROR);
                Display.getDisplay(GameMidlet.instance).setCurrent(alert);
                // Stay on the error alert instead of leaving the form
                return;
            } finally {
                // This runs both after success and after the early return from the catch, so the
                // streams are always closed.
                try {
                    dos.close();
                    baos.close();
                } catch (IOException io) { }
            }
        }
        // A successful save reaches this line too, after the message call, so the canvas becomes
        // the current screen in every case except a parse failure.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.getInstance());
    }

    /**
     * Puts this form on the MIDlet's display; building the form does not show it by itself.
     */
    public final void show() {
        if (junkIntMarker2 != junkIntMarker2) {
            int t = junkIntMarker2;
        }
        Display.getDisplay(GameMidlet.instance).setCurrent(this);
    }
}
