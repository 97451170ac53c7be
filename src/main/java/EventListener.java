/**
 * Receives an event as an integer id plus an untyped payload object.
 */
public interface EventListener {

	public void onEvent(int eventId,Object obj);
}
