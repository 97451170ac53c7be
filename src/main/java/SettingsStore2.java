/*
 * Keeps a list of records, each a key, value, count and level held in five parallel static arrays,
 * and moves them between a comma-separated config string, a device record store and an HTTP
 * download. Class loading decodes a packed byte table into numberTable, whose entries every method
 * uses for indices, sizes and character codes, so it must finish before any other call. load fills
 * the arrays from configSource or the store, and refreshFromServer replaces them from a download
 * and then saves. addRecord and removeRecord rebuild the arrays one record larger or smaller. save
 * writes the same binary layout that load and loadRecords read back.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class SettingsStore2 {

   // Compared with itself in every method, so the guarded branch never runs
   private static int guardFlag;
   /**
    * Five parallel arrays, with record i spread across levels[i], values[i], indexes[i], counts[i]
    * and keys[i]; every method that rebuilds them builds all five at one length, and indexes[i] is
    * reset to i each time.
    */
   public static byte[] levels;
   public static String[] values;
   public static int[] indexes;
   public static int[] counts;
   public static String[] keys;
      // Integer constants decoded from encodedTable at class load
      private static int[] numberTable;
      /**
       * Result of decoding at class load; it becomes the initial configSource, the comma-separated
       * text that load parses first.
       */
      private static String defaultValue;
      /**
       * Decoded text whose characters initNumberTable packs four at a time into numberTable.
       */
      private static String encodedTable;
      /**
       * Config text that load tries before the record store; when it is null or has length zero,
       * load goes straight to the store.
       */
      private static String configSource;

   static {
      // Order matters here: initDefaults sets encodedTable, which initNumberTable reads, and
      // numberTable must exist before any other method runs.
      initDefaults();
      initNumberTable();
      configSource = defaultValue;
   }

   public static void removeRecord(int index) {
      if (guardFlag != guardFlag) {
         int guardCopy = guardFlag;
      }

      // An out-of-range index, or a list not larger than the shrink amount taken from table entry
      // 4, leaves all arrays unchanged.
      int oldSize = keys.length;
      if (index >= 0 && index < oldSize && oldSize > numberTable[4]) {
         String[] newKeys = new String[oldSize - numberTable[4]];
         String[] newValues = new String[oldSize - numberTable[4]];
         int[] newCounts = new int[oldSize - numberTable[4]];
         byte[] newLevels = new byte[oldSize - numberTable[4]];
         int[] newIndexes = new int[oldSize - numberTable[4]];
         // newIdx trails i by one after the skipped slot, so the records behind the removed one
         // shift down and indexes is renumbered to their new positions.
         int newIdx = numberTable[2];

         for (int i = numberTable[2]; i < oldSize; i++) {
            if (i != index) {
               newKeys[newIdx] = keys[i];
               newValues[newIdx] = values[i];
               newCounts[newIdx] = counts[i];
               newLevels[newIdx] = levels[i];
               newIndexes[newIdx] = newIdx;
               newIdx++;
            }
         }

         // All five arrays are swapped only after the copy finishes, so readers never see arrays
         // of different lengths.
         keys = newKeys;
         values = newValues;
         counts = newCounts;
         levels = newLevels;
         indexes = newIndexes;
      }
   }

   public static void load() {
      if (guardFlag != guardFlag) {
         int guardCopy = guardFlag;
      }

      // First source: entries split on commas, each entry split on colons into key, value, count
      // and level in that order.
      if (configSource != null && configSource.length() > 0) {
         try {
            String[] entries = splitString(configSource.trim(), ",", numberTable[2]);
            int size = entries.length;
            keys = new String[size];
            values = new String[size];
            counts = new int[size];
            levels = new byte[size];
            indexes = new int[size];

            for (int i = numberTable[2]; i < size; i++) {
               String[] fields = splitString(entries[i].trim(), ":", numberTable[2]);
               keys[i] = fields[numberTable[2]];
               values[i] = fields[numberTable[4]];
               // A non-numeric count or level, or an entry with too few fields, throws here; the
               // catch prints it and control falls through to the record store, which then
               // replaces these partly filled arrays.
               counts[i] = Integer.parseInt(fields[numberTable[6]]);
               levels[i] = Byte.parseByte(fields[numberTable[8]]);
               indexes[i] = i;
            }

            // The first parsed record is published to GameMidlet as the current selection before
            // stored records are merged in.
            GameMidlet.selectedValue = values[numberTable[2]];
            GameMidlet.selectedCount = counts[numberTable[2]];
            GameMidlet.selectedLevel = levels[numberTable[2]];
            // Stored records are merged behind the config ones, skipping any whose value and count
            // already appear.
            loadRecords();
            return;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      try {
         // The store name is assembled from table character codes; loadRecords and save build it
         // the same way, so the three must stay in step.
         char[] storeName = new char[numberTable[20]];
         storeName[numberTable[2]] = (char)numberTable[40];
         storeName[numberTable[4]] = (char)numberTable[61];
         storeName[numberTable[6]] = (char)numberTable[24];
         storeName[numberTable[8]] = (char)numberTable[46];
         storeName[numberTable[10]] = (char)numberTable[38];
         storeName[numberTable[1]] = (char)numberTable[17];
         byte[] data = RMS.loadRMS(new String(storeName));
         // If the store returns null, this constructor throws inside the try and control reaches
         // the empty-array fallback.
         ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
         DataInputStream dataStream = new DataInputStream(byteStream);
         if (byteStream.available() > 0) {
            // Layout read here: an int record count, then per record UTF key, UTF value, int count
            // and one level byte, matching what save writes.
            int size = dataStream.readInt();
            keys = new String[size];
            values = new String[size];
            counts = new int[size];
            levels = new byte[size];
            indexes = new int[size];

            for (int i = numberTable[2]; i < size; i++) {
               keys[i] = dataStream.readUTF();
               values[i] = dataStream.readUTF();
               counts[i] = dataStream.readInt();
               levels[i] = dataStream.readByte();
               indexes[i] = i;
            }

            byteStream.close();
            dataStream.close();
            return;
         }
      } catch (Exception e) {
      }

      // Reached when the store is empty or unreadable, including a failure mid-read, so callers
      // always get consistent empty arrays rather than a partial list.
      keys = new String[numberTable[2]];
      values = new String[numberTable[2]];
      counts = new int[numberTable[2]];
      levels = new byte[numberTable[2]];
      indexes = new int[numberTable[2]];
   }

   public static boolean refreshFromServer() {
      if (guardFlag != guardFlag) {
         int guardCopy = guardFlag;
      }

      // The download address is assembled character by character from table entries and passed to
      // download.
      char[] urlChars = new char[numberTable[14]];
      urlChars[numberTable[2]] = (char)numberTable[15];
      urlChars[numberTable[4]] = (char)numberTable[16];
      urlChars[numberTable[6]] = (char)numberTable[16];
      urlChars[numberTable[8]] = (char)numberTable[17];
      urlChars[numberTable[10]] = (char)numberTable[18];
      urlChars[numberTable[1]] = (char)numberTable[19];
      urlChars[numberTable[20]] = (char)numberTable[21];
      urlChars[numberTable[22]] = (char)numberTable[21];
      urlChars[numberTable[23]] = (char)numberTable[24];
      urlChars[numberTable[25]] = (char)numberTable[26];
      urlChars[numberTable[27]] = (char)numberTable[28];
      urlChars[numberTable[29]] = (char)numberTable[30];
      urlChars[numberTable[31]] = (char)numberTable[32];
      urlChars[numberTable[33]] = (char)numberTable[34];
      urlChars[numberTable[35]] = (char)numberTable[28];
      urlChars[numberTable[36]] = (char)numberTable[32];
      urlChars[numberTable[37]] = (char)numberTable[38];
      urlChars[numberTable[39]] = (char)numberTable[40];
      urlChars[numberTable[41]] = (char)numberTable[26];
      urlChars[numberTable[42]] = (char)numberTable[43];
      urlChars[numberTable[44]] = (char)numberTable[38];
      urlChars[numberTable[45]] = (char)numberTable[46];
      urlChars[numberTable[47]] = (char)numberTable[43];
      urlChars[numberTable[48]] = (char)numberTable[49];
      urlChars[numberTable[50]] = (char)numberTable[30];
      urlChars[numberTable[51]] = (char)numberTable[21];
      urlChars[numberTable[52]] = (char)numberTable[30];
      urlChars[numberTable[53]] = (char)numberTable[18];
      urlChars[numberTable[54]] = (char)numberTable[28];
      urlChars[numberTable[55]] = (char)numberTable[21];
      urlChars[numberTable[56]] = (char)numberTable[38];
      urlChars[numberTable[57]] = (char)numberTable[17];
      urlChars[numberTable[58]] = (char)numberTable[18];
      urlChars[numberTable[59]] = (char)numberTable[49];
      String response = download(new String(urlChars));
      // A null result means download failed; either this or a match with the string built from
      // table entry 2 returns early and keeps the current records.
      if (response == null || response.equals(new String(new char[numberTable[2]]))) {
         return numberTable[2] != 0;
      } else {
         response = response.trim();
         // Entries are split on a one-character separator taken from table entry 60, and each
         // entry's fields on the character from entry 19.
         char[] entrySeparator = new char[numberTable[4]];
         entrySeparator[numberTable[2]] = (char)numberTable[60];
         String[] entries = splitString(response, new String(entrySeparator), numberTable[2]);
         // the list is read whole before it takes the place of the records
         String[] newKeys = new String[entries.length];
         String[] newValues = new String[entries.length];
         int[] newCounts = new int[entries.length];
         byte[] newLevels = new byte[entries.length];
         int[] newIndexes = new int[entries.length];

         try {
            for (int i = numberTable[2]; i < entries.length; i++) {
               String entry = entries[i].trim();
               char[] fieldSeparator = new char[numberTable[4]];
               fieldSeparator[numberTable[2]] = (char)numberTable[19];
               String[] fields = splitString(entry, new String(fieldSeparator), numberTable[2]);
               newKeys[i] = fields[numberTable[2]];
               newValues[i] = fields[numberTable[4]];
               newCounts[i] = Integer.parseInt(fields[numberTable[6]]);
               newLevels[i] = Byte.parseByte(fields[numberTable[8]]);
               newIndexes[i] = i;
            }
         } catch (RuntimeException e) {
            return numberTable[2] != 0;
         }

         keys = newKeys;
         values = newValues;
         counts = newCounts;
         levels = newLevels;
         indexes = newIndexes;
         // Only a fully parsed download replaces the records, and it is written to the store at
         // once.
         save();
         return numberTable[4] != 0;
      }
   }

   private static void loadRecords() {
      if (guardFlag != guardFlag) {
         int guardCopy = guardFlag;
      }

      try {
         char[] storeName = new char[numberTable[20]];
         storeName[numberTable[2]] = (char)numberTable[40];
         storeName[numberTable[4]] = (char)numberTable[61];
         storeName[numberTable[6]] = (char)numberTable[24];
         storeName[numberTable[8]] = (char)numberTable[46];
         storeName[numberTable[10]] = (char)numberTable[38];
         storeName[numberTable[1]] = (char)numberTable[17];
         byte[] data = RMS.loadRMS(new String(storeName));
         // With no stored data there is nothing to merge and the current arrays stay as they are.
         if (data == null) {
            return;
         }

         ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
         DataInputStream dataStream = new DataInputStream(byteStream);
         if (byteStream.available() > 0) {
            // Unlike load, this does not allocate new arrays; each record read is appended through
            // addRecord, so the list grows one record at a time.
            int size = dataStream.readInt();

            for (int i = numberTable[2]; i < size; i++) {
               String key = dataStream.readUTF();
               String value = dataStream.readUTF();
               int count = dataStream.readInt();
               byte level = dataStream.readByte();
               // Merge only records that are not already present
               if (!containsRecord(value, count)) {
                  addRecord(key, value, count, level);
               }
            }
         }

         // Any read failure jumps to the empty catch, keeping whatever records were appended
         // before it.
         byteStream.close();
         dataStream.close();
      } catch (Exception e) {
      }
   }

   /**
    * Two records match on value and count alone; key and level are not compared.
    */
   private static boolean containsRecord(String value, int count) {
      if (guardFlag != guardFlag) {
         int guardCopy = guardFlag;
      }

      for (int i = numberTable[2]; i < values.length; i++) {
         if (values[i].equals(value) && counts[i] == count) {
            return numberTable[4] != 0;
         }
      }

      return numberTable[2] != 0;
   }

   public static String download(String url) {
      if (guardFlag != guardFlag) {
         int guardCopy = guardFlag;
      }

      StringBuffer buffer = new StringBuffer();
      HttpConnection connection = null;
      InputStream stream = null;
      InputStreamReader reader = null;

      try {
         // Any non-success response code, taken as the value in table entry 0, becomes an
         // IOException whose message is the server's response text.
         connection = (HttpConnection)Connector.open(url);
         if (connection.getResponseCode() != numberTable[0]) {
            throw new IOException(connection.getResponseMessage());
         }

         stream = connection.openInputStream();
         // The reader's character encoding name is built from table character codes; an
         // unsupported name throws and makes download return null.
         char[] encodingChars = new char[numberTable[1]];
         encodingChars[numberTable[2]] = (char)numberTable[3];
         encodingChars[numberTable[4]] = (char)numberTable[5];
         encodingChars[numberTable[6]] = (char)numberTable[7];
         encodingChars[numberTable[8]] = (char)numberTable[9];
         encodingChars[numberTable[10]] = (char)numberTable[11];
         reader = new InputStreamReader(stream, new String(encodingChars));
         char[] chunk = new char[numberTable[12]];

         int read;
         // Reads chunks sized by table entry 12 until read returns the end marker held in entry
         // 13, appending only the count of chars each read filled.
         while ((read = reader.read(chunk)) != numberTable[13]) {
            buffer.append(chunk, numberTable[2], read);
         }
      } catch (Exception e) {
         e.printStackTrace();
         // Every failure, from opening to reading, is printed and reported as null; the finally
         // block still runs on this path.
         return null;
      } finally {
         // Closes in reverse order of opening; an IOException from an earlier close skips the
         // later ones.
         try {
            if (reader != null) {
               reader.close();
            }

            if (stream != null) {
               stream.close();
            }

            if (connection != null) {
               connection.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

      return buffer.toString();
   }

   private static String decodeString(byte[] data) {
      if (guardFlag != guardFlag) {
         int guardCopy = guardFlag;
      }

      // The input is the payload followed by two checksum bytes, so the payload length is two less
      // than the array.
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for (int i = 0; i < length; i++) {
         // Each payload byte is XORed with its position times 13 and with one key byte, then has
         // another key byte subtracted, all masked to 8 bits.
         decoded[i] = (byte)(((data[i] & 255) ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
      }

      int checksum = 0;

      for (int i = 0; i < length; i++) {
         // Rolling checksum kept to 16 bits: for decoded bytes 0x41, 0x42 it goes 0, then 65, then
         // 65*31+66 = 2081.
         checksum = checksum * 31 + (decoded[i] & 255) & '\uffff';
      }

      // The last two bytes hold the expected checksum
      int expected = (data[length] & 255) << 8 | data[length + 1] & 255;
      // A mismatch returns an empty string rather than throwing, and so does a payload that is not
      // valid UTF-8.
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

   private static void initDefaults() {
      if (guardFlag != guardFlag) {
         int guardCopy = guardFlag;
      }

      defaultValue = decodeString(new byte[]{});
      byte[] tableData = new byte[]{(byte)5, (byte)12, (byte)91, (byte)127, (byte)-57, (byte)25, (byte)-61, (byte)30, (byte)60, (byte)-10, (byte)65, (byte)-2, (byte)-95, (byte)-2, (byte)52, (byte)-48, (byte)2, (byte)-36, (byte)-85, (byte)-20, (byte)110, (byte)73, (byte)-109, (byte)110, (byte)-69, (byte)-58, (byte)-111, (byte)46, (byte)95, (byte)46, (byte)4, (byte)-128, (byte)99, (byte)-84, (byte)-5, (byte)-36, (byte)-96, (byte)-71, (byte)99, (byte)-66, (byte)-76, (byte)-106, (byte)-31, (byte)94, (byte)13, (byte)30, (byte)-44, (byte)112, (byte)77, (byte)124, (byte)-53, (byte)-115, (byte)-49, (byte)42, (byte)76, (byte)75, (byte)-10, (byte)89, (byte)112, (byte)77, (byte)-14, (byte)78, (byte)-92, (byte)32, (byte)103, (byte)76, (byte)27, (byte)124, (byte)-89, (byte)-39, (byte)3, (byte)-34, (byte)75, (byte)54, (byte)1, (byte)-66, (byte)113, (byte)-66, (byte)116, (byte)16, (byte)-32, (byte)28, (byte)107, (byte)44, (byte)-23, (byte)9, (byte)-45, (byte)46, (byte)45, (byte)6, (byte)81, (byte)-18, (byte)-62, (byte)-18, (byte)68, (byte)-64, (byte)-20, (byte)-20, (byte)-69, (byte)28, (byte)103, (byte)121, (byte)-93, (byte)126, (byte)-70, (byte)-42, (byte)-95, (byte)30, (byte)72, (byte)-34, (byte)20, (byte)-80, (byte)66, (byte)-68, (byte)-117, (byte)-52, (byte)-103, (byte)-87, (byte)115, (byte)78, (byte)-26, (byte)-90, (byte)-15, (byte)78, (byte)70, (byte)14, (byte)-28, (byte)96, (byte)107, (byte)-116, (byte)-37, (byte)-68, (byte)-53, (byte)-103, (byte)67, (byte)-98, (byte)30, (byte)118, (byte)-63, (byte)126, (byte)20, (byte)126, (byte)-76, (byte)80, (byte)-72, (byte)92, (byte)43, (byte)108, (byte)-3, (byte)-55, (byte)19, (byte)-18, (byte)-26, (byte)70, (byte)17, (byte)-82, (byte)-31, (byte)-82, (byte)-124, (byte)0, (byte)-50, (byte)44, (byte)123, (byte)92, (byte)46, (byte)57, (byte)-29, (byte)62, (byte)120, (byte)22, (byte)97, (byte)-34, (byte)-65, (byte)-98, (byte)84, (byte)-16, (byte)-32, (byte)-4, (byte)75, (byte)12, (byte)-67, (byte)105, (byte)-77, (byte)14, (byte)27, (byte)-26, (byte)-79, (byte)14, (byte)-116, (byte)-50, (byte)36, (byte)-96, (byte)33, (byte)-52, (byte)-101, (byte)-4, (byte)117, (byte)89, (byte)-125, (byte)94, (byte)110, (byte)-74, (byte)-127, (byte)62, (byte)-5, (byte)62, (byte)-12, (byte)-112, (byte)-115, (byte)-100, (byte)-21, (byte)-84, (byte)70, (byte)-119, (byte)83, (byte)-82, (byte)-79, (byte)-122, (byte)-47, (byte)110, (byte)54, (byte)110, (byte)-60, (byte)64, (byte)121, (byte)108, (byte)59, (byte)-100, (byte)26, (byte)-7, (byte)35, (byte)-2, (byte)-123, (byte)86, (byte)33, (byte)-98, (byte)-30, (byte)94, (byte)-108, (byte)48, (byte)21, (byte)60, (byte)11, (byte)76, (byte)-18, (byte)41, (byte)-13, (byte)-50, (byte)35, (byte)38, (byte)113, (byte)-50, (byte)-97, (byte)-100, (byte)-22};
      encodedTable = decodeString(tableData);
   }

   private static void initNumberTable() {
      if (guardFlag != guardFlag) {
         int guardCopy = guardFlag;
      }

      String source = encodedTable;
      // Only whole groups of four characters count; leftover characters at the end are ignored.
      int size = source.length() / 4;
      numberTable = new int[size];

      // Every four chars form one big-endian int
      for (int i = 0; i < size; i++) {
         // With each character below 256, the characters 0, 0, 1, 2 give 1<<8 | 2 = 258.
         numberTable[i] = source.charAt(i * 4) << 24 | source.charAt(i * 4 + 1) << 16 | source.charAt(i * 4 + 2) << 8 | source.charAt(i * 4 + 3);
      }
   }

   /**
    * Appends one record without checking for duplicates and without saving; callers run save to
    * persist it.
    */
   public static void addRecord(String key, String value, int count, byte level) {
      if (guardFlag != guardFlag) {
         int guardCopy = guardFlag;
      }

      int oldSize = keys.length;
      // The new arrays are one step, table entry 4, longer than the old ones, and the new record
      // goes at the old length.
      String[] newKeys = new String[oldSize + numberTable[4]];
      String[] newValues = new String[oldSize + numberTable[4]];
      int[] newCounts = new int[oldSize + numberTable[4]];
      byte[] newLevels = new byte[oldSize + numberTable[4]];
      int[] newIndexes = new int[oldSize + numberTable[4]];

      for (int i = numberTable[2]; i < oldSize; i++) {
         newKeys[i] = keys[i];
         newValues[i] = values[i];
         newCounts[i] = counts[i];
         newLevels[i] = levels[i];
         newIndexes[i] = i;
      }

      newKeys[oldSize] = key;
      newValues[oldSize] = value;
      newCounts[oldSize] = count;
      newLevels[oldSize] = level;
      newIndexes[oldSize] = oldSize;
      keys = newKeys;
      values = newValues;
      counts = newCounts;
      levels = newLevels;
      indexes = newIndexes;
   }

   public static void save() {
      if (guardFlag != guardFlag) {
         int guardCopy = guardFlag;
      }

      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream dataStream = new DataOutputStream(byteStream);

      try {
         // The record count is taken from values.length; keys, counts and levels must have at
         // least that many entries or writing fails.
         int size = values.length;
         dataStream.writeInt(size);

         for (int i = numberTable[2]; i < size; i++) {
            dataStream.writeUTF(keys[i]);
            dataStream.writeUTF(values[i]);
            dataStream.writeInt(counts[i]);
            dataStream.writeByte(levels[i]);
         }

         // Flushing first makes sure every byte written through the data stream is in the byte
         // buffer before it is copied out for the store.
         dataStream.flush();
         byteStream.flush();
         char[] storeName = new char[numberTable[20]];
         storeName[numberTable[2]] = (char)numberTable[40];
         storeName[numberTable[4]] = (char)numberTable[61];
         storeName[numberTable[6]] = (char)numberTable[24];
         storeName[numberTable[8]] = (char)numberTable[46];
         storeName[numberTable[10]] = (char)numberTable[38];
         storeName[numberTable[1]] = (char)numberTable[17];
         RMS.saveRMS(new String(storeName), byteStream.toByteArray());
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * index is the slot for this call's leading piece; outside callers pass the start value from
    * table entry 2.
    */
   public static String[] splitString(String text, String delimiter, int index) {
      if (guardFlag != guardFlag) {
         int guardCopy = guardFlag;
      }

      int end;
      String[] parts;
      // Recurses on the remainder; the deepest call allocates the result array
      if ((end = text.indexOf(delimiter)) >= 0) {
         // Each level raises index by the step in table entry 4, so the deepest call knows how
         // many pieces precede the last one.
         parts = splitString(text.substring(end + delimiter.length()), delimiter, index + numberTable[4]);
      } else {
         // Sized to the last piece's index plus one step, so the single array shared by every
         // level has room for all pieces.
         parts = new String[index + numberTable[4]];
         end = text.length();
      }

      // Writes the text before the delimiter, or the whole remainder at the deepest level; a
      // delimiter at the very end yields an empty final piece.
      parts[index] = text.substring(numberTable[2], end);
      return parts;
   }
}
