/*
 * A homing projectile that is added to Screen.normalPanel, steers each update toward either an
 * Entity or a Label point, and removes itself on arrival or after a tick limit. The static
 * initializer first builds the constants table from decoded text, so every instance field
 * initializer and method can read it. update turns the heading toward the goal in bounded steps,
 * moves by a fixed-point share of the remaining offset plus velocity, and picks a sprite frame
 * from the direction of the step just taken. draw renders either a cycling animated sprite or a
 * region of ImageBank.shotSheet, then the shared trail effects. The static fields distance,
 * paletteIndex and effects are shared by every live shot, so the latest spawnAt or update changes
 * how all shots draw.
 */
import java.util.Vector;

public final class HomingShot extends Screen {
    /**
     * Set only by the Label constructor; the point-target branch of update reads its offsets and
     * sets its enabled flag on arrival.
     */
    private Label targetPoint;
    private int velX;
    private int velY;
    /**
     * Fixed-point speed scaled by TrigUtil cos and sin and shifted right by constants[0]; update
     * raises it by constants[21] per tick until it reaches constants[20].
     */
    private short speed = (short) constants[1];
    private Entity target;
    /**
     * The Label constructor sets this to constants[3], selecting the point-target branch of
     * update; the Entity branch is taken when it equals 0.
     */
    private int mode = constants[2];
    private int heading;
    /**
     * Incremented in up to two places per update when both a target exists and the Entity branch
     * runs, so the constants[16] limit can be reached in about half as many updates.
     */
    private int ticks;
    private static String constantText;
    /**
     * spawnX and spawnY are passed unchanged as the first two arguments of takeDamage when the
     * shot reaches its Entity.
     */
    private int spawnX;
    private int spawnY;
    private int kind;
    private boolean active = constants[2] != 0;
    private int posX;
    private int posY;
    /**
     * When true, draw uses the animated sprite path selected by kind and returns before drawing
     * the shot sheet or the trail effects.
     */
    private boolean effect;
    private int phase = constants[3];
    private static int[] constants;
    /**
     * Trail sprites from every shot share this one Vector; update appends to it and drops finished
     * entries, draw paints all of them.
     */
    private static Vector effects;
    private int frameIndex;
    private static int sentinel;
    /**
     * Row of the shot sheet drawn in the far distance band; draw multiplies it by constants[45] to
     * get the source y.
     */
    private int frame = constants[2];
    private static byte[] frameSizes;
    private static int paletteIndex;
    private static int[] angleBounds;
    /**
     * Written by spawnAt before each Entity shot is built, so the newest shot's value picks the
     * band used by every shot in draw and update.
     */
    private static int distance;
    private static int[] paletteTable;

    /**
     * The speed argument is not stored; the speed field keeps its initializer value constants[1],
     * which setHeading then uses for the starting velocity.
     */
    private HomingShot(int x, int y, boolean active, short speed, int count, int radius, int dist, Entity targ) {
        this.posX = x;
        this.posY = y;
        this.effect = active;
        this.kind = count;
        this.spawnX = radius;
        this.spawnY = dist;
        this.target = targ;
        // Animated shots start at a heading of phase * constants[4]; plain shots start at
        // constants[6] or constants[7] depending on which side of the target they spawn.
        if (active) {
            setHeading(phase * constants[4]);
            phase += constants[3];
            // Phase steps by constants[3] and wraps back once it passes constants[5].
            if (phase > constants[5]) {
                phase = constants[3];
            }
        } else if (x > targ.posX) {
            setHeading(constants[6]);
        } else {
            setHeading(constants[7]);
        }
    }

