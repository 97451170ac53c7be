import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

public final class TextInputField implements EventListener
{

	/**
	 * @field commitDelays
	 * @description Frames to wait before a cycled character is committed, indexed by commitDelayIndex.
	 */
	private static final int[] commitDelays;

	/**
	 * @field helpShownKey
	 * @description RMS key under which helpShown is stored.
	 */
	private static String helpShownKey;

	/**
	 * @field helpShown
	 * @description Set once a key in the letter range was pressed; enables direct character input. Stored in RMS.
	 */
	public static boolean helpShown;

	/**
	 * @field caseMode
	 * @description Current case mode: 0=lower case, 1=upper case for the next character, 2=upper case, 3=the key's last character.
	 */
	private int caseMode;

	/**
	 * @field maskedText
	 * @description Text rendered as asterisks for password mode.
	 */
	private String maskedText;

	/**
	 * @field intTable
	 * @description Integer constants decoded from a packed string.
	 */
	private static int[] intTable;

	/**
	 * @field scrollX
	 * @description Horizontal scroll offset (pixels) when text overflows the field width.
	 */
	private int scrollX;

	/**
	 * @field enabled
	 * @description Flag initialised to false; not read by this class.
	 */
	private boolean enabled;

	/**
	 * @field blinkTick
	 * @description Tick counter for cursor blink animation.
	 */
	private int blinkTick;

	/**
	 * @field text
	 * @description Current text content.
	 */
	private String text;

	/**
	 * @field symbolKeyChars
	 * @description Characters cycled by each keypad key in text mode.
	 */
	private static String[] symbolKeyChars;

	/**
	 * @field cursorPos
	 * @description Current cursor insertion point within the text string.
	 */
	private int cursorPos;

	/**
	 * @field left
	 * @description X position of the field.
	 */
	public int left;

	/**
	 * @field title
	 * @description Title displayed in the input dialog.
	 */
	public String title;

	/**
	 * @field commitTimer
	 * @description Countdown timer; when reaching zero the current character is committed.
	 */
	private int commitTimer;

	/**
	 * @field caseModeName0
	 * @description First entry of the case mode name table.
	 */
	private static String caseModeName0;

	/**
	 * @field placeholder
	 * @description Hint text displayed when the field is empty.
	 */
	public String placeholder;

	/**
	 * @field caption
	 * @description Caption text of the field.
	 */
	public String caption;

	/**
	 * @field caseKey
	 * @description Key code that cycles the case mode.
	 */
	private static int caseKey;

	/**
	 * @constructor
	 * @description Creates a new text input field and restores helpShown from RMS.
	 */
	public TextInputField()
	{
		enabled = (intTable[0] != 0);
		caption = "";
		placeholder = "";
		text = "";
		visibleText = "";
		maskedText = "";
		cursorPos = intTable[0];
		blinkTick = intTable[0];
		maxLength = intTable[12];
		scrollX = intTable[0];
		lastKey = intTable[13];
		commitTimer = intTable[0];
		cycleIndex = intTable[0];
		blinkHold = intTable[14];
		inputMode = intTable[0];
		caseMode = intTable[0];
		title = "";
		text = "";
		lineHeight = BitmapFont.fontVariantQ.getLineHeight() + intTable[5];
		softKeys = new MenuItem(StringConstants.softKeyLabel, this, intTable[15], null);
		if (RMS.loadRMSInt(helpShownKey) == intTable[5])
		{
			helpShown = intTable[5] != 0;
		}
	}

	/**
	 * @method setText
	 * @description Sets the field text and resets cursor/scroll state.
	 */
	public final void setText(String s)
	{
		if (s != null)
		{
			lastKey = intTable[13];
			commitTimer = intTable[0];
			cycleIndex = intTable[0];
			text = s;
			visibleText = s;
			updateMask();
			cursorPos = s.length();
			updateScroll();
		}
	}

	/**
	 * @field canvas
	 * @description Shared game canvas reference.
	 */
	public static GameCanvas canvas;

	/**
	 * @field midlet
	 * @description Shared MIDlet reference.
	 */
	public static GameMidlet midlet;

	/**
	 * @field width
	 * @description Field width.
	 */
	public int width;

