/**
 * Moves a marker toward whatever its host Entity is following and draws it facing that point.
 * update() takes the aim point from the host's attachedTag, or else its target. It eases x and y
 * toward that point with fixed-point remainders, and calls reset() when there is nothing to
 * follow, the cooldown reaches zero, or the marker lands inside the followed object's box. draw()
 * turns the direction to the aim point into a frame number and passes the matching sheet entry and
 * size to SpriteSheetCache. Every number comes from constants, built at class load by initBytes
 * then initConstants, and the three lookup tables are filled from those constants.
 */
public final class Sprite {
	private int velocityX;
	private int velocityY;
	public int x;
	private int remainderX;
	private int targetY;
	private int targetX;
	private ArrayHolder sheet = null;
	private static int selfCheck;
	private static byte[] frameIndices;
	private static int[] frameSizes;
	private static int[] thresholds;

	private static String encodedConstants;
	private static int[] constants;
	private int remainderY;
	public int y;
	/**
	 * Counted down in update(); reaching exactly zero forces a reset.
	 */
	public int cooldown = constants[0];

	private Entity host;

	static {
		// initBytes sets encodedConstants, initConstants parses it, and the table code below
		// indexes constants, so the order cannot change.
		initBytes();

		initConstants();

		// frameIndices maps a frame number to a slot in sheet.values; its length and every entry
		// come from constants.
		byte[] indices = new byte[constants[11]];
		indices[constants[0]] = (byte) constants[0];
		indices[constants[9]] = (byte) constants[9];

		indices[constants[5]] = (byte) constants[5];
		indices[constants[3]] = (byte) constants[9];

		indices[constants[1]] = (byte) constants[0];
		indices[constants[6]] = (byte) constants[9];

		indices[constants[12]] = (byte) constants[5];
		indices[constants[13]] = (byte) constants[9];

		indices[constants[14]] = (byte) constants[0];
		indices[constants[15]] = (byte) constants[9];

		indices[constants[16]] = (byte) constants[5];
		indices[constants[17]] = (byte) constants[9];

		indices[constants[18]] = (byte) constants[0];
		indices[constants[19]] = (byte) constants[9];

		indices[constants[20]] = (byte) constants[5];
		indices[constants[8]] = (byte) constants[9];

		indices[constants[10]] = (byte) constants[0];
		indices[constants[21]] = (byte) constants[9];

		indices[constants[22]] = (byte) constants[5];
		indices[constants[23]] = (byte) constants[9];

		indices[constants[24]] = (byte) constants[0];
		indices[constants[25]] = (byte) constants[9];

		indices[constants[26]] = (byte) constants[5];
		indices[constants[27]] = (byte) constants[9];

		indices[constants[28]] = (byte) constants[0];
		frameIndices = indices;

		// draw() treats thresholds[i] to thresholds[i + constants[9]] as the angle range of frame
		// i.
		int[] bounds = new int[constants[22]];
		bounds[constants[0]] = constants[0];
		bounds[constants[9]] = constants[8];

		bounds[constants[5]] = constants[29];
		bounds[constants[3]] = constants[30];

		bounds[constants[1]] = constants[31];
		bounds[constants[6]] = constants[32];

		bounds[constants[12]] = constants[33];
		bounds[constants[13]] = constants[34];

		bounds[constants[14]] = constants[35];
		bounds[constants[15]] = constants[36];

		bounds[constants[16]] = constants[37];
		bounds[constants[17]] = constants[38];

		bounds[constants[18]] = constants[39];
		bounds[constants[19]] = constants[40];

		bounds[constants[20]] = constants[41];
		bounds[constants[8]] = constants[42];

		bounds[constants[10]] = constants[43];
		bounds[constants[21]] = constants[44];
		thresholds = bounds;

		// frameSizes gives the size argument drawFrame gets per frame; its length, constants[10],
		// is also the cap draw() applies to a matched frame.
		int[] sizes = new int[constants[10]];
		sizes[constants[0]] = constants[0];
		sizes[constants[9]] = constants[0];

		sizes[constants[5]] = constants[0];
		sizes[constants[3]] = constants[13];

		sizes[constants[1]] = constants[12];
		sizes[constants[6]] = constants[12];

		sizes[constants[12]] = constants[12];
		sizes[constants[13]] = constants[5];

		sizes[constants[14]] = constants[5];
		sizes[constants[15]] = constants[3];

		sizes[constants[16]] = constants[3];
		sizes[constants[17]] = constants[1];

		sizes[constants[18]] = constants[6];
		sizes[constants[19]] = constants[6];

		sizes[constants[20]] = constants[6];
		sizes[constants[8]] = constants[9];
		frameSizes = sizes;
	}

