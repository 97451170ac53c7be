/**
 * 自動戦闘アルゴリズム
 */
public final class BotController2 extends Screen3 {

    /* ================= フィールド ================= */

    /** 指定ターゲットへのスキル使用フラグ */
    private boolean hasForcedTarget;

    /** プレイヤー陣営フラグ */
    private boolean isPlayerSide;

    /** ターゲット選択モード（0=先頭のアクター、1=名前指定） */
    private int mode = constantTable[0];

    /** 上次攻撃時間（ミリ秒） */
    private long lastAttackTime = 0L;

    // the map and zone the bot fights on, and whether any zone of that map will do
    private int tileType;
    private int tileMode;
    private boolean decorTile;
    private boolean blocked;
    // set while the bot has turned attack mode on, to turn it off when no target is left
    private boolean pendingCancel;
    // when the bot last used the item it keeps using, and last moved toward a target out of reach
    private long lastSwitchTime;
    private long lastRemoveTime;

    /** 強制ターゲットモード識別名 */
    private String targetName;

    public BotController2() {
        targetName = null;
    }

    /* ================= 戦闘処理 ================= */

    /**
     * 自動戦闘処理
     * <p>
     * ・追撃スキルによる再攻撃<br>
     * ・指定ターゲットへのスキル使用<br>
     * ・目標選択と範囲攻撃
     * </p>
     */
    @Override
    public final void onTick() {
        if (Screen3.isPaused()) {
            // 操作待ち状態を設定
            Screen3.setPaused(constantTable[1] != 0);
            return;
        }

        /* 対象マップでのみ自動処理を行う */
        if (tileType == MapRenderer.bonusValue && (MapRenderer.isDecorTile(tileType) || tileMode == MapRenderer.mode)) {
            // Several branches below move the player onto a target's tile, wait through
            // GameMidlet.sleep, act, and then move back to the saved position. Each branch ends
            // the tick with return, so at most one of the three actions (pursuit, forced skill,
            // attack) happens per call.
            Entity me = Entity.getInstance();

            // 追撃スキルによる再攻撃処理
            if ((World.actors.size() > constantTable[1] || GameController.blacklist.size() > 0) && isPlayerSide
                    && me.aiState.kindIndex == constantTable[2]) {
                // Only the first skill of the pursuit category is considered: the break below
                // leaves the loop after it, whether or not the time gate let it act.
                for (int i = constantTable[0]; i < me.bodyBounds.size(); i++) {
                    Skill b = (Skill) me.bodyBounds.elementAt(i);
                    if (b != null && b.template.category == constantTable[3]) {
                        long now = System.currentTimeMillis();

                        // 再攻込間隔制限（3秒以内不実行）
                        if (now - lastAttackTime > 3000L) {
                            for (int j = constantTable[0]; j < World.actors.size(); j++) {
                                Actor a = (Actor) World.actors.elementAt(j);
                                // Picks an actor whose owner is down and whose id differs from the
                                // player's group.
                                if (a.entityId != me.groupId && a.owner != null && a.owner.currentHealth <= 0) {
                                    // 対象位置へ移動
                                    int ox = me.posX, oy = me.posY;
                                    Entity target = a.owner;
                                    Entity.moveTo(target.posX, target.posY);
                                    GameMidlet.sleep(500L);
                                    // isReady is checked again after the 500 ms wait, because the
                                    // target may have recovered while the player was moving.
                                    if (isReady(target)) {
                                        lastAttackTime = System.currentTimeMillis();
                                        PacketSender.getInstance().sendIntG(a.entityId);

                                        // ボーナスタイマーリセット
                                        b.startTime = System.currentTimeMillis();
                                        b.active = constantTable[1] != 0;
                                        me.init(World.animations[b.template.typeId], constantTable[0]);
                                        GameMidlet.sleep(1000L);
                                    }
                                    Entity.moveTo(ox, oy);
                                    return;
                                }
                            }

                            // 名前登録済みのエンティティを追撃
                            for (int k = constantTable[0]; k < World.entities.size(); k++) {
                                Entity e = (Entity) World.entities.elementAt(k);
                                // Runs only when no actor matched above. It picks a down entity
                                // whose label is registered with GameController.
                                if (e != null && isReady(e) && GameController.containsName(e.label)) {
                                    int ox = me.posX, oy = me.posY;
                                    Entity.moveTo(e.posX, e.posY);
                                    GameMidlet.sleep(500L);
                                    if (isReady(e)) {
                                        lastAttackTime = System.currentTimeMillis();
                                        PacketSender.getInstance().sendIntG(e.groupId);

                                        // ボーナスタイマーリセット
                                        b.startTime = System.currentTimeMillis();
                                        b.active = constantTable[1] != 0;
                                        me.init(World.animations[b.template.typeId], constantTable[0]);
                                        GameMidlet.sleep(1000L);
                                    }
                                    Entity.moveTo(ox, oy);
                                    return;
                                }
                            }
                        }
                        break;
                    }
                }
            }

            // Looked up on every tick, even when hasForcedTarget is off, because the condition
            // below needs it.
            Entity currentTarget = findTargetUnit();
            // 指定ターゲットへのスキル使用
            if (hasForcedTarget && currentTarget != null
                    && (mode == constantTable[1] || canSeeTarget())
                    && me.aiState.kindIndex == constantTable[2]) {

                for (int i = constantTable[0]; i < me.bodyBounds.size(); i++) {
                    Skill b = (Skill) me.bodyBounds.elementAt(i);
                    // Expired skills and skills outside the forced category are passed over. The
                    // first skill that passes every filter is used, and the tick ends.
                    if (b == null || b.isExpired()) continue;
                    if (b.template.category != constantTable[4]) continue;

                    int itemIdx = b.template.typeId;

                    // 対象外スキルを除外
                    if (itemIdx >= constantTable[5] && itemIdx <= constantTable[6]) continue;

                    // 回復スキルはHPが閾値未満のときのみ使用
                    if (itemIdx == constantTable[7]) {
                        // The multiplication runs before the division, so the integer result keeps
                        // its fraction until the last step. For example, maxHealth 1000 and
                        // bestScore 30 give 30000 before dividing. The healing skill is skipped
                        // while health is at or above the resulting limit.
                        if (currentTarget.currentHealth >= currentTarget.maxHealth
                                * Entity.bestScore / constantTable[8]) continue;
                    }

                    System.currentTimeMillis();

                    // 効果一覧の走査（結果は使用しない）
                    for (int j = constantTable[0]; j < currentTarget.effects.size(); j++) {
                        currentTarget.effects.elementAt(j);
                    }

                    // 対象位置でスキル使用
                    int ox = me.posX, oy = me.posY;
                    Entity.moveTo(currentTarget.posX, currentTarget.posY);

                    // The skill id is sent first and the player id second, while the player stands
                    // on the target's position.
                    PacketSender.getInstance().sendShortA(itemIdx);
                    PacketSender.getInstance().sendPlayerId();
                    b.startTime = System.currentTimeMillis();
                    b.active = constantTable[1] != 0;
                    me.init(World.animations[itemIdx], constantTable[0]);
                    GameMidlet.sleep(1000L);
                    Entity.moveTo(ox, oy);
                    return;
                }
            }

            // 目標選択・攻撃・移動ロジック（目標的ステートに応じた自動制御）
            if (GameController.overlayVisible) {
                Entity nextTarget = me.target;
                // 現在の目標が無効なら別目標を探索
                if (nextTarget == null || isReady(nextTarget)
                        || (!TextHistory.contains(nextTarget.label) && !isBlockedBy(me, nextTarget))) {
                    nextTarget = findAlternate(me, constantTable[9]);
                    if (nextTarget == null) {
                        nextTarget = findNearestTarget(me);
                    }
                }

                // 目標が登録済みの名前か
                int isEnemy = nextTarget != null
                        && TextHistory.contains(nextTarget.label) ? constantTable[1] : constantTable[0];

                // 目標がなければ攻撃モードを解除
                if (nextTarget == null && pendingCancel) {
                    PacketSender.getInstance().sendAttackMode(constantTable[0]);
                    pendingCancel = constantTable[0] != 0;
                }

                // 一定間隔で建物を選択
                if (me.statusLevel >= constantTable[10]
                        && System.currentTimeMillis() - lastSwitchTime > 5000L) {
                    Building target = Entity.findByKind(constantTable[11]);
                    if (target != null && target.type.id == constantTable[11]) {
                        PacketSender.getInstance().sendByteR2(target.id);
                    }
                    lastSwitchTime = System.currentTimeMillis();
                }

                // 目標への攻撃
                if (nextTarget != null && nextTarget != null
                        && !isReady(nextTarget)
                        && (isEnemy != 0 || isBlockedBy(me, nextTarget))) {
                    // The screen's selected skill supplies the range (baseX, baseY) and the target
                    // cap (frameWidth), so it must be set before this branch runs.
                    Skill b = Screen3.selectedSkill;

                    if (isEnemy != 0) {
                        // 射程外なら目標へ近づく
                        if ((b.template.category == constantTable[1]
                                || b.template.category == constantTable[12])
                                && (TrigUtil.abs(me.posX - nextTarget.posX) > b.baseX + constantTable[13]
                                || TrigUtil.abs(me.posY - nextTarget.posY) > b.baseY + constantTable[13])) {
                            long cancelTime = System.currentTimeMillis();
                            if (cancelTime - lastRemoveTime > 1500L) {
                                Screen3.approach(nextTarget);
                                lastRemoveTime = System.currentTimeMillis();
                            }
                        }

                        // 目標の所属が異なれば攻撃モードを設定
                        if (nextTarget.minLimit != me.groupId
                                && nextTarget.kind2 != constantTable[12]) {
                            pendingCancel = constantTable[1] != 0;
                            PacketSender.getInstance().sendAttackMode(constantTable[12]);
                        }
                    }

                    // 範囲内の巻き込み対象を選出
                    int rx = b.baseX;
                    int ry = b.baseY;
                    // Both shared lists are cleared so that no entry from an earlier tick is sent.
                    // This method adds nothing to selectionA, and selectionB always starts with
                    // the main target.
                    Screen3.selectionA.removeAllElements();
                    Screen3.selectionB.removeAllElements();
                    Screen3.selectionB.addElement(nextTarget);

                    // The loop stops once both lists together hold frameWidth entries. For
                    // example, a frameWidth of 3 allows the target plus at most two others.
                    for (int j = constantTable[0];
                         j < World.entities.size() && Screen3.selectionA.size() + Screen3.selectionB.size() < b.frameWidth;
                         j++) {
                        Entity candidate = (Entity) World.entities.elementAt(j);
                        if (candidate.currentHealth > 0
                                && candidate.state != constantTable[14]
                                && candidate.state != constantTable[10]
                                && candidate.state != constantTable[15]
                                && !candidate.equals(nextTarget)
                                && (candidate.kind2 == constantTable[12] || me.kind2 == constantTable[12]
                                || (candidate.kind2 == constantTable[1] && me.kind2 == constantTable[1])
                                || (me.minLimit >= 0 && me.minLimit == candidate.groupId)
                                || (me.groupId2 >= 0 && me.groupId2 == candidate.groupId))
                                && !GameController.isOwnOrListed(candidate.label)
                                && nextTarget.posX - rx <= candidate.posX && candidate.posX <= nextTarget.posX + rx
                                && nextTarget.posY - ry <= candidate.posY && candidate.posY <= nextTarget.posY + ry) {
                            Screen3.selectionB.addElement(candidate);
                        }
                    }

                    // 攻撃送信
                    PacketSender.getInstance().sendAttack(Screen3.selectionA, Screen3.selectionB, constantTable[4]);

                    // クールダウン経過時にタイマー更新
                    long now = System.currentTimeMillis();
                    if (now - b.startTime >= b.duration) {
                        b.startTime = System.currentTimeMillis();
                        b.active = constantTable[1] != 0;
                        if (!GameController.flagA) {
                            me.init(World.animations[b.template.typeId], constantTable[0]);
                        }
                    }
                    // lastActionTime is inherited from Screen3 and records that this tick acted.
                    lastActionTime = System.currentTimeMillis();
                    return;
                }
            }
            return;
        }

        // 対象マップ外では状態を初期化
        prepare(tileType, tileMode, constantTable[9] != 0, constantTable[9] != 0);
    }