    @Override
    public final void draw(ScaledGraphics g) {
        if (sentinel != sentinel) {
            int unused = sentinel;
        }
        if (this.effect) {
            // The frame counter modulo a cycle length gives a position in the animation; each band
            // of that position maps to one sprite id passed to SpriteSheetCache.drawFrame.
            int frame = GameState2.frameCount % constants[23];
            if (this.kind == constants[24]) {
                if (frame < constants[14]) {
                    SpriteSheetCache.drawFrame(g, constants[25], this.posX, this.posY, constants[2], constants[5]);
                } else {
                    SpriteSheetCache.drawFrame(g, constants[26], this.posX, this.posY, constants[2], constants[5]);
                }
            } else if (this.kind == constants[27]) {
                int f = GameState2.frameCount % constants[28];
                if (f < constants[14]) {
                    SpriteSheetCache.drawFrame(g, constants[29], this.posX, this.posY, constants[2], constants[5]);
                } else if (f < constants[30]) {
                    SpriteSheetCache.drawFrame(g, constants[31], this.posX, this.posY, constants[2], constants[5]);
                } else if (f < constants[32]) {
                    SpriteSheetCache.drawFrame(g, constants[29], this.posX, this.posY, constants[2], constants[5]);
                } else if (f < constants[15]) {
                    SpriteSheetCache.drawFrame(g, constants[33], this.posX, this.posY, constants[2], constants[5]);
                }
            } else if (this.kind == constants[34]) {
                int f = GameState2.frameCount % constants[35];
                if (f < constants[14]) {
                    SpriteSheetCache.drawFrame(g, constants[36], this.posX, this.posY, constants[2], constants[5]);
                } else if (f < constants[30]) {
                    SpriteSheetCache.drawFrame(g, constants[37], this.posX, this.posY, constants[2], constants[5]);
                } else if (f < constants[32]) {
                    SpriteSheetCache.drawFrame(g, constants[38], this.posX, this.posY, constants[2], constants[5]);
                } else if (f < constants[15]) {
                    SpriteSheetCache.drawFrame(g, constants[39], this.posX, this.posY, constants[2], constants[5]);
                }
            } else if (this.kind == constants[40]) {
                int f = GameState2.frameCount % constants[28];
                if (f < constants[14]) {
                    SpriteSheetCache.drawFrame(g, constants[41], this.posX, this.posY, constants[2], constants[5]);
                } else if (f < constants[30]) {
                    SpriteSheetCache.drawFrame(g, constants[31], this.posX, this.posY, constants[2], constants[5]);
                } else if (f < constants[32]) {
                    SpriteSheetCache.drawFrame(g, constants[42], this.posX, this.posY, constants[2], constants[5]);
                } else if (f < constants[15]) {
                    SpriteSheetCache.drawFrame(g, constants[33], this.posX, this.posY, constants[2], constants[5]);
                }
            } else if (this.kind == constants[43] || this.kind == constants[44]) {
                int f = GameState2.frameCount % constants[28];
                if (f < constants[14]) {
                    SpriteSheetCache.drawFrame(g, constants[41], this.posX, this.posY, constants[2], constants[5]);
                } else if (f < constants[30]) {
                    SpriteSheetCache.drawFrame(g, constants[31], this.posX, this.posY, constants[2], constants[5]);
                } else if (f < constants[32]) {
                    SpriteSheetCache.drawFrame(g, constants[42], this.posX, this.posY, constants[2], constants[5]);
                } else if (f < constants[15]) {
                    SpriteSheetCache.drawFrame(g, constants[33], this.posX, this.posY, constants[2], constants[5]);
                }
            }
            return;
        }
        // The four distance bands match those in update; the far band draws the sheet row chosen
        // by the frame field, the nearer bands draw fixed regions from the sheet origin, and a
        // distance of zero or below draws nothing from the sheet.
        if (distance > constants[9]) {
            g.drawRegion(ImageBank.shotSheet, constants[2], this.frame * constants[45], constants[46], constants[45], paletteIndex, this.posX, this.posY, constants[2]);
        } else if (distance <= constants[9] && distance > constants[11]) {
            g.drawRegion(ImageBank.shotSheet, constants[2], constants[2], constants[22], constants[22], paletteIndex, this.posX, this.posY, constants[2]);
        } else if (distance <= constants[11] && distance > constants[13]) {
            g.drawRegion(ImageBank.shotSheet, constants[2], constants[2], constants[30], constants[30], paletteIndex, this.posX, this.posY, constants[2]);
        } else if (distance <= constants[13] && distance > 0) {
            g.drawRegion(ImageBank.shotSheet, constants[2], constants[2], constants[30], constants[30], paletteIndex, this.posX, this.posY, constants[2]);
        }
        // Each non-effect shot paints the whole shared list, skipping null entries.
        for (int i = constants[2]; i < effects.size(); i++) {
            AnimatedSprite e = (AnimatedSprite) effects.elementAt(i);
            if (e != null) {
                e.draw(g);
            }
        }
    }

