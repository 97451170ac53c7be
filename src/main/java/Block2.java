/**
 * Draws a world block or NPC and picks its looping overlay animation, with behaviour chosen by the
 * BlockType taken from the shared types table at construction. The static initializer decodes a
 * checksummed byte table into a string and then unpacks that string into the int table constants3,
 * which every method indexes for array slots, sprite ids and comparison values. render either
 * hands off to Entity, draws one fixed sprite per special kind, or stacks three cell-table sprites
 * mirrored by facing, then adds the overlay animation and label. update fills currentFrame only
 * while it is null, from the player instance's state and World's current state. resetAnimations
 * clears currentFrame on every World.npcs entry so the next update chooses again.
 */
public final class Block2 extends Entity {
    /**
     * Indexed by the constructor's typeIndex, so it must be filled before any instance is built
     * and the index must be within its length.
     */
    public static BlockType[] types;
    private static int sentinel;
    /**
     * Filled once by initConstants2; every entry is four characters of constantsString packed into
     * one int, first character highest.
     */
    private static int[] constants3;
    /**
     * Set by initData and read only by initConstants2.
     */
    private static String constantsString;
    public BlockType type;

    static {
        // initData must run first, because initConstants2 reads the constantsString it sets.
        initData();
        initConstants2();
    }


    /**
     * Copies the position and ids into Entity fields and resolves typeIndex against types at once,
     * so later changes to that table do not reach this instance.
     */
    public Block2(int id, int state, int x, int y, int typeIndex) {
        this.groupId = id;
        this.posX = x;
        this.posY = y;
        this.state = state;
        this.type = types[typeIndex];
    }

