// Bot routine driven by text messages: picks a mode, parses the item and range lines and runs the matching routine each tick.
public final class BotRouteState extends Screen3 {

    // Decoded message texts
    private static String UNEXPECTED_STATION_LOG;
    private static String UNEXPECTED_PENDING_LOG;
    private static String MESSAGE_LOG_PREFIX;
    private static String RESET_PREFIX;
    private static String RESTART_PREFIX;
    private static String CANCEL_PREFIX;
    private static String MODE_LOG_PREFIX;
    private static String MODE_SWAP;
    private static String MODE_SWAP_SOUND;
    private static String MODE_SWAP_GRID;
    private static String MODE_ALT_ROUTE;
    private static String MODE_PLAYERS;
    private static String PLAYER_MESSAGE;
    private static String MODE_ALL_FLAGS;
    private static String MODE_PLAYERS_ALT;
    private static String PLAYER_MESSAGE_ALT;
    private static String ITEM_LINE_PREFIX;
    private static String RANGE_PREFIX;
    private static String LOOKUP_LOG_PREFIX;
    private static String LOG_STAGE_SEPARATOR;
    private static String ITEM_LOG_PREFIX;
    private static String LOG_TYPE_SEPARATOR;
    private static String LOG_NAME_SEPARATOR;
    private static String LOG_RANGE_SEPARATOR;
    private static String LOG_RANGE_END_SEPARATOR;
    private static String IDLE_MARKER;
    private static String PARSE_ERROR_MESSAGE;
    private static String RANGE_PREFIX_ALT_ROUTE;
    private static String LOOKUP_LOG_PREFIX_ALT;
    private static String ALT_ROUTE_ITEM_NAME;
    private static String ITEM_LOG_PREFIX_ALT;
    private static String RANGE_PREFIX_PLAYERS;
    private static String RANGE_PREFIX_ALL_FLAGS;
    private static String PROGRESS_LOG_PREFIX;
    private static String PROGRESS_LOG_SEPARATOR;
    private static String RANGE_PREFIX_PLAYERS_ALT;
    private static String IGNORED_PREFIX;
    private static String COUNT_MARKER_ALL_FLAGS;
    private static String COUNT_ANCHOR_ALL_FLAGS;
    private static String COUNT_STATUS_ALL_FLAGS;
    private static String COUNT_STATUS_SEPARATOR;
    private static String COUNT_MARKER_PLAYERS_ALT;
    private static String COUNT_STATUS_PLAYERS_ALT;
    private static String COUNT_MARKER_PLAYERS;
    private static String COUNT_STATUS_PLAYERS;
    private static String COUNT_STATUS_SUFFIX;
    private static String COUNT_MARKER;
    private static String COUNT_LOG;
    private static String COUNT_ANCHOR;
    private static String FETCH_LOG_PREFIX;
    private static String NO_ITEM_LIST_LOG_PREFIX;
    private static String INSUFFICIENT_MESSAGE;
    private static String NO_DESTINATION_MESSAGE;
    private static String ALT_ROUTE_FETCH_LOG_PREFIX;
    private static String STORED_ITEM_LOG_PREFIX;
    private static String LOG_INDEX_SEPARATOR;
    private static String CARRIED_ITEM_LOG_PREFIX;
    private static String PENDING_ITEM_LOG_PREFIX;
    private static String STOP_MESSAGE;
    private static String MISSING_ITEM_MESSAGE_PREFIX;
    private static String EMPTY_PLAYER_MESSAGE;
    private static String RESTART_LOG;
    private static String RESTART_STATUS_PREFIX;
    private static String CANCEL_LOG;
    private static String CANCEL_STATUS_PREFIX;
    private static String START_LOG;
    private static String START_STATUS_PREFIX;
    private static String DROP_LOG_PREFIX;
    private static String EQUIP_LOG_PREFIX;
    private static String STORE_LOG_PREFIX;
    private static String STORE_LOG_SUFFIX;
    private static String INVENTORY_FULL_MESSAGE;
    private static String LOOP_LOG;
    private static String LOOP_STATUS_PREFIX;
    private static String STATUS_SWAP;
    private static String STATUS_TOTAL_SEPARATOR;
    private static String STATUS_SUFFIX;
    private static String STATUS_SWAP_SOUND;
    private static String STATUS_SWAP_GRID;
    private static String STATUS_ALT_ROUTE;
    private static String STATUS_PLAYERS;
    private static String STATUS_ALL_FLAGS;
    private static String STATUS_ALL_FLAGS_SEPARATOR;
    private static String STATUS_PLAYERS_ALT;
    private static String STATUS_PLAYERS_ALT_SEPARATOR;
    private static String STATUS_IDLE;
    private static String DONE_PREFIX_TEXT;
    private static String STOP_COMMAND_TEXT;
    private static String NUMBER_TABLE;

    // Working state variables
    private static int botState;
    private static int cycleCount;
    private static int sessionCount;
    private static int totalCount;
    private static int currentX;
    private static int targetCount;
    private static int targetX;
    private static int targetY;
    private long lastMoveTime;

    private static boolean retryFlag;

    // Routine flags
    private static boolean signalIdle;
    private static boolean signalBlocked;
    private static boolean signalStop;

    // Command matching strings
    private static String exactCommand;
    private static String prefixCommand;

    private static ItemDef farmItem;
    private static ItemDef altRouteStep;
    private static Building stationTarget;
    private static Building pendingItem;

    private static int[] numbers;

    static {
        initStrings();
        initNumbers();

        currentX = numbers[1];
        targetCount = numbers[1];
        botState = numbers[0];
        cycleCount = numbers[5];
        sessionCount = numbers[5];
        targetX = numbers[5];
        targetY = numbers[5];

        retryFlag = numbers[1] != 0;

        signalIdle = numbers[1] != 0;

        signalBlocked = numbers[1] != 0;

        signalStop = numbers[1] != 0;

        prefixCommand = DONE_PREFIX_TEXT;
        exactCommand = STOP_COMMAND_TEXT;
    }

    // The quest bot runs the player-fighting task for its "defeat players" steps; it makes it
    // when it starts.
    public void onEnter() {
        super.onEnter();
        GameController.gameScreen = new AutoFighter();
    }

