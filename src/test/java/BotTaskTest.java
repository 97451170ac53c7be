import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

// The bot tasks as GameController runs them: a started task is ticked on the bot thread until it
// pops or the bot is stopped, a task pushed over another hands back to it, and the rules the
// tasks test each tick (arrival at the target, a skill's cooldown, a whispered command).
public class BotTaskTest {

    // a task that counts its ticks and notes when it runs again after a pushed task
    static class CountingTask extends Screen3 {
        volatile int ticks;
        volatile boolean resumed;

        protected void onTick() {
            ticks++;
        }

        public void onResume() {
            resumed = true;
        }
    }

    private static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000L;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            Thread.sleep(10L);
        }
        assertTrue(condition.holds());
    }

    interface Condition {
        boolean holds();
    }

    @After
    public void stopBot() {
        GameController.resetSession();
    }

    @Test
    public void startedTaskTicksUntilStopped() throws Exception {
        final CountingTask task = new CountingTask();
        GameController.startTask(task);
        assertTrue(task.startTime > 0);
        waitFor(new Condition() {
            public boolean holds() {
                return task.ticks >= 3;
            }
        });
        GameController.resetSession();
        Thread.sleep(200L);
        int ticks = task.ticks;
        Thread.sleep(200L);
        assertEquals(ticks, task.ticks);
    }

    @Test
    public void finishedQuestStepPopsBackToTheTaskBelow() throws Exception {
        final CountingTask task = new CountingTask();
        GameController.startTask(task);
        GameStage step = new GameStage();
        GameController.pushLayer(step);
        assertSame(task, step.parent);
        assertSame(task, step.chainHead);
        // a step that is done for the player pops on its first tick
        waitFor(new Condition() {
            public boolean holds() {
                return GameController.currentScreen == task && task.resumed;
            }
        });
        GameController.popScreen();
        assertNull(GameController.currentScreen);
    }

    @Test
    public void arrivalNeedsTheTargetZoneUnlessAnyZoneWillDo() {
        CountingTask task = new CountingTask();
        task.targetMap = 5;
        task.targetZone = 2;
        MapRenderer.bonusValue = 5;
        MapRenderer.mode = 1;
        assertFalse(task.isFinished());
        task.anyZone = true;
        assertTrue(task.isFinished());
        MapRenderer.bonusValue = 6;
        assertFalse(task.isFinished());
    }

    @Test
    public void skillIsSpentUntilItsCooldownRunsOut() {
        Skill skill = new Skill();
        skill.duration = 60000;
        skill.startTime = System.currentTimeMillis();
        assertTrue(skill.isExpired());
        skill.startTime -= 60000L;
        assertFalse(skill.isExpired());
    }

    @Test
    public void autoFightSparesTheOwnNameAndListedNames() {
        Entity.getInstance().label = "me";
        GameController.blacklist.addElement("friend");
        try {
            assertTrue(GameController.isOwnOrListed("me"));
            assertTrue(GameController.isOwnOrListed("friend"));
            assertFalse(GameController.isOwnOrListed("other"));
        } finally {
            GameController.blacklist.removeAllElements();
        }
    }

    @Test
    public void whisperedCommandIsTheTextAfterItsFirstWord() {
        assertEquals("1:2:3 4:5", GameController.extractCommand("use 1:2:3 4:5"));
        assertNull(GameController.extractCommand("hello"));
    }
}
