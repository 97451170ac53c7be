/**
 * Clears a dungeon run level by level for the bot task loop, one decision per tick. It waits out a
 * pause and travels to the dungeon map when the player is elsewhere. It then keeps a living
 * monster of the current level and variant as its target. Once none is left, it marks the level
 * cleared in flags and moves level and screenId on through the switch. Between attacks it can
 * revive a dead party member, and it picks a ready skill, walks into range and sends the use with
 * its targets. lastActionTime drives its retargeting, and every constant comes from the ints table
 * that the static initializer builds.
 */
public final class HighLevelScreen extends Screen3 {

    /**
     * The monster kind being hunted, matched against Mob.level; the switch below moves it through
     * the cases 198 to 200.
     */
    private int level;
    private int variant;
    /**
     * One cleared mark per level, written at level - ints[6], so that index must stay below
     * ints[5].
     */
    private boolean[] flags;
    // the map and zone of the dungeon level being cleared, and the spot there
    private int screenId;
    private int nextScreen;
    private int argA;
    private int argB;
    private boolean showStatus;

    /**
     * Takes its starting values from the ints table, which the static initializer has filled
     * before any instance exists.
     */
    public HighLevelScreen() {
        super.reset();
        screenId  = ints[0];
        showStatus   = ints[1] != 0;
        nextScreen = ints[2];
        level = ints[3];
        variant = ints[4];
        flags = new boolean[ints[5]];
    }

    @Override
    public final String toString() {
        // A label made of the decoded prefix text followed by the variant number.
        return texts[0] + variant;
    }