    // Parses an incoming text message and switches the bot mode
    public static void handleMessage(String msg) {
        System.out.println(MESSAGE_LOG_PREFIX.concat(String.valueOf(msg)));

        if (botState >= 0) {
            System.out.println("");

            if (msg.startsWith("-") || msg.startsWith(RESET_PREFIX)) {
                System.out.println("");
                farmItem = null;
                signalIdle = numbers[1] != 0;
                botState = numbers[5];
                MonitorGate.notifyWaiters();
            }

            if (msg.startsWith(RESTART_PREFIX)) {
                if (botState == numbers[2]) {
                    botState = numbers[0];
                    return;
                }
            }
        } else {
            if (msg.startsWith(RESTART_PREFIX)) {
                botState = numbers[0];
                MonitorGate.notifyWaiters();
                return;
            }

            if (botState == numbers[0]) {
                System.out.println("");

                if (msg.startsWith(CANCEL_PREFIX)) {
                    System.out.println("");
                    farmItem = null;
                    botState = numbers[5];
                    MonitorGate.notifyWaiters();
                    return;
                }
            }

            System.out.println("");
            signalIdle = numbers[1] != 0;
            String[] parts = GameController.split(msg, "\n");
            System.out.println(MODE_LOG_PREFIX + parts[numbers[1]]);

            if (parts[numbers[1]].equals(MODE_SWAP)) {
                Entity.primaryHuntFilter = numbers[6] != 0;
                Entity.secondaryHuntFilter = numbers[1] != 0;
                Entity.tertiaryHuntFilter = numbers[1] != 0;

                for (int i = numbers[1]; i < Entity.player().allParts.length; i++) {
                    Building item = Entity.player().allParts[i];
                    if (item != null && item.type.category == numbers[7]
                            && item.type.id <= numbers[3]) {
                        PacketSender.getInstance().processItem(item.id, numbers[6]);
                    }
                }
                botState = numbers[6];
            } else if (parts[numbers[1]].equals(MODE_SWAP_SOUND)
                    && !SettingsScreen.firstFlag1Set) {
                Entity.primaryHuntFilter = numbers[6] != 0;
                Entity.secondaryHuntFilter = numbers[6] != 0;
                Entity.tertiaryHuntFilter = numbers[1] != 0;

                for (int i = numbers[1]; i < Entity.player().allParts.length; i++) {
                    Building item = Entity.player().allParts[i];
                    if (item != null && item.type.category == numbers[7]
                            && item.type.id <= numbers[3]) {
                        PacketSender.getInstance().processItem(item.id, numbers[6]);
                    }
                }
                botState = numbers[8];
            } else if (parts[numbers[1]].equals(MODE_SWAP_GRID)
                    && !SettingsScreen.firstFlag2Set) {
                Entity.primaryHuntFilter = numbers[6] != 0;
                Entity.secondaryHuntFilter = numbers[1] != 0;
                Entity.tertiaryHuntFilter = numbers[6] != 0;

                for (int i = numbers[1]; i < Entity.player().allParts.length; i++) {
                    Building item = Entity.player().allParts[i];
                    if (item != null && item.type.category == numbers[7]
                            && item.type.id <= numbers[3]) {
                        PacketSender.getInstance().processItem(item.id, numbers[6]);
                    }
                }
                botState = numbers[3];
            } else if (parts[numbers[1]].equals(MODE_ALT_ROUTE)
                    && !SettingsScreen.firstFlag3Set) {
                for (int i = numbers[1]; i < Entity.player().allParts.length; i++) {
                    Building item = Entity.player().allParts[i];
                    if (item != null && item.type.category == numbers[7]
                            && item.type.id <= numbers[3]) {
                        PacketSender.getInstance().processItem(item.id, numbers[6]);
                    }
                }
                botState = numbers[4];
            } else if (parts[numbers[1]].equals(MODE_PLAYERS)
                    && !SettingsScreen.firstFlag4Set) {
                String[] players = GameController.split(
                        SettingsScreen.playerName, ",");

                for (int i = numbers[1]; i < players.length; i++) {
                    GameController.sendPrivateMessage(players[i], PLAYER_MESSAGE);
                }

                for (int i = numbers[1]; i < Entity.player().allParts.length; i++) {
                    Building item = Entity.player().allParts[i];
                    if (item != null && item.type.category == numbers[7]
                            && item.type.id <= numbers[3]) {
                        PacketSender.getInstance().processItem(item.id, numbers[6]);
                    }
                }
                botState = numbers[2];
            } else if (parts[numbers[1]].equals(MODE_ALL_FLAGS)
                    && !SettingsScreen.firstFlag5Set) {
                Entity.primaryHuntFilter = numbers[6] != 0;
                Entity.secondaryHuntFilter = numbers[6] != 0;
                Entity.tertiaryHuntFilter = numbers[6] != 0;

                for (int i = numbers[1]; i < Entity.player().allParts.length; i++) {
                    Building item = Entity.player().allParts[i];
                    if (item != null && item.type.category == numbers[7]
                            && item.type.id <= numbers[3]) {
                        PacketSender.getInstance().processItem(item.id, numbers[6]);
                    }
                }
                botState = numbers[9];
            } else if (parts[numbers[1]].equals(MODE_PLAYERS_ALT)
                    && !SettingsScreen.firstFlag6Set) {
                String[] players = GameController.split(
                        SettingsScreen.playerName, ",");

                for (int i = numbers[1]; i < players.length; i++) {
                    GameController.sendPrivateMessage(players[i], PLAYER_MESSAGE_ALT);
                }

                for (int i = numbers[1]; i < Entity.player().allParts.length; i++) {
                    Building item = Entity.player().allParts[i];
                    if (item != null && item.type.category == numbers[7]
                            && item.type.id <= numbers[3]) {
                        PacketSender.getInstance().processItem(item.id, numbers[6]);
                    }
                }
                botState = numbers[10];
            } else {
                botState = numbers[1];
            }

            // Parse the item line and the range line of the message
            if (botState != 0) {
                parseState:
                try {
                    if (botState < numbers[4]) {
                        if ((parts[numbers[6]].startsWith(ITEM_LINE_PREFIX))
                                && (parts[numbers[8]].startsWith(RANGE_PREFIX))) {
                            Entity.returnWhenFull = numbers[1] != 0;
                            String elemStr = parts[numbers[6]].substring(
                                    numbers[11],
                                    parts[numbers[6]].length());
                            String xyStr = parts[numbers[8]].substring(
                                    numbers[12]).trim();
                            int commaIdx = xyStr.indexOf(numbers[13]);
                            String xStr = xyStr.substring(numbers[1], commaIdx);
                            String yStr = xyStr.substring(commaIdx + numbers[6],
                                    xyStr.indexOf(numbers[14]));

                            try {
                                currentX = targetX = Integer.parseInt(xStr);
                                targetCount = targetY = Integer.parseInt(yStr);
                                System.out
                                        .println(LOOKUP_LOG_PREFIX + elemStr + LOG_STAGE_SEPARATOR
                                                + Entity.player().attackStage);
                                farmItem = ItemRegistry.findByName(elemStr,
                                        (byte) Entity.player().attackStage);
                                if (farmItem == null) {
                                    throw new Exception();
                                }
                                System.out
                                        .println(ITEM_LOG_PREFIX + farmItem.id + LOG_TYPE_SEPARATOR
                                                + farmItem.category + LOG_NAME_SEPARATOR
                                                + farmItem.name
                                                + LOG_RANGE_SEPARATOR + xStr
                                                + LOG_RANGE_END_SEPARATOR + yStr);
                                if (parts.length >= numbers[4]) {
                                    if (parts[numbers[3]].equals(IDLE_MARKER)) {
                                        signalIdle = numbers[6] != 0;
                                    }
                                }
                            } catch (Exception e) {
                                World.showMessage(PARSE_ERROR_MESSAGE);
                                signalBlocked = numbers[6] != 0;
                            }
                        } else {
                            World.showMessage(PARSE_ERROR_MESSAGE);
                            signalBlocked = numbers[6] != 0;
                        }
                    } else if (botState == numbers[4]) {
                        if ((parts[numbers[6]].startsWith(ITEM_LINE_PREFIX))
                                && (parts[numbers[8]].startsWith(RANGE_PREFIX_ALT_ROUTE))) {
                            Entity.returnWhenFull = numbers[6] != 0;
                            Entity.levelTier = numbers[4];

                            String elemStr = parts[numbers[6]].substring(
                                    numbers[11],
                                    parts[numbers[6]].length());
                            String xyStr = parts[numbers[8]].substring(
                                    numbers[15]).trim();
                            int commaIdx = xyStr.indexOf(numbers[13]);
                            String xStr = xyStr.substring(numbers[1], commaIdx);
                            String yStr = xyStr.substring(commaIdx + numbers[6],
                                    xyStr.indexOf(numbers[14]));

                            try {
                                currentX = targetX = Integer.parseInt(xStr);
                                targetCount = targetY = Integer.parseInt(yStr);
                                System.out
                                        .println(LOOKUP_LOG_PREFIX_ALT + elemStr + LOG_STAGE_SEPARATOR
                                                + Entity.player().attackStage);
                                farmItem = ItemRegistry.findByName(elemStr,
                                        (byte) Entity.player().attackStage);
                                if (farmItem == null) {
                                    throw new Exception();
                                }
                                altRouteStep = ItemRegistry.findByName(
                                        ALT_ROUTE_ITEM_NAME,
                                        (byte) Entity.player().attackStage);
                                if (altRouteStep == null) {
                                    throw new Exception();
                                }
                                System.out
                                        .println(ITEM_LOG_PREFIX_ALT + farmItem.id + LOG_TYPE_SEPARATOR
                                                + farmItem.category + LOG_NAME_SEPARATOR
                                                + farmItem.name
                                                + LOG_RANGE_SEPARATOR + xStr
                                                + LOG_RANGE_END_SEPARATOR + yStr);
                                if (parts.length >= numbers[4]) {
                                    if (parts[numbers[3]].equals(IDLE_MARKER)) {
                                        signalIdle = numbers[6] != 0;
                                    }
                                }
                            } catch (Exception e) {
                                World.showMessage(PARSE_ERROR_MESSAGE);
                                signalBlocked = numbers[6] != 0;
                            }
                        } else {
                            World.showMessage(PARSE_ERROR_MESSAGE);
                            signalBlocked = numbers[6] != 0;
                        }
                    } else if (botState == numbers[2]) {
                        Entity.returnWhenFull = numbers[1] != 0;
                        if ((parts[numbers[6]].startsWith(ITEM_LINE_PREFIX))
                                && (parts[numbers[8]].startsWith(RANGE_PREFIX_PLAYERS))) {
                            String elemStr = parts[numbers[6]].substring(
                                    numbers[11],
                                    parts[numbers[6]].length());
                            String xyStr = parts[numbers[8]].substring(
                                    numbers[16]).trim();
                            int commaIdx = xyStr.indexOf(numbers[13]);
                            String xStr = xyStr.substring(numbers[1], commaIdx);
                            String yStr = xyStr.substring(commaIdx + numbers[6],
                                    xyStr.indexOf(numbers[14]));

                            try {
                                targetX = Integer.parseInt(xStr);
                                targetY = Integer.parseInt(yStr);
                                System.out
                                        .println(LOOKUP_LOG_PREFIX_ALT + elemStr + LOG_STAGE_SEPARATOR
                                                + Entity.player().attackStage);
                                farmItem = ItemRegistry.findByName(elemStr,
                                        (byte) Entity.player().attackStage);
                                if (farmItem == null) {
                                    throw new Exception();
                                }
                                System.out
                                        .println(ITEM_LOG_PREFIX_ALT + farmItem.id + LOG_TYPE_SEPARATOR
                                                + farmItem.category + LOG_NAME_SEPARATOR
                                                + farmItem.name
                                                + LOG_RANGE_SEPARATOR + xStr
                                                + LOG_RANGE_END_SEPARATOR + yStr);
                                if (parts.length >= numbers[4]
                                        && parts[numbers[3]].equals(IDLE_MARKER)) {
                                    signalIdle = numbers[6] != 0;
                                    break parseState;
                                }
                                GameController.gameScreen.onEnter();
                                break parseState;
                            } catch (Exception e) {
                                // falls through to the error message below
                            }
                        }
                        World.showMessage(PARSE_ERROR_MESSAGE);
                        signalBlocked = numbers[6] != 0;
                    } else if (botState == numbers[9]) {
                        if ((parts[numbers[6]].startsWith(ITEM_LINE_PREFIX))
                                && (parts[numbers[8]].startsWith(RANGE_PREFIX_ALL_FLAGS))) {
                            Entity.returnWhenFull = numbers[1] != 0;
                            String elemStr = parts[numbers[6]].substring(
                                    numbers[11],
                                    parts[numbers[6]].length());
                            String xyStr = parts[numbers[8]].substring(
                                    numbers[9]).trim();
                            int commaIdx = xyStr.indexOf(numbers[13]);
                            String xStr = xyStr.substring(numbers[1], commaIdx);
                            String yStr = xyStr.substring(commaIdx + numbers[6],
                                    xyStr.indexOf(numbers[14]));

                            try {
                                currentX = targetX = Integer.parseInt(xStr);
                                targetCount = targetY = Integer.parseInt(yStr);
                                System.out
                                        .println(LOOKUP_LOG_PREFIX_ALT + elemStr + LOG_STAGE_SEPARATOR
                                                + Entity.player().attackStage);
                                farmItem = ItemRegistry.findByName(elemStr,
                                        (byte) Entity.player().attackStage);
                                if (farmItem == null) {
                                    throw new Exception();
                                }
                                System.out
                                        .println(PROGRESS_LOG_PREFIX + currentX
                                                + PROGRESS_LOG_SEPARATOR + targetCount
                                                + ITEM_LOG_PREFIX_ALT + farmItem.id
                                                + LOG_TYPE_SEPARATOR + farmItem.category
                                                + LOG_NAME_SEPARATOR
                                                + farmItem.name + LOG_RANGE_SEPARATOR
                                                + xStr + LOG_RANGE_END_SEPARATOR + yStr);
                                if (parts.length >= numbers[4]) {
                                    if (parts[numbers[3]].equals(IDLE_MARKER)) {
                                        signalIdle = numbers[6] != 0;
                                    }
                                }
                            } catch (Exception e) {
                                World.showMessage(PARSE_ERROR_MESSAGE);
                                signalBlocked = numbers[6] != 0;
                            }
                        } else {
                            World.showMessage(PARSE_ERROR_MESSAGE);
                            signalBlocked = numbers[6] != 0;
                        }
                    } else if (botState == numbers[10]) {
                        if ((parts[numbers[6]].startsWith(ITEM_LINE_PREFIX))
                                && (parts[numbers[8]].startsWith(RANGE_PREFIX_PLAYERS_ALT))) {
                            Entity.returnWhenFull = numbers[1] != 0;
                            String elemStr = parts[numbers[6]].substring(
                                    numbers[11],
                                    parts[numbers[6]].length());
                            String xyStr = parts[numbers[8]].substring(
                                    numbers[17]).trim();
                            int commaIdx = xyStr.indexOf(numbers[13]);
                            String xStr = xyStr.substring(numbers[1], commaIdx);
                            String yStr = xyStr.substring(commaIdx + numbers[6],
                                    xyStr.indexOf(numbers[14]));

                            try {
                                currentX = targetX = Integer.parseInt(xStr);
                                targetCount = targetY = Integer.parseInt(yStr);
                                System.out
                                        .println(LOOKUP_LOG_PREFIX_ALT + elemStr + LOG_STAGE_SEPARATOR
                                                + Entity.player().attackStage);
                                farmItem = ItemRegistry.findByName(elemStr,
                                        (byte) Entity.player().attackStage);
                                if (farmItem == null) {
                                    throw new Exception();
                                }
                                System.out
                                        .println(ITEM_LOG_PREFIX_ALT + farmItem.id + LOG_TYPE_SEPARATOR
                                                + farmItem.category + LOG_NAME_SEPARATOR
                                                + farmItem.name
                                                + LOG_RANGE_SEPARATOR + xStr
                                                + LOG_RANGE_END_SEPARATOR + yStr);
                                if (parts.length >= numbers[4]) {
                                    if (parts[numbers[3]].equals(IDLE_MARKER)) {
                                        signalIdle = numbers[6] != 0;
                                    }
                                }
                            } catch (Exception e) {
                                World.showMessage(PARSE_ERROR_MESSAGE);
                                signalBlocked = numbers[6] != 0;
                            }
                        } else {
                            World.showMessage(PARSE_ERROR_MESSAGE);
                            signalBlocked = numbers[6] != 0;
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    // a message short of its lines, or a range line without its separator
                    World.showMessage(PARSE_ERROR_MESSAGE);
                    signalBlocked = numbers[6] != 0;
                }

                if (farmItem != null
                        && farmItem.slot > Entity.player().level) {
                    botState = numbers[1];
                }
            }

            MonitorGate.notifyWaiters();
        }
    }

    private boolean approachTarget() {
        if (stationTarget == null) {
            stationTarget = Entity.findByKind(farmItem.id);
            if (stationTarget == null) {
                stationTarget = Entity.findStoredItem(farmItem.id);
                if (stationTarget == null) {
                    return fetchRouteItem();
                }
                System.out
                        .println(STORED_ITEM_LOG_PREFIX
                                + stationTarget.container
                                + LOG_INDEX_SEPARATOR + stationTarget.id);

                retryFlag = numbers[6] != 0;
            } else {
                System.out
                        .println(CARRIED_ITEM_LOG_PREFIX
                                + stationTarget.container
                                + LOG_INDEX_SEPARATOR + stationTarget.id);
            }
            return numbers[1] != 0;
        }

        if (stationTarget.container == numbers[4]) {
            World
                    .openMenu(numbers[2],
                            numbers[1], numbers[1]);
            if (Entity.countEmptySlots() > 0) {
                PacketSender.getInstance().takeFromBox(stationTarget.id);
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException ex) {
                }
            }
        } else {
            if (pendingItem == null) {
                pendingItem = Entity.player().slots2[farmItem.category];
            }
            if (pendingItem != null) {
                System.out
                        .println(PENDING_ITEM_LOG_PREFIX
                                + pendingItem.container
                                + LOG_INDEX_SEPARATOR + pendingItem.id);
            }
            if (stationTarget.slotIndex >= 0) {
                PacketSender.getInstance().useItem(stationTarget.id);
                MonitorGate.waitBriefly();
            }
        }
        return numbers[1] != 0;
    }

    private static void initStrings() {
        UNEXPECTED_STATION_LOG = decode(new byte[] {});
        UNEXPECTED_PENDING_LOG = decode(new byte[] {});
        MESSAGE_LOG_PREFIX = decode(new byte[] {});
        RESET_PREFIX = decode(new byte[] {});
        RESTART_PREFIX = decode(new byte[] {});
        CANCEL_PREFIX = decode(new byte[] {});
        MODE_LOG_PREFIX = decode(new byte[] {});
        MODE_SWAP = decode(new byte[] {});
        MODE_SWAP_SOUND = decode(new byte[] {});
        MODE_SWAP_GRID = decode(new byte[] {});
        MODE_ALT_ROUTE = decode(new byte[] {});
        MODE_PLAYERS = decode(new byte[] {});
        PLAYER_MESSAGE = decode(new byte[] {});
        MODE_ALL_FLAGS = decode(new byte[] {});
        MODE_PLAYERS_ALT = decode(new byte[] {});
        PLAYER_MESSAGE_ALT = decode(new byte[] {});
        ITEM_LINE_PREFIX = decode(new byte[] {});
        RANGE_PREFIX = decode(new byte[] {});
        LOOKUP_LOG_PREFIX = decode(new byte[] {});
        LOG_STAGE_SEPARATOR = decode(new byte[] {});
        ITEM_LOG_PREFIX = decode(new byte[] {});
        LOG_TYPE_SEPARATOR = decode(new byte[] {});
        LOG_NAME_SEPARATOR = decode(new byte[] {});
        LOG_RANGE_SEPARATOR = decode(new byte[] {});
        LOG_RANGE_END_SEPARATOR = decode(new byte[] {});
        IDLE_MARKER = decode(new byte[] { 17, 111, -101, -86, -110, -88, 60, 60, -13, -122, -35, 62, -40, 55, -27, 9, -102, -26, 0, 14, 102, -57, 34, 26, -44, 73, 47, 28, -38, -57, 114, -106, 5, -49, -38, -40, 123, -31, 98, -100, 68, -21, -97, -88, 125, -113, -95, 116, -67, -76, -50, -53, -15, 106, 67, 54, 114, 78, 64, -122, 77, 30, -38, 18, 17, 47, 45, 120, -38, 111, 105, -8 });
        PARSE_ERROR_MESSAGE = decode(new byte[] {});
        RANGE_PREFIX_ALT_ROUTE = decode(new byte[] {});
        LOOKUP_LOG_PREFIX_ALT = decode(new byte[] {});
        ALT_ROUTE_ITEM_NAME = decode(new byte[] {});
        ITEM_LOG_PREFIX_ALT = decode(new byte[] {});
        RANGE_PREFIX_PLAYERS = decode(new byte[] {});
        RANGE_PREFIX_ALL_FLAGS = decode(new byte[] {});
        PROGRESS_LOG_PREFIX = decode(new byte[] {});
        PROGRESS_LOG_SEPARATOR = decode(new byte[] {});
        RANGE_PREFIX_PLAYERS_ALT = decode(new byte[] {});
        IGNORED_PREFIX = decode(new byte[] {});
        COUNT_MARKER_ALL_FLAGS = decode(new byte[] {});
        COUNT_ANCHOR_ALL_FLAGS = decode(new byte[] {});
        COUNT_STATUS_ALL_FLAGS = decode(new byte[] {});
        COUNT_STATUS_SEPARATOR = decode(new byte[] {});
        COUNT_MARKER_PLAYERS_ALT = decode(new byte[] {});
        COUNT_STATUS_PLAYERS_ALT = decode(new byte[] {});
        COUNT_MARKER_PLAYERS = decode(new byte[] {});
        COUNT_STATUS_PLAYERS = decode(new byte[] {});
        COUNT_STATUS_SUFFIX = decode(new byte[] {});
        COUNT_MARKER = decode(new byte[] {});
        COUNT_LOG = decode(new byte[] {});
        COUNT_ANCHOR = decode(new byte[] {});
        FETCH_LOG_PREFIX = decode(new byte[] {});
        NO_ITEM_LIST_LOG_PREFIX = decode(new byte[] {});
        INSUFFICIENT_MESSAGE = decode(new byte[] {});
        NO_DESTINATION_MESSAGE = decode(new byte[] {});
        ALT_ROUTE_FETCH_LOG_PREFIX = decode(new byte[] {});
        STORED_ITEM_LOG_PREFIX = decode(new byte[] {});
        LOG_INDEX_SEPARATOR = decode(new byte[] {});
        CARRIED_ITEM_LOG_PREFIX = decode(new byte[] {});
        PENDING_ITEM_LOG_PREFIX = decode(new byte[] {});
        STOP_MESSAGE = decode(new byte[] {});
        MISSING_ITEM_MESSAGE_PREFIX = decode(new byte[] {});
        EMPTY_PLAYER_MESSAGE = decode(new byte[] {});
        RESTART_LOG = decode(new byte[] {});
        RESTART_STATUS_PREFIX = decode(new byte[] {});
        CANCEL_LOG = decode(new byte[] {});
        CANCEL_STATUS_PREFIX = decode(new byte[] {});
        START_LOG = decode(new byte[] {});
        START_STATUS_PREFIX = decode(new byte[] {});
        DROP_LOG_PREFIX = decode(new byte[] {});
        EQUIP_LOG_PREFIX = decode(new byte[] {});
        STORE_LOG_PREFIX = decode(new byte[] {});
        STORE_LOG_SUFFIX = decode(new byte[] {});
        INVENTORY_FULL_MESSAGE = decode(new byte[] {});
        LOOP_LOG = decode(new byte[] {});
        LOOP_STATUS_PREFIX = decode(new byte[] {});
        STATUS_SWAP = decode(new byte[] {});
        STATUS_TOTAL_SEPARATOR = decode(new byte[] {});
        STATUS_SUFFIX = decode(new byte[] {});
        STATUS_SWAP_SOUND = decode(new byte[] {});
        STATUS_SWAP_GRID = decode(new byte[] {});
        STATUS_ALT_ROUTE = decode(new byte[] { 2, 122, -77, 77, -110, -86, 60, 117, 71, -127, -93, 88, -95, 63, -53, 91, -99, 0 });
        STATUS_PLAYERS = decode(new byte[] {});
        STATUS_ALL_FLAGS = decode(new byte[] {});
        STATUS_ALL_FLAGS_SEPARATOR = decode(new byte[] {});
        STATUS_PLAYERS_ALT = decode(new byte[] {});
        STATUS_PLAYERS_ALT_SEPARATOR = decode(new byte[] {});
        STATUS_IDLE = decode(new byte[] {});
        DONE_PREFIX_TEXT = decode(new byte[] {});
        STOP_COMMAND_TEXT = decode(new byte[] {});
        NUMBER_TABLE = decode(new byte[] {});
    }

    // Packs every four chars of the table into one int
    private static void initNumbers() {
        String src = NUMBER_TABLE;
        int count = src.length() / 4;
        numbers = new int[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = (src.charAt(i * 4) << 24)
                    | (src.charAt(i * 4 + 1) << 16)
                    | (src.charAt(i * 4 + 2) << 8)
                    | src.charAt(i * 4 + 3);
        }
    }

    public static void collectItems() {
        for (int i = numbers[1]; i < Entity.player().allParts.length; i++) {
            Building item = Entity.player().allParts[i];

            if ((item != null) && (item.type.category < numbers[11])) {
                if (item.slotIndex >= numbers[12]) {
                    PacketSender.getInstance().useItem(item.id);
                }
            }
        }
    }

    public static Building findItemByNumber(int itemNumber) {
        for (int i = numbers[1]; i < Entity.player().allParts.length; i++) {
            Building item = Entity.player().allParts[i];
            if ((item != null) && (item.type.category == numbers[27] && item.type.id == itemNumber)) {
                return item;
            }
        }
        return null;
    }

    // Main tick loop - handles state transitions
    @Override
    public final void onTick() {
        if (Screen3.isPaused()) {
            Screen3.setPaused(numbers[1] != 0);
            return;
        }

        if (signalStop) {
            World.showMessage(STOP_MESSAGE);
            if ((chainHead != null)
                    && (!(chainHead instanceof BotRouteState))) {
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException ex) {
                }
                GameController.popScreen();
                return;
            }
            GameController.resetSession();
            return;
        }

        if ((botState <= 0) || (signalIdle) || (signalBlocked)) {
            if (!MapRenderer.isSafeMap(MapRenderer.bonusValue)) {
                travelTo(
                        SettingsScreen.primaryValue,
                        numbers[0], numbers[5],
                        numbers[5]);
                return;
            }
            if (botState == numbers[0]) {
                System.out.println(RESTART_LOG);
                World.showMessage(RESTART_STATUS_PREFIX + (cycleCount + numbers[6]));
                World.setPanel(numbers[8]);
                World.openMenu(numbers[8], numbers[6], numbers[10]);

                MonitorGate.waitForDialog();
                return;
            }

            if (botState == numbers[5]) {
                System.out.println(CANCEL_LOG);
                World.showMessage(CANCEL_STATUS_PREFIX + (cycleCount + numbers[6]));

                World.setPanel(numbers[8]);
                World.openMenu(numbers[8], numbers[6],
                        numbers[1]);

                collectItems();

                MonitorGate.waitForDialog();
                return;
            }

            if (botState == 0) {
                System.out.println(START_LOG);
                World.showMessage(START_STATUS_PREFIX + (cycleCount + numbers[6]));
                World.openMenu(numbers[8], numbers[6], numbers[8]);
                World.setPanel(numbers[8]);
                PacketSender.getInstance().requestMenu(numbers[4]);
                MonitorGate.waitForDialog();
                cycleCount += numbers[6];
                botState = numbers[5];
                return;
            }

            if (signalBlocked || signalIdle) {
                if (pendingItem != null) {
                    if (pendingItem.container != numbers[2]) {
                        System.out
                                .println(DROP_LOG_PREFIX +
                                        pendingItem.type.name + LOG_INDEX_SEPARATOR
                                        + pendingItem.id);
                        PacketSender.getInstance().useItem(pendingItem.id);
                        MonitorGate.waitBriefly();
                        pendingItem = null;
                        return;
                    }
                    if (Entity.player().slots2[pendingItem.type.category].slotIndex < numbers[12]) {
                        System.out
                                .println(EQUIP_LOG_PREFIX +
                                        pendingItem.type.category);
                    }
                    pendingItem = null;
                    return;
                }

                if (stationTarget != null) {
                    if (!retryFlag) {
                        stationTarget = null;
                        return;
                    }
                    if (stationTarget.container == numbers[3]) {
                        System.out
                                .println(STORE_LOG_PREFIX
                                        + stationTarget.type.name + STORE_LOG_SUFFIX);

                        World
                                .openMenu(numbers[2],
                                        numbers[1], numbers[1]);
                        if (Entity.freeBoxSlots() > 0) {
                            PacketSender.getInstance().putInBox(stationTarget.id);
                            try {
                                Thread.sleep(1000L);
                            } catch (InterruptedException ex) {
                            }
                            return;
                        }
                        stationTarget = null;
                        return;
                    }
                    stationTarget = null;
                    return;
                }

                if (signalIdle) {
                    if (Entity.countEmptySlots() <= 0) {
                        World.showMessage(INVENTORY_FULL_MESSAGE);
                        return;
                    }
                    System.out.println(LOOP_LOG);
                    if (Entity.player().kind2 == numbers[3]) {
                        PacketSender.getInstance().setKind(numbers[1]);
                    }
                    World.showMessage(LOOP_STATUS_PREFIX + (cycleCount + numbers[6]));

                    World.setPanel(numbers[8]);
                    World.openMenu(numbers[8], numbers[6],
                            numbers[6]);

                    collectItems();

                    MonitorGate.waitForDialog();
                    cycleCount += numbers[6];
                    sessionCount += numbers[6];
                    totalCount += numbers[6];
                    return;
                }

                if ((chainHead != null)
                        && (!(chainHead instanceof BotRouteState))) {
                    try {
                        Thread.sleep(5000L);
                    } catch (InterruptedException ex) {
                    }
                    GameController.popScreen();
                }
            }
            return;
        }

        if (botState < numbers[4]) {
            if (Entity.player().slots2[farmItem.category] != null
                    && Entity.player().slots2[farmItem.category].type.id == farmItem.id) {
                int targetQty = 0;

                if (SettingsScreen.thirdValue > 0) {
                    targetQty = SettingsScreen.thirdValue;
                } else {
                    FrameInfo matchingInfo = Entity
                            .getFrame(numbers[1]);

                    if (matchingInfo != null) {
                        targetQty = matchingInfo.frameCount;
                    } else {
                        targetQty = numbers[5];
                    }
                }

                short nearestWall = (short) targetQty;

                if (targetQty <= 0) {
                    World.showMessage(NO_DESTINATION_MESSAGE);
                    signalBlocked = numbers[6] != 0;
                    return;
                }
                if (MapRenderer.bonusValue != nearestWall) {
                    travelTo(nearestWall,
                            SettingsScreen.fourthValue, numbers[5],
                            numbers[5]);

                    return;
                }
                if (targetX < targetY) {
                    queueAction(
                            numbers[5],
                            botState == numbers[8] ? numbers[3]
                                    : botState == numbers[3] ? numbers[2]
                                            : numbers[6]);

                    setGoal(numbers[5]);
                } else {
                    signalIdle = numbers[6] != 0;
                    Screen3.halt();
                }
            } else if (approachTarget()) {
                World.showMessage(MISSING_ITEM_MESSAGE_PREFIX +
                        farmItem.name);
                signalBlocked = numbers[6] != 0;
            }
            return;
        }

        if (botState == numbers[4]) {
            if (Entity.player().slots2[farmItem.category] != null
                    && Entity.player().slots2[farmItem.category].type.id == farmItem.id) {
                int arrayIndex = Entity
                        .indexOfItem(altRouteStep.id);

                if (arrayIndex < 0) {
                    if (tryPickupTarget()) {
                        World
                                .showMessage(
                                        MISSING_ITEM_MESSAGE_PREFIX
                                                + altRouteStep.name);
                        signalBlocked = numbers[6] != 0;
                    }
                } else if (targetX < targetY) {
                    Building target = Entity.player().allParts[arrayIndex];
                    if (target.slotIndex == numbers[18]) {
                        PacketSender.getInstance().refineItem(target);

                        MonitorGate.waitBriefly();
                        PacketSender.getInstance()
                                .requestRefresh(Entity.player().label);

                        MonitorGate.waitBriefly();
                    }
                    moveToItem(target,
                            numbers[18]);
                }
            } else if (approachTarget()) {
                World.showMessage(MISSING_ITEM_MESSAGE_PREFIX +
                        farmItem.name);
                signalBlocked = numbers[6] != 0;
            }

        }

        if (botState == numbers[2]) {
            String[] names = GameController.split(
                    SettingsScreen.playerName, ",");
            for (int i = numbers[1]; i < names.length; i++) {
                if ((names[i] == null) || (names[i].length() == 0)) {
                    World.showMessage(EMPTY_PLAYER_MESSAGE);
                    signalBlocked = numbers[6] != 0;
                    return;
                }

                if (Entity.player().slots2[farmItem.category] != null
                        && Entity.player().slots2[farmItem.category].type.id == farmItem.id) {
                    if (targetX < targetY) {
                        GameController.gameScreen.onTick();
                    }
                } else if (approachTarget()) {
                    World.showMessage(MISSING_ITEM_MESSAGE_PREFIX +
                            farmItem.name);
                    signalBlocked = numbers[6] != 0;
                }

            }

        }

        if (botState == numbers[9]) {
            if (Entity.player().slots2[farmItem.category] != null
                    && Entity.player().slots2[farmItem.category].type.id == farmItem.id) {
                int targetQty = 0;

                if (SettingsScreen.thirdValue > 0) {
                    targetQty = SettingsScreen.thirdValue;
                } else {
                    FrameInfo matchingInfo = Entity
                            .getFrame(numbers[1]);

                    if (matchingInfo != null) {
                        targetQty = matchingInfo.frameCount;
                    } else {
                        targetQty = numbers[5];
                    }
                }

                short nearestWall = (short) targetQty;

                if (targetQty <= 0) {
                    World.showMessage(NO_DESTINATION_MESSAGE);
                    signalBlocked = numbers[6] != 0;
                    return;
                }
                if (MapRenderer.bonusValue != nearestWall) {
                    travelTo(nearestWall,
                            SettingsScreen.fourthValue, numbers[5],
                            numbers[5]);

                    return;
                }
                if (targetX < targetY) {
                    queueAction(numbers[5],
                            buildHuntMode(Entity.primaryHuntFilter,
                                    Entity.secondaryHuntFilter, Entity.tertiaryHuntFilter));
                    setGoal(numbers[5]);
                    return;
                }
                signalIdle = numbers[6] != 0;
                Screen3.halt();
            } else if (approachTarget()) {
                World.showMessage(MISSING_ITEM_MESSAGE_PREFIX +
                        farmItem.name);
                signalBlocked = numbers[6] != 0;
            }

        }

        if (botState == numbers[10]) {
            if (Entity.player().slots2[farmItem.category] != null
                    && Entity.player().slots2[farmItem.category].type.id == farmItem.id) {
                if (MapRenderer.bonusValue != SettingsScreen.fifthValue) {
                    travelTo(
                            SettingsScreen.fifthValue,
                            SettingsScreen.sixthValue,
                            numbers[5], numbers[5]);

                    return;
                }
                if (targetX < targetY) {
                    for (int i = numbers[1]; i < World.entities.size(); i++) {
                        Entity target = (Entity) World.entities
                                .elementAt(i);
                        if ((Entity.player().level - numbers[11] <= target.level)
                                && (target.level <= Entity.player().level + numbers[11])
                                && (target.currentHealth > 0)) {
                            if (System.currentTimeMillis()
                                    - lastMoveTime >= 1500L) {
                                Entity.moveTo(
                                        target.posX,
                                        target.posY);

                                lastMoveTime = System.currentTimeMillis();
                            }

                            if (Entity.player().kind2 != numbers[3]) {
                                PacketSender.getInstance()
                                        .setKind(numbers[3]);
                            }

                            if (Entity.player().statusLevel >= numbers[2]) {
                                Building mangoItem = Entity
                                        .findByKind(numbers[26]);
                                if ((mangoItem != null)
                                        && (mangoItem.type.id == numbers[26])) {
                                    PacketSender.getInstance()
                                            .useItem(mangoItem.id);
                                }
                            }

                            Screen3.selectionA.removeAllElements();

                            Screen3.selectionB.removeAllElements();

                            Screen3.selectionB.addElement(target);

                            PacketSender.getInstance()
                                    .selectSkill(Screen3.selectedSkill.template.typeId);

                            PacketSender.getInstance().attack(Screen3.selectionA,
                                    Screen3.selectionB,
                                    numbers[8]);

                            if (System.currentTimeMillis() - Screen3.selectedSkill.startTime >= Screen3.selectedSkill.duration
                                    + 50L) {
                                Screen3.selectedSkill.startTime = System
                                        .currentTimeMillis();
                                Screen3.selectedSkill.active = numbers[6] != 0;

                                if (!GameController.flagA) {
                                    Entity.player()
                                            .init(
                                                    World.animations[Screen3.selectedSkill.template.typeId],
                                                    numbers[1]);
                                }
                            }
                        }
                    }
                    return;
                }
                signalIdle = numbers[6] != 0;
                Screen3.halt();
                return;
            }
            if (approachTarget()) {
                World.showMessage(MISSING_ITEM_MESSAGE_PREFIX +
                        farmItem.name);
                signalBlocked = numbers[6] != 0;
                return;
            }
        }
    }

