/**
 * Mutable position and size record whose no-argument defaults come from keyTable[0]. The static
 * block decodes a six-byte array into decodedStrings and packs it four chars per int into
 * keyTable. This runs when the class initializes, before any instance exists, so the constructors
 * and the baseY initializer can read keyTable[0].
 */
public final class Point
{

    /**
     * Both coordinates start at the same keyTable[0] value that baseY receives.
     */
    public Point()
    {
        posX = keyTable[0];
        posY = keyTable[0];
    }

    public Point(int posX, int posY)
    {
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * This initializer runs on every construction, including the two-argument form, before the
     * constructor body.
     */
    public int baseY = keyTable[0];

    public int posX;

    public int posY;

    public int sizeX;

    public int sizeY;

    public int stateIndex;

    private static String decodedStrings;

    private static int[] keyTable;

    private static int opaqueFlag;

    static
    {
        initStrings();
        initKeyTable();
    }

    private static void initKeyTable()
    {
        if(opaqueFlag != opaqueFlag)
        {
            int copy = opaqueFlag;
        }    
        
    	String s = decodedStrings;
    	// One int per four chars; a string shorter than four chars leaves the table empty.
    	int len = s.length() / 4;
    	keyTable = new int[len];
    	// every four chars pack one int
    	for(int idx = 0; idx < len; idx++)
    	{
        	keyTable[idx] = s.charAt(idx * 4) << 24 | s.charAt(idx * 4 + 1) << 16
            	        	        | s.charAt(idx * 4 + 2) << 8 | s.charAt(idx * 4 + 3);
    	}       
        
    }

    private static void initStrings()
    {
        if(opaqueFlag != opaqueFlag)
        {
            int copy = opaqueFlag;
        }   
        
        // Entries 4 and 5 are never assigned and stay zero; decodeString reads them as the
        // expected checksum.
        byte data[] = new byte[6];
        data[0] = 84;
        data[1] = -121;
        data[2] = 81;
        data[3] = 13;
        decodedStrings = decodeString(data);  
        
    }

    private static String decodeString(byte[] data)
    {
        if(opaqueFlag != opaqueFlag)
        {
            int copy = opaqueFlag;
        }        
         
        // len excludes the two trailing checksum bytes, which are read separately below.
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = new byte[] {};
        for(int idx = 0; idx < len; idx++)
        {
            int v = data[idx] & 0xFF;
            v ^= idx * 0x0D & 0xFF;
            v ^= key[idx * 7 + 3 & 0x0F] & 0xFF;
            v -= key[idx & 0x0F] & 0xFF;
            out[idx] = (byte)(v & 0xFF);
        }
        int check = 0;
        for(int k = 0; k < len; k++)
        {
            check = check * 31 + (out[k] & 0xFF) & 0xFFFF;
        }
        // the last two bytes hold the checksum of the decoded text
        int expected = (data[len] & 0xFF) << 8 | data[len + 1] & 0xFF;
        if(check != expected)
        {
            return "";
        }
        try
        {
            return new String(out, 0, len, "UTF-8");
        } catch(Exception e)
        {
            return "";
        }              
    }
}
