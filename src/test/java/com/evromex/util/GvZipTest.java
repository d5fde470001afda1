package com.evromex.util;

import static org.junit.Assert.*;

import com.evromex.app.GvLauncher;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GvZipTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected File newFile(String name, String text) throws Exception
	{
		File file = new File(folder.getRoot(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
		return file;
	}

	@Test
	public void jarFilesSignsWithAKeystoreAlias() throws Exception
	{
		File keystore = TestKeystores.create(new File(folder.getRoot(), "keystore.p12"), "signer", "secret1");

		File jar = new File(folder.getRoot(), "signed.jar");
		GvZip.jarFiles(jar, new File[] { newFile("a.txt", "alpha"), newFile("b.txt", "beta") }, false, keystore.getPath(), "secret1", "signer");

		Object verified = new GvLauncher().launch(new String[] { new File(System.getProperty("java.home"), "bin/jarsigner").getPath(), "-verify", jar.getPath() }, true);
		assertTrue(String.valueOf(verified), String.valueOf(verified).contains("jar verified."));
	}
}
