/*
 * Converts objects to and from single-line XML with the java.beans XMLEncoder and XMLDecoder. The
 * text XMLEncoder puts around any object is learned once by encoding a sample Integer and cached
 * in two static fields. It runs from the header through the opening java tag, and from the closing
 * java tag to the end. Wrap and unwrap add or strip this envelope. Decode wraps any input that
 * lacks a java tag, so bare object elements still parse.
 */
package com.evromex.util;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** GvXMLUtil is a collection of utility functions for XML processing
 **/

public class GvXMLUtil
{
	public static final String kXML_HEADER_DEFAULT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"; 
	
	public static final String kPROPERTIES_XML_JAVA_PREFIX = "<java";
	public static final String kPROPERTIES_XML_JAVA_SUFFIX = "</java";
	public static final String kPROPERTIES_XML_STRING_PREFIX = "<string>";
	public static final String kPROPERTIES_XML_STRING_SUFFIX = "</string>";
	
	protected static String xmlObjPrefix, xmlObjSuffix;
	
/*************************************************
    Protected static functions
*************************************************/
	
	protected static void assignXMLObjPrefixAndSuffix() {
		// Integer 1 is only a cheap sample for finding the envelope. The prefix ends after the
		// first '>' that follows "<java", and the suffix runs from "</java" to the end.
		Integer sampleInt = new Integer(1);
		String xmlString = xmlObjEncode(sampleInt);
		
		int openingTagIdx = xmlString.indexOf(kPROPERTIES_XML_JAVA_PREFIX);
		int closingAngleIdx = xmlString.indexOf('>', openingTagIdx)+1;
		xmlObjPrefix = xmlString.substring(0, closingAngleIdx);
		xmlObjSuffix = xmlString.substring(xmlString.indexOf(kPROPERTIES_XML_JAVA_SUFFIX));
	}
	
	protected static String getXMLObjPrefix() {
		return xmlObjPrefix;
	}
	
	protected static String getXMLObjSuffix() {
		return xmlObjSuffix;
	}
	
/*************************************************
    Public static functions
*************************************************/

	public static Object xmlObjDecode(String xmlString) {
		
		Object obj = null;

		int openingTagIdx = xmlString.indexOf(kPROPERTIES_XML_JAVA_PREFIX);
		// Example: "<string>hi</string>" has no java tag, so it is wrapped before decoding and
		// reads back as "hi".
		if ( openingTagIdx < 0 ) {
			// Must be simple object; wrappers required to make it a legal XML document. The
			// wrapper brings its own XML header, so one given here is dropped.
			int closingAngleIdx = xmlString.startsWith("<?xml") ? xmlString.indexOf('>')+1 : 0;
			xmlString = xmlString.substring(closingAngleIdx);
			xmlString = xmlObjRepresentationWrap(xmlString);
		} 
					
		try {
			XMLDecoder decoder = new XMLDecoder(
					new ByteArrayInputStream(xmlString.getBytes(StandardCharsets.UTF_8)));
			obj = decoder.readObject();
			decoder.close();
		} catch ( ArrayIndexOutOfBoundsException e )  {
			throw e;
		}

		return obj;
	}

	public static String xmlObjEncode(Object obj) {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(baos);

		encoder.writeObject(obj);
		encoder.close();
		
		String xmlString = new String(baos.toByteArray(), StandardCharsets.UTF_8);
		// The result is a single line. The cached envelope comes from this same method, so wrap
		// and unwrap match its output.
		xmlString = xmlString.replaceAll("\n", "");  // Remove line feeds
		return xmlString;
	}

	public static String xmlObjRepresentationUnwrap(String wrappedObjString) {
		String objString = wrappedObjString;
		String xmlPrefix = getXMLObjPrefix();
		// The envelope is computed on first use by either wrap or unwrap.
		if ( xmlPrefix == null ) {
			assignXMLObjPrefixAndSuffix();
			xmlPrefix = getXMLObjPrefix();
		}
		
		// A string without the prefix is returned untouched. Otherwise the text from the prefix's
		// length up to the first suffix is returned trimmed, so the prefix is expected at the
		// start.
		if ( wrappedObjString.indexOf(xmlPrefix) >= 0 ) {
			objString = wrappedObjString.substring(xmlPrefix.length(), wrappedObjString.indexOf(getXMLObjSuffix()));
			objString = objString.trim();
		}	
		return objString;
	}

	public static String xmlObjRepresentationWrap(String objString) {
		String xmlPrefix = getXMLObjPrefix();
		if ( xmlPrefix == null ) {
			assignXMLObjPrefixAndSuffix();
			xmlPrefix = getXMLObjPrefix();
		}
		String wrappedObjString = xmlPrefix + objString + getXMLObjSuffix();
		
		return wrappedObjString;
	}

}
