/**
 * Scrolling form screen with one text input field per label; its entered values are sent to the
 * server. The constructor lays the fields out from screen size and key table constants and stores
 * itself in instance. readFields fills each field's starting text from a packet. handleInput moves
 * the selection by key or pointer and moves focus with it, tick forwards input to focused fields,
 * and release advances scrolling. paint draws the frame, labels and fields. Event 1 from the left
 * command sends seven field texts and activates World's current menu.
 */
public final class SelectMenu extends ActionBar implements EventListener
{
	private int itemX;

	private int menuX;

	private int menuTop;

	private int menuWidth;

	private int selectedIndex;

	private int bottom;

	/**
	 * The array size reads keyTable[0] during instance initialization; this works because the
	 * static block has already built the table.
	 */
	private TextInputField items[] = new TextInputField[keyTable[0]];

	private String labels[];

	public static SelectMenu instance;

	public ListScroller cursor;

	private int innerHeight;

	/**
	 * Starting text per field; empty until readFields replaces each entry from a packet.
	 */
	private String hints[];

	private static int keyTable[];

	private static String decodedLabel0;
	private static String decodedLabel1;
	private static String decodedLabel2;
	private static String decodedLabel3;
	private static String decodedLabel4;
	private static String decodedLabel5;
	private static String decodedLabel6;
	private static String decodedLabel7;
	private static String keyTableSource;

	@Override
	public final void release()
	{
		super.release();
		// scrollOffset grows by keyTable[3] on each release and wraps to keyTable[9] once it
		// exceeds screenWidth*keyTable[5]+keyTable[9].
		World.scrollOffset += keyTable[3];
		if(World.scrollOffset > GameState2.screenWidth * keyTable[5] + keyTable[9])
		{
			World.scrollOffset = keyTable[9];
		}
		for(int idx = keyTable[2]; idx < items.length; idx++)
		{
			items[idx].tick();
		}
		// The newly built ScrollResult is immediately replaced by the one computeScrollOffset
		// returns.
		ScrollResult result = new ScrollResult();
		result = cursor.computeScrollOffset();
		if(result.active || result.horizontal)
		{
			// The scroller position is narrowed through a byte before it becomes the selection.
			int i = (byte)result.position;
			selectedIndex = i;
		}
		cursor.advance();
		// When the selection equals keyTable[14], every field's focus is set from whether
		// keyTable[2] is nonzero.
		if(selectedIndex == keyTable[14])
		{
			for(int idx = keyTable[2]; idx < items.length; idx++)
			{
				items[idx].focused = keyTable[2] != 0;
			}
		}
	}

	@Override
	public final void tick(int ticks)
	{
		super.tick(ticks);
		// Only focused fields receive the tick count through handleKey.
		for(int idx = keyTable[2]; idx < items.length; idx++)
		{
			if(items[idx].focused)
			{
				items[idx].handleKey(ticks);
			}
		}
	}

	@Override
	public final void paint(ScaledGraphics g)
	{
		g.setColor(keyTable[2]);
		g.fillScaledRect(keyTable[2], keyTable[2], GameState2.screenWidth, GameState2.screenHeight);
		GameState2.drawBackground(g);
		MenuRenderer.drawFrame(menuX, menuTop, menuWidth, bottom, g);
		BitmapFont.fontVariantG.drawText(g, StringConstants.textField404, GameState2.centerX, menuTop + keyTable[10], keyTable[4]);
		// The scroller spans labels.length rows of keyTable[13] pixels, starting keyTable[15]
		// below menuTop.
		cursor.configure(labels.length, keyTable[13], menuX, menuTop + keyTable[15], menuWidth, bottom - keyTable[15], keyTable[3] != 0, keyTable[2]);
		cursor.applyTransformAt(g, menuX, menuTop + keyTable[15], menuWidth, bottom - keyTable[15]);
		for(int idx = keyTable[2]; idx < labels.length; idx++)
		{
			// Only the label at labels.length - keyTable[3] is drawn in fontVariantN. The rows sit
			// keyTable[16] above the field tops set in the constructor.
			if(idx != labels.length - keyTable[3])
			{
				BitmapFont.fontVariantL.drawText(g, labels[idx], GameState2.centerX, (idx + keyTable[3]) * keyTable[13] - keyTable[16], keyTable[4]);
			} else
			{
				BitmapFont.fontVariantN.drawText(g, labels[idx], GameState2.centerX, (idx + keyTable[3]) * keyTable[13] - keyTable[16], keyTable[4]);
			}
		}
		for(int idx = keyTable[2]; idx < items.length; idx++)
		{
			items[idx].paintContent(g);
		}
		super.paint(g);
	}