	public Sprite(Entity host, ArrayHolder sheet) {
		this.sheet = null;
		this.host = host;
		this.sheet = sheet;
	}

	public final void draw(ScaledGraphics writer) {
		if (selfCheck != selfCheck) {
			selfCheck = selfCheck;
		}

		// The y difference is negated, so a target above the marker (smaller y) gives a positive
		// second argument to atan2.
		int angle = TrigUtil.atan2(this.targetX - this.x, -(this.targetY - this.y));
		// pick the frame whose angle range contains the direction to the target
		int frame = constants[0];
		// The first matching range wins; if none matches, or the match index is not below
		// constants[10], frame keeps its default.
		for (int i = constants[0]; i < thresholds.length - constants[9]; i++) {
			if (angle >= thresholds[i] && angle <= thresholds[i + constants[9]]) {
				if (i < constants[10]) {
					frame = i;
				}
				break;
			}
		}

		// The frame chooses both the sheet slot through frameIndices and the size through
		// frameSizes.
		SpriteSheetCache.drawFrame(writer, sheet.values[frameIndices[frame]], this.x, this.y, frameSizes[frame], constants[3]);
	}


	private static void initConstants() {
		if (selfCheck != selfCheck) {
			selfCheck = selfCheck;
		}
		String s = encodedConstants;
		final int l = s.length() / 4;
		constants = new int[l];

		// each constant is packed into four chars of the decoded string
		for (int i = 0; i < l; i++) {
			// Same four-chars-per-int packing as in Hitbox; leftover chars are dropped.
			constants[i] = ((int) s.charAt(i*4) << 24) | ((int) s.charAt(i*4+1) << 16) | ((int) s.charAt(i*4+2) << 8) | ((int) s.charAt(i*4+3));
		}
	}


	private void reset() {
		if (selfCheck != selfCheck) {
			selfCheck = selfCheck;
		}
		// Clears the host's carried item and zeroes all motion state before the host recomputes
		// anything.
		host.carriedItem = null;
		int start = constants[0];
		remainderY = (int) start;
		this.remainderX = (int) start;
		velocityY = (int) start;
		velocityX = (int) start;
		targetY = (int) start;
		targetX = (int) start;
		y = (int) start;
		x = (int) start;
		// gatherTargets runs after the fields are cleared, so it sees the marker already reset;
		// the view refresh happens only for an active host.
		host.gatherTargets();
		if (host.active) host.updateView();
	}

