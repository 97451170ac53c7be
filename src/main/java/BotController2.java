/**
 * 自動戦闘アルゴリズム
 */
public final class BotController2 extends BasePlayerController {

    /* ================= フィールド ================= */

    /** 指定ターゲットへのスキル使用フラグ */
    private boolean hasForcedTarget;

    /** プレイヤー陣営フラグ */
    private boolean isPlayerSide;

    /** ターゲット選択モード（0=先頭のアクター、1=名前指定） */
    private int mode = constantTable[0];

    /** 上次攻撃時間（ミリ秒） */
    private long lastAttackTime = 0L;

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
    public final void think() {
        if (BasePlayerController.shouldWait()) {
            // 操作待ち状態を設定
            BasePlayerController.setWaiting(constantTable[1] != 0);
            return;
        }

        /* 対象マップでのみ自動処理を行う */
        if (tileType == MapState.bonusValue && (MapState.isDecorTile(tileType) || tileMode == MapState.mode)) {
            Entity me = Entity.getInstance();

            // 追撃スキルによる再攻撃処理
            if ((World.actors.size() > constantTable[1] || BotSettings.blacklist.size() > 0) && isPlayerSide
                    && me.aiState.stateCode == constantTable[2]) {
                for (int i = constantTable[0]; i < me.bodyBounds.size(); i++) {
                    TimedSprite b = (TimedSprite) me.bodyBounds.elementAt(i);
                    if (b != null && b.frame.typeCode == constantTable[3]) {
                        long now = System.currentTimeMillis();

                        // 再攻込間隔制限（3秒以内不実行）
                        if (now - lastAttackTime > 3000L) {
                            for (int j = constantTable[0]; j < World.actors.size(); j++) {
                                Actor a = (Actor) World.actors.elementAt(j);
                                if (a.entityId != me.groupId && a.owner != null && a.owner.currentHealth <= 0) {
                                    // 対象位置へ移動
                                    int ox = me.posX, oy = me.posY;
                                    Entity target = a.owner;
                                    Entity.moveTo(target.posX, target.posY);
                                    Launcher.sleep(500L);
                                    if (BasePlayerController.isReady(target)) {
                                        lastAttackTime = System.currentTimeMillis();
                                        PacketSender.getInstance().sendIntG(a.entityId);

                                        // ボーナスタイマーリセット
                                        b.startTime = System.currentTimeMillis();
                                        b.active = constantTable[1] != 0;
                                        me.init(World.itemTypes[b.frame.itemIndex], constantTable[0]);
                                        Launcher.sleep(1000L);
                                    }
                                    Entity.moveTo(ox, oy);
                                    return;
                                }
                            }

                            // 名前登録済みのエンティティを追撃
                            for (int k = constantTable[0]; k < World.entities.size(); k++) {
                                Entity e = (Entity) World.entities.elementAt(k);
                                if (e != null && BasePlayerController.isReady(e) && BotSettings.containsName(e.label)) {
                                    int ox = me.posX, oy = me.posY;
                                    Entity.moveTo(e.posX, e.posY);
                                    Launcher.sleep(500L);
                                    if (BasePlayerController.isReady(e)) {
                                        lastAttackTime = System.currentTimeMillis();
                                        PacketSender.getInstance().sendIntG(e.groupId);

                                        // ボーナスタイマーリセット
                                        b.startTime = System.currentTimeMillis();
                                        b.active = constantTable[1] != 0;
                                        me.init(World.itemTypes[b.frame.itemIndex], constantTable[0]);
                                        Launcher.sleep(1000L);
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

            Entity currentTarget = findTargetUnit();
            // 指定ターゲットへのスキル使用
            if (hasForcedTarget && currentTarget != null
                    && (mode == constantTable[1] || canSeeTarget())
                    && me.aiState.stateCode == constantTable[2]) {

                for (int i = constantTable[0]; i < me.bodyBounds.size(); i++) {
                    TimedSprite b = (TimedSprite) me.bodyBounds.elementAt(i);
                    if (b == null || b.isExpired()) continue;
                    if (b.frame.typeCode != constantTable[4]) continue;

                    int itemIdx = b.frame.itemIndex;

                    // 対象外スキルを除外
                    if (itemIdx >= constantTable[5] && itemIdx <= constantTable[6]) continue;

                    // 回復スキルはHPが閾値未満のときのみ使用
                    if (itemIdx == constantTable[7]) {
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

                    PacketSender.getInstance().sendShortA(itemIdx);
                    PacketSender.getInstance().sendPlayerId();
                    b.startTime = System.currentTimeMillis();
                    b.active = constantTable[1] != 0;
                    me.init(World.itemTypes[itemIdx], constantTable[0]);
                    Launcher.sleep(1000L);
                    Entity.moveTo(ox, oy);
                    return;
                }
            }

            // 目標選択・攻撃・移動ロジック（目標的ステートに応じた自動制御）
            if (BotSettings.overlayVisible) {
                Entity nextTarget = me.target;
                // 現在の目標が無効なら別目標を探索
                if (nextTarget == null
                        || (!TextHistory.contains(nextTarget.label) && !BasePlayerController.isBlockedBy(me, nextTarget))) {
                    nextTarget = findAlternate(me, constantTable[9]);
                    if (nextTarget == null) {
                        nextTarget = BasePlayerController.findNearestTarget(me);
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
                if (me.idleCounter >= constantTable[10]
                        && System.currentTimeMillis() - lastSwitchTime > 5000L) {
                    Building target = Entity.findByKind(constantTable[11]);
                    if (target != null && target.info.level == constantTable[11]) {
                        PacketSender.getInstance().sendByteR2(target.itemId);
                    }
                    lastSwitchTime = System.currentTimeMillis();
                }

                // 目標への攻撃
                if (nextTarget != null && nextTarget != null
                        && !BasePlayerController.isReady(nextTarget)
                        && (isEnemy != 0 || BasePlayerController.isBlockedBy(me, nextTarget))) {
                    TimedSprite b = BasePlayerController.activeTimer;

                    if (isEnemy != 0) {
                        // 射程外なら目標を外す
                        if ((b.frame.typeCode == constantTable[1]
                                || b.frame.typeCode == constantTable[12])
                                && (MathUtil.abs(me.posX - nextTarget.posX) > b.baseX + constantTable[13]
                                || MathUtil.abs(me.posY - nextTarget.posY) > b.baseY + constantTable[13])) {
                            long cancelTime = System.currentTimeMillis();
                            if (cancelTime - lastRemoveTime > 1500L) {
                                BasePlayerController.dropTarget(nextTarget);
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
                    BasePlayerController.selectedUnits.removeAllElements();
                    BasePlayerController.selected.removeAllElements();
                    BasePlayerController.selected.addElement(nextTarget);

                    for (int j = constantTable[0];
                         j < World.entities.size() && BasePlayerController.selectedUnits.size() + BasePlayerController.selected.size() < b.frameWidth;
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
                                && !BotSettings.isOwnOrListed(candidate.label)
                                && nextTarget.posX - rx <= candidate.posX && candidate.posX <= nextTarget.posX + rx
                                && nextTarget.posY - ry <= candidate.posY && candidate.posY <= nextTarget.posY + ry) {
                            BasePlayerController.selected.addElement(candidate);
                        }
                    }

                    // 攻撃送信
                    PacketSender.getInstance().sendAttack(BasePlayerController.selectedUnits, BasePlayerController.selected, constantTable[4]);

                    // クールダウン経過時にタイマー更新
                    long now = System.currentTimeMillis();
                    if (now - b.startTime >= b.duration) {
                        b.startTime = System.currentTimeMillis();
                        b.active = constantTable[1] != 0;
                        if (!BotSettings.flagA) {
                            me.init(World.itemTypes[b.frame.itemIndex], constantTable[0]);
                        }
                    }
                    lastThinkTime = System.currentTimeMillis();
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
        prepare(tileType, tileMode, forced, playerSide);
        this.mode = mode;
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
        super.clearState();
        this.tileType = tileType;
        this.tileMode = tileMode;
        decorTile = MapState.isDecorTile(tileType);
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

    /**
     * 表示用ラベル
     */
    @Override
    public final String toString() {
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

    private static int[] constantTable;
    static {
        initEncodedLabels();
        initConstants();
    }

    private static String decodeString(byte[] encoded) {
        int length = encoded.length - 2;
        byte[] buffer = new byte[length];
        byte[] k = new byte[]{ /* 復号キー */ };

        for (int i = 0; i < length; i++) {
            int mask = ((i * 13) & 0xFF) ^ (k[(i * 7 + 3) & 0xF] & 0xFF);
            buffer[i] = (byte) (((encoded[i] & 0xFF) ^ mask) - (k[i & 0xF] & 0xFF));
        }

        int checksum = 0;
        for (int i = 0; i < length; i++) {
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
        int count = src.length() / 4;
        constantTable = new int[count];
        for (int i = 0; i < count; i++) {
            constantTable[i] = (src.charAt(i * 4) << 24)
                    | (src.charAt(i * 4 + 1) << 16)
                    | (src.charAt(i * 4 + 2) << 8)
                    | src.charAt(i * 4 + 3);
        }
    }
}
