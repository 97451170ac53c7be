/**
 * Shows a boxed list of option labels under a title and lets the user pick one by key or by touch.
 * activate must run first. It sizes and centres the box, builds the confirm and cancel commands,
 * and resets the selection that handleInput changes and paint highlights. Confirming sends command
 * 1000 to onEvent, which stores and saves the choice and then moves on to the save slot screen.
 * release moves the shared background scroll one step on each call.
 */
public final class ChoiceScreen extends ActionBar implements EventListener {
	private static String rmsKey;
	private static String constantData;
	/**
	 * Instance fields are set after the static block has run, so constants is already filled here.
	 */
	private int selectedIndex = constants[0];
	private int boxWidth, boxHeight;
	private static int guard;
   private static int[] constants;
	private int boxX, boxY;
	static {
      // The order matters: initConstants unpacks the string that initStrings decodes.
      initStrings();
      initConstants();
	}
	private static void initStrings() {
		if(guard != guard){
			int x = guard;
		}
		rmsKey = decode(new byte[] {});
		constantData = decode(new byte[] {93, -113, 76, (byte)120, (byte)-128, 22, (byte)-67, 113, 70, (byte)124, 93, (byte)-83, 25, (byte)-107, 50, 86, (byte)-62, 30, (byte)-1, (byte)-30, (byte)-1, (byte)-121, 48, (byte)-66, 22, 76, (byte)-115, (byte)127, (byte)-23, 69, 2, 5, (byte)-78, 110, (byte)-81, 51, 47, (byte)119, (byte)-64, (byte)-46, (byte)-100, 28, (byte)-3, 11, (byte)123, (byte)-124, (byte)-46, (byte)-10, 98, (byte)-4, 31, (byte)-113, 95, 39, 77, (byte)-48, (byte)-10, (byte)-20, 45, 89, (byte)-119, 37, (byte)-94, 100, (byte)-14, (byte)-114, 79, (byte)127, (byte)-64, (byte)-39, (byte)-96, 112, (byte)-122, (byte)-74, 29, (byte)-21, 90, 16, (byte)-86, (byte)-106, 2, (byte)-4, (byte)125, (byte)114, (byte)-65, (byte)-57, (byte)115, (byte)-64, 86, (byte)-116, 77, 92, 41, (byte)-123, (byte)66, (byte)-18, (byte)-14, (byte)46, (byte)-17, 37, (byte)-17, (byte)-73, (byte)0, (byte)-92, (byte)102, 92, (byte)-67, (byte)64, (byte)-7, (byte)-75, 18, 88, (byte)-94, (byte)126, (byte)-33, (byte)-9, 31, (byte)103, (byte)-48, (byte)-78, 54, 44, (byte)-19, 15, (byte)-55, (byte)101, (byte)-30, (byte)-126, (byte)-110, (byte)-89, (byte)118, (byte)118, 79, (byte)-111, 88, (byte)-14, (byte)126, (byte)-66, (byte)101, 43, (byte)-103, 21, (byte)-118, (byte)-42, (byte)66, (byte)-98, (byte)124, (byte)111, (byte)127, 7, (byte)-121, (byte)64, (byte)-106, (byte)-52, (byte)87, 72, (byte)-70});
	}
	@Override
	public final void release() {
		if(guard != guard){
			int x = guard;
		}
		World.scrollOffset += constants[6];
		// Once the scroll passes a bound scaled from the screen width, it wraps back to the same
		// start value that activate sets.
		if (World.scrollOffset > GameState2.screenWidth * constants[32] + constants[7]) {
			World.scrollOffset = constants[7];
		}
		super.release();
	}
	@Override
	public final void handleInput() {
		if(guard != guard){
			int x = guard;
		}
		if ((GameState2.keyStates[constants[1]]) || (GameState2.keyStates[constants[5]]) || (GameState2.keyStates[constants[4]]) || (GameState2.keyStates[constants[31]])) {
			// Any of four keys flips the selection. An index of 0 becomes constants[6], and any
			// other value becomes constants[2].
			selectedIndex = (selectedIndex == 0 ? constants[6] : constants[2]);
		}
		if (GameState2.touchMode && GameState2.pointerInside(boxX + constants[15], boxY
				+ constants[33], boxWidth - constants[15], constants[34])) {
			// Integer division by the row pitch turns the pointer offset into a row. With the
			// pointer 45 pixels down and a pitch of 20, the row is 2.
			if (GameState2.pointerDown) {
				// Pick the row under the pointer
				selectedIndex = (GameState2.pointerY - (boxY + constants[33])) / constants[19];
			}
			// Runs whenever the pointer is inside the list, pressed or not, so a touch there also
			// confirms.
			onEvent(constants[16], null);
		}
		super.handleInput();
		// Keys are cleared only after the base class has seen them.
		GameState2.clearKeys();
	}
	@Override
	public final void paint(ScaledGraphics g) {
		if(guard != guard){
			int x = guard;
		}
		g.setColor(constants[2]);
		// Clears the whole screen before the background and frame are drawn.
		g.fillRect(constants[2], constants[2], GameState2.screenWidth, GameState2.screenHeight);

		GameState2.drawBackground(g);
		MenuRenderer.drawFrame(boxX, boxY, boxWidth, boxHeight, g);
		
		
		g.setColor(MenuRenderer.colorAccent);
		// The title pill is centred on centerX and made wider than the title text. The same
		// rectangle is filled first and then outlined.
		g.fillRoundRect(GameState2.centerX - BitmapFont.fontVariantQ.measureWidth(StringConstants.title) / constants[1] - constants[22],
				boxY + constants[23],
				BitmapFont.fontVariantQ.measureWidth(StringConstants.title) + constants[24], constants[25],
				constants[4], constants[4]);
		g.setColor(MenuRenderer.colorAlt);
		g.drawRoundRect(GameState2.centerX - BitmapFont.fontVariantQ.measureWidth(StringConstants.title) / constants[1] - constants[22],
				boxY + constants[23],
				BitmapFont.fontVariantQ.measureWidth(StringConstants.title) + constants[24], constants[25],
				constants[4], constants[4]);
		BitmapFont.fontVariantQ.drawText(g, StringConstants.title, GameState2.centerX, boxY + constants[22], constants[1]);
		String[] labels = StringConstants.optionLabels;
		int i = boxY + constants[26];
		int k = constants[2];

		// Each row sits one pitch below the previous one. The selected row is drawn again over
		// itself in the highlight colours.
		for (int m = k; m < labels.length; m++) {
			g.setColor(MenuRenderer.colorAccent);
			g.fillRect(boxX + constants[15], i
					+ m
					* constants[19], boxWidth - constants[27],
					constants[28]);
			g.setColor(constants[29]);
			g.drawRect(boxX + constants[15], i
					+ m
					* constants[19], boxWidth - constants[27],
					constants[28]);
			if (m == selectedIndex) {
				g.setColor(MenuRenderer.colorAlt);
				g.fillRect(boxX + constants[15], i
						+ m
						* constants[19], boxWidth - constants[27],
						constants[28]);
				g.setColor(constants[30]);
				g.drawRect(boxX + constants[15], i
						+ m
						* constants[19], boxWidth - constants[27],
						constants[28]);
			}
			// Labels are drawn after their row box so that the text stays on top.
			BitmapFont.fontVariantG.drawText(g, labels[m], boxX + boxWidth
					/ constants[1], i + m * constants[19] + constants[31], constants[1]);
		}

		super.paint(g);
		// The command bar is drawn last so that nothing else on the screen covers it.
		MenuRenderer.drawCommandBar(g, leftCommand, centerCommand, rightCommand);
	}
	// Returns "" when the trailing checksum does not match
	private static String decode(byte[] data) {
		if(guard != guard){
			int x = guard;
		}
		int i = data.length - 2;
		byte[] decoded = new byte[i];
		byte[] key = new byte[] {};
		for (int m = 0; m < i; m++) {
			decoded[m] = (byte) ((data[m] & 0xFF ^ m * 13 & 0xFF ^ key[(m * 7 + 3 & 0xF)] & 0xFF) - (key[(m & 0xF)] & 0xFF) & 0xFF);
		}
		int j = 0;
		for (int m = 0; m < i; m++) {
			j = j * 31 + (decoded[m] & 0xFF) & 0xFFFF;
		}
		if (j != ((data[i] & 0xFF) << 8 | data[(i + 1)] & 0xFF)) {
			return "";
		}
		try {
			return new String(decoded, 0, i, "UTF-8");
		} catch (Exception ex) {
			return "";
		}
	}
	private static void initConstants() {
		if(guard != guard){
			int x = guard;
		}

        
		String str = constantData;
		int i = str.length() / 4;
		constants = new int[i];

		// Four chars make up one int
		for (int j = 0; j < i; j++) {
			constants[j] = ((str.charAt((j * 4)) << 24) | (str.charAt((j * 4) + 1) << 16) | (str
					.charAt((j * 4) + 2) << 8) |
			str.charAt((j * 4) + 3));
		}
	}
	@Override
	public final void onEvent(int command, Object arg) {
		if(guard != guard){
			int x = guard;
		}
		// Only command 1000 has an effect.
		switch (command) {
		case 1000: {
			GameState2.peekData = null;

			// Maps the selection back to an option: index 0 stores constants[2], and any other
			// index stores constants[6].
			StringConstants.selectedOption = (selectedIndex == 0 ? constants[2] : constants[6]);
			// The option is set before reload. The store is cleared before the value is saved, so
			// the clear does not wipe the new value.
			StringConstants.reload();
			RMS.clearRMS();
			RMS.saveRMSInt(ChoiceScreen.rmsKey, StringConstants.selectedOption);
			GameState2.resetState();
			GameState2.saveSlotScreen.activate();
		}
		default:
		}
	}
	@Override
	public final void activate() {
		if(guard != guard){
			int x = guard;
		}
		World.viewHeight = GameState2.screenHeight;
	
		// In one display mode the layer is fixed; otherwise the current map layer index is kept.
		if(GameState2.displayMode == constants[1])
			GameState2.setLayer(constants[2]);
		else
			GameState2.setLayer(MapRenderer.layerIndex);
		super.activate();
		if (World.activeMap != null) {
			World.activeMap = null;
		}
		// Picks a background layer from the clock. The remainder runs from 0 to 8 while the clock
		// reads positive, and two of those values are replaced below.
		MapRenderer.layerIndex =  (byte)(System.currentTimeMillis() % 9);

		if ((MapRenderer.layerIndex == constants[3]) || (MapRenderer.layerIndex == constants[4])) {
			MapRenderer.layerIndex = (byte)constants[5];
		}

			World.setEnabled(constants[6] != 0);
		World.scrollOffset = constants[7];
		boxWidth = constants[8];
		boxHeight = constants[9];
		// A smaller box is used for one screen width or for short screens.
		if ((GameState2.screenWidth == constants[10]) || (GameState2.screenHeight <= constants[11])) {
			boxWidth = constants[12];
			boxHeight = constants[13];
		}
		// Centres the box on each axis by subtracting its scaled size from the scaled screen size.
		boxX = (GameState2.screenWidth / constants[1] - boxWidth / constants[1]);
		boxY = (GameState2.screenHeight / constants[1] - boxHeight / constants[1]);
		if (GameState2.screenHeight <= constants[14]) {
			boxY -= constants[15];
		}
		// In touch mode the confirm command gets an empty label, because a touch on the list
		// already confirms.
		centerCommand = new MenuItem(GameState2.touchMode ? "" : StringConstants.confirmLabel, this, constants[16], null);
		rightCommand = new MenuItem(StringConstants.cancelLabel, GameState2.instance, constants[17], null);
		selectedIndex = constants[0];
		// Without touch, the selection starts at constants[2] instead of constants[0].
		if (!GameState2.touchMode) {
			selectedIndex = constants[2];
		}
		// On wide touch screens the two commands are placed on either side of the centre, at one
		// shared height.
		if ((GameState2.touchMode) && (GameState2.screenWidth >= constants[18])) {
			centerCommand.x = (GameState2.screenWidth / constants[1] - constants[19]);
			rightCommand.x = (GameState2.screenWidth / constants[1] + constants[20]);

			rightCommand.y = (centerCommand.y = GameState2.screenHeight - constants[21]);
		}
	} 
}
