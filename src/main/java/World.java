import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

// The game-world screen: the map view, its camera and the units, players and effects on it.
// Other files call it GameScreen, GameView, Scene, GameWorld or GameLoop.
public final class World extends ActionBar implements EventListener, ActionListener {
    // the world screen; null until the game world is first shown
    public static World mainScreen;
    // the camera over the map (its x is the scroll offset of the backgrounds) and the size of its view
    public static int scrollOffset;
    public static int cameraY;
    public static int viewWidth;
    public static int viewHeight;
    public static int groundY;
    public static boolean inputLocked;
    public static boolean active;
    public static boolean effectsEnabled;
    public static byte mode;
    // the map shown; dropped when the menus are shown
    public static Object activeMap;
    // the characters on the map: the other players (the bot tasks call them entities) and the
    // NPCs (Block2); the items dropped on it (Sprite2); the effects, which are Screen's list
    public static Vector players = new Vector();
    public static Vector entities = players;
    public static Vector npcs = new Vector();
    // the battle (Battle): inBattle while the player is in one; the server-message code sets it
    public static boolean inBattle;
    public static Battle battle;
    // the trade window with another player is open, and the items that player has put in it (a
    // slot is null when empty); the server-message code sets them
    public static boolean dialogOpen;
    public static Building[] slots;
    // the slot id (Building.id) of the item the battle uses next (Battle.useSelectedItem)
    public static int selectedSlot;
    // the game's own auto-play switch, which a bot task turns on when it stops
    public static AutoPlay autoPlay = new AutoPlay();
    // the experience each level needs, by level (the auto-move task's stop rule reads it)
    public static long[] BattleController;
    public static Vector effects = Screen.normalPanel;
    public static Vector drops = new Vector();
    // the timed entries of the HUD (Countdown); each leaves it when its time is up
    public static Vector countdowns = new Vector();
    // the kind of NPC the player's next quest step is with (Block2 marks the NPCs of that kind)
    public static byte questKind = -1;
    // the party list: Actor entries, each linked to its live Entity while that is on the map
    public static Vector actors = new Vector();
    // templates of the item option lines, by index
    public static StageInfo[] stageInfos;
    // the sprite-part tables of the characters, by id
    public static CellTable[] cellTables;
    // the effect animations, by id (Effect)
    public static Animation[] animations;
    // the homing particles (Chaser) flying to an entity; each removes itself on arrival
    public static Vector chasers = new Vector();
    // the weather of the map (rain, snow: Config), drawn over the map; null when the map has none
    public static Config weather;
    // sprite sheets of the six kinds of trail sprite a homing shot leaves (AnimatedSprite)
    public static Image idleSheet;
    public static Image walkSheet;
    public static Image attackSheet;
    public static Image jumpSheet;
    public static Image hurtSheet;
    public static Image deathSheet;
    // item width and height by the item's slot index, for the Building.isTypeY (A), isTypeX (B)
    // and isTypeOne (C) groups, and the advance count by the same index (ActionHandler, SpriteFrame)
    public static int[] widthsA;
    public static int[] heightsA;
    public static int[] widthsB;
    public static int[] heightsB;
    public static int[] widthsC;
    public static int[] heightsC;
    public static int[] advanceCounts;
    // the monsters on the map that the bot tasks attack (Mob)
    public static SyncVector units = new SyncVector();
    // the monsters, under the name GameState2 and the world map use
    public static Vector monsters = units;
    // the NPC menu entry picked last
    public static int selectedIndex;
    // the item a quest step upgrades, the items it hands in for it (the server clears each slot as
    // it takes the item), and how many potions the player carries
    public static Building focusUnit;
    public static Building[] pendingUnits;
    public static int resourceCount;
    // the items the NPC shops sell, by item kind (ItemDef.category 0..9); for the kinds 0, 2, 4, 6
    // and 8 one list for each of the two attack stages (Entity.attackStage; the second is ...Other);
    // the server sends the lists when the player opens a shop
    public static Building[] typeZeroItems;
    public static Building[] typeZeroItemsOther;
    public static Building[] typeOneItems;
    public static Building[] typeTwoItems;
    public static Building[] typeTwoItemsOther;
    public static Building[] typeThreeItems;
    public static Building[] typeFourItems;
    public static Building[] typeFourItemsOther;
    public static Building[] typeFiveItems;
    public static Building[] typeSixItems;
    public static Building[] typeSixItemsOther;
    public static Building[] typeSevenItems;
    public static Building[] typeEightItems;
    public static Building[] typeEightItemsOther;
    public static Building[] typeNineItems;
    // the number of players in each zone of the map
    public int[] scores = new int[0];
    // the frame of the popup panels shown over the world and the menus
    public static int frameX;
    public static int frameY;
    public static int frameWidth;
    public static int frameHeight;
    // button backgrounds of the command bar and of MenuItems: plain and focused
    public static Image buttonImage;
    public static Image selectedButtonImage;
    // sprite sheet of the slider and field frames drawn by MenuRenderer
    public static Image sliderSheet;
    // while set, the list menu blinks the chat tabs named in TabManager's history
    public static boolean highlightTabs;
    // the chat tab is shown, and the line its view is scrolled to
    public static boolean tabActive;
    public static int lineIndex;

