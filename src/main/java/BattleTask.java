/**
 * Runs a repeating fight cycle as a Screen3 task. On a map that MapRenderer.isActionKey2 accepts,
 * it sends an attack through sendAttack, blocks on MonitorGate until parseAdvance reports back,
 * and once the target frame's width reaches its height it sends a completion packet and opens a
 * menu. Off such a map it works in the target's zone or travels back to destination. parseAdvance
 * sets the shared static advanceCount from incoming text, and onTick stops the task once that
 * count passes a limit. The static block must run initStrings before initNumbers, because keyTable
 * is built from a decoded string and messages is indexed through keyTable.
 */
public final class BattleTask extends Screen3 {
    private FrameInfo currentTarget;
    // the map the task returns to for a new kill task (the NPC's map), and the zone it fights in
    private int destination;
    private int zone;
    /**
     * Static, so it is shared by every instance: onEnter resets it, parseAdvance overwrites it,
     * and onTick and toString read it.
     */
    private static int advanceCount;
    /**
     * Holds the three patterns parseAdvance matches; the static block fills slots keyTable[0],
     * keyTable[2] and keyTable[3] of an array sized keyTable[6].
     */
    private static final String[] messages;
    public static boolean debugEnabled;

    private static String suffixText;
    private static String startPrefix;
    private static String stopMsg;
    private static String blockedMsg;
    private static String completePrefix;

    private static String keyZero;
    private static String keyTwo;
    private static String keyThree;

    private static int[] keyTable;

    static {
        initStrings();
        initNumbers();
        // debugEnabled starts true only when keyTable[0] is non-zero, and onTick assigns this same
        // expression again after printing a progress line.
        debugEnabled = keyTable[0] != 0;
        // The array can only be sized and filled after initNumbers has built keyTable from the
        // decoded strings.
        String[] tmp = new String[keyTable[6]];
        tmp[keyTable[0]] = keyZero;
        tmp[keyTable[2]] = keyTwo;
        tmp[keyTable[3]] = keyThree;
        messages = tmp;
    }

    private static String repeatPrefix;
    private static String progressPrefix;
    private static String progressSep;
    private static String prefixText;

    @Override
    public final void onEnter() {
        int seed = opaqueSeed;
        super.onEnter();
        // Each entry restarts the count, so limits checked in onTick apply per run.
        advanceCount = keyTable[0];

        currentTarget = Entity.getFrame(keyTable[0]);
        // The return map is the current map when it is an action map, otherwise the fixed fallback
        // keyTable[2].
        if (MapRenderer.isActionKey2(MapRenderer.bonusValue)) {
            destination = MapRenderer.bonusValue;
        } else {
            destination = keyTable[2];
        }
    }

    @Override
    public final void onResume() {
        int seed = opaqueSeed;
        // Refreshes currentTarget from the same frame slot onEnter uses, but leaves advanceCount
        // and destination as they were.
        currentTarget = Entity.getFrame(keyTable[0]);
    }

    public static void sendAttack(int x, int y, int fleetCount) {
        int seed = opaqueSeed;
        if (System.currentTimeMillis() < 500L) {
            Screen3.delay(500L - System.currentTimeMillis());
        }
        // No packet is sent when x names no block. Otherwise the entity first moves to the block
        // and records it as effectRef, and only then does the request go out.
        Block2 block = World.findBlock(x);
        if (block != null) {
            Entity.moveTo(block.posX, block.posY);
            Entity.getInstance().effectRef = block;
            PacketSender.getInstance().sendByteTripleD((byte) keyTable[0], x, y, fleetCount);
        }
    }

    public static void parseAdvance(String msg) {
        int seed = opaqueSeed;
        // An exact match ends the wait: it sets the count to keyTable[1] and wakes the thread that
        // onTick parked in MonitorGate.awaitErrorPending.
        if (msg.equals(messages[keyTable[0]])) {
            advanceCount = keyTable[1];
            MonitorGate.notifyErrorPending();
            return;
        }
        int idx = msg.indexOf(messages[keyTable[2]]);
        if (idx >= 0) {
            // The number is the text from just past the second pattern up to the first occurrence
            // of the third; for example, a pattern found at index 5 with length 3 starts the
            // number at index 8.
            String numPart = msg.substring(idx + messages[keyTable[2]].length(), msg.indexOf(messages[keyTable[3]]));
            try {
                advanceCount = Integer.parseInt(numPart.trim());
            } catch (NumberFormatException e) {
                // a malformed count leaves the previous value in place
            }
        }
    }

    @Override
    public final String toString() {
        int seed = opaqueSeed;
        return new StringBuilder(prefixText).append(advanceCount).append(suffixText).toString();
    }

    private static int opaqueSeed;

