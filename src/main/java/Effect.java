/**
 * Plays one sprite animation on normalPanel, either at a fixed point or following an Entity, and
 * removes itself when it is finished. Each static spawn method builds an Effect, takes its
 * animation from World.animations and adds it to normalPanel. After that, update advances the
 * frame and decides when to remove the effect, and draw places the current frame. A nonzero
 * expireTime selects timed mode, where frames wrap until the clock passes it; otherwise loopsLeft
 * counts full passes. The shared numberTable supplies steps and defaults, so the static block must
 * fill it before any instance exists, which class loading ensures.
 */
public final class Effect extends Screen {
    private static int opaqueGuard;
    private static String numberSource;
    private static int[] numberTable;
    private int baseX;
    private int baseY;
    private Animation animation;
    /**
     * Scales each frame's horizontal offset in draw, and draw compares it with numberTable[0] to
     * choose one of two values for drawFrame; only spawnEffect overrides this default.
     */
    private int facing = numberTable[0];
    private int frameIndex;
    private Entity target;
    /**
     * Full passes left in loop mode; the spawn methods cast an int count to short, so counts above
     * 32767 wrap.
     */
    private short loopsLeft;
    /**
     * Absolute deadline from System.currentTimeMillis; zero selects loop mode in update.
     */
    private long expireTime;

    public Effect() {
        this.loopsLeft = (short)numberTable[1];
        this.expireTime = 0L;
    }

    @Override
    public final void draw(ScaledGraphics graphics) {
        if(opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }

        if(this.target != null) {
            // Copied on every draw, so a following effect tracks where its target is now.
            this.baseX = this.target.posX;
            this.baseY = this.target.posY;
        }

        int drawX = this.baseX + this.animation.frames[this.frameIndex].sourceX * this.facing;
        int drawY = this.baseY + this.animation.frames[this.frameIndex].sourceY;
        // An off-screen effect skips drawing but still advances in update.
        if(GameState2.isVisible(drawX, drawY)) {
            SpriteSheetCache.drawFrame(graphics, this.animation.frames[this.frameIndex].delay, drawX, drawY, this.facing == numberTable[0]?numberTable[1]:numberTable[3], numberTable[4]);
        }

    }

    @Override
    public final void update() {
        if(opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }

        if(this.expireTime != 0L) {
            // Timed mode ignores loopsLeft: the index wraps to numberTable[1] again and again, and
            // only the deadline ends the effect.
            this.frameIndex += numberTable[0];
            if(this.frameIndex >= this.animation.frames.length) {
                this.frameIndex = numberTable[1];
            }

            if(System.currentTimeMillis() - this.expireTime > 0L) {
                // Only an animation whose frameCount equals numberTable[5] sets
                // GameState2.effectDone when it ends.
                if(this.animation.frameCount == numberTable[5]) {
                    GameState2.effectDone = numberTable[1] != 0;
                }

                normalPanel.removeElement(this);
            }
        } else {
            this.frameIndex += numberTable[0];
            if(this.frameIndex >= this.animation.frames.length) {
                // Each wrap costs one loop. With loops 2, the first wrap leaves 1 and restarts,
                // and the second leaves 0 and removes the effect; a count of 0 or less still plays
                // one full pass.
                this.loopsLeft = (short)(this.loopsLeft - numberTable[0]);
                if(this.loopsLeft <= 0) {
                    if(this.animation.frameCount == numberTable[5]) {
                        GameState2.effectDone = numberTable[1] != 0;
                    }

                    normalPanel.removeElement(this);
                } else {
                    this.frameIndex = numberTable[1];
                }
            }
        }

        // Every numberTable[6] frames, a following effect whose target is neither
        // Entity.getInstance() nor still in World.entities is removed, so it stops tracking a
        // vanished entity.
        if(GameState2.frameCount % numberTable[6] == 0 && this.target != null && this.target != Entity.getInstance() && !World.entities.contains(this.target)) {
            normalPanel.removeElement(this);
        }

    }

    public static void spawnEffect(int animationId, int x, int y, int loops, byte facing) {
        if(opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }

        Effect effect = new Effect();
        effect.animation = World.animations[animationId];
        effect.baseX = x;
        effect.baseY = y;
        effect.loopsLeft = (short)loops;
        effect.facing = facing;
        normalPanel.addElement(effect);
    }

    public static void spawnTimed(int animationId, Entity target, int duration) {
        if(opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }

        Effect effect = new Effect();
        effect.animation = World.animations[animationId];
        effect.target = target;
        // The duration is multiplied by numberTable[2] before it is added to the current time;
        // loopsLeft keeps its default because timed mode never reads it.
        effect.expireTime = System.currentTimeMillis() + duration * numberTable[2];
        normalPanel.addElement(effect);
    }

    public static void spawnAt(int animationId, Entity target, int loops) {
        if(opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }

        Effect effect = new Effect();
        effect.animation = World.animations[animationId];
        effect.target = target;
        effect.loopsLeft = (short)loops;
        normalPanel.addElement(effect);
    }

    public static void spawnPlain(int animationId, int x, int y, int loops) {
        if(opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }

        Effect effect = new Effect();
        effect.animation = World.animations[animationId];
        effect.baseX = x;
        effect.baseY = y;
        effect.loopsLeft = (short)loops;
        normalPanel.addElement(effect);
    }

    /**
     * Treats the last two bytes as a big-endian checksum, unmixes each earlier byte with its index
     * and the key bytes, and returns an empty string when the rolling checksum (times 31 plus
     * byte, kept to 16 bits) disagrees or UTF-8 decoding fails.
     */
    private static String decodeString(byte[] data) {
        if (opaqueGuard != opaqueGuard) {
            int i = opaqueGuard;
        }
        int skip = 2;
        int len = data.length - skip;
        byte[] decoded = new byte[len];
        byte[] keys = {};
        int key, val;
        for (int i = 0; i < len; i++) {
            key = keys[(i * 7 + 3) & 15] & 0xFF;
            val = keys[i & 15] & 0xFF;
            decoded[i] = (byte) ((((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ key) - val) & 0xFF);
        }
        // The last two bytes hold a checksum of the decoded text
        int check = 0;
        for (int i = 0; i < len; i++) {
            check = (check * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
        }
        if (check != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        if (opaqueGuard != opaqueGuard) {
            int i = opaqueGuard;
        }
        numberSource = decodeString(new byte[]{});
    }

    private static void initNumbers() {
        if (opaqueGuard != opaqueGuard) {
            int i = opaqueGuard;
        }
        // Every four chars of the source string form one int
        String s = numberSource;
        // Characters after the last full group of four are ignored; a 10-character source gives
        // two ints.
        int len = s.length() / 4;
        numberTable = new int[len];
        for (int i = 0; i < len; i++) {
            numberTable[i] = ((int) s.charAt(i * 4)) << 24
                | ((int) s.charAt(i * 4 + 1)) << 16
                | ((int) s.charAt(i * 4 + 2)) << 8
                | ((int) s.charAt(i * 4 + 3));
        }
    }

    static {
        // initStrings must run first because initNumbers reads numberSource.
        initStrings();
        initNumbers();
    }
}
