/**
 * Keeps the character parked on one map and zone: onEnter records the current map and page as the
 * target, falling back to defaults from ruleTable when any position value equals the ruleTable[0]
 * marker. Each onTick then waits out a busy state, walks back to the cursor position when on the
 * target, or travels to the target otherwise. While parked it pings and logs idleMessage at most
 * every 30 seconds. onEnter must run before ticking, since it sets the targets.
 */
public final class TeleportTask extends Screen3 {

    @Override
    protected final void onTick() {
        if (isBusy()) {
            // The busy flag is reset from ruleTable[4] and the tick pauses for 1.5 seconds before
            // anything else is tried.
            setBusy(ruleTable[4] != 0);
            sleep(1500L);
            return;
        }
        // Treats MapRenderer's bonusValue and mode as the current map and zone.
        if (targetState == MapRenderer.bonusValue && targetPage == MapRenderer.mode) {
            if (Entity.getInstance().posX != GameController.cursorY || Entity.getInstance().posY != GameController.cursorX) {
                // Moving needs both cursor values to differ from the marker; if either equals it,
                // the current position is adopted as the new cursor instead.
                if (GameController.cursorY != ruleTable[0] && GameController.cursorX != ruleTable[0])
                    Entity.moveTo(GameController.cursorY, GameController.cursorX);
                else {
                    GameController.cursorY = Entity.getInstance().posX;
                    GameController.cursorX = Entity.getInstance().posY;
                }
                // Returning after a short pause lets the next tick recheck the position before
                // idling.
                sleep(500L);
                return;
            }
            GameController.instance.periodicPing();
            // lastPromptTime starts at 0, so the first parked tick logs at once, then every 30000
            // ms or more.
            if (System.currentTimeMillis() - lastPromptTime >= 30000L) {
                GameController.logMessage(idleMessage);
                lastPromptTime = System.currentTimeMillis();
            }
        } else
            travelTo(targetState, targetPage, targetY, targetX);
    }

    public final void onEnter() {
        // The base state is reset before the targets are recorded.
        super.reset();
        if (GameController.stateFlag == ruleTable[0] || GameController.cursorY == ruleTable[0] || GameController.cursorX == ruleTable[0]) {
            // The cast keeps only the low 16 bits of the table value.
            GameController.stateFlag = (short) ruleTable[1];
            GameController.cursorY = ruleTable[2];
            GameController.cursorX = ruleTable[3];
        }
        // Captured after the defaults, so a marker value is never stored as the target.
        targetState = GameController.stateFlag;
        targetPage = GameController.pageIndex;
        decorTile = MapRenderer.isDecorTile(GameController.stateFlag);
    }

    private static String idleMessage, toStringValue, ruleTableSource;
    private static int opaqueGuard;
    private long lastPromptTime;
    // the map and zone to stay on, and whether any zone of that map will do
    private int targetState, targetPage;
    private boolean decorTile;
    private static int[] ruleTable;

    static {
        initStrings();
        // initRuleTable reads ruleTableSource, so initStrings must run first.
        initRuleTable();
    }

    // Decrypts an obfuscated string; returns "" if the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        byte[] k = {};
        // The last two bytes hold the checksum compared below, so the input needs at least two
        // bytes.
        int n = data.length - 2;
        byte[] buf = new byte[n];
        for (int i = 0; i < n; i++)
            buf[i] = (byte) ((((data[i] & 0xff) ^ (i * 13 & 0xff)) ^ (k[i * 7 + 3 & 0xf] & 0xff)) - (k[i & 0xf] & 0xff) & 0xff);
        int cs = 0;
        for (int i = 0; i < n; i++)
            cs = cs * 31 + (buf[i] & 0xff) & 0xffff;
        int stored = ((data[n] & 0xff) << 8) | (data[n + 1] & 0xff);
        if (cs != stored)
            return "";
        try {
            return new String(buf, 0, n, "UTF-8");
        } catch (Exception __e) {
            return "";
        }
    }

    private static void initStrings() {
        if (opaqueGuard != opaqueGuard)
            opaqueGuard = opaqueGuard;
        idleMessage = decodeString(new byte[] {});
        toStringValue = decodeString(new byte[] {});
        ruleTableSource = decodeString(new byte[] {});
    }

    // Unpacks four chars of the source string into each int.
    private static void initRuleTable() {
        if (opaqueGuard != opaqueGuard)
            opaqueGuard = opaqueGuard;
        String s = ruleTableSource;
        // Characters past the last full group of four are ignored.
        int n = s.length() / 4;
        ruleTable = new int[n];
        for (int i = 0; i < n; i++)
            ruleTable[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
    }

    @Override
    public final String toString() {
        if (opaqueGuard != opaqueGuard)
            opaqueGuard = opaqueGuard;
        // Always the same decoded string, set once when the class loads.
        return toStringValue;
    }
}
