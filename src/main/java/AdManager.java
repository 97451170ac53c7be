/**
 * Holds a shared list of AdItem entries, at most one per item id, and turns them into text that is
 * either returned to the caller or sent line by line to a sender through
 * GameController.sendAndPause. Entries are added, replaced and removed by item id, and looked up
 * by label or id with linear scans. A rotating cursor lets repeated calls announce a different
 * qualifying entry each time. All message text comes from static fragments decoded once when the
 * class loads, and loop bounds and steps come from an int table decoded in the same step.
 */
public final class AdManager {

    /**
     * Built by initIntConstants from encodedNumbers; every loop start, rotation step and count
     * comparison below reads from it, so it must exist before any other static use.
     */
    private static int[] intConstants;
    private static String encodedNumbers;
    /**
     * This field and the string fields after it are message fragments set once by initStrings;
     * each holds "" whenever its encoded bytes fail the checksum in decodeString.
     */
    private static String reportHeader;
    private static String singleLinePrefix;
    private static String singleSummaryPrefix;
    private static String summarySeparator;
    private static String singleEntryTail;
    private static String multiHeader;
    private static String pairHeader;
    private static String pairSeparator;
    private static String pairLinePrefix;
    private static String anyActiveNote;
    private static String footer;
    private static String atSeparator;
    private static String bothTail;
    private static String detailTail;
    private static String enabledOnlyTail;
    private static String inactivePrefix;
    private static String inactiveTail;
    private static String entryLinePrefix;
    private static String nameMiddle;
    private static String activeMiddle;
    private static String bothMiddle;
    private static String lineEnd;
    private static String enabledTail;
    private static String inactiveLinePrefix;
    private static String inactiveEntryTail;
    /**
     * Entries in insertion order, with an existing slot reused when an item id is stored again;
     * shared by every method here.
     */
    private static SyncVector items;
    /**
     * Rotation cursor for describeNext; it is public, so outside code may set any value, and
     * describeNext resets it when it falls outside the list.
     */
    public static int currentIndex;
    private static int opaqueZero = 0;

    static {
        // Strings must be decoded first because initIntConstants reads encodedNumbers, and
        // currentIndex in turn reads the int table.
        initStrings();
        initIntConstants();
        items = new SyncVector();
        currentIndex = intConstants[2];
    }

    public static AdItem findByName(String name) {
        if (opaqueZero != (0xFFFFFFFF & opaqueZero)) {}
        // Returns the first entry whose label equals the name; a null name matches nothing because
        // String.equals returns false for null.
        for (int i = intConstants[0]; i < items.size(); i++) {
            AdItem adItem = (AdItem) items.elementAt(i);
            if (adItem.label.equals(name)) {
                return adItem;
            }
        }
        return null;
    }

    public static String describeNext() {
        if (opaqueZero != (0xFFFFFFFF & opaqueZero)) {}
        // Checked before the modulo below, which would divide by zero on an empty list.
        if (items.size() == 0) {
            return "";
        }
        if (currentIndex >= items.size() || currentIndex < 0) {
            currentIndex = intConstants[0];
        }
        int startIndex = currentIndex;
        do {
            // The cursor moves before the entry is examined, so the entry at startIndex is tried
            // last and the previously announced entry is not repeated while another qualifies; the
            // modulo keeps the index within 0 to size minus 1.
            currentIndex = (currentIndex + intConstants[1]) % items.size();
            AdItem adItem = (AdItem) items.elementAt(currentIndex);
            boolean enabled = adItem.isEnabled();
            boolean active = adItem.isActive();
            // Entries that are both enabled and active win the full text; enabled-only and
            // active-only entries get shorter forms, and entries that are neither are skipped
            // while the loop goes on.
            if (enabled && active) {
                return "@"
                        + Entity.getInstance().label
                        + atSeparator
                        + adItem.label
                        + " "
                        + adItem.countA
                        + ""
                        + adItem.amount
                        + bothTail
                        + adItem.valueB
                        + ""
                        + adItem.valueA
                        + detailTail;
            } else if (enabled) {
                return "@"
                        + Entity.getInstance().label
                        + atSeparator
                        + adItem.label
                        + " "
                        + adItem.countA
                        + ""
                        + adItem.amount
                        + enabledOnlyTail;
            } else if (active) {
                return "@"
                        + Entity.getInstance().label
                        + inactivePrefix
                        + adItem.label
                        + " "
                        + adItem.valueB
                        + ""
                        + adItem.valueA
                        + inactiveTail;
            }
        } while (startIndex != currentIndex);
        // Reached only after a full cycle back to startIndex without finding any enabled or active
        // entry.
        return "";
    }