	/**
	 * @field height
	 * @description Field height.
	 */
	public int height;

	/**
	 * @field modified
	 * @description Public flag for other components; not read by this class.
	 */
	public boolean modified;

	/**
	 * @field focused
	 * @description Whether the field is focused; cleared when a tap lands outside it.
	 */
	public boolean focused;

	/**
	 * @field digitKeyChars
	 * @description Characters cycled by each keypad key in password and digit modes.
	 */
	private static String[] digitKeyChars;

	/**
	 * @field softKeys
	 * @description Soft-key menu item that sends its events to this field.
	 */
	public MenuItem softKeys;

	/**
	 * @field lastKey
	 * @description Last key pressed, used to detect repeated presses for character cycling.
	 */
	private int lastKey;

	/**
	 * @method onEvent
	 * @description Handles events; event 1000 deletes the character before the cursor.
	 */
	@Override
	public final void onEvent(int eventType, Object data)
	{
		switch (eventType)
		{
		case 1000:
			backspace();
			break;
		}
	}

	/**
	 * @method backspace
	 * @description Removes one character immediately before the cursor position.
	 */
	public final void backspace()
	{
		if (cursorPos > 0 && text.length() > 0)
		{
			text = text.substring(intTable[0], cursorPos - intTable[5]) +
					text.substring(cursorPos, text.length());
			cursorPos -= intTable[5];
			updateScroll();
			updateMask();
		}
	}

	/**
	 * @method updateScroll
	 * @description Recalculates horizontal scroll so the cursor stays visible within the field.
	 */
	private void updateScroll()
	{
		if (inputMode == intTable[3])
		{
			visibleText = maskedText;
		}
		else
		{
			visibleText = text;
		}
		if (scrollX < 0 &&
				BitmapFont.fontVariantQ.measureWidth(visibleText) + scrollX < width - intTable[1] - intTable[16])
		{
			scrollX = width - intTable[14] -
					BitmapFont.fontVariantQ.measureWidth(visibleText);
		}
		if (scrollX + BitmapFont.fontVariantQ.measureWidth(visibleText.substring(intTable[0], cursorPos)) <= 0)
		{
			scrollX = -BitmapFont.fontVariantQ.measureWidth(visibleText.substring(intTable[0], cursorPos));
			scrollX += intTable[17];
		}
		else if (scrollX + BitmapFont.fontVariantQ.measureWidth(visibleText.substring(intTable[0], cursorPos)) >= width - intTable[18])
		{
			scrollX = width - intTable[14] -
					BitmapFont.fontVariantQ.measureWidth(visibleText.substring(intTable[0], cursorPos)) -
					intTable[19];
		}
		if (scrollX > 0)
		{
			scrollX = intTable[0];
		}
	}

	/**
	 * @method setInputMode
	 * @description Sets the input mode, which selects key mapping, masking and TextBox constraints.
	 */
	public final void setInputMode(int mode)
	{
		inputMode = mode;
		updateMask();
	}

