/**
 * Chat-driven item task. Accepts a command from a listed player, travels to the
 * given map, looks for that player, sends a request to them and uses matching
 * inventory items in battle, repeating while the count and the items allow.
 */
public final class AutoFarmTask extends Screen3 {

    private static AutoFarmTask instance;

    // Task data
    private String targetName;
    public int targetCount;         // how many items to cast
    private String[] targetFilters; // item IDs to cast

    // Constants
    private static int[] intConstants;

    // State
    public Entity target;
    public int state;
    public long lastTickTime;
    private int attemptCount;

    // Monitoring
    private long lastRequestTime;
    private int killCount = intConstants[0]; // actual casts performed

    public long lastActionTime;

    public long lastRetryTime;
    public int retryCount;
    public int maxRetries;

    /** Stored player names, persisted in RMS. */
    public static SyncVector ignoredNames;
    /** Prefix of an accepted command message. */
    private static String whisperPrefix;

    // Additional string constants
    /** Sent back when a command names no usable item. */
    private static String replyText;
    /** Message that shifts the retry timer back. */
    private static String retryText;
    /** Message part that shifts the retry timer back. */
    private static String retryFragment;
    /** Prefix of the message sent while the player is not found. */
    private static String chatPrefix;
    /** RMS record key of the stored names. */
    private static String ignoreStoreKey;
    private static String toStringText;
    private static String constantsEncoded;

    static {
        initStrings();
        initConstants();

        // Load saved ignore list from RMS
        ignoredNames = new SyncVector();
        String saved = RMS.loadRMSString(ignoreStoreKey);
        if (saved != null && saved.length() > 0) {
            String[] names = GameController.split(saved, ";");
            for (int i = intConstants[0]; i < names.length; i++) {
                if (!ignoredNames.contains(names[i])) ignoredNames.addElement(names[i]);
            }
        }
    }

    public AutoFarmTask() {
        lastActionTime = 0;
        lastRetryTime = 0;
        retryCount = intConstants[0];
        maxRetries = intConstants[1];
    }

    public static boolean addIgnored(String name) {
        if (!isIgnored(name)) { ignoredNames.addElement(name); return intConstants[2] != 0; }
        return intConstants[0] != 0;
    }

    public static boolean removeIgnored(String name) {
        if (isIgnored(name)) { ignoredNames.removeElement(name); return intConstants[2] != 0; }
        return intConstants[0] != 0;
    }

    public static void saveIgnoreList() {
        String result = "";
        if (!ignoredNames.isEmpty()) {
            for (int i = intConstants[0]; i < ignoredNames.size(); i++) {
                String name;
                if ((name = (String) ignoredNames.elementAt(i)) != null && name.length() > 0) {
                    if (result.length() > 0) result = result + ";";
                    result = result + name;
                }
            }
        }
        if (result.length() > 0) RMS.saveRMSString(ignoreStoreKey, result);
        else RMS.deleteRecord(ignoreStoreKey);
    }

    /** Shared task instance, created on first use. */
    public static AutoFarmTask getInstance() {
        if (instance == null) {
            instance = new AutoFarmTask();
        }

        return instance;
    }

    /** Reset the task state for the next cycle; the item uses not yet made stay to do. */
    private void resetState() {
        target = null;
        state = intConstants[0];
        lastRequestTime = 0;
        attemptCount = intConstants[0];
        targetCount -= killCount;
        killCount = intConstants[0];
        lastTickTime = 0;
    }

    /** Drop the current task and leave this screen. */
    private void clearTarget() {
        this.targetName = null;
        this.targetFilters = null;

        if (parent != null && !(parent instanceof AutoFarmTask)) {
            GameController.popScreen();
        } else {
            GameController.resetSession();
        }
    }

    /**
     * Handles a chat message. Only senders in the stored list are accepted.
     * A command message with usable item ids creates a new task.
     */
    public final boolean onChatMessage(String sender, String chatText) {
        if (!isIgnored(sender)) { return intConstants[0] != 0; }

        if (chatText.startsWith(whisperPrefix)) {
            String cmd;
            String[] parts;
            if ((cmd = GameController.extractCommand(chatText)) != null && cmd.length() > 0 && (parts = GameController.split(cmd, " ")).length >= intConstants[3]) {
                String[] ids;
                if (hasItemIds(ids = GameController.split(parts[intConstants[2]], ":"))) {
                    String[] location = GameController.split(parts[intConstants[0]], ":");
                    try {
                        int mapId = Integer.parseInt(location[intConstants[0]]);
                        int areaId = Integer.parseInt(location[intConstants[2]]);
                        int count = Integer.parseInt(location[intConstants[3]]);
                        AutoFarmTask task = AutoFarmTask.getInstance();
                        task.onEnter();
                        task.resetState();
                        task.targetName = sender;
                        task.targetMap = mapId;
                        task.targetZone = areaId;
                        task.anyZone = MapRenderer.isDecorTile(mapId);
                        task.targetCount = count;
                        task.targetFilters = ids;
                        GameController.pushLayer(AutoFarmTask.getInstance());
                        return intConstants[2] != 0;
                    } catch (Exception ex) {
                        return intConstants[0] != 0;
                    }
                }

                GameController.logMessage(sender, replyText);
            }
        } else if (chatText.equals(retryText) || chatText.indexOf(retryFragment) != intConstants[1]) {
            // Shift the retry timer back.
            lastRetryTime = System.currentTimeMillis() - 55000;
            return intConstants[2] != 0;
        }

        return intConstants[0] != 0;
    }