    public static void writeSummary(String sender) {
        if (opaqueZero != (0xFFFFFFFF & opaqueZero)) {}
        // Only enabled entries are gathered, so the report count below ignores disabled ones.
        SyncVector enabledItems = new SyncVector();
        for (int i = intConstants[0]; i < items.size(); i++) {
            AdItem adItem = (AdItem) items.elementAt(i);
            if (adItem.isEnabled()) {
                enabledItems.addElement(adItem);
            }
        }
        if (enabledItems.size() > 0) {
            // Exactly one enabled entry gives the single form, which repeats its label on both
            // sides of summarySeparator; any other positive count uses only the first two enabled
            // entries, and the rest are left out.
            if (enabledItems.size() == intConstants[1]) {
                AdItem adItem = (AdItem) enabledItems.firstElement();
                GameController.sendAndPause(sender, reportHeader);
                GameController.sendAndPause(sender, singleLinePrefix + adItem.item.name);
                GameController.sendAndPause(
                        sender,
                        singleSummaryPrefix
                                + adItem.label
                                + summarySeparator
                                + adItem.label
                                + singleEntryTail);
            } else {
                AdItem first = (AdItem) enabledItems.elementAt(intConstants[0]);
                AdItem second = (AdItem) enabledItems.elementAt(intConstants[1]);
                GameController.sendAndPause(sender, multiHeader);
                GameController.sendAndPause(sender, pairHeader + first.item.name + pairSeparator + second.item.name);
                GameController.sendAndPause(
                        sender,
                        pairLinePrefix
                                + first.label
                                + pairSeparator
                                + second.label
                                + summarySeparator
                                + first.label
                                + pairSeparator
                                + second.label
                                + " 5");
            }
        }
        // The active note and the footer are sent whatever the enabled count was, so an empty list
        // still yields at least the footer.
        if (hasActiveItem()) {
            GameController.sendAndPause(sender, anyActiveNote);
        }
        GameController.sendAndPause(sender, footer);
    }

    public static boolean hasActiveItem() {
        if (opaqueZero != (0xFFFFFFFF & opaqueZero)) {}
        for (int i = intConstants[0]; i < items.size(); i++) {
            if (((AdItem) items.elementAt(i)).isActive()) {
                // The scan stops at the first active entry; the result is derived from the int
                // table, not a literal.
                return intConstants[1] != 0;
            }
        }
        return intConstants[0] != 0;
    }

    public static void writeDetails(String sender) {
        if (opaqueZero != (0xFFFFFFFF & opaqueZero)) {}
        for (int i = intConstants[0]; i < items.size(); i++) {
            AdItem adItem = (AdItem) items.elementAt(i);
            // Entries whose item id has no matching Entity produce no line at all.
            if (Entity.findByKind(adItem.item.id) != null) {
                boolean enabled = adItem.isEnabled();
                boolean active = adItem.isActive();
                if (enabled && active) {
                    GameController.sendAndPause(
                            sender,
                            entryLinePrefix
                                    + adItem.label
                                    + " "
                                    + adItem.item.name
                                    + nameMiddle
                                    + adItem.countA
                                    + ""
                                    + adItem.amount
                                    + activeMiddle
                                    + adItem.valueB
                                    + ""
                                    + adItem.valueA
                                    + bothMiddle
                                    + adItem.countText()
                                    + lineEnd);
                } else if (enabled) {
                    GameController.sendAndPause(
                            sender,
                            entryLinePrefix
                                    + adItem.label
                                    + " "
                                    + adItem.item.name
                                    + nameMiddle
                                    + adItem.countA
                                    + ""
                                    + adItem.amount
                                    + enabledTail
                                    + adItem.countText()
                                    + lineEnd);
                } else if (active) {
                    // The active-only line ends with extraText and omits lineEnd, unlike the two
                    // enabled forms.
                    GameController.sendAndPause(
                            sender,
                            entryLinePrefix
                                    + adItem.label
                                    + " "
                                    + adItem.item.name
                                    + inactiveLinePrefix
                                    + adItem.valueB
                                    + ""
                                    + adItem.valueA
                                    + inactiveEntryTail
                                    + adItem.extraText());
                }
            }
        }
    }

    public static void putItem(ItemDef item, String label) {
        if (opaqueZero != (0xFFFFFFFF & opaqueZero)) {}
        // When AdItem.create returns null, nothing is stored and the list is unchanged.
        AdItem adItem = AdItem.create(item, label);
        if (adItem != null) {
            for (int i = intConstants[0]; i < items.size(); i++) {
                // Replacing in place keeps the entry's position in the rotation. Because this is
                // the only path that adds to items, it keeps item ids unique within the list.
                if (((AdItem) items.elementAt(i)).item.id == item.id) {
                    items.setElementAt(adItem, i);
                    return;
                }
            }
            // Appended only when no entry with the same item id was found.
            items.addElement(adItem);
        }
    }

    public static void removeByTarget(ItemDef target) {
        if (opaqueZero != (0xFFFFFFFF & opaqueZero)) {}
        for (int i = intConstants[0]; i < items.size(); i++) {
            // Stopping at the first match is enough because putItem keeps ids unique, and
            // returning at once also avoids walking indexes that shifted after removal.
            if (((AdItem) items.elementAt(i)).item.id == target.id) {
                items.removeElementAt(i);
                return;
            }
        }
    }

    public static AdItem findById(short id) {
        if (opaqueZero != (0xFFFFFFFF & opaqueZero)) {}
        for (int i = intConstants[0]; i < items.size(); i++) {
            AdItem adItem = (AdItem) items.elementAt(i);
            // The short argument is widened for the comparison with item.id.
            if (adItem.item.id == id) {
                return adItem;
            }
        }
        return null;
    }

