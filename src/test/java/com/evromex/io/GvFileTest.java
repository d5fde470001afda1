/*
 * Builds a one-entry jar and checks that GvFile treats 'jar:...!/entry' paths as jar entries that
 * exist only when the entry does and list no children. Plain paths behave as files whose listed
 * children are GvFile instances.
 */
package com.evromex.io;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GvFileTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void jarPathsAnswerByTheirEntryAndPlainPathsActAsFiles() throws Exception
	{
		File jar = new File(folder.getRoot(), "lib.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		out.putNextEntry(new JarEntry("a.txt"));
		out.write("a".getBytes());
		// Closing writes the jar's central directory; without it the entry could not be found.
		out.close();

		GvFile entry = new GvFile("jar:" + jar.toURI() + "!/a.txt");
		assertTrue(entry.isJarFileEntry());
		assertTrue(entry.exists());
		assertFalse(new GvFile("jar:" + jar.toURI() + "!/missing.txt").exists());
		assertNull(entry.listFiles());

		GvFile plain = new GvFile(folder.getRoot());
		assertFalse(plain.isJarFileEntry());
		assertTrue(plain.exists());
		File[] children = plain.listFiles();
		assertEquals(1, children.length);
		assertTrue(children[0] instanceof GvFile);
		assertEquals(jar.getAbsolutePath(), children[0].getPath());
		assertFalse(new GvFile(folder.getRoot(), "missing").exists());
	}
}
