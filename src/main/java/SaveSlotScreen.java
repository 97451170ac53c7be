/**
 * SaveSlotScreen - Entry screen: login menu and save-slot list.
 */
public final class SaveSlotScreen extends ActionBar implements EventListener {
    // === State ===
    private int selectedIndex = constantTable[1];

    // Saved and pending login credentials
    public static String savedName, savedCode;
    /**
     * Credentials that are waiting to be used. The login events 1003 and 10001 move them into
     * savedName and savedCode, write them to RMS and clear them back to "". While pendingName is
     * non-empty, the four-item account menu is used even if no name has been saved.
     */
    public static String pendingName = "";
    public static String pendingCode = "";
    /**
     * These items are static and are only built when firstItem is null inside activate. Later
     * screens reuse the same objects, so their labels keep the touchMode value that applied the
     * first time they were built.
     */
    private static MenuItem firstItem = null;    // Menu items, created once
    private static MenuItem secondItem = null;
    private static MenuItem thirdItem = null;
    private static MenuItem fourthItem = null;
    /**
     * release and handleInput choose the row with the same test: row constantTable[0] when
     * savedName and pendingName are both empty, otherwise row constantTable[3]. Both then index
     * the row with selectedIndex after a bounds check.
     */
    private static MenuItem[][] menuItems = null; // Menu items per page (no saved account: 3, saved account: 4)
    /**
     * activate sets these from the screen size. paint uses them for the logo and the option rows,
     * and handleInput uses them for the touch hit rectangle, so activate must run before either.
     */
    private int menuX, menuY, menuWidth, menuHeight;

    // Countdown before the connection is started
    public boolean countdownActive = constantTable[0] != 0;
    /**
     * While this is 0, release skips the countdown tick entirely, even if countdownActive is set.
     * A non-zero value is a System.currentTimeMillis timestamp.
     */
    public long countdownDeadline = 0;         // Time the countdown started (ms); it ends 31 s later
    /**
     * A value of -1 or 0 hides the timer, because paint only draws when the value is positive.
     */
    private long remainingSeconds = -1;        // Cached for rendering

    // ===== Decoded Strings =====
    private static String selectionRmsKey, flagRmsKey, randomKeyRmsKey, noItemLabel, guestPrefix, timerPrefix, errorNoSelection;
    /**
     * guestCode and authParam are the fixed arguments for the guest authentication sends.
     * authParam is also the third argument when saved credentials are sent.
     */
    private static String guestCode, authParam;
    private static String editorTitle, editorSubtitle, editorFieldKey;
    private static String emptyFieldMessage, invalidNumberMessage, defaultNamePrefix, createdMessage, deletedMessage;
    private static String savedNameRmsKey, savedCodeRmsKey, deleteConfirmPrefix;
    /**
     * Decoded text that initConstants unpacks into constantTable, four characters per int. It must
     * be set before initConstants runs.
     */
    private static String constantsData;

    // ===== Decoded Numeric Constants =====
    private static int[] constantTable;

    // ===== Local Menu Labels =====
    private static String[] menuLabels;

    // ===== Selected save slot =====
    private static int selectedSaveIndex;

    // Static initialization
    static {
        // The order matters. initStrings produces constantsData, and initConstants needs it. Every
        // later read of constantTable, including the instance field initializers, depends on both
        // having run, which class initialization guarantees before any constructor runs.
        initStrings();
        initConstants();
        // A missing RMS entry is turned into "" below. The many savedName.equals("") checks in
        // this class rely on it never being null.
        savedName = RMS.loadRMSString(savedNameRmsKey);
        savedCode = RMS.loadRMSString(savedCodeRmsKey);
        if (savedName == null) savedName = "";
        if (savedCode == null) savedCode = "";
    }

    public SaveSlotScreen() {
        // When GameMidlet.storageMode differs from the table value, LookupTables.stateTable is
        // replaced by a new array sized from the table. The constructor then calls
        // restoreSelection, so GameMidlet's selected values match the stored slot before the first
        // activate.
        if (GameMidlet.storageMode != constantTable[1]) {
            LookupTables.stateTable = new int[constantTable[2]];
        }
        restoreSelection();
    }

