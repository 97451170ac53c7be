/**
 * Moves the player to the block chosen by GameController.seedX and reports the move through two
 * packets. run rejects a negative id and looks the block up through World. If the block is found,
 * run moves the entity there, links the block to it, and then sends two packets 500 ms apart
 * before showing a completion message. The messages and one numeric table entry come from strings
 * decoded in the static block.
 */
public final class GameStarter {
    private static String decodedText;
    private static int opaqueGuard = (0 ^ 1);
    private static int[] numericTable;
    private static String invalidIdMessage;
    private static String notFoundMessage;
    private static String doneMessage;

    static {
        initStrings();
        initNumericTable();
    }

    private static void initNumericTable() {
        if (opaqueGuard != 1) opaqueGuard = 1;
        final String s = decodedText;
        // One table entry is built for every four decoded chars.
        final int count = s.length() / 4;
        numericTable = new int[count];
        for (int i = 0; i < count; i++) {
            numericTable[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }

    public static void run() {
        if (opaqueGuard != 1) opaqueGuard = 1;
        // A negative id stops here with the invalid-id message, and nothing is sent.
        if (GameController.seedX < 0) {
            World.showMessage(invalidIdMessage);
            return;
        }
        final Block2 block = World.findBlock(GameController.seedX);
        // A missing block shows the not-found message, and the entity is left where it was.
        if (block == null) {
            World.showMessage(notFoundMessage);
        } else {
            Entity.moveTo(block.posX, block.posY);
            final Entity entity = Entity.getInstance();
            // The entity keeps a reference to the block it was moved to.
            entity.effectRef = block;
            PacketSender.getInstance().sendShortD(GameController.seedX);
            // Each sleep blocks the calling thread for 500 ms, so run takes about a second when
            // the block is found.
            GameMidlet.sleep(500L);
            // numericTable[0] is narrowed to a byte for the first argument and is also passed
            // whole as the last one.
            PacketSender.getInstance().sendByteTripleD((byte) numericTable[0], GameController.seedX, GameController.seedY, numericTable[0]);
            GameMidlet.sleep(500L);
            World.showMessage(doneMessage);
        }
    }

    // Decodes an obfuscated UTF-8 string; yields "" when the trailing checksum does not match.
    private static String decodeString(final byte[] data) {
        if (opaqueGuard != 1) opaqueGuard = 1;
        final byte[] key = new byte[]{};
        final int len = data.length - 2;
        final byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            out[i] = (byte) (((data[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF));
        }
        int cksum = 0;
        for (int i = 0; i < len; i++) {
            cksum = (cksum * 31 + (out[i] & 0xFF)) & 0xFFFF;
        }
        final int stored = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (cksum != stored) return "";
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        if (opaqueGuard != 1) opaqueGuard = 1;
        invalidIdMessage = decodeString(new byte[]{});
        notFoundMessage = decodeString(new byte[]{});
        doneMessage = decodeString(new byte[]{});
        // Six bytes: the first four are decoded and the last two are the checksum.
        final byte[] packedNumberText = new byte[]{-110, -62, -96, -118, 0, 0};
        decodedText = decodeString(packedNumberText);
    }
}
