/**
 * Drives a per-tick automation state machine on top of Screen3. The phase is the pair of static
 * flags hunting and fleeing, and each branch compares MapRenderer.bonusValue and mode against
 * table entries and SettingsScreen values. With neither flag set, it travels to the configured
 * map, walks onto a block from World.findBlock and sends a request for entities whose label is in
 * the comma-separated SettingsScreen.playerName. With only hunting set, it walks to a block and
 * repeats a request carrying requestText. With both set, it waits 59 seconds and then attacks a
 * named entity with Screen3.selectedSkill. Instance timestamps throttle every repeated send.
 */
public final class AutoFighter extends Screen3 {
    private static int[] intTable;
    private long lastCheckTime;
    private long lastPeriodTime = 0;
    private static boolean fleeing;
    private static String requestText;
    private long phaseStartTime;
    private long huntStartTime;
    private static boolean hunting;
    private long lastHitTime;

    /**
     * Resets the base screen and reloads both phase flags from table entry 0, the same values the
     * static initializer uses.
     */
    public final void onEnter() {
        super.reset();
        hunting = intTable[0] != 0;
        fleeing = intTable[0] != 0;
    }

    @Override
    public final void onTick() {
        // While the base screen reports finished, the only action is going home when the map's
        // bonus value differs from entry 1.
        if (isFinished()) {
            if (MapRenderer.bonusValue != intTable[1]) {
                Screen3.goHome(intTable[2] != 0);
                return;
            }
        } else {
            if (!hunting && !fleeing) {
                // Reaching the map with entry 3's value switches phase and stamps phaseStartTime,
                // which the next phase uses for its 30-second timeout.
                if (MapRenderer.bonusValue == intTable[3]) {
                    hunting = intTable[2] != 0;
                    fleeing = intTable[0] != 0;
                    phaseStartTime = System.currentTimeMillis();
                    return;
                }

                // On the configured map and mode, the player must stand exactly on the found block
                // before any request goes out; otherwise it moves there and waits one second.
                if (MapRenderer.bonusValue == SettingsScreen.primaryValue && MapRenderer.mode == SettingsScreen.secondaryValue) {
                    Entity target = World.findBlock(intTable[0]);
                    if (Entity.getInstance().posX == target.posX && Entity.getInstance().posY == target.posY) {
                        // For every entity the names are split again and compared with its label;
                        // lastCheckTime gates all matches together, so two matching entities in
                        // one tick produce only one send, since the second sees 0 ms elapsed,
                        // below 5000.
                        for (int idx = intTable[0]; idx < World.entities.size(); idx++) {
                            String[] names = GameController.split(SettingsScreen.playerName, ",");

                            for (int nameIdx = intTable[0]; nameIdx < names.length; nameIdx++) {
                                Entity candidate = (Entity) World.entities.elementAt(idx);

                                if (names[nameIdx].equals(candidate.label)
                                        && System.currentTimeMillis() - lastCheckTime >= 5000L) {
                                    World.focusNpc(intTable[0]);
                                    World.openMenu(intTable[0], intTable[4], intTable[0]);
                                    PacketSender.getInstance().sendShortString((short) intTable[5], names[nameIdx]);
                                    Screen3.resetScreen();
                                    lastCheckTime = System.currentTimeMillis();
                                }
                            }
                        }
                        // Returns after the scan whether or not anything matched, so the player
                        // stays on the block.
                        return;
                    }

                    Entity.moveTo(target.posX, target.posY);
                    Screen3.delay( 1000L);
                    return;
                }

                // On any of these three map values it waits a second and leaves the zone instead
                // of travelling.
                if (MapRenderer.bonusValue == intTable[1] || MapRenderer.bonusValue == intTable[6] || MapRenderer.bonusValue == intTable[7]) {
                    Screen3.delay(1000L);
                    Screen3.leaveZone();
                    return;
                }

                // Otherwise travel toward the configured map and mode, with entry 8 for both
                // remaining arguments.
                travelTo(SettingsScreen.primaryValue, SettingsScreen.secondaryValue, intTable[8], intTable[8]);
                return;
            } else {
                if (hunting && !fleeing) {
                    // Entry 1's map value ends this phase and stamps huntStartTime, the clock the
                    // attack phase compares against 59 seconds.
                    if (MapRenderer.bonusValue == intTable[1]) {
                        hunting = intTable[2] != 0;
                        fleeing = intTable[2] != 0;
                        huntStartTime = System.currentTimeMillis();
                        return;
                    }

                    if (MapRenderer.bonusValue == intTable[3]) {
                        Entity target = World.findBlock(intTable[0]);
                        if (Entity.getInstance().posX == target.posX && Entity.getInstance().posY == target.posY) {
                            // Requests go out at most once per 3000 ms; lastPeriodTime is also
                            // refreshed after each move, so the first request after arriving waits
                            // the full interval.
                            if (System.currentTimeMillis() - lastPeriodTime >= 3000L) {
                                World.focusNpc(intTable[0]);
                                World.openMenu(intTable[0], intTable[2], intTable[0]);
                                PacketSender.getInstance().sendShortString((short) intTable[9], requestText);
                                Screen3.resetScreen();
                                Screen3.delay(3000L);
                                lastPeriodTime = System.currentTimeMillis();
                            }
                            return;
                        }

                        Entity.moveTo(target.posX, target.posY);
                        Screen3.delay( 1000L);
                        lastPeriodTime = System.currentTimeMillis();
                        return;
                    }

                    // More than 30000 ms since phaseStartTime without reaching either watched map
                    // reloads both flags from entry 0, as onEnter does.
                    if (System.currentTimeMillis() - phaseStartTime > 30000L) {
                        hunting = intTable[0] != 0;
                        fleeing = intTable[0] != 0;
                        return;
                    }
                } else if (hunting && fleeing) {
                    // Leaving entry 1's map reloads the flags from entry 0, restarts huntStartTime
                    // and waits two seconds.
                    if (MapRenderer.bonusValue != intTable[1]) {
                        hunting = intTable[0] != 0;
                        fleeing = intTable[0] != 0;
                        huntStartTime = System.currentTimeMillis();
                        delay( 2000L);
                        return;
                    }

                    // No attack is attempted until 59000 ms after huntStartTime.
                    if (System.currentTimeMillis() - huntStartTime >= 59000L) {
                        Entity target = null;

                        // The break leaves only the inner name loop, so the outer loop keeps
                        // scanning and target ends as the last entity in World.entities whose
                        // label matches any name.
                        for (int idx = intTable[0]; idx < World.entities.size(); idx++) {
                            String[] names = GameController.split(SettingsScreen.playerName, ",");

                            for (int nameIdx = intTable[0]; nameIdx < names.length; nameIdx++) {
                                Entity candidate;
                                if ((candidate = (Entity) World.entities.elementAt(idx)).label.equals(names[nameIdx])) {
                                    target = candidate;
                                    break;
                                }
                            }
                        }

                        // Remaining battle time is timeLimit minus whole wall-clock seconds since
                        // startSecond; e.g. timeLimit 60, startSecond 1000 and now 1065 gives -5,
                        // so the flags reload and the clock restarts.
                        if (target == null) {
                            int now = (int) (System.currentTimeMillis() / 1000L);
                            if (World.BattleController().timeLimit - (now - World.BattleController().startSecond) <= 0) {
                                hunting = intTable[0] != 0;
                                fleeing = intTable[0] != 0;
                                huntStartTime = System.currentTimeMillis();
                                delay(  2000L);
                            }
                        } else if (Screen3.selectedSkill != null && target.currentHealth > 0) {
                            Skill timed = Screen3.selectedSkill;
                            Entity self = Entity.getInstance();
                            // A skill whose category equals entry 10 is sent as its type id
                            // followed by the player id, with no target list.
                            if (timed.template.category == intTable[10]) {
                                PacketSender.getInstance().sendShort(timed.template.typeId);
                                PacketSender.getInstance().sendPlayerId();
                            } else {
                                // For the categories in entries 2 and 4, a target farther than the
                                // skill's base reach plus entry 11 on either axis triggers an
                                // approach, at most once per 1500 ms.
                                if (timed.template.category == intTable[2] || timed.template.category == intTable[4]) {
                                    if ((TrigUtil.abs(self.posX - target.posX) > (timed.baseX + intTable[11])
                                            || TrigUtil.abs(self.posY - target.posY) > (timed.baseY + intTable[11]))
                                            && System.currentTimeMillis() - lastHitTime > 1500L) {
                                        Screen3.approach(target);
                                        lastHitTime = System.currentTimeMillis();
                                    }
                                }

                                // The selection vectors are shared statics on Screen3; clearing
                                // both first makes the attack carry this target alone.
                                Screen3.selectionA.removeAllElements();
                                Screen3.selectionB.removeAllElements();
                                Screen3.selectionB.addElement(target);
                                PacketSender.getInstance().sendShort(timed.template.typeId);
                                PacketSender.getInstance().sendAttack(Screen3.selectionA, Screen3.selectionB, intTable[10]);
                            }

                            // The skill's timer restarts only after duration plus 50 ms; e.g.
                            // duration 1000 renews startTime at most every 1050 ms, and the
                            // skill's animation plays unless GameController.flagA is set.
                            if (System.currentTimeMillis() - timed.startTime >= timed.duration + 50L) {
                                timed.startTime = System.currentTimeMillis();
                                timed.active = intTable[2] != 0;
                                if (!GameController.flagA) {
                                    self.init(World.animations[timed.template.typeId], intTable[0]);
                                }
                            }

                            // Stamped on every attack attempt, even when the skill timer did not
                            // restart.
                            lastActionTime = System.currentTimeMillis();
                        }
                    }
                }
            }
        }
    }

