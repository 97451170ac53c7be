/**
 * Runs a character-creation style screen with a name field, a type selector and a variant
 * selector, all stepped by keys, touch buttons or the pointer, with a preview of three sprites and
 * a confirm action that sends the choice out. All selection state is static, so every instance and
 * the singleton share it, and the constructor and activate() reset it. handleInput() and onEvent()
 * move the focus row and the two indexes; paint() reads those indexes to pick cell tables and
 * labels; release() positions soft keys and feeds pointer input to the two buttons. The integer
 * table is unpacked in a static block before any other code reads it, and the lookup tables are
 * built in a second static block that relies on it.
 */
public final class PaddleScene extends ActionBar implements EventListener
{
	/**
	 * Focused row: slot numbers[0] is the name field, slot numbers[7] the type selector and slot
	 * numbers[3] the variant selector.
	 */
	private static int selectedSlot;
	/**
	 * Chosen type; indexes typeLabels, the rows of slotGrid and both secondSlots and thirdSlots.
	 */
	private static int menuIndex;
	private static int[] secondSlots;
	private static int[] thirdSlots;
	/**
	 * Chosen variant; the column into slotGrid[menuIndex] and variantLabels[menuIndex].
	 */
	private static int cursorCol;
	private MenuItem topButton;
	private MenuItem bottomButton;
	private static int[][] slotGrid;
	private static TextInputField titleLabel;
	private static PaddleScene instance;

    // Integer constants, unpacked from encodedNumbers (four chars per value).
    private static final int[] numbers;
    private static final String errorMessage;
    private static final String encodedNumbers;

    /**
     * Slot of the last button event, set in onEvent() before the same value is written to
     * selectedSlot.
     */
    private int eventSlot = numbers[0];

