/**
 * Plain data holder for one frame's layout: seven public fields set once from the constructor
 * arguments, with the byte originXVal widened to int.
 */
public final class FrameInfo
{
	public int originX;
	public int width;
	public int height;
	public String label;
	public String text;
	public int offsetY;
	public int frameCount;
	
	public FrameInfo(byte originXVal, int widthVal, int heightVal, String labelVal, String textVal, int offsetYVal, int frameCountVal)
	{
		originX = originXVal;
		width = widthVal;
		height = heightVal;
		label = labelVal;
		text = textVal;
		offsetY = offsetYVal;	
		frameCount = frameCountVal;
	}
}
