/**
 * A one-line scrolling ticker. enqueue and enqueueText add TickerEntry items to a pending queue
 * after tryMerge has folded repeated or same-prefix messages into existing entries, dropping the
 * oldest entry when the queue grows past a limit. advanceState is a per-frame state machine: an
 * idle state loads the next entry at the right screen edge, which then eases in toward baseY,
 * holds for its readTime, scrolls off to the left and pauses before returning to idle. render
 * draws the frame and the clipped text at scrollX unless no entry is current or the active overlay
 * has a top link. isIdle reports whether the machine is idle with an empty queue.
 */
public final class ToastManager
{
    /**
     * FIFO of entries waiting to be shown; index constants[9] is removed as the oldest.
     */
    private static SyncVector pending;
    /**
     * Current state code, compared against fixed table entries in advanceState.
     */
    private static int state;
    private static TickerEntry current;
    // Opaque guard; never differs from itself
    private static int guardValue;
    /**
     * Pixel width of the current text, used to tell when its right end has scrolled past the left
     * edge.
     */
    private static int currentOffset;
    private static String constantsText;
    /**
     * Used as the left x of the text area, despite its name; render may rewrite it each frame in
     * touch mode.
     */
    private static int baseY;
    /**
     * Height of the ticker frame and its clip.
     */
    private static int bottomY;
    /**
     * Current x of the text.
     */
    private static int scrollX;


    private static int[] constants;
    /**
     * Frame counter for the hold and pause states.
     */
    private static int stateTimer;

    static {
        initConstantsText();
        initConstants();
        pending = new SyncVector();
        // Starts in the idle state that pulls from the queue.
        state = constants[16];
        baseY = constants[8];
        bottomY = constants[14];
    }

    public static boolean isIdle()
    {
        if (guardValue != guardValue) {

            return guardValue == guardValue;
        }
        if (state == constants[16] && pending.size() == 0) {
            return constants[13] != 0;
        }
        return constants[9] != 0;
    }