    @Override
    public final void update() {
        if (sentinel != sentinel) {
            int unused = sentinel;
        }
        // A trail sprite is added at the current position before the shot moves this tick, so it
        // is left behind; the distance band chooses its sprite id.
        if (distance > constants[9]) {
            AnimatedSprite sFx = new AnimatedSprite(this.posX, this.posY, constants[10]);
            effects.addElement(sFx);
        } else if (distance <= constants[9] && distance > constants[11]) {
            AnimatedSprite trail = new AnimatedSprite(this.posX, this.posY, constants[12]);
            effects.addElement(trail);
        } else if (distance <= constants[11] && distance > constants[13]) {
            AnimatedSprite fx = new AnimatedSprite(this.posX, this.posY, constants[14]);
            effects.addElement(fx);
        } else if (distance <= constants[13] && distance > 0) {
            AnimatedSprite fx2 = new AnimatedSprite(this.posX, this.posY, constants[5]);
            effects.addElement(fx2);
        }
        if (this.target != null) {
            int newDX = this.target.posX - this.posX;
            // The aim point sits above the target's posY by its ammo value shifted right by
            // constants[3].
            int newDY = (this.target.posY - (this.target.ammo >> constants[3])) - this.posY;
            this.ticks += constants[3];
            // Steering and speed-up stop once the shot is within constants[15] on both axes or the
            // tick count has passed constants[16].
            if ((TrigUtil.abs(newDX) >= constants[15] || TrigUtil.abs(newDY) >= constants[15]) && this.ticks <= constants[16]) {
                int atanAngle = TrigUtil.atan2(newDX, newDY);
                // Turn towards the target in limited steps
                if (Math.abs(atanAngle - this.heading) < constants[4] || (newDX * newDX) + (newDY * newDY) > constants[17]) {
                    if (Math.abs(atanAngle - this.heading) < constants[18]) {
                        this.heading = atanAngle;
                    } else if ((atanAngle - this.heading < 0 || atanAngle - this.heading >= constants[8]) && atanAngle - this.heading >= constants[19]) {
                        this.heading -= constants[18];
                        this.heading = TrigUtil.normalizeAngle(this.heading);
                    } else {
                        this.heading += constants[18];
                        this.heading = TrigUtil.normalizeAngle(this.heading);
                    }
                }
                if (this.speed < constants[20]) {
                    this.speed = (short) (this.speed + constants[21]);
                }
                // Velocity is recomputed from the new heading and speed in the same fixed-point
                // scale as setHeading.
                this.velX = (this.speed * TrigUtil.cos(this.heading)) >> constants[0];
                this.velY = (this.speed * TrigUtil.sin(this.heading)) >> constants[0];
                newDX += this.velX;
                // The step is (offset + velocity) >> constants[0], so the shot closes a fixed
                // share of the remaining gap plus its own velocity; with a shift of 3, an offset
                // of 80 and a velocity of 16 give 96 >> 3 = 12 pixels.
                int deltaX = newDX >> constants[0];
                this.posX += deltaX;
                newDY += this.velY;
                int deltaY = newDY >> constants[0];
                this.posY += deltaY;
                // The angle comes from the step actually taken, with y negated, so the frame
                // follows the visible motion rather than the heading.
                int offAngle = TrigUtil.atan2(deltaX, -deltaY);
                // Pick the sprite frame whose angle range contains the movement direction
                int newFrame = constants[2];
                int i = constants[2];
                while (true) {
                    if (i >= angleBounds.length - constants[3]) {
                        break;
                    }
                    if (offAngle < angleBounds[i] || offAngle > angleBounds[i + constants[3]]) {
                        i++;
                    } else {
                        // Indices from constants[15] up fold back to frame constants[2], keeping
                        // newFrame inside paletteTable, whose length is constants[15]; if no pair
                        // of bounds matches, the frame stays constants[2].
                        newFrame = i >= constants[15] ? constants[2] : i;
                        break;
                    }
                }
                this.frameIndex = newFrame;
                this.frame = frameSizes[this.frameIndex];
                // paletteIndex is static, so the last shot updated sets the value every shot
                // passes to drawRegion.
                paletteIndex = paletteTable[this.frameIndex];
            }
        }
        int newDX = constants[2];
        int newDY = constants[2];
        if (this.mode == 0) {
            newDX = this.target.posX - this.posX;
            newDY = (this.target.posY - constants[0]) - this.posY;
            this.ticks += constants[3];
            // In two target states the shot also jumps a 1/constants[10] share of the gap, pulling
            // it in faster.
            if (this.target.state == constants[12] || this.target.state == constants[22]) {
                this.posX += (this.target.posX - this.posX) / constants[10];
                this.posY += (this.target.posY - this.posY) / constants[10];
            }
            // Arrival within constants[15] on both axes, or running past the tick limit, applies
            // damage and removes the shot; the return skips the movement and effect upkeep below.
            if ((TrigUtil.abs(newDX) < constants[15] && TrigUtil.abs(newDY) < constants[15]) || this.ticks > constants[16]) {
                this.target.takeDamage(this.spawnX, this.spawnY, this.effect, this.kind);
                Screen.normalPanel.removeElement(this);
                return;
            }
        } else if (this.mode == constants[3]) {
            newDX = this.targetPoint.offsetX - this.posX;
            newDY = (this.targetPoint.offsetY - constants[0]) - this.posY;
            this.ticks += constants[3];
            if ((TrigUtil.abs(newDX) < constants[15] && TrigUtil.abs(newDY) < constants[15]) || this.ticks > constants[16]) {
                // A point shot marks its Label as enabled instead of dealing damage.
                this.targetPoint.enabled = constants[3] != 0;
                Screen.normalPanel.removeElement(this);
                return;
            }
        }
        int offAngle2 = TrigUtil.atan2(newDX, newDY);
        // The same bounded turn as above, but velX and velY are not recomputed here, so movement
        // uses the velocity set earlier in this update or by setHeading.
        if (Math.abs(offAngle2 - this.heading) < constants[4] || (newDX * newDX) + (newDY * newDY) > constants[17]) {
            if (Math.abs(offAngle2 - this.heading) < constants[18]) {
                this.heading = offAngle2;
            } else if ((offAngle2 - this.heading < 0 || offAngle2 - this.heading >= constants[8]) && offAngle2 - this.heading >= constants[19]) {
                this.heading -= constants[18];
                this.heading = TrigUtil.normalizeAngle(this.heading);
            } else {
                this.heading += constants[18];
                this.heading = TrigUtil.normalizeAngle(this.heading);
            }
        }
        newDX += this.velX;
        int deltaX2 = newDX >> constants[0];
        this.posX += deltaX2;
        newDY += this.velY;
        int deltaY2 = newDY >> constants[0];
        this.posY += deltaY2;
        for (int i2 = constants[2]; i2 < effects.size(); i2++) {
            AnimatedSprite sp = (AnimatedSprite) effects.elementAt(i2);
            sp.advance();
            // Sprites whose frame passes constants[5] are removed from the shared list.
            if (sp.frame > constants[5]) {
                effects.removeElementAt(i2);
            }
        }
    }