    // Decodes a packed string; returns "" when the trailing checksum does not match.
    private static String decodeText(byte[] data) {
        // The last two bytes of data hold a big-endian 16-bit checksum; the bytes before them are
        // the payload.
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = new byte[]{};
        for (int idx = 0; idx < len; idx++) {
            // Each output byte is the input XORed with idx*13 and one key byte, then reduced by
            // another key byte, all kept within 0 to 255.
            out[idx] = (byte) ((data[idx] & 0xFF ^ (idx * 13) & 0xFF ^ key[idx * 7 + 3 & 0xF] & 0xFF) - (key[idx & 0xF] & 0xFF) & 0xFF);
        }

        int check = 0;
        for (int idx2 = 0; idx2 < len; idx2++) {
            // The checksum is a rolling base-31 hash over the decoded bytes, truncated to 16 bits
            // at each step.
            check = (check * 31 + (out[idx2] & 0xFF)) & 0xFFFF;
        }

        // A checksum mismatch returns the empty string rather than throwing.
        if (check != ((data[len] & 0xFF) << 8 | data[len + 1] & 0xFF)) {
            return "";
        }
        try {
            // A decoding failure likewise returns the empty string.
            return new String(out, 0, len, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    private static void initStrings() {
        byte[] data = new byte[6];
        data[0] = 85;
        data[1] = 77;
        data[2] = 71;
        data[3] = -44;
        data[5] = 95;
        requestText = decodeText(data);
        label = decodeText(new byte[]{});
        keyData = decodeText(new byte[]{});
    }

    static {
        // initStrings must run before initKeys, because initKeys reads keyData, which only
        // initStrings assigns.
        initStrings();
        initKeys();
        hunting = intTable[0] != 0;
        fleeing = intTable[0] != 0;
    }

    @Override
    public final String toString() {
        return label;
    }

    private static String label;

    // Unpacks four chars per entry into the constant table.
    private static void initKeys() {
        String keyText = keyData;
        // Each entry consumes four chars, so one to three trailing chars are ignored; e.g. 10
        // chars give two entries.
        int length = keyText.length() / 4;
        intTable = new int[length];
        for (int idx = 0; idx < length; idx++) {
            // The first of the four chars lands in the most significant byte position.
            intTable[idx] = (keyText.charAt(idx * 4) << 24) | (keyText.charAt(idx * 4 + 1) << 16)
                    | (keyText.charAt(idx * 4 + 2) << 8) | keyText.charAt(idx * 4 + 3);
        }
    }

    private static String keyData;
}