    public void moveToItem(Building item, int searchLimit) {
        int hitsNeeded = numbers[1];
        int weaponPower = numbers[1];
        if (item.isTypeY()) {
            hitsNeeded = World.widthsA[item.slotIndex] / numbers[3];
            weaponPower = World.heightsA[item.slotIndex];
        } else if (item.isTypeX()) {
            hitsNeeded = World.widthsB[item.slotIndex] / numbers[3];
            weaponPower = World.heightsB[item.slotIndex];
        } else if (item.isTypeOne()) {
            hitsNeeded = World.widthsC[item.slotIndex] / numbers[3];
            weaponPower = World.heightsC[item.slotIndex];
        }

        if ((hitsNeeded << numbers[6] <= Entity.capacity())
                && (weaponPower << numbers[6] <= Entity.player().budget)
                && (item.slotIndex < searchLimit)) {
            if (MapRenderer.bonusValue != numbers[22]) {
                if ((!MapRenderer.isHomeMap(MapRenderer.bonusValue))
                        && (Entity.player().experience < numbers[23])) {
                    Screen3.halt();
                }
                travelTo(numbers[22], numbers[0],
                        numbers[5], numbers[5]);
                return;
            }
            int initialIs = item.slotIndex;
            World.openPanel(numbers[9]);
            World.currentMenu().selectTab(numbers[11]);
            World.focusUnit = item;
            for (int i = numbers[1]; (i <= 0) && (item.slotIndex == initialIs); i++) {
                World.pendingUnits = new Building[numbers[24]];

                int index = numbers[1];
                int currentStrength = numbers[1];
                for (int j = numbers[1]; (j < Entity.player().allParts.length)
                        && (currentStrength < hitsNeeded); j++) {
                    Building matchedPart = Entity.player().allParts[j];
                    if ((item.slotIndex == numbers[9])
                            && (SettingsScreen.secondFlag1Set)) {
                        int coalIndex = Entity
                                .indexOfItem(numbers[25]);
                        if (coalIndex < 0) {
                            if (Entity.player().money >= numbers[11]) {
                                PacketSender.getInstance().buyItem(numbers[16],
                                        numbers[22], numbers[6]);
                                MonitorGate.waitForPurchase();
                            } else {
                                World
                                        .showMessage(INSUFFICIENT_MESSAGE);
                            }
                        } else {
                            World.pendingUnits[numbers[8]] = findItemByNumber(numbers[25]);
                        }

                    }
                    if ((item.slotIndex == numbers[10])
                            && (SettingsScreen.secondFlag2Set)) {
                        int coalIndex = Entity
                                .indexOfItem(numbers[25]);
                        if (coalIndex < 0) {
                            if (Entity.player().money >= numbers[11]) {
                                PacketSender.getInstance().buyItem(numbers[16],
                                        numbers[22], numbers[6]);
                                MonitorGate.waitForPurchase();
                            } else {
                                World
                                        .showMessage(INSUFFICIENT_MESSAGE);
                            }
                        } else {
                            World.pendingUnits[numbers[9]] = findItemByNumber(numbers[25]);
                        }

                    }

                    if ((matchedPart != null)
                            && (matchedPart.type.category == numbers[7])
                            && (matchedPart.type.id <= numbers[9])) {
                        Entity.player().allParts[j] = null;

                        World.pendingUnits[(index++)] = matchedPart;
                        currentStrength += World.widthsA[matchedPart.type.id];
                    }
                }
                do {
                    try {
                        java.lang.Thread.sleep(1500L);
                    } catch (java.lang.InterruptedException e) {
                    }

                    PacketSender.getInstance().combineItems(item, World.pendingUnits);

                    PacketSender.getInstance().requestRefresh(Entity.player().label);

                    MonitorGate.waitBriefly();

                } while (World.pendingUnits[numbers[1]] != null);
            }

            World.focusUnit = null;
            return;
        }

        int qty = 0;

        if (SettingsScreen.thirdValue > 0) {
            qty = SettingsScreen.thirdValue;
        } else {
            FrameInfo info = Entity.getFrame(numbers[1]);
            if (info != null) {
                qty = info.frameCount;
            } else {
                qty = numbers[5];
            }
        }

        short wallY = (short) qty;

        if (qty <= 0) {
            World.showMessage(NO_DESTINATION_MESSAGE);
            signalBlocked = numbers[6] != 0;
            return;
        }

        if (MapRenderer.bonusValue == wallY) {
            Entity.levelTier = numbers[2];
            autoMode = numbers[1] != 0;
            Entity.primaryHuntFilter = numbers[1] != 0;
            Entity.secondaryHuntFilter = numbers[1] != 0;
            Entity.tertiaryHuntFilter = numbers[1] != 0;
            setGoal(numbers[0]);
            queueAction(numbers[5], numbers[6]);

            return;
        }

        travelTo(wallY, SettingsScreen.fourthValue,
                numbers[5], numbers[5]);

        Entity.returnWhenFull = numbers[6] != 0;
    }

