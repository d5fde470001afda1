package com.evromex.util;

import com.evromex.app.GvLauncher;

import java.io.File;

/**
 * Keystores for the tests, made by the JDK's keytool.
 */
public class TestKeystores
{
	/**
	 * Makes a PKCS12 keystore at file with an RSA key pair and its self-signed certificate under alias;
	 * the key has the keystore's password.
	 */
	public static File create(File file, String alias, String password) throws Exception
	{
		Object made = new GvLauncher().launch(new String[] { new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
			"-alias", alias, "-keyalg", "RSA", "-dname", "CN=" + alias, "-validity", "2", "-keystore", file.getPath(), "-storepass", password, "-keypass", password }, true);
		if (made instanceof Exception)
			throw (Exception) made;
		return file;
	}
}