    /**
     * ターゲット指定付きの準備
     *
     * @param tileType マップ種別
     * @param tileMode マップモード
     * @param forced 指定ターゲットへのスキル使用
     * @param playerSide プレイヤー陣営
     * @param mode ターゲット選択モード
     * @param targetName モード1のときのターゲット名
     */
    public final void prepareWithTarget(int tileType, int tileMode, boolean forced, boolean playerSide, int mode, String targetName) {
        // prepare comes first because it calls super.reset. mode and targetName are set after it
        // so the reset does not run over them.
        prepare(tileType, tileMode, forced, playerSide);
        this.mode = mode;
        // A name is kept only for the name mode. Any other mode clears it, so findTargetUnit
        // cannot match a stale name.
        this.targetName = (mode == constantTable[1]) ? targetName : null;
    }

    /**
     * 準備
     *
     * @param tileType マップ種別
     * @param tileMode マップモード
     * @param forced 指定ターゲットへのスキル使用
     * @param playerSide プレイヤー陣営
     */
    public final void prepare(int tileType, int tileMode, boolean forced, boolean playerSide) {
        super.reset();
        this.tileType = tileType;
        this.tileMode = tileMode;
        decorTile = MapRenderer.isDecorTile(tileType);
        this.hasForcedTarget = forced;
        isPlayerSide = playerSide;
        blocked = constantTable[1] != 0;
    }

