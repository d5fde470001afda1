/*
 * Checks StringUtil's text helpers: breakString, which wraps text by measured pixel width, and the
 * conversion, splitting, joining and character-class functions. The wrap test measures with real
 * AWT font metrics, so it needs fonts to be available.
 */
package com.evromex.util;

import static org.junit.Assert.*;

import java.awt.Canvas;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class StringUtilTest
{
	@Test
	public void breakStringWrapsToTheWidth()
	{
		FontMetrics metrics = new Canvas().getFontMetrics(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		// The width is ten monospaced digits plus one pixel, so any ten-character line fits and an
		// eleven-character line does not.
		int width = metrics.stringWidth("0123456789") + 1;

		// The text breaks at spaces and at the explicit newline, and each line must come out
		// narrower than width.
		Vector lines = StringUtil.breakString("one two three four\nfive six", width, metrics);
		assertEquals(List.of("one two", "three four", "five six"), lines);
		for (Object line : lines)
			assertTrue(metrics.stringWidth((String) line) < width);

		// A 26-letter word with no space is cut every ten characters, and its six-letter tail
		// joins the following word.
		Vector broken = StringUtil.breakString("abcdefghijklmnopqrstuvwxyz end", width, metrics);
		assertEquals(List.of("abcdefghij", "klmnopqrst", "uvwxyz end"), broken);
	}

	@Test
	public void convertsAndParses()
	{
		assertEquals("00 0a 7f ff 80", StringUtil.byteArrayToHexString(new byte[] { 0, 10, 127, -1, -128 }));
		// A trailing newline yields a final empty line.
		assertEquals(List.of("a", "b", ""), StringUtil.getLines("a\nb\n"));
		assertTrue(StringUtil.isLetterDigit("abc123"));
		assertFalse(StringUtil.isLetterDigit("abc 123"));
		assertTrue(StringUtil.isLetterDigitSpace("abc 123"));
		assertFalse(StringUtil.isLetterDigitSpace("abc-123"));
		// Empty fields between separators are kept, and a null input gives null rather than an
		// empty array.
		assertArrayEquals(new String[] { "a", "", "b" }, StringUtil.listFromString("a,,b", ","));
		assertArrayEquals(new String[] { "Company", "Drugs" }, StringUtil.listFromString("Company Drugs", " "));
		assertNull(StringUtil.listFromString(null, ","));
		// parseString also keeps the empty field after a trailing separator.
		assertEquals(List.of("a", "", "b", ""), StringUtil.parseString("a,,b,", ","));
		assertEquals("a, b", StringUtil.stringFromList(new String[] { "a", "b" }, ", "));
		assertEquals("", StringUtil.stringFromList(null, ", "));
		// Plain spaces swap with no-break spaces (U+00A0), and toWhiteSpace swaps them back.
		assertEquals("a\u00a0b\u00a0c", StringUtil.toNoWhiteSpace("a b c"));
		assertEquals("a b c", StringUtil.toWhiteSpace("a\u00a0b\u00a0c"));
	}
}
