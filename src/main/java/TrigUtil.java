/*
 * Provides integer math helpers for a game: fixed-point sine, cosine and arctangent from lookup
 * tables, an iterative integer square root and point distance, a rectangle hit test, a recursive
 * string split, a countdown formatter, random numbers and a calendar in a configured zone. Every
 * bound, index and shift comes from intTable, which the static initializer unpacks from a decoded
 * string before it fills sinTable. buildTables must run after that and before cos, scaleCos or
 * atan2, because it derives cosTable and ratioTable from sinTable. All state is static and shared
 * by every caller.
 */
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

public final class TrigUtil {
	/**
	 * Constants unpacked from packedConstants; the other methods take their indexes, loop bounds,
	 * shifts and thresholds from here, so it must be filled before any of them runs.
	 */
	private static int[] intTable;
	/**
	 * Read only by initIntTable, which needs it decoded first.
	 */
	private static String packedConstants;
	/**
	 * Zone ID handed to TimeZone.getTimeZone in getCalendar.
	 */
	private static String timeZoneId;
	/**
	 * Only ever compared with itself; an int never differs from itself, so the guard at the top of
	 * each method never assigns.
	 */
	private static int opaqueFlag;

	/**
	 * Half-open test: the left and top edges count as inside, the right and bottom edges do not;
	 * with rx=10 and rw=5, px 10 to 14 is inside and 15 is not. Each case returns a table entry
	 * compared with zero, and rx + rw or ry + rh can wrap for very large values.
	 */
	public static boolean contains(int px, int py, int rx, int ry, int rw, int rh) {
		if (opaqueFlag != opaqueFlag) opaqueFlag = opaqueFlag;
		if (px >= rx && px < rx + rw && py >= ry && py < ry + rh) {
			return intTable[8] != 0;
		} else {
			return intTable[1] != 0;
		}
	}

	/**
	 * Zero takes the negation path and stays 0; Integer.MIN_VALUE negates to itself, so the result
	 * is negative for that one input.
	 */
	public static int abs(int value) {
		if (opaqueFlag != opaqueFlag) opaqueFlag = opaqueFlag;
		if (value > 0) {
			return value;
		}

		return -value;
	}

	// Each int is packed big-endian from four consecutive chars.
	private static void initIntTable() {
		if (opaqueFlag != opaqueFlag) opaqueFlag = opaqueFlag;
		String packed = packedConstants;
		int count = packed.length() / 4;
		intTable = new int[count];
		for (int idx = 0; idx < count; idx++) {
			intTable[idx] = (packed.charAt(idx * 4) << 24) | (packed.charAt(idx * 4 + 1) << 16)
					| (packed.charAt(idx * 4 + 2) << 8) | packed.charAt(idx * 4 + 3);
		}
	}

	/**
	 * Filled by the static initializer; cosTable and ratioTable stay null until buildTables runs.
	 */
	private static short[] sinTable;
	private static short[] cosTable;
	private static int[] ratioTable;

	/**
	 * Created last in the static initializer and shared by nextRandom and randomRange.
	 */
	private static Random random;