	/**
	 * @method handleKey
	 * @description Processes a key press; handles character input, case switching, cursor movement, and key repeat.
	 */
	public final boolean handleKey(int key)
	{
		if (key != intTable[19] && key != intTable[20] && key != intTable[21])
		{
			if (key >= intTable[8] && key <= intTable[11] && !helpShown)
			{
				helpShown = intTable[5] != 0;
				RMS.saveRMSInt(helpShownKey, intTable[5]);
			}
			if (helpShown)
			{
				if (key == intTable[22])
				{
					if (key == lastKey && commitTimer < commitDelays[commitDelayIndex])
					{
						text = text.substring(intTable[0], cursorPos - intTable[5]) +
								(char)intTable[23] + text.substring(cursorPos, text.length());
						visibleText = text;
						updateMask();
						updateScroll();
						lastKey = intTable[13];
						return intTable[0] != 0;
					}
					lastKey = intTable[22];
				}
				if (key >= intTable[24])
				{
					insertChar(key);
					return intTable[0] != 0;
				}
			}
			if (key == caseKey)
			{
				caseMode += intTable[5];
				if (caseMode > intTable[2])
				{
					caseMode = intTable[0];
				}
				commitTimer = intTable[5];
				lastKey = key;
				return intTable[0] != 0;
			}
			if (key == intTable[25])
			{
				key = intTable[26];
			}
			if (key == intTable[27])
			{
				key = intTable[28];
			}
			if (key >= intTable[6] && key <= intTable[28])
			{
				if (inputMode == 0 || inputMode == intTable[3] || inputMode == intTable[2])
				{
					String[] activeMap;
					if (inputMode == intTable[3] || this.inputMode == intTable[2])
					{
						activeMap = digitKeyChars;
					}
					else
					{
						activeMap = symbolKeyChars;
					}
					if (key == lastKey)
					{
						cycleIndex = (cycleIndex + intTable[5]) % activeMap[key - intTable[6]].length();
						char ch = activeMap[key - intTable[6]].charAt(cycleIndex);
						if (caseMode == 0)
						{
							ch = Character.toLowerCase(ch);
						}
						else if (caseMode == intTable[5])
						{
							ch = Character.toUpperCase(ch);
						}
						else if (caseMode == intTable[3])
						{
							ch = Character.toUpperCase(ch);
						}
						else
						{
							ch = activeMap[key - intTable[6]].charAt(activeMap[key - intTable[6]].length() - intTable[5]);
						}
						String filtered = text.substring(intTable[0], cursorPos - intTable[5]) + ch;
						if (cursorPos < text.length())
						{
							filtered += text.substring(cursorPos, text.length());
						}
						text = filtered;
						commitTimer = commitDelays[commitDelayIndex];
						updateMask();
					}
					else if (text.length() < maxLength)
					{
						if (caseMode == intTable[5] && lastKey != intTable[13])
						{
							caseMode = intTable[0];
						}
						cycleIndex = intTable[0];
						char upperChar = activeMap[key - intTable[6]].charAt(cycleIndex);
						if (caseMode == 0)
						{
							upperChar = Character.toLowerCase(upperChar);
						}
						else if (caseMode == intTable[5])
						{
							upperChar = Character.toUpperCase(upperChar);
						}
						else if (caseMode == intTable[3])
						{
							upperChar = Character.toUpperCase(upperChar);
						}
						else
						{
							upperChar = activeMap[key - intTable[6]].charAt(activeMap[key - intTable[6]].length() - intTable[5]);
						}
						String result = text.substring(intTable[0], cursorPos) + upperChar;
						if (cursorPos < text.length())
						{
							result += text.substring(cursorPos, text.length());
						}
						text = result;
						commitTimer = commitDelays[commitDelayIndex];
						cursorPos += intTable[5];
						updateMask();
						updateScroll();
						lastKey = key;
					}
					else
					{
						// the field is full: nothing was put in for this key to cycle
						lastKey = intTable[13];
					}
				}
				else if (inputMode == intTable[5])
				{
					insertChar(key);
					commitTimer = intTable[5];
				}
			}
			else
			{
				cycleIndex = intTable[0];
				lastKey = intTable[13];
				if (key == intTable[29])
				{
					if (cursorPos > 0)
					{
						cursorPos -= intTable[5];
						updateScroll();
						blinkHold = intTable[14];
						return intTable[0] != 0;
					}
				}
				else if (key == intTable[30])
				{
					if (cursorPos < text.length())
					{
						cursorPos += intTable[5];
						updateScroll();
						blinkHold = intTable[14];
						return intTable[0] != 0;
					}
				}
				else
				if (key == intTable[31])
				{
					backspace();
					return intTable[0] != 0;
				}
				else
				{
					lastKey = key;
				}
			}
			return intTable[5] != 0;
		}
		backspace();
		return intTable[5] != 0;
	}

	/**
	 * @method insertChar
	 * @description Inserts a character at the current cursor position, respecting max length and input mode restrictions.
	 */
	private void insertChar(int key)
	{
		if (inputMode != intTable[3] && inputMode != intTable[2] ||
				(key >= intTable[6] && key <= intTable[7] ||
				key >= intTable[8] && key <= intTable[9] ||
				key >= intTable[10] && key <= intTable[11]))
		{
			if (text.length() < maxLength)
			{
				String before = text.substring(intTable[0], cursorPos) + (char)key;
				if (cursorPos < text.length())
				{
					before += text.substring(cursorPos, text.length());
				}
				text = before;
				cursorPos += intTable[5];
				updateMask();
				updateScroll();
			}
		}
	}

