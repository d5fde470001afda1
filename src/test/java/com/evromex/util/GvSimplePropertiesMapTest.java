/*
 * Checks that setProperty stores, replaces and, given null, removes a value, answering the
 * previous one, and that each change fires an event to listeners for every property and to
 * listeners registered for that name only.
 */
package com.evromex.util;

import static org.junit.Assert.*;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class GvSimplePropertiesMapTest
{
	@Test
	public void setPropertyFiresToGeneralAndNamedListeners()
	{
		List<String> general = new ArrayList<String>();
		List<String> colorOnly = new ArrayList<String>();
		List<String> sizeOnly = new ArrayList<String>();
		PropertyChangeListener generalListener = event -> general.add(event.getPropertyName() + "=" + event.getNewValue());
		GvSimplePropertiesMap map = new GvSimplePropertiesMap();
		map.addPropertyChangeListener(generalListener);
		// The same general listener is added twice, yet general receives each change once, so a
		// repeated registration leads to a single delivery.
		map.addPropertyChangeListener(generalListener);
		map.addPropertyChangeListener("color", (PropertyChangeEvent event) -> colorOnly.add(event.getOldValue() + ">" + event.getNewValue()));
		map.addPropertyChangeListener("size", (PropertyChangeEvent event) -> sizeOnly.add("" + event.getNewValue()));

		assertNull(map.setProperty("color", "red"));
		assertEquals("red", map.setProperty("color", "blue"));
		assertEquals("blue", map.getProperty("color"));
		// Setting null removes the key, and listeners still get an event whose old value is "blue"
		// and new value is null.
		map.setProperty("color", null);
		assertFalse(map.containsKey("color"));

		assertEquals(List.of("color=red", "color=blue", "color=null"), general);
		assertEquals(List.of("null>red", "red>blue", "blue>null"), colorOnly);
		// Only color changed, so the listener registered for size hears nothing.
		assertTrue(sizeOnly.isEmpty());
	}
}
