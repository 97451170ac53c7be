/**
 * Coordinates threads through two shared lock objects and a set of static flags. Each await method
 * stores the intTable[0] value in its flag, then waits on monitor for a fixed time, or on
 * altMonitor for the yield pair. The matching notify method acts only while that flag is true: it
 * calls notifyAll and then stores the intTable[1] value back. Timed awaits that return a boolean
 * compare elapsed time with their own timeout to tell an early wake from a full wait. The name
 * checks poll GameController.names against the labels in World.actors every two seconds until they
 * pass or a deadline ends.
 */
public final class MonitorGate {
    /**
     * Filled by initStrings and read only by initIntTable, which packs it into intTable.
     */
    private static String intTableSource;
    public static boolean appActive;
    private static boolean updatePending;
    /**
     * Shared lock for every await and notify pair except the yield pair. A notifyAll on it wakes
     * all threads waiting here, whatever flag they set.
     */
    private static Object monitor;
    private static boolean stopRequested;
    private static boolean loadPending;
    private static boolean epochFlag;
    private static boolean buildReady;
    private static boolean dataDirty;
    private static boolean errorPending;
    /**
     * Snapshot of GameState2.instance.loadCounter taken by awaitLoadChange before it waits. It is
     * a single static, so the last caller's snapshot is the one every caller compares against.
     */
    private static int baselineLoad;
    private static boolean wakeupPending;
    private static boolean yieldPending;
    private static String awaitLogText;
    private static boolean exportPending;
    public static boolean hostReady;
    private static boolean timeoutFlag;
    private static String notifyLogText;
    private static boolean cacheStale;
    private static boolean exitSignaled;
    /**
     * Lock used only by awaitYieldTimeout and notifyYieldPending, so notifies on monitor,
     * including notifyAllFlags, never reach the yield waiter.
     */
    private static final Object altMonitor;
    /**
     * Index 0 is used when setting flags and for early-wake results. Index 1 is used when
     * resetting flags, for timeout results and as the start of the name loops. Index 2 is the
     * distance limit in allNamesPresent.
     */
    private static int[] intTable;
    private static boolean connectionLost;
    private static boolean eventPending;
    private static boolean queueDirty;
    private static int opaqueZero;

    static {
        // initStrings must come first because initIntTable reads intTableSource, and intTable must
        // exist before the flag assignments below index it. With the calls swapped,
        // source.length() would throw NullPointerException.
        initStrings();
        initIntTable();
        stopRequested = intTable[1] != 0;
        hostReady = intTable[1] != 0;
        appActive = intTable[1] != 0;
        buildReady = intTable[1] != 0;
        queueDirty = intTable[1] != 0;
        errorPending = intTable[1] != 0;
        cacheStale = intTable[1] != 0;
        exitSignaled = intTable[1] != 0;
        timeoutFlag = intTable[1] != 0;
        updatePending = intTable[1] != 0;
        loadPending = intTable[1] != 0;
        eventPending = intTable[1] != 0;
        wakeupPending = intTable[1] != 0;
        dataDirty = intTable[1] != 0;
        exportPending = intTable[1] != 0;
        epochFlag = intTable[1] != 0;
        connectionLost = intTable[1] != 0;
        // altMonitor is final, so this static block is its one assignment. Both locks exist before
        // any static method of the class can run.
        monitor = new Object();
        altMonitor = new Object();
        yieldPending = intTable[1] != 0;
    }

