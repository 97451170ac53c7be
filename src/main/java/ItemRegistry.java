import java.util.Enumeration;

public final class ItemRegistry {
    public static SyncHashtable items;
    
    public static ItemDef getById(short id) {
        return (ItemDef) items.get(id);
    }
    
    public static void register(ItemDef item) {
        items.put(item.id, item);
    }
    
    public static ItemDef findByName(String name, byte subtype) {
        Enumeration en = items.elements();
        ItemDef item;
        while (en.hasMoreElements()) {
            item = (ItemDef) en.nextElement();
            if (item.name.equals(name) && (item.subtype == constants[0] || item.subtype == subtype)) {
                return item;
            }
        }
        return null;
    }
    
    // Returns the cost of the item with the given id
    public static short getCost(short itemId) {
        ItemDef item = getById(itemId);
        return item.cost;
    }
    private static void initEncodedStrings() {
    byte[] encData = new byte[6];
    encData[0] = (byte) 0x29; encData[1] = (byte) 0xEC; encData[2] = (byte) 0x76; encData[3] = (byte) 0x70;
    encData[5] = (byte) 0x02;
    encodedStrings = decodeString(encData);
}
    
    private static String decodeString(byte[] data) {
    // 1. Calculate actual string length (skipping the 2-byte checksum)
    int msgLen = data.length - 2;
    byte[] stringBuffer = new byte[msgLen];
    
    // 2. Key table
    byte[] keyBuffer = {};
    
    // 3. Sequential decoding
    // Formula: char = (enc[i] XOR ((i * 13) & 0xFF) XOR key[(i*7 + 3) & 0x0F]) - key[i & 0x0F]
    for (int i = 0; i < msgLen; i++) {
        byte keyVal = keyBuffer[(i * 7 + 3) & 0x0F];
        
        stringBuffer[i] = (byte)(((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (keyVal & 0xFF)) - (keyBuffer[i & 0x0F] & 0xFF));
    }
    
    // 4. the Hash Checksum
    int hash = 0;
    for (int i = 0; i < msgLen; i++) {
        // Java bytes are signed. We mask with 0xFF to get the correct unsigned value (0-255)
        // before multiplying and adding to our 16-bit hash.
        hash = (hash * 31 + (stringBuffer[i] & 0xFF)) & 0xFFFF;
    }
    
    // 5. Reconstruct expected hash from the last two bytes of the array
    int expectedHash = ((data[msgLen] & 0xFF) << 8) | (data[msgLen + 1] & 0xFF);
    
    // 6. If the hash doesn't match, return an empty string
    if (hash != expectedHash) {
        return "";
    }
    
    // 7. Cast to String
    try {
        return new String(stringBuffer, 0, msgLen, "UTF-8");
    } catch (Exception e) {
        return "";
    }
}
    private static void initKeys() {
    // 1. Source string
    String k = encodedStrings;
    
    // 2. Calculate length
    int len = k.length();
    
    // 3. One int per four characters
    constants = new int[len / 4];
    
    // 4. Unpack the Byte-Stride Integers
    for (int i = 0; i < constants.length; i++) {
        
        // Read 4 sequential characters and shift their bits to reconstruct the Int.
        // We use i*4 to jump forward by 4 bytes on every loop iteration.
        constants[i] = k.charAt(i * 4 + 0) << 24 |
                k.charAt(i * 4 + 1) << 16 |
                k.charAt(i * 4 + 2) << 8  |
                k.charAt(i * 4 + 3);
    }
}private static int[] constants;
    private static String encodedStrings;
    private static int opaqueGuard;
    static {
        initEncodedStrings();
        initKeys();
        items = new SyncHashtable();
    }    
}
