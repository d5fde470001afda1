package com.evromex.util;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Map whose values are held by references made by the subclass's <code>newReference</code>. Keys are
 * held strongly in the backing map; once a value has been collected, its key is dropped.
 */
public abstract class GvReferenceValueMap extends AbstractMap
{
	protected Map map;
	protected ReferenceQueue refQueue = new ReferenceQueue();

	protected GvReferenceValueMap(Map map)
	{
		this.map = map;
	}

	/**
	 * Wraps a value; the reference should be registered with refQueue so that its key is dropped once
	 * the value is collected.
	 */
	protected abstract Reference newReference(Object value);

	/**
	 * Drops the keys whose values have been collected.
	 */
	protected void purge()
	{
		Reference ref;
		while ((ref = refQueue.poll()) != null)
			map.values().remove(ref);
	}

	public Object get(Object key)
	{
		purge();
		Reference ref = (Reference)map.get(key);
		return ref != null ? ref.get() : null;
	}

	public Object put(Object key, Object value)
	{
		purge();
		Reference old = (Reference)map.put(key, newReference(value));
		return old != null ? old.get() : null;
	}

	public Object remove(Object key)
	{
		purge();
		Reference old = (Reference)map.remove(key);
		return old != null ? old.get() : null;
	}

	public void clear()
	{
		map.clear();
	}

	/**
	 * A snapshot of the entries whose values are still referenced.
	 */
	public Set entrySet()
	{
		purge();
		Map retVal = new HashMap();
		for (Iterator it = map.entrySet().iterator(); it.hasNext(); )
		{
			Map.Entry entry = (Map.Entry)it.next();
			Object value = ((Reference)entry.getValue()).get();
			if (value != null)
				retVal.put(entry.getKey(), value);
		}
		return retVal.entrySet();
	}
}
