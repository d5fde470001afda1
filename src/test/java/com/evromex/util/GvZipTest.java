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

	protected static String jdkTool(String name)
	{
		return new File(System.getProperty("java.home"), "bin/" + name).getPath();
	}

	@Test
	public void jarFilesSignsWithAKeystoreAlias() throws Exception
	{
		File keystore = new File(folder.getRoot(), "keystore.p12");
		Object made = new GvLauncher().launch(new String[] { jdkTool("keytool"), "-genkeypair", "-alias", "signer", "-keyalg", "RSA",
			"-dname", "CN=Signer", "-validity", "2", "-keystore", keystore.getPath(), "-storepass", "secret1", "-keypass", "secret1" }, true);
		assertFalse(String.valueOf(made), made instanceof Exception);

		File jar = new File(folder.getRoot(), "signed.jar");
		GvZip.jarFiles(jar, new File[] { newFile("a.txt", "alpha"), newFile("b.txt", "beta") }, false, keystore.getPath(), "secret1", "signer");

		Object verified = new GvLauncher().launch(new String[] { jdkTool("jarsigner"), "-verify", jar.getPath() }, true);
		assertTrue(String.valueOf(verified), String.valueOf(verified).contains("jar verified."));
	}
}