    /**
     * Drops the two trailing checksum bytes and rebuilds each other byte by XOR with (i * 13) and
     * one key byte, then subtracting a second key byte picked by i & 0xF.
     */
    private static String decode(final byte[] data) {
        final int n = data.length - 2;
        final byte[] array = new byte[n];
        final byte[] key = {  };
        for (int i = 0; i < n; ++i) {
            array[i] = (byte)(((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[((i * 7 + 3) & 0xF)] & 0xFF)) - (key[i & 0xF] & 0xFF));
        }
        // The last two bytes hold a checksum of the decoded text.
        int n3 = 0;
        for (int n2 = 0; n2 < n; ++n2) {
            n3 = (n3 * 31 + (array[n2] & 0xFF));
            n3 &= 65535;
        }
        // A checksum mismatch yields an empty string rather than corrupt text.
        if (n3 != ((data[n] & 0xFF) << 8 | (data[n + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(array, 0, n, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }

    static {
        int i = 0;
        errorMessage = decode(new byte[] {  });
        encodedNumbers = decode(new byte[] { -49, 123, -51, 32, 7, -49, 96, 124, -127, -57, -111, 46, 127, 62, -127, 126, 29, -85, 61, -16, 117, 33, 48, -50, 81, -75, 3, -2, 7, -18, -116, 74, 111, -37, 109, -57, -25, 111, -64, -70, 97, -89, 49, 89, 87, -34, 97, 28, -65, 11, 93, -52, -105, 63, -112, 52, -79, 87, 0, -98, 103, -114, 112, 79, -113, 59, -82, 38, 71, 15, -96, 56, -63, 7, -47, -120, -73, 126, -96, 113, -33, 107, -3, 52, 119, -33, 112, -115, 17, 55, -122, -2, -57, 46, -15, 32, -113, -101, 45, 0, 10, -81, 0, -34, 89, -25, 113, -50, 15, 30, -95, 30, 65, -53, 29, -48, -40, 127, -48, -18, 48, -105, 33, -98, 31, -50, 81, -50, 99, -5, 77, -96, -75, -120, 39, -3, 70, 4, 80, -109, 58, -66, 1, -15, -36, -116, -67, 112, -73, 1, -80, 78, -47, 112, -63, 126, -121, 50, 49, -82, -17, 106, -19, 64, 103, -70, 64, -98, -31, -27, -79, 14, -41, 65, -31, 94, 63, -82, -35, 16, 23, -109, 16, -82, 49, 32, 97, -34, -25, 102, -111, 14, 15, -112, 13, -32, -57, -106, -10, 19 });
        int length = 0;
        length = encodedNumbers.length();
        // Every four chars make one int, so trailing chars short of a full group are dropped.
        numbers = new int[length /= 4];
        while (i < length) {
            // Chars 4i to 4i+3 are shifted by 24, 16, 8 and 0 and ORed; chars 0, 0, 1, 2 give 1<<8
            // | 2 = 258.
            numbers[i] = (encodedNumbers.charAt(i * 4) << 24 | encodedNumbers.charAt(i * 4 + 1) << 16 | encodedNumbers.charAt(i * 4 + 2) << 8 | encodedNumbers.charAt(i * 4 + 3));
            ++i;
        }
    }

    @Override
    public final void handleInput() {
        // Moving up past slot zero wraps to rowLabels.length minus the step; moving down past the
        // end wraps to numbers[0].
        if (GameState2.keyPressed[numbers[3]] && (selectedSlot -= numbers[7]) < 0) {
            selectedSlot = StringConstants.rowLabels.length - numbers[7];
        }
        if (GameState2.keyPressed[numbers[25]] && (selectedSlot += numbers[7]) >= StringConstants.rowLabels.length) {
            selectedSlot = numbers[0];
        }
        // While the name field has focus it owns the right soft key and gets a tick each frame.
        if (selectedSlot == 0) {
            super.rightCommand = titleLabel.softKeys;
            titleLabel.tick();
        }
        if (selectedSlot == numbers[7]) {
            // The type index wraps at both ends of typeLabels.
            if (GameState2.keyPressed[numbers[19]] && (menuIndex -= numbers[7]) < 0) {
                menuIndex = StringConstants.typeLabels.length - numbers[7];
            }
            if (GameState2.keyPressed[numbers[26]] && (menuIndex += numbers[7]) > StringConstants.typeLabels.length - numbers[7]) {
                menuIndex = numbers[0];
            }
            super.rightCommand = null;
        }
        if (selectedSlot == numbers[3]) {
            // The variant index is bounded by the length of variantLabels row numbers[0], whatever
            // the current type.
            if (GameState2.keyPressed[numbers[19]] && (cursorCol -= numbers[7]) < 0) {
                cursorCol = StringConstants.variantLabels[numbers[0]].length - numbers[7];
            }
            if (GameState2.keyPressed[numbers[26]] && (cursorCol += numbers[7]) > StringConstants.variantLabels[numbers[0]].length - numbers[7]) {
                cursorCol = numbers[0];
            }
        }
        // A press inside the band at the top of the frame moves focus to the name field.
        if (GameState2.pointerDown && GameState2.isPointerInside(World.frameX + numbers[27], World.frameY + numbers[28], World.frameWidth - numbers[27], ActionBar.baseX)) {
            selectedSlot = numbers[0];
        }
        super.handleInput();
        // Key and pointer states are cleared after the base class has seen them, so one press acts
        // only once.
        GameState2.clearKeyStates();
        GameState2.clearPointerState();
    }

    /**
     * Created on the first call and reused after that.
     */
    public static PaddleScene getInstance() {
        if (PaddleScene.instance == null) {
            PaddleScene.instance = new PaddleScene();
        }
        return PaddleScene.instance;
    }

    public PaddleScene() {
        // A screen exactly numbers[1] wide gets a frame of that width placed at the top; any other
        // width gets the second size, centred both ways by halving the spare space.
        if (GameState2.screenWidth == numbers[1]) {
            World.setFrameSize(numbers[1], numbers[2]);
            World.frameX = (GameState2.screenWidth - numbers[1]) / numbers[3];
            World.frameY = numbers[0];
        }
        else {
            World.setFrameSize(numbers[4], numbers[5]);
            World.frameX = (GameState2.screenWidth - numbers[4]) / numbers[3];
            World.frameY = (GameState2.screenHeight - numbers[6]) / numbers[3];
        }
        PaddleScene.menuIndex = numbers[7];
        (PaddleScene.titleLabel = new TextInputField()).title = StringConstants.nameLabel;
        PaddleScene.titleLabel.width = numbers[8];
        PaddleScene.titleLabel.left = World.frameX + numbers[9];
        // Centres the field by placing its left edge half its width left of the frame's middle.
        PaddleScene.titleLabel.left = World.frameX + World.frameWidth / numbers[3] - PaddleScene.titleLabel.width / numbers[3];
        PaddleScene.titleLabel.top = World.frameY + numbers[10];
        // On the numbers[1]-wide screen the field width is replaced after it has been used for
        // centring, so its left edge keeps the earlier width.
        if (GameState2.screenWidth == numbers[1]) {
            PaddleScene.titleLabel.width = numbers[11];
        }
        PaddleScene.titleLabel.height = numbers[12];
        PaddleScene.titleLabel.focused = numbers[7] != 0;
        PaddleScene.titleLabel.setInputMode(numbers[0]);
        PaddleScene.menuIndex = numbers[7];
        PaddleScene.cursorCol = numbers[0];
        // The event ids given here arrive in onEvent() when the command or button fires.
        super.centerCommand = new MenuItem(StringConstants.confirmLabel, this, numbers[13], null);
        super.leftCommand = new MenuItem(StringConstants.backLabel, this, numbers[14], null);
        // Both buttons are centred on the frame by itemWidth and stacked at offsets from frameY;
        // their labels are set in paint() before drawing.
        this.topButton = new MenuItem("", this, numbers[15], null, World.frameX + World.frameWidth / numbers[3] - ActionBar.itemWidth / numbers[3], World.frameY + numbers[16] + numbers[17]);
        this.bottomButton = new MenuItem("", this, numbers[18], null, World.frameX + World.frameWidth / numbers[3] - ActionBar.itemWidth / numbers[3], World.frameY + numbers[16] + numbers[16]);
        super.rightCommand = PaddleScene.titleLabel.softKeys;
    }

    @Override
    public final void paint(final ScaledGraphics scaledGraphics) {
        try {
            GameState2.clearScreen(scaledGraphics);
            MenuRenderer.drawFrame(World.frameX, World.frameY, World.frameWidth, World.frameHeight, scaledGraphics);
            // Row spacing for labels and arrows, with its own value on the numbers[1]-wide screen.
            int n = numbers[29];
            if (GameState2.screenWidth == numbers[1]) {
                n = numbers[30];
            }
            // The chosen type and variant select three indexes into World.cellTables for the
            // preview sprites.
            final int n2 = slotGrid[PaddleScene.menuIndex][PaddleScene.cursorCol];
            final int n3 = secondSlots[PaddleScene.menuIndex];
            final int n4 = thirdSlots[PaddleScene.menuIndex];
            final CellTable cellTable = World.cellTables[n2];
            final CellTable cellTable2 = World.cellTables[n3];
            final CellTable cellTable3 = World.cellTables[n4];
            // The preview is centred on the whole screen, not the frame.
            final int n5 = GameState2.screenWidth / numbers[3];
            final int n6 = World.frameY + numbers[31];
            // Each sprite uses one entry of Entity.directionTable[numbers[0]]: element numbers[0]
            // picks the cell, element numbers[7] adds to x and element numbers[3] is subtracted
            // from y, plus the cell's own offsets; the cell table chosen by slotGrid is drawn
            // last, on top.
            SpriteSheetCache.drawFrame(scaledGraphics, cellTable2.cells[Entity.directionTable[numbers[0]][numbers[7]][numbers[0]]].id, n5 + Entity.directionTable[numbers[0]][numbers[7]][numbers[7]] + cellTable2.cells[Entity.directionTable[numbers[0]][numbers[7]][numbers[0]]].offsetX, n6 - Entity.directionTable[numbers[0]][numbers[7]][numbers[3]] + cellTable2.cells[Entity.directionTable[numbers[0]][numbers[7]][numbers[0]]].offsetY, numbers[0], numbers[0]);
            SpriteSheetCache.drawFrame(scaledGraphics, cellTable3.cells[Entity.directionTable[numbers[0]][numbers[3]][numbers[0]]].id, n5 + Entity.directionTable[numbers[0]][numbers[3]][numbers[7]] + cellTable3.cells[Entity.directionTable[numbers[0]][numbers[3]][numbers[0]]].offsetX, n6 - Entity.directionTable[numbers[0]][numbers[3]][numbers[3]] + cellTable3.cells[Entity.directionTable[numbers[0]][numbers[3]][numbers[0]]].offsetY, numbers[0], numbers[0]);
            SpriteSheetCache.drawFrame(scaledGraphics, cellTable.cells[Entity.directionTable[numbers[0]][numbers[0]][numbers[0]]].id, n5 + Entity.directionTable[numbers[0]][numbers[0]][numbers[7]] + cellTable.cells[Entity.directionTable[numbers[0]][numbers[0]][numbers[0]]].offsetX, n6 - Entity.directionTable[numbers[0]][numbers[0]][numbers[3]] + cellTable.cells[Entity.directionTable[numbers[0]][numbers[0]][numbers[0]]].offsetY, numbers[0], numbers[0]);
            if (!GameState2.touchMode) {
                for (int i = numbers[0]; i < StringConstants.rowLabels.length; ++i) {
                    if (PaddleScene.selectedSlot == i) {
                        final int n7 = (i > 0) ? numbers[32] : numbers[0];
                        // Two arrows flank the focused row and shift by numbers[7] pixels whenever
                        // frameCount % numbers[35] exceeds numbers[20], which makes them bob; rows
                        // after the first get the extra offset n7.
                        SpriteSheetCache.drawFrame(scaledGraphics, numbers[33], World.frameX + numbers[34] + ((GameState2.frameCount % numbers[35] > numbers[20]) ? numbers[7] : numbers[0]), World.frameY + numbers[36] + i * n + n7, numbers[3], RenderFlags.arrowAnchor);
                        SpriteSheetCache.drawFrame(scaledGraphics, numbers[33], World.frameX + World.frameWidth - numbers[37] - ((GameState2.frameCount % numbers[35] > numbers[20]) ? numbers[7] : numbers[0]), World.frameY + numbers[36] + i * n + n7, numbers[0], RenderFlags.arrowAnchor);
                    }
                }
            }
            // Touch mode draws the buttons with the current labels; key mode draws frames, fills
            // the focused one with colorAlt and writes the labels over them.
            if (GameState2.touchMode) {
                this.topButton.label = StringConstants.typeLabels[PaddleScene.menuIndex];
                this.topButton.draw(scaledGraphics);
                this.bottomButton.label = StringConstants.variantLabels[PaddleScene.menuIndex][PaddleScene.cursorCol];
                this.bottomButton.draw(scaledGraphics);
            }
            else {
                MenuRenderer.drawFocusFrame(this.topButton.x, this.topButton.y, this.topButton.width, this.topButton.height, scaledGraphics);
                if (PaddleScene.selectedSlot == numbers[7]) {
                    scaledGraphics.setColor(MenuRenderer.colorAlt);
                    scaledGraphics.fillScaledRect(this.topButton.x, this.topButton.y, this.topButton.width, this.topButton.height);
                    MenuRenderer.drawFocusFrame(this.topButton.x, this.topButton.y, this.topButton.width, this.topButton.height, scaledGraphics);
                }
                MenuRenderer.drawFocusFrame(this.bottomButton.x, this.bottomButton.y, this.bottomButton.width, this.bottomButton.height, scaledGraphics);
                if (PaddleScene.selectedSlot == numbers[3]) {
                    scaledGraphics.setColor(MenuRenderer.colorAlt);
                    scaledGraphics.fillScaledRect(this.bottomButton.x, this.bottomButton.y, this.bottomButton.width, this.bottomButton.height);
                    MenuRenderer.drawFocusFrame(this.bottomButton.x, this.bottomButton.y, this.bottomButton.width, this.bottomButton.height, scaledGraphics);
                }
                BitmapFont.fontVariantG.drawText(scaledGraphics, StringConstants.typeLabels[PaddleScene.menuIndex], World.frameX + numbers[38], World.frameY + numbers[39] + n, numbers[3]);
                // The variant label sits one spacing lower than the type label, at n <<
                // numbers[7].
                BitmapFont.fontVariantG.drawText(scaledGraphics, StringConstants.variantLabels[PaddleScene.menuIndex][PaddleScene.cursorCol], World.frameX + numbers[38], World.frameY + numbers[39] + (n << numbers[7]), numbers[3]);
            }
            // The field is placed again each frame, so changes to the frame position take effect
            // here.
            PaddleScene.titleLabel.left = World.frameX + World.frameWidth / numbers[3] - PaddleScene.titleLabel.width / numbers[3];
            PaddleScene.titleLabel.top = World.frameY + numbers[10];
            PaddleScene.titleLabel.placeholder = StringConstants.nameLabel;
            PaddleScene.titleLabel.paint(scaledGraphics);
            super.paint(scaledGraphics);
            scaledGraphics.setColor(numbers[0]);
        }
        catch (Exception ex) {
            System.out.println(PaddleScene.errorMessage);
            ex.printStackTrace();
        }
    }

    @Override
    public final void onEvent(final int n, final Object o) {
        switch (n) {
            // Steps the type index back and wraps to the last entry; the test on eventSlot always
            // holds because both values are set just above.
            case 8002: {
                eventSlot = numbers[7];
                PaddleScene.selectedSlot = numbers[7];
                if (eventSlot == PaddleScene.selectedSlot && (PaddleScene.menuIndex -= numbers[7]) < 0) {
                    PaddleScene.menuIndex = StringConstants.typeLabels.length - numbers[7];
                    break;
                }
                break;
            }
            case 8003: {
                eventSlot = numbers[3];
                PaddleScene.selectedSlot = numbers[3];
                // Steps the variant index forward, wrapping against variantLabels row numbers[0]
                // as handleInput() does.
                if (eventSlot == PaddleScene.selectedSlot && (PaddleScene.cursorCol += numbers[7]) > StringConstants.variantLabels[numbers[0]].length - numbers[7]) {
                    PaddleScene.cursorCol = numbers[0];
                }
                break;
            }
            case 8000: {
                // Sends the typed name, the type index and the slotGrid value for the current type
                // and variant.
                PacketSender.getInstance().sendStringTwoBytes(PaddleScene.titleLabel.getText(), PaddleScene.menuIndex, PaddleScene.slotGrid[PaddleScene.menuIndex][PaddleScene.cursorCol]);
                break;
            }
            case 8001: {
                // Goes back to the save-slot screen when the level selector has levels, or else to
                // the level selector.
                if (LevelSelect.getInstance().hasLevels) {
                    GameState2.saveSlotScreen.activate();
                    break;
                }
                LevelSelect.getInstance().activate();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void release() {
        // scrollOffset rises each call and drops back to numbers[8] once it passes screenWidth *
        // numbers[20] + numbers[8].
        World.scrollOffset += numbers[7];
        if (World.scrollOffset > GameState2.screenWidth * numbers[20] + numbers[8]) {
            World.scrollOffset = numbers[8];
        }
        // In touch mode on screens at least numbers[21] wide, the three soft keys are set in a row
        // along the bottom, offset from the screen centre.
        if (GameState2.touchMode && GameState2.screenWidth >= numbers[21]) {
            if (super.leftCommand != null) {
                super.leftCommand.x = GameState2.screenWidth / numbers[3] - numbers[22];
                super.leftCommand.y = GameState2.screenHeight - numbers[12];
            }
            if (super.centerCommand != null) {
                super.centerCommand.x = GameState2.screenWidth / numbers[3] - numbers[23];
                super.centerCommand.y = GameState2.screenHeight - numbers[12];
            }
            if (super.rightCommand != null) {
                super.rightCommand.x = GameState2.screenWidth / numbers[3] + numbers[24];
                super.rightCommand.y = GameState2.screenHeight - numbers[12];
            }
        }
        // Both buttons get pointer handling here, so their events reach onEvent() during
        // release().
        if (this.bottomButton != null) {
            this.bottomButton.handlePointer();
        }
        if (this.topButton != null) {
            this.topButton.handlePointer();
        }
    }

    @Override
    public final void tick(final int n) {
        // Key codes go straight to the name field whatever slot has focus.
        PaddleScene.titleLabel.handleKey(n);
    }

    @Override
    public final void activate() {
        // The starting type and variant depend on the frame count at activation, so they vary
        // between visits.
        PaddleScene.menuIndex = GameState2.frameCount % numbers[3];
        PaddleScene.cursorCol = GameState2.frameCount % numbers[19];
        super.activate();
    }

    static {
        // slotGrid has numbers[3] rows; rows numbers[0] and numbers[7] each hold four cell-table
        // indexes, one per variant.
        final int[][] slotGrid = new int[numbers[3]][];
        slotGrid[numbers[0]] = new int[] { numbers[40], numbers[12], numbers[41], numbers[42] };
        slotGrid[numbers[7]] = new int[] { numbers[3], numbers[43], numbers[44], numbers[45] };
        PaddleScene.slotGrid = slotGrid;
        // One entry per type for the other two preview sprites, read with menuIndex in paint().
        PaddleScene.secondSlots = new int[] { numbers[46], numbers[0] };
        PaddleScene.thirdSlots = new int[] { numbers[34], numbers[7] };
    }
}
