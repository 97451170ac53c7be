/**
 * Drives an automatic cycle each tick. onEnter fills any unset target spot from defaults in
 * constants and records the target. onTick first checks a percentage taken from the player
 * entity's expiresAt or lastTick and ends the task when it falls outside the allowed range.
 * Otherwise, while fatigue is low and not waiting, it travels to the target map, walks to the spot
 * and attacks nearby living entities. When fatigue is higher, it goes to a rest zone and pings
 * there. Strings and integer constants are built once in the static initializer, and pendingTask
 * may name the screen that follows.
 */
public final class AutoMoveTask extends Screen3
{
	/**
	 * Throttles the rest-zone log message to once every 30000 ms.
	 */
	private long lastSyncTime = 0L;
	/**
	 * Static, so every instance shares it; it limits attack sends to one burst per 300 ms.
	 */
	private static long lastAttackTime;
	private boolean waiting = (constants[0] != 0);
	/**
	 * When set as the task ends, it becomes the current screen instead of a pop, and is cleared so
	 * it is used once.
	 */
	public static Screen3 pendingTask;
	// the spot's map, the zone to rest in and the map's name
	private int targetState;
	private int targetColor;
	private String targetLabel;

	public final void onEnter()
	{
		super.reset();
		// If any one of the three equals the unset marker constants[1], all three are replaced
		// together, so a half-set target never mixes with defaults.
		if(GameController.stateFlag == constants[1] || GameController.cursorY == constants[1] || GameController.cursorX == constants[1])
		{
			GameController.stateFlag = (short)constants[2];
			GameController.cursorY = constants[3];
			GameController.cursorX = constants[4];
		}
		targetState = GameController.stateFlag;
		targetColor = GameController.colorIndex;
		targetLabel = MapRenderer.getLabel(GameController.stateFlag);
	}

	@Override
	protected final void onTick()
	{
	    // Integer percent, e.g. expiresAt 30 against a table value of 200 gives 15, while 32 gives
	    // 16.
	    long percent = ((Entity.getInstance().expiresAt > 0L ? Entity.getInstance().expiresAt : Entity.getInstance().lastTick) * 100L) / World.BattleController[Entity.getInstance().level];
		// With expiresAt positive the task continues only up to 15, so 15 stays and 16 ends it;
		// with expiresAt at or below zero the abs test nearly always holds.
		if(!((Entity.getInstance().expiresAt > 0L && Math.abs(percent) <= 15L) || (Entity.getInstance().expiresAt <= 0L && Math.abs(percent) >= 0L)))
		{
			PacketSender.getInstance().sendByteH(constants[0]);
			World.showNotice(actionKey);
			if(pendingTask != null)
			{
				MonitorGate.notifyAllFlags();
				GameController.currentScreen = pendingTask;
				pendingTask = null;
				return;
			}
			GameController.popScreen();
			return;
		}
		if(Entity.getInstance().fatigue <= constants[5] && !waiting)
		{
			if(isBlocked())
			{
				unblock(constants[6] != 0);
				// Waits 1500 ms after unblocking before the next attempt.
				delay(1500L);
				return;
			}
			if(MapRenderer.bonusValue == GameController.stateFlag && MapRenderer.mode == GameController.pageIndex)
			{
				if(Entity.getInstance().posX == GameController.cursorY && Entity.getInstance().posY == GameController.cursorX)
				{
					if(System.currentTimeMillis() - lastAttackTime >= 300L)
					{
						// The group grows across the loop, so each send carries every target
						// gathered so far.
						SyncVector atkGroup = new SyncVector();
						int i = constants[0];
						for(; i < World.entities.size(); i++)
						{
							Entity t = (Entity)World.entities.elementAt(i);
							// Range is a square of half-width constants[7]; because the size test
							// is ">", the group can reach frameWidth + 1 entries.
							if(t.currentHealth <= 0 || Math.abs(Entity.getInstance().posX - t.posX) > constants[7] || Math.abs(Entity.getInstance().posY - t.posY) > constants[7] || atkGroup.size() > selectedSkill.frameWidth)
								continue;
							atkGroup.addElement(t);
							// The filter above already holds here, so a selection is sent after
							// every addition.
							if(t.currentHealth > 0 && Math.abs(Entity.getInstance().posX - t.posX) <= constants[7] && Math.abs(Entity.getInstance().posY - t.posY) <= constants[7])
							{
								PacketSender.getInstance().sendSelection(new SyncVector(), atkGroup, constants[8]);
								lastAttackTime = System.currentTimeMillis();
							}
						}
					}
					delay(100L);
					return;
				}
				PacketSender.getInstance().sendByteH(constants[9]);
				// With no spot set, the current position is adopted, so the next tick finds the
				// entity already there.
				if(GameController.cursorY != constants[1] && GameController.cursorX != constants[1])
					Entity.moveTo(GameController.cursorY, GameController.cursorX);
				else
				{
					GameController.cursorY = Entity.getInstance().posX;
					GameController.cursorX = Entity.getInstance().posY;
				}
				delay(500L);
				return;
			}
			travelTo(GameController.stateFlag, GameController.pageIndex, constants[1], constants[1]);
			return;
		}
		// Recomputed each time the combat branch is skipped: above constants[10] it takes bit 0 of
		// constants[6], otherwise bit 0 of constants[0].
		waiting = (Entity.getInstance().fatigue > constants[10]) ? (constants[6] & 0x1) != 0 : (constants[0] & 0x1) != 0;
		if(isBlocked())
		{
			unblock(constants[6] != 0);
			return;
		}
		// The rest zone is matched against colorIndex, whereas combat uses pageIndex.
		if(MapRenderer.bonusValue == GameController.stateFlag && MapRenderer.mode == GameController.colorIndex)
		{
			if(Entity.getInstance().posX == GameController.cursorY && Entity.getInstance().posY == GameController.cursorX)
			{
				GameController.instance.periodicPing();
				if(System.currentTimeMillis() - lastSyncTime >= 30000L)
				{
					GameController.logMessage(notifyKey);
					lastSyncTime = System.currentTimeMillis();
				}
				return;
			}
			PacketSender.getInstance().sendByteH(constants[9]);
			if(GameController.cursorY != constants[1] && GameController.cursorX != constants[1])
				Entity.moveTo(GameController.cursorY, GameController.cursorX);
			else
			{
				GameController.cursorY = Entity.getInstance().posX;
				GameController.cursorX = Entity.getInstance().posY;
			}
			delay(500L);
			return;
		}
		travelTo(GameController.stateFlag, GameController.colorIndex, constants[1], constants[1]);
	}