    // Packs every four chars of the decoded string into one big-endian int.
    private static void initIntConstants() {
        if (opaqueZero != (0xFFFFFFFF & opaqueZero)) {}
        String s = encodedNumbers;
        // Characters beyond the last full group of four are dropped; a 10-character string gives 2
        // ints and ignores the final 2 characters.
        int count = s.length() / 4;
        intConstants = new int[count];
        for (int i = 0; i < count; i++) {
            int b0 = s.charAt(0 + i * 4);
            int b1 = s.charAt(1 + i * 4);
            int b2 = s.charAt(2 + i * 4);
            int b3 = s.charAt(3 + i * 4);
            // Each char is expected to fit in one byte; a wider char's high bits would be ORed
            // into the neighbouring byte position.
            intConstants[i] = (b0 << 24 | b1 << 16 | b2 << 8 | b3);
        }
    }

    private static void initStrings() {
        if (opaqueZero != (0xFFFFFFFF & opaqueZero)) {}
        atSeparator = decodeString(new byte[] {});
        bothTail = decodeString(new byte[] {});
        detailTail = decodeString(
                new byte[] {
                    -58, 121, 89, 101, -43, 7, -75, -13, -119, 6, -70, -99, 43, 0, 107, 29, 91, -59, -23
                });
        enabledOnlyTail = decodeString(new byte[] {-58, 121, -57, 45, 22, 11, 2, -5, -91, 71, -8, -16, 103, 79, 0});
        inactivePrefix = decodeString(new byte[] {});
        inactiveTail = decodeString(new byte[] {});
        entryLinePrefix = decodeString(new byte[] {});
        nameMiddle = decodeString(new byte[] {});
        activeMiddle = decodeString(new byte[] {});
        bothMiddle = decodeString(new byte[] {});
        lineEnd = decodeString(new byte[] {});
        enabledTail = decodeString(new byte[] {});
        inactiveLinePrefix = decodeString(new byte[] {});
        inactiveEntryTail = decodeString(new byte[] {});
        reportHeader = decodeString(
                new byte[] {
                    -53, -60, -58, 28, -98, -70, -81, -114, -99, 107, -71, 32, 98, 91, -21, 31, 81, 20, -105, -76,
                    46, 35, 82, -80, -11, 95, 40, 39, -98, -40, 11, 29, 53, -43, -50, -121, 57, -17, 19, -17,
                    0, -51, 27, -128, -57, -23, -54, -19, -27, 5, -2, -41, 73, -72, 62, 100, 42, -41, 68
                });
        singleLinePrefix = decodeString(new byte[] {});
        singleSummaryPrefix = decodeString(new byte[] {});
        summarySeparator = decodeString(new byte[] {});
        singleEntryTail = decodeString(new byte[] {});
        multiHeader = decodeString(new byte[] {});
        pairHeader = decodeString(new byte[] {});
        pairSeparator = decodeString(new byte[] {});
        pairLinePrefix = decodeString(new byte[] {});
        anyActiveNote = decodeString(new byte[] {});
        footer = decodeString(new byte[] {});
        // Decoded last, but still before initIntConstants runs, as the static initializer calls
        // that method only after this one returns.
        encodedNumbers = decodeString(new byte[] {});
    }

    // Decrypts the payload with the key and returns "" when the trailing 16-bit checksum does not match.
    private static String decodeString(byte[] encoded) {
        if (opaqueZero != (0xFFFFFFFF & opaqueZero)) {}
        // The last two bytes are the checksum, not payload, so the output is two bytes shorter
        // than the input.
        int length = encoded.length - 2;
        byte[] buffer = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            // The position mask undoes a per-index XOR: at i = 2 it is 26, and at i = 20 it is 260
            // masked to 4.
            int step1 = (encoded[i] & 0xff) ^ ((i * 13) & 0xff);
            // Both key lookups are masked with 0xf, so only the first 16 key positions are ever
            // read.
            int step2 = (step1 ^ (key[(i * 7 + 3) & 0xf] & 0xff));
            // Subtraction is taken modulo 256, so a result below zero wraps; 3 minus 10 becomes
            // 249.
            int step3 = (step2 - (key[(i & 0xf)] & 0xff)) & 0xff;
            buffer[i] = (byte) step3;
        }
        int hash = 0;
        for (int i = 0; i < length; i++) {
            // Rolling hash base 31 kept to 16 bits; payload bytes 65 and 66 give 65, then 65 × 31
            // + 66 = 2081.
            hash = (hash * 31 + (buffer[i] & 0xff)) & 0xffff;
        }
        // The stored checksum is read big-endian: the high byte comes first, then the low byte.
        int check = ((encoded[length] & 0xff) << 8) | (encoded[length + 1] & 0xff);
        if (hash != check) {
            return "";
        }
        try {
            return new String(buffer, 0, length, "UTF-8");
        } catch (Exception ex) {
            // Any decoding failure also yields "", the same result as a checksum mismatch.
            return "";
        }
    }
}
