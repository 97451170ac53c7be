import java.util.Vector;

// The bot core (other files call it GameData, GameEngine, Main or Controller): the task that
// runs, the thread that runs it, and the state shared by the bot tasks and their settings forms.
public final class GameController implements Runnable {
    public static final GameController instance = new GameController();
    // frame period of the canvas loop, in milliseconds; the bot thread ticks at the same pace
    public static long fadeLevel = 50L;
    // player names (Strings) the bot waits for on the map, and a login name: the waits run only
    // while it is set
    public static Vector names = new Vector();
    public static String lastLoginName;
    // the task that runs now (null: the bot is stopped)
    public static Screen3 currentScreen;
    // when periodicPing last told the server the player is there
    private long lastPingTime;
    // the auto-fight bot (BotController2): the names it revives and never hits (blacklist), and
    // whether it picks and attacks targets (overlayVisible)
    public static Vector blacklist = new Vector();
    public static boolean overlayVisible;
    // while autoRefresh is set and playerList holds players, the hold-post task (MoveHandler) moves
    // its cursor before it looks for the unit at a spot
    public static boolean autoRefresh;
    public static Vector playerList = new Vector();
    private static Thread botThread;
    // the hunt the user has set up for the party's leader (AutomationRoutine hands over to it)
    public static ListScreen listScreen = new ListScreen();
    // the radius within which the quest steps pick up items (ActionHandler; negative: any distance)
    public static int timerA = -1;
    // set: the bot plays no skill animation on the player (HighLevelScreen)
    public static boolean flagA;
    // the task that fights the players named in SettingsScreen.playerName (AutoFighter); the quest
    // bot (BotRouteState) creates it and runs it for its "defeat players" steps
    public static Screen3 gameScreen;
    // the auto-move spot (AdvancedConfigForm; AutoMoveTask, TeleportTask): map id, zone, the second
    // zone value, x (cursorY) and y (cursorX), an amount, and the escape mode
    public static short stateFlag;
    public static byte pageIndex;
    public static byte colorIndex;
    public static int cursorY;
    public static int cursorX;
    public static long amount;
    public static boolean autoEscape;
    // the id filter (SlotSettingsForm): on/off and the allowed ids
    public static boolean filterEnabled;
    public static int[] allowedIds;
    // the start date and three values (SettingsForm2), and the day the start event last ran
    public static boolean startEventEnabled;
    public static int startMonth;
    public static int startDay;
    public static int thirdValue;
    public static int fourthValue;
    public static int fifthValue;
    public static int lastEventDay;
    // the end date (ConfigForm), and the day the end event last ran
    public static boolean endEventEnabled;
    public static int endMonth;
    public static int endDay;
    public static int lastEventDayAlt;
    // the run time the user set (TimeSettingsForm)
    public static long durationMs;
    // the two numbers of IntervalForm: the id of the NPC GameStarter goes to, and the entry of its
    // menu it picks
    public static int seedX;
    public static int seedY;
    // set while the name-list worker (NameListWorker) runs; clearing it stops the worker
    public static boolean flagged;
    // values that replace every skill's own cost, range and damage while their flag is set (TimedSprite)
    public static boolean costOverridden;
    public static int costOverride;
    public static boolean rangeOverridden;
    public static int rangeOverride;
    public static boolean damageOverridden;
    public static int damageOverride;

    // Starts a task the user picked: it runs from its beginning, alone.
    public static void startTask(Screen3 screen) {
        screen.onEnter();
        setScreen(screen);
    }

    // Runs this task in place of the running one.
    public static void setScreen(Screen3 screen) {
        screen.parent = null;
        screen.chainHead = screen;
        currentScreen = screen;
        startThread();
    }

    // Runs this task over the running one, which runs again when this one pops.
    public static void pushLayer(Screen3 screen) {
        screen.parent = currentScreen;
        screen.chainHead = currentScreen != null ? currentScreen.chainHead : screen;
        currentScreen = screen;
        startThread();
    }

    // Ends the running task; the task it was pushed over runs again.
    public static void popScreen() {
        Screen3 screen = currentScreen;
        currentScreen = screen != null ? screen.parent : null;
        if (currentScreen != null) {
            currentScreen.onResume();
        }
    }

    public static void closeScreen() {
        popScreen();
    }

    // Hands the bot over to the trade bot (BotController): a task that ends while the trade bot's
    // resume setting (BotController.resumeOnLoad) is on runs it in its place.
    public static void pushScreen() {
        startTask(BotController.getInstance());
    }

