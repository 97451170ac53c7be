/*
 * Draws menu chrome through ScaledGraphics: filled and bordered boxes, text panels, slider tracks,
 * a bottom command bar and the strip behind it. Every size, color, offset and anchor comes from
 * numTable. The static block builds numTable by decoding a byte blob and packing the result four
 * chars per int, then copies six entries into the public fields; class initialization finishes all
 * of this before any method can run. Layout also reads shared GameState2 state. Its wideScreen
 * flag chooses between plain text commands and button images, adds corner images around frames,
 * and turns off the bottom strip. drawFrame, drawFocusFrame and the two slider methods repeat the
 * same drawing sequences, so a change to one usually belongs in its twin.
 */
import javax.microedition.lcdui.Image;

public final class MenuRenderer {

    private static String encodedStrings;
    private static int[] numTable;
    private static int opaqueFlag;
    /**
     * Height of the bottom strip that drawScrollHint paints, measured up from the screen bottom;
     * copied from numTable[27].
     */
    public static int barHeight;

    static {
        // Order matters here: numTable must exist before the six field copies below, and it can
        // only be packed after the blob has been decoded into encodedStrings.
        initEncodedStrings();
        initNumTable();
        colorBase = numTable[22];
        colorAlt = numTable[23];
        colorAccent = numTable[24];
        offsetA = numTable[25];
        offsetB = numTable[26];
        barHeight = numTable[27];
    }

    /**
     * Java runs static field initializers and static blocks in textual order. These fields are
     * declared after the block but have no initializers, so they keep the values the block gave
     * them. Adding "= 0" to one of them would overwrite that value.
     */
    public static int colorBase;
    public static int colorAlt;
    public static int colorAccent;
    public static int offsetA;
    public static int offsetB;

    public final void drawTextPanel(ScaledGraphics g, int x, int y, int w, int h,
            String[] lines, Image image) {

        if (opaqueFlag != opaqueFlag) return;

        // Without an image, the frame covers exactly the given box. With an image, the frame grows
        // upward by the image height, and the image and text shift up with it.
        if (image == null) {
            drawFrame(x, y, w, h, g);
            // Text starts one line height above y + numTable[18]. Lines before index numTable[4]
            // are skipped, and each line that is drawn moves textY down by one line height; lines
            // must not be null.
            int textY = (y + numTable[18]) - BitmapFont.defaultFont.getLineHeight();
            for (int i = numTable[4]; i < lines.length; i++) {
                BitmapFont.defaultFont.drawText(g, lines[i], x + w / numTable[5], textY, numTable[5]);
                textY += BitmapFont.defaultFont.getLineHeight();
            }
        } else {
            // y - image height with h + image height keeps the bottom edge at y + h while adding
            // room for the image on top; the text below is raised by the same amount.
            drawFrame(x, y - image.getHeight(), w, h + image.getHeight(), g);
            g.drawScaledImage(image, x + w / numTable[5],
                    (y + h / numTable[5]) - numTable[3], numTable[19]);
            int textY = (y + numTable[18]) - BitmapFont.defaultFont.getLineHeight();
            for (int i = numTable[4]; i < lines.length; i++) {
                BitmapFont.defaultFont.drawText(g, lines[i], x + w / numTable[5],
                        textY - image.getHeight(), numTable[5]);
                textY += BitmapFont.defaultFont.getLineHeight();
            }
        }
    }

    private static void initEncodedStrings() {
        if (opaqueFlag != opaqueFlag) return;
        encodedStrings = decodeString(new byte[]{});
    }

    // Packs each group of four chars into one int.
    private static void initNumTable() {
        if (opaqueFlag != opaqueFlag) return;
        String s = encodedStrings;
        int count = s.length() / 4;
        numTable = new int[count];
        for (int i = 0; i < count; i++) {
            numTable[i] = (s.charAt(i * 4) << 24)
                        | (s.charAt(i * 4 + 1) << 16)
                        | (s.charAt(i * 4 + 2) << 8)
                        | (s.charAt(i * 4 + 3));
        }
    }