    // the world's commands (onEvent): the world menu, the chat view and its tab list, a chat tab
    // picked (data: its index), the world map
    static final int OPEN_MENU = 9000;
    static final int OPEN_CHAT = 9001;
    static final int SELECT_TAB = 9002;
    static final int CLOSE_CHAT = 9003;
    static final int OPEN_WORLD_MAP = 9004;
    // the world menu's entry for the bot tasks and settings forms (openTaskMenu)
    static final int OPEN_TASKS = 9005;
    // an entry of that list: a bot task (its index in tasks), or another entry (startEntry)
    static final int START_TASK = 9006;
    static final int START_ENTRY = 9007;
    // a skill picked in the list of the player's skills (data: the Skill)
    static final int SELECT_SKILL = 9008;
    private Screen3[] tasks;
    // TabManager's first tabs, which are the map's chat; the tabs after them are whispers
    private static final int DEFAULT_TABS = 4;
    // pixels the player walks for a direction key, and the HUD's margin
    private static final int STEP = 8;
    private static final int MARGIN = 2;

    public World() {
        leftCommand = new MenuItem(StringConstants.menuLabel, this, OPEN_MENU, null);
        rightCommand = new MenuItem(StringConstants.chatLabel, this, OPEN_CHAT, null);
    }

    // Enters a map; the server-message code calls it when the map the player is on arrives: the
    // map's id, zone, name, width in pixels and background stage, and where the player stands.
    // The characters, drops and objects of the map are added to the lists after it.
    public static void enterMap(int map, int zone, String name, int width, byte stage, int x, int y) {
        MapRenderer.bonusValue = map;
        MapRenderer.mode = zone;
        MapRenderer.mapName = name;
        MapRenderer.screenWidth = width;
        MapRenderer.layerIndex = stage;
        MapRenderer.objects.removeAllElements();
        MapRenderer.pendingList.removeAllElements();
        MapData.areas.removeAllElements();
        clearUnits();
        clearEffects();
        chasers.removeAllElements();
        weather = null;
        drops.removeAllElements();
        Entity player = Entity.getInstance();
        player.posX = x;
        player.posY = y;
        player.target = null;
        player.effectRef = null;
        GameState2.loadStage(stage);
        getInstance().activate();
    }

    // Shown: it loads again what the world map released when it was hidden (LevelScreen.onHide),
    // as the world map does when it is shown.
    public void activate() {
        super.activate();
        viewWidth = GameState2.screenWidth;
        viewHeight = GameState2.screenHeight;
        SpriteSheetCache.loadSpriteSheets();
        LevelScreen.loadFonts();
    }