	private static void initBytes() {
		if (selfCheck != selfCheck) {
			selfCheck = selfCheck;
		}
		byte[] data = new byte[192];
		data[0] = 64;
		data[1] = -106;
		data[2] = -62;
		data[3] = 16;
		data[4] = 10;
		data[5] = 34;
		data[6] = 25;
		data[7] = 117;
		data[8] = -121;
		data[9] = 114;
		data[10] = -58;
		data[11] = 91;
		data[12] = 25;
		data[13] = -109;
		data[14] = -72;
		data[15] = 81;
		data[16] = -112;
		data[17] = 70;
		data[18] = 50;
		data[19] = -30;
		data[20] = 58;
		data[21] = 114;
		data[22] = 73;
		data[23] = 3;
		data[24] = -41;
		data[25] = 66;
		data[26] = 22;
		data[27] = -4;
		data[28] = 36;
		data[29] = -124;
		data[30] = -73;
		data[31] = -59;
		data[32] = 37;
		data[33] = 105;
		data[34] = -95;
		data[35] = 77;
		data[36] = -22;
		data[37] = -126;
		data[38] = -71;
		data[39] = -34;
		data[40] = -25;
		data[41] = 18;
		data[42] = 102;
		data[43] = -80;
		data[44] = -71;
		data[45] = 115;
		data[46] = 88;
		data[47] = -126;
		data[48] = 48;
		data[49] = -26;
		data[50] = 82;
		data[51] = -65;
		data[52] = -102;
		data[53] = -46;
		data[54] = -23;
		data[55] = -25;
		data[56] = 55;
		data[57] = -30;
		data[58] = -74;
		data[59] = 94;
		data[60] = -119;
		data[61] = 35;
		data[62] = 40;
		data[63] = -86;
		data[65] = -42;
		data[66] = -126;
		data[67] = 95;
		data[68] = 74;
		data[69] = -30;
		data[70] = -39;
		data[71] = -69;
		data[72] = 71;
		data[73] = -78;
		data[74] = -122;
		data[75] = 106;
		data[76] = 89;
		data[77] = -45;
		data[78] = -8;
		data[79] = -26;
		data[80] = 80;
		data[81] = -122;
		data[82] = -14;
		data[83] = 19;
		data[84] = 122;
		data[85] = 50;
		data[86] = 9;
		data[87] = 79;
		data[88] = -105;
		data[89] = -126;
		data[90] = -42;
		data[91] = 48;
		data[92] = 41;
		data[93] = -125;
		data[94] = -56;
		data[95] = 48;
		data[96] = -96;
		data[97] = 118;
		data[98] = 34;
		data[99] = 37;
		data[100] = 42;
		data[101] = 66;
		data[102] = 121;
		data[103] = 5;
		data[104] = -89;
		data[105] = 82;
		data[106] = 38;
		data[107] = -36;
		data[108] = -7;
		data[109] = -77;
		data[110] = -104;
		data[111] = 76;
		data[112] = -16;
		data[113] = 38;
		data[114] = 18;
		data[115] = -7;
		data[116] = -38;
		data[117] = -110;
		data[118] = -87;
		data[119] = 57;
		data[120] = -9;
		data[121] = 34;
		data[122] = 118;
		data[123] = -4;
		data[124] = -55;
		data[125] = 99;
		data[126] = 104;
		data[127] = -66;
		data[128] = -64;
		data[129] = 22;
		data[130] = 66;
		data[131] = 93;
		data[132] = -118;
		data[133] = -94;
		data[134] = -103;
		data[135] = 88;
		data[136] = 7;
		data[137] = -14;
		data[138] = 70;
		data[139] = 22;
		data[140] = -103;
		data[141] = 19;
		data[142] = 56;
		data[143] = 16;
		data[144] = -126;
		data[145] = -58;
		data[146] = -78;
		data[147] = 64;
		data[148] = 124;
		data[149] = 23;
		data[150] = -55;
		data[151] = -127;
		data[152] = 87;
		data[153] = 31;
		data[154] = 19;
		data[155] = 71;
		data[156] = 105;
		data[157] = -61;
		data[158] = 55;
		data[159] = 123;
		data[160] = 96;
		data[161] = -74;
		data[162] = -30;
		data[163] = 53;
		data[164] = -46;
		data[165] = 2;
		data[166] = 57;
		data[167] = 81;
		data[168] = 36;
		data[169] = 83;
		data[170] = -26;
		data[171] = 55;
		data[172] = 58;
		data[173] = -42;
		data[174] = -40;
		data[175] = 114;
		data[176] = -73;
		data[177] = -75;
		data[178] = -46;
		data[179] = 32;
		data[180] = 27;
		data[181] = 16;
		data[182] = 105;
		data[183] = 97;
		data[184] = -74;
		data[185] = -59;
		data[186] = 54;
		data[187] = -25;
		data[188] = 10;
		data[189] = -47;
		data[190] = 66;
		data[191] = 51;
		// The decoded text feeds initConstants; a checksum mismatch gives an empty string and an
		// empty constants array.
		encodedConstants = decodeString(data);
	}

