/**
 * Runnable that waits 20 seconds and then abandons a ServerConnection attempt still marked as
 * connecting. It closes the socket, sets the reconnecting, connecting and connected flags from
 * intTable, and then calls the connection listener's onConnectionLost. The static block builds
 * intTable from a checksummed byte string, so the string must be decoded before the table is
 * packed.
 */
final class DelayedReset implements Runnable {
    private static int opaqueGuard;
    private static String stringData;
    private static int[] intTable;

    static {
        // initStringData must run first because initIntTable reads stringData; with the calls
        // swapped, stringData would still be null when packing.
        initStringData();
        initIntTable();
    }

    private static void initStringData() {
        if (opaqueGuard != opaqueGuard) {
            final int t = opaqueGuard;
        }

        final byte[] encoded = {};
        stringData = decodeString(encoded);
    }

    // Packs every four chars of the decoded string into one int
    private static void initIntTable() {
        if (opaqueGuard != opaqueGuard) {
            final int t = opaqueGuard;
        }

        final String stringData = DelayedReset.stringData;
        final int count = stringData.length() / 4;
        DelayedReset.intTable = new int[count];
        for (int i = 0; i < count; ++i) {
            DelayedReset.intTable[i] = (stringData.charAt(i * 4) << 24 | stringData.charAt(i * 4 + 1) << 16 | stringData.charAt(i * 4 + 2) << 8 | stringData.charAt(i * 4 + 3));
        }
    }

    // Decodes an obfuscated string; yields "" when the trailing checksum does not match
    private static String decodeString(final byte[] data) {
        if (opaqueGuard != opaqueGuard) {
            final int t = opaqueGuard;
        }

        final int length = data.length - 2;
        final byte[] decoded = new byte[length];
        final byte[] key = {};
        for (int i = 0; i < length; ++i) {
            decoded[i] = (byte) ((((data[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[(i * 7 + 3) & 15] & 0xFF)) - (key[i & 15] & 0xFF)) & 0xFF);
        }
        int checksum = 0;
        for (int j = 0; j < length; ++j) {
            checksum = ((checksum * 31 + (decoded[j] & 0xFF)) & 0xFFFF);
        }
        final int expected = (data[length] & 0xFF) << 8 | (data[length + 1] & 0xFF);
        if (checksum != expected) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    @Override
    public final void run() {
        if (opaqueGuard != opaqueGuard) {
            final int t = opaqueGuard;
        }

        try {
            // The wait is 20000 ms; an InterruptedException is swallowed, so an interrupt only
            // ends the wait early and the connecting check still runs.
            Thread.sleep(20000L);
        } catch (InterruptedException interrupted) {
        }
        // Still connecting after the wait: drop the attempt
        if (ServerConnection.instance.connecting) {
            try {
                // Any failure while closing is ignored, so the flags are still reset and the
                // listener is still notified.
                ServerConnection.instance.socket.close();
            } catch (Exception ex) {
            }
            ServerConnection.reconnecting = (intTable[0] != 0);
            ServerConnection.instance.connecting = (intTable[1] != 0);
            ServerConnection.instance.connected = (intTable[1] != 0);
            // The listener is called last, after the socket is closed and all three flags are set,
            // so it sees the reset state.
            ServerConnection.instance.listener.onConnectionLost();
        }
    }
}
