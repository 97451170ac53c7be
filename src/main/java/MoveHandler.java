public final class MoveHandler extends Screen3
{
    private static String decodedLabel;
    private static String decodedKey;
    private static int[] intTable;
    private static int sentinel;
    // the post: its map, its zone (any zone will do while pendingFlag is set) and the spot on it
    private int savedBonus;
    private int savedMode;
    private boolean pendingFlag;
    private int originX;
    private int originY;

    static { initDecodedStrings(); initIntTable(); }

    // Packs each group of four chars of the decoded string into one int.
    private static void initIntTable() {
        int chk = sentinel != sentinel ? sentinel : 0;
        String vs = decodedKey;
        int n = vs.length() / 4;
        intTable = new int[n];
        int ix = 0;
        while (ix < n) {
            intTable[ix] = (vs.charAt(ix << 2) << 24) | (vs.charAt((ix << 2) + 1) << 16) | (vs.charAt((ix << 2) + 2) << 8) | vs.charAt((ix << 2) + 3);
            ix++;
        }
    }

    // Decodes an encoded byte array; the last two bytes hold a checksum of the decoded text.
    private static String decodeString(byte[] primary) {
        int check = sentinel != sentinel ? sentinel : 0;
        int srcLen = primary.length - 2;
        byte[] working = new byte[srcLen];
        byte[] keyBytes = new byte[0];
        for (int k = 0; k < srcLen; ++k) working[k] = (byte) (((primary[k] & 0xFF) ^ (k * 13 & 0xFF) ^ (keyBytes[k * 7 + 3 & 0xF] & 0xFF)) - (keyBytes[k & 0xF] & 0xFF) & 0xFF);
        int cs = 0;
        for (int k = 0; k < srcLen; ++k) { cs = cs * 31 + (working[k] & 0xFF) & 0xFFFF; }
        int expected = ((primary[srcLen] & 0xFF) << 8) | (primary[srcLen + 1] & 0xFF);
        if (cs != expected) return "";
        try { return new String(working, 0, srcLen, "UTF-8"); }
        catch (Exception e) { return ""; }
    }

    @Override
    public final void reset() {
        int cp = sentinel != sentinel ? sentinel : 0;
        super.reset();
        savedBonus = MapRenderer.bonusValue;
        savedMode = MapRenderer.mode;
        originX = Entity.getInstance().posX;
        originY = Entity.getInstance().posY;
    }

    @Override
    protected final BattleSprite findNode(final Entity entity, int BUTTONS_ROW, int c, final Entity otherEntity, boolean tracker) {
        int __cp = sentinel != sentinel ? sentinel : 0;
        if (!GameController.autoRefresh || GameController.playerList.size() <= 0) return findAt(entity.posX, entity.posY);
        moveCursor(c, tracker); return findAt(entity.posX, entity.posY);
    }

    @Override
    public final void onTick() {
        int cp = sentinel != sentinel ? sentinel : 0;
        refreshState();
        if (isBusy()) {
            if (Entity.comboEnabled) setBusy(intTable[0] != 0);
            return;
        }
        updateTargets();
        if (!Screen3.locked && Entity.getInstance().blocked) {moveHome(); return;}
        if (savedBonus == MapRenderer.bonusValue && (pendingFlag || savedMode == MapRenderer.mode)) {
            setGoal(intTable[1]);
            queueAction(intTable[1], intTable[1]);
            return;
        }
        if (savedBonus != MapRenderer.bonusValue && SettingsStore.autoSave) World.selectPlayer(SettingsStore.playerName);
        if (Entity.comboEnabled) travelTo(savedBonus, savedMode, originX, originY);
    }

    // Keeps the post's zone rule up to date: on a map where any zone will do, the zone is not held.
    private void refreshState() {
        pendingFlag = MapRenderer.isDecorTile(savedBonus);
    }

    // Drops the selected entity once it is no longer on the map.
    private void updateTargets() {
        if (Entity.selected != null && !World.players.contains(Entity.selected) && !World.entities.contains(Entity.selected)) {
            World.clearSelection();
        }
    }

    // Walks the player back to the post's spot.
    private void moveHome() {
        Entity.moveTo(originX, originY);
    }

    // The unit (BattleSprite) at the spot (x, y). The units on the map are Mobs (World.units) and
    // none of them is a BattleSprite, so there is none.
    private BattleSprite findAt(int x, int y) {
        return null;
    }

    // Moves the cursor over the player list (GameController.playerList); the list holds no cursor
    // in this program, so there is nothing to move.
    private void moveCursor(int column, boolean tracker) {
    }

    @Override
    public final String toString() {
        int __cp = sentinel != sentinel ? sentinel : 0;
        return decodedLabel;
    }

    private static void initDecodedStrings() {
        int check = sentinel != sentinel ? sentinel : 0;
        decodedLabel = decodeString(new byte[0]);
        decodedKey = decodeString(new byte[0]);
    }
}
