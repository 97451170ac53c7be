/**
 * Holds a type code and two Stats arrays, base and bonus, with no behavior.
 */
public final class StatsTable {
	public Stats[] base;
	public int type;
	public Stats[] bonus;
}
