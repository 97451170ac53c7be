/*
 * A sign-in and registration screen that draws two text fields, or four in the extended form, over
 * a background. It routes key and pointer input to the focused field and turns menu choices into
 * events handled by onEvent. The static initializer fills the string fields and intConstants
 * before any instance exists, because the field initializer and the constructor both index that
 * array. release() rebuilds the soft-key commands on every call from the touch mode, the form and
 * the selected row. When an event id falls in the settings-list range, the choice is stored and
 * saveAccount sends the credentials, then persists or blanks them according to rememberMe.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Image;

final public class AccountMenu extends ActionBar implements EventListener {

   /**
    * These keys and labels are assigned only by initStrings in the static block; the RMS keys
    * among them name the records this screen reads and writes.
    */
   private static String deviceIdKey;
   private static String modeCommandLabel;
   private static String emailFieldTitle;
   private static String ignoredNamePrefix;
   private static String soundKey;
   private static String emptyListMessage;
   private static String emailFieldHint;
   private static String clientTag;
   private static String platformUrl;
   private static String loginModeKey;
   private static String firstOptionLabel;
   private static String secondOptionLabel;
   private static String registerTitle;
   private static String pageLink;
   private static String confirmTitle;
   private static String effectsKey;
   private static String exitKey;
   private static String lastChoiceKey;
   private static String savedModeKey;
   private static String savedNameKey;
   private static String savedPasswordKey;
   private static String logoPath;
   /**
    * Source text for intConstants. initStrings must set it before initConstants reads it, which is
    * why the static block calls them in that order.
    */
   private static String constantData;

   // numeric constants unpacked from constantData
   private static int[] intConstants;

   /**
    * Set by every constructor call, so getInstance returns the most recently built screen, or null
    * before the first one.
    */
   private static AccountMenu instance;
   /**
    * Loaded once in the static block from logoPath; paint checks for null before drawing it.
    */
   public  static Image logoImage;
   
   /**
    * The user and password fields are painted and ticked in both forms; the confirm and email
    * fields only while extendedMenu is true.
    */
   private TextInputField  userField;
   private TextInputField  passwordField;
   
   private TextInputField  confirmField;
   private TextInputField  emailField;
   /**
    * Left soft-key command; activate and resetForMode replace it with a fresh MenuItem on each
    * call.
    */
   private MenuItem        currentMenu;

   private MenuItem        defaultMenu;
   private MenuItem        mainMenu;
   private MenuItem        helpMenu;
   /**
    * Selects the extended form with the confirm and email rows. tick, handleInput, paint and
    * release all branch on it, and events 1002 and 10021 switch it.
    */
   private boolean         extendedMenu;
   
   /**
    * Bounce state advanced in release. The offset moves by direction times amplitude, and the
    * amplitude is cut at each rebound until it goes negative, after which that block no longer
    * runs.
    */
   private int bounceOffset;
   private int bounceDirection;
   private int bounceStep;
   private int bounceAmplitude;
   
   /**
    * Index into StringConstants.tips. tipLines holds that tip wrapped to the screen width minus
    * intConstants[28], and paint draws it only while an overlay is open.
    */
   private int tipIndex;
   private String[] tipLines;
   /**
    * targetScroll is the resting value that scrollOffset eases toward in release.
    */
   private int targetScroll;
   /**
    * Current form row. handleInput changes it from keys and taps, and release reads it to choose
    * the centre command.
    */
   private int selectedIndex;
   public  static boolean musicEnabled;
   /**
    * Shared width of all four fields, clamped in the constructor.
    */
   private int fieldWidth;
   private int scrollOffset;

   /**
    * When true, saveAccount stores the credentials in RMS; otherwise it writes blanks over them.
    * Event 2001 and the checkbox tap toggle it.
    */
   private boolean rememberMe = intConstants[1] != 0;
   
   /**
    * Running top edge during layout; each field after the first sits intConstants[22] below the
    * one before it.
    */
   private int yPosition;
   /**
    * Name typed into the input panel, kept from event 20041 until the follow-up events 200421 and
    * 200422 use it.
    */
   private String pendingText;

   /**
    * Lays out the four fields in one column, prefills the sign-in fields from SaveSlotScreen and
    * picks the soft keys. It relies on the static block having already filled intConstants and the
    * string fields.
    */
   public AccountMenu() {
      this.extendedMenu = intConstants[1] != 0;
      this.tipIndex = intConstants[6];
      this.bounceStep = intConstants[2];
      this.bounceAmplitude = intConstants[1];
      this.bounceOffset = intConstants[7];
      this.bounceDirection = intConstants[4];
      this.pendingText = "";
      // Registered early so getInstance works as soon as construction starts.
      instance = this;
      this.extendedMenu = intConstants[1] != 0;
      // currentTimeMillis is non-negative, so the remainder runs from 0 to 8. A remainder equal to
      // intConstants[8] or intConstants[9] is replaced by intConstants[10]. activate and
      // resetForMode later use this layer as the background unless displayMode selects the fixed
      // one.
      if ((MapRenderer.layerIndex = (byte)(System.currentTimeMillis() % 9L)) == intConstants[8] || MapRenderer.layerIndex == intConstants[9]) {
         MapRenderer.layerIndex = (byte)intConstants[10];
      }
      World.setActive(intConstants[4] != 0);
      World.scrollOffset = intConstants[11];
      // Screens taller than intConstants[12] use a different offset from the vertical centre as
      // the scroll target.
      if (GameState2.screenHeight > intConstants[12]) {
         this.targetScroll = GameState2.centerY - intConstants[13];
      }
      else {
         this.targetScroll = GameState2.centerY - intConstants[14];
      }
      this.scrollOffset = intConstants[0];
      // Width follows the screen but is clamped. The upper bound is applied last, so it wins if
      // the two bounds ever cross. With bounds of 100 and 200, a raw width of 80 becomes 100 and a
      // raw width of 250 becomes 200.
      this.fieldWidth = GameState2.screenWidth - intConstants[15];
      if (this.fieldWidth < intConstants[16]) {
         this.fieldWidth = intConstants[16];
      }
      if (this.fieldWidth > intConstants[17]) {
         this.fieldWidth = intConstants[17];
      }
      this.yPosition = GameState2.centerY - ActionBar.baseX - intConstants[8];
      // On screens no taller than intConstants[18], the column starts at the fixed top
      // intConstants[19] instead of being placed relative to the centre.
      if (GameState2.screenHeight <= intConstants[18]) {
         this.yPosition = intConstants[19];
      }
      // All four fields share the same left edge, width and height; only the title, top and input
      // mode differ. The user and email fields use input mode intConstants[21], and the two
      // password fields use intConstants[2].
      this.userField = new TextInputField();
      this.userField.title = StringConstants.userFieldTitle;
      this.userField.left = GameState2.centerX - intConstants[19] - intConstants[20];
      this.userField.top = this.yPosition;
      this.userField.width = this.fieldWidth;
      this.userField.height = ActionBar.baseX + intConstants[2];
      this.userField.focused = intConstants[4] != 0;
      this.userField.setInputMode(intConstants[21]);
      // Static hooks shared by every TextInputField; they are assigned here, after the first field
      // has already been created.
      TextInputField.midlet = GameMidlet.instance;
      TextInputField.canvas = GameCanvas.instance;
      this.passwordField = new TextInputField();
      this.passwordField.title = StringConstants.passwordFieldTitle;
      this.passwordField.left = GameState2.centerX - intConstants[19] - intConstants[20];
      // The compound assignment moves yPosition down and then uses the new value, so after the
      // email field yPosition holds that field's top.
      this.passwordField.top = this.yPosition += intConstants[22];
      this.passwordField.width = this.fieldWidth;
      this.passwordField.height = ActionBar.baseX + intConstants[2];
      this.passwordField.focused = intConstants[1] != 0;
      this.passwordField.setInputMode(intConstants[2]);
      this.confirmField = new TextInputField();
      this.confirmField.title = StringConstants.confirmFieldTitle;
      this.confirmField.left = GameState2.centerX - intConstants[19] - intConstants[20];
      this.confirmField.top = this.yPosition += intConstants[22];
      this.confirmField.width = this.fieldWidth;
      this.confirmField.height = ActionBar.baseX + intConstants[2];
      this.confirmField.focused = intConstants[1] != 0;
      this.confirmField.setInputMode(intConstants[2]);
      this.emailField = new TextInputField();
      this.emailField.title = AccountMenu.emailFieldTitle;
      this.emailField.left = GameState2.centerX - intConstants[19] - intConstants[20];
      this.emailField.top = this.yPosition += intConstants[22];
      this.emailField.width = this.fieldWidth;
      this.emailField.height = ActionBar.baseX + intConstants[2];
      this.emailField.focused = intConstants[1] != 0;
      this.emailField.setInputMode(intConstants[21]);
      this.rememberMe = (intConstants[4] != 0);
      // If no name was saved, both fields stay as they are. A saved name that starts with
      // ignoredNamePrefix leaves them blank. Any other saved name fills the user field, and the
      // saved code fills the password field.
      if (SaveSlotScreen.savedName != null) {
         if (SaveSlotScreen.savedName.startsWith(AccountMenu.ignoredNamePrefix)) {
            this.userField.setText("");
            this.passwordField.setText("");
         }
         else {
            this.userField.setText(SaveSlotScreen.savedName);
            this.passwordField.setText(SaveSlotScreen.savedCode);
         }
      }
      this.selectedIndex = intConstants[1];
      this.defaultMenu = new MenuItem(StringConstants.defaultLabel, this, intConstants[23], null);
      this.mainMenu = new MenuItem(StringConstants.mainLabel, this, intConstants[24], null);
      this.helpMenu = new MenuItem(StringConstants.helpLabel, this, intConstants[25], null);
      new MenuItem(StringConstants.menuLabel, this, intConstants[26], null);
      // The left command depends on the form: the basic form uses id intConstants[3] and the
      // extended form uses intConstants[5].
      if (!this.extendedMenu) {
         this.currentMenu = new MenuItem(StringConstants.menuLabel, this, intConstants[3], null);
         super.leftCommand = this.currentMenu;
      }
      else {
         this.currentMenu = new MenuItem(StringConstants.extendedMenuLabel, this, intConstants[5], null);
         super.leftCommand = this.currentMenu;
      }
      // On touch screens at least intConstants[27] wide, the centre slot stays empty and the
      // default command moves to the right slot. Otherwise the right slot gets the user field's
      // own soft keys.
      if (GameState2.touchMode && GameState2.screenWidth >= intConstants[27]) {
         super.centerCommand = null;
         super.rightCommand = this.defaultMenu;
      }
      else {
         super.centerCommand = this.defaultMenu;
         super.rightCommand = this.userField.softKeys;
      }
   }
   
   /**
    * Starts sign-in from the field contents. It picks a tip to show while waiting, then sends the
    * lowercased, trimmed name and the trimmed password together with clientTag. An empty name
    * returns with nothing sent, and an empty password moves the selection to the password row
    * instead. After sending, it stores a mode value and the credentials under the saved keys when
    * rememberMe is set; otherwise it stores another mode value and empty strings, which erases any
    * earlier save.
    */
   private void saveAccount() {
      // frameCount modulo the number of tips picks the starting tip; with 7 tips and frame 23 that
      // is tip 2.
      this.tipIndex = GameState2.frameCount % StringConstants.tips.length;
      this.tipLines = BitmapFont.tipFont.wrapLines(StringConstants.tips[this.tipIndex], GameState2.screenWidth - intConstants[28]);
      // The name is lowercased before it is sent and saved, so a remembered name always comes back
      // in lower case.
      final String userName = this.userField.getText().toLowerCase().trim();
      final String password = this.passwordField.getText().trim();
      if ((!userName.equals("") || !password.equals("")) && userName.equals("")) {
         password.equals("");
      }
      if (userName == null || password == null || userName.equals("")) {
         return;
      }
      if (password.equals("")) {
         this.selectedIndex = intConstants[4];
         this.userField.focused = (intConstants[1] != 0);
         this.passwordField.focused = (intConstants[4] != 0);
         super.rightCommand = this.passwordField.softKeys;
         return;
      }
      // The waiting UI is raised before the packet goes out; launchGameSession and event 200421
      // use the same sequence.
      GameState2.showStatus(StringConstants.statusTitle);
      GameState2.beginWait();
      GameState2.showStatus(StringConstants.loginStatus);
      PacketSender.getInstance().sendAuthStrings(userName, password, AccountMenu.clientTag);
      // The mode value intConstants[4] goes with real credentials and intConstants[2] goes with
      // blanks, so the mode record and the strings are always written together.
      if (this.rememberMe) {
         RMS.saveRMSInt(AccountMenu.savedModeKey, intConstants[4]);
         RMS.saveRMSString(AccountMenu.savedNameKey, userName);
         RMS.saveRMSString(AccountMenu.savedPasswordKey, password);
      }
      else {
         RMS.saveRMSInt(AccountMenu.savedModeKey, intConstants[2]);
         RMS.saveRMSString(AccountMenu.savedNameKey, "");
         RMS.saveRMSString(AccountMenu.savedPasswordKey, "");
      }
      // Resets the row selection once the request is on its way.
      this.selectedIndex = intConstants[1];
   }
   
   /**
    * Applies the flag at once and persists it as one of two ints under soundKey. Events 3000 and
    * 3001 pass the two flag values and then close the dialog.
    */
   private static void saveSoundSetting(final boolean enabled) {
      GameState2.soundEnabled = enabled;
      RMS.saveRMSInt(AccountMenu.soundKey, enabled ? intConstants[4] : intConstants[2]);
   }
   
   /**
    * Prepares the screen each time it is shown. It creates a device id record if none exists,
    * restores the basic form, picks the background, swaps any existing list menu for a new one and
    * clears the world's map and entities.
    */
   @Override
   public final void activate() {
      // randomDigits runs only when the key has never been stored, so the same id persists across
      // later activations.
      if (RMS.loadRMSString(AccountMenu.deviceIdKey) == null) {
         RMS.saveRMSString(AccountMenu.deviceIdKey, SaveSlotScreen.randomDigits());
      }
      this.scrollOffset = intConstants[0];
      this.extendedMenu = (intConstants[1] != 0);
      World.viewHeight = GameState2.screenHeight;
      // A displayMode equal to intConstants[2] uses the fixed background intConstants[1]; any
      // other mode uses the layer picked at random in the constructor.
      if (GameState2.displayMode == intConstants[2]) {
         GameState2.setBackground(intConstants[1]);
      }
      else {
         GameState2.setBackground(MapRenderer.layerIndex);
      }
      super.activate();
      if (World.activeMap != null) {
         World.activeMap = null;
      }
      // The list menu is replaced only when one already exists; a null listMenu stays null.
      if (GameState2.listMenu != null) {
         GameState2.listMenu = new ListMenu();
      }
      GameState2.soundEnabled = (intConstants[1] != 0);
      // The left command is rebuilt here rather than reused, so the basic-form id intConstants[3]
      // applies after every activation.
      super.leftCommand = (this.currentMenu = new MenuItem(StringConstants.menuLabel, this, intConstants[3], null));
      World.entities.removeAllElements();
   }
   
   /**
    * Sends the given name with the untrimmed password and email text, unlike saveAccount, which
    * trims its values. An empty settings list shows emptyListMessage and sends nothing. A missing
    * selectedValue defaults to entry intConstants[1]. If the server connection is down it is
    * opened first, and the login-info packet always goes out before the three-string packet.
    */
   private void launchGameSession(final String s) {
      if (SettingsStore2.values.length == 0) {
         GameState2.showMessage(AccountMenu.emptyListMessage);
         return;
      }
      if (GameMidlet.selectedValue == null || GameMidlet.selectedValue.equals("")) {
         GameMidlet.selectedValue = SettingsStore2.values[intConstants[1]];
      }
      if (!ServerConnection.getInstance().connected) {
         GameState2.connectToServer();
      }
      GameState2.showStatus(StringConstants.statusTitle);
      GameState2.beginWait();
      GameState2.showStatus(StringConstants.sessionStatus);
      PacketSender.getInstance().sendLoginInfo();
      PacketSender.getInstance().sendThreeStrings(s, this.passwordField.getText(), this.emailField.getText());
   }
   
   /**
    * Keys intConstants[2] and intConstants[40] step selectedIndex down and up. Stepping below 0
    * jumps to intConstants[21], and stepping above intConstants[21] jumps to intConstants[1].
    * Focus flags change only on these keys; taps change only selectedIndex or rememberMe.
    * Navigation keys are cleared before super.handleInput runs, and all keys are cleared again
    * afterwards.
    */
   @Override
   public final void handleInput() {
      if (GameState2.keys[intConstants[2]]) {
         this.selectedIndex -= intConstants[4];
         if (this.selectedIndex < 0) {
            this.selectedIndex = intConstants[21];
         }
      }
      else if (GameState2.keys[intConstants[40]]) {
         this.selectedIndex += intConstants[4];
         if (this.selectedIndex > intConstants[21]) {
            this.selectedIndex = intConstants[1];
         }
      }
      if (GameState2.keys[intConstants[2]] || GameState2.keys[intConstants[40]]) {
         GameState2.clearKeys();
         // Row intConstants[4] gives the password field the intConstants[4] flag, and row 0 gives
         // it to the user field. Any other row gives both sign-in fields the intConstants[1] flag,
         // and in the extended form rows intConstants[2] and intConstants[21] hand the flag to
         // confirm or email. The right command takes the soft keys of whichever field received the
         // intConstants[4] flag.
         if (this.selectedIndex == intConstants[4]) {
            this.userField.focused = (intConstants[1] != 0);
            this.passwordField.focused = (intConstants[4] != 0);
            this.confirmField.focused = (intConstants[1] != 0);
            this.emailField.focused = (intConstants[1] != 0);
            super.rightCommand = this.passwordField.softKeys;
         }
         else if (this.selectedIndex == 0) {
            this.userField.focused = (intConstants[4] != 0);
            this.passwordField.focused = (intConstants[1] != 0);
            this.confirmField.focused = (intConstants[1] != 0);
            this.emailField.focused = (intConstants[1] != 0);
            super.rightCommand = this.userField.softKeys;
         }
         else {
            this.userField.focused = (intConstants[1] != 0);
            this.passwordField.focused = (intConstants[1] != 0);
            if (this.extendedMenu) {
               if (this.selectedIndex == intConstants[2]) {
                  this.confirmField.focused = (intConstants[4] != 0);
                  this.emailField.focused = (intConstants[1] != 0);
                  super.rightCommand = this.confirmField.softKeys;
               }
               else if (this.selectedIndex == intConstants[21]) {
                  this.emailField.focused = (intConstants[4] != 0);
                  this.confirmField.focused = (intConstants[1] != 0);
                  super.rightCommand = this.emailField.softKeys;
               }
            }
         }
      }
      // Hit tests run in field order, and the first rectangle containing the pointer decides the
      // branch.
      if (GameState2.pointerDown) {
         if (GameState2.isPointerIn(this.userField.left, this.userField.top, this.userField.width, this.userField.height)) {
            this.selectedIndex = intConstants[1];
         }
         else if (GameState2.isPointerIn(this.passwordField.left, this.passwordField.top, this.passwordField.width, this.passwordField.height)) {
            this.selectedIndex = intConstants[4];
         }
         else {
            if (this.extendedMenu) {
               if (GameState2.isPointerIn(this.confirmField.left, this.confirmField.top, this.confirmField.width, this.confirmField.height)) {
                  this.selectedIndex = intConstants[2];
               }
               else if (GameState2.isPointerIn(this.emailField.left, this.emailField.top, this.emailField.width, this.emailField.height)) {
                  this.selectedIndex = intConstants[21];
               }
            }
            else if (GameState2.isPointerIn(this.userField.left - intConstants[19], GameState2.centerY + intConstants[28], intConstants[13], intConstants[19])) {
               // tapping the checkbox area toggles the remember flag
               this.rememberMe = !this.rememberMe ? ((intConstants[4] & 1) != 0) : ((intConstants[1] & 1) != 0);
            }
            // Every tap outside the user and password rectangles ends with selectedIndex set to
            // intConstants[2], whatever the branches above assigned.
            this.selectedIndex = intConstants[2];
         }
      }
      super.handleInput();
      GameState2.clearKeys();
   }
   
   /**
    * Delivers the key to the first focused field in the order user, password, confirm, email, so
    * at most one field handles it. Confirm and email are considered only in the extended form, and
    * the base tick runs whether or not a field took the key.
    */
   @Override
   public final void tick(final int key) {
      if (this.userField.focused) {
         this.userField.handleKey(key);
      }
      else if (this.passwordField.focused) {
         this.passwordField.handleKey(key);
      }
      else if (this.extendedMenu && this.confirmField.focused) {
         this.confirmField.handleKey(key);
      }
      else if (this.extendedMenu && this.emailField.focused) {
         this.emailField.handleKey(key);
      }
      super.tick(key);
   }
   
   /**
    * Dispatches menu and dialog ids. Cases that return end here. Cases that break, which are 4001,
    * the failing and final paths of 2002, and unknown ids, go on to the settings-list range check
    * below the switch.
    */
   @Override
   public final void onEvent(final int event, final Object o) {
      switch (event) {
         // Returns to the basic form with the user row flagged and currentMenu restored as the
         // left command.
         case 10021: {
            this.extendedMenu = (intConstants[1] != 0);
            this.confirmField.focused = (intConstants[1] != 0);
            this.passwordField.focused = (intConstants[1] != 0);
            this.userField.focused = (intConstants[4] != 0);
            super.rightCommand = this.userField.softKeys;
            super.leftCommand = this.currentMenu;
            return;
         }
         case 2001: {
            // Toggles rememberMe between the two constant flags.
            if (this.rememberMe) {
               this.rememberMe = (intConstants[1] != 0);
               return;
            }
            this.rememberMe = (intConstants[4] != 0);
            return;
         }
         case 4000: {
            this.launchGameSession(this.userField.getText());
            return;
         }
         case 2003: {
            GameMidlet.openLink(AccountMenu.pageLink);
            return;
         }
         case 1005: {
            GameState2.showConfirm(StringConstants.leaveQuestion, new MenuItem(AccountMenu.firstOptionLabel, this, intConstants[46], null), new MenuItem(AccountMenu.secondOptionLabel, this, intConstants[47], null));
            return;
         }
         // Builds the options list fresh on each call. The login-mode item appears only outside
         // touch mode, and its label follows the stored loginModeKey value: intConstants[4] gives
         // the "on" label. The screen item appears only while this screen is current.
         case 1004: {
            final SyncVector vector = new SyncVector();
            final int rmsInt = RMS.loadRMSInt(AccountMenu.loginModeKey);
            if (!GameState2.touchMode) {
               if (rmsInt == intConstants[4]) {
                  vector.addElement(new MenuItem(StringConstants.loginModeOnLabel, this, intConstants[42], null));
               }
               else {
                  vector.addElement(new MenuItem(StringConstants.loginModeOffLabel, this, intConstants[43], null));
               }
            }
            vector.addElement(new MenuItem(StringConstants.commonItemLabel, this, intConstants[44], null));
            if (GameState2.currentScreen == this) {
               vector.addElement(new MenuItem(StringConstants.screenItemLabel, this, intConstants[45], null));
            }
            GameState2.listMenu.setItems(vector);
            return;
         }
         // The cancel option goes to GameState2.getHandler() rather than to this screen.
         case 1006: {
            GameState2.showConfirm(StringConstants.closeQuestion, new MenuItem(StringConstants.acceptLabel, this, intConstants[48], null), new MenuItem(StringConstants.cancelLabel, GameState2.getHandler(), intConstants[49], null));
            return;
         }
         // Switches to the extended form with the user row flagged. The left command becomes a new
         // item with id intConstants[41], and event 10021 later restores currentMenu.
         case 1002: {
            this.extendedMenu = (intConstants[4] != 0);
            this.confirmField.focused = (intConstants[1] != 0);
            this.emailField.focused = (intConstants[1] != 0);
            this.passwordField.focused = (intConstants[1] != 0);
            this.userField.focused = (intConstants[4] != 0);
            super.rightCommand = this.userField.softKeys;
            super.leftCommand = new MenuItem(StringConstants.extendedMenuLabel, this, intConstants[41], null);
            return;
         }
         case 1003: {
            // A failed platformRequest only prints its stack trace; the screen stays as it is.
            try {
               GameMidlet.instance.platformRequest(AccountMenu.platformUrl);
            }
            catch (ConnectionNotFoundException ex) {
               ex.printStackTrace();
            }
            return;
         }
         case 1009: {
            // Clears the RMS store; activate writes a new device id the next time it finds none.
            RMS.clearRMS();
            return;
         }
         case 2005: {
            GameState2.showConfirm(AccountMenu.confirmTitle, new MenuItem(StringConstants.defaultLabel, this, intConstants[53], null), new MenuItem(StringConstants.cancelLabel, GameState2.instance, intConstants[49], null));
            return;
         }
         case 3000: {
            saveSoundSetting(intConstants[1] != 0);
            GameState2.closeDialog();
            return;
         }
         case 3001: {
            saveSoundSetting(intConstants[4] != 0);
            GameState2.closeDialog();
            return;
         }
         case 2004: {
            // Opens the text-entry panel; its confirm item carries id intConstants[52].
            GameState2.buttonPanel.setup(StringConstants.inputPrompt, new MenuItem(StringConstants.defaultLabel, this, intConstants[52], null), intConstants[1]);
            return;
         }
         case 20052: {
            GameMidlet.openLink(AccountMenu.pageLink);
            return;
         }
         case 20051: {
            World.getInstance().activate();
            return;
         }
         case 4001: {
            // Unlike 4000, this case breaks, so the settings-list range check below also runs for
            // it.
            this.launchGameSession(this.userField.getText());
            break;
         }
         case 10042: {
            // The two login-mode ids store intConstants[4] or intConstants[1] under loginModeKey,
            // which is the value case 1004 reads to choose its label.
            RMS.saveRMSInt(AccountMenu.loginModeKey, intConstants[4]);
            GameState2.showNotice(StringConstants.modeChangedNotice, intConstants[54], null);
            return;
         }
         case 10041: {
            RMS.saveRMSInt(AccountMenu.loginModeKey, intConstants[1]);
            GameState2.showNotice(StringConstants.modeChangedNotice, intConstants[54], null);
            return;
         }
         case 10052: {
            // The stored value and World.effectsEnabled are changed together, so the setting takes
            // effect immediately.
            RMS.saveRMSInt(AccountMenu.effectsKey, intConstants[2]);
            World.effectsEnabled = (intConstants[1] != 0);
            return;
         }
         case 10051: {
            RMS.saveRMSInt(AccountMenu.effectsKey, intConstants[4]);
            World.effectsEnabled = (intConstants[4] != 0);
            return;
         }
         case 10061: {
            // The dialog is closed and intConstants[6] is stored under exitKey before
            // notifyDestroyed ends the midlet.
            GameState2.closeDialog();
            RMS.saveRMSInt(AccountMenu.exitKey, intConstants[6]);
            GameMidlet.instance.notifyDestroyed();
            return;
         }
         case 20041: {
            // The panel text is read before the dialog closes. An empty entry shows
            // emptyNameMessage; any other text waits in pendingText for the submit or cancel
            // answer.
            this.pendingText = GameState2.buttonPanel.button.getText().toString();
            GameState2.closeDialog();
            if (this.pendingText.equals("")) {
               GameState2.showMessage(StringConstants.emptyNameMessage);
               return;
            }
            GameState2.showConfirm(StringConstants.submitQuestion, new MenuItem(StringConstants.submitLabel, this, intConstants[55], null), new MenuItem(StringConstants.cancelLabel, this, intConstants[56], null));
            return;
         }
         case 200421: {
            // Uses the same list guard and default selection as launchGameSession but skips the
            // connection check, and sends only pendingText.
            GameState2.closeDialog();
            final String pendingText = this.pendingText;
            if (SettingsStore2.values.length == 0) {
               GameState2.showMessage(AccountMenu.emptyListMessage);
               return;
            }
            if (GameMidlet.selectedValue == null || GameMidlet.selectedValue.equals("")) {
               GameMidlet.selectedValue = SettingsStore2.values[intConstants[1]];
            }
            GameState2.showStatus(StringConstants.statusTitle);
            GameState2.beginWait();
            GameState2.showStatus(StringConstants.loginStatus);
            PacketSender.getInstance().sendSingleString(pendingText);
            return;
         }
         case 200422: {
            GameState2.showMessage(StringConstants.format(StringConstants.resultFormat, this.pendingText));
            return;
         }
         case 2000: {
            // Credentials are handed to SaveSlotScreen only when both fields are filled; the
            // save-slot screen opens either way.
            if (!this.userField.getText().equals("") && !this.passwordField.getText().equals("")) {
               SaveSlotScreen.pendingName = this.userField.getText();
               SaveSlotScreen.pendingCode = this.passwordField.getText();
            }
            GameState2.saveSlotScreen.activate();
            return;
         }
         case 2002: {
            // Checks run in order and stop at the first failure: empty name, a character rejected
            // by isInputChar, empty password, empty confirmation, a name shorter than
            // intConstants[8], and a password that differs from its confirmation.
            if (this.userField.getText().equals("")) {
               GameState2.showMessage(StringConstants.emptyNameMessage);
               break;
            }
            final char[] charArray = this.userField.getText().toCharArray();
            int index = intConstants[1];
            // Every character must pass; a name whose fourth character is rejected shows
            // invalidCharMessage and returns without reaching the later checks.
            while (index < charArray.length) {
               if (!TextInputField.isInputChar(charArray[index])) {
                  GameState2.showMessage(StringConstants.invalidCharMessage);
                  return;
               }
               ++index;
            }
            if (this.passwordField.getText().equals("")) {
               GameState2.showMessage(StringConstants.emptyPasswordMessage);
               break;
            }
            if (this.confirmField.getText().equals("")) {
               GameState2.showMessage(StringConstants.emptyConfirmMessage);
               break;
            }
            this.confirmField.getText().equals("");
            if (this.userField.getText().length() < intConstants[8]) {
               GameState2.showMessage(StringConstants.shortNameMessage);
               break;
            }
            if (!this.passwordField.getText().equals(this.confirmField.getText())) {
               GameState2.showMessage(StringConstants.mismatchMessage);
               break;
            }
            // With an email, a dialog quotes the name between the two emailNotice parts, offers
            // accept id intConstants[50] and sets activeOverlay directly. Without an email, a
            // confirm titled registerTitle offers continue id intConstants[51].
            if (!this.emailField.getText().equals("")) {
               GameState2.dialog.setContent(StringConstants.emailNotice[intConstants[1]] + " " + this.userField.getText() + ", " + StringConstants.emailNotice[intConstants[4]], new MenuItem(StringConstants.acceptLabel, this, intConstants[50], null), null, new MenuItem(StringConstants.cancelLabel, GameState2.instance, intConstants[49], null));
               GameState2.activeOverlay = GameState2.dialog;
               return;
            }
            GameState2.showConfirm(AccountMenu.registerTitle, new MenuItem(StringConstants.continueLabel, this, intConstants[51], null), new MenuItem(StringConstants.cancelLabel, GameState2.instance, intConstants[49], null));
            break;
         }
         default:
            break;
      }
      // remaining event ids select an entry of the settings list
      if (event >= intConstants[57] && event < intConstants[57] + SettingsStore2.indexes.length) {
         final int choice = SettingsStore2.indexes[event - intConstants[57]];
         // The list menu is deactivated before the sign-in request starts.
         GameState2.listMenu.active = (intConstants[1] != 0);
         GameMidlet.selectedValue = SettingsStore2.values[choice];
         GameMidlet.selectedCount = SettingsStore2.counts[choice];
         GameMidlet.selectedLevel = SettingsStore2.levels[choice];
         RMS.saveRMSInt(AccountMenu.lastChoiceKey, choice);
         this.saveAccount();
      }
   }
   
   /**
    * Draws from back to front: a filled screen, the background, then either the form or, while an
    * overlay is open, the wrapped tip. The client tag and the base class's commands come last, so
    * they sit on top.
    */
   @Override
   public final void paint(final ScaledGraphics scaledGraphics) {
      scaledGraphics.setColor(intConstants[1]);
      scaledGraphics.fillScaledRect(intConstants[1], intConstants[1], GameState2.screenWidth, GameState2.screenHeight);
      GameState2.drawBackground(scaledGraphics);
      // The logo sits intConstants[29] above the user field and moves 5 lower on screens no taller
      // than intConstants[30].
      int logoY = this.userField.top - intConstants[29];
      if (GameState2.screenHeight <= intConstants[30]) {
         logoY += 5;
      }
      if (GameState2.activeOverlay == null) {
         // The frame is taller in the extended form, intConstants[34] against intConstants[35], so
         // it surrounds all four rows.
         if (this.extendedMenu) {
            MenuRenderer.drawFrame(GameState2.centerX - intConstants[31], this.userField.top - intConstants[32], intConstants[33], intConstants[34], scaledGraphics);
         }
         else {
            MenuRenderer.drawFrame(GameState2.centerX - intConstants[31], this.userField.top - intConstants[32], intConstants[33], intConstants[35], scaledGraphics);
         }
         // The logo is skipped on screens no taller than intConstants[18] and when no image was
         // loaded.
         if (GameState2.screenHeight > intConstants[18]) {
            if (AccountMenu.logoImage != null) {
               scaledGraphics.drawScaledImage(AccountMenu.logoImage, GameState2.centerX, logoY - intConstants[2], intConstants[21]);
            }
         }
         this.userField.paint(scaledGraphics);
         this.passwordField.paint(scaledGraphics);
         if (this.extendedMenu) {
            this.confirmField.paint(scaledGraphics);
            this.emailField.paint(scaledGraphics);
         }
         // Hint text is drawn under a full-screen clip, whatever clip the field painting may have
         // set.
         scaledGraphics.setScaledClip(intConstants[1], intConstants[1], GameState2.screenWidth, GameState2.screenHeight);
         // Screens wider than intConstants[12] put placeholder titles inside empty fields,
         // highlighted when the field's focus flag is set. Narrower screens put short dim hints to
         // the left of the fields, and in the extended form they draw the confirm and email hints
         // even when those fields hold text.
         if (GameState2.screenWidth > intConstants[12]) {
            if (this.userField.getText().equals("")) {
               if (!this.userField.focused) {
                  BitmapFont.dimFont.drawText(scaledGraphics, StringConstants.userFieldTitle, this.userField.left + intConstants[8], this.userField.top + intConstants[36], intConstants[1]);
               }
               else {
                  BitmapFont.highlightFont.drawText(scaledGraphics, StringConstants.userFieldTitle, this.userField.left + intConstants[8], this.userField.top + intConstants[36], intConstants[1]);
               }
            }
            if (this.passwordField.getText().equals("")) {
               if (!this.passwordField.focused) {
                  BitmapFont.dimFont.drawText(scaledGraphics, StringConstants.passwordFieldTitle, this.passwordField.left + intConstants[8], this.passwordField.top + intConstants[36], intConstants[1]);
               }
               else {
                  BitmapFont.highlightFont.drawText(scaledGraphics, StringConstants.passwordFieldTitle, this.passwordField.left + intConstants[8], this.passwordField.top + intConstants[36], intConstants[1]);
               }
            }
            if (this.extendedMenu) {
               if (this.confirmField.getText().equals("")) {
                  if (!this.confirmField.focused) {
                     // The confirm placeholder has two pieces: confirmHint, then the password
                     // title offset by intConstants[37].
                     BitmapFont.dimFont.drawText(scaledGraphics, StringConstants.confirmHint, this.confirmField.left + intConstants[8], this.confirmField.top + intConstants[36], intConstants[1]);
                     BitmapFont.dimFont.drawText(scaledGraphics, StringConstants.passwordFieldTitle, this.confirmField.left + intConstants[37], this.confirmField.top + intConstants[36], intConstants[1]);
                  }
                  else {
                     BitmapFont.highlightFont.drawText(scaledGraphics, StringConstants.confirmHint, this.confirmField.left + intConstants[8], this.confirmField.top + intConstants[36], intConstants[1]);
                     BitmapFont.highlightFont.drawText(scaledGraphics, StringConstants.passwordFieldTitle, this.confirmField.left + intConstants[37], this.confirmField.top + intConstants[36], intConstants[1]);
                  }
               }
               if (this.emailField.getText().equals("")) {
                  if (!this.emailField.focused) {
                     // The email hint uses vertical offset intConstants[8], unlike the other
                     // hints, which use intConstants[36].
                     BitmapFont.dimFont.drawText(scaledGraphics, AccountMenu.emailFieldHint, this.emailField.left + intConstants[8], this.emailField.top + intConstants[8], intConstants[1]);
                  }
                  else {
                     BitmapFont.highlightFont.drawText(scaledGraphics, AccountMenu.emailFieldHint, this.emailField.left + intConstants[8], this.emailField.top + intConstants[8], intConstants[1]);
                  }
               }
            }
         }
         else {
            if (this.userField.getText().equals("")) {
               BitmapFont.dimFont.drawText(scaledGraphics, StringConstants.userShortHint, this.userField.left - intConstants[22], this.userField.top + intConstants[36], intConstants[1]);
            }
            if (this.passwordField.getText().equals("")) {
               BitmapFont.dimFont.drawText(scaledGraphics, StringConstants.passwordShortHint, this.passwordField.left - intConstants[22], this.passwordField.top + intConstants[36], intConstants[1]);
            }
            if (this.extendedMenu) {
               BitmapFont.dimFont.drawText(scaledGraphics, StringConstants.confirmShortHint, this.confirmField.left - intConstants[22], this.confirmField.top - intConstants[4], intConstants[1]);
               BitmapFont.dimFont.drawText(scaledGraphics, StringConstants.passwordShortHint, this.confirmField.left - intConstants[22], this.confirmField.top + intConstants[38], intConstants[1]);
               BitmapFont.dimFont.drawText(scaledGraphics, AccountMenu.emailFieldHint, this.emailField.left - intConstants[22], this.emailField.top + intConstants[8], intConstants[1]);
            }
         }
      }
      else if (this.tipLines != null) {
         // One line per wrapped tip, spaced intConstants[39] apart, aligned at screenWidth divided
         // by intConstants[2].
         for (int i = intConstants[1]; i < this.tipLines.length; ++i) {
            BitmapFont.tipFont.drawAligned(scaledGraphics, this.tipLines[i], GameState2.screenWidth / intConstants[2], this.userField.top - intConstants[32] + i * intConstants[39], intConstants[2], BitmapFont.highlightFont);
         }
      }
      // Drawn in every state, near the top-right corner.
      BitmapFont.highlightFont.drawText(scaledGraphics, AccountMenu.clientTag, GameState2.screenWidth - intConstants[8], intConstants[8], intConstants[4]);
      super.paint(scaledGraphics);
   }
   
   /**
    * Per-frame update. It scrolls the world, ticks the visible fields, eases the scroll offset,
    * rechooses the soft keys, advances the bounce and rotates the tips.
    */
   @Override
   public final void release() {
      World.scrollOffset += intConstants[4];
      // World scrolling wraps back to intConstants[11] once it passes screenWidth times
      // intConstants[21] plus intConstants[11].
      if (World.scrollOffset > GameState2.screenWidth * intConstants[21] + intConstants[11]) {
         World.scrollOffset = intConstants[11];
      }
      this.userField.tick();
      this.passwordField.tick();
      if (this.extendedMenu) {
         this.confirmField.tick();
         this.emailField.tick();
      }
      if (this.targetScroll != this.scrollOffset) {
         // Subtraction binds before >>, so the whole gap is shifted by intConstants[4]. With a
         // shift of 1, a gap of 40 closes by 20, then 10, then 5. A negative gap rounds toward
         // minus infinity, so a gap of -1 keeps moving by -1.
         this.scrollOffset += this.targetScroll - this.scrollOffset >> intConstants[4];
      }
      // In touch mode the centre slot is empty, and the right slot shows help in the extended form
      // or the default item otherwise. Outside touch mode only the centre slot changes here: help
      // in the extended form, mainMenu on row intConstants[2], and the default item on other rows.
      if (GameState2.touchMode) {
         super.centerCommand = null;
         if (this.extendedMenu) {
            super.rightCommand = this.helpMenu;
         }
         else {
            super.rightCommand = this.defaultMenu;
         }
      }
      else if (this.extendedMenu) {
         super.centerCommand = this.helpMenu;
      }
      else if (this.selectedIndex == intConstants[2]) {
         super.centerCommand = this.mainMenu;
         // The label of the shared mainMenu is reset every frame, so it follows rememberMe as soon
         // as it is toggled.
         if (this.rememberMe) {
            super.centerCommand.label = StringConstants.mainLabelRemembered;
         }
         else {
            super.centerCommand.label = StringConstants.mainLabel;
         }
      }
      else {
         super.centerCommand = this.defaultMenu;
      }
      if (this.bounceAmplitude >= 0) {
         this.bounceOffset += this.bounceDirection * this.bounceAmplitude;
         this.bounceAmplitude += this.bounceDirection * this.bounceStep;
         // The direction flips when the amplitude reaches zero and again when the offset rises
         // above zero; the second flip also cuts the amplitude by intConstants[2] steps.
         if (this.bounceAmplitude <= 0) {
            this.bounceDirection = -this.bounceDirection;
         }
         if (this.bounceOffset > 0) {
            this.bounceDirection = -this.bounceDirection;
            this.bounceAmplitude -= intConstants[2] * this.bounceStep;
         }
      }
      // rotate to the next tip periodically
      if (this.tipIndex >= 0 && GameState2.frameCount % intConstants[11] == 0) {
         this.tipIndex += intConstants[4];
         // Past the last tip, rotation wraps to intConstants[1]; a negative tipIndex stops
         // rotation altogether.
         if (this.tipIndex >= StringConstants.tips.length) {
            this.tipIndex = intConstants[1];
         }
         this.tipLines = BitmapFont.tipFont.wrapLines(StringConstants.tips[this.tipIndex], GameState2.screenWidth - intConstants[28]);
      }
   }
   
   /**
    * Performs the same preparation as activate but opens the extended form, with the left command
    * labelled modeCommandLabel and id intConstants[5]. Unlike activate, it leaves the device id
    * record and the world's entities untouched.
    */
   public final void resetForMode(final boolean mode) {
      this.extendedMenu = (intConstants[4] != 0);
      this.scrollOffset = intConstants[0];
      World.viewHeight = GameState2.screenHeight;
      if (GameState2.displayMode == intConstants[2]) {
         GameState2.setBackground(intConstants[1]);
      }
      else {
         GameState2.setBackground(MapRenderer.layerIndex);
      }
      super.activate();
      if (World.activeMap != null) {
         World.activeMap = null;
      }
      if (GameState2.listMenu != null) {
         GameState2.listMenu = new ListMenu();
      }
      GameState2.soundEnabled = (intConstants[1] != 0);
      super.leftCommand = (this.currentMenu = new MenuItem(AccountMenu.modeCommandLabel, this, intConstants[5], null));
   }
   
   @Override
   public final void onHide() {
      super.onHide();
   }
   
   public static AccountMenu getInstance() {
      return AccountMenu.instance;
   }
   
   // decodes an obfuscated string; the last two bytes hold a checksum of the result
   private static String decodeString(final byte[] array) {
      // n excludes the two trailing checksum bytes.
      final int n = array.length - 2;
      final byte[] array2 = new byte[n];
      final byte[] array3 = {};
      for (int j = 0; j < n; ++j) {
         // Each output byte depends on its position j: it is XORed with j*13 and a table entry,
         // then another table entry is subtracted, and the result is masked to 8 bits.
         array2[j] = (byte)(((array[j] & 0xFF) ^ (j * 13 & 0xFF) ^ (array3[j * 7 + 3 & 0xF] & 0xFF)) - (array3[j & 0xF] & 0xFF) & 0xFF);
      }
      int n2 = 0;
      // Rolling checksum n2 = n2*31 + byte, kept to 16 bits. For the bytes 65 and 66 it is 65,
      // then 2081, which must match the trailing bytes 0x08 and 0x21 read high byte first. Any
      // mismatch returns an empty string.
      for (int k = 0; k < n; ++k) {
         n2 = (n2 * 31 + (array2[k] & 0xFF)) & 0xFFFF;
      }
      if (n2 != ((array[n] & 0xFF) << 8 | (array[n + 1] & 0xFF))) {
         return "";
      }
      try {
         return new String(array2, 0, n, "UTF-8");
      }
      catch (Exception ex) {
         return "";
      }
   }
   
   // packs every four characters of constantData into one int
   private static void initConstants() {
      // Four chars with codes 0, 0, 1 and 44 pack to 1<<8 | 44 = 300.
      final String constantData = AccountMenu.constantData;
      // Integer division drops any trailing one to three chars that do not fill a full group.
      intConstants = new int[constantData.length() / 4];
      for (int i = 0; i < intConstants.length; ++i) {
         // Each char is shifted into one byte slot; a char above 0xFF would spill into the higher
         // slots through the OR.
         intConstants[i] = (constantData.charAt(i * 4) << 24 | constantData.charAt(i * 4 + 1) << 16 | constantData.charAt(i * 4 + 2) << 8 | constantData.charAt(i * 4 + 3));
      }
   }
   
   /**
    * Fills every string field, constantData included, through decodeString. An entry whose
    * checksum fails leaves its field as an empty string.
    */
   private static void initStrings() {
      AccountMenu.deviceIdKey        = decodeString(new byte[]{});
      AccountMenu.modeCommandLabel   = decodeString(new byte[]{});
      AccountMenu.emailFieldTitle    = decodeString(new byte[]{});
      AccountMenu.ignoredNamePrefix  = decodeString(new byte[]{});
      AccountMenu.soundKey           = decodeString(new byte[]{});
      AccountMenu.emptyListMessage   = decodeString(new byte[]{});
      AccountMenu.emailFieldHint     = decodeString(new byte[]{});
      AccountMenu.clientTag          = decodeString(new byte[]{});
      AccountMenu.platformUrl        = decodeString(new byte[]{});
      AccountMenu.loginModeKey       = decodeString(new byte[]{-90, 39, 114, -74, -127, -1, -4, -64, 30, -37, 0, -12});
      AccountMenu.firstOptionLabel   = decodeString(new byte[]{});
      AccountMenu.secondOptionLabel  = decodeString(new byte[]{});
      AccountMenu.registerTitle      = decodeString(new byte[]{});
      AccountMenu.pageLink           = decodeString(new byte[]{});
      AccountMenu.confirmTitle       = decodeString(new byte[]{});
      AccountMenu.effectsKey         = decodeString(new byte[]{});
      AccountMenu.exitKey            = decodeString(new byte[]{});
      AccountMenu.lastChoiceKey      = decodeString(new byte[]{});
      AccountMenu.savedModeKey       = decodeString(new byte[]{-97, 46, 0, -102, -122, -27, 8});
      AccountMenu.savedNameKey       = decodeString(new byte[]{});
      AccountMenu.savedPasswordKey   = decodeString(new byte[]{});
      AccountMenu.logoPath           = decodeString(new byte[]{});
      AccountMenu.constantData       = decodeString(new byte[]{-1, 87, -66, 62, 126, 93, 73, 26, -123, 70, -51, -128, -86, 68, -58, 7, -22, 70, 18, -22, -100, 78, -36, -40, -42, 118, 29, -26, 9, -47, 53, 22, 91, -13, 26, -38, -110, -15, -19, -57, -92, 27, -78, -29, -110, -92, 38, -95, 49, -26, 109, 79, -83, -18, 124, 56, 49, -42, -67, -16, -98, -12, 86, -15, -65, 78, -67, -65, 115, 46, 76, 104, 69, 57, -115, -64, -22, 38, -122, -63, 42, 64, 82, -17, 67, 14, 94, 63, -107, -74, -35, 82, 122, 84, -74, 17, -82, 118, 29, -33, -24, 126, -20, -56, -96, 102, 45, 96, 41, 100, -26, 106, 79, -74, 45, 15, -22, -31, -81, -8, -11, -17, -66, -62, 122, -76, 29, -10, 78, 22, 125, 124, 115, -98, 12, 40, -35, -58, 77, 0, 71, -60, 70, -127, -81, 42, -115, -81, -125, 51, 92, 88, 85, 7, -99, -48, -38, 82, -128, -47, 26, -74, -97, 9, 83, 62, -84, -18, 101, -90, -19, -81, -118, 36, -90, -41, -54, 102, -19, -64, 35, 110, -4, -114, -75, 86, 61, 120, -70, 116, -67, -108, -6, 86, 2, 4, -13, 94, -11, -82, -59, 6, 14, -125, -124, -124, 6, 70, 111, -15, 77, 111, -42, -64, -44, 24, 21, -61, -97, -55, 26, -44, 93, 92, 90, -10, -65, -99, -31, -2, 108, 123, 103, -122, -83, -32, -59, -94, -121, -31, 10, -12, 116, -113, 99, -36, -24, 120, 117, 72, 63, 109, -6, 49, -124, 118, -31, -106, -2, -15, 126, -76, -116, -88, 123, -90, -44, -14});
   }
   
   static {
      // Strings come first because initConstants reads constantData and the logo load reads
      // logoPath.
      initStrings();
      initConstants();
      // The image is loaded once per class load; paint copes with a null result.
      AccountMenu.logoImage = GameState2.loadImage(AccountMenu.logoPath);
   }

}