    /**
     * Draws nothing off screen; for kind2 zero it chooses a drawing path by type.kind, and the
     * generic path also steps the overlay animation, so call frequency sets its speed.
     */
    @Override
    public final void render(ScaledGraphics graphics) {
        if (sentinel != sentinel) {
            int guard = sentinel;
        }

        // A state equal to constants3[14] hides the block even when it is on screen.
        if (this.isOnScreen() && this.state != constants3[14]) {
            // Any nonzero kind2 uses the plain Entity drawing and skips type-specific sprites and
            // labels.
            if (this.kind2 != 0) {
                super.render(graphics);
            } else if (this.type != null) {
                // Three kinds are drawn as one fixed sprite each; when this object is the player's
                // effectRef, a marker sprite is drawn above it, raised by ammo.
                if (this.type.kind == constants3[15]) {
                    if (Entity.getInstance().effectRef != null && Entity.getInstance().effectRef.equals(this)) {
                        SpriteSheetCache.drawFrame(graphics, constants3[16], this.posX, this.posY - this.ammo - constants3[3], constants3[0], constants3[17]);
                    }

                    SpriteSheetCache.drawFrame(graphics, constants3[18], this.posX, this.posY, constants3[0], constants3[17]);
                    // The first special kind also prints MapRenderer.mode above its sprite, with
                    // the vertical offset measured from fontVariantI's line height although
                    // fontVariantK draws the text.
                    BitmapFont.fontVariantK.drawText(graphics, String.valueOf(MapRenderer.mode), this.posX, this.posY - constants3[7] - constants3[5] - BitmapFont.fontVariantI.getLineHeight(), constants3[5]);
                } else if (this.type.kind == constants3[19]) {
                    if (Entity.getInstance().effectRef != null && Entity.getInstance().effectRef.equals(this)) {
                        SpriteSheetCache.drawFrame(graphics, constants3[16], this.posX, this.posY - this.ammo - constants3[3], constants3[0], constants3[17]);
                    }

                    SpriteSheetCache.drawFrame(graphics, constants3[20], this.posX, this.posY, constants3[0], constants3[17]);
                } else if (this.type.kind == constants3[21]) {
                    if (Entity.getInstance().effectRef != null && Entity.getInstance().effectRef.equals(this)) {
                        SpriteSheetCache.drawFrame(graphics, constants3[16], this.posX, this.posY - this.ammo - constants3[3], constants3[0], constants3[17]);
                    }

                    SpriteSheetCache.drawFrame(graphics, constants3[22], this.posX, this.posY, constants3[0], constants3[17]);
                } else {
                    // All other kinds are built from three stacked cell sprites, one per layer
                    // index stored in the type.
                    CellTable firstTable = World.cellTables[this.type.firstLayer];
                    CellTable secondTable = World.cellTables[this.type.secondLayer];
                    CellTable thirdTable = World.cellTables[this.type.thirdLayer];
                    // For each layer, directionTable[animFrame][layer] gives the cell index at
                    // slot constants3[0], an x shift at constants3[3] and a y shift at
                    // constants3[5]; the y shift is subtracted and the cell's own offsetY added.
                    if (this.facing == constants3[3]) {
                        SpriteSheetCache.drawFrame(graphics, firstTable.cells[Entity.directionTable[this.animFrame][constants3[0]][constants3[0]]].id, this.posX + Entity.directionTable[this.animFrame][constants3[0]][constants3[3]] + firstTable.cells[Entity.directionTable[this.animFrame][constants3[0]][constants3[0]]].offsetX, this.posY - Entity.directionTable[this.animFrame][constants3[0]][constants3[5]] + firstTable.cells[Entity.directionTable[this.animFrame][constants3[0]][constants3[0]]].offsetY, constants3[0], constants3[0]);
                        SpriteSheetCache.drawFrame(graphics, secondTable.cells[Entity.directionTable[this.animFrame][constants3[3]][constants3[0]]].id, this.posX + Entity.directionTable[this.animFrame][constants3[3]][constants3[3]] + secondTable.cells[Entity.directionTable[this.animFrame][constants3[3]][constants3[0]]].offsetX, this.posY - Entity.directionTable[this.animFrame][constants3[3]][constants3[5]] + secondTable.cells[Entity.directionTable[this.animFrame][constants3[3]][constants3[0]]].offsetY, constants3[0], constants3[0]);
                        SpriteSheetCache.drawFrame(graphics, thirdTable.cells[Entity.directionTable[this.animFrame][constants3[5]][constants3[0]]].id, this.posX + Entity.directionTable[this.animFrame][constants3[5]][constants3[3]] + thirdTable.cells[Entity.directionTable[this.animFrame][constants3[5]][constants3[0]]].offsetX, this.posY - Entity.directionTable[this.animFrame][constants3[5]][constants3[5]] + thirdTable.cells[Entity.directionTable[this.animFrame][constants3[5]][constants3[0]]].offsetY, constants3[0], constants3[0]);
                    } else {
                        SpriteSheetCache.drawFrame(graphics, firstTable.cells[Entity.directionTable[this.animFrame][constants3[0]][constants3[0]]].id, this.posX - Entity.directionTable[this.animFrame][constants3[0]][constants3[3]] - firstTable.cells[Entity.directionTable[this.animFrame][constants3[0]][constants3[0]]].offsetX, this.posY - Entity.directionTable[this.animFrame][constants3[0]][constants3[5]] + firstTable.cells[Entity.directionTable[this.animFrame][constants3[0]][constants3[0]]].offsetY, constants3[5], constants3[23]);
                        SpriteSheetCache.drawFrame(graphics, secondTable.cells[Entity.directionTable[this.animFrame][constants3[3]][constants3[0]]].id, this.posX - Entity.directionTable[this.animFrame][constants3[3]][constants3[3]] - secondTable.cells[Entity.directionTable[this.animFrame][constants3[3]][constants3[0]]].offsetX, this.posY - Entity.directionTable[this.animFrame][constants3[3]][constants3[5]] + secondTable.cells[Entity.directionTable[this.animFrame][constants3[3]][constants3[0]]].offsetY, constants3[5], constants3[23]);
                        SpriteSheetCache.drawFrame(graphics, thirdTable.cells[Entity.directionTable[this.animFrame][constants3[5]][constants3[0]]].id, this.posX - Entity.directionTable[this.animFrame][constants3[5]][constants3[3]] - thirdTable.cells[Entity.directionTable[this.animFrame][constants3[5]][constants3[0]]].offsetX, this.posY - Entity.directionTable[this.animFrame][constants3[5]][constants3[5]] + thirdTable.cells[Entity.directionTable[this.animFrame][constants3[5]][constants3[0]]].offsetY, constants3[5], constants3[23]);
                    }

                    // The overlay needs a chosen animation and a nonnegative frame index; the
                    // frame's delay field is passed as the sprite id and sourceX/sourceY as
                    // offsets from the block.
                    if (this.animFrame3 >= 0 && this.currentFrame != null && this.kind2 == 0) {
                        SpriteSheetCache.drawFrame(graphics, this.currentFrame.frames[this.animFrame3].delay, this.posX + this.currentFrame.frames[this.animFrame3].sourceX, this.posY + this.currentFrame.frames[this.animFrame3].sourceY, constants3[0], constants3[6]);
                        // The index moves only on frames where frameCount is a multiple of
                        // constants3[5], so the overlay runs slower than the render rate.
                        if (GameState2.frameCount % constants3[5] == 0) {
                            this.animFrame3 += constants3[3];
                            // Wraps to constants3[0] once past the end: with 4 frames, index 3
                            // plus a step of 1 gives 4, which is at least the length, so it resets
                            // before the next draw reads it.
                            if (this.animFrame3 >= this.currentFrame.frames.length) {
                                this.animFrame3 = constants3[0];
                            }
                        }
                    }

                    // When this block is the player's effectRef, the label sits higher by
                    // constants3[2] and the marker sprite is drawn under it; otherwise the label
                    // uses the constants3[6] offset.
                    if (Entity.getInstance().effectRef != null && Entity.getInstance().effectRef.equals(this)) {
                        BitmapFont.fontVariantL.drawAligned(graphics, this.type.label, this.posX, this.posY - this.ammo - BitmapFont.fontVariantI.getLineHeight() - constants3[2], constants3[5], BitmapFont.fontVariantM);
                        SpriteSheetCache.drawFrame(graphics, constants3[16], this.posX, this.posY - this.ammo - constants3[5], constants3[0], constants3[17]);
                    } else {
                        BitmapFont.fontVariantL.drawAligned(graphics, this.type.label, this.posX, this.posY - this.ammo - constants3[6] - BitmapFont.fontVariantI.getLineHeight(), constants3[5], BitmapFont.fontVariantM);
                    }

                }
            }
        }
    }

