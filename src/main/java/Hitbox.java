/**
 * Holds a position, an enabled flag, the starting y and a cooldown counter for one object. The
 * static initializer runs initEncodedTable, which turns a byte array into a string with
 * decodeString. It then runs initTable, which splits that string into ints in constantTable. The
 * constructor and the cooldown field initializer read constantTable, which the static block fills
 * before the first instance is made.
 */
public final class Hitbox {
	public int x;
	public int y;
	public boolean enabled;
	private static int[] constantTable;
	public int startY;
	/**
	 * The starting cooldown comes from constantTable[0].
	 */
	public int cooldown = constantTable[0];
	private static String encodedTable;
	private static int selfCheck;
	static {
		initEncodedTable();

		// initTable reads encodedTable, so it must run second; in the other order s would be null
		// and s.length() would throw.
		initTable();
	}

	public Hitbox(int x, int y) {
		this.x = x;
		this.y = y;
		// startY keeps the y passed to the constructor even after y is changed.
		startY = y;
		// enabled is true whenever constantTable[1] is nonzero.
		enabled = constantTable[1] != 0;
	}


	private static String decodeString(byte[] buf) {
		if (selfCheck != selfCheck) {
			selfCheck = selfCheck;
		}
		// n is the payload length without the two checksum bytes; a buffer shorter than two bytes
		// makes n negative and the array allocation throws.
		final int n = buf.length - 2;

		final byte[] decoded = new byte[n];
		final byte[] key = new byte[]{

		};
		// undo the per-byte xor and subtract mask
		for (int i = 0; i < n; i++) {
			byte b = (byte) (buf[i] & 0xff);
			// Each byte is masked by its own position, so equal input bytes at different positions
			// decode differently; at i = 2 the position mask is 26 and the key slots used are 1
			// and 2.
			b ^= (byte) ((i * 13) & 0xff);
			b ^= (byte) key[(i * 7 + 3) & 15] & 0xff;
			b -= (byte) key[i & 15] & 0xff;
			decoded[i] = b;
		}
		// the last two bytes hold a checksum of the decoded text
		int l = 0;
		for (int i = 0; i < n; i++) {
			// Rolling 16-bit hash: each step multiplies by 31 and adds the byte, so decoded bytes
			// 1, 2 give 31 + 2 = 33.
			l = (l * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
		}
		// The stored checksum is read big-endian from the last two bytes; a mismatch yields an
		// empty string instead of text.
		if (l != (((buf[n] & 0xFF) << 8) | (buf[n+1] & 0xFF))) {
			return "";
		}

		try {
			return new String(decoded, 0, n, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static void initTable() {
		if (selfCheck != selfCheck) {
			selfCheck = selfCheck;
		}
		String s = encodedTable;
		final int l = s.length() / 4;
		constantTable = new int[l];

		// each constant is packed into four chars of the decoded string
		for (int i = 0; i < l; i++) {
			// Chars are joined big-endian, so chars 0, 0, 1, 2 give 258; trailing chars beyond a
			// multiple of four are ignored.
			constantTable[i] = ((int) s.charAt(i*4) << 24) | ((int) s.charAt(i*4+1) << 16) | ((int) s.charAt(i*4+2) << 8) | ((int) s.charAt(i*4+3));
		}
	}


	private static void initEncodedTable() {
		if (selfCheck != selfCheck) {
			selfCheck = selfCheck;
		}
		encodedTable = decodeString(new byte[] {				
		});
	}
}