    // Draws the map's background, what is on the map and the effects in map coordinates, then the
    // chat view, the chat bar and the command bar.
    public void paint(ScaledGraphics g) {
        GameState2.paintBackground(g);
        g.translateScaled(-scrollOffset, -cameraY);
        MapRenderer.draw(g);
        renderAll(npcs, g);
        renderAll(players, g);
        Entity.getInstance().render(g);
        GameState2.instance.drawDigits(g);
        for (int i = 0; i < effects.size(); i++) {
            ((Screen) effects.elementAt(i)).draw(g);
        }
        g.translateScaled(scrollOffset, cameraY);
        if (weather != null) {
            weather.draw(g);
        }
        if (tabActive) {
            drawChat(g);
        }
        InputPanel.getInstance().forwardInput(g);
        super.paint(g);
    }

    private static void renderAll(Vector list, ScaledGraphics g) {
        for (int i = 0; i < list.size(); i++) {
            ((Entity) list.elementAt(i)).render(g);
        }
    }

    // The current chat tab over the top of the map: its title and the lines up to lineIndex.
    private static void drawChat(ScaledGraphics g) {
        TextBuffer tab = TabManager.getInstance().getCurrentTab();
        BitmapFont font = BitmapFont.fontVariantK;
        int lineHeight = font.getLineHeight();
        int rows = viewHeight / 3 / lineHeight;
        MenuRenderer.drawFrame(0, 0, viewWidth, (rows + 1) * lineHeight + MARGIN, g);
        font.drawText(g, tab.title, MARGIN, MARGIN, 0);
        for (int row = 0; row < rows; row++) {
            int line = lineIndex - rows + 1 + row;
            if (line >= 0 && line < tab.lines.size()) {
                font.drawText(g, tab.lines.elementAt(line).toString(), MARGIN, MARGIN + (row + 1) * lineHeight, 0);
            }
        }
    }

    // One frame of the world: the characters, the effects and the HUD entries move on, and the
    // camera follows the player inside the map.
    public void release() {
        super.release();
        updateAll(npcs);
        updateAll(players);
        Entity player = Entity.getInstance();
        player.update();
        for (int i = effects.size() - 1; i >= 0; i--) {
            if (i < effects.size()) {
                ((Screen) effects.elementAt(i)).update();
            }
        }
        for (int i = chasers.size() - 1; i >= 0; i--) {
            if (i < chasers.size()) {
                ((Chaser) chasers.elementAt(i)).update();
            }
        }
        if (weather != null) {
            weather.update();
        }
        for (int i = countdowns.size() - 1; i >= 0; i--) {
            Countdown countdown = (Countdown) countdowns.elementAt(i);
            countdown.updateFinished();
            if (countdown.expired) {
                countdowns.removeElementAt(i);
            }
        }
        scrollOffset = player.posX - viewWidth / 2;
        if (scrollOffset > MapRenderer.screenWidth - viewWidth) {
            scrollOffset = MapRenderer.screenWidth - viewWidth;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        GameState2.scrollBands();
        GameState2.instance.tickBands();
        GameState2.decrementCountdown();
    }

    private static void updateAll(Vector list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (i < list.size()) {
                ((Entity) list.elementAt(i)).update();
            }
        }
    }

    // A key: while the chat bar is open it types there; a character key (a digit, unless the
    // numpad plays it) opens the chat bar; a direction scrolls the chat view or its tabs while it is
    // shown, else walks the player a step.
    public void tick(int keyCode) {
        super.tick(keyCode);
        InputPanel chat = InputPanel.getInstance();
        if (GameState2.listMenu.active) {
            return;
        }
        if (chat.active) {
            chat.inputField.handleKey(keyCode);
            return;
        }
        int action = GameCanvas.instance.getGameAction(keyCode);
        boolean direction = action == Canvas.UP || action == Canvas.DOWN || action == Canvas.LEFT || action == Canvas.RIGHT;
        if (keyCode > 0 && !(action != 0 && GameState2.numpadEnabled)) {
            chat.start(keyCode, this, chatTarget());
            return;
        }
        if (tabActive) {
            TabManager tabs = TabManager.getInstance();
            if (action == Canvas.UP && lineIndex > 0) {
                lineIndex--;
            } else if (action == Canvas.DOWN && lineIndex < tabs.getCurrentTab().lines.size() - 1) {
                lineIndex++;
            } else if (action == Canvas.LEFT) {
                tabs.selectPrevious();
                refresh();
            } else if (action == Canvas.RIGHT) {
                tabs.selectNext();
                refresh();
            }
        } else if (direction && !inputLocked) {
            Entity player = Entity.getInstance();
            int dx = action == Canvas.LEFT ? -STEP : action == Canvas.RIGHT ? STEP : 0;
            int dy = action == Canvas.UP ? -STEP : action == Canvas.DOWN ? STEP : 0;
            if (dx != 0) {
                player.facing = dx > 0 ? 1 : 0;
            }
            Entity.moveTo(player.posX + dx, player.posY + dy);
        }
    }

