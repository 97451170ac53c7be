// Receives what arrives on the server connection (ServerConnection.setListener): each message
// from the server, and the end of the connection.
public interface PacketListener {
    // a message from the server, other than the cipher key
    void onPacket(Packet packet);

    // the connection dropped, or the connect timed out
    void onConnectionLost();

    // the connection dropped right after it was opened
    void onConnectionFailed();

    // the socket could not be opened
    void onConnectFailed();
}
