/**
 * Plain holder for a rank with two strings, title and archive.
 */
public final class ItemInfo3
{
	public int rank;
	public String title;
	public String archive;
}