    /**
     * Each call does four things in order. It rebinds centerCommand to the highlighted item of the
     * current menu row, advances and wraps World.scrollOffset, ticks the connection countdown, and
     * finally delegates to ActionBar.release.
     */
    @Override
    public void release() {
        // Rebind centerCommand to the correct item based on menu state
        if (savedName.equals("") && pendingName.equals("")) {
            // The bounds check leaves centerCommand unchanged when selectedIndex holds a value
            // outside the row, such as the placeholder activate sets in touch mode.
            if (selectedIndex >= 0 && selectedIndex < menuItems[constantTable[0]].length) {
                centerCommand = menuItems[constantTable[0]][selectedIndex]; // guest menu
            }
        } else {
            if (selectedIndex >= 0 && selectedIndex < menuItems[constantTable[3]].length) {
                centerCommand = menuItems[constantTable[3]][selectedIndex]; // login menu
            }
        }

        // Advance and wrap the background offset
        World.scrollOffset += constantTable[3];
        // Once the offset passes a table-derived multiple of the screen width plus the start
        // value, it jumps back to that start value. activate also resets it to the same start
        // value.
        if (World.scrollOffset > GameState2.screenWidth * constantTable[27] + constantTable[8]) {
            World.scrollOffset = constantTable[8];
        }

        // Tick connection countdown
        if (countdownActive && countdownDeadline > 0) {
            // Integer division truncates. Example: 10500 ms after the start gives (31000 - 10500)
            // / 1000 = 20. At 30500 ms it gives 500 / 1000 = 0, so the connection starts as soon
            // as less than one full second remains.
            remainingSeconds = (countdownDeadline + 31000L - System.currentTimeMillis()) / 1000;
            if (remainingSeconds <= 0) {
                // Countdown expired: proceed to connect
                countdownActive = constantTable[0] != 0;
                countdownDeadline = 0;
                remainingSeconds = -1;
                // All countdown fields are reset before startConnection, so later release calls
                // skip this block and the connection is started once per countdown.
                ServerConnection.getInstance().startConnection();
            }
        }

        super.release();
    }

