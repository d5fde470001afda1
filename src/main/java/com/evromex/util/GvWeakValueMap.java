package com.evromex.util;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Map;

/**
 * Map which has <code>WeakReference</code> values (but not keys).  Keys must be strong references in order to be used; 
 * once the corresponding values have been garbage-collected, the keys are removed.
 */
public class GvWeakValueMap extends GvReferenceValueMap
{
	public GvWeakValueMap()
	{
		// Hashtable backing means null keys and values are rejected.
		super(new Hashtable());
	}
	public GvWeakValueMap(int initialCapacity)
	{
		super(new Hashtable(initialCapacity));
	}
	public GvWeakValueMap(int initialCapacity, float loadFactor)
	{
		super(new Hashtable(initialCapacity, loadFactor));
	}
	public GvWeakValueMap(Map map)
	{
		super(new Hashtable());
		putAll(map);
	}
	protected Reference newReference(Object value)
	{
		// Registering with refQueue makes the reference enqueue once its value is collected.
		return(new WeakReference(value, refQueue));
	}
}