    /**
     * 目標のユニットを取得
     *
     * @return 目標のエンティティ、見つからなければ null
     */
    private Entity findTargetUnit() {
        // 先頭のアクター
        if (mode == 0) {
            // In mode 0 the target is the owner of the first actor, and it may be null.
            return (World.actors.size() > 0) ? ((Actor) World.actors.firstElement()).owner : null;
        }
        // 名前指定
        if (targetName == null || targetName.length() == 0) {
            return null;
        }
        // エンティティ一覧から
        for (int i = constantTable[0]; i < World.entities.size(); i++) {
            Entity e = (Entity) World.entities.elementAt(i);
            if (e != null && targetName.equals(e.label)) {
                return e;
            }
        }

        // アクター一覧から
        for (int i = constantTable[0]; i < World.actors.size(); i++) {
            Actor a = (Actor) World.actors.elementAt(i);
            if (a != null && a.owner != null && targetName.equals(a.owner.label)) {
                return a.owner;
            }
        }
        return null;
    }

    // True while the target unit is among the entities on the map.
    private boolean canSeeTarget() {
        Entity target = findTargetUnit();
        // A unit found only through the actor list can fail this check when its owner is not in
        // World.entities.
        return target != null && World.entities.contains(target);
    }

    // True when the entity is down (no health left): it can be revived.
    private static boolean isReady(Entity entity) {
        return entity.currentHealth <= 0;
    }

