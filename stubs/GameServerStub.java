import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

// Stand-in for the game server, which cannot be had. It listens on loopback, accepts the client
// and logs each message the client sends, read in the framing ServerConnection.writeMessage
// uses before the cipher is on: a type byte, a two-byte big-endian length, then the payload.
// It sends nothing: the server's messages (the cipher key first) have type numbers and layouts
// that the client code does not show, so the client's queued requests stay queued.
//
// Run: java stubs/GameServerStub.java [port]   (else -Dserver.port=..., else 7000)
public final class GameServerStub {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("server.port", "7000"));
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("game server stub listening on " + server.getLocalSocketAddress());
        while (true) {
            final Socket client = server.accept();
            new Thread(new Runnable() {
                public void run() {
                    serve(client);
                }
            }).start();
        }
    }

    static void serve(Socket client) {
        System.out.println("client connected from " + client.getRemoteSocketAddress());
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            while (true) {
                int type = in.readByte();
                int length = in.readUnsignedShort();
                in.readFully(new byte[length]);
                System.out.println("type " + type + " length " + length);
            }
        } catch (EOFException e) {
            System.out.println("client closed the connection");
        } catch (IOException e) {
            System.out.println("connection ended: " + e.getMessage());
        } finally {
            try {
                client.close();
            } catch (IOException e) {
            }
        }
    }
}
