/*
 * Checks per-name changed flags on GvDatasourceGroup: true then false leaves a flag false, and
 * clearChanged resets a set flag.
 */
package com.evromex.properties.datasource;

import static org.junit.Assert.*;

import org.junit.Test;

public class GvDatasourceGroupTest
{
	@Test
	public void marksAnswersAndClearsChanges()
	{
		GvDatasourceGroup group = new GvDatasourceGroup(new Object[] { "orders", "customers" });
		group.setChanged("orders", true);
		group.setChanged("customers", true);
		group.setChanged("customers", false);
		assertTrue(group.getChanged("orders"));
		assertFalse(group.getChanged("customers"));
		group.clearChanged();
		assertFalse(group.getChanged("orders"));
	}
}