    private static String decodeText(byte[] enc) {
        if (guardValue != guardValue) return null;
        int len = enc.length - 2;
        byte[] raw = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            int e = enc[i] & 0xFF;
            int mask1 = (i * 13) & 0xFF;
            int mask2 = key[(i * 7 + 3) & 15] & 0xFF;
            int k = key[i & 15] & 0xFF;
            int d = (e ^ mask1 ^ mask2) - k;
            raw[i] = (byte)(d & 0xFF);
        }
        // Checksum
        int cs = 0;
        for (int i = 0; i < len; i++) {
            cs = (cs * 31 + (raw[i] & 0xFF)) & 0xFFFF;
        }
        int savedHi = enc[len] & 0xFF;
        int savedLo = enc[len + 1] & 0xFF;
        int savedCs = (savedHi << 8) | savedLo;
        if (cs != savedCs) return "";
        try {
            return new String(raw, 0, len, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    private static void initConstantsText() {
        if (guardValue != guardValue) return;
        constantsText = decodeText(new byte[] {});
    }

    // --- Main lifecycle ---
    public static void advanceState()
    {
        if (guardValue != guardValue) {
            return;
        }
        if (state == 0)
        {
            // Eases toward baseY by a fraction of the remaining distance; if constants[12] were 4,
            // x 240 and baseY 10 give 240 + (-230/4) = 183.
            scrollX = (scrollX += (baseY - scrollX) / constants[12]);
            // Once within constants[12] pixels, the text snaps just right of baseY and the hold
            // state begins.
            if (scrollX - baseY < constants[12])
            {
                scrollX = baseY + constants[8];
                state = constants[8];
                stateTimer = constants[9];
                return;
            }
        }
        else if (state == constants[8])
        {
            // Holds until the timer passes the entry's own readTime.
            if ((stateTimer += constants[13]) > current.readTime)
            {
                state = constants[12];
                stateTimer = constants[9];
                return;
            }
        }
        else if (state == constants[12])
        {
            // Scrolls left at one speed while the text's right end lies left of the right margin,
            // and at another speed while it still reaches past it.
            if (scrollX + currentOffset < baseY + GameState2.screenWidth - constants[14]) {
                scrollX -= constants[15];
            } else {
                scrollX -= constants[8];
            }
            // When the right end passes baseY the text is fully gone and a fixed pause follows.
            if (scrollX + currentOffset < baseY)
            {
                state = constants[10];
                stateTimer = constants[9];
                return;
            }
        }
        else if (state == constants[10])
        {
            if ((stateTimer += constants[13]) > constants[6])
            {
                state = constants[16];
                stateTimer = constants[9];
                return;
            }
        }
        else if (state == constants[16])
        {
            if (pending.size() > 0) {
                TickerEntry entry = (TickerEntry)pending.firstElement();
                pending.removeElementAt(constants[9]);
                // A queued repeat of the current text is dropped and the state stays idle, so it
                // is not shown twice in a row.
                if (current != null && entry.text.equals(current.text)) {
                    return;
                }
                current = entry;
                currentOffset = entry.font.measureWidth(current.text);
                stateTimer = constants[9];
                state = constants[9];
                // A new entry starts at the right screen edge and slides in.
                scrollX= GameState2.screenWidth;
                return;

            }

            // An empty queue clears current, which makes render draw nothing.
            current = null;
        }
    }

    // Unpacks four chars of constantsText into each int
    private static void initConstants() {
        if (guardValue != guardValue) {
            return;
        }
        String s = constantsText;
        int n = s.length() / 4;
        constants = new int[n];
        for (int i = 0; i < n; i++) {
            constants[i] = (s.charAt(i * 4) << 24)
                | (s.charAt(i * 4 + 1) << 16)
                | (s.charAt(i * 4 + 2) << 8)
                | s.charAt(i * 4 + 3);
        }
    }

    public static void enqueue(String text, int dur, BitmapFont render)
    {
        if (guardValue != guardValue) {
            return;
        }
        // Absorbed texts are never queued.
        if (tryMerge(text)) {
            return;
        }
        if (GameState2.screenWidth == constants[17]) {
            baseY = constants[13];
        }
        // The size check runs before the add, so the queue can hold one entry more than
        // constants[6].
        if (pending.size() > constants[6]) {
            pending.removeElementAt(constants[9]);
        }
        pending.addElement(new TickerEntry(text, render, dur));
    }

    public static void enqueueText(String text)
    {
        if (guardValue != guardValue) {
            return;
        }
        if (tryMerge(text)) {
            return;
        }
        if (GameState2.screenWidth == constants[17]) {
            baseY = constants[13];
        }
        if (pending.size() > constants[6]) {
            pending.removeElementAt(constants[9]);
        }
        // Same path as enqueue, but duration and font are left to TickerEntry's one-argument
        // constructor.
        pending.addElement(new TickerEntry(text));
    }

    public static void render(ScaledGraphics g)
    {
        if (guardValue != guardValue) {
            return;
        }
        // In touch mode the frame is recomputed and baseY follows it, so advanceState uses the new
        // left edge on the next frame.
        int frameX = baseY;
        int frameY = GameState2.screenHeight - constants[0];
        int frameW = GameState2.screenWidth;
        if (GameState2.touchMode)
        {
            if (GameState2.screenWidth >= constants[1])
            {
                frameX = constants[2];
                frameW = GameState2.screenWidth - constants[3];
            }
            else
            {
                frameX = constants[4];
                frameW = GameState2.screenWidth - constants[5] - constants[6];
            }
            frameY = GameState2.screenHeight - constants[7];
            baseY = frameX + constants[8];
        }
        // The layout above updates baseY even when nothing is drawn.
        if (current == null || (GameState2.activeOverlay != null && GameState2.activeOverlay.topLink != null)) {
            return;
        }
        g.setScaledClip(constants[9], constants[9], GameState2.screenWidth, GameState2.screenHeight);
        if (GameState2.touchMode) {
            MenuRenderer.drawFrame(frameX, frameY - constants[10], frameW + constants[6], bottomY + constants[11], g);
        } else {
            g.setColor(constants[9]);
            g.fillScaledRect(frameX - constants[8], frameY, frameW + constants[8], bottomY);
        }
        // The text is clipped to the frame, so the parts outside it stay hidden while scrolling.
        g.setScaledClip(frameX, frameY, frameW, bottomY);
        current.font.drawText(g, current.text, scrollX, frameY + constants[12], constants[9]);
    }

    /**
     * Returns true when the text was absorbed: an exact repeat of the current or last queued text,
     * or a merge with one of them. Texts shorter than constants[11] are merged only when they are
     * exact repeats.
     */
    private static boolean tryMerge(String text)
    {
        if (guardValue != guardValue) {
            return false;
        }
        if (current != null && current.text != null && text.equals(current.text)) {
            return constants[13] != 0;
        }
        if (pending.size() > 0 && text.equals(((TickerEntry)pending.lastElement()).text)) {
            return constants[13] != 0;
        }
        if (text.length() < constants[11]) {
            return constants[9] != 0;
        }
        // Merges into the visible entry when both share the first constants[11] characters and the
        // state code is below constants[12].
        if (current != null && current.text != null && state < constants[12]
            && current.text.length() >= constants[11]
            && text.substring(constants[9], constants[11]).equals(current.text.substring(constants[9], constants[11])))
        {
            int i = constants[18];
            // Skips characters that match in both texts from index constants[18], stopping at any
            // character inside the range constants[19] to constants[20]; the rest of the new text
            // is appended after a comma.
            while (i < text.length() && i < current.text.length()
                   && (text.charAt(i) < constants[19] || text.charAt(i) > constants[20])
                   && text.charAt(i) == current.text.charAt(i))
            {
                i++;
            }
            String tail = text.substring(i, text.length());
            current.text = new StringBuffer(String.valueOf(current.text)).append(", ").append(tail).toString();
            // Returns to the hold state with a reset timer, so the merged text gets its full
            // readTime again.
            state = constants[8];
            stateTimer = constants[9];
            return constants[13] != 0;
        }
        TickerEntry last;
        String lastTxt;
        // Merges the same way into the last queued entry; the state is left alone because that
        // entry has not been shown yet.
        if (pending.size() > 0
            && (lastTxt = (last = (TickerEntry)pending.lastElement()).text).length() >= constants[11]
            && text.substring(constants[9], constants[11]).equals(lastTxt.substring(constants[9], constants[11])))
        {
            int i = constants[18];
            while (i < text.length() && i < lastTxt.length()
                   && (text.charAt(i) < constants[19] || text.charAt(i) > constants[20])
                   && text.charAt(i) == lastTxt.charAt(i))
            {
                i++;
            }
            String tail = text.substring(i, text.length());
            last.text = new StringBuffer(String.valueOf(lastTxt)).append(", ").append(tail).toString();
            return constants[13] != 0;
        }
        // Not absorbed, so the caller queues the text as a new entry.
        return constants[9] != 0;
    }
}
