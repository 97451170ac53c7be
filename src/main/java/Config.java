/*
 * Keeps a set of randomly placed particles over the visible world, moving them each tick and
 * drawing them in screen space. The constructor scatters Points on a grid around the camera and
 * stores their positions in fixed point, scaled by intTable[1]. update advances each Point and
 * hands it to resetPosition once it leaves view, and draw divides back to world pixels and draws
 * each Point through a shared ImageStrip. Only types 1 and 3 move or draw; other types build their
 * Points but leave them idle. Class loading decodes three strings, unpacks intTable from one of
 * them and loads two images, so all of these exist before any instance is built.
 */
import javax.microedition.lcdui.Image;

public final class Config extends Screen {
   /**
    * Decoded text whose characters initIntTable packs four to an int; it must be set before that
    * method runs.
    */
   private static String intTableData;
   private static int opaqueFlag;
   /**
    * The particle Points; update and draw read elements from intTable[0] up to count - 1, so at
    * least count must be present.
    */
   private SyncVector sprites;
   /**
    * Mode selector, compared as 1 or 3 in update and draw and against intTable[6] when picking
    * sizeY.
    */
   private byte type;
   private int count;
   private static String projectileImageName;
   // Packed integer constants, unpacked from intTableData
   private static int[] intTable;
   /**
    * Shared by all type 1 instances; built from projectileImage by the first type 1 constructor
    * and reused after that.
    */
   private static ImageStrip projectileSprite;
   private static Image enemyImage;
   private static Image projectileImage;
   private static String enemyImageName;
   /**
    * Shared by all type 3 instances; built on first use like projectileSprite.
    */
   private static ImageStrip enemySprite;

   /**
    * The flag argument is not read. For type 1 the caller's count is replaced by intTable[1].
    */
   public Config(byte type, boolean flag, int count) {
      this.type = (byte)((Config)null).intTable[0];
      this.count = intTable[0];
      this.sprites = new SyncVector();
      // Replaces the values written just above from intTable[0].
      this.type = type;
      this.count = count;
      switch (type) {
         case 1:
            // Sets both the field and the local loop bound, so the loop below creates intTable[1]
            // Points.
            this.count = count = intTable[1];
            if (projectileSprite == null) {
               projectileSprite = new ImageStrip(projectileImage, intTable[2], intTable[1]);
            }
            break;
         case 3:
            if (enemySprite == null) {
               enemySprite = new ImageStrip(enemyImage, intTable[3], intTable[3]);
            }
      }

      // Each Point starts on a random grid cell: X is a multiple of intTable[3] across the screen
      // width plus intTable[5], starting intTable[4] left of the scroll offset, and Y is a
      // multiple of intTable[3] down the screen height. Both are then multiplied into fixed point.
      for (int i = intTable[0]; i < count; i++) {
         Point point = new Point(
            (World.scrollOffset - intTable[4] + TrigUtil.nextRandom((GameState2.screenWidth + intTable[5]) / intTable[3]) * intTable[3]) * intTable[1],
            (World.cameraY - intTable[4] + TrigUtil.nextRandom(GameState2.screenHeight / intTable[3]) * intTable[3]) * intTable[1]
         );
         if (type == intTable[6]) {
            point.sizeY = TrigUtil.nextRandom(intTable[6]);
         } else {
            point.sizeY = TrigUtil.nextRandom(intTable[7]);
         }

         // sizeX is the animation cycle length, intTable[2] plus a random value shifted left by
         // intTable[8]; baseY starts at a random phase inside that cycle.
         point.sizeX = intTable[2] + (TrigUtil.nextRandom(intTable[6]) << intTable[8]);
         point.stateIndex = TrigUtil.randomRange(intTable[9], intTable[10]);
         point.baseY = TrigUtil.nextRandom(point.sizeX);
         this.sprites.addElement(point);
      }
   }