	/**
	 * Current input mode; selects key mapping, masking and TextBox constraints.
	 */
	private int inputMode;

	/**
	 * @method setMaxLength
	 * @description Sets the maximum allowed character count for this field.
	 */
	public final void setMaxLength(int maxLen)
	{
		maxLength = maxLen;
	}

	/**
	 * @method initIntTable
	 * @description Decodes the packed string into the integer table at class-load time.
	 */
	private static void initIntTable()
	{
		String packed = packedInts;
		int intCount = packed.length() / 4;
		intTable = new int[intCount];
		for (int i = 0; i < intCount; i++)
		{
			intTable[i] = packed.charAt(i * 4) << 24 | packed.charAt(i * 4 + 1) << 16 | packed.charAt(i * 4 + 2) << 8 | packed.charAt(i * 4 + 3);
		}
	}

	/**
	 * @field maxLength
	 * @description Maximum allowed character count.
	 */
	private int maxLength;

	/**
	 * @method tick
	 * @description Advances cursor blink and commit timers, and opens the text box when the field is tapped.
	 */
	public final void tick()
	{
		blinkTick += intTable[5];
		if (commitTimer > 0)
		{
			commitTimer -= intTable[5];
			if (commitTimer == 0)
			{
				cycleIndex = intTable[0];
				if (caseMode == intTable[5] && lastKey != caseKey)
				{
					caseMode = intTable[0];
				}
				lastKey = intTable[13];
				updateMask();
			}
		}
		if (blinkHold > 0)
		{
			blinkHold -= intTable[5];
		}
		if (GameState2.pointerDown)
		{
			if (GameState2.currentScreen == SelectMenu.instance)
			{
				if (SelectMenu.instance == null)
				{
					SelectMenu.instance = new SelectMenu();
				}
				int yOffset = SelectMenu.instance.cursor.currY;
				if (!GameState2.isPointerInRect(left,
						top - yOffset, width, height))
				{
					focused = intTable[0] != 0;
				}
				else
				{
					showTextBox();
				}
			}
			else if (GameState2.isPointerInRect(left, top, width, height))
			{
				showTextBox();
			}
			else
			{
				focused = intTable[0] != 0;
			}
		}
	}

	/**
	 * @field top
	 * @description Y position of the field.
	 */
	public int top;

	/**
	 * @method paintContent
	 * @description Draws the input field using MenuRenderer and renders the blinking text cursor.
	 */
	public final void paintContent(ScaledGraphics g)
	{
		boolean selected = this.focused;
		if (inputMode == intTable[3])
		{
			visibleText = maskedText;
		}
		else
		{
			visibleText = text;
		}
		if (visibleText.equals(""))
		{
			visibleText = placeholder;
		}
		MenuRenderer.drawSlider(g, selected, left, top, width, intTable[1] + scrollX + left, top +
				(height - BitmapFont.fontVariantQ.getLineHeight()) / intTable[3], visibleText);
		g.setColor(intTable[0]);
		if (this.focused && commitTimer == 0 && (blinkHold > 0 || blinkTick / intTable[32] % intTable[3] == 0))
		{
			g.setColor(intTable[33]);
			g.fillScaledRect(intTable[32] + scrollX + left + BitmapFont.fontVariantQ.measureWidth(visibleText.substring(intTable[0], cursorPos)) - intTable[5],
				top + (height - lineHeight) / intTable[3] + intTable[5],
				intTable[5], lineHeight);
		}
	}

	/**
	 * @field blinkHold
	 * @description Frames to hold cursor solid visible after cursor movement.
	 */
	private int blinkHold;

	/**
	 * @field digitKey8Chars
	 * @description Characters of key 8 in the digit key table.
	 */
	private static String digitKey8Chars;

	/**
	 * @field caseModeName1
	 * @description Second entry of the case mode name table.
	 */
	private static String caseModeName1;

	/**
	 * @field commitDelayIndex
	 * @description Index into commitDelays for the current commit frame wait.
	 */
	private static int commitDelayIndex;

	/**
	 * @field symbolKey6Chars
	 * @description Characters of key 6 in the text key table.
	 */
	private static String symbolKey6Chars;

