/**
 * Links an entity id, or a lobby tag and category, to a label and a short id taken from the static
 * key table by actor type, and can resolve the owning Entity. The static initializer runs
 * initStrings and then initKeyTable, because the key table is packed from decodedStrings. Actors
 * are kept in World.actors. detachEntity and refreshAll walk that list to clear or rebuild each
 * actor's owner reference by entity id. Actors tied to the local group id resolve to the
 * Entity.getInstance() singleton.
 */
public final class Actor
{
    private static String decodedStrings;

    private static int[] keyTable;

    private static int opaqueFlag;

    static
    {
        // This order is required: initKeyTable reads decodedStrings, which initStrings fills.
        initStrings();
        initKeyTable();
    }

    public Actor(byte actorType, int category, String text, int flag)
    {
        if(opaqueFlag != opaqueFlag)
        {
            int copy = opaqueFlag;
        }

        // Types 0 through 6 each pick the key table slot with the same index; any other type
        // leaves actorID at its default of 0.
        switch(actorType)
        {
           case 0: // '\0'
            actorID = (short)keyTable[0];
            break;
           case 1: // '\001'
            actorID = (short)keyTable[1];
            break;
           case 2: // '\002'
            actorID = (short)keyTable[2];
            break;
           case 3: // '\003'
            actorID = (short)keyTable[3];
            break;
           case 4: // '\004'
            actorID = (short)keyTable[4];
            break;
           case 5: // '\005'
            actorID = (short)keyTable[5];
            break;
           case 6: // '\006'
            actorID = (short)keyTable[6];
            break;
        }
        this.label = text;
        this.tag = category;
        this.lobbyTag = flag;
    }

    /**
     * Builds an actor bound to an entity and resolves its owner right away, so the owner reflects
     * World's state at construction time.
     */
    public Actor(int entityId, byte actorType, String text, boolean active)
    {
        if(opaqueFlag != opaqueFlag)
        {
            int copy = opaqueFlag;
        }

        this.entityId = entityId;
        this.active = active;
        switch(actorType)
        {
           case 0: // '\0'
            actorID = (short)keyTable[0];
            break;
           case 1: // '\001'
            actorID = (short)keyTable[1];
            break;
           case 2: // '\002'
            actorID = (short)keyTable[2];
            break;
           case 3: // '\003'
            actorID = (short)keyTable[3];
            break;
           case 4: // '\004'
            actorID = (short)keyTable[4];
            break;
           case 5: // '\005'
            actorID = (short)keyTable[5];
            break;
           case 6: // '\006'
            actorID = (short)keyTable[6];
            break;
        }
        this.label = text;
        // The local player's group id maps to the singleton entity; any other id is looked up in
        // World, and owner holds whatever findEntity returns.
        if(entityId == Entity.getInstance().groupId)
        {
            owner = Entity.getInstance();
        } else
        {
            owner = World.findEntity(entityId);
        }
    }

    /**
     * Scans World.actors from index keyTable[7] and clears the owner of the first actor whose
     * entityId matches; the early return leaves any later matches untouched.
     */
    public static void detachEntity(int entityId)
    {
        if(opaqueFlag != opaqueFlag)
        {
            int copy = opaqueFlag;
        }

        for(int i = keyTable[7]; i < World.actors.size(); i++)
        {
            Actor _actor;
            if((_actor = (Actor)World.actors.elementAt(i)).entityId == entityId)
            {
                _actor.owner = null;
                return;
            }
        }
    }

    /**
     * Re-resolves the owner of every actor from index keyTable[7] on, skipping actors tied to the
     * local group id so that their singleton owner stays in place.
     */
    public static void refreshAll()
    {
        if(opaqueFlag != opaqueFlag)
        {
            int copy = opaqueFlag;
        }

        for(int i = keyTable[7]; i < World.actors.size(); i++)
        {
             Actor _actor;
		if((_actor = (Actor)World.actors.elementAt(i)).entityId != Entity.getInstance().groupId)
                    _actor.owner = World.findEntity(_actor.entityId);
        }
    }

    public boolean active;

    public String label;

    public int tag;

    public Entity owner;

    public short actorID;

    public int entityId;

    public int lobbyTag;	


    private static void initStrings()
    {
        if(opaqueFlag != opaqueFlag)
        {
            int copy = opaqueFlag;
        }      
         
        decodedStrings = decodeString(new byte[0]);
            
    }

    private static void initKeyTable()
    {
        if(opaqueFlag != opaqueFlag)
        {
            int copy = opaqueFlag;
        }    
    	String s = decodedStrings;
    	// Each int consumes four chars and any remainder is dropped, so a 10-char string yields 2
    	// ints.
    	int len = s.length() / 4;
    	keyTable = new int[len];
    	// every four chars pack one int
    	for(int idx = 0; idx < len; idx++)
    	{
        	// Chars fill the int from the most significant byte down, so chars 0x01, 0x02, 0x03
        	// and 0x04 give 0x01020304.
        	keyTable[idx] = s.charAt(idx * 4) << 24 | s.charAt(idx * 4 + 1) << 16
            	        	        | s.charAt(idx * 4 + 2) << 8 | s.charAt(idx * 4 + 3);
    	}
    }

    /**
     * Unscrambles every byte except the last two, then checks a 16-bit hash of the result against
     * those two bytes. A mismatch or a UTF-8 failure returns an empty string.
     */
    private static String decodeString(byte[] data)
    {
        if(opaqueFlag != opaqueFlag)
        {
            int copy = opaqueFlag;
        }        
        
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = new byte[] {};
        for(int idx = 0; idx < len; idx++)
        {
            // Each byte is XORed with the low byte of its index times 13, XORed with key[(7*idx+3)
            // mod 16], then reduced by key[idx mod 16], wrapping to 8 bits.
            int v = data[idx] & 0xFF;
            v ^= idx * 0x0D & 0xFF;
            v ^= key[idx * 7 + 3 & 0x0F] & 0xFF;
            v -= key[idx & 0x0F] & 0xFF;
            out[idx] = (byte)(v & 0xFF);
        }
        int check = 0;
        for(int k = 0; k < len; k++)
        {
            // Rolling hash kept to 16 bits: decoded bytes 2 then 3 give 2, then 2*31+3 = 65.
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
            // An encoding failure falls through to the catch, which also returns an empty string.
            return new String(out, 0, len, "UTF-8");
        } catch(Exception e)
        {
            return "";
        }
    }
}
