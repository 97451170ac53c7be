/**
 * Singleton screen that shows a row of constantTable[7] character slots received from the server
 * and starts the chosen one. The constructor fixes the layout from screen size and touch mode, and
 * readList fills parallel per-slot arrays. handleInput moves selectedIndex by keys or pointer and
 * arms pressTimer on a release inside the row; release() counts that timer down and then calls
 * startSelected, as does event 1000. startSelected sends a filled slot's name to the server or
 * opens PaddleScene for an empty one. paint draws slot boxes, layered sprites and text, and all
 * sizes and indices come from constantTable.
 */
public final class LevelSelect extends ActionBar implements EventListener {
   private static LevelSelect instance;
   /**
    * Per-slot arrays, all sized constantTable[7] by readList and indexed by slot number; a null
    * name marks an empty slot.
    */
   public String[] levelNames;
   public int[] iconIdsA;
   public int[] iconIdsC;
   public int[] iconIdsD;
   public byte[] slotIds;
   public String[] descriptions;
   public int[] nameIds;
   public int[] scores;
   /**
    * Slot index shared by paint, startSelected and handleInput; handleInput sets it to
    * constantTable[23] when a release lands outside the row.
    */
   public int selectedIndex;
   private int cellOffsetLeft;
   private int cellOffsetRight;
   private int slotWidth;
   private int slotHeight;
   private int slotGap;
   private int originX;
   private int originY;
   private MenuItem primaryButton;
   /**
    * Countdown armed by a pointer release inside the row; release() lowers it on each call and
    * starts the selected slot when it reaches zero.
    */
   private int pressTimer;
   /**
    * Holds the name most recently sent by startSelected.
    */
   public static String currentLevel = "";

   /**
    * Set from constantTable[0] by the constructor and readList, and from constantTable[21] by
    * activate when a filled slot is found; when true, activate opens PaddleScene.
    */
   public boolean hasLevels;
   private static final String encodedTable = decodeString10(new byte[]{});
   /**
    * Every layout size, key index, loop bound and command id used below comes from this table,
    * filled once by the static block.
    */
   private static int[] constantTable;
   private static int levelGuard;

   /**
    * Computes the row layout once from the current screen size: slot size, gap and origin first,
    * then touch-mode overrides, then the soft commands.
    */
   public LevelSelect() {
      this.hasLevels = LevelSelect.constantTable[0] != 0;
      this.cellOffsetLeft = GameState2.screenHeight / constantTable[1] - constantTable[1];
      this.cellOffsetRight = GameState2.screenHeight / constantTable[1] + constantTable[1];
      this.slotWidth = constantTable[2];
      this.slotHeight = constantTable[3];
      if (GameState2.screenWidth < constantTable[4]) {
         this.slotWidth = constantTable[5];
      }

      this.slotGap = constantTable[6];
      // Shift binds looser than minus, so the free width (screenWidth minus constantTable[7] slot
      // widths, gaps not counted) is shifted right by constantTable[0] before constantTable[8] is
      // subtracted.
      this.originX = (GameState2.screenWidth - constantTable[7] * this.slotWidth >> constantTable[0]) - constantTable[8];
      // Subtracts slotHeight shifted right by constantTable[0] from centerY, then moves the row by
      // constantTable[9].
      this.originY = GameState2.centerY - (this.slotHeight >> constantTable[0]) + constantTable[9];
      // Wide touch screens replace size, gap and origin; below constantTable[15] the gap and the
      // left adjustment both use constantTable[16].
      if (GameState2.touchMode && GameState2.screenWidth > constantTable[10]) {
         this.slotWidth = constantTable[11];
         this.slotGap = constantTable[12];
         this.slotHeight = constantTable[13];
         this.originX = (GameState2.screenWidth - constantTable[7] * this.slotWidth >> constantTable[0]) - constantTable[14];
         this.originY = GameState2.centerY - (this.slotHeight >> constantTable[0]);
         if (GameState2.screenWidth < constantTable[15]) {
            this.slotGap = constantTable[16];
            this.originX = (GameState2.screenWidth - constantTable[7] * this.slotWidth >> constantTable[0]) - constantTable[16];
         }
      }

      this.leftCommand = null;
      // Primary and center commands carry the same id, constantTable[17], so onEvent handles them
      // alike; the right command uses constantTable[18].
      this.primaryButton = new MenuItem(StringConstants.labelPrimary, this, constantTable[17], (Object)null);
      this.centerCommand = new MenuItem("", this, constantTable[17], (Object)null);
      this.rightCommand = new MenuItem(StringConstants.labelRight, this, constantTable[18], (Object)null);
      this.leftCommand = this.primaryButton;
      // In touch mode only the right command remains; on touch screens at least constantTable[15]
      // wide it is moved to a fixed spot near the bottom edge.
      if (GameState2.touchMode) {
         this.centerCommand = null;
         this.leftCommand = null;
      }

      if (GameState2.touchMode && GameState2.screenWidth >= constantTable[15]) {
         this.rightCommand.x = GameState2.screenWidth / constantTable[1] + constantTable[19];
         this.rightCommand.y = GameState2.screenHeight - constantTable[20];
      }

   }

