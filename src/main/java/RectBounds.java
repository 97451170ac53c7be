public final class RectBounds
{
	public short left;
	public short top;
	public short right;
	public short bottom;
	
	public RectBounds(short leftVal, short topVal, short rightVal, short bottomVal)
	{
		left = leftVal;
		top = topVal;
		right = rightVal;
		bottom = bottomVal;
	}
}
