/**
 * Runs a per-tick travel-and-request state machine on top of Screen3. The phase is the pair of
 * static flags waiting and returning, checked against MapRenderer.bonusValue and table entries.
 * With neither flag set, it travels to the configured map and mode, opens a menu until MonitorGate
 * reports data dirty, and sends any pending slot value. With only waiting set, it walks to a found
 * block and repeats a request carrying requestText. The last phase reloads the flags once the map
 * changes. When finished, a stop request from AutoSettings disables it and switches
 * World.autoPlay.
 */
public final class AutoTraveler extends Screen3 {
    private static int[] intTable;
    private static String keyData;
    public boolean banked;
    private long lastActionTime = 0;
    public boolean enabled;
    private long stateStartTime;
    private static String label;
    private int pendingSlot;
    private static boolean waiting;
    private static String requestText;
    private static boolean returning;
    private static String logText;
    private long lastPingTime;

    /**
     * Reloads both flags and enabled and banked from entry 0, sets pendingSlot to entry 1, and
     * restarts the ping clock.
     */
    public final void onEnter() {
        super.reset();
        waiting = intTable[0] != 0;
        returning = intTable[0] != 0;
        pendingSlot = intTable[1];
        enabled = intTable[0] != 0;
        banked = intTable[0] != 0;
        lastPingTime = System.currentTimeMillis();
    }

