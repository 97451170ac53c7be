import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

// The game's data message fills the tables: PacketHandler reads its first tables (the body-part
// poses, the effect animations, the NPC kinds, the item option lines and the effect kinds) in
// the order readGameData reads them, each entry field by field in its class's order.
public class GameDataTest {

    @Test
    public void tablesAreReadInOrderFieldByField() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // poses: one animation of two parts (frame index, x, y)
        out.writeShort(1);
        out.writeShort(2);
        out.writeShort(3);
        out.writeInt(4);
        out.writeInt(-5);
        out.writeInt(6);
        out.writeShort(3);
        out.writeInt(7);
        out.writeInt(8);
        out.writeInt(9);
        // animations: one of kind 2 with one frame (sprite id, x, y)
        out.writeShort(1);
        out.writeInt(2);
        out.writeShort(1);
        out.writeInt(31);
        out.writeInt(-4);
        out.writeInt(5);
        // NPC kinds: one, with its three layers, kind, label and one row of tile names
        out.writeShort(1);
        out.writeInt(10);
        out.writeInt(11);
        out.writeInt(12);
        out.writeInt(1);
        out.writeUTF("npc");
        out.writeShort(1);
        out.writeShort(2);
        out.writeUTF("a");
        out.writeUTF("b");
        // item option lines: one
        out.writeShort(1);
        out.writeInt(3);
        out.writeUTF("+#");
        out.writeInt(1);
        out.writeInt(2);
        // effect kinds: one
        out.writeShort(1);
        out.writeByte(4);
        out.writeByte(0);
        out.writeInt(17);
        out.writeUTF("effect");
        out.writeShort(-1);

        DataInputStream in = new Packet((byte) 1, bytes.toByteArray()).getDataIn();
        int[][][] poses = PacketHandler.readDirections(in);
        assertEquals(1, poses.length);
        assertArrayEquals(new int[] {4, -5, 6}, poses[0][0]);
        assertArrayEquals(new int[] {7, 8, 9}, poses[0][1]);
        Animation animation = PacketHandler.readAnimations(in)[0];
        assertEquals(2, animation.frameCount);
        assertEquals(31, animation.frames[0].delay);
        assertEquals(-4, animation.frames[0].sourceX);
        assertEquals(5, animation.frames[0].sourceY);
        BlockType type = PacketHandler.readBlockTypes(in)[0];
        assertEquals(10, type.firstLayer);
        assertEquals(12, type.thirdLayer);
        assertEquals(1, type.kind);
        assertEquals("npc", type.label);
        assertArrayEquals(new String[] {"a", "b"}, type.tileNames[0]);
        StageInfo info = PacketHandler.readStageInfos(in)[0];
        assertEquals(3, info.kind);
        assertEquals("+#", info.baseName);
        assertEquals(2, info.depth);
        TextEntry kind = PacketHandler.readTileKinds(in)[0];
        assertEquals(4, kind.kind);
        assertEquals(17, kind.index);
        assertEquals("effect", kind.text);
        // the next table is left for its own reader
        assertEquals(-1, in.readShort());
    }
}