    /**
     * The heading must be set after speed, since velocity is derived from the current speed.
     */
    private void setHeading(int degrees) {
        if (sentinel != sentinel) {
            int unused = sentinel;
        }
        this.heading = degrees;
        this.velX = (this.speed * TrigUtil.cos(this.heading)) >> constants[0];
        this.velY = (this.speed * TrigUtil.sin(this.heading)) >> constants[0];
    }

    public static void spawnAt(int x, int y, boolean type, short dist, int count, int radius, int arcAngle, Entity target) {
        if (sentinel != sentinel) {
            int unused = sentinel;
        }
        // The dist argument also becomes the shared distance that selects trail and sprite bands
        // for all shots.
        distance = dist;
        HomingShot homingShot = new HomingShot(x, y, type, dist, count, radius, arcAngle, target);
        Screen.normalPanel.addElement(homingShot);
    }

    /**
     * The Entity constructor's turning setup is not used here; the heading ends at constants[8]
     * and velocity is rebuilt from it.
     */
    private HomingShot(int x, int y, Label label) {
        this.mode = constants[3];
        this.posX = x;
        this.posY = y;
        this.targetPoint = label;
        if (x > label.offsetX) {
            setHeading(constants[6]);
        } else {
            setHeading(constants[7]);
        }
        this.speed = (short) constants[1];
        this.heading = constants[8];
        this.velX = (this.speed * TrigUtil.cos(this.heading)) >> constants[0];
        this.velY = (this.speed * TrigUtil.sin(this.heading)) >> constants[0];
    }

    public static void spawn(int x, int y, Label targetPoint) {
        if (sentinel != sentinel) {
            int unused = sentinel;
        }
        HomingShot missile = new HomingShot(x, y, targetPoint);
        Screen.normalPanel.addElement(missile);
    }