	/**
	 * @field caseModeName2
	 * @description Third entry of the case mode name table.
	 */
	private static String caseModeName2;

	/**
	 * @field digitKey3Chars
	 * @description Characters of key 3 in the digit key table.
	 */
	private static String digitKey3Chars;

	/**
	 * @field digitKey9Chars
	 * @description Characters of key 9 in the digit key table.
	 */
	private static String digitKey9Chars;

	/**
	 * @field cycleIndex
	 * @description Index cycling through the current key's character set.
	 */
	private int cycleIndex;

	/**
	 * @field lineHeight
	 * @description Cached line height for cursor rendering.
	 */
	private static int lineHeight;

	/**
	 * @field symbolKey1Chars
	 * @description Characters of key 1 in the text key table.
	 */
	private static String symbolKey1Chars;

	/**
	 * @field symbolKey2Chars
	 * @description Characters of key 2 in the text key table.
	 */
	private static String symbolKey2Chars;

	/**
	 * @field symbolKey3Chars
	 * @description Characters of key 3 in the text key table.
	 */
	private static String symbolKey3Chars;

	/**
	 * @field symbolKey4Chars
	 * @description Characters of key 4 in the text key table.
	 */
	private static String symbolKey4Chars;

	/**
	 * @field key5Chars
	 * @description Characters of key 5, shared by both key tables.
	 */
	private static String key5Chars;

	/**
	 * @field key7Chars
	 * @description Characters of key 7, shared by both key tables.
	 */
	private static String key7Chars;

	/**
	 * @field symbolKey8Chars
	 * @description Characters of key 8 in the text key table.
	 */
	private static String symbolKey8Chars;

	/**
	 * @field digitKey2Chars
	 * @description Characters of key 2 in the digit key table.
	 */
	private static String digitKey2Chars;

	/**
	 * @field digitKey4Chars
	 * @description Characters of key 4 in the digit key table.
	 */
	private static String digitKey4Chars;

	/**
	 * @field digitKey6Chars
	 * @description Characters of key 6 in the digit key table.
	 */
	private static String digitKey6Chars;

	/**
	 * @field symbolKey9Chars
	 * @description Characters of key 9 in the text key table.
	 */
	private static String symbolKey9Chars;

	/**
	 * @field caseModeName3
	 * @description Fourth entry of the case mode name table.
	 */
	private static String caseModeName3;

	/**
	 * @field packedInts
	 * @description Packed string from which intTable is decoded.
	 */
	private static String packedInts;

	/**
	 * @method initStrings
	 * @description Decodes all encrypted strings at class-load time.
	 */
	private static void initStrings()
	{
		cancelLabel = decodeString(new byte[] {});
		helpShownKey = decodeString(new byte[] {});
		symbolKey1Chars = decodeString(new byte[] {});
		symbolKey2Chars = decodeString(new byte[] {});
		symbolKey3Chars = decodeString(new byte[] {});
		symbolKey4Chars = decodeString(new byte[] {});
		key5Chars = decodeString(new byte[] {});
		symbolKey6Chars = decodeString(new byte[] {});
		key7Chars = decodeString(new byte[] {});
		symbolKey8Chars = decodeString(new byte[] {});
		symbolKey9Chars = decodeString(new byte[] {});
		digitKey2Chars = decodeString(new byte[] {});
		digitKey3Chars = decodeString(new byte[] {});
		digitKey4Chars = decodeString(new byte[] {});
		digitKey6Chars = decodeString(new byte[] {});
		digitKey8Chars = decodeString(new byte[] {});
		digitKey9Chars = decodeString(new byte[] {});
		caseModeName0 = decodeString(new byte[] {});
		caseModeName1 = decodeString(new byte[] { 25, 40, -2, 0, 66 });
		caseModeName2 = decodeString(new byte[] {});
		caseModeName3 = decodeString(new byte[] {});
		packedInts = decodeString(new byte[] {});
	}

