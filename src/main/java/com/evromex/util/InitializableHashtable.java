/*
 * A hashtable that fills itself at construction from arrays, collections, maps, or two maps joined
 * by shared string keys. Every constructor chains to the no-argument one, so the overridable
 * initialize() hook runs first and the given entries are applied after it. Entries load in array
 * order, so a later duplicate key overrides an earlier one. toArray and toString read the contents
 * back, and toString guards against tables that contain themselves.
 */
package com.evromex.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/** This class is for constructing hashtables that are readily initialized from arrays, collections or maps.
 */
	
	public class InitializableHashtable<K,V> extends GvHashtable<K,V>
	{
		public InitializableHashtable()
		{
			super();
			initialize();
		}
		
		public InitializableHashtable(Collection initialEntries)
		{
			// Each element becomes both key and value; for example, ["a","b"] gives a=a and b=b.
			this(initialEntries.toArray());
		}
		
		public InitializableHashtable(Object[] initialEntries)
		{
			this();
			if ( initialEntries != null )
				initialize(initialEntries);
		}

		public InitializableHashtable(Object[][] initialEntries)
		{
			this();
			if ( initialEntries != null )
				initialize(initialEntries);
		}
		
		public InitializableHashtable(Object[][][] initialEntries)
		{
			this();
			if ( initialEntries != null && initialEntries.length > 0 )
			{
				// Each inner pair array loads in turn, so a key repeated in a later group
				// overrides the earlier entry, or removes it when the later value is null.
				for (Object[][] initialEntryArray : initialEntries )
				{
					if ( initialEntryArray != null && initialEntryArray.length > 0 )
						initialize(initialEntryArray);
				}
			}
		}
		
		public InitializableHashtable(Map[] initialEntries)
		{
			this();
			if ( initialEntries != null && initialEntries.length > 0 )
			{
				// Maps are copied in order, so later maps win on shared keys, and null maps are
				// skipped.
				for (Map<K,V> initialEntry : initialEntries )
				{
					if ( initialEntry != null )
						putAll(initialEntry);
				}
			}
		}
		
		public InitializableHashtable(Map<String,? extends K> keyMap, Map<String,? extends V> objMap)
		{
			this();
			if ( keyMap != null && objMap != null )
			{
				// Joins the two maps on shared symbols: keyMap {s:"k"} and objMap {s:"v"} give
				// k=v. A symbol missing from objMap, or mapped to null in either map, is skipped.
				for ( String keySymbol : keyMap.keySet() )
				{
					K key = keyMap.get(keySymbol);
					V obj = objMap.get(keySymbol);
					
					if ( key != null && obj != null )
						put(key,obj);	
				}
			}
		}

		/**
		 * Override this function to perform custom initialization
		 */
		protected void initialize()
		{}

		/**
		 * Initializes hashtable using Object array
		 * @param			initialEntries		Each non-null element is put as both key and value
		 */	
		protected void initialize(Object initialEntries[])
		{
			if (initialEntries != null && initialEntries.length > 0 )
			{
				for (Object obj : initialEntries )
				{
					if ( obj != null )
						put((K)obj,(V)obj);
				}
			}
		}

		/**
		 * Initializes hashtable using Object[] array
		 * @param			initialEntries		Each entry is a {key, value} array; a null value removes the key.
		 *									Entries with fewer than two elements are ignored.
		 */	
		protected void initialize(Object[][] initialEntries)
		{
			if (initialEntries != null && initialEntries.length > 0 )
			{
				for (Object[] entryArray : initialEntries )
				{
					if ( entryArray != null && entryArray.length > 1 )
					{
						if ( entryArray[1] == null )
							remove(entryArray[0]);
						else
							put((K)entryArray[0],(V)entryArray[1]);
					}
				}
			}
		}

		/**
		 * Returns the entries as an array of {key, value} arrays
		 */
		public Object[][] toArray()
		{
			// The keys are snapshotted first, and each value is then looked up by its key.
			Object[] keys = keySet().toArray();
			Object[][] retVal = new Object[keys.length][];
			for ( int i=0;i<keys.length;i++)
			{
				Object key = keys[i];
				retVal[i] = new Object[]{key,get(key)};
			}
			return retVal;
		}
		
	    public synchronized String toString()
	    {
	    	return toString(new GvHashtable());
	    }
	    
	    protected synchronized String toString(Map valuesBeingConverted)
	    {
	        int max = size() - 1;
	        StringBuffer buf = new StringBuffer();
	        Iterator<Map.Entry<K,V>> it = entrySet().iterator();
	        
	        // valuesBeingConverted holds every table on the current conversion path. Meeting this
	        // table again prints "{reference to ancestor}" instead of recursing forever. Example:
	        // a table that holds itself under x prints {x={reference to ancestor}}.
	        if ( valuesBeingConverted.get(this) != null ) 
	        	buf.append("{reference to ancestor");
	        else
	        {
	        	valuesBeingConverted.put(this, this);
	        	buf.append("{");	
		        for (int i = 0; i <= max; i++)
		        {
		            Map.Entry<K,V> e = it.next();
		            K key = e.getKey();
		            V value = e.getValue();
		            // A key that is the table itself prints as a label rather than recursing. Only
		            // InitializableHashtable values get the cycle guard.
		            String keyString = key == this ? "(this Map)" : key.toString();
		            String valString = value instanceof InitializableHashtable ? ((InitializableHashtable)value).toString(valuesBeingConverted) : value.toString(); 
		            buf.append(keyString + "=" + valString);
		            if (i < max)
		                buf.append(", ");
		        }
		        // The table is removed after its own entries are printed, so a table reached along
		        // two separate branches still prints in full each time.
		        valuesBeingConverted.remove(this);
	        }
	        buf.append("}");
	        return buf.toString();
	    }
	    
    
	}
