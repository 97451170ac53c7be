/*
 * Handles the commands of a TextBox used to edit a TextInputField. When the pressed command's
 * label equals StringConstants.confirmLabel, the box text is copied into the owning field. For
 * every command the display then returns to TextInputField.canvas. After that, the canvas
 * full-screen mode and the owner's modified flag are both set from intTable[0]. The static block
 * decodes a checksummed byte string and then packs it into intTable, so initStringData has to run
 * before initIntTable.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class InputBoxListener implements CommandListener {
    private TextInputField owner;
    private final TextBox inputBox;
    private static int opaqueGuard;
    private static String stringData;
    private static int[] intTable;

    static {
        initStringData();
        initIntTable();
    }

    InputBoxListener(final TextInputField owner, final TextBox inputBox) {
        this.owner = owner;
        this.inputBox = inputBox;
    }

    private static void initStringData() {
        if (opaqueGuard != opaqueGuard) {
            final int t = opaqueGuard;
        }

        final byte[] encoded = new byte[6];
        encoded[0] = -8;
        encoded[1] = 126;
        encoded[2] = 30;
        encoded[3] = 114;
        encoded[5] = 1;
        stringData = decodeString(encoded);
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        if (opaqueGuard != opaqueGuard) {
            final int t = opaqueGuard;
        }

        // Only a command whose label equals StringConstants.confirmLabel copies text; any other
        // command goes back to the canvas and leaves the field unchanged.
        if (command.getLabel().equals(StringConstants.confirmLabel)) {
            this.owner.setText(this.inputBox.getString());
        }
        // The canvas is made current again for every command; the cast on the next line throws
        // ClassCastException if TextInputField.canvas is not a Canvas.
        Display.getDisplay(TextInputField.midlet).setCurrent(TextInputField.canvas);
        ((Canvas) TextInputField.canvas).setFullScreenMode(intTable[0] != 0);
        // The modified flag is set from intTable[0] on every command, whether or not text was
        // copied.
        this.owner.modified = (intTable[0] != 0);
    }

    // Packs every four chars of the decoded string into one int
    private static void initIntTable() {
        if (opaqueGuard != opaqueGuard) {
            final int t = opaqueGuard;
        }

        final String stringData = InputBoxListener.stringData;
        final int count = stringData.length() / 4;
        InputBoxListener.intTable = new int[count];
        for (int i = 0; i < count; ++i) {
            InputBoxListener.intTable[i] = (stringData.charAt(i * 4) << 24 | stringData.charAt(i * 4 + 1) << 16 | stringData.charAt(i * 4 + 2) << 8 | stringData.charAt(i * 4 + 3));
        }
    }

    // Decodes an obfuscated string; yields "" when the trailing checksum does not match
    private static String decodeString(final byte[] data) {
        if (opaqueGuard != opaqueGuard) {
            final int t = opaqueGuard;
        }

        final int length = data.length - 2;
        final byte[] decoded = new byte[length];
        final byte[] key = {};
        for (int i = 0; i < length; ++i) {
            decoded[i] = (byte) ((((data[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[(i * 7 + 3) & 15] & 0xFF)) - (key[i & 15] & 0xFF)) & 0xFF);
        }
        int checksum = 0;
        for (int j = 0; j < length; ++j) {
            checksum = ((checksum * 31 + (decoded[j] & 0xFF)) & 0xFFFF);
        }
        // The last two bytes hold the checksum high byte first, and they are not part of the
        // decoded text; for example, trailing bytes 0x01 and 0x02 give an expected value of 258.
        final int expected = (data[length] & 0xFF) << 8 | (data[length + 1] & 0xFF);
        if (checksum != expected) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }
}