    // Builds the encoded string that holds the packed int constants.
    private static void initData() {
        if (sentinel != sentinel) {
            int guard = sentinel;
        }

        byte[] encoded = new byte[104];
        encoded[0] = 62;
        encoded[1] = -48;
        encoded[2] = -128;
        encoded[4] = 44;
        encoded[5] = 47;
        encoded[6] = 70;
        encoded[7] = -73;
        encoded[8] = -64;
        encoded[9] = 43;
        encoded[10] = 23;
        encoded[11] = -128;
        encoded[12] = -69;
        encoded[13] = -36;
        encoded[14] = -93;
        encoded[15] = 31;
        encoded[16] = -18;
        encoded[18] = 112;
        encoded[19] = -45;
        encoded[20] = 91;
        encoded[21] = 62;
        encoded[22] = 81;
        encoded[23] = -79;
        encoded[24] = -17;
        encoded[25] = -38;
        encoded[26] = -118;
        encoded[27] = -109;
        encoded[28] = 75;
        encoded[29] = 12;
        encoded[30] = -109;
        encoded[31] = 75;
        encoded[32] = -98;
        encoded[33] = 112;
        encoded[34] = 32;
        encoded[35] = 26;
        encoded[36] = -117;
        encoded[37] = -50;
        encoded[38] = -95;
        encoded[39] = 90;
        encoded[40] = -33;
        encoded[41] = -118;
        encoded[42] = -6;
        encoded[43] = -26;
        encoded[44] = 27;
        encoded[45] = 60;
        encoded[46] = 67;
        encoded[47] = -93;
        encoded[48] = 78;
        encoded[49] = -96;
        encoded[50] = 16;
        encoded[51] = -74;
        encoded[52] = -5;
        encoded[53] = -98;
        encoded[54] = -15;
        encoded[55] = -92;
        encoded[56] = 15;
        encoded[57] = 122;
        encoded[58] = 42;
        encoded[59] = 122;
        encoded[60] = 43;
        encoded[61] = 108;
        encoded[62] = 51;
        encoded[63] = -9;
        encoded[64] = 126;
        encoded[65] = -112;
        encoded[66] = -64;
        encoded[67] = -65;
        encoded[68] = 43;
        encoded[69] = -82;
        encoded[70] = -58;
        encoded[71] = 123;
        encoded[72] = -37;
        encoded[73] = 42;
        encoded[74] = 26;
        encoded[75] = 1;
        encoded[76] = 26;
        encoded[77] = -100;
        encoded[78] = -29;
        encoded[79] = -38;
        encoded[80] = 2;
        encoded[81] = -64;
        encoded[82] = -80;
        encoded[83] = 16;
        encoded[84] = -8;
        encoded[85] = 126;
        encoded[86] = 17;
        encoded[87] = -51;
        encoded[88] = -104;
        encoded[89] = 26;
        encoded[90] = 74;
        encoded[91] = 81;
        encoded[92] = 112;
        encoded[93] = -52;
        encoded[94] = -45;
        encoded[95] = 10;
        encoded[96] = -109;
        encoded[97] = -56;
        encoded[98] = 96;
        encoded[99] = 32;
        encoded[100] = 75;
        encoded[101] = 38;
        encoded[102] = 90;
        encoded[103] = -63;
        // On a checksum mismatch or decoding failure the result is an empty string, which
        // initConstants2 then turns into a zero-length table.
        String decoded = decodeString8(encoded);
        constantsString = decoded;
    }

