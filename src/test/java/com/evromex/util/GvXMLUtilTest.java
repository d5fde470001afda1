/*
 * Checks GvXMLUtil's round trip between objects and XML text for a string with markup characters,
 * a boxed number and a list, and that wrap and unwrap undo each other. A child JVM started with
 * ISO-8859-1 as its default charset runs main to show that non-ASCII text also comes back
 * unchanged there.
 */
package com.evromex.util;

import static org.junit.Assert.*;

import com.evromex.app.GvLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class GvXMLUtilTest
{
	@Test
	public void encodesAndDecodesObjects()
	{
		assertEquals("text & <tags>", GvXMLUtil.xmlObjDecode(GvXMLUtil.xmlObjEncode("text & <tags>")));
		assertEquals(Integer.valueOf(42), GvXMLUtil.xmlObjDecode(GvXMLUtil.xmlObjEncode(42)));
		List<Object> list = new ArrayList<Object>(List.of("a", 2));
		assertEquals(list, GvXMLUtil.xmlObjDecode(GvXMLUtil.xmlObjEncode(list)));
		// The default header followed by a bare element, with no java wrapper element, still
		// decodes.
		assertEquals(Integer.valueOf(5), GvXMLUtil.xmlObjDecode(GvXMLUtil.kXML_HEADER_DEFAULT + "<int>5</int>"));
	}

	@Test
	public void unwrapGivesBackWhatWrapWasGiven()
	{
		String wrapped = GvXMLUtil.xmlObjRepresentationWrap("<int>1</int>");
		assertTrue(wrapped.startsWith(GvXMLUtil.kXML_HEADER_DEFAULT + "<java"));
		assertTrue(wrapped.endsWith("<int>1</int></java>"));
		assertEquals("<int>1</int>", GvXMLUtil.xmlObjRepresentationUnwrap(wrapped));
		assertEquals("<int>1</int>", GvXMLUtil.xmlObjRepresentationUnwrap(GvXMLUtil.xmlObjEncode(1)));
		// Text without the wrapper is returned as it is.
		assertEquals("not wrapped", GvXMLUtil.xmlObjRepresentationUnwrap("not wrapped"));
		assertEquals(Integer.valueOf(1), GvXMLUtil.xmlObjDecode(GvXMLUtil.xmlObjRepresentationUnwrap(GvXMLUtil.xmlObjEncode(1))));
	}

	/**
	 * The child JVM, whose default charset is not UTF-8: prints whether text survives encoding and decoding.
	 */
	public static void main(String[] args)
	{
		String text = "caf\u00e9 \u20ac";
		// The encoded XML must hold the text literally rather than as escapes, and decoding must
		// give an equal string; true is printed only when both hold.
		System.out.print(GvXMLUtil.xmlObjEncode(text).contains(text) && text.equals(GvXMLUtil.xmlObjDecode(GvXMLUtil.xmlObjEncode(text))));
	}

	@Test
	public void keepsTextWhereTheDefaultCharsetIsNotUTF8()
	{
		String java = new File(System.getProperty("java.home"), "bin/java").getPath();
		// The output is compared with "true" exactly because main prints without a line break.
		assertEquals("true", new GvLauncher().launch(new String[] { java, "-Dfile.encoding=ISO-8859-1", "-cp", System.getProperty("java.class.path"), GvXMLUtilTest.class.getName() }, true));
	}
}
