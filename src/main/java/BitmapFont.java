/*
 * Loads bitmap fonts, each a sheet image plus a table of glyph rectangles read from a resource,
 * and uses them to measure, word-wrap and draw text by finding each character's row through its
 * position in a character-map string. The static initializer runs in a fixed order: the strings
 * are filled first, numConsts is then parsed from one of them, and only then are the fonts built,
 * because the constructor and every method index glyph rows and cells through numConsts. Many
 * role-name fields point at the same instance, so one object serves several screens. wrapLines and
 * wrapToWidth rely on measureWidth, and drawing needs sheetImage loaded.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class BitmapFont {
   /**
    * Small int table filled by initNumConsts; used throughout for loop starts, glyph-row cell
    * positions, alignment modes and the characters that split lines, so it must be filled before
    * any font is built.
    */
   private static int[] numConsts;

   /**
    * Filled by initEncodedStrings and passed to the constructors as character maps, image paths
    * and glyph-table paths; encodedString19 only feeds initNumConsts.
    */
   private static String encodedString01;
   private static String encodedString15;
   private static String encodedString16;
   private static String encodedString03;
   private static String encodedString21;
   private static String encodedString12;
   private static String encodedString25;
   private static String encodedString17;
   private static String encodedString11;
   private static String encodedString24;
   private static String encodedString20;
   private static String encodedString22;
   private static String encodedString08;
   private static String encodedString06;
   private static String encodedString04;
   private static String encodedString02;
   private static String encodedString05;
   private static String encodedString10;
   private static String encodedString07;
   private static String encodedString27;
   private static String encodedString26;
   private static String encodedString09;
   private static String encodedString23;
   private static String encodedString14;
   private static String encodedString13;
   private static String encodedString18;
   private static String encodedString19;

   /**
    * Added after every glyph's width, including the last one, when measuring and advancing the
    * pen.
    */
   private int charSpacing;
   /**
    * Overwritten for each row read, so it ends as the cell at numConsts[4] of the last glyph row,
    * or zero if no row was read.
    */
   private int lineHeight;
   private String resourcePath;
   /**
    * Position of a character in this string is its row in glyphRects.
    */
   private String charMap;
   /**
    * One row per glyph; the four cells are passed, in stored order, to drawRegion as the region
    * read from sheetImage, and the cell at numConsts[3] is the glyph's advance width.
    */
   private int[][] glyphRects;
   /**
    * Null after releaseImage until loadImage runs again; every draw call reads it.
    */
   private Image sheetImage;
   private static String basePath;
   private static int guardValue;

   public static BitmapFont fontVariantH;
   public static BitmapFont fontVariantG;
   public static BitmapFont fontVariantT;
   public static BitmapFont fontVariantF;
   public static BitmapFont fontVariantK;
   public static BitmapFont fontVariantQ;
   public static BitmapFont fontVariantR;
   public static BitmapFont fontVariantS;
   public static BitmapFont fontVariantU;
   public static BitmapFont fontVariantD;
   public static BitmapFont fontVariantI;
   public static BitmapFont fontVariantV;
   public static BitmapFont fontVariantM;
   public static BitmapFont fontVariantC;
   public static BitmapFont fontVariantO;
   public static BitmapFont fontVariantN;
   public static BitmapFont fontVariantL;
   public static BitmapFont fontVariantE;
   public static BitmapFont fontVariantJ;
   public static BitmapFont fontVariantP;

   // The fonts above under the role names the screens use. A shadowed pair (drawAligned) shares one glyph table.
   public static BitmapFont defaultFont;
   public static BitmapFont systemFont;
   public static BitmapFont wideFont;
   public static BitmapFont menuFont;
   public static BitmapFont captionFont;
   public static BitmapFont titleFont;
   public static BitmapFont largeFont;
   public static BitmapFont normalFont;
   public static BitmapFont nameFont;
   public static BitmapFont highlightFont;
   public static BitmapFont dimFont;
   public static BitmapFont textStyle;
   public static BitmapFont tipFont;
   public static BitmapFont boldFont;
   public static BitmapFont alertFont;
   public static BitmapFont chatFont;
   public static BitmapFont hudFont;
   public static BitmapFont smallFont;
   public static BitmapFont itemFont;
   public static BitmapFont mainFont;
   public static BitmapFont standard;
   public static BitmapFont textFont;
   public static BitmapFont wrapFont;
   public static BitmapFont dialogFont;
   public static BitmapFont numberFont;
   public static BitmapFont digitFont;
   public static BitmapFont damageFont;
   public static BitmapFont iconFont;

   static {
      initEncodedStrings();
      initNumConsts();

      basePath = encodedString15;

      fontVariantC = new BitmapFont(basePath, encodedString16, encodedString03, numConsts[0], (byte)numConsts[0]);
      fontVariantD = new BitmapFont(basePath, encodedString21, encodedString03, numConsts[0], (byte)numConsts[0]);
      fontVariantE = new BitmapFont(basePath, encodedString12, encodedString03, numConsts[0], (byte)numConsts[0]);
      fontVariantF = new BitmapFont(basePath, encodedString25, encodedString03, numConsts[0], (byte)numConsts[0]);
      fontVariantG = new BitmapFont(basePath, encodedString17, encodedString03, numConsts[0], (byte)numConsts[0]);
      fontVariantH = new BitmapFont(basePath, encodedString11, encodedString03, numConsts[0], (byte)numConsts[0]);

      fontVariantI = new BitmapFont(basePath, encodedString24, encodedString20, numConsts[0], (byte)numConsts[0]);
      fontVariantJ = new BitmapFont(basePath, encodedString22, encodedString20, numConsts[0], (byte)numConsts[0]);
      fontVariantK = new BitmapFont(basePath, encodedString08, encodedString20, numConsts[0], (byte)numConsts[0]);
      fontVariantL = new BitmapFont(basePath, encodedString06, encodedString20, numConsts[0], (byte)numConsts[0]);
      fontVariantM = new BitmapFont(basePath, encodedString01, encodedString20, numConsts[0], (byte)numConsts[0]);
      fontVariantN = new BitmapFont(basePath, encodedString04, encodedString20, numConsts[0], (byte)numConsts[0]);
      fontVariantO = new BitmapFont(basePath, encodedString02, encodedString20, numConsts[0], (byte)numConsts[0]);
      fontVariantP = new BitmapFont(basePath, encodedString05, encodedString20, numConsts[0], (byte)numConsts[0]);

      fontVariantQ = new BitmapFont(basePath, encodedString10, encodedString07, numConsts[5], (byte)numConsts[0]);

      fontVariantR = new BitmapFont(encodedString27, encodedString26, encodedString09, numConsts[0], (byte)numConsts[0]);
      fontVariantS = new BitmapFont(encodedString27, encodedString23, encodedString09, numConsts[0], (byte)numConsts[0]);
      fontVariantT = new BitmapFont(encodedString27, encodedString14, encodedString09, numConsts[0], (byte)numConsts[0]);
      fontVariantU = new BitmapFont(encodedString27, encodedString13, encodedString09, numConsts[0], (byte)numConsts[0]);
      fontVariantV = new BitmapFont(encodedString27, encodedString18, encodedString09, numConsts[0], (byte)numConsts[0]);

      defaultFont = systemFont = fontVariantC;
      wideFont = fontVariantE;
      menuFont = fontVariantF;
      captionFont = titleFont = fontVariantG;
      largeFont = fontVariantH;
      normalFont = nameFont = fontVariantL;
      highlightFont = fontVariantN;
      dimFont = textStyle = fontVariantM;
      tipFont = fontVariantJ;
      boldFont = fontVariantP;
      alertFont = fontVariantO;
      chatFont = hudFont = fontVariantK;
      smallFont = itemFont = fontVariantI;
      mainFont = standard = textFont = wrapFont = dialogFont = fontVariantQ;
      numberFont = fontVariantR;
      digitFont = fontVariantS;
      damageFont = fontVariantT;
      iconFont = fontVariantU;
   }

   /**
    * The first argument becomes the character map, the second the sheet image path and the third
    * the glyph table path; loadImage runs before the table is read, so a built font can draw at
    * once. The table starts with a 16-bit row count followed by four 16-bit values per row.
    */
   private BitmapFont(String charMap, String imagePath, String ratPath, int spacing, byte debugFlag) {
      try {
         this.charMap = charMap;
         this.charSpacing = spacing;
         this.resourcePath = imagePath;
         DataInputStream dataInputStream = null;
         this.loadImage();
         try {
            dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(ratPath));
            this.glyphRects = new int[dataInputStream.readShort()][];

            // For example, a count of 2 followed by eight shorts gives two rows, and lineHeight
            // takes the last short.
            for(int i = numConsts[0]; i < this.glyphRects.length; i++) {
               this.glyphRects[i] = new int[numConsts[1]];
               this.glyphRects[i][numConsts[0]] = dataInputStream.readShort();
               this.glyphRects[i][numConsts[2]] = dataInputStream.readShort();
               this.glyphRects[i][numConsts[3]] = dataInputStream.readShort();
               this.glyphRects[i][numConsts[4]] = dataInputStream.readShort();
               this.lineHeight = this.glyphRects[i][numConsts[4]];
            }
            return;
         } catch (Exception readError) {
            try {
               dataInputStream.close();
               return;
            } catch (IOException closeError) {
               closeError.printStackTrace();
               return;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         return;
      }
   }

   /**
    * Returns the value captured while loading the glyph table, not a maximum over all glyphs.
    */
   public final int getLineHeight() {
      if(guardValue != guardValue) {
         int i = guardValue;
      }

      return this.lineHeight;
   }

   /**
    * Copies the lines from wrapToWidth into an array in the same order, one string per line.
    */
   public final String[] wrapLines(String text, int maxWidth) {
      if(guardValue != guardValue) {
         guardValue = guardValue;
      }

      SyncVector lineVector = this.wrapToWidth(text, maxWidth);
      String[] result = new String[lineVector.size()];

      for(int i = numConsts[0]; i < lineVector.size(); i++) {
         result[i] = lineVector.elementAt(i).toString();
      }

      return result;
   }

   /**
    * Must run before initNumConsts and before any constructor, since both read the strings it
    * assigns.
    */
   private static void initEncodedStrings() {
      if(guardValue != guardValue) {
         guardValue = guardValue;
      }

      final byte[] encoded15 = {
         -124,33,32,68,127,-8,-96,39,53,-76,
         -21,79,19,-93,47,-2,-107,-30,-19,106,
         70,-98,-54,12,79,-37,71,-127,-4,106,
         6,-88,-30,-117,-71,94,-123,82,-12,52,
         -61,67,-46,-79,38,-38,-75,-38,-73,-49,
         0,99,124,-35,-35,38,83,-70,9,97,
         22,-108,-37,-99,113,-48,-23,121,-114,75,
         20,91,109,-115,20,-127,47,19,-27,-124,
         46,-76,-32,-36,-125,-70,70,69,-106,-19,
         -81,39,-89,74,-62,84,-34,94,48,-20,
         -23,77,77,-6,-95,26,-45,-34,109,92,
         -115,-60,119,14,-94,5,39,57,100,-52,
         53,-106,9,56,7,-86,111,-22,-80,16,
         42,-99,78,-27,84,28,-55,122,37,12,
         83,111,121,-38,105,-26,-47,-91,71,79,
         -26,86,51,-101,-41,103,-24,44,29,68,
         -25,-98,-94,-107,-105,-71,-12,-68,-75,-83,
         117,-7,-86,92,43,66,-15,96,-70,25,
         -67,3,122,-30,-119,29,-61,-49,-71,-35,
         -21,-59,-71,37,-92,19,52,11,108,-78,
         -7,71,-97,9,-81,-110,119,25,-92,0,
         26,-83,93,-29,-114,66,41,73,-93,-81,
         45,-20,93,-28,26,-103,8,115,105,-51,
         -50,68,67,-117,9,113,-31,-12,-21,-126,
         11,-49,54,37,-97,-67,6,-127,19,-6,
         76,7,-103,12,-4,-73,40,-9,-48,-52,
         -6,45,45,-81,-29,42,108,17,-122,41,
         75,109,-22,102,-127,37,-60,56,-124,-21,
         -12,125,-124,24,-97,-125,-116,20,-98,13,
         -111,-77,-82,-24,-37,-74,-31,-123,-3,72,
         -49,-77,76,-28,78,-51,64,124,98,-69,
         -115,98,8,-66,67,79,92,-52,61,85,
         -121,-2,51,-75,-73,70,113,-56,-54,101,
         29,-83,-55,65,11,-94,124,-91,-89,-27,
         -121,-110,-83,60,30,41,-48,-77,-71,26,
         37,-123,39,94,-99,-13,49,77,78,45,
         -95,48,-45,-33,92,92,-115,-11,119,14,
         83,5,39,38,100,-52,42,118,-62,-95,
         81,-61,-101,-46,-128,16,42,-88,45,-13,
         -117,114,57,-126,66,33,126,74,70,72,
         121,-113,-62,125,29,-93,-63,102,122,-3,
         5,-124,-6,126,-5,-78,44,-80,-118,92,
         -51,83,63,-46,89,-34,19,31,-68,-105,
         -94,-20,-39,44,-64,-5,-20,93,94,-73,
         -45,59,-102,-31,-111,25,-36,-66,24,1
      };

      encodedString15 = decodeString(encoded15);
      encodedString16 = decodeString(new byte[]{});
      encodedString03 = decodeString(new byte[]{});
      encodedString21 = decodeString(new byte[]{});
      encodedString12 = decodeString(new byte[]{});
      encodedString25 = decodeString(new byte[]{});
      encodedString17 = decodeString(new byte[]{});
      encodedString11 = decodeString(new byte[]{});
      encodedString24 = decodeString(new byte[]{});
      encodedString20 = decodeString(new byte[]{});
      encodedString22 = decodeString(new byte[]{});
      encodedString08 = decodeString(new byte[]{});
      encodedString06 = decodeString(new byte[]{});
      encodedString01 = decodeString(new byte[]{});
      encodedString04 = decodeString(new byte[]{});
      encodedString02 = decodeString(new byte[]{});
      encodedString05 = decodeString(new byte[]{});
      encodedString10 = decodeString(new byte[]{});
      encodedString07 = decodeString(new byte[]{});
      encodedString27 = decodeString(new byte[]{});
      encodedString26 = decodeString(new byte[]{});
      encodedString09 = decodeString(new byte[]{});
      encodedString23 = decodeString(new byte[]{});
      encodedString14 = decodeString(new byte[]{});
      encodedString13 = decodeString(new byte[]{});
      encodedString18 = decodeString(new byte[]{});
      encodedString19 = decodeString(new byte[]{});
   }

   // The last two bytes hold a 16-bit checksum of the decoded text.
   private static String decodeString(byte[] encoded) {
      if(guardValue != guardValue) {
         guardValue = guardValue;
      }

      final int length = encoded.length - 2;
      final byte[] decoded = new byte[length];
      final byte[] key = {};

      for(int i = 0; i < length; i++) {
         int a = (encoded[i] & 255) ^ (i * 13 & 255);
         int b = key[i * 7 + 3 & 15] & 255;
         int c = key[i & 15] & 255;
         decoded[i] = (byte)((a ^ b) - c);
      }

      int checksum = 0;
      int checksumB = 0;

      for(int i = 0; i < length; i++) {
         // Rolling hash kept to 16 bits: for decoded bytes 1 and 2 it goes 0 * 31 + 1 = 1, then 1
         // * 31 + 2 = 33, so the trailer must read 0x00, 0x21.
         checksum = (checksum * 31 + (decoded[i] & 255)) & '\uffff';
      }

      // The trailer is read big-endian: first byte high, second byte low.
      checksumB = (encoded[length] & 255) << 8 | encoded[length + 1] & 255;
      if(checksum != checksumB) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   // Draws each glyph twice in the given font's image, offset by one pixel right and down, then in this font's image on top.
   public final void drawAligned(ScaledGraphics g, String text, int x, int y, int width, BitmapFont font) {
      if(guardValue != guardValue) {
         guardValue = guardValue;
      }

      // Width 0 starts at x; width equal to numConsts[2] ends the text at x; any other value
      // subtracts the measured width shifted right by numConsts[2]. With a measured width of 40
      // and x = 100, the first mode starts at 100 and the second at 60.
      int textLength = text.length();
      int drawX;
      if(width == 0) {
         drawX = x;
      } else if(width == numConsts[2]) {
         drawX = x - this.measureWidth(text);
      } else {
         drawX = x - (this.measureWidth(text) >> numConsts[2]);
      }

      for(int i = numConsts[0]; i < textLength; ++i) {
         int charIndex = this.charMap.indexOf(text.charAt(i));
         // indexOf gives -1 for a character absent from the map; a result equal to numConsts[5] is
         // redirected to the row at numConsts[0].
         if(charIndex == numConsts[5]) {
            charIndex = numConsts[0];
         }

         if(charIndex >= 0) {
            g.drawRegion(font.sheetImage, this.glyphRects[charIndex][numConsts[0]], this.glyphRects[charIndex][numConsts[2]], this.glyphRects[charIndex][numConsts[3]], this.glyphRects[charIndex][numConsts[4]], numConsts[0], drawX + numConsts[2], y, numConsts[6]);
            g.drawRegion(font.sheetImage, this.glyphRects[charIndex][numConsts[0]], this.glyphRects[charIndex][numConsts[2]], this.glyphRects[charIndex][numConsts[3]], this.glyphRects[charIndex][numConsts[4]], numConsts[0], drawX, y + numConsts[2], numConsts[6]);
            g.drawRegion(this.sheetImage, this.glyphRects[charIndex][numConsts[0]], this.glyphRects[charIndex][numConsts[2]], this.glyphRects[charIndex][numConsts[3]], this.glyphRects[charIndex][numConsts[4]], numConsts[0], drawX, y, numConsts[6]);
         }

         // The advance reads glyphRects[charIndex] for every character, so each character must
         // resolve to an existing row by this point.
         drawX += this.glyphRects[charIndex][numConsts[3]] + this.charSpacing;
      }

   }

   /**
    * Drops the reference to the sheet so it can be collected; drawing with this font or using it
    * as another font's image needs loadImage first.
    */
   public final void releaseImage() {
      if(guardValue != guardValue) {
         guardValue = guardValue;
      }

      this.sheetImage = null;
   }

   /**
    * Reloads the sheet from the path stored at construction, so it can follow releaseImage any
    * number of times.
    */
   public final void loadImage() {
      if(guardValue != guardValue) {
         guardValue = guardValue;
      }

      this.sheetImage = GameState2.loadImage(this.resourcePath);
   }

   /**
    * Splits text into lines whose measured width stays within maxWidth where possible, breaking on
    * the character numConsts[7] and, when a line overflows, at the last numConsts[8] character.
    */
   public final SyncVector wrapToWidth(String text, int maxWidth) {
      if(guardValue != guardValue) {
         guardValue = guardValue;
      }

      SyncVector lines = new SyncVector();
      String currentLine = "";

      for(int i = numConsts[0]; i < text.length(); i++) {
         // A line-break character adds the current line even when it is empty, so two in a row
         // produce an empty line.
         if(text.charAt(i) == numConsts[7]) {
            lines.addElement(currentLine);
            currentLine = "";
         } else {
            currentLine = currentLine + text.charAt(i);
            // Measuring the whole line again after every appended character costs time
            // proportional to the square of the line length.
            if(this.measureWidth(currentLine) > maxWidth) {
               int lastSpace;
               // Scans back from the last character to find the break character; lastSpace ends at
               // -1 if there is none.
               for(lastSpace = currentLine.length() - numConsts[2]; lastSpace >= 0 && currentLine.charAt(lastSpace) != numConsts[8]; --lastSpace) {
                  ;
               }

               if(lastSpace < 0) {
                  lastSpace = currentLine.length() - numConsts[2];
                  // no space to break at: the character that overflowed starts the next line
                  if(lastSpace > 0) {
                     --i;
                  }
               }

               // The break character itself is left out of the stored line.
               lines.addElement(currentLine.substring(numConsts[0], lastSpace));
               // Moves i back by the number of characters from lastSpace to the line's end and
               // forward by numConsts[2], so those characters are read again into the next line
               // after the loop's own increment.
               i = i - (currentLine.length() - lastSpace) + numConsts[2];
               currentLine = "";
            }

            // Adds the unfinished line only at the last input index and only if it holds more than
            // whitespace, so trailing blanks give no extra line.
            if(i == text.length() - numConsts[2] && !currentLine.trim().equals("")) {
               lines.addElement(currentLine);
            }
         }
      }

      return lines;
   }

   /**
    * Sums advance width plus charSpacing for each character; glyphs of width 5 and 6 with spacing
    * 1 give 5 + 1 + 6 + 1 = 13, trailing spacing included.
    */
   public final int measureWidth(String text) {
      if(guardValue != guardValue) {
         guardValue = guardValue;
      }

      int totalWidth = numConsts[0];

      for(int i = numConsts[0]; i < text.length(); i++) {
         int charIndex = this.charMap.indexOf(text.charAt(i));
         if(charIndex == numConsts[5]) {
            charIndex = numConsts[0];
         }

         totalWidth += this.glyphRects[charIndex][numConsts[3]] + this.charSpacing;
      }

      return totalWidth;
   }

   /**
    * Same alignment and lookup as drawAligned, drawing each glyph once from this font's own sheet.
    */
   public final void drawText(ScaledGraphics g, String text, int x, int y, int width) {
      if(guardValue != guardValue) {
         guardValue = guardValue;
      }

      int textLength = text.length();
      int drawX;
      if(width == 0) {
         drawX = x;
      } else if(width == numConsts[2]) {
         drawX = x - this.measureWidth(text);
      } else {
         drawX = x - (this.measureWidth(text) >> numConsts[2]);
      }

      for(int i = numConsts[0]; i < textLength; ++i) {
         int charIndex = this.charMap.indexOf(text.charAt(i));
         if(charIndex == numConsts[5]) {
            charIndex = numConsts[0];
         }

         if(charIndex >= 0) {
            g.drawRegion(this.sheetImage, this.glyphRects[charIndex][numConsts[0]], this.glyphRects[charIndex][numConsts[2]], this.glyphRects[charIndex][numConsts[3]], this.glyphRects[charIndex][numConsts[4]], numConsts[0], drawX, y, numConsts[6]);
         }

         drawX += this.glyphRects[charIndex][numConsts[3]] + this.charSpacing;
      }

   }

   // Every four characters of the source string form one int.
   private static void initNumConsts() {
      if(guardValue != guardValue) {
         guardValue = guardValue;
      }

      String raw = encodedString19;
      int size = raw.length() / 4;
      numConsts = new int[size];
      for(int i = 0; i < size; i++) {
         numConsts[i] = (raw.charAt(i * 4) << 24)
                       | (raw.charAt(i * 4 + 1) << 16)
                       | (raw.charAt(i * 4 + 2) << 8)
                       | raw.charAt(i * 4 + 3);
      }

   }

   // The same calls under the names other screens use.
   public final void drawString(ScaledGraphics g, String text, int x, int y, int width) {
      this.drawText(g, text, x, y, width);
   }

   /**
    * Draws with the offset copies taken from font's sheet, as drawAligned does.
    */
   public final void drawString(ScaledGraphics g, String text, int x, int y, int width, BitmapFont font) {
      this.drawAligned(g, text, x, y, width, font);
   }

   /**
    * Same call as the six-argument drawString, kept under a separate name.
    */
   public final void drawStyledString(ScaledGraphics g, String text, int x, int y, int width, BitmapFont font) {
      this.drawAligned(g, text, x, y, width, font);
   }

   /**
    * Returns lines as an array rather than the SyncVector from wrapToWidth.
    */
   public final String[] wrapText(String text, int maxWidth) {
      return this.wrapLines(text, maxWidth);
   }

   /**
    * Same as loadImage; pair it with unload to free and restore the sheet.
    */
   public final void load() {
      this.loadImage();
   }

   /**
    * Same as releaseImage; every role name sharing this instance loses its image too.
    */
   public final void unload() {
      this.releaseImage();
   }
}
