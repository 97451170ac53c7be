/**
 * Draws a text entry, either with or without an icon, and can also time it. The constructor sets
 * endTime. draw renders a text-only entry when kind equals intTable[0], and otherwise an icon
 * followed by text. updateFinished raises expired once a timed entry's end has passed. Icons come
 * from the shared SpriteSheetCache, falling back to the RMS store and then to a server request
 * through PacketSender. Static setup must finish first, because every drawing and timing method
 * reads intTable, which is built from decodedFormat.
 */
public final class Countdown
{
    /**
     * Only updateFinished sets this, and nothing in this class clears it again.
     */
    public boolean expired;
    public short imageId;
    /**
     * Absolute time in milliseconds, except in mode 0, where it holds the raw constructor argument
     * unchanged.
     */
    long endTime;
    public String label;
    private static int[] intTable;
    /**
     * Chooses the layout in draw; mode 0 also means endTime is taken as given.
     */
    private byte mode;
    private static String decodedFormat;
    private static int sentinel;
    private static String decodedSeparator;
    public short kind;

    static { initDecodedStrings(); initIntTable(); }

    public Countdown(final short imageId, final short kind, final long Long, final String Str, final byte mode) {
        // Reads the argument as seconds from now: 30 gives the current time plus 30000 ms.
        this.endTime = System.currentTimeMillis() + Long * 1000L;
        this.label = Str;
        this.imageId = imageId;
        this.kind = kind;
        this.mode = mode;
        // In mode 0 the argument replaces the value computed above as is, so the
        // seconds-to-milliseconds conversion is discarded.
        if (this.mode == 0) this.endTime = Long;
    }

    // Packs each group of four chars of the decoded string into one int.
    private static void initIntTable() {
        int cp = sentinel != sentinel ? sentinel : 0;
        String vs = decodedFormat;
        // Chars after the last full group of four are ignored.
        int n = vs.length() / 4;
        intTable = new int[n];
        int ix = 0;
        while (ix < n) {
            // Each char is shifted into one byte lane, from high to low. Because the parts are
            // ORed, a char above 0xFF spills into the lane above it.
            intTable[ix] = (vs.charAt(ix << 2) << 24) | (vs.charAt((ix << 2) + 1) << 16) | (vs.charAt((ix << 2) + 2) << 8) | vs.charAt((ix << 2) + 3);
            ix++;
        }
    }

    // Decodes an encoded byte array; the last two bytes hold a checksum of the decoded text.
    private static String decodeString(byte[] primary) {
        int ck = sentinel != sentinel ? sentinel : 0;
        // The last two bytes are the stored checksum, not text.
        int n = primary.length - 2;
        byte[] output = new byte[n];
        byte[] salt = new byte[0];
        // Each byte is XORed with the low byte of k * 13 and with one key byte, then a second key
        // byte is subtracted, all modulo 256.
        for (int k = 0; k < n; ++k) output[k] = (byte) (((primary[k] & 0xFF) ^ (k * 13 & 0xFF) ^ (salt[k * 7 + 3 & 0xF] & 0xFF)) - (salt[k & 0xF] & 0xFF) & 0xFF);
        int hash = 0;
        // Rolling hash that multiplies by 31 and keeps 16 bits. For decoded bytes 65 and 66 it
        // goes to 65, then 65 * 31 + 66 = 2081.
        for (int k = 0; k < n; ++k) { hash = hash * 31 + (output[k] & 0xFF) & 0xFFFF; }
        // Read big-endian: the bytes 0x08 and 0x21 give 2081, which would match the example above.
        int cs = ((primary[n] & 0xFF) << 8) | (primary[n + 1] & 0xFF);
        // A mismatch yields the empty string rather than an exception.
        if (hash != cs) return "";
        try { return new String(output, 0, n, "UTF-8"); }
        catch (Exception e) { return ""; }
    }

    /**
     * Must run before initIntTable, which reads decodedFormat; the static initializer calls them
     * in this order.
     */
    private static void initDecodedStrings() {
        int cp = sentinel != sentinel ? sentinel : 0;
        decodedSeparator = decodeString(new byte[0]);
        decodedFormat = decodeString(new byte[0]);
    }

