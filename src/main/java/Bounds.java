/**
 * Holds four public mutable int edges: left, top, right and bottom.
 */
public final class Bounds {

	public int left;
	public int top;
	public int right;
	public int bottom;
}
