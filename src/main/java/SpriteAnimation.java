/*
 * Turns a binary animation record, fetched by image id from ImageCache.tempCache or requested
 * through PacketSender when absent, into per-frame lists of placed cells, and draws those cells
 * from the cached image. loadCached finds the bytes, and loadData parses them into the source
 * rectangles in frames, the cell lists in sequences, the play order in frameSequence, and extra
 * byte segments and counters, then sets loaded. advance steps currentFrame through frameSequence
 * under the current playMode and pauses while halted. The draw methods render either the current
 * frame or a frame the caller picks, clipping each rectangle to the image. The static block must
 * build intTable before any constructor runs, because every constructor indexes it.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SpriteAnimation {
	/**
	 * Source rectangles, each built from five unsigned bytes; a cell picks one by its z value.
	 */
	private SpriteSheetCache[] frames;
	/**
	 * Three length-prefixed byte segments, read at the end of loadData and stored at three slots
	 * chosen by the table.
	 */
	private byte[][] segments;
	/**
	 * Play order: each entry indexes sequences, and advance walks it with frameStep.
	 */
	public byte[] frameSequence;
	/**
	 * One CellPair per frame, holding that frame's cells split by their kind byte.
	 */
	public SyncVector sequences;
	
	public short imageId;
	public long timeout;
	public int duration;
	public boolean looping;
	public boolean wrapped;
	
	public byte frameCount;
	public byte offsetX;
	public byte offsetY;
	public byte[] valuesTwo;
	public byte[] valuesThree;
	public byte[] valuesFour;
	public byte[] valuesFive;
	public byte[] valuesSix;
	public byte[] valuesSeven;
	public byte[] valuesEight;
	
	/**
	 * Selects which branch of advance runs; set by setDuration and by the timed constructor.
	 */
	private byte playMode;
	private byte currentFrame;
	private byte frameStep;
	/**
	 * While true, advance only waits for expireTime, and the two current-frame draw methods draw
	 * nothing.
	 */
	private boolean halted;
	/**
	 * Must be set before loadData runs, since it decides whether frameSequence is also split into
	 * the valuesTwo..valuesEight groups.
	 */
	private boolean parseFlags;
	private long expireTime;
	private byte[] counters;
	public long lastTick;
	/**
	 * Scratch lists for the flag parse; each gathers the decimal strings of one group and is
	 * emptied after conversion.
	 */
	private SyncVector typeTwoValues;
	private SyncVector typeFourValues;
	private SyncVector typeFiveValues;
	private SyncVector typeSixValues;
	private SyncVector typeSevenValues;
	private SyncVector typeNineValues;
	private SyncVector typeEightValues;
	/**
	 * Assigned only near the end of a parse; isLoaded retries loading while it is false.
	 */
	public boolean loaded;

	/**
	 * Every numeric constant of the class is read from here, so it must be filled before any
	 * instance exists.
	 */
	private static int[] intTable;
	private static String encodedTable;
	private static String decodedTextA;
	private static int unusedFlag;

	static {
		// Order matters: initStrings fills encodedTable, which initIntTable then packs into
		// intTable.
		initStrings();
		initIntTable();
		new SyncHashtable();
	}

	public SpriteAnimation() {
		sequences = new SyncVector();
		new SyncVector();
		// Field set-up shared by every constructor; segments and counters are sized from the
		// table, and imageId, playMode and looping take table values.
		segments = new byte[intTable[0]][];
		new SyncVector();
		imageId = (short) intTable[1];
		playMode = (byte) intTable[1];
		counters = new byte[intTable[0]];
		looping = intTable[1] != 0;
		typeTwoValues = new SyncVector();
		typeFourValues = new SyncVector();
		typeFiveValues = new SyncVector();
		typeSixValues = new SyncVector();
		typeSevenValues = new SyncVector();
		typeNineValues = new SyncVector();
		typeEightValues = new SyncVector();
		new SyncVector();
	}

	public SpriteAnimation(short id, boolean parse) {
		sequences = new SyncVector();
		new SyncVector();
		segments = new byte[intTable[0]][];
		new SyncVector();
		imageId = (short) intTable[1];
		playMode = (byte) intTable[1];
		counters = new byte[intTable[0]];
		looping = intTable[1] != 0;
		typeTwoValues = new SyncVector();
		typeFourValues = new SyncVector();
		typeFiveValues = new SyncVector();
		typeSixValues = new SyncVector();
		typeSevenValues = new SyncVector();
		typeNineValues = new SyncVector();
		typeEightValues = new SyncVector();
		new SyncVector();
		imageId = id;
		// Stored before loadCached so that a parse run inside it already knows whether to split
		// the flag groups.
		parseFlags = parse;
		loadCached(null);
	}

	public SpriteAnimation(short id, long duration, int frame, boolean loop) {
		sequences = new SyncVector();
		new SyncVector();
		segments = new byte[intTable[0]][];
		new SyncVector();
		imageId = (short) intTable[1];
		playMode = (byte) intTable[1];
		counters = new byte[intTable[0]];
		looping = intTable[1] != 0;
		typeTwoValues = new SyncVector();
		typeFourValues = new SyncVector();
		typeFiveValues = new SyncVector();
		typeSixValues = new SyncVector();
		typeSevenValues = new SyncVector();
		typeNineValues = new SyncVector();
		typeEightValues = new SyncVector();
		new SyncVector();
		imageId = id;
		timeout = duration;
		this.duration = frame;
		looping = loop;
		// Loading happens before the play mode is chosen; if the bytes are not cached yet, this
		// call only sends the request.
		loadCached(null);

		// Same mode choice as setDuration, except that timeout already holds the relative value
		// and becomes absolute by adding the clock, e.g. 1500 at clock T gives T+1500.
		if (timeout == -1L) {
			playMode = (byte) intTable[4];
		} else if (timeout == 0L) {
			playMode = (byte) intTable[9];
		} else {
			timeout += System.currentTimeMillis();
			playMode = (byte) intTable[2];
		}
	}

	/**
	 * Parses the record in stream order; any exception stops parsing silently and keeps whatever
	 * was filled so far.
	 */
	private void loadData(byte[] data) {
		if (unusedFlag != 0) {
			;
		}

		if (data == null) {
			return;
		}

		byte count = 0;
		DataInputStream stream = null;

		try {
			// Cleared first so that a reload replaces the previous frames instead of appending to
			// them.
			sequences.removeAllElements();
			frames = null;
			stream = new DataInputStream(
					new ByteArrayInputStream(data));
			count = stream.readByte();
			frames = new SpriteSheetCache[count];

			for (int i = intTable[1]; i < count; ++i) {
				// Each rectangle takes five consecutive unsigned bytes, so each value lies in
				// 0..255.
				frames[i] = new SpriteSheetCache(stream.readUnsignedByte(),
						stream.readUnsignedByte(), stream.readUnsignedByte(),
						stream.readUnsignedByte(), stream.readUnsignedByte());
			}

			short sequenceCount = stream.readShort();

			for (int j = intTable[1]; j < sequenceCount; ++j) {
				byte value = stream.readByte();
				SyncVector topList = new SyncVector();
				SyncVector bottomList = new SyncVector();

				for (int k = intTable[1]; k < value; ++k) {
					// Each cell takes two shorts and a byte for x, y and z, then a tag byte and a
					// kind byte: eight bytes in all.
					Point32 point = new Point32(stream.readShort(), stream
							.readShort(), stream.readByte());
					point.tag = stream.readByte();
					point.kind = stream.readByte();

					// Kind 0 goes to the list passed first to CellPair; any other kind goes to the
					// second list.
					if (point.kind == 0) {
						topList.addElement(point);
					} else {
						bottomList.addElement(point);
					}
				}

				sequences
						.addElement(new CellPair(topList, bottomList));
			}

			short count2 = (short) stream.readUnsignedByte();
			frameSequence = new byte[count2];
			int idx = intTable[1];

			for (int i = intTable[1]; i < count2; ++i) {
				// The short is cut to its low eight bits, e.g. 300 becomes 44.
				frameSequence[i] = (byte) stream.readShort();

				if (parseFlags) {
					// With parseFlags set, idx counts how many delimiter entries (those equal to
					// the table's delimiter value) have passed. Each non-delimiter value is filed
					// into the list whose table slot equals that count, and delimiters themselves
					// are never stored.
					if (idx == intTable[2] && frameSequence[i] != intTable[3]) {
						typeTwoValues.addElement(String.valueOf(frameSequence[i]));
					}

					if (idx == intTable[4] && frameSequence[i] != intTable[3]) {
						typeFourValues.addElement(String.valueOf(frameSequence[i]));
					}

					if (idx == intTable[0] && frameSequence[i] != intTable[3]) {
						typeFiveValues.addElement(String.valueOf(frameSequence[i]));
					}

					if (idx == intTable[5] && frameSequence[i] != intTable[3]) {
						typeSixValues.addElement(String.valueOf(frameSequence[i]));
					}

					if (idx == intTable[6] && frameSequence[i] != intTable[3]) {
						typeSevenValues.addElement(String.valueOf(frameSequence[i]));
					}

					if (idx == intTable[7] && frameSequence[i] != intTable[3]) {
						typeNineValues.addElement(String.valueOf(frameSequence[i]));
					}

					if (idx == intTable[8] && frameSequence[i] != intTable[3]) {
						typeEightValues.addElement(String.valueOf(frameSequence[i]));
					}

					// Counted after the checks, so a delimiter closes the current group and the
					// value after it starts the next group.
					if (frameSequence[i] == intTable[3]) {
						++idx;
					}
				}
			}

			if (parseFlags) {
				// Three header values come from fixed table positions of frameSequence,
				// independent of the grouping above.
				frameCount = frameSequence[intTable[1]];
				offsetX = frameSequence[intTable[2]];
				offsetY = frameSequence[intTable[4]];
				valuesTwo = toByteArray(typeTwoValues);
				valuesThree = toByteArray(typeFourValues);
				valuesFour = toByteArray(typeFiveValues);
				valuesFive = toByteArray(typeSixValues);
				valuesSix = toByteArray(typeSevenValues);
				valuesSeven = toByteArray(typeNineValues);

				// An empty group is replaced by a zero-filled array of frameCount bytes.
				if (valuesSeven == null || valuesSeven.length == 0) {
					valuesSeven = new byte[frameCount];
				}
				valuesEight = toByteArray(typeEightValues);

				if (valuesEight == null || valuesEight.length == 0) {
					valuesEight = new byte[frameCount];
				}
				// Emptied so that a later parse of the same instance starts its groups fresh.
				typeTwoValues.removeAllElements();
				typeFourValues.removeAllElements();
				typeFiveValues.removeAllElements();
				typeSixValues.removeAllElements();
				typeSevenValues.removeAllElements();
				typeNineValues.removeAllElements();
				typeEightValues.removeAllElements();
			}

			// The first of these two bytes is discarded; the second gives the length of the first
			// segment.
			count = stream.readByte();
			count = stream.readByte();
			segments[intTable[1]] = new byte[count];

			for (int j = intTable[1]; j < count; ++j) {
				segments[intTable[1]][j] = stream.readByte();
			}

			count = stream.readByte();
			segments[intTable[9]] = new byte[count];

			for (int k = intTable[1]; k < count; ++k) {
				segments[intTable[9]][k] = stream.readByte();
			}

			count = stream.readByte();
			segments[intTable[4]] = new byte[count];

			for (int i = intTable[1]; i < count; ++i) {
				segments[intTable[4]][i] = stream.readByte();
			}

			// Assigned before the counter reads, so a failure there does not undo it.
			loaded = intTable[9] != 0;

			try {
				// Provisional counters from segment lengths minus a table constant; any failure
				// here is ignored.
				counters[intTable[1]] = (byte) (segments[intTable[1]].length - intTable[7]);
				counters[intTable[9]] = (byte) (segments[intTable[9]].length - intTable[7]);
				counters[intTable[2]] = (byte) (segments[intTable[4]].length - intTable[7]);
				counters[intTable[4]] = (byte) (segments[intTable[4]].length - intTable[7]);
			} catch (Exception unk) {
			}

			// These three stream bytes replace the first three counters, and the fourth counter
			// copies the third.
			counters[intTable[1]] = stream.readByte();
			counters[intTable[9]] = stream.readByte();
			counters[intTable[2]] = stream.readByte();
			counters[intTable[4]] = counters[intTable[2]];
		} catch (Exception unk) {
		} finally {
			// Wrapped so that a failed close, including the case where the stream was never
			// opened, is ignored.
			try {
				stream.close();
			} catch (Exception unk2) {
			}
		}
	}

	/**
	 * Draws the cells of the start list of currentFrame at (x, y) plus each cell's offset; nothing
	 * is drawn before loading, while halted, or when currentFrame has no sequence.
	 */
	public final void drawFrame(ScaledGraphics canvas, int x, int y) {
		if (unusedFlag != 0) {
			;
		}

		try {
			if (!isLoaded()) {
				return;
			}

			if (halted) {
				return;
			}

			if (currentFrame >= sequences.size()) {
				return;
			}

			CellPair pair = (CellPair) sequences.elementAt(currentFrame);
			SyncVector set = pair.start;

			for (int i = intTable[1]; i < set.size(); ++i) {
				Point32 point = (Point32) set.elementAt(i);
				// The cell's z picks its source rectangle from frames.
				SpriteSheetCache entry = frames[point.z];
				CacheEntry image;

				// The image is fetched by imageId for every cell, and cells are skipped while it
				// is not cached.
				if ((image = ImageCache.getImage(imageId)) == null || image.image == null) {
					continue;
				}

				short w = point.x;
				int wVal = entry.srcWidth;
				int hVal = entry.srcHeight;
				int cropX = entry.srcX;
				int cropY = entry.srcY;

				// An origin past the image edge falls back to the table's base value, and the size
				// is then cut to what remains, e.g. width 100, srcX 90 and srcWidth 20 draw 10
				// pixels.
				if (cropX > image.image.getWidth()) {
					cropX = intTable[1];
				}

				if (cropY > image.image.getHeight()) {
					cropY = intTable[1];
				}

				if (cropX + wVal > image.image.getWidth()) {
					wVal = image.image.getWidth() - cropX;
				}

				if (cropY + hVal > image.image.getHeight()) {
					hVal = image.image.getHeight() - cropY;
				}

				// The cell tag chooses between two transform values passed to drawRegion.
				canvas.drawRegion(image.image, cropX,
						cropY, wVal, hVal, point.tag == intTable[9] ? intTable[2] : intTable[1],
						x + w, y + point.y, intTable[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Prints the stored message followed by the failing imageId.
			System.err.println(decodedTextA + imageId);
			return;
		}
	}

	// Decodes an obfuscated string; the last two input bytes hold a checksum of the decoded bytes
	private static String decodeString(byte[] input) {
		if (unusedFlag != 0) {
			;
		}

		byte[] decoded = new byte[input.length - 2];
		byte[] key = {};

		for (int i = 0; i < decoded.length; ++i) {
			int mix = (input[i] & 0xFF)
					^ ((i * 13) & 0xFF)
					^ (key[(i * 7 + 3) & 15] & 0xFF);
			decoded[i] = (byte) ((mix - (key[i & 15] & 0xFF)) & 0xFF);
		}

		int checksum = 0;

		for (byte aDecoded : decoded) {
			// A rolling hash kept to 16 bits, e.g. decoded bytes 1 then 2 give 1*31+2 = 33; it
			// must equal the two trailing input bytes read big-endian, or the result is empty.
			checksum = (checksum * 31 + (aDecoded & 0xFF)) & 0xFFFF;
		}

		if (checksum != (((input[decoded.length] & 0xFF) << 8) | (input[decoded.length + 1] & 0xFF))) {
			return "";
		}

		try {
			// Bytes that pass the check are read as UTF-8, and an encoding failure also yields the
			// empty string.
			return new String(decoded, 0, decoded.length, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * When not loaded, it retries loadCached but returns the value derived from intTable[1],
	 * whatever that retry achieved.
	 */
	private boolean isLoaded() {
		if (unusedFlag != 0) {
			;
		}

		if (!loaded) {
			loadCached(null);
			return intTable[1] != 0;
		}

		return intTable[9] != 0;
	}

	/**
	 * Draws the second list of a frame the caller picks, unaffected by halted or currentFrame.
	 */
	public final void drawLayer(ScaledGraphics canvas, int x, int y, int frame, int direction) {
		if (unusedFlag != 0) {
			;
		}

		if (!isLoaded()) {
			return;
		}

		if (frame >= sequences.size()) {
			return;
		}

		CellPair pair = (CellPair) sequences.elementAt(frame);

		try {
			SyncVector set = pair.end;

			for (int i = intTable[1]; i < set.size(); ++i) {
				Point32 point = (Point32) set.elementAt(i);
				SpriteSheetCache entry = frames[point.z];
				CacheEntry img;

				if ((img = ImageCache.getImage(imageId)) == null || img.image == null) {
					continue;
				}

				int mx = point.x;
				int wp = entry.srcWidth;
				int hp = entry.srcHeight;
				int spriteX = entry.srcX;
				int spriteY = entry.srcY;
				int imgW = img.image.getWidth();
				int imgH = img.image.getHeight();

				if (spriteX > imgW) {
					spriteX = intTable[1];
				}

				if (spriteY > imgH) {
					spriteY = intTable[1];
				}

				if (spriteX + wp > imgW) {
					wp = imgW - spriteX;
				}

				if (spriteY + hp > imgH) {
					hp = imgH - spriteY;
				}

				int srcY = point.tag == intTable[9] ? intTable[2]
						: intTable[1];

				// For the two table-selected directions, the transform is swapped and the cell is
				// mirrored about x: offset 5 with width 20 becomes -25, so the cell spans x-25 to
				// x-5 instead of x+5 to x+25.
				if (direction == intTable[2] || direction == intTable[6]) {
					if (srcY == intTable[2]) {
						srcY = intTable[1];
					} else {
						srcY = intTable[2];
					}

					mx = -(mx + wp);
				}

				canvas.drawRegion(img.image, spriteX, spriteY, wp, hp, srcY,
						x + mx, y + point.y, intTable[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Moves one step through frameSequence; it does nothing when there are no sequences, and while
	 * halted it only checks whether expireTime has passed.
	 */
	public final void advance() {
		if (unusedFlag != 0) {
			;
		}

		if (sequences.size() <= 0) {
			return;
		}

		try {
			if (halted) {
				if (expireTime - System.currentTimeMillis() < 0L) {
					setHalted(intTable[1] != 0);
				}
				return;
			}

			// Cases 0 and 1 loop and raise wrapped on each wrap; case 2 loops but raises wrapped
			// once the absolute timeout has passed; case 3 halts at the wrap through setHalted.
			// Exceptions, such as those from an empty frameSequence, are swallowed.
			switch (playMode) {
			case 0:
				frameStep += (byte) intTable[9];

				if (frameStep >= frameSequence.length) {
					wrapped = intTable[9] != 0;
					frameStep = (byte) intTable[1];
				}

				currentFrame = frameSequence[frameStep];
				break;
			case 1:
				frameStep += (byte) intTable[9];

				if (frameStep >= frameSequence.length) {
					frameStep = (byte) intTable[1];
					wrapped = intTable[9] != 0;
				}

				currentFrame = frameSequence[frameStep];
				break;
			case 2:
				frameStep += (byte) intTable[9];

				if (timeout - System.currentTimeMillis() < 0L) {
					wrapped = intTable[9] != 0;
				}

				if (frameStep >= frameSequence.length) {
					frameStep = (byte) intTable[1];
				}

				currentFrame = frameSequence[frameStep];
				break;
			case 3:
				frameStep += (byte) intTable[9];

				if (frameStep >= frameSequence.length) {
					frameStep = (byte) intTable[1];
					setHalted(intTable[9] != 0);
				}

				currentFrame = frameSequence[frameStep];
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * With a positive duration the flag follows state, and halting records when to resume, e.g.
	 * duration 500 at clock T lets advance unhalt after T+500; with duration 0 or less, halted
	 * takes the table value whatever state is.
	 */
	private void setHalted(boolean state) {
		if (unusedFlag != 0) {
			;
		}

		if (duration > 0) {
			halted = state;

			if (halted) {
				expireTime = System.currentTimeMillis() + duration;
			}
		} else {
			halted = intTable[1] != 0;
		}
	}

	/**
	 * Fills decodedTextA, the message printed when a draw fails, and encodedTable, the source of
	 * intTable.
	 */
	private static void initStrings() {
		if (unusedFlag != 0) {
			;
		}

		byte[] buffer = new byte[35];
		buffer[0] = 76;
		buffer[1] = 101;
		buffer[2] = -53;
		buffer[3] = -81;
		buffer[4] = -24;
		buffer[5] = 54;
		buffer[6] = -84;
		buffer[7] = -50;
		buffer[8] = 99;
		buffer[10] = 126;
		buffer[11] = -92;
		buffer[12] = 120;
		buffer[13] = 77;
		buffer[14] = -115;
		buffer[15] = 81;
		buffer[16] = -69;
		buffer[17] = 11;
		buffer[18] = 57;
		buffer[19] = 62;
		buffer[20] = -3;
		buffer[21] = 107;
		buffer[22] = -4;
		buffer[23] = -35;
		buffer[24] = -41;
		buffer[25] = 57;
		buffer[26] = -77;
		buffer[27] = 115;
		buffer[28] = -119;
		buffer[29] = -99;
		buffer[30] = -67;
		buffer[31] = 1;
		buffer[32] = -15;
		buffer[33] = 101;
		buffer[34] = 37;
		decodedTextA = decodeString(buffer);
		encodedTable = decodeString(new byte[] {});
	}

	/**
	 * Same as drawLayer, but draws the start list of the chosen frame.
	 */
	public final void drawOverlay(ScaledGraphics canvas, int x, int y,
			int frame, int direction) {
		if (unusedFlag != 0) {
			;
		}

		if (!isLoaded()) {
			return;
		}

		if (frame >= sequences.size()) {
			return;
		}

		CellPair pair = (CellPair) sequences.elementAt(frame);

		try {
			SyncVector set = pair.start;

			for (int i = intTable[1]; i < set.size(); ++i) {
				Point32 point = (Point32) set.elementAt(i);
				SpriteSheetCache entry = frames[point.z];
				CacheEntry img;

				if ((img = ImageCache.getImage(imageId)) == null || img.image == null) {
					continue;
				}

				int mx = point.x;
				int wp = entry.srcWidth;
				int hp = entry.srcHeight;
				int spriteX = entry.srcX;
				int spriteY = entry.srcY;
				int imgW = img.image.getWidth();
				int imgH = img.image.getHeight();

				if (spriteX > imgW) {
					spriteX = intTable[1];
				}

				if (spriteY > imgH) {
					spriteY = intTable[1];
				}

				if (spriteX + wp > imgW) {
					wp = imgW - spriteX;
				}

				if (spriteY + hp > imgH) {
					hp = imgH - spriteY;
				}

				int srcY = point.tag == intTable[9] ? intTable[2]
						: intTable[1];

				if (direction == intTable[2] || direction == intTable[6]) {
					if (srcY == intTable[2]) {
						srcY = intTable[1];
					} else {
						srcY = intTable[2];
					}

					mx = -(mx + wp);
				}

				canvas.drawRegion(img.image, spriteX, spriteY, wp, hp, srcY,
						x + mx, y + point.y, intTable[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Turns each decimal string back into a byte; the strings came from String.valueOf on bytes,
	 * so they parse within range, and an empty list gives a zero-length array.
	 */
	private static byte[] toByteArray(SyncVector values) {
		if (unusedFlag != 0) {
			;
		}

		byte[] result = new byte[values.size()];

		for (int i = intTable[1]; i < result.length; ++i) {
			result[i] = Byte.parseByte((String) values.elementAt(i));
		}

		return result;
	}

	/**
	 * The values -1 and 0 select fixed play modes. Any other value becomes an absolute deadline,
	 * e.g. 2000 at clock T sets timeout to T+2000, and selects the timed mode that raises wrapped
	 * after it.
	 */
	public final void setDuration(long ms) {
		if (unusedFlag != 0) {
			;
		}

		if (ms == -1L) {
			playMode = (byte) intTable[4];
		} else if (ms == 0L) {
			playMode = (byte) intTable[9];
		} else {
			timeout = System.currentTimeMillis() + ms;
			playMode = (byte) intTable[2];
		}
	}

	/**
	 * Looks up the record by imageId as a string key; the data argument is used only when the
	 * cache entry holds no bytes.
	 */
	private void loadCached(byte[] data) {
		if (unusedFlag != 0) {
			;
		}

		try {
			ImageData td;
			td = (ImageData) ImageCache.tempCache.get(imageId + "");
			if (td != null && td.data != null) {
				data = td.data;
			}

			// The first miss stores an empty placeholder and sends one request for the id; later
			// calls find that placeholder and return while its data stays null.
			if (td == null) {
				td = new ImageData();
				ImageCache.tempCache.put(imageId + "", td);
				PacketSender.getInstance().sendShortF(imageId);
				System.currentTimeMillis();
			}

			if (data == null || data.length <= 0) {
				return;
			}

			loadData(data);
		} catch (Exception e) {
		}
	}

	// Packs every four chars of the decoded table into one int
	private static void initIntTable() {
		if (unusedFlag != 0) {
			;
		}

		String src = encodedTable;
		int blocks = src.length() / 4;
		intTable = new int[blocks];

		for (int i = 0; i < blocks; ++i) {
			// Characters are packed big-endian, e.g. 'A','B','C','D' give 0x41424344, and trailing
			// characters short of a full four are dropped.
			intTable[i] = ((int) src.charAt(i * 4) << 24)
					| ((int) src.charAt(i * 4 + 1) << 16)
					| ((int) src.charAt(i * 4 + 2) << 8)
					| (int) src.charAt(i * 4 + 3);
		}
	}

	/**
	 * Like drawFrame, but draws the end list of currentFrame.
	 */
	public final void drawOverlay(ScaledGraphics canvas, int x, int y) {
		if (unusedFlag != 0) {
			;
		}

		try {
			if (!isLoaded()) {
				return;
			}

			if (halted) {
				return;
			}

			if (currentFrame >= sequences.size()) {
				return;
			}

			CellPair pair = (CellPair) sequences.elementAt(currentFrame);
			SyncVector set = pair.end;

			for (int i = intTable[1]; i < set.size(); ++i) {
				Point32 point = (Point32) set.elementAt(i);
				SpriteSheetCache entry = frames[point.z];
				CacheEntry image;

				if ((image = ImageCache.getImage(imageId)) == null || image.image == null) {
					continue;
				}

				short w = point.x;
				int wVal = entry.srcWidth;
				int hVal = entry.srcHeight;
				int cropX = entry.srcX;
				int cropY = entry.srcY;

				if (cropX > image.image.getWidth()) {
					cropX = intTable[1];
				}

				if (cropY > image.image.getHeight()) {
					cropY = intTable[1];
				}

				if (cropX + wVal > image.image.getWidth()) {
					wVal = image.image.getWidth() - cropX;
				}

				if (cropY + hVal > image.image.getHeight()) {
					hVal = image.image.getHeight() - cropY;
				}

				canvas.drawRegion(image.image, cropX,
						cropY, wVal, hVal, point.tag == intTable[9] ? intTable[2] : intTable[1],
						x + w, y + point.y, intTable[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println(decodedTextA + imageId);
			return;
		}
	}
}
