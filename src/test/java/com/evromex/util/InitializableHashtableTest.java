/*
 * Exercises InitializableHashtable's constructors, which fill a table from a flat object array,
 * from key/value pair arrays, from groups of pair arrays, from maps, or from a key map joined to
 * an object map. It also checks toArray, and a toString that stops at a cycle. Each case builds
 * its own table, so the cases share no state.
 */
package com.evromex.util;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class InitializableHashtableTest
{
	@Test
	public void fillsFromArraysAndMaps()
	{
		// An expected size of 2 shows that the null element is skipped, and get("a") returning "a"
		// shows that each plain object is stored under itself.
		InitializableHashtable<Object,Object> fromObjects = new InitializableHashtable<Object,Object>(new Object[] { "a", null, "b" });
		assertEquals(2, fromObjects.size());
		assertEquals("a", fromObjects.get("a"));

		// a later entry with a null value removes the key
		InitializableHashtable<Object,Object> fromPairs = new InitializableHashtable<Object,Object>(new Object[][] { { "k", 1 }, { "gone", 2 }, { "gone", null }, { "short" } });
		// The size is 1 because "gone" is added and then removed by its null pair, and the
		// one-element row { "short" } adds nothing.
		assertEquals(1, fromPairs.size());
		assertEquals(1, fromPairs.get("k"));

		// The null group in the middle is passed over, and filling goes on to the group after it.
		InitializableHashtable<Object,Object> fromGroups = new InitializableHashtable<Object,Object>(new Object[][][] { { { "x", 1 } }, null, { { "y", 2 } } });
		assertEquals(2, fromGroups.get("y"));

		Map<Object,Object> first = new HashMap<Object,Object>();
		first.put("m", 3);
		InitializableHashtable<Object,Object> fromMaps = new InitializableHashtable<Object,Object>(new Map[] { first, null });
		assertEquals(3, fromMaps.get("m"));

		Map<String,String> keys = new HashMap<String,String>();
		keys.put("one", "key1");
		keys.put("two", "key2");
		Map<String,Integer> objects = new HashMap<String,Integer>();
		objects.put("one", 1);
		// keys maps a symbol to the real key, and objects maps the same symbol to the value. "two"
		// has no object, so only key1 ends up stored.
		InitializableHashtable<String,Integer> fromSymbols = new InitializableHashtable<String,Integer>(keys, objects);
		assertEquals(1, fromSymbols.size());
		assertEquals(Integer.valueOf(1), fromSymbols.get("key1"));

		// toArray gives one {key, value} row per entry, and the table holds only "k" at this
		// point.
		Object[][] pairs = fromPairs.toArray();
		assertArrayEquals(new Object[] { "k", 1 }, pairs[0]);
	}

	@Test
	public void toStringSurvivesAReferenceToItself()
	{
		InitializableHashtable<Object,Object> outer = new InitializableHashtable<Object,Object>();
		InitializableHashtable<Object,Object> inner = new InitializableHashtable<Object,Object>();
		outer.put("inner", inner);
		inner.put("outer", outer);
		// The inner table's reference back to outer prints as the marker text instead of recursing
		// without end.
		assertEquals("{inner={outer={reference to ancestor}}}", outer.toString());
	}
}
