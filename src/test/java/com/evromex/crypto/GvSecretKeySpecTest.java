/*
 * Checks that GvSecretKeySpec works as a Cipher key and compares by key bytes and algorithm, with
 * TripleDES and DESede equal both ways and sharing a hash code.
 */
package com.evromex.crypto;

import static org.junit.Assert.*;

import javax.crypto.Cipher;

import org.junit.Test;

public class GvSecretKeySpecTest
{
	/**
	 * 24 bytes, the key length triple DES takes.
	 */
	protected static final byte[] kKEY = "0123456789abcdefghijklmn".getBytes();

	@Test
	public void cipherEncryptsAndDecryptsWithIt() throws Exception
	{
		GvSecretKeySpec key = new GvSecretKeySpec(kKEY, "DESede");
		// ECB with PKCS5 padding needs no IV, so the same key alone serves both directions.
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] sealed = cipher.doFinal("plain text".getBytes());
		cipher.init(Cipher.DECRYPT_MODE, key);
		assertEquals("plain text", new String(cipher.doFinal(sealed)));
	}

	@Test
	public void tripleDESAndDESedeAreAlikeAndEmptyKeysRefused()
	{
		GvSecretKeySpec desede = new GvSecretKeySpec(kKEY, "DESede");
		GvSecretKeySpec tripleDES = new GvSecretKeySpec(kKEY, "TripleDES");
		assertEquals(desede, tripleDES);
		assertEquals(tripleDES, desede);
		assertEquals(desede.hashCode(), tripleDES.hashCode());
		assertNotEquals(desede, new GvSecretKeySpec(kKEY, "AES"));

		// An empty key and a null algorithm must each throw IllegalArgumentException.
		try
		{
			new GvSecretKeySpec(new byte[0], "DESede");
			fail("empty key accepted");
		}
		catch (IllegalArgumentException e) {}
		try
		{
			new GvSecretKeySpec(kKEY, null);
			fail("null algorithm accepted");
		}
		catch (IllegalArgumentException e) {}
	}
}
