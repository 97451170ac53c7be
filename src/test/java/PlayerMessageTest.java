import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.After;
import org.junit.Test;

// The player's message fills the player's own character, which the bot tasks read: PacketHandler
// reads what every character has, then what only the player has, field by field in Entity's
// order. Its items are left empty here, since an item (Building) can't load.
public class PlayerMessageTest {

    @After
    public void forgetPlayer() {
        Entity.clearAll();
        Entity.tasks = new SyncVector();
    }

    // A player with one skill of this id and cooldown, on its main quest's step 2, and one daily
    // task of type 4 at 1 of 3.
    private static DataInputStream message(int skillId, int cooldown) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(7);          // id, no one it fights or fighting it, position, sprite height, level, state
        out.writeInt(-1);
        out.writeInt(-1);
        out.writeInt(100);
        out.writeInt(200);
        out.writeInt(40);
        out.writeInt(12);
        out.writeInt(0);
        out.writeUTF("me");       // name, hit points and their maximum, kind, facing, parts
        out.writeInt(90);
        out.writeInt(120);
        out.writeInt(0);
        out.writeInt(1);
        out.writeByte(1);
        out.writeByte(5);
        out.writeBoolean(true);   // held, experience, lost experience, fatigue, may move
        out.writeLong(5000L);
        out.writeLong(0L);
        out.writeInt(3);
        out.writeBoolean(true);
        out.writeInt(250);        // money, a bag of two empty slots, no quests
        out.writeByte(2);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeByte(0);
        out.writeInt(30);         // mana and maximum, main quest 11 at step 2 of 3 steps
        out.writeInt(60);
        out.writeInt(11);
        out.writeBoolean(true);
        out.writeInt(-1);
        out.writeInt(2);
        out.writeShort(3);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(2);          // class, power points, attack stage, second currency
        out.writeInt(8);
        out.writeInt(1);
        out.writeInt(70);
        out.writeByte(0);         // no equipment, no storage box, status level
        out.writeByte(0);
        out.writeInt(6);
        out.writeByte(1);         // one skill: kind, id, effects group, range, targets, cooldown
        out.writeInt(1);
        out.writeInt(skillId);
        out.writeInt(0);
        out.writeInt(50);
        out.writeInt(20);
        out.writeInt(3);
        out.writeInt(cooldown);
        out.writeBoolean(false);  // no companion, one daily task
        out.writeByte(1);
        out.writeByte(4);
        out.writeInt(1);
        out.writeInt(3);
        out.writeUTF("task");
        out.writeUTF("text");
        out.writeInt(0);
        out.writeInt(0);
        out.writeByte(99);
        return new Packet((byte) 1, bytes.toByteArray()).getDataIn();
    }

    @Test
    public void thePlayersFieldsAreReadInOrder() throws Exception {
        DataInputStream in = message(9, 1000);
        PacketHandler.readPlayer(in);

        Entity player = Entity.getInstance();
        assertEquals(7, player.groupId);
        assertEquals(90, player.currentHealth);
        assertEquals(1, player.parts.length);
        assertTrue(player.blocked);
        assertEquals(5000L, player.lastTick);
        assertTrue(Entity.comboEnabled);
        assertEquals(250, player.money);
        assertEquals(2, Entity.countEmptySlots());
        assertEquals(11, player.experience);
        assertEquals(2, player.sfxSet.phase);
        assertEquals(3, player.sfxSet.frames.length);
        assertEquals(2, player.aiState.kindIndex);
        assertEquals(70, player.budget);
        assertEquals(0, player.slots.length);
        assertEquals(6, player.statusLevel);
        Skill skill = (Skill) player.bodyBounds.elementAt(0);
        assertEquals(9, skill.template.typeId);
        assertEquals(3, skill.frameWidth);
        assertEquals(1000, skill.duration);
        assertNull(player.partner);
        // BattleTask finds its daily task by type
        FrameInfo task = Entity.getFrame(4);
        assertNotNull(task);
        assertEquals(3, task.height);
        assertEquals(99, in.readByte());
    }

    // The server sends the player again after each change: a skill it had keeps its last use,
    // else a task would take a spent skill for a ready one; a daily task stays the one that
    // BattleTask holds.
    @Test
    public void aSkillOrDailyTaskSentAgainIsKept() throws Exception {
        PacketHandler.readPlayer(message(9, 60000));
        Skill skill = (Skill) Entity.getInstance().bodyBounds.elementAt(0);
        skill.startTime = System.currentTimeMillis();
        FrameInfo task = Entity.getFrame(4);
        task.width = 0;

        PacketHandler.readPlayer(message(9, 60000));
        assertSame(skill, Entity.getInstance().bodyBounds.elementAt(0));
        assertSame(task, Entity.getFrame(4));
        assertEquals(1, task.width);
        assertTrue(skill.isExpired());

        PacketHandler.readPlayer(message(10, 60000));
        assertTrue(!((Skill) Entity.getInstance().bodyBounds.elementAt(0)).isExpired());
    }
}
