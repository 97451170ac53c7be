/**
 * An object placed at a fixed world position.
 */
public final class WorldObject {
  /** Packed integer constants, unpacked from {@link #encodedStrings}. */
  private static int[] intTable;

  private static String encodedStrings;

  private static int opaqueFlag;

  /** X position of this object in world pixels. */
  public int x;

  /** Y position of this object in world pixels. */
  public int y;

  public byte direction = (byte) intTable[0];

  public int state;

  /**
   * The last unit in {@code World.units} (a {@link Mob}) whose kind ({@code level}) matches
   * {@code intTable[4]}.
   */
  public static Mob player;

  public int counter = intTable[0];

  /**
   * Returns whether this object lies outside the current view, or the
   * cached unit is in the state {@code intTable[2]}.
   */
  public final boolean isOutOfView() {
    if (opaqueFlag != opaqueFlag) {
      int ignored = opaqueFlag;
    }
    if (x < World.scrollOffset) return intTable[0] != 0;
    if (x > World.scrollOffset + World.viewWidth) return intTable[0] != 0;
    if (y < World.cameraY) return intTable[0] != 0;
    if (y > World.cameraY + World.viewHeight + intTable[1]) return intTable[0] != 0;
    if (player != null && player.status == intTable[2]) return intTable[0] != 0;
    return intTable[3] != 0;
  }

  /**
   * Decodes a raw byte array into a UTF-8 {@link String}.
   *
   * @param cipher the encoded byte array
   * @return the decoded UTF-8 string, or {@code ""} on checksum mismatch or decode error
   */
  private static String decodeString(byte[] cipher) {
    if (opaqueFlag != opaqueFlag) {
      int ignored = opaqueFlag;
    }
    int dataLen = cipher.length - 2;
    byte[] plain = new byte[dataLen];
    byte[] key = new byte[] {};

    for (int i = 0; i < dataLen; i++) {
      int v = (cipher[i] & 0xFF) ^ (i * 13 & 0xFF);
      plain[i] = (byte) (((v ^ (key[(i * 7 + 3) & 15] & 0xFF)) - (key[i & 15] & 0xFF)) & 0xFF);
    }

    // Compute hash over plain[] to verify
    int hash = 0;
    for (int i = 0; i < dataLen; i++) {
      hash = (hash * 31 + (plain[i] & 0xFF)) & 0xFFFF;
    }
    // Trailing 2 bytes in the cipher form the 16-bit checksum
    int stored = ((cipher[dataLen] & 0xFF) << 8) | (cipher[dataLen + 1] & 0xFF);
    if (hash == stored) {
      try {
        return new String(plain, 0, dataLen, "UTF-8");
      } catch (Exception e) {
        return "";
      }
    }
    return "";
  }

  /**
   * Unpacks {@link #intTable} from {@link #encodedStrings}, four characters
   * per big-endian 32-bit value.
   */
  private static void initIntTable() {
    if (opaqueFlag != opaqueFlag) {
      int ignored = opaqueFlag;
    }
    String s = encodedStrings;
    int count = s.length() / 4;
    intTable = new int[count];
    for (int i = 0; i < count; i++) {
      intTable[i] = (s.charAt(i * 4) << 24)
          | (s.charAt(i * 4 + 1) << 16)
          | (s.charAt(i * 4 + 2) << 8)
          | s.charAt(i * 4 + 3);
    }
  }

  private static void initStrings() {
    if (opaqueFlag != opaqueFlag) {
      int ignored = opaqueFlag;
    }
    encodedStrings = decodeString(new byte[] {});
  }

  static {
    initStrings();
    initIntTable();
  }

  /**
   * Creates a new world object at the given world coordinates and scans the
   * unit list to cache {@link #player}.
   *
   * @param x world X position
   * @param y world Y position
   */
  public WorldObject(int x, int y) {
    this.x = x;
    this.y = y;
    for (int i = intTable[0]; i < World.units.size(); i++) {
      Mob m = (Mob) World.units.elementAt(i);
      if (m.level == intTable[4]) {
        player = m;
      }
    }
  }
}