   /**
    * Advances World.scrollOffset by constantTable[0] per call, wrapping to constantTable[24] once
    * it passes screenWidth times constantTable[7] plus constantTable[24], and counts pressTimer
    * down.
    */
   public final void release() {
      if (levelGuard != levelGuard) {
         ;
      }

      if ((World.scrollOffset += constantTable[0]) > GameState2.screenWidth * constantTable[7] + constantTable[24]) {
         World.scrollOffset = constantTable[24];
      }

      if (this.pressTimer > 0) {
         this.pressTimer -= constantTable[0];
         // Only the call that brings the timer to exactly zero starts the slot, and only when
         // selectedIndex is not negative.
         if (this.pressTimer == 0 && this.selectedIndex >= 0) {
            this.startSelected();
         }
      }

   }

   public final void onEvent(int eventId, Object eventData) {
      if (levelGuard != levelGuard) {
         ;
      }

      // 1001 closes the shared connection and clears entities, then falls into default and stops;
      // 1000 starts the selected slot.
      switch(eventId) {
      case 1001:
         ServerConnection.getInstance().close();
         Entity.clearAll();
      default:
         break;
      case 1000:
         this.startSelected();
      }

   }

   // Decodes an obfuscated UTF-8 string; the last two bytes hold a checksum of the decoded bytes.
   private static String decodeString10(byte[] data) {
      if (levelGuard != levelGuard) {
         ;
      }

      // The two trailing bytes hold the stored checksum, read big-endian below; a mismatch or a
      // decoding error returns the empty string.
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] keyTable = new byte[]{};

