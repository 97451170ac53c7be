/**
 * Moves the player to targetMap as a Screen3 task, and also to a zone when hasTarget is set.
 * onEnter fixes the map, zone and mode flags from Route and the current actors. Each onTick then
 * calls travelTo until isAtTarget holds. On arrival, a retreating run shows a prompt and resets
 * the session. Any other run records the new position, clears Route and, in attack mode, enables
 * list auto mode and sends a command string. finished latches after arrival, so later ticks return
 * at once until onEnter runs again.
 */
public final class RouteTask extends Screen3 {
    private boolean attackMode;
    private boolean retreating;
    private boolean hasTarget;
    private boolean finished;
    // the zone the task travels to (the map is Screen3's targetMap, which the world map marks),
    // the spot on the map (none: -1), and whether any zone of that map will do
    private int zone;
    private int destX = -1;
    private int destY = -1;
    private boolean decorDestination;

    private static String promptMsg;
    private static String logMsg;
    private static String infoMsg;
    private static String arrivalMsg;

    static {
        initStrings();
        initNumbers();
    }

    @Override
    public final void onTick() {
        int seed = opaqueSeed;
        if (finished) return;

        if (Screen3.isPaused()) {
            // While paused, the task unpauses itself only when Entity.comboEnabled is set.
            if (Entity.comboEnabled) {
                Screen3.setPaused(keyTable[1] != 0);
            }
            return;
        }

        if (isAtTarget()) {
            // Latching finished first means this arrival branch runs once per onEnter.
            finished = keyTable[1] != 0;
            if (retreating) {
                World.showMessage(new StringBuilder(promptMsg).append(targetMap).append(")").toString());
                GameController.resetSession();
                return;
            }

            // The zone recorded is the chosen one only when a zone was requested, otherwise
            // whatever mode the map is in.
            GameController.updatePrimary(keyTable[0], targetMap, hasTarget ? zone : (int) MapRenderer.mode);
            Route.clear();

            if (attackMode) {
                GameController.listScreen.autoMode = keyTable[1] != 0;

                // The command is logMsg followed by map, zone and selected index, space-separated;
                // map 12, zone 3 and index 0 give logMsg + "12 3 0".
                StringBuilder sb = new StringBuilder(logMsg);
                sb.append(targetMap);
                sb.append(" ");
                sb.append(zone);
                sb.append(" ");
                sb.append(GameController.listScreen.selectedIndex);
                PacketSender.getInstance().sendStringB(sb.toString());

                World.showMessage(new StringBuilder(infoMsg).append(targetMap).toString());
            } else {
                World.showMessage(new StringBuilder(arrivalMsg).append(targetMap).toString());
            }
            return;
        }

        // destX and destY stay -1 within this class unless Screen3 code changes them.
        travelTo(targetMap, zone, destX, destY);
    }

    private static boolean hasPendingStep() {
        // The ?: applies to the whole && expression: true-valued keyTable[1] when the actor at
        // keyTable[2] belongs to the player's group, else keyTable[2].
        return World.actors.size() > 0 &&
                ((Actor) World.actors.elementAt(keyTable[2])).entityId == Entity.getInstance().groupId
                ? keyTable[1] != 0
                : keyTable[2] != 0;
    }

    private boolean isAtTarget() {
        // Requires the map to match, and also the zone only when one was requested.
        return MapRenderer.bonusValue == targetMap &&
                (!hasTarget || MapRenderer.mode == zone)
                ? keyTable[1] != 0
                : keyTable[2] != 0;
    }

    private static String toStringPrefix;
    private static String toStringSuffix;

    @Override
    public final String toString() {
        int seed = opaqueSeed;
        StringBuilder sb = new StringBuilder(toStringPrefix);
        sb.append(targetMap);
        if (hasTarget) {
            sb.append(toStringSuffix);
            sb.append(zone);
        }
        return sb.toString();
    }

    public void onEnter() {
        int seed = opaqueSeed;
        super.onEnter();
        // keyTable[0] in Route.targetMap acts as "stay on the current map".
        targetMap = Route.targetMap == keyTable[0]
                ? (int) MapRenderer.bonusValue : Route.targetMap;

        int[] steps = Route.targetZones;
        // The first step becomes the zone unless the array has exactly keyTable[1] entries and its
        // keyTable[2] entry equals keyTable[0], the same marker used for the map.
        if (steps != null && steps.length > 0 &&
                (steps.length != keyTable[1] ||
                        steps[keyTable[2]] != keyTable[0])) {
            zone = steps[keyTable[2]];
            hasTarget = keyTable[1] != 0;
        } else {
            zone = MapRenderer.mode;
            hasTarget = keyTable[2] != 0;
        }

        decorDestination = MapRenderer.isDecorTile(targetMap);

        // Only the low bit of each keyTable entry decides the flag.
        attackMode = World.actors.size() > 0 && hasPendingStep()
                ? (keyTable[1] & 1) != 0
                : (keyTable[2] & 1) != 0;

        // Retreat applies only when actors are present and attack mode was not chosen.
        retreating = World.actors.size() > 0 && !attackMode
                ? (keyTable[1] & 1) != 0
                : (keyTable[2] & 1) != 0;

        finished = keyTable[2] != 0;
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
            int b = key[(i * 7 + 3) & 0xF] & 0xFF;
            int c = (i * 13) & 0xFF;
            int d = key[i & 0xF] & 0xFF;
            out[i] = (byte) ((a ^ c ^ b) - d & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (out[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != expected) return "";
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static int[] keyTable;
    private static String numbersText;

    // Packs every four chars of the decoded text into one int.
    private static void initNumbers() {
        int seed = opaqueSeed;
        String s = numbersText;
        int len = s.length() / 4;
        keyTable = new int[len];
        for (int i = 0; i < len; i++) {
            keyTable[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16)
                    | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }

    private static void initStrings() {
        int seed = opaqueSeed;
        promptMsg = decodeText(new byte[]{
        });
        logMsg = decodeText(new byte[]{
        });
        infoMsg = decodeText(new byte[]{
        });
        arrivalMsg = decodeText(new byte[]{
        });
        toStringPrefix = decodeText(new byte[]{
        });
        toStringSuffix = decodeText(new byte[]{
        });
        numbersText = decodeText(new byte[]{
        });
    }
}