    /**
     * Known event IDs are handled in the switch; most cases return immediately. Anything that
     * falls through (the default case, or 10001 without pending credentials) is tested against two
     * table-based ID ranges built by the list menus. The delete range is tested before the
     * slot-selection range.
     */
    @Override
    public void onEvent(int eventType, Object params) {
        switch (eventType) {
            case 1000: // Login - connect as current account
            {
                // A guest who also has a saved account name is asked to confirm. The confirm item
                // sends event constantTable[36] back to this screen, and the cancel item goes to
                // GameState2.instance. Only if no confirmation is needed and enterSelected
                // succeeds are the guest credentials sent.
                if (isGuest() && !savedName.equals("")) {
                    GameState2.showWarningTwo(StringConstants.confirmPrompt,
                            new MenuItem(StringConstants.accountLabel, this, constantTable[36], null),
                            new MenuItem(StringConstants.cancelLabel, GameState2.instance, constantTable[37], null));
                } else if (enterSelected()) {
                    PacketSender.getInstance().sendAuthStrings("-1", guestCode, authParam);
                }
            } return;
            case 1001:
            {
                // The confirmation is skipped when pending credentials exist, even for a guest
                // with a saved name. In that case the account menu opens directly.
                if (isGuest() && !savedName.equals("") && pendingName.equals("")) {
                    GameState2.showWarningTwo(StringConstants.confirmPrompt,
                            new MenuItem(StringConstants.newAccountLabel, this, constantTable[38], null),
                            new MenuItem(StringConstants.cancelLabel, GameState2.instance, constantTable[37], null));
                } else {
                    GameState2.accountMenu.activate();
                }
            } return;
            case 1002: // Show save list
            {
                // This local list hides the static menuItems field. Only the list menu receives
                // it; the screen's own menu rows are untouched.
                final SyncVector menuItems = new SyncVector();
                // Each entry's event ID is its list position plus constantTable[39]. The
                // slot-selection range check after the switch subtracts that base again. Example:
                // position 2 returns base + 2, which maps to menuIdx 2 and record
                // SettingsStore2.indexes[2].
                for (int i = constantTable[0]; i < SettingsStore2.indexes.length; i++) {
                    menuItems.addElement(new MenuItem(SettingsStore2.keys[SettingsStore2.indexes[i]], this, i + constantTable[39], null));
                }
                GameState2.listMenu.setItems(menuItems);
                // Without touch input, focus the currently selected slot
                if (!GameState2.touchMode) {
                    // With touch input the list keeps whatever focus setItems left. Only
                    // key-driven lists are moved to the stored position.
                    GameState2.listMenu.selectedIndex = selectedSaveIndex;
                }
            } return;
            case 1003: // Log in with the saved (or pending) account
            {
                // enterSelected shows an error and returns false when no slot value is selected.
                // Otherwise it makes sure a connection is started and shows the loading screen
                // before the credentials below are sent.
                if (!enterSelected()) return;
                // Promote pending credentials to saved
                if (!pendingName.equals("")) {
                    savedName = pendingName;
                    savedCode = pendingCode;
                    pendingName = "";
                    pendingCode = "";
                    RMS.saveRMSString(savedNameRmsKey, savedName);
                    RMS.saveRMSString(savedCodeRmsKey, savedCode);
                }
                // After the promotion above, savedName and savedCode hold either the promoted
                // pending pair or the previously saved pair.
                PacketSender.getInstance().sendAuthStrings(savedName, savedCode, authParam);
            } return;
            case 1005: // Enter name/code/key
            {
                // The text input field is given the midlet and canvas before the option menu is
                // set up. The submit item sends event constantTable[40] back here.
                TextInputField.midlet = GameMidlet.instance;
                TextInputField.canvas = GameCanvas.instance;
                GameState2.optionMenu.setLabels(editorTitle,
                        "", editorSubtitle);
                GameState2.optionMenu.setup(
                        editorFieldKey,
                        new MenuItem(StringConstants.cancelLabel, GameState2.instance, constantTable[37], null),
                        new MenuItem(StringConstants.submitLabel, this, constantTable[40], null),
                        constantTable[0], constantTable[0], constantTable[3]);
            } return;
            // Unlike 1003, the guest credentials are sent first, and any pending pair is promoted
            // afterwards. Without a pending name the case breaks instead of returning, so 10001 is
            // then checked against both ID ranges below.
            case 10001: // Submit credentials
            {
                if (!enterSelected()) return;
                PacketSender.getInstance().sendAuthStrings("-1", guestCode, authParam);
                // Promote pending credentials to saved
                if (!pendingName.equals("")) {
                    savedName = pendingName;
                    savedCode = pendingCode;
                    pendingName = "";
                    pendingCode = "";
                    RMS.saveRMSString(savedNameRmsKey, savedName);
                    RMS.saveRMSString(savedCodeRmsKey, savedCode);
                    return;
                }
            } break;
            case 1006: // Create new character name and number
            {
                // The three option fields are read and trimmed: a name, a code and a number. Only
                // the code is required; an empty name gets a generated default.
                String name = GameState2.optionMenu.firstOption.getText().trim();
                String pass = GameState2.optionMenu.secondOption.getText().trim();
                String lvl  = GameState2.optionMenu.thirdOption.getText().trim();
                if (pass.equals("")) {
                    GameState2.showMessage(emptyFieldMessage);
                    return;
                }
                int start;
                try {
                    // A non-numeric or empty number string makes parseInt throw. That shows
                    // invalidNumberMessage and adds nothing.
                    start = Integer.parseInt(lvl);
                } catch (Exception e) {
                    GameState2.showMessage(invalidNumberMessage);
                    return;
                }
                // Accepted numbers run from 1 up to constantTable[41], inclusive. Zero, negative
                // and larger values show the same invalid-number message.
                if (start > 0 && start <= constantTable[41]) {
                    if (name.equals("")) {
                        // The default name is the prefix followed by the current key count plus
                        // constantTable[3]. Example: with 4 stored keys the suffix is 4 plus that
                        // table entry.
                        name = defaultNamePrefix + (SettingsStore2.keys.length + constantTable[3]);
                    }
                    // The record is added and then written out with save. Only after that is the
                    // overlay closed and the confirmation shown.
                    SettingsStore2.addRecord(name, pass, start, (byte)constantTable[0]);
                    SettingsStore2.save();
                    GameState2.activeOverlay = null;
                    GameState2.showMessage(createdMessage);
                } else {
                    GameState2.showMessage(invalidNumberMessage);
                }
            } return;
            case 1007: // Save list for deletion
            {
                // The list menu's active flag is set from the table before it is filled. The
                // entries use the delete base constantTable[42] in place of the slot-selection
                // base.
                GameState2.listMenu.active = constantTable[0] != 0;
                final SyncVector menuItems = new SyncVector();
                for (int i = constantTable[0]; i < SettingsStore2.indexes.length; i++) {
                    menuItems.addElement(new MenuItem(SettingsStore2.keys[SettingsStore2.indexes[i]], this, i + constantTable[42], null));
                }
                GameState2.listMenu.setItems(menuItems);
            } return;
            case 1008: // Delete selected character
            {
                // params is the boxed record index that the delete confirmation item attached when
                // it was built in the delete-range branch below.
                SettingsStore2.removeRecord((Integer)params);
                SettingsStore2.save();
                // After removal, the stored selection becomes the first remaining record's index,
                // or the constantTable[1] value when none remain. restoreSelection then turns it
                // back into a list position.
                if (SettingsStore2.indexes.length == 0) {
                    RMS.saveRMSInt(selectionRmsKey, constantTable[1]);
                } else {
                    RMS.saveRMSInt(selectionRmsKey, SettingsStore2.indexes[constantTable[0]]);
                }
                restoreSelection();
                GameState2.activeOverlay = null;
                GameState2.showMessage(deletedMessage);
            } return;
            case 10004: // Close popup and return
            {
                GameState2.activeOverlay = null;
                GameState2.accountMenu.activate();
            } return;
            case 20100: {
                // Reads the refresh result, then closes the server connection and clears entities
                // and the overlay. It then assembles one of two status messages and shows it as an
                // error alert.
                boolean isPrimary = SettingsStore2.refreshFromServer();
                ServerConnection.getInstance().close();
                Entity.clearAll();
                GameState2.clearOverlay();
                String statusMsg;
                if (isPrimary) {
                    // The message text is assembled character by character. The array length, each
                    // position and each character code all come from constantTable.
                    char[] c = new char[constantTable[35]];
                    c[constantTable[0]]  = (char)constantTable[43];
                    c[constantTable[3]]  = (char)constantTable[44];
                    c[constantTable[4]]  = (char)constantTable[8];
                    c[constantTable[27]] = (char)constantTable[45];
                    c[constantTable[7]]  = (char)constantTable[46];
                    c[constantTable[5]]  = (char)constantTable[47];
                    c[constantTable[6]]  = (char)constantTable[48];
                    c[constantTable[49]] = (char)constantTable[50];
                    c[constantTable[32]] = (char)constantTable[51];
                    statusMsg = new String(c);
                } else {
                    char[] c = new char[constantTable[52]];
                    c[constantTable[0]]  = (char)constantTable[47];
                    c[constantTable[3]]  = (char)constantTable[53];
                    c[constantTable[4]]  = (char)constantTable[53];
                    c[constantTable[27]] = (char)constantTable[54];
                    c[constantTable[7]]  = (char)constantTable[53];
                    c[constantTable[5]]  = (char)constantTable[48];
                    c[constantTable[6]]  = (char)constantTable[55];
                    c[constantTable[49]] = (char)constantTable[55];
                    c[constantTable[32]] = (char)constantTable[48];
                    c[constantTable[35]] = (char)constantTable[56];
                    c[constantTable[16]] = (char)constantTable[57];
                    c[constantTable[58]] = (char)constantTable[59];
                    c[constantTable[34]] = (char)constantTable[48];
                    c[constantTable[60]] = (char)constantTable[61];
                    c[constantTable[62]] = (char)constantTable[63];
                    c[constantTable[64]] = (char)constantTable[65];
                    c[constantTable[66]] = (char)constantTable[67];
                    c[constantTable[2]]  = (char)constantTable[48];
                    c[constantTable[68]] = (char)constantTable[51];
                    c[constantTable[69]] = (char)constantTable[59];
                    c[constantTable[30]] = (char)constantTable[70];
                    c[constantTable[71]] = (char)constantTable[72];
                    c[constantTable[73]] = (char)constantTable[48];
                    c[constantTable[74]] = (char)constantTable[75];
                    c[constantTable[76]] = (char)constantTable[53];
                    c[constantTable[77]] = (char)constantTable[45];
                    c[constantTable[78]] = (char)constantTable[48];
                    c[constantTable[79]] = (char)constantTable[61];
                    c[constantTable[31]] = (char)constantTable[80];
                    c[constantTable[81]] = (char)constantTable[59];
                    c[constantTable[82]] = (char)constantTable[48];
                    c[constantTable[83]] = (char)constantTable[51];
                    c[constantTable[48]] = (char)constantTable[84];
                    c[constantTable[55]] = (char)constantTable[46];
                    c[constantTable[85]] = (char)constantTable[48];
                    c[constantTable[29]] = (char)constantTable[86];
                    c[constantTable[87]] = (char)constantTable[88];
                    c[constantTable[89]] = (char)constantTable[59];
                    statusMsg = new String(c);
                }
                GameState2.showErrorAlert(statusMsg, constantTable[37], null);
            } return;
            // This event is deliberately consumed with no effect, so it never reaches the range
            // checks.
            case 100041: return;
            default:
                break;
        }
        if (eventType >= constantTable[42] && eventType < constantTable[42] + SettingsStore2.indexes.length) {
            // Confirm deletion of selected character
            int idx = SettingsStore2.indexes[eventType - constantTable[42]];
            GameState2.listMenu.active = constantTable[0] != 0;
            // The prompt reads deleteConfirmPrefix, then the record's key, then "?". The delete
            // item carries the record index as params for event constantTable[90].
            GameState2.showWarningTwo(deleteConfirmPrefix + SettingsStore2.keys[idx] + "?",
                    new MenuItem(StringConstants.deleteLabel, this, constantTable[90], Integer.valueOf(idx)),
                    new MenuItem(StringConstants.cancelLabel, GameState2.instance, constantTable[37], null));
            return;
        }
        if (eventType >= constantTable[39] && eventType < constantTable[39] + SettingsStore2.indexes.length) {
            // Save slot selected from list
            int menuIdx = eventType - constantTable[39];
            int recIdx = SettingsStore2.indexes[menuIdx];
            GameState2.listMenu.active = constantTable[0] != 0;
            // selectedSaveIndex keeps the list position, while RMS stores the record index.
            // restoreSelection converts the stored record index back into a position.
            selectedSaveIndex = menuIdx;
            selectIndex(recIdx);
            RMS.saveRMSInt(selectionRmsKey, recIdx);
        }
    }

