/*
 * Builds a settings form whose fields are filled from the static GameSettings values, lets the
 * user edit them, and writes them back on save. Class initialization decodes the labels with
 * initStrings, including numberData, and initNumbers then unpacks that text into numericConstants,
 * which the constructor and handlers use for indexes, sizes and constraints. Changing the mode
 * choice adds or removes the volume and sound items through itemStateChanged. The save command
 * parses and stores the values, clamps the interval and persists them with GameSettings.save;
 * every command ends on the game canvas unless parsing fails.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class SettingsForm3 extends Form implements CommandListener, ItemStateListener {
    private static String modeGroupLabel;
    private static String modeOption0Text;
    private static String modeOption1Text;
    private static String soundOption1Text;
    private final TextField volumeField;
    private static String formTitle;
    private static String titleMiddleText;
    private static String titleTailText;
    private static int[] numericConstants;
    private static String footerFieldLabel;
    private final TextField intervalField;
    private static String titleSuffixText;
    private static String titleFieldLabel;
    private final TextField limitField;
    private static String rangeFieldLabel;
    private static String choiceOption1Text;
    /**
     * One text field per entry of GameSettings.pageValues, so index i here edits pageValues[i] in
     * both the constructor and commandAction.
     */
    private final TextField[] pageFields = new TextField[GameSettings.pageValues.length];
    private static String soundOption0Text;
    private static String intervalFieldLabel;
    private final TextField headerField;
    private final TextField footerField;
    private final TextField rangeField;
    private final ChoiceGroup optionGroup;
    private static String optionGroupLabel;
    private final ChoiceGroup modeGroup;
    private final ChoiceGroup soundGroup;
    private final TextField titleField;
    private static String cancelCommandText;
    private static String choiceOption2Label;
    private static String headerFieldLabel;
    private static String soundGroupLabel;
    /**
     * Kept so commandAction can recognise save; the cancel command is not stored, so any other
     * command leaves without storing anything.
     */
    private final Command saveCommand;
    private static String saveCommandText;
    private static String titlePrefix;
    // never assigned; the guards below compare it with itself and so never fire
    private static int guardFlag;
    private static String titlePrefixFallback;
    private static String appendedInfoText;
    private static String numberData;
    private static String volumeFieldLabel;
    private static String choiceOption0Text;
    private static String pageFieldPrefix;
    private static String settingsSavedMessage;
    private static String errorAlertMessage;
    private static String errorAlertTitle;
    private static String limitFieldLabel;

    static {
        // initStrings must run first, because initNumbers reads numberData, which initStrings
        // fills, and the constructor needs both to be set.
        initStrings();
        initNumbers();
    }

    public SettingsForm3() {
        super(formTitle);
        this.volumeField = new TextField(volumeFieldLabel, String.valueOf(GameSettings.volume), numericConstants[0], numericConstants[1]);
        this.soundGroup = new ChoiceGroup(soundGroupLabel, numericConstants[2], new String[] { soundOption0Text, soundOption1Text }, null);
        // A default title is built only when none is stored yet. It starts with titlePrefix, the
        // entity caption and "] " when the caption is non-empty, or with titlePrefixFallback
        // otherwise, and then adds the fixed middle, label, tail, detail and suffix texts.
        if (GameSettings.title == null) {
            final String titleText = ((Entity.getInstance().caption.length() > 0) ? (titlePrefix + Entity.getInstance().caption + "] ") : titlePrefixFallback) + titleMiddleText + StringConstants.labelText + titleTailText + StringConstants.detailText + titleSuffixText;
            GameSettings.title = titleText;
        }
        this.modeGroup = new ChoiceGroup(modeGroupLabel, numericConstants[2], new String[] { modeOption0Text, modeOption1Text }, null);
        this.append(this.modeGroup);
        // Volume and sound are present only while mode is off; itemStateChanged later adds or
        // removes them so the form keeps matching the mode choice.
        if (!GameSettings.modeEnabled) {
            this.append(this.volumeField);
            this.append(this.soundGroup);
        }
        for (int i = numericConstants[3]; i < this.pageFields.length; ++i) {
            final TextField pageField = new TextField(pageFieldPrefix + (i + numericConstants[2]) + ":", String.valueOf(GameSettings.pageValues[i]), numericConstants[4], numericConstants[1]);
            this.pageFields[i] = pageField;
            this.append(this.pageFields[i]);
        }
        this.append(this.limitField = new TextField(limitFieldLabel, String.valueOf(GameSettings.limit), numericConstants[0], numericConstants[1]));
        this.append(this.rangeField = new TextField(rangeFieldLabel, String.valueOf(GameSettings.range), numericConstants[4], numericConstants[1]));
        this.optionGroup = new ChoiceGroup(optionGroupLabel, numericConstants[1], new String[] { choiceOption0Text, choiceOption1Text, choiceOption2Label }, null);
        this.append(this.optionGroup);
        this.append(this.headerField = new TextField(headerFieldLabel, GameSettings.headerText, numericConstants[5], numericConstants[3]));
        this.append(this.titleField = new TextField(titleFieldLabel, GameSettings.title, numericConstants[5], numericConstants[3]));
        this.append(this.footerField = new TextField(footerFieldLabel, GameSettings.footerText, numericConstants[5], numericConstants[3]));
        this.append(this.intervalField = new TextField(intervalFieldLabel, String.valueOf(GameSettings.interval), numericConstants[6], numericConstants[1]));
        this.append(appendedInfoText);
        this.addCommand(this.saveCommand = new Command(saveCommandText, numericConstants[7], numericConstants[3]));
        this.addCommand(new Command(cancelCommandText, numericConstants[0], numericConstants[2]));
        this.setCommandListener(this);
        this.setItemStateListener(this);
        // For modeGroup and soundGroup, index numericConstants[3] means enabled, and commandAction
        // reads that same index back, so both places must stay aligned. Each of the three
        // optionGroup entries mirrors one boolean flag.
        this.modeGroup.setSelectedIndex(GameSettings.modeEnabled ? numericConstants[3] : numericConstants[2], numericConstants[2] != 0);
        this.soundGroup.setSelectedIndex(GameSettings.soundEnabled ? numericConstants[3] : numericConstants[2], numericConstants[2] != 0);
        this.optionGroup.setSelectedIndex(numericConstants[3], GameSettings.option0Enabled);
        this.optionGroup.setSelectedIndex(numericConstants[2], GameSettings.option1Enabled);
        this.optionGroup.setSelectedIndex(numericConstants[1], GameSettings.option2Enabled);
    }

    // the last two bytes hold a checksum of the decoded text; a mismatch yields ""
    private static String decodeText(final byte[] array) {
        if (SettingsForm3.guardFlag != SettingsForm3.guardFlag) {
            return null;
        }
        // Everything before the two trailer bytes is payload, and n is its length.
        final int n = array.length - 2;
        final byte[] array2 = new byte[n];
        final byte[] array3 = {};
        for (int i = 0; i < n; ++i) {
            array2[i] = (byte)((((array[i] & 0xFF) ^ (i * 13 & 0xFF)) ^ (array3[i * 7 + 3 & 0xF] & 0xFF)) - (array3[i & 0xF] & 0xFF) & 0xFF);
        }
        // Rolling hash n2 = n2*31 + byte, kept to 16 bits. For payload bytes 65 then 66 it gives
        // 65, then 65*31+66 = 2081 (0x0821), so the trailer must be 0x08, 0x21.
        int n2 = 0;
        for (int j = 0; j < n; ++j) {
            n2 = (n2 * 31 + (array2[j] & 0xFF) & 0xFFFF);
        }
        final int n3 = (array[n] & 0xFF) << 8 | (array[n + 1] & 0xFF);
        if (n2 != n3) {
            return "";
        }
        // The checksum matched, so the payload is read as UTF-8; an encoding failure also yields
        // an empty string instead of propagating.
        try {
            return new String(array2, 0, n, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }

    public final void itemStateChanged(final Item item) {
        if (SettingsForm3.guardFlag == SettingsForm3.guardFlag) {
            // Only mode changes matter here; the other items are edited in place and read back
            // when the user saves.
            if (item == this.modeGroup) {
                if (this.modeGroup.isSelected(numericConstants[2])) {
                    // Each item is inserted only when absent, because an Item can belong to only
                    // one Form at a time and a repeated selection event would otherwise insert it
                    // twice. Positions are taken from modeGroup's current index, so the pair
                    // reappears beside it.
                    if (this.indexOf(this.volumeField) == numericConstants[8]) {
                        this.insert(this.indexOf(this.modeGroup) + numericConstants[2], this.volumeField);
                    }
                    if (this.indexOf(this.soundGroup) == numericConstants[8]) {
                        this.insert(this.indexOf(this.modeGroup) + numericConstants[1], this.soundGroup);
                    }
                }
                else {
                    int indexOf;
                    // Each index is looked up again before its delete, since removing an item
                    // shifts the indexes of the items after it.
                    if ((indexOf = this.indexOf(this.soundGroup)) != numericConstants[8]) {
                        this.delete(indexOf);
                    }
                    if ((indexOf = this.indexOf(this.volumeField)) != numericConstants[8]) {
                        this.delete(indexOf);
                    }
                }
            }
        }
    }

    private int indexOf(final Item item) {
        if (SettingsForm3.guardFlag != SettingsForm3.guardFlag) {
            return 0;
        }
        // Linear scan by reference over the form's items; numericConstants[8] is the not-found
        // marker that itemStateChanged compares against.
        for (int i = numericConstants[3]; i < this.size(); ++i) {
            if (this.get(i) == item) {
                return i;
            }
        }
        return numericConstants[8];
    }

    // each constant is packed big-endian into four chars of numberData
    private static void initNumbers() {
        if (SettingsForm3.guardFlag != SettingsForm3.guardFlag) {
            return;
        }
        final String numberData = SettingsForm3.numberData;
        // Any chars past the last complete group of four are ignored.
        final int count = numberData.length() / 4;
        SettingsForm3.numericConstants = new int[count];
        for (int i = 0; i < count; ++i) {
            // Each char is expected to hold at most eight bits, so the four shifted values do not
            // overlap; for example chars 0, 0, 1, 44 give 1<<8 | 44 = 300.
            SettingsForm3.numericConstants[i] = (numberData.charAt(i * 4) << 24 | numberData.charAt(i * 4 + 1) << 16 | numberData.charAt(i * 4 + 2) << 8 | numberData.charAt(i * 4 + 3));
        }
    }

    private static void initStrings() {
        if (SettingsForm3.guardFlag != SettingsForm3.guardFlag) {
            return;
        }
        // Each label is decoded once during class initialization and kept in a static field shared
        // by all instances. numberData is decoded last and is then consumed by initNumbers.
        SettingsForm3.formTitle = decodeText(new byte[] {});
        SettingsForm3.volumeFieldLabel = decodeText(new byte[] {});
        SettingsForm3.soundGroupLabel = decodeText(new byte[] {});
        SettingsForm3.soundOption0Text = decodeText(new byte[] {});
        SettingsForm3.soundOption1Text = decodeText(new byte[] {});
        SettingsForm3.titlePrefix = decodeText(new byte[] {});
        SettingsForm3.titlePrefixFallback = decodeText(new byte[] {});
        SettingsForm3.titleMiddleText = decodeText(new byte[] {});
        SettingsForm3.titleTailText = decodeText(new byte[] {});
        SettingsForm3.titleSuffixText = decodeText(new byte[] {});
        SettingsForm3.modeGroupLabel = decodeText(new byte[] {});
        SettingsForm3.modeOption0Text = decodeText(new byte[] {});
        SettingsForm3.modeOption1Text = decodeText(new byte[] {});
        SettingsForm3.pageFieldPrefix = decodeText(new byte[] {});
        SettingsForm3.limitFieldLabel = decodeText(new byte[] {});
        SettingsForm3.rangeFieldLabel = decodeText(new byte[] {});
        SettingsForm3.optionGroupLabel = decodeText(new byte[] {});
        SettingsForm3.choiceOption0Text = decodeText(new byte[] {});
        SettingsForm3.choiceOption1Text = decodeText(new byte[] {});
        SettingsForm3.choiceOption2Label = decodeText(new byte[] {});
        SettingsForm3.headerFieldLabel = decodeText(new byte[] {});
        SettingsForm3.titleFieldLabel = decodeText(new byte[] {});
        SettingsForm3.footerFieldLabel = decodeText(new byte[] {});
        SettingsForm3.intervalFieldLabel = decodeText(new byte[] { 42, -102, 42, -2, 0, -7, 61, 71, 76, -101, 122, -86, 4, -92, 14, 38, -22, 75, Byte.MAX_VALUE, -85, 49, -67, 86, 107, -64, 20 });
        SettingsForm3.appendedInfoText = decodeText(new byte[] {});
        SettingsForm3.saveCommandText = decodeText(new byte[] {});
        SettingsForm3.cancelCommandText = decodeText(new byte[] {});
        SettingsForm3.settingsSavedMessage = decodeText(new byte[] {});
        SettingsForm3.errorAlertTitle = decodeText(new byte[] {});
        SettingsForm3.errorAlertMessage = decodeText(new byte[] {});
        SettingsForm3.numberData = decodeText(new byte[] {});
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        if (SettingsForm3.guardFlag != SettingsForm3.guardFlag) {
            return;
        }
        if (command == this.saveCommand) {
            // Numeric fields are trimmed before parsing, so surrounding spaces are accepted;
            // parsing stops at the first malformed value.
            try {
                GameSettings.volume = Integer.parseInt(this.volumeField.getString().trim());
                for (int i = numericConstants[3]; i < this.pageFields.length; ++i) {
                    GameSettings.pageValues[i] = Integer.parseInt(this.pageFields[i].getString().trim());
                }
                GameSettings.limit = Integer.parseInt(this.limitField.getString().trim());
                GameSettings.interval = Integer.parseInt(this.intervalField.getString().trim());
                GameSettings.range = Integer.parseInt(this.rangeField.getString().trim());
                GameSettings.modeEnabled = this.modeGroup.isSelected(numericConstants[3]);
                GameSettings.soundEnabled = this.soundGroup.isSelected(numericConstants[3]);
                GameSettings.option0Enabled = this.optionGroup.isSelected(numericConstants[3]);
                GameSettings.option1Enabled = this.optionGroup.isSelected(numericConstants[2]);
                GameSettings.option2Enabled = this.optionGroup.isSelected(numericConstants[1]);
                GameSettings.title = this.titleField.getString().trim();
                GameSettings.headerText = this.headerField.getString().trim();
                GameSettings.footerText = this.footerField.getString().trim();
                // Intervals below 6000 are raised to 6000 before saving; for example, an entry of
                // 2500 is stored as 6000.
                if (GameSettings.interval < 6000L) {
                    GameSettings.interval = 6000L;
                }
                GameSettings.save();
                GameState2.showMessage(settingsSavedMessage);
            }
            catch (NumberFormatException ex) {
                final Display display = Display.getDisplay(GameMidlet.instance);
                final Alert alert = new Alert(SettingsForm3.errorAlertTitle, SettingsForm3.errorAlertMessage, null, AlertType.ERROR);
                display.setCurrent(alert);
                return;
            }
        }
        // Reached after a successful save or for any command other than save, and hands the
        // display back to the game canvas.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.getInstance());
    }

    public final void show() {
        if (SettingsForm3.guardFlag != SettingsForm3.guardFlag) {
            return;
        }
        // Makes this form the current screen; the user leaves it only through commandAction.
        Display.getDisplay(GameMidlet.instance).setCurrent(this);
    }
}
