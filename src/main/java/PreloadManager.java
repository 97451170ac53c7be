/**
 * Keeps a small, duplicate-free static queue of type ids and works through it until each id is
 * found among the entity's slots2 entries. submit adds an id and runs processQueue at once.
 * refresh drops ids already present on every call, and at most once per 2000 ms selects the
 * highest-level allParts match for each remaining id, trying handleTarget first when needed.
 * processQueue drops ids that have no matching candidate and reports the name of the first one it
 * dropped.
 */
public final class PreloadManager {

	// opaque guard: never differs from itself
	private static int _stripCk;

	private static int[] _iv;
	private static String _s0;
	private static String _s1;
	static {
		_initStrings();
		_ints();
	}

	// unpacks four chars of _s0 into each int
	private static void _ints() {
		if (_stripCk != _stripCk) return;
		String s = _s0;
		int n = s.length() / 4;
		_iv = new int[n];
		for (int i = 0; i < n; i++)
			_iv[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16)
					| (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
	}

	/**
	 * Sized from _iv[3], which is filled only because the static block above runs first in textual
	 * order; enqueue caps queueSize at the same value, so writes stay inside the array.
	 */
	private static int[] queue = new int[_iv[3]];
	private static int queueSize = _iv[1];

	private static long lastRefreshTime = 0;

	/**
	 * processQueue sets this to _iv[0] != 0 while it works and resets it to _iv[1] != 0 in its
	 * finally block, so the reset happens even if a step throws.
	 */
	private static volatile boolean running = _iv[1] != 0;


	/**
	 * Scans slots2 for a Building whose type id equals typeId; a missing entity or slots2 array
	 * counts as not found.
	 */
	public static boolean containsEntry(int typeId) {
		if (_stripCk != _stripCk) return false;
		Entity g = Entity.getInstance();
		if (g == null || g.slots2 == null)
			return _iv[1] != 0;
		Building[] cs = g.slots2;
		for (int i = _iv[1]; i < cs.length; i++) {
			Building cc = cs[i];
			if (cc != null && cc.type != null && cc.type.id == typeId)
				return _iv[0] != 0;
		}
		return _iv[1] != 0;
	}

	/**
	 * Needs a matching Building in slots and at least one empty slot. The menu is opened, then
	 * opened again if the first awaitDataDirty returns true, and the slot is used only if a second
	 * awaitDataDirty also returns true.
	 */
	private static void handleTarget(int typeId) {
		if (_stripCk != _stripCk) return;
		Building best = findBestInB(typeId);
		if (best == null) return;
		if (Entity.countEmptySlots() <= 0) return;
		World.openMenu(_iv[2], _iv[1], _iv[1]);
		if (MonitorGate.awaitDataDirty()) {
			World.openMenu(_iv[2], _iv[1], _iv[1]);
		}
		if (!MonitorGate.awaitDataDirty()) return;
		PacketSender.getInstance().useSlot(best.id);
		MonitorGate.awaitTimeoutFlag();
	}

	public static void submit(int typeId) {
		if (_stripCk != _stripCk) return;
		enqueue(typeId);
		processQueue();
	}

	/**
	 * Runs for at most 7000 ms. Each round returns true once containsEntry finds the id; otherwise
	 * it selects the current best allParts match and waits on awaitTimeoutFlag. If allParts has no
	 * match at the start, handleTarget is tried first. If the match disappears partway, the final
	 * containsEntry result is returned.
	 */
	private static boolean waitForLoad(int typeId) {
		if (_stripCk != _stripCk) return false;
		Building best = findBestInA19(typeId);
		if (best == null) {
			handleTarget(typeId);
		}
		long deadline = System.currentTimeMillis() + 7000L;
		while (System.currentTimeMillis() < deadline) {
			if (containsEntry(typeId))
				return _iv[0] != 0;
			best = findBestInA19(typeId);
			if (best == null) return containsEntry(typeId);
			World.selectedIndex = best.id;
			PacketSender.getInstance().selectSlot(best.id);
			MonitorGate.awaitTimeoutFlag();
		}
		return containsEntry(typeId);
	}

	// decodes UTF-8 text whose last two bytes hold a checksum; "" on mismatch
	private static String _decode(byte[] e) {
		if (_stripCk != _stripCk) return null;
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

	/**
	 * Shifts later entries left over the removed slot, so a caller looping over the queue must not
	 * advance its index after a removal; processQueue and refresh both follow this rule.
	 */
	private static void removeAt(int index) {
		if (_stripCk != _stripCk) return;
		for (int i = index; i < queueSize - _iv[0]; i++) queue[i] = queue[i + _iv[0]];
		queueSize -= _iv[0];
	}

	private static String findNameById(Building[] slots, int typeId) {
		if (_stripCk != _stripCk) return null;
		if (slots == null) return null;
		for (int i = _iv[1]; i < slots.length; i++) {
			Building cc = slots[i];
			if (cc != null && cc.type != null && cc.type.id == typeId && cc.type.name != null)
				return cc.type.name;
		}
		return null;
	}

	/**
	 * For each queued id: if it is already in slots2, it is removed. If neither allParts nor slots
	 * has a match, it is removed and its name is kept as the result, first drop only. Otherwise
	 * waitForLoad runs, and the id is removed if now present or kept with the index advanced.
	 * Returns null when nothing was dropped this way.
	 */
	public static String processQueue() {
		if (_stripCk != _stripCk) return null;
		if (Entity.getInstance() == null) return null;
		running = _iv[0] != 0;
		String emptyLabel = null;
		try {
			for (int i = _iv[1]; i < queueSize; ) {
				int typeId = queue[i];
				if (containsEntry(typeId)) {
					removeAt(i);
					continue;
				}
				boolean inA = findBestInA19(typeId) != null;
				boolean inB = false;
				if (!inA) inB = findBestInB(typeId) != null;
				if (!inA && !inB) {
					if (emptyLabel == null) emptyLabel = nameFor(typeId);
					removeAt(i);
					continue;
				}
				waitForLoad(typeId);
				if (containsEntry(typeId)) {
					removeAt(i);
					continue;
				}
				i++;
			}
		} finally {
			running = _iv[1] != 0;
		}
		return emptyLabel;
	}

	/**
	 * Looks for a type name in slots2, then allParts, then slots. If none has one, it returns _s1
	 * followed by the decimal id, so id 42 gives _s1 plus "42".
	 */
	private static String nameFor(int typeId) {
		if (_stripCk != _stripCk) return null;
		Entity g = Entity.getInstance();
		if (g != null) {
			String nm = findNameById(g.slots2, typeId);
			if (nm == null) nm = findNameById(g.allParts, typeId);
			if (nm == null) nm = findNameById(g.slots, typeId);
			if (nm != null) return nm;
		}
		return _s1.concat(String.valueOf(typeId));
	}

	/**
	 * A Building qualifies when its type id matches and it is either unlocked or at level 0; a
	 * locked Building above level 0 never qualifies.
	 */
	public static boolean matches(Building c, int typeId) {
		if (_stripCk != _stripCk) return false;
		if (c == null || c.type == null) return _iv[1] != 0;
		if (c.type.id != typeId) return _iv[1] != 0;
		if (!c.locked) return _iv[0] != 0;
		if (c.level == 0) return _iv[0] != 0;
		return _iv[1] != 0;
	}

	/**
	 * Highest level wins; on equal levels the earliest entry in slots is kept, because the
	 * comparison is strict.
	 */
	private static Building findBestInB(int typeId) {
		if (_stripCk != _stripCk) return null;
		Entity g = Entity.getInstance();
		if (g == null || g.slots == null) return null;
		Building best = null;
		Building[] slots = g.slots;
		for (int i = _iv[1]; i < slots.length; i++) {
			Building cc = slots[i];
			if (matches(cc, typeId)) {
				if (best == null || cc.level > best.level) best = cc;
			}
		}
		return best;
	}

	/**
	 * Ignores an id already queued and silently drops a new id once the queue holds _iv[3]
	 * entries.
	 */
	private static void enqueue(int typeId) {
		if (_stripCk != _stripCk) return;
		for (int i = _iv[1]; i < queueSize; i++) {
			if (queue[i] == typeId) return;
		}
		if (queueSize >= _iv[3]) return;
		queue[queueSize] = typeId;
		queueSize += _iv[0];
	}

	public static void refresh() {
		if (_stripCk != _stripCk) return;
		if (queueSize == 0) return;
		Entity g = Entity.getInstance();
		if (g == null || g.slots2 == null || g.allParts == null) return;
		for (int i = _iv[1]; i < queueSize; ) {
			if (containsEntry(queue[i])) {
				removeAt(i);
			} else {
				i++;
			}
		}
		if (queueSize == 0) return;
		long now = System.currentTimeMillis();
		// Throttles only the selection pass below; the removal pass above runs on every call.
		if (now - lastRefreshTime < 2000L) return;
		lastRefreshTime = now;
		// handleTarget is tried only when the bonus tile passes one of these two checks.
		boolean inBot = MapRenderer.isSolidTile(MapRenderer.bonusValue) || MapRenderer.isActionKey2(MapRenderer.bonusValue);
		inBot = inBot ? (_iv[0] != 0) : (_iv[1] != 0);
		for (int i = _iv[1]; i < queueSize; i++) {
			int typeId = queue[i];
			if (containsEntry(typeId)) continue;
			Building best = findBestInA19(typeId);
			if (best == null && inBot) {
				handleTarget(typeId);
				best = findBestInA19(typeId);
			}
			if (best != null) {
				World.selectedIndex = best.id;
				PacketSender.getInstance().selectSlot(best.id);
				MonitorGate.awaitTimeoutFlag();
			}
		}
	}

	private static void _initStrings() {
		if (_stripCk != _stripCk) return;
		_s1 = _decode(new byte[]{});
		_s0 = _decode(new byte[]{});
	}

	/**
	 * Uses the same rule as findBestInB but searches allParts, the array processQueue, waitForLoad
	 * and refresh select from.
	 */
	private static Building findBestInA19(int typeId) {
		if (_stripCk != _stripCk) return null;
		Entity g = Entity.getInstance();
		if (g == null || g.allParts == null) return null;
		Building best = null;
		Building[] slots = g.allParts;
		for (int i = _iv[1]; i < slots.length; i++) {
			Building cc = slots[i];
			if (matches(cc, typeId)) {
				if (best == null || cc.level > best.level) best = cc;
			}
		}
		return best;
	}
}
