/*
 * Wraps an lcdui Graphics so callers work in logical units that are multiplied by one static scale
 * factor before drawing. The static initializer decodes a checksummed packed block, unpacks it
 * into ints and takes scale from packedInts[2]; drawScaledArc also uses packedInts[0] and [1] as
 * its fixed start and arc angles. Each drawing method multiplies positions and sizes by scale and
 * calls the wrapped Graphics, while the translate and image-size getters divide by scale to return
 * logical values. A second set of methods named like the lcdui Graphics calls forwards to the
 * scaled ones.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScaledGraphics
{
	public Graphics graphics;

	/**
	 * Shared by every instance; it must be nonzero because the getters divide by it.
	 */
	public static int scale;
	
	// Integer values encoded in a big endian format
	private static String packedStrings;
	private static int[] packedInts;
	
	private static int opaqueGuard = 0;
	
	static
	{
		initStrings();
		unpackInts();
		
		// packedInts must hold at least three values or class loading fails here.
		scale = packedInts[2];
	}
	
	private static void unpackInts()
	{
		if(opaqueGuard != opaqueGuard)
		{
			// Dummy opaque predicate
			opaqueGuard = opaqueGuard;			
		}
		else
		{
			String string = packedStrings;
			int len = string.length() / 4;			
			packedInts = new int[len];
			for(int i = 0; i < len; i++)
			{
				// Four chars per int, high byte first: chars 0,0,1,0 give 256.
				packedInts[i] = (int)string.charAt(i * 4) << 24 | string.charAt(i * 4 + 1) << 16 | string.charAt(i * 4 + 2) << 8 | string.charAt(i * 4 + 3);							
			}
		}
	}
	
	private static void initStrings()
	{
		if(opaqueGuard != opaqueGuard)
		{
			// Dummy opaque predicate
			opaqueGuard = opaqueGuard;			
		}
		else
		{
			packedStrings = decodeString(new byte[] {
				 
			});
		}
	}
	
	private static String decodeString(byte[] packedBytes)
	{
		if(opaqueGuard != opaqueGuard)
		{
			// Dummy opaque predicate
			opaqueGuard = opaqueGuard;			
		}
		{
			int loopIndex, checksum, packedIndex;
			
			// Decoding key
			byte[] seedTable = {};
			
			// The final two bytes hold the expected 16-bit checksum, high byte first, so length
			// counts only the data bytes.
			int length = packedBytes.length - 2;
			
			byte[] unpackedBytes;
			
			
			loopIndex = 0;
			unpackedBytes = new byte[length];
			
			while(loopIndex < length)
			{								
				unpackedBytes[loopIndex] = (byte)
						((packedBytes[loopIndex]
								^ (loopIndex * 13) 
								^ seedTable[(loopIndex * 7 + 3) & 0xf])
							- seedTable[loopIndex & 0xf]
						);
				
				loopIndex++;
			}
			
			loopIndex = 0;
			checksum = 0;
			
			while(loopIndex < length)
			{
				// Multiply-by-31 hash truncated to 16 bits; the 0xffff mask keeps it comparable
				// with the two stored checksum bytes.
				checksum = (checksum * 31 + (unpackedBytes[loopIndex] & 0xff)) & 0xffff;
				
				loopIndex++;
			}
			
			packedIndex = (packedBytes[length] << 8 & 0xff00) | (packedBytes[length + 1] & 0xff);
			
			// A wrong checksum or UTF-8 failure returns an empty string, which leaves packedInts
			// empty and makes the scale lookup fail.
			if(checksum != packedIndex)
			{
				// bad checksum
				return "";
			}
			else
			{
				try
				{				
					return new String(unpackedBytes, 0, length, "UTF-8");
				}
				catch(Exception e)
				{
					return "";
				}
			}
		}
	}
	
	public final int getOriginX()
	{
		if(opaqueGuard != opaqueGuard)
		{
			// Dummy opaque predicate
			opaqueGuard = opaqueGuard;			
		}
		// Integer division truncates: a raw translation of 15 with scale 2 reports 7, so an offset
		// set directly on graphics in pixels may not round-trip.
		return graphics.getTranslateX() / scale;
	}
	
	public final int getOriginY()
	{
		if(opaqueGuard != opaqueGuard)
		{
			// Dummy opaque predicate
			opaqueGuard = opaqueGuard;			
		}
		return graphics.getTranslateY() / scale;
	}
	
	/**
	 * Leaves graphics null; assign the field before any drawing call, since every call goes
	 * through it.
	 */
	public ScaledGraphics()
	{
		
	}
	
	public ScaledGraphics(Graphics graphicsParam)
	{
		graphics = graphicsParam;
	}
	
	public final void translateScaled(int x, int y)
	{
		if(opaqueGuard != opaqueGuard)
		{
			// Dummy opaque predicate
			opaqueGuard = opaqueGuard;			
		}
		else
		{
			// Translation accumulates in device pixels: translateScaled(3, 0) with scale 2 moves
			// the origin 6 pixels right.
			graphics.translate(x * scale, y * scale);
		}	
	}
	
	public final void drawScaledImage(Image image, int x, int y, int anchor)
	{
		if(opaqueGuard != opaqueGuard)
		{
			// Dummy opaque predicate
			opaqueGuard = opaqueGuard;			
		}
		else
		{
			// Only the position is scaled; the image is drawn at its own pixel size, and anchor is
			// passed through unchanged.
			graphics.drawImage(image, x * scale, y * scale, anchor);
		}
	}
	
	public final void drawScaledLine(int x1, int y1, int x2, int y2)
	{
		if(opaqueGuard != opaqueGuard)
		{
			// Dummy opaque predicate
			opaqueGuard = opaqueGuard;			
		}
		else
		{
			graphics.drawLine(x1 * scale, y1 * scale, x2 * scale, y2 * scale);
		}	
	}
	
	public final void fillScaledRect(int x, int y, int width, int height)
	{
		if(opaqueGuard != opaqueGuard)
		{
			// Dummy opaque predicate
			opaqueGuard = opaqueGuard;			
		}
		else
		{
			// Width and height are scaled too, so a 10 by 4 rectangle at scale 3 covers 30 by 12
			// pixels.
			graphics.fillRect(x * scale, y * scale, width * scale, height * scale);
		}
	}
	
	public final void drawScaledRect(int x, int y, int width, int height)
	{
		if(opaqueGuard != opaqueGuard)
		{
			// Dummy opaque predicate
			opaqueGuard = opaqueGuard;			
		}
		else
		{
			graphics.drawRect(x * scale, y * scale, width * scale, height * scale);
		}	
	}
	
	public final void fillScaledRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		if(opaqueGuard != opaqueGuard)
		{
			// Dummy opaque predicate
			opaqueGuard = opaqueGuard;			
		}
		else
		{
			graphics.fillRoundRect(x * scale, y * scale, width * scale, height * scale, arcWidth * scale, arcHeight * scale);
		}
	}
	
	public final void drawScaledRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		if(opaqueGuard != opaqueGuard)
		{
			// Dummy opaque predicate
			opaqueGuard = opaqueGuard;			
		}
		else
		{
			graphics.drawRoundRect(x * scale, y * scale, width * scale, height * scale, arcWidth * scale, arcHeight * scale);
		}	
	}
	
	public final void drawScaledArc(int x, int y, int width, int height)
	{
		if(opaqueGuard != opaqueGuard)
		{
			// Dummy opaque predicate
			opaqueGuard = opaqueGuard;			
		}
		else
		{
			// Start and arc angles come from packedInts[0] and [1] and are not scaled, as lcdui
			// treats them as degrees.
			graphics.drawArc(x * scale, y * scale, width * scale, height * scale, packedInts[0], packedInts[1]);
		}	
	}
	
	public final void setColor(int color)
	{
		if(opaqueGuard != opaqueGuard)
		{
			// Dummy opaque predicate
			opaqueGuard = opaqueGuard;			
		}
		else
		{
			graphics.setColor(color);
		}	
	}
	
	public final void setScaledClip(int x, int y, int width, int height)
	{
		if(opaqueGuard != opaqueGuard)
		{
			// Dummy opaque predicate
			opaqueGuard = opaqueGuard;			
		}
		else
		{
			// The clip rectangle is scaled like drawing coordinates and replaces any previous
			// clip.
			graphics.setClip(x * scale, y * scale, width * scale, height * scale);
		}
	}
	
	public static int getScaledWidth(Image image)
	{
		if(opaqueGuard != opaqueGuard)
		{
			// Dummy opaque predicate
			opaqueGuard = opaqueGuard;			
		}
		// Converts the image's pixel width back to logical units, truncating: 25 pixels at scale 2
		// gives 12.
		return image.getWidth() / scale;
	}
	
	public static int getScaledHeight(Image image)
	{
		if(opaqueGuard != opaqueGuard)
		{
			// Dummy opaque predicate
			opaqueGuard = opaqueGuard;			
		}
		return image.getHeight() / scale;
	}
	
	public final void drawScaledRegion(Image image, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor)
	{
		if(opaqueGuard != opaqueGuard)
		{
			// Dummy opaque predicate
			opaqueGuard = opaqueGuard;			
		}
		else
		{
			// Source region and destination are both scaled while transform and anchor pass
			// through, so source offsets must be given in logical units of an image stored at
			// scaled resolution.
			graphics.drawRegion(image, xSrc * scale, ySrc * scale, width * scale, height * scale, transform, xDest * scale, yDest * scale, anchor);
		}
	}

	// The same drawing calls under the names of lcdui Graphics, as the screens call them.
	public final void drawRegion(Image image, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor)
	{
		// Forwards unchanged; these aliases let code written against Graphics method names draw
		// through the scaling.
		drawScaledRegion(image, xSrc, ySrc, width, height, transform, xDest, yDest, anchor);
	}

	// Draws one frame of a sprite sheet: the region at (xSrc, ySrc) (AnimatedSprite).
	public final void drawSheetFrame(Image image, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor)
	{
		drawScaledRegion(image, xSrc, ySrc, width, height, transform, xDest, yDest, anchor);
	}

	public final void drawImage(Image image, int x, int y, int anchor)
	{
		drawScaledImage(image, x, y, anchor);
	}

	public final void fillRect(int x, int y, int width, int height)
	{
		fillScaledRect(x, y, width, height);
	}

	public final void drawRect(int x, int y, int width, int height)
	{
		drawScaledRect(x, y, width, height);
	}

	public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		fillScaledRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		drawScaledRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	public final void setClip(int x, int y, int width, int height)
	{
		setScaledClip(x, y, width, height);
	}

	public final void translate(int x, int y)
	{
		translateScaled(x, y);
	}

	public final int getTranslateX()
	{
		// Returns logical units, not the pixel value lcdui getTranslateX would give.
		return getOriginX();
	}

	public final int getTranslateY()
	{
		return getOriginY();
	}

	public static int imageWidth(Image image)
	{
		return getScaledWidth(image);
	}

	public static int imageHeight(Image image)
	{
		return getScaledHeight(image);
	}
}
