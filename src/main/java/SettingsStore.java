/*
 * Keeps player settings in static fields with defaults set in the static block, and stores them as
 * one RMS record named recordName. save writes three booleans, an int, a boolean, a UTF string and
 * a boolean, in that order. load reads the same order but treats the trailing fields as optional,
 * so a shorter record still loads. Neither method reports failure to its caller.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class SettingsStore
{
	public static int savedScore;
	private static int opaqueGuard;
	public static boolean autoSave;
	public static boolean tutorialDone;
	public static boolean soundEnabled;
	private static int[] numberTable;
	public static String playerName;
	public static boolean vibrationEnabled;
	public static boolean hintsEnabled;
	private static String recordName;
	private static String numberTableSource;

	static
	{
		initStrings();
		initNumberTable();
		soundEnabled = numberTable[0] != 0;
		vibrationEnabled = numberTable[2] != 0;
		hintsEnabled = numberTable[2] != 0;
		savedScore = numberTable[2];
		autoSave = numberTable[2] != 0;
		playerName = "";
		tutorialDone = numberTable[2] != 0;
	}

	public static void load()
	{
		if(opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}

		byte[] data;
		if((data = RMS.loadRMS(recordName)) == null)
		{
			// Without a stored record only soundEnabled is reset; the other fields keep their
			// current values.
			soundEnabled = numberTable[0] != 0;
		}
		else
		{
			try
			{
				DataInputStream in;
				soundEnabled = (in = new DataInputStream(new ByteArrayInputStream(data))).readBoolean();
				vibrationEnabled = in.readBoolean();
				hintsEnabled = in.readBoolean();
				// older records end before the optional fields
				if(in.available() >= numberTable[1])
				{
					savedScore = in.readInt();
				}

				if(in.available() > 0)
				{
					autoSave = in.readBoolean();
					playerName = in.readUTF();
				}

				if(in.available() > 0)
				{
					tutorialDone = in.readBoolean();
				}

				in.close();
			}
			catch(Exception e)
			{
				// On a read error only soundEnabled is reset; fields read before the failure keep
				// their loaded values.
				soundEnabled = numberTable[0] != 0;
			}
		}
	}

	// Decodes an obfuscated string; the last two bytes hold a checksum of the result
	private static String decodeString(byte[] encoded)
	{
		if(opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}

		int length = (encoded.length - 2);
		byte[] decoded = new byte[length];
		byte[] key = new byte[] {};

		int index;
		for(index = 0; index < length; ++index)
		{
			decoded[index] = (byte)((byte)((encoded[index] & 255) ^ (index * 13 & 255) ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255);
		}

		int checksum;
		index = (checksum = 0);

		for(; index < length; ++index)
		{
			checksum = (checksum * 31 + (decoded[index] & 255) & 65535);
		}

		if(checksum != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255))
		{
			return "";
		}
		else
		{
			try
			{
				return new String(decoded, 0, length, "UTF-8");
			}
			catch(Exception e)
			{
				return "";
			}
		}
	}

	// Packs every four chars of the source string into one int
	private static void initNumberTable()
	{
		if(opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}

		String source = numberTableSource;
		int count;
		count = (source.length() / 4);
		numberTable = new int[count];

		for(int i = 0; i < count; ++i)
		{
			numberTable[i] = source.charAt(i * 4) << 24 | source.charAt(i * 4 + 1) << 16 | source.charAt(i * 4 + 2) << 8 | source.charAt(i * 4 + 3);
		}
	}

	public static void save()
	{
		if(opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}

		try
		{
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream out;
			(out = new DataOutputStream(buffer)).writeBoolean(soundEnabled);
			out.writeBoolean(vibrationEnabled);
			out.writeBoolean(hintsEnabled);
			out.writeInt(savedScore);
			out.writeBoolean(autoSave);
			String name;
			// A null playerName is written as an empty string, since writeUTF cannot take null.
			out.writeUTF((name = playerName) == null ? "" : name);
			out.writeBoolean(tutorialDone);
			// Flushed before toByteArray so the record holds every field; any exception from
			// writing or RMS.saveRMS is swallowed below.
			out.flush();
			RMS.saveRMS(recordName, buffer.toByteArray());
			out.close();
			buffer.close();
		}
		catch(Exception e)
		{
		}
	}

	private static void initStrings()
	{
		if(opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}

		// Both strings must be set before initNumberTable and load use them.
		recordName = decodeString(new byte[] {});
		numberTableSource = decodeString(new byte[] {});
	}
}