	/**
	 * @method paint
	 * @description Draws the field with a clipped text area and the blinking cursor.
	 */
	public final void paint(ScaledGraphics g)
	{
		g.setScaledClip(intTable[0], intTable[0], GameState2.screenWidth, GameState2.screenHeight);
		boolean highlighted = this.focused;
		if (inputMode == intTable[3])
		{
			visibleText = maskedText;
		}
		else
		{
			visibleText = text;
		}
		if (visibleText.equals(""))
		{
			visibleText = placeholder;
		}
		MenuRenderer.drawSliderWithBar(g, highlighted, left, top, width, height, intTable[1] + scrollX + left, top + (height - BitmapFont.fontVariantQ.getLineHeight()) / intTable[3], visibleText);
		g.setScaledClip(left + intTable[2], top + intTable[5], width - intTable[1], height - intTable[1]);
		g.setColor(intTable[0]);
		if (this.focused && commitTimer == 0 && (blinkHold > 0 || blinkTick / intTable[32] % intTable[3] == 0))
		{
			g.setColor(intTable[33]);
			g.fillScaledRect(intTable[32] + scrollX + left + BitmapFont.fontVariantQ.measureWidth(visibleText.substring(intTable[0], cursorPos)) - intTable[5], top + (height - lineHeight) / intTable[3] + intTable[5], intTable[5], lineHeight);
		}
	}

	/**
	 * @method getText
	 * @description Returns the current field text.
	 */
	public final String getText()
	{
		return text;
	}

	/**
	 * @method decodeString
	 * @description Decodes an encrypted string; returns an empty string when the trailing 16-bit checksum does not match.
	 */
	private static String decodeString(byte[] rawBytes)
	{
		int payloadLen = rawBytes.length - 2;
		byte[] decoded = new byte[payloadLen];
		byte[] xorKey = {};
		for (int i = 0; i < payloadLen; i++)
		{
			decoded[i] = (byte)((rawBytes[i] & 0xFF ^ i * 13 & 0xFF ^ xorKey[i * 7 + 3 & 0xF] & 0xFF) - (xorKey[i & 0xF] & 0xFF) & 0xFF);
		}
		int crc = 0;
		for (int i = 0; i < payloadLen; i++)
		{
			crc = crc * 31 + (decoded[i] & 0xFF) & 0xFFFF;
		}
		int expectedCrc = (rawBytes[payloadLen] & 0xFF) << 8 | rawBytes[payloadLen + 1] & 0xFF;
		if (crc != expectedCrc)
		{
			return "";
		}
		try
		{
			return new String(decoded, 0, payloadLen, "UTF-8");
		}
		catch (Exception ex)
		{
			return "";
		}
	}

	/**
	 * @method isInputChar
	 * @description Checks whether the character lies in one of the three accepted character ranges.
	 */
	public static boolean isInputChar(char ch)
	{
		if ((ch >= intTable[6] && ch <= intTable[7]) ||
				(ch >= intTable[8] && ch <= intTable[9]) ||
				(ch >= intTable[10] && ch <= intTable[11]))
		{
			return intTable[5] != 0;
		}
		return intTable[0] != 0;
	}