    // ===== Static Utility =====

    public static String randomDigits() {
        // The key is built by appending Integer.toString of randomRange(constantTable[0],
        // constantTable[35]), once per loop pass, with the loop bounded by constantTable[0] and
        // constantTable[34].
        String key = "";
        for (int i = constantTable[0]; i < constantTable[34]; i++) {
            key += Integer.toString(TrigUtil.randomRange(constantTable[0], constantTable[35]));
        }
        return key;
    }

    /** Restore saved selection from RMS. */
    public static void restoreSelection() {
        // With no records, only the position is reset. selectIndex is not called, so GameMidlet
        // keeps whatever selection values it already had.
        if (SettingsStore2.indexes.length == 0) {
            selectedSaveIndex = constantTable[0];
            return;
        }
        // If the stored record ID matches no entry in indexes, the selection falls back to
        // position constantTable[0].
        selectedSaveIndex = constantTable[0];
        int savedId = RMS.loadRMSInt(selectionRmsKey);
        for (int i = constantTable[0]; i < SettingsStore2.indexes.length; i++) {
            if (savedId == SettingsStore2.indexes[i]) {
                selectedSaveIndex = i;
                break;
            }
        }
        // Copies the chosen record's value, count and level into GameMidlet through selectIndex.
        selectIndex(SettingsStore2.indexes[selectedSaveIndex]);
    }

