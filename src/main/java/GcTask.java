/**
 * Runs one refresh pass as a Runnable: it updates a single sprite from MapRenderer.pendingList,
 * requests garbage collection, refreshes the world when the server connection is up, and then
 * hides the loading indicator. A negative startIndex selects keyTable[0] instead, and an index
 * past the list's end is clamped to size minus keyTable[1]. keyTable exists only after the static
 * block has decoded the text and packed it into ints, in that order.
 */
public final class GcTask implements Runnable {
    private final int startIndex;

    static {
        initStrings();
        initNumbers();
    }

    GcTask(int startIndex) {
        this.startIndex = startIndex;
    }

    private static String decodedText;
    private static int[] keyTable;

    private static int opaqueSeed;

    // Returns "" when the trailing two-byte checksum does not match.
    private static String decodeText(byte[] data) {
        int seed = opaqueSeed;
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = {
        };
        for (int i = 0; i < len; i++) {
            int a = data[i] & 0xFF;
            int b = key[(i * 7 + 3) & 0xF] & 0xFF;
            int c = (i * 13) & 0xFF;
            int d = key[i & 0xF] & 0xFF;
            out[i] = (byte) ((a ^ c ^ b) - d & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (out[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != expected) return "";
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        int seed = opaqueSeed;
        decodedText = decodeText(new byte[]{
                (byte) 0xDD, (byte) 0xF6, 0x5E, 0x07,
                (byte) 0xDE, (byte) 0xE9, 0x0B, (byte) 0xD4,
                0x00, 0x01
        });
    }

    // Packs every four chars of the decoded text into one int.
    private static void initNumbers() {
        int seed = opaqueSeed;
        String s = decodedText;
        int len = s.length() / 4;
        keyTable = new int[len];
        for (int i = 0; i < len; i++) {
            keyTable[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16)
                    | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }

    @Override
    public final void run() {
        int seed = opaqueSeed;
        try {
            // A negative startIndex means use the default index keyTable[0].
            int idx = startIndex >= 0 ? startIndex : keyTable[0];
            if (idx >= MapRenderer.pendingList.size()) {
                idx = MapRenderer.pendingList.size() - keyTable[1];
            }
            MapRenderer.updateSprite(idx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        if (ServerConnection.getInstance().connected) {
            World.getInstance().refresh();
        }
        GameState2.hideLoading();
        // The loading flag ends as keyTable[0] != 0 rather than a fixed false.
        GameState2.loading = keyTable[0] != 0;
    }
}