    /** Whether any of the given item ids matches an inventory item with a slot. */
    private static boolean hasItemIds(String[] ites) {
        if (ites != null && ites.length > 0) {
            for (int i = intConstants[0]; i < ites.length; i++) {
                try {
                    short target = Short.parseShort(ites[i]);

                    for (int j = intConstants[0]; j < Entity.getInstance().allParts.length; j++) {
                        Building item;

                        if ((item = Entity.getInstance().allParts[j]) != null && !item.locked && item.type.id == target) {
                            if (item.id != intConstants[1]) {
                                return intConstants[2] != 0;
                            }
                            break;
                        }
                    }
                } catch (NumberFormatException ex) {
                }
            }
        }

        return intConstants[0] != 0;
    }

    private static boolean matchesItemFilter(Building item, String[] itemIds) {
        if (itemIds != null && itemIds.length > 0 && item != null && !item.locked) {
            for (int k = intConstants[0]; k < itemIds.length; k++) {
                try {
                    if (Short.parseShort(itemIds[k]) == item.type.id) {
                        return intConstants[2] != 0;
                    }
                } catch (NumberFormatException ex) {
                }
            }
        }

        return intConstants[0] != 0;
    }

    private static boolean isIgnored(String name) {
        return (!ignoredNames.isEmpty() && ignoredNames.contains(name)) ? (intConstants[2] != 0) : (intConstants[0] != 0);
    }

    /** Get numbered ignore list for display. */
    public static SyncVector getNumberedIgnoreList() {
        SyncVector out = new SyncVector();
        if (!ignoredNames.isEmpty()) {
            for (int i = intConstants[0]; i < ignoredNames.size(); i++) {
                String name = (String) ignoredNames.elementAt(i);
                out.addElement(i + intConstants[2] + ". " + name);
            }
        }
        return out;
    }

