/*
 * Builds the client's outgoing requests to the game server and queues them on one shared
 * ServerConnection. getInstance creates a single sender on first use, and that sender holds the
 * connection. Most public methods create a Packet whose type byte comes from the static opcodes
 * table, write their fields in a fixed order through getDataOut(), enqueue the packet and then
 * close it. Three private helpers open packets that share an outer type and write a sub-code as
 * the first body byte, which groups many requests into families under one type. The static
 * initializer fills the decoded strings and then the opcodes table, so the table is ready before
 * any send method can index it.
 */
import java.io.IOException;

public final class PacketSender {
      /**
       * The single shared sender. getInstance creates it on the first call and returns it on every
       * later call.
       */
      private static PacketSender instance;
      private static int guardFlag;
      /**
       * Taken from ServerConnection's own instance when this sender is constructed. Every enqueue
       * call in this class goes to this one connection.
       */
      private ServerConnection connection = ServerConnection.getInstance();
      /**
       * The coordinates sendPosition last queued, used to skip repeats. Like any Java int field,
       * both start at zero.
       */
      private int lastX;
      private int lastY;
      /**
       * Read by openPacketA, openPacketB and openPacketC respectively. All three, like the other
       * string fields below, are assigned by initStrings when the class loads.
       */
      private static String logPrefixA;
      private static String logPrefixB;
      private static String logPrefixC;
      /**
       * The four format pieces sendByteTripleE strings together with its arguments.
       */
      private static String logFormatA;
      private static String logFormatB;
      private static String logFormatC;
      private static String logFormatD;
      /**
       * Name of the system property whose value sendLoginInfo writes as a UTF string.
       */
      private static String sysPropKey;
      /**
       * Record-store key whose stored string sendAuthStrings appends to the auth packet.
       */
      private static String rmsKeyName;
      /**
       * Text that initOpcodeTable unpacks into the opcodes array, four characters per entry.
       */
      private static String encodedTable;
      /**
       * Packet types, sub-codes, category values and thresholds, which the send methods read by
       * index. initOpcodeTable fills it once during class loading, and nothing in this class
       * writes to it afterwards.
       */
      private static int[] opcodes;

      static {
            // initStrings has to run first. initOpcodeTable reads encodedTable, and that field is
            // null until initStrings assigns it.
            initStrings();
            initOpcodeTable();
      }

      private static void initOpcodeTable() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            String table = encodedTable;
            // Integer division drops any trailing one to three characters, so only whole groups of
            // four become entries. For example, a 10-character table gives count 2, and its last
            // two characters are ignored.
            int count = table.length() / 4;
            opcodes = new int[count];