	/**
	 * @method showTextBox
	 * @description Opens a javax.microedition.lcdui.TextBox with the current text.
	 */
	public final void showTextBox()
	{
		TextBox textBox = new TextBox(title, "", maxLength, intTable[0]);
		textBox.addCommand(new Command(StringConstants.okLabel, intTable[1], intTable[0]));
		textBox.addCommand(new Command(cancelLabel, intTable[2], intTable[0]));
		textBox.setCommandListener(new InputBoxListener(this, textBox));
		try
		{
			if (inputMode == intTable[3])
			{
				textBox.setConstraints(intTable[4]);
			}
			else if (inputMode == intTable[5])
			{
				textBox.setConstraints(intTable[3]);
			}
			else
			{
				textBox.setConstraints(intTable[0]);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		textBox.setString(text);
		textBox.setMaxSize(maxLength);
		Display.getDisplay(GameMidlet.instance).setCurrent(textBox);
	}

	/**
	 * @field cancelLabel
	 * @description Label of the text box's cancel command.
	 */
	private static String cancelLabel;

	/**
	 * @method updateMask
	 * @description Rebuilds the masked string for password mode, showing the character still being composed.
	 */
	private void updateMask()
	{
		if (inputMode == intTable[3])
		{
			maskedText = "";
			for (int i = intTable[0]; i < text.length(); i++)
			{
				maskedText += "*";
			}
			if (commitTimer > 0 && cursorPos > 0)
			{
				maskedText = maskedText.substring(intTable[0], cursorPos - intTable[5]) +
						text.charAt(cursorPos - intTable[5]) +
						maskedText.substring(cursorPos, maskedText.length());
			}
		}
	}
	/**
	 * @field visibleText
	 * @description Visible text (either real or masked depending on input mode).
	 */
	private String visibleText;

	static
	{
		initStrings();
		initIntTable();
		commitDelayIndex = intTable[3];
		int[] delayTable = new int[intTable[34]];
		delayTable[intTable[0]] = intTable[35];
		delayTable[intTable[5]] = intTable[29];
		delayTable[intTable[3]] = intTable[36];
		delayTable[intTable[2]] = intTable[37];
		delayTable[intTable[1]] = intTable[38];
		delayTable[intTable[32]] = intTable[1];
		delayTable[intTable[38]] = intTable[3];
		commitDelays = delayTable;
		lineHeight = intTable[0];
		String[] symMap = new String[intTable[18]];
		symMap[intTable[0]] = " 0";
		symMap[intTable[5]] = symbolKey1Chars;
		symMap[intTable[3]] = symbolKey2Chars;
		symMap[intTable[2]] = symbolKey3Chars;
		symMap[intTable[1]] = symbolKey4Chars;
		symMap[intTable[32]] = key5Chars;
		symMap[intTable[38]] = symbolKey6Chars;
		symMap[intTable[34]] = key7Chars;
		symMap[intTable[19]] = symbolKey8Chars;
		symMap[intTable[37]] = symbolKey9Chars;
		symMap[intTable[14]] = "*";
		symMap[intTable[36]] = "#";
		symbolKeyChars = symMap;
		String[] digMap = new String[intTable[18]];
		digMap[intTable[0]] = "0";
		digMap[intTable[5]] = "1";
		digMap[intTable[3]] = digitKey2Chars;
		digMap[intTable[2]] = digitKey3Chars;
		digMap[intTable[1]] = digitKey4Chars;
		digMap[intTable[32]] = key5Chars;
		digMap[intTable[38]] = digitKey6Chars;
		digMap[intTable[34]] = key7Chars;
		digMap[intTable[19]] = digitKey8Chars;
		digMap[intTable[37]] = digitKey9Chars;
		digMap[intTable[14]] = "0";
		digMap[intTable[36]] = "0";
		digitKeyChars = digMap;
		String[] caseNames = new String[intTable[1]];
		caseNames[intTable[0]] = caseModeName0;
		caseNames[intTable[5]] = caseModeName1;
		caseNames[intTable[3]] = caseModeName2;
		caseNames[intTable[2]] = caseModeName3;
		caseKey = intTable[36];
		int[][] dummy = new int[intTable[39]][];
		dummy[intTable[0]] = new int[] { intTable[24], intTable[6] };
		dummy[intTable[5]] = new int[] { intTable[40], intTable[41] };
		dummy[intTable[3]] = new int[] { intTable[42], intTable[43] };
		dummy[intTable[2]] = new int[] { intTable[44], intTable[45] };
		dummy[intTable[1]] = new int[] { intTable[46], intTable[47] };
		dummy[intTable[32]] = new int[] { intTable[48], intTable[49] };
		dummy[intTable[38]] = new int[] { intTable[50], intTable[51] };
		dummy[intTable[34]] = new int[] { intTable[52], intTable[53] };
		dummy[intTable[19]] = new int[] { intTable[54], intTable[55] };
		dummy[intTable[37]] = new int[] { intTable[7], intTable[56] };
		dummy[intTable[14]] = new int[] { intTable[25], intTable[57] };
		dummy[intTable[36]] = new int[] { intTable[27], intTable[58] };
		dummy[intTable[18]] = new int[] { intTable[59], intTable[60] };
		dummy[intTable[16]] = new int[] { intTable[61], intTable[10] };
		dummy[intTable[29]] = new int[] { intTable[62], intTable[63], intTable[11] };
		dummy[intTable[30]] = new int[] { intTable[64], intTable[65] };
		dummy[intTable[66]] = new int[] { intTable[67], intTable[68] };
	}
}
