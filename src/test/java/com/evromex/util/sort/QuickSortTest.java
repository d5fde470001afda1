/*
 * Exercises QuickSort.sort over primitive, boxed, String, File and Method arrays, over lists
 * sorted in place, and over rows sorted by one column with a CompareFunc; it also checks the
 * inputs sort refuses. sort returns the sorted container, so several asserts cast its result, and
 * for lists and row arrays it also reorders what was passed in. File and folder fixtures come from
 * a temporary-folder rule that is cleaned after each test.
 */
package com.evromex.util.sort;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QuickSortTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Returns a negative value when o1 is shorter and zero for equal lengths, so "x" sorts before
	 * "yy".
	 */
	protected static final CompareFunc kBY_LENGTH = (o1, o2) -> ((String) o1).length() - ((String) o2).length();
	/**
	 * Delegates to the elements' own compareTo, for row columns that hold Strings or Integers.
	 */
	protected static final CompareFunc kNATURAL = (o1, o2) -> ((Comparable) o1).compareTo(o2);

	@Test
	public void sortsPrimitiveBoxedAndStringArrays()
	{
		// Duplicates are kept: two 3s go in and two 3s come out.
		assertArrayEquals(new int[] { -2, 1, 3, 3, 9 }, (int[]) QuickSort.sort(new int[] { 3, 9, -2, 3, 1 }));
		assertArrayEquals(new long[] { 1, 2, 2, 7 }, (long[]) QuickSort.sort(new long[] { 2, 7, 1, 2 }));
		assertArrayEquals(new double[] { -1.5, 0, 2.5, 2.5 }, (double[]) QuickSort.sort(new double[] { 2.5, 0, 2.5, -1.5 }), 0);
		assertArrayEquals(new float[] { 0.5f, 1, 1 }, (float[]) QuickSort.sort(new float[] { 1, 0.5f, 1 }), 0);
		assertArrayEquals(new Integer[] { 1, 2, 2, 5 }, (Integer[]) QuickSort.sort(new Integer[] { 2, 5, 1, 2 }));
		assertArrayEquals(new Long[] { 1L, 4L, 4L }, (Long[]) QuickSort.sort(new Long[] { 4L, 1L, 4L }));
		assertArrayEquals(new Float[] { 1f, 3f, 3f }, (Float[]) QuickSort.sort(new Float[] { 3f, 3f, 1f }));
		assertArrayEquals(new Double[] { 0.1, 0.2, 0.3 }, (Double[]) QuickSort.sort(new Double[] { 0.3, 0.1, 0.2 }));
		// "Apple" comes before "apple", so the comparison is case-sensitive with capitals first.
		assertArrayEquals(new String[] { "Apple", "apple", "fig", "fig", "pear" }, (String[]) QuickSort.sort(new String[] { "pear", "fig", "apple", "fig", "Apple" }));
		// An empty array comes back empty without failing.
		assertEquals(0, ((int[]) QuickSort.sort(new int[0])).length);
	}

	/**
	 * NaN is false under both < and >, so the timeout ends the test if the sort does not finish.
	 * NaN is expected to end up last.
	 */
	@Test(timeout = 10000)
	public void sortsNaNLast()
	{
		assertArrayEquals(new double[] { 1, 2, 3, Double.NaN }, (double[]) QuickSort.sort(new double[] { 3, Double.NaN, 1, 2 }), 0);
		assertArrayEquals(new float[] { 1, 2, 3, Float.NaN }, (float[]) QuickSort.sort(new float[] { 3, Float.NaN, 1, 2 }), 0);
	}

	@Test
	public void sortsFilesMethodsAndObjectsWithACompareFunc() throws Exception
	{
		File b = folder.newFile("b.txt");
		File a = folder.newFile("a.txt");
		File z = folder.newFolder("z");
		// Folder z comes before files a and b, so directories sort ahead of files, and files then
		// sort by name.
		assertArrayEquals(new File[] { z, a, b }, (File[]) QuickSort.sort(new File[] { b, z, a }));

		Method[] methods = { String.class.getMethod("trim"), String.class.getMethod("length"), String.class.getMethod("isEmpty") };
		// The Method array is reordered by method name in place; the returned value is ignored.
		QuickSort.sort(methods);
		assertEquals(List.of("isEmpty", "length", "trim"), Arrays.asList(methods[0].getName(), methods[1].getName(), methods[2].getName()));

		// With a CompareFunc any Object array can be sorted; here the strings are 1, 2 and 3
		// characters long.
		assertArrayEquals(new Object[] { "x", "yy", "zzz" }, (Object[]) QuickSort.sort(new Object[] { "zzz", "x", "yy" }, kBY_LENGTH));
	}

	@Test
	public void sortsListsInPlaceAndRowsByColumn() throws Exception
	{
		List<String> strings = new ArrayList<String>(List.of("c", "a", "b"));
		// For a list, the same list object comes back, reordered.
		assertSame(strings, QuickSort.sort(strings));
		assertEquals(List.of("a", "b", "c"), strings);
		List<Integer> numbers = new ArrayList<Integer>(List.of(3, 1, 2, 1));
		QuickSort.sort(numbers);
		assertEquals(List.of(1, 1, 2, 3), numbers);
		File dir = folder.newFolder("dir");
		File file = folder.newFile("file");
		List<File> files = new ArrayList<File>(List.of(file, dir));
		QuickSort.sort(files);
		// As with arrays, the folder sorts before the plain file.
		assertEquals(List.of(dir, file), files);
		List<String> byLength = new ArrayList<String>(List.of("ccc", "a", "bb"));
		QuickSort.sort(byLength, kBY_LENGTH);
		assertEquals(List.of("a", "bb", "ccc"), byLength);

		List<Object> row1 = List.of("bob", 30), row2 = List.of("amy", 40), row3 = List.of("cal", 20);
		List[] rows = { row1, row2, row3 };
		// The last argument picks the column. Index 1 holds the ages 30, 40 and 20, so ascending
		// order gives cal (20), bob (30), amy (40).
		QuickSort.sort(rows, kNATURAL, 1);
		assertArrayEquals(new List[] { row3, row1, row2 }, rows);
		List<List<Object>> table = new ArrayList<List<Object>>(List.of(row1, row2, row3));
		// Column 0 holds the names, so the order is amy, bob, cal.
		QuickSort.sort(table, kNATURAL, 0);
		assertEquals(List.of(row2, row1, row3), table);
	}

	@Test
	public void unsupportedInputIsRefused()
	{
		try
		{
			// Without a CompareFunc, a list of BigDecimal elements is expected to throw
			// IllegalArgumentException.
			QuickSort.sort(new ArrayList<Object>(List.of(new BigDecimal(2), new BigDecimal(1))));
			fail("sorted BigDecimals without a compare function");
		}
		catch (IllegalArgumentException e) {}
		try
		{
			// A list that mixes String and Integer is refused as well.
			QuickSort.sort(new ArrayList<Object>(List.of("a", 1)));
			fail("sorted mixed elements without a compare function");
		}
		catch (IllegalArgumentException e) {}
		try
		{
			// A String argument, which is neither an array nor a collection, is refused.
			QuickSort.sort("not a collection");
			fail("sorted a String");
		}
		catch (IllegalArgumentException e) {}
		// An empty set comes back equal to an empty set, without throwing.
		assertEquals(new HashSet<Object>(), QuickSort.sort(new HashSet<Object>()));
	}
}
