/*
 * Exercises GvClassUtil's reflection helpers on small nested types: interfaces gathered through
 * superclasses and superinterfaces, the public-only variant, method lookup by assignable parameter
 * types, and the signature strings it builds.
 */
package com.evromex.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class GvClassUtilTest
{
	/**
	 * Package-private, so getPublicInterfaces must leave it out while getInterfaces includes it.
	 */
	interface Hidden {}
	public interface Shown extends Runnable {}
	public static class Base implements Shown { public void run() {} }
	public static class Sub extends Base implements Hidden {}
	public static class Target { public static String m(Object o) { return "m"; } }

	@Test
	public void interfacesOfAClassAndItsSuperclasses() throws Exception
	{
		// Sub's interfaces come from itself, from Base, and from Shown's superinterface Runnable;
		// sets make order irrelevant.
		assertEquals(new HashSet<Class>(Arrays.asList(Hidden.class, Shown.class, Runnable.class)),
			new HashSet<Class>(Arrays.asList(GvClassUtil.getInterfaces(Sub.class.getName()))));
		assertEquals(new HashSet<Class>(Arrays.asList(Shown.class, Runnable.class)),
			new HashSet<Class>(Arrays.asList(GvClassUtil.getPublicInterfaces(Sub.class.getName()))));
	}

	@Test
	public void methodsByAssignableParametersAndSignatures() throws Exception
	{
		// A String argument finds m(Object) because String is assignable to Object.
		assertEquals(Target.class.getMethod("m", Object.class), GvClassUtil.getMethod(Target.class, "m", new Class[] { String.class }));
		try
		{
			GvClassUtil.getMethod(Target.class, "m", new Class[] { String.class, String.class });
			fail("found a method with two parameters");
		}
		catch (NoSuchMethodException e) {}

		assertEquals("(Ljava.lang.String;)Ljava.lang.String;", GvClassUtil.getMethodSignature(String.class.getMethod("concat", String.class)));
		// A method without parameters is written with V inside the parentheses.
		assertEquals("(V)Ljava.lang.String;", GvClassUtil.getMethodSignature(String.class.getMethod("trim")));
		assertEquals("(I,C)V", GvClassUtil.getMethodSignature(StringBuilder.class.getMethod("setCharAt", int.class, char.class)));
	}

	@Test
	public void primitiveArraySignaturesTakeNoL()
	{
		// Primitive arrays get [ plus the type letter and a semicolon, with no L as class names
		// take.
		assertEquals("[I;", GvClassUtil.getClassSignature(int[].class));
		assertEquals("[Z;", GvClassUtil.getClassSignature(boolean[].class));
	}
}
