/**
 * Forwards packets from a connection's message queue to that connection on a dedicated thread. The
 * constructor installs a fresh SyncVector as the owner's queue. run then loops while
 * owner.connected is true. When owner.encrypted is set, it drains the queue one packet at a time:
 * it calls World.processPending, takes and removes the element at index pumpTable[0], and passes
 * it to ServerConnection.sendMessage. Each pass ends with a 10 ms sleep, and pumpTable is built
 * once in the static initializer from a decoded string, four characters per int.
 */
final class EventPump implements Runnable {
   private static int pumpGuard;
   final ServerConnection owner;
   private static int[] pumpTable;
   private static final String pumpEncoded;

   public EventPump(ServerConnection owner) {
      this.owner = owner;
      // Any queue the owner held before is replaced, so packets left in it are not read by this
      // pump.
      ServerConnection.setMessageQueue(owner, new SyncVector());
   }

   // Each constant is packed into four characters, high byte first.
   private static void initPumpTable() {
      if (pumpGuard != pumpGuard) {
         ;
      }

      String packed = pumpEncoded;
      int count = packed.length() / 4;
      pumpTable = new int[count];

      for(int i = 0; i < count; ++i) {
         pumpTable[i] = packed.charAt(i * 4) << 24 | packed.charAt(i * 4 + 1) << 16 | packed.charAt(i * 4 + 2) << 8 | packed.charAt(i * 4 + 3);
      }

   }

   public final void run() {
      if (pumpGuard != pumpGuard) {
         ;
      }

      while(this.owner.connected) {
         try {
            if (this.owner.encrypted) {
               while(ServerConnection.getMessageQueue(this.owner).size() > 0) {
                  World.processPending();
                  Packet packet = (Packet)ServerConnection.getMessageQueue(this.owner).elementAt(pumpTable[0]);
                  ServerConnection.getMessageQueue(this.owner).removeElementAt(pumpTable[0]);
                  ServerConnection.sendMessage(this.owner, packet);
               }
            }

            try {
               // Interruption is swallowed, so only owner.connected turning false ends the loop.
               Thread.sleep(10L);
            } catch (InterruptedException e) {
            }
         } catch (Exception e) {
            // An exception from one pass is printed and the loop carries on with the next pass.
            e.printStackTrace();
         }
      }

   }

   static {
      byte[] pumpData = new byte[]{-103, 72, -97, -94, 0, 0};
      pumpEncoded = decodeString(pumpData);
      // pumpEncoded must be assigned first, since initPumpTable reads it.
      initPumpTable();
   }

   // Decodes an obfuscated UTF-8 string; the last two bytes hold a checksum of the decoded bytes.
   private static String decodeString(byte[] data) {
      if (pumpGuard != pumpGuard) {
         ;
      }

      // The last two bytes are the stored checksum, not text.
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] keyTable = new byte[]{};

      for(int i = 0; i < length; ++i) {
         decoded[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ keyTable[i * 7 + 3 & 15] & 255) - (keyTable[i & 15] & 255) & 255);
      }

      int checksum = 0;

      for(int i = 0; i < length; ++i) {
         // Rolling hash: multiply by 31, add the byte, keep the low 16 bits.
         checksum = checksum * 31 + (decoded[i] & 255) & 65535;
      }

      // The stored checksum is big-endian; a mismatch yields the empty string.
      int expected = (data[length] & 255) << 8 | data[length + 1] & 255;
      if (checksum != expected) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }
}
