import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class SettingsScreen
implements CommandListener {
    private final Form mainForm = new Form(SettingsScreen.formTitle);
    private final Command backCommand;
    private final Command saveCommand;
    private static int[] constants;
    private TextField nameField;
    private TextField primaryField;
    private TextField secondaryField;
    private TextField thirdField;
    private TextField fourthField;
    private TextField fifthField;
    private TextField sixthField;
    public static boolean firstFlag1Set;
    public static boolean firstFlag2Set;
    public static boolean firstFlag3Set;
    public static boolean firstFlag4Set;
    public static boolean firstFlag5Set;
    public static boolean firstFlag6Set;
    private final ChoiceGroup firstChoices;
    public static boolean secondFlag1Set;
    public static boolean secondFlag2Set;
    private final ChoiceGroup secondChoices;
    // the bots' options that the fields above do not hold, after them in the record: the heal
    // threshold (percent of the hit points) and the supplies grade (Entity), the party's leader
    // and its members that the daily routine waits for (GameController), the names the
    // auto-fight bot fights (TextHistory) and spares (GameController.blacklist), as
    // comma-separated texts, and the flags of botFlags()
    private final TextField healField;
    private final TextField gradeField;
    private final TextField leaderField;
    private final TextField membersField;
    private final TextField enemiesField;
    private final TextField sparedField;
    private final ChoiceGroup flagChoices;
    public static String playerName;
    public static int primaryValue;
    public static int secondaryValue;
    public static int thirdValue;
    public static int fourthValue;
    public static int fifthValue;
    public static int sixthValue;
    private static RecordStore recordStore;
    private static ByteArrayOutputStream recordBuffer;
    private static DataOutputStream recordWriter;
    private static ByteArrayInputStream recordInput;
    private static DataInputStream recordReader;
    private static String formTitle;
    private static String saveLabel;
    private static String backLabel;
    private static String nameLabel;
    private static String primaryLabel;
    private static String secondaryLabel;
    private static String thirdLabel;
    private static String fourthLabel;
    private static String numericLabel;
    private static String firstGroupLabel;
    private static String firstItem0;
    private static String firstItem1;
    private static String firstItem2;
    private static String firstItem3;
    private static String firstItem4;
    private static String firstItem5;
    private static String secondGroupLabel;
    private static String secondItem0;
    private static String secondItem1;
    private static String recordStoreName;
    private static String savedMessage;
    private static String defaultName;
    private static String constantsData;

    static {
        SettingsScreen.initStrings();
        SettingsScreen.initConstants();
        SettingsScreen.playerName = defaultName;
        SettingsScreen.firstFlag1Set = SettingsScreen.constants[4] != 0;
        SettingsScreen.firstFlag2Set = SettingsScreen.constants[4] != 0;
        SettingsScreen.firstFlag3Set = SettingsScreen.constants[4] != 0;
        SettingsScreen.firstFlag4Set = SettingsScreen.constants[4] != 0;
        SettingsScreen.firstFlag5Set = SettingsScreen.constants[4] != 0;
        SettingsScreen.firstFlag6Set = SettingsScreen.constants[4] != 0;
        SettingsScreen.secondFlag1Set = SettingsScreen.constants[4] != 0;
        SettingsScreen.secondFlag2Set = SettingsScreen.constants[4] != 0;
        SettingsScreen.primaryValue = SettingsScreen.constants[1];
        SettingsScreen.secondaryValue = SettingsScreen.constants[8];
        SettingsScreen.thirdValue = SettingsScreen.constants[9];
        SettingsScreen.fourthValue = SettingsScreen.constants[9];
        SettingsScreen.fifthValue = SettingsScreen.constants[5];
        SettingsScreen.sixthValue = SettingsScreen.constants[4];
        try {
            recordStore = RecordStore.openRecordStore(SettingsScreen.recordStoreName, SettingsScreen.constants[1] != 0);
            if (recordStore.getNumRecords() != 0) {
                recordInput = new ByteArrayInputStream(SettingsScreen.recordStore.getRecord(SettingsScreen.constants[1]));
                recordReader = new DataInputStream(recordInput);
                SettingsScreen.playerName = recordReader.readUTF();
                SettingsScreen.primaryValue = recordReader.readInt();
                SettingsScreen.secondaryValue = recordReader.readInt();
                SettingsScreen.thirdValue = recordReader.readInt();
                SettingsScreen.fourthValue = recordReader.readInt();
                SettingsScreen.fifthValue = recordReader.readInt();
                SettingsScreen.sixthValue = recordReader.readInt();
                SettingsScreen.firstFlag1Set = recordReader.readBoolean();
                SettingsScreen.firstFlag2Set = recordReader.readBoolean();
                SettingsScreen.firstFlag3Set = recordReader.readBoolean();
                SettingsScreen.firstFlag4Set = recordReader.readBoolean();
                SettingsScreen.firstFlag5Set = recordReader.readBoolean();
                SettingsScreen.firstFlag6Set = recordReader.readBoolean();
                SettingsScreen.secondFlag1Set = recordReader.readBoolean();
                SettingsScreen.secondFlag2Set = recordReader.readBoolean();
                Entity.bestScore = recordReader.readInt();
                Entity.maxCooldown = recordReader.readInt();
                SettingsScreen.setLeader(recordReader.readUTF());
                SettingsScreen.setNames(GameController.names, recordReader.readUTF());
                SettingsScreen.setNames(TextHistory.names, recordReader.readUTF());
                SettingsScreen.setNames(GameController.blacklist, recordReader.readUTF());
                boolean[] flags = SettingsScreen.botFlags();
                for (int i = 0; i < flags.length; ++i) {
                    flags[i] = recordReader.readBoolean();
                }
                SettingsScreen.setBotFlags(flags);
            }
            recordStore.closeRecordStore();
        }
        catch (Exception exception) {
        }
    }

    public SettingsScreen() {
        this.backCommand = new Command(SettingsScreen.backLabel, SettingsScreen.constants[2], SettingsScreen.constants[1]);
        this.saveCommand = new Command(SettingsScreen.saveLabel, SettingsScreen.constants[0], SettingsScreen.constants[1]);
        this.nameField = new TextField(SettingsScreen.nameLabel, playerName, SettingsScreen.constants[3], SettingsScreen.constants[4]);
        this.primaryField = new TextField(SettingsScreen.primaryLabel, Integer.toString(SettingsScreen.primaryValue), SettingsScreen.constants[2], SettingsScreen.constants[5]);
        this.secondaryField = new TextField(SettingsScreen.secondaryLabel, Integer.toString(SettingsScreen.secondaryValue), SettingsScreen.constants[2], SettingsScreen.constants[5]);
        this.thirdField = new TextField(SettingsScreen.thirdLabel, Integer.toString(SettingsScreen.thirdValue), SettingsScreen.constants[2], SettingsScreen.constants[1]);
        this.fourthField = new TextField(SettingsScreen.fourthLabel, Integer.toString(SettingsScreen.fourthValue), SettingsScreen.constants[2], SettingsScreen.constants[1]);
        this.fifthField = new TextField(SettingsScreen.numericLabel, Integer.toString(SettingsScreen.fifthValue), SettingsScreen.constants[2], SettingsScreen.constants[2]);
        this.sixthField = new TextField(SettingsScreen.numericLabel, Integer.toString(SettingsScreen.sixthValue), SettingsScreen.constants[2], SettingsScreen.constants[2]);
        String[] array = new String[SettingsScreen.constants[6]];
        array[SettingsScreen.constants[4]] = SettingsScreen.firstItem0;
        array[SettingsScreen.constants[1]] = SettingsScreen.firstItem1;
        array[SettingsScreen.constants[5]] = SettingsScreen.firstItem2;
        array[SettingsScreen.constants[2]] = SettingsScreen.firstItem3;
        array[SettingsScreen.constants[0]] = SettingsScreen.firstItem4;
        array[SettingsScreen.constants[7]] = SettingsScreen.firstItem5;
        this.firstChoices = new ChoiceGroup(SettingsScreen.firstGroupLabel, SettingsScreen.constants[5], array, null);
        String[] array2 = new String[SettingsScreen.constants[5]];
        array2[SettingsScreen.constants[4]] = SettingsScreen.secondItem0;
        array2[SettingsScreen.constants[1]] = SettingsScreen.secondItem1;
        this.secondChoices = new ChoiceGroup(SettingsScreen.secondGroupLabel, SettingsScreen.constants[5], array2, null);
        this.healField = new TextField(StringConstants.healThresholdLabel, Integer.toString(Entity.bestScore), 3, TextField.NUMERIC);
        this.gradeField = new TextField(StringConstants.suppliesGradeLabel, Integer.toString(Entity.maxCooldown), 6, TextField.NUMERIC);
        this.leaderField = new TextField(StringConstants.partyLeaderLabel, GameController.lastLoginName, 32, TextField.ANY);
        this.membersField = new TextField(StringConstants.partyMembersLabel, SettingsScreen.names(GameController.names), 256, TextField.ANY);
        this.enemiesField = new TextField(StringConstants.enemyNamesLabel, SettingsScreen.names(TextHistory.names), 256, TextField.ANY);
        this.sparedField = new TextField(StringConstants.sparedNamesLabel, SettingsScreen.names(GameController.blacklist), 256, TextField.ANY);
        this.flagChoices = new ChoiceGroup(StringConstants.botFlagsLabel, Choice.MULTIPLE, StringConstants.botFlagLabels, null);
    }

    // Called at the start (GameMidlet.startApp): the static init loads the record, and with it
    // the options that other classes hold, which the bots read without loading this class.
    public static void loadSettings() {
    }

    // The bots' flags, in the order of the form's choices and of the record: the auto-fight bot
    // picks and attacks targets, the three hunt filters, the dungeon options, no skill animation
    // and the hold-post cursor.
    private static boolean[] botFlags() {
        return new boolean[] {GameController.overlayVisible, Entity.primaryHuntFilter, Entity.secondaryHuntFilter,
                Entity.tertiaryHuntFilter, Entity.canSwim, Entity.canAttack, Entity.useLowHealthSkill,
                Entity.gameOverShown, Entity.debugMode, GameController.flagA, GameController.autoRefresh};
    }

    private static void setBotFlags(boolean[] flags) {
        GameController.overlayVisible = flags[0];
        Entity.primaryHuntFilter = flags[1];
        Entity.secondaryHuntFilter = flags[2];
        Entity.tertiaryHuntFilter = flags[3];
        Entity.canSwim = flags[4];
        Entity.canAttack = flags[5];
        Entity.useLowHealthSkill = flags[6];
        Entity.gameOverShown = flags[7];
        Entity.debugMode = flags[8];
        GameController.flagA = flags[9];
        GameController.autoRefresh = flags[10];
    }

    // The party's leader; none (null) when the text is empty, and the waits for the party do not run.
    private static void setLeader(String name) {
        GameController.lastLoginName = name.length() > 0 ? name : null;
    }

    // The list takes the names of the comma-separated text.
    private static void setNames(Vector list, String text) {
        list.removeAllElements();
        String[] names = GameController.split(text, ",");
        for (int i = 0; i < names.length; ++i) {
            if (names[i].length() > 0) {
                list.addElement(names[i]);
            }
        }
    }

    // The names of the list as a comma-separated text.
    private static String names(Vector list) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < list.size(); ++i) {
            text.append(i > 0 ? "," : "").append(list.elementAt(i));
        }
        return text.toString();
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.saveCommand) {
            try {
                int primary = Integer.parseInt(this.primaryField.getString());
                int secondary = Integer.parseInt(this.secondaryField.getString());
                int third = Integer.parseInt(this.thirdField.getString());
                int fourth = Integer.parseInt(this.fourthField.getString());
                int fifth = Integer.parseInt(this.fifthField.getString());
                int sixth = Integer.parseInt(this.sixthField.getString());
                int heal = Integer.parseInt(this.healField.getString());
                int grade = Integer.parseInt(this.gradeField.getString());
                playerName = this.nameField.getString();
                SettingsScreen.primaryValue = primary;
                SettingsScreen.secondaryValue = secondary;
                SettingsScreen.thirdValue = third;
                SettingsScreen.fourthValue = fourth;
                SettingsScreen.fifthValue = fifth;
                SettingsScreen.sixthValue = sixth;
                SettingsScreen.firstFlag1Set = this.firstChoices.isSelected(SettingsScreen.constants[4]);
                SettingsScreen.firstFlag2Set = this.firstChoices.isSelected(SettingsScreen.constants[1]);
                SettingsScreen.firstFlag3Set = this.firstChoices.isSelected(SettingsScreen.constants[5]);
                SettingsScreen.firstFlag4Set = this.firstChoices.isSelected(SettingsScreen.constants[2]);
                SettingsScreen.firstFlag5Set = this.firstChoices.isSelected(SettingsScreen.constants[0]);
                SettingsScreen.firstFlag6Set = this.firstChoices.isSelected(SettingsScreen.constants[7]);
                SettingsScreen.secondFlag1Set = this.secondChoices.isSelected(SettingsScreen.constants[4]);
                SettingsScreen.secondFlag2Set = this.secondChoices.isSelected(SettingsScreen.constants[1]);
                Entity.bestScore = heal;
                Entity.maxCooldown = grade;
                SettingsScreen.setLeader(this.leaderField.getString());
                SettingsScreen.setNames(GameController.names, this.membersField.getString());
                SettingsScreen.setNames(TextHistory.names, this.enemiesField.getString());
                SettingsScreen.setNames(GameController.blacklist, this.sparedField.getString());
                boolean[] flags = SettingsScreen.botFlags();
                this.flagChoices.getSelectedFlags(flags);
                SettingsScreen.setBotFlags(flags);
                recordBuffer = new ByteArrayOutputStream();
                recordWriter = new DataOutputStream(recordBuffer);
                try {
                    recordWriter.writeUTF(playerName);
                    recordWriter.writeInt(SettingsScreen.primaryValue);
                    recordWriter.writeInt(SettingsScreen.secondaryValue);
                    recordWriter.writeInt(SettingsScreen.thirdValue);
                    recordWriter.writeInt(SettingsScreen.fourthValue);
                    recordWriter.writeInt(SettingsScreen.fifthValue);
                    recordWriter.writeInt(SettingsScreen.sixthValue);
                    recordWriter.writeBoolean(SettingsScreen.firstFlag1Set);
                    recordWriter.writeBoolean(SettingsScreen.firstFlag2Set);
                    recordWriter.writeBoolean(SettingsScreen.firstFlag3Set);
                    recordWriter.writeBoolean(SettingsScreen.firstFlag4Set);
                    recordWriter.writeBoolean(SettingsScreen.firstFlag5Set);
                    recordWriter.writeBoolean(SettingsScreen.firstFlag6Set);
                    recordWriter.writeBoolean(SettingsScreen.secondFlag1Set);
                    recordWriter.writeBoolean(SettingsScreen.secondFlag2Set);
                    recordWriter.writeInt(Entity.bestScore);
                    recordWriter.writeInt(Entity.maxCooldown);
                    recordWriter.writeUTF(this.leaderField.getString());
                    recordWriter.writeUTF(this.membersField.getString());
                    recordWriter.writeUTF(this.enemiesField.getString());
                    recordWriter.writeUTF(this.sparedField.getString());
                    for (int i = 0; i < flags.length; ++i) {
                        recordWriter.writeBoolean(flags[i]);
                    }
                    recordWriter.flush();
                    recordWriter.close();
                    recordBuffer.flush();
                    recordStore = RecordStore.openRecordStore(SettingsScreen.recordStoreName, SettingsScreen.constants[1] != 0);
                    byte[] byArray = recordBuffer.toByteArray();
                    recordBuffer.close();
                    if (recordStore.getNumRecords() == 0) {
                        recordStore.addRecord(byArray, SettingsScreen.constants[4], byArray.length);
                    } else {
                        recordStore.setRecord(SettingsScreen.constants[1], byArray, SettingsScreen.constants[4], byArray.length);
                    }
                    recordStore.closeRecordStore();
                }
                catch (Exception exception) {
                }
                GameState2.showMessage(savedMessage);
            }
            catch (NumberFormatException numberFormatException) {
                // nothing is changed: the form stays, behind an error
                SettingsScreen.showScreen(new Alert(null, StringConstants.invalidAmountText, null, AlertType.ERROR));
                return;
            }
        }
        SettingsScreen.showScreen(GameCanvas.getInstance());
    }

    private static void showScreen(Displayable d) {
        Display display = Display.getDisplay(GameMidlet.instance);
        display.setCurrent(d);
    }

    public final void buildForm() {
        this.mainForm.append(this.nameField);
        this.mainForm.append(this.primaryField);
        this.mainForm.append(this.secondaryField);
        this.mainForm.append(this.thirdField);
        this.mainForm.append(this.fourthField);
        this.mainForm.append(this.fifthField);
        this.mainForm.append(this.sixthField);
        this.mainForm.append(this.firstChoices);
        this.mainForm.append(this.secondChoices);
        this.mainForm.append(this.healField);
        this.mainForm.append(this.gradeField);
        this.mainForm.append(this.leaderField);
        this.mainForm.append(this.membersField);
        this.mainForm.append(this.enemiesField);
        this.mainForm.append(this.sparedField);
        this.mainForm.append(this.flagChoices);
        this.mainForm.addCommand(this.saveCommand);
        this.mainForm.addCommand(this.backCommand);
        this.mainForm.setCommandListener(this);
        this.firstChoices.setSelectedIndex(SettingsScreen.constants[4], firstFlag1Set);
        this.firstChoices.setSelectedIndex(SettingsScreen.constants[1], firstFlag2Set);
        this.firstChoices.setSelectedIndex(SettingsScreen.constants[5], firstFlag3Set);
        this.firstChoices.setSelectedIndex(SettingsScreen.constants[2], firstFlag4Set);
        this.firstChoices.setSelectedIndex(SettingsScreen.constants[0], firstFlag5Set);
        this.firstChoices.setSelectedIndex(SettingsScreen.constants[7], firstFlag6Set);
        this.secondChoices.setSelectedIndex(SettingsScreen.constants[4], secondFlag1Set);
        this.secondChoices.setSelectedIndex(SettingsScreen.constants[1], secondFlag2Set);
        this.flagChoices.setSelectedFlags(SettingsScreen.botFlags());
        SettingsScreen.showScreen(this.mainForm);
    }

    /*
     * Decodes an encoded string; the last two bytes hold a checksum of the
     * decoded text, and an empty string is returned when it does not match.
     */
    private static String decodeString(byte[] encoded) {
        int length = encoded.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};
        for (int i = 0; i < length; ++i) {
            decoded[i] = (byte) ((encoded[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
        }
        int checksum = 0;
        for (int i = 0; i < length; ++i) {
            checksum = checksum * 31 + (decoded[i] & 255) & 65535;
        }
        if (checksum != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) return "";
        try {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception exception) {
            return "";
        }
    }

    private static void initStrings() {
        SettingsScreen.formTitle = SettingsScreen.decodeString(new byte[]{});
        SettingsScreen.saveLabel = SettingsScreen.decodeString(new byte[]{});
        SettingsScreen.backLabel = SettingsScreen.decodeString(new byte[]{});
        SettingsScreen.nameLabel = SettingsScreen.decodeString(new byte[]{});
        SettingsScreen.primaryLabel = SettingsScreen.decodeString(new byte[]{});
        SettingsScreen.secondaryLabel = SettingsScreen.decodeString(new byte[]{});
        SettingsScreen.thirdLabel = SettingsScreen.decodeString(new byte[]{});
        SettingsScreen.fourthLabel = SettingsScreen.decodeString(new byte[]{});
        SettingsScreen.numericLabel = SettingsScreen.decodeString(new byte[]{});
        SettingsScreen.firstGroupLabel = SettingsScreen.decodeString(new byte[]{});
        SettingsScreen.firstItem0 = SettingsScreen.decodeString(new byte[]{});
        SettingsScreen.firstItem1 = SettingsScreen.decodeString(new byte[]{});
        SettingsScreen.firstItem2 = SettingsScreen.decodeString(new byte[]{});
        SettingsScreen.firstItem3 = SettingsScreen.decodeString(new byte[]{});
        SettingsScreen.firstItem4 = SettingsScreen.decodeString(new byte[]{});
        SettingsScreen.firstItem5 = SettingsScreen.decodeString(new byte[]{});
        SettingsScreen.secondGroupLabel = SettingsScreen.decodeString(new byte[]{});
        SettingsScreen.secondItem0 = SettingsScreen.decodeString(new byte[]{});
        SettingsScreen.secondItem1 = SettingsScreen.decodeString(new byte[]{});
        SettingsScreen.recordStoreName = SettingsScreen.decodeString(new byte[]{});
        SettingsScreen.savedMessage = SettingsScreen.decodeString(new byte[]{});
        SettingsScreen.defaultName = SettingsScreen.decodeString(new byte[]{});
        SettingsScreen.constantsData = SettingsScreen.decodeString(new byte[]{});
    }

    /*
     * Unpacks the integer constants, four characters per value, most
     * significant first.
     */
    private static void initConstants() {
        String data = SettingsScreen.constantsData;
        int count = data.length() / 4;
        SettingsScreen.constants = new int[count];
        for (int index = 0; index < count; ++index) {
            SettingsScreen.constants[index] = data.charAt(index * 4) << 24 | data.charAt(index * 4 + 1) << 16 | data.charAt(index * 4 + 2) << 8
                    | data.charAt(index * 4 + 3);
        }
    }
}