    public static void drawFrame(int x, int y, int w, int h, ScaledGraphics g) {
        if (opaqueFlag != opaqueFlag) return;

        // The fill comes first so that the three outlines that follow are drawn over it, not
        // covered by it.
        g.setColor(colorBase);
        g.fillScaledRect(x, y, w, h);

        // Three nested outlines in three table colors: the outermost starts numTable[5] outside
        // the box, the middle one numTable[1] outside, and the innermost sits on x, y and is
        // shrunk by numTable[1].
        g.setColor(numTable[4]);
        g.drawScaledRect(x - numTable[5], y - numTable[5], w + numTable[0], h + numTable[0]);

        g.setColor(numTable[20]);
        g.drawScaledRect(x - numTable[1], y - numTable[1], w + numTable[1], h + numTable[1]);

        g.setColor(numTable[21]);
        g.drawScaledRect(x, y, w - numTable[1], h - numTable[1]);

        // On wide screens, corner pieces from bgImages[numTable[4]] go at all four corners. The
        // three drawScaledRegion calls reuse the same region and differ only in their sixth
        // argument and position. A second image is then centered on the top edge.
        if (GameState2.wideScreen) {
            g.drawScaledImage(GameState2.bgImages[numTable[4]],
                x - numTable[3], y - numTable[0], numTable[18]);
            g.drawScaledRegion(GameState2.bgImages[numTable[4]], numTable[4], numTable[4],
                GameState2.bgWidth, GameState2.bgHeight, numTable[5],
                x + w + numTable[3], y - numTable[0], LookupTables.columnCount);
            g.drawScaledRegion(GameState2.bgImages[numTable[4]], numTable[4], numTable[4],
                GameState2.bgWidth, GameState2.bgHeight, numTable[1],
                x - numTable[3], y + h + numTable[0], LookupTables.maxLevel);
            g.drawScaledRegion(GameState2.bgImages[numTable[4]], numTable[4], numTable[4],
                GameState2.bgWidth, GameState2.bgHeight, numTable[0],
                x + w + numTable[3], y + h + numTable[0], LookupTables.baseValue);
            g.drawScaledImage(GameState2.bgImages[numTable[1]],
                x + w / numTable[5], y - numTable[3], LookupTables.tableLength);
        }
    }

    /**
     * The fill step of drawFrame on its own, with no outlines or corner images.
     */
    public static void fillBackground(int x, int y, int w, int h, ScaledGraphics g) {
        if (opaqueFlag != opaqueFlag) return;
        g.setColor(colorBase);
        g.fillScaledRect(x, y, w, h);
    }