	@Override
	public final void onEvent(int eventId, Object param)
	{
		switch(eventId)
		{
			case 1:
				// Sends the texts of the fields at indices keyTable[2] through keyTable[8] in that
				// order, so items must hold all seven indices.
				PacketSender.getInstance().sendSevenStrings(items[keyTable[2]].getText(), items[keyTable[3]].getText(),
				        items[keyTable[4]].getText(), items[keyTable[5]].getText(), items[keyTable[6]].getText(), items[keyTable[7]].getText(),
				        items[keyTable[8]].getText());
				GameState2.confirmed = keyTable[2] != 0;
				World.currentMenu().activate();
				break;
		}
	}

	public SelectMenu()
	{
		super();
		// labels and hints both get keyTable[1] slots; slot keyTable[0] is filled after the other
		// seven.
		labels = new String[keyTable[1]];
		labels[keyTable[2]] = decodedLabel1;
		labels[keyTable[3]] = decodedLabel2;
		labels[keyTable[4]] = decodedLabel3;
		labels[keyTable[5]] = decodedLabel4;
		labels[keyTable[6]] = decodedLabel5;
		labels[keyTable[7]] = decodedLabel6;
		labels[keyTable[8]] = decodedLabel7;
		labels[keyTable[0]] = decodedLabel0;
		hints = new String[keyTable[1]];
		hints[keyTable[2]] = "";
		hints[keyTable[3]] = "";
		hints[keyTable[4]] = "";
		hints[keyTable[5]] = "";
		hints[keyTable[6]] = "";
		hints[keyTable[7]] = "";
		hints[keyTable[8]] = "";
		hints[keyTable[0]] = "";
		cursor = new ListScroller();
		SelectMenu.instance = this;
		// Field width is menuWidth - keyTable[12], and itemX centres it on centerX. For example, a
		// centre of 120, a width of 200 and a divisor of 2 give itemX 20.
		menuX = GameState2.centerX - keyTable[9];
		menuTop = keyTable[10];
		menuWidth = keyTable[11];
		bottom = GameState2.screenHeight - keyTable[12];
		innerHeight = menuWidth - keyTable[12];
		itemX = GameState2.centerX - innerHeight / keyTable[4];
		for(int idx = keyTable[2]; idx < items.length; idx++)
		{
			items[idx] = new TextInputField();
			items[idx].title = labels[idx];
			items[idx].left = itemX;
			// Fields stack at a row pitch of keyTable[13], the same pitch paint uses for labels.
			items[idx].top = (idx + keyTable[3]) * keyTable[13];
			items[idx].width = innerHeight;
			items[idx].height = ActionBar.baseX + keyTable[4];
			items[idx].focused = keyTable[2] != 0;
			items[idx].setInputMode(keyTable[5]);
			items[idx].setText(hints[idx]);
			// After every field is unfocused, index 0 alone takes its focus from keyTable[3].
			if(idx == 0)
			{
				items[idx].focused = keyTable[3] != 0;
			}
		}
		// The left command reports event keyTable[3] to this listener; onEvent only acts on event
		// 1.
		leftCommand = new MenuItem(StringConstants.textField404, this, keyTable[3], null);
	}

	@Override
	public final void handleInput()
	{
		// keys[keyTable[4]] steps the selection back and keys[keyTable[1]] steps it forward. Going
		// below 0 jumps to labels.length, and going above labels.length returns to keyTable[2], so
		// with 8 labels a step back from 0 lands on 8.
		if(GameState2.keys[keyTable[4]])
		{
			selectedIndex -= keyTable[3];
			if(selectedIndex < 0)
			{
				selectedIndex = labels.length;
			}
			cursor.snapTo(selectedIndex * cursor.itemSize);
		} else if(GameState2.keys[keyTable[1]])
		{
			selectedIndex += keyTable[3];
			if(selectedIndex > labels.length)
			{
				selectedIndex = keyTable[2];
			}
			cursor.snapTo(selectedIndex * cursor.itemSize);
		}
		// After either key, all focus is dropped and only a selection below items.length regains
		// it; a selection past the fields leaves every field unfocused.
		if(GameState2.keys[keyTable[4]] || GameState2.keys[keyTable[1]])
		{
			GameState2.clearKeys();
			for(int idx = keyTable[2]; idx < items.length; idx++)
			{
				items[idx].focused = keyTable[2] != 0;
			}
			if(selectedIndex < items.length)
			{
				items[selectedIndex].focused = keyTable[3] != 0;
			}
			cursor.snapTo(selectedIndex * cursor.itemSize);
		}
		// A press inside the frame selects the last field whose box contains the pointer, but it
		// does not change focus.
		if(GameState2.isPointerIn(menuX, menuTop, menuWidth, bottom) && GameState2.pointerDown)
		{
			for(int idx = keyTable[2]; idx < items.length; idx++)
			{
				if(GameState2.isPointerIn(items[idx].left, items[idx].top, items[idx].width, items[idx].height))
				{
					selectedIndex = idx;
				}
			}
		}
		// The superclass handles its input before the keys are cleared for this frame.
		super.handleInput();
		GameState2.clearKeys();
	}

