import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.Test;

// The map message fills the world's lists: PacketHandler reads each character on the map from
// the received Packet, field by field in Entity's order, and keeps them in the order sent.
public class MapMessageTest {

    private static void writeCharacter(DataOutputStream out, int id, String name, byte[] parts) throws Exception {
        out.writeInt(id);
        out.writeInt(id + 1);
        out.writeInt(-1);
        out.writeInt(100 + id);
        out.writeInt(200 + id);
        out.writeInt(40);
        out.writeInt(12);
        out.writeInt(3);
        out.writeUTF(name);
        out.writeInt(90);
        out.writeInt(120);
        out.writeInt(1);
        out.writeInt(-1);
        out.writeByte(parts.length);
        out.write(parts);
    }

    @Test
    public void charactersAreReadInOrderWithTheirParts() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(2);
        writeCharacter(out, 7, "first", new byte[] {1, 2, 3});
        writeCharacter(out, 8, "second", new byte[0]);
        out.writeByte(99);

        DataInputStream in = new Packet((byte) 1, bytes.toByteArray()).getDataIn();
        Vector players = new Vector();
        PacketHandler.readEntities(in, players);

        assertEquals(2, players.size());
        Entity first = (Entity) players.elementAt(0);
        assertEquals(7, first.groupId);
        assertEquals(8, first.minLimit);
        assertEquals(-1, first.groupId2);
        assertEquals(107, first.posX);
        assertEquals(207, first.posY);
        assertEquals(40, first.ammo);
        assertEquals(12, first.level);
        assertEquals(3, first.state);
        assertEquals("first", first.label);
        assertEquals(90, first.currentHealth);
        assertEquals(120, first.maxHealth);
        assertEquals(1, first.kind2);
        assertEquals(-1, first.facing);
        assertArrayEquals(new byte[] {1, 2, 3}, first.parts);
        Entity second = (Entity) players.elementAt(1);
        assertEquals("second", second.label);
        assertEquals(0, second.parts.length);
        // the next field of the message is left for its own reader
        assertEquals(99, in.readByte());
    }

    // A character that changes is sent again: it takes the place of the one with its id, and a
    // new one is added.
    @Test
    public void aCharacterSentAgainReplacesTheOneWithItsId() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        writeCharacter(out, 7, "moved", new byte[0]);
        writeCharacter(out, 9, "new", new byte[0]);
        DataInputStream in = new Packet((byte) 1, bytes.toByteArray()).getDataIn();
        Vector players = new Vector();
        Entity before = new Entity();
        before.groupId = 7;
        players.addElement(before);

        PacketHandler.readCharacter(in, players);
        PacketHandler.readCharacter(in, players);
        assertEquals(2, players.size());
        assertEquals("moved", ((Entity) players.elementAt(0)).label);
        assertEquals("new", ((Entity) players.elementAt(1)).label);
    }

    // A monster's state is sent again (a hit, its death): it takes the place of the one with its
    // number, so the tasks see it.
    @Test
    public void aMonsterSentAgainReplacesTheOneWithItsNumber() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(5);
        for (int i = 0; i < 10; i++) {
            out.writeInt(i == 4 ? 0 : 1);   // position, size, hit points 0, kind, variant, state
        }
        out.write(new byte[] {1, 0, 0, 0});
        DataInputStream in = new Packet((byte) 1, bytes.toByteArray()).getDataIn();
        Vector units = new Vector();
        Mob alive = new Mob();
        alive.rowCount = 5;
        alive.hp = 30;
        units.addElement(new Mob());
        units.addElement(alive);

        PacketHandler.readMob(in, units);
        assertEquals(2, units.size());
        assertEquals(5, ((Mob) units.elementAt(1)).rowCount);
        assertEquals(0, ((Mob) units.elementAt(1)).hp);
    }
}