    // ===== String Decoding =====

    private static String decodeString11(byte[] encoded) {
        // The last 2 bytes hold a checksum of the decoded text
        int plen = encoded.length - 2;
        byte[] payload = new byte[plen];
        byte[] kb = {};
        for (int i = 0; i < plen; i++) {
            int k = kb[i * 7 + 3 & 15] & 0xFF ^ (i * 13 & 0xFF);
            payload[i] = (byte)((encoded[i] & 0xFF ^ k) - (kb[i & 15] & 0xFF) & 0xFF);
        }
        // Verify checksum
        int ck = 0;
        // Rolling checksum: ck = ck * 31 + byte, kept to 16 bits. Example: payload bytes 1 and 2
        // give 1, then 1 * 31 + 2 = 33.
        for (int i = 0; i < plen; i++) ck = (ck * 31 + (payload[i] & 0xFF)) & 0xFFFF;
        // The last two bytes are read big-endian. The example above needs the bytes 0x00 and 0x21.
        int stored = ((encoded[plen] & 0xFF) << 8) | (encoded[plen + 1] & 0xFF);
        // On a checksum mismatch the field gets "", and any string that fails to convert as UTF-8
        // also becomes "".
        if (ck != stored) return "";
        try {
            return new String(payload, 0, plen, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // ===== Helper Methods =====

    private static void selectIndex(int index) {
        // An index outside SettingsStore2.values leaves all three GameMidlet fields unchanged. It
        // assumes counts and levels are at least as long as values.
        if (index >= 0 && index < SettingsStore2.values.length) {
            GameMidlet.selectedValue = SettingsStore2.values[index];
            GameMidlet.selectedCount = SettingsStore2.counts[index];
            GameMidlet.selectedLevel = SettingsStore2.levels[index];
        }
    }

    /**
     * The keys read from the table indices [4] and [7] step the selection back. Only when neither
     * is pressed do [32] or [6] step it forward. Both directions wrap around the label count, and
     * pointer input can then override the result.
     */
    @Override
    public void handleInput() {
        if(!GameState2.keyStates[constantTable[4]] && !GameState2.keyStates[constantTable[7]]){

            if(GameState2.keyStates[constantTable[32]] || GameState2.keyStates[constantTable[6]]){
                selectedIndex += constantTable[3];
                if (selectedIndex > menuLabels.length - constantTable[3])
                    selectedIndex = constantTable[0];
            }
        }else{
            selectedIndex -= constantTable[3];
            if (selectedIndex < 0)
                selectedIndex = menuLabels.length - constantTable[3];
        }
        // Touch: pick the option under the pointer and trigger it
        if (GameState2.pointerDown) {
            // The hit rectangle starts a table offset below menuY, and its height reuses
            // constantTable[9], which is the same entry activate uses for the menu width. When
            // inputConsumed is set, the row is the pointer's distance below that top divided by
            // the row pitch constantTable[29]. Example: a pointer 2.5 pitches down selects row 2.
            if (GameState2.isPointerInRect(menuX + constantTable[16], menuY + constantTable[33], menuWidth - constantTable[16], constantTable[9])) {
                if (GameState2.inputConsumed)
                    selectedIndex = (GameState2.pointerY - (menuY + constantTable[33])) / constantTable[29];
                // The item is performed from the same menu row that release binds. A row outside
                // the menu performs nothing.
                if (savedName.equals("") && pendingName.equals("")) {
                    if (selectedIndex >= 0 && selectedIndex < menuItems[constantTable[0]].length)
                        menuItems[constantTable[0]][selectedIndex].perform();
                } else {
                    if (selectedIndex >= 0 && selectedIndex < menuItems[constantTable[3]].length)
                        menuItems[constantTable[3]][selectedIndex].perform();
                }
            }
        }
        // Key states are cleared after ActionBar handles input, so each press is processed in one
        // frame only.
        super.handleInput();
        GameState2.clearKeyStates();
    }

    /** Returns true if there is no saved login or the saved one is a guest account. */
    public static boolean isGuest() {
        // The ternary applies to the whole && expression. A null savedName therefore takes the
        // second table-derived result, the same as a non-guest name does.
        return savedName != null
                && (savedName.startsWith(guestPrefix)
                || savedName.equals("")) ? constantTable[3] != 0 : constantTable[0] != 0;
    }

    // ===== Encoded Strings =====

    private static void initStrings() {
        // Each label and key is decoded by decodeString11, so any field can end up as "" if its
        // checksum fails. constantsData is decoded last, and initConstants relies on it.
        selectionRmsKey = decodeString11(new byte[]{});
        flagRmsKey = decodeString11(new byte[]{});
        randomKeyRmsKey = decodeString11(new byte[]{});
        noItemLabel = decodeString11(new byte[]{});
        guestPrefix = decodeString11(new byte[]{});
        timerPrefix = decodeString11(new byte[]{});
        errorNoSelection = decodeString11(new byte[]{});
        guestCode = decodeString11(new byte[]{-15, -65, 89, 26, -82, 0, 51});
        authParam = decodeString11(new byte[]{-16, -69, 91, 0, -84, 61, -2});
        editorTitle = decodeString11(new byte[]{});
        editorSubtitle = decodeString11(new byte[]{});
        editorFieldKey = decodeString11(new byte[]{});
        emptyFieldMessage = decodeString11(new byte[]{});
        invalidNumberMessage = decodeString11(new byte[]{});
        defaultNamePrefix = decodeString11(new byte[]{});
        createdMessage = decodeString11(new byte[]{});
        deletedMessage = decodeString11(new byte[]{});
        savedNameRmsKey = decodeString11(new byte[]{});
        savedCodeRmsKey = decodeString11(new byte[]{});
        deleteConfirmPrefix = decodeString11(new byte[]{});
        constantsData = decodeString11(new byte[]{38, -115, -116, -42, 32, 6, 107, 15, -108, 82, 63, -90, 70, 12, 117, 82, -10, 93, 124, 5, 85, 23, 126, 34, 7, -93, -94, -68, -74, -36, 69, 9, -122, 45, 44, -54, -123, -25, -114, 84, 55, -13, -46, 1, 24, -20, -107, -29, 16, 76, 28, 102, -11, -23, 94, -64, -25, 3, 79, -25, -42, -68, -27, 49, 102, -51, -52, -44, 69, -121, -18, -112, 84, -119, 50, 39, 6, 86, 53, -125, 16, -33, -25, -58, 21, 105, 124, 54, 71, 99, 97, 55, 118, 28, 5, -5, -58, 109, 105, -53, 29, 39, 78, 51, -76, 88, -110, -121, -95, -23, -17, 35, -106, 48, 25, 115, -75, -9, 64, 66, -69, -61, -62, -46, 81, 3, -91, -13, -90, 0, 12, 86, -27, 9, -82, -48, -41, 126, -14, -25, -58, -104, -11, -61, 118, -7, -4, -122, -43, -113, -2, -96, -121, 116, 34, 55, 54, 64, -59, -109, 6, -90, -84, -74, -36, 72, 14, 112, -107, -79, -32, 71, 102, 21, 57, 99, -42, -85, -68, -26, 117, 42, 27, 46, 103, -125, -49, 86, -111, -3, 101, 51, 16, 69, 76, 22, -91, -20, 110, 16, 23, 67, -78, -89, -122, 111, -75, 3, -74, -31, 60, 70, -107, 44, -66, -32, -57, -125, -30, -9, -10, -123, -123, -45, 70, 60, -20, 118, -59, 114, -50, -80, -9, 93, 18, 7, 38, 30, -43, -93, 22, 76, -36, -90, 53, 72, 30, -128, -89, -3, 66, 87, 22, -53, 37, 115, 38, -104, -116, -42, 101, -80, 46, 80, 87, -28, 114, 103, 70, 80, 117, 67, -10, 75, 124, 6, 85, 74, -52, 32, 7, -93, -77, -73, -74, -36, 51, 19, -122, 45, 28, 54, -123, -25, 119, -16, 55, -13, -64, -57, -26, -20, -122, -29, 86, -37, 89, 27, -11, -73, -34, 53, -25, 3, 2, -124, -42, -68, -27, -39, 102, -51, -52, 127, 37, -121, -18, 36, -105, 83, 50, 95, 6, 76, 53, -22, 54, -99, -68, 44, 21, 87, 62, -101, 71, 99, 68, -79, -105, 28, 5, 83, -27, 109, 108, -10, -89, 39, 78, 48, 80, -77, -110, -27, 96, -19, 85, 35, -106, 31, 92, 38, -75, 37, -98, 0, 39, -81, -62, -41, -12, 57, 52, -13, -90, 13, 39, 86, -27, -38, -21, -128, 19, -50});
    }

    private static void initConstants() {
        // Each group of four characters is packed big-endian into one int. Example: the characters
        // 0, 0, 1, 2 give 258. Characters left over past a multiple of four are ignored.
        String data = constantsData;
        int count = data.length() / 4;
        constantTable = new int[count];
        for (int i = 0; i < count; i++) {
            constantTable[i] = (data.charAt(i*4) << 24) | (data.charAt(i*4+1) << 16)
                             | (data.charAt(i*4+2) << 8) | data.charAt(i*4+3);
        }
    }


    /**
     * It returns true as soon as a connection has been requested. Callers send their credentials
     * right after this call, without waiting for the connection to complete.
     */
    private boolean enterSelected() {
        if (GameMidlet.selectedValue == null || GameMidlet.selectedValue.equals("")) {
            GameState2.showMessage(errorNoSelection);
            return false;
        }
        if (!ServerConnection.getInstance().connected) {
            GameState2.connectToServer();
        }
        GameState2.showLoading();
        return true;
    }

    // ===== Rendering =====

    @Override
    public void paint(ScaledGraphics g) {
        // Background and logo
        g.setColor(constantTable[0]);
        // The whole screen is cleared to the table colour before the background and the logo are
        // drawn.
        g.fillRect(constantTable[0], constantTable[0], GameState2.screenWidth, GameState2.screenHeight);
        GameState2.paintBackground(g);
        // The logo is centred horizontally. Its centre sits a table offset below menuY.
        g.drawImage(AccountMenu.logoImage, GameState2.centerX - AccountMenu.logoImage.getWidth() / constantTable[4], menuY + constantTable[16] - AccountMenu.logoImage.getHeight() / constantTable[4], constantTable[0]);

        // Reset the list focus if it still holds the placeholder value
        if (GameState2.listMenu.selectedIndex == constantTable[1]) {
            GameState2.listMenu.selectedIndex = constantTable[0];
        }

        // Draw menu options
        int currentY = menuY + constantTable[28];

        // Each option row is drawn as a filled rectangle with a border. Rows are spaced by the
        // pitch constantTable[29], and the same pitch is used for touch hit-testing.
        for (int i = constantTable[0]; i < menuLabels.length; i++) {
            g.setColor(MenuRenderer.colorAccent);  // Slot color
            g.fillRect(menuX + constantTable[16], currentY + i * constantTable[29], menuWidth - constantTable[30], constantTable[31]);

            // Border
            MenuRenderer.drawBorder(menuX + constantTable[16], currentY + i * constantTable[29], menuWidth - constantTable[30], constantTable[31], g);

            // Highlight selected
            if (i == selectedIndex) {
                // The selected row is filled and bordered again in the hover colour, over the
                // normal row.
                g.setColor(MenuRenderer.colorAlt);  // Hover color
                g.fillRect(menuX + constantTable[16], currentY + i * constantTable[29], menuWidth - constantTable[30], constantTable[31]);
                MenuRenderer.drawBorder(menuX + constantTable[16], currentY + i * constantTable[29], menuWidth - constantTable[30], constantTable[31], g);
            }

            // Text centered in card
            if (i < menuLabels.length) {
                // Uses the guest layout when both names are empty. There, row constantTable[4]
                // appends the selected slot's key, or noItemLabel when no keys exist.
                if (savedName.equals("") && pendingName.equals("")) {
                    if (i == constantTable[4]) {
                        String slotName = SettingsStore2.keys.length == 0 ? noItemLabel : SettingsStore2.keys[SettingsStore2.indexes[selectedSaveIndex]];
                        BitmapFont.fontVariantG.drawText(g, menuLabels[i] + slotName,
                                menuX + menuWidth / constantTable[4], currentY + i * constantTable[29] + constantTable[32], constantTable[4]);
                    } else {
                        BitmapFont.fontVariantG.drawText(g, menuLabels[i],
                                menuX + menuWidth / constantTable[4], currentY + i * constantTable[29] + constantTable[32], constantTable[4]);
                    }
                } else {
                    // Row 0 shows the pending name first if there is one. Otherwise it shows the
                    // saved name, unless that name starts with guestPrefix, in which case the
                    // label stands alone.
                    if (i == 0) {
                        BitmapFont.fontVariantG.drawText(g, menuLabels[i]
                                        + (!pendingName.equals("") ? ": " + pendingName
                                            : savedName.startsWith(guestPrefix) ? ""
                                            : ": " + savedName),
                                menuX + menuWidth / constantTable[4], currentY + i * constantTable[29] + constantTable[32], constantTable[4]);
                    } else if (i == constantTable[27]) {
                        String slotName = SettingsStore2.keys.length == 0 ? noItemLabel : SettingsStore2.keys[SettingsStore2.indexes[selectedSaveIndex]];
                        BitmapFont.fontVariantG.drawText(g, menuLabels[i] + slotName,
                                menuX + menuWidth / constantTable[4], currentY + i * constantTable[29] + constantTable[32], constantTable[4]);
                    } else {
                        BitmapFont.fontVariantG.drawText(g, menuLabels[i],
                                menuX + menuWidth / constantTable[4], currentY + i * constantTable[29] + constantTable[32], constantTable[4]);
                    }
                }
            }
        }

        // Timer display
        if (remainingSeconds > 0) {
            // The timer is drawn only while remainingSeconds is positive, so it disappears when
            // release resets it to -1.
            BitmapFont.fontVariantL.drawAligned(g, timerPrefix + remainingSeconds + "",
                    constantTable[5], constantTable[5], constantTable[0], BitmapFont.fontVariantM);
        }

        // The command labels are hidden while an overlay is open, so they are not drawn over it.
        if (GameState2.activeOverlay == null) {
            MenuRenderer.drawCommands(g, leftCommand, centerCommand, rightCommand);
        }
        super.paint(g);
    }

    // ===== Lifecycle =====

    @Override
    public void activate() {
        // Sound is chosen by whether the stored RMS flag is 0. Each branch assigns a table-derived
        // boolean.
        if (RMS.loadRMSInt(flagRmsKey) == 0) { GameState2.soundEnabled = constantTable[3] != 0; }
        else { GameState2.soundEnabled = constantTable[0] != 0; }
        World.viewHeight = GameState2.screenHeight;
        if (GameState2.displayMode == constantTable[4]) {
            GameState2.loadStage(constantTable[0]);
        } else {
            GameState2.loadStage(MapRenderer.layerIndex);
        }

        super.activate();
        if(World.activeMap!=null){
            World.activeMap = null;
        }

        // currentTimeMillis is non-negative, so the layer index falls in 0 to 8. Two table-listed
        // values are then remapped to a third table value.
        MapRenderer.layerIndex = (byte)(System.currentTimeMillis() % 9);
        if(MapRenderer.layerIndex==constantTable[5] || MapRenderer.layerIndex==constantTable[6]) MapRenderer.layerIndex = (byte)constantTable[7];

        World.setActive(constantTable[3] != 0);
        World.scrollOffset = constantTable[8];

        menuWidth = constantTable[9];
        menuHeight = constantTable[10];
        // Screens of one specific width, or no taller than a limit, use the alternative menu size.
        if (GameState2.screenWidth == constantTable[11] || GameState2.screenHeight <= constantTable[12]) {
            menuWidth = constantTable[13];
            menuHeight = constantTable[14];
        }
        // The menu is centred. Example: a 240 px wide screen with a 176 px menu gives 120 - 88 =
        // 32.
        menuX = GameState2.screenWidth / constantTable[4] - menuWidth / constantTable[4];
        menuY = GameState2.screenHeight / constantTable[4] - menuHeight / constantTable[4];
        if (GameState2.screenHeight <= constantTable[15]) {
            menuY -= constantTable[16];
        }

        this.rightCommand = new MenuItem(StringConstants.rightCommandLabel, GameState2.instance, constantTable[17], null);
        this.leftCommand = new MenuItem(StringConstants.leftCommandLabel, GameState2.instance, constantTable[18], null);
        // In touch mode the constantTable[1] placeholder is kept. With keys, the highlight starts
        // at constantTable[0].
        selectedIndex = constantTable[1];
        if (!GameState2.touchMode) selectedIndex = constantTable[0];

        if (GameState2.touchMode && GameState2.screenWidth >= constantTable[19]) {
            this.rightCommand.x = GameState2.screenWidth / constantTable[4] + constantTable[20];
        }
        if (firstItem == null) {
            firstItem  = new MenuItem(GameState2.touchMode ? "" : StringConstants.selectLabel, this, constantTable[21], null);
            secondItem = new MenuItem(GameState2.touchMode ? "" : StringConstants.selectLabel, this, constantTable[22], null);
            fourthItem = new MenuItem(GameState2.touchMode ? "" : StringConstants.selectLabel, this, constantTable[23], null);
            thirdItem  = new MenuItem(GameState2.touchMode ? "" : StringConstants.selectLabel, this, constantTable[24], null);
            // Two further items are created but not kept
            new MenuItem(GameState2.touchMode ? "" : StringConstants.selectLabel, this, constantTable[25], null);
            new MenuItem(GameState2.touchMode ? "" : StringConstants.selectLabel, this, constantTable[26], null);
            // Row 0 matches the labels login, guest and save slot by position. Row 1 adds the
            // account item first, which keeps it aligned with the four-label list built below.
            menuItems = new MenuItem[][] {
                {firstItem, secondItem, fourthItem},
                {thirdItem, firstItem, secondItem, fourthItem},
            };
        }

        // This is the same condition release and handleInput use to pick the menu row, so the
        // labels and items stay the same length.
        if (savedName != null && (!savedName.equals("") || !pendingName.equals(""))) {
            menuLabels = new String[] { StringConstants.accountLabel, StringConstants.loginLabel, StringConstants.guestLabel, StringConstants.saveSlotLabel };
        } else {
            menuLabels = new String[] { StringConstants.loginLabel, StringConstants.guestLabel, StringConstants.saveSlotLabel };
        }

        restoreSelection();

        // Generate random key on first launch
        if (RMS.loadRMSString(randomKeyRmsKey) == null) {
            RMS.saveRMSString(randomKeyRmsKey, randomDigits());
        }
    }
}
