/*
 * Presents a three-field form for hours, minutes and seconds that reads and writes
 * GameController.durationMs. getInstance lazily builds one shared form. populateFields fills the
 * fields from the stored duration and shows the form. On apply, commandAction writes a new
 * duration, then returns the display to GameCanvas. Labels and numeric settings come from static
 * tables that must be ready before the first constructor call.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class TimeSettingsForm extends Form implements CommandListener {

    private Command applyCommand;

    private TextField hoursField;
    private TextField minutesField;
    private TextField secondsField;

    /**
     * Created on the first getInstance call and reused afterwards, so field contents persist
     * between showings.
     */
    private static TimeSettingsForm instance;

    private static String formTitle;
    private static String hoursLabel;
    private static String minutesLabel;
    private static String secondsLabel;
    private static String applyLabel;
    private static String cancelLabel;

    private static String numberTableText;
    private static int[] numberConstants;

    static {
        initStrings();
        initNumberConstants();
    }

    public TimeSettingsForm() {
        // formTitle is already set, because the static block runs before any instance is built.
        super(formTitle);

        append(hoursField = new TextField(hoursLabel, "", numberConstants[0], numberConstants[1]));
        append(minutesField = new TextField(minutesLabel, "", numberConstants[0], numberConstants[1]));
        append(secondsField = new TextField(secondsLabel, "", numberConstants[0], numberConstants[1]));

        // Only applyCommand is kept, since commandAction compares against it by identity; any
        // other command acts as cancel.
        addCommand(applyCommand = new Command(applyLabel, numberConstants[2], numberConstants[3]));
        addCommand(new Command(cancelLabel, numberConstants[4], numberConstants[3]));

        setCommandListener(this);
    }

    public static TimeSettingsForm getInstance() {
        if (instance == null) {
            instance = new TimeSettingsForm();
        }
        return instance;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == applyCommand) {
            // Each part starts from the same table default, and that default stays if the field
            // fails to parse, for example when it is left empty.
            int hours = numberConstants[3];
            int minutes = numberConstants[3];
            int seconds = numberConstants[3];
            // Ignore parse errors; a field that does not parse keeps its default
            try {
                hours = Integer.parseInt(hoursField.getString());
            } catch (Exception e) {
            }
            try {
                minutes = Integer.parseInt(minutesField.getString());
            } catch (Exception e) {
            }
            try {
                seconds = Integer.parseInt(secondsField.getString());
            } catch (Exception e) {
            } 
            
            // totalMinutes is hours times numberConstants[5] plus minutes; from this point the
            // sums use long arithmetic.
            long totalMinutes = (hours * numberConstants[5]) + minutes;
            long totalSeconds = (totalMinutes * 60) + seconds;
            // Stored as the combined count times 60 times 1000; populateFields divides by 60000 to
            // get that same count back.
            GameController.durationMs = totalSeconds * 60 * 1000; 
        }
        
        // Reached by both commands: apply after storing the duration, cancel without any change.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
        GameCanvas.instance.setFullScreenMode(numberConstants[6] != 0);
    }
    
    public final void populateFields() {
        // Worked example: a durationMs of 225,000,000 divided by 60000 gives 3750, and
        // totalMinutes is 62, so the fields show 30 seconds, 2 minutes and 1 hour.
        long totalSeconds = GameController.durationMs / 60000;
        long totalMinutes = totalSeconds / 60;
        
        secondsField.setString(String.valueOf(totalSeconds % 60));
        minutesField.setString(String.valueOf(totalMinutes % 60));
        hoursField.setString(String.valueOf(totalMinutes / 60));
        
        // The form is shown only after all three fields are filled.
        Display.getDisplay(GameMidlet.instance).setCurrent(this);
    }

    private static void initStrings() {
        // Each label decodes independently; a checksum mismatch yields an empty label rather than
        // an exception.
        formTitle = decodeString(new byte[] {});
        hoursLabel = decodeString(new byte[] {});
        minutesLabel = decodeString(new byte[] {});
        secondsLabel = decodeString(new byte[] {});
        applyLabel = decodeString(new byte[] {});
        cancelLabel = decodeString(new byte[] {});
        numberTableText = decodeString(new byte[] {});
    }

    // Each int is packed big-endian into four chars of the table text.
    private static void initNumberConstants() {
        String input = numberTableText;
        // Parsed in groups of four chars; this class reads indexes 0 through 6, so the table must
        // hold at least seven ints.
        int count = input.length() / 4;
        numberConstants = new int[count];
        for (int i = 0; i < count; i++) {
            int value = (input.charAt(i * 4) << 24) |
                        (input.charAt(i * 4 + 1) << 16) |
                        (input.charAt(i * 4 + 2) << 8) |
                        (input.charAt(i * 4 + 3));
            numberConstants[i] = value;
        }
    }

    // Reverses the string obfuscation; the last two bytes hold a checksum, an empty string is returned on mismatch.
    private static String decodeString(byte[] enc) {
        // The last two bytes are the big-endian checksum, compared against a hash of the decoded
        // bytes.
        int len = enc.length - 2;
        byte[] data = new byte[len];
        
        byte[] key = {};

        for (int i = 0; i < len; i++) {
            int b = enc[i] & 0xFF;
            // Per-byte steps are XOR with the low byte of i*13, XOR with one key byte, then
            // subtract another key byte, masked to eight bits.
            b ^= (i * 13) & 0xFF;
            b ^= key[(i * 7 + 3) & 0xF] & 0xFF;
            b -= key[i & 0xF] & 0xFF;
            data[i] = (byte) (b & 0xFF);
        }
        
        int h = 0;
        // A 16-bit rolling hash, h*31 plus each byte, masked with 0xFFFF at each step.
        for (int i = 0; i < len; i++) {
            h = (h * 31 + (data[i] & 0xFF)) & 0xFFFF;
        }
        
        int expected = ((enc[len] & 0xFF) << 8) | (enc[len + 1] & 0xFF);
        if (h != expected) return "";
        
        try {
            return new String(data, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
