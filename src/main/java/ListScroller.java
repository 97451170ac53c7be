/**
 * Turns pointer drags into a scroll offset for a list or grid of equal-sized items along one axis,
 * which configure chooses. Each frame, computeScrollOffset reads the pointer fields of GameState2.
 * While the pointer is held it moves currX/currY directly and keeps recent pointer positions in
 * history. On release it either reports the item under the pointer or sets a target
 * (finalX/finalY) or a fling velocity. advance then decays the fling and eases the displayed
 * offset toward the target. applyTransform clips and shifts a ScaledGraphics by that offset.
 * configure must run first so that itemSize, the bounds and the limits are set, and itemSize must
 * be nonzero because item indices divide by it.
 */
public final class ListScroller {
    /**
     * Every threshold, default and shift below is read from this table by index, so the table must
     * be filled before any instance exists.
     */
    private static int[] constants;
    private static String encodedConstants;
    public static ListScroller instance;
    public int left;
    public int top;
    public int width;
    public int height;
    /**
     * Displayed scroll offset, which may pass beyond 0 or the maximum while dragging.
     */
    public int currX;
    public int currY;
    public int itemSize;
    /**
     * Target offset that advance eases the displayed offset toward; every assignment clamps it
     * back into bounds.
     */
    private int finalX;
    private int finalY;
    private int deltaX;
    private int deltaY;
    /**
     * Fixed-point accumulators: only the bits above the shift move the offset, and the masked
     * remainder carries into the next frame so slow easing still progresses.
     */
    private int velocityX;
    private int velocityY;
    private int maxX;
    private int maxY;
    /**
     * Fling speed set on release along the active axis and decayed by advance.
     */
    private int velocity;
    /**
     * Reads the table at instance creation, which is safe because the static block has already
     * run.
     */
    private boolean vertical = ListScroller.constants[1] != 0;
    /**
     * True from a press inside the bounds until the next release.
     */
    private boolean tracking;
    /**
     * Selected item index, or table entry 3 when nothing is selected.
     */
    private int state;
    /**
     * Pointer coordinate at the press; overwritten with table entry 5 once a hold or tap selects
     * an item.
     */
    private int startMark;
    /**
     * Records whether a fling was running when the press began; such a press only stops the fling
     * and never selects.
     */
    private boolean flinging;
    /**
     * Counts frames while tracking, so a hold is detected once it passes table entry 4.
     */
    private int idleCount;
    private int columns;
    /**
     * Recent pointer coordinates along the scroll axis, newest at index 0.
     */
    private int[] history = new int[ListScroller.constants[0]];

    static {
        // Decoding must come first because loadConstants parses encodedConstants.
        initEncodedConstants();
        loadConstants();
    }

    private static void initEncodedConstants() {
        encodedConstants = decodeString(new byte[]{});
    }

