/*
 * Checks GvCurrencyValue parsing and formatting under the US locale, conversions to numbers, a
 * format-then-parse round trip, and NumberFormatException for plain words.
 */
package com.evromex.util;

import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.Test;

public class GvCurrencyValueTest
{
	@Test
	public void parsesFormatsAndConverts()
	{
		// Set first because the expected '$12.50' depends on the default locale.
		Locale.setDefault(Locale.US);
		GvCurrencyValue price = new GvCurrencyValue("$12.50");
		assertEquals("$12.50", price.toString());
		assertEquals(12.5, price.doubleValue(), 0.0);
		assertEquals(3, new GvCurrencyValue("3").intValue());
		assertEquals(1234.5f, new GvCurrencyValue(new GvCurrencyValue(1234.5f).toString()).floatValue(), 0.0f);
		try
		{
			new GvCurrencyValue("twelve");
			fail("parsed a word");
		}
		catch (NumberFormatException e) {}
	}
}
