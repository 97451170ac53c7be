public final class HighLevelScreen extends Screen3 {

    private int level;
    private int variant;
    private boolean[] flags;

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
        return texts[0] + variant;
    }

    @Override
    public final void update() {
        if (Screen3.isActive()) {
            Screen3.setActive(ints[1] != 0);
            return;
        }

        if (screenId != MapState.currentMapId) {
            switchTo(screenId, nextScreen, argA, argB);
            return;
        }

        Entity player = Entity.getInstance();
        if (Screen3.isBusy()) {
            goTo(ints[25]);
            return;
        }

        Mob assignedUnit = player.attachedTag;
        if (assignedUnit == null || assignedUnit.status == 0 || !assignedUnit.visible || System.currentTimeMillis() - lastActionTime > 5000L) {
            assignedUnit = findUnit();

            if (assignedUnit == null && System.currentTimeMillis() - lastActionTime > 1000L && !hasOtherUnit()) {
                // stays set only if no living unit is left at all
                boolean noUnitLeft = ints[1] != 0;
                VectorList units = World.units;
                for (int i = ints[4]; i < units.size(); i++) {
                    Mob u;
                    if ((u = (Mob) units.elementAt(i)) == null || u.hp <= 0 || u.status == 0 || u.status == ints[1]) {
                        continue;
                    }
                    noUnitLeft = ints[4] != 0;
                    break;
                }

                if (noUnitLeft) {
                    flags[level - ints[6]] = ints[1] != 0;

                    if (flags[ints[4]] && flags[ints[1]] && flags[ints[7]]) {
                        GameController.popScreen();
                        goTo(ints[25]);
                        return;
                    }
                }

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
                goTo(ints[25]);
                return;
            }
        }

        if (Entity.gameOverShown && World.entities.size() > 0 && player.aiState.mode == ints[12] && player.currentHealth > 0) {
            // look for a dead party member
            for (int i = ints[4]; i < player.bodyBounds.size(); i++) {
                Skill player2;
                if ((player2 = (Skill)player.bodyBounds.elementAt(i)) == null || player2.template.category != ints[8]) {
                    continue;
                }

                // move to player
                if (!player2.isExpired()) {
                    for (int j = ints[4]; j < World.entities.size(); j++) {
                        PartyMember p2;
                        if ((p2 = (PartyMember)World.entities.elementAt(j)).entityId == player.groupId || p2.owner == null || p2.owner.currentHealth > 0) 
                            continue;

                        Entity p3  = p2.owner;
                        if (Math.abs(player.posX - p3.posX) > ints[13] || Math.abs(player.posY - p3.posY) > ints[13]) {
                            Entity.moveTo(p3.posX, p3.posY);
                        }

                        ThreadUtil.sleep(500L);

                        Service.getInstance().sendIntG(p2.entityId);
                        player2.startTime  = System.currentTimeMillis();
                        player2.active   = ints[1] != 0;
                        player.init(World.itemTypes[player2.template.typeId], ints[4]);
                        ThreadUtil.sleep(1000L);
                        goTo(ints[25]);
                        return;
                    }
                }
                break;
            }
        }

        if (Screen3.pendingFrame != null && assignedUnit != null && assignedUnit.visible && assignedUnit.level == level && assignedUnit.variant == variant) {
            Skill unit = Screen3.pendingFrame;

            if (unit.isExpired() && Entity.debugMode) {
                // look for another skill whose cooldown has (nearly) passed
                nextItem:
                for (int i = ints[4]; i < player.bodyBounds.size(); i++) {
                    Skill item;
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
                                Effect effect;
                                if ((effect = (Effect)player.effects.elementAt(j)) != null && (effect.tileKind.groupKey == item.template.groupKey || item.template.typeId == ints[19] && effect.tileKind.kind == ints[20]) && effect.pixelX - (nowSec - effect.pixelY) >= ints[7]) {
                                    continue nextItem;
                                }
                            }
                            break check;
                        } 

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

                    unit     = item;
                    ThreadUtil.sleep(500L);
                    break;
                    
                }
            }

            // update position
            if ((unit.template.category == ints[1] || unit.template.category == ints[5]) && (MathUtil.abs(player.posX - assignedUnit.x) > unit.baseX || MathUtil.abs(player.posY - assignedUnit.y) > unit.baseY)) {
                moveToUnit(assignedUnit);
            }

            Service.getInstance().sendShortA(unit.template.typeId);
            if (unit.template.category == ints[7]) {
                Service.getInstance().sendPlayerId();
            }
            else {
                Screen3.selectedUnits.removeAllElements();
                Screen3.selectedExtras.removeAllElements();

                if (assignedUnit != null) {
                    Screen3.selectedUnits.addElement(assignedUnit);

                    // add nearby units
                    int i = ints[4];
                    Mob u;
                    for (; i < World.units.size() && Screen3.selectedUnits.size() + Screen3.selectedExtras.size() < unit.frameWidth; i++) {
                        if ((u = (Mob)World.units.elementAt(i)).status == 0 || u.status == ints[1] || u.equals(assignedUnit)) {
                            continue;
                        }

                        if (assignedUnit.x - ints[18] <= u.x && u.x <= assignedUnit.x + ints[18] && assignedUnit.y - ints[13] <= u.y && u.y <= assignedUnit.y + ints[13]) {
                            Screen3.selectedUnits.addElement(u);
                        }
                    }
                }

                Service.getInstance().sendSelection(Screen3.selectedUnits, Screen3.selectedExtras, ints[1]);
            }

            // update cooldown timer
            if (System.currentTimeMillis() - unit.startTime >= unit.duration) {
                unit.startTime  = System.currentTimeMillis();
                unit.active   = ints[1] != 0;

                if (!GameController.flagA) {
                    player.init(World.itemTypes[unit.template.typeId], ints[4]);
                }
            }

            lastActionTime = System.currentTimeMillis();

            if (unit.template.typeId == ints[17]) {
                ThreadUtil.sleep(2000L);
            }
        }

        goTo(ints[25]);
    }

    private Mob findUnit() {
        VectorList units = World.units;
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

    private static String decodeText(byte[] enc) {
        int ks_len = 16, enc_len = enc.length;
        int p_len = enc_len - 2;

        byte[] payload = new byte[p_len];
        byte ks[] =  new byte[] {
        };

        for (int i = 0; i < p_len; i++) {
            int decVal = (enc[i] & 0xFF) ^ ((i * 13) & 0xFF);
            decVal ^= (ks[(i * 7 + 3) & (ks_len - 1)] & 0xFF);
            decVal -= (ks[i & (ks_len - 1)] & 0xFF);

            payload[i] = (byte) (decVal & 0xFF);
        }

        int sum = 0;
        for (int i = 0; i < p_len; i++) {
            sum = (sum * 31 + (payload[i] & 0xFF)) & 0xFFFF;
        }

        int expCs = ((enc[p_len] & 0xFF) << 8) | (enc[p_len + 1] & 0xFF);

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
