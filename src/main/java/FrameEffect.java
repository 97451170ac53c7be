/*
 * Plays short sprite animations on normalPanel, each instance fetching its frame layout and sprite
 * image lazily through static caches keyed by the sprite id as a string. When either is missing,
 * update sends a request through PacketSender and re-sends it if no reply has come within a
 * timeout; replies come back through store, which parses the frame data or decodes the image and
 * fills the caches. Each update advances the frame and, at the end of a pass, decides by deadline,
 * life counter or looping flag whether to restart or remove the effect. draw renders every tile of
 * the current frame's cell, and the purge methods evict cache entries that have gone stale. The
 * static initializer must decode the strings before the constants, and the constants before the
 * caches are sized.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class FrameEffect extends Screen {
    /**
     * Prefix of the RMS record name for a sprite's raw image bytes, followed by the sprite id in
     * update and storeImage.
     */
    private static String rmsKeyPrefix;
    private short spriteId;
    private int posX;
    private int posY;
    /**
     * Reads constants at construction, so it depends on the static initializer having run; spawn
     * overwrites it anyway.
     */
    private byte lifeCounter = (byte) constants[0];
    /**
     * Absolute deadline in milliseconds, or -1 when the life counter and looping flag decide the
     * effect's end instead.
     */
    private long expireTime;
    private boolean looping; // effect looping feature
    private CachedImage image;
    private int frameIndex;
    private int direction; // > 0 draws unflipped, otherwise mirrored
    /**
     * Shared by all instances; a CachedImage whose image is still null marks a sprite image
     * request that has not yet been answered.
     */
    private static Hashtable imageCache;
    /**
     * A GameState whose heights are still null is a placeholder for an animation request that has
     * not yet been answered.
     */
    private static Hashtable animCache;
    private static String errorLogPrefix;
    private static int[] constants;
    /**
     * Indexed directly by sprite id and sized from constants[3], so a sprite id must fall below
     * that size.
     */
    private static GameState[] animations;
    /**
     * Packed integer table that initConstants unpacks, four characters per value.
     */
    private static String encodedIntTable;

    private GameState currentAnimation() {
        return animations[this.spriteId];
    }

    @Override
    public final void update() {
        try {
            // Re-read from the cache on every tick because storeAnimation puts a new parsed object
            // into animCache; without this the slot would keep the empty placeholder.
            animations[this.spriteId] = (GameState) animCache
                    .get(String.valueOf(this.spriteId));

            if (animations[this.spriteId] == null) {
                // no cached animation for sprite, request frame data from server
                animations[this.spriteId] = new GameState();
                animCache.put(String.valueOf(this.spriteId), animations[this.spriteId]);

                this.currentAnimation().startTime = System.currentTimeMillis();
                // Uses the request kind constants[1], the same kind that store routes to
                // storeAnimation.
                PacketSender.getInstance()
                        .sendByteShort((byte) constants[1], this.spriteId);
            } else if (this.currentAnimation().heights == null
                    && System.currentTimeMillis()
                            - this.currentAnimation().startTime > 3000L) {
                // animation info is not ready yet, retry after waiting too long for
                // the server response
                this.currentAnimation().startTime = System.currentTimeMillis();

                PacketSender.getInstance()
                        .sendByteShort((byte) constants[1], this.spriteId);
            }

            // heights is filled last by parseAnimation, so a non-null value means the whole frame
            // layout is present.
            if (this.currentAnimation().heights != null) {
                // sprite animation info is ready, check and load sprite image
                this.image = (CachedImage) imageCache
                        .get(String.valueOf(this.spriteId));

                if (this.image == null) {
                    this.image = new CachedImage();
                    imageCache.put(String.valueOf(this.spriteId), this.image);
                    // Tries the copy persisted by storeImage first and asks the server only when
                    // RMS yields no image.
                    this.image.image = ImageDecoder.createImage(RMS
                            .loadRMS(rmsKeyPrefix + this.spriteId));

                    if (this.image.image == null) {
                        // sprite image not found, request sprite image from server
                        this.image.lastAccessAt = System.currentTimeMillis();
                        // Uses the request kind constants[0], which store routes to storeImage.
                        PacketSender.getInstance().sendByteShort(
                                (byte) constants[0],
                                this.spriteId);
                    }
                } else if (this.image.image == null
                        && System.currentTimeMillis() - this.image.lastAccessAt > 6000L) {
                    // request sprite image again, waiting for server response for too long
                    this.image.lastAccessAt = System.currentTimeMillis();

                    PacketSender.getInstance().sendByteShort(
                            (byte) constants[0],
                            this.spriteId);
                }
            }

            if (this.image != null && this.image.image != null
                    && this.currentAnimation().heights != null) {
                // update frame count
                this.frameIndex += constants[1];
                
                // End of a pass; the branches below choose between restarting at constants[0] and
                // removing the effect.
                if (this.frameIndex >= this.currentAnimation().heights.length) {
                    // animation loop terminator

                    if (this.expireTime != -1L) {
                        // timed effect - instance will be removed after
                        // "expireTime" has passed
                        if (this.expireTime - System.currentTimeMillis() <= 0L) {
                            // effect time span has passed
                            // remove effect instance
                            normalPanel.removeElement(this);
                        } else {
                            // time left, reset animation
                            this.frameIndex = constants[0];
                        }
                    } else {
                        // loop-based effect
                        if (!this.looping) {
                            // non-looping effect, decrease "life" and reset
                            // animation
                            this.lifeCounter -= constants[1];
                            if (this.lifeCounter <= 0) {
                                // life sentence served, remove effect instance
                                normalPanel.removeElement(this);
                            } else {
                                // request animation loop again
                                this.frameIndex = constants[0];
                            }
                        } else {
                            // loop animation indefinitely, reset animation
                            this.frameIndex = constants[0];
                        }
                    }
                }

                // Refreshed on every tick that can be drawn, so purgeImageCache evicts only images
                // no live effect has used for 60 seconds.
                this.image.createdAt = System.currentTimeMillis();
            }
        } catch (Exception g) {
            // Failures are only logged; the effect stays on the panel and tries again on the next
            // tick.
            System.out.println(new StringBuilder(errorLogPrefix).append(g.toString()).toString());
        }
    }

    // clean animation map from old instances that evaded the 10 minutes timeout
    public static void purgeAnimCache() {
        try {
            // Entries are removed while the Hashtable's key enumeration is still being walked. Age
            // is measured from startTime, which update sets whenever it sends a request.
            Enumeration enumeration = animCache.keys();

            while (enumeration.hasMoreElements()) {
                String key = (String) (String) enumeration.nextElement();
                GameState animation = (GameState) animCache.get(key);

                if (System.currentTimeMillis()
                        - animation.startTime > 600000L) {
                    animCache.remove(key);
                }
            }

        } catch (Exception g) {
        }
    }

    /**
     * Must run before initConstants, which reads encodedIntTable.
     */
    private static void initStrings() {
        rmsKeyPrefix = decodeString(new byte[]{});
        errorLogPrefix = decodeString(new byte[]{});
        encodedIntTable = decodeString(new byte[]{});
    }

    public static void purgeImageCache() {
        try {
            // Any exception ends the sweep silently, and the entries not yet checked stay until
            // the next call.
            Enumeration enumeration = imageCache.keys();

            while (enumeration.hasMoreElements()) {
                String key = (String) (String) enumeration
                        .nextElement();
                CachedImage image = (CachedImage) imageCache.get(key);

                if (System.currentTimeMillis()
                        - image.createdAt > 60000L) {
                    imageCache.remove(key);
                }
            }

        } catch (Exception g) {
        }
    }

    /**
     * A negative lifeCounter selects looping from constants[1], any other value from constants[0].
     * An expireTime of zero or less leaves the effect without a deadline.
     */
    public static void spawn(short spriteId, int x, int y, byte lifeCounter,
            short expireTime, int direction) {
        FrameEffect particle = new FrameEffect();

        particle.spriteId = spriteId;
        particle.posX = x;
        particle.posY = y;
        particle.lifeCounter = lifeCounter;
        
        if (particle.lifeCounter < 0) {
            particle.looping = constants[1] != 0;
        } else {
            particle.looping = constants[0] != 0;
        }
        
        if (expireTime > 0) {
            particle.expireTime = System.currentTimeMillis()
                    + expireTime * constants[2];
        } else {
            // no time set, set effect an infinite life period
            particle.expireTime = -1L;
        }

        particle.direction = direction;
        normalPanel.addElement(particle);
    }

    /**
     * Each byte is XORed with a key byte at (k*7+3)&0xF, XORed with (k*13)%256, reduced by the key
     * byte at k&0xF, and masked to 8 bits. The last two bytes of data are a big-endian checksum
     * over the result, h = h*31 + byte mod 65536. For the bytes {1, 2}, h = 1 and then 31 + 2 =
     * 33, so the trailer must be 0x00 0x21; a mismatch returns "". The data must hold at least the
     * two trailer bytes.
     */
    private static String decodeString(byte[] data) {
        int length = data.length - 2;
        byte[] buffer = new byte[length];
        byte[] keyArray = {};
        int k = 0;

        while (k < length) {
            int x = data[k] & 0xFF;

            x ^= keyArray[(k * 7 + 3) & 0xF] & 0xFF;
            x ^= ((k * 13) % 256) & 0xFF;
            x -= keyArray[k & 0xF] & 0xFF;
            x &= 0xFF;
            buffer[k] = (byte) x;
            ++k;
        }

        int h = 0;

        for (int i = 0; i < length; ++i) {
            h = (h * 31 + (buffer[i] & 0xFF)) & 0xFFFF;
        }

        int expected = ((data[length] & 0xFF) << 8)
                | (data[length + 1] & 0xFF);

        if (h != expected) {
            return "";
        }

        try {
            return new String(buffer, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Layout: a byte with the sprite count, then per sprite one ignored byte and four unsigned
     * bytes; a short with the cell count, then per cell a byte tile count followed by short, short
     * and byte for each tile; finally a short with the frame count and one short cell index per
     * frame. Any short read, or a negative count that makes an allocation throw, returns null.
     */
    private static GameState parseAnimation(short spriteId, byte[] data) {
        try {
            GameState animation = new GameState();
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            // read sprite regions
            animation.sprites = new Bounds[dis.readByte()];

            for (int s = constants[0]; s < animation.sprites.length; ++s) {
                animation.sprites[s] = new Bounds();
                dis.readByte(); // skipped
                animation.sprites[s].bottom = dis.readUnsignedByte();
                animation.sprites[s].top = dis.readUnsignedByte();
                animation.sprites[s].left = dis.readUnsignedByte();
                animation.sprites[s].right = dis.readUnsignedByte();
            }

            // read animation frame cells
            animation.cells = new ModelData[dis.readShort()];

            for (int s = constants[0]; s < animation.cells.length; ++s) {
                animation.cells[s] = new ModelData();

                byte tiles = dis.readByte();
                animation.cells[s].positions = new short[tiles];
                animation.cells[s].indices = new short[tiles];
                animation.cells[s].normals = new byte[tiles];

                for (int t = constants[0]; t < tiles; ++t) {
                    animation.cells[s].positions[t] = dis.readShort();
                    animation.cells[s].indices[t] = dis.readShort();
                    animation.cells[s].normals[t] = dis.readByte();
                }
            }

            // read animation loop (frame cell) indices
            int frames = dis.readShort();
            animation.heights = new short[frames];

            for (int s = constants[0]; s < frames; ++s) {
                animation.heights[s] = dis.readShort();
            }

            return animation;
        } catch (Exception g) {
        }
        return null;
    }

    /**
     * Creates the cache container when the image arrives without a pending request, so a later
     * update finds the image ready.
     */
    public static void storeImage(short spriteId, byte[] data) {
        CachedImage image;
        
        if ((image = (CachedImage) imageCache.get(String.valueOf(spriteId))) == null) {
            // create empty image map container
            image = new CachedImage();
            imageCache.put(String.valueOf(spriteId), image);
        }

        image.image = ImageDecoder.createImage(data);
        
        // The raw bytes are persisted unless storageMode equals constants[1].
        if (GameMidlet.storageMode != constants[1]) {
            // persist the sprite image to RMS
            RMS.saveRMSImage(rmsKeyPrefix.concat(String.valueOf(spriteId)), data);
        }
    }

    /**
     * Packs four characters per value big-endian, shifting them by 24, 16, 8 and 0 bits. For the
     * characters 0, 0, 1, 2 the value is 258. Characters left over when the length is not a
     * multiple of four are ignored.
     */
    private static void initConstants() {
        String table = encodedIntTable;
        int charCount = table.length();
        int intCount = charCount / 4;
        constants = new int[intCount];
        
        for (int i = 0; i < intCount; i++) {
            constants[i] = (table.charAt(i * 4) << 24) | (table.charAt(i * 4 + 1) << 16)
                    | (table.charAt(i * 4 + 2) << 8) | table.charAt(i * 4 + 3);
        }
    }

    @Override
    public final void draw(ScaledGraphics g) {
        if (this.image != null && this.image.image != null
                && this.currentAnimation().heights != null) {
            // heights maps the frame number to a cell index; each tile's normals entry then
            // selects a sprite region.
            ModelData cell = this.currentAnimation().cells[this.currentAnimation().heights[this.frameIndex]];

            for (int i = constants[0]; i < cell.positions.length; ++i) {
                GameState animation = this.currentAnimation();
                int normal = cell.normals[i];
                Bounds sprite = animation.sprites[normal];
                // The mirrored branch subtracts the tile's x offset instead of adding it. It
                // passes constants[4] and constants[5] where the unflipped branch passes
                // constants[0] and constants[3].
                if (this.direction > 0) {
                    g.drawRegion(this.image.image, sprite.bottom, sprite.top,
                            sprite.left, sprite.right, constants[0], this.posX
                            + cell.positions[i], this.posY
                            + cell.indices[i] - constants[1], constants[3]); // unflipped
                } else {
                    g.drawRegion(this.image.image, sprite.bottom, sprite.top,
                            sprite.left, sprite.right, constants[4], this.posX
                            - cell.positions[i], this.posY
                            + cell.indices[i] - constants[1], constants[5]); // flip
                }
            }
        }
    }

    // A reply to sendByteShort: the kind the request asked for (the animation's frames, else the
    // sprite's image), the sprite id and the data.
    public static void store(byte kind, short spriteId, byte[] data) {
        // A reply of kind constants[1] holds frame data; every other kind is treated as image
        // bytes.
        if (kind == (byte) constants[1]) {
            storeAnimation(spriteId, data);
        } else {
            storeImage(spriteId, data);
        }
    }

    /**
     * Expects the placeholder that update put into animCache. A reply is applied only while that
     * entry still lacks heights, so a duplicate reply is ignored.
     */
    public static void storeAnimation(short spriteId, byte[] data) {
        GameState animation = (GameState) animCache.get(String.valueOf(spriteId));
        
        if (animation.heights == null) {
            animation = new GameState();
            animation = parseAnimation(spriteId, data);
            animCache.put(String.valueOf(spriteId), animation);
        }
    }

    static {
        // decode strings and constants, then create the animation slots and caches
        initStrings();
        initConstants();
        // Needs initConstants to have run first, since constants[3] sets the number of animation
        // slots.
        animations = new GameState[constants[3]];
        imageCache = new Hashtable();
        animCache = new Hashtable();
    }
}
