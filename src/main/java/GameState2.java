/*
 * Runs the game canvas. A static block unpacks the strings and then the integer pool in constants,
 * from which nearly every size, index, flag and event id below is read, and the constructor sizes
 * the view and loads images and saved settings. Key and pointer callbacks fill shared static
 * arrays and coordinates that screens poll. update() advances timers, the overlay, the list menu
 * and the current screen once per frame, then has paint() draw the screen, toasts, overlay, HUD
 * and reconnect box. loadStage() lays out the parallax layers that paintBackground() draws, and
 * onEvent() turns menu-item ids into packets and dialogs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState2 extends Screen2 implements EventListener {
    // Members other files use that the first commit's GameState2 lacks.
    public static boolean soundEnabled;
    // the background the menus show: a stage of their own, or the map's (MapRenderer.layerIndex)
    public static int displayMode;
    public static boolean textMode;
    public static boolean hideTabNotice;
    public static boolean tickerOffsetTop;
    public static boolean plainTicker;
    public static boolean redraw;
    public static boolean confirmed;
    public static Object peekData;
    // connection settings read by ServerConnection.connect: whether a suffix is added to the
    // socket address, and which of its two suffixes
    public static boolean verbose;
    public static boolean compact;
    // ServerConnection.startConnection wakes the worker when the two states differ
    public static int stateA;
    public static int stateB;
    public static ServerConnection worker;
    // sent to the server at login (PacketSender.sendLoginInfo)
    public static boolean vibrateEnabled;
    public int loadCounter;

    /**
     * File name prefix of the digit animation images; the constructor appends a slot index, a
     * frame index and imageSuffix to it.
     */
    private static String digitImagePath;
    /**
     * Icon images, constants[12] of them, loaded by loadStaticImages unless textOnly is set.
     */
    private static Image[] iconImages;
    /**
     * Built by initScreens. clearOverlay resets the input mode of both of its items, and several
     * onEvent cases read their text, so those paths need initScreens to have run first.
     */
    public static ChoiceDialog choiceDialog;
    /**
     * One image per background layer of the current stage, indexed by layer. An entry stays null
     * where LookupTables.transitionTable holds the constants[9] entry for that layer, or where the
     * file failed to load.
     */
    private static Image[] stageImages;
    /**
     * Scaled size of the first touch-mode background image, set only when touchMode is on at
     * construction.
     */
    public static int bgHeight;
    private static String bandImagePath;
    public static boolean wideScreen;
    private static String secondOverlayImagePath;
    public static GameSession gameSession;
    /**
     * Per-slot key state that keyPressed sets and keyReleased clears, so it follows the physical
     * key; resetKeys clears every slot at once.
     */
    public static boolean[] keyDown;
    private static Image overlayImage;
    /**
     * Fill color of the current stage, taken from LookupTables.stateTable in loadStage.
     */
    private static int stageColor;
    /**
     * RMS key of the saved selection that the constructor copies into
     * StringConstants.selectedOption.
     */
    private static String settingRmsKey;
    /**
     * X position of each digit-animation slot, set by registerTouch and moved by tickBands.
     */
    private int[] touchX;
    public static int bgWidth;
    /**
     * Text placed after the seconds value in the reconnect box that paint draws.
     */
    private static String countdownSuffix;
    public static boolean clipEnabled;
    private static String dialogLabelPrefix;
    /**
     * Last key code from the accepted set in keyPressed. It is cleared on every release and after
     * an overlay takes a key.
     */
    public static int lastKey;
    /**
     * Set by pointerPressed and cleared once a drag moves constants[13] or more from the press
     * point, so it tells a tap from a drag.
     */
    public static boolean inputConsumed;
    public static Image[] bgImages;
    public static DialogBox2 dialog;
    /**
     * Time of the last blinkOnA pulse.
     */
    private static long blinkStartA;
    /**
     * X at which paintBackground draws overlayImage; loadStage derives it from the view width.
     */
    private static int layerWidth;
    public static boolean narrowScreen;
    public static Image logoImage;
    /**
     * Set by keyReleased for the soft, fire and number keys when they come up, never for the four
     * directional codes.
     */
    private static boolean[] keyJustPressed;
    /**
     * Background row heights, computed by loadStage from the stacked layer heights and read by
     * paintBackground.
     */
    private static int row2Y;
    private static int row4Y;
    /**
     * Time sampled by update, but only while reconnectCountdown is positive.
     */
    public static long nowMillis;
    private static int row3Y;
    private static String imageSuffix;
    /**
     * Where the current press began; pointerDragged measures the drag distance from this point.
     */
    public static int pressX;
    private static int row1Y;
    /**
     * Time at which update last counted down one second of reconnectCountdown.
     */
    public static long lastSecondMillis;
    public static ButtonPanel buttonPanel;
    /**
     * Latest pointer position in screen coordinates, updated on press, drag and release.
     */
    public static int pointerX;
    private static String thirdBandImagePath;
    /**
     * Starts from constants[2] and is replaced from constants[0] when the canvas reports pointer
     * events. It chooses the touch background images and some row layouts in loadStage.
     */
    public static boolean touchMode;
    /**
     * Per slot: the constants[9] entry marks the slot as free; any other value is the current
     * frame index into digitImages[slot].
     */
    private int[] touchState;
    // numeric constants unpacked from constantPoolData, four chars per value
    private static int[] constants;
    /**
     * Lowered by decrementCountdown while countdownActive is set.
     */
    public static int countdownValue;
    private static String overlayImagePath;
    public static boolean optionFlag;
    /**
     * Ring of recent drag points with constants[17] entries; touchIndex names the most recent
     * entry.
     */
    public static Point[] touchPoints;
    /**
     * Set on release and kept until resetFlags, so hit tests still see the release point for a
     * frame after pointerDown is cleared.
     */
    public static boolean pointerReleased;
    public static boolean textOnly;
    private static String bgImagePath;
    private static Image bandImage;
    /**
     * The single engine object; the constructor assigns it before any menus are built.
     */
    public static GameState2 instance;
    /**
     * Time of the last key press or pointer press. tapCooldownOver and the idle exit in update
     * both read it.
     */
    private static long lastInputTime;
    public static Image splashImage;
    /**
     * When not null, this overlay gets every key first, is refreshed in update and is drawn above
     * the screen in paint. The show methods set it, and clearOverlay empties it.
     */
    public static SpriteLinks activeOverlay;
    /**
     * Two slots claimed by isPointerInQueue; the constants[9] entry marks a free slot.
     */
    private static int[] queueFlags;
    private static int[] queueY;
    /**
     * Counted down by constants[0] per update while positive.
     */
    public static int cooldownTimer;
    private static String iconImagePath;
    /**
     * Images indexed [slot][frame]. The second dimension, constants[8], is also the frame at which
     * tickBands frees a slot, so the frame index stays in range.
     */
    private static Image[][] digitImages;
    private static long blinkStartB;
    /**
     * Source text of the integer pool. initConstantPool reads it, so initStrings has to run first.
     */
    private static String constantPoolData;
    public static Image[] extraImages;
    public static int centerY;
    public static int screenWidth;
    /**
     * Pulses true for a single update; see update for the timing.
     */
    public static boolean blinkOnA;
    public static boolean wideTapEnabled;
    private static String frameSheetPath;
    private static int baseY;
    /**
     * Stage last passed to loadStage; it selects the layout branch in paintBackground.
     */
    public static int stageId;
    /**
     * Band positions: two entries normally, or constants[8] entries for stage constants[1].
     * scrollBands walks the whole array, so both sizes work.
     */
    private static int[] bandXs;
    private static String layerOverridePath;
    /**
     * Counts update calls and wraps to constants[2] once it passes constants[10]; animations take
     * it modulo their own frame counts.
     */
    public static int frameCount;
    // how far past the left and right screen edges, and above the view, weather particles go (Config)
    public static int margin;
    public static int offsetY;
    // set by Effect when an effect ends whose animation has one particular frame count
    public static boolean effectDone;
    public static int centerX;
    public static ListMenu listMenu;
    public static boolean oldPlatform;
    public static ChoiceScreen choiceScreen;
    public static boolean pointerDown;
    public static int screenHeight;
    public static boolean[] keyHeld;
    private static Image frameSheet;
    private static String textOnlyRmsKey;
    private static String platformPrefix;
    /**
     * The screen that gets tick, release, handleInput and paint. It must be set before the first
     * key press without an overlay, because keyPressed calls tick on it directly.
     */
    public static ActionBar currentScreen;
    public static SaveSlotScreen saveSlotScreen;
    private static String secondBandImagePath;
    /**
     * While set, paintBackground draws only the flashing full-view fill.
     */
    public static boolean countdownActive;
    private static int[] queueX;
    public static SelectMenu selectMenu;
    /**
     * Seconds left before update calls ServerConnection.reconnect. While positive, paint shows the
     * value in a framed box.
     */
    public static int reconnectCountdown;
    private static int layerY;
    /**
     * Stops the current screen's paint and release, but not its handleInput.
     */
    public static boolean paused;
    /**
     * Scaled width of each layer of the current stage. It is set only for layers whose image
     * loaded, and paintBackground only takes a layer's width as a tiling modulus when that layer's
     * image is present.
     */
    private static int[] tileWidths;
    /**
     * When set, the end of update calls restartGame; resumeGame sets it and restartGame clears it.
     */
    private boolean restartPending;
    private static String platformPropertyKey;
    public static boolean keysEnabled;
    public static boolean blinkOnB;
    /**
     * Set by loadStage when not in textOnly mode; paintBackground draws layers only while it
     * holds.
     */
    private static boolean stageLoaded;
    private static String stageOverridePath;
    public static int pressY;
    /**
     * Position of the most recent drag point in touchPoints.
     */
    private static int touchIndex;
    /**
     * Reused on every paint; only its wrapped Graphics changes per call.
     */
    private ScaledGraphics scaledGraphics = new ScaledGraphics();
    public static OptionMenu optionMenu;
    private static String stageImagePath;
    private static int[] bandYs;
    public static boolean numpadEnabled;
    private int[] touchY;
    private static String countdownPrefix;
    public static MenuRenderer menuRenderer;
    /**
     * Right shift applied per layer to World.scrollOffset for parallax. loadStage replaces it only
     * for stages 2 to 16, so any other stage keeps the previous array.
     */
    private static int[] tileShifts;
    public static int pointerY;
    private static int row5Y;
    public static AccountMenu accountMenu;
    private static int row6Y;

    static {
        // Order matters here: initStrings fills constantPoolData, initConstantPool unpacks it, and
        // only then can the flags and array sizes below be read from constants. The alias arrays
        // near the end of the class are initialized later in textual order, so they refer to the
        // same arrays created here.
        initStrings();
        initConstantPool();
        textOnly = constants[2] != 0;
        numpadEnabled = constants[0] != 0;
        optionFlag = constants[0] != 0;
        countdownActive = constants[2] != 0;
        touchMode = constants[2] != 0;
        keyHeld = new boolean[constants[26]];
        keyJustPressed = new boolean[constants[26]];
        keyDown = new boolean[constants[26]];
        touchPoints = new Point[constants[17]];
        listMenu = new ListMenu();
        new SyncVector();
        // The drag ring starts at index constants[2]; pointerDragged advances the index before
        // writing.
        touchIndex = constants[2];
        bgImages = new Image[constants[1]];
        stageId = constants[9];
        lastInputTime = 0L;
        new SyncVector();
        keysEnabled = constants[2] != 0;
        clipEnabled = constants[2] != 0;
    }

    public GameState2() {
        RecipeData.loadRecipeData();
        GameCanvas.instance.setFullScreenMode(constants[0] != 0);
        GameCanvas.instance.setEngine(this);
        // The sizes are read after setFullScreenMode, so they reflect that mode.
        screenWidth = GameCanvas.instance.getViewWidth();
        screenHeight = GameCanvas.instance.getViewHeight();
        centerX = screenWidth / constants[1];
        centerY = screenHeight / constants[1];
        // This is a prefix test: indexOf returns 0 only when the property value starts with
        // platformPrefix.
        if (System.getProperty(platformPropertyKey).indexOf(platformPrefix) == 0) {
            oldPlatform = (constants[0] & 1) != 0;
        } else {
            oldPlatform = (constants[2] & 1) != 0;
        }

        // Pointer-capable devices turn on touchMode and get width classes. narrowScreen and
        // wideScreen are split at constants[4], so at most one of them is assigned here;
        // wideTapEnabled has its own threshold, constants[3].
        if (GameCanvas.instance.hasPointerEvents()) {
            touchMode = constants[0] != 0;
            if (screenWidth >= constants[3]) {
                wideTapEnabled = constants[0] != 0;
            }
            if (screenWidth < constants[4]) {
                narrowScreen = constants[0] != 0;
            }
            if (screenWidth >= constants[4]) {
                wideScreen = constants[0] != 0;
            }
        }
        dialog = new DialogBox2();
        // Short screens override the menu bar height and the action bar's base Y before
        // ActionBar.updateLayoutY runs at the end of the constructor.
        if (screenHeight <= constants[5]) {
            MenuRenderer.barHeight = constants[6];
            ActionBar.layoutY = constants[7];
        }
        gameSession = new GameSession();
        // instance is set before the renderers and screens are built, so MenuItems created from
        // here on can point at it.
        instance = this;
        System.gc();
        menuRenderer = new MenuRenderer();
        MapRenderer.loadTileSets();
        if (!textOnly) {
            // The digit images are kept across constructions, and only the first construction
            // loads them. A name joins the path, the slot and the frame: slot 1, frame 2 gives
            // digitImagePath + "12" + imageSuffix.
            if (digitImages == null) {
                digitImages = new Image[constants[1]][constants[8]];
                for (int i = constants[2]; i < constants[1]; ++i) {
                    for (int j = constants[2]; j < constants[8]; ++j) {
                        digitImages[i][j] = loadImage(
                                digitImagePath + i + j + imageSuffix);
                    }
                }
            }
            touchX = new int[constants[1]];
            touchY = new int[constants[1]];
            touchState = new int[constants[1]];
            // Both animation slots start free.
            this.touchState[constants[2]] = this.touchState[constants[0]] = constants[9];
        }
        loadStaticImages();
        int savedSetting = RMS.loadRMSInt(settingRmsKey);
        // A negative value from RMS means nothing usable was stored, so the default constants[2]
        // is used instead.
        if (savedSetting < 0) {
            StringConstants.selectedOption = constants[2];
        } else {
            StringConstants.selectedOption = savedSetting;
        }
        // The reload comes after selectedOption is set, so the texts follow the chosen option.
        StringConstants.reload();
        frameSheet = loadImage(frameSheetPath);
        // With touch, all touch backgrounds are loaded and bgWidth and bgHeight come from the
        // first one. Without touch, a stored flag can switch on textOnly. That switch comes after
        // the digit and touch arrays were set up, so later code tests textOnly again.
        if (touchMode) {
            for (int i = constants[2]; i < constants[1]; ++i) {
                bgImages[i] = loadImage(bgImagePath + i + imageSuffix);
            }
            bgWidth = ScaledGraphics.getScaledWidth(bgImages[constants[2]]);
            bgHeight = ScaledGraphics.getScaledHeight(bgImages[constants[2]]);
            ScaledGraphics.getScaledWidth(bgImages[constants[0]]);
            ScaledGraphics.getScaledHeight(bgImages[constants[0]]);
        } else if (RMS.loadRMSInt(textOnlyRmsKey) == constants[0]) {
            textOnly = constants[0] != 0;
        }
        SpriteSheetCache.loadSpriteSheets();
        if (GameCanvas.instance.hasPointerEvents()) {
            new SyncVector();
        }
        ActionBar.updateLayoutY();
        choiceScreen = new ChoiceScreen();
    }

    /**
     * Tests the pointer against a rectangle given in a scrolled list's content coordinates, by
     * adding the list's current scroll to the screen pointer. Edges count as inside, so x = 10
     * with w = 20 accepts 10 to 30. A hit is reported only while the pointer is down or just
     * released; the hit result comes from constants[0] and the miss result from constants[2].
     */
    public static boolean isPointerInScrolled(int x, int y, int w, int h, ListScroller list) {
        int px = pointerX + list.currX;
        int py = list.currY + pointerY;
        if (pointerDown || pointerReleased) {
            if ((px >= x) && (px <= x + w) &&
                    (py >= y) && (py <= y + h)) {
                return constants[0] != 0;
            }
        }
        return constants[2] != 0;
    }

    /**
     * Three-button dialog. The yes item and an unlabeled middle item both send id1 with data1, and
     * the no item sends id2 with data2, all to this instance's onEvent. Making the dialog
     * activeOverlay routes keys to it and draws it above the screen.
     */
    public static void showDialog(String label, int id1, Object data1, int id2, Object data2) {
        dialogLabelPrefix.concat(String.valueOf(id2));
        dialog.setContent(label,
                new MenuItem(StringConstants.yesLabel, instance, id1, data1),
                new MenuItem("", instance, id1, data1),
                new MenuItem(StringConstants.noLabel, instance, id2, data2));
        activeOverlay = dialog;
    }

    /**
     * Compares against lastInputTime, which both key presses and pointer presses update. After a
     * press at 1000 ms it gives the miss result at 1799 ms and the pass result from 1800 ms on.
     */
    public static boolean tapCooldownOver() {
        if (System.currentTimeMillis() - lastInputTime >= 800L) {
            return constants[0] != 0;
        }
        return constants[2] != 0;
    }

    /**
     * Builds the engine on first use. The constructor also sets instance itself, so this returns
     * the same object either way.
     */
    public static GameState2 getInstance() {
        if (instance == null) {
            instance = new GameState2();
        }
        return instance;
    }

    /**
     * One close button that sends constants[52] with no data; modal is set after setContent.
     */
    public static void showMessage(String message) {
        dialog.setContent(message, null,
                new MenuItem(StringConstants.closeLabel, instance, constants[52], null),
                null);
        activeOverlay = dialog;
        dialog.modal = constants[0] != 0;
    }

    /**
     * The action string travels as the data of the first item, which sends constants[53]; the
     * cancel item sends constants[52].
     */
    public final void showChoice(String label, String cancelLabel, String action, String message) {
        dialog.setContent(message,
                new MenuItem(label, this, constants[53], action),
                null,
                new MenuItem(cancelLabel, this, constants[52], null));
        activeOverlay = dialog;
    }

    /**
     * Picks frame frameCount % constants[12] and cuts a square region of constants[21] from
     * frameSheet at y = frame << constants[17]. The frames are therefore stacked vertically in the
     * sheet, and the animation advances once per update.
     */
    public static void drawFrameAt(int x, int y, ScaledGraphics gr) {
        int frame = frameCount % constants[12];
        gr.drawScaledRegion(frameSheet, constants[2], frame << constants[17], constants[21], constants[21],
                constants[2], x, y, constants[12]);
    }

    /**
     * Same rule as isPointerInScrolled, but in plain screen coordinates.
     */
    public static boolean isPointerInRect(int x, int y, int w, int h) {
        if (pointerDown || pointerReleased) {
            if ((pointerX >= x) && (pointerX <= x + w) &&
                    (pointerY >= y) && (pointerY <= y + h)) {
                return constants[0] != 0;
            }
        }
        return constants[2] != 0;
    }

    /**
     * Tests a world point against the camera. x must lie within scrollOffset to scrollOffset +
     * viewWidth, and y within cameraY to cameraY + viewHeight + constants[46], all inclusive, so
     * only the bottom gets an extra margin. With scrollOffset 100 and viewWidth 240, x = 100 and x
     * = 340 pass, while 99 and 341 fail.
     */
    public static boolean isVisible(int x, int y) {
        if (x < World.scrollOffset) {
            return constants[2] != 0;
        }
        if (x > World.scrollOffset + World.viewWidth) {
            return constants[2] != 0;
        }
        if (y < World.cameraY) {
            return constants[2] != 0;
        }
        if (y <= World.cameraY + World.viewHeight + constants[46]) {
            return constants[0] != 0;
        }
        return constants[2] != 0;
    }

    /**
     * Draws each busy slot's current frame at its position and skips slots whose point isVisible
     * rejects. touchState doubles as the frame index, which tickBands keeps below constants[8].
     */
    public final void drawDigits(ScaledGraphics gr) {
        if (!textOnly) {
            for (int i = constants[2]; i < constants[1]; ++i) {
                if (touchState[i] != constants[9] && isVisible(touchX[i],
                        touchY[i])) {
                    gr.drawScaledImage(digitImages[i][touchState[i]],
                            touchX[i], touchY[i], constants[12]);
                }
            }
        }
    }

    /**
     * Clears the slot of the released key. Each pair of negative codes shares one slot, and numpad
     * 2, 4, 5, 6 and 8 share the slots of those directions and of fire. Digits 1 to 6 and 8 are
     * only handled on the main world screen with numpad on and no popup. If a popup opens or the
     * screen changes while such a digit is held, its release is ignored and keyDown stays set
     * until resetKeys.
     */
    @Override
    protected final void keyReleased(int keyCode) {
        // lastKey is cleared on every release, whether or not the code is mapped.
        lastKey = constants[2];
        switch (keyCode) {
            case -39:
            case -2:
                keyDown[constants[22]] = constants[2] != 0;
                break;

            case -38:
            case -1:
                keyDown[constants[1]] = constants[2] != 0;
                break;

            case -22:
            case -7:
                keyDown[constants[31]] = constants[2] != 0;
                keyJustPressed[constants[31]] = constants[0] != 0;
                break;

            case -21:
            case -6:
                keyDown[constants[24]] = constants[2] != 0;
                keyJustPressed[constants[24]] = constants[0] != 0;
                break;

            case -5:
            case 10:
                keyDown[constants[8]] = constants[2] != 0;
                keyJustPressed[constants[8]] = constants[0] != 0;
                break;

            case -4:
                keyDown[constants[20]] = constants[2] != 0;
                break;

            case -3:
                keyDown[constants[17]] = constants[2] != 0;
                break;

            // MIDP numeric key codes are the ASCII digits, so 50 is '2'; it shares the slot of -1
            // and -38.
            case 50:
                if ((currentScreen == World.mainScreen) && numpadEnabled && !PopupManager.getInstance().visible) {
                    keyDown[constants[1]] = constants[2] != 0;
                    keyJustPressed[constants[1]] = constants[0] != 0;
                }
                break;

            case 53:
                if ((currentScreen == World.mainScreen) && numpadEnabled && !PopupManager.getInstance().visible) {
                    keyDown[constants[8]] = constants[2] != 0;
                    keyJustPressed[constants[8]] = constants[0] != 0;
                }
                break;

            case 56:
                if ((currentScreen == World.mainScreen) && numpadEnabled && !PopupManager.getInstance().visible) {
                    keyDown[constants[22]] = constants[2] != 0;
                    keyJustPressed[constants[22]] = constants[0] != 0;
                }
                break;

            case 52:
                if ((currentScreen == World.mainScreen) && numpadEnabled && !PopupManager.getInstance().visible) {
                    keyDown[constants[17]] = constants[2] != 0;
                    keyJustPressed[constants[17]] = constants[0] != 0;
                }
                break;

            case 54:
                if ((currentScreen == World.mainScreen) && numpadEnabled && !PopupManager.getInstance().visible) {
                    keyDown[constants[20]] = constants[2] != 0;
                    keyJustPressed[constants[20]] = constants[0] != 0;
                }
                break;

            // 35 is '#', 42 is '*' and 48 is '0'; these, like 55 and 57, are handled on every
            // screen.
            case 35:
                keyDown[constants[23]] = constants[2] != 0;
                keyJustPressed[constants[23]] = constants[0] != 0;
                break;

            case 42:
                keyDown[constants[13]] = constants[2] != 0;
                keyJustPressed[constants[13]] = constants[0] != 0;
                break;

            case 48:
                keyDown[constants[2]] = constants[2] != 0;
                keyJustPressed[constants[2]] = constants[0] != 0;
                break;

            case 49:
                if ((currentScreen == World.mainScreen) && numpadEnabled && !PopupManager.getInstance().visible) {
                    keyDown[constants[0]] = constants[2] != 0;
                    keyJustPressed[constants[0]] = constants[0] != 0;
                }
                break;

            case 51:
                if ((currentScreen == World.mainScreen) && numpadEnabled && !PopupManager.getInstance().visible) {
                    keyDown[constants[12]] = constants[2] != 0;
                    keyJustPressed[constants[12]] = constants[0] != 0;
                }
                break;

            case 55:
                keyDown[constants[14]] = constants[2] != 0;
                keyJustPressed[constants[14]] = constants[0] != 0;
                break;

            case 57:
                keyDown[constants[33]] = constants[2] != 0;
                keyJustPressed[constants[33]] = constants[0] != 0;
                break;

            default:
                break;
        }

    }

    /**
     * Lowers countdownValue by constants[0] per call while the countdown is active. A value of 0
     * still counts as active; only a negative value ends the countdown, which stops the flashing
     * fill in paintBackground.
     */
    public static void decrementCountdown() {
        if (countdownActive) {
            countdownValue -= constants[0];
            if (countdownValue < 0) {
                countdownActive = constants[2] != 0;
            }
        }
    }

    /**
     * Records the time, then keeps the code in lastKey only if it lies in
     * constants[36]..constants[41] or constants[42]..constants[43], or equals one of four pool
     * entries. An open overlay takes the key exclusively: it gets handleKey, lastKey is cleared
     * and no slot changes. Otherwise the screen's tick sees the code before the slots are updated,
     * so during tick they still show the state before this press.
     */
    @Override
    protected final void keyPressed(int keyCode) {
        lastInputTime = System.currentTimeMillis();
        if ((keyCode >= constants[36] && keyCode <= constants[41]) ||
                (keyCode >= constants[42] && keyCode <= constants[43]) ||
                keyCode == constants[13] ||
                keyCode == constants[22] ||
                keyCode == constants[31] ||
                keyCode == constants[44]) {
            lastKey = keyCode;
        }
        if (activeOverlay != null) {
            activeOverlay.handleKey(keyCode);
            lastKey = constants[2];
            return;
        }
        currentScreen.tick(keyCode);
        // A press sets both keyDown and keyHeld; keyHeld stays until resetFlags, and keyDown until
        // the release.
        switch (keyCode) {
            case -39:
            case -2:
                if (currentScreen instanceof World) {
                    Entity.current();
                }
                keyDown[constants[22]] = constants[0] != 0;
                keyHeld[constants[22]] = constants[0] != 0;
                break;

            case -38:
            case -1:
                if (currentScreen instanceof World) {
                    Entity.current();
                }
                keyDown[constants[1]] = constants[0] != 0;
                keyHeld[constants[1]] = constants[0] != 0;
                break;

            case -22:
            case -7:
                keyDown[constants[31]] = constants[0] != 0;
                keyHeld[constants[31]] = constants[0] != 0;
                break;

            case -21:
            case -6:
                keyDown[constants[24]] = constants[0] != 0;
                keyHeld[constants[24]] = constants[0] != 0;
                break;

            case -5:
            case 10:
                // While a popup shows, fire goes to the popup as event constants[45] and is not
                // recorded in any slot.
                if (PopupManager.getInstance().visible) {
                    PopupManager.getInstance().onEvent(constants[45],
                            null);
                    return;
                }
                // On the world, outside the list menu, fire also triggers ActionKey.press before
                // the slot is set.
                if (currentScreen instanceof World && !listMenu.active) {
                    ActionKey.press(constants[2] != 0);
                }
                keyDown[constants[8]] = constants[0] != 0;
                keyHeld[constants[8]] = constants[0] != 0;
                break;

            case -4:
                if (currentScreen instanceof World) {
                    Entity.current();
                }
                keyDown[constants[20]] = constants[0] != 0;
                keyHeld[constants[20]] = constants[0] != 0;
                break;

            case -3:
                if (currentScreen instanceof World) {
                    Entity.current();
                }
                keyDown[constants[17]] = constants[0] != 0;
                keyHeld[constants[17]] = constants[0] != 0;
                break;

            // Numpad 2, 4, 5, 6 and 8 are also dropped while World.inputLocked is set; 1 and 3 are
            // not.
            case 50:
                if ((currentScreen == World.mainScreen) && numpadEnabled && !PopupManager.getInstance().visible &&
                        !World.inputLocked) {
                    keyDown[constants[1]] = constants[0] != 0;
                    keyHeld[constants[1]] = constants[0] != 0;
                }
                break;

            case 53:
                if ((currentScreen == World.mainScreen) && numpadEnabled && !PopupManager.getInstance().visible &&
                        !World.inputLocked) {
                    keyDown[constants[8]] = constants[0] != 0;
                    keyHeld[constants[8]] = constants[0] != 0;
                }
                break;

            case 56:
                if ((currentScreen == World.mainScreen) && numpadEnabled && !PopupManager.getInstance().visible &&
                        !World.inputLocked) {
                    keyDown[constants[22]] = constants[0] != 0;
                    keyHeld[constants[22]] = constants[0] != 0;
                }
                break;

            case 52:
                if ((currentScreen == World.mainScreen) && numpadEnabled && !PopupManager.getInstance().visible &&
                        !World.inputLocked) {
                    keyDown[constants[17]] = constants[0] != 0;
                    keyHeld[constants[17]] = constants[0] != 0;
                }
                break;

            case 54:
                if ((currentScreen == World.mainScreen) && numpadEnabled && !PopupManager.getInstance().visible &&
                        !World.inputLocked) {
                    keyDown[constants[20]] = constants[0] != 0;
                    keyHeld[constants[20]] = constants[0] != 0;
                }
                break;

            case 35:
                keyDown[constants[23]] = constants[0] != 0;
                keyHeld[constants[23]] = constants[0] != 0;
                break;

            case 42:
                keyDown[constants[13]] = constants[0] != 0;
                keyHeld[constants[13]] = constants[0] != 0;
                break;

            case 48:
                keyDown[constants[2]] = constants[0] != 0;
                keyHeld[constants[2]] = constants[0] != 0;
                break;

            case 49:
                if ((currentScreen == World.mainScreen) && numpadEnabled && !PopupManager.getInstance().visible) {
                    keyDown[constants[0]] = constants[0] != 0;
                    keyHeld[constants[0]] = constants[0] != 0;
                }
                break;

            case 51:
                if ((currentScreen == World.mainScreen) && numpadEnabled && !PopupManager.getInstance().visible) {
                    keyDown[constants[12]] = constants[0] != 0;
                    keyHeld[constants[12]] = constants[0] != 0;
                }
                break;

            case 55:
                keyDown[constants[14]] = constants[0] != 0;
                keyHeld[constants[14]] = constants[0] != 0;
                break;

            case 57:
                keyDown[constants[33]] = constants[0] != 0;
                keyHeld[constants[33]] = constants[0] != 0;
                break;

            default:
                break;
        }

    }

    /**
     * Must run before initConstantPool, which reads constantPoolData, the last field assigned
     * here.
     */
    private static void initStrings() {
        platformPropertyKey = decodeString(new byte[]{});
        platformPrefix = decodeString(new byte[]{});
        digitImagePath = decodeString(new byte[]{});
        imageSuffix = decodeString(new byte[]{});
        settingRmsKey = decodeString(new byte[]{});
        frameSheetPath = decodeString(new byte[]{});
        bgImagePath = decodeString(new byte[]{});
        textOnlyRmsKey = decodeString(new byte[]{53, -16, -116, -74, -56, -101, 101, -95, 52, -118, 0, -12});
        stageImagePath = decodeString(new byte[]{});
        stageOverridePath = decodeString(new byte[]{});
        layerOverridePath = decodeString(new byte[]{});
        bandImagePath = decodeString(new byte[]{});
        overlayImagePath = decodeString(new byte[]{});
        secondBandImagePath = decodeString(new byte[]{});
        secondOverlayImagePath = decodeString(new byte[]{});
        thirdBandImagePath = decodeString(new byte[]{});
        countdownPrefix = decodeString(new byte[]{});
        countdownSuffix = decodeString(new byte[]{});
        dialogLabelPrefix = decodeString(new byte[]{});
        iconImagePath = decodeString(new byte[]{});
        constantPoolData = decodeString(new byte[]{});
    }

    /**
     * A drag of constants[13] or more on either axis from the press point clears inputConsumed,
     * marking the gesture as a drag. Each call then advances touchIndex, wrapping it to
     * constants[2] once it passes constants[12], and stores the point there. The index moves
     * before the write, so the first drag point does not land on the starting index.
     */
    @Override
    protected final void pointerDragged(int x, int y) {
        if ((TrigUtil.abs(x - pressX) >= constants[13]) || (TrigUtil.abs(y - pressY) >= constants[13])) {
            inputConsumed = constants[2] != 0;
        }
        pointerX = x;
        pointerY = y;
        touchIndex = touchIndex + constants[0];
        if (touchIndex > constants[12]) {
            touchIndex = constants[2];
        }
        touchPoints[touchIndex] = new Point(x, y);
    }

    /**
     * Starts the digit animation in one of two slots: type constants[0] picks slot constants[2],
     * and any other type picks slot constants[0]. A busy slot refuses, so a second start while one
     * is running reports failure. On success the slot begins at frame constants[2] at (x, y). In
     * textOnly mode nothing starts.
     */
    public final boolean registerTouch(int type, int x, int y) {
        if (textOnly) {
            return constants[2] != 0;
        }
        int idx = type == constants[0] ? constants[2] : constants[0];
        if (this.touchState[idx] != constants[9]) {
            return constants[2] != 0;
        }
        this.touchState[idx] = constants[2];
        this.touchX[idx] = x;
        this.touchY[idx] = y;
        return constants[0] != 0;
    }

    /**
     * Waiting dialog with no buttons. Its timer is set to constants[51] before setContent, and it
     * is made modal.
     */
    public static void showLoading() {
        dialog.timer = constants[51];
        dialog.setContent(StringConstants.waitingText, null,
                null,
                null);
        activeOverlay = dialog;
        dialog.modal = constants[0] != 0;
    }

    /**
     * Moves band i right by constants[0] every (i + constants[1]) << constants[12] frames. Because
     * + binds tighter than <<, later bands get longer intervals and move more slowly. A band that
     * passes the right edge by its scaled width shifted by constants[0] wraps to the same distance
     * left of x = 0.
     */
    public static void scrollBands() {
        if (!textOnly) {
            if (bandImage != null) {
                for (int i = constants[2]; i < bandXs.length; ++i) {
                    if (frameCount % (i + constants[1] << constants[12]) == 0) {
                        bandXs[i] += constants[0];
                        if (bandXs[i] > World.viewWidth + (ScaledGraphics.getScaledWidth(bandImage) >> constants[0])) {
                            bandXs[i] = -(ScaledGraphics.getScaledWidth(
                                    bandImage) >> constants[0]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Packs each group of four chars into one int, high byte first: chars 0, 0, 1, 2 give (1 << 8)
     * | 2 = 258. The OR does not mask, so a char above 255 would overlap the next position. The
     * count is length / 4 rounded down, so one to three trailing chars are ignored.
     */
    private static void initConstantPool() {
        String str = constantPoolData;
        int count = str.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            constants[i] = (str.charAt(i * 4) << 24) |
                    (str.charAt(i * 4 + 1) << 16) |
                    (str.charAt(i * 4 + 2) << 8) |
                    str.charAt(i * 4 + 3);
        }
    }

    /**
     * Converts the screen pointer into world coordinates with World.scrollOffset and
     * World.cameraY, then applies the same inclusive test as isPointerInRect.
     */
    public static boolean isPointerInWorldRect(int x, int y, int w, int h) {
        int px = pointerX + World.scrollOffset;
        int py = World.cameraY + pointerY;
        if (pointerDown || pointerReleased) {
            if ((px >= x) && (px <= x + w) &&
                    (py >= y) && (py <= y + h)) {
                return constants[0] != 0;
            }
        }
        return constants[2] != 0;
    }

    // the last two bytes hold a checksum of the decoded text; a mismatch yields ""
    private static String decodeString(byte[] encoded) {
        int length = encoded.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};

        int i;
        for (i = 0; i < length; ++i) {
            // & binds tighter than ^, so the index mask is (i * 13) & 255 before it is XORed in.
            // The key is read at (i * 7 + 3) & 15 here and at i & 15 below, always within its
            // first 16 entries.
            decoded[i] = (byte) (((encoded[i] & 255) ^ i * 13 & 255) ^
                    key[i * 7 + 3 & 15] & 255);
            // The subtraction is taken modulo 256 by the final & 255.
            decoded[i] = (byte) ((decoded[i] & 255) - (key[i & 15] & 255) &
                    255);
        }

        int checksum = 0;

        for (int j = 0; j < length; ++j) {
            // Running hash: the checksum times 31 plus each byte, kept to 16 bits; the + happens
            // before the mask. Bytes 65 and 66 give 65, then 65 * 31 + 66 = 2081.
            checksum = checksum * 31 + (decoded[j] & 255) & '\uffff';
        }

        // Stored high byte first, so 2081 is stored as 8 and 33, because 8 * 256 + 33 = 2081.
        int expected = (encoded[length] & 255) << 8 | encoded[length + 1] & 255;
        if (checksum != expected) {
            return "";
        } else {
            try {
                // An unsupported encoding or a failed conversion gives the same empty result as a
                // checksum mismatch.
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * While countdownActive is set, fills the view alternating between colors constants[15] and
     * constants[2], switching as frameCount % constants[13] crosses constants[14]. Otherwise, with
     * a loaded stage and its images, it draws by stageId range. The ranges are tested in order, so
     * a stage in two ranges takes the first. Without images it fills with stageColor.
     */
    public static void paintBackground(ScaledGraphics gr) {
        int x;
        int i;
        if (countdownActive) {
            if (frameCount % constants[13] > constants[14]) {
                gr.setColor(constants[15]);
            } else {
                gr.setColor(constants[2]);
            }

            gr.fillScaledRect(constants[2], constants[2], World.viewWidth, World.viewHeight);
        } else if (stageLoaded && !textOnly && stageImages != null) {
            gr.setColor(stageColor);
            // Only the area above baseY is filled; the layers drawn below cover the rest.
            gr.fillScaledRect(constants[2], constants[2], World.viewWidth, baseY);
            if (stageId >= 0 && stageId <= constants[0]) {
                if (stageImages[constants[2]] != null) {
                    // Tiling starts at minus the shifted scroll offset modulo the tile width and
                    // steps until past the view, so a larger shift scrolls more slowly. If the
                    // shifted offset is 50, then 50 % 24 = 2 and tiles sit at -2, 22, 46 and
                    // onward. The step here is the literal 24, and 64 and 192 below, while each
                    // modulus is a pool entry.
                    for (x = -((World.scrollOffset >> constants[0]) % constants[16]); x < World.viewWidth; x += 24) {
                        gr.drawScaledImage(stageImages[constants[2]], x, row1Y, constants[2]);
                    }
                }

                if (stageImages[constants[0]] != null) {
                    for (x = -((World.scrollOffset >> constants[1]) % constants[16]); x < World.viewWidth; x += 24) {
                        gr.drawScaledImage(stageImages[constants[0]], x, row2Y, constants[2]);
                    }
                }

                if (stageImages[constants[12]] != null) {
                    for (x = -((World.scrollOffset >> constants[17]) % constants[18]); x < World.viewWidth; x += 64) {
                        gr.drawScaledImage(stageImages[constants[12]], x, row4Y, constants[2]);
                    }
                }

                // The overlay and the bands are drawn between the middle layers and the layer at
                // row5Y, which covers them where they overlap.
                if (overlayImage != null) {
                    gr.drawScaledImage(overlayImage, layerWidth, layerY, constants[12]);
                }

                if (bandImage != null) {
                    for (i = constants[2]; i < constants[1]; ++i) {
                        gr.drawScaledImage(bandImage, bandXs[i], bandYs[i], constants[12]);
                    }
                }
                if (stageImages[constants[1]] != null) {
                    for (x = -((World.scrollOffset >> constants[12]) % constants[19]); x < World.viewWidth; x += 192) {
                        gr.drawScaledImage(stageImages[constants[1]], x, row5Y, constants[2]);
                    }
                }
            } else if (stageId >= constants[1] && stageId <= constants[20]) {
                if (overlayImage != null) {
                    gr.drawScaledImage(overlayImage, layerWidth, layerY, constants[12]);
                }

                if (bandImage != null) {
                    for (i = constants[2]; i < bandXs.length; ++i) {
                        gr.drawScaledImage(bandImage, bandXs[i], bandYs[i], constants[12]);
                    }
                }

                // Stage constants[1] shows only the overlay and bands. The other stages in this
                // range tile four layers with the shifts and widths from loadStage, drawn in the
                // order constants[12], constants[1], constants[0], constants[2], each over the
                // previous one.
                if (stageId != constants[1]) {
                    if (stageImages[constants[12]] != null) {
                        for (x = -((World.scrollOffset >> tileShifts[constants[12]]) %
                                tileWidths[constants[12]]); x < World.viewWidth;
                             x += tileWidths[constants[12]]) {
                            gr.drawScaledImage(stageImages[constants[12]], x, row4Y, constants[2]);
                        }
                    }

                    if (stageImages[constants[1]] != null) {
                        for (x = -((World.scrollOffset >> tileShifts[constants[1]]) %
                                tileWidths[constants[1]]); x < World.viewWidth;
                             x += tileWidths[constants[1]]) {
                            gr.drawScaledImage(stageImages[constants[1]], x, row5Y, constants[2]);
                        }
                    }

                    if (stageImages[constants[0]] != null) {
                        for (x = -((World.scrollOffset >> tileShifts[constants[0]]) %
                                tileWidths[constants[0]]); x < World.viewWidth;
                             x += tileWidths[constants[0]]) {
                            gr.drawScaledImage(stageImages[constants[0]], x, row3Y, constants[2]);
                        }
                    }

                    if (stageImages[constants[2]] != null) {
                        for (x = -((World.scrollOffset >> tileShifts[constants[2]]) %
                                tileWidths[constants[2]]); x < World.viewWidth;
                             x += tileWidths[constants[2]]) {
                            gr.drawScaledImage(stageImages[constants[2]], x, row6Y, constants[2]);
                        }
                    }
                }
            } else if (stageId >= constants[14] && stageId <= constants[21]) {
                // The whole view is filled first, since the layers in this range need not reach
                // the top.
                gr.setColor(stageColor);
                gr.fillScaledRect(constants[2], constants[2], World.viewWidth, World.viewHeight);
                if (stageId != constants[22] && stageImages[constants[12]] != null) {
                    for (x = -((World.scrollOffset >> tileShifts[constants[12]]) %
                            tileWidths[constants[12]]); x < World.viewWidth;
                         x += tileWidths[constants[12]]) {
                        // Stages constants[23] and constants[24] pin this layer to the bottom of
                        // the view instead of row4Y.
                        if (stageId != constants[23] && stageId != constants[24]) {
                            gr.drawScaledImage(stageImages[constants[12]], x, row4Y, constants[2]);
                        } else {
                            gr.drawScaledImage(stageImages[constants[12]], x,
                                    World.viewHeight - ScaledGraphics.getScaledHeight(stageImages[constants[12]]),
                                    constants[2]);
                        }
                    }
                }

                if (stageId != constants[22] && stageId != constants[23] && stageId != constants[24]
                        && stageImages[constants[1]] != null) {
                    // With bonusValue constants[25], a single copy is drawn at x = World.viewWidth
                    // instead of a tiled row.
                    if (MapRenderer.bonusValue == constants[25]) {
                        gr.drawScaledImage(stageImages[constants[1]], World.viewWidth, row5Y, constants[2]);
                    } else {
                        for (x = -((World.scrollOffset >> tileShifts[constants[1]]) %
                                tileWidths[constants[1]]); x < World.viewWidth;
                             x += tileWidths[constants[1]]) {
                            if (stageId == constants[26]) {
                                gr.drawScaledImage(stageImages[constants[1]], x, row5Y + constants[24], constants[2]);
                            } else {
                                gr.drawScaledImage(stageImages[constants[1]], x, row5Y, constants[2]);
                            }
                        }
                    }
                }
                if (stageId != constants[23] && stageId != constants[24] && stageImages[constants[0]] != null
                        && MapRenderer.bonusValue != constants[27]) {
                    for (x = -((World.scrollOffset >> tileShifts[constants[0]]) %
                            tileWidths[constants[0]]); x < World.viewWidth;
                         x += tileWidths[constants[0]]) {
                        gr.drawScaledImage(stageImages[constants[0]], x, row3Y, constants[2]);
                    }
                }

                // bonusValue constants[25] or constants[28] paints a band in color constants[29]
                // from row6Y + constants[30] downward, before the front layer is drawn over it.
                if (MapRenderer.bonusValue == constants[25] || MapRenderer.bonusValue == constants[28]) {
                    gr.setColor(constants[29]);
                    gr.fillScaledRect(constants[2], row6Y + constants[30], World.viewWidth, World.viewHeight);
                }

                if (stageImages[constants[2]] != null) {
                    for (x = -((World.scrollOffset >> tileShifts[constants[2]]) %
                            tileWidths[constants[2]]); x < World.viewWidth;
                         x += tileWidths[constants[2]]) {
                        gr.drawScaledImage(stageImages[constants[2]], x, row6Y, constants[2]);
                    }
                }

                if (bandImage != null) {
                    // Stages constants[31] and constants[6] draw the bands higher by
                    // constants[32].
                    if (stageId != constants[31] && stageId != constants[6]) {
                        for (i = constants[2]; i < constants[1]; ++i) {
                            gr.drawScaledImage(bandImage, bandXs[i], bandYs[i], constants[12]);
                        }
                    } else {
                        for (i = constants[2]; i < constants[1]; ++i) {
                            gr.drawScaledImage(bandImage, bandXs[i], bandYs[i] - constants[32], constants[12]);
                        }
                    }
                }
            }
        } else {
            gr.setColor(stageColor);
            gr.fillScaledRect(constants[2], constants[2], World.viewWidth, World.viewHeight);
        }
    }

    /**
     * The caller supplies both items; there is no middle button.
     */
    public static void showWarningTwo(String label, MenuItem okAction, MenuItem cancelAction) {
        dialog.setContent(label, okAction, null, cancelAction);
        activeOverlay = dialog;
    }

    /**
     * Ends the press but keeps pointerReleased and the release point, so hit tests in the next
     * update still see the tap. ActionBar.selectedSlot is reset to constants[9].
     */
    @Override
    protected final void pointerReleased(int x, int y) {
        pointerDown = constants[2] != 0;
        pointerReleased = constants[0] != 0;
        ActionBar.selectedSlot = constants[9];
        pointerX = x;
        pointerY = y;
    }

    /**
     * Same test as isPointerInRect.
     */
    public static boolean isPointerInRectAlt(int x, int y, int w, int h) {
        if (pointerDown || pointerReleased) {
            if ((pointerX >= x) && (pointerX <= x + w) &&
                    (pointerY >= y) && (pointerY <= y + h)) {
                return constants[0] != 0;
            }
        }
        return constants[2] != 0;
    }

    /**
     * Once stageImages is null, paintBackground falls back to a plain stageColor fill; stageLoaded
     * is left as it was.
     */
    public static void clearImages() {
        stageImages = null;
        bandImage = null;
        overlayImage = null;
    }

    /**
     * Loads a stage's layers and lays them out in this order: per-stage offsets, scroll shifts,
     * color, layer images, band and overlay images, row positions, a downward shift, then band
     * positions. Each step reads the results of earlier ones. restartGame, setBackground and
     * setLayer call it.
     */
    public static void loadStage(int stage) {
        int row3Offset = constants[2];
        int row5Offset = constants[2];
        int row4Offset = constants[2];
        stageId = stage;

        // Stages 4, 6, 9 and 13 get offsets that nudge row3Y, row5Y and row4Y in the row layout
        // below; every other stage uses constants[2].
        switch (stage) {
            case 4:
                row3Offset = constants[33];
                row5Offset = constants[20];
                break;
            case 6:
                row3Offset = constants[24];
                break;
            case 9:
                row3Offset = constants[21];
                row5Offset = constants[13];
                row4Offset = constants[20];
                break;
            case 13:
                row3Offset = constants[34];
                break;
            default:
                break;
        }

        // Stages 2 to 16 get a fresh shift array. Stages 5 and 10 use constants[0] for all four
        // layers, and the rest use a different shift per layer.
        switch (stage) {
            case 2: {
                int[] shifts = new int[constants[17]];
                shifts[constants[2]] = constants[0];
                shifts[constants[0]] = constants[1];
                shifts[constants[1]] = constants[12];
                shifts[constants[12]] = constants[17];
                tileShifts = shifts;
                break;
            }
            case 3: {
                int[] shifts = new int[constants[17]];
                shifts[constants[2]] = constants[0];
                shifts[constants[0]] = constants[1];
                shifts[constants[1]] = constants[12];
                shifts[constants[12]] = constants[17];
                tileShifts = shifts;
                break;
            }
            case 4: {
                int[] shifts = new int[constants[17]];
                shifts[constants[2]] = constants[0];
                shifts[constants[0]] = constants[1];
                shifts[constants[1]] = constants[12];
                shifts[constants[12]] = constants[17];
                tileShifts = shifts;
                break;
            }
            case 5: {
                int[] shifts = new int[constants[17]];
                shifts[constants[2]] = constants[0];
                shifts[constants[0]] = constants[0];
                shifts[constants[1]] = constants[0];
                shifts[constants[12]] = constants[0];
                tileShifts = shifts;
                break;
            }
            case 6: {
                int[] shifts = new int[constants[17]];
                shifts[constants[2]] = constants[0];
                shifts[constants[0]] = constants[1];
                shifts[constants[1]] = constants[12];
                shifts[constants[12]] = constants[17];
                tileShifts = shifts;
                break;
            }
            case 7: {
                int[] shifts = new int[constants[17]];
                shifts[constants[2]] = constants[0];
                shifts[constants[0]] = constants[1];
                shifts[constants[1]] = constants[12];
                shifts[constants[12]] = constants[17];
                tileShifts = shifts;
                break;
            }
            case 8: {
                int[] shifts = new int[constants[17]];
                shifts[constants[2]] = constants[0];
                shifts[constants[0]] = constants[1];
                shifts[constants[1]] = constants[12];
                shifts[constants[12]] = constants[17];
                tileShifts = shifts;
                break;
            }
            case 9: {
                int[] shifts = new int[constants[17]];
                shifts[constants[2]] = constants[0];
                shifts[constants[0]] = constants[1];
                shifts[constants[1]] = constants[12];
                shifts[constants[12]] = constants[17];
                tileShifts = shifts;
                break;
            }
            case 10: {
                int[] shifts = new int[constants[17]];
                shifts[constants[2]] = constants[0];
                shifts[constants[0]] = constants[0];
                shifts[constants[1]] = constants[0];
                shifts[constants[12]] = constants[0];
                tileShifts = shifts;
                break;
            }
            case 11: {
                int[] shifts = new int[constants[17]];
                shifts[constants[2]] = constants[0];
                shifts[constants[0]] = constants[1];
                shifts[constants[1]] = constants[12];
                shifts[constants[12]] = constants[17];
                tileShifts = shifts;
                break;
            }
            case 12: {
                int[] shifts = new int[constants[17]];
                shifts[constants[2]] = constants[0];
                shifts[constants[0]] = constants[1];
                shifts[constants[1]] = constants[12];
                shifts[constants[12]] = constants[17];
                tileShifts = shifts;
                break;
            }
            case 13: {
                int[] shifts = new int[constants[17]];
                shifts[constants[2]] = constants[0];
                shifts[constants[0]] = constants[1];
                shifts[constants[1]] = constants[12];
                shifts[constants[12]] = constants[17];
                tileShifts = shifts;
                break;
            }
            case 14: {
                int[] shifts = new int[constants[17]];
                shifts[constants[2]] = constants[0];
                shifts[constants[0]] = constants[1];
                shifts[constants[1]] = constants[12];
                shifts[constants[12]] = constants[17];
                tileShifts = shifts;
                break;
            }
            case 15: {
                int[] shifts = new int[constants[17]];
                shifts[constants[2]] = constants[0];
                shifts[constants[0]] = constants[1];
                shifts[constants[1]] = constants[12];
                shifts[constants[12]] = constants[17];
                tileShifts = shifts;
                break;
            }
            case 16: {
                int[] shifts = new int[constants[17]];
                shifts[constants[2]] = constants[0];
                shifts[constants[0]] = constants[1];
                shifts[constants[1]] = constants[12];
                shifts[constants[12]] = constants[17];
                tileShifts = shifts;
                break;
            }
            default:
                break;
        }

        // stageId must be a valid index into LookupTables.stateTable, and below into
        // transitionTable.
        stageColor = LookupTables.stateTable[stageId];

        try {
            if (!textOnly) {
                stageImages = new Image[constants[17]];
                tileWidths = new int[constants[17]];
                // transitionTable gives the image variant per layer, with constants[9] meaning no
                // image. The name is path + layer + variant: layer 2, variant 5 gives
                // stageImagePath + "25" + imageSuffix. A failing layer is logged and the loop
                // moves on.
                for (int layer = constants[2]; layer < constants[17]; ++layer) {
                    try {
                        if (LookupTables.transitionTable[stageId][layer] != constants[9]) {
                            stageImages[layer] = loadImage(stageImagePath + layer
                                    + LookupTables.transitionTable[stageId][layer] + imageSuffix);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    if (stageImages[layer] != null) {
                        tileWidths[layer] = ScaledGraphics.getScaledWidth(stageImages[layer]);
                    }
                }

                // Stage constants[13] uses one override image for both layers constants[0] and
                // constants[1]; stage constants[24] replaces layer constants[12].
                if (stageId == constants[13]) {
                    stageImages[constants[0]] = loadImage(stageOverridePath);
                    stageImages[constants[1]] = loadImage(stageOverridePath);
                    tileWidths[constants[0]] = ScaledGraphics.getScaledWidth(stageImages[constants[0]]);
                    tileWidths[constants[1]] = ScaledGraphics.getScaledWidth(stageImages[constants[1]]);
                }

                if (stageId == constants[24]) {
                    stageImages[constants[12]] = loadImage(layerOverridePath);
                    tileWidths[constants[12]] = ScaledGraphics.getScaledWidth(stageImages[constants[12]]);
                }

                // These stages put the front layer flush with the screen bottom and layer
                // constants[0] above it, leaving an extra gap of constants[25] (constants[35] for
                // the later stage) when there is no touch. If the stage also lies in
                // constants[1]..constants[31], the layout below recomputes row6Y and row3Y.
                if (stageId == constants[26]) {
                    if (touchMode) {
                        row3Y = (row6Y = screenHeight - ScaledGraphics.getScaledHeight(stageImages[constants[2]]))
                                - ScaledGraphics.getScaledHeight(stageImages[constants[0]]);
                    } else {
                        row3Y = (row6Y = screenHeight - ScaledGraphics.getScaledHeight(stageImages[constants[2]])
                                - constants[25]) - ScaledGraphics.getScaledHeight(stageImages[constants[0]]);
                    }
                }

                if (stageId == constants[6] && touchMode) {
                    row3Y = (row6Y = screenHeight - ScaledGraphics.getScaledHeight(stageImages[constants[2]]))
                            - ScaledGraphics.getScaledHeight(stageImages[constants[0]]) + constants[11];
                }

                if (stageId == constants[21]) {
                    if (touchMode) {
                        row3Y = (row6Y = screenHeight - ScaledGraphics.getScaledHeight(stageImages[constants[2]]))
                                - ScaledGraphics.getScaledHeight(stageImages[constants[0]]) + constants[11];
                    } else {
                        row3Y = (row6Y = screenHeight - ScaledGraphics.getScaledHeight(stageImages[constants[2]])
                                - constants[35]) - ScaledGraphics.getScaledHeight(stageImages[constants[0]])
                                + constants[11];
                    }
                }
            }

            // Stages 0 to constants[0] use the main band and overlay; every other stage starts
            // with none, and the checks below add images for particular stages.
            if (stageId >= 0 && stageId <= constants[0]) {
                bandImage = loadImage(bandImagePath);
                overlayImage = loadImage(overlayImagePath);
            } else {
                bandImage = null;
                overlayImage = null;
            }

            if (stageId == constants[1]) {
                bandImage = loadImage(secondBandImagePath);
                overlayImage = loadImage(secondOverlayImagePath);
            }

            // For these stages, bonusValue constants[30] suppresses the band.
            if (stageId == constants[14] || stageId == constants[23] || stageId == constants[24]) {
                if (MapRenderer.bonusValue == constants[30]) {
                    bandImage = null;
                } else {
                    bandImage = loadImage(bandImagePath);
                }
            }

            if (stage == constants[31] || stage == constants[6]) {
                bandImage = loadImage(thirdBandImagePath);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        stageLoaded = constants[2] != 0;
        if (!textOnly) {
            stageLoaded = constants[0] != 0;
            // Stacks layers up from the bottom of the view. With viewHeight 320 and layer heights
            // 40, 30 and 50, row1Y = 280, row2Y = 250 and row5Y = 200. row4Y sits above row2Y,
            // less constants[13], and baseY is the top of the three layers plus constants[23].
            if (stageImages[constants[2]] != null && stageImages[constants[0]] != null
                    && stageImages[constants[1]] != null) {
                baseY = World.viewHeight - (ScaledGraphics.getScaledHeight(stageImages[constants[2]])
                        + ScaledGraphics.getScaledHeight(stageImages[constants[0]])
                        + ScaledGraphics.getScaledHeight(stageImages[constants[1]])) + constants[23];
            }

            if (stageImages[constants[2]] != null) {
                row1Y = World.viewHeight - ScaledGraphics.getScaledHeight(stageImages[constants[2]]);
            }

            if (stageImages[constants[0]] != null) {
                row2Y = row1Y - ScaledGraphics.getScaledHeight(stageImages[constants[0]]);
            }

            if (stageImages[constants[1]] != null) {
                row5Y = row2Y - ScaledGraphics.getScaledHeight(stageImages[constants[1]]);
            }

            if (stageImages[constants[12]] != null) {
                row4Y = row2Y - ScaledGraphics.getScaledHeight(stageImages[constants[12]]) - constants[13];
            }

            // Second layout for this range. row6Y is the top of the front layer, row3Y sits above
            // layer constants[0] plus its offset, row4Y and baseY sit above layer constants[12]
            // plus its offset, and row5Y sits above row3Y.
            if (stageId >= constants[1] && stageId <= constants[31]) {
                int rowY;
                row6Y = rowY = World.viewHeight - ScaledGraphics.getScaledHeight(stageImages[constants[2]]);
                if (stageImages[constants[0]] != null) {
                    rowY = rowY - ScaledGraphics.getScaledHeight(stageImages[constants[0]]) + row3Offset;
                }
                row3Y = rowY;

                if (stageImages[constants[12]] != null) {
                    rowY = rowY - ScaledGraphics.getScaledHeight(stageImages[constants[12]]) + row4Offset;
                }
                row4Y = rowY;
                baseY = rowY;

                if (stageImages[constants[1]] != null) {
                    row5Y = row3Y - ScaledGraphics.getScaledHeight(stageImages[constants[1]]) + row5Offset;
                }

                if (stageId == constants[1]) {
                    baseY = screenHeight;
                }
            }
        }

        int shift;
        // shift is the distance from a reference row (row3Y for stages
        // constants[1]..constants[24], otherwise row2Y) down to constants[1] * viewHeight /
        // constants[12]; a negative shift is replaced by constants[2]. All rows move by it except
        // row6Y and, outside constants[1]..constants[20], row3Y.
        if (stageId >= constants[1] && stageId <= constants[24]) {
            shift = constants[1] * World.viewHeight / constants[12] - row3Y;
        } else {
            shift = constants[1] * World.viewHeight / constants[12] - row2Y;
        }

        if (shift < 0) {
            shift = constants[2];
        }

        if (MapRenderer.bonusValue == constants[36] && MapRenderer.bonusValue == constants[37]) {
            row6Y += shift;
        }

        if (stageId >= constants[1] && stageId <= constants[20]) {
            row3Y += shift;
        }

        baseY += shift;
        row1Y += shift;
        row2Y += shift;
        row5Y += shift;
        row4Y += shift;
        // The overlay position and two bands are spaced across the view at heights derived from
        // baseY. Stage constants[1] replaces them with constants[8] bands and its own overlay
        // height.
        layerWidth = constants[12] * World.viewWidth / constants[17];
        layerY = baseY / constants[12];
        bandXs = new int[constants[1]];
        bandYs = new int[constants[1]];
        bandXs[constants[2]] = World.viewWidth / constants[12];
        bandYs[constants[2]] = baseY / constants[1] - constants[22];
        bandXs[constants[0]] = constants[1] * World.viewWidth / constants[12];
        bandYs[constants[0]] = baseY / constants[1] + constants[22];
        if (stageId == constants[1]) {
            layerY = baseY / constants[8];
            bandXs = new int[constants[8]];
            bandYs = new int[constants[8]];
            bandXs[constants[2]] = World.viewWidth / constants[12];
            bandYs[constants[2]] = baseY / constants[12] - constants[38];
            bandXs[constants[0]] = constants[12] * World.viewWidth / constants[17];
            bandYs[constants[0]] = baseY / constants[12] + constants[24];
            bandXs[constants[1]] = World.viewWidth / constants[12] - constants[6];
            bandYs[constants[1]] = baseY / constants[12] + constants[24];
            bandXs[constants[12]] = World.viewWidth / constants[6];
            bandYs[constants[12]] = baseY / constants[1] + constants[24];
            bandXs[constants[17]] = constants[1] * World.viewWidth / constants[12] + constants[39];
            bandYs[constants[17]] = baseY / constants[12] + constants[24];
        }

        if (!textOnly) {
            // Stage constants[22] ties its front rows to World.groundY instead of the image stack.
            if (stageId == constants[22]) {
                row6Y = row3Y = World.groundY - constants[40];
            }

            if (stageId == constants[13] && stageImages[constants[12]] != null) {
                row4Y = row5Y - ScaledGraphics.getScaledHeight(stageImages[constants[12]]);
            }

            if (stageId == constants[23] || stageId == constants[24]) {
                row4Y = constants[2];
            }
        }

    }

    /**
     * Puts the text fields of buttonPanel and choiceDialog back into input mode constants[51]
     * before closing, so their next use starts in that mode. Both can still be null before
     * initScreens runs.
     */
    public static void clearOverlay() {
        if (buttonPanel != null) {
            buttonPanel.button.setInputMode(constants[51]);
        }

        if (choiceDialog != null) {
            choiceDialog.firstItem.setInputMode(constants[51]);
            choiceDialog.secondItem.setInputMode(constants[51]);
        }

        activeOverlay = null;
    }

    /**
     * Claims one of two queue slots at (x, y) without reading the pointer: slot constants[2] when
     * it is free, otherwise slot constants[0]. It reports failure if that slot is busy too; a
     * claimed slot's flag becomes constants[2].
     */
    public static boolean isPointerInQueue(int x, int y) {
        if (textOnly) {
            return constants[2] != 0;
        }
        int idx = queueFlags[constants[2]] == constants[9] ? constants[2] : constants[0];
        if (queueFlags[idx] != constants[9]) {
            return constants[2] != 0;
        }
        queueFlags[idx] = constants[2];
        queueX[idx] = x;
        queueY[idx] = y;
        return constants[0] != 0;
    }

    /**
     * Draws into the single reused ScaledGraphics. The screen draws first and may move the origin
     * and clip; the translate and clip after it restore both, so everything after draws in screen
     * coordinates. The overlay takes priority over the list menu, as in update. Any exception is
     * logged, so one failing frame does not end painting.
     */
    @Override
    protected final void paint(Graphics g) {
        scaledGraphics.graphics = g;
        try {
            if (currentScreen != null && !paused) {
                currentScreen.paint(scaledGraphics);
                scaledGraphics.setScaledClip(constants[2], constants[2], screenWidth, screenHeight);
            }
            scaledGraphics.translateScaled(-scaledGraphics.getOriginX(), -scaledGraphics.getOriginY());
            scaledGraphics.setScaledClip(constants[2], constants[2], screenWidth, screenHeight);
            Toast.draw(scaledGraphics);
            ScrollingTicker.draw(scaledGraphics);
            ToastManager.render(scaledGraphics);
            if (activeOverlay != null) {
                activeOverlay.draw(scaledGraphics);
            } else if (listMenu.active) {
                listMenu.paint(scaledGraphics);
            }
            World.drawHud(scaledGraphics);
            // While a reconnect is pending, a framed box near the bottom shows the animated frame
            // and the seconds left.
            if (reconnectCountdown > 0) {
                MenuRenderer.drawFrame(constants[46],
                        screenHeight - constants[47],
                        screenWidth - constants[34], constants[48], scaledGraphics);
                drawFrameAt(centerX,
                        screenHeight - constants[49], scaledGraphics);
                BitmapFont.captionFont.drawText(scaledGraphics,
                        countdownPrefix + reconnectCountdown + countdownSuffix,
                        centerX, screenHeight - constants[50], constants[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws exactly what drawFrameAt draws; flag does not change the output.
     */
    public static void drawFrameAtFlag(int x, int y, ScaledGraphics gr, boolean flag) {
        int frame = frameCount % constants[12];
        gr.drawScaledRegion(frameSheet, constants[2], frame << constants[17], constants[21], constants[21],
                constants[2], x, y, constants[12]);
    }

    /**
     * Handles the ids sent by MenuItems built with this object. Most cases close the overlay with
     * clearOverlay and send one packet built from data or from the text of buttonPanel or
     * choiceDialog. data must have the type each case casts it to, or the cast throws.
     */
    @Override
    public final void onEvent(int eventId, Object data) {
        switch (eventId) {
            // 1608 and 16081 send the same two texts and differ only in the final byte,
            // constants[2] or constants[0].
            case 1608:
                PacketSender.getInstance().sendStringByteJoined(choiceDialog.firstItem.getText(),
                        choiceDialog.secondItem.getText(), (byte) constants[2]);
                clearOverlay();
                break;
            case 1700:
                PacketSender.getInstance().sendShortStringByte((short) constants[11],
                        buttonPanel.button.getText(), World.mode);
                clearOverlay();
                break;
            case 8880:
                clearOverlay();
                choiceScreen.activate();
                break;
            // data must be the URL string. Only the overlay reference is dropped here, without
            // resetting input modes.
            case 8881:
                GameUtil.openUrl((String) data);
                activeOverlay = null;
                break;
            case 8882:
                activeOverlay = null;
                break;
            // data is read as a vector holding a Short and then a String, the layout that
            // showPairDialog builds.
            case 8883: {
                short value = (Short) ((SyncVector) data).elementAt(constants[2]);
                GameUtil.showAlert((String) ((SyncVector) data).elementAt(constants[0]), value);
                activeOverlay = null;
                break;
            }
            case 8884:
                clearOverlay();
                saveSlotScreen.activate();
                break;
            case 8885:
                GameMidlet.instance.notifyDestroyed();
                break;
            // Asks for confirmation; the confirm item sends constants[55].
            case 8886:
                showWarningTwo(StringConstants.confirmQuestion,
                        new MenuItem(StringConstants.confirmLabel, instance, constants[55], null),
                        new MenuItem(StringConstants.noLabel, instance, constants[52], null));
                break;
            case 8887: {
                clearOverlay();
                int value = (Integer) data;
                PacketSender.getInstance().sendIntA(value);
                break;
            }
            case 8888: {
                int value = (Integer) data;
                PacketSender.getInstance().sendIntO(value);
                clearOverlay();
                break;
            }
            case 8889: {
                String text = (String) data;
                clearOverlay();
                PacketSender.getInstance().sendStringQ(text);
                break;
            }
            case 8890:
                clearOverlay();
                PacketSender.getInstance().sendByteI(((Integer) data).intValue());
                break;
            case 8891:
                PacketSender.getInstance().sendByteI(constants[2]);
                activeOverlay = null;
                break;
            case 16081:
                PacketSender.getInstance().sendStringByteJoined(choiceDialog.firstItem.getText(),
                        choiceDialog.secondItem.getText(), (byte) constants[0]);
                clearOverlay();
                break;
            case 88810: {
                int value = (Integer) data;
                clearOverlay();
                PacketSender.getInstance().sendIntS(value);
                break;
            }
            case 88811:
                clearOverlay();
                PacketSender.getInstance().sendBlankAA();
                break;
            case 88812: {
                Entity hero = (Entity) data;
                clearOverlay();
                PacketSender.getInstance().sendIntR(hero.groupId);
                break;
            }
            case 88813: {
                clearOverlay();
                Building[] units = (Building[]) data;
                PacketSender.getInstance().sendUnitListC(units);
                break;
            }
            case 88814: {
                Building[] units = (Building[]) data;
                clearOverlay();
                PacketSender.getInstance().sendUnitListB(units);
                break;
            }
            case 88815:
                World.getInstance();
                World.resetView();
                break;
            case 88816:
                PacketSender.getInstance().sendTwoStringsB(choiceDialog.firstItem.getText(),
                        choiceDialog.secondItem.getText());
                clearOverlay();
                break;
            // Sends the list selection for the current target's group, or constants[2] as the
            // group when there is no target.
            case 88817:
                if (Entity.current().target != null) {
                    PacketSender.getInstance().sendSelection((byte) constants[2],
                            Entity.current().target.groupId,
                            listMenu.selectedIndex, constants[2]);
                } else {
                    PacketSender.getInstance().sendSelection((byte) constants[2], constants[2],
                            listMenu.selectedIndex, constants[2]);
                }
                break;
            case 88818: {
                short value = (Short) data;
                PacketSender.getInstance().sendShortStringB(value, buttonPanel.button.getText());
                clearOverlay();
                break;
            }
            case 88819: {
                short value = (Short) data;
                PacketSender.getInstance().sendShortC(value);
                World.getInstance().closeDialog();
                break;
            }
            // With no target, nothing happens. Up to constants[0] options send the selection at
            // once. More options become a new list of the entries from index constants[0] on, each
            // sending constants[56] with the index chosen now as its data.
            case 88820: {
                String[] options = (String[]) data;
                if (Entity.current().target == null) {
                    break;
                }
                Integer selected = new Integer(listMenu.selectedIndex);
                if (options.length <= constants[0]) {
                    DialogBox.show("", constants[0], Entity.current().target);
                    PacketSender.getInstance().sendSelection((byte) constants[2], Entity.current().target.groupId,
                            selected.intValue(), constants[2]);
                } else {
                    SyncVector items = new SyncVector();
                    for (int i = constants[2]; i < options.length - constants[0]; ++i) {
                        items.addElement(new MenuItem(options[i + constants[0]],
                                instance, constants[56], selected));
                    }
                    listMenu.setItems(items);
                }
                break;
            }
            // The value comes from data, and the current list index is sent with it.
            case 88821: {
                int value = (Integer) data;
                DialogBox.show("", constants[0], Entity.current().target);
                PacketSender.getInstance().sendSelection((byte) constants[2], Entity.current().target.groupId, value,
                        listMenu.selectedIndex);
                break;
            }
            case 88822:
                DialogBox.show("", constants[0], Entity.current().target);
                PacketSender.getInstance().sendSelection((byte) constants[2], Entity.current().target.groupId,
                        listMenu.selectedIndex, constants[2]);
                break;
            case 88823:
                showWarning(StringConstants.warningText23);
                break;
            case 88824:
                showWarning(StringConstants.warningText24);
                break;
            case 88825:
                showWarning(StringConstants.warningText25);
                break;
            case 88826:
                showWarning(StringConstants.warningText26);
                break;
            case 88827:
                showWarning(StringConstants.warningText27);
                break;
            case 88828:
                showWarning(StringConstants.warningText28);
                break;
            // An empty text returns at once and leaves the overlay open; otherwise the send is
            // followed by the waiting message.
            case 88829: {
                String text;
                if ((text = buttonPanel.button.getText()).equals("")) {
                    return;
                }
                PacketSender.getInstance().sendStringInt(text, ((Integer) data).intValue());
                showMessage(StringConstants.waitingText);
                break;
            }
            case 88830: {
                int value = (Integer) data;
                clearOverlay();
                PacketSender.getInstance().sendIntX(value);
                break;
            }
            case 88831: {
                int value = (Integer) data;
                clearOverlay();
                PacketSender.getInstance().sendIntC(value);
                break;
            }
            case 88832: {
                String text = buttonPanel.button.getText();
                clearOverlay();
                if (!text.equals("")) {
                    PacketSender.getInstance().sendStringL(text);
                }
                break;
            }
            // The amount must parse and lie from 0 up to the player's money, inclusive. With 500
            // money, 500 is sent and 600 shows the ticker warning; text that does not parse is
            // dropped silently.
            case 88833: {
                String text = buttonPanel.button.getText();
                clearOverlay();
                if (!text.equals("")) {
                    try {
                        int amount = Integer.parseInt(text);
                        if (Entity.current().money >= amount && amount >= 0) {
                            PacketSender.getInstance().sendIntI(amount);
                            return;
                        }
                        ScrollingTicker.enqueue(StringConstants.invalidAmountText, constants[30],
                                BitmapFont.alertFont);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                break;
            }
            // Only positive amounts are sent; zero, negative or non-numeric text is dropped
            // without a message.
            case 88834: {
                String text = buttonPanel.button.getText();
                clearOverlay();
                if (!text.equals("")) {
                    try {
                        int amount = Integer.parseInt(text);
                        if (amount <= 0) {
                            return;
                        }
                        PacketSender.getInstance().sendIntH(amount);
                    } catch (Exception e) {
                        return;
                    }
                }
                break;
            }
            // data is the inventory index as text, and an amount that does not parse counts as 0.
            // The amount must be above 0 and below the stack's quantity: with 10 in stock, 1 to 9
            // are sent and 10 gets the warning.
            case 88835: {
                int index = Integer.parseInt((String) data);
                int amount;
                try {
                    amount = Integer.parseInt(buttonPanel.button.getText());
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                activeOverlay = null;

                if (amount > 0 && amount < Entity.current().inventory[index].quantity) {
                    PacketSender.getInstance().sendItemAmount(index, amount);
                } else {
                    showWarning(StringConstants.invalidQuantityText);
                }
                break;
            }
            // Switches the panel's field to input mode constants[20] and opens the panel with a
            // send item for event constants[57].
            case 88836:
                buttonPanel.button.setInputMode(constants[20]);
                buttonPanel.setup(StringConstants.inputTitle,
                        new MenuItem(StringConstants.sendLabel, instance, constants[57], null), constants[0]);
                break;
            case 88837: {
                String text = buttonPanel.button.getText();
                clearOverlay();
                try {
                    PacketSender.getInstance().sendIntM(Integer.parseInt(text
                            .trim()));
                } catch (Exception e) {
                    return;
                }
                break;
            }
            // Checks in order: both texts have at least constants[20] characters, both are
            // numeric, and both are at least constants[58]; each failure shows its own warning.
            case 88838: {
                String first = choiceDialog.firstItem.getText().trim();
                String second = choiceDialog.secondItem.getText().trim();
                clearOverlay();
                if (first.length() >= constants[20] && second.length() >= constants[20]) {
                    try {
                        int firstValue = Integer.parseInt(first);
                        int secondValue = Integer.parseInt(second);
                        if (firstValue >= constants[58] && secondValue >= constants[58]) {
                            PacketSender.getInstance().sendIntPair(firstValue, secondValue);
                            return;
                        }
                        showWarning(StringConstants.valueTooSmallText);
                        return;
                    } catch (Exception e) {
                        showWarning(StringConstants.notANumberText);
                        return;
                    }
                }
                showWarning(StringConstants.inputTooShortText);
                break;
            }
            // The code is only checked to be numeric here. The confirmation dialog's yes item then
            // sends constants[59] with the text as data.
            case 88839: {
                String text = buttonPanel.button.getText();
                clearOverlay();
                try {
                    Integer.parseInt(text);
                    showDialog(StringConstants.confirmCodeText,
                            constants[59], text, constants[52], null);
                } catch (Exception e) {
                    ScrollingTicker.enqueue(StringConstants.invalidCodeText, constants[30],
                            BitmapFont.alertFont);
                    return;
                }
                break;
            }
            case 88840: {
                Entity hero = (Entity) data;
                clearOverlay();
                PacketSender.getInstance().sendIntF(hero.groupId);
                break;
            }
            case 88841: {
                Entity hero = (Entity) data;
                clearOverlay();
                PacketSender.getInstance().sendIntU(hero.groupId);
                break;
            }
            case 88842:
                PacketSender.getInstance().sendBlankF();
                break;
            case 88843: {
                String text = buttonPanel.button.getText();
                clearOverlay();
                if (text.equals("")) {
                    showWarning(StringConstants.emptyInputText);
                } else {
                    PacketSender.getInstance().sendStringG(text);
                }
                break;
            }
            case 888181: {
                short value = (Short) data;
                PacketSender.getInstance().sendShortString(value, buttonPanel.button.getText());
                clearOverlay();
                break;
            }
            // Texts shorter than constants[20] get the too-short warning; longer ones that do not
            // parse get the not-a-number warning.
            case 888361: {
                String text = buttonPanel.button.getText();
                clearOverlay();
                if (text.length() >= constants[20] && !text.equals("")) {
                    try {
                        PacketSender.getInstance().sendIntQ(Integer.parseInt(text));
                    } catch (Exception e) {
                        showWarning(StringConstants.notANumberText);
                    }
                } else {
                    showWarning(StringConstants.inputTooShortText);
                }
                break;
            }
            // data is the number as text; text that does not parse is dropped after the overlay
            // closes.
            case 888391:
                try {
                    clearOverlay();
                    int value = Integer.parseInt((String) data);
                    PacketSender.getInstance().sendIntP(value);
                } catch (Exception e) {
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * One OK button that sends constants[52] with no data.
     */
    public static void showWarning(String label) {
        dialog.setContent(label, null,
                new MenuItem(StringConstants.okLabel, instance, constants[52], null),
                null);
        activeOverlay = dialog;
    }

    /**
     * Clears the one-shot keyHeld flags and the pending release. keyDown is untouched, so held
     * keys stay down; every alias below that calls this does the same.
     */
    public static void resetFlags() {
        for (int i = constants[2]; i < constants[26]; ++i) {
            keyHeld[i] = constants[2] != 0;
        }
        pointerReleased = constants[2] != 0;
    }

    public static void showDefaultMessage() {
        showMessage(StringConstants.waitingText);
    }

    /**
     * The path is prefixed with ScaledGraphics.scale, so each scale reads its own files. Any
     * failure, including a missing file, returns null.
     */
    public static Image loadImage(String path) {
        String fullPath = "";
        fullPath = fullPath + ScaledGraphics.scale;
        fullPath = fullPath + path;
        Image image = null;
        try {
            image = Image.createImage(fullPath);
        } catch (Exception e) {
            // a missing image is left as null
        }

        return image;
    }

    /**
     * Connects with the values chosen in GameMidlet.
     */
    public static void connectToServer() {
        ServerConnection.getInstance().connect(GameMidlet.selectedValue, GameMidlet.selectedCount);
    }

    /**
     * Starts a press: inputConsumed is set here and only a large enough drag clears it, and
     * lastInputTime is updated just as for keys.
     */
    @Override
    protected final void pointerPressed(int x, int y) {
        pointerDown = constants[0] != 0;
        inputConsumed = constants[0] != 0;
        lastInputTime = System.currentTimeMillis();
        pressX = x;
        pressY = y;
        pointerX = x;
        pointerY = y;
    }

    /**
     * Releases every slot of keyDown; keyHeld is left to resetFlags.
     */
    public static void resetKeys() {
        for (int i = constants[2]; i < constants[26]; ++i) {
            keyDown[i] = constants[2] != 0;
        }

    }

    /**
     * Clears restartPending first, so update does not call this again on the next frame. It then
     * returns to the save slot screen, empties the world's entities, effects and lists, resets the
     * scroll to constants[11] and reloads the stage from MapRenderer.layerIndex. An exception
     * stops the remaining steps and is only logged.
     */
    public final void restartGame() {
        restartPending = constants[2] != 0;
        saveSlotScreen.activate();
        try {
            Entity.clearAll();
            World.clearUnits();
            World.clearEffects();
            clearOverlay();
            Toast.hide();
            World.setActive(constants[0] != 0);
            World.scrollOffset = constants[11];
            loadStage(MapRenderer.layerIndex);
            World.monsters.removeAllElements();
            World.players.removeAllElements();
            World.effects.removeAllElements();
            World.drops.removeAllElements();
            Entity.selected = null;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Unpauses and sets restartPending from constants[0]; when that holds, the end of the next
     * update calls restartGame.
     */
    public final void resumeGame() {
        paused = constants[2] != 0;
        restartPending = constants[0] != 0;
    }

    /**
     * Advances the two digit-animation slots. Each busy slot moves up one frame and is freed on
     * reaching constants[8]. Slot 0 drifts left and slot 1 right, both upward, by constants[0] per
     * call; the move also happens on the call that frees the slot.
     */
    public final void tickBands() {
        if (!textOnly) {
            for (int i = constants[2]; i < constants[1]; i++) {
                if (this.touchState[i] != constants[9]) {
                    this.touchState[i] += constants[0];
                    if (this.touchState[i] >= constants[8]) {
                        this.touchState[i] = constants[9];
                    }
                    if (i == 0) {
                        this.touchX[i] -= constants[0];
                    } else {
                        this.touchX[i] += constants[0];
                    }

                    this.touchY[i] -= constants[0];
                }
            }
        }
    }

    /**
     * The remote id and the first message travel together as the confirm item's data, event
     * constants[54]; message2 is the dialog text.
     */
    public final void showPairDialog(String confirmLabel, String cancelLabel,
                                     short remoteId, String message1, String message2) {
        SyncVector items = new SyncVector();
        items.addElement(remoteId);
        items.addElement(message1);
        dialog.setContent(message2,
                new MenuItem(confirmLabel, this, constants[54], items),
                null,
                new MenuItem(cancelLabel, this, constants[52], null));
        activeOverlay = dialog;
    }

    /**
     * Loads the icons and marks both queue slots free, skipped entirely in textOnly mode.
     */
    private static void loadStaticImages() {
        if (!textOnly) {
            iconImages = new Image[constants[12]];
            for (int i = constants[2]; i < constants[12]; ++i) {
                iconImages[i] = loadImage(iconImagePath + i + imageSuffix);
            }

            queueX = new int[constants[1]];
            queueY = new int[constants[1]];
            queueFlags = new int[constants[1]];
            queueFlags[constants[2]] = queueFlags[constants[0]] = constants[9];
        }
    }

    /**
     * One frame, in this order: reconnect countdown, blink pulses, cooldown, frame counter and
     * idle exit, overlay or list menu, current screen, GlobalState timeout event, ticker and
     * toasts, pending restart, then a repaint. serviceRepaints finishes that repaint before
     * returning, so paint runs inside this call.
     */
    @Override
    public final void update() {
        // Short-circuit && means nowMillis is only sampled while a countdown runs. The countdown
        // drops by constants[0] per elapsed second, and reaching exactly 0 triggers reconnect.
        // lastSecondMillis takes this frame's time, so late frames push the later seconds back.
        if (reconnectCountdown > 0 && (nowMillis = System.currentTimeMillis()) - lastSecondMillis >= 1000L) {
            if ((reconnectCountdown -= constants[0]) == 0) {
                ServerConnection.getInstance().reconnect();
            }
            lastSecondMillis = nowMillis;
        }

        long currentTime = System.currentTimeMillis();
        // blinkOnA is true for one update only, because the next frame sees it true and takes the
        // else branch. It is therefore a pulse about every 780 ms, and blinkOnB a pulse about
        // every 7800 ms.
        if (currentTime - blinkStartA >= 780L && !blinkOnA) {
            blinkStartA = currentTime;
            blinkOnA = constants[0] != 0;
        } else {
            blinkOnA = constants[2] != 0;
        }

        if (currentTime - blinkStartB >= 7800L && !blinkOnB) {
            blinkStartB = currentTime;
            blinkOnB = constants[0] != 0;
        } else {
            blinkOnB = constants[2] != 0;
        }

        if (cooldownTimer > 0) {
            cooldownTimer -= constants[0];
        }

        frameCount += constants[0];
        // The idle exit is checked only when frameCount wraps: after 20 s without a key or pointer
        // press on the account menu, the MIDlet ends.
        if (frameCount > constants[10]) {
            if (System.currentTimeMillis() - lastInputTime > 20000L &&
                    currentScreen == accountMenu) {
                GameMidlet.instance.notifyDestroyed();
            }

            frameCount = constants[2];
        }

        if (currentScreen != null) {
            if (activeOverlay != null) {
                activeOverlay.refresh();
            } else if (listMenu.active) {
                listMenu.updateScroll();
                listMenu.handleKeys();
            }

            if (!paused) {
                currentScreen.release();
            }

            currentScreen.handleInput();
        }

        currentTime = System.currentTimeMillis();
        // When a GlobalState pause runs out, the pause ends and eventCount, if positive, goes to
        // World as an event id; an exception there is logged.
        if (GlobalState.paused && currentTime > GlobalState.elapsedMillis) {
            GlobalState.paused = constants[2] != 0;

            try {
                if (GlobalState.eventCount > 0) {
                    World.getInstance().onEvent(GlobalState.eventCount, (Object) null);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        ScrollingTicker.update();
        ToastManager.advanceState();
        // Toast.timer counts down one step per frame, and the toast is hidden when it reaches
        // zero.
        if (Toast.timer > 0 && (Toast.timer -= constants[0]) == 0) {
            Toast.hide();
        }

        if (restartPending) {
            restartGame();
        }

        GameCanvas.instance.repaint();
        GameCanvas.instance.serviceRepaints();
    }

    /**
     * Rereads the view size and rebuilds the menus and panels. clearOverlay and the onEvent cases
     * that use buttonPanel or choiceDialog rely on this having run.
     */
    public static void initScreens() {
        screenWidth = GameCanvas.instance.getViewWidth();
        screenHeight = GameCanvas.instance.getViewHeight();
        centerX = screenWidth / constants[1];
        centerY = screenHeight / constants[1];
        accountMenu = new AccountMenu();
        saveSlotScreen = new SaveSlotScreen();
        selectMenu = new SelectMenu();
        buttonPanel = new ButtonPanel();
        choiceDialog = new ChoiceDialog();
        optionMenu = new OptionMenu();
    }

    /**
     * A single OK button placed near the bottom center that sends retryId without data.
     */
    public static void showErrorAlert(String message, int retryId, Object retryData) {
        dialog.setContent(message,
                null,
                new MenuItem(StringConstants.okLabel, instance, retryId, null,
                        screenWidth / constants[1] - constants[38], screenHeight - constants[40]),
                null);
        activeOverlay = dialog;
    }

    // Other screens name these members differently; each alias stands for the member it calls.
    public static boolean[] keys = keyHeld, keyPressed = keyHeld, keyStates = keyHeld, pressed = keyHeld;
    public static boolean[] toggled = keyDown;

    /**
     * Each of these is the screen-coordinate test of isPointerInRect.
     */
    public static boolean hitTest(int x, int y, int w, int h) {
        return isPointerInRect(x, y, w, h);
    }

    public static boolean isPointerIn(int x, int y, int w, int h) {
        return isPointerInRect(x, y, w, h);
    }

    public static boolean isPointerInside(int x, int y, int w, int h) {
        return isPointerInRect(x, y, w, h);
    }

    public static boolean pointerInRect(int x, int y, int w, int h) {
        return isPointerInRect(x, y, w, h);
    }

    public static boolean pointerInside(int x, int y, int w, int h) {
        return isPointerInRect(x, y, w, h);
    }

    /**
     * Each of these clears only keyHeld and pointerReleased, through resetFlags.
     */
    public static void clearKeys() {
        resetFlags();
    }

    public static void clearKeyStates() {
        resetFlags();
    }

    public static void clearPointerState() {
        resetFlags();
    }

    public static void clearPointerStates() {
        resetFlags();
    }

    public static void resetInput() {
        resetFlags();
    }

    public static void resetPointer() {
        resetFlags();
    }

    public static void refreshLayout() {
        resetFlags();
    }

    public static void flushQueue() {
        resetFlags();
    }

    // Before each reconnect attempt (Reconnector): forgets the world's units and effects, which
    // the server sends again, and shows the wait dialog.
    public static void resetForReconnect() {
        World.clearUnits();
        World.clearEffects();
        showLoading();
    }

    // Builds the screens again, as after the texts changed.
    public static void resetState() {
        initScreens();
    }

    // When the wait dialog runs out of time, the waiting text stays, with a button to close it.
    public static void onDialogTimeout() {
        showDefaultMessage();
    }

    /**
     * Same output as drawFrameAt; flag makes no difference.
     */
    public static void drawHeader(int x, int y, ScaledGraphics gr, boolean flag) {
        drawFrameAtFlag(x, y, gr, flag);
    }

    // A status line for the user, shown by the notification ticker.
    public static void showStatus(String text) {
        ToastManager.enqueueText(text);
    }

    /**
     * Drops one-shot presses and a pending release so the next screen does not read them.
     */
    public static void prepareScreenSwitch() {
        resetFlags();
    }

    /**
     * Shows the button-less waiting dialog.
     */
    public static void beginWait() {
        showLoading();
    }

    /**
     * Both close the overlay and reset the panels' input modes.
     */
    public static void closeDialog() {
        clearOverlay();
    }

    public static void hideLoading() {
        clearOverlay();
    }

    // set while a map's images load in the background (GcTask, GameSessionThread clear it when done)
    public static boolean loading;

    // One frame of the engine, run outside the canvas loop (Ticker pumps frames in its own loop).
    public static void processFrame() {
        instance.update();
    }

    /**
     * Both draw the full stage background; neither only clears.
     */
    public static void drawBackground(ScaledGraphics gr) {
        paintBackground(gr);
    }

    public static void clearScreen(ScaledGraphics gr) {
        paintBackground(gr);
    }

    /**
     * Both load and lay out the given stage.
     */
    public static void setBackground(int stage) {
        loadStage(stage);
    }

    public static void setLayer(int stage) {
        loadStage(stage);
    }

    /**
     * Two caller-supplied buttons, no middle one.
     */
    public static void showConfirm(String label, MenuItem okAction, MenuItem cancelAction) {
        showWarningTwo(label, okAction, cancelAction);
    }

    public static void showNotice(String message, int retryId, Object retryData) {
        showErrorAlert(message, retryId, retryData);
    }

    /**
     * All three return the singleton, creating it on first use.
     */
    public static EventListener getHandler() {
        return getInstance();
    }

    public static EventListener defaultListener() {
        return getInstance();
    }

    public static EventListener sprites() {
        return getInstance();
    }
}