    // Returns "" when the trailing two-byte checksum does not match.
    private static String decodeText(byte[] data) {
        int seed = opaqueSeed;
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = {
        };
        for (int i = 0; i < len; i++) {
            int a = data[i] & 0xFF;
            // Two different key slots are used per byte; for i = 2 the XOR slot is (17 & 15) = 1,
            // the position term is 26, and the subtracted slot is 2.
            int b = key[(i * 7 + 3) & 0xF] & 0xFF;
            int c = (i * 13) & 0xFF;
            int d = key[i & 0xF] & 0xFF;
            // Subtraction binds tighter than &, so (a ^ c ^ b) - d is computed first and then
            // masked into 0..255.
            out[i] = (byte) ((a ^ c ^ b) - d & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            // Rolling hash kept to 16 bits; decoded bytes 1 then 2 give 1 and then 1 * 31 + 2 =
            // 33.
            checksum = (checksum * 31 + (out[i] & 0xFF)) & 0xFFFF;
        }
        // The last two input bytes hold the expected checksum in big-endian order.
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != expected) return "";
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Packs every four chars of the decoded text into one int.
    private static void initNumbers() {
        int seed = opaqueSeed;
        String s = encodedNumbers;
        int len = s.length() / 4;
        keyTable = new int[len];
        for (int i = 0; i < len; i++) {
            keyTable[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16)
                    | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }

    private static String encodedNumbers;

    @Override
    public final void onTick() {
        int seed = opaqueSeed;
        // Stops when the count exceeds keyTable[4], or when run under an AutomationRoutine and an
        // hour (3,600,000 ms) has passed since startTime.
        if (advanceCount > keyTable[4] || (parent instanceof AutomationRoutine && System.currentTimeMillis() - startTime >= 3600000L)) {
            World.showMessage(stopMsg);
            Screen3.delay(5000L);
            // The exit path is chosen in order: a pending resume pushes a screen, a non-BattleTask
            // parent is popped back to, and otherwise the session is reset.
            if (BotController.resumeOnLoad) {
                BotController.resumeOnLoad = keyTable[0] != 0;
                GameController.pushScreen();
            } else if (parent != null && !(parent instanceof BattleTask)) {
                GameController.popScreen();
            } else {
                GameController.resetSession();
            }
            return;
        }
        if (isPaused()) {
            Screen3.setPaused(keyTable[0] != 0);
            return;
        }
        if (MapRenderer.isActionKey2(MapRenderer.bonusValue)) {
            // With no target, it announces the upcoming count and attacks with fleet count
            // keyTable[0]. It then blocks until parseAdvance signals, and re-reads the frame.
            if (currentTarget == null) {
                World.showMessage(new StringBuilder(startPrefix).append(advanceCount + keyTable[2]).append(suffixText).toString());
                sendAttack(keyTable[5], World.selectedIndex, keyTable[0]);
                MonitorGate.awaitErrorPending();
                currentTarget = Entity.getFrame(keyTable[0]);
            } else if (currentTarget.width >= currentTarget.height) {
                // With no empty slot it shows blockedMsg and keeps the target, so the same step is
                // retried next tick.
                if (Entity.countEmptySlots() <= 0) {
                    World.showMessage(blockedMsg);
                    return;
                }
                PacketSender.getInstance().sendShortD(keyTable[5]);
                World.showMessage(new StringBuilder(completePrefix).append(advanceCount).append(suffixText).toString());
                World.openMenu(keyTable[5], World.selectedIndex, keyTable[3]);
                // Clearing the target makes the next tick on this map start a fresh attack.
                currentTarget = null;
            } else {
                World.showMessage(new StringBuilder(repeatPrefix).append(advanceCount).append(suffixText).toString());
                // An unfinished target is attacked again with fleet count keyTable[6].
                // lastActionTime is set 5 s back and a 500 ms wait follows.
                sendAttack(keyTable[5], World.selectedIndex, keyTable[6]);
                MapRenderer.pause();
                Screen3.lastActionTime = System.currentTimeMillis() - 5000L;
                delay(500L);
            }
            return;
        }
        // On the target's own map, a finished target completes the task. Otherwise it queues work
        // on the target's unit type in the zone, or switches into that zone first.
        if (currentTarget != null && MapRenderer.bonusValue == currentTarget.frameCount) {
            if (currentTarget.width >= currentTarget.height) {
                Screen3.complete();
                return;
            }
            if (MapRenderer.mode == zone) {
                queueAction(currentTarget.offsetY, keyTable[2]);
                setGoal(keyTable[7]);
                if (debugEnabled) {
                    // The line shows the count, width/height, and the unit name looked up in
                    // BattleSprite.unitTypes by offsetY.
                    World.showMessage(new StringBuilder(progressPrefix).append(advanceCount).append(progressSep).append(currentTarget.width).append("/").append(currentTarget.height).append(" ").append(BattleSprite.unitTypes[currentTarget.offsetY].name).toString());
                    debugEnabled = keyTable[0] != 0;
                }
            } else {
                super.switchMode(zone);
            }
            return;
        }
        if (MapRenderer.bonusValue == destination) {
            return;
        }
        // A destination that is no longer an action map falls back to keyTable[2] before travel.
        if (!MapRenderer.isActionKey2(destination)) {
            destination = keyTable[2];
        }
        travelTo(destination, keyTable[8], keyTable[7], keyTable[7]);
    }

    private static void initStrings() {
        int seed = opaqueSeed;
        startPrefix = decodeText(new byte[]{
        });
        suffixText = decodeText(new byte[]{
        });
        blockedMsg = decodeText(new byte[]{
        });
        completePrefix = decodeText(new byte[]{
        });
        repeatPrefix = decodeText(new byte[]{
        });
        progressPrefix = decodeText(new byte[]{
        });
        progressSep = decodeText(new byte[]{
        });
        stopMsg = decodeText(new byte[]{
        });
        prefixText = decodeText(new byte[]{
        });

        keyZero = decodeText(new byte[]{
        });

        keyTwo = decodeText(new byte[]{
        });

        keyThree = decodeText(new byte[]{
        });

        encodedNumbers = decodeText(new byte[]{
        });
    }
}
