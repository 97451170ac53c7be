/**
 * Plain mutable record of character attributes, with no behavior of its own.
 */
public final class Stats {
	public int level;

	public int experience;

	public int health;
	public int maxHealth;
	public int mana;
	public int maxMana;
	public int attack;
	public int defense;
	public int agility;
	public int accuracy;
	public int evasion;
	public int critical;
	public int luck;
}
