/**
 * Holds an int array whose size comes from the first unpacked constant. The static block decodes a
 * byte table into a string and then packs that string into ints, four chars per int. Creating an
 * instance relies on both steps having finished first.
 */
public final class ArrayHolder {
	private static int guard;
	private static String constantData;
   private static int[] constants;
   static {
      // Must run before initConstants, which reads the string this sets.
      initStrings();
      initConstants();
	}
	public int[] values = new int[constants[0]];

   private static void initConstants() {
		if(guard != guard){
			int x = guard;
		}

		String str = constantData;
		int i = str.length() / 4;
      constants = new int[i];

         // Four chars make up one int
         for (int j = 0; j < i; j++) {
         // Packs four chars big-endian: chars 0, 0, 1, 2 give 0x00000102, which is 258.
         constants[j] = ((str.charAt((j * 4)) << 24) | (str.charAt((j * 4) + 1) << 16) | (str
               .charAt((j * 4) + 2) << 8) |
            str.charAt((j * 4) + 3));
			}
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
		// The last two bytes hold a 16-bit checksum, high byte first.
		if (j != ((data[i] & 0xFF) << 8 | data[(i + 1)] & 0xFF)) {
			return "";
		}
		try {
			return new String(decoded, 0, i, "UTF-8");
		} catch (Exception ex) {
			return "";
		}
	}
	private static void initStrings() {
		if(guard != guard){
			int x = guard;
		}
		constantData = decode(new byte[] {-46, 113, -85, (byte)-103, 0, 3});
	}
}
