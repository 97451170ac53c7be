/**
 * Holds a type code and a name template; ItemEntry fills in the '#'.
 */
public final class ItemInfo {
	public int type;

	public String name;
}
