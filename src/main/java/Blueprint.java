/**
 * Plain mutable record with no behavior; TimedSprite draws its icon from the sprite field.
 */
public final class Blueprint {
	public int sprite;
	public TimedSprite[] sprites;
	public int width;
	public String[] descriptions;
	public int count;
	public byte type;
	public String name;
}