    @Override
    protected final void onTick() {
        // While paused, each tick only rewrites the pause flag from the table and does nothing
        // else.
        if (Screen3.isPaused()) {
            Screen3.setPaused(ints[1] != 0);
            return;
        }

        // Until the current map id equals screenId, every tick only travels there, to nextScreen
        // and the spot (argA, argB).
        if (screenId != MapRenderer.bonusValue) {
            travelTo(screenId, nextScreen, argA, argB);
            return;
        }

        Entity player = Entity.getInstance();
        if (Screen3.isBusy()) {
            setGoal(ints[25]);
            return;
        }

        Mob assignedUnit = player.attachedTag;
        // Retargets when the held target is missing, gone, hidden, or nothing has been done for 5
        // s. For example, an action 6000 ms ago gives 6000 > 5000, so findUnit runs again.
        if (assignedUnit == null || assignedUnit.status == 0 || !assignedUnit.visible || System.currentTimeMillis() - lastActionTime > 5000L) {
            assignedUnit = findUnit();

            // Only checks for a cleared level when no target was found, 1 s has passed since the
            // last action, and no other variant of the level is alive.
            if (assignedUnit == null && System.currentTimeMillis() - lastActionTime > 1000L && !hasOtherUnit()) {
                // stays set only if no living unit is left at all
                boolean noUnitLeft = ints[1] != 0;
                SyncVector units = World.units;
                for (int i = ints[4]; i < units.size(); i++) {
                    Mob u;
                    // Skips empty slots, dead monsters and both excluded states; the first monster
                    // that passes resets the flag and ends the scan.
                    if ((u = (Mob) units.elementAt(i)) == null || u.hp <= 0 || u.status == 0 || u.status == ints[1]) {
                        continue;
                    }
                    noUnitLeft = ints[4] != 0;
                    break;
                }

                if (noUnitLeft) {
                    flags[level - ints[6]] = ints[1] != 0;

                    // Ends the task once the three marks at indexes ints[4], ints[1] and ints[7]
                    // are all set.
                    if (flags[ints[4]] && flags[ints[1]] && flags[ints[7]]) {
                        GameController.popScreen();
                        setGoal(ints[25]);
                        return;
                    }
                }

                // A level outside these three cases keeps its level and screenId, so the scan
                // repeats on later ticks.
                switch (level) {
                    case 198: 
                        level  = ints[3];
                        screenId = ints[0];

                        if (variant == 0) {
                            variant = ints[8];
                        }
                        break;
                    case 199: 
                        level  = ints[9];
                        screenId = ints[10];
                        break;
                    case 200: 
                        level  = ints[6];
                        screenId = ints[11];
                        break;
                }
                setGoal(ints[25]);
                return;
            }
        }

        // Revival is tried only with a party present, the player alive and its class matching
        // ints[12].
        if (Entity.gameOverShown && World.actors.size() > 0 && player.aiState.kindIndex == ints[12] && player.currentHealth > 0) {
            // look for a dead party member
            for (int i = ints[4]; i < player.bodyBounds.size(); i++) {
                Skill player2;
                // Uses the first skill of category ints[8]; the break below stops the search after
                // it even when it is still cooling down.
                if ((player2 = (Skill)player.bodyBounds.elementAt(i)) == null || player2.template.category != ints[8]) {
                    continue;
                }

                // move to player
                if (!player2.isExpired()) {
                    for (int j = ints[4]; j < World.actors.size(); j++) {
                        Actor p2;
                        // Skips the player's own party entry, members with no character on this
                        // map, and members still alive.
                        if ((p2 = (Actor)World.actors.elementAt(j)).entityId == player.groupId || p2.owner == null || p2.owner.currentHealth > 0) 
                            continue;

                        Entity p3  = p2.owner;
                        // Walks over only when the dead member is more than ints[13] away on
                        // either axis.
                        if (Math.abs(player.posX - p3.posX) > ints[13] || Math.abs(player.posY - p3.posY) > ints[13]) {
                            Entity.moveTo(p3.posX, p3.posY);
                        }

                        GameMidlet.sleep(500L);

                        PacketSender.getInstance().sendIntG(p2.entityId);
                        // Restarts the skill's cooldown locally, as the attack path does.
                        player2.startTime  = System.currentTimeMillis();
                        player2.active   = ints[1] != 0;
                        player.init(World.animations[player2.template.typeId], ints[4]);
                        GameMidlet.sleep(1000L);
                        setGoal(ints[25]);
                        return;
                    }
                }
                break;
            }
        }

        // Attacks only with a chosen skill and a visible target of exactly this level and variant.
        if (Screen3.selectedSkill != null && assignedUnit != null && assignedUnit.visible && assignedUnit.level == level && assignedUnit.variant == variant) {
            Skill unit = Screen3.selectedSkill;

            if (unit.isExpired() && Entity.debugMode) {
                // look for another skill whose cooldown has (nearly) passed
                nextItem:
                for (int i = ints[4]; i < player.bodyBounds.size(); i++) {
                    Skill item;
                    // Allows a skill whose cooldown ends within 300 ms. With a duration of 2000
                    // and a last use 1800 ms ago, 1800 < 1700 is false, so the skill is
                    // considered.
                    if ((item = (Skill)player.bodyBounds.elementAt(i)) == null || System.currentTimeMillis() - item.startTime < item.duration - 300L) {
                        continue;
                    }

                    check:
                    {
                        if (item.template.category == ints[7]) {
                            if ((player.partner != null || !Entity.canSwim) && (item.template.typeId >= ints[14] && item.template.typeId <= ints[15]) || (!Entity.canAttack && item.template.typeId == ints[16]) || (item.template.typeId == ints[17] && player.currentHealth >= player.maxHealth * Entity.bestScore / ints[18])) {
                                continue;
                            }

                            // skip the skill while a matching effect is still running
                            int nowSec = (int)(System.currentTimeMillis() / 1000L);
                            for (int j = ints[4]; j < player.effects.size(); j++) {
                                Block effect;
                                // The effect's pixelX minus the seconds since its pixelY, compared
                                // with ints[7].
                                if ((effect = (Block)player.effects.elementAt(j)) != null && (effect.tileKind.index == item.template.groupKey || item.template.typeId == ints[19] && effect.tileKind.kind == ints[20]) && effect.pixelX - (nowSec - effect.pixelY) >= ints[7]) {
                                    continue nextItem;
                                }
                            }
                            break check;
                        } 

                        // When this whole expression is true the item is skipped. The first branch
                        // applies to category ints[5] against a plain target whose hp is above
                        // bufferLimit / ints[7]; every other item falls into the second branch.
                        if (item.template.category == ints[5] && assignedUnit.variant == 0 && assignedUnit.hp > assignedUnit.bufferLimit / ints[7]
                                ? item.template.typeId == ints[8] && (Entity.useLowHealthSkill ? player.currentHealth >= player.maxHealth * Entity.bestScore / ints[18] : true)
                                : (item.template.typeId != ints[20] && item.template.typeId != ints[21]
                                        && item.template.typeId != ints[22] && item.template.typeId != ints[23]
                                        && item.template.typeId != ints[24])
                                           || assignedUnit.variant == 0 && assignedUnit.hp < assignedUnit.bufferLimit / ints[7]
                                           || (item.template.typeId == ints[20] || item.template.typeId == ints[21]) && assignedUnit.affected
                                           || (item.template.typeId == ints[22] || item.template.typeId == ints[23]) && !assignedUnit.vulnerable
                                           || item.template.typeId == ints[24] && !assignedUnit.exposed)
                        {
                            continue;
                        }
                    }

                    // Replaces the chosen skill only for this tick; Screen3.selectedSkill itself
                    // is left unchanged.
                    unit     = item;
                    GameMidlet.sleep(500L);
                    break;
                    
                }
            }

            // update position
            if ((unit.template.category == ints[1] || unit.template.category == ints[5]) && (TrigUtil.abs(player.posX - assignedUnit.x) > unit.baseX || TrigUtil.abs(player.posY - assignedUnit.y) > unit.baseY)) {
                moveToUnit(assignedUnit);
            }

            PacketSender.getInstance().sendShortA(unit.template.typeId);
            // A skill of category ints[7] is aimed at the player itself, so no target list is
            // sent.
            if (unit.template.category == ints[7]) {
                PacketSender.getInstance().sendPlayerId();
            }
            else {
                Screen3.selectionA.removeAllElements();
                Screen3.selectionB.removeAllElements();

                if (assignedUnit != null) {
                    Screen3.selectionA.addElement(assignedUnit);

                    // add nearby units
                    int i = ints[4];
                    Mob u;
                    // Stops adding targets once both lists together reach the skill's frameWidth,
                    // with the main target counted.
                    for (; i < World.units.size() && Screen3.selectionA.size() + Screen3.selectionB.size() < unit.frameWidth; i++) {
                        if ((u = (Mob)World.units.elementAt(i)).status == 0 || u.status == ints[1] || u.equals(assignedUnit)) {
                            continue;
                        }

                        // Only monsters within ±ints[18] in x and ±ints[13] in y of the main
                        // target join.
                        if (assignedUnit.x - ints[18] <= u.x && u.x <= assignedUnit.x + ints[18] && assignedUnit.y - ints[13] <= u.y && u.y <= assignedUnit.y + ints[13]) {
                            Screen3.selectionA.addElement(u);
                        }
                    }
                }

                PacketSender.getInstance().sendSelection(Screen3.selectionA, Screen3.selectionB, ints[1]);
            }

            // update cooldown timer
            if (System.currentTimeMillis() - unit.startTime >= unit.duration) {
                unit.startTime  = System.currentTimeMillis();
                unit.active   = ints[1] != 0;

                if (!GameController.flagA) {
                    player.init(World.animations[unit.template.typeId], ints[4]);
                }
            }

            // Resets the clock that the 5 s retarget check and the 1 s cleared-level check compare
            // against.
            lastActionTime = System.currentTimeMillis();

            if (unit.template.typeId == ints[17]) {
                GameMidlet.sleep(2000L);
            }
        }

        setGoal(ints[25]);
    }