    /**
     * Waits up to five seconds on altMonitor for notifyYieldPending; the result tells an early
     * wake from a full timeout.
     */
    public static boolean awaitYieldTimeout() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        // Set before waiting so that notifyYieldPending, which acts only while yieldPending is
        // true, will notify.
        yieldPending = intTable[0] != 0;
        long startMillis = System.currentTimeMillis();
        synchronized (MonitorGate.altMonitor) {
            try {
                // An InterruptedException is swallowed, so an interrupt, like a spurious wake-up,
                // counts as an early return below.
                MonitorGate.altMonitor.wait(5000L);
            } catch (InterruptedException ie) {}
        }
        // Example: a wake after 1200 ms gives 1200 < 5000 and the intTable[0] result. Waiting the
        // whole 5000 ms or more gives the intTable[1] result.
        if (System.currentTimeMillis() - startMillis < 5000L) {
            return intTable[0] != 0;
        }
        return intTable[1] != 0;
    }

    /**
     * Waits up to three seconds, then reports whether GameState2's loadCounter rose above the
     * value seen before the wait; notifyEventPending is the matching wake-up.
     */
    public static boolean awaitLoadChange() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        // With no GameState2 instance, the baseline falls back to the intTable[1] value.
        baselineLoad = GameState2.instance != null ? GameState2.instance.loadCounter : intTable[1];
        eventPending = intTable[0] != 0;
        synchronized (monitor) {
            try {
                monitor.wait(3000L);
            } catch (InterruptedException ie) {}
        }
        // Only a present instance whose counter did not rise gives the intTable[1] result:
        // baseline 4 with the counter still at 4 does, and a counter of 5 does not. If the
        // instance is null after the wait, the intTable[0] result is returned.
        if (GameState2.instance != null && GameState2.instance.loadCounter <= baselineLoad) {
            return intTable[1] != 0;
        }
        return intTable[0] != 0;
    }

    /**
     * Five-second wait, ended by notifyDataDirty or any other notifyAll on monitor; also reached
     * through waitForDialog.
     */
    public static boolean awaitDataDirty() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        dataDirty = intTable[0] != 0;
        long startMillis = System.currentTimeMillis();
        synchronized (monitor) {
            try {
                monitor.wait(5000L);
            } catch (InterruptedException ie) {}
        }
        if (System.currentTimeMillis() - startMillis < 5000L) {
            return intTable[0] != 0;
        }
        return intTable[1] != 0;
    }

    /**
     * Wakes all waiters on monitor, not only awaitHostReady, which is the method that sets
     * exportPending. Does nothing while the flag is false.
     */
    public static void notifyExportPending() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        if (exportPending) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
            // Resetting the flag makes a second call without a new await do nothing.
            exportPending = intTable[1] != 0;
        }
    }

    public static void notifyCacheStale() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        if (cacheStale) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
            cacheStale = intTable[1] != 0;
        }
    }

    /**
     * Two-second wait with no result, so a caller cannot tell a notify from a timeout;
     * notifyErrorPending or any notifyAll on monitor ends it.
     */
    public static void awaitErrorPending() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        errorPending = intTable[0] != 0;
        synchronized (monitor) {
            try {
                monitor.wait(2000L);
            } catch (InterruptedException ie) {}
        }
    }

    /**
     * Acts only after awaitExitSignal has set exitSignaled.
     */
    public static void notifyExitSignaled() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        if (exitSignaled) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
            exitSignaled = intTable[1] != 0;
        }
    }

    /**
     * Acts only after awaitLoadPending has set loadPending.
     */
    public static void notifyLoadPending() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        if (loadPending) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
            loadPending = intTable[1] != 0;
        }
    }

    /**
     * Fills the three strings; it must run before initIntTable, whose input is intTableSource.
     */
    private static void initStrings() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        // awaitLogText and notifyLogText are only printed, by awaitConnectionLost and
        // notifyConnectionLost.
        awaitLogText = decodeString(new byte[]{});
        notifyLogText = decodeString(new byte[]{});
        intTableSource = decodeString(new byte[]{});
    }

    /**
     * The only notifier for altMonitor; it clears yieldPending after waking the yield waiter.
     */
    public static void notifyYieldPending() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        if (yieldPending) {
            synchronized (altMonitor) {
                altMonitor.notifyAll();
            }
            yieldPending = intTable[1] != 0;
        }
    }

    /**
     * Sets exitSignaled and waits up to two seconds for notifyExitSignaled or another notify on
     * monitor; gives no result.
     */
    public static void awaitExitSignal() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        exitSignaled = intTable[0] != 0;
        synchronized (monitor) {
            try {
                monitor.wait(2000L);
            } catch (InterruptedException ie) {}
        }
    }

    /**
     * Half-second timed wait on the public appActive flag, released by notifyAppActive or
     * notifyAllFlags; the result follows the same elapsed-time test as the other timed waits.
     */
    public static boolean awaitFlagTimeout() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        appActive = intTable[0] != 0;
        long startMillis = System.currentTimeMillis();
        synchronized (monitor) {
            try {
                monitor.wait(500L);
            } catch (InterruptedException ie) {}
        }
        if (System.currentTimeMillis() - startMillis < 500L) {
            return intTable[0] != 0;
        }
        return intTable[1] != 0;
    }

    /**
     * Also reached through notifyWaiters. It resets sixteen flags and ReadyGate's state, but
     * leaves yieldPending and connectionLost as they are and does not notify altMonitor.
     */
    public static void notifyAllFlags() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        // One notifyAll covers every wait on monitor, so the flag checks in the individual notify
        // methods are bypassed.
        synchronized (monitor) {
            monitor.notifyAll();
        }
        appActive = intTable[1] != 0;
        buildReady = intTable[1] != 0;
        queueDirty = intTable[1] != 0;
        errorPending = intTable[1] != 0;
        cacheStale = intTable[1] != 0;
        exitSignaled = intTable[1] != 0;
        updatePending = intTable[1] != 0;
        stopRequested = intTable[1] != 0;
        timeoutFlag = intTable[1] != 0;
        hostReady = intTable[1] != 0;
        loadPending = intTable[1] != 0;
        eventPending = intTable[1] != 0;
        wakeupPending = intTable[1] != 0;
        dataDirty = intTable[1] != 0;
        exportPending = intTable[1] != 0;
        epochFlag = intTable[1] != 0;
        // ReadyGate is released as well, after its isReady field takes the intTable[1] value.
        ReadyGate.isReady = intTable[1] != 0;
        ReadyGate.releaseWait();
    }

    /**
     * Two-second timed wait on timeoutFlag, also reached through waitBriefly. A wake before the
     * two seconds pass gives the intTable[0] result.
     */
    public static boolean awaitTimeoutFlag() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        timeoutFlag = intTable[0] != 0;
        long startMillis = System.currentTimeMillis();
        synchronized (monitor) {
            try {
                monitor.wait(2000L);
            } catch (InterruptedException ie) {}
        }
        if (System.currentTimeMillis() - startMillis < 2000L) {
            return intTable[0] != 0;
        }
        return intTable[1] != 0;
    }

    // Packs every four characters of the source string into one int.
    private static void initIntTable() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        String source = intTableSource;
        int count = source.length() / 4;
        intTable = new int[count];
        for (int index = 0; index < count; index++) {
            // Worked example: the chars 0x00, 0x00, 0x01 and 0x02 give 0x00000102, which is 258.
            intTable[index] = source.charAt(index * 4) << 24 | source.charAt(index * 4 + 1) << 16 | source.charAt(index * 4 + 2) << 8
                    | source.charAt(index * 4 + 3);
        }
    }

    /**
     * Waits with no timeout. It returns only after notifyUpdatePending, notifyAllFlags, another
     * notifyAll on monitor, an interrupt or a spurious wake-up.
     */
    public static void awaitUpdate() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        updatePending = intTable[0] != 0;
        synchronized (monitor) {
            try {
                monitor.wait();
            } catch (InterruptedException ie) {}
        }
    }

    /**
     * Acts only after awaitTimeoutFlag has set timeoutFlag.
     */
    public static void notifyTimeoutFlag() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        if (timeoutFlag) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
            timeoutFlag = intTable[1] != 0;
        }
    }

    // Decodes the payload; the last two bytes hold a 16-bit checksum, and "" is returned on mismatch.
    private static String decodeString(byte[] encoded) {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        int length = encoded.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        // Each output byte XORs the input with index*13 and one key byte, then subtracts another
        // key byte, all modulo 256.
        for (int index = 0; index < length; index++) {
            decoded[index] = (byte) ((encoded[index] & 0xff ^ index * 13 & 0xff ^ key[index * 7 + 3 & 0xf] & 0xff)
                    - (key[index & 0xf] & 0xff) & 0xff);
        }
        int checksum = 0;
        for (int j = 0; j < length; j++) {
            // Rolling hash over the decoded bytes, kept to 16 bits: for decoded bytes 1 and 2 it
            // is 1 after the first step and 1*31+2 = 33 after the second.
            checksum = checksum * 31 + (decoded[j] & 0xff) & 0xffff;
        }
        // The stored checksum is big-endian: high byte first, then low byte.
        if (checksum != ((encoded[length] & 0xff) << 8 | encoded[length + 1] & 0xff)) {
            return "";
        }
        // Any exception from the UTF-8 conversion also yields the empty string.
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception exception) {
            return "";
        }
    }

    /**
     * Acts only after awaitStopRequest has set stopRequested.
     */
    public static void notifyStopRequested() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        if (stopRequested) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
            stopRequested = intTable[1] != 0;
        }
    }

    /**
     * Acts only after awaitDataDirty has set dataDirty.
     */
    public static void notifyDataDirty() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        if (dataDirty) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
            dataDirty = intTable[1] != 0;
        }
    }

    /**
     * Checks that each name in GameController.names has an actor in World.actors with that label,
     * whose owner lies within intTable[2] of the Entity instance's position as measured by
     * TrigUtil.distance.
     */
    public static boolean allNamesPresent() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        int index = intTable[1];
        nextName:
        while (index < GameController.names.size()) {
            String name = (String) GameController.names.elementAt(index);
            for (int j = intTable[1]; j < World.actors.size(); j++) {
                Actor actor;
                // Only the first actor with a matching label is examined. If it has no owner or is
                // too far away, later actors with the same label are not tried.
                if ((actor = (Actor) World.actors.elementAt(j)).label.equals(name)) {
                    if (actor.owner != null
                            && TrigUtil.distance(Entity.getInstance().posX, Entity.getInstance().posY, actor.owner.posX, actor.owner.posY) <= intTable[2]) {
                        // Match found and close enough, so move on to the next name.
                        index++;
                        continue nextName;
                    }
                    return intTable[1] != 0;
                }
            }
            // No actor carries this label.
            return intTable[1] != 0;
        }
        // Reached once every name from the start index onward has passed, including when there are
        // none.
        return intTable[0] != 0;
    }

    /**
     * Twenty-second wait that sets exportPending, so notifyExportPending can end it early.
     */
    public static boolean awaitHostReady() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        exportPending = intTable[0] != 0;
        long startMillis = System.currentTimeMillis();
        synchronized (monitor) {
            try {
                monitor.wait(20000L);
            } catch (InterruptedException ie) {}
        }
        // A cancellation seen after the wait overrides the timing result and is cleared, so the
        // next call is not affected by it.
        if (ArmySendState.cancelled) {
            ArmySendState.cancelled = intTable[1] != 0;
            return intTable[1] != 0;
        }
        if (System.currentTimeMillis() - startMillis < 20000L) {
            return intTable[0] != 0;
        }
        return intTable[1] != 0;
    }

    /**
     * Only runs once a login name is set. It polls allNamesLoaded every two seconds for up to a
     * minute.
     */
    public static void waitForNamesLoaded() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        if (GameController.lastLoginName != null) {
            long startMillis = System.currentTimeMillis();
            // Both tests run on each pass. Starting at 0 with exact sleeps, checks happen at 0, 2
            // and so on up to 60 s; at 60 s the names are tested once more before 60000 < 60000
            // fails.
            while (!allNamesLoaded() && System.currentTimeMillis() - startMillis < 60000L) {
                GameMidlet.sleep(2000L);
            }
        }
    }

    /**
     * Three-second wait on wakeupPending, with no result.
     */
    public static void awaitWakeup() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        wakeupPending = intTable[0] != 0;
        synchronized (monitor) {
            try {
                monitor.wait(3000L);
            } catch (InterruptedException ie) {}
        }
    }

    /**
     * Clears the public appActive flag after waking the monitor waiters.
     */
    public static void notifyAppActive() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        if (appActive) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
            appActive = intTable[1] != 0;
        }
    }

    /**
     * Two-second wait on stopRequested, released by notifyStopRequested or any notifyAll on
     * monitor.
     */
    public static void awaitStopRequest() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        stopRequested = intTable[0] != 0;
        synchronized (monitor) {
            try {
                monitor.wait(2000L);
            } catch (InterruptedException ie) {}
        }
    }

    /**
     * Like waitForNamesLoaded, but uses the stricter allNamesPresent and the caller's timeout.
     * With a timeout of zero or less, allNamesPresent still runs once.
     */
    public static void waitForNamesUntil(long timeoutMillis) {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        if (GameController.lastLoginName != null) {
            long startMillis = System.currentTimeMillis();
            while (!allNamesPresent() && System.currentTimeMillis() - startMillis < timeoutMillis) {
                GameMidlet.sleep(2000L);
            }
        }
    }

    /**
     * Acts only after awaitLoadChange has set eventPending.
     */
    public static void notifyEventPending() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        if (eventPending) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
            eventPending = intTable[1] != 0;
        }
    }

    /**
     * Half-second wait on epochFlag, with no result.
     */
    public static void awaitEpoch() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        epochFlag = intTable[0] != 0;
        synchronized (monitor) {
            try {
                monitor.wait(500L);
            } catch (InterruptedException ie) {}
        }
    }

    public static void notifyUpdatePending() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        if (updatePending) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
            updatePending = intTable[1] != 0;
        }
    }

    /**
     * Same scan as allNamesPresent, but any actor with a matching label counts; there is no owner
     * or distance test.
     */
    public static boolean allNamesLoaded() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        int index = intTable[1];
        nextName:
        while (index < GameController.names.size()) {
            String name = (String) GameController.names.elementAt(index);
            for (int j = intTable[1]; j < World.actors.size(); j++) {
                if (((Actor) World.actors.elementAt(j)).label.equals(name)) {
                    index++;
                    continue nextName;
                }
            }
            return intTable[1] != 0;
        }
        return intTable[0] != 0;
    }

    /**
     * Two-second wait on queueDirty, also reached through waitForPurchase; ended early by
     * notifyQueueDirty.
     */
    public static void awaitQueueDirty() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        queueDirty = intTable[0] != 0;
        synchronized (monitor) {
            try {
                monitor.wait(2000L);
            } catch (InterruptedException ie) {}
        }
    }

    /**
     * Two-second wait on buildReady, ended early by notifyBuildReady.
     */
    public static void awaitBuildReady() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        buildReady = intTable[0] != 0;
        synchronized (monitor) {
            try {
                monitor.wait(2000L);
            } catch (InterruptedException ie) {}
        }
    }

    public static void notifyQueueDirty() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        if (queueDirty) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
            queueDirty = intTable[1] != 0;
        }
    }

    /**
     * Two-second wait on cacheStale, ended early by notifyCacheStale.
     */
    public static void awaitCacheStale() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        cacheStale = intTable[0] != 0;
        synchronized (monitor) {
            try {
                monitor.wait(2000L);
            } catch (InterruptedException ie) {}
        }
    }

    public static void notifyWakeupPending() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        if (wakeupPending) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
            wakeupPending = intTable[1] != 0;
        }
    }

    /**
     * Logs awaitLogText, then waits up to ten seconds for notifyConnectionLost. notifyAllFlags
     * does not reset connectionLost, though its notifyAll still ends this wait.
     */
    public static boolean awaitConnectionLost() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        System.out.println(awaitLogText);
        connectionLost = intTable[0] != 0;
        long startMillis = System.currentTimeMillis();
        synchronized (monitor) {
            try {
                monitor.wait(10000L);
            } catch (InterruptedException ie) {}
        }
        if (System.currentTimeMillis() - startMillis < 10000L) {
            return intTable[0] != 0;
        }
        return intTable[1] != 0;
    }

    public static void notifyErrorPending() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        if (errorPending) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
            errorPending = intTable[1] != 0;
        }
    }

    public static void notifyBuildReady() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        if (buildReady) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
            buildReady = intTable[1] != 0;
        }
    }

    /**
     * Only runs once a login name is set. Every two seconds, for up to 300000 ms (five minutes),
     * it rescans the names, and each name's first matching actor must have an owner.
     */
    public static void awaitNamesAndLoads() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        if (GameController.lastLoginName != null) {
            long startMillis = System.currentTimeMillis();
            while (true) {
                int nameIndex = intTable[1];
                int result;
                nextName:
                while (true) {
                    // All names matched, so result takes intTable[0].
                    if (nameIndex >= GameController.names.size()) {
                        result = intTable[0];
                        break;
                    }
                    String name = (String) GameController.names.elementAt(nameIndex);
                    int k = intTable[1];
                    while (true) {
                        // No actor has this label, so result takes intTable[1].
                        if (k >= World.actors.size()) {
                            result = intTable[1];
                            break;
                        }
                        Actor actor;
                        if ((actor = (Actor) World.actors.elementAt(k)).label.equals(name)) {
                            // A first matching actor without an owner fails this name, just as a
                            // missing actor does.
                            if (actor.owner == null) {
                                result = intTable[1];
                                break;
                            }
                            nameIndex++;
                            continue nextName;
                        }
                        k++;
                    }
                    // Leaves the name loop once a name has failed.
                    break;
                }
                // Stops when result is nonzero or the five minutes are up; otherwise it sleeps and
                // rescans from the first name.
                if (result != 0 || System.currentTimeMillis() - startMillis >= 300000L) {
                    return;
                }
                GameMidlet.sleep(2000L);
            }
        }
    }

    /**
     * Seven-second timed wait on loadPending, released by notifyLoadPending.
     */
    public static boolean awaitLoadPending() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        loadPending = intTable[0] != 0;
        long startMillis = System.currentTimeMillis();
        synchronized (monitor) {
            try {
                monitor.wait(7000L);
            } catch (InterruptedException ie) {}
        }
        if (System.currentTimeMillis() - startMillis < 7000L) {
            return intTable[0] != 0;
        }
        return intTable[1] != 0;
    }

    public static void notifyEpoch() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        if (epochFlag) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
            epochFlag = intTable[1] != 0;
        }
    }

    // Other names of the waits above, used by the quest bot (BotRouteState): the short wait for the
    // server's answer to a request, the wait for an NPC menu's answer, the wait after a purchase,
    // and the wake-up of them all (a quest text has arrived).
    public static void waitBriefly() {
        awaitTimeoutFlag();
    }

    public static void waitForDialog() {
        awaitDataDirty();
    }

    public static void waitForPurchase() {
        awaitQueueDirty();
    }

    public static void notifyWaiters() {
        notifyAllFlags();
    }

    public static void notifyConnectionLost() {
        if (opaqueZero != opaqueZero) {
            int unused = opaqueZero;
        }
        // Printed on every call, even when no waiter has set connectionLost.
        System.out.println(notifyLogText);
        if (connectionLost) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
            connectionLost = intTable[1] != 0;
        }
    }
}
