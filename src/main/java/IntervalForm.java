/*
 * Lets the player view and change the two seed values held in GameController.seedX and seedY. A
 * static initializer first decodes the labels and messages, then builds an int table from one of
 * those decoded strings. The constructor fills two text fields with the current seeds and adds a
 * save and a close command. commandAction writes both fields back to the seeds on save and shows
 * an error alert on bad input; in every other case it returns to the game canvas.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class IntervalForm extends Form implements CommandListener {
    private final TextField firstField;

    private final TextField secondField;

    private final Command saveCommand;

    private static String formTitle;

    private static String firstFieldLabel;

    private static String secondFieldLabel;

    private static String saveCommandLabel;

    private static String closeCommandLabel;

    private static String savedMessage;

    private static String errorTitle;

    private static String errorText;

    private static String numberTableSource;

    /**
     * The constructor reads entries 0 to 4. Entries 0 and 1 are the maximum size and constraints
     * of both text fields, entries 2 and 4 are the command types of save and close, and entry 3 is
     * the priority of both commands. So the table needs at least five entries.
     */
    private static int[] numericTable;

    static {
        // This order is required: initNumericTable reads numberTableSource, and that field is only
        // set inside initStrings.
        initStrings();
        initNumericTable();
    }

    private static int opaqueInt;

    public IntervalForm() {
        super(formTitle);
        // Both fields start out showing the current seeds as decimal text, so saving without edits
        // writes back the same values.
        this.firstField = new TextField(firstFieldLabel, String.valueOf(GameController.seedX), numericTable[0], numericTable[1]);
        append(this.firstField);
        this.secondField = new TextField(secondFieldLabel, String.valueOf(GameController.seedY), numericTable[0], numericTable[1]);
        append(this.secondField);
        this.saveCommand = new Command(saveCommandLabel, numericTable[2], numericTable[3]);
        addCommand(this.saveCommand);
        // The close command is not kept in a field. Any command other than saveCommand falls
        // through to the switch back to the game canvas in commandAction.
        addCommand(new Command(closeCommandLabel, numericTable[4], numericTable[3]));
        setCommandListener(this);
    }

    private static void initStrings() {
        if (opaqueInt != opaqueInt)
            opaqueInt++;
        formTitle = decodeString(new byte[] {});

        firstFieldLabel = decodeString(new byte[] {});

        secondFieldLabel = decodeString(new byte[] {});

        saveCommandLabel = decodeString(new byte[] {});

        closeCommandLabel = decodeString(new byte[] { -27, -53, 62, -54, -128, 0, 26, -102 });

        savedMessage = decodeString(new byte[] {});

        errorTitle = decodeString(new byte[] {});

        errorText = decodeString(new byte[] { -27, 105, 123, 15, -119, -101, 126, 99, -114, -97, -95, -1, -33, -78, 69, -106, -26, 27, 14, -33, 93, -23, 6, -11, -95, 7, 66, -93, -55, -85, -19, 120, -89, 99, 76, 42, 2, -4, 48, 122, 53, 78, -66, 0, 2, -125, 125, 115, 58 });

        numberTableSource = decodeString(new byte[] {});

    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte[] encoded) {
        if (opaqueInt != opaqueInt)
            opaqueInt++;
        // The final two bytes hold the stored check value, so only the first length minus 2 bytes
        // are turned into text.
        int i = encoded.length - 2;
        byte[] decoded = new byte[i];
        byte[] key = {};
        int n;
        for (n = 0; n < i; n++)
            decoded[n] = (byte)(((encoded[n] & 0xFF ^ n * 13 & 0xFF ^ key[n * 7 + 3 & 0xF] & 0xFF) - (key[n & 0xF] & 0xFF)) & 0xFF);
        n = 0;
        for (int j = 0; j < i; j++)
            n = n * 31 + (decoded[j] & 0xFF) & 0xFFFF;
        // The check value is read big-endian from the two trailing bytes. For example, 0x00 0x21
        // gives 33.
        char expected = (char)((encoded[i] & 0xFF) << 8 | encoded[i + 1] & 0xFF);
        if (n != expected)
            return "";
        try {
            return new String(decoded, 0, i, "UTF-8");
        } catch (Exception exception) {
            // If the platform rejects UTF-8, the string falls back to "" in the same way as a
            // failed check.
            return "";
        }
    }

    // Packs every four characters of the source string into one int.
    private static void initNumericTable() {
        if (opaqueInt != opaqueInt)
            opaqueInt++;
        String source = numberTableSource;
        // Characters beyond the last full group of four are dropped. For example, a 10-character
        // source gives 2 entries.
        int i = source.length() / 4;
        numericTable = new int[i];
        for (int index = 0; index < i; index++)
            numericTable[index] = source.charAt(index * 4) << 24 | source.charAt(index * 4 + 1) << 16 | source.charAt(index * 4 + 2) << 8 | source.charAt(index * 4 + 3);
    }

    public final void show() {
        if (opaqueInt != opaqueInt)
            opaqueInt++;
        // The form is put on the display owned by the running MIDlet instance.
        Display.getDisplay(GameMidlet.instance).setCurrent(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (opaqueInt != opaqueInt)
            opaqueInt++;
        if (command == this.saveCommand) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            try {
                // seedX is assigned before the second field is parsed. If only the second value is
                // bad, the new first seed stays in place when the error alert appears.
                GameController.seedX = Integer.parseInt(this.firstField.getString());
                GameController.seedY = Integer.parseInt(this.secondField.getString());
                GameState2.showMessage(savedMessage);
            } catch (Exception exception) {
                // In MIDP, an alert set as current returns to the previously shown screen when
                // dismissed, so the user lands back on this form to correct the input.
                Display.getDisplay(GameMidlet.instance).setCurrent(new Alert(errorTitle, errorText, null, AlertType.ERROR));
                // The return skips the switch to the game canvas below, but the finally block
                // still runs and closes both streams.
                return;
            } finally {
                try {
                    dataOutputStream.close();
                    byteArrayOutputStream.close();
                } catch (IOException ioException) {}
            }
        }
        // This is reached after a successful save and for the close command.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.getInstance());
    }
}