    // Decodes a packed string; returns "" when the trailing checksum does not match.
    private static String decodeText(byte[] data) {
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = new byte[]{};
        for (int idx = 0; idx < len; idx++) {
            out[idx] = (byte) ((data[idx] & 0xFF ^ (idx * 13) & 0xFF ^ key[idx * 7 + 3 & 0xF] & 0xFF) - (key[idx & 0xF] & 0xFF) & 0xFF);
        }

        int check = 0;
        for (int idx2 = 0; idx2 < len; idx2++) {
            check = (check * 31 + (out[idx2] & 0xFF)) & 0xFFFF;
        }

        if (check != ((data[len] & 0xFF) << 8 | data[len + 1] & 0xFF)) {
            return "";
        }
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    static {
        // Strings are decoded first because initKeys builds intTable from keyData.
        initStrings();
        initKeys();
        waiting = intTable[0] != 0;
        returning = intTable[0] != 0;
    }

    @Override
    public final void onTick() {
        if (isFinished()) {
            // While finished, a map other than entry 2's sends the player home before a stop
            // request is considered.
            if (MapRenderer.bonusValue != intTable[2]) {
                Screen3.goHome(intTable[3] != 0);
                return;
            }

            // Runs only while enabled: it reloads enabled and both flags from entry 0, switches
            // World.autoPlay with a fresh toggle time, closes the popup and activates the world.
            if (AutoSettings.stopRequested && enabled) {
                enabled = intTable[0] != 0;
                waiting = intTable[0] != 0;
                returning = intTable[0] != 0;
                World.autoPlay.active = intTable[3] != 0;
                World.autoPlay.lastToggleTime = System.currentTimeMillis();
                PopupManager.getInstance().close();
                World.getInstance().activate();
                return;
            }
        } else {
            // logText is logged at most once per 30000 ms, while periodicPing runs on every
            // unfinished tick.
            if (System.currentTimeMillis() - lastPingTime >= 30000L) {
                GameController.logMessage(logText);
                lastPingTime = System.currentTimeMillis();
            }

            GameController.instance.periodicPing();
            if (!waiting && !returning) {
                // Entry 4's map value starts the waiting phase and stamps stateStartTime for its
                // 30-second timeout.
                if (MapRenderer.bonusValue == intTable[4]) {
                    waiting = intTable[3] != 0;
                    returning = intTable[0] != 0;
                    stateStartTime = System.currentTimeMillis();
                    return;
                }

                if (MapRenderer.bonusValue == SettingsScreen.primaryValue && MapRenderer.mode == SettingsScreen.secondaryValue) {
                    // banked is set only when awaitDataDirty returns true, so the menu is reopened
                    // on each tick until then.
                    if (!banked) {
                        World.openMenu(intTable[7], intTable[3], intTable[0]);
                        if (MonitorGate.awaitDataDirty()) {
                            banked = intTable[3] != 0;
                            Screen3.delay(1000L);
                        }
                    }

                    // A positive pendingSlot is sent once as an int and then replaced by entry 1;
                    // zero or negative sends nothing.
                    if (pendingSlot > 0) {
                        PacketSender.getInstance().sendInt(pendingSlot);
                        pendingSlot = intTable[1];
                        return;
                    }
                } else {
                    // On any of these three map values it waits a second and leaves the zone.
                    if (MapRenderer.bonusValue == intTable[2] || MapRenderer.bonusValue == intTable[5]
                            || MapRenderer.bonusValue == intTable[6]) {
                        Screen3.delay(1000L);
                        Screen3.leaveZone();
                        return;
                    }

                    // travelTo gets entry 1 for both remaining arguments.
                    travelTo(SettingsScreen.primaryValue, SettingsScreen.secondaryValue, intTable[1], intTable[1]);
                    return;
                }
            } else if (waiting && !returning) {
                // Entry 2's map value sets both flags from entry 3, which selects the last phase.
                if (MapRenderer.bonusValue == intTable[2]) {
                    waiting = intTable[3] != 0;
                    returning = intTable[3] != 0;
                    return;
                }

                if (MapRenderer.bonusValue == intTable[4]) {
                    Entity target = World.findBlock(intTable[0]);
                    if (Entity.getInstance().posX == target.posX && Entity.getInstance().posY == target.posY) {
                        // Requests go out at most once per 2000 ms, followed by a three-second
                        // delay; the move branch also refreshes lastActionTime, so the first send
                        // after arriving waits.
                        if (System.currentTimeMillis() - lastActionTime >= 2000L) {
                            World.focusNpc(intTable[0]);
                            World.openMenu(intTable[0], intTable[3], intTable[0]);
                            PacketSender.getInstance().sendShortString((short) intTable[8], requestText);
                            Screen3.resetScreen();
                            Screen3.delay(3000L);
                            lastActionTime = System.currentTimeMillis();
                        }
                        return;
                    }

                    Entity.moveTo(target.posX, target.posY);
                    Screen3.delay( 1000L);
                    lastActionTime = System.currentTimeMillis();
                    return;
                }

                // More than 30000 ms since stateStartTime without reaching either watched map
                // reloads both flags from entry 0.
                if (System.currentTimeMillis() - stateStartTime > 30000L) {
                    waiting = intTable[0] != 0;
                    returning = intTable[0] != 0;
                    return;
                }
            } else if (waiting && returning && MapRenderer.bonusValue != intTable[2]) {
                // In the last phase, any map other than entry 2's reloads the flags and waits one
                // second.
                waiting = intTable[0] != 0;
                returning = intTable[0] != 0;
                delay( 1000L);
            }
        }
    }

    private static void initStrings() {
        logText = decodeText(new byte[]{});
        requestText = decodeText(new byte[]{
                (byte) 0x98, (byte) 0x89, (byte) 0x75, (byte) 0x69,
                0x00, (byte) 0x5F
        });
        label = decodeText(new byte[]{});
        keyData = decodeText(new byte[]{});
    }

    @Override
    public final String toString() {
        return label;
    }

    // Unpacks four chars per entry into the constant table.
    private static void initKeys() {
        String keyText = keyData;
        // Each entry consumes four chars, so one to three trailing chars are ignored.
        int length = keyText.length() / 4;
        intTable = new int[length];
        for (int idx = 0; idx < length; idx++) {
            intTable[idx] = (keyText.charAt(idx * 4) << 24) | (keyText.charAt(idx * 4 + 1) << 16)
                    | (keyText.charAt(idx * 4 + 2) << 8) | keyText.charAt(idx * 4 + 3);
        }
    }
}