    public static void drawCommandBar(ScaledGraphics g, MenuItem left, MenuItem center, MenuItem right) {
        if (opaqueFlag != opaqueFlag) return;

        // The wide-screen flag picks both the font and the vertical offset that every label's y
        // position below adds.
        BitmapFont font = GameState2.wideScreen ? BitmapFont.wideFont : BitmapFont.defaultFont;
        int offset = GameState2.wideScreen ? numTable[0] : numTable[1];

        // Narrow screens draw plain labels anchored left, center and right, with no buttons and no
        // check on label width; all three share one baseline derived from ActionBar.layoutY.
        if (!GameState2.wideScreen) {
            if (left != null) {
                font.drawText(g, left.label, numTable[2],
                    GameState2.screenHeight - ActionBar.layoutY + numTable[3] + offset, numTable[4]);
            }
            if (center != null) {
                font.drawText(g, center.label, GameState2.centerX,
                    GameState2.screenHeight - ActionBar.layoutY + numTable[3] + offset, numTable[5]);
            }
            if (right != null) {
                // A right item that has an icon shows the icon at a fixed spot from the
                // bottom-right corner instead of its label.
                if (right.icon != null) {
                    g.drawScaledImage(right.icon,
                        GameState2.screenWidth - numTable[2],
                        GameState2.screenHeight - numTable[6], numTable[7]);
                } else {
                    font.drawText(g, right.label, GameState2.screenWidth - numTable[2],
                        GameState2.screenHeight - ActionBar.layoutY + numTable[3] + offset, numTable[1]);
                }
            }
        } else {
            // On wide screens an item is skipped when its label measures zero width. An item with
            // positive x and y draws itself. Otherwise a button image is drawn, using the selected
            // variant when ActionBar.selectedSlot equals this slot, and the label is centered on
            // it.
            if (left != null && font.measureWidth(left.label) > 0) {
                if (left.x > 0 && left.y > 0) {
                    left.draw(g);
                } else {
                    // Slot numbers are 0 for left, numTable[1] for center and numTable[5] for
                    // right, compared against ActionBar.selectedSlot.
                    if (ActionBar.selectedSlot == 0) {
                        g.drawScaledImage(World.selectedButtonImage, numTable[1],
                            GameState2.screenHeight - ActionBar.layoutY + numTable[1], numTable[4]);
                    } else {
                        g.drawScaledImage(World.buttonImage, numTable[1],
                            GameState2.screenHeight - ActionBar.layoutY + numTable[1], numTable[4]);
                    }
                    font.drawText(g, left.label, numTable[8],
                        GameState2.screenHeight - ActionBar.layoutY + numTable[3] + offset, numTable[5]);
                }
            }

            if (center != null && font.measureWidth(center.label) > 0) {
                if (center.x > 0 && center.y > 0) {
                    center.draw(g);
                } else {
                    if (ActionBar.selectedSlot == numTable[1]) {
                        g.drawScaledImage(World.selectedButtonImage, GameState2.centerX - numTable[8],
                            GameState2.screenHeight - ActionBar.layoutY + numTable[1], numTable[4]);
                    } else {
                        g.drawScaledImage(World.buttonImage, GameState2.centerX - numTable[8],
                            GameState2.screenHeight - ActionBar.layoutY + numTable[1], numTable[4]);
                    }
                    font.drawText(g, center.label, GameState2.centerX,
                        GameState2.screenHeight - ActionBar.layoutY + numTable[3] + offset, numTable[5]);
                }
            }

            if (right != null && font.measureWidth(right.label) > 0) {
                if (right.x > 0 && right.y > 0) {
                    right.draw(g);
                    // The right item is handled last, so returning here skips nothing further.
                    return;
                }
                if (ActionBar.selectedSlot == numTable[5]) {
                    g.drawScaledImage(World.selectedButtonImage, GameState2.screenWidth - numTable[9],
                        GameState2.screenHeight - ActionBar.layoutY + numTable[1], numTable[4]);
                } else {
                    g.drawScaledImage(World.buttonImage, GameState2.screenWidth - numTable[9],
                        GameState2.screenHeight - ActionBar.layoutY + numTable[1], numTable[4]);
                }
                font.drawText(g, right.label, GameState2.screenWidth - numTable[8],
                    GameState2.screenHeight - ActionBar.layoutY + numTable[3] + offset, numTable[5]);
            }
        }
    }

    // Other names of drawCommandBar (SaveSlotScreen, SpriteLinks).
    public static void drawCommands(ScaledGraphics g, MenuItem left, MenuItem center, MenuItem right) {
        drawCommandBar(g, left, center, right);
    }

    public static void drawLinks(ScaledGraphics g, MenuItem left, MenuItem center, MenuItem right) {
        drawCommandBar(g, left, center, right);
    }

    // The background of the command bar, as ActionBar draws it under its commands.
    public static void drawFrame(ScaledGraphics g) {
        // Forwards to drawScrollHint, so nothing is drawn when GameState2.wideScreen is set.
        drawScrollHint(g);
    }

    // Another name of drawFocusFrame: the border alone, around a box its caller has filled (SaveSlotScreen).
    public static void drawBorder(int x, int y, int w, int h, ScaledGraphics g) {
        drawFocusFrame(x, y, w, h, g);
    }

    public static void fillHighlight(int x, int y, int w, int h, ScaledGraphics g) {
        if (opaqueFlag != opaqueFlag) return;
        // Same as fillBackground but in colorAlt.
        g.setColor(colorAlt);
        g.fillScaledRect(x, y, w, h);
    }