	// Reads the form as the server sends it: the text each field starts with.
	public final void readFields(Packet packet) throws java.io.IOException
	{
		// Reads one UTF string per field, in order. If the packet runs short, readUTF throws and
		// the fields already read keep their new text.
		for(int idx = 0; idx < items.length; idx++)
		{
			hints[idx] = packet.getDataIn().readUTF();
			items[idx].setText(hints[idx]);
		}
	}

	@Override
	public final void activate()
	{
		super.activate();
		// Each activation resets the scroller to its initial state.
		cursor.reset();
	}

	static
	{
		// initStrings must run first, because initKeyTable reads keyTableSource.
		initStrings();
		initKeyTable();
	}

	private static void initKeyTable()
	{
		String s = SelectMenu.keyTableSource;
		int len = s.length() / 4;
		SelectMenu.keyTable = new int[len];
		// every four chars pack one int
		for(int idx = 0; idx < len; idx++)
		{
			// Four chars per int, most significant first, as in the other key tables.
			SelectMenu.keyTable[idx] = s.charAt(idx * 4) << 24 | s.charAt(idx * 4 + 1) << 16 | s.charAt(idx * 4 + 2) << 8
			        | s.charAt(idx * 4 + 3);
		}
	}

	private static void initStrings()
	{
		SelectMenu.decodedLabel1 = SelectMenu.decodeString9(new byte[0]);
		SelectMenu.decodedLabel2 = SelectMenu.decodeString9(new byte[0]);
		SelectMenu.decodedLabel3 = SelectMenu.decodeString9(new byte[0]);
		SelectMenu.decodedLabel4 = SelectMenu.decodeString9(new byte[0]);
		SelectMenu.decodedLabel5 = SelectMenu.decodeString9(new byte[0]);
		SelectMenu.decodedLabel6 = SelectMenu.decodeString9(new byte[0]);
		SelectMenu.decodedLabel7 = SelectMenu.decodeString9(new byte[] { -116, -71, 63, -55, -76, -79, -23, 44, 125, 49, -51, 111,
		        88, -59, -22, 102, -18, 80, -31, 65, -120, 29, -22, -76, 45, 1, 1, -116, -88, -28, -38, -72, -76, -15, 50, 10, 28, 23, 46,
		        -43, 56, 127, -113, 124, 87, 56, 0, 9, 35, -55, -81, -99, 36, -91, 60, 36, -30, 93, 75, 109, 15, 36, -73, 80, -87, 13, 49 });
		SelectMenu.decodedLabel0 = SelectMenu.decodeString9(new byte[0]);
		SelectMenu.keyTableSource = SelectMenu.decodeString9(new byte[0]);
	}

	/**
	 * Same unscrambling and checksum scheme as the other decoders, with a fixed 16-byte key.
	 */
	private static String decodeString9(byte[] data)
	{
		int len = data.length - 2;
		byte out[] = new byte[len];
		byte key[] = new byte[16];
		key[0] = -116;
		key[1] = 81;
		key[2] = -71;
		key[3] = 83;
		key[5] = -113;
		key[6] = -93;
		key[7] = 14;
		key[8] = 10;
		key[9] = 66;
		key[10] = -122;
		key[11] = -2;
		key[12] = -86;
		key[13] = -109;
		key[14] = 107;
		key[15] = -96;
		for(int idx = 0; idx < len; idx++)
		{
			// For idx 1: XOR with 13, XOR with key[10] because (7+3) mod 16 = 10, then subtract
			// key[1], keeping the low 8 bits.
			int v = data[idx] & 0xFF;
			v ^= idx * 0x0D & 0xFF;
			v ^= key[idx * 7 + 3 & 0x0F] & 0xFF;
			v -= key[idx & 0x0F] & 0xFF;
			out[idx] = (byte)(v & 0xFF);
		}
		int check = 0;
		for(int k = 0; k < len; k++)
		{
			// 16-bit rolling hash of the decoded bytes, multiplied by 31 at each step.
			check = check * 31 + (out[k] & 0xFF) & 0xFFFF;
		}
		// the last two bytes hold the checksum of the decoded text
		int expected = (data[len] & 0xFF) << 8 | data[len + 1] & 0xFF;
		// The stored checksum is big-endian: the high byte is at data[len] and the low byte at
		// data[len+1]. A mismatch returns an empty string.
		if(check != expected)
		{
			return "";
		}
		try
		{
			return new String(out, 0, len, "UTF-8");
		} catch(Exception e)
		{
			return "";
		}
	}
}
