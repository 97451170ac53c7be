/*
 * Keeps one shared socket session with a game server, and lets helper threads such as
 * SocketConnector, Reconnector and EventPump reach its private state through package-level static
 * accessors. connect builds an address string and hands it to a SocketConnector thread.
 * writeMessage frames each packet as a type byte, a two-byte length and the payload, and
 * XOR-ciphers them with cipherKey when encrypted is set. decryptByte and encryptByte keep separate
 * rolling positions in the same key. A static lock, with waitFor and notifyAllWaiters, lets
 * background threads sleep and be woken early; the static block must build the tables before the
 * singleton because field initializers read numberTable.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

/**
 * The static block creates the instance that getInstance returns; the constructor is still public,
 * so other instances can be made.
 */
public final class ServerConnection {
    private static int opaqueGuard;
    private static String cipherTableText;
    private static int[] numberTable;
    public SocketConnection socket;
    private DataOutputStream output;
    public DataInputStream input;
    /**
     * Built with this connection as its argument; getReader hands it to helpers.
     */
    private final EventPump reader = new EventPump(this);
    public Thread readThread;
    /**
     * Stays null until setMessageQueue is called, so enqueue needs the reader's owner to have a
     * queue set first.
     */
    private SyncVector messageQueue;
    public boolean connected;
    public boolean connecting;
    public Thread connectThread;
    /**
     * Static, so one flag covers every instance: startConnection starts a Reconnector only while
     * it is clear and otherwise just wakes waiters.
     */
    public static boolean reconnecting;
    public static String connectHost;
    public static int port;
    public PacketListener listener;
    protected static ServerConnection instance;
    private static String debugPrefix;
    private static String logTag;
    /**
     * When encrypted is set, it must be non-null before any cipher call, because both cipher
     * methods index into it; disconnect resets it to null.
     */
    public byte[] cipherKey;
    boolean encrypted;
    /**
     * Separate read and write cursors into cipherKey, each wrapped modulo the key length. As
     * bytes, they can only address key positions up to 127.
     */
    private byte readPos;
    private byte writePos;
    public static byte protocol;
    public int bytesSent;
    public int messageCount;

    /**
     * Reads numberTable, which is safe only because the static block fills the table before
     * instance is constructed.
     */
    private boolean ready = numberTable[0] != 0;
    public String hostName;
    long lastActivity;
    private static Object lock;

    static {
        initStrings();
        initNumbers();
        // Must follow initNumbers, since constructing an instance runs field initializers that
        // index numberTable.
        instance = new ServerConnection();
        lock = new Object();
    }

    public ServerConnection() {
        this.cipherKey = null;
        this.hostName = "";
    }

    public static void notifyAllWaiters() {
        if(opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }

        // Wakes every thread parked in waitFor, so they return before their timeout.
        synchronized(lock) {
            lock.notifyAll();
        }
    }

