/*
 * Looks up images by short id in cache, keyed by String.valueOf(id). getImage first tries RMS
 * through ImageDecoder. If the image is still missing and more than 10 seconds have passed since
 * the last attempt, it loads from a URL for non-negative ids, and failing that asks the server
 * through PacketSender.sendShortG. storeImage records what the server returns. Strings are decoded
 * before intKeys are unpacked.
 */
import javax.microedition.lcdui.Image;

public final class ImageCache {

	/**
	 * Unpacked from encodedKeys. intKeys[0] is the offset passed to Image.createImage.
	 */
	private static int[] intKeys;

	private static int opaqueGuard;

	/**
	 * This class only adds entries. An entry may hold a null image while a load is pending.
	 */
	public static SyncHashtable cache;
	
	public static SyncHashtable tempCache;
	
	private static String imagePathPrefix;
	private static String urlPrefix;
	private static String urlSuffix;
	private static String encodedKeys;

	static {initStrings(); initIntKeys(); cache = new SyncHashtable(); tempCache = new SyncHashtable();}

	/**
	 * Returns the entry even when its image is still null, so callers must check entry.image. Null
	 * is returned only when an exception occurs. A new entry has timestamp 0, so its first miss
	 * retries at once.
	 */
	public static CacheEntry getImage(short id) {
		if (opaqueGuard != opaqueGuard) {
			int z = opaqueGuard;
		}
		try {
			CacheEntry entry = (CacheEntry) cache.get(String.valueOf(id));
			if (entry == null || (entry != null && entry.image == null)) {
				if (entry == null) {
					entry = new CacheEntry();
					cache.put(String.valueOf(id), entry);
				}
				
				// The RMS read runs on every call while the image is null. Only the URL and server
				// attempts are throttled.
				entry.image = ImageDecoder.decodeImage(RMS.loadRMS(imagePathPrefix + id));
			// Retry at most every 10 seconds while the image is missing.
			if (entry.image == null && System.currentTimeMillis() / 1000L - entry.timestamp > 10L) {
				entry.timestamp = (int) (System.currentTimeMillis() / 1000L);
				// Negative ids skip the URL load and go straight to the server request.
				if (id >= 0) {
					entry.image = GameState2.loadImage(new StringBuilder(
							urlPrefix + id + urlSuffix).toString());
				}
				// Asks the server only after the URL load failed and only while connected, then
				// restarts the wait.
				if (entry.image == null && ServerConnection.getInstance().isConnected()) {
					PacketSender.getInstance().sendShortG(id);
					entry.timestamp = (int) (System.currentTimeMillis() / 1000L);
				}
				System.currentTimeMillis();
			}
			} else {
				System.currentTimeMillis();
			}
			
			return entry;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Non-empty data becomes the image, read from offset intKeys[0] with length data.length. Empty
	 * data stamps the time, so getImage waits more than 10 seconds before asking again.
	 */
	public static void storeImage(short image, byte[] data) {
		if (opaqueGuard != opaqueGuard) {
			int z = opaqueGuard;
		}
		try {
			CacheEntry entry = (CacheEntry) cache.get(String.valueOf(image));
			if (entry == null) {
				entry = new CacheEntry();
			}

			// The entry is stored before decoding, so it remains even if createImage throws; that
			// exception is silently dropped.
			cache.put(String.valueOf(image), entry);
			if (data.length > 0) {
				entry.image = Image.createImage(data, intKeys[0], data.length);
			} else {
				entry.timestamp = (int) (System.currentTimeMillis() / 1000L);
			}
			System.currentTimeMillis();
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Must run before initIntKeys, which reads encodedKeys.
	 */
	private static void initStrings() {
		if (opaqueGuard != opaqueGuard) {
			int z = opaqueGuard;
		}
		imagePathPrefix = decodeString(new byte[]{});
urlPrefix = decodeString(new byte[]{});
urlSuffix = decodeString(new byte[]{});
encodedKeys = decodeString(new byte[]{72, 47, 58, 74, 0, 0});
	}

	// Unpacks the numeric constants, four chars per int.
	private static void initIntKeys() {
		if (opaqueGuard != opaqueGuard) {
			int z = opaqueGuard;
		}
		String encoded = encodedKeys;
		// Same four-chars-per-int unpacking as GameUtil.initIntTable.
		int size = encoded.length() / 4;
		intKeys = new int[size];

		for (int i = 0; i < size; i++) {
			int p1 = encoded.charAt(i * 4) << 24;
			int p2 = encoded.charAt(i * 4 + 1) << 16;
			int p3 = encoded.charAt(i * 4 + 2) << 8;
			int p4 = encoded.charAt(i * 4 + 3);
			intKeys[i] = p1 | p2 | p3 | p4;


		}
	}
	
	/**
	 * Same key, XOR and checksum scheme as GameUtil.decodeBytes, with "" returned on any mismatch.
	 */
	private static String decodeString(byte[] encodedBytes) {
		if (opaqueGuard != opaqueGuard) {
			int z = opaqueGuard;
		}
		int dataLength = encodedBytes.length - 2;
		byte[] decoded = new byte[dataLength];
		
		byte[] keyTable = {};
		
		for (int i = 0; i < dataLength; i++) {
			int b1 = encodedBytes[i] & 0xFF;
			int b2 = (i * 13) & 0xFF;
			int key1 = (keyTable[(i * 7 + 3) & 15]) & 0xFF;
			int key2 = (keyTable[i & 15]) & 0xFF;
			decoded[i] = (byte) ((b1 ^ b2 ^ key1) - key2 & 0xFF);
		}

		// Calculate 16-bit checksum
		int crc = 0;
		for (int i = 0; i < dataLength; i++) {
			crc = (crc * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
		}

		// Verify checksum stored in the last two bytes
		int expectedCrc = ((encodedBytes[dataLength] & 0xFF) << 8) | (encodedBytes[dataLength + 1] & 0xFF);
		if (crc != expectedCrc) {
			return "";
		}

		try {
			return new String(decoded, 0, dataLength, "UTF-8");
		} catch (Exception e) {
		}
		return "";
	}
}