    // Packs every four characters of the decoded text into one int
    private static void initConstants() {
        if (sentinel != sentinel) {
            int unused = sentinel;
        }
        String s = constantText;
        // Integer division drops any trailing one to three characters; a character above 255
        // spills into the neighbouring byte's bits.
        int count = s.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            constants[i] = (s.charAt(i * 4) << 24) | (s.charAt((i * 4) + 1) << 16) | (s.charAt((i * 4) + 2) << 8) | s.charAt((i * 4) + 3);
        }
    }

    private static void initConstantText() {
        if (sentinel != sentinel) {
            int unused = sentinel;
        }
        constantText = decodeText(new byte[0]);
    }

    // The last two bytes hold a checksum; a mismatch yields an empty string
    private static String decodeText(byte[] data) {
        if (sentinel != sentinel) {
            int unused = sentinel;
        }
        // The payload is every byte but the final two.
        int len = data.length - 2;
        byte[] buffer = new byte[len];
        byte[] key = new byte[0];
        for (int i = 0; i < len; i++) {
            // Each byte is XORed with a position term (i * 13) & 255 and with one key byte, then
            // another key byte is subtracted; both key indices are masked with 15.
            buffer[i] = (byte) ((((data[i] & 255) ^ ((i * 13) & 255)) ^ (key[((i * 7) + 3) & 15] & 255)) - (key[i & 15] & 255));
        }
        int h = 0;
        for (int i2 = 0; i2 < len; i2++) {
            // The check value is a 16-bit rolling hash, h * 31 plus the byte, compared big-endian
            // against the last two bytes.
            h = ((buffer[i2] & 255) + (h * 31)) & 65535;
        }
        if (h != (((data[len] & 255) << 8) | (data[len + 1] & 255))) {
            return "";
        }
        try {
            // A decoding exception also yields an empty string.
            return new String(buffer, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static {
        // The text must be decoded before it is packed into the constants table, and the table
        // must exist before the lookup arrays below are sized and filled.
        initConstantText();
        initConstants();
        effects = new Vector();
        paletteIndex = constants[2];
        // frameSizes maps a direction frame index to the sheet row that draw uses.
        byte[] bArr = new byte[constants[47]];
        bArr[constants[2]] = (byte) constants[2];
        bArr[constants[3]] = (byte) constants[3];
        bArr[constants[10]] = (byte) constants[10];
        bArr[constants[5]] = (byte) constants[3];
        bArr[constants[14]] = (byte) constants[2];
        bArr[constants[12]] = (byte) constants[3];
        bArr[constants[48]] = (byte) constants[10];
        bArr[constants[23]] = (byte) constants[3];
        bArr[constants[30]] = (byte) constants[2];
        bArr[constants[49]] = (byte) constants[3];
        bArr[constants[0]] = (byte) constants[10];
        bArr[constants[50]] = (byte) constants[3];
        bArr[constants[32]] = (byte) constants[2];
        bArr[constants[51]] = (byte) constants[3];
        bArr[constants[22]] = (byte) constants[10];
        bArr[constants[18]] = (byte) constants[3];
        bArr[constants[15]] = (byte) constants[2];
        bArr[constants[35]] = (byte) constants[3];
        bArr[constants[52]] = (byte) constants[10];
        bArr[constants[53]] = (byte) constants[3];
        bArr[constants[28]] = (byte) constants[2];
        bArr[constants[54]] = (byte) constants[3];
        bArr[constants[55]] = (byte) constants[10];
        bArr[constants[45]] = (byte) constants[3];
        bArr[constants[56]] = (byte) constants[2];
        frameSizes = bArr;
        // paletteTable maps the same direction frame index to the shared paletteIndex value.
        int[] iArr = new int[constants[15]];
        iArr[constants[2]] = constants[2];
        iArr[constants[3]] = constants[2];
        iArr[constants[10]] = constants[2];
        iArr[constants[5]] = constants[23];
        iArr[constants[14]] = constants[48];
        iArr[constants[12]] = constants[48];
        iArr[constants[48]] = constants[48];
        iArr[constants[23]] = constants[10];
        iArr[constants[30]] = constants[10];
        iArr[constants[49]] = constants[5];
        iArr[constants[0]] = constants[5];
        iArr[constants[50]] = constants[14];
        iArr[constants[32]] = constants[12];
        iArr[constants[51]] = constants[12];
        iArr[constants[22]] = constants[12];
        iArr[constants[18]] = constants[3];
        paletteTable = iArr;
        // angleBounds holds ascending range edges; update tests each adjacent pair, so its length
        // must exceed the highest frame index by one.
        int[] iArr2 = new int[constants[52]];
        iArr2[constants[2]] = constants[2];
        iArr2[constants[3]] = constants[18];
        iArr2[constants[10]] = constants[57];
        iArr2[constants[5]] = constants[58];
        iArr2[constants[14]] = constants[59];
        iArr2[constants[12]] = constants[60];
        iArr2[constants[48]] = constants[61];
        iArr2[constants[23]] = constants[62];
        iArr2[constants[30]] = constants[63];
        iArr2[constants[49]] = constants[64];
        iArr2[constants[0]] = constants[65];
        iArr2[constants[50]] = constants[66];
        iArr2[constants[32]] = constants[67];
        iArr2[constants[51]] = constants[68];
        iArr2[constants[22]] = constants[69];
        iArr2[constants[18]] = constants[70];
        iArr2[constants[15]] = constants[71];
        iArr2[constants[35]] = constants[72];
        angleBounds = iArr2;
    }
}
