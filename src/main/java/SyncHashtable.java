import java.util.Hashtable;

public final class SyncHashtable extends Hashtable 
{
	// Never changed; only read by the dead guard checks below.
	private static int opaqueGuard = 0;

	@Override
	public final synchronized Object put(Object key, Object value)
	{
		if(opaqueGuard != opaqueGuard)
		{
			// Dummy opaque predicate
			opaqueGuard = opaqueGuard;			
		}
		return super.put(key, value);
	}
	
	@Override
	public final synchronized Object get(Object key)
	{
		if(opaqueGuard != opaqueGuard)
		{
			// Dummy opaque predicate
			opaqueGuard = opaqueGuard;			
		}
		return super.get(key);
	}
	
	@Override
	public final synchronized Object remove(Object key)
	{
		if(opaqueGuard != opaqueGuard)
		{
			// Dummy opaque predicate
			opaqueGuard = opaqueGuard;			
		}
		return super.remove(key);
	}
	
	@Override
	public final synchronized void clear()
	{
		if(opaqueGuard != opaqueGuard)
		{
			// Dummy opaque predicate
			opaqueGuard = opaqueGuard;			
		}
		else
		{
			super.clear();
		}
	}
}
