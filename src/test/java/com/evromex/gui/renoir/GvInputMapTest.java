/*
 * Checks that a GvInputMap built from a template copies both the template's own and its inherited
 * bindings, and keeps no parent.
 */
package com.evromex.gui.renoir;

import static org.junit.Assert.*;

import javax.swing.InputMap;
import javax.swing.KeyStroke;

import org.junit.Test;

public class GvInputMapTest
{
	@Test
	public void copiesTheTemplatesAndItsParentsBindings()
	{
		InputMap parent = new InputMap();
		parent.put(KeyStroke.getKeyStroke("ctrl C"), "copy");
		InputMap template = new InputMap();
		template.setParent(parent);
		template.put(KeyStroke.getKeyStroke("ctrl V"), "paste");

		GvInputMap copy = new GvInputMap(template);
		// The inherited ctrl C binding is flattened in, so size counts both.
		assertNull(copy.getParent());
		assertEquals(2, copy.size());
		assertEquals("copy", copy.get(KeyStroke.getKeyStroke("ctrl C")));
		assertEquals("paste", copy.get(KeyStroke.getKeyStroke("ctrl V")));
	}
}
