/*
 * Checks the three ways GvFontUtil finds a font. An installed family comes back with the requested
 * style and size. A font file named after the request in a given folder is loaded and cached under
 * that name. An unknown name falls back to the Dialog family without being cached, and
 * getLoadableFont answers null for it.
 */
package com.evromex.util;

import static org.junit.Assert.*;

import java.awt.Font;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GvFontUtilTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void installedLoadableAndUnknownFonts() throws Exception
	{
		Font installed = GvFontUtil.getFont("DejaVu Sans", Font.BOLD, 13);
		assertEquals("DejaVu Sans", installed.getFamily());
		assertTrue(installed.isBold());
		assertEquals(13, installed.getSize());

		// The copied file keeps its own family, DejaVu Sans Mono; only its file name ties it to
		// HouseFont.
		Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf"), new File(folder.getRoot(), "HouseFont.ttf").toPath());
		Font loaded = GvFontUtil.getFont("HouseFont", Font.PLAIN, 14.5f, folder.getRoot().getPath());
		assertEquals("DejaVu Sans Mono", loaded.getFamily());
		assertEquals(14.5f, loaded.getSize2D(), 0f);
		assertTrue(GvFontUtil.getLoadedFontsByName().containsKey("HouseFont"));
		// No folder is given, so this font must come from the cache, resized to 20.
		Font again = GvFontUtil.getLoadableFont("HouseFont", Font.ITALIC, 20f, null);
		assertEquals("DejaVu Sans Mono", again.getFamily());
		assertEquals(20f, again.getSize2D(), 0f);

		Font unknown = GvFontUtil.getFont("NoSuchFont", Font.PLAIN, 12f, folder.getRoot().getPath());
		assertEquals(Font.DIALOG, unknown.getFamily());
		assertFalse(GvFontUtil.getLoadedFontsByName().containsKey("NoSuchFont"));
		assertNull(GvFontUtil.getLoadableFont("NoSuchFont", Font.PLAIN, 12f, null));
	}
}
