/*
 * Opens a socket connection for a ServerConnection and sends the first packet. run marks the owner
 * as connecting and opens the URL given at construction. It then attaches the output and input
 * streams, starts the owner's reader and a ReaderThread, records the activity time and sends a
 * packet built from a table code before clearing the connecting flag. On failure it waits half a
 * second and, unless a reconnect is flagged, closes the owner and tells the listener. A
 * DelayedReset thread starts at the beginning of every attempt.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

final class SocketConnector implements Runnable {
    private static int[] numbers;
    private static int opaqueFlag;
    private final String url;
    private static String logMessage;
    private static String numberSource;
    /**
     * Connection whose socket, streams, threads and flags run fills in.
     */
    private ServerConnection owner;

    static {
        // The strings are decoded first because initNumbers unpacks one of them.
        initStrings();
        initNumbers();
    }

    SocketConnector(ServerConnection owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    private static String decodeString(byte[] coded) {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }
        int len = coded.length - 2;
        byte[] decoded = new byte[len];
        byte[] salt = new byte[]{};
        for (int i = 0; i < len; i++) {
            decoded[i] = (byte) ((((coded[i] & 255) ^ ((i * 13) & 255)) ^ (salt[((i * 7) + 3) & 15] & 255)) - (salt[i & 15] & 255));
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = ((checksum * 31) + (decoded[i] & 255)) & 65535;
        }
        int stored = ((coded[len] & 255) << 8) | (coded[len + 1] & 255);
        if (checksum != stored) {
            return "";
        }
        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initNumbers() {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }
        String str = numberSource;
        int count = str.length() / 4;
        numbers = new int[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = (str.charAt(i * 4) << 24) | (str.charAt((i * 4) + 1) << 16) | (str.charAt((i * 4) + 2) << 8) | str.charAt((i * 4) + 3);
        }
    }

    @Override
    public final void run() {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }
        // The catch block reads this static reconnect flag to decide whether to report the
        // failure.
        ServerConnection.reconnecting = numbers[0] != 0;
        new Thread(new DelayedReset()).start();
        this.owner.connecting = numbers[1] != 0;
        Thread.currentThread().setPriority(numbers[1]);
        this.owner.connected = numbers[1] != 0;
        try {
            String actualUrl;
            actualUrl = this.url;
            // Connector.open either returns an open socket or throws, and a throw sends control
            // straight to the catch block.
            this.owner.socket = (SocketConnection) Connector.open(actualUrl);
            // Output is attached before the reader threads start and before the first packet is
            // sent.
            ServerConnection.setOutput(this.owner, this.owner.socket.openDataOutputStream());
            this.owner.input = this.owner.socket.openDataInputStream();
            new Thread(ServerConnection.getReader(this.owner)).start();
            this.owner.readThread = new Thread(new ReaderThread(this.owner));
            this.owner.readThread.start();
            // Sets the activity time once the connection is ready.
            this.owner.lastActivity = System.currentTimeMillis();
            // The first packet goes out only after both streams and both reader threads exist.
            ServerConnection.sendMessage(this.owner, new Packet((byte) numbers[2]));
            this.owner.connecting = numbers[0] != 0;
            PacketListener listener = this.owner.listener;
            System.out.println(logMessage);
        } catch (Exception e) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException interruptedException) {
            }
            // A failure during a reconnect stays silent; otherwise, if a listener is set, the
            // owner is closed before the listener is told.
            if (!ServerConnection.reconnecting && this.owner.listener != null) {
                this.owner.close();
                this.owner.listener.onConnectFailed();
            }
        }
    }

    /**
     * numberSource must be decoded before initNumbers runs.
     */
    private static void initStrings() {
        if (opaqueFlag != opaqueFlag) {
            opaqueFlag = opaqueFlag;
        }
        logMessage = decodeString(new byte[]{});
        numberSource = decodeString(new byte[]{});
    }
}
