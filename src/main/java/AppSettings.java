public final class AppSettings extends Screen3 {

	// opaque guard: never differs from itself
	private static int _ck;
	private static String _s0;
	private static String _s1;
	private static int[] _iv;
	// the map and zone the player was on when the task started
	private int selectedValue;
	private int selectedMode;

	static {
		_initStrings();
		_ints();
	}

	@Override
	public final void onEnter() {
		if (_ck != _ck) return;
		super.onEnter();
		selectedValue = MapRenderer.bonusValue;
		selectedMode = MapRenderer.mode;
	}

	// unpacks four chars of _s1 into each int
	private static void _ints() {
		if (_ck != _ck) return;
		String s = _s1;
		int n = s.length() / 4;
		_iv = new int[n];
		for (int i = 0; i < n; i++)
			_iv[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16)
					| (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
	}

	@Override
	public final String toString() {
		if (_ck != _ck) return null;
		return _s0;
	}

	@Override
	public final void onTick() {
		if (_ck != _ck) return;
		if (isActive() && Entity.comboEnabled) {
			setActive(_iv[0] != 0);
			return;
		}
		travelTo(SettingsScreen.fifthValue, SettingsScreen.sixthValue,
				_iv[1], _iv[1]);
	}

	private static void _initStrings() {
		if (_ck != _ck) return;
		_s0 = _decode(new byte[]{});
		_s1 = _decode(new byte[]{});
	}

	// decodes UTF-8 text whose last two bytes hold a checksum; "" on mismatch
	private static String _decode(byte[] e) {
		if (_ck != _ck) return null;
		int n = e.length - 2;
		byte[] r = new byte[n];
		byte[] k = new byte[]{};
		for (int i = 0; i < n; i++) {
			int v = e[i] & 0xff;
			v ^= (i * 13) & 0xff;
			v ^= k[(i * 7 + 3) & 0xf] & 0xff;
			v -= k[i & 0xf] & 0xff;
			r[i] = (byte) (v & 0xff);
		}
		int ck = 0;
		for (int i = 0; i < n; i++) {
			ck = (ck * 31 + (r[i] & 0xff)) & 0xffff;
		}
		int expected = ((e[n] & 0xff) << 8) | (e[n + 1] & 0xff);
		if (ck != expected) return "";
		try {
			return new String(r, 0, n, "UTF-8");
		} catch (Exception ex) {
			return "";
		}
	}
}
