/*
 * Checks forward and reverse searching in a GvReversibleString built from bytes, for both strings
 * and single characters, and that reverse searches with no match answer -1.
 */
package com.evromex.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class GvReversibleStringTest
{
	@Test
	public void findsForwardAndBackward()
	{
		GvReversibleString text = new GvReversibleString("abcab".getBytes());
		assertEquals("bacba", GvReversibleString.getReversedString("abcab"));
		assertEquals(3, text.indexOf("ab", 1));
		assertEquals(2, text.indexOf('c', 0));
		// The expected values pin the edge: from 4 the string match at 3 is found, but from 3 it
		// is not and the one at 0 is found, while the character search from 4 does find the 'b' at
		// 4.
		assertEquals(3, text.indexOfReverse("ab", 4));
		assertEquals(0, text.indexOfReverse("ab", 3));
		assertEquals(1, text.indexOfReverse('b', 3));
		assertEquals(4, text.indexOfReverse('b', 4));
	}

	@Test
	public void reverseSearchesThatFindNothingAnswerMinusOne()
	{
		GvReversibleString text = new GvReversibleString("the cat sat on the mat".getBytes());
		// In this sentence the first "at" starts at 5, so no match lies at or before 4, and 'h'
		// first appears at 1, after index 0.
		assertEquals(-1, text.indexOfReverse("at", 4));
		assertEquals(-1, text.indexOfReverse('h', 0));
	}
}
