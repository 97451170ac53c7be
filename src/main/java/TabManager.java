/**
 * Keeps a list of named text tabs, a selected tab index and a duplicate-free list of names. The
 * constructor creates four default tabs and then finds each by its title to append its opening
 * text. `putTabEntry` routes text into a tab by title and creates the tab at the end of the list
 * when none matches. The selection moves with wrap-around, while `setSelectedIndex` and
 * `selectTab` set it directly. `getInstance` lazily builds a shared instance that `clearInstance`
 * discards. Indices, flags and tab arguments come from `intTable`, which the static initializer
 * builds.
 */
public final class TabManager {
    /**
     * Ordered tabs; `selectedIndex` and `getCurrentTab` index into this list.
     */
    public SyncVector tabs;
    /**
     * Names with no repeats as long as entries come only through `addToHistory`.
     */
    public SyncVector history;
    public int selectedIndex;
    /**
     * Created on the first `getInstance` call; after `clearInstance`, the next call rebuilds it
     * with fresh default tabs.
     */
    private static TabManager instance;
    private static String decodedStrings;
    private static int[] intTable;
    public static boolean optionFlagBm;
    public static boolean optionFlagBn;
    public static boolean optionFlagBo;
    public static boolean optionFlagBp;

    public TabManager() {
        // Both lists must exist before the tabs are added and looked up below.
        this.tabs = new SyncVector();
        this.selectedIndex = intTable[1];
        this.history = new SyncVector();
        // Create default tabs
        this.tabs.addElement(new TextBuffer(StringConstants.otherTabText[intTable[1]], intTable[1]));
        this.tabs.addElement(new TextBuffer(StringConstants.colorTabText[intTable[1]], intTable[0]));
        this.tabs.addElement(new TextBuffer(StringConstants.combatTabText[intTable[1]], intTable[2]));
        this.tabs.addElement(new TextBuffer(StringConstants.magicTabText[intTable[1]], intTable[3]));
        // Each default tab is found again by its title, element `intTable[1]` of its text array,
        // and the following elements become its opening lines.
        TextBuffer combatTab = this.findTab(StringConstants.combatTabText[intTable[1]]);
        combatTab.appendLines(new StringBuilder().append(StringConstants.combatTabText[intTable[0]]).toString());
        combatTab.appendLines(new StringBuilder().append(StringConstants.combatTabText[intTable[4]]).toString());
        combatTab.appendLines(new StringBuilder().append(StringConstants.combatTabText[intTable[2]]).toString());
        TextBuffer colorTab = this.findTab(StringConstants.colorTabText[intTable[1]]);
        colorTab.appendLines(new StringBuilder().append(StringConstants.colorTabText[intTable[0]]).toString());
        TextBuffer magicTab = this.findTab(StringConstants.magicTabText[intTable[1]]);
        magicTab.appendLines(new StringBuilder().append(StringConstants.magicTabText[intTable[0]]).toString());
        TextBuffer otherTab = this.findTab(StringConstants.otherTabText[intTable[1]]);
        otherTab.appendLines(new StringBuilder().append(StringConstants.otherTabText[intTable[0]]).toString());
    }

    private static void initStrings() {
        decodedStrings = TabManager.decodeString(new byte[]{});
    }

    public static void clearInstance() {
        instance = null;
    }

    // Packs every four chars of the decoded string into one int of the constant table
    private static void initIntTable() {
        String raw = decodedStrings;
        int count = raw.length() / 4;
        intTable = new int[count];
        for (int i = 0; i < count; ++i) {
            // A raw string of 10 chars yields 2 entries, and the last two chars are ignored.
            TabManager.intTable[i] = raw.charAt(i * 4) << 24 | raw.charAt(i * 4 + 1) << 16 | raw.charAt(i * 4 + 2) << 8 | raw.charAt(i * 4 + 3);
        }
    }

    /**
     * A title with no tab gets a new tab at the end of the list; the selection stays where it was.
     */
    public final void putTabEntry(String title, String prefix, String content) {
        TextBuffer buffer = this.findTab(title);
        if (buffer == null) {
            buffer = this.addTab(title);
        }
        buffer.appendPrefixedLines(prefix, content);
    }

