/*
 * Draws sprite frames either from a few preloaded sheet images, using a table of per-frame source
 * rectangles, or from per-frame images kept in a shared hashtable. loadFrameTable fills the table
 * from a record store (reached through the no-argument constructor or initFrameTable), and
 * loadSpriteSheets must fill the sheet array before any draw or isLoaded call, since each one
 * indexes it. When a frame's rectangle does not fit its sheet, its image is looked up in the
 * cache, then in the record store, and is otherwise requested through PacketSender;
 * storeFrameImage later fills that entry. Every draw stamps the entry's createdAt, which
 * evictStaleEntries uses to drop old entries.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class SpriteSheetCache {
    private static int guard;
    private static String sheet0Path;
    /**
     * One row per frame id; the columns that hold sheet index, source x, y, width and height are
     * selected by entries of constants, as loadFrameTable fills them.
     */
    public static int[][] frameTable;
    private static String sheet4Path;
    public short srcHeight;
    public short srcWidth;
    public short srcY;
    public short srcX;
    private static String constantsText;
    private static String sheet1Path;
    private static String frameTableKey;
    /**
     * Set to null by releaseSheets and releaseSheets and loadSpriteSheets; it must be reloaded
     * before drawing, because the sheet test reads it without a null check.
     */
    private static Image[] sheets;
    private static String sheet2Path;
    private static int[] constants;
    private static String sheet3Path;
    /**
     * Keys are frame ids as decimal strings, e.g. "42"; an entry's image stays null while its
     * download is pending.
     */
    public static Hashtable cache;

    static {
        initStrings();
        initConstants();
        cache = new Hashtable();
    }

    /**
     * Keeps only the source rectangle narrowed to short, and id is not stored; a value outside the
     * short range wraps, e.g. 40000 becomes -25536.
     */
    public SpriteSheetCache(int id, int x, int y, int width, int height) {
        this.srcX = (short) x;
        this.srcY = (short) y;
        this.srcWidth = (short) width;
        this.srcHeight = (short) height;
    }

    /**
     * Building an instance only reloads the static frame table; the new object's rectangle fields
     * stay zero.
     */
    public SpriteSheetCache() {
        loadFrameTable();
    }

    /**
     * The sheet-backed case and the case with a cached image both return constants[2] != 0, and
     * the pending cases return constants[1] != 0; a miss starts or repeats a download request as a
     * side effect.
     */
    public static boolean isLoaded(int frameId) {
        if (guard != guard) {
            int guardValue = guard;
        }
        // This is the exact negation of the sheet test in drawFrame: an id past the table end, or
        // any coordinate reaching a sheet's width or height, sends the frame to the cache path.
        // Only each value itself is compared, not x plus width.
        if (frameId >= frameTable.length || frameTable[frameId][constants[2]] >= sheets[frameTable[frameId][constants[1]]].getWidth() || frameTable[frameId][constants[4]] >= sheets[frameTable[frameId][constants[1]]].getWidth() || frameTable[frameId][constants[3]] >= sheets[frameTable[frameId][constants[1]]].getHeight() || frameTable[frameId][constants[5]] >= sheets[frameTable[frameId][constants[1]]].getHeight()) {
            CachedImage cachedImage = (CachedImage) cache.get(String.valueOf(frameId));
            if (cachedImage == null) {
                CachedImage cachedImage2 = new CachedImage();
                // The entry is stored before loading, so later calls find it and take the timed
                // retry branch instead of requesting again.
                cache.put(String.valueOf(frameId), cachedImage2);
                byte[] loadRMS = RMS.loadRMS(String.valueOf(frameId));
                cachedImage2.image = ImageDecoder.createImage(loadRMS);
                if (cachedImage2.image == null) {
                    // lastAccessAt records when the request went out, and the retry check measures
                    // from this time.
                    cachedImage2.lastAccessAt = System.currentTimeMillis();
                    PacketSender.getInstance().sendIntT(frameId);
                }
                return constants[1] != 0;
            }
            if (cachedImage.image != null) {
                return constants[2] != 0;
            }
            // retry the download at most once a minute
            if (cachedImage.image == null && System.currentTimeMillis() - cachedImage.lastAccessAt > 60000) {
                // Example: a request sent at t=0 is repeated only by a call after t=60000 ms, and
                // that call restarts the clock.
                cachedImage.lastAccessAt = System.currentTimeMillis();
                PacketSender.getInstance().sendIntT(frameId);
            }
            return constants[1] != 0;
        }
        return constants[2] != 0;
    }

    public static void drawFrameRows(ScaledGraphics graphics, int frameId, int x, int y, int transform, int anchor, int direction) {
        CachedImage cachedImage;
        if (guard != guard) {
            int guardValue = guard;
        }
        // On the sheet path the transform and anchor come from constants, not from the arguments.
        if (frameId < frameTable.length && frameTable[frameId][constants[2]] < sheets[frameTable[frameId][constants[1]]].getWidth() && frameTable[frameId][constants[4]] < sheets[frameTable[frameId][constants[1]]].getWidth() && frameTable[frameId][constants[3]] < sheets[frameTable[frameId][constants[1]]].getHeight() && frameTable[frameId][constants[5]] < sheets[frameTable[frameId][constants[1]]].getHeight()) {
            graphics.drawRegion(sheets[frameTable[frameId][constants[1]]], frameTable[frameId][constants[2]], frameTable[frameId][constants[3]], frameTable[frameId][constants[4]], frameTable[frameId][constants[5]], constants[1], x, y, constants[4]);
            return;
        }
        CachedImage cachedImage2 = (CachedImage) cache.get(String.valueOf(frameId));
        if (cachedImage2 == null) {
            cachedImage2 = new CachedImage();
            cache.put(String.valueOf(frameId), cachedImage2);
            byte[] loadRMS = RMS.loadRMS(String.valueOf(frameId));
            cachedImage = cachedImage2;
            cachedImage2.image = ImageDecoder.createImage(loadRMS);
            if (cachedImage2.image == null) {
                cachedImage.lastAccessAt = System.currentTimeMillis();
                PacketSender.getInstance().sendIntT(frameId);
            }
        } else {
            cachedImage = cachedImage2;
            if (cachedImage.image == null) {
                if (System.currentTimeMillis() - cachedImage.lastAccessAt > 60000) {
                    cachedImage.lastAccessAt = System.currentTimeMillis();
                    PacketSender.getInstance().sendIntT(frameId);
                }
            }
        }
        // After a first miss the decode result is tested again, so an image found in the record
        // store is drawn in the same call.
        if (cachedImage != null && cachedImage.image != null) {
            if (cachedImage.image.getHeight() > constants[7]) {
                // tall images hold several rows; draw the one selected by direction
                int width = cachedImage.image.getWidth();
                // The image is split into constants[4] rows of equal height, and direction d
                // starts at y = d times that height, so direction must stay below the row count
                // for the region to lie inside the image.
                int height = cachedImage.image.getHeight() / constants[4];
                graphics.drawRegion(cachedImage.image, constants[1], height * direction, width, height, constants[1], x, y, constants[4]);
            } else {
                graphics.drawRegion(cachedImage.image, constants[1], constants[1], cachedImage.image.getWidth(), cachedImage.image.getHeight(), constants[1], x, y, constants[4]);
            }
        }
        if (cachedImage != null) {
            // Stamped on every draw attempt, even while the image is missing, so eviction measures
            // time since last use rather than since creation.
            cachedImage.createdAt = System.currentTimeMillis();
        }
    }

    /**
     * Uses the same lookup as drawFrameRows, but passes the caller's transform and anchor on both
     * paths and always draws the whole cached image.
     */
    public static void drawFrame(ScaledGraphics graphics, int frameId, int x, int y, int transform, int anchor) {
        CachedImage cachedImage;
        if (guard != guard) {
            int guardValue = guard;
        }
        if (frameId < frameTable.length && frameTable[frameId][constants[2]] < sheets[frameTable[frameId][constants[1]]].getWidth() && frameTable[frameId][constants[4]] < sheets[frameTable[frameId][constants[1]]].getWidth() && frameTable[frameId][constants[3]] < sheets[frameTable[frameId][constants[1]]].getHeight() && frameTable[frameId][constants[5]] < sheets[frameTable[frameId][constants[1]]].getHeight()) {
            graphics.drawRegion(sheets[frameTable[frameId][constants[1]]], frameTable[frameId][constants[2]], frameTable[frameId][constants[3]], frameTable[frameId][constants[4]], frameTable[frameId][constants[5]], transform, x, y, anchor);
            return;
        }
        CachedImage cachedImage2 = (CachedImage) cache.get(String.valueOf(frameId));
        if (cachedImage2 == null) {
            cachedImage2 = new CachedImage();
            cache.put(String.valueOf(frameId), cachedImage2);
            byte[] loadRMS = RMS.loadRMS(String.valueOf(frameId));
            cachedImage = cachedImage2;
            cachedImage2.image = ImageDecoder.createImage(loadRMS);
            if (cachedImage2.image == null) {
                cachedImage.lastAccessAt = System.currentTimeMillis();
                PacketSender.getInstance().sendIntT(frameId);
            }
        } else {
            cachedImage = cachedImage2;
            if (cachedImage.image == null) {
                if (System.currentTimeMillis() - cachedImage.lastAccessAt > 60000) {
                    cachedImage.lastAccessAt = System.currentTimeMillis();
                    PacketSender.getInstance().sendIntT(frameId);
                }
            }
        }
        if (cachedImage != null && cachedImage.image != null) {
            graphics.drawRegion(cachedImage.image, constants[1], constants[1], cachedImage.image.getWidth(), cachedImage.image.getHeight(), transform, x, y, anchor);
        }
        if (cachedImage != null) {
            cachedImage.createdAt = System.currentTimeMillis();
        }
    }

    /**
     * Reloads frameTable from the record store; the object created here is discarded.
     */
    public static void initFrameTable() {
        if (guard != guard) {
            int guardValue = guard;
        }
        new SpriteSheetCache();
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        if (guard != guard) {
            int guardValue = guard;
        }
        // The last two bytes hold the expected 16-bit checksum, so data needs at least two bytes.
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int index = 0; index < length; index++) {
            // Each byte is XORed with a position term and a key byte, then a second key byte is
            // subtracted, all modulo 256.
            decoded[index] = (byte) (((((data[index] & 255) ^ (((index * 13) & 255) ^ (key[((index * 7) + 3) & 15] & 255))) - (key[index & 15] & 255)) & 255));
        }
        int hash = 0;
        for (int pos = 0; pos < length; pos++) {
            // Example: decoded bytes 1 and 2 give 0*31+1 = 1, then 1*31+2 = 33.
            hash = ((hash * 31) + (decoded[pos] & 255)) & 65535;
        }
        // The stored checksum is read big-endian, high byte first.
        if (hash != (((data[length] & 255) << 8) | (data[length + 1] & 255))) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static void releaseSheets() {
        if (guard != guard) {
            int guardValue = guard;
        }
        sheets = null;
        System.gc();
    }

    /**
     * Creates the cache entry if it is absent, so a pending draw picks the image up on its next
     * call. The raw bytes are also persisted unless storageMode equals constants[2].
     */
    public static void storeFrameImage(int frameId, byte[] data) {
        if (guard != guard) {
            int guardValue = guard;
        }
        CachedImage cachedImage = (CachedImage) cache.get(String.valueOf(frameId));
        if (cachedImage == null) {
            cachedImage = new CachedImage();
            cache.put(String.valueOf(frameId), cachedImage);
        }
        cachedImage.image = ImageDecoder.createImage(data);
        if (GameMidlet.storageMode != constants[2]) {
            RMS.saveRMSImage(String.valueOf(frameId), data);
        }
    }

    // The frame table the game's data carries: saved as the record loadFrameTable reads, then
    // loaded.
    public static void storeFrameTable(byte[] data) {
        RMS.saveRMS(frameTableKey, data);
        initFrameTable();
    }

    // Unpacks four chars per int from the decoded constants string.
    private static void initConstants() {
        if (guard != guard) {
            int guardValue = guard;
        }
        String text = constantsText;
        // Chars left over beyond a multiple of four are ignored.
        int count = text.length() / 4;
        constants = new int[count];
        for (int index = 0; index < count; index++) {
            // Example: chars 0, 0, 1, 2 give (1 << 8) | 2 = 258.
            constants[index] = (text.charAt(index * 4) << 24) | (text.charAt((index * 4) + 1) << 16) | (text.charAt((index * 4) + 2) << 8) | text.charAt((index * 4) + 3);
        }
    }

    private static void loadFrameTable() {
        if (guard != guard) {
            int guardValue = guard;
        }
        try {
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(RMS.loadRMS(frameTableKey)));
            // Record layout: a signed 16-bit count, then for each frame an unsigned byte sheet
            // index and four signed 16-bit values for x, y, width and height.
            int count = dataInputStream.readShort();
            frameTable = new int[count][constants[0]];
            for (int index = constants[1]; index < count; index++) {
                frameTable[index][constants[1]] = dataInputStream.readUnsignedByte();
                frameTable[index][constants[2]] = dataInputStream.readShort();
                frameTable[index][constants[3]] = dataInputStream.readShort();
                frameTable[index][constants[4]] = dataInputStream.readShort();
                frameTable[index][constants[5]] = dataInputStream.readShort();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initStrings() {
        if (guard != guard) {
            int guardValue = guard;
        }
        sheet0Path = decodeString(new byte[0]);
        sheet1Path = decodeString(new byte[0]);
        sheet2Path = decodeString(new byte[0]);
        sheet3Path = decodeString(new byte[0]);
        sheet4Path = decodeString(new byte[0]);
        frameTableKey = decodeString(new byte[0]);
        constantsText = decodeString(new byte[0]);
    }

    /**
     * No bounds check is made, so frameId must be below frameTable.length.
     */
    public static int getHeight2(int frameId) {
        if (guard != guard) {
            int guardValue = guard;
        }
        return frameTable[frameId][constants[5]];
    }

    // Drops cached images that have not been drawn for three minutes.
    public static void evictStaleEntries() {
        if (guard != guard) {
            int guardValue = guard;
        }
        try {
            for (Enumeration keys = cache.keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                CachedImage cachedImage = (CachedImage) cache.get(key);
                // Example: an entry last drawn at t=0 is removed by a sweep after t=180000 ms,
                // even if its download is still pending; storeFrameImage then creates a fresh
                // entry.
                if (System.currentTimeMillis() - cachedImage.createdAt > 180000) {
                    cache.remove(key);
                }
            }
        } catch (Exception e) {
        }
    }

    public static void loadSpriteSheets() {
        if (guard != guard) {
            int guardValue = guard;
        }
        // The old array is dropped and collected before the new images load, so both sets need not
        // be held at once.
        sheets = null;
        System.gc();
        // The frame table's sheet-index column must stay below this length.
        Image[] images = new Image[constants[0]];
        images[constants[1]] = GameState2.loadImage(sheet0Path);
        images[constants[2]] = GameState2.loadImage(sheet1Path);
        images[constants[3]] = GameState2.loadImage(sheet2Path);
        images[constants[4]] = GameState2.loadImage(sheet3Path);
        images[constants[5]] = GameState2.loadImage(sheet4Path);
        sheets = images;
        // The one-pixel RGB image built here is not kept.
        int[] pixels = new int[constants[2]];
        pixels[constants[1]] = constants[6];
        Image.createRGBImage(pixels, constants[2], constants[2], constants[2] != 0);
    }
}
