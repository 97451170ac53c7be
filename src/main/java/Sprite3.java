import javax.microedition.lcdui.Image;

public final class Sprite3 {
    private int screenX;
    private int screenY;
    public int spriteId;
    
    public Sprite3(int gridX, int gridY) {
        this.screenX = gridX * constants[0] + constants[1];
        this.screenY = gridY * constants[0] + constants[0] + constants[2];
    }
    
    public final void paint(ScaledGraphics g) {
        if (GameState2.textOnly) return;
        if (lookupImage() != null) {
            g.drawScaledImage((Image) lookupImage(), this.screenX, this.screenY, constants[3]);
        }
    }
    
    private Object lookupImage() {
        Object cached;
    if ((cached = MapRenderer.gameCanvas.get(String.valueOf(spriteId))) != null) {
        return cached;
    }
    return null;
    }
    private static void initEncodedStrings() {
    encodedStrings = decodeString(new byte[]{});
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
}