    // True when the other fights the player: the player fights it (minLimit), or it fights the
    // player (groupId2).
    private static boolean isBlockedBy(Entity me, Entity other) {
        return (me.minLimit >= 0 && me.minLimit == other.groupId) || (me.groupId2 >= 0 && me.groupId2 == other.groupId);
    }

    // The nearest living entity that fights the player and is neither the player nor listed, or null.
    private static Entity findNearestTarget(Entity me) {
        Entity nearest = null;
        int best = 0;
        for (int i = 0; i < World.entities.size(); i++) {
            Entity e = (Entity) World.entities.elementAt(i);
            // The distance is Manhattan distance. For me at (7,8) and e at (10,4) it is 3 + 4 = 7.
            // The strict < keeps the earlier entity on ties.
            int dist = TrigUtil.abs(e.posX - me.posX) + TrigUtil.abs(e.posY - me.posY);
            if (e != me && !isReady(e) && isBlockedBy(me, e) && !GameController.isOwnOrListed(e.label)
                    && (nearest == null || dist < best)) {
                nearest = e;
                best = dist;
            }
        }
        return nearest;
    }

    // The first living entity, from this index of the map's entities on, whose name is on the
    // enemy list (TextHistory), or null.
    private Entity findAlternate(Entity me, int from) {
        // The scan starts at index from and not at the start of the list. Entities before that
        // index are never returned.
        for (int i = from; i < World.entities.size(); i++) {
            Entity e = (Entity) World.entities.elementAt(i);
            if (e != me && !isReady(e) && TextHistory.contains(e.label)) {
                return e;
            }
        }
        return null;
    }

