/*
 * Builds the settings screen for BotController and stores the user's edits back into its static
 * fields. The constructor reads the current idle minutes, the two name lists, the owner name, the
 * page source, the cycle delay and two on/off flags into a Form. It then lists the current session
 * lines and adds controls for one sale entry, offering each unlocked part of the player's Entity.
 * On save, commandAction parses every field, rebuilds the lists, and updates or removes the sale
 * entry. It then writes the plain settings into one record through RMS.saveRMS. Labels and the int
 * table used for sizes, constraints, indices and command types are decoded once, in a static
 * initializer.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class SettingsForm4 implements CommandListener {
    private static String formTitle;

    private static String saveCommandLabel;

    private static String backCommandLabel;

    private static String intervalLabel;

    private static String cacheListLabel;

    private static String urlLabel;

    private static String pageListLabel;

    private static String pathLabel;

    private static String delayLabel;

    private static String firstChoiceLabel;

    private static String choiceOffLabel;

    private static String choiceOnLabel;

    private static String secondChoiceLabel;

    private static String separatorText1;


    private static String separatorText3;

    private static String separatorText2;

    private static String pathSeparator;

    private static String recordKey;

    private static String savedMessage;

    private Command saveCommand;

    private Command backCommand;

    private TextField intervalField;

    private TextField cacheListField;

    private TextField urlField;

    private TextField pageListField;

    private TextField pathField;

    private TextField delayField;

    private ChoiceGroup firstChoice;

    private ChoiceGroup secondChoice;

    // an entry of the trade bot's sale list: the item of the bag (one choice for each of its
    // items, saleItems), the word buyers ask for it by, and its price
    private ChoiceGroup saleItemChoice;
    /**
     * Holds the same parts, in the same order, as the items appended to saleItemChoice. The
     * popup's selected index therefore picks the matching Building here.
     */
    private SyncVector saleItems = new SyncVector();
    private TextField saleWordField;
    private TextField salePriceField;

    /**
     * The screen is held by composition rather than by extending Form, so showForm must be used to
     * display it.
     */
    Form form;

    private static String numberTableSource;

    /**
     * The constructor reads entries 0 to 8, so the table must have at least nine. Entries 1 and 3
     * also serve as list indices and loop starts in commandAction and in the join helpers.
     */
    private static int[] numericTable;

    static {
        initStrings();
        initNumericTable();
    }

    private static int opaqueInt;

    public SettingsForm4() {
        this.form = new Form(formTitle);
        this.saveCommand = new Command(saveCommandLabel, numericTable[0], numericTable[1]);
        this.backCommand = new Command(backCommandLabel, numericTable[2], numericTable[3]);
        this.intervalField = new TextField(intervalLabel, String.valueOf(BotController.idleMinutes), numericTable[0], numericTable[4]);
        // The whitelist is shown as one semicolon-joined line. commandAction splits it on ";"
        // again when saving.
        this.cacheListField = new TextField(cacheListLabel, joinCacheList(), numericTable[5], numericTable[6]);
        this.urlField = new TextField(urlLabel, BotController.ownerName, numericTable[7], numericTable[6]);
        this.pageListField = new TextField(pageListLabel, joinPageList(), numericTable[5], numericTable[6]);
        this.pathField = new TextField(pathLabel, BotController.pageSource, numericTable[5], numericTable[6]);
        // cycleIntervalMs is shown as plain decimal text. On save it is parsed back with a lower
        // bound applied.
        this.delayField = new TextField(delayLabel, String.valueOf(BotController.cycleIntervalMs), numericTable[8], numericTable[4]);
        // Both choice groups get an array of numericTable[4] items. The off and on labels sit at
        // indices numericTable[1] and numericTable[3].
        String[] firstChoiceItems = new String[numericTable[4]];
        firstChoiceItems[numericTable[1]] = choiceOffLabel;
        firstChoiceItems[numericTable[3]] = choiceOnLabel;
        this.firstChoice = new ChoiceGroup(firstChoiceLabel, numericTable[3], firstChoiceItems, new Image[numericTable[4]]);
        String[] secondChoiceItems = new String[numericTable[4]];
        secondChoiceItems[numericTable[1]] = choiceOffLabel;
        secondChoiceItems[numericTable[3]] = choiceOnLabel;
        this.secondChoice = new ChoiceGroup(secondChoiceLabel, numericTable[3], secondChoiceItems, new Image[numericTable[4]]);
        this.form.append(this.intervalField);
        this.form.append(this.cacheListField);
        this.form.append(separatorText1);
        this.form.append(this.pageListField);
        this.form.append(separatorText3);
        this.form.append(this.urlField);
        this.form.append(this.firstChoice);
        this.form.append(this.pathField);
        this.form.append(separatorText2);
        this.form.append(this.delayField);
        this.form.append(this.secondChoice);
        // Each session line becomes a read-only string item. These items show the sale list as it
        // stood when the form was built.
        SyncVector saleLines = BotController.listSessions();
        for (int i = 0; i < saleLines.size(); i++) {
            this.form.append((String) saleLines.elementAt(i));
        }
        this.saleItemChoice = new ChoiceGroup(StringConstants.saleItemLabel, Choice.POPUP);
        Building[] bag = Entity.getInstance().allParts;
        // A null allParts array is skipped, and so are null or locked parts. An empty bag leaves
        // the popup with no items, so getSelectedIndex returns -1 there.
        for (int i = 0; bag != null && i < bag.length; i++) {
            if (bag[i] != null && !bag[i].locked) {
                this.saleItems.addElement(bag[i]);
                this.saleItemChoice.append(bag[i].type.name, null);
            }
        }
        this.saleWordField = new TextField(StringConstants.saleWordLabel, "", 32, TextField.ANY);
        // At most 9 digits, so any accepted price, up to 999,999,999, fits in an int for
        // Integer.parseInt.
        this.salePriceField = new TextField(StringConstants.salePriceLabel, "", 9, TextField.NUMERIC);
        this.form.append(this.saleItemChoice);
        this.form.append(this.saleWordField);
        this.form.append(this.salePriceField);
        this.form.addCommand(this.saveCommand);
        this.form.addCommand(this.backCommand);
        this.form.setCommandListener(this);
        // The item at numericTable[1] means true for autoCycle. commandAction reads the same index
        // back with isSelected, so the two must keep using the same index. The selected flag comes
        // from whether numericTable[3] is nonzero.
        if (BotController.autoCycle) {
            this.firstChoice.setSelectedIndex(numericTable[1], (numericTable[3] != 0));
        } else {
            this.firstChoice.setSelectedIndex(numericTable[3], (numericTable[3] != 0));
        }
        // resumeOnLoad follows the same index rule as autoCycle, using the second choice group.
        if (BotController.resumeOnLoad) {
            this.secondChoice.setSelectedIndex(numericTable[1], (numericTable[3] != 0));
        } else {
            this.secondChoice.setSelectedIndex(numericTable[3], (numericTable[3] != 0));
        }
    }

    private static void initStrings() {
        if (opaqueInt != opaqueInt)
            opaqueInt++;
        formTitle = decodeString(new byte[] {});

        saveCommandLabel = decodeString(new byte[] {});

        backCommandLabel = decodeString(new byte[] {});

        intervalLabel = decodeString(new byte[] {});

        cacheListLabel = decodeString(new byte[] {});

        urlLabel = decodeString(new byte[] {});

        pageListLabel = decodeString(new byte[] {});

        pathLabel = decodeString(new byte[] {});

        delayLabel = decodeString(new byte[] {});

        firstChoiceLabel = decodeString(new byte[] {});

        choiceOffLabel = decodeString(new byte[] {});

        choiceOnLabel = decodeString(new byte[] {});

        secondChoiceLabel = decodeString(new byte[] {});

        separatorText1 = decodeString(new byte[] {});

        separatorText3 = decodeString(new byte[] {});

        separatorText2 = decodeString(new byte[] {});

        pathSeparator = decodeString(new byte[] {});

        recordKey = decodeString(new byte[] {});

        savedMessage = decodeString(new byte[] {});

        numberTableSource = decodeString(new byte[] {});

    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte[] encoded) {
        if (opaqueInt != opaqueInt)
            opaqueInt++;
        // The two trailing bytes are the check value, and the decoded text is built from the bytes
        // before them.
        int i = encoded.length - 2;
        byte[] decoded = new byte[i];
        byte[] key = {};
        int n;
        for (n = 0; n < i; n++)
            decoded[n] = (byte)(((encoded[n] & 0xFF ^ n * 13 & 0xFF ^ key[n * 7 + 3 & 0xF] & 0xFF) - (key[n & 0xF] & 0xFF)) & 0xFF);
        n = 0;
        for (int j = 0; j < i; j++)
            n = n * 31 + (decoded[j] & 0xFF) & 0xFFFF;
        char expected = (char)((encoded[i] & 0xFF) << 8 | encoded[i + 1] & 0xFF);
        if (n != expected)
            return "";
        try {
            return new String(decoded, 0, i, "UTF-8");
        } catch (Exception exception) {
            return "";
        }
    }

    // Packs every four characters of the source string into one int.
    private static void initNumericTable() {
        if (opaqueInt != opaqueInt)
            opaqueInt++;
        String source = numberTableSource;
        // Only full groups of four characters count. A 37-character source gives 9 entries, and
        // the last character is ignored.
        int i = source.length() / 4;
        numericTable = new int[i];
        for (int index = 0; index < i; index++)
            numericTable[index] = source.charAt(index * 4) << 24 | source.charAt(index * 4 + 1) << 16 | source.charAt(index * 4 + 2) << 8 | source.charAt(index * 4 + 3);
    }

    static void show(Displayable displayable) {
        if (opaqueInt != opaqueInt)
            opaqueInt++;
        // This is shared by showForm and by the return to the game canvas, and always uses the
        // running MIDlet's display.
        Display.getDisplay(GameMidlet.instance).setCurrent(displayable);
    }

    public final void showForm() {
        if (opaqueInt != opaqueInt)
            opaqueInt++;
        show(this.form);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (opaqueInt != opaqueInt)
            opaqueInt++;
        if (command == this.saveCommand) {
            String intervalText = this.intervalField.getString().trim();
            try {
                BotController.idleMinutes = Integer.parseInt(intervalText);
            } catch (NumberFormatException numberFormatException) {
                // Text that is empty or not a number resets idleMinutes to numericTable[1] instead
                // of keeping the old value.
                BotController.idleMinutes = numericTable[1];
            }
            // The whitelist is emptied before the refill, so entries removed from the text are
            // dropped. Duplicate entries in the text are each added again.
            BotController.whitelist.removeAllElements();
            (BotController.getInstance()).pageIndex = numericTable[1];
            String cacheListText = this.cacheListField.getString().trim();
            String savedCacheList = "";
            if (cacheListText.length() > 0) {
                String[] parts = GameController.split(cacheListText, ";");
                for (int index = numericTable[1]; index < parts.length; index++) {
                    String entry = parts[index].trim();
                    if (entry.length() > 0) {
                        // The list keeps BotController.baseName of each entry, but savedCacheList
                        // keeps the text exactly as typed, so the record stores the user's own
                        // spelling.
                        BotController.whitelist.addElement(BotController.baseName(entry));
                        savedCacheList = savedCacheList + entry;
                        // The separator test uses the entry's position among all split parts, not
                        // among the kept entries. Skipped empty parts therefore still affect where
                        // ";" is written.
                        if (index < parts.length - numericTable[3])
                            savedCacheList = savedCacheList + ";";
                    }
                }
            }
            BotController.ownerName = this.urlField.getString().trim();
            BotController.ownerList.removeAllElements();
            String pageListText = this.pageListField.getString().trim();
            String savedPageList = "";
            if (pageListText.length() > 0) {
                String[] parts = GameController.split(pageListText, ";");
                for (int index = numericTable[1]; index < parts.length; index++) {
                    String entry = parts[index].trim();
                    if (entry.length() > 0) {
                        // The owner list follows the same rule as the whitelist: it holds base
                        // names, while savedPageList keeps the raw entries.
                        BotController.ownerList.addElement(BotController.baseName(entry));
                        savedPageList = savedPageList + entry;
                        if (index < parts.length - numericTable[3])
                            savedPageList = savedPageList + ";";
                    }
                }
            }
            BotController.pageSource = this.pathField.getString().trim();
            if (BotController.pageSource.length() > 0) {
                // pages is split on pathSeparator, not on ";". An empty page source sets pages to
                // null rather than an empty array.
                BotController.pages = GameController.split(BotController.pageSource, pathSeparator);
            } else {
                BotController.pages = null;
            }
            BotController.autoCycle = this.firstChoice.isSelected(numericTable[1]);
            String delayText = this.delayField.getString().trim();
            try {
                // Text that does not parse keeps the previous delay. The value is then checked
                // against the lower bound either way.
                BotController.cycleIntervalMs = Integer.parseInt(delayText);
            } catch (NumberFormatException numberFormatException) {}
            // A delay below 6000 ms is raised to it. For example, "2500" is saved as 6000, while
            // "9000" stays 9000.
            if (BotController.cycleIntervalMs < 6000L)
                BotController.cycleIntervalMs = 6000L;
            BotController.resumeOnLoad = this.secondChoice.isSelected(numericTable[1]);
            // The current time is stamped into lastPageTime on every save, whatever was changed.
            BotController.lastPageTime = System.currentTimeMillis();
            // the sale list: the word's entry is taken off, and put on again for the item picked
            // when a price is given; the list is saved in its record
            String saleWord = this.saleWordField.getString().trim();
            if (saleWord.length() > 0) {
                // Removing first means that an empty or non-numeric price, a zero price, or an
                // empty popup deletes the word's entry without adding a new one.
                BotController.sessions.remove(saleWord);
                int price = 0;
                try {
                    price = Integer.parseInt(this.salePriceField.getString().trim());
                } catch (NumberFormatException numberFormatException) {}
                int item = this.saleItemChoice.getSelectedIndex();
                // A negative price also fails this test, so the word is only removed.
                if (price > 0 && item >= 0) {
                    // The popup index maps into saleItems, since both were filled together in the
                    // constructor.
                    ItemDef def = ((Building) this.saleItems.elementAt(item)).type;
                    BotController.sessions.put(saleWord, new ItemStack(def, price, saleWord));
                }
                // The sale list is saved through saveSessions only when a word was typed. It is
                // not part of the settings record written below.
                BotController.saveSessions();
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            try {
                // Record layout, in order: int idle minutes, four UTF strings (cache list, owner
                // name, page list, page source), boolean autoCycle, long delay, and boolean
                // resumeOnLoad. Any reader must use the same order.
                dataOutputStream.writeInt(BotController.idleMinutes);
                dataOutputStream.writeUTF(savedCacheList);
                dataOutputStream.writeUTF(BotController.ownerName);
                dataOutputStream.writeUTF(savedPageList);
                dataOutputStream.writeUTF(BotController.pageSource);
                dataOutputStream.writeBoolean(BotController.autoCycle);
                dataOutputStream.writeLong(BotController.cycleIntervalMs);
                dataOutputStream.writeBoolean(BotController.resumeOnLoad);
                dataOutputStream.flush();
                byteArrayOutputStream.flush();
                // The record is stored under recordKey. If writing throws an IOException, this
                // save and the saved message are both skipped silently.
                RMS.saveRMS(recordKey, byteArrayOutputStream.toByteArray());
                GameState2.showMessage(savedMessage);
            } catch (IOException ioException) {
            } finally {
                // Both streams are closed on every path. A close failure is ignored.
                try {
                    byteArrayOutputStream.close();
                    dataOutputStream.close();
                } catch (IOException ioException) {}
            }
        }
        // This runs after every save attempt and for the back command.
        show(GameCanvas.getInstance());
    }

    private static String joinCacheList() {
        if (opaqueInt != opaqueInt)
            opaqueInt++;
        String joined = "";
        // Joins the nonempty whitelist entries with ";" to prefill the form. Empty entries are
        // skipped, and the separator depends on the entry's index in the whole list.
        for (int index = numericTable[1]; index < BotController.whitelist.size(); index++) {
            String entry = (String)BotController.whitelist.elementAt(index);
            if (entry.length() > 0) {
                joined = joined + entry;
                if (index < BotController.whitelist.size() - numericTable[3])
                    joined = joined + ";";
            }
        }
        return joined;
    }

    private static String joinPageList() {
        if (opaqueInt != opaqueInt)
            opaqueInt++;
        String joined = "";
        // This is the same join as joinCacheList, applied to ownerList for the page list field.
        for (int index = numericTable[1]; index < BotController.ownerList.size(); index++) {
            String entry = (String)BotController.ownerList.elementAt(index);
            if (entry.length() > 0) {
                joined = joined + entry;
                if (index < BotController.ownerList.size() - numericTable[3])
                    joined = joined + ";";
            }
        }
        return joined;
    }
}