    // Decodes the payload; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString8(byte[] encoded) {
        if (sentinel != sentinel) {
            int guard = sentinel;
        }

        // The last two bytes are the checksum, so the payload is two bytes shorter; this 104-byte
        // table gives 102 payload bytes.
        int length = encoded.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};

        int index;
        for(index = 0; index < length; ++index) {
            int value = (encoded[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255);
            decoded[index] = (byte)(value & 255);
        }

        int checksum = 0;

        for(int position = 0; position < length; ++position) {
            // A rolling hash kept to 16 bits: payload bytes 1 and 2 give 1, then 1*31+2 = 33.
            checksum = (checksum * 31 + (decoded[position] & 255)) & '\uffff';
        }

        // The stored checksum is big-endian, high byte at position length and low byte at
        // length+1.
        if (checksum != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
            return "";
        } else {
            try {
                // Payload bytes are read as UTF-8, so a byte sequence that is not valid UTF-8 can
                // change the characters that initConstants2 later unpacks.
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * Every entry of World.npcs is cast to Block2, so any other element type throws
     * ClassCastException; a null currentFrame makes the next update pick an animation again.
     */
    public static void resetAnimations() {
        if (sentinel != sentinel) {
            int guard = sentinel;
        }

        for(int i = constants3[0]; i < World.npcs.size(); ++i) {
            Block2 block;
            (block = (Block2)World.npcs.elementAt(i)).currentFrame = null;
            // constants3[1] is also what the kind table stores at slot constants3[0]; render draws
            // no overlay while currentFrame is null whatever this index holds.
            block.animFrame3 = constants3[1];
        }

    }

    // Unpacks four chars per int from the decoded string.
    private static void initConstants2() {
        if (sentinel != sentinel) {
            int guard = sentinel;
        }

        String packed = constantsString;
        // Integer division drops leftover characters: a 10-character string yields 2 ints and its
        // last 2 characters are ignored.
        int count = packed.length() / 4;
        constants3 = new int[count];

        for(int i = 0; i < count; ++i) {
            int byte0 = packed.charAt(i * 4);
            int byte1 = packed.charAt(i * 4 + 1);
            int byte2 = packed.charAt(i * 4 + 2);
            int byte3 = packed.charAt(i * 4 + 3);
            // Each character fills one byte position by shifting and OR: characters 0, 0, 1, 2
            // give 258.
            int value = byte0 << 24 | byte1 << 16 | byte2 << 8 | byte3;
            constants3[i] = value;
        }

    }

    /**
     * Chooses an overlay animation only while currentFrame is null, so a choice stays until
     * resetAnimations clears it; Entity's update runs on every call.
     */
    @Override
    public final void update() {
        if (sentinel != sentinel) {
            int guard = sentinel;
        }

        if (this.currentFrame == null) {
            int size = constants3[2];
            // Builds a table mapping the player's aiState.kindIndex to a block kind, with pairs of
            // slots sharing a kind; kindIndex must be below constants3[2].
            byte[] kindTable = new byte[size];
            kindTable[constants3[0]] = (byte)constants3[1];
            kindTable[constants3[3]] = (byte)constants3[4];
            kindTable[constants3[5]] = (byte)constants3[4];
            kindTable[constants3[6]] = (byte)constants3[7];
            kindTable[constants3[8]] = (byte)constants3[7];
            kindTable[constants3[9]] = (byte)constants3[10];
            kindTable[constants3[11]] = (byte)constants3[10];
            byte[] kinds = kindTable;
            // This path needs the player's experience within constants3[4] to constants3[7]
            // inclusive, a positive kindIndex, and a mapped kind equal to this block's kind.
            if (Entity.getInstance().experience >= constants3[4] && Entity.getInstance().experience <= constants3[7] && Entity.getInstance().aiState.kindIndex > 0 && kinds[Entity.getInstance().aiState.kindIndex] == this.type.kind) {
                if (Entity.getInstance().sfxSet != null) {
                    // With sfxSet present, animation constants3[12] starts only when phase plus
                    // constants3[3] equals the frame count; otherwise currentFrame stays null and
                    // the check repeats next update.
                    if (Entity.getInstance().sfxSet != null && Entity.getInstance().sfxSet.phase + constants3[3] == Entity.getInstance().sfxSet.frames.length) {
                        this.currentFrame = World.animations[constants3[12]];
                        this.animFrame3 = constants3[0];
                    }
                } else {
                    // Without sfxSet the animation at constants3[13] is chosen and started from
                    // its first frame.
                    this.currentFrame = World.animations[constants3[13]];
                    this.animFrame3 = constants3[0];
                }
            } else {
                // advance runs before currentState is read, so the comparison uses the state after
                // this step; it runs on each update that still lacks an animation and fails the
                // player check.
                World.advance();
                byte currentState = World.currentState();
                if (Entity.getInstance().sfxSet == null && currentState == this.type.kind) {
                    this.currentFrame = World.animations[constants3[13]];
                    this.animFrame3 = constants3[0];
                } else if (Entity.getInstance().sfxSet != null && currentState == this.type.kind) {
                    if (Entity.getInstance().sfxSet.phase + constants3[3] == Entity.getInstance().sfxSet.frames.length) {
                        this.currentFrame = World.animations[constants3[12]];
                    } else {
                        this.currentFrame = World.animations[constants3[13]];
                    }

                    this.animFrame3 = constants3[0];
                }
            }
        }

        super.update();
    }
}