    /**
     * 表示用ラベル
     */
    @Override
    public final String toString() {
        // The forced label needs both flags. With forced set but not the player side, the idle
        // label is returned.
        if (hasForcedTarget && isPlayerSide) return encodedLabelForced;
        if (isPlayerSide) return encodedLabelActive;
        return encodedLabelIdle;
    }

    /** 暗号化文字列 */
    private static String
            encodedLabelForced,
            encodedLabelActive,
            encodedLabelIdle,
            encodedLabelSource;

    /**
     * initConstants fills this table, one entry for every four characters of the decoded source
     * label. Every index read in this class must be below that count.
     */
    private static int[] constantTable;
    static {
        // The labels must be decoded first, because initConstants reads encodedLabelSource. Both
        // must finish before any instance exists, since the mode field reads constantTable[0].
        initEncodedLabels();
        initConstants();
    }

    private static String decodeString(byte[] encoded) {
        // The last two bytes of the input are not payload. They hold a 16-bit checksum, high byte
        // first.
        int length = encoded.length - 2;
        byte[] buffer = new byte[length];
        byte[] k = new byte[]{ /* 復号キー */ };

        for (int i = 0; i < length; i++) {
            // Each byte is XORed with a mask built from its position and one key byte, and then a
            // second key byte, chosen by the position's low four bits, is subtracted.
            int mask = ((i * 13) & 0xFF) ^ (k[(i * 7 + 3) & 0xF] & 0xFF);
            buffer[i] = (byte) (((encoded[i] & 0xFF) ^ mask) - (k[i & 0xF] & 0xFF));
        }

        int checksum = 0;
        for (int i = 0; i < length; i++) {
            // A rolling hash of the decoded bytes (times 31, kept to 16 bits) must equal the
            // stored checksum. If it does not, the result is the empty string.
            checksum = (checksum * 31 + (buffer[i] & 0xFF)) & 0xFFFF;
        }

        int expected = ((encoded[length] & 0xFF) << 8) | (encoded[length + 1] & 0xFF);
        if (checksum != expected) return "";

        try {
            return new String(buffer, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initEncodedLabels() {
        encodedLabelForced = decodeString(new byte[]{});
        encodedLabelActive = decodeString(new byte[]{});
        encodedLabelIdle = decodeString(new byte[]{});
        encodedLabelSource = decodeString(new byte[]{});
    }

    private static void initConstants() {
        String src = encodedLabelSource;
        // Trailing characters that do not fill a group of four are dropped. For example, 10
        // characters give 2 entries and the last 2 characters are ignored.
        int count = src.length() / 4;
        constantTable = new int[count];
        for (int i = 0; i < count; i++) {
            // The first character of each group goes to the highest byte. Since a Java char is 16
            // bits, any character above 0xFF overlaps the bits of its neighbour, because the parts
            // are combined with OR.
            constantTable[i] = (src.charAt(i * 4) << 24)
                    | (src.charAt(i * 4 + 1) << 16)
                    | (src.charAt(i * 4 + 2) << 8)
                    | src.charAt(i * 4 + 3);
        }
    }
}