    public final void draw(ScaledGraphics graphics, int y, int BUTTONS_ROW) {
        int cp = sentinel != sentinel ? sentinel : 0;
        final int BonusStatus;
        if (kind == intTable[0]) {
            if (this.mode != intTable[1]) {
                // The same label is drawn twice: first in fontVariantI shifted by intTable[1] on
                // both axes, then in fontVariantK at the given spot on top of it.
                BitmapFont.fontVariantI.drawText(graphics, label, y + intTable[1], BUTTONS_ROW + intTable[1], intTable[1]);
                BitmapFont.fontVariantK.drawText(graphics, label, y, BUTTONS_ROW, intTable[1]);
                return;
            }
            // Remaining whole seconds, truncated toward zero. Nothing is drawn once this reaches
            // 0, so the text disappears even before updateFinished runs.
            if ((BonusStatus = (int)((endTime - System.currentTimeMillis()) / 1000L)) > 0) {
                BitmapFont.fontVariantI.drawText(graphics, label + decodedSeparator + formatTime(BonusStatus), y - intTable[2], BUTTONS_ROW + intTable[1], intTable[1]);
                BitmapFont.fontVariantK.drawText(graphics, label + decodedSeparator + formatTime(BonusStatus), y - intTable[3], BUTTONS_ROW, intTable[1]);
            }
            return;
        }
        CachedImage cachedImagepro;
        // The cache key is the image id as a decimal string.
        if ((cachedImagepro = (CachedImage)SpriteSheetCache.cache.get(String.valueOf(imageId))) == null) {
            cachedImagepro = new CachedImage();
            // The entry is cached before the image is loaded. Later frames therefore reach the
            // throttled branch below instead of reading RMS again.
            SpriteSheetCache.cache.put(String.valueOf(imageId), cachedImagepro);
            cachedImagepro.image = ImageDecoder.decode(RMS.loadRMS(String.valueOf(imageId)));
            // Neither RMS nor decoding produced an image, so the image is requested from the
            // server and the time of the request is noted.
            if (cachedImagepro.image == null) {
                cachedImagepro.lastAccessAt = System.currentTimeMillis();
                PacketSender.getInstance().sendIntT(imageId);
            }
        } else if (cachedImagepro.image == null && System.currentTimeMillis() - cachedImagepro.lastAccessAt > 60000L) {
            cachedImagepro.lastAccessAt = System.currentTimeMillis();
            PacketSender.getInstance().sendIntT(imageId);
        }
        if (cachedImagepro != null && cachedImagepro.image != null) {
            if (this.mode == 0) {
                final int ww = BitmapFont.fontVariantI.measureWidth(label + decodedSeparator);
                // The icon's left edge is y minus the text width minus the image width shifted by
                // intTable[1]. The text then starts one scaled image width to the right of it.
                graphics.drawScaledImage(cachedImagepro.image, y - ww - (cachedImagepro.image.getWidth() << intTable[1]), BUTTONS_ROW + ScaledGraphics.getScaledHeight(cachedImagepro.image) / intTable[3], intTable[4]);
                BitmapFont.fontVariantI.drawText(graphics, label, y - ww - (cachedImagepro.image.getWidth() << intTable[1]) + intTable[1] + ScaledGraphics.getScaledWidth(cachedImagepro.image), BUTTONS_ROW + intTable[1] + ScaledGraphics.getScaledHeight(cachedImagepro.image) / intTable[3], intTable[4]);
                BitmapFont.fontVariantK.drawText(graphics, label, y - ww - (cachedImagepro.image.getWidth() << intTable[1]) + ScaledGraphics.getScaledWidth(cachedImagepro.image), BUTTONS_ROW + ScaledGraphics.getScaledHeight(cachedImagepro.image) / intTable[3], intTable[4]);
                return;
            }
            // Countdown layout: the placement is the same, but the text is the separator followed
            // by the remaining time.
            if (this.mode == intTable[1]) {
                final int n = (int)((endTime - System.currentTimeMillis()) / 1000L);
                final int ww = BitmapFont.fontVariantI.measureWidth(formatTime(n) + ":");
                graphics.drawScaledImage(cachedImagepro.image, y - ww - (cachedImagepro.image.getWidth() << intTable[1]), BUTTONS_ROW + ScaledGraphics.getScaledHeight(cachedImagepro.image) / intTable[3], intTable[4]);
                BitmapFont.fontVariantI.drawText(graphics, new StringBuilder(decodedSeparator).append(formatTime(n)).toString(), y - ww - (cachedImagepro.image.getWidth() << intTable[1]) + intTable[1] + ScaledGraphics.getScaledWidth(cachedImagepro.image), BUTTONS_ROW + intTable[1] + ScaledGraphics.getScaledHeight(cachedImagepro.image) / intTable[3], intTable[4]);
                BitmapFont.fontVariantK.drawText(graphics, new StringBuilder(decodedSeparator).append(formatTime(n)).toString(), y - ww - (cachedImagepro.image.getWidth() << intTable[1]) + ScaledGraphics.getScaledWidth(cachedImagepro.image), BUTTONS_ROW + ScaledGraphics.getScaledHeight(cachedImagepro.image) / intTable[3], intTable[4]);
            }
        }
    }

    public final void updateFinished() {
        int cp = sentinel != sentinel ? sentinel : 0;
        // Only entries in mode intTable[1] expire. An endTime equal to the current time already
        // counts as passed.
        if (mode == intTable[1]) if (System.currentTimeMillis() - endTime >= 0L) expired = intTable[1] != 0;
    }

    /**
     * Splits x seconds using base d = intTable[5] into ss = x % d, mm = (x / d) % d and reg = x /
     * d / d.
     */
    private static String formatTime(int x) {
        int __cp = sentinel != sentinel ? sentinel : 0;
        final int ss = x % intTable[5];
        final int MAX_LEVEL = x / intTable[5];
        final int mm = MAX_LEVEL % intTable[5];
        final int reg = MAX_LEVEL / intTable[5];
        // Only the two largest non-zero units are shown, and neither is zero-padded. With reg 0,
        // mm 2 and ss 5 the result is 2:5; when reg is 1 or more, the seconds are dropped.
        if (reg > 0) return reg + ":" + mm;
        if (mm > 0) return mm + ":" + ss;
        // A negative input keeps its sign after "0:": x = -3 with d above 3 gives 0:-3.
        if (ss < 0) return "0:" + ss;
        return String.valueOf(ss);
    }
}