	public final void update() {
		if (selfCheck != selfCheck) {
			selfCheck = selfCheck;
		}
		// With neither a tag nor a target there is nothing to follow, so the marker resets on
		// every call.
		if (host.attachedTag == null && host.target == null) {
			reset();
		} else {
			// attachedTag takes precedence when both are set.
			if (host.attachedTag != null) {
				targetX = host.attachedTag.x;
				// The aim point is raised above the object's centre by halfHeight / constants[1];
				// the target branch uses its ammo field the same way.
				targetY = host.attachedTag.y - host.attachedTag.halfHeight / (int) constants[1];
			} else if (host.target != null) {
				targetX = host.target.posX;
				targetY = host.target.posY - host.target.ammo / (int) constants[1];
			}

			int dx = this.targetX - this.x;
			int dy = this.targetY - this.y;
			// shift sets the easing speed: constants[1] by default, constants[3] when dx + dy is
			// below constants[2], else constants[5] when below constants[4]. The signed sum is
			// used, so negative offsets count as small.
			int shift = constants[1];
			if (dx + dy < constants[2]) {
				shift = constants[3];
			} else {
				if (dx + dy < constants[4]) {
					shift = constants[5];
				}
			}
			if (x != targetX) {
				// Offsets inside the open ranges (0, constants[6]) or (constants[7], 0) snap
				// straight to the target, so small gaps close at once.
				if (dx > 0 && dx < constants[6]) x = targetX;
				else if (dx < 0 && dx > constants[7]) x = targetX;
				else {
					// The offset is scaled up by constants[5], added to the running remainder and
					// scaled down by shift. With a left shift of 4 and a right shift of 6, dx =
					// 100 puts 1600 in the remainder and moves x by 25.
					velocityX = (this.targetX - this.x << constants[5]);
					remainderX += velocityX;
					x += remainderX >> shift;
					// Masking keeps only the low bits as carry for the next call, so fractional
					// movement accumulates instead of being lost.
					remainderX &= constants[8];
				}
			}

			if (y != targetY) {
				if (dy > 0 && dy < constants[6]) y = targetY;
				else if (dy < 0 && dy > constants[7]) y = targetY;
				else {
					// Same fixed-point easing as for x, with its own remainder.
					velocityY = (this.targetY - this.y << constants[5]);
					remainderY += velocityY;
					y += this.remainderY >> shift;
					remainderY &= constants[8];
				}
			}
			// The box around the aim point uses halfWidth and halfHeight for a tag, and originX
			// and ammo for a target, each divided by constants[1]; with neither set, it stays at
			// constants[0] on every side.
			int left = constants[0];
			int top = constants[0];
			int right = constants[0];
			int bottom = constants[0];
			if (host.attachedTag != null) {
				left = targetX - host.attachedTag.halfWidth / constants[1];
				right = targetX + host.attachedTag.halfWidth / constants[1];

				top = targetY - host.attachedTag.halfHeight / constants[1];
				bottom = targetY + host.attachedTag.halfHeight / constants[1];
			} else if (host.target != null) {
				left = targetX - host.target.originX / constants[1];
				right = targetX + host.target.originX / constants[1];

				top = targetY - host.target.ammo / constants[1];
				bottom = targetY + host.target.ammo / constants[1];
			}
			// The cooldown only counts down while positive.
			if (cooldown > 0) {
				cooldown -= constants[9];
			}

			// Reset when the cooldown hits exactly zero or the marker is inside the box; otherwise
			// return and keep following.
			if (cooldown == 0 || (x >= left && x <= right && y >= top && y <= bottom)) {
				;
			} else return;
			reset();
		}
	}

	private static String decodeString(byte[] buf) {
		if (selfCheck != selfCheck) {
			selfCheck = selfCheck;
		}
		// Same decoding as Hitbox.decodeString: the last two bytes hold the checksum and n is the
		// payload length.
		final int n = buf.length - 2;

		final byte[] decoded = new byte[n];
		final byte[] key = new byte[] {
			
		};
		// undo the per-byte xor and subtract mask
		for (int i = 0; i < n; i++) {
			byte b = (byte) (buf[i] & 0xff);
			b ^= (byte) ((i * 13) & 0xff);
			b ^= (byte) key[(i * 7 + 3) & 15] & 0xff;
			// Each byte is unmasked by position and by two key slots, (i*7+3)&15 and i&15.
			b -= (byte) key[i & 15] & 0xff;
			decoded[i] = b;
		}
		// the last two bytes hold a checksum of the decoded text
		int l = 0;
		for (int i = 0; i < n; i++) {
			// Same 31-multiplier hash, kept to 16 bits.
			l = (l * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
		}
		// A mismatch with the big-endian stored checksum returns an empty string.
		if (l != (((buf[n] & 0xFF) << 8) | (buf[n+1] & 0xFF))) {
			return "";
		}

		try {
			return new String(decoded, 0, n, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
