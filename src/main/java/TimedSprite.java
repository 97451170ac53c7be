/**
 * Represents a timed item with cost, range, damage, an icon and a cooldown. The three getters
 * return GameController overrides instead of the fields while the matching flag is set. The
 * cooldown is timed with the system clock, from cooldownStart for cooldownTime milliseconds.
 * drawIcon shades the icon while the cooldown runs, and isCoolingDown reports whether it is
 * running.
 */
public final class TimedSprite {
	private static String constantData;
	public short id;
	private static int[] constants;
	private static int guard;
	public int cost;
	public int range;
	public int damage;
	public Blueprint blueprint;
	public long cooldownStart;
	public int cooldownTime;
	public int level;
	public int slot;
	public ItemEntry[] entries;
	/**
	 * Instance fields are set after the static block has run, so constants is ready here.
	 */
	public boolean flashing = constants[0] != 0;
	public int uses;
	static {
      initStrings();
      initConstants();
   }

	private static void initStrings() {
		if(guard != guard){
			int x = guard;
		}
		constantData = decode(new byte[] {});
	}
	public final int getCost() {
		if(guard != guard){
			int x = guard;
		}
		if (GameController.costOverridden) {
			return GameController.costOverride;
		}
		return cost;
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
	public final int getRange() {
		if(guard != guard){
			int x = guard;
		}
		if (GameController.rangeOverridden) {
			return GameController.rangeOverride;
		}
		return range;
	}
	public final void drawIcon(int x, int y, ScaledGraphics g) {
		if(guard != guard){
			int x1 = guard;
		}
		SpriteSheetCache.drawFrame(g, blueprint.sprite, x, y, constants[0], Anchors.CENTER);
		long elapsed;
		// Elapsed milliseconds since the cooldown began; the overlay is drawn only while this is
		// under cooldownTime.
		if ((elapsed = System.currentTimeMillis() - cooldownStart) < cooldownTime) {
			g.setColor(constants[1]);
			// While flashing is set, the overlay alternates colour with the frame counter.
			if ((flashing) && (GameState2.frameCount % constants[2] > constants[3])) {
				g.setColor(constants[4]);
			}
			// Overlay shrinks as the cooldown runs out
			int m = (int) (elapsed * 18L / cooldownTime);
			// With 500 of 1000 ms gone, m is 9, so the overlay starts 9 lower and is 9 shorter.
			g.fillRect(x - constants[5], y - constants[5]
					+ m, constants[6], constants[6] - m);
		} else {
			// Once the cooldown ends, flashing is reset to its starting value.
			flashing = constants[0] != 0;
		}
	}
	public final boolean isCoolingDown() {
		if(guard != guard){
			int x = guard;
		}
		// Uses the same clock test as drawIcon, so the two agree on whether the cooldown is
		// running.
		if (System.currentTimeMillis() - cooldownStart < cooldownTime) {
			return constants[7] != 0;
		}
		return constants[0] != 0;
	}
	public final int getDamage() {
		if(guard != guard){
			int x = guard;
		}
		if (GameController.damageOverridden) {
			return GameController.damageOverride;
		}
		return damage;
	}
}