	// The last two bytes hold a 16-bit checksum of the decoded text.
	private static String decodeString(byte[] encoded) {
		if (opaqueFlag != opaqueFlag) opaqueFlag = opaqueFlag;
		int len = encoded.length - 2;
		byte[] decoded = new byte[len];
		byte[] key = {};
		for (int idx = 0; idx < len; idx++) {
			decoded[idx] = (byte) (((encoded[idx] & 0xFF) ^ (((idx * 13) & 0xFF) ^ (key[(idx * 7 + 3) & 0xF] & 0xFF)))
					- (key[idx & 0xF] & 0xFF));
		}

		int hash = 0;
		for (int idx = 0; idx < len; idx++) {
			hash = ((hash * 31) + (decoded[idx] & 0xFF)) & 0xFFFF;
		}

		if (hash != (((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF))) {
			return "";
		}

		// The catch covers UnsupportedEncodingException from the charset-name constructor, giving
		// the same empty result as a checksum mismatch.
		try {
			return new String(decoded, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns a value in [0, bound); Random.nextInt throws IllegalArgumentException unless bound
	 * is positive.
	 */
	public static int nextRandom(int bound) {
		if (opaqueFlag != opaqueFlag) opaqueFlag = opaqueFlag;
		return random.nextInt(bound);
	}

	/**
	 * Refines an estimate from table-derived constants until two successive estimates differ by at
	 * most intTable[8]; zero and negative inputs return intTable[1] at once.
	 */
	public static int isqrt(int value) {
		if (opaqueFlag != opaqueFlag) opaqueFlag = opaqueFlag;
		if (value <= 0) {
			return intTable[1];
		}

		int prev;
		int result = (value + intTable[8]) / intTable[9];
		do {
			prev = result;
			result = result / intTable[9] + value / (result << intTable[8]);
		} while (Math.abs(prev - result) > intTable[8]);
		return result;
	}

	/**
	 * Each call allocates fresh arrays. cosTable reads sinTable backwards from index intTable[2],
	 * and ratioTable holds sine over cosine shifted left by intTable[4] bits. Where the cosine
	 * entry is zero it stores intTable[3] rather than dividing by zero. Entries past intTable[2]
	 * keep their zero default, and atan2 scans only up to there.
	 */
	public static void buildTables() {
		if (opaqueFlag != opaqueFlag) opaqueFlag = opaqueFlag;
		cosTable = new short[intTable[0]];
		ratioTable = new int[intTable[0]];
		for (int index = intTable[1]; index <= intTable[2]; index++) {
			cosTable[index] = sinTable[intTable[2] - index];
			if (cosTable[index] == 0) {
				ratioTable[index] = intTable[3];
			} else {
				ratioTable[index] = (sinTable[index] << intTable[4]) / cosTable[index];
			}
		}
	}

	/**
	 * Folds the normalized angle into the stored range with four bands bounded by intTable[2],
	 * intTable[5] and intTable[6]: a direct read, a mirrored read at intTable[5] minus the angle,
	 * a negated read shifted by intTable[5], and a negated mirrored read at intTable[7] minus the
	 * angle. The result is fixed point, which scaleSin removes with its shift.
	 */
	public static final int sin(int angle) {
		if (opaqueFlag != opaqueFlag) opaqueFlag = opaqueFlag;
		int normalized = normalizeAngle(angle);
		if (normalized >= 0 && normalized < intTable[2]) {
			return sinTable[normalized];
		} else if (normalized >= intTable[2] && normalized < intTable[5]) {
			return sinTable[intTable[5] - normalized];
		} else if (normalized >= intTable[5] && normalized < intTable[6]) {
			return -sinTable[normalized - intTable[5]];
		} else {
			return -sinTable[intTable[7] - normalized];
		}
	}

	/**
	 * Must run before initIntTable, which reads packedConstants.
	 */
	private static void initStrings() {
		if (opaqueFlag != opaqueFlag) opaqueFlag = opaqueFlag;
		timeZoneId = decodeString(new byte[] {});

		packedConstants = decodeString(new byte[] { 115, 86, -108, 88, 29, -38, 106, 88, -107, -92, -122, 9, 67, 127, -43, -14, 108, -59, 39, 37,
				45, -118, 76, 40, -59, -108, -120, -65, 50, 106, 43, -43, -45, -10, 53, -83, -3, 122, -54, -5,
				-11, -60, 38, 113, 98, 90, -6, 33, 3, 38, 4, -95, -115, 42, -102, -51, 37, 52, -10, -99,
				82, 10, -118, 67, 51, 22, -44, 108, 93, 26, -86, -97, 85, 100, -58, 74, -126, -6, 90, 77,
				99, 70, -92, 88, 109, -54, 122, 97, -123, 84, -106, 70, -14, -86, 106, -97, -109, -74, 116, -109,
				78, -70, 10, 56, -50, -124, 102, 51, -4, 58, 58, -41, -61, -92, 18, 5, -51, 106, -81, 8,
				-27, -12, -21, -32, 18, 74, -54, 59, -13, -42, 20, 48, -24, 90, -22, -40, 106, 36, 6, 83,
				-97, -32, -102, 55, 35, -16, -28, -91, -83, -55, 114, -88, 69, 20, -57, -125, -78, -19, -77, 103,
				83, 118, 68, -107, 125, -5, 44, 120, 117, 68, -55, -13, -30, -35, 65, -105, -125, -89, 72, -59,
				13, -86, 119, 72, -91, -77, 37, 35, -46, -118, 30, -57, -77, -105, -10, 53, -35, -102, 65, 24,
				-43, -29, -9, 19, 2, 122, -52, -9, -29, -57, 98, -27, -19, 74, -6, 17, 5, -44, 9, 1,
				-30, 42, -22, 39, 59, 54, -12, 82, -5, -38, -118, -72, 53, 107, -26, -77, -67, -36, 11, 87,
				67, 102, 42, -123, 77, -21, 103, 11, 101, 116, -74, -8, -110, -54, 75, -62, -62, 86, -108, -11,
				-31, -38, 106, 91, 80, 67, -122, -45, -62, -103, 26, -73, -94, -59, 52, 37, 45, -118, 88, 40,
				-59, -110, 86, 3, 50, 106, 5, -25, -45, -12, -57, 21, -3, 122, -86, -8, -11, -62, 71, 115,
				98, 90, -37, 23, 3, 36, -42, 69, -115, 42, -60, -56, 37, 50, -75, -93, 82, 10, -87, 71,
				51, 20, 107, -75, 93, 24, 12, -104, 85, 100, -67, -109, -126, -4, 34, 119, 99, 70, 126, -27,
				109, -56, -16, 104, -123, 84, -17, -61, -14, -84, -88, 35, -109, -74, 116, 45, 61, -70, 116, 122,
				71, -124, 102, 51, 85, -102, 58, -47, 1, -122, 68, 5, -51, 0, -38, 8, -25, 50, -59, 99,
				18, 74, -15, 7, -13, -44, 82, 59, -99, 90, -22, 52, 21, 36, 24, 16, -37, 58, -102, 55,
				126, 6, -28, -93, -22, -106, -70, -88, 69, 102, -42, -125, -84, 47, 11, 103, 83, 118, 103, -107,
				125, -8, 119, 23, 117, 68, -90, -61, -30, -38, 120, -46, 74, -90, -124, -59, -36, -86, 26, 77,
				-94, -76, 118, 35, -100, -118, 10, -62, -125, -106, 84, 53, 10, -102, 42, 29, -71, -28, 70, 19,
				78, 122, -38, -14, -60, -58, 36, 101, 56, 74, -6, -19, 87, -44, 22, 64, 54, 42, -22, 39,
				68, 54, -12, 80, 118, 58, -118, -72, 125, 4, -26, -80, 13, 26, -70, 87, 10, 102, -60, -128,
				-14, -22, 90, -120, 47, 116, -74, -32, 46, -54, 74, -121, 56, 86, -108, -16, -113, -38, 106, 88,
				-39, -92, -122, -48, 75, -70, 26, -73, -18, -122, 100, 32, 107, 10, 58, 40, -59, -42, 86, 3,
				47, -84, -78, -25, -45, -10, -9, 21, -3, 121, -12, -120, -11, -60, 38, -77, 98, 90, -7, 81,
				-85, 38, 4, 69, 76, 42, -102, -51, -25, -44, -10, -93, 82, 76, -118, 71, 48, 84, -113, -75,
				93, 26, 23, -104, 85, 97, 24, 36, -126, -6, 90, -77, 99, 70, -93, -93, 56, -54, 122, 104,
				-62, 84, -106, -64, 44, 102, 106, -89, -109, 120, 116, -43, 58, 121, -12, 56, -75, -127, -69, -69,
				34, -102, 58, 47, -61, -26, 67, 64, -65, 106, -38, 8, 94, -12, 54, 96, -49, -1, -54, 7,
				-13, 28, 20, 117, -102, -103, 2, -40, 21, 36, 83, 83, 66, 63, 89, -108, 35, 6, -28, 121,
				-83, 10, -57, -19, -89, 20, -42, -125, -31, -22, -86, 98, -112, 24, -76, -107, 125, -84, 74, 120,
				112, -127, 80, -13, -30, -38, 37, -105, -125, -91, -61, -74, 13, -86, 26, -8, -91, -76, 107, 96,
				34, -118, 10, -57, -62, -106, 84, 48, -102, 105, 42, 24, -43, -78, 70, 19, 31, -65, 108, -9,
				-29, -58, -109, 101, -19, 73, -57, -80, 5, -44, 22, -97, 114, 42, -23, 98, -39, 54, -12, 85,
				8, 58, -118, -67, -16, -56, -26, -77, -94, 112, -70, 87, 64, 37, -122, -123, 77, -22, -13, -120,
				101, 113, 107, -92, -110, -54, 74, 111, 115, 86, -112, -11, 125, -114 });
	}

	/**
	 * Uses the same bands as sin but negates the two middle bands instead of the two upper ones.
	 * It reads cosTable, so buildTables must have run.
	 */
	public static final int cos(int angle) {
		if (opaqueFlag != opaqueFlag) opaqueFlag = opaqueFlag;
		int normalized = normalizeAngle(angle);
		if (normalized >= 0 && normalized < intTable[2]) {
			return cosTable[normalized];
		} else if (normalized >= intTable[2] && normalized < intTable[5]) {
			return -cosTable[intTable[5] - normalized];
		} else if (normalized >= intTable[5] && normalized < intTable[6]) {
			return -cosTable[normalized - intTable[5]];
		} else {
			return cosTable[intTable[7] - normalized];
		}
	}

	/**
	 * Applies at most one correction each way: -30 becomes 330, but -800 only reaches -440, so
	 * angles more than one turn outside the range stay out of range and make the later table reads
	 * index out of bounds. The upper test compares with intTable[7], while the correction is a
	 * literal 360.
	 */
	public static final int normalizeAngle(int angle) {
		if (opaqueFlag != opaqueFlag) opaqueFlag = opaqueFlag;
		if (angle >= intTable[7]) {
			angle -= 360;
		}

		if (angle < 0) {
			angle += 360;
		}

		return angle;
	}

	/**
	 * Counts whole seconds left until endTime plus offset milliseconds, truncating toward zero,
	 * and shows only the two largest units.
	 */
	public static String formatTimeLeft(long endTime, int offset) {
		if (opaqueFlag != opaqueFlag) opaqueFlag = opaqueFlag;
		String result = "";
		long totalSeconds = 0;
		long hours = 0;
		long minutes = (totalSeconds = (endTime + offset - System.currentTimeMillis()) / 1000L) / 60L;
		long days = 0;
		long displaySeconds = totalSeconds;

		// An end time that has passed, or is less than one second away, yields an empty string.
		if (totalSeconds <= 0) {
			return "";
		}

		if (totalSeconds < 86400L) {
			if (totalSeconds < 3600L) {
				if (totalSeconds < 60L) {
					displaySeconds = totalSeconds;
				} else {
					minutes = totalSeconds / 60L;
					displaySeconds = totalSeconds % 60L;
				}
			} else {
				hours = totalSeconds / 3600L;
				minutes = totalSeconds % 3600L / 60L;
			}
		} else {
			days = totalSeconds / 86400L;
			hours = totalSeconds % 86400L / 3600L;
		}

		if (days > 0) {
			if (days >= 10) {
				if (hours < 1) {
					result = days + "";
				} else if (hours < 10) {
					result = days + "" + hours + "";
				} else {
					result = days + "" + hours + "";
				}
			} else if (days < 10) {
				if (hours < 1) {
					result = days + "";
				} else if (hours < 10) {
					result = days + "" + hours + "";
				} else {
					result = days + "" + hours + "";
				}
			}
		} else if (hours > 0) {
			if (hours >= 10) {
				if (minutes < 1) {
					result = hours + "";
				} else if (minutes < 10) {
					result = hours + "" + minutes + "";
				} else {
					result = hours + "" + minutes + "";
				}
			} else if (hours < 10) {
				if (minutes < 1) {
					result = hours + "";
				} else if (minutes < 10) {
					result = hours + "" + minutes + "";
				} else {
					result = hours + "" + minutes + "";
				}
			}
		} else if (minutes > 0) {
			if (minutes >= 10) {
				if (displaySeconds >= 10) {
					result = minutes + "" + displaySeconds + "";
				} else if (displaySeconds < 10) {
					result = minutes + "" + displaySeconds + "";
				}
			} else if (minutes < 10) {
				if (displaySeconds >= 10) {
					result = minutes + "" + displaySeconds + "";
				} else if (displaySeconds < 10) {
					result = minutes + "" + displaySeconds + "";
				}
			}
		} else if (displaySeconds < 10) {
			result = "0" + displaySeconds + "";
		} else {
			result = displaySeconds + "";
		}

		return result;
	}

	/**
	 * Builds a new Calendar on every call; TimeZone.getTimeZone falls back to GMT for an ID it
	 * does not recognise.
	 */
	public static Calendar getCalendar() {
		if (opaqueFlag != opaqueFlag) opaqueFlag = opaqueFlag;
		return Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
	}

	/**
	 * Multiplication binds tighter than the shift, so the product is shifted right by intTable[4]
	 * bits. An arithmetic shift rounds negative products down, so -3 >> 1 is -2. cos normalizes
	 * the angle again, which changes nothing for an angle already in range.
	 */
	public static int scaleCos(int angle, int scale) {
		if (opaqueFlag != opaqueFlag) opaqueFlag = opaqueFlag;
		return cos(normalizeAngle(angle)) * scale >> intTable[4];
	}

	/**
	 * Takes x first. It scales |y / x| by intTable[4] bits and scans ratioTable for the first
	 * index whose ratio reaches it; if none does, the result stays intTable[1]. The sign checks
	 * then move the angle into the correct quadrant. A large y can wrap when shifted, and
	 * ratioTable must already be built.
	 */
	public static final int atan2(int x, int y) {
		if (opaqueFlag != opaqueFlag) opaqueFlag = opaqueFlag;
		if (x != 0) {
			int ratio = Math.abs((y << intTable[4]) / x);
			int result = intTable[1];
			for (int index = intTable[1]; index <= intTable[2]; index++) {
				if (ratioTable[index] >= ratio) {
					result = index;
					break;
				}
			}

			if (y >= 0 && x < 0) {
				result = intTable[5] - result;
			}

			if (y < 0 && x < 0) {
				result += 180;
			}

			if (y < 0 && x >= 0) {
				result = intTable[7] - result;
			}

			return result;
		} else {
			// With x at zero, a positive y gives intTable[2], and a zero or negative y gives
			// intTable[6].
			return y > 0 ? intTable[2] : intTable[6];
		}
	}

	/**
	 * Same fixed-point scaling and rounding as scaleCos, using sine.
	 */
	public static int scaleSin(int angle, int scale) {
		if (opaqueFlag != opaqueFlag) opaqueFlag = opaqueFlag;
		return sin(normalizeAngle(angle)) * scale >> intTable[4];
	}

	/**
	 * Each level finds the first delimiter and recurses on the rest with index advanced by
	 * intTable[8]. The deepest level, with no delimiter left, allocates the array. On the way
	 * back, each level stores its own prefix at its index. Adjacent delimiters give empty pieces,
	 * and so does a trailing one. An empty delimiter is always found at position 0 and never
	 * shortens the text, so the recursion ends in StackOverflowError.
	 */
	public static String[] split(String text, String delimiter, int index) {
		if (opaqueFlag != opaqueFlag) opaqueFlag = opaqueFlag;
		String[] result;
		int pos;
		if ((pos = text.indexOf(delimiter)) >= 0) {
			result = split(text.substring(pos + delimiter.length()), delimiter, index + intTable[8]);
		} else {
			result = new String[index + intTable[8]];
			pos = text.length();
		}

		result[index] = text.substring(intTable[1], pos);
		return result;
	}

	/**
	 * Applies isqrt's refinement to the squared difference. A sum too large for an int can wrap,
	 * and if it wraps to zero or below, the method returns intTable[1].
	 */
	public static int distance(int x1, int y1, int x2, int y2) {
		if (opaqueFlag != opaqueFlag) opaqueFlag = opaqueFlag;
		int dist;
		if ((dist = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)) <= 0) {
			return intTable[1];
		}

		int prev;
		int current = (dist + intTable[8]) / intTable[9];
		do {
			prev = current;
			current = current / intTable[9] + dist / (current << intTable[8]);
		} while (Math.abs(prev - current) > intTable[8]);
		return current;
	}

	/**
	 * Translates by the negation of the graphics object's reported origin, then clips to the full
	 * screen size held in GameState2.
	 */
	public static void recenter(ScaledGraphics graphics) {
		if (opaqueFlag != opaqueFlag) opaqueFlag = opaqueFlag;
		graphics.translateScaled(-graphics.getOriginX(), -graphics.getOriginY());
		graphics.setScaledClip(intTable[1], intTable[1], GameState2.screenWidth, GameState2.screenHeight);
	}

	/**
	 * Returns a value in [min, max); max must be greater than min, or nextInt throws, and max -
	 * min can wrap for widely separated bounds.
	 */
	public static int randomRange(int min, int max) {
		if (opaqueFlag != opaqueFlag) opaqueFlag = opaqueFlag;
		return min + random.nextInt(max - min);
	}

	static {
		initStrings();
		initIntTable();
		// Each line stores a table value at a table-given index, and any index not listed keeps 0.
		// Entries 176 and 178 each fill two indexes.
		sinTable = new short[intTable[0]];
		sinTable[intTable[1]] = (short) intTable[1];
		sinTable[intTable[8]] = (short) intTable[10];
		sinTable[intTable[9]] = (short) intTable[11];
		sinTable[intTable[12]] = (short) intTable[13];
		sinTable[intTable[14]] = (short) intTable[15];
		sinTable[intTable[16]] = (short) intTable[17];
		sinTable[intTable[18]] = (short) intTable[19];
		sinTable[intTable[20]] = (short) intTable[21];
		sinTable[intTable[22]] = (short) intTable[23];
		sinTable[intTable[24]] = (short) intTable[25];
		sinTable[intTable[4]] = (short) intTable[26];
		sinTable[intTable[27]] = (short) intTable[28];
		sinTable[intTable[29]] = (short) intTable[30];
		sinTable[intTable[31]] = (short) intTable[32];
		sinTable[intTable[33]] = (short) intTable[34];
		sinTable[intTable[35]] = (short) intTable[36];
		sinTable[intTable[37]] = (short) intTable[38];
		sinTable[intTable[39]] = (short) intTable[40];
		sinTable[intTable[10]] = (short) intTable[41];
		sinTable[intTable[42]] = (short) intTable[43];
		sinTable[intTable[44]] = (short) intTable[45];
		sinTable[intTable[46]] = (short) intTable[47];
		sinTable[intTable[48]] = (short) intTable[49];
		sinTable[intTable[50]] = (short) intTable[51];
		sinTable[intTable[52]] = (short) intTable[53];
		sinTable[intTable[54]] = (short) intTable[55];
		sinTable[intTable[56]] = (short) intTable[57];
		sinTable[intTable[58]] = (short) intTable[59];
		sinTable[intTable[60]] = (short) intTable[61];
		sinTable[intTable[62]] = (short) intTable[63];
		sinTable[intTable[64]] = (short) intTable[65];
		sinTable[intTable[66]] = (short) intTable[67];
		sinTable[intTable[68]] = (short) intTable[69];
		sinTable[intTable[70]] = (short) intTable[71];
		sinTable[intTable[72]] = (short) intTable[73];
		sinTable[intTable[74]] = (short) intTable[75];
		sinTable[intTable[11]] = (short) intTable[76];
		sinTable[intTable[77]] = (short) intTable[78];
		sinTable[intTable[79]] = (short) intTable[80];
		sinTable[intTable[81]] = (short) intTable[82];
		sinTable[intTable[83]] = (short) intTable[84];
		sinTable[intTable[85]] = (short) intTable[86];
		sinTable[intTable[87]] = (short) intTable[88];
		sinTable[intTable[89]] = (short) intTable[90];
		sinTable[intTable[91]] = (short) intTable[92];
		sinTable[intTable[93]] = (short) intTable[94];
		sinTable[intTable[95]] = (short) intTable[96];
		sinTable[intTable[97]] = (short) intTable[98];
		sinTable[intTable[99]] = (short) intTable[100];
		sinTable[intTable[101]] = (short) intTable[102];
		sinTable[intTable[103]] = (short) intTable[104];
		sinTable[intTable[105]] = (short) intTable[106];
		sinTable[intTable[107]] = (short) intTable[108];
		sinTable[intTable[109]] = (short) intTable[110];
		sinTable[intTable[13]] = (short) intTable[111];
		sinTable[intTable[112]] = (short) intTable[113];
		sinTable[intTable[114]] = (short) intTable[115];
		sinTable[intTable[116]] = (short) intTable[117];
		sinTable[intTable[118]] = (short) intTable[119];
		sinTable[intTable[120]] = (short) intTable[121];
		sinTable[intTable[122]] = (short) intTable[123];
		sinTable[intTable[124]] = (short) intTable[125];
		sinTable[intTable[126]] = (short) intTable[127];
		sinTable[intTable[128]] = (short) intTable[129];
		sinTable[intTable[130]] = (short) intTable[131];
		sinTable[intTable[132]] = (short) intTable[133];
		sinTable[intTable[134]] = (short) intTable[135];
		sinTable[intTable[136]] = (short) intTable[137];
		sinTable[intTable[138]] = (short) intTable[139];
		sinTable[intTable[140]] = (short) intTable[141];
		sinTable[intTable[142]] = (short) intTable[143];
		sinTable[intTable[15]] = (short) intTable[144];
		sinTable[intTable[145]] = (short) intTable[146];
		sinTable[intTable[147]] = (short) intTable[148];
		sinTable[intTable[149]] = (short) intTable[150];
		sinTable[intTable[151]] = (short) intTable[152];
		sinTable[intTable[153]] = (short) intTable[154];
		sinTable[intTable[155]] = (short) intTable[156];
		sinTable[intTable[157]] = (short) intTable[158];
		sinTable[intTable[159]] = (short) intTable[160];
		sinTable[intTable[161]] = (short) intTable[162];
		sinTable[intTable[163]] = (short) intTable[164];
		sinTable[intTable[165]] = (short) intTable[166];
		sinTable[intTable[167]] = (short) intTable[168];
		sinTable[intTable[169]] = (short) intTable[170];
		sinTable[intTable[171]] = (short) intTable[172];
		sinTable[intTable[173]] = (short) intTable[174];
		sinTable[intTable[175]] = (short) intTable[176];
		sinTable[intTable[177]] = (short) intTable[176];
		sinTable[intTable[17]] = (short) intTable[178];
		sinTable[intTable[2]] = (short) intTable[178];
		// Each new Random() gets its own seed, so the sequence differs from run to run.
		random = new Random();
	}
}
