/**
 * Moves and draws a particle in one of two modes chosen by the constructor. In the first, a single
 * point rises to a height and then homes in on a target Entity. In the second, a cluster of points
 * spread around a centre climbs upward while swaying side to side. update() advances the state
 * once per frame from GameState2.frameCount and removes the particle from World.entities when it
 * finishes. draw() renders each point with one of two sprite frames that alternate on the frame
 * count. Every tuning value is an entry of the static numbers table built at class load.
 */
public final class Particle {
    /**
     * Current position of the single point in target mode, together with x.
     */
    private int y;
    /**
     * In target mode, starts at numbers[2] while rising and switches to numbers[3] once the point
     * reaches originY.
     */
    private int phase;
    /**
     * Centre of the sway range in cluster mode; points reverse direction within numbers[1] of it.
     */
    private int originX;
    /**
     * Per-point direction in cluster mode; the value numbers[8] means a leftward step, and
     * anything else means a rightward one.
     */
    private int[] dirs;
    /**
     * Countdown used only while homing; it is reset on every rising frame, so it begins counting
     * only after the phase switch.
     */
    private int timer;
    private int[] xs;
    private int originY;
    private int[] ys;
    private Entity target;
    private int x;
    private int mode;

    /**
     * initEncodedText must run before initNumbers, because initNumbers reads encodedText. Both run
     * before any constructor, since every method indexes numbers.
     */
    private static String encodedText;  private static int[] numbers;static{initEncodedText();initNumbers();}

    public Particle(int px, int py, Entity tgt) {
        this.x = px;
        this.y = py;
        originX = px;
        // The climb target sits above the start point by a random TrigUtil.nextRandom(numbers[0])
        // plus numbers[1].
        originY = py - (TrigUtil.nextRandom(numbers[0]) + numbers[1]);
        mode = phase = numbers[2];
        target = tgt;
    }

    public Particle(int centerX, int centerY) {
        phase = numbers[2];
        mode = numbers[3];
        originX = centerX;
        originY = centerY;
        // The three arrays share one length, so index i describes the same point in each.
        xs = new int[numbers[4]];
        ys = new int[numbers[4]];
        dirs = new int[numbers[4]];
        timer = numbers[5];
        for (int i = numbers[6]; i < xs.length; i++) {
            // Starting x lies within numbers[1] of the centre, the same bounds update uses to flip
            // direction.
            xs[i] = TrigUtil.randomRange(centerX - numbers[1], centerX + numbers[1]);
            ys[i] = centerY - numbers[7];
            // Points whose index is divisible by numbers[3] start with direction numbers[2]; the
            // rest start with numbers[8].
            dirs[i] = i % numbers[3] == 0 ? numbers[2] : numbers[8];
        }
    }

    public final void update() {
        if (mode == numbers[2]) {
            if (target == null) {
                World.entities.removeElement(this);
                return;
            }
            if (phase == numbers[2]) {
                if (y > originY) {
                    y -= numbers[3];
                    // The rising point jitters sideways by numbers[2] minus frameCount %
                    // numbers[9], so the offset cycles with the frame count.
                    x += numbers[2] - GameState2.frameCount % numbers[9];
                } else {
                    phase = numbers[3];
                }
                timer = numbers[10];
            } else {
                timer -= numbers[2];
                // When the point is within numbers[11] of the target on either axis, it closes the
                // gap by 1/numbers[12] per frame, otherwise by 1/numbers[7]. Integer division
                // means a gap of 90 with a divisor of 3 moves 30, then 20, and a gap smaller than
                // the divisor gives no step.
                if (TrigUtil.abs(target.posX - x) < numbers[11] || TrigUtil.abs(target.posY - y) < numbers[11]) {
                    x += (target.posX - x) / numbers[12];
                    y += (target.posY - y) / numbers[12];
                } else {
                    x += (target.posX - x) / numbers[7];
                    y += (target.posY - y) / numbers[7];
                }
                // After the countdown runs out, the point is pinned to the target, raised by ammo
                // / numbers[3]. It is removed only once timer drops below numbers[13].
                if (timer < 0) {
                    x = target.posX;
                    y = target.posY - target.ammo / numbers[3];
                    if (timer < numbers[13]) {
                        World.entities.removeElement(this);
                    }
                } else if (TrigUtil.abs(target.posX - x) < numbers[7] && TrigUtil.abs(target.posY - y) < numbers[7]) {
                    World.entities.removeElement(this);
                }
            }
        } else if (mode == numbers[3]) {
            for (int i = numbers[6]; i < xs.length; i++) {
                // Each frame, each point climbs by frameCount % numbers[4], so the rise speed
                // cycles with the frame count.
                ys[i] -= GameState2.frameCount % numbers[4];
                if (dirs[i] == numbers[8]) {
                    xs[i] -= numbers[2];
                } else {
                    xs[i] += numbers[2];
                }
                if (xs[i] <= originX - numbers[1] || xs[i] >= originX + numbers[1]) {
                    dirs[i] = -dirs[i];
                }
                // The whole particle is removed as soon as any point passes above y = 0.
                if (ys[i] < 0) {
                    World.entities.removeElement(this);
                }
            }
        }
    }

