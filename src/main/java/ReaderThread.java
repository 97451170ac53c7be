/*
 * Runs the receive loop for a ServerConnection. Each frame is a type byte, a length and that many
 * payload bytes, decrypted through ServerConnection.decryptByte once connection.encrypted is set.
 * A frame whose type is numberTable[10] is handled by readConfig, which installs the cipher key
 * and the flag that later frames depend on; all other frames go to the connection's listener. When
 * the loop ends, the listener learns whether the link was lost or failed, and the socket is
 * closed.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class ReaderThread implements Runnable
{
	private static int opaqueGuard;
	private ServerConnection connection;
	private static int[] numberTable;
	private static String numberTableSource;

	static
	{
		initStrings();
		initNumberTable();
	}

	ReaderThread(ServerConnection connection)
	{
		this.connection = connection;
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

	private static void initStrings()
	{
		if(opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}

		numberTableSource = decodeString(new byte[] {});
	}

	private void readConfig(Packet packet)
	{
		if (opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}

		try
		{
			byte[] data;
			byte fieldCount = packet.getDataIn().readByte();
			// The first byte gives the key length; a negative one throws
			// NegativeArraySizeException, which is not caught here but by the per-packet catch in
			// run.
			connection.cipherKey = new byte[fieldCount];
			for (int i = numberTable[5]; i < fieldCount; i++)
			{
				data = connection.cipherKey;
				data[i] = packet.getDataIn().readByte();
			}
			// Each byte is XORed with the one numberTable[11] places earlier, moving forward so
			// mixed bytes feed later ones: with an offset of 1, [a, b, c] becomes [a, a^b, a^b^c].
			for (int i = numberTable[5]; i < connection.cipherKey.length - numberTable[11]; i++)
			{
				data = connection.cipherKey;
				data[i + numberTable[11]] ^= connection.cipherKey[i];
			}
			// The flag set here governs decryption of every frame read after this one.
			connection.encrypted = numberTable[11] != 0;
		}
		catch (IOException exc)
		{
			exc.printStackTrace();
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

	@Override
	public final void run()
	{
		if (opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}

		try
		{
			while (connection.isConnected())
			{
				ReaderThread reader = this;
				byte packetType = connection.input.readByte();

				if (connection.encrypted)
				{
					packetType = ServerConnection.decryptByte(connection, packetType);
				}

				int length;
				int bytesRead;

				// A first byte equal to numberTable[0] marks an extended header: the real type
				// follows, then four length bytes joined high byte first, which pass through
				// decryptByte even when encryption is off.
				if (packetType == numberTable[0])
				{
					packetType = connection.input.readByte();

					if (connection.encrypted)
					{
						packetType = ServerConnection.decryptByte(connection, packetType);
					}

					byte lengthByte0 = ServerConnection.decryptByte(connection, connection.input.readByte());
					byte lengthByte1 = ServerConnection.decryptByte(connection, connection.input.readByte());
					byte lengthByte2 = ServerConnection.decryptByte(connection, connection.input.readByte());

					byte lengthByte3 = ServerConnection.decryptByte(connection, connection.input.readByte());
					length = (lengthByte0 & numberTable[1]) << numberTable[2] | (lengthByte1 & numberTable[1]) << numberTable[3]
							| (lengthByte2 & numberTable[1]) << numberTable[4]
							| lengthByte3 & numberTable[1];
				}
				else if (connection.encrypted)
				{
					// Two encrypted length bytes are decrypted and joined high byte first; the
					// plain branch reads the same layout with readUnsignedShort.
					byte lengthHigh = connection.input.readByte();
					byte lengthLow = connection.input.readByte();

					length = (ServerConnection.decryptByte(connection, lengthHigh) & numberTable[1]) << numberTable[4]
							| ServerConnection.decryptByte(connection, lengthLow) & numberTable[1];
				}
				else
				{
					length = connection.input.readUnsignedShort();
				}

				// A negative length ends the loop through the outer catch and so ends the
				// connection.
				if (length < 0)
				{
					throw new IOException("Invalid packet length: " + length);
				}

				// the buffer grows with the bytes actually received, not with the announced length
				int chunkSize = Math.min(length, 4096);
				ByteArrayOutputStream received = new ByteArrayOutputStream(chunkSize);
				byte[] chunk = new byte[chunkSize];
				bytesRead = (numberTable[5]);
				int offset = numberTable[5];

				// Stops when read returns numberTable[6] or the announced length is reached; a
				// length of 0 skips reading and gives an empty payload.
				while (bytesRead != numberTable[6] && offset < length)
				{
					if ((bytesRead = reader.connection.input.read(chunk, 0, Math.min(chunk.length, length - offset))) > 0)
					{
						received.write(chunk, 0, bytesRead);
						offset += bytesRead;
						// offset equals bytesRead only after a frame's first chunk, so
						// numberTable[7] is added once per frame on top of the payload bytes.
						reader.connection.messageCount += bytesRead + (offset == bytesRead ? numberTable[7] : 0);
						int total;
						total = (ServerConnection.getInstance().messageCount + ServerConnection.getInstance().bytesSent);
						// Rebuilt after each chunk from the combined received and sent counts: the
						// quotient by numberTable[8], a dot, then the remainder divided by
						// numberTable[9].
						reader.connection.hostName = total / numberTable[8] + "." +
								(total % numberTable[8] / numberTable[9])
								+ "";
					}
				}

				byte[] payload = received.toByteArray();

				if (reader.connection.encrypted)
				{
					for (int i = (numberTable[5]); i < payload.length; ++i)
					{
						payload[i] = ServerConnection.decryptByte(reader.connection, payload[i]);
					}
				}

				Packet packet = new Packet(packetType, payload);

				// An exception while handling one packet is printed and the loop goes on to the
				// next frame.
				try
				{
					if (packet.type == numberTable[10])
					{
						readConfig(packet);
					}
					else
					{
						reader.connection.listener.onPacket(packet);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
		}

		// The listener is told only if connected is still set: more than 500 ms since lastActivity
		// counts as a lost connection, anything sooner as a failure.
		if (connection.connected)
		{
			if (connection.listener != null)
			{
				if (System.currentTimeMillis() - connection.lastActivity > 500L)
				{
					connection.listener.onConnectionLost();
				}
				else
				{
					connection.listener.onConnectionFailed();
				}
			}

			if (connection.socket != null)
			{
				ServerConnection.disconnectQuietly(connection);
			}
		}
	}
}
