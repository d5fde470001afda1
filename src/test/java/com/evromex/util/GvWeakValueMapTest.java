/*
 * Checks that GvWeakValueMap keeps a value only while something else references it and drops the
 * entry once the value is collected, and that a map filled from another map gives its values back
 * and equals it.
 */
package com.evromex.util;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class GvWeakValueMapTest
{
	@Test
	public void valueKeptWhileReferencedAndKeyGoneOnceCollected() throws Exception
	{
		GvWeakValueMap map = new GvWeakValueMap();
		Object kept = new Object();
		map.put("kept", kept);
		map.put("dropped", new Object());

		// System.gc is only a request, so the loop retries up to 100 times with 20 ms pauses until
		// the unreferenced value is gone.
		for (int i = 0; i < 100 && map.containsKey("dropped"); i++)
		{
			System.gc();
			Thread.sleep(20);
		}
		assertSame(kept, map.get("kept"));
		assertNull(map.get("dropped"));
		assertFalse(map.containsKey("dropped"));
		assertEquals(1, map.size());
	}

	@Test
	public void filledFromAMap()
	{
		Map given = new HashMap();
		given.put("north", "N");
		given.put("south", "S");
		GvWeakValueMap map = new GvWeakValueMap(given);
		assertEquals("N", map.get("north"));
		assertEquals(given, map);
	}
}