    public final void draw(ScaledGraphics g) {
        if (mode == numbers[2]) {
            // The frame choice depends only on frameCount, so every point of a particle flickers
            // in step.
            if (GameState2.frameCount % numbers[4] > numbers[3]) {
                SpriteSheetCache.drawFrame(g, numbers[14], x, y, numbers[6], numbers[9]);
            } else {
                SpriteSheetCache.drawFrame(g, numbers[15], x, y, numbers[6], numbers[9]);
            }
        } else {
            for (int i = numbers[6]; i < xs.length; i++) {
                if (GameState2.frameCount % numbers[4] > numbers[3]) {
                    SpriteSheetCache.drawFrame(g, numbers[14], xs[i], ys[i], numbers[6], numbers[9]);
                } else {
                    SpriteSheetCache.drawFrame(g, numbers[15], xs[i], ys[i], numbers[6], numbers[9]);
                }
            }
        }
    }

    private static void initEncodedText() {
        encodedText = decodeText(new byte[]{(byte) 182, (byte) 122, (byte) 106, (byte) 244, (byte) 119, (byte) 60, (byte) 0, (byte) 136, (byte) 101, (byte) 140, (byte) 124, (byte) 30, (byte) 37, (byte) 240, (byte) 220, (byte) 196, (byte) 102, (byte) 170, (byte) 154, (byte) 193, (byte) 71, (byte) 108, (byte) 81, (byte) 224, (byte) 53, (byte) 188, (byte) 172, (byte) 207, (byte) 213, (byte) 32, (byte) 236, (byte) 156, (byte) 85, (byte) 27, (byte) 143, (byte) 175, (byte) 80, (byte) 93, (byte) 231, (byte) 69, (byte) 5, (byte) 236, (byte) 220, (byte) 188, (byte) 133, (byte) 16, (byte) 60, (byte) 194, (byte) 198, (byte) 10, (byte) 250, (byte) 114, (byte) 231, (byte) 204, (byte) 240, (byte) 40, (byte) 152, (byte) 211, (byte) 67, (byte) 32, (byte) 246, (byte) 135, (byte) 1, (byte) 107, (byte) 246, (byte) 58, (byte) 45, (byte) 18, (byte) 206, (byte) 252, (byte) 192, (byte) 123, (byte) 231, (byte) 166, (byte) 255, (byte) 147});
    }

    // Packs each group of four chars of the decoded text into one int constant.
    private static void initNumbers() {
        String decoded = encodedText;
        int len = decoded.length();
        // Integer division drops any trailing one to three chars.
        numbers = new int[len / 4];
        for (int i = 0; i < numbers.length; i++) {
            // Each char fills one byte of the int, most significant first; for example chars 0, 0,
            // 1, 2 give 258.
            numbers[i] = (decoded.charAt(i * 4) << 24) | (decoded.charAt(i * 4 + 1) << 16) | (decoded.charAt(i * 4 + 2) << 8) | (decoded.charAt(i * 4 + 3));
        }
    }

    /**
     * The final two bytes of data hold a big-endian checksum of the decoded bytes.
     */
    private static String decodeText(byte[] data) {
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            int enc = data[i] & 0xFF;
            int salt = (i * 13) & 0xFF;
            int keyIdx = ((i * 7) + 3) & 0x0F;
            int val = enc ^ salt ^ (key[keyIdx] & 0xFF);
            int minus = key[i & 0x0F] & 0xFF;
            out[i] = (byte) ((val - minus) & 0xFF);
        }
        int cs = 0;
        for (int i = 0; i < len; i++) {
            // Rolling hash of the output: multiply by 31, add the byte, keep the low 16 bits.
            cs = ((cs * 31) + (out[i] & 0xFF)) & 0xFFFF;
        }
        int exp = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (cs != exp) {
            // A checksum mismatch, or a failure building the string, yields an empty string
            // instead of partial data.
            return "";
        }
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
