/*
 * Tests GvZip on archives built in a temporary folder: zipping with progress events, entry counts
 * and CRCs, extraction, updates that remove and replace entries, names with backslash separators,
 * jars built from file lists or a folder with signing and stored entries, refusal of entries that
 * climb out of the target folder, and the local file header reader. The helpers write test files,
 * list entry names with their storage method, build zips with arbitrary entry names, and check
 * through /proc/self/fd whether this process still holds a file open, so each call can be shown to
 * close the archive it read.
 */
package com.evromex.util;

import static org.junit.Assert.*;

import com.evromex.app.GvLauncher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InvalidObjectException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GvZipTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected File newFile(String name, String text) throws Exception
	{
		return TestFiles.write(folder.getRoot(), name, text);
	}

	@Test
	public void jarFilesSignsWithAKeystoreAlias() throws Exception
	{
		File keystore = TestKeystores.create(new File(folder.getRoot(), "keystore.p12"), "signer", "secret1");

		File jar = new File(folder.getRoot(), "signed.jar");
		// The signed jar is then checked with the JDK's jarsigner -verify, whose output must
		// report the jar verified.
		GvZip.jarFiles(jar, new File[] { newFile("a.txt", "alpha"), newFile("b.txt", "beta") }, false, keystore.getPath(), "secret1", "signer");

		Object verified = new GvLauncher().launch(new String[] { new File(System.getProperty("java.home"), "bin/jarsigner").getPath(), "-verify", jar.getPath() }, true);
		assertTrue(String.valueOf(verified), String.valueOf(verified).contains("jar verified."));
	}

	protected static List<String> entryNames(File zip) throws Exception
	{
		List<String> names = new ArrayList<String>();
		ZipFile zipFile = new ZipFile(zip);
		for (ZipEntry entry : Collections.list(zipFile.entries()))
			names.add(entry.getName() + (entry.getMethod() == ZipEntry.STORED ? " (stored)" : ""));
		zipFile.close();
		Collections.sort(names);
		return names;
	}

	protected static boolean isOpen(File file) throws Exception
	{
		// Each entry of /proc/self/fd links to a file this process has open, and getCanonicalFile
		// resolves the link, so this works only on Linux.
		for (File descriptor : new File("/proc/self/fd").listFiles())
			if (descriptor.getCanonicalFile().equals(file.getCanonicalFile()))
				return true;
		return false;
	}

	protected File newZip(String name, String... entryNamesAndTexts) throws Exception
	{
		File zip = new File(folder.getRoot(), name);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// The arguments alternate entry name and text, and names go in unchanged, so they may hold
		// backslashes or "..".
		for (int i = 0; i < entryNamesAndTexts.length; i += 2)
		{
			out.putNextEntry(new ZipEntry(entryNamesAndTexts[i]));
			out.write(entryNamesAndTexts[i + 1].getBytes());
		}
		out.close();
		return zip;
	}

	@Test
	public void zipsExtractsAndUpdates() throws Exception
	{
		List<Object> progress = new ArrayList<Object>();
		GvZip.addProgressListener(event -> progress.add(event.getNewValue()));
		File zip = new File(folder.getRoot(), "files.zip");
		GvZip.zipFiles(zip, new File[] { newFile("a.txt", "alpha"), newFile("b.txt", "beta"), newFile("c.png", "gamma") });
		// One event comes before each of the three files: 0, 33 and 66, which match 100 * i / 3
		// with integer division for i = 0, 1, 2, and no event carries 100.
		assertEquals(List.of(0, 33, 66), progress);
		assertEquals(3, GvZip.zipNumEntries(zip));
		assertEquals(GvZip.getCRC("beta".getBytes()), GvZip.getCRC(zip, "b.txt"));
		// Reading the CRC of an entry must leave the archive closed afterwards.
		assertFalse(isOpen(zip));
		CRC32 crc = new CRC32();
		crc.update("beta".getBytes());
		assertEquals(crc.getValue(), GvZip.getCRC("beta".getBytes()));

		File out = new File(folder.getRoot(), "out");
		assertTrue(GvZip.zipExtractFiles(zip, out));
		assertEquals("gamma", TestFiles.read(new File(out, "c.png")));
		// A missing entry answers false and creates no file.
		assertFalse(GvZip.zipExtractFile(zip, "missing.txt", new File(out, "missing.txt")));
		assertFalse(new File(out, "missing.txt").exists());

		Map<String,File> updates = new Hashtable<String,File>();
		updates.put("a.txt", newFile("new-a.txt", "ALPHA"));
		// The removal list mixes a plain entry name and a Pattern, so b.txt and every .png entry
		// go, a.txt keeps its name with the content of new-a.txt, and the same File is returned.
		assertSame(zip, GvZip.zipUpdate(zip, List.of("b.txt", Pattern.compile(".*\\.png")), updates));
		assertEquals(List.of("a.txt"), entryNames(zip));
		assertTrue(GvZip.zipExtractFile(zip, "a.txt", new File(out, "a.txt")));
		assertEquals("ALPHA", TestFiles.read(new File(out, "a.txt")));
		// An update whose source file doesn't exist answers null and leaves the archive as it was.
		assertNull(GvZip.zipUpdate(zip, null, Map.of("b.txt", new File(folder.getRoot(), "missing.txt"))));
		assertEquals(List.of("a.txt"), entryNames(zip));
	}

	@Test
	public void otherSeparatorsAndStandardFormat() throws Exception
	{
		File zip = newZip("windows.zip", "a\\b.txt", "b");
		// isMember matches a name written with either separator and answers the name as stored in
		// the archive, or null when there is none.
		assertEquals("a\\b.txt", GvZip.isMember(zip, "a/b.txt"));
		assertFalse(isOpen(zip));
		assertNull(GvZip.isMember(zip, "c.txt"));
		assertFalse(GvZip.isStandardFormat(zip));
		// The archive is rewritten in place with forward slashes and the same File is returned;
		// afterwards a lookup with a backslash finds the slash name.
		assertSame(zip, GvZip.toStandardFormat(zip));
		assertTrue(GvZip.isStandardFormat(zip));
		assertEquals(List.of("a/b.txt"), entryNames(zip));
		assertEquals("a/b.txt", GvZip.isMember(zip, "a\\b.txt"));
	}

	@Test
	public void jarsFoldersAndStoredEntriesAndExtracts() throws Exception
	{
		newFile("tree/lib/x.jar", "x");
		newFile("tree/doc/readme.txt", "read me");
		File jar = new File(folder.getRoot(), "tree.jar");
		// Entry names are relative to the folder, so "tree/" is not part of them.
		GvZip.jarFiles(jar, new File(folder.getRoot(), "tree"), null, null, null);
		assertEquals(List.of("doc/readme.txt", "lib/x.jar"), entryNames(jar));

		File stored = new File(folder.getRoot(), "stored.jar");
		// The name array gives each file its entry name, and a true in the boolean array stores
		// s.txt uncompressed.
		GvZip.jarFiles(stored, new File[] { newFile("s.txt", "stored text") }, new String[] { "in/s.txt" }, null, null, null, new boolean[] { true });
		assertEquals(List.of("in/s.txt (stored)"), entryNames(stored));

		File out = new File(folder.getRoot(), "jarOut");
		assertTrue(GvZip.jarExtractFiles(jar, out));
		assertEquals("read me", TestFiles.read(new File(out, "doc/readme.txt")));
		File libOnly = new File(folder.getRoot(), "libOnly");
		assertTrue(GvZip.jarExtractDirectory(jar, "lib/", libOnly));
		// Extracting the "lib/" directory keeps the lib folder itself under the target, so libOnly
		// holds only lib.
		assertArrayEquals(new String[] { "lib" }, libOnly.list());

		File evil = newZip("evil.jar", "../escaped.txt", "out");
		// The entry "../escaped.txt" would land beside the target folder; both extract calls
		// answer false and no such file appears.
		assertFalse(GvZip.jarExtractFiles(evil, out));
		assertFalse(GvZip.jarExtractDirectory(evil, "", out));
		assertFalse(new File(folder.getRoot(), "escaped.txt").exists());

		// The reader sees the first local header of the one-entry jar, so its filename length is
		// that of "in/s.txt".
		GvZip.ZipFileHeader header = new GvZip.ZipFileHeader(stored);
		assertTrue(GvZip.ZipFileHeader.checkLocalFileHeaderSignature(header.getLocalFileHeader()));
		assertEquals("in/s.txt".length(), header.getLocalFileHeaderFilenameLength());
		GvZip.ZipFileHeader notAZip = new GvZip.ZipFileHeader(newFile("plain.txt", "thirty bytes or more, but no zip signature"));
		// The text is long enough to fill the 30-byte fixed part of a local header, so the failure
		// comes from the missing signature rather than a short read; it is tried twice to show a
		// failed read does not let a later read pass.
		for (int i = 0; i < 2; i++)
			try
			{
				notAZip.getLocalFileHeader();
				fail("read a header without a signature");
			}
			catch (InvalidObjectException e) {}
	}
}