    // Each int of the constant table is packed into four chars of the decoded string.
    private static void loadConstants() {
        String s = encodedConstants;
        // Trailing characters that do not make a full group of four are ignored.
        int count = s.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            // The first character goes to the top byte. For example, the characters 0, 0, 1, 2
            // give 1<<8 | 2 = 258.
            constants[i] = s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8
                    | s.charAt(i * 4 + 3);
        }
    }

    /**
     * Each byte is XORed with its index times 13 and with one key byte, then another key byte is
     * subtracted, modulo 256. Returns an empty string if the checksum fails or UTF-8 conversion
     * throws, and that leaves loadConstants with an empty table.
     */
    private static String decodeString(byte[] data) {
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            decoded[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        // The last two bytes hold a 16-bit checksum of the decoded bytes.
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            // Rolling hash kept to 16 bits. For example, the bytes 1 and 2 give 1, then 1*31+2 =
            // 33.
            checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;
        }
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Only the limit for the chosen axis is recomputed; the other keeps its earlier value. For
     * example, first 10, itemSize 20 and height 150 give maxY = 200 - 150 = 50.
     */
    public void configure(int first, int itemSize, int left, int top, int width, int height, boolean vertical, int columns) {
        this.left = left;
        this.top = top;
        this.itemSize = itemSize;
        this.width = width;
        this.height = height;
        this.vertical = vertical;
        this.columns = columns;
        
        if (vertical) {
            maxY = first * itemSize - height;
        } else {
            maxX = first * itemSize - width;
        }
        
        // Content shorter than the viewport gives a negative limit, which is replaced by table
        // entry 2.
        if (maxY < 0) maxY = constants[2];
        if (maxX < 0) maxX = constants[2];
    }

    /**
     * Clips to the stored viewport, shortened by table entry 1. It then cancels the current origin
     * before shifting by the scroll offset, so the result does not depend on earlier translations.
     */
    public void applyTransform(ScaledGraphics g) {
        g.setScaledClip(left, top, width, height - constants[1]);
        g.translateScaled(-g.getOriginX(), -g.getOriginY());
        g.translateScaled(-currX, -currY);
    }

    /**
     * Same as applyTransform but uses the caller's rectangle instead of the stored bounds.
     */
    public void applyTransformAt(ScaledGraphics g, int left, int top, int width, int height) {
        g.setScaledClip(left, top, width, height - constants[1]);
        g.translateScaled(-g.getOriginX(), -g.getOriginY());
        g.translateScaled(-currX, -currY);
    }

    /**
     * Leaves velocity, tracking, state and itemSize untouched, so configure is needed again before
     * scrolling.
     */
    public void reset() {
        finalX = constants[2];
        finalY = constants[2];
        currX = constants[2];
        currY = constants[2];
        deltaX = constants[2];
        deltaY = constants[2];
        velocityX = constants[2];
        velocityY = constants[2];
        maxX = constants[2];
        maxY = constants[2];
        width = constants[2];
        height = constants[2];
    }

    /**
     * Uses targetIndex as an offset, not an index, and subtracts the viewport-to-item gap divided
     * by table entry 6. It only sets the clamped target; advance does the moving.
     */
    public void snapTo(int targetIndex) {
        if (vertical) {
            finalY = targetIndex - (height - itemSize) / constants[6];
            if (finalY < 0) finalY = constants[2];
            if (finalY > maxY) finalY = maxY;
        } else {
            finalX = targetIndex - (width - itemSize) / constants[6];
            if (finalX < 0) finalX = constants[2];
            if (finalX > maxX) finalX = maxX;
        }
    }

    /**
     * Call once per frame. It does nothing while a drag is being tracked.
     */
    public void advance() {
        if (velocity != 0 && !tracking) {
            if (vertical) {
                // When the fling step hits a limit, only the target is clamped; the easing below
                // carries the displayed offset there.
                finalY += velocity / constants[10];
                if (finalY < 0) {
                    finalY = constants[2];
                } else if (finalY > maxY) {
                    finalY = maxY;
                } else {
                    currY = finalY;
                }
            } else {
                finalX += velocity / constants[10];
                if (finalX < 0) {
                    finalX = constants[2];
                } else if (finalX > maxX) {
                    finalX = maxX;
                } else {
                    currX = finalX;
                }
            }
            
            // Decay scales by entries 11 over 8, and speeds strictly between entries 12 and 10 are
            // dropped to stop the fling.
            velocity = velocity * constants[11] / constants[8];
            if (velocity < constants[10] && velocity > constants[12]) {
                velocity = constants[2];
            }
        }
        
        if (currX != finalX && !tracking) {
            // The gap is scaled up, added to the accumulator, and applied shifted down, so each
            // frame covers a fraction of the remaining distance.
            deltaX = (finalX - currX) << constants[6];
            velocityX = velocityX + deltaX;
            currX = currX + (velocityX >> constants[13]);
            velocityX = velocityX & constants[14];
        }
        
        if (currY != finalY && !tracking) {
            deltaY = (finalY - currY) << constants[6];
            velocityY = velocityY + deltaY;
            currY = currY + (velocityY >> constants[13]);
            velocityY = velocityY & constants[14];
        }
    }

    /**
     * Call once per frame. The vertical and horizontal branches mirror each other, except that
     * only the vertical one handles grid columns.
     */
    public ScrollResult computeScrollOffset() {
        if (vertical) {
            if (GameState2.pointerDown) {
                // Filling the whole history with the press position makes the first deltas and the
                // fling estimate start at zero.
                if (!tracking && GameState2.isPointerIn(left, top, width, height)) {
                    for (int i = constants[2]; i < history.length; i++) {
                        history[i] = GameState2.pointerY;
                    }
                    startMark = GameState2.pointerY;
                    tracking = constants[1] != 0;
                    state = constants[3];
                    // A press during a fling stops it by zeroing velocity, and the flag keeps that
                    // press from selecting anything.
                    flinging = velocity != 0 ? (constants[1] & 1) != 0 : (constants[2] & 1) != 0;
                    velocity = constants[2];
                } else if (tracking) {
                    idleCount += constants[1];
                    
                    // Hold detection: the pointer is still at its press position after enough
                    // frames. For example, with 3 columns, itemSize 40, finalY 0, pointerY-top 90
                    // and pointerX-left 50 (finalX 0), row 2 and column 1 give item 7.
                    if (idleCount > constants[4] && startMark == GameState2.pointerY && !flinging) {
                        startMark = constants[5];
                        if (columns > constants[1]) {
                            int row = (finalY + GameState2.pointerY - top) / itemSize;
                            int col = (finalX + GameState2.pointerX - left) / itemSize;
                            state = row * columns + col;
                        } else {
                            state = (finalY + GameState2.pointerY - top) / itemSize;
                        }
                    }
                    
                    // Any movement since the last frame cancels a selection made by holding.
                    int deltaY = GameState2.pointerY - history[constants[2]];
                    if (deltaY != 0 && state != constants[3]) {
                        state = constants[3];
                    }
                    
                    // Shifts the history by one so index 0 can take the current position.
                    for (int i = history.length - constants[1]; i > 0; i--) {
                        history[i] = history[i - constants[1]];
                    }
                    history[constants[2]] = GameState2.pointerY;
                    // The target stays clamped while currY follows the finger unclamped, which
                    // lets the list overscroll.
                    finalY -= deltaY;
                    if (finalY < 0) finalY = constants[2];
                    if (finalY > maxY) finalY = maxY;
                    
                    // Dragging past either end moves at reduced speed.
                    if (currY < 0 || currY > maxY) {
                        deltaY /= constants[6];
                    }
                    currY = currY - deltaY;
                }
            }
            
            // Set to table entry 1 when a selection is reported; its low bit becomes
            // result.horizontal.
            int flags = constants[2];
            if (GameState2.pointerReleased && tracking) {
                int touchDelta = GameState2.pointerY - history[constants[2]];
                // Clearing the flag consumes the release so no later reader handles it again.
                GameState2.pointerReleased = constants[2] != 0;
                
                // Tap: both the last-frame movement and the total movement from the press are
                // under table entry 7. The target freezes at the current offset and the item under
                // the pointer is selected.
                if (TrigUtil.abs(touchDelta) < constants[7] && TrigUtil.abs(GameState2.pointerY - startMark) < constants[7] && !flinging) {
                    velocity = constants[2];
                    finalY = currY;
                    startMark = constants[5];
                    if (columns > constants[1]) {
                        int row = (finalY + GameState2.pointerY - top) / itemSize;
                        int col = (finalX + GameState2.pointerX - left) / itemSize;
                        state = row * columns + col;
                    } else {
                        state = (finalY + GameState2.pointerY - top) / itemSize;
                    }
                    idleCount = constants[2];
                    flags = constants[1];
                } else if (state != constants[3] && idleCount > constants[4]) {
                    idleCount = constants[2];
                    flags = constants[1];
                } else if (state == constants[3] && !flinging) {
                    // Released while overscrolled: the target goes to the nearer edge, and advance
                    // springs the list back.
                    if (currY < 0) {
                        finalY = constants[2];
                    } else if (currY > maxY) {
                        finalY = maxY;
                    } else {
                        // The three deltas telescope to pointerY minus the entry at history index
                        // 6. For example, 100-96 + 96-90 + 90-85 = 15 = 100-85.
                        int velocityEstimate = GameState2.pointerY - history[constants[2]] + (history[constants[2]] - history[constants[1]]) + (history[constants[1]] - history[constants[6]]);
                        int clampedVelocity;
                        
                        if (velocityEstimate > constants[8]) {
                            clampedVelocity = constants[8];
                        } else if (velocityEstimate < constants[9]) {
                            clampedVelocity = constants[9];
                        } else {
                            clampedVelocity = velocityEstimate;
                        }
                        
                        // Negated because dragging moves the target against the pointer, so the
                        // fling continues the drag's direction.
                        velocity = -clampedVelocity * constants[10];
                    }
                }
                
                // Ends tracking on every release, whatever case was taken.
                tracking = constants[2] != 0;
                idleCount = constants[2];
                GameState2.pointerReleased = constants[2] != 0;
            }
            
            // A new result each call. position keeps the last selection until the next press
            // resets state.
            ScrollResult result = new ScrollResult();
            result.position = state;
            result.horizontal = (flags & 1) != 0;
            result.active = tracking;
            return result;
            
        } else {
            if (GameState2.pointerDown) {
                // Horizontal mirror of the vertical branch, using x coordinates and no column
                // handling.
                if (!tracking && GameState2.isPointerIn(left, top, width, height)) {
                    for (int i = constants[2]; i < history.length; i++) {
                        history[i] = GameState2.pointerX;
                    }
                    startMark = GameState2.pointerX;
                    tracking = constants[1] != 0;
                    state = constants[3];
                    flinging = velocity != 0 ? (constants[1] & 1) != 0 : (constants[2] & 1) != 0;
                    velocity = constants[2];
                } else if (tracking) {
                    idleCount += constants[1];
                    
                    if (idleCount > constants[4] && startMark == GameState2.pointerX && !flinging) {
                        startMark = constants[5];
                        // Single-row index from the pointer's x position plus the target offset.
                        state = (finalX + GameState2.pointerX - left) / itemSize;
                    }
                    
                    int deltaX = GameState2.pointerX - history[constants[2]];
                    if (deltaX != 0 && state != constants[3]) {
                        state = constants[3];
                    }
                    
                    for (int i = history.length - constants[1]; i > 0; i--) {
                        history[i] = history[i - constants[1]];
                    }
                    history[constants[2]] = GameState2.pointerX;
                    finalX -= deltaX;
                    if (finalX < 0) finalX = constants[2];
                    if (finalX > maxX) finalX = maxX;
                    
                    // Dragging past either end moves at reduced speed.
                    if (currX < 0 || currX > maxX) {
                        deltaX /= constants[6];
                    }
                    currX = currX - deltaX;
                }
            }
            
            int flags = constants[2];
            if (GameState2.pointerReleased && tracking) {
                int touchDelta = GameState2.pointerX - history[constants[2]];
                GameState2.pointerReleased = constants[2] != 0;
                
                // Same tap test as the vertical branch, on the x axis.
                if (TrigUtil.abs(touchDelta) < constants[7] && TrigUtil.abs(GameState2.pointerX - startMark) < constants[7] && !flinging) {
                    velocity = constants[2];
                    finalX = currX;
                    startMark = constants[5];
                    state = (finalX + GameState2.pointerX - left) / itemSize;
                    idleCount = constants[2];
                    flags = constants[1];
                } else if (state != constants[3] && idleCount > constants[4]) {
                    idleCount = constants[2];
                    flags = constants[1];
                } else if (state == constants[3] && !flinging) {
                    if (currX < 0) {
                        finalX = constants[2];
                    } else if (currX > maxX) {
                        finalX = maxX;
                    } else {
                        // Telescopes to pointerX minus the entry at history index 6, as in the
                        // vertical branch.
                        int velocityEstimate = GameState2.pointerX - history[constants[2]] + (history[constants[2]] - history[constants[1]]) + (history[constants[1]] - history[constants[6]]);
                        int clampedVelocity;
                        
                        if (velocityEstimate > constants[8]) {
                            clampedVelocity = constants[8];
                        } else if (velocityEstimate < constants[9]) {
                            clampedVelocity = constants[9];
                        } else {
                            clampedVelocity = velocityEstimate;
                        }
                        
                        velocity = -clampedVelocity * constants[10];
                    }
                }
                
                tracking = constants[2] != 0;
                idleCount = constants[2];
                GameState2.pointerReleased = constants[2] != 0;
            }
            
            ScrollResult result = new ScrollResult();
            result.position = state;
            result.horizontal = (flags & 1) != 0;
            result.active = tracking;
            return result;
        }
    }
}
