/*
 * Static helpers for the client: reading length-prefixed byte blocks from a stream or a Packet,
 * formatting numbers and durations, drawing random ints, replacing and splitting strings, opening
 * a URL, and raising an alert through BackgroundTasks. Every numeric threshold and character they
 * use comes from intTable. The static initializer builds intTable by first running initStrings,
 * which decodes encodedTable and the messages, and then initIntTable, which unpacks it. That order
 * is required, because initIntTable reads encodedTable.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

public final class GameUtil {

	/**
	 * Numeric constants, read by position throughout the class. Indices must match the layout of
	 * encodedTable.
	 */
	private static int[] intTable;
	/**
	 * Packed source for intTable, four chars per int. It is set by initStrings, so it must be
	 * decoded before initIntTable runs.
	 */
	private static String encodedTable;

	private static String noDataMessage;
	private static String negativeLengthPrefix;
	private static String truncatedDataMessage;
	private static String alertPrefix;

	private static int opaqueGuard;
	
	/**
	 * One generator shared by randomInt and randomRange.
	 */
	private static Random random;

	static {initStrings(); initIntTable(); random = new Random();}

	/**
	 * Protocol: an int length, then that many bytes. Every failure path returns a fresh array of
	 * length intTable[2] instead of throwing, so callers cannot tell a failure from a real block
	 * of that size.
	 */
	public static byte[] readBytes(DataInputStream din) {
		if (opaqueGuard != opaqueGuard) {
			int z = opaqueGuard;
		}
		try {
			// Checking available() first avoids a blocking readInt when the length prefix has not
			// arrived.
			if (din.available() < intTable[1]) {
				System.err.println(noDataMessage);
				return new byte[intTable[2]];
			}
			int length = din.readInt();
			if (length < 0) {
				// Thrown only to reach the catch below, which prints the trace and falls through
				// to the fallback array.
				throw new IOException(negativeLengthPrefix + length);
			}
			// At this point the length prefix has already been consumed, but the body is left
			// unread in the stream.
			if (din.available() < length) {
				System.err.println(truncatedDataMessage);
				return new byte[intTable[2]];
			}
			byte[] data = new byte[length];
			din.readFully(data);
			return data;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new byte[intTable[2]];
	}
	
	/**
	 * Same protocol as the stream version, applied to the packet's input stream from getDataIn.
	 */
	public static byte[] readBytes(Packet packet) {
		if (opaqueGuard != opaqueGuard) {
			int z = opaqueGuard;
		}
		try {
			DataInputStream din = packet.getDataIn();
			if (din.available() < intTable[1]) {
				System.err.println(noDataMessage);
				return new byte[intTable[2]];
			}
			int dataSize = din.readInt();
			if (dataSize < 0) {
				throw new IOException(negativeLengthPrefix+dataSize);
			}
			if (din.available() < dataSize) {
				System.err.println(truncatedDataMessage);
				return new byte[intTable[2]];
			}
			byte[] data = new byte[dataSize];
			din.readFully(data);
			return data;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new byte[intTable[2]];
	}
	
	/**
	 * Body identical to readBytes(Packet).
	 */
	public static byte[] readBytes2(Packet packet) {
		if (opaqueGuard != opaqueGuard) {
			int z = opaqueGuard;
		}
		try {
			DataInputStream din = packet.getDataIn();
			if (din.available() < intTable[1]) {
				System.err.println(noDataMessage);
				return new byte[intTable[2]];
			}
			int dataSize = din.readInt();
			if (dataSize < 0) {
				throw new IOException(negativeLengthPrefix+dataSize);
			}
			if (din.available() < dataSize) {
				System.err.println(truncatedDataMessage);
				return new byte[intTable[2]];
			}
			byte[] data = new byte[dataSize];
			din.readFully(data);
			return data;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new byte[intTable[2]];
	}

	/**
	 * The finally block calls notifyDestroyed whether or not platformRequest succeeds, so the
	 * MIDlet ends even when the request throws.
	 */
	public static void openUrl(String url) {
		if (opaqueGuard != opaqueGuard) {
			int z = opaqueGuard;
		}
		try {
			GameMidlet.instance.platformRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			GameMidlet.instance.notifyDestroyed();
		}
	}
	/**
	 * Passes the text, a title built from alertPrefix and the type, and two unlabeled MenuItems
	 * (codes intTable[7] and intTable[8]) to BackgroundTasks.startThread.
	 */
	public static void showAlert(String string, short type) {
		if (opaqueGuard != opaqueGuard) {
			int z = opaqueGuard;
		}
		BackgroundTasks.startThread(string, alertPrefix+type,
				new MenuItem("", GameState2.sprites(), intTable[7], null),
				new MenuItem("", GameState2.sprites(), intTable[8], null));
	}

	/**
	 * Inserts separator char intTable[6] between groups of intTable[5] digits, counted from the
	 * right. A leading sign char intTable[4] is removed first and put back at the front
	 * afterwards, so it is never grouped. A lone sign returns just the sign.
	 */
	public static String formatNumber(String s) {
		if (opaqueGuard != opaqueGuard) {
			int z = opaqueGuard;
		}
		if (s.equals("")) {
			return "";
		}
		
		StringBuffer buffer = new StringBuffer();
		
		int neg = intTable[2];
		if (s.charAt(intTable[2]) == intTable[4]) {
			neg = intTable[0];
		}
		
		if (neg != 0) {
			s = s.substring(intTable[0]);
		}
		
		int cnt = intTable[2];
		// Walks right to left, inserting at the front so the result stays in order. cnt counts the
		// digits already placed, and a separator goes in before each digit whose count is a
		// positive multiple of the group size.
		for (int i = s.length() - intTable[0]; i >= 0; i--) {
			if (cnt > 0 && cnt % intTable[5] == 0) {
				buffer.insert(intTable[2], (char)intTable[6]);
			}
			buffer.insert(intTable[2], s.charAt(i));
			cnt++;
		}
		
		if (neg != 0) {
			buffer.insert(intTable[2], (char)intTable[4]);
		}
		
		return buffer.toString();
	}

	/**
	 * Seconds are split into minutes and hours by intTable[9], and hours into days by
	 * intTable[10]. The format is chosen by the largest nonzero unit. The day and hour branches
	 * append empty separators, so their two numbers run together.
	 */
	public static String formatTime(int seconds) {
		if (opaqueGuard != opaqueGuard) {
			int z = opaqueGuard;
		}
		
		int totalMinutes = seconds / intTable[9];
		int totalHours = totalMinutes / intTable[9];
		int days = totalHours / intTable[10];
		int minutes = totalMinutes % intTable[9];
		int hours = totalHours % intTable[10];
		
		StringBuffer buffer = new StringBuffer();
		
		if (days > 0) {
			buffer.append(days).append("")
				.append(hours).append("");
		} else if (hours > 0) {
			buffer.append(hours).append("")
				.append(minutes).append("'");
		} else {
			// Only this branch pads with a leading "0", and it does so for each field below
			// intTable[11].
			if (minutes < intTable[11]) {
				buffer.append("0");
			}
			
			buffer.append(minutes).append(":");
			
			if (seconds % intTable[9] < intTable[11]) {
				buffer.append("0");
			
			}
			buffer.append(seconds % intTable[9]);
		}
		
		return buffer.toString();
	}

	public static int randomInt(int max) {
		if (opaqueGuard != opaqueGuard) {
			int z = opaqueGuard;
		}
		// Random.nextInt returns 0 to max-1 and throws IllegalArgumentException when max is not
		// positive.
		return random.nextInt(max);
		
	}

	public static int randomRange(int min, int max) {
		if (opaqueGuard != opaqueGuard) {
			int z = opaqueGuard;
		}
		
		// A reversed or empty range collapses to max instead of throwing.
		if (min >= max) {
			return max;
		}
		
		// The span is widened by intTable[0] before the offset min is added back.
		return random.nextInt(max + intTable[0] - min) + min;
	}
	
	/**
	 * Replaces non-overlapping matches from left to right. The text after each match is searched
	 * again, but inserted replacements are never rescanned.
	 */
	public static String replaceAll(String string, String search, String replace) {
		if (opaqueGuard != opaqueGuard) {
			int z = opaqueGuard;
		}
		
		StringBuffer buff = new StringBuffer();
		int cursor = string.indexOf(search);
		
		// Keep replacing till we can't find the search parameter. 
		while (cursor != intTable[3]) {
			// Keep the substring in front of the search string.
			buff.append(string.substring(intTable[2], cursor)).append(replace);
			
			// Chop of the string.
			string = string.substring(cursor + search.length());
			cursor = string.indexOf(search);
		}
		
		// Append what is left of the original string.
		buff.append(string);
		
		return buff.toString();
	}
	/**
	 * Each match ends one piece, and the remainder is always added last. So n matches give n+1
	 * pieces: a trailing separator yields an empty final piece, and no match yields a one-element
	 * array.
	 */
	public static String[] split(String string, String splitBy) {
		if (opaqueGuard != opaqueGuard) {
			int z = opaqueGuard;
		}
		SyncVector vector = new SyncVector();
		
		int cursor = string.indexOf(splitBy);
		while (cursor >= 0) {
			vector.addElement(string.substring(intTable[2], cursor));
			string = string.substring(cursor + splitBy.length());
			cursor = string.indexOf(splitBy);
		}
		vector.addElement(string);
		
		String[] returnString = new String[vector.size()];
		for (int ii = intTable[2]; ii < vector.size(); ii++) {
			returnString[ii] = (String) vector.elementAt(ii);
		}
		
		return returnString;
	}

	/**
	 * Must run before initIntTable, which reads the encodedTable set here.
	 */
	private static void initStrings() {
		if (opaqueGuard != opaqueGuard) {
			int z = opaqueGuard;
		}
		noDataMessage = decodeBytes(new byte[]{});
negativeLengthPrefix = decodeBytes(new byte[]{});
truncatedDataMessage = decodeBytes(new byte[]{});
alertPrefix = decodeBytes(new byte[]{});
encodedTable = decodeBytes(new byte[]{});
	}

	// Unpacks the numeric constants, four chars per int.
	private static void initIntTable() {
		if (opaqueGuard != opaqueGuard) {
			int z = opaqueGuard;
		}
		String encoded = encodedTable;
		// Chars beyond the last full group of four are ignored. Each char is shifted into one byte
		// lane and ORed, so a char above 0xFF would spill into the next lane.
		int size = encoded.length() / 4;
		intTable = new int[size];

		for (int i = 0; i < size; i++) {
			int p1 = encoded.charAt(i * 4) << 24;
			int p2 = encoded.charAt(i * 4 + 1) << 16;
			int p3 = encoded.charAt(i * 4 + 2) << 8;
			int p4 = encoded.charAt(i * 4 + 3);
			intTable[i] = p1 | p2 | p3 | p4;

		}
	}
	
	/**
	 * The last two bytes hold a big-endian 16-bit checksum. For each data byte i, the byte is
	 * XORed with (i*13)&0xFF and with key byte (i*7+3)&15, then key byte i&15 is subtracted, all
	 * masked to 8 bits.
	 */
	private static String decodeBytes(byte[] encodedBytes) {
		if (opaqueGuard != opaqueGuard) {
			int z = opaqueGuard;
		}
		int dataLength = encodedBytes.length - 2;
		byte[] decoded = new byte[dataLength];

		byte[] keyTable = {};

		for (int i = 0; i < dataLength; i++) {
			int b1 = encodedBytes[i] & 0xFF;
			int b2 = (i * 13) & 0xFF;
			int key1 = (keyTable[(i * 7 + 3) & 15]) & 0xFF;
			int key2 = (keyTable[i & 15]) & 0xFF;
			decoded[i] = (byte) ((b1 ^ b2 ^ key1) - key2 & 0xFF);
		}

		// Calculate 16-bit checksum
		int crc = 0;
		// Checksum is crc*31 plus the byte, modulo 65536. For decoded bytes {1,2}: first 1, then
		// 1*31+2 = 33.
		for (int i = 0; i < dataLength; i++) {
			crc = (crc * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
		}

		// Verify checksum stored in the last two bytes
		int expectedCrc = ((encodedBytes[dataLength] & 0xFF) << 8) | (encodedBytes[dataLength + 1] & 0xFF);
		// A checksum mismatch yields "" rather than an error.
		if (crc != expectedCrc) {
			return "";
		}

		try {
			// An encoding failure also falls through to "".
			return new String(decoded, 0, dataLength, "UTF-8");
		} catch (Exception e) {
		}
		return "";
	}
}