      for(int i = 0; i < length; ++i) {
         decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ keyTable[i * 7 + 3 & 15] & 255) - (keyTable[i & 15] & 255) & 255);
      }

      int checksum = 0;

      for(int i = 0; i < length; ++i) {
         // Rolling hash with multiplier 31, kept to 16 bits.
         checksum = checksum * 31 + (decoded[i] & 255) & 65535;
      }

      int expected = (data[length] & 255) << 8 | data[length + 1] & 255;
      if (checksum != expected) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   // Each constant is packed into four characters, high byte first.
   private static void initConstantTable() {
      if (levelGuard != levelGuard) {
         ;
      }

      String packed = encodedTable;
      // Integer division drops up to three trailing characters that do not form a whole constant.
      int count = packed.length() / 4;
      constantTable = new int[count];

      for(int i = 0; i < count; ++i) {
         constantTable[i] = packed.charAt(i * 4) << 24 | packed.charAt(i * 4 + 1) << 16 | packed.charAt(i * 4 + 2) << 8 | packed.charAt(i * 4 + 3);
      }

   }

   /**
    * Needs selectedIndex within the arrays. A filled slot records its name in currentLevel, sends
    * it through PacketSender, shows the loading message and sets redraw; an empty slot opens
    * PaddleScene instead.
    */
   private void startSelected() {
      if (levelGuard != levelGuard) {
         ;
      }

      if (this.levelNames[this.selectedIndex] != null) {
         currentLevel = this.levelNames[this.selectedIndex];
         PacketSender.getInstance().sendStringP(this.levelNames[this.selectedIndex]);
         GameState2.showMessage(StringConstants.loadingMessage);
         GameState2.redraw = constantTable[0] != 0;
      } else {
         PaddleScene.getInstance().activate();
      }

   }

   public final void activate() {
      if (levelGuard != levelGuard) {
         ;
      }

      // Clears map shading and runs the collector before the base activation.
      MapRenderer.clearShade();
      System.gc();
      super.activate();

      // Stops at the first filled slot; with no filled slot, hasLevels keeps its earlier value.
      for(int i = constantTable[21]; i < this.levelNames.length; ++i) {
         if (this.levelNames[i] != null) {
            this.hasLevels = constantTable[21] != 0;
            break;
         }
      }

      if (this.hasLevels) {
         PaddleScene.getInstance().activate();
      }

   }

   public final void paint(ScaledGraphics g) {
      if (levelGuard != levelGuard) {
         ;
      }

      // First pass draws every slot box, highlighted or plain, each with a focus frame, so empty
      // slots stay visible too.
      GameState2.clearScreen(g);

      for(int i = constantTable[21]; i < constantTable[7]; ++i) {
         if (this.selectedIndex == i) {
            MenuRenderer.fillHighlight(this.originX + i * (this.slotWidth + this.slotGap), this.originY, this.slotWidth, this.slotHeight, g);
         } else {
            MenuRenderer.fillBackground(this.originX + i * (this.slotWidth + this.slotGap), this.originY, this.slotWidth, this.slotHeight, g);
         }

         MenuRenderer.drawFocusFrame(this.originX + i * (this.slotWidth + this.slotGap), this.originY, this.slotWidth, this.slotHeight, g);
      }

      // Second pass draws only filled slots: four sprite layers from the D, C and A icon tables
      // and then the name table, in that order, followed by text.
      for(int i = constantTable[21]; i < constantTable[7]; ++i) {
         if (this.levelNames[i] != null) {
            CellTable nameTable = World.cellTables[this.nameIds[i]];
            CellTable classC = World.cellTables[this.iconIdsC[i]];
            CellTable classA = World.cellTables[this.iconIdsA[i]];
            CellTable classD = World.cellTables[this.iconIdsD[i]];
            // Reload the cell table when it is incomplete or any of its sprite sheets is not loaded yet.
            if (nameTable.cells == null || nameTable.cells.length < constantTable[25]) {
               nameTable = Entity.getInstance().loadCell(this.slotIds[i]);
            } else {
               for(int j = constantTable[21]; j < nameTable.cells.length; ++j) {
                  if (nameTable.cells[j] == null || !SpriteSheetCache.isLoaded(nameTable.cells[j].id)) {
                     nameTable = Entity.getInstance().loadCell(this.slotIds[i]);
                     break;
                  }
               }
            }

            // Holds an x position, not a width: the slot's left edge plus slotWidth divided by
            // constantTable[1]; iconW below holds the matching y.
            int cellWidth = this.originX + i * (this.slotWidth + this.slotGap) + this.slotWidth / constantTable[1];
            int iconW;
            if (!GameState2.touchMode) {
               iconW = this.originY + this.slotHeight / constantTable[1] + constantTable[26];
               // Each layer takes its cell index and x/y offsets from a row of
               // Entity.directionTable, then adds the cell's own offsetX and offsetY; the table's
               // y offset is subtracted.
               SpriteSheetCache.drawFrame(g, classD.cells[Entity.directionTable[constantTable[21]][constantTable[7]][constantTable[21]]].id, cellWidth + Entity.directionTable[constantTable[21]][constantTable[7]][constantTable[0]] + classD.cells[Entity.directionTable[constantTable[21]][constantTable[7]][constantTable[21]]].offsetX, iconW - Entity.directionTable[constantTable[21]][constantTable[7]][constantTable[1]] + classD.cells[Entity.directionTable[constantTable[21]][constantTable[7]][constantTable[21]]].offsetY, constantTable[21], constantTable[21]);
               SpriteSheetCache.drawFrame(g, classC.cells[Entity.directionTable[constantTable[21]][constantTable[0]][constantTable[21]]].id, cellWidth + Entity.directionTable[constantTable[21]][constantTable[0]][constantTable[0]] + classC.cells[Entity.directionTable[constantTable[21]][constantTable[0]][constantTable[21]]].offsetX, iconW - Entity.directionTable[constantTable[21]][constantTable[0]][constantTable[1]] + classC.cells[Entity.directionTable[constantTable[21]][constantTable[0]][constantTable[21]]].offsetY, constantTable[21], constantTable[21]);
               SpriteSheetCache.drawFrame(g, classA.cells[Entity.directionTable[constantTable[21]][constantTable[1]][constantTable[21]]].id, cellWidth + Entity.directionTable[constantTable[21]][constantTable[1]][constantTable[0]] + classA.cells[Entity.directionTable[constantTable[21]][constantTable[1]][constantTable[21]]].offsetX, iconW - Entity.directionTable[constantTable[21]][constantTable[1]][constantTable[1]] + classA.cells[Entity.directionTable[constantTable[21]][constantTable[1]][constantTable[21]]].offsetY, constantTable[21], constantTable[21]);
               SpriteSheetCache.drawFrame(g, nameTable.cells[Entity.directionTable[constantTable[21]][constantTable[21]][constantTable[21]]].id, cellWidth + Entity.directionTable[constantTable[21]][constantTable[21]][constantTable[0]] + nameTable.cells[Entity.directionTable[constantTable[21]][constantTable[21]][constantTable[21]]].offsetX, iconW - Entity.directionTable[constantTable[21]][constantTable[21]][constantTable[1]] + nameTable.cells[Entity.directionTable[constantTable[21]][constantTable[21]][constantTable[21]]].offsetY, constantTable[21], constantTable[21]);
               // Without touch, only the selected slot's name, score and description are drawn,
               // centred above the row at centerX.
               if (this.selectedIndex == i) {
                  BitmapFont.fontVariantQ.drawText(g, StringConstants.labelPrefixes[constantTable[21]] + ": " + this.levelNames[i], GameState2.centerX, this.originY - constantTable[27], constantTable[1]);
                  BitmapFont.fontVariantG.drawAligned(g, StringConstants.labelPrefixes[constantTable[0]] + ": " + this.scores[i], GameState2.centerX, this.originY - constantTable[28], constantTable[1], BitmapFont.fontVariantD);
                  BitmapFont.fontVariantG.drawAligned(g, this.descriptions[i], GameState2.centerX, this.originY - constantTable[26], constantTable[1], BitmapFont.fontVariantD);
               }
            } else {
               iconW = this.originY + this.slotHeight / constantTable[1] - constantTable[8];
               SpriteSheetCache.drawFrame(g, classD.cells[Entity.directionTable[constantTable[21]][constantTable[7]][constantTable[21]]].id, cellWidth + Entity.directionTable[constantTable[21]][constantTable[7]][constantTable[0]] + classD.cells[Entity.directionTable[constantTable[21]][constantTable[7]][constantTable[21]]].offsetX, iconW - Entity.directionTable[constantTable[21]][constantTable[7]][constantTable[1]] + classD.cells[Entity.directionTable[constantTable[21]][constantTable[7]][constantTable[21]]].offsetY, constantTable[21], constantTable[21]);
               SpriteSheetCache.drawFrame(g, classC.cells[Entity.directionTable[constantTable[21]][constantTable[0]][constantTable[21]]].id, cellWidth + Entity.directionTable[constantTable[21]][constantTable[0]][constantTable[0]] + classC.cells[Entity.directionTable[constantTable[21]][constantTable[0]][constantTable[21]]].offsetX, iconW - Entity.directionTable[constantTable[21]][constantTable[0]][constantTable[1]] + classC.cells[Entity.directionTable[constantTable[21]][constantTable[0]][constantTable[21]]].offsetY, constantTable[21], constantTable[21]);
               SpriteSheetCache.drawFrame(g, classA.cells[Entity.directionTable[constantTable[21]][constantTable[1]][constantTable[21]]].id, cellWidth + Entity.directionTable[constantTable[21]][constantTable[1]][constantTable[0]] + classA.cells[Entity.directionTable[constantTable[21]][constantTable[1]][constantTable[21]]].offsetX, iconW - Entity.directionTable[constantTable[21]][constantTable[1]][constantTable[1]] + classA.cells[Entity.directionTable[constantTable[21]][constantTable[1]][constantTable[21]]].offsetY, constantTable[21], constantTable[21]);
               SpriteSheetCache.drawFrame(g, nameTable.cells[Entity.directionTable[constantTable[21]][constantTable[21]][constantTable[21]]].id, cellWidth + Entity.directionTable[constantTable[21]][constantTable[21]][constantTable[0]] + nameTable.cells[Entity.directionTable[constantTable[21]][constantTable[21]][constantTable[21]]].offsetX, iconW - Entity.directionTable[constantTable[21]][constantTable[21]][constantTable[1]] + nameTable.cells[Entity.directionTable[constantTable[21]][constantTable[21]][constantTable[21]]].offsetY, constantTable[21], constantTable[21]);
               // In touch mode every filled slot shows its name and score under its sprites; the
               // description is added only when screenWidth exceeds constantTable[10].
               BitmapFont.fontVariantQ.drawText(g, this.levelNames[i], cellWidth, this.originY + this.slotHeight / constantTable[1] + constantTable[8], constantTable[1]);
               BitmapFont.fontVariantG.drawText(g, StringConstants.labelPrefixes[constantTable[0]] + ": " + this.scores[i], cellWidth, this.originY + this.slotHeight / constantTable[1] + constantTable[29], constantTable[1]);
               if (GameState2.screenWidth > constantTable[10]) {
                  BitmapFont.fontVariantG.drawText(g, this.descriptions[i], cellWidth, this.originY + this.slotHeight / constantTable[1] + constantTable[30], constantTable[1]);
               }
            }
         }
      }

      // The base class paints last, over the slots.
      super.paint(g);
   }

   // Reads the character list the server sends: how many characters, then for each its name, the
   // sprite-part tables of its look, its slot, its description, its name table and its score.
   // The slots after the last character stay empty, and activate works out hasLevels again.
   public final void readList(Packet packet) throws java.io.IOException {
      // The count is an unsigned byte, 0 to 255; a count above constantTable[7] makes the loop
      // throw ArrayIndexOutOfBoundsException after the earlier slots are filled.
      int count = packet.getDataIn().readUnsignedByte();
      // New arrays on each call, so no entry from an earlier list survives.
      this.levelNames = new String[constantTable[7]];
      this.iconIdsA = new int[constantTable[7]];
      this.iconIdsC = new int[constantTable[7]];
      this.iconIdsD = new int[constantTable[7]];
      this.slotIds = new byte[constantTable[7]];
      this.descriptions = new String[constantTable[7]];
      this.nameIds = new int[constantTable[7]];
      this.scores = new int[constantTable[7]];
      for (int i = 0; i < count; ++i) {
         // The read order must match the server's write order exactly, since the stream carries no
         // field markers.
         this.levelNames[i] = packet.getDataIn().readUTF();
         this.iconIdsA[i] = packet.getDataIn().readInt();
         this.iconIdsC[i] = packet.getDataIn().readInt();
         this.iconIdsD[i] = packet.getDataIn().readInt();
         this.slotIds[i] = packet.getDataIn().readByte();
         this.descriptions[i] = packet.getDataIn().readUTF();
         this.nameIds[i] = packet.getDataIn().readInt();
         this.scores[i] = packet.getDataIn().readInt();
      }
      this.hasLevels = LevelSelect.constantTable[0] != 0;
   }

   public static LevelSelect getInstance() {
      if (levelGuard != levelGuard) {
         ;
      }

      // Created on the first call; the constructor reads the screen size at that moment.
      if (instance == null) {
         instance = new LevelSelect();
      }

      return instance;
   }

   public final void handleInput() {
      if (levelGuard != levelGuard) {
         ;
      }

      // Base input handling runs before this screen's own keys and pointer.
      super.handleInput();
      // Key constantTable[16] steps forward, wrapping past the last slot to constantTable[21]; key
      // constantTable[22] steps back, wrapping below zero to constantTable[1].
      if (GameState2.keyStates[constantTable[16]]) {
         this.selectedIndex += constantTable[0];
         if (this.selectedIndex >= constantTable[7]) {
            this.selectedIndex = constantTable[21];
         }
      }

      if (GameState2.keyStates[constantTable[22]]) {
         this.selectedIndex -= constantTable[0];
         if (this.selectedIndex < 0) {
            this.selectedIndex = constantTable[1];
         }
      }

      int selected;
      if (GameState2.pointerDown && GameState2.hitTest(this.originX, this.originY, constantTable[7] * (this.slotWidth + this.slotGap), this.slotHeight)) {
         // Gives the slot under the pointer, counting slot width and gap together: e.g. originX
         // 10, slotWidth 40, slotGap 4 and pointerX 100 give (100 - 10) / 44 = 2. The result is
         // then clamped to constantTable[21]..constantTable[1].
         selected = (GameState2.pointerX - this.originX) / (this.slotWidth + this.slotGap);
         if (selected > constantTable[1]) {
            selected = constantTable[1];
         }

         if (selected < 0) {
            selected = constantTable[21];
         }

         this.selectedIndex = selected;
      }

      // A release inside the row arms pressTimer with constantTable[8]; one outside sets
      // selectedIndex to constantTable[23].
      if (GameState2.pointerReleased) {
         if (GameState2.hitTest(this.originX, this.originY, constantTable[7] * (this.slotWidth + this.slotGap), this.slotHeight)) {
            this.pressTimer = constantTable[8];
         } else {
            this.selectedIndex = constantTable[23];
         }
      }

      // Input flags are cleared so the same press is not handled again on the next call.
      GameState2.resetInput();
      GameState2.resetPointer();
   }

   static {
      // Static field initializers run first in textual order, so encodedTable is ready here; every
      // read of constantTable in the constructor depends on this block.
      initConstantTable();
   }
}