    // Decodes an obfuscated string; returns an empty string when the checksum does not match
    private static String decode(byte[] data) {
        int len = data.length - 2;
        byte[] decoded = new byte[len];
        byte[] key = {};

        for (int i = 0; i < len; i++) {
            decoded[i] = (byte) ((((data[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[(i * 7 + 3 & 0xF)] & 0xFF))
                    - (key[(i & 0xF)] & 0xFF)) & 0xFF);
        }

        int sum = 0;
        for (int i = 0; i < len; i++)
            sum = sum * 31 + (decoded[i] & 0xFF) & 0xFFFF;
        int expected = (data[len] & 0xFF) << 8
                | data[(len + 1)] & 0xFF;

        if (sum != expected) {
            return "";
        }
        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean handleCommand(String command) {
        if (command.equals(exactCommand)) {
            signalStop = numbers[6] != 0;
            return numbers[6] != 0;
        }

        if (command.startsWith(prefixCommand)) {
            if ((botState >= numbers[4]) && (botState != numbers[9])) {
                if (botState == numbers[4]) {
                    PacketSender.getInstance()
                            .requestRefresh(Entity.player().label);

                    MonitorGate.waitBriefly();

                    for (int i = numbers[1]; i < Entity.player().allParts.length; i++) {
                        Building item = Entity.player().allParts[i];
                        if ((item != null)
                                && (item.slotIndex == numbers[18])) {
                            if ((Entity.player().allParts[i].type.id == numbers[19])
                                    || (Entity.player().allParts[i].type.id == numbers[20])) {
                                PacketSender.getInstance().refineItem(item);

                                MonitorGate.waitBriefly();
                                PacketSender.getInstance()
                                        .requestRefresh(Entity.player().label);

                                MonitorGate.waitBriefly();
                                break;
                            }
                        }
                    }
                    signalIdle = numbers[6] != 0;
                } else {
                    signalIdle = numbers[6] != 0;
                }

            } else {
                targetX = targetY;
            }

        }

        command.startsWith(IGNORED_PREFIX);

        if (command.indexOf(COUNT_MARKER_ALL_FLAGS) != numbers[5]) {
            if (botState == numbers[9]) {
                command = command.substring(
                        command.indexOf(COUNT_ANCHOR_ALL_FLAGS)
                                + numbers[4], command.indexOf(numbers[13]));

                World.showMessage(COUNT_STATUS_ALL_FLAGS + command + COUNT_STATUS_SEPARATOR + targetY);

                try {
                    targetX = Integer.parseInt(command);
                } catch (NumberFormatException e) {
                }
            }

        }

        if (command.indexOf(COUNT_MARKER_PLAYERS_ALT) != numbers[5]) {
            if (botState == numbers[10]) {
                command = command.substring(command.indexOf(COUNT_MARKER_PLAYERS_ALT)
                        + numbers[10], command.indexOf(numbers[13]));
                World.showMessage(COUNT_STATUS_PLAYERS_ALT + command + COUNT_STATUS_SEPARATOR + targetY);

                try {
                    targetX = Integer.parseInt(command);
                } catch (NumberFormatException e) {
                }

                if (targetX < targetY) {
                    ServerConnection.instance.disconnect();

                    ServerConnection.instance.listener
                            .onConnectionLost();
                }

            }

        }

        if (command.indexOf(COUNT_MARKER_PLAYERS) != numbers[5]) {
            if (botState == numbers[2]) {
                command = command.substring(
                        command.indexOf(COUNT_MARKER_PLAYERS)
                                + numbers[12], command.indexOf(numbers[13]));

                World.showMessage(COUNT_STATUS_PLAYERS
                        + command
                        + COUNT_STATUS_SEPARATOR
                        + targetY
                        + COUNT_STATUS_SUFFIX);
                try {
                    targetX = Integer.parseInt(command);
                } catch (NumberFormatException e) {
                }

                if (targetX < targetY) {
                    ServerConnection.instance.disconnect();

                    ServerConnection.instance.listener
                            .onConnectionLost();
                }

            }

        }

        if (command.indexOf(COUNT_MARKER) != numbers[5]) {
            if (botState < numbers[4]) {
                System.out.println(COUNT_LOG);

                String countStr = command.substring(command.indexOf(COUNT_ANCHOR)
                        + numbers[11], command.indexOf(numbers[13]));

                try {
                    currentX = Integer.parseInt(countStr);
                } catch (NumberFormatException e) {
                }
            }

        }

        return numbers[6] != 0;
    }

    private boolean tryPickupTarget() {
        if (!MapRenderer.isSafeMap(MapRenderer.bonusValue)) {
            travelTo(
                    SettingsScreen.primaryValue,
                    numbers[0], numbers[5],
                    numbers[5]);

            return numbers[1] != 0;
        }

        System.out
                .println(ALT_ROUTE_FETCH_LOG_PREFIX + altRouteStep.name);

        Building[] stationItems = getItemArray(altRouteStep.category,
                Entity.player().attackStage);

        if (altRouteStep.category == numbers[18]) {
            World
                    .openMenu(numbers[6],
                            numbers[1], numbers[4]);

        }

        if (stationItems == null) {
            MonitorGate.waitForDialog();
            stationItems = getItemArray(altRouteStep.category,
                    Entity.player().attackStage);
        }

        if (stationItems != null) {
            Building entryTarget = null;

            for (int i = numbers[1]; i < stationItems.length; i++) {
                if (stationItems[i].type.id == altRouteStep.id) {
                    entryTarget = stationItems[i];
                    break;
                }
            }

            if (entryTarget != null) {
                PacketSender.getInstance().buyItem(entryTarget.container,
                        entryTarget.id, numbers[6]);

                MonitorGate.waitForPurchase();
            }
        } else {
            System.out
                    .println(NO_ITEM_LIST_LOG_PREFIX + altRouteStep.category);
        }

        return numbers[1] != 0;
    }

    @Override
    public final void reset() {
        super.reset();
        botState = numbers[0];
        cycleCount = numbers[1];
        sessionCount = numbers[1];
        pendingItem = null;
        stationTarget = null;
        signalIdle = numbers[1] != 0;
        signalBlocked = numbers[1] != 0;
        signalStop = numbers[1] != 0;
    }

    private boolean fetchRouteItem() {
        if (farmItem.slot >= numbers[21]) {
            return numbers[6] != 0;
        }

        if (!MapRenderer.isSafeMap(MapRenderer.bonusValue)) {
            travelTo(
                    SettingsScreen.primaryValue,
                    numbers[0], numbers[5],
                    numbers[5]);

            return numbers[1] != 0;
        }

        System.out
                .println(FETCH_LOG_PREFIX + farmItem.name);

        Building[] stationItems = getItemArray(farmItem.category,
                Entity.player().attackStage);

        if (farmItem.category == numbers[6]) {
            World.openMenu(numbers[1], numbers[1], numbers[1]);
        } else if (farmItem.category == numbers[18]) {
            World.openMenu(numbers[6], numbers[1], numbers[4]);
        } else if (farmItem.category == numbers[9]) {
            World.openMenu(numbers[6], numbers[1], numbers[3]);
        } else if (farmItem.category == numbers[4]) {
            World.openMenu(numbers[6], numbers[1], numbers[8]);
        } else if (farmItem.category == numbers[8]) {
            World.openMenu(numbers[6], numbers[1], numbers[6]);
        } else if (farmItem.category == 0) {
            World.openMenu(numbers[6], numbers[1], numbers[1]);
        } else if (farmItem.category == numbers[17]) {
            World.openMenu(numbers[8], numbers[1], numbers[3]);
        } else if (farmItem.category == numbers[10]) {
            World.openMenu(numbers[8], numbers[1], numbers[8]);
        } else if (farmItem.category == numbers[2]) {
            World.openMenu(numbers[8], numbers[1], numbers[6]);
        } else if (farmItem.category == numbers[3]) {
            World.openMenu(numbers[8], numbers[1], numbers[1]);
        }

        if (stationItems == null) {
            MonitorGate.waitForDialog();
            stationItems = getItemArray(farmItem.category,
                    Entity.player().attackStage);
        }

        if (stationItems != null) {
            Building entryTarget = null;

            for (int i = numbers[1]; i < stationItems.length; i++) {
                if (stationItems[i].type.id == farmItem.id) {
                    entryTarget = stationItems[i];
                    break;
                }
            }

            if (entryTarget != null) {
                PacketSender.getInstance().buyItem(entryTarget.container,
                        entryTarget.id, numbers[6]);

                MonitorGate.waitForPurchase();
            }
        } else {
            System.out
                    .println(NO_ITEM_LIST_LOG_PREFIX + farmItem.category);
        }

        return numbers[1] != 0;
    }

    // Refreshes pending target/item references
    @Override
    public final void onRefresh() {
        super.onRefresh();
        if (stationTarget != null) {
            if (stationTarget.container == numbers[2]) {
                stationTarget = Entity.player().slots2[stationTarget.type.category];
            } else

            if (stationTarget.container == numbers[3]) {
                stationTarget = Entity.player().allParts[stationTarget.id];
            } else

            if (stationTarget.container == numbers[4]) {
                stationTarget = Entity.player().slots[stationTarget.id];
            } else {
                System.out.println(UNEXPECTED_STATION_LOG);
            }

        }

        if (pendingItem != null) {
            if (pendingItem.container == numbers[2]) {
                pendingItem = Entity.player().slots2[pendingItem.type.category];
            } else

            if (pendingItem.container == numbers[3]) {
                pendingItem = Entity.player().allParts[pendingItem.id];
            } else {
                System.out.println(UNEXPECTED_PENDING_LOG);
            }

        }
    }

    // Picks the shop item list for an item type and stage
    private static Building[] getItemArray(int containerType, int slot) {
        switch (containerType) {
            case 0:
                return slot == numbers[6] ? World.typeZeroItems
                        : World.typeZeroItemsOther;
            case 1:
                return World.typeOneItems;
            case 2:
                return slot == numbers[6] ? World.typeTwoItems
                        : World.typeTwoItemsOther;
            case 3:
                return World.typeThreeItems;
            case 4:
                return slot == numbers[6] ? World.typeFourItems
                        : World.typeFourItemsOther;
            case 5:
                return World.typeFiveItems;
            case 6:
                return slot == numbers[6] ? World.typeSixItems
                        : World.typeSixItemsOther;
            case 7:
                return World.typeSevenItems;
            case 8:
                return slot == numbers[6] ? World.typeEightItems
                        : World.typeEightItemsOther;
            case 9:
                return World.typeNineItems;
        }
        return null;
    }

    // Returns formatted status string showing current state and progress
    @Override
    public final String toString() {
        if (botState == numbers[6]) {
            return STATUS_SWAP
                    + currentX + "/" + targetCount + STATUS_TOTAL_SEPARATOR + totalCount
                    + STATUS_SUFFIX;
        }
        if (botState == numbers[8]) {
            return STATUS_SWAP_SOUND
                    + currentX + "/" + targetCount + STATUS_TOTAL_SEPARATOR + totalCount
                    + STATUS_SUFFIX;
        }
        if (botState == numbers[3]) {
            return STATUS_SWAP_GRID
                    + currentX + "/" + targetCount + STATUS_TOTAL_SEPARATOR + totalCount
                    + STATUS_SUFFIX;
        }
        if (botState == numbers[4]) {
            return STATUS_ALT_ROUTE
                    + currentX + "/" + targetCount + STATUS_TOTAL_SEPARATOR + totalCount
                    + STATUS_SUFFIX;
        }
        if (botState == numbers[2]) {
            return STATUS_PLAYERS + totalCount
                    + STATUS_SUFFIX;
        }
        if (botState == numbers[9]) {
            return STATUS_ALL_FLAGS
                    + targetCount + STATUS_ALL_FLAGS_SEPARATOR + totalCount
                    + STATUS_SUFFIX;
        }

        if (botState == numbers[10]) {
            return STATUS_PLAYERS_ALT
                    + targetX + "/" + targetCount + STATUS_PLAYERS_ALT_SEPARATOR + totalCount
                    + STATUS_SUFFIX;
        }

        return STATUS_IDLE;
    }
}
