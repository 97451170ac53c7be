/** Runs a map move in the background, then refreshes the battle view and clears the loading state. */
public final class GameSessionThread implements Runnable {
    /**
     * Map slot passed to MapRenderer.updateSprite when the thread runs; it is fixed at
     * construction.
     */
    private final int slot;
    private static int[] intConstants;
    private static String decodedLabel;

    static {
        initStrings();
        initConstants();
    }

    GameSessionThread(int slot) {
        this.slot = slot;
    }

    @Override
    public final void run() {
        // A failure during the move is printed and swallowed, so the loading state below is still
        // cleared.
        try {
            MapRenderer.updateSprite(slot);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.gc();
        // The world view is refreshed only while the server connection reports connected; the
        // loading indicator is hidden either way.
        if (ServerConnection.getInstance().connected) {
            World.getInstance().refresh();
        }
        GameState2.hideLoading();
        GameState2.loading = intConstants[0] != 0;
    }

    private static void initStrings() {
        decodedLabel = decodeString(new byte[]{-125, 96, 121, -95, 0, 0});
    }

    /**
     * Each group of four chars becomes one int, high char first; for example, chars 0, 0, 1, 2
     * give 258.
     */
    private static void initConstants() {
        String a = decodedLabel;
        int len = a.length() / 4;
        intConstants = new int[len];
        for (int i = 0; i < len; i++) {
            int b0 = a.charAt(i * 4);
            int b1 = a.charAt(i * 4 + 1);
            int b2 = a.charAt(i * 4 + 2);
            int b3 = a.charAt(i * 4 + 3);
            intConstants[i] = (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
        }
    }

    /**
     * The last two bytes hold a 16-bit checksum, a base-31 rolling hash of the decoded bytes; on
     * mismatch or a failed UTF-8 conversion the empty string is returned.
     */
    private static String decodeString(byte[] encoded) {
        int len = encoded.length - 2;
        byte[] dec = new byte[len];
        byte[] k = new byte[]{};
        for (int i = 0; i < len; i++) {
            int b = encoded[i] & 0xFF;
            b ^= (i * 13) & 0xFF;
            b ^= k[(i * 7 + 3) & 0xF] & 0xFF;
            b = (b - (k[i & 0xF] & 0xFF)) & 0xFF;
            dec[i] = (byte) b;
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) checksum = (checksum * 31 + (dec[i] & 0xFF)) & 0xFFFF;
        int expected = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);
        if (checksum != expected) return "";
        try { return new String(dec, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
    }
}
