import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

// A message's payload on both sides of the connection: PacketSender writes the fields of a new
// Packet and ServerConnection sends its bytes; ReaderThread wraps the bytes it receives in a
// Packet and the handler reads the same fields back, in order.
public class PacketTest {

    @Test
    public void fieldsWrittenForSendingReadBackOnReceipt() throws Exception {
        Packet request = new Packet((byte) 42);
        DataOutputStream out = request.getDataOut();
        out.writeByte(7);
        out.writeShort(-2);
        out.writeInt(123456);
        out.writeUTF("name");
        out.writeBoolean(true);
        byte[] payload = request.getBytes();
        request.close();
        assertEquals(1 + 2 + 4 + 2 + 4 + 1, payload.length);

        Packet received = new Packet(request.type, payload);
        DataInputStream in = received.getDataIn();
        assertEquals(42, received.type);
        assertEquals(7, in.readByte());
        assertEquals(-2, in.readShort());
        assertEquals(123456, in.readInt());
        assertEquals("name", in.readUTF());
        assertEquals(true, in.readBoolean());
        assertEquals(0, in.available());
    }
}
