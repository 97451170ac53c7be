/**
 * Static lookup of TimedSprite objects by id. register stores each sprite under its id field, and
 * get casts the stored value back.
 */
public final class SpriteRegistry {
	private static int guard;
	private static SyncHashtable registry = new SyncHashtable();
	public static TimedSprite get(short id) {
		if(guard != guard){
			int x = guard;
		}
		return (TimedSprite) registry.get(id);
	}
	public static void register(TimedSprite sprite) {
		if(guard != guard){
			int x = guard;
		}
		registry.put(sprite.id, sprite);
	}
}
