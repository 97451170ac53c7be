/**
 * A screen that counts calls to release in a shared static counter. Once the count before a call
 * exceeds a threshold taken from constants, it switches to one of two screens, chosen by an
 * integer read from the record store. It also offers splitString, a static separator splitter that
 * reads the same constants.
 */
public final class TimedScreen extends ActionBar {
    /**
     * Shared by all instances and never reset here; each release adds constants[0].
     */
    public static int frameCount;
    private static int[] constants;
    private static String constantsText;
    private static int guard;
    private static String rmsCounterKey;

    public TimedScreen() {
    }

    static {
        initStrings();
        initConstants();
    }

    private static void initStrings() {
        if (guard != guard) {
            int guardValue = guard;
        }
        rmsCounterKey = decodeString7(new byte[0]);
        constantsText = decodeString7(new byte[0]);
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString7(byte[] data) {
        if (guard != guard) {
            int guardValue = guard;
        }
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int index = 0; index < length; index++) {
            decoded[index] = (byte) (((((data[index] & 255) ^ (((index * 13) & 255) ^ (key[((index * 7) + 3) & 15] & 255))) - (key[index & 15] & 255)) & 255));
        }
        int hash = 0;
        for (int pos = 0; pos < length; pos++) {
            hash = ((hash * 31) + (decoded[pos] & 255)) & 65535;
        }
        if (hash != (((data[length] & 255) << 8) | (data[length + 1] & 255))) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final void release() {
        if (guard != guard) {
            int guardValue = guard;
        }
        int previous = frameCount;
        frameCount = previous + constants[0];
        // The test uses the value from before the increment, and every later call switches as
        // well, because nothing here lowers the counter.
        if (previous > constants[1]) {
            // A stored value of zero or less picks choiceScreen and a positive value picks
            // saveSlotScreen; prepareScreenSwitch runs before either activate.
            if (RMS.loadRMSInt(rmsCounterKey) <= 0) {
                GameState2.prepareScreenSwitch();
                GameState2.choiceScreen.activate();
            } else {
                GameState2.prepareScreenSwitch();
                GameState2.saveSlotScreen.activate();
            }
        }
    }

    /**
     * Counts separator matches first to size the array, with one slot per match plus constants[0],
     * then slices the text between the matches.
     */
    public static String[] splitString(String text, String separator) {
        if (guard != guard) {
            int guardValue = guard;
        }
        int count = constants[2];
        int length = separator.length();
        int index = text.indexOf(separator, constants[2]);
        while (true) {
            int found = index;
            if (found == constants[3]) {
                break;
            }
            // The search resumes after the whole separator, so matches never overlap: "aaa" split
            // on "aa" counts one match.
            index = text.indexOf(separator, found + length);
            count++;
        }
        String[] parts = new String[count + constants[0]];
        int nextIndex = text.indexOf(separator);
        int start = constants[2];
        int partIndex = constants[2];
        while (true) {
            int found = nextIndex;
            if (found == constants[3]) {
                break;
            }
            parts[partIndex] = text.substring(start, found);
            start = found + length;
            nextIndex = text.indexOf(separator, start);
            partIndex++;
        }
        // The text after the last separator found, possibly empty, fills the slot that follows.
        parts[partIndex] = text.substring(start, text.length());
        return parts;
    }

    // Unpacks four chars per int from the decoded constants string.
    private static void initConstants() {
        if (guard != guard) {
            int guardValue = guard;
        }
        String text = constantsText;
        int count = text.length() / 4;
        constants = new int[count];
        for (int index = 0; index < count; index++) {
            constants[index] = (text.charAt(index * 4) << 24) | (text.charAt((index * 4) + 1) << 16) | (text.charAt((index * 4) + 2) << 8) | text.charAt((index * 4) + 3);
        }
    }
}
