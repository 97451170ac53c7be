/**
 * Shows one text entry at a time in a horizontal strip, moving it through phases driven by
 * repeated update calls and painted by draw. enqueue feeds a shared queue, dropping repeats of the
 * shown or last-queued text and merging texts that share a leading prefix into one of those
 * entries instead of queuing them. update takes the queue head only when idle, so entries are
 * shown strictly one after another. All state is static, so the whole program shares a single
 * ticker, and every constant comes from numberPool, which the static initializer fills before
 * anything else reads it.
 */
public final class ScrollingTicker {
    // State machine: slide in, reading time, slide out, pause, then take the
    // next queued item (or go idle when the queue is empty).
    public static int baselineY;
    /**
     * Measured width of the current text, used during slide-out to tell when the text has left the
     * strip.
     */
    private static int textWidth;
    private static int state;
    private static int timer;
    /**
     * Entry on screen; null means draw paints nothing.
     */
    private static TickerEntry current;
    private static int scrollX;
    /**
     * Pending entries: update removes the head, and enqueue inspects and may edit the tail.
     */
    private static SyncVector queue;
    /**
     * Resting x position the text slides in toward.
     */
    private static int targetX;
    private static String encodedNumbers;
    /**
     * Integers unpacked at class load; each numeric constant in this class is read from it by
     * index.
     */
    private static int[] numberPool;

    static {
        // Order matters: decodeNumbers unpacks the string set here, and the three fields below
        // read the pool, so it must exist first.
        initNumberString();
        decodeNumbers();
        queue = new SyncVector();
        state = numberPool[6];
        targetX = numberPool[9];
        baselineY = numberPool[15];
    }

    public static void draw(ScaledGraphics graphics) {
        // Vertical position of the strip is picked by the tickerOffsetTop flag.
        int screen_top = GameState2.tickerOffsetTop ? numberPool[0] : numberPool[1];

        int height = baselineY;
        int width = GameState2.screenWidth;
        if (current != null) {
            // The clip is widened to the whole screen so the frame can extend past the strip.
            graphics.setScaledClip(numberPool[1], numberPool[1], GameState2.screenWidth, GameState2.screenHeight);
            if (!GameState2.plainTicker) {
                MenuRenderer.drawFrame(numberPool[2], screen_top - numberPool[3], width + numberPool[4], height + numberPool[5], graphics);
            } else {
                graphics.setColor(numberPool[1]);
                graphics.fillScaledRect(numberPool[1], screen_top, width, height);
            }

            // The clip is then narrowed to the strip, so text scrolled past either edge is cut
            // off.
            graphics.setScaledClip(numberPool[1], screen_top, width, height + numberPool[6]);

            current.font.drawText(graphics, current.text, scrollX, screen_top + numberPool[6], numberPool[1]);
        }
    }

    public static void update() {
        if (GameState2.plainTicker) {
            baselineY = numberPool[7];
        }
        if (state == 0) {
            // Eases toward targetX by the remaining gap divided by numberPool[8], truncated toward
            // zero; once the gap is below that divisor the step becomes 0, so the check below
            // snaps it or the slide would stall.
            scrollX = scrollX + (targetX - scrollX) / numberPool[8];
            if (scrollX - targetX < numberPool[8]) {
                scrollX = targetX + numberPool[9];
                state = numberPool[9];
                timer = numberPool[1];
            }
        } else if (state == numberPool[9]) {
            timer = timer + numberPool[10];
            // readTime is in the same units as timer, which advances by numberPool[10] per update.
            if (timer > current.readTime) {
                state = numberPool[8];
                timer = numberPool[1];
            }
        } else if (state == numberPool[8]) {
            // Slide-out moves by numberPool[12] while the text's right end is short of the right
            // edge minus a margin, otherwise by numberPool[9].
            if (scrollX + textWidth < targetX + GameState2.screenWidth - numberPool[11]) {
                scrollX = scrollX - numberPool[12];
            } else {
                scrollX = scrollX - numberPool[9];
            }
            // Slide-out ends once the text's right end passes targetX.
            if (scrollX + textWidth < targetX) {
                state = numberPool[3];
                timer = numberPool[1];
            }
        } else if (state == numberPool[3]) {
            timer = timer + numberPool[10];
            if (timer > numberPool[4]) {
                state = numberPool[6];
                timer = numberPool[1];
            }
        } else if (state == numberPool[6]) {
            if (queue.size() > 0) {
                TickerEntry pendingEntry = (TickerEntry) queue.firstElement();
                queue.removeElementAt(numberPool[1]);
                // A head repeating the shown text is consumed without restarting the cycle; the
                // next update looks at the following entry.
                if (current != null && pendingEntry.text.equals(current.text)) {
                    return;
                }
                current = pendingEntry;
                textWidth = current.font.measureWidth(current.text);
                timer = numberPool[1];
                state = numberPool[1];
                // Slide-in starts with the text at the right screen edge.
                scrollX = GameState2.screenWidth;
            } else {
                current = null;
                if (GameState2.plainTicker) {
                    baselineY = numberPool[1];
                }
            }
        }
    }