    @Override
    protected final void onTick() {
        if (Screen3.isPaused()) {
            resetState();
            Screen3.setPaused(intConstants[2] != 0);
            return;
        }

        if (super.targetMap != MapRenderer.bonusValue || super.targetZone != MapRenderer.mode) {
            travelTo(super.targetMap, super.targetZone, intConstants[1], intConstants[1]);
            return;
        }

        // --- State machine ---
        if (target != null) {
            switch (state) {
                case 0: {
                    // Every 35s: look the player up again, walk closer if needed and re-send the request.
                    if (System.currentTimeMillis() - lastTickTime > 35000) {
                        lastTickTime = System.currentTimeMillis();

                        // Re-check target exists
                        target = findPlayerByName(targetName);
                        if (target == null) {
                            break;
                        }

                        // Walk toward target if too far
                        if (Math.abs(target.posX - Entity.getInstance().posX) > intConstants[5]
                                || Math.abs(target.posY - Entity.getInstance().posY) > intConstants[6]) {
                            Entity.moveTo(target.posX, target.posY);
                            Screen3.delay(2000L);
                        }

                        PacketSender.getInstance().sendIntE(target.groupId);
                        break;
                    }
                    break;
                }
                case -37: {
                    // Timeout: force-exit after 35s
                    if (System.currentTimeMillis() - lastTickTime > 35000) {
                        GameState2.hideLoading();
                        World.BattleController().cancelBattle();
                        resetState();
                        break;
                    }
                    break;
                }
                case -45: {
                    // Timeout: force-exit after 35s
                    if (System.currentTimeMillis() - lastTickTime > 35000) {
                        GameState2.hideLoading();
                        World.BattleController().cancelBattle();
                        resetState();
                        break;
                    }
                    break;
                }
                case 37: {
                    // In battle: use the matching items, then end the turn.

                    // Nothing left to cast
                    if (targetCount <= 0) {
                        resetState();
                        clearTarget();
                        break;
                    }

                    if (World.inBattle && World.battle != null) {
                        // Cast up to targetCount items, but no more than the per-round limit.
                        int castsThisRound = intConstants[0];
                        int maxBattleCasts = intConstants[7];
                        for (int i = intConstants[0]; i < Entity.getInstance().allParts.length; i++) {
                            Building item;
                            if (matchesItemFilter(item = Entity.getInstance().allParts[i], targetFilters)) {
                                World.selectedSlot = item.id;
                                World.BattleController().useSelectedItem();
                                castsThisRound++;
                                if (castsThisRound >= targetCount || castsThisRound >= maxBattleCasts) {
                                    break;
                                }
                            }
                        }
                        killCount = castsThisRound;
                        Screen3.delay(1000L);
                        lastTickTime = System.currentTimeMillis();
                        state = intConstants[8];
                        World.BattleController().finishTurn();
                        break;
                    }

                    // Timeout: if battle doesn't start within 35s, force-exit
                    if (System.currentTimeMillis() - lastTickTime > 35000) {
                        GameState2.hideLoading();
                        World.BattleController().cancelBattle();
                        resetState();
                        break;
                    }
                    break;
                }
                case 45: {
                    // Close the battle result once it is shown and 6s have passed
                    if (World.BattleController().resultCount > 0 && System.currentTimeMillis() - lastTickTime >= 6000L) {
                        lastTickTime = System.currentTimeMillis();
                        state = intConstants[9];
                        World.BattleController().closeResult();
                        break;
                    }
                    // Timeout: if battle doesn't close within 35s, force-reset
                    if (System.currentTimeMillis() - lastTickTime > 35000) {
                        GameState2.hideLoading();
                        World.BattleController().cancelBattle();
                        resetState();
                        break;
                    }
                    break;
                }
                case 57: {
                    // Wait 2s, then start over
                    if (System.currentTimeMillis() - lastTickTime > 2000L) {
                        resetState();
                    }
                    break;
                }
                case 58: {
                    // Continue while casts remain and usable items are left, else finish
                    if (targetCount > killCount && hasItemIds(targetFilters)) {
                        int remaining = targetCount - killCount;
                        resetState();
                        targetCount = remaining;
                        Screen3.delay(2000L);
                        break;
                    }
                    resetState();
                    clearTarget();
                    break;
                }
            }
            return;
        }

        // --- No target yet: look for the named player and re-send the request periodically ---

        if (World.inBattle) {
            World.BattleController().cancelBattle();
            if (state != 0) resetState();
        }

        // Try to find the player on map
        if ((target = findPlayerByName(targetName)) != null) {
            attemptCount = intConstants[0];
            return;
        }

        // Player not found — wait and retry
        if (System.currentTimeMillis() - lastRequestTime > 6000L) {
            if (attemptCount >= intConstants[4]) {
                // Give up
                resetState();
                clearTarget();
                return;
            }
            attemptCount += intConstants[2];
            lastRequestTime = System.currentTimeMillis();
            World.sendChat(new StringBuilder(chatPrefix).append(targetName).toString());
        }
    }

    /** Search nearby players by name. Returns null if not found. */
    private static Entity findPlayerByName(String name) {
        if (name != null && name.length() > 0) {
            for (int i = intConstants[0]; i < World.players.size(); i++) {
                Entity entity;
                if ((entity = (Entity) World.players.elementAt(i)).label.equals(name)) {
                    return entity;
                }
            }
        }
        return null;
    }

    /** Returns a display string for the task. */
    @Override
    public final String toString() {
        return toStringText;
    }

    private static void initStrings() {
        whisperPrefix = decodeString(new byte[]{});
        replyText = decodeString(new byte[]{});
        retryText = decodeString(new byte[]{});
        retryFragment = decodeString(new byte[]{});
        chatPrefix = decodeString(new byte[]{});
        ignoreStoreKey = decodeString(new byte[]{});
        toStringText = decodeString(new byte[]{});
        constantsEncoded = decodeString(new byte[]{});
    }

    private static void initConstants() {
        // Each constant is packed into four chars, high byte first.
        String a = constantsEncoded;
        int len = a.length() / 4;
        intConstants = new int[len];
        for (int i = 0; i < len; i++) {
            int b0 = a.charAt(i * 4);
            int b1 = a.charAt(i * 4 + 1);
            int b2 = a.charAt(i * 4 + 2);
            int b3 = a.charAt(i * 4 + 3);
            intConstants[i] = (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
        }
    }

    private static String decodeString(byte[] encoded) {
        int len = encoded.length - 2;
        byte[] dec = new byte[len];
        byte[] k = new byte[]{};
        for (int i = 0; i < len; i++) {
            int b = encoded[i] & 0xFF;
            b ^= (i * 13) & 0xFF;
            b ^= k[(i * 7 + 3) & 0xF] & 0xFF;
            b = (b - (k[i & 0xF] & 0xFF)) & 0xFF;
            dec[i] = (byte) b;
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) checksum = (checksum * 31 + (dec[i] & 0xFF)) & 0xFFFF;
        int expected = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);
        if (checksum != expected) return "";
        try { return new String(dec, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
    }
}