	private static String actionKey;
	private static String notifyKey;
	private static String description;

	@Override
	public final String toString()
	{
		return description;
	}

	private static int[] constants;

	static
	{
		// initStrings must run first, because initConstants reads keyData.
		initStrings();
		initConstants();
		lastAttackTime = 0L;
	}

	private static String keyData;

	private static void initStrings()
	{
		actionKey = decodeString(new byte[] {});
		notifyKey = decodeString(new byte[] {});
		description = decodeString(new byte[] {});
		keyData = decodeString(new byte[] {});
	}

	/**
	 * The last two bytes hold a big-endian checksum. Each data byte is XORed with (idx*13)&0xFF
	 * and with one key byte, then has another key byte subtracted; the key is indexed by its low
	 * four bits.
	 */
	private static String decodeString(byte[] encoded)
	{
        int i = encoded.length - 2;
        byte[] data = new byte[i];
		byte[] keyBytes = {};
        for(int idx = 0; idx < i; idx++)
		{
            int b = (encoded[idx] & 0xFF);
            int mask = (idx * 13) & 0xFF;
            b ^= mask;
            b ^= (keyBytes[(idx * 7 + 3) & 0x0F] & 0xFF);
            b -= (keyBytes[idx & 0x0F] & 0xFF);
            data[idx] = (byte)(b & 0xFF);
        }
		int checksum = 0;
		for(int j = 0; j < i; j++)
            checksum = (checksum * 31 + (data[j] & 0xFF)) & 0xFFFF;
        int chk = ((encoded[i] & 0xFF) << 8) | (encoded[i + 1] & 0xFF);
        // A checksum mismatch or a failed UTF-8 decode both yield an empty string.
        if(checksum != chk)
            return "";
		try
		{
            return new String(data, 0, i, "UTF-8");
		} catch(Exception e)
		{
            return "";
		}
	}

	// Each constant is packed into four consecutive characters of keyData
	private static void initConstants()
	{
		String raw = keyData;
		// Trailing characters beyond a multiple of four are ignored.
		int count = raw.length() / 4;
		constants = new int[count];
		for(int idx = 0; idx < count; idx++)
        {
            // E.g. chars 0, 0, 1, 44 give 256 + 44 = 300.
            constants[idx] = ((int)raw.charAt(idx * 4) << 24)
                              | ((int)raw.charAt(idx * 4 + 1) << 16)
                              | ((int)raw.charAt(idx * 4 + 2) << 8)
                              | ((int)raw.charAt(idx * 4 + 3));
        }
	}
}
