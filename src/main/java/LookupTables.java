/**
 * Fills static tables at class load from one decoded block of packed integers. The static
 * initializer decodes a checksummed byte array to a string, unpacks it into packedInts, copies the
 * first eight values into the scalar fields, then builds transitionTable and stateTable. In both
 * tables every row index, row size, column index and cell value is itself read from packedInts.
 * Nothing here is computed at run time, and any change must keep the order decode, unpack, then
 * build.
 */
public final class LookupTables
{
	public static int baseValue;
	public static int maxLevel;
	public static int[][] transitionTable;
	public static int stateLimit;
	public static int columnCount;
	public static int rowCount;
	public static int tableWidth;
	public static int tableLength;
	public static int minLevel;
	public static int[] stateTable;
	
	// Integer values encoded in a big endian format
	private static String packedStrings;
	private static int[] packedInts;
		
	private static int opaqueGuard = 0;
	
	static
	{
		initStrings();		
		unpackInts();
		
		int var = 0;
		
		// Fields take packedInts[0] through [7] in this exact order, so packedInts[0] is
		// tableLength, [6] stateLimit and [7] rowCount; reordering these lines changes every
		// field's value.
		tableLength = packedInts[var++];
		tableWidth = packedInts[var++];		
		columnCount = packedInts[var++];
		minLevel = packedInts[var++];
		maxLevel = packedInts[var++];
		baseValue = packedInts[var++];
		stateLimit = packedInts[var++];
		rowCount = packedInts[var++];		
		
		// Row positions, sizes and contents all come from the packed values
		int[][] table = new int[packedInts[0]][];
		// This row and the one at packedInts[11] are left all zero, as Java fills new int arrays
		// with zeros.
		table[packedInts[8]] = new int[packedInts[9]];
		
		int[] row = new int[packedInts[9]];
		// Each filled row writes only the four columns packedInts[8], [10], [11] and [6]
		// (stateLimit); any other cell stays 0, and if two of these indices coincide the later
		// write wins.
		row[packedInts[8]] = packedInts[10];
		row[packedInts[10]] = packedInts[10];
		row[packedInts[11]] = packedInts[10];
		row[packedInts[6]] = packedInts[10];
		table[packedInts[10]] = row;
		
		table[packedInts[11]] = new int[packedInts[9]];
		
		row = new int[packedInts[9]];
		row[packedInts[8]] = packedInts[11];
		row[packedInts[10]] = packedInts[11];
		row[packedInts[11]] = packedInts[11];
		row[packedInts[6]] = packedInts[11];
		table[packedInts[6]] = row;
		
		row = new int[packedInts[9]];
		row[packedInts[8]] = packedInts[6];
		row[packedInts[10]] = packedInts[6];
		row[packedInts[11]] = packedInts[6];
		row[packedInts[6]] = packedInts[6];
		table[packedInts[9]] = row;
		
		row = new int[packedInts[9]];
		row[packedInts[8]] = packedInts[9];
		row[packedInts[10]] = packedInts[13];
		row[packedInts[11]] = packedInts[13];
		row[packedInts[6]] = packedInts[9];
		table[packedInts[12]] = row;
		
		row = new int[packedInts[9]];
		row[packedInts[8]] = packedInts[12];
		row[packedInts[10]] = packedInts[12];
		row[packedInts[11]] = packedInts[12];
		row[packedInts[6]] = packedInts[13];
		table[packedInts[7]] = row;
		
		row = new int[packedInts[9]];
		row[packedInts[8]] = packedInts[7];
		row[packedInts[10]] = packedInts[7];
		row[packedInts[11]] = packedInts[7];
		row[packedInts[6]] = packedInts[12];
		table[packedInts[14]] = row;
		
		row = new int[packedInts[9]];
		row[packedInts[8]] = packedInts[14];
		row[packedInts[10]] = packedInts[14];
		row[packedInts[11]] = packedInts[13];
		row[packedInts[6]] = packedInts[13];
		table[packedInts[15]] = row;
		
		row = new int[packedInts[9]];
		row[packedInts[8]] = packedInts[15];
		row[packedInts[10]] = packedInts[15];
		row[packedInts[11]] = packedInts[15];
		row[packedInts[6]] = packedInts[14];
		table[packedInts[16]] = row;
		
		row = new int[packedInts[9]];
		row[packedInts[8]] = packedInts[16];
		row[packedInts[10]] = packedInts[13];
		row[packedInts[11]] = packedInts[13];
		row[packedInts[6]] = packedInts[15];
		table[packedInts[17]] = row;
		
		row = new int[packedInts[9]];
		row[packedInts[8]] = packedInts[17];
		row[packedInts[10]] = packedInts[13];
		row[packedInts[11]] = packedInts[13];
		row[packedInts[6]] = packedInts[16];
		table[packedInts[18]] = row;
		
		row = new int[packedInts[9]];
		row[packedInts[8]] = packedInts[18];
		row[packedInts[10]] = packedInts[13];
		row[packedInts[11]] = packedInts[13];
		row[packedInts[6]] = packedInts[13];
		table[packedInts[19]] = row;
		
		row = new int[packedInts[9]];
		row[packedInts[8]] = packedInts[20];
		row[packedInts[10]] = packedInts[20];
		row[packedInts[11]] = packedInts[13];
		row[packedInts[6]] = packedInts[13];
		table[packedInts[20]] = row;
		
		row = new int[packedInts[9]];
		row[packedInts[8]] = packedInts[21];
		row[packedInts[10]] = packedInts[21];
		row[packedInts[11]] = packedInts[21];
		row[packedInts[6]] = packedInts[13];
		table[packedInts[21]] = row;
		
		row = new int[packedInts[9]];
		row[packedInts[8]] = packedInts[22];
		row[packedInts[10]] = packedInts[22];
		row[packedInts[11]] = packedInts[13];
		row[packedInts[6]] = packedInts[13];
		table[packedInts[22]] = row;
		
		row = new int[packedInts[9]];
		row[packedInts[8]] = packedInts[23];
		row[packedInts[10]] = packedInts[23];
		row[packedInts[11]] = packedInts[23];
		row[packedInts[6]] = packedInts[13];
		table[packedInts[23]] = row;
		
		transitionTable = table;
		
		// stateTable also has tableLength entries; the largest packed index read anywhere here is
		// 35, so packedInts needs at least 36 values (144 decoded chars) or class loading fails
		// with an ArrayIndexOutOfBoundsException wrapped in ExceptionInInitializerError.
		int[] states = new int[packedInts[0]];
		states[packedInts[8]] = packedInts[24];
		states[packedInts[10]] = packedInts[25];
		states[packedInts[11]] = packedInts[26];
		states[packedInts[6]] = packedInts[27];
		states[packedInts[9]] = packedInts[27];
		states[packedInts[12]] = packedInts[8];
		states[packedInts[7]] = packedInts[28];
		states[packedInts[14]] = packedInts[29];
		states[packedInts[15]] = packedInts[30];
		states[packedInts[16]] = packedInts[31];
		states[packedInts[17]] = packedInts[8];
		states[packedInts[18]] = packedInts[32];
		states[packedInts[19]] = packedInts[32];
		states[packedInts[20]] = packedInts[8];
		states[packedInts[21]] = packedInts[33];
		states[packedInts[22]] = packedInts[34];
		states[packedInts[23]] = packedInts[35];
		stateTable = states;
	}
	