    /**
     * Queues text unless it repeats the shown or last-queued text, or can be merged into one of
     * them.
     */
    public static void enqueue(String text, int time, BitmapFont font) {
        // stays 0 when the text must be queued as a new entry
        int handled;
        if (current != null && current.text != null && text.equals(current.text)) {
            handled = numberPool[10];
        } else if (queue.size() > 0 && text.equals(((TickerEntry) queue.lastElement()).text)) {
            handled = numberPool[10];
        } else if (text.length() >= numberPool[5]) {
            // Merges into the shown entry only while state is below the slide-out value and both
            // texts share their first numberPool[5] characters.
            if (current != null && current.text != null && state < numberPool[8] && current.text.length() >= numberPool[5] && text.substring(numberPool[1], numberPool[5]).equals(current.text.substring(numberPool[1], numberPool[5]))) {
                int i;
                // Scans from index numberPool[13] to the first differing character; were it to
                // start inside "Score " for "Score 5" and "Score 7", i stops at 6 and the text
                // becomes "Score 5, 7".
                for (i = numberPool[13]; i < text.length() && i < current.text.length() && text.charAt(i) == current.text.charAt(i); i++) {
                }
                String suffix = text.substring(i, text.length());
                current.text = current.text + ", " + suffix;

                // Restarts the reading phase at zero so the extended text gets a full readTime,
                // skipping any remaining slide-in.
                state = numberPool[9];
                timer = numberPool[1];
                handled = numberPool[10];
            } else if (queue.size() > 0 && ((TickerEntry) queue.lastElement()).text.length() >= numberPool[5] && text.substring(numberPool[1], numberPool[5]).equals((((TickerEntry) queue.lastElement()).text).substring(numberPool[1], numberPool[5]))) {
                int i;
                for (i = numberPool[13]; i < text.length() && i < ((TickerEntry) queue.lastElement()).text.length() && text.charAt(i) == (((TickerEntry) queue.lastElement()).text).charAt(i); i++) {
                }
                String suffix = text.substring(i, text.length());
                String merged = ((TickerEntry) queue.lastElement()).text + ", " + suffix;
                ((TickerEntry) queue.lastElement()).text = merged;

                handled = numberPool[10];
            } else {
                handled = numberPool[1];
            }
        } else {
            handled = numberPool[1];
        }
        if (handled == 0) {
            if (GameState2.screenWidth == numberPool[14]) {
                targetX = numberPool[10];
            }
            // Drops the oldest entry before adding once size exceeds numberPool[4], so the queue
            // holds at most numberPool[4] + 1 entries.
            if (queue.size() > numberPool[4]) {
                queue.removeElementAt(numberPool[1]);
            }
            queue.addElement(new TickerEntry(text, font, time));
        }
    }

    private static void initNumberString() {
        encodedNumbers = decodeString(new byte[]{});
    }

    /**
     * Packs each group of four characters into one int, first character most significant; leftover
     * characters are ignored.
     */
    private static void decodeNumbers() {
        String s = encodedNumbers;
        int count = s.length() / 4;
        numberPool = new int[count];
        for (int i = 0; i < count; i++) {
            numberPool[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }

    /**
     * Reverses a per-byte XOR with a position byte and a key byte followed by subtraction of a
     * second key byte, then checks a 16-bit rolling hash (times 31) against the big-endian value
     * in the last two bytes; a mismatch or a decoding error gives an empty string.
     */
    private static String decodeString(byte[] encoded) {
        int dataLength = encoded.length - 2;
        byte[] data = new byte[dataLength];
        final byte[] key = {};
        for (int i = 0; i < dataLength; i++) {
            int posInKey = (i * 7 + 3) & 0xF;
            int keyByte = key[posInKey] & 0xFF;
            int posByte = (i * 13) & 0xFF;
            int keyByte2 = (key[i & 0xF]) & 0xFF;
            int val = (encoded[i] & 0xFF) ^ posByte ^ keyByte;
            data[i] = (byte) ((val - keyByte2) & 0xFF);
        }
        int hash = 0;
        for (int i = 0; i < dataLength; i++) {
            hash = (hash * 31 + (data[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((encoded[dataLength] & 0xFF) << 8) | (encoded[dataLength + 1] & 0xFF);
        if (hash != expected) {
            return "";
        }
        try {
            return new String(data, 0, dataLength, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
