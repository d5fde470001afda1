/*
 * Checks getKeystore's three outcomes: a null path gives an empty keystore, a keystore file
 * written by TestKeystores loads with its key entry, and a path to a missing file gives null.
 */
package com.evromex.util;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GvSecurityUtilTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void emptyLoadedOrMissingKeystore() throws Exception
	{
		assertEquals(0, GvSecurityUtil.getKeystore(null, "secret1").size());
		File saved = TestKeystores.create(new File(folder.getRoot(), "saved.p12"), "owner", "secret1");
		assertTrue(GvSecurityUtil.getKeystore(saved.getPath(), "secret1").isKeyEntry("owner"));
		assertNull(GvSecurityUtil.getKeystore(new File(folder.getRoot(), "missing.p12").getPath(), "secret1"));
	}
}