   @Override
   public final void update() {
      if (opaqueFlag != opaqueFlag) {
         int ignored = opaqueFlag;
      }

      switch (this.type) {
         case 1:
            Config self = this;

            for (int i = intTable[0]; i < self.count; i++) {
               Point element = (Point)self.sprites.elementAt(i);
               Point p = element;
               // Type 1: adding intTable[1] moves the Point down one world pixel per tick, and
               // stateIndex gives its horizontal drift in world pixels.
               element.posY = element.posY + intTable[1];
               p.posX = p.posX + p.stateIndex * intTable[1];
               // The animation phase wraps back to intTable[0] once it reaches sizeX.
               p.baseY = p.baseY + intTable[10];
               if (p.baseY >= p.sizeX) {
                  p.baseY = intTable[0];
               }

               // A Point is recycled when it falls below a cutoff that sits (intTable[6] - sizeY)
               // * intTable[5] pixels above the screen bottom, or when it drifts more than
               // GameState2.margin past either side of the view.
               if (p.posY / intTable[1]
                          > World.cameraY + GameState2.screenHeight - (intTable[6] - p.sizeY) * intTable[5]
                  || p.posX / intTable[1] < World.scrollOffset - GameState2.margin
                  || p.posX / intTable[1] > World.scrollOffset + GameState2.screenWidth + GameState2.margin) {
                  // Only Points below world Y intTable[14] leave an ExplosionEffect at their last
                  // world position before they respawn.
                  if (p.posY / intTable[1] > intTable[14]) {
                     int worldX = p.posX / intTable[1];
                     int worldY = p.posY / intTable[1];
                     int effectX = worldX;
                     Point effectPoint = new Point(worldX, worldY);
                     effectPoint.sizeX = intTable[12];
                     TrigUtil.nextRandom(intTable[7]);
                     new ExplosionEffect(self, effectPoint, effectX, worldY);
                  }

                  self.resetPosition(p);
               }
            }

            return;
         case 3:
            Config owner = this;

            for (int i = intTable[0]; i < owner.count; i++) {
               Point element = (Point)owner.sprites.elementAt(i);
               Point p = element;
               // Type 3: both steps grow with sizeY + intTable[10], so Points with a higher sizeY
               // move faster.
               element.posY = element.posY + (element.sizeY + intTable[10]) * intTable[3];
               p.posX = p.posX + ((p.sizeY + intTable[10]) << intTable[10]);
               if (p.posY / intTable[1] > World.cameraY + GameState2.screenHeight - (intTable[6] - p.sizeY) * intTable[15]) {
                  owner.resetPosition(p);
               }

               // A layer-dependent share of the scroll offset is added only for the wrap tests
               // below; the Point's stored X is unchanged.
               int parallaxOffset = World.scrollOffset * (intTable[8] - p.sizeY) * intTable[4] / intTable[13];
               // Shifting by a screen width plus intTable[4] wraps a Point to the far side without
               // respawning it.
               if (p.posX / intTable[1] + parallaxOffset < World.scrollOffset - intTable[1]) {
                  p.posX = p.posX + (GameState2.screenWidth + intTable[4]) * intTable[1];
               }

               if (p.posX / intTable[1] + parallaxOffset > World.scrollOffset + GameState2.screenWidth + intTable[1]) {
                  p.posX = p.posX - (GameState2.screenWidth + intTable[4]) * intTable[1];
               }
            }
      }
   }

   /**
    * Builds each int from four consecutive characters, high byte first; for example, codes 0, 1,
    * 0, 2 give 0x00010002 = 65538. Characters past the last full group of four are ignored, and
    * each character must be below 256 to keep the bytes apart.
    */
   private static void initIntTable() {
      if (opaqueFlag != opaqueFlag) {
         int ignored = opaqueFlag;
      }

      String data = intTableData;
      int length = data.length() / 4;
      intTable = new int[length];

      for (int i = 0; i < length; i++) {
         int byte3 = data.charAt(i * 4) << 24;
         int byte2 = data.charAt(i * 4 + 1) << 16;
         int byte1 = data.charAt(i * 4 + 2) << 8;
         intTable[i] = byte3 | byte2 | byte1 | data.charAt(i * 4 + 3);
      }
   }

