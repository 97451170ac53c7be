/**
 * Places an item on a position grid, with an origin (originX, originY), a target and per-axis
 * offsets derived by arithmetic right shifts of coordinate differences, and resolves its type
 * through ItemRegistry by id. The six-argument constructor sets the target from originX and
 * targetY, and derives offsetX from the gap between originX and sourceX; the four-argument one
 * sets origin and target to the same point. moveTo resets the target and recomputes both offsets
 * from the stored origin, rounding negative gaps down (for a shift of one, -3 becomes -2). Class
 * setup decodes encodedTable and only then unpacks it into spCnst, which both constructors and
 * moveTo read.
 */
public final class Sprite2 {

   public int targetX;
   public int offsetY;
   public CachedImage layer;
   public boolean enabled = Sprite2.spCnst[0] != 0;
   public int targetY;
   public long timer = 0L;
   public ItemDef type;
   public int id;
   public byte flagByte;
   public int originY;
   public int offsetX;
   public int originX;
   // set once a pick-up of this item has been asked for
   public boolean claimed;
   private static int opaqueGuard;
   private static int[] spCnst;
   private static String encodedTable;


   public Sprite2(short id, short typeId, int sourceX, int originY, int originX, int targetY) {
      this.id = id;
      this.type = ItemRegistry.getById(typeId);
      this.originX = originX;
      this.originY = originY;
      this.targetX = originX;
      this.targetY = targetY;
      this.offsetX = originX - sourceX >> Sprite2.spCnst[1];
      this.offsetY = Sprite2.spCnst[2];
   }

   // Each constant is packed into four characters of the decoded table.
   private static void initConstants() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      String table = encodedTable;
      int size = table.length() / 4;
      spCnst = new int[size];

      for(int i = 0; i < size; ++i) {
         spCnst[i] = table.charAt(i * 4) << 24 | table.charAt(i * 4 + 1) << 16 | table.charAt(i * 4 + 2) << 8 | table.charAt(i * 4 + 3);
      }

   }

   public final void moveTo(int x, int y) {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      this.targetX = x;
      this.targetY = y;
      this.offsetX = x - this.originX >> Sprite2.spCnst[1];
      this.offsetY = y - this.originY >> Sprite2.spCnst[1];
      this.flagByte = (byte)Sprite2.spCnst[1];
   }

   // Returns an empty string when the trailing checksum does not match.
   private static String decodeText(byte[] data) {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      int i;
      for(i = 0; i < length; ++i) {
         decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[(i * 7 + 3 & 15)] & 255) - (key[(i & 15)] & 255) & 255);
      }

      int checksum = 0;

      for(i = 0; i < length; ++i) {
         checksum = checksum * 31 + (decoded[i] & 255) & '\uffff';
      }

      if(checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   public Sprite2(short id, short typeId, int x, int y) {
      this.id = id;
      this.type = ItemRegistry.getById(typeId);
      this.targetX = x;
      this.originX = x;
      this.targetY = y;
      this.originY = y;
      this.flagByte = (byte)Sprite2.spCnst[3];
   }

   private static void initStaticStrings() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      encodedTable = decodeText(new byte[]{});
   }

   static {
      initStaticStrings();
      initConstants();
   }
}
