/**
 * Builds an item record whose name and description are split into wrapped lines by two bitmap
 * fonts, both using a wrap width taken from packedInts[0]. Class loading first decodes a
 * checksummed byte array into packedStrings, then unpacks it four chars at a time into packedInts,
 * so that table must be ready before any constructor runs. The remaining fields keep the arguments
 * as given.
 */
public final class ItemInfo2
{
	public int level;
	public String[] names;
	public String[] descriptions;
	public String[] options;
	public short[] tiles;
	public short kind;
	
	// Integer values encoded in a big endian format
	private static String packedStrings;
	private static int[] packedInts;
	
	private static int opaqueGuard = 0;
		
	static
	{
		// Must run before unpackInts, which reads packedStrings.
		initStrings();
		unpackInts();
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
				// Big-endian assembly: chars 0,0,1,2 give 1*256+2 = 258; chars are shifted without
				// masking, so each must be below 256, and leftover chars past a multiple of four
				// are dropped.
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
			byte[] seedTable = { };
			
			int length = packedBytes.length - 2;
			
			byte[] unpackedBytes;
			
			
			loopIndex = 0;
			unpackedBytes = new byte[length];
			
			while(loopIndex < length)
			{								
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
				checksum = (checksum * 31 + (unpackedBytes[loopIndex] & 0xff)) & 0xffff;
				
				loopIndex++;
			}
			
			packedIndex = (packedBytes[length] << 8 & 0xff00) | (packedBytes[length + 1] & 0xff);
			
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
    	
	public ItemInfo2(short id, byte levelVal, String nameText, String descriptionText, String optionsVal[], short tilesVal[], short kindVal)
    {
		names = BitmapFont.fontVariantG.wrapText(nameText, packedInts[0]);
		descriptions = BitmapFont.fontVariantI.wrapText(descriptionText, packedInts[0]);
		level = levelVal;
		// The arrays are stored by reference, so later changes by the caller show through this
		// item.
		options = optionsVal;
		tiles = tilesVal;
		kind = kindVal; 
    }
}
