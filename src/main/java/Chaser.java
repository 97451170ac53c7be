/**
 * Moves one chaser per update call in one of two modes chosen by state. In homing mode it steers
 * toward an entity taken from World.entities and removes itself from World.chasers once inside
 * that entity's box. In the other mode each tick adds to dy and keeps dx within limits, until dy
 * reaches a set value and the chaser picks a new state and heading. Every constant the update
 * logic uses is read from numberTable, which the static block fills from a decoded string before
 * any instance can run.
 */
public final class Chaser
{
	private int y;
	private static String numberTableSource;
	private int dx;
	private int frame;
	private int targetX;
	private static int opaqueGuard;
	private static int[] numberTable;
	private int angle;
	private int dy;
	private int state;
	private int targetY;
	private static int[] frameTable;
	private int x;

	static
	{
		// initStrings must run first because initNumberTable parses the string it sets, and
		// frameTable below reads numberTable.
		initStrings();
		initNumberTable();
		int[] frames;
		(frames = new int[numberTable[7]])[numberTable[5]] = numberTable[0];
		frames[numberTable[3]] = numberTable[3];
		frames[numberTable[1]] = numberTable[0];
		frameTable = frames;
	}

	// Starts a chaser at (x, y) with the speed (dx, dy). With a small positive state it first flies
	// up under gravity; with any other state it homes on its entity at once.
	public Chaser(int x, int y, int dx, int dy, int state)
	{
		this.x = x;
		this.y = y;
		this.dx = dx;
		this.dy = dy;
		this.state = state;
	}

	// Packs every four chars of the source string into one int
	private static void initNumberTable()
	{
		if(opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}

		String source = numberTableSource;
		int count;
		count = (source.length() / 4);
		numberTable = new int[count];

		for(int i = 0; i < count; ++i)
		{
			// Chars are not masked to 8 bits, so a char above 255 overlaps its neighbour's shift;
			// a 10-char source yields 2 ints and its last 2 chars are dropped.
			numberTable[i] = source.charAt(i * 4) << 24 | source.charAt(i * 4 + 1) << 16 | source.charAt(i * 4 + 2) << 8 | source.charAt(i * 4 + 3);
		}
	}

	// Decodes an obfuscated string; the last two bytes hold a checksum of the result
	private static String decodeString(byte[] encoded)
	{
		if(opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}

		int length = (encoded.length - 2);
		byte[] decoded = new byte[length];
		byte[] key = new byte[] {};

		int index;
		for(index = 0; index < length; ++index)
		{
			decoded[index] = (byte)((byte)((encoded[index] & 255) ^ (index * 13 & 255) ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255);
		}

		int checksum;
		index = (checksum = 0);

		for(; index < length; ++index)
		{
			// Running hash with multiplier 31 kept to 16 bits: for decoded bytes 1 and 2 it is
			// 1*31+2 = 33, matching trailing bytes 0 and 33.
			checksum = (checksum * 31 + (decoded[index] & 255) & 65535);
		}

		// The two trailing bytes are read high byte first; a mismatch or a failed UTF-8 conversion
		// returns an empty string instead of throwing.
		if(checksum != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255))
		{
			return "";
		}
		else
		{
			try
			{
				return new String(decoded, 0, length, "UTF-8");
			}
			catch(Exception e)
			{
				return "";
			}
		}
	}

	public final void update()
	{
		if (opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}

		// States at or below 0, or at or above numberTable[0], select homing; all others take the
		// second branch.
		if (state <= 0 || state >= numberTable[0])
		{
			// home in on the target entity and vanish once inside its bounds
			Entity target = (Entity) World.entities.elementAt(numberTable[5]);
			targetX = target.posX;
			targetY = (target.posY - target.boundsY);
			x += dx;
			y += dy;
			angle += numberTable[3];
			// The direction comes from the already advanced position, and angle, raised every
			// tick, is the second argument, so the value passed to TrigUtil keeps growing while
			// homing.
			dx = TrigUtil.scaleCos(TrigUtil.atan2(targetX - x, targetY - y), angle);
			dy = TrigUtil.scaleSin(TrigUtil.atan2(targetX - x, targetY - y), angle);
			frame += numberTable[3];
			// Equality test: frame wraps to numberTable[5] only when it lands exactly on the first
			// frameTable entry.
			if (frame == frameTable[numberTable[5]])
			{
				frame = numberTable[5];
			}

			// Strict bounds: with targetX 100 and halfWidth 10, x must be 91 to 109, and y
			// likewise within boundsY of targetY.
			if (x < targetX + target.halfWidth && x > targetX - target.halfWidth && y < targetY + target.boundsY && y > targetY - target.boundsY)
			{
				World.chasers.removeElement(this);
			}
		}

		else
		{
			x += dx;
			y += dy;
			dy += numberTable[1];

			// dx is raised when below numberTable[2] and lowered when above numberTable[1], one
			// numberTable[3] step per tick.
			if (dx < numberTable[2])
			{
				dx += numberTable[3];
			}

			if (dx > numberTable[1])
			{
				dx -= numberTable[3];
			}

			// The state change fires only on a tick where dy equals numberTable[4] exactly.
			if (dy == numberTable[4])
			{
				if (state == numberTable[1])
				{
					state = numberTable[5];
				}

				else
				{
					state = numberTable[0];
				}

				angle = numberTable[6];
				// targetX and targetY still hold what the homing branch last stored, which is 0 on
				// a chaser that has never homed.
				dx = TrigUtil.scaleCos(TrigUtil.atan2(targetX - x, targetY - y), angle);
				dy = TrigUtil.scaleSin(TrigUtil.atan2(targetX - x, targetY - y), angle);
			}
		}
	}

	private static void initStrings()
	{
		if(opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}

		byte[] encoded = new byte[38];
		encoded[0] = 84;
		encoded[1] = -76;
		encoded[2] = -45;
		encoded[3] = -107;
		encoded[4] = 31;
		encoded[5] = 24;
		encoded[6] = -24;
		encoded[7] = 98;
		encoded[9] = -1;
		encoded[10] = 6;
		encoded[11] = 23;
		encoded[12] = 94;
		encoded[13] = -2;
		encoded[14] = 26;
		encoded[15] = 26;
		encoded[16] = -124;
		encoded[17] = 100;
		encoded[18] = 35;
		encoded[19] = 70;
		encoded[20] = 47;
		encoded[21] = 72;
		encoded[22] = -72;
		encoded[23] = 46;
		encoded[24] = -99;
		encoded[25] = -114;
		encoded[26] = -23;
		encoded[27] = 24;
		encoded[28] = 99;
		encoded[29] = 111;
		encoded[30] = 111;
		encoded[31] = -97;
		encoded[32] = -12;
		encoded[33] = 20;
		encoded[34] = 115;
		encoded[35] = 116;
		encoded[36] = 42;
		encoded[37] = -118;
		numberTableSource = decodeString(encoded);
	}
}