    // A tap on the map, above the command bar: an NPC tapped becomes the one the player talks to
    // and the player walks to it; another player tapped becomes the player's target; else the
    // player walks to the point tapped.
    public void handleInput() {
        if (GameState2.pointerReleased && GameState2.activeOverlay == null && !GameState2.listMenu.active
                && !InputPanel.getInstance().active && GameState2.pointerY < GameState2.screenHeight - ActionBar.layoutY) {
            Entity player = Entity.getInstance();
            Entity npc = tapped(npcs);
            Entity unit = tapped(players);
            if (npc != null) {
                player.effectRef = npc;
                Entity.moveTo(npc.posX, npc.posY);
            } else if (unit != null) {
                player.target = unit;
            } else if (!inputLocked) {
                Entity.moveTo(GameState2.pointerX + scrollOffset, GameState2.pointerY + cameraY);
            }
            GameState2.pointerReleased = false;
        }
        super.handleInput();
    }

    // The last character of the list under the pointer (a box as wide and high as its sprite over
    // its feet), or null.
    private static Entity tapped(Vector list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            Entity entity = (Entity) list.elementAt(i);
            if (GameState2.isPointerInWorldRect(entity.posX - entity.ammo / 2, entity.posY - entity.ammo, entity.ammo, entity.ammo)) {
                return entity;
            }
        }
        return null;
    }

    // The title of the chat tab shown; the chat bar sends to it.
    private static String chatTarget() {
        return TabManager.getInstance().getCurrentTab().title;
    }

    // The chat bar's text is sent: to the map's chat from its tabs, else whispered to the player
    // the tab is named after.
    public void onResult(String text, String target) {
        TabManager tabs = TabManager.getInstance();
        if (tabs.tabs.indexOf(tabs.findTab(target)) < DEFAULT_TABS) {
            PacketSender.getInstance().sendStringB(text);
        } else {
            PacketSender.getInstance().sendTwoStrings(target, text);
        }
    }

    // The chat bar has closed itself; the chat view stays until the chat command hides it.
    public void onClose() {
    }

    // The bot tasks, their helpers and the settings forms, opened from the world menu (OPEN_TASKS).
    // The tasks are made when the list opens, since a task's label is its toString.
    public void openTaskMenu() {
        tasks = new Screen3[] {new TeleportTask(), new AppSettings(), new AutoMoveTask(), new MoveHandler(),
                new AutoFighter(), new AutoTraveler(), fightBot(false, false), fightBot(false, true),
                fightBot(true, true), new BattleTask(),
                new KeywordTrigger(Entity.getInstance().level), new BotRouteState(), new AutomationRoutine(),
                new HighLevelScreen(), new ActionHandler(Entity.getInstance().aiState.kindIndex), new LevelFilter(),
                BotController.getInstance()};
        SyncVector items = new SyncVector();
        for (int i = 0; i < tasks.length; i++) {
            items.addElement(new MenuItem(tasks[i].toString(), this, START_TASK, new Integer(i)));
        }
        String[] labels = {StringConstants.stopTaskLabel, StringConstants.farmListLabel,
                StringConstants.zoneSearchLabel, StringConstants.nameListLabel, StringConstants.repeatLabel,
                StringConstants.npcActionLabel, StringConstants.tradeSettingsLabel, StringConstants.endDateLabel,
                StringConstants.startDateLabel, StringConstants.moveSpotLabel, StringConstants.gameSettingsLabel,
                StringConstants.runTimeLabel, StringConstants.idFilterLabel, StringConstants.npcSettingsLabel,
                StringConstants.botSettingsLabel, StringConstants.attackSkillLabel,
                StringConstants.nameListPlayerLabel};
        for (int i = 0; i < labels.length; i++) {
            items.addElement(new MenuItem(labels[i], this, START_ENTRY, new Integer(i)));
        }
        GameState2.listMenu.setItems(items);
    }

    // The auto-fight bot on the current map, of one of its three kinds (its label tells them
    // apart): plain, on the player's side (it revives the party and the players listed in
    // GameController.blacklist), and that too with its skills used on a target: the current chat
    // tab's player when that tab is a whisper, else the party's first member.
    private static BotController2 fightBot(boolean forced, boolean playerSide) {
        BotController2 bot = new BotController2();
        TabManager tabs = TabManager.getInstance();
        int mode = tabs.tabs.indexOf(tabs.getCurrentTab()) >= DEFAULT_TABS ? 1 : 0;
        bot.prepareWithTarget(MapRenderer.bonusValue, MapRenderer.mode, forced, playerSide, mode, chatTarget());
        return bot;
    }

    // Starts the task picked in the task list; those that work on a map or a target are set up
    // from the current map or the settings first (the auto-fight bot when the list is made).
    private void startTask(Screen3 task) {
        if (task instanceof AutomationRoutine) {
            ((AutomationRoutine) task).configure(GameController.listScreen.selectedIndex, SettingsScreen.thirdValue,
                    SettingsScreen.fourthValue, false, false);
        } else if (task instanceof ActionHandler) {
            task.targetMap = SettingsScreen.primaryValue;
            task.targetZone = SettingsScreen.secondaryValue;
        }
        GameController.startTask(task);
    }

    // The other entries of the task list: stop the bot, the player list of the item-use requests
    // (the current chat tab's player joins it, or leaves it), the helper threads, the forms, the
    // list of the player's skills (by id; the one picked is the attack tasks' skill), and
    // NameListWorker's list (the current chat tab's player joins it, or leaves it; with no
    // value of its own, so the worker picks one).
    private void startEntry(int entry) {
        Display display = Display.getDisplay(GameMidlet.instance);
        switch (entry) {
            case 0:
                GameController.resetSession();
                break;
            case 1:
                if (!AutoFarmTask.removeIgnored(chatTarget())) {
                    AutoFarmTask.addIgnored(chatTarget());
                }
                AutoFarmTask.saveIgnoreList();
                break;
            case 2:
                new Thread(new PollingTask()).start();
                break;
            case 3:
                GameController.flagged = !GameController.flagged;
                if (GameController.flagged) {
                    new Thread(new NameListWorker()).start();
                }
                break;
            case 4:
                new Thread(new Ticker((int) GameController.amount)).start();
                break;
            case 5:
                new Thread(new Runnable() {
                    public void run() {
                        GameStarter.run();
                    }
                }).start();
                break;
            case 6:
                new SettingsForm4().showForm();
                break;
            case 7:
                display.setCurrent(ConfigForm.getInstance());
                break;
            case 8:
                display.setCurrent(SettingsForm2.getInstance());
                break;
            case 9:
                new AdvancedConfigForm().show();
                break;
            case 10:
                new SettingsForm3().show();
                break;
            case 11:
                TimeSettingsForm.getInstance().populateFields();
                break;
            case 12:
                display.setCurrent(new SlotSettingsForm());
                break;
            case 13:
                new IntervalForm().show();
                break;
            case 14:
                new SettingsScreen().buildForm();
                break;
            case 15:
                SyncVector skills = new SyncVector();
                for (int i = 0; i < Entity.getInstance().bodyBounds.size(); i++) {
                    Skill skill = (Skill) Entity.getInstance().bodyBounds.elementAt(i);
                    if (skill != null) {
                        skills.addElement(new MenuItem(String.valueOf(skill.template.typeId), this, SELECT_SKILL, skill));
                    }
                }
                GameState2.listMenu.setItems(skills);
                break;
            case 16:
                int count = RecordStore2.listEntries().size();
                RecordStore2.removeEntry(chatTarget());
                if (RecordStore2.listEntries().size() == count) {
                    RecordStore2.addEntry(chatTarget(), RecordStore2.getValue(chatTarget()));
                }
                break;
        }
    }

    // Shows a line to the user (a bot task's notice) in the notification ticker.
    public static void showMessage(String text) {
        GameState2.showStatus(text);
    }

    // Other name of showMessage, under which the bot's worker threads (NameListWorker, Ticker) log.
    public static void log(String text) {
        showMessage(text);
    }

    // Whether the name can be a player's name the bot writes to: it is not empty.
    public static boolean isNameValid(String name) {
        return name.length() > 0;
    }

    // Picks an entry (menu, option) of the menu of the NPC with this id; other files call it
    // setMode and requestAction.
    public static void openMenu(int npc, int menu, int option) {
        PacketSender.getInstance().sendByteTriple(npc, menu, option);
    }

    public static void setMode(int npc, int menu, int option) {
        openMenu(npc, menu, option);
    }

    public static void requestAction(int npc, int menu, int option) {
        openMenu(npc, menu, option);
    }

    // Makes the NPC with this id the one the player talks to (Entity.effectRef) before a bot task
    // picks from its menus; openPanel is its other name.
    public static void setPanel(int npc) {
        Entity.getInstance().effectRef = findBlock(npc);
    }

    public static void openPanel(int npc) {
        setPanel(npc);
    }

    // Picks an entry (a tab) of the menu shown: it becomes the NPC menu entry picked last.
    public void selectTab(int entry) {
        selectedIndex = entry;
    }

    // The NPC on the map with this id, or null.
    public static Block2 findBlock(int id) {
        return (Block2) findIn(npcs, id);
    }

    // Makes the NPC with this id the one the player talks to.
    public static void focusNpc(int id) {
        Entity.getInstance().effectRef = findBlock(id);
    }

    // The player with this name on the map becomes the selected entity, if the player is there.
    public static void selectPlayer(String name) {
        for (int i = 0; i < players.size(); i++) {
            Entity player = (Entity) players.elementAt(i);
            if (name.equals(player.label)) {
                Entity.selected = player;
            }
        }
    }

    // The player with this name on the map, or null.
    public static Entity findByName(String name) {
        for (int i = 0; i < players.size(); i++) {
            Entity player = (Entity) players.elementAt(i);
            if (name.equals(player.label)) {
                return player;
            }
        }
        return null;
    }

    // Says the text in the chat of the map.
    public static void sendChat(String text) {
        GameController.logMessage(text);
    }

    public static void showNotice(String text) {
        GameState2.showMessage(text);
    }

    // The battle the player is in; made when it is first asked for.
    public static Battle BattleController() {
        if (battle == null) {
            battle = new Battle();
        }
        return battle;
    }

    // Other name of BattleController(), under which the selling bot (BotController) reaches the
    // panel it trades through.
    public static Battle battle() {
        return BattleController();
    }

    // Called by each NPC before it reads questKind; the server sets questKind, so there is
    // nothing to work out here.
    public static void advance() {
    }

    public static byte currentState() {
        return questKind;
    }

    public static World getInstance() {
        if (mainScreen == null) {
            mainScreen = new World();
        }
        return mainScreen;
    }

    // The menu the world returns to.
    public static World currentMenu() {
        return getInstance();
    }

    public static void setActive(boolean enabled) {
        active = enabled;
    }

    public static void setEnabled(boolean enabled) {
        setActive(enabled);
    }

    public static void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public static void resetView() {
        scrollOffset = 0;
        cameraY = 0;
    }

    public static void clearUnits() {
        monsters.removeAllElements();
        players.removeAllElements();
        npcs.removeAllElements();
    }

    public static void clearEffects() {
        effects.removeAllElements();
    }

    // Clears the entity selected on the map (PacketSender does so before it sends an order).
    public static void clearSelection() {
        Entity.selected = null;
    }

    // The other player or the NPC on the map with this id, or null.
    public static Entity findEntity(int id) {
        Entity entity = findIn(players, id);
        return entity != null ? entity : findIn(npcs, id);
    }

    // The character in the list with this id, or null.
    private static Entity findIn(Vector list, int id) {
        for (int i = 0; i < list.size(); i++) {
            Entity entity = (Entity) list.elementAt(i);
            if (entity.groupId == id) {
                return entity;
            }
        }
        return null;
    }

    // The map the running bot task is travelling to, or -1 when none is (the world map marks it).
    public static int targetLocation() {
        Screen3 task = GameController.currentScreen;
        return task != null && !task.isFinished() ? task.targetMap : -1;
    }

    // Redraws the world screen; the chat view follows its tab to the last line.
    public static void refresh() {
        if (tabActive) {
            lineIndex = TabManager.getInstance().getCurrentTab().lines.size() - 1;
        }
        GameCanvas.instance.repaint();
    }

    // Called by the send thread (EventPump) before each queued message goes out; the first
    // commit shows nothing the world does at that point.
    public static void processPending() {
    }

    // The world's overlay, drawn over the overlays while the world is shown: the timed entries
    // (Countdown), one under another at the top right.
    public static void drawHud(ScaledGraphics g) {
        if (mainScreen == null || GameState2.currentScreen != mainScreen) {
            return;
        }
        int y = MARGIN;
        for (int i = 0; i < countdowns.size(); i++) {
            ((Countdown) countdowns.elementAt(i)).draw(g, viewWidth - MARGIN, y);
            y += BitmapFont.fontVariantK.getLineHeight() + MARGIN;
        }
    }

    // Closes the dialog shown over the world.
    public void closeDialog() {
        GameState2.clearOverlay();
    }

    // The world's commands, and every command of a MenuItem that has no listener.
    public void onEvent(int eventId, Object data) {
        SyncVector items = new SyncVector();
        switch (eventId) {
            case OPEN_MENU:
                items.addElement(new MenuItem(StringConstants.worldMapLabel, this, OPEN_WORLD_MAP, null));
                items.addElement(new MenuItem(StringConstants.taskMenuLabel, this, OPEN_TASKS, null));
                GameState2.listMenu.setItems(items);
                break;
            case OPEN_CHAT:
                if (!tabActive) {
                    tabActive = true;
                    refresh();
                    InputPanel chat = InputPanel.getInstance();
                    chat.owner = this;
                    chat.updateText(chatTarget());
                } else {
                    SyncVector tabs = TabManager.getInstance().tabs;
                    for (int i = 0; i < tabs.size(); i++) {
                        items.addElement(new MenuItem(((TextBuffer) tabs.elementAt(i)).title, this, SELECT_TAB, new Integer(i)));
                    }
                    items.addElement(new MenuItem(StringConstants.closeLabel, this, CLOSE_CHAT, null));
                    highlightTabs = true;
                    GameState2.listMenu.setItems(items);
                }
                break;
            case SELECT_TAB:
                TabManager.getInstance().setSelectedIndex(((Integer) data).intValue());
                tabActive = true;
                refresh();
                break;
            case CLOSE_CHAT:
                tabActive = false;
                break;
            case OPEN_WORLD_MAP:
                LevelScreen.getInstance().activate();
                break;
            case OPEN_TASKS:
                openTaskMenu();
                break;
            case START_TASK:
                startTask(tasks[((Integer) data).intValue()]);
                break;
            case START_ENTRY:
                startEntry(((Integer) data).intValue());
                break;
            case SELECT_SKILL:
                Screen3.selectedSkill = (Skill) data;
                break;
        }
    }

    // Other names of onEvent used by MenuItem and ListMenu.
    public void handleEvent(int eventId, Object data) {
        onEvent(eventId, data);
    }

    public void handleCommand(int eventId, Object data) {
        onEvent(eventId, data);
    }
}
