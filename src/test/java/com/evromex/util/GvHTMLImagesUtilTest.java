/*
 * Checks that createEmbeddeImageString turns an image file into line-broken Base64 text, by
 * writing 300 seeded random bytes to a temporary file and decoding the text back.
 */
package com.evromex.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

public class GvHTMLImagesUtilTest
{
	@Test
	public void embeddedImageStringDecodesToTheFileBytes() throws Exception
	{
		byte[] bytes = new byte[300];
		// The fixed seed of 7 gives the same bytes on every run, so a failure can be repeated.
		new Random(7).nextBytes(bytes);
		File image = File.createTempFile("image", ".png");
		Files.write(image.toPath(), bytes);

		String text = GvHTMLImagesUtil.createEmbeddeImageString(image);
		image.delete();

		String[] lines = text.trim().split("\r?\n");
		assertTrue(lines.length > 1);
		// The 300 bytes encode to 400 characters, so with 76-character lines there are five full
		// lines and one of 24.
		assertEquals(76, lines[0].length());
		assertArrayEquals(bytes, Base64.decodeBase64(text));
	}
}