    // Decodes a byte blob; the last two bytes hold a checksum, "" is returned on mismatch.
    private static String decodeString(byte[] data) {
        if (opaqueFlag != opaqueFlag) return "";
        // The two trailing checksum bytes are left out of the decoded length, so the blob needs at
        // least two bytes.
        int len = data.length - 2;
        byte[] decoded = new byte[len];
        byte[] keyStream = {};

        // Each byte is restored by XOR with a position sequence (i * 13 mod 256) and one key byte,
        // then by subtracting a second key byte; the mask wraps the result into 0..255.
        for (int i = 0; i < len; i++) {
            int b = data[i] & 0xFF;
            int ki = keyStream[(i * 7 + 3) & 0x0F] & 0xFF;
            int seq = (i * 13) & 0xFF;
            int restored = (b ^ seq ^ ki) - (keyStream[i & 0x0F] & 0xFF);
            decoded[i] = (byte)(restored & 0xFF);
        }

        // A rolling 16-bit hash. For decoded bytes 1 and 2, cs goes from 0 * 31 + 1 = 1 to 1 * 31
        // + 2 = 33, so the blob's last two bytes must be 0x00 and 0x21.
        int cs = 0;
        for (int i = 0; i < len; i++) {
            cs = (cs * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
        }

        // The stored checksum is read high byte first.
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (cs != expected) return "";

        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static void drawSlider(ScaledGraphics g, boolean focused, int x, int y, int w, int rightAlign, int textY, String label) {
        if (opaqueFlag != opaqueFlag) return;

        g.setColor(numTable[4]);
        // Focus only changes which rows of sliderSheet are used; the layout is the same. A piece
        // is drawn at x, one at x + w - numTable[12], another at x + w - numTable[16], and tiles
        // in between.
        if (focused) {
            g.drawScaledRegion(World.sliderSheet, numTable[4], numTable[11], numTable[12], numTable[13], numTable[4], x, y, numTable[4]);
            g.drawScaledRegion(World.sliderSheet, numTable[4], numTable[14], numTable[12], numTable[13], numTable[4], x + w - numTable[12], y, numTable[4]);
            g.drawScaledRegion(World.sliderSheet, numTable[4], numTable[15], numTable[12], numTable[13], numTable[4], x + w - numTable[16], y, numTable[4]);
            // Tiles are numTable[12] wide and start at x + numTable[12], and the count is
            // truncated. Say the tile width were 8 and numTable[16] were 16: w = 100 would give 84
            // / 8 = 10 tiles, and leftover width shorter than a tile is left to the end pieces.
            for (int i = numTable[4]; i < (w - numTable[16]) / numTable[12]; i++) {
                g.drawScaledRegion(World.sliderSheet, numTable[4], numTable[15], numTable[12], numTable[13], numTable[4], x + numTable[12] + i * numTable[12], y, numTable[4]);
            }
        } else {
            g.drawScaledRegion(World.sliderSheet, numTable[4], numTable[4], numTable[12], numTable[13], numTable[4], x, y, numTable[4]);
            g.drawScaledRegion(World.sliderSheet, numTable[4], numTable[17], numTable[12], numTable[13], numTable[4], x + w - numTable[12], y, numTable[4]);
            g.drawScaledRegion(World.sliderSheet, numTable[4], numTable[13], numTable[12], numTable[13], numTable[4], x + w - numTable[16], y, numTable[4]);
            for (int i = numTable[4]; i < (w - numTable[16]) / numTable[12]; i++) {
                g.drawScaledRegion(World.sliderSheet, numTable[4], numTable[13], numTable[12], numTable[13], numTable[4], x + numTable[12] + i * numTable[12], y, numTable[4]);
            }
        }

        // The label is placed at the caller's rightAlign and textY, independent of the track's x
        // and y.
        BitmapFont.defaultFont.drawText(g, label, rightAlign, textY, numTable[4]);
    }

    public static void drawScrollHint(ScaledGraphics g) {
        if (opaqueFlag != opaqueFlag) return;

        // Only narrow screens get this strip; on wide screens the method draws nothing.
        if (!GameState2.wideScreen) {
            g.setColor(numTable[4]);
            // The fill starts barHeight above the bottom and is numTable[1] taller than barHeight.
            // The accent band starts at screenHeight - (barHeight - numTable[1]), which equals
            // screenHeight - barHeight + numTable[1], so it sits just inside the top of the strip.
            g.fillScaledRect(numTable[4], GameState2.screenHeight - barHeight, GameState2.screenWidth, barHeight + numTable[1]);
            g.setColor(numTable[10]);
            g.fillScaledRect(numTable[4], GameState2.screenHeight - (barHeight - numTable[1]), GameState2.screenWidth, numTable[1]);
        }
    }

    public static void drawSliderWithBar(ScaledGraphics g, boolean focused, int x, int y, int w, int h, int rightAlign, int textY, String label) {
        if (opaqueFlag != opaqueFlag) return;

        g.setColor(numTable[4]);
        if (focused) {
            g.drawScaledRegion(World.sliderSheet, numTable[4], numTable[11], numTable[12], numTable[13], numTable[4], x, y, numTable[4]);
            g.drawScaledRegion(World.sliderSheet, numTable[4], numTable[14], numTable[12], numTable[13], numTable[4], x + w - numTable[12], y, numTable[4]);
            g.drawScaledRegion(World.sliderSheet, numTable[4], numTable[15], numTable[12], numTable[13], numTable[4], x + w - numTable[16], y, numTable[4]);
            for (int i = numTable[4]; i < (w - numTable[16]) / numTable[12]; i++) {
                g.drawScaledRegion(World.sliderSheet, numTable[4], numTable[15], numTable[12], numTable[13], numTable[4], x + numTable[12] + i * numTable[12], y, numTable[4]);
            }
        } else {
            g.drawScaledRegion(World.sliderSheet, numTable[4], numTable[4], numTable[12], numTable[13], numTable[4], x, y, numTable[4]);
            g.drawScaledRegion(World.sliderSheet, numTable[4], numTable[17], numTable[12], numTable[13], numTable[4], x + w - numTable[12], y, numTable[4]);
            g.drawScaledRegion(World.sliderSheet, numTable[4], numTable[13], numTable[12], numTable[13], numTable[4], x + w - numTable[16], y, numTable[4]);
            for (int i = numTable[4]; i < (w - numTable[16]) / numTable[12]; i++) {
                g.drawScaledRegion(World.sliderSheet, numTable[4], numTable[13], numTable[12], numTable[13], numTable[4], x + numTable[12] + i * numTable[12], y, numTable[4]);
            }
        }

        // Differs from drawSlider only here: the clip is cut to the inside of the box, numTable[0]
        // in from the left and numTable[1] down from the top, so a long label is trimmed. Nothing
        // here restores the clip, so later drawing through g meets the clip set by this call.
        g.setScaledClip(x + numTable[0], y + numTable[1], w - numTable[3], h - numTable[3]);
        BitmapFont.defaultFont.drawText(g, label, rightAlign, textY, numTable[4]);
    }

    public static void drawFocusFrame(int x, int y, int w, int h, ScaledGraphics g) {
        if (opaqueFlag != opaqueFlag) return;

        // Repeats drawFrame's outlines and corner images without the fill, so the inside of the
        // box keeps whatever the caller painted there.
        g.setColor(numTable[4]);
        g.drawScaledRect(x - numTable[5], y - numTable[5], w + numTable[0], h + numTable[0]);

        g.setColor(numTable[20]);
        g.drawScaledRect(x - numTable[1], y - numTable[1], w + numTable[1], h + numTable[1]);

        g.setColor(numTable[21]);
        g.drawScaledRect(x, y, w - numTable[1], h - numTable[1]);

        if (GameState2.wideScreen) {
            g.drawScaledImage(GameState2.bgImages[numTable[4]],
                x - numTable[3], y - numTable[0], numTable[18]);
            g.drawScaledRegion(GameState2.bgImages[numTable[4]], numTable[4], numTable[4],
                GameState2.bgWidth, GameState2.bgHeight, numTable[5],
                x + w + numTable[3], y - numTable[0], LookupTables.columnCount);
            g.drawScaledRegion(GameState2.bgImages[numTable[4]], numTable[4], numTable[4],
                GameState2.bgWidth, GameState2.bgHeight, numTable[1],
                x - numTable[3], y + h + numTable[0], LookupTables.maxLevel);
            g.drawScaledRegion(GameState2.bgImages[numTable[4]], numTable[4], numTable[4],
                GameState2.bgWidth, GameState2.bgHeight, numTable[0],
                x + w + numTable[3], y + h + numTable[0], LookupTables.baseValue);
            g.drawScaledImage(GameState2.bgImages[numTable[1]],
                x + w / numTable[5], y - numTable[3], LookupTables.tableLength);
        }
    }
}