    /**
     * XORs the masked value with the masked key byte at readPos, then advances the cursor by
     * numberTable[3] and wraps it. For example, with an 8-byte key a cursor that reaches 9 becomes
     * 1, so bytes must be deciphered in the same order the peer ciphered them.
     */
    static byte decryptByte(ServerConnection connection, byte value) {
        if(opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        byte[] key = connection.cipherKey;
        byte position = connection.readPos;
        connection.readPos = (byte)(connection.readPos + numberTable[3]);
        byte result = (byte)(key[position] & numberTable[37] ^ value & numberTable[37]);
        if(connection.readPos >= connection.cipherKey.length) {
            connection.readPos = (byte)(connection.readPos % connection.cipherKey.length);
        }

        return result;
    }

    public final void setListener(PacketListener listener) {
        if(opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }

        this.listener = listener;
    }

    public static ServerConnection getInstance() {
        if(opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }

        return instance;
    }

    public void disconnect() {
        if(opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }

        // Cipher state is reset first, so a later session starts both cursors at numberTable[0]
        // again.
        this.cipherKey = null;
        this.readPos = (byte)numberTable[0];
        this.writePos = (byte)numberTable[0];

        try {
            this.connected = numberTable[0] != 0;
            this.connecting = numberTable[0] != 0;
            // The socket, output and input are closed in that order; any exception is printed and
            // skips the rest of the sequence, leaving later streams set.
            if(this.socket != null) {
                this.socket.close();
                this.socket = null;
            }

            if(this.output != null) {
                this.output.close();
                this.output = null;
            }

            if(this.input != null) {
                this.input.close();
                this.input = null;
            }

            // The reader thread is only dropped, not interrupted.
            this.readThread = null;
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Trivial package-level accessors like this one expose private fields to helper classes that
     * hold a connection.
     */
    static void setMessageQueue(ServerConnection connection, SyncVector queue) {
        if(opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }

        connection.messageQueue = queue;
    }

    static EventPump getReader(ServerConnection connection) {
        if(opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }

        return connection.reader;
    }

    private static String decodeString(byte[] data) {
        if (opaqueGuard != opaqueGuard) {
            int i = opaqueGuard;
        }
        int skip = 2;
        int len = data.length - skip;
        byte[] decoded = new byte[len];
        byte[] keys = {};
        int key, val;
        for (int i = 0; i < len; i++) {
            key = keys[(i * 7 + 3) & 15] & 0xFF;
            val = keys[i & 15] & 0xFF;
            decoded[i] = (byte) ((((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ key) - val) & 0xFF);
        }
        // The last two bytes hold a checksum of the decoded text
        int check = 0;
        for (int i = 0; i < len; i++) {
            check = (check * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
        }
        if (check != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static void disconnectQuietly(ServerConnection connection) {
        if(opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }

        connection.disconnect();
    }

    public final void enqueue(Packet packet) {
        if(opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }

        // Adds to the queue of the reader's owner, not directly to this object's field; it fails
        // if that queue was never set.
        this.reader.owner.messageQueue.addElement(packet);
    }

    public final void connect(String host, int port) {
        if(opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }

        // The fixed head of the address is assembled character by character from numberTable
        // entries.
        char[] headChars = new char[numberTable[1]];
        headChars[numberTable[0]] = (char)numberTable[2];
        headChars[numberTable[3]] = (char)numberTable[4];
        headChars[numberTable[5]] = (char)numberTable[6];
        headChars[numberTable[7]] = (char)numberTable[8];
        headChars[numberTable[9]] = (char)numberTable[10];
        headChars[numberTable[11]] = (char)numberTable[12];
        headChars[numberTable[13]] = (char)numberTable[14];
        headChars[numberTable[15]] = (char)numberTable[16];
        headChars[numberTable[17]] = (char)numberTable[16];
        char[] separatorChars = new char[numberTable[3]];
        separatorChars[numberTable[0]] = (char)numberTable[14];
        // The address is the head, then the host, a one-character separator and the port number.
        String address = new StringBuilder(new String(headChars)).append(host).append(new String(separatorChars)).append(port).toString();
        // A suffix is appended only when GameState2.verbose is set, and GameState2.compact chooses
        // between two different suffixes.
        if(GameState2.verbose) {
            if(!GameState2.compact) {
                char[] suffixChars = new char[numberTable[18]];
                suffixChars[numberTable[0]] = (char)numberTable[19];
                suffixChars[numberTable[3]] = (char)numberTable[20];
                suffixChars[numberTable[5]] = (char)numberTable[21];
                suffixChars[numberTable[7]] = (char)numberTable[12];
                suffixChars[numberTable[9]] = (char)numberTable[10];
                suffixChars[numberTable[11]] = (char)numberTable[22];
                suffixChars[numberTable[13]] = (char)numberTable[23];
                suffixChars[numberTable[15]] = (char)numberTable[24];
                suffixChars[numberTable[17]] = (char)numberTable[6];
                suffixChars[numberTable[1]] = (char)numberTable[10];
                suffixChars[numberTable[25]] = (char)numberTable[26];
                suffixChars[numberTable[27]] = (char)numberTable[28];
                suffixChars[numberTable[29]] = (char)numberTable[20];
                suffixChars[numberTable[30]] = (char)numberTable[23];
                suffixChars[numberTable[31]] = (char)numberTable[20];
                address = new StringBuilder().append(address).append(new String(suffixChars)).toString();
            } else {
                char[] suffixChars = new char[numberTable[32]];
                suffixChars[numberTable[0]] = (char)numberTable[19];
                suffixChars[numberTable[3]] = (char)numberTable[33];
                suffixChars[numberTable[5]] = (char)numberTable[10];
                suffixChars[numberTable[7]] = (char)numberTable[34];
                suffixChars[numberTable[9]] = (char)numberTable[20];
                suffixChars[numberTable[11]] = (char)numberTable[6];
                suffixChars[numberTable[13]] = (char)numberTable[10];
                suffixChars[numberTable[15]] = (char)numberTable[2];
                suffixChars[numberTable[17]] = (char)numberTable[20];
                suffixChars[numberTable[1]] = (char)numberTable[33];
                suffixChars[numberTable[25]] = (char)numberTable[10];
                suffixChars[numberTable[27]] = (char)numberTable[26];
                suffixChars[numberTable[29]] = (char)numberTable[12];
                suffixChars[numberTable[30]] = (char)numberTable[22];
                suffixChars[numberTable[31]] = (char)numberTable[35];
                suffixChars[numberTable[18]] = (char)numberTable[10];
                address = new StringBuilder().append(address).append(new String(suffixChars)).toString();
            }
        }

        // Logged on every call, even when a connection is already open or opening.
        System.out.println(new StringBuilder(logTag).append(address).append(":").append(GameMidlet.selectedLevel).toString());
        // Prevents a second connect while one is open or in progress; otherwise the call only
        // logs.
        if(!this.connected && !this.connecting) {
            this.encrypted = numberTable[0] != 0;
            this.socket = null;
            connectHost = host;
            ServerConnection.port = port;
            protocol = GameMidlet.selectedLevel;
            // The thread is created here but not started; BackgroundTasks.startBackground is
            // called afterwards.
            this.connectThread = new Thread(new SocketConnector(this, address));
            BackgroundTasks.startBackground();
        }

    }

    static void setOutput(ServerConnection connection, DataOutputStream output) {
        if(opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }

        connection.output = output;
    }

    /**
     * Same scheme as decryptByte, but it uses writePos, so outgoing and incoming bytes each
     * consume key positions on their own cursor.
     */
    private byte encryptByte(byte value) {
        if(opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        byte[] key = this.cipherKey;
        byte position = this.writePos;
        this.writePos = (byte)(this.writePos + numberTable[3]);
        byte result = (byte)(key[position] & numberTable[37] ^ value & numberTable[37]);
        if(this.writePos >= this.cipherKey.length) {
            this.writePos = (byte)(this.writePos % this.cipherKey.length);
        }

        return result;
    }

    private static void initNumbers() {
        if (opaqueGuard != opaqueGuard) {
            int i = opaqueGuard;
        }
        // Every four chars of the source string form one int
        String s = cipherTableText;
        // Leftover characters after the last full group of four are dropped.
        int len = s.length() / 4;
        numberTable = new int[len];
        for (int i = 0; i < len; i++) {
            numberTable[i] = ((int) s.charAt(i * 4)) << 24
                | ((int) s.charAt(i * 4 + 1)) << 16
                | ((int) s.charAt(i * 4 + 2)) << 8
                | ((int) s.charAt(i * 4 + 3));
        }
    }

    static SyncVector getMessageQueue(ServerConnection connection) {
        if(opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }

        return connection.messageQueue;
    }

    public final void startConnection() {
        if(opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }

        // If GameState2.stateA differs from stateB, the worker's waiters are woken first.
        if(GameState2.stateA != GameState2.stateB) {
            GameState2.worker.notifyAllWaiters();
        }

        // While a Reconnector is already running, this only wakes it from waitFor instead of
        // starting a second thread.
        if(reconnecting) {
            notifyAllWaiters();
        } else {
            reconnecting = numberTable[3] != 0;
            (new Thread(new Reconnector(this))).start();
        }

    }

    // Connects again to the last server (GameState2 calls it when its reconnect countdown ends).
    public final void reconnect() {
        startConnection();
    }

    static void waitFor(long millis) {
        if(opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }

        // Waits up to millis on the shared lock and returns early on notifyAllWaiters. Per
        // Object.wait, a value of 0 waits until notified, and an interruption is swallowed.
        synchronized(lock) {
            try {
                lock.wait(millis);
            } catch (Exception e) {
                ;
            }

        }
    }

    private static void initStrings() {
        if (opaqueGuard != opaqueGuard) {
            int i = opaqueGuard;
        }
        // initStrings must run before initNumbers, which parses cipherTableText into numberTable.
        logTag = decodeString(new byte[]{});
        debugPrefix = decodeString(new byte[]{});
        byte[] data = new byte[] {
            -18, 47, 82, 126, 2, -25, -102, 59, -10, 125,
            -32, 85, 108, -73, -38, 107, 62, -1, -94, -33,
            50, -73, -54, 66, -90, 77, 48, -107, -100, 103,
            -22, 61, 78, -113, -14, -29, -30, 71, 58, -112,
            -106, 29, 64, -5, -52, 87, 58, -49, -98, 95,
            -62, -70, -110, 23, 106, -82, 70, -19, -112, 28,
            -4, 7, 74, -127, -82, 111, 18, 15, 66, 39,
            90, -4, 54, -67, -96, -15, 44, -9, -102, -27,
            -2, 63, 98, 17, 114, -9, -118, -106, -26, -115,
            -16, 68, 92, -89, -86, -64, 14, -49, -78, 57,
            34, -121, -6, 90, -42, 93, 0, -125, -116, -105,
            -6, 21, 94, -97, -126, 7, -46, 87, 42, 104,
            -122, 45, 80, 3, -68, 71, 10, -56, 110, -81,
            -46, -18, -126, 103, 26, 16, 118, -3, 96, -88,
            -20, 55, 90, 95, -13, -96, 97, -17, 113, -10,
            -105, -93, 38, -51, -80, -75, -35, -36, -126
        };
        cipherTableText = decodeString(data);
    }

    static void sendMessage(ServerConnection connection, Packet packet) {
        if(opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }

        connection.writeMessage(packet);
    }

    public final boolean isConnected() {
        if(opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }

        return this.connected;
    }

    /**
     * Synchronized so that frames from concurrent senders never interleave on the stream; output
     * must have been set through setOutput.
     */
    private synchronized void writeMessage(Packet packet) {
        if(opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }

        byte[] payload = packet.getBytes();

        try {
            // When encrypted is set, the type byte takes the first key position, then the length
            // and then the payload, so the peer must decipher them in that same order.
            if(this.encrypted) {
                byte typeByte = this.encryptByte(packet.type);
                this.output.writeByte(typeByte);
            } else {
                this.output.writeByte(packet.type);
            }

            (new StringBuffer(debugPrefix)).append(packet.type);
            if(payload != null) {
                int length = payload.length;
                // Packets of type numberTable[36], and all packets when not encrypted, get a plain
                // big-endian short length. Other encrypted packets get two ciphered bytes, high
                // then low.
                if(packet.type != numberTable[36] && this.encrypted) {
                    this.output.writeByte(this.encryptByte((byte)(length >> numberTable[17])));
                    this.output.writeByte(this.encryptByte((byte)length));
                } else {
                    this.output.writeShort(length);
                }

                if(this.encrypted) {
                    // Ciphers the array returned by getBytes in place before writing it.
                    for(int index = numberTable[0]; index < payload.length; ++index) {
                        payload[index] = this.encryptByte(payload[index]);
                    }
                }

                this.output.write(payload);
                // Counts numberTable[11] header bytes plus the payload; a null payload writes a
                // zero length and counts only the header.
                this.bytesSent += numberTable[11] + payload.length;
            } else {
                this.output.writeShort(numberTable[0]);
                this.bytesSent += numberTable[11];
            }

            this.output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public final void close() {
        if(opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }

        // GameController is stopped before the socket is torn down.
        GameController.stop();
        this.disconnect();
    }
}
