/*
 * Tests GvFileUtil's local file operations inside a JUnit temporary folder. These cover copying
 * files, trees and extension-filtered folders, appending to files, streams and buffers, reading
 * byte counts and ranges, listing descendants, relative paths, temporary files, filename cleanup,
 * filters, touch, hard links and deletion. It also checks a background write: a final false makes
 * newFileFromInputStream answer a running Appender thread that posts percentage progress and a
 * completion event, and abort can stop such a transfer part way.
 */
package com.evromex.util;

import static org.junit.Assert.*;

import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GvFileUtilTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes text to a path relative to the temporary folder root; callers pass nested paths such
	 * as src/sub/b.txt.
	 */
	protected File newFile(String path, String text) throws IOException
	{
		return TestFiles.write(folder.getRoot(), path, text);
	}

	protected static InputStream input(String text)
	{
		return new ByteArrayInputStream(text.getBytes());
	}

	@Test
	public void copiesFilesTreesAndFolders() throws Exception
	{
		File a = newFile("src/a.txt", "alpha");
		newFile("src/sub/b.txt", "beta");
		newFile("src/.hidden", "secret");
		File into = folder.newFolder("into");

		// Copying a file into an existing folder keeps its name.
		GvFileUtil.copy(a, into);
		assertEquals("alpha", TestFiles.read(new File(into, "a.txt")));

		File tree = new File(folder.getRoot(), "tree");
		// Without the third argument hidden files are skipped; passing true copies them too.
		GvFileUtil.copy(new File(folder.getRoot(), "src"), tree);
		assertEquals("beta", TestFiles.read(new File(tree, "sub/b.txt")));
		assertFalse(new File(tree, ".hidden").exists());
		File withHidden = new File(folder.getRoot(), "withHidden");
		GvFileUtil.copy(new File(folder.getRoot(), "src"), withHidden, true);
		assertEquals("secret", TestFiles.read(new File(withHidden, ".hidden")));

		File byExtension = folder.newFolder("byExtension");
		newFile("src/c.log", "log");
		// copydir takes path strings ending in a separator plus an extension, and answers the
		// number of files copied; only c.log matches.
		assertEquals(1, GvFileUtil.copydir(folder.getRoot() + "/src/", byExtension + "/", ".log"));
		assertArrayEquals(new String[] { "c.log" }, byExtension.list());

		assertTrue(GvFileUtil.copyfile(a.getPath(), new File(into, "copy.txt").getPath()));
		// copyfile answers false rather than throwing when the source is missing.
		assertFalse(GvFileUtil.copyfile(new File(folder.getRoot(), "missing").getPath(), new File(into, "none.txt").getPath()));
		assertTrue(GvFileUtil.dataEquivalentFiles(a, new File(into, "copy.txt")));
		assertFalse(GvFileUtil.dataEquivalentFiles(a, newFile("other.txt", "alphA")));
		// Two folders compare as not equivalent.
		assertFalse(GvFileUtil.dataEquivalentFiles(folder.newFolder("unreadable1"), folder.newFolder("unreadable2")));

		assertTrue(GvFileUtil.delete(tree));
		assertFalse(tree.exists());
	}

	@Test
	public void appendsToFilesStreamsAndBuffers() throws Exception
	{
		File file = newFile("log.txt", "one,");
		GvFileUtil.append(file, input("two"));
		assertEquals("one,two", TestFiles.read(file));
		// This call replaces the old contents and stops at the 5-byte length: 'three and more'
		// becomes 'three'.
		GvFileUtil.newFileFromInputStream(file, input("three and more"), true, 5);
		assertEquals("three", TestFiles.read(file));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The stream overload answers the same stream it wrote to.
		assertSame(out, GvFileUtil.append(out, input("streamed")));
		assertEquals("streamed", out.toString());

		ByteBuffer buffer = ByteBuffer.allocate(16);
		GvFileUtil.append(buffer, input("buffered"));
		// Read back only up to position, since the buffer holds 16 bytes and 8 were appended.
		assertEquals("buffered", new String(buffer.array(), 0, buffer.position()));

		assertEquals("abc", new String(GvFileUtil.getBytesFromInputStream(input("abcdef"), 3, true)));
		ByteArrayOutputStream range = new ByteArrayOutputStream();
		// The range {1, 4} takes bytes 1 to 3, 'bcd', and the answer is the count, 3.
		assertEquals(3, GvFileUtil.getBytesFromInputStream(input("abcdef"), range, new long[] { 1, 4 }));
		assertEquals("bcd", range.toString());
		assertEquals("log.txt", new String(GvFileUtil.getBytesFromFile(newFile("name.txt", "log.txt"))));
	}

	@Test
	public void copiesARangeLargerThanTheBuffer() throws Exception
	{
		// 400000 bytes, so the 300000-byte range needs more than one buffer's worth of reads.
		byte[] bytes = new byte[400000];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) i;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(300000, GvFileUtil.getBytesFromInputStream(new ByteArrayInputStream(bytes), out, new long[] { 10, 300010 }));
		assertArrayEquals(java.util.Arrays.copyOfRange(bytes, 10, 300010), out.toByteArray());
	}

	@Test(timeout = 10000)
	public void emptyLengthsAndRangesCopyNothing() throws Exception
	{
		// A start equal to the end copies nothing; the timeout catches a loop that would wait for
		// more input.
		assertEquals(0, GvFileUtil.getBytesFromInputStream(input("abcdef"), new ByteArrayOutputStream(), new long[] { 2, 2 }));
		assertEquals(0, GvFileUtil.getBytesFromInputStream(input("abcdef"), 0, true).length);
	}

	@Test
	public void postsProgressAndCompletion() throws Exception
	{
		List<Object> progress = new CopyOnWriteArrayList<Object>();
		List<Object> completions = new CopyOnWriteArrayList<Object>();
		PropertyChangeListener progressListener = event -> progress.add(event.getNewValue());
		GvFileUtil.addProgressListener(progressListener);
		GvFileUtil.addPropertyChangeListener(GvFileUtil.kPROPERTY_COMPLETION, event -> completions.add(event.getNewValue()));

		byte[] bytes = new byte[40000];
		File target = new File(folder.getRoot(), "big.bin");
		// The final false makes the call answer a running Appender thread instead of finishing the
		// write first.
		Object appender = GvFileUtil.newFileFromInputStream(target, new ByteArrayInputStream(bytes), true, bytes.length, false);
		assertTrue(appender instanceof GvFileUtil.Appender);
		((Thread) appender).join(10000);
		assertEquals(bytes.length, target.length());
		// Progress arrives as whole percentages ending at 100, and completion posts the target
		// file once.
		assertEquals(List.of(40, 81, 100), progress);
		assertEquals(List.of(target), completions);
		// The listeners are registered statically; removing this one keeps it from collecting
		// other tests' progress.
		GvFileUtil.removeProgressListener(progressListener);
	}

	@Test
	public void abortStopsAFileInfoTransfer() throws Exception
	{
		// Hands back one 'x' every 10 ms, about ten seconds for 1000 bytes, so the transfer is
		// still running when aborted.
		InputStream slow = new InputStream()
		{
			int left = 1000;
			public int read() { return -1; }
			public int read(byte[] b, int off, int len) throws IOException
			{
				try { Thread.sleep(10); } catch (InterruptedException e) {}
				if (left == 0)
					return -1;
				left--;
				b[off] = 'x';
				return 1;
			}
		};
		GvFileUtil.FileInfo target = new GvFileUtil.FileInfo(folder.getRoot(), "partial.bin");
		GvFileUtil.Appender appender = (GvFileUtil.Appender) GvFileUtil.append(target, slow, true, 1000, false);
		Thread.sleep(100);
		// abort is expected to return only once the thread has ended, as isAlive is checked right
		// after.
		GvFileUtil.abort(appender);
		assertFalse(appender.isAlive());
		// An aborted transfer leaves getFinished false and a partial file.
		assertFalse(target.getFinished());
		assertTrue(target.length() > 0 && target.length() < 1000);
	}

	@Test
	public void treesAndNames() throws Exception
	{
		// Canonical, so paths the utility resolves, such as the common ancestor, compare equal to
		// root.
		File root = folder.getRoot().getCanonicalFile();
		newFile("a.txt", "a");
		newFile("d/b.txt", "b");
		newFile("d/e/c.png", "c");
		// With both flags false only the root's own files come back; folder d is left out.
		List<String> children = names(GvFileUtil.getDescendantFiles(root, ".*", false, false, null));
		assertEquals(new HashSet<String>(List.of("a.txt")), new HashSet<String>(children));
		// Recursing and including folders adds b.txt, c.png and the folders d and e.
		assertEquals(new HashSet<String>(List.of("a.txt", "b.txt", "c.png", "d", "e")),
			new HashSet<String>(names(GvFileUtil.getDescendantFiles(root, ".*", true, true, null))));
		assertEquals(List.of("b.txt"), names(GvFileUtil.getDescendantFiles(root, "b\\..*", true, false, new Vector<File>())));

		assertEquals("d/e/c.png", GvFileUtil.getRelativePath(new File(root, "d/e/c.png"), root));
		// Relative to a file, the path starts from that file's folder a/b: up one to a, then down
		// into x.
		assertEquals("../x/y.txt", GvFileUtil.getRelativePath(new File(root, "a/x/y.txt"), new File(root, "a/b/c.txt")));
		assertEquals(root, GvFileUtil.getCommonAncestor(new File(root, "a/x.txt"), new File(root, "b/y.txt")));

		// The temporary file gets its own folder, which deleteTemporaryFile removes along with it.
		File temporary = GvFileUtil.getTemporaryFile("scratch.txt");
		assertTrue(temporary.getParentFile().isDirectory());
		Files.write(temporary.toPath(), "x".getBytes());
		GvFileUtil.deleteTemporaryFile(temporary);
		assertFalse(temporary.getParentFile().exists());

		// The slash, colon and question mark each become a dash.
		assertEquals("a-b-c-d", GvFileUtil.portableFilename("a/b:c?d"));
		// The &amp; entity, the apostrophe and the run of two spaces each become one underscore.
		assertEquals("Tom_and_Jerry_s_movie.mov", GvFileUtil.portableURLCompliantFilename("Tom&amp;Jerry's  movie.mov"));

		assertTrue(GvFileUtil.isGraphicFile(new File(root, "d/e/c.png")));
		assertFalse(GvFileUtil.isGraphicFile(new File(root, "a.txt")));
		// A .png name is not enough: the file must exist.
		assertFalse(GvFileUtil.isGraphicFile(new File(root, "missing.png")));

		// Extensions match regardless of case, so PNG accepts c.png.
		assertTrue(new GvFileUtil.FileTypesFilter(new String[] { "PNG" }).accept(new File(root, "d/e/c.png")));
		assertFalse(new GvFileUtil.FileTypesFilter(new String[] { "png" }).accept(new File(root, "a.txt")));
		assertTrue(GvFileUtil.kDIRECTORIES_FILTER.accept(new File(root, "d")));
		assertFalse(GvFileUtil.kDIRECTORIES_FILTER.accept(new File(root, "a.txt")));
		assertTrue(GvFileUtil.kNONDIRECTORIES_FILTER.accept(new File(root, "a.txt")));

		// The month is a Calendar constant, which counts from zero.
		GvFileUtil.touch(new File(root, "a.txt"), 2001, Calendar.FEBRUARY, 3, 4, 5);
		Calendar touched = new GregorianCalendar();
		touched.setTimeInMillis(new File(root, "a.txt").lastModified());
		assertEquals(2001, touched.get(Calendar.YEAR));
		assertEquals(Calendar.FEBRUARY, touched.get(Calendar.MONTH));
		assertEquals(3, touched.get(Calendar.DAY_OF_MONTH));

		File link = new File(root, "link.txt");
		// A hard link: the link count becomes 2 and the link reads the same content.
		GvFileUtil.createLinkLinux(new File(root, "a.txt").getPath(), link.getPath());
		assertEquals(2, Files.getAttribute(link.toPath(), "unix:nlink"));
		assertEquals("a", TestFiles.read(link));
	}

	protected static List<String> names(List<File> files)
	{
		List<String> retVal = new ArrayList<String>();
		for (File file : files)
			retVal.add(file.getName());
		return retVal;
	}

	@Test
	public void addDirToSystemLibraryPathEndsInItsIOExceptionOnJava17()
	{
		try
		{
			// Where the library path field cannot be reached, the call ends in an IOException with
			// this message.
			GvFileUtil.addDirToSystemLibraryPath("/opt/lib/");
			fail("Java 17 has no ClassLoader.usr_paths");
		}
		catch (IOException e)
		{
			assertEquals("Failed to get field handle to set library path", e.getMessage());
		}
	}
}
