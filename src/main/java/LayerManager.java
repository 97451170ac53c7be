/**
 * Keeps an ordered list of SpriteAnimation layers and steps them each tick. updateLayers advances
 * every non-null layer, removes any whose wrapped flag is then set, and clears the whole list for
 * two particular state and value pairs. drawLayers and renderLayers walk the same list and draw
 * each layer at x and y, moving looping layers down by offset plus a table constant. drawLayers
 * draws overlays and renderLayers draws frames. The numeric table is built once in the static
 * initializer, so it must be ready before any instance method runs.
 */
public class LayerManager {
    /**
     * Entries are cast to SpriteAnimation when read, and null entries are skipped by every loop.
     */
    public SyncVector layers = new SyncVector();
    private static int[] constants;
    private static int guard;
    private static String decodedText;

    static {
        // decodeInts reads decodedText, so the text has to be set first.
        initDecodedText();
        decodeInts();
    }

    public final void updateLayers(byte state, int value) {
        // size() is read again on every pass because removals during the loop shrink the list.
        for(int index = constants[0]; index < this.layers.size(); ++index) {
            SpriteAnimation animation;
            if ((animation = (SpriteAnimation)this.layers.elementAt(index)) != null) {
                animation.advance();
                // A layer that has just wrapped is dropped at once, so the draw methods never see
                // it.
                if (animation.wrapped) {
                    this.layers.removeElement(animation);
                }
            }
        }

        // Both clear checks come after the per-layer pass, so every layer still advances once on
        // the tick that clears the list.
        if (state == 0 && value == constants[2]) {
            this.layers.removeAllElements();
        }

        if (state == constants[3] && value == 0) {
            this.layers.removeAllElements();
        }

    }

    // Packs every four characters of the decoded text into one int.
    private static void decodeInts() {
        String text = decodedText;
        // Any one to three characters left over after the last group of four are ignored, so ten
        // characters give two ints.
        int count = text.length() / 4;
        constants = new int[count];

        for(int i = 0; i < count; ++i) {
            // Characters are OR-ed in without masking, so each must fit in eight bits or the
            // fields overlap. For example, characters 0, 0, 1, 2 give 258.
            constants[i] = text.charAt(i * 4) << 24 | text.charAt(i * 4 + 1) << 16 | text.charAt(i * 4 + 2) << 8 | text.charAt(i * 4 + 3);
        }

    }

    public final void drawLayers(ScaledGraphics g, int x, int y, int offset) {
        for(int index = constants[0]; index < this.layers.size(); ++index) {
            SpriteAnimation animation;
            if ((animation = (SpriteAnimation)this.layers.elementAt(index)) != null) {
                int drawY = y;
                if (animation.looping) {
                    // For example, y=10 and offset=5 put a looping layer at 15 plus constants[1].
                    drawY = y + offset + constants[1];
                }

                animation.drawOverlay(g, x, drawY);
            }
        }

    }

    private static void initDecodedText() {
        decodedText = decodeString(new byte[]{});
    }

    // The last two bytes hold a 16-bit checksum of the decoded bytes; an empty string is returned on mismatch.
    private static String decodeString(byte[] data) {
        // The last two bytes are the checksum and are not part of the payload.
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};

        for(int i = 0; i < length; ++i) {
            // Each byte is XOR-ed with the low byte of i*13 and with a key byte, then a second key
            // byte is subtracted mod 256. Both key indices are masked to 0–15.
            decoded[i] = (byte)(((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255));
        }

        int checksum = 0;

        for(int i = 0; i < length; ++i) {
            // The + binds before &, so the whole sum is cut to 16 bits each step. For example,
            // bytes 1 then 2 give 1, then 33.
            checksum = checksum * 31 + (decoded[i] & 255) & 65535;
        }

        // The stored checksum is big-endian: the high byte comes first.
        if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    public final void renderLayers(ScaledGraphics g, int x, int y, int offset) {
        for(int index = constants[0]; index < this.layers.size(); ++index) {
            SpriteAnimation animation;
            if ((animation = (SpriteAnimation)this.layers.elementAt(index)) != null) {
                int drawY = y;
                if (animation.looping) {
                    drawY = y + offset + constants[1];
                }

                // Same placement rule as drawLayers, but it calls drawFrame instead of
                // drawOverlay.
                animation.drawFrame(g, x, drawY);
            }
        }

    }
}
