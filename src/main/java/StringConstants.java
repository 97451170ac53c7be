// The program's texts (labels, titles, messages). The wording is hidden in the first commit's
// tables, so only the names the callers use are declared here.
public final class StringConstants {
    // the platform code sent at login (PacketSender.sendLoginInfo)
    public static int platformCode;
    public static String notEnoughUnitsMessage;
    // shown when the server connection drops, or cannot be opened
    public static String connectionLostText;
    public static String connectFailedText;
    public static String nextPrompt;
    public static String noTimeText;
    public static String monthText;
    public static String weekText;
    public static String dayText;
    public static String hourText;
    public static String minuteText;
    public static String defaultText;
    public static String appendedOptionLabel;
    public static String finalOptionLabel;
    public static String closeTabLabel;
    public static String idleLabel;
    public static String softKeyLabel;
    public static String dialogText;
    public static String newTabNotice;
    public static String[] otherTabText;
    public static String[] colorTabText;
    public static String[] combatTabText;
    public static String[] magicTabText;
    public static String acceptLabel;
    public static String accountLabel;
    public static String backLabel;
    public static String cancelLabel;
    public static String closeLabel;
    public static String closeQuestion;
    public static String commonItemLabel;
    public static String confirmCodeText;
    public static String confirmFieldTitle;
    public static String confirmHint;
    public static String confirmLabel;
    public static String confirmPrompt;
    public static String confirmQuestion;
    public static String confirmShortHint;
    public static String continueLabel;
    public static String defaultLabel;
    public static String deleteLabel;
    public static String emptyConfirmMessage;
    public static String emptyInputText;
    public static String emptyNameMessage;
    public static String emptyPasswordMessage;
    public static String extendedMenuLabel;
    public static String guestLabel;
    public static String helpLabel;
    public static String inputPrompt;
    public static String inputTitle;
    public static String inputTooShortText;
    public static String invalidAmountText;
    public static String invalidCharMessage;
    public static String invalidCodeText;
    public static String invalidQuantityText;
    public static String labelPrimary;
    public static String labelRight;
    public static String leaveQuestion;
    public static String leftCommandLabel;
    public static String loadingMessage;
    public static String loginLabel;
    public static String loginModeOffLabel;
    public static String loginModeOnLabel;
    public static String loginStatus;
    public static String mainLabel;
    public static String mainLabelRemembered;
    public static String menuLabel;
    public static String mismatchMessage;
    public static String modeChangedNotice;
    public static String nameLabel;
    public static String newAccountLabel;
    public static String noLabel;
    public static String notANumberText;
    public static String okLabel;
    public static String passwordFieldTitle;
    public static String passwordShortHint;
    public static String resultFormat;
    public static String rightCommandLabel;
    public static String saveSlotLabel;
    public static String screenItemLabel;
    public static String selectLabel;
    public static String sendLabel;
    public static String sessionStatus;
    public static String shortNameMessage;
    public static String statusTitle;
    public static String submitLabel;
    public static String submitQuestion;
    public static String textField404;
    public static String title;
    public static String userFieldTitle;
    public static String userShortHint;
    public static String valueTooSmallText;
    public static String waitingText;
    public static String warningText23;
    public static String warningText24;
    public static String warningText25;
    public static String warningText26;
    public static String warningText27;
    public static String warningText28;
    public static String yesLabel;
    public static String[] emailNotice;
    public static String[] labelPrefixes;
    public static String[] optionLabels;
    public static String[] rowLabels;
    public static String[] tips;
    public static String[] typeLabels;
    public static String[][] variantLabels;
    // the world map's two soft keys, and the legend of its quest marker
    public static String leftLabel;
    public static String rightLabel;
    public static String markerLegend;
    // the world screen's commands: the chat, the world map, the bot tasks and settings
    public static String chatLabel;
    public static String worldMapLabel;
    public static String taskMenuLabel;
    // the entries of the task list besides the tasks (World.openTaskMenu)
    public static String stopTaskLabel;
    public static String farmListLabel;
    public static String zoneSearchLabel;
    public static String nameListLabel;
    public static String repeatLabel;
    public static String npcActionLabel;
    public static String tradeSettingsLabel;
    public static String endDateLabel;
    public static String startDateLabel;
    public static String moveSpotLabel;
    public static String gameSettingsLabel;
    public static String runTimeLabel;
    public static String idFilterLabel;
    public static String npcSettingsLabel;
    public static String botSettingsLabel;
    // the task list's entries that pick the attack skill and put the current chat tab's player
    // on (or off) NameListWorker's list
    public static String attackSkillLabel;
    public static String nameListPlayerLabel;
    // the trade bot form's fields for an entry of the sale list: the item of the bag, the word
    // buyers ask for it by, and its price
    public static String saleItemLabel;
    public static String saleWordLabel;
    public static String salePriceLabel;
    // the bots' options form (SettingsScreen): the heal threshold, the supplies grade, the
    // party's leader and members, the names the auto-fight bot fights and spares, and its flags
    // (the group's title and one label for each flag)
    public static String healThresholdLabel;
    public static String suppliesGradeLabel;
    public static String partyLeaderLabel;
    public static String partyMembersLabel;
    public static String enemyNamesLabel;
    public static String sparedNamesLabel;
    public static String botFlagsLabel;
    public static String[] botFlagLabels;
    // the words CommandList puts between a line's fields, and two texts of the default title
    // of SettingsForm3
    public static String[] unitWords;
    public static String labelText;
    public static String detailText;
    // the language the texts are shown in, as chosen on the text choice screen
    public static int selectedOption;

    // Puts arg in place of the "#" in fmt.
    public static String format(String fmt, String arg) {
        return GameUtil.replaceAll(fmt, "#", arg);
    }

    // Sets the texts for the selected language. Their wording is hidden in the first commit,
    // so there are no texts to set here.
    public static void reload() {
    }
}
