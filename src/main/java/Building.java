/*
 * Holds one item's state: its kind and category, a list of effect entries with levels, a timestamp
 * and the slot it sits in. copy and advanceTo produce independent variants of an item, and
 * advanceTo shifts effect levels by how far the offset moves. Most query methods classify the item
 * by comparing kind, type.category or type.slot against entries of the constant table igCnst.
 * formatDate and formatAge render the timestamp. Class setup must decode the strings before
 * unpacking the table, and every instance initialiser reads igCnst, so no instance can exist
 * before both steps finish.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Image;

public final class Building {
   // the item's slot id, sent to the server to name it (PacketSender)
   public int id;
   // set while the item cannot be used, sold or traded (the bots pass it over)
   public boolean locked;
   // the index of the item's kind in World's size tables (widthsA..heightsC, advanceCounts)
   public int slotIndex;
   // the list the item is in, by the server's number: the equipment, the bag, the storage box or
   // a shop's list (the shop a purchase names)
   public int container;

   public int cost;
   /**
    * Starts as the truth value of table constant 0; enabled and visible start the same way.
    */
   public boolean active = Building.igCnst[0] != 0;
   public int level;
   public int stage;
   /**
    * Private and read by no shown method; copy carries it over so a copy keeps it.
    */
   private int savedLevel;
   public int gold;
   /**
    * Stage entries, each with a shared info (kind, depth) and its own level; may be null, and
    * every loop over it first checks for null.
    */
   public SyncVector effects;
   public int speed;
   public int health;
   public int pitch;
   public int mode;
   public int rank;
   public int count;
   /**
    * formatDate reads this as a point in time in milliseconds, while formatAge reads it as a
    * length of time in milliseconds; zero or less means no time for both.
    */
   public long timestamp;
   public ItemDef type;
   public boolean flag1;
   public boolean flag2;
   public int kind;
   public int width;
   public Image icon;
   private int extra;
   public Animation state;
   public boolean visible;
   public int offset;
   public long startTime;
   public boolean enabled = Building.igCnst[0] != 0;
   public long lastTick = 0L;
   public long endTime = 0L;
   private static int opaqueGuard;
   /**
    * Filled by initConstants during class setup; every comparison and default in this class
    * indexes into it.
    */
   private static int[] igCnst;
   /**
    * Zone used by formatDate for every item.
    */
   private static String timeZoneId;
   /**
    * Decoded text that initConstants unpacks, four characters per constant.
    */
   private static String encodedTable;


   /**
    * visible and mode both take table constant 0, and startTime starts at zero.
    */
   public Building() {
      this.visible = Building.igCnst[0] != 0;
      this.mode = Building.igCnst[0];
      this.startTime = 0L;
   }

   /**
    * Returns the level of the first non-null effect whose kind is table constant 39, or constant
    * 40 when there is none or effects is null.
    */
   public final int findValue() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      if(this.effects != null) {
         for(int i = Building.igCnst[0]; i < this.effects.size(); ++i) {
            Stage effect;
            if((effect = (Stage)this.effects.elementAt(i)) != null && effect.info.kind == Building.igCnst[39]) {
               return effect.level;
            }
         }
      }

      return Building.igCnst[40];
   }

   /**
    * The copy gets new Stage objects, so changing a level on the copy leaves this item alone, but
    * each info is shared by reference. cost, width, icon, state, visible, mode, active, enabled,
    * startTime, lastTick and endTime are not copied and keep constructor defaults.
    */
   public final Building copy() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      Building result;
      (result = new Building()).type = this.type;
      if(this.effects != null) {
         result.effects = new SyncVector();

         // If effects is not null but empty, the copy gets an empty list rather than null.
         for(int i = Building.igCnst[0]; i < this.effects.size(); ++i) {
            Stage effect;
            (effect = new Stage()).info = ((Stage)this.effects.elementAt(i)).info;
            effect.level = ((Stage)this.effects.elementAt(i)).level;
            result.effects.addElement(effect);
         }
      }

      result.stage = this.stage;
      result.savedLevel = this.savedLevel;
      result.pitch = this.pitch;
      result.count = this.count;
      result.timestamp = this.timestamp;
      result.flag1 = this.flag1;
      result.rank = this.rank;
      result.offset = this.offset;
      result.level = this.level;
      result.gold = this.gold;
      result.speed = this.speed;
      result.extra = this.extra;
      result.health = this.health;
      result.kind = this.kind;
      result.flag2 = this.flag2;
      result.id = this.id;
      result.locked = this.locked;
      result.slotIndex = this.slotIndex;
      result.container = this.container;
      return result;
   }

   /**
    * Works on a copy, so this item never changes. flag1 on the result is always set from constant
    * 1, even when the offset does not move.
    */
   public final Building advanceTo(int newOffset) {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      Building result;
      (result = this.copy()).flag1 = Building.igCnst[1] != 0;
      int delta;
      // delta may be negative, and then levels drop by the same rule they would rise.
      if((delta = newOffset - result.offset) == 0) {
         return result;
      } else {
         result.offset = newOffset;
         if(result.effects != null) {
            for(int i = Building.igCnst[0]; i < result.effects.size(); ++i) {
               Stage effect;
               // Kinds are checked group by group and the first match wins. A kind in no group
               // keeps its level. Example: offset 2 moved to 5 gives delta 3, so a first-group
               // effect gains 3 times constant 12.
               if((effect = (Stage)result.effects.elementAt(i)).info.kind == Building.igCnst[2] || effect.info.kind == Building.igCnst[3]) {
                  effect.level += delta * Building.igCnst[12];
               } else if(effect.info.kind == Building.igCnst[4] || effect.info.kind == Building.igCnst[5] || effect.info.kind == Building.igCnst[6]) {
                  effect.level += delta * Building.igCnst[7];
               } else if(effect.info.kind == Building.igCnst[7] || effect.info.kind == Building.igCnst[8] || effect.info.kind == Building.igCnst[9] || effect.info.kind == Building.igCnst[10] || effect.info.kind == Building.igCnst[11] || effect.info.kind == Building.igCnst[12] || effect.info.kind == Building.igCnst[13] || effect.info.kind == Building.igCnst[14] || effect.info.kind == Building.igCnst[15]) {
                  effect.level += delta * Building.igCnst[25];
               } else if(effect.info.kind == Building.igCnst[16] || effect.info.kind == Building.igCnst[17] || effect.info.kind == Building.igCnst[18] || effect.info.kind == Building.igCnst[19] || effect.info.kind == Building.igCnst[20] || effect.info.kind == Building.igCnst[21]) {
                  effect.level += delta * Building.igCnst[24];
               } else if(effect.info.kind == Building.igCnst[22]) {
                  effect.level += delta * Building.igCnst[23];
               }
            }
         }

         return result;
      }
   }

   /**
    * True only when type.category equals constant 28; isSpecialB asks the same of kind.
    */
   public final boolean isSpecialA() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      return this.type.category != Building.igCnst[28]?Building.igCnst[0] != 0:Building.igCnst[1] != 0;
   }

   public final boolean isSpecialB() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      return this.kind != Building.igCnst[28]?Building.igCnst[0] != 0:Building.igCnst[1] != 0;
   }

   /**
    * Reads five calendar fields, with the field numbers taken from the table, and joins them as
    * day/month/year followed by hour and minute and a closing apostrophe. No value is zero-padded.
    */
   public final String formatDate() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      // Zero or negative timestamps show noTimeText instead of a date.
      if(this.timestamp <= 0L) {
         return StringConstants.noTimeText;
      } else {
         Calendar calendar;
         (calendar = Calendar.getInstance()).setTimeZone(TimeZone.getTimeZone(timeZoneId));
         calendar.setTime(new Date(this.timestamp));
         int hour = calendar.get(Building.igCnst[8]);
         int minute = calendar.get(Building.igCnst[9]);
         int day = calendar.get(Building.igCnst[25]);
         int month = calendar.get(Building.igCnst[29]) + Building.igCnst[1];
         int year = calendar.get(Building.igCnst[1]);
         return day + "/" + month + "/" + year + " " + hour + "" + minute + "\'";
      }
   }

   // Returns an empty string when the trailing checksum does not match.
   private static String decodeText(byte[] data) {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      // The last two input bytes hold the checksum and are not part of the text.
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      int i;
      for(i = 0; i < length; ++i) {
         // Each byte is XORed with (i*13) and one key byte chosen by (i*7+3)&15, then has a second
         // key byte at i&15 subtracted, modulo 256.
         decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[(i * 7 + 3 & 15)] & 255) - (key[(i & 15)] & 255) & 255);
      }

      int checksum = 0;

      for(i = 0; i < length; ++i) {
         // Running hash kept to 16 bits. Example: decoded bytes 65, 66 give 65, then 65*31+66 =
         // 2081.
         checksum = checksum * 31 + (decoded[i] & 255) & '\uffff';
      }

      // The stored checksum is big-endian: high byte first, then low byte.
      if(checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      } else {
         try {
            // A failure to build the UTF-8 string also yields the empty string, so callers see one
            // failure value.
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   /**
    * True when kind equals constant 3 or constant 5.
    */
   public final boolean isLate() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      if(this.kind != Building.igCnst[3] && this.kind != Building.igCnst[5]) {
         return Building.igCnst[0] != 0;
      } else {
         return Building.igCnst[1] != 0;
      }
   }

   /**
    * True when the tier that getTier derives from type.slot equals this item's offset.
    */
   public final boolean isCurrentStage() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      return this.getTier() == this.offset?Building.igCnst[1] != 0:Building.igCnst[0] != 0;
   }

   /**
    * True when kind is any of constants 25, 23, 30 or 31.
    */
   public final boolean isGrouped() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      if(this.kind != Building.igCnst[25] && this.kind != Building.igCnst[23] && this.kind != Building.igCnst[30] && this.kind != Building.igCnst[31]) {
         return Building.igCnst[0] != 0;
      } else {
         return Building.igCnst[1] != 0;
      }
   }

   /**
    * Maps type.slot into one of four bands, each including its lower bound and excluding its upper
    * bound (constants 15, 35, 36, 37). The first band starts above zero.
    */
   public final int getTier() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      if(this.type.slot > 0 && this.type.slot < Building.igCnst[15]) {
         return Building.igCnst[30];
      } else if(this.type.slot >= Building.igCnst[15] && this.type.slot < Building.igCnst[35]) {
         return Building.igCnst[4];
      } else if(this.type.slot >= Building.igCnst[35] && this.type.slot < Building.igCnst[36]) {
         return Building.igCnst[9];
      } else {
         // A slot of zero or less, or one at or past constant 37, falls through to constant 22.
         return this.type.slot >= Building.igCnst[36] && this.type.slot < Building.igCnst[37]?Building.igCnst[11]:Building.igCnst[22];
      }
   }

   /**
    * Both ends of the range, constants 26 and 27, count as inside.
    */
   public final boolean isInRange() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      return Building.igCnst[26] <= this.type.category && this.type.category <= Building.igCnst[27]?Building.igCnst[1] != 0:Building.igCnst[0] != 0;
   }

   // Each constant is packed into four characters of the decoded table.
   private static void initConstants() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      String table = encodedTable;
      // Characters past the last full group of four are ignored.
      int size = table.length() / 4;
      igCnst = new int[size];

      for(int i = 0; i < size; ++i) {
         // Big-endian packing: the first character is the highest byte. Each character is taken to
         // carry one byte, since larger values would overlap the next shift. Example: characters
         // 0, 0, 1, 2 give 258.
         igCnst[i] = table.charAt(i * 4) << 24 | table.charAt(i * 4 + 1) << 16 | table.charAt(i * 4 + 2) << 8 | table.charAt(i * 4 + 3);
      }

   }

   /**
    * True when kind equals any of eighteen table constants; isReady builds on it.
    */
   public final boolean isMatchedKind() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      return this.kind != Building.igCnst[15] && this.kind != Building.igCnst[16] && this.kind != Building.igCnst[17] && this.kind != Building.igCnst[18] && this.kind != Building.igCnst[19] && this.kind != Building.igCnst[20] && this.kind != Building.igCnst[21] && this.kind != Building.igCnst[32] && this.kind != Building.igCnst[33] && this.kind != Building.igCnst[26] && this.kind != Building.igCnst[22] && this.kind != Building.igCnst[13] && this.kind != Building.igCnst[14] && this.kind != Building.igCnst[6] && this.kind != Building.igCnst[29] && this.kind != Building.igCnst[2] && this.kind != Building.igCnst[4] && this.kind != Building.igCnst[28]?Building.igCnst[0] != 0:Building.igCnst[1] != 0;
   }

   /**
    * An item whose category is outside isInRange loses its time, so both formatters then show
    * noTimeText.
    */
   public final void clearTimeIfExpired() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      if(!this.isInRange()) {
         this.timestamp = 0L;
      }

   }

   public final boolean isKindC() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      return this.kind == Building.igCnst[12]?Building.igCnst[1] != 0:Building.igCnst[0] != 0;
   }

   public final boolean isTypeX() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      return this.type.category == Building.igCnst[23] || this.type.category == Building.igCnst[25] || this.type.category == Building.igCnst[3] || this.type.category == Building.igCnst[5]?Building.igCnst[1] != 0:Building.igCnst[0] != 0;
   }

   public final boolean isTypeY() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      // True when category is 0 or one of constants 29, 30, 2 or 4.
      return this.type.category != 0 && this.type.category != Building.igCnst[29] && this.type.category != Building.igCnst[30] && this.type.category != Building.igCnst[2] && this.type.category != Building.igCnst[4]?Building.igCnst[0] != 0:Building.igCnst[1] != 0;
   }

   private static void initStaticStrings() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      // Must run before initConstants, which reads encodedTable.
      timeZoneId = decodeText(new byte[]{});
      encodedTable = decodeText(new byte[]{});
   }

   /**
    * Both ends count: category 0 and category equal to constant 12 are both in range.
    */
   public final boolean isTypeInRange() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      return this.type.category >= 0 && this.type.category <= Building.igCnst[12]?Building.igCnst[1] != 0:Building.igCnst[0] != 0;
   }

   public final boolean isTypeOne() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      return this.type.category == Building.igCnst[1]?Building.igCnst[1] != 0:Building.igCnst[0] != 0;
   }

   public final boolean isKindD() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      return this.kind == Building.igCnst[34]?Building.igCnst[1] != 0:Building.igCnst[0] != 0;
   }

   /**
    * Same scan as findValue but for any given kind code. Null entries are skipped, and a null list
    * gives false.
    */
   public final boolean hasEffect(int code) {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      if(this.effects != null) {
         for(int i = Building.igCnst[0]; i < this.effects.size(); ++i) {
            Stage effect;
            if((effect = (Stage)this.effects.elementAt(i)) != null && effect.info.kind == code) {
               return Building.igCnst[1] != 0;
            }
         }
      }

      return Building.igCnst[0] != 0;
   }

   public final boolean isKindB() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      return this.kind == Building.igCnst[11]?Building.igCnst[1] != 0:Building.igCnst[0] != 0;
   }

   /**
    * True when isMatchedKind holds, or when any of isKindB, isKindC, isKindD or isSpecialB holds.
    */
   public final boolean isReady() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      if(this.isMatchedKind()) {
         return Building.igCnst[1] != 0;
      } else {
         return !this.isKindB() && !this.isKindC() && !this.isKindD() && !this.isSpecialB()?Building.igCnst[0] != 0:Building.igCnst[1] != 0;
      }
   }

   /**
    * Counts effects whose info.depth equals the argument, not their kind. A null list or no match
    * gives constant 0.
    */
   public final int countByKind(int depth) {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      int matches = Building.igCnst[0];
      if(this.effects != null) {
         for(int i = Building.igCnst[0]; i < this.effects.size(); ++i) {
            Stage effect;
            if((effect = (Stage)this.effects.elementAt(i)) != null && effect.info.depth == depth) {
               ++matches;
            }
         }
      }

      return matches;
   }

   /**
    * Unlike hasEffect, this scan does not check entries for null before reading info.
    */
   public final boolean hasEffectKind38() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      if(this.effects != null) {
         for(int i = Building.igCnst[0]; i < this.effects.size(); ++i) {
            if(((Stage)this.effects.elementAt(i)).info.kind == Building.igCnst[38]) {
               return Building.igCnst[1] != 0;
            }
         }
      }

      return Building.igCnst[0] != 0;
   }

   /**
    * Picks the largest unit that fits, using whole-number division of seconds. Example: 90,000,000
    * ms is 90,000 s, which is at least 86,400, so the result is "1 " followed by dayText.
    */
   public final String formatAge() {
      if(opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      if(this.timestamp <= 0L) {
         return StringConstants.noTimeText;
      } else if(this.timestamp / 1000L >= 2592000L) {
         return this.timestamp / 1000L / 2592000L + " " + StringConstants.monthText;
      } else if(this.timestamp / 1000L >= 604800L) {
         return this.timestamp / 1000L / 604800L + " " + StringConstants.weekText;
      } else if(this.timestamp / 1000L >= 86400L) {
         return this.timestamp / 1000L / 86400L + " " + StringConstants.dayText;
      } else if(this.timestamp / 1000L >= 3600L) {
         return this.timestamp / 1000L / 3600L + " " + StringConstants.hourText;
      } else {
         // Anything under sixty seconds gives the empty string, not noTimeText.
         return this.timestamp / 1000L >= 60L?this.timestamp / 1000L / 60L + " " + StringConstants.minuteText:"";
      }
   }

   static {
      // Order matters: strings are decoded first, because initConstants unpacks encodedTable.
      initStaticStrings();
      initConstants();
   }
}