	private static void initStrings()
	{
		if(opaqueGuard != opaqueGuard)
		{
			// Dummy opaque predicate
			opaqueGuard = opaqueGuard;			
		}
		else
		{
			packedStrings = decodeString(new byte[] {
					
			});
		}
	}
	
	private static void unpackInts()
	{
		if(opaqueGuard != opaqueGuard)
		{
			// Dummy opaque predicate
			opaqueGuard = opaqueGuard;			
		}
		else
		{
			String string = packedStrings;
			int len = string.length() / 4;			
			packedInts = new int[len];
			for(int i = 0; i < len; i++)
			{
				packedInts[i] = (int)string.charAt(i * 4) << 24 | string.charAt(i * 4 + 1) << 16 | string.charAt(i * 4 + 2) << 8 | string.charAt(i * 4 + 3);							
			}
		}
	}
		
	private static String decodeString(byte[] packedBytes)
	{
		if(opaqueGuard != opaqueGuard)
		{
			// Dummy opaque predicate
			opaqueGuard = opaqueGuard;			
		}
		{
			int loopIndex, checksum, packedIndex;
			
			// Decoding key
			byte[] seedTable = {};
			
			// The last two bytes are not data but a big-endian 16-bit checksum, so packedBytes
			// needs at least two bytes or the array size below goes negative.
			int length = packedBytes.length - 2;
			
			byte[] unpackedBytes;
			
			
			loopIndex = 0;
			unpackedBytes = new byte[length];
			
			while(loopIndex < length)
			{								
				// Each byte is undone by XOR with its index times 13 and with seedTable at
				// (i*7+3)&0xf, then subtracting seedTable at i&0xf; both lookups use indices 0 to
				// 15, and the (byte) cast keeps only the low 8 bits.
				unpackedBytes[loopIndex] = (byte)
						((packedBytes[loopIndex]
								^ (loopIndex * 13) 
								^ seedTable[(loopIndex * 7 + 3) & 0xf])
							- seedTable[loopIndex & 0xf]
						);
				
				loopIndex++;
			}
			
			loopIndex = 0;
			checksum = 0;
			
			while(loopIndex < length)
			{
				// Rolling hash kept to 16 bits: bytes 0x41, 0x42 give 65, then 65*31+66 = 2081.
				checksum = (checksum * 31 + (unpackedBytes[loopIndex] & 0xff)) & 0xffff;
				
				loopIndex++;
			}
			
			// Trailing bytes form the expected checksum, high byte first; masking with 0xff00 and
			// 0xff stops sign extension of negative bytes.
			packedIndex = (packedBytes[length] << 8 & 0xff00) | (packedBytes[length + 1] & 0xff);
			
			// A mismatch yields an empty string rather than an exception, so unpackInts then
			// produces no values.
			if(checksum != packedIndex)
			{
				// bad checksum
				return "";
			}
			else
			{
				try
				{				
					return new String(unpackedBytes, 0, length, "UTF-8");
				}
				catch(Exception e)
				{
					return "";
				}
			}
		}
	}
}
