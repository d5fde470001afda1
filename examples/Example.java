/*
 * Runs a short demo: sorts three names in place, writes a text file into a temporary folder, zips
 * it, logs the archive's entry count and the CRC of the same text, then deletes the folder.
 */
import com.evromex.util.GvFileUtil;
import com.evromex.util.GvZip;
import com.evromex.util.logger.GvLogger;
import com.evromex.util.sort.QuickSort;

import java.io.File;
import java.util.Arrays;

/**
 * Calls a few of the library's utilities and prints what came back.
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		// Enabled before any logInfo call, which the two log lines below rely on.
		GvLogger.setLoggingEnabled(true);

		String[] names = { "pear", "apple", "fig" };
		QuickSort.sort(names);
		GvLogger.logInfo(Example.class, "sorted: " + Arrays.toString(names));

		File folder = GvFileUtil.getTemporaryDirectory();
		File text = new File(folder, "hello.txt");
		GvFileUtil.newFileFromInputStream(text, new java.io.ByteArrayInputStream("Hello, zip".getBytes()));
		File zip = new File(folder, "hello.zip");
		GvZip.zipFiles(zip, new File[] { text });
		// The CRC is computed again from the text's bytes rather than read back from the archive.
		GvLogger.logInfo(Example.class, "zip entries: " + GvZip.zipNumEntries(zip) + ", hello.txt CRC: " + Long.toHexString(GvZip.getCRC("Hello, zip".getBytes())));

		GvFileUtil.delete(folder);
	}
}