   /**
    * Each byte is XORed with (13 * i) & 255 and with one key byte, then another key byte is
    * subtracted mod 256. The last two input bytes hold a big-endian checksum. A checksum mismatch
    * or a failed UTF-8 decode returns the empty string.
    */
   private static String decodeString(byte[] cipher) {
      if (opaqueFlag != opaqueFlag) {
         int ignored = opaqueFlag;
      }

      int dataLen = cipher.length - 2;
      byte[] plain = new byte[dataLen];
      byte[] key = new byte[]{};

      for (int i = 0; i < dataLen; i++) {
         plain[i] = (byte)((cipher[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      int hash = 0;

      for (int i = 0; i < dataLen; i++) {
         // For example, decoded bytes 1 and 2 give 1, then 1 * 31 + 2 = 33, kept to 16 bits.
         hash = hash * 31 + (plain[i] & 255) & '\uffff';
      }

      int stored = (cipher[dataLen] & 255) << 8 | cipher[dataLen + 1] & 255;
      if (hash != stored) {
         return "";
      } else {
         try {
            return new String(plain, 0, dataLen, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   @Override
   public final void draw(ScaledGraphics g) {
      if (opaqueFlag != opaqueFlag) {
         int ignored = opaqueFlag;
      }

      // Undoing the caller's translation lets the positions below, which are world minus camera,
      // land directly in screen space.
      g.translateScaled(-g.getOriginX(), -g.getOriginY());
      g.setScaledClip(intTable[0], intTable[11], GameState2.screenWidth, intTable[12] + GameState2.screenHeight);
      switch (this.type) {
         case 1:
            Config self = this;

            for (int i = intTable[0]; i < self.count; i++) {
               Point p = (Point)self.sprites.elementAt(i);
               // The row is the phase baseY divided by sizeX / intTable[7], which splits the cycle
               // into intTable[7] steps.
               projectileSprite.drawRow(
                  p.baseY / (p.sizeX / intTable[7]),
                  p.posX / intTable[1] - World.scrollOffset,
                  p.posY / intTable[1] - World.cameraY,
                  intTable[0],
                  intTable[6],
                  g
               );
            }

            return;
         case 3:
            for (int i = intTable[0]; i < count; i++) {
               Point p = (Point)sprites.elementAt(i);
               // A Point whose sizeY is 0 is skipped; otherwise sizeY also selects the strip row.
               if (p.sizeY > 0) {
                  // ListScroller.instance must exist before its currX is read below.
                  World.refresh();
                  if (ListScroller.instance == null) {
                     ListScroller.instance = new ListScroller();
                  }

                  // Here the parallax uses ListScroller.instance.currX, not World.scrollOffset as
                  // in update, with the same sizeY factor.
                  int drawX = ListScroller.instance.currX * (intTable[8] - p.sizeY) * intTable[4] / intTable[13] - World.scrollOffset;
                  enemySprite.drawRow(p.sizeY, drawX + p.posX / intTable[1], p.posY / intTable[1] - World.cameraY, intTable[8], intTable[0], g);
               }
            }
         default:
      }
   }

   /**
    * Must run before initIntTable, and both image names must be decoded before the static block
    * loads the images.
    */
   private static void initStrings() {
      if (opaqueFlag != opaqueFlag) {
         int ignored = opaqueFlag;
      }

      enemyImageName = decodeString(new byte[]{});
      projectileImageName = decodeString(new byte[]{});
      intTableData = decodeString(new byte[]{});
   }

   /**
    * Respawns on a new random cell by the constructor's X rule, but Y starts GameState2.offsetY
    * above cameraY; only sizeY is re-rolled, while sizeX, stateIndex and baseY are kept.
    */
   private void resetPosition(Point p) {
      if (opaqueFlag != opaqueFlag) {
         int ignored = opaqueFlag;
      }

      p.posX = (World.scrollOffset - intTable[4] + TrigUtil.nextRandom((GameState2.screenWidth + intTable[5]) / intTable[3])
            * intTable[3])
         * intTable[1];
      p.posY = (World.cameraY - GameState2.offsetY + TrigUtil.nextRandom(GameState2.screenHeight / intTable[3]) * intTable[3]) * intTable[1];
      if (this.type == intTable[6]) {
         p.sizeY = TrigUtil.nextRandom(intTable[6]);
      } else {
         p.sizeY = TrigUtil.nextRandom(intTable[7]);
      }
   }

   static {
      // The order matters because intTable is read by the constructor and every method, so it must
      // be unpacked first.
      initStrings();
      initIntTable();
      new ListScroller();
      enemyImage = GameState2.loadImage(enemyImageName);
      projectileImage = GameState2.loadImage(projectileImageName);
   }
}