    // Sets the party leader's hunt (listScreen) to this monster kind, map and zone.
    public static void updatePrimary(int kind, int map, int zone) {
        listScreen.selectedIndex = kind;
        listScreen.targetMap = map;
        listScreen.targetZone = zone;
    }

    // Goes to the map where the named player is, and waits until it has loaded.
    public static void travelToWorld(String name) {
        PacketSender.getInstance().visitPlayer(name);
        MapRenderer.pause();
    }

    // True while the running task hunts on its own (its autoMode).
    public static boolean isAutoPlay() {
        Screen3 screen = currentScreen;
        return screen != null && screen.autoMode;
    }

    // Links the party list to the players on the map again (Actor.refreshAll).
    public static void refreshAll() {
        Actor.refreshAll();
    }

    // Stops the bot: no task runs.
    public static void resetSession() {
        currentScreen = null;
    }

    private static synchronized void startThread() {
        if (botThread == null) {
            botThread = new Thread(instance);
            botThread.start();
        }
    }

    // The bot thread: ticks the running task until none is left.
    public void run() {
        try {
            Screen3 screen;
            while ((screen = currentScreen) != null) {
                try {
                    screen.onTick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                GameMidlet.sleep(fadeLevel);
            }
        } finally {
            synchronized (GameController.class) {
                botThread = null;
            }
        }
        if (currentScreen != null) {
            startThread();
        }
    }

    // Says the text in the chat of the map.
    public static void logMessage(String text) {
        PacketSender.getInstance().sendStringB(text);
    }

    // Sends the text to one player, as a private message.
    public static void logMessage(String name, String text) {
        PacketSender.getInstance().sendTwoStrings(name, text);
    }

    public static void sendPrivateMessage(String name, String text) {
        logMessage(name, text);
    }

    // Sends a private message, then waits a second, so that a run of lines does not flood the chat.
    public static void sendAndPause(String name, String text) {
        logMessage(name, text);
        GameMidlet.sleep(1000L);
    }

    // Says one of the bot's announcement pages in the chat of the map (the bot spaces them out).
    public static void showRateLimitedMessage(String text) {
        logMessage(text);
    }

    // A random number from min to max.
    public static int randomBetween(int min, int max) {
        return GameUtil.randomRange(min, max);
    }

    public static String[] split(String text, String separator) {
        return GameUtil.split(text, separator);
    }

    // The command a chat line carries: the text after its first word, or null.
    public static String extractCommand(String text) {
        int space = text.indexOf(' ');
        return space < 0 ? null : text.substring(space + 1).trim();
    }

    // Called on each tick while a task waits in place: every 30 s it tells the server that the
    // idle player is still there.
    public void periodicPing() {
        long now = System.currentTimeMillis();
        if (now - lastPingTime >= 30000L) {
            lastPingTime = now;
            PacketSender.getInstance().sendPing();
        }
    }

    // True when the name is on the auto-fight bot's list of names (blacklist).
    public static boolean containsName(String name) {
        return blacklist.contains(name);
    }

    // True when the name is the player's own or on the list: the auto-fight bot spares it.
    public static boolean isOwnOrListed(String name) {
        return name.equals(Entity.getInstance().label) || containsName(name);
    }

    // A chat line from a player (whisper: sent to this player alone); the tasks that read chat are
    // handed it here.
    public static void onChatMessage(String sender, String text, boolean whisper) {
        if (currentScreen instanceof BotRouteState) {
            BotRouteState.handleCommand(text);
        }
        if (whisper && currentScreen instanceof BotController) {
            ((BotController) currentScreen).onMessage(sender, text);
        }
        if (whisper) {
            AutoFarmTask.getInstance().onChatMessage(sender, text);
        }
    }

    // A line from the server (notice, announcement); the tasks that read them are handed it here.
    public static void onServerMessage(String text) {
        if (currentScreen instanceof AutomationRoutine) {
            ((AutomationRoutine) currentScreen).handleMessage(text);
        }
        if (currentScreen instanceof BotRouteState) {
            BotRouteState.handleMessage(text);
        }
        if (currentScreen instanceof KeywordTrigger) {
            ((KeywordTrigger) currentScreen).handleMessage(text);
        }
        if (currentScreen instanceof BattleTask) {
            BattleTask.parseAdvance(text);
        }
    }

    // Called by ServerConnection.close before the socket is closed: the bot stops with the connection.
    public static void stop() {
        resetSession();
    }

    // Called with each message that arrives from the server (Packet); it sends nothing back.
    // The first commit shows no bot code that reads the messages here.
    public static void sendPacket(byte type, byte[] data) {
    }
}
