package com.evromex.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Text files for the tests.
 */
public class TestFiles
{
	/** Writes text to path under root, making the folders between. */
	public static File write(File root, String path, String text) throws IOException
	{
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
		return file;
	}

	public static String read(File file) throws IOException
	{
		return new String(Files.readAllBytes(file.toPath()));
	}
}