    // True while a living monster of this level but of another variant is still on the map.
    private boolean hasOtherUnit() {
        for (int i = 0; i < World.units.size(); i++) {
            Mob u = (Mob) World.units.elementAt(i);
            if (u.hp > 0 && u.status != 0 && u.level == level && u.variant != variant) {
                return true;
            }
        }
        return false;
    }

    // Walks up to the monster.
    private void moveToUnit(Mob unit) {
        Entity.moveTo(unit.x, unit.y);
    }

    /**
     * Returns the first living, active monster from index ints[4] whose level and variant both
     * match, or null.
     */
    private Mob findUnit() {
        SyncVector units = World.units;
        for (int i = ints[4]; i < units.size(); i++) {
            Mob u;
            if ((u = (Mob) units.elementAt(i)) != null && u.hp > 0 && u.status != 0 && u.status != ints[1] && u.level == level && u.variant == variant) {
                return u;
            }
        }
        return null;
    }

    private static String[] texts = new String[] {labelPrefixText()};
    private static String labelPrefixText() {
        byte[] enc = new byte[] {
        };
        return decodeText(enc);
    }

    private static int ints[];
    static {
        initIntTable();
    }

    /**
     * Packs each run of four characters big-endian into one int; for example, chars 0, 0, 1, 2
     * give 258. Characters beyond a multiple of four are dropped.
     */
    private static void initIntTable() {
        String s = intTableText();

        int enc[] = new int[s.length() / 4];

        for (int i = 0; i < enc.length; i++) {
            int b0 = s.charAt(i * 4), b1 = s.charAt(i * 4 + 1), b2 = s.charAt(i * 4 + 2), b3 = s.charAt(i * 4 + 3);

            enc[i] = b0 << 24 | b1 << 16 | b2 << 8 | b3;
        }

        ints = enc;
    }
    private static String intTableText() {
        byte[] enc = new byte[] {
        };
        return decodeText(enc);
    }

    /**
     * The last two bytes of enc hold a 16-bit big-endian checksum, and the rest is the payload.
     */
    private static String decodeText(byte[] enc) {
        int ks_len = 16, enc_len = enc.length;
        int p_len = enc_len - 2;

        byte[] payload = new byte[p_len];
        byte ks[] =  new byte[] {
        };

        for (int i = 0; i < p_len; i++) {
            // Each byte is XORed with i*13, XORed with the key byte at (i*7+3) mod 16, and then
            // has the key byte at i mod 16 subtracted; the & 15 masks act as mod 16 because the
            // key length is a power of two.
            int decVal = (enc[i] & 0xFF) ^ ((i * 13) & 0xFF);
            decVal ^= (ks[(i * 7 + 3) & (ks_len - 1)] & 0xFF);
            decVal -= (ks[i & (ks_len - 1)] & 0xFF);

            payload[i] = (byte) (decVal & 0xFF);
        }

        int sum = 0;
        for (int i = 0; i < p_len; i++) {
            // Rolling hash: sum = sum*31 + byte, kept to 16 bits.
            sum = (sum * 31 + (payload[i] & 0xFF)) & 0xFFFF;
        }

        int expCs = ((enc[p_len] & 0xFF) << 8) | (enc[p_len + 1] & 0xFF);

        // A checksum mismatch yields an empty string instead of garbled text, and so does a UTF-8
        // decoding failure.
        if (sum != expCs) {
            return "";
        }

        try {
            return new String(payload, 0, p_len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
