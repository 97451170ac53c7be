/*
 * Carries one typed message in either direction. The one-argument constructor opens an in-memory
 * DataOutputStream whose bytes getBytes returns. The type-and-data constructor wraps received
 * bytes in a DataInputStream and also hands them to GameController.sendPacket. Only the writing
 * constructor creates outBuffer, so getBytes goes with it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Packet
{
	private ByteArrayInputStream inBuffer;
	private DataInputStream dataIn;
	private static int opaqueGuard;
	public byte type;
	private DataOutputStream dataOut;
	private ByteArrayOutputStream outBuffer = null;

	public Packet()
	{
		dataOut = null;
		inBuffer = null;
		dataIn = null;
	}

	public Packet(byte type)
	{
		dataOut = null;
		inBuffer = null;
		dataIn = null;
		this.type = type;
		outBuffer = new ByteArrayOutputStream();
		dataOut = new DataOutputStream(outBuffer);
	}

	public Packet(byte packetType, byte[] data)
	{
		dataOut = null;
		inBuffer = null;
		dataIn = null;
		type = packetType;
		inBuffer = new ByteArrayInputStream(data);
		dataIn = new DataInputStream(inBuffer);
		// Every packet built from received bytes, as ReaderThread builds them, is passed on here
		// during construction.
		GameController.sendPacket(packetType, data);
	}

	public final DataOutputStream getDataOut()
	{
		if (opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}

		return dataOut;
	}

	public final void close()
	{
		if (opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}

		try
		{
			if (dataIn != null)
			{
				dataIn.close();
			}

			// Input is closed before output; a packet without an output stream returns here, and
			// an IOException from either close is ignored.
			if (dataOut == null)
			{
				return;
			}

			dataOut.close();
		}
		catch (IOException e)
		{
		}
	}

	public final byte[] getBytes()
	{
		if (opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}

		return outBuffer.toByteArray();
	}

	public final DataInputStream getDataIn()
	{
		if (opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}

		return dataIn;
	}
}