            // each opcode is packed as four characters of the decoded table, high byte first
            for (int i = 0; i < count; i++) {
                  // Example: characters with codes 0, 0, 1 and 2 give (0<<24)|(0<<16)|(1<<8)|2 =
                  // 258. Each char is a 16-bit value, so a code above 255 would spill into the
                  // bits of the next-higher byte instead of staying in its own eight bits.
                  opcodes[i] = table.charAt(i * 4) << 24 | table.charAt(i * 4 + 1) << 16 | table.charAt(i * 4 + 2) << 8
                              | table.charAt(i * 4 + 3);
            }

      }

      private static void initStrings() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            logPrefixA = decodeString(new byte[]{});
            logPrefixB = decodeString(new byte[]{});
            logPrefixC = decodeString(new byte[]{});
            sysPropKey = decodeString(new byte[]{});
            rmsKeyName = decodeString(new byte[]{});
            logFormatA = decodeString(new byte[]{});
            logFormatB = decodeString(new byte[]{-68, 83, 99, 0, 27, -95, -100});
            logFormatC = decodeString(new byte[]{});
            logFormatD = decodeString(new byte[]{});
            // The array ends in two checksum bytes that decodeString checks before it returns the
            // text. If the check fails, encodedTable is empty and initOpcodeTable creates a table
            // with no entries.
            encodedTable = decodeString(new byte[]{
                        -36, -63, -13, 83, -58, -53, -73, -39, -110, 88, -118, 71, 54, 27, 119, 1,
                        12, 17, 3, -119, -10, -101, -25, -90, -62, 104, 93, 58, 65, -53, 71, 72,
                        -77, -39, 83, 71, 38, -4, 23, 121, -13, -3, -91, 74, -39, 54, 86, 126,
                        111, -49, -18, 23, 86, 59, -94, 73, 34, -56, -63, 89, -90, -85, -47, -23,
                        -100, -127, -78, -25, -122, 11, 66, 94, 17, 93, 11, -86, 57, -106, -102, 30,
                        15, -84, 0, -16, -23, -104, -5, -82, -63, 109, 91, -6, 73, -58, -91, -50,
                        -1, 92, -48, -64, -71, -23, 104, -2, -15, -67, -85, 10, -103, -11, -44, 121,
                        108, 113, -71, 16, 73, 56, 68, -50, -95, -50, -80, 90, -87, 38, 102, 110,
                        -97, 60, -96, 39, 70, 75, 19, 30, 81, 29, -53, 106, -7, 85, 117, 94,
                        79, -20, 64, -80, 41, 89, -53, 41, 66, -24, -12, 121, 70, 75, -95, 14,
                        63, -100, 16, -128, -7, -87, 56, -7, 114, -72, -101, 9, 22, 123, -125, 57,
                        44, 49, -109, -105, -42, -69, -10, -55, -94, 72, 85, 26, 105, -26, -90, -82,
                        -33, 127, -20, 103, 6, -117, 43, -103, -46, 24, 70, -23, -10, -37, -97, 89,
                        76, 81, 58, 55, 54, 91, 2, 105, 2, 40, 60, -71, -122, -117, -29, 78,
                        127, -36, 80, 64, 57, 105, -2, 126, 113, 61, 43, -118, 25, 117, 104, 62,
                        47, -116, 96, -112, -55, -71, 45, 78, 33, 77, 123, -38, 41, -91, -98, -18,
                        31, -68, 48, -32, -103, -119, 31, -39, -110, 88, -65, 41, 54, 27, 73, 25,
                        12, 17, 87, 119, -10, -101, 120, -87, -62, 104, 52, -7, -58, -53, -46, 73,
                        124, 97, 29, 71, 38, 107, -33, 121, -14, 56, 117, -119, -106, -5, -63, -71,
                        -84, -79, 54, 23, 86, 59, 123, 73, 34, -56, -4, 89, -90, -85, -84, 46,
                        95, -4, 112, -96, -39, 72, 52, 25, 82, -104, -106, 105, 118, 91, 112, 30,
                        15, -84, 0, -16, -23, -104, -23, -82, -63, 109, 91, -6, 73, -58, -37, -50,
                        -1, 92, -48, -64, -71, -24, -100, -2, -15, -67, -85, 10, -103, -10, -119, 121,
                        108, 113, 112, 16, 73, 56, 68, -50, -95, -51, -107, 90, -87, 38, 102, 110,
                        -97, 63, -83, 96, 25, 8, 116, 30, 81, 30, -125, 106, -7, 86, 54, 94,
                        79, -17, 11, -80, 41, 88, 36, 110, 1, 46, 85, -70, 9, -122, 6, 14,
                        63, -97, 52, -57, -90, -21, 64, -7, 114, -72, -9, 9, 22, 123, 103, 57,
                        44, 49, 82, -105, -42, -69, 6, -55, -94, 72, 62, 26, 105, -26, -90, -82,
                        -33, 127, -30, 103, 6, -117, 4, -34, -111, -35, -117, 42, -71, 21, 26, -98,
                        -113, 44, -128, 112, 105, 25, 126, 46, 65, -19, -37, 122, -55, 69, 45, -119,
                        -68, -95, 37, 64, 57, 104, 20, 126, 113, 62, 66, -118, 25, 118, 22, 62,
                        47, -113, 127, -41, -106, -5, 104, 78, 33, 77, 123, -38, 41, -91, -14, 41,
                        -36, -63, 95, -32, -103, -120, -12, -98, -47, -98, 38, -22, 121, -42, -74, -34,
                        -49, 111, -42, 119, -10, -101, -52, -18, -127, -83, -101, 58, -119, 6, -109, -114,
                        -65, 28, -112, 0, 121, 40, 64, 62, -79, -3, -21, 74, -39, 54, 61, 126,
                        111, -52, -96, 80, 9, 120, 18, 14, 97, 13, 59, -102, -23, 101, 64, 46,
                        95, -4, 112, -96, -39, 73, 50, 94, 17, 93, 11, -86, 57, -107, -10, 30,
                        15, -84, 0, -16, -23, -103, -31, -82, -63, 109, 91, -6, 73, -59, -90, -50,
                        -1, 92, -48, -64, -71, -23, 98, -2, -15, -67, -85, 10, -103, -11, -26, -66,
                        -81, 12, -32, 16, 73, 57, -73, -50, -95, -51, -5, 90, -87, 37, 20, 110,
                        -97, 60, -80, 96, 25, 9, -123, 30, 81, 29, -53, 106, -7, 86, 116, 94,
                        79, -20, 64, -80, 41, 88, -40, 110, 1, 45, 27, -70, 9, -122, 69, 14,
                        63, -100, 16, -128, -7, -88, 43, -66, 49, 125, 107, -54, 89, -75, -76, -2,
                        -17, 76, 32, -48, -119, -7, -103, -114, -31, -115, -69, 26, 105, -27, -53, -82,
                        -33, 124, -16, 32, 89, -55, -83, -34, -111, -35, -117, 42, -71, 21, 30, -98,
                        -113, 44, -128, 112, 105, 25, 122, 46, 65, -19, -37, 122, -55, 69, 67, 78,
                        127, -36, 80, 64, 57, 105, 16, 126, 113, 61, 43, -118, 25, 117, 109, 62,
                        47, -116, 96, -112, -55, -71, -43, 9, 98, -120, -48, 25, 102, 107, 79, 41,
                        -36, -63, 90, -32, -103, -120, -12, -98, -47, -98, 82, 41, 54, 27, -25, 25,
                        12, 46, -52, 13, -10, -101, -25, 56, -62, 104, 90, -114, -58, -53, 71, -16,
                        124, 97, 83, -55, 38, 107, 23, -26, -14, 56, 42, -11, -106, -5, -105, -66,
                        -84, -79, 99, -107, 86, 59, 71, -44, 34, -56, -6, 44, 78, 40});
      }

      /**
       * The sender is created only when instance is still null, so every caller shares the same
       * lastX, lastY and connection. Construction runs the connection field initializer, so
       * ServerConnection.getInstance is called here on the first use.
       */
      public static PacketSender getInstance() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            if (instance == null) {
                  instance = new PacketSender();
            }

            return instance;
      }

      /**
       * Opens a packet of outer type opcodes[16] and writes the caller's sub-code as the first
       * body byte, so the request's own fields follow that byte. If the write throws an
       * IOException, this prints the stack trace and returns null instead of a packet.
       */
      private static Packet openPacketA(byte opcode) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            try {
                  Packet packet = new Packet((byte)opcodes[16]);
                  // The result of concat is not assigned, so logPrefixA itself is unchanged.
                  logPrefixA.concat(String.valueOf(opcode));
                  packet.getDataOut().writeByte(opcode);
                  return packet;
            } catch (IOException e) {
                  e.printStackTrace();
                  return null;
            }
      }

      /**
       * Same layout as openPacketA, but with outer type opcodes[17]. sendStringTwoBytes and
       * sendStringP build this same layout by hand, without going through this helper.
       */
      private static Packet openPacketB(byte opcode) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            try {
                  Packet packet = new Packet((byte)opcodes[17]);
                  logPrefixB.concat(String.valueOf(opcode));
                  packet.getDataOut().writeByte(opcode);
                  return packet;
            } catch (IOException e) {
                  e.printStackTrace();
                  return null;
            }
      }

      /**
       * Same layout again, with outer type opcodes[18]. A sub-code only has meaning together with
       * its outer type. For example, opcodes[29] goes out under this helper in sendByteShortC and
       * under openPacketB in sendByteJ, and the two packets differ in their type byte.
       */
      private static Packet openPacketC(byte opcode) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            try {
                  Packet packet = new Packet((byte)opcodes[18]);
                  logPrefixC.concat(String.valueOf(opcode));
                  packet.getDataOut().writeByte(opcode);
                  return packet;
            } catch (IOException e) {
                  e.printStackTrace();
                  return null;
            }
      }

      /**
       * Sends the device profile under openPacketA sub-code opcodes[19], in this order: platform
       * and scale bytes, sound flag, screen width and height as ints, help-shown and vibrate
       * flags, the sysPropKey property, a byte and an int both taken from opcodes[1], platform
       * code, build number and client name. The fields carry no tags, so the write order is the
       * packet format.
       */
      public final void sendLoginInfo() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            try {
                  Packet packet = openPacketA((byte)opcodes[19]);
                  packet.getDataOut().writeByte(GameMidlet.platform);
                  packet.getDataOut().writeByte(ScaledGraphics.scale);
                  packet.getDataOut().writeBoolean(GameState2.soundEnabled);
                  packet.getDataOut().writeInt(GameState2.screenWidth);
                  packet.getDataOut().writeInt(GameState2.screenHeight);
                  packet.getDataOut().writeBoolean(TextInputField.helpShown);
                  packet.getDataOut().writeBoolean(GameState2.vibrateEnabled);
                  packet.getDataOut().writeUTF(System.getProperty(sysPropKey));
                  // The same table entry is written twice, first as one byte and then as a
                  // four-byte int.
                  packet.getDataOut().writeByte(opcodes[1]);
                  packet.getDataOut().writeInt(opcodes[1]);
                  packet.getDataOut().writeByte(StringConstants.platformCode);
                  packet.getDataOut().writeInt(GameMidlet.buildNumber);
                  packet.getDataOut().writeUTF(GameMidlet.clientName);
                  // The packet is enqueued before it is closed. close sits inside the try, so a
                  // write failure skips both the enqueue and the close.
                  this.connection.enqueue(packet);
                  packet.close();
            } catch (IOException e) {
                  e.printStackTrace();
            }
      }

      /**
       * Sends an int id followed by a count-prefixed list of building ids under type opcodes[58].
       * Null slots in unitList are skipped both when counting and when writing.
       */
      public final void sendIdAndUnits(int id, Building[] unitList) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            // Declared outside the try so that the finally block can see it.
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[58]);
                  packet.getDataOut().writeInt(id);
                  // The count starts from the same table entry the loop index starts from, and
                  // gains one for each non-null slot.
                  int count = opcodes[1];

                  int i;
                  for (i = opcodes[1]; i < unitList.length; ++i) {
                        if (unitList[i] != null) {
                              ++count;
                        }
                  }

                  // The count byte must come before the ids, which is why the array is scanned
                  // once to count and a second time to write. Both scans apply the same null test,
                  // so the count matches the number of id bytes written. For example, slots {a,
                  // null, b} add two to the starting count and write a's id and then b's.
                  packet.getDataOut().writeByte(count);

                  for (i = opcodes[1]; i < unitList.length; ++i) {
                        if (unitList[i] != null) {
                              // Each id goes out as one byte, in array order.
                              packet.getDataOut().writeByte(unitList[i].id);
                        }
                  }

                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Clears the world selection, then sends the building's id as a single byte under type
       * opcodes[49].
       */
      public final void sendUnitOnly(Building bs) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            World.clearSelection();
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[49]);
                  packet.getDataOut().writeByte(bs.id);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Clears the world selection and sends the opcode byte under type opcodes[13]. The int is
       * appended only when metaData is greater than opcodes[14]; otherwise the packet ends after
       * the opcode byte. sendIntByteOpt writes the same layout but leaves the selection alone.
       */
      public final void sendByteOpt(int opcode, int metaData) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            World.clearSelection();
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[13]);
                  packet.getDataOut().writeByte(opcode);
                  if (metaData > opcodes[14]) {
                        packet.getDataOut().writeInt(metaData);
                  }

                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends opcode and targetId as bytes under type opcodes[15], then metaData as a short only
       * when it is greater than opcodes[14]. sendByteTripleC produces identical bytes and also
       * clears the world selection first.
       */
      public final void sendByteShortOpt(int opcode, int targetId, int metaData) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[15]);
                  packet.getDataOut().writeByte(opcode);
                  packet.getDataOut().writeByte(targetId);
                  if (metaData > opcodes[14]) {
                        packet.getDataOut().writeShort(metaData);
                  }

                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Clears the world selection, then writes the building id and the ids of those units whose
       * type category equals opcodes[129]. No count byte is written, so the matching ids run to
       * the end of the body.
       */
      public final void sendUnitGroup(Building bs, Building[] unitList) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            World.clearSelection();
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[128]);
                  packet.getDataOut().writeByte(bs.id);
                  int count = opcodes[1];

                  for (int i = opcodes[1]; i < unitList.length; ++i) {
                        if (unitList[i] != null && unitList[i].type.category == opcodes[129]) {
                              packet.getDataOut().writeByte(unitList[i].id);
                              ++count;
                        }
                  }

                  // The packet is fully built before this check. When fewer than opcodes[0] units
                  // matched, the user is shown notEnoughUnitsMessage, and the packet is closed in
                  // the finally block without ever being queued.
                  if (count >= opcodes[0]) {
                        this.connection.enqueue(packet);
                  } else {
                        GameState2.showMessage(StringConstants.notEnoughUnitsMessage);
                  }
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Same type and layout as sendByteShortOpt, but the world selection is cleared first.
       * buyItem forwards here, so the shop id and item id go out as single bytes and the count as
       * a short only when it is greater than opcodes[14].
       */
      public final void sendByteTripleC(int opcode, int targetId, int metaData) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            World.clearSelection();
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[15]);
                  packet.getDataOut().writeByte(opcode);
                  packet.getDataOut().writeByte(targetId);
                  if (metaData > opcodes[14]) {
                        packet.getDataOut().writeShort(metaData);
                  }

                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends three single bytes (opcode, target, value) under openPacketB sub-code opcodes[88].
       */
      public final void sendByteTripleB(int opcode, int targetId, int value) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[88]);
                  packet.getDataOut().writeByte(opcode);
                  packet.getDataOut().writeByte(targetId);
                  packet.getDataOut().writeByte(value);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends four single bytes under type opcodes[40]: opcode, target and the two values. With
       * DataOutput's writeByte only the low eight bits of each int are kept, so a value of 300
       * goes out as 44.
       */
      public final void sendByteTripleE(byte opcode, int targetId, int value1, int value2) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  if (targetId == 0 || targetId == opcodes[39]) {
                        new StringBuilder(logFormatA).append(opcode).append(logFormatB).append(targetId).append(logFormatC)
                                    .append(value1).append(logFormatD).append(value2);
                  }

                  // The packet is created after the optional string building above. A failure in
                  // that step is caught before any packet exists.
                  packet = new Packet((byte)opcodes[40]);
                  packet.getDataOut().writeByte(opcode);
                  packet.getDataOut().writeByte(targetId);
                  packet.getDataOut().writeByte(value1);
                  packet.getDataOut().writeByte(value2);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends the opcode as a byte and the value as a short under openPacketC sub-code
       * opcodes[29].
       */
      public final void sendByteShortC(int opcode, int value) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketC((byte)opcodes[29]);
                  packet.getDataOut().writeByte(opcode);
                  packet.getDataOut().writeShort(value);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends one byte and then a UTF string under type opcodes[132].
       */
      public final void sendByteString(byte b1, String s) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[132]);
                  packet.getDataOut().writeByte(b1);
                  packet.getDataOut().writeUTF(s);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends a single UTF string under type opcodes[96].
       */
      public final void sendStringB(String s) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[96]);
                  packet.getDataOut().writeUTF(s);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends reqID as a two-byte short under type opcodes[34]. sendShort and selectSkill both
       * forward here.
       */
      public final void sendShortA(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[34]);
                  packet.getDataOut().writeShort(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends two ints, id and then reqID, under openPacketB sub-code opcodes[47].
       */
      public final void sendIntInt(int id, int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[47]);
                  packet.getDataOut().writeInt(id);
                  packet.getDataOut().writeInt(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Type opcodes[12], with a boolean taken from opcodes[1] != 0, the building id, and then the
       * id of each non-null unit. sendUnitsFlag uses the same type and layout but takes the
       * boolean from its caller. combineItems forwards here and does not clear the selection.
       */
      public final void sendUnitAndTargets(Building bs, Building[] unitList) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[12]);
                  packet.getDataOut().writeBoolean(opcodes[1] != 0);
                  packet.getDataOut().writeByte(bs.id);

                  for (int i = opcodes[1]; i < unitList.length; ++i) {
                        if (unitList[i] != null) {
                              packet.getDataOut().writeByte(unitList[i].id);
                        }
                  }

                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Clears the world selection, then writes the map building id and the ids of units whose
       * category is opcodes[6], opcodes[7] or opcodes[9], all under type opcodes[8]. Units of any
       * other category are left out, with no marker in the packet.
       */
      public final void sendUnitAndTargetsB(Building mapBuilding, Building[] unitList) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            World.clearSelection();
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[8]);
                  packet.getDataOut().writeByte(mapBuilding.id);

                  for (int i = opcodes[1]; i < unitList.length; ++i) {
                        if (unitList[i] != null && (unitList[i].type.category == opcodes[6] || unitList[i].type.category == opcodes[7] || unitList[i].type.category == opcodes[9])) {
                              packet.getDataOut().writeByte(unitList[i].id);
                        }
                  }

                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Same type and filter as sendUnitAndTargetsB, but the selection is not cleared and the loop
       * stops at opcodes[3] rather than at the array length. unitList must therefore have at least
       * opcodes[3] slots. Otherwise the index exception is caught below, printed, and the packet
       * is never queued.
       */
      public final void sendUnitAndTargetsC(Building mapBuilding, Building[] unitList) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[8]);
                  packet.getDataOut().writeByte(mapBuilding.id);

                  for (int i = opcodes[1]; i < opcodes[3]; ++i) {
                        if (unitList[i] != null && (unitList[i].type.category == opcodes[6] || unitList[i].type.category == opcodes[7] || unitList[i].type.category == opcodes[9])) {
                              packet.getDataOut().writeByte(unitList[i].id);
                        }
                  }

                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends the opcode as a byte and the value as a four-byte int under openPacketB sub-code
       * opcodes[91].
       */
      public final void sendByteInt(int opcode, int value) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[91]);
                  packet.getDataOut().writeByte(opcode);
                  packet.getDataOut().writeInt(value);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends two UTF strings under openPacketB sub-code opcodes[100].
       */
      public final void sendTwoStringsB(String s1, String s2) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[100]);
                  packet.getDataOut().writeUTF(s1);
                  packet.getDataOut().writeUTF(s2);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends the string followed by one byte taken from opcodes[1], under type opcodes[11].
       */
      public final void sendStringCheat(String cheatStr) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[11]);
                  packet.getDataOut().writeUTF(cheatStr);
                  packet.getDataOut().writeByte(opcodes[1]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Same type and byte layout as sendStringCheat. Only name and the opcodes[1] byte are
       * written; value does not reach the packet.
       */
      public final void sendNamedValue(String name, int value) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[11]);
                  packet.getDataOut().writeUTF(name);
                  packet.getDataOut().writeByte(opcodes[1]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends two UTF strings under type opcodes[98], without a sub-code, unlike sendTwoStringsB.
       */
      public final void sendTwoStrings(String s1, String s2) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[98]);
                  packet.getDataOut().writeUTF(s1);
                  packet.getDataOut().writeUTF(s2);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends a single UTF string under type opcodes[99].
       */
      public final void sendStringA(String s) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[99]);
                  packet.getDataOut().writeUTF(s);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends three UTF strings under type opcodes[21], the type sendShortString also uses. With
       * no finally block, close runs only when every write and the enqueue succeed.
       */
      public final void sendThreeStrings(String s1, String s2, String s3) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            try {
                  Packet packet = new Packet((byte)opcodes[21]);
                  packet.getDataOut().writeUTF(s1);
                  packet.getDataOut().writeUTF(s2);
                  packet.getDataOut().writeUTF(s3);
                  this.connection.enqueue(packet);
                  packet.close();
            } catch (Exception e) {
                  e.printStackTrace();
            }

      }

      /**
       * Sends three UTF strings under openPacketA sub-code opcodes[10]. Only an IOException is
       * caught here, so any other exception passes on to the caller.
       */
      public final void sendThreeStringsB(String s1, String s2, String s3) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            try {
                  Packet packet = openPacketA((byte)opcodes[10]);
                  packet.getDataOut().writeUTF(s1);
                  packet.getDataOut().writeUTF(s2);
                  packet.getDataOut().writeUTF(s3);
                  this.connection.enqueue(packet);
                  packet.close();
            } catch (IOException e) {
                  e.printStackTrace();
            }

      }

      /**
       * Sends the login profile and then an auth packet under openPacketA sub-code opcodes[20].
       * The auth packet holds the three arguments, two empty strings, the string stored under
       * rmsKeyName and the client flags byte.
       */
      public final void sendAuthStrings(String serverID, String clientType, String clientVersion) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            // Goes through getInstance rather than this, which is the same object once the
            // singleton exists. The profile packet is enqueued ahead of the auth packet.
            getInstance().sendLoginInfo();

            try {
                  Packet packet = openPacketA((byte)opcodes[20]);
                  packet.getDataOut().writeUTF(serverID);
                  packet.getDataOut().writeUTF(clientType);
                  packet.getDataOut().writeUTF(clientVersion);
                  // These two empty strings keep their places in the layout, so the fields after
                  // them stay at the same positions.
                  packet.getDataOut().writeUTF("");
                  packet.getDataOut().writeUTF("");
                  // The stored string is read every time this method is called, so a value saved
                  // since the last call is the one sent.
                  packet.getDataOut().writeUTF(RMS.loadRMSString(rmsKeyName));
                  packet.getDataOut().writeByte(GameMidlet.clientFlags);
                  this.connection.enqueue(packet);
                  packet.close();
            } catch (IOException e) {
                  e.printStackTrace();
            }

      }

      /**
       * Builds by hand the layout openPacketB produces: outer type opcodes[17], then sub-code
       * opcodes[19]. After that come the string and two single bytes.
       */
      public final void sendStringTwoBytes(String s, int b1, int b2) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = new Packet((byte)opcodes[17]);

            try {
                  packet.getDataOut().writeByte(opcodes[19]);
                  packet.getDataOut().writeUTF(s);
                  packet.getDataOut().writeByte(b1);
                  packet.getDataOut().writeByte(b2);
            } catch (Exception e) {
                  e.printStackTrace();
            }

            // This call sits outside the try, so a packet is queued even when a write above
            // failed, carrying only the bytes written before the failure. This method never calls
            // close.
            this.connection.enqueue(packet);
      }

      /**
       * Joins the two strings with one space and sends the result followed by one byte under type
       * opcodes[97]. For example, "red" and "team" go out as the single string "red team".
       * sendStringH uses the same type without the trailing byte.
       */
      public final void sendStringByteJoined(String s1, String s, byte b1) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;
            String s2 = s1 + " " + s;

            try {
                  packet = new Packet((byte)opcodes[97]);
                  packet.getDataOut().writeUTF(s2);
                  packet.getDataOut().writeByte(b1);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends a short, a UTF string and a byte under type opcodes[42]. sendShortStringB uses the
       * same type and the same order but leaves out the trailing byte.
       */
      public final void sendShortStringByte(short reqID, String s, byte b1) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[42]);
                  packet.getDataOut().writeShort(reqID);
                  packet.getDataOut().writeUTF(s);
                  packet.getDataOut().writeByte(b1);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      public final void sendShortStringB(short reqID, String s) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[42]);
                  packet.getDataOut().writeShort(reqID);
                  packet.getDataOut().writeUTF(s);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Uses type opcodes[21] and writes the string before the short, the reverse of the order
       * used by the opcodes[42] pair above.
       */
      public final void sendShortString(short reqID, String s) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[21]);
                  packet.getDataOut().writeUTF(s);
                  packet.getDataOut().writeShort(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Writes s as a short and then b1 as a byte under openPacketC sub-code opcodes[26].
       * openPacketB uses the same sub-code in sendSubShort.
       */
      public final void sendByteShortB(int s, int b1) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketC((byte)opcodes[26]);
                  packet.getDataOut().writeShort(s);
                  packet.getDataOut().writeByte(b1);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Shares openPacketB sub-code opcodes[133] with sendByteK. Here the caller's byte comes
       * first, and s is written with writeByte, so it takes one byte in the packet.
       */
      public final void sendByteShort(byte b1, short s) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[133]);
                  packet.getDataOut().writeByte(b1);
                  packet.getDataOut().writeByte(s);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Same sub-code as sendByteShort, with a fixed first byte from opcodes[59] followed by the
       * caller's byte.
       */
      public final void sendByteK(byte b1) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[133]);
                  packet.getDataOut().writeByte(opcodes[59]);
                  packet.getDataOut().writeByte(b1);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends a UTF string and then a byte under openPacketB sub-code opcodes[115].
       */
      public final void sendStringByte(String s, int b1) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[115]);
                  packet.getDataOut().writeUTF(s);
                  packet.getDataOut().writeByte(b1);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Byte-for-byte the same layout as sendByteOpt, but without clearing the world selection.
       */
      public final void sendIntByteOpt(int opcode, int metaData) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[13]);
                  packet.getDataOut().writeByte(opcode);
                  if (metaData > opcodes[14]) {
                        packet.getDataOut().writeInt(metaData);
                  }

                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends a selection whose packet type depends on which lists are non-empty. Both lists
       * non-empty: a row count, the rows and the unit group ids, with the type chosen by dataA.
       * Rows only: type opcodes[63] with the row bytes. Units only: type opcodes[64] with the
       * group ids.
       */
      public final void sendSelection(SyncVector rowList, SyncVector unitList, int dataA) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            // A dataA of zero sends nothing at all.
            if (dataA != 0) {
                  try {
                        if (rowList.size() > 0 && unitList.size() > 0) {
                              // A dataA equal to opcodes[14] selects type opcodes[59], and one
                              // equal to opcodes[60] selects type opcodes[61]. No other value
                              // assigns a packet in this branch.
                              if (dataA == opcodes[14]) {
                                    packet = new Packet((byte)opcodes[59]);
                              } else if (dataA == opcodes[60]) {
                                    packet = new Packet((byte)opcodes[61]);
                              }

                              // Only the number of rows goes out ahead of the data. No count
                              // precedes the unit ids that follow the rows.
                              packet.getDataOut().writeByte(rowList.size());

                              for (int i = opcodes[1]; i < rowList.size(); ++i) {
                                    SelectionRow row = (SelectionRow)rowList.elementAt(i);
                                    packet.getDataOut().writeByte(row.rowCount);
                              }

                              for (int i = opcodes[1]; i < unitList.size(); ++i) {
                                    Entity player = (Entity)unitList.elementAt(i);
                                    if (player != null) {
                                          packet.getDataOut().writeInt(player.groupId);
                                    } else {
                                          // A null list entry is replaced by the opcodes[62]
                                          // value, so each unit slot still takes exactly one int
                                          // and the later ids keep their positions.
                                          packet.getDataOut().writeInt(opcodes[62]);
                                    }
                              }
                        } else if (rowList.size() > 0) {
                              // In this form no row count precedes the row bytes, unlike the
                              // combined form above.
                              packet = new Packet((byte)opcodes[63]);

                              for (int i = opcodes[1]; i < rowList.size(); ++i) {
                                    SelectionRow row = (SelectionRow)rowList.elementAt(i);
                                    packet.getDataOut().writeByte(row.rowCount);
                              }
                        } else if (unitList.size() > 0) {
                              packet = new Packet((byte)opcodes[64]);

                              for (int i = opcodes[1]; i < unitList.size(); ++i) {
                                    Entity player = (Entity)unitList.elementAt(i);
                                    packet.getDataOut().writeInt(player.groupId);
                              }
                        }

                        // When both lists are empty, packet stays null and nothing is queued. This
                        // method never closes its packet.
                        if (packet != null) {
                              this.connection.enqueue(packet);
                        }
                  } catch (Exception e) {
                  }
            }

      }

      /**
       * Sends the name, the array length as an int, the raw bytes and then the flag, under
       * openPacketC sub-code opcodes[101]. The length prefix marks where the data ends and the
       * flag begins. For example, a three-byte array writes the int 3, those three bytes and then
       * one flag byte.
       */
      public final void sendStringBytes(String name, byte[] data, byte flag) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketC((byte)opcodes[101]);
                  packet.getDataOut().writeUTF(name);
                  packet.getDataOut().writeInt(data.length);
                  packet.getDataOut().write(data);
                  packet.getDataOut().write(flag);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends a packet of type opcodes[23] with no body. Nothing is written, so no try block is
       * needed around it.
       */
      public final void sendBlankA() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = new Packet((byte)opcodes[23]);
            this.connection.enqueue(packet);
            packet.close();
      }

      /**
       * Sends only openPacketB's outer type and sub-code opcodes[112], with no further fields.
       */
      public final void sendBlankB() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[112]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Body holds only the openPacketB sub-code opcodes[107].
       */
      public final void sendBlankC() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[107]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends targetId as a four-byte int under type opcodes[80].
       */
      public final void sendIntB(int targetId) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[80]);
                  packet.getDataOut().writeInt(targetId);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends an int under openPacketC sub-code opcodes[113]. openPacketB uses the same sub-code
       * in sendBlankJ.
       */
      public final void sendIntC(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketC((byte)opcodes[113]);
                  packet.getDataOut().writeInt(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends x and y as two shorts under type opcodes[14], but only when they differ from the
       * last position queued.
       */
      public final void sendPosition(int x, int y) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            try {
                  // Example: after (10, 5) has been sent, a second (10, 5) returns here without
                  // building a packet, while (10, 6) is sent. Because lastX and lastY start at
                  // zero, a first call with (0, 0) is skipped as well.
                  if (x - this.lastX == 0 && y - this.lastY == 0) {
                        return;
                  }

                  Packet packet = new Packet((byte)opcodes[14]);
                  packet.getDataOut().writeShort(x);
                  packet.getDataOut().writeShort(y);
                  // The stored position is updated only after both writes succeed. A failed write
                  // therefore leaves the previous position as the one to compare against.
                  this.lastX = x;
                  this.lastY = y;
                  this.connection.enqueue(packet);
                  packet.close();
            } catch (Exception e) {
                  e.printStackTrace();
            }

      }

      /**
       * Sends one boolean under openPacketC sub-code opcodes[89].
       */
      public final void sendBoolean(boolean reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketC((byte)opcodes[89]);
                  packet.getDataOut().writeBoolean(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends a single UTF string under type opcodes[83].
       */
      public final void sendStringC(String s) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[83]);
                  packet.getDataOut().writeUTF(s);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends an int under openPacketC sub-code opcodes[47]. sendIntInt uses the same sub-code
       * under openPacketB.
       */
      public final void sendIntD(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketC((byte)opcodes[47]);
                  packet.getDataOut().writeInt(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends a packet of type opcodes[55] with no body.
       */
      public final void sendBlankAA() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[55]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends reqID as a four-byte int under type opcodes[54].
       */
      public final void sendIntR(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[54]);
                  packet.getDataOut().writeInt(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * The short argument is written with writeByte, so it takes a single byte under type
       * opcodes[131].
       */
      public final void sendByteN(short reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[131]);
                  packet.getDataOut().writeByte(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends one byte under openPacketC sub-code opcodes[84]. openPacketB uses the same sub-code
       * in sendSubText.
       */
      public final void sendByteH(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketC((byte)opcodes[84]);
                  packet.getDataOut().writeByte(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends one byte under type opcodes[92].
       */
      public final void sendByteR(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[92]);
                  packet.getDataOut().writeByte(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Body holds only openPacketC sub-code opcodes[91]. openPacketB uses that sub-code in
       * sendByteInt, with fields after it.
       */
      public final void sendByteS() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketC((byte)opcodes[91]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends one byte under openPacketC sub-code opcodes[103]. openPacketB uses the same sub-code
       * in sendStringI.
       */
      public final void sendByteL(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketC((byte)opcodes[103]);
                  packet.getDataOut().writeByte(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends one byte under openPacketB sub-code opcodes[29].
       */
      public final void sendByteJ(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[29]);
                  packet.getDataOut().writeByte(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends one byte under type opcodes[53].
       */
      public final void sendByteI(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[53]);
                  packet.getDataOut().writeByte(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Body holds only openPacketB sub-code opcodes[116].
       */
      public final void sendBlankE() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[116]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends an int under type opcodes[76].
       */
      public final void sendIntE(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[76]);
                  packet.getDataOut().writeInt(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends an int under type opcodes[51].
       */
      public final void sendIntF(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[51]);
                  packet.getDataOut().writeInt(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends an int under openPacketC sub-code opcodes[82]. openPacketB uses the same sub-code,
       * with no fields, in sendBlankV2.
       */
      public final void sendIntG(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketC((byte)opcodes[82]);
                  packet.getDataOut().writeInt(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends an int under openPacketC sub-code opcodes[111]. openPacketB uses the same sub-code
       * in sendStringG.
       */
      public final void sendIntJ(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketC((byte)opcodes[111]);
                  packet.getDataOut().writeInt(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends an int under openPacketB sub-code opcodes[117].
       */
      public final void sendIntI(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[117]);
                  packet.getDataOut().writeInt(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Body holds only openPacketB sub-code opcodes[120].
       */
      public final void sendBlankF() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[120]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends an int under openPacketC sub-code opcodes[46]. openPacketB uses the same sub-code in
       * sendSubInt.
       */
      public final void sendIntK(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketC((byte)opcodes[46]);
                  packet.getDataOut().writeInt(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends an int under openPacketB sub-code opcodes[118].
       */
      public final void sendIntH(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[118]);
                  packet.getDataOut().writeInt(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends two single bytes under type opcodes[24]. The one-argument overload passes 0 as
       * targetId. The packet is created outside the try, and any failure inside it is dropped
       * without a trace and without close.
       */
      public final void sendIntP(int reqID, int targetId) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = new Packet((byte)opcodes[24]);

            try {
                  packet.getDataOut().writeByte(reqID);
                  packet.getDataOut().writeByte(targetId);
                  this.connection.enqueue(packet);
                  packet.close();
            } catch (Exception e) {
            }

      }

      /**
       * Sends an int under openPacketB sub-code opcodes[43]. openPacketC uses the same sub-code in
       * sendSubByteOption.
       */
      public final void sendIntM(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[43]);
                  packet.getDataOut().writeInt(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends an int under openPacketC sub-code opcodes[110].
       */
      public final void sendIntN(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketC((byte)opcodes[110]);
                  packet.getDataOut().writeInt(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends an int under type opcodes[79].
       */
      public final void sendIntO(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[79]);
                  packet.getDataOut().writeInt(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends one byte under openPacketC sub-code opcodes[86].
       */
      public final void sendByteO(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketC((byte)opcodes[86]);
                  packet.getDataOut().writeByte(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends reqID as a short under type opcodes[65]. The loop over GameSession.entries before
       * the try writes nothing to the packet.
       */
      public final void sendShortB(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            for (int i = opcodes[1]; i < GameSession.entries.size(); ++i) {
                  GameSession.entries.elementAt(i);
            }

            try {
                  packet = new Packet((byte)opcodes[65]);
                  packet.getDataOut().writeShort(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends a packet of type opcodes[56] with no body.
       */
      public final void sendBlankD() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[56]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends one byte under type opcodes[30].
       */
      public final void sendByteP(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[30]);
                  packet.getDataOut().writeByte(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends one byte under type opcodes[31].
       */
      public final void sendByteG(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[31]);
                  packet.getDataOut().writeByte(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends a packet of type opcodes[90] with no body.
       */
      public final void sendBlankG() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[90]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends a fixed byte from opcodes[1] followed by reqID under type opcodes[139]. This method
       * has no finally block and never calls close.
       */
      public final void sendByteF(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            try {
                  Packet packet = new Packet((byte)opcodes[139]);
                  packet.getDataOut().writeByte(opcodes[1]);
                  packet.getDataOut().writeByte(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            }

      }

      /**
       * Sends an int under openPacketB sub-code opcodes[105].
       */
      public final void sendIntT(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[105]);
                  packet.getDataOut().writeInt(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Body holds only openPacketB sub-code opcodes[123].
       */
      public final void sendBlankH() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[123]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Body holds only openPacketB sub-code opcodes[121].
       */
      public final void sendBlankI() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[121]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends a short under type opcodes[41].
       */
      public final void sendShortC(short reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[41]);
                  packet.getDataOut().writeShort(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends the player's slot from GameSession as one byte under openPacketB sub-code
       * opcodes[113]. The value is read when the method runs, so it reflects the slot at that
       * moment.
       */
      public final void sendBlankJ() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[113]);
                  packet.getDataOut().writeByte(GameSession.playerSlot);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Body holds only openPacketC sub-code opcodes[93].
       */
      public final void sendBlankK() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketC((byte)opcodes[93]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends a UTF string under openPacketB sub-code opcodes[103].
       */
      public final void sendStringI(String s) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[103]);
                  packet.getDataOut().writeUTF(s);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends the building id as a byte and then reqID as an int under type opcodes[124].
       */
      public final void sendItemCount(Building bs, int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[124]);
                  packet.getDataOut().writeByte(bs.id);
                  packet.getDataOut().writeInt(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Body holds only openPacketB sub-code opcodes[109].
       */
      public final void sendBlankL() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[109]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends a UTF string under openPacketC sub-code opcodes[102].
       */
      public final void sendStringD(String s) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketC((byte)opcodes[102]);
                  packet.getDataOut().writeUTF(s);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends two single bytes under type opcodes[27].
       */
      public final void sendByteByte(int reqID, int targetId) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[27]);
                  packet.getDataOut().writeByte(reqID);
                  packet.getDataOut().writeByte(targetId);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends a UTF string under openPacketB sub-code opcodes[85]. openPacketC uses the same
       * sub-code in sendByteQ.
       */
      public final void sendStringE(String s) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[85]);
                  packet.getDataOut().writeUTF(s);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends a UTF string under openPacketC sub-code opcodes[94].
       */
      public final void sendStringF(String s) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketC((byte)opcodes[94]);
                  packet.getDataOut().writeUTF(s);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends the player's slot byte from GameSession ahead of the string, under openPacketB
       * sub-code opcodes[111].
       */
      public final void sendStringG(String s) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[111]);
                  packet.getDataOut().writeByte(GameSession.playerSlot);
                  packet.getDataOut().writeUTF(s);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends one UTF string under type opcodes[97], the type sendStringByteJoined also uses with
       * an extra trailing byte.
       */
      public final void sendStringH(String s) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[97]);
                  packet.getDataOut().writeUTF(s);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends a packet of type opcodes[36] with no body.
       */
      public final void sendBlankM() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[36]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends a UTF string under type opcodes[77].
       */
      public final void sendStringJ(String s) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[77]);
                  packet.getDataOut().writeUTF(s);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends a UTF string under type opcodes[95].
       */
      public final void sendStringK(String s) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[95]);
                  packet.getDataOut().writeUTF(s);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends a UTF string under openPacketB sub-code opcodes[114].
       */
      public final void sendStringL(String s) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[114]);
                  packet.getDataOut().writeUTF(s);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends a UTF string under openPacketA sub-code opcodes[22]. Only an IOException is caught,
       * and close runs only on success.
       */
      public final void sendStringM(String s) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            try {
                  Packet packet = openPacketA((byte)opcodes[22]);
                  packet.getDataOut().writeUTF(s);
                  this.connection.enqueue(packet);
                  packet.close();
            } catch (IOException e) {
                  e.printStackTrace();
            }

      }

      /**
       * Sends a UTF string under type opcodes[70].
       */
      public final void sendStringN(String s) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[70]);
                  packet.getDataOut().writeUTF(s);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Builds the openPacketB layout by hand with sub-code opcodes[25], then writes the string.
       * As in sendStringTwoBytes, the enqueue sits outside the try and close is never called.
       */
      public final void sendStringP(String s) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = new Packet((byte)opcodes[17]);

            try {
                  packet.getDataOut().writeByte(opcodes[25]);
                  packet.getDataOut().writeUTF(s);
            } catch (Exception e) {
                  e.printStackTrace();
            }

            this.connection.enqueue(packet);
      }

      /**
       * Sends a UTF string under type opcodes[3]. The same table entry also serves as the loop
       * bound in sendUnitAndTargetsC and sendUnitListE.
       */
      public final void sendStringQ(String s) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[3]);
                  packet.getDataOut().writeUTF(s);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Writes b1 as an int before the string, the reverse of the parameter order, under
       * openPacketB sub-code opcodes[104].
       */
      public final void sendStringInt(String s, int b1) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[104]);
                  packet.getDataOut().writeInt(b1);
                  packet.getDataOut().writeUTF(s);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Clears the world selection, then sends the id of each non-null unit with no count, under
       * type opcodes[0]. sendUnitListD sends the same bytes without clearing the selection.
       */
      public final void sendUnitListB(Building[] unitList) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            World.clearSelection();
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[0]);

                  for (int i = opcodes[1]; i < unitList.length; ++i) {
                        if (unitList[i] != null) {
                              packet.getDataOut().writeByte(unitList[i].id);
                        }
                  }

                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Clears the world selection, then sends the id of each non-null unit with no count, under
       * type opcodes[48].
       */
      public final void sendUnitListC(Building[] unitList) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            World.clearSelection();
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[48]);

                  for (int i = opcodes[1]; i < unitList.length; ++i) {
                        if (unitList[i] != null) {
                              packet.getDataOut().writeByte(unitList[i].id);
                        }
                  }

                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Clears the world selection and sends, under type opcodes[2], up to one leading id followed
       * by a list of ids. The first loop takes only the first unit whose category is opcodes[4] or
       * opcodes[5]. The second loop takes every unit whose category is opcodes[6] or opcodes[7].
       */
      public final void sendUnitsSpecial(Building[] unitList) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            World.clearSelection();
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[2]);

                  int i;
                  for (i = opcodes[1]; i < unitList.length; ++i) {
                        if (unitList[i] != null && (unitList[i].type.category == opcodes[4] || unitList[i].type.category == opcodes[5])) {
                              packet.getDataOut().writeByte(unitList[i].id);
                              // The break limits the first group to a single id. If no unit
                              // matches, the packet starts directly with the second group.
                              break;
                        }
                  }

                  for (i = opcodes[1]; i < unitList.length; ++i) {
                        if (unitList[i] != null && (unitList[i].type.category == opcodes[6] || unitList[i].type.category == opcodes[7])) {
                              packet.getDataOut().writeByte(unitList[i].id);
                        }
                  }

                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Same bytes as sendUnitListB under type opcodes[0], but the world selection is left as it
       * is.
       */
      public final void sendUnitListD(Building[] unitList) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[0]);

                  for (int i = opcodes[1]; i < unitList.length; ++i) {
                        if (unitList[i] != null) {
                              packet.getDataOut().writeByte(unitList[i].id);
                        }
                  }

                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Same two-pass layout as sendUnitsSpecial without clearing the selection. Both loops stop
       * at opcodes[3] instead of the array length, so unitList must have at least that many slots.
       * Otherwise the index exception is caught and nothing is queued.
       */
      public final void sendUnitListE(Building[] unitList) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[2]);

                  int i;
                  for (i = opcodes[1]; i < opcodes[3]; ++i) {
                        if (unitList[i] != null && (unitList[i].type.category == opcodes[4] || unitList[i].type.category == opcodes[5])) {
                              packet.getDataOut().writeByte(unitList[i].id);
                              break;
                        }
                  }

                  for (i = opcodes[1]; i < opcodes[3]; ++i) {
                        if (unitList[i] != null && (unitList[i].type.category == opcodes[6] || unitList[i].type.category == opcodes[7])) {
                              packet.getDataOut().writeByte(unitList[i].id);
                        }
                  }

                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends the caller's flag, the map building id and each non-null unit id under type
       * opcodes[12], the layout sendUnitAndTargets fills with a fixed flag. The world selection is
       * cleared first.
       */
      public final void sendUnitsFlag(Building mapBuilding, Building[] unitList, boolean flag) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            World.clearSelection();
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[12]);
                  packet.getDataOut().writeBoolean(flag);
                  packet.getDataOut().writeByte(mapBuilding.id);

                  for (int i = opcodes[1]; i < unitList.length; ++i) {
                        if (unitList[i] != null) {
                              packet.getDataOut().writeByte(unitList[i].id);
                        }
                  }

                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends the list size as one byte, then each entity's groupId as an int, under type
       * opcodes[39]. Every element is cast to Entity, so another element type raises an exception,
       * which the catch below prints, and nothing is queued.
       */
      public final void sendItemList(SyncVector list) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[39]);
                  packet.getDataOut().writeByte(list.size());

                  for (int i = opcodes[1]; i < list.size(); ++i) {
                        Entity item = (Entity)list.elementAt(i);
                        packet.getDataOut().writeInt(item.groupId);
                  }

                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends an int under openPacketC sub-code opcodes[112]. sendIntA forwards here.
       */
      public final void sendIntA2(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketC((byte)opcodes[112]);
                  packet.getDataOut().writeInt(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends an int under openPacketB sub-code opcodes[122].
       */
      public final void sendIntQ(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[122]);
                  packet.getDataOut().writeInt(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends reqID as one byte under type opcodes[5], then may refresh the local view.
       */
      public final void sendIntR2(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[5]);
                  packet.getDataOut().writeByte(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

            // This check runs outside the try, so reqID must be a valid index into allParts or the
            // exception reaches the caller. When that part exists and its category is opcodes[3],
            // the session view is refreshed and the status bar text is cleared.
            if (Entity.getInstance().allParts[reqID] != null && Entity.getInstance().allParts[reqID].type.category == opcodes[3]) {
                  GameSession.getInstance().refreshView();
                  StatusBar.setText("");
            }

      }

      public final void sendBlankN() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketC((byte)opcodes[88]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Clears the world selection, then sends the command byte under type opcodes[135] followed
       * by fields that depend on it. Zero adds both building ids and the unit ids. opcodes[14]
       * adds the sender id and the unit ids. opcodes[60] or opcodes[136] adds only the sender id.
       * Any other value leaves the command byte alone in the body.
       */
      public final void sendUnitCommand(byte reqID, Building bs, Building senderBS, Building[] unitList) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            World.clearSelection();
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[135]);
                  packet.getDataOut().writeByte(reqID);
                  if (reqID == 0) {
                        // bs is read only in this branch, so the other commands accept a null bs.
                        packet.getDataOut().writeByte(bs.id);
                        packet.getDataOut().writeByte(senderBS.id);

                        for (int i = opcodes[1]; i < unitList.length; ++i) {
                              if (unitList[i] != null) {
                                    packet.getDataOut().writeByte(unitList[i].id);
                              }
                        }
                  } else if (reqID == opcodes[14]) {
                        packet.getDataOut().writeByte(senderBS.id);

                        for (int i = opcodes[1]; i < unitList.length; ++i) {
                              if (unitList[i] != null) {
                                    packet.getDataOut().writeByte(unitList[i].id);
                              }
                        }
                  } else if (reqID == opcodes[60] || reqID == opcodes[136]) {
                        packet.getDataOut().writeByte(senderBS.id);
                  }

                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Body holds only openPacketB sub-code opcodes[75].
       */
      public final void sendBlankO2() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[75]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Body holds only openPacketB sub-code opcodes[74].
       */
      public final void sendBlankP2() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[74]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends a packet of type opcodes[67] with no body.
       */
      public final void sendBlankQ2() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[67]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Body holds only openPacketC sub-code opcodes[44]. sendBlankR forwards here.
       */
      public final void sendBlankR2() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketC((byte)opcodes[44]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Body holds only openPacketC sub-code opcodes[45].
       */
      public final void sendBlankS2() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketC((byte)opcodes[45]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Body holds only openPacketC sub-code opcodes[35].
       */
      public final void sendBlankT2() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketC((byte)opcodes[35]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Body holds only openPacketB sub-code opcodes[72].
       */
      public final void sendBlankU2() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[72]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Body holds only openPacketB sub-code opcodes[82].
       */
      public final void sendBlankV2() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[82]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends the player's slot byte under openPacketB sub-code opcodes[127]. sendBlankW forwards
       * here.
       */
      public final void sendBlankW2() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[127]);
                  packet.getDataOut().writeByte(GameSession.playerSlot);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends a packet of type opcodes[57] with no body.
       */
      public final void sendBlankX2() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[57]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Body holds only openPacketB sub-code opcodes[73].
       */
      public final void sendBlankY2() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[73]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Body holds only openPacketB sub-code opcodes[22]. openPacketA uses the same sub-code in
       * sendStringM.
       */
      public final void sendBlankZ2() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[22]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Turns a byte array into text and checks it: the body bytes are transformed into out, a
       * 16-bit checksum of out must equal the array's last two bytes, and only then is out read as
       * UTF-8. Otherwise the result is an empty string.
       */
      private static String decodeString(byte[] data) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            // The last two bytes hold the checksum rather than text, so the decoded body is two
            // bytes shorter than the array.
            int encLen = data.length - 2;
            byte[] out = new byte[encLen];
            byte[] key = {};

            int checksum;
            for (checksum = 0; checksum < encLen; ++checksum) {
                  // Each output byte depends on its input byte, its position times 13 and two key
                  // entries chosen from the position; the & 15 masks index into sixteen key
                  // positions.
                  out[checksum] = (byte)(((data[checksum] & 255 ^ checksum * 13 & 255 ^ key[checksum * 7 + 3 & 15] & 255) - (key[checksum & 15] & 255)) & 255);
            }

            // The loop counter variable is reused as the running checksum from here on.
            checksum = 0;

            int result;
            for (result = 0; result < encLen; ++result) {
                  // Example: out = {65, 66} gives 0*31+65 = 65, then 65*31+66 = 2081, which is
                  // 0x0821 after the 16-bit mask. A matching array would therefore end in the
                  // bytes 0x08 and 0x21.
                  checksum = checksum * 31 + (out[result] & 255) & '\uffff';
            }

            // The stored checksum is big-endian: the first trailing byte is the high eight bits.
            result = (data[encLen] & 255) << 8 | data[encLen + 1] & 255;
            if (checksum != result) {
                  return "";
            } else {
                  try {
                        // A checksum match alone does not guarantee valid text. If the conversion
                        // throws, the result is still an empty string.
                        return new String(out, 0, encLen, "UTF-8");
                  } catch (Exception e) {
                        return "";
                  }
            }
      }

      /**
       * Sends a short under type opcodes[130].
       */
      public final void sendShortH(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[130]);
                  packet.getDataOut().writeShort(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends an int under type opcodes[125].
       */
      public final void sendIntX(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[125]);
                  packet.getDataOut().writeInt(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends an int under type opcodes[126].
       */
      public final void sendIntWSpecial(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[126]);
                  packet.getDataOut().writeInt(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends one byte under openPacketC sub-code opcodes[85].
       */
      public final void sendByteQ(int reqID) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketC((byte)opcodes[85]);
                  packet.getDataOut().writeByte(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends seven UTF strings in argument order under type opcodes[134]. close runs only if all
       * seven writes and the enqueue succeed.
       */
      public final void sendSevenStrings(String s1, String s2, String s3, String s4, String s5, String s6, String s7) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            try {
                  Packet packet = new Packet((byte)opcodes[134]);
                  packet.getDataOut().writeUTF(s1);
                  packet.getDataOut().writeUTF(s2);
                  packet.getDataOut().writeUTF(s3);
                  packet.getDataOut().writeUTF(s4);
                  packet.getDataOut().writeUTF(s5);
                  packet.getDataOut().writeUTF(s6);
                  packet.getDataOut().writeUTF(s7);
                  this.connection.enqueue(packet);
                  packet.close();
            } catch (Exception e) {
                  e.printStackTrace();
            }

      }

      /**
       * Body holds only openPacketB sub-code opcodes[106].
       */
      public final void sendBlankZ3() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[106]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Clears the world selection, then sends the id of each non-null unit with no count, under
       * type opcodes[137].
       */
      public final void sendUnitList(Building[] unitList) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            World.clearSelection();
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[137]);

                  for (int i = opcodes[1]; i < unitList.length; ++i) {
                        if (unitList[i] != null) {
                              packet.getDataOut().writeByte(unitList[i].id);
                        }
                  }

                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Shares type opcodes[138] with sendShortG. The leading byte opcodes[60] marks this one, and
       * x follows as a short.
       */
      public final void sendShortF(int x) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[138]);
                  packet.getDataOut().writeByte(opcodes[60]);
                  packet.getDataOut().writeShort(x);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * The same type as sendShortF, but the leading byte opcodes[14] marks y.
       */
      public final void sendShortG(short y) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[138]);
                  packet.getDataOut().writeByte(opcodes[14]);
                  packet.getDataOut().writeShort(y);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends an int under type opcodes[78].
       */
      public final void sendIntRequest(int value) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[78]);
                  packet.getDataOut().writeInt(value);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends one byte under openPacketC sub-code opcodes[43].
       */
      public final void sendSubByteOption(int value) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketC((byte)opcodes[43]);
                  packet.getDataOut().writeByte(value);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends id as an int and value as one byte under type opcodes[28].
       */
      public final void sendIntByte(int id, int value) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[28]);
                  packet.getDataOut().writeInt(id);
                  packet.getDataOut().writeByte(value);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends the local entity's teamId as one byte under type opcodes[87]. It is read when the
       * method runs.
       */
      public final void sendPlayerTeam() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[87]);
                  packet.getDataOut().writeByte(Entity.getInstance().teamId);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends b1 and b2 as single bytes under type opcodes[69]. Only those two bytes are written;
       * b3 does not reach the packet, which is why the two-argument overload can pass 0.
       */
      public final void sendBytePair(int b1, int b2, int b3) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[69]);
                  packet.getDataOut().writeByte(b1);
                  packet.getDataOut().writeByte(b2);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends one byte under type opcodes[66].
       */
      public final void sendByteValue(int value) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[66]);
                  packet.getDataOut().writeByte(value);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends one byte under type opcodes[33].
       */
      public final void sendByteSetting(int value) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[33]);
                  packet.getDataOut().writeByte(value);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends a short under type opcodes[38].
       */
      public final void sendShortValue(int value) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[38]);
                  packet.getDataOut().writeShort(value);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends a short under openPacketB sub-code opcodes[26].
       */
      public final void sendSubShort(int value) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[26]);
                  packet.getDataOut().writeShort(value);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Body holds only openPacketB sub-code opcodes[108].
       */
      public final void sendSubRequest() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[108]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends an int under type opcodes[81].
       */
      public final void sendIntValue(int value) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[81]);
                  packet.getDataOut().writeInt(value);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends one byte under type opcodes[32].
       */
      public final void sendByteChoice(int value) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[32]);
                  packet.getDataOut().writeByte(value);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends a packet of type opcodes[68] with no body.
       */
      public final void sendEmptyRequest() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[68]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends a UTF string under openPacketB sub-code opcodes[71].
       */
      public final void sendSubString(String s) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[71]);
                  packet.getDataOut().writeUTF(s);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends an int under openPacketB sub-code opcodes[46].
       */
      public final void sendSubInt(int value) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[46]);
                  packet.getDataOut().writeInt(value);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends an int under type opcodes[50].
       */
      public final void sendIntSelection(int value) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[50]);
                  packet.getDataOut().writeInt(value);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Body holds only openPacketB sub-code opcodes[119].
       */
      public final void sendSubQuery() {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[119]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends an int under type opcodes[52].
       */
      public final void sendIntChoice(int value) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[52]);
                  packet.getDataOut().writeInt(value);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends two single bytes under type opcodes[37].
       */
      public final void sendTwoBytes(int b1, int b2) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[37]);
                  packet.getDataOut().writeByte(b1);
                  packet.getDataOut().writeByte(b2);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      /**
       * Sends a UTF string under openPacketB sub-code opcodes[84].
       */
      public final void sendSubText(String s) {
            if (guardFlag != guardFlag) {
                  int guard = guardFlag;
            }

            Packet packet = null;

            try {
                  packet = openPacketB((byte)opcodes[84]);
                  packet.getDataOut().writeUTF(s);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }

      }

      // Other names of the methods above, as their callers write them.
      public final void sendAttack(SyncVector rowList, SyncVector unitList, int dataA) {
            // Same behaviour as sendSelection, including sending nothing when dataA is zero.
            sendSelection(rowList, unitList, dataA);
      }

      public final void attack(SyncVector rowList, SyncVector unitList, int dataA) {
            sendSelection(rowList, unitList, dataA);
      }

      /**
       * An overload told apart by its parameter types. It forwards to sendByteTripleE and has
       * nothing to do with the list-based sendSelection above.
       */
      public final void sendSelection(byte opcode, int targetId, int value1, int value2) {
            sendByteTripleE(opcode, targetId, value1, value2);
      }

      public final void sendByteTripleD(byte opcode, int targetId, int value1, int value2) {
            sendByteTripleE(opcode, targetId, value1, value2);
      }

      public final void sendBytePair(int b1, int b2) {
            // The third argument is not written by the three-argument form, so the 0 passed here
            // has no effect on the bytes sent.
            sendBytePair(b1, b2, 0);
      }

      public final void sendIntP(int reqID) {
            // Fills the second byte of sendIntP's packet with 0.
            sendIntP(reqID, 0);
      }

      public final void sendShort(int reqID) {
            sendShortA(reqID);
      }

      public final void selectSkill(int reqID) {
            sendShortA(reqID);
      }

      /**
       * Forwards to the sender whose body is only openPacketC sub-code opcodes[44].
       */
      public final void sendBlankR() {
            sendBlankR2();
      }

      public final void sendBlankW() {
            sendBlankW2();
      }

      public final void sendIntA(int reqID) {
            sendIntA2(reqID);
      }

      // Requests the callers make that this class did not hold. Their type numbers are the
      // entries of the opcode table after the last one used above.
      public final void sendPlayerId() {
            // Sends the local entity's groupId as an int under type opcodes[140]. Unlike the
            // methods above, this group has no guard check before it builds the packet.
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[140]);
                  packet.getDataOut().writeInt(Entity.getInstance().groupId);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      /**
       * Sends the mode as one byte under type opcodes[141].
       */
      public final void sendAttackMode(int mode) {
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[141]);
                  packet.getDataOut().writeByte(mode);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      /**
       * Sends one byte under type opcodes[142]. useItem forwards here.
       */
      public final void sendByteR2(int reqID) {
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[142]);
                  packet.getDataOut().writeByte(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      /**
       * Sends a short under type opcodes[143].
       */
      public final void sendShortD(int reqID) {
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[143]);
                  packet.getDataOut().writeShort(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      /**
       * Sends an int under type opcodes[144].
       */
      public final void sendInt(int reqID) {
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[144]);
                  packet.getDataOut().writeInt(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      /**
       * Sends three single bytes under type opcodes[145]. Unlike sendBytePair, all three arguments
       * are written.
       */
      public final void sendByteTriple(int b1, int b2, int b3) {
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[145]);
                  packet.getDataOut().writeByte(b1);
                  packet.getDataOut().writeByte(b2);
                  packet.getDataOut().writeByte(b3);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      /**
       * Sends an int under type opcodes[146].
       */
      public final void sendIntS(int reqID) {
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[146]);
                  packet.getDataOut().writeInt(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      /**
       * Sends an int under type opcodes[147].
       */
      public final void sendIntU(int reqID) {
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[147]);
                  packet.getDataOut().writeInt(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      /**
       * Sends the index as one byte and the amount as an int under type opcodes[148].
       */
      public final void sendItemAmount(int index, int amount) {
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[148]);
                  packet.getDataOut().writeByte(index);
                  packet.getDataOut().writeInt(amount);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      /**
       * Sends two ints under type opcodes[149]. The one-argument overload below uses a different
       * type, opcodes[150].
       */
      public final void sendIntPair(int first, int second) {
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[149]);
                  packet.getDataOut().writeInt(first);
                  packet.getDataOut().writeInt(second);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      /**
       * Despite sharing the name, this overload sends one int under its own type, opcodes[150].
       */
      public final void sendIntPair(int reqID) {
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[150]);
                  packet.getDataOut().writeInt(reqID);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      /**
       * Sends a UTF string under type opcodes[151].
       */
      public final void sendSingleString(String s) {
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[151]);
                  packet.getDataOut().writeUTF(s);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      // The purchase request, as ActionHandler and AutomationRoutine send it (sendByteTripleC).
      public final void buyItem(int shopId, int itemId, int count) {
            // Because this goes through sendByteTripleC, the world selection is cleared, shopId
            // and itemId go out as single bytes, and count is sent as a short only when it is
            // greater than opcodes[14].
            sendByteTripleC(shopId, itemId, count);
      }

      // Uses the item in this bag slot: the request the other tasks send as sendByteR2.
      public final void useItem(int index) {
            // The index goes out as one byte under type opcodes[142].
            sendByteR2(index);
      }

      /**
       * Sends the index as one byte under type opcodes[154].
       */
      public final void takeFromBox(int index) {
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[154]);
                  packet.getDataOut().writeByte(index);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      /**
       * Sends the index as one byte under type opcodes[155].
       */
      public final void putInBox(int index) {
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[155]);
                  packet.getDataOut().writeByte(index);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      /**
       * Sends the index as one byte and the count as an int under type opcodes[156].
       */
      public final void processItem(int index, int count) {
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[156]);
                  packet.getDataOut().writeByte(index);
                  packet.getDataOut().writeInt(count);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      /**
       * Sends the item's id as one byte under type opcodes[157]. A null item throws inside the
       * try, and the exception is printed there.
       */
      public final void refineItem(Building item) {
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[157]);
                  packet.getDataOut().writeByte(item.id);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      // The request that combines an item with parts, as ActionHandler sends it (sendUnitAndTargets).
      public final void combineItems(Building item, Building[] parts) {
            // The packet's flag byte comes from opcodes[1] != 0, and the world selection is not
            // cleared here.
            sendUnitAndTargets(item, parts);
      }

      /**
       * Sends the name as a UTF string under type opcodes[159].
       */
      public final void requestRefresh(String name) {
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[159]);
                  packet.getDataOut().writeUTF(name);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      /**
       * Sends kind as an int under type opcodes[160].
       */
      public final void setKind(int kind) {
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[160]);
                  packet.getDataOut().writeInt(kind);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      /**
       * Sends menuId as an int under type opcodes[161].
       */
      public final void requestMenu(int menuId) {
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[161]);
                  packet.getDataOut().writeInt(menuId);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      /**
       * Sends the slot as one byte under type opcodes[162].
       */
      public final void selectSlot(int slot) {
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[162]);
                  packet.getDataOut().writeByte(slot);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      /**
       * Sends the slot as one byte under type opcodes[163].
       */
      public final void useSlot(int slot) {
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[163]);
                  packet.getDataOut().writeByte(slot);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      // Asks to travel to another map (the world map and the bot tasks).
      public final void changeMap(int mapId) {
            // The map id goes out as a two-byte short under type opcodes[164].
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[164]);
                  packet.getDataOut().writeShort(mapId);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      // Asks to move to another zone of the current map.
      public final void changeZone(int zone) {
            // The zone goes out as one byte under type opcodes[165].
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[165]);
                  packet.getDataOut().writeByte(zone);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      // Asks to be sent back to the home town; the flag is the choice the request carries.
      public final void returnHome(boolean flag) {
            // The flag goes out as one boolean byte under type opcodes[166].
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[166]);
                  packet.getDataOut().writeBoolean(flag);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      // Asks to leave the special map (an arena, an instance) the player is on.
      public final void leaveMap() {
            // Sends a packet of type opcodes[167] with no body.
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[167]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      // Tells the server the idle player is still there.
      public final void sendPing() {
            // Sends a packet of type opcodes[168] with no body.
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[168]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      // Asks to leave the battle the player is in.
      public final void leaveBattle() {
            // Sends a packet of type opcodes[169] with no body.
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[169]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      // The entry of the opcode table at this index: PacketHandler tells the server's messages
      // apart by it. The messages that no request asks for take opcodes[171] to opcodes[178] and
      // opcodes[183] on.
      static int opcode(int index) {
            // There is no bounds check: an index at or past the table's length throws
            // ArrayIndexOutOfBoundsException to the caller. Package-private access keeps this
            // accessor within the package.
            return opcodes[index];
      }

      // Ends the player's turn in the battle.
      public final void endTurn() {
            // Sends a packet of type opcodes[170] with no body.
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[170]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      // Puts the bag item in this slot into the trade with another player.
      public final void offerItem(int slot) {
            // The slot goes out as one byte under type opcodes[179].
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[179]);
                  packet.getDataOut().writeByte(slot);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      // Locks the player's offer in the trade: the items put in and this money.
      public final void lockOffer(int money) {
            // The money goes out as a four-byte int under type opcodes[180]. The items themselves
            // are not listed here.
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[180]);
                  packet.getDataOut().writeInt(money);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      // Accepts the trade once both offers are locked.
      public final void acceptTrade() {
            // Sends a packet of type opcodes[181] with no body.
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[181]);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }

      // Asks to go to the map where the named player is.
      public final void visitPlayer(String name) {
            // The player's name goes out as a UTF string under type opcodes[182].
            Packet packet = null;

            try {
                  packet = new Packet((byte)opcodes[182]);
                  packet.getDataOut().writeUTF(name);
                  this.connection.enqueue(packet);
            } catch (Exception e) {
                  e.printStackTrace();
            } finally {
                  packet.close();
            }
      }
}
