/**
 * Static shared state: a paused flag plus two counters, unsynchronized.
 */
public final class GlobalState 
{
	public static boolean paused;
	public static long elapsedMillis;
	public static int eventCount;
}