    public final TextBuffer addTab(String title) {
        // New tabs take `intTable[4]` as the second argument, which differs from what the default
        // tabs receive.
        TextBuffer buffer = new TextBuffer(title, intTable[4]);
        // Unless `hideTabNotice` is set, the notice becomes the new tab's first line.
        if (!GameState2.hideTabNotice) {
            buffer.appendLines(new StringBuilder().append(StringConstants.newTabNotice).toString());
        }
        this.tabs.addElement(buffer);
        return buffer;
    }

    public final TextBuffer findTab(String title) {
        // This is a linear search by `equals` that returns the first matching tab, or null when
        // none matches.
        for (int i = intTable[1]; i < this.tabs.size(); ++i) {
            TextBuffer buffer = (TextBuffer)this.tabs.elementAt(i);
            if (!(buffer.title.equals(title))) continue;
            return buffer;
        }
        return null;
    }

    public final TextBuffer getCurrentTab() {
        // There is no bounds check, so the caller must keep `selectedIndex` inside the list.
        return (TextBuffer)this.tabs.elementAt(this.selectedIndex);
    }

    public final void selectTab(TextBuffer tab) {
        this.selectedIndex = this.tabs.indexOf(tab);
    }

    public final void selectNext() {
        this.selectedIndex += intTable[0];
        // Moving past index `size - intTable[0]` wraps the selection to `intTable[1]`.
        if (this.selectedIndex > this.tabs.size() - intTable[0]) {
            this.selectedIndex = intTable[1];
        }
    }

    public final void selectPrevious() {
        this.selectedIndex -= intTable[0];
        // Going below zero wraps the selection to `size - intTable[0]`.
        if (this.selectedIndex < 0) {
            this.selectedIndex = this.tabs.size() - intTable[0];
        }
    }

    public final void selectLast() {
        this.selectedIndex = this.tabs.size() - intTable[0];
    }

    public final void setSelectedIndex(int index) {
        // The index is stored without validation.
        this.selectedIndex = index;
    }

    public final void removeFromHistory(String name) {
        for (int i = intTable[1]; i < this.history.size(); ++i) {
            if (!((String)this.history.elementAt(i)).equals(name)) continue;
            // Only the first match is removed.
            this.history.removeElementAt(i);
            return;
        }
    }

    public final void addToHistory(String name) {
        for (int i = intTable[1]; i < this.history.size(); ++i) {
            // A name that is already present is not added again.
            if (!((String)this.history.elementAt(i)).equals(name)) continue;
            return;
        }
        this.history.addElement(name);
    }

    public final boolean historyContains(String name) {
        for (int i = intTable[1]; i < this.history.size(); ++i) {
            if (!((String)this.history.elementAt(i)).equals(name)) continue;
            // A match returns `intTable[0] != 0`; no match returns `intTable[1] != 0`.
            return intTable[0] != 0;
        }
        return intTable[1] != 0;
    }

    public static TabManager getInstance() {
        if (instance == null) {
            instance = new TabManager();
            return instance;
        }
        return instance;
    }

    // Decodes an encoded byte string; returns "" when the trailing checksum does not match
    private static String decodeString(byte[] encoded) {
        byte[] k = new byte[]{};
        int len = encoded.length - 2;
        byte[] decoded = new byte[len];
        for (int i = 0; i < len; ++i) {
            // This is the same byte transform as `DialogBox.decodeText`: XOR with `i*13` and a key
            // byte, then subtract a second key byte.
            decoded[i] = (byte)(((encoded[i] & 255 ^ i * 13 & 255) ^ k[i * 7 + 3 & 15] & 255) - (k[i & 15] & 255) & 255);
        }
        int cs = 0;
        for (int i = 0; i < len; ++i) {
            // For decoded bytes 2,1 the sum is 2, then `62+1=63`, which is checked against the two
            // trailing bytes, high byte first.
            cs = cs * 31 + (decoded[i] & 255) & 65535;
        }
        if (cs != ((encoded[len] & 255) << 8 | encoded[len + 1] & 255)) return "";
        try {
            return new String(decoded, 0, len, "UTF-8");
        }
        catch (Exception e) {
            return "";
        }
    }

    static {
        // `initIntTable` parses `decodedStrings`, so `initStrings` has to run first.
        TabManager.initStrings();
        TabManager.initIntTable();
    }
}
