/*
 * Runs an automated item-exchange routine on one screen, driven by chat messages and by a per-tick
 * state machine. onMessage turns a request that names a session key and a count into a chosen
 * ItemStack, an amount and a target name. onTick then finds that player, places the items, checks
 * the offered energy against amount times per-unit value, and completes, cancels or times out,
 * with reset() clearing everything in between. When no one is being served and the bot stands on
 * its home map and spot, it pings, messages whitelisted names one at a time, or cycles page texts;
 * off the home map it travels back. The sessions table, settings and lists are static, are loaded
 * by the static initializer from RMS records, and are shared with the single instance from
 * getInstance.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class BotController extends Screen3 {
   private static int guardFlag;
   /**
    * The one instance returned by getInstance, created on its first call.
    */
   private static BotController instance;
   /**
    * Owner name loaded from the state record; isOwnerOf compares its baseName with a player's, and
    * a null value matches no one.
    */
   public static String ownerName;
   /**
    * Loaded from the state record; announcePages does nothing unless it is set.
    */
   public static boolean autoCycle;
   /**
    * Substring that makes onMessage send a whitelisted sender the status line of map, mode, free
    * slots and item ids.
    */
   private static String pattern;
   private static String broadcastPrefix;
   private static String rejectNotice;
   private static String command2Marker;
   /**
    * Maps a session key to the ItemStack on offer. saveSessions persists it and loadSessions fills
    * it. While it is empty, onMessage ignores every message and onTick closes the screen.
    */
   public static Hashtable sessions;
   private static String prefixA;
   private static String commandPrefixB;
   private static String wrongTargetNotice;
   private static String waitNotice;
   private static String secondsSuffix;
   private static String missingNotice;
   private static String entryPrefix;
   private static String statusPrefix;
   private static String statusSuffix;
   /**
    * Offer picked by the latest accepted request; the exchange states read its item and quantity,
    * and reset() clears it.
    */
   private ItemStack currentEntry;
   /**
    * Count requested for currentEntry; for non-stackable items it is capped at table entry 10.
    */
   private int amount;
   /**
    * Set when an exchange starts in the request branch and cleared by reset(); onMessage refuses
    * new requests for 34 s after it.
    */
   private long lastQueryTime;
   /**
    * Read by the -57 branch of onTick, which resets once 2 s have passed since this time.
    */
   private long lastFightTime;
   /**
    * Gates whitelist messaging: onTick needs 60 s since this time. onMessage backdates it by 55 s,
    * so the next message may go out about 5 s later.
    */
   private long lastSkipTime;
   /**
    * Set when the energy check passes; the -46 and 46 branches time out relative to it.
    */
   private long lastCheckTime;
   /**
    * Home position captured in onEnter; onTick walks back when the player drifts past table entry
    * 11 on either axis.
    */
   private int savedX;
   private int savedY;
   // the map the bot was started on (it travels back there), and whether it is a decor map
   private int mapId;
   private boolean decorTile;
   /**
    * Name used to find the target when targetPlaceId holds the sentinel in table entry 1.
    */
   private String targetName;
   /**
    * Place id that resolveTarget prefers over targetName unless it equals the sentinel in table
    * entry 1.
    */
   private int targetPlaceId;
   /**
    * Selects the onTick switch branch. A resolved target whose state matches no case does nothing
    * until a timeout elsewhere or a reset.
    */
   public int state;
   /**
    * Position in pages for announcePages; it wraps to table entry 0 once it passes the end.
    */
   private int pageCursor;
   private static String emptyString;
   /**
    * Raw page text from the state record, split into pages by splitSeparator.
    */
   public static String pageSource;
   public static String[] pages;
   /**
    * Minimum gap between two page announcements; it defaults to 6000 ms and can be overridden by
    * the state record.
    */
   public static long cycleIntervalMs;
   public static long lastPageTime;
   /**
    * Minutes of idle time between rounds of whitelist messages. Example: 5 gives a 300000 ms gap.
    */
   public static int idleMinutes;
   /**
    * Player found by resolveTarget on every tick of the target branch; in most states null makes
    * the tick call reset().
    */
   public Entity targetInfo;
   /**
    * Time the current exchange state was entered; each state's timeout is measured from it.
    */
   public long actionTime;
   /**
    * Base names loaded from the state record that isListed checks; listed players skip the energy
    * and busy checks.
    */
   public static SyncVector ownerList;
   /**
    * Next whitelist position to message; it wraps to table entry 0 at the end of the list.
    */
   public int pageIndex;
   /**
    * Whitelist position where the current round of messages began, or the table-entry-1 sentinel
    * between rounds.
    */
   private int lastPageIndex;
   private static String expiredNotice;
   private static String idleMessage;
   private static String busyNotice;
   private static String timeoutNotice;
   private static String promptNotice;
   private static String separatorText;
   private static String tailNotice;
   private static String doneNotice;
   private static String partialNotice;
   private static String middleNotice;
   private static String noLineNotice;
   private static String failNotice;
   private static String hitNoticeText;
   private static String unitNotice;
   private static String suffixB;
   private static String needNotice;
   private static String lowNotice;
   private static String rejectNotice2;
   private static String cancelNotice;
   private static String noSlotNotice;
   private static String chargeNotice;
   private static String saveRecordName;
   /**
    * Set after a stack split or a failed split; the next reset() sends sendBlankR once and clears
    * it.
    */
   private boolean pendingReset;
   private static String stateRecordName;
   /**
    * Loaded from the state record and otherwise untouched here.
    */
   public static boolean resumeOnLoad;
   /**
    * Base names allowed to ask for status, to receive round-robin messages and to skip the energy
    * and busy checks.
    */
   public static SyncVector whitelist;
   /**
    * Start of the idle period that whitelist messaging waits out; the request and cancel branches
    * move it back to shorten the wait.
    */
   public long lastScanTime;
   private static String displayName;
   private static String splitSeparator;
   private static String encodedConstants;
   /**
    * Integers unpacked from encodedConstants. Most indices, sentinels, limits and state codes here
    * read from it, and each boolean is built by comparing an entry with zero.
    */
   private static int[] constantTable;

   public BotController() {
      // Defaults come from the table, which the static initializer has filled before any instance
      // can exist.
      this.pageCursor = constantTable[0];
      this.lastQueryTime = 0L;
      this.lastScanTime = 0L;
      this.lastSkipTime = 0L;
      this.lastCheckTime = 0L;
      this.lastFightTime = 0L;
      this.savedX = constantTable[1];
      this.savedY = constantTable[1];
      this.state = constantTable[0];
      this.targetPlaceId = constantTable[1];
      this.targetName = null;
      this.pendingReset = constantTable[0] != 0;
      this.pageIndex = constantTable[0];
      this.lastPageIndex = constantTable[1];
   }

   /**
    * Scans World.slots and returns the table-entry-2 flag at the first non-null slot; with no
    * slots array or only empty slots it returns the table-entry-0 flag. The 45 and 46 branches use
    * a filled slot to refuse the exchange.
    */
   private static boolean hasOccupiedSlot() {
      if(guardFlag != guardFlag) {
         int guard = guardFlag;
      }

      if(World.slots != null) {
         for(int i = constantTable[0]; i < World.slots.length; ++i) {
            if(World.slots[i] != null) {
               return constantTable[2] != 0;
            }
         }
      }

      return constantTable[0] != 0;
   }

   /**
    * Returns the id of the first unlocked part holding itemId with exactly count units, or the
    * sentinel in table entry 1. Example: a request for 5 with stacks of 3 and 5 finds the 5-stack;
    * with only a 7-stack it finds nothing, so the request branch splits the 7.
    */
   private static int findEntryId(short itemId, int count) {
      if(guardFlag != guardFlag) {
         int guard = guardFlag;
      }

      for(int i = constantTable[0]; i < Entity.getInstance().allParts.length; ++i) {
         Building part;
         if((part = Entity.getInstance().allParts[i]) != null && !part.locked && part.type.id == itemId && part.count == count) {
            return part.id;
         }
      }

      return constantTable[1];
   }

   /**
    * A place id other than the sentinel is looked up through World.findEntity; otherwise a
    * non-empty name goes through World.findByName, and with neither set the result is null.
    */
   private Entity resolveTarget() {
      if(guardFlag != guardFlag) {
         int guard = guardFlag;
      }

      if(this.targetPlaceId != constantTable[1]) {
         return World.findEntity(this.targetPlaceId);
      } else {
         return this.targetName != null && this.targetName.length() > 0?World.findByName(this.targetName):null;
      }
   }

   /**
    * Shows at most one page per cycleIntervalMs through the rate-limited message call. The cursor
    * wraps before it is used, so with 3 pages a cursor of 3 shows the first page again.
    */
   private void announcePages() {
      if(guardFlag != guardFlag) {
         int guard = guardFlag;
      }

      if(autoCycle && pages != null && System.currentTimeMillis() - lastPageTime > cycleIntervalMs) {
         if(this.pageCursor >= pages.length) {
            this.pageCursor = constantTable[0];
         }

         GameController.showRateLimitedMessage(pages[this.pageCursor]);
         this.pageCursor += constantTable[2];
         lastPageTime = System.currentTimeMillis();
      }
   }

   @Override
   public final String toString() {
      if(guardFlag != guardFlag) {
         int guard = guardFlag;
      }

      return displayName;
   }

   /**
    * Handles chat while at least one session exists. Status queries and the skip marker work only
    * for whitelisted senders, the two command prefixes start a request, and any other text sends
    * the session list through openRequest.
    */
   public final void onMessage(String sender, String message) {
      if(guardFlag != guardFlag) {
         int guard = guardFlag;
      }

      if(!sessions.isEmpty()) {
         // A message equal to emptyString from a whitelisted sender backdates lastSkipTime by 55
         // s, the same as the command2Marker branch.
         if(message.equals(emptyString)) {
            if(isWhitelisted(sender)) {
               this.lastSkipTime = System.currentTimeMillis() - 55000L;
               return;
            }
         } else {
            if(message.indexOf(pattern) != constantTable[1] && isWhitelisted(sender)) {
               // Status reply only when free slots exceed the reserve in table entry 3. It holds
               // map id, mode, free slots minus that reserve, the session item ids and a random
               // number in the range of entries 6 to 7.
               if(countFreeSlots() > constantTable[3]) {
                  GameController.sendAndPause(sender, new StringBuilder(broadcastPrefix).append(MapRenderer.bonusValue).append(":").append(MapRenderer.mode).append(":").append(countFreeSlots() - constantTable[3]).append(" ").append(buildSessionSummary()).append("# ").append(GameController.randomBetween(constantTable[6], constantTable[7])).toString());
                  return;
               }

               GameController.logMessage(sender, rejectNotice);
               return;
            }

            if(message.indexOf(command2Marker) != constantTable[1] && isWhitelisted(sender)) {
               this.lastSkipTime = System.currentTimeMillis() - 55000L;
               return;
            }

            if(message.startsWith(prefixA) || message.startsWith(commandPrefixB)) {
               // Only one player is served at a time: others get wrongTargetNotice, and a repeated
               // command from the current target is ignored.
               if(this.targetInfo != null) {
                  if(!this.targetInfo.label.equals(sender)) {
                     GameController.logMessage(sender, wrongTargetNotice);
                     return;
                  }
               } else {
                  long elapsed;
                  // A new request waits 34 s after the last exchange start. Example: 20000 ms
                  // elapsed gives a wait of table entry 8 minus 20 seconds.
                  if((elapsed = System.currentTimeMillis() - this.lastQueryTime) <= 34000L) {
                     GameController.logMessage(sender, new StringBuilder(waitNotice).append(constantTable[8] - (int)(elapsed / 1000L)).append(secondsSuffix).toString());
                     return;
                  }

                  String[] parts;
                  // The key and count are read from the split words at table entries 3 and 2; too
                  // few words, an unknown key or a count of zero or less sends the session list
                  // instead.
                  if((parts = GameController.split(message, " ")).length >= constantTable[9]) {
                     if(!sessions.containsKey(parts[constantTable[3]])) {
                        openRequest(sender);
                        return;
                     }

                     try {
                        int requested;
                        if((requested = Integer.parseInt(parts[constantTable[2]])) <= 0) {
                           openRequest(sender);
                           return;
                        }

                        this.currentEntry = (ItemStack)sessions.get(parts[constantTable[3]]);
                        if(this.currentEntry != null) {
                           // Non-stackable items are capped per request
                           this.amount = this.currentEntry.item.stackable?requested:(requested < constantTable[10]?requested:constantTable[10]);
                           // Setting targetName moves onTick from idle into the target branch on
                           // its next call.
                           this.targetName = sender;
                           this.state = constantTable[2];
                           return;
                        }

                        // The key was present but mapped to null, so it is dropped and the table
                        // re-saved.
                        sessions.remove(parts[constantTable[3]]);
                        saveSessions();
                        System.out.println(missingNotice);
                        return;
                     } catch (NumberFormatException e) {
                        ;
                     }
                  }

                  openRequest(sender);
                  return;
               }
            } else {
               this.openRequest(sender);
            }
         }
      }

   }

   /**
    * Keeps the text after the last occurrence of the character whose code is table entry 4,
    * skipping table entry 2 characters past it; a name without that character comes back
    * unchanged.
    */
   public static String baseName(String name) {
      if(guardFlag != guardFlag) {
         int guard = guardFlag;
      }

      int index;
      if((index = name.lastIndexOf(constantTable[4])) != constantTable[1]) {
         name = name.substring(index + constantTable[2]);
      }

      return name;
   }

   @Override
   public final void onEnter() {
      if(guardFlag != guardFlag) {
         int guard = guardFlag;
      }

      // Captures the home map, mode, decor flag and position that onTick later compares against.
      // It starts the idle timer, then resets to close any dialog left open.
      super.onEnter();
      this.mapId = MapRenderer.bonusValue;
      super.mode = MapRenderer.mode;
      this.decorTile = MapRenderer.isDecorTile(MapRenderer.bonusValue);
      this.savedX = Entity.getInstance().posX;
      this.savedY = Entity.getInstance().posY;
      this.lastScanTime = System.currentTimeMillis();
      this.reset();
   }

   /**
    * Writes every non-null entry as key:itemId:quantity joined by |, in Hashtable enumeration
    * order, for example "a:12:50|b:7:3". No entries deletes the record. loadSessions splits on the
    * same characters, so keys must contain neither.
    */
   public static void saveSessions() {
      if(guardFlag != guardFlag) {
         int guard = guardFlag;
      }

      String saved = "";
      if(!sessions.isEmpty()) {
         int count = constantTable[0];
         Enumeration keys = sessions.keys();

         while(keys.hasMoreElements()) {
            String key;
            ItemStack entry;
            if((entry = (ItemStack)sessions.get(key = (String)keys.nextElement())) != null) {
               if(count > 0) {
                  saved = saved + "|";
               }

               saved = saved + key + ":" + entry.item.id + ":" + entry.quantity;
               ++count;
            }
         }
      }

      if(saved.length() > 0) {
         RMS.saveRMSString(saveRecordName, saved);
      } else {
         RMS.deleteRecord(saveRecordName);
      }
   }

   /**
    * Fills every text constant and encodedConstants; the static initializer runs it before
    * initConstants, which reads encodedConstants.
    */
   private static void initStrings() {
      if(guardFlag != guardFlag) {
         int guard = guardFlag;
      }

      saveRecordName = decodeString(new byte[]{});
      emptyString = decodeString(new byte[]{});
      pattern = decodeString(new byte[]{72, 110, 91, 108, 47, 111, -73, 91, -79, 40, 67, -60, 105, -49, 0, 11});
      broadcastPrefix = decodeString(new byte[]{});
      rejectNotice = decodeString(new byte[]{});
      command2Marker = decodeString(new byte[]{});
      prefixA = decodeString(new byte[]{});
      commandPrefixB = decodeString(new byte[]{});
      wrongTargetNotice = decodeString(new byte[]{});
      waitNotice = decodeString(new byte[]{});
      secondsSuffix = decodeString(new byte[]{});
      missingNotice = decodeString(new byte[]{});
      entryPrefix = decodeString(new byte[]{});
      statusPrefix = decodeString(new byte[]{});
      statusSuffix = decodeString(new byte[]{});
      idleMessage = decodeString(new byte[]{});
      rejectNotice2 = decodeString(new byte[]{});
      expiredNotice = decodeString(new byte[]{43, -46, -67, -84, 47, 111, -65, 82, -33, -68, 92, -59, -78, -43, 69, -12, 74, -126, -85, -78, 16, 124, -21, 122, -18, 95, 59, 105, -121, 0, 78, -24, -54});
      timeoutNotice = decodeString(new byte[]{});
      promptNotice = decodeString(new byte[]{});
      separatorText = decodeString(new byte[]{});
      tailNotice = decodeString(new byte[]{});
      doneNotice = decodeString(new byte[]{});
      partialNotice = decodeString(new byte[]{});
      middleNotice = decodeString(new byte[]{});
      noLineNotice = decodeString(new byte[]{});
      failNotice = decodeString(new byte[]{});
      hitNoticeText = decodeString(new byte[]{});
      unitNotice = decodeString(new byte[]{});
      suffixB = decodeString(new byte[]{});
      noSlotNotice = decodeString(new byte[]{});
      chargeNotice = decodeString(new byte[]{});
      needNotice = decodeString(new byte[]{43, -46, -67, -84, 47, 111, -73, -55, -60, -79, 92, 12, 98, -48, -36, -21, 90, -70, -85, -78, 16, 124, -21, 122, -18, 95, 59, 105, -121, 0, 45, 102, -46});
      busyNotice = decodeString(new byte[]{42, 85, -102, -74, 0, 111, -77, 81, -67, -7, 14, -64, -11, 101, -94, 84, -99, -51, 19, -96, 95, 63, -54, 46, -23, -33, -125, 19, 69, 64, -108});
      lowNotice = decodeString(new byte[]{});
      cancelNotice = decodeString(new byte[]{});
      displayName = decodeString(new byte[]{});
      stateRecordName = decodeString(new byte[]{});
      splitSeparator = decodeString(new byte[]{});
      encodedConstants = decodeString(new byte[]{-27, -3, 123, 11, -6, -114, 23, -85, -33, -119, -29, 109, -46, -88, 61, -78, 53, 45, -117, -35, -119, 31, -102, 61, 82, 120, -2, -55, 34, 120, 13, -21, 69, 93, -37, -114, 89, -17, 106, -73, 98, 40, -114, -127, 114, 72, -35, 29, -107, -115, -21, -93, 41, -65, 58, -66, -78, -40, 94, 116, -121, -39, 106, 0, -22, -4, -12, -42, -70, 78, -41, 107, 31, 73, -93, -13, 87, 41, -70, 48, -70, -84, -124, -114, -118, -98, 7, -101, -49, 121, -13, -82, 39, 121, -118, -32, 74, 92, 84, -94, -103, 47, -86, 108, 15, -123});
   }

   // Unpacks four chars per entry into the integer constant table
   private static void initConstants() {
      if(guardFlag != guardFlag) {
         int guard = guardFlag;
      }

      String encoded = encodedConstants;
      // Integer division drops any characters past the last full group of four.
      int count = encoded.length() / 4;
      constantTable = new int[count];

      for(int i = 0; i < count; ++i) {
         // Packs the four chars big-endian; for example char codes 0, 0, 1, 44 give 256 + 44 =
         // 300.
         constantTable[i] = encoded.charAt(i * 4) << 24 | encoded.charAt(i * 4 + 1) << 16 | encoded.charAt(i * 4 + 2) << 8 | encoded.charAt(i * 4 + 3);
      }

   }

   // Decodes an encoded string; the last two bytes hold a checksum, "" is returned on mismatch
   private static String decodeString(byte[] data) {
      if(guardFlag != guardFlag) {
         int guard = guardFlag;
      }

      // The last two bytes hold the checksum and are not decoded.
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      int i;
      for(i = 0; i < length; ++i) {
         // Each byte is XORed with i*13 and a key byte chosen from position, then has another key
         // byte subtracted, all modulo 256.
         decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      int checksum = 0;

      for(int j = 0; j < length; ++j) {
         // Rolling hash: checksum = checksum * 31 + byte, kept to 16 bits, compared with the
         // big-endian value in the trailing two bytes.
         checksum = checksum * 31 + (decoded[j] & 255) & '\uffff';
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

   /**
    * Compares base names, so a name and its prefixed form match the same owner.
    */
   private static boolean isOwnerOf(String name) {
      if(guardFlag != guardFlag) {
         int guard = guardFlag;
      }

      if(ownerName != null && baseName(ownerName).equals(baseName(name))) {
         return constantTable[2] != 0;
      } else {
         return constantTable[0] != 0;
      }
   }

   /**
    * Closes whatever is open (overlay, dialog or battle dialog), sending sendBlankAA when the
    * state is the one setTarget sets. It then clears the target and every timer, so lastQueryTime
    * at 0 lifts the 34 s request wait at once.
    */
   public void reset() {
      if(guardFlag != guardFlag) {
         int guard = guardFlag;
      }

      if(GameState2.activeOverlay != null) {
         GameState2.clearOverlay();
         if(this.state == constantTable[5]) {
            PacketSender.getInstance().sendBlankAA();
         }
      } else if(World.dialogOpen) {
         PacketSender.getInstance().sendBlankD();
      } else {
         World.battle().closeDialog();
      }

      this.amount = constantTable[0];
      this.state = constantTable[0];
      this.targetPlaceId = constantTable[1];
      this.targetName = null;
      this.targetInfo = null;
      this.actionTime = 0L;
      this.lastQueryTime = 0L;
      this.lastFightTime = 0L;
      this.currentEntry = null;
      if(this.pendingReset) {
         this.pendingReset = constantTable[0] != 0;
         PacketSender.getInstance().sendBlankR();
      }

   }

   /**
    * Starts a ThrottledSender for the name only when none is running, so requests that arrive
    * while one runs are dropped.
    */
   public static void openRequest(String name) {
      if(guardFlag != guardFlag) {
         int guard = guardFlag;
      }

      if(!sessions.isEmpty()) {
         if(!ThrottledSender.running) {
            (new ThrottledSender(name)).scheduleRun();
         }

      }
   }

   /**
    * Counts null parts in the player's inventory; callers subtract table entry 3 as a reserve
    * before comparing or reporting.
    */
   private static int countFreeSlots() {
      if(guardFlag != guardFlag) {
         int guard = guardFlag;
      }

      int free = constantTable[0];

      for(int i = constantTable[0]; i < Entity.getInstance().allParts.length; ++i) {
         if(Entity.getInstance().allParts[i] == null) {
            ++free;
         }
      }

      return free;
   }

   /**
    * Sets the same state value that reset() checks before sending sendBlankAA.
    */
   public final void setTarget(int placeId, String name) {
      if(guardFlag != guardFlag) {
         int guard = guardFlag;
      }

      this.targetPlaceId = placeId;
      this.targetName = name;
      this.state = constantTable[5];
   }

   /**
    * Builds two display lines per session, a numbered label with the item name and then the
    * formatted quantity; numbering starts at table entry 2.
    */
   public static SyncVector listSessions() {
      if(guardFlag != guardFlag) {
         int guard = guardFlag;
      }

      SyncVector list = new SyncVector();
      if(!sessions.isEmpty()) {
         int index = constantTable[2];
         Enumeration keys = sessions.keys();

         while(keys.hasMoreElements()) {
            String key;
            ItemStack entry;
            if((entry = (ItemStack)sessions.get(key = (String)keys.nextElement())) != null) {
               list.addElement(index + entryPrefix + entry.label + " (" + entry.item.name + ")");
               list.addElement(new StringBuilder(statusPrefix).append(GameUtil.formatNumber(String.valueOf(entry.quantity))).append(statusSuffix).toString());
               ++index;
            }
         }
      }

      return list;
   }

   /**
    * True once any session item is still held unlocked; the request and cancel branches shorten
    * the idle wait only when none is left.
    */
   private static boolean hasPendingSlots() {
      if(guardFlag != guardFlag) {
         int guard = guardFlag;
      }

      if(!sessions.isEmpty()) {
         Enumeration keys = sessions.keys();

         while(keys.hasMoreElements()) {
            String key;
            ItemStack entry;
            if((entry = (ItemStack)sessions.get(key = (String)keys.nextElement())) != null && countEntries(entry.item.id) > 0) {
               return constantTable[2] != 0;
            }
         }
      }

      return constantTable[0] != 0;
   }

   /**
    * Splits on ;, trims each part, drops blank parts and keeps only base names. Example: " a ; ;b"
    * gives a and b when neither holds the baseName separator.
    */
   private static SyncVector parseList(String text) {
      if(guardFlag != guardFlag) {
         int guard = guardFlag;
      }

      SyncVector list = new SyncVector();
      if(text != null && text.length() > 0) {
         String[] parts = GameController.split(text, ";");

         for(int i = constantTable[0]; i < parts.length; ++i) {
            String part;
            if((part = parts[i].trim()).length() > 0) {
               list.addElement(baseName(part));
            }
         }
      }

      return list;
   }

   private static boolean isListed(String name) {
      if(guardFlag != guardFlag) {
         int guard = guardFlag;
      }

      if(ownerList.size() > 0 && ownerList.contains(baseName(name))) {
         return constantTable[2] != 0;
      } else {
         return constantTable[0] != 0;
      }
   }

   /**
    * Locked parts are skipped. Stackable parts add their counts and others add one each: stacks of
    * 10 and 4 give 14, three single items give 3.
    */
   public static int countEntries(short itemId) {
      if(guardFlag != guardFlag) {
         int guard = guardFlag;
      }

      int total = constantTable[0];

      for(int i = constantTable[0]; i < Entity.getInstance().allParts.length; ++i) {
         Building part;
         if((part = Entity.getInstance().allParts[i]) != null && !part.locked && part.type.id == itemId) {
            if(part.type.stackable) {
               total += part.count;
            } else {
               ++total;
            }
         }
      }

      return total;
   }

   /**
    * Returns the first session whose item id matches, in Hashtable enumeration order, or null.
    */
   public static ItemStack findSession(short itemId) {
      if(guardFlag != guardFlag) {
         int guard = guardFlag;
      }

      if(!sessions.isEmpty()) {
         Enumeration keys = sessions.keys();

         while(keys.hasMoreElements()) {
            String key;
            ItemStack entry;
            if((entry = (ItemStack)sessions.get(key = (String)keys.nextElement())) != null && entry.item.id == itemId) {
               return entry;
            }
         }
      }

      return null;
   }

   public static BotController getInstance() {
      if(guardFlag != guardFlag) {
         int guard = guardFlag;
      }

      if(instance == null) {
         instance = new BotController();
      }

      return instance;
   }

   private static boolean isWhitelisted(String name) {
      if(guardFlag != guardFlag) {
         int guard = guardFlag;
      }

      if(whitelist.size() > 0 && whitelist.contains(baseName(name))) {
         return constantTable[2] != 0;
      } else {
         return constantTable[0] != 0;
      }
   }

   /**
    * Checked in order each tick: a pause resets and clears the pause flag, an empty sessions table
    * closes the screen, the home map runs idle or exchange logic, and any other map travels home.
    */
   @Override
   public final void onTick() {
      if(guardFlag != guardFlag) {
         int guard = guardFlag;
      }

      if(Screen3.isPaused()) {
         this.reset();
         Screen3.setPaused(constantTable[2] != 0);
      } else if(sessions.isEmpty()) {
         World.showNotice(idleMessage);
         GameController.closeScreen();
      } else if(this.mapId == MapRenderer.bonusValue && super.mode == MapRenderer.mode) {
         // Idle: no place id and no name means no one is being served.
         if(this.targetPlaceId == constantTable[1] && (this.targetName == null || this.targetName.equals(""))) {
            // Leftover overlays and dialogs are closed so the idle bot starts each cycle from a
            // clear screen.
            if(GameState2.activeOverlay != null) {
               GameState2.clearOverlay();
               if(this.state == constantTable[5]) {
                  PacketSender.getInstance().sendBlankAA();
               }
            }

            if(World.dialogOpen) {
               World.battle().closeDialog();
            }

            // The sentinel check skips walking when no home position was captured.
            if(this.savedX != constantTable[1] && this.savedY != constantTable[1] && (Math.abs(this.savedX - Entity.getInstance().posX) > constantTable[11] || Math.abs(this.savedY - Entity.getInstance().posY) > constantTable[11])) {
               Entity.moveTo(this.savedX, this.savedY);
            } else {
               GameController.instance.periodicPing();
               // A round of whitelist messages starts only after idleMinutes since lastScanTime
               // and 60 s since lastSkipTime; otherwise page announcements run.
               if(whitelist != null && whitelist.size() > 0 && System.currentTimeMillis() - this.lastScanTime > idleMinutes * 60000L && System.currentTimeMillis() - this.lastSkipTime > 60000L) {
                  if(countFreeSlots() > constantTable[3]) {
                     if(this.pageIndex >= whitelist.size()) {
                        this.pageIndex = constantTable[0];
                     }

                     String recipient;
                     if((recipient = (String)whitelist.elementAt(this.pageIndex)) == null || recipient.length() <= 0) {
                        return;
                     }

                     // Sends to one name per pass, 60 s apart through lastSkipTime, until
                     // pageIndex returns to where the round began. Example with 3 names starting
                     // at the first: it messages all three, wraps to the start, clears
                     // lastPageIndex and restarts the idle timer. A shrunken list moves the
                     // round's start.
                     if(this.lastPageIndex != this.pageIndex) {
                        this.lastSkipTime = System.currentTimeMillis();
                        if(this.lastPageIndex == constantTable[1] || this.lastPageIndex > whitelist.size() - constantTable[2]) {
                           this.lastPageIndex = this.pageIndex;
                        }

                        this.pageIndex += constantTable[2];
                        GameController.sendAndPause(recipient, new StringBuilder(broadcastPrefix).append(MapRenderer.bonusValue).append(":").append(MapRenderer.mode).append(":").append(countFreeSlots() - constantTable[3]).append(" ").append(buildSessionSummary()).append("# ").append(GameController.randomBetween(constantTable[6], constantTable[7])).toString());
                        return;
                     }

                     this.lastPageIndex = constantTable[1];
                  }

                  // Restarts the idle period after a finished round or when free slots do not
                  // exceed the reserve.
                  this.lastScanTime = System.currentTimeMillis();
               } else {
                  this.announcePages();
               }

            }
         } else {
            // Resolved on every tick so each branch sees whether the player is still present.
            this.targetInfo = this.resolveTarget();

            // Any exception from a step is swallowed, leaving the state unchanged for the next
            // tick to retry or time out.
            try {
               int index;
               switch(this.state) {
               // Resets 2 s after the time recorded by the 57 branch.
               case -57:
                  if(System.currentTimeMillis() - this.lastFightTime > 2000L) {
                     this.reset();
                     return;
                  }
                  break;
               case -46:
                  if(this.targetInfo == null) {
                     this.reset();
                     return;
                  } else {
                     // Only a 16 s timeout from lastCheckTime is handled in this state.
                     if(System.currentTimeMillis() - this.lastCheckTime > 16000L) {
                        this.reset();
                        return;
                     }

                     return;
                  }
               case -45:
                  if(this.targetInfo == null) {
                     this.reset();
                     return;
                  } else {
                     // After 30 s the target is told rejectNotice2 and the exchange is dropped.
                     if(System.currentTimeMillis() - this.actionTime > 30000L) {
                        GameController.logMessage(this.targetInfo.label, rejectNotice2);
                        this.reset();
                        return;
                     }

                     return;
                  }
               case -43:
                  if(this.targetInfo == null) {
                     this.reset();
                     return;
                  } else {
                     if(System.currentTimeMillis() - this.actionTime > 10000L) {
                        this.reset();
                        return;
                     }

                     return;
                  }
               case -37:
                  if(this.targetInfo == null) {
                     this.reset();
                     return;
                  } else {
                     // After 60 s the target gets expiredNotice before the reset.
                     if(System.currentTimeMillis() - this.actionTime >= 60000L) {
                        GameController.sendAndPause(this.targetInfo.label, expiredNotice);
                        this.reset();
                        return;
                     }

                     return;
                  }
               case -1:
                  if(this.targetInfo == null) {
                     this.reset();
                     return;
                  } else {
                     // After 35 s the target gets timeoutNotice before the reset.
                     if(System.currentTimeMillis() - this.actionTime >= 35000L) {
                        GameController.logMessage(this.targetInfo.label, timeoutNotice);
                        this.reset();
                        return;
                     }

                     return;
                  }
               case 1:
                  // Request branch: a target that cannot be found is told which map and mode to
                  // come to, if its name is known.
                  if(this.targetInfo == null) {
                     if(this.targetName != null && this.targetName.length() > 0) {
                        GameController.logMessage(this.targetName, new StringBuilder(promptNotice).append(MapRenderer.mapName).append(separatorText).append(MapRenderer.mode).append(tailNotice).toString());
                     }

                     this.reset();
                     return;
                  } else {
                     int available;
                     if((available = countEntries(this.currentEntry.item.id)) != 0) {
                        if(this.amount <= available) {
                           // A stackable item needs a stack of exactly the requested size; split a larger one if needed
                           if(this.currentEntry.item.stackable && findEntryId(this.currentEntry.item.id, this.amount) == constantTable[1]) {
                              Building larger = null;

                              for(index = constantTable[0]; index < Entity.getInstance().allParts.length; ++index) {
                                 Building part;
                                 if((part = Entity.getInstance().allParts[index]) != null && !part.locked && part.type.id == this.currentEntry.item.id && part.count > this.amount) {
                                    larger = part;
                                    break;
                                 }
                              }

                              // No larger stack: the reset that follows also sends sendBlankR
                              // because pendingReset was just set.
                              if(larger == null) {
                                 GameController.sendAndPause(this.targetInfo.label, noLineNotice);
                                 this.pendingReset = constantTable[2] != 0;
                                 this.reset();
                                 return;
                              }

                              PacketSender.getInstance().sendByteInt(larger.id, this.amount);
                              // Waits on MonitorGate before checking again whether a stack of
                              // exactly the amount now exists.
                              MonitorGate.awaitLoadPending();
                              if(findEntryId(this.currentEntry.item.id, this.amount) == constantTable[1]) {
                                 GameController.sendAndPause(this.targetInfo.label, noLineNotice);
                                 this.reset();
                                 return;
                              }

                              this.pendingReset = constantTable[2] != 0;
                           }

                           // Proceeds when the target is within table entries 12 and 13 on the two
                           // axes, or a clear path exists. The notice quotes amount and total
                           // value; for example amount 3 at quantity 50 shows 150.
                           if(Math.abs(Entity.getInstance().posX - this.targetInfo.posX) <= constantTable[12] && Math.abs(Entity.getInstance().posY - this.targetInfo.posY) <= constantTable[13] || Entity.isPathClear(this.targetInfo.posX, this.targetInfo.posY)) {
                              GameController.logMessage(this.targetInfo.label, new StringBuilder(hitNoticeText).append(this.amount).append(") ").append(this.currentEntry.item.name).append(unitNotice).append(GameUtil.formatNumber(String.valueOf(this.amount * this.currentEntry.quantity))).append(suffixB).toString());
                              // Pauses 3 s, stamps actionTime and lastQueryTime (which starts the
                              // 34 s wait for other senders), then sends the target's groupId.
                              Screen3.pause(3000L);
                              this.state = constantTable[1];
                              this.actionTime = System.currentTimeMillis();
                              this.lastQueryTime = System.currentTimeMillis();
                              PacketSender.getInstance().sendIntPair(this.targetInfo.groupId);
                              return;
                           }

                           GameController.logMessage(this.targetInfo.label, failNotice);
                           this.reset();
                           return;
                        }

                        // Too few on hand: the target is told how many are available.
                        GameController.logMessage(this.targetInfo.label, new StringBuilder(partialNotice).append(available).append(middleNotice).append(available).append(" ").append(this.currentEntry.label).toString());
                        this.reset();
                        return;
                     }

                     // Nothing left to offer: the next whitelist round is brought to 5 minutes
                     // after the last scan. Example: idleMinutes 10 and 120000 ms elapsed sets
                     // lastScanTime to now minus 420000, so the 600000 ms gate opens 180000 ms
                     // later; at 300000 ms or more it opens at once.
                     if(!hasPendingSlots() && countFreeSlots() > constantTable[3]) {
                        long elapsed;
                        if((elapsed = System.currentTimeMillis() - this.lastScanTime) >= 300000L) {
                           this.lastScanTime = 0L;
                        } else {
                           this.lastScanTime = System.currentTimeMillis() - (idleMinutes * 60000L - (300000L - elapsed));
                        }
                     }

                     GameController.logMessage(this.targetInfo.label, doneNotice);
                     this.reset();
                     return;
                  }
               case 37:
                  // Waits up to 35 s for the dialog and slots to appear, then places the items.
                  if(this.targetInfo == null) {
                     this.reset();
                     return;
                  } else {
                     if(World.dialogOpen && World.slots != null) {
                        // Whitelisted, owner and listed players place nothing. For the owner, the
                        // player's money moves into the dialog's bonus and the player's own money
                        // is zeroed.
                        if(isWhitelisted(this.targetInfo.label) || isOwnerOf(this.targetInfo.label) || isListed(this.targetInfo.label)) {
                           if(isOwnerOf(this.targetInfo.label)) {
                              World.battle().bonus = Entity.getInstance().money;
                              Entity.getInstance().money = constantTable[0];
                           }

                           this.state = constantTable[14];
                           this.actionTime = System.currentTimeMillis();
                           return;
                        }

                        if(this.currentEntry.item.stackable) {
                           // Stackable items go in as the single stack of exactly the amount that
                           // the request branch prepared.
                           if((index = findEntryId(this.currentEntry.item.id, this.amount)) != constantTable[1]) {
                              World.selectedSlot = index;
                              World.battle().prepareUnit();
                              Screen3.pause(1000L);
                              this.state = constantTable[14];
                              this.actionTime = System.currentTimeMillis();
                              World.battle().confirm();
                              return;
                           }

                           GameController.sendAndPause(this.targetInfo.label, noSlotNotice);
                           this.reset();
                           return;
                        }

                        int moved = constantTable[0];

                        // Non-stackable items go in one part at a time, up to the amount and never
                        // more than table entry 10.
                        for(index = constantTable[0]; index < Entity.getInstance().allParts.length; ++index) {
                           Building part;
                           if((part = Entity.getInstance().allParts[index]) != null && !part.locked && part.type.id == this.currentEntry.item.id) {
                              World.selectedSlot = index;
                              World.battle().prepareUnit();
                              ++moved;
                              if(moved >= this.amount || moved >= constantTable[10]) {
                                 break;
                              }
                           }
                        }

                        Screen3.pause(1000L);
                        this.state = constantTable[14];
                        this.actionTime = System.currentTimeMillis();
                        World.battle().confirm();
                        return;
                     }

                     if(System.currentTimeMillis() - this.actionTime > 35000L) {
                        this.reset();
                        return;
                     }

                     return;
                  }
               case 43:
                  if(this.targetInfo == null) {
                     this.reset();
                     return;
                  } else {
                     // Whitelisted players also get a charge notice with free slots minus the
                     // reserve; privileged players move on by sending sendIntS, while others get
                     // the session list and a reset.
                     if(isWhitelisted(this.targetInfo.label) || isOwnerOf(this.targetInfo.label) || isListed(this.targetInfo.label)) {
                        if(isWhitelisted(this.targetInfo.label)) {
                           GameController.sendAndPause(this.targetInfo.label, new StringBuilder(chargeNotice).append(countFreeSlots() - constantTable[3]).append("# ").append(GameController.randomBetween(constantTable[6], constantTable[7])).toString());
                        }

                        Screen3.pause(1000L);
                        this.state = constantTable[15];
                        this.actionTime = System.currentTimeMillis();
                        PacketSender.getInstance().sendIntS(this.targetInfo.groupId);
                        return;
                     }

                     Screen3.pause(1000L);
                     openRequest(this.targetInfo.label);
                     this.reset();
                     return;
                  }
               case 45:
                  if(this.targetInfo == null) {
                     this.reset();
                     return;
                  } else {
                     // Waits up to 10 s for the other side's energy to become positive.
                     if(World.battle().energy > 0) {
                        if(!isWhitelisted(this.targetInfo.label) && !isOwnerOf(this.targetInfo.label) && !isListed(this.targetInfo.label)) {
                           // Non-privileged players must offer at least amount times quantity.
                           // Example: amount 2 at quantity 100 needs 200, so requiredEnergy 150
                           // fails with needNotice.
                           index = this.amount * this.currentEntry.quantity;
                           if(World.battle().requiredEnergy < index) {
                              GameController.logMessage(this.targetInfo.label, new StringBuilder(needNotice).append(GameUtil.formatNumber(String.valueOf(this.amount * this.currentEntry.quantity))).append(suffixB).toString());
                              this.reset();
                              return;
                           }

                           if(hasOccupiedSlot()) {
                              GameController.logMessage(this.targetInfo.label, busyNotice);
                              this.reset();
                              return;
                           }
                        }

                        // Confirms only when nothing is already queued, then records lastCheckTime
                        // for the 6 s delay checked in the next step.
                        if(World.battle().queued == 0) {
                           Screen3.pause(1000L);
                           World.battle().confirm();
                        }

                        this.state = constantTable[16];
                        this.actionTime = System.currentTimeMillis();
                        this.lastCheckTime = System.currentTimeMillis();
                        return;
                     }

                     if(System.currentTimeMillis() - this.actionTime > 10000L) {
                        this.reset();
                        return;
                     }

                     return;
                  }
               case 46:
                  if(this.targetInfo == null) {
                     this.reset();
                     return;
                  } else {
                     // Waits 6 s after the previous check and for energy of at least table entry
                     // 3, repeats the payment and slot checks, then completes; without these it
                     // gives up after 16 s.
                     if(World.battle().energy >= constantTable[3] && System.currentTimeMillis() - this.lastCheckTime >= 6000L) {
                        if(!isWhitelisted(this.targetInfo.label) && !isOwnerOf(this.targetInfo.label) && !isListed(this.targetInfo.label)) {
                           index = this.amount * this.currentEntry.quantity;
                           if(World.battle().requiredEnergy < index) {
                              GameController.logMessage(this.targetInfo.label, lowNotice);
                              this.reset();
                              return;
                           }

                           if(hasOccupiedSlot()) {
                              GameController.logMessage(this.targetInfo.label, busyNotice);
                              this.reset();
                              return;
                           }
                        }

                        this.state = constantTable[17];
                        this.actionTime = System.currentTimeMillis();
                        World.battle().complete();
                        return;
                     }

                     if(System.currentTimeMillis() - this.actionTime > 16000L) {
                        this.reset();
                        return;
                     }

                     return;
                  }
               case 57:
                  // Records the time that the -57 branch measures its 2 s delay from.
                  this.lastFightTime = System.currentTimeMillis();
                  this.state = constantTable[18];
                  return;
               case 58:
                  // Cleared first so the reset below sends no sendBlankR.
                  this.pendingReset = constantTable[0] != 0;
                  if(this.targetInfo == null) {
                     this.reset();
                     return;
                  } else {
                     // A whitelisted target restarts the 60 s messaging gap. Other players who are
                     // neither owner nor listed get the same idle-wait shortening as the request
                     // branch, then cancelNotice.
                     if(isWhitelisted(this.targetInfo.label)) {
                        this.lastSkipTime = System.currentTimeMillis();
                     } else if(!isOwnerOf(this.targetInfo.label) && !isListed(this.targetInfo.label)) {
                        if(!hasPendingSlots() && countFreeSlots() > constantTable[3]) {
                           long elapsed;
                           if((elapsed = System.currentTimeMillis() - this.lastScanTime) >= 300000L) {
                              this.lastScanTime = 0L;
                           } else {
                              this.lastScanTime = System.currentTimeMillis() - (idleMinutes * 60000L - (300000L - elapsed));
                           }
                        }

                        GameController.logMessage(this.targetInfo.label, cancelNotice);
                     }

                     this.reset();
                     return;
                  }
               }
            } catch (Exception e) {
               ;
            }

         }
      } else {
         // Off the home map or mode, the screen's travelTo is called with the home map, mode and
         // position.
         super.travelTo(this.mapId, super.mode, this.savedX, this.savedY);
      }
   }

   /**
    * Reads the record written by saveSessions; the key, item id and per-unit value sit at table
    * entries 0, 2 and 3. Records with an empty key, an unknown item, a value of zero or less, or
    * an unparsable number are skipped.
    */
   private static void loadSessions() {
      if(guardFlag != guardFlag) {
         int guard = guardFlag;
      }

      String saved;
      if((saved = RMS.loadRMSString(saveRecordName)) != null && saved.length() > 0) {
         String[] records = GameController.split(saved, "|");

         for(int i = constantTable[0]; i < records.length; ++i) {
            String[] fields = GameController.split(records[i], ":");

            try {
               ItemDef def = ItemRegistry.getById(Short.parseShort(fields[constantTable[2]]));
               int price = Integer.parseInt(fields[constantTable[3]]);
               if(fields[constantTable[0]].length() > 0 && def != null && price > 0) {
                  sessions.put(fields[constantTable[0]], new ItemStack(def, price, fields[constantTable[0]]));
               }
            } catch (NumberFormatException e) {
               ;
            }
         }
      }

   }

   /**
    * Joins the ids of all sessions with :, for example "12:7", in enumeration order; it is empty
    * when there are no sessions.
    */
   private static String buildSessionSummary() {
      if(guardFlag != guardFlag) {
         int guard = guardFlag;
      }

      String summary = "";
      if(!sessions.isEmpty()) {
         int count = constantTable[0];
         Enumeration keys = sessions.keys();

         while(keys.hasMoreElements()) {
            String key;
            ItemStack entry;
            if((entry = (ItemStack)sessions.get(key = (String)keys.nextElement())) != null) {
               if(count > 0) {
                  summary = summary + ":";
               }

               summary = summary + String.valueOf(entry.item.id);
               ++count;
            }
         }
      }

      return summary;
   }

   static {
      // Strings must be decoded before the table is built, and the table must exist before any
      // line below reads from it.
      initStrings();
      initConstants();
      sessions = new Hashtable();
      ownerList = new SyncVector();
      whitelist = new SyncVector();
      pages = null;
      pageSource = "";
      cycleIntervalMs = 6000L;
      lastPageTime = 0L;
      // Default idle minutes from table entry 19, used unless the state record overrides it.
      idleMinutes = constantTable[19];

      byte[] data;
      // Fields are read in a fixed order: int, whitelist text, owner, owner-list text, page text,
      // boolean, long, boolean. An IOException such as a short record deletes the record, while
      // fields read before the failure keep their new values.
      if((data = RMS.loadRMS(stateRecordName)) != null) {
         ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
         DataInputStream input = new DataInputStream(byteStream);

         try {
            idleMinutes = input.readInt();
            whitelist = parseList(input.readUTF());
            ownerName = input.readUTF();
            ownerList = parseList(input.readUTF());
            pageSource = input.readUTF();
            autoCycle = input.readBoolean();
            cycleIntervalMs = input.readLong();
            resumeOnLoad = input.readBoolean();
         } catch (IOException e) {
            RMS.deleteRecord(stateRecordName);
         } finally {
            try {
               input.close();
               byteStream.close();
            } catch (IOException e) {
               ;
            }

         }
      }

      if(pageSource != null && pageSource.length() > 0) {
         // Pages exist only when the page text is non-empty; otherwise pages stays null and
         // announcePages stays silent.
         pages = GameController.split(pageSource, splitSeparator);
      }

      // Sessions load last, after the lists and settings they sit beside.
      loadSessions();
   }
}
