package com.evromex.util.sort;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Quick sort for arrays, Lists, Collections of objects.
 * CAUTION: Not a stable sort
 * 'static' methods w/ CompareFunc option for a compare function
 * Arrays and Lists of Lists are sorted on the column given by compareArg.
 */
public class QuickSort {

// methods generic to all types
/**
 * Entry method: sorts target array or Collection with default compare.
 * @param target Object arrays to sort. Supported types:
 *    int[], long[], float[], double[]
 *    Integer[], Long[], Float[], Double[] - must be homogeneous
 *    String[] - must be homogeneous
 *    File[], Method[]
 *    Collection - Strings, Integers, Longs, Floats, Doubles, Files or Methods
 * @return the sorted target
 * @throws IllegalArgumentException
 */
public static Object sort(Object target)
	throws IllegalArgumentException {
	
	// default to no params
	return sort(target, null, null);
}

public static Object sort(Object target, CompareFunc compareFunc)
	throws IllegalArgumentException {
	
	// default to no params
	return sort(target, compareFunc, null);
}


/**
 * Dispatches on the runtime type. String[], Integer[], List[] and the others are also Object[]
 * through array covariance, so the Object[] test must stay last. Arrays are sorted in place; a
 * Collection is rewritten through clear and add.
 */
public static Object sort(Object target, CompareFunc compareFunc, Object compareArg)
		throws IllegalArgumentException {
	
	// An empty array passes upper = -1, which skips the sort loop.
	if (target instanceof int[]) {
		// convert
		int[] array = (int[]) target;
		
		// sort array
		sortQuick(array, 0, array.length - 1);
	}
	else
	if (target instanceof long[]) {
		// convert
		long[] array = (long[]) target;
		
		// sort array
		sortQuick(array, 0, array.length - 1);
	}
	else
	if (target instanceof double[]) {
		// convert
		double[] array = (double[]) target;
		
		// sort array
		sortQuick(array, 0, array.length - 1);
	}
	else
	if (target instanceof float[]) {
		// convert
		float[] array = (float[]) target;
		
		// sort array
		sortQuick(array, 0, array.length - 1);
	}
	else
	if (target instanceof Integer[]) {
		// convert
		Integer[] array = (Integer[]) target;
		
		// sort array
		sortQuick(array, 0, array.length - 1);
	}
	else
	if (target instanceof Long[]) {
		// convert
		Long[] array = (Long[]) target;
		
		// sort array
		sortQuick(array, 0, array.length - 1);
	}
	else
	if (target instanceof Float[]) {
		// convert
		Float[] array = (Float[]) target;
		
		// sort array
		sortQuick(array, 0, array.length - 1);
	}
	else
	if (target instanceof Double[]) {
		// convert
		Double[] array = (Double[]) target;
		
		// sort array
		sortQuick(array, 0, array.length - 1);
	}
	else
	if (target instanceof String[]) {
		// convert
		String[] array = (String[]) target;
		
		// sort array
		sortQuick(array, 0, array.length - 1);
	}
	else
	if (target instanceof List[]) {
		// convert
		List[] array = (List[]) target;
		
		// get cloumn to compare
		int index = ((Integer) compareArg).intValue();
		
		// sort array
		sortQuick(array, 0, array.length - 1, compareFunc, index);
	}
	else
	if ((target instanceof List) && (((List) target).size() > 0) && (((List) target).get(0) instanceof List)) {
		// convert to Lists
		List targetList = (List) target;
		// Used only when the first element is a List. compareArg must be a non-null Integer column
		// index here and in the List[] branch, or unboxing it throws.
		List[] array = (List[]) targetList.toArray(new List[targetList.size()]);
		
		// get cloumn to compare
		int index = ((Integer) compareArg).intValue();
		
		// sort array
		sortQuick(array, 0, array.length - 1, compareFunc, index);
		
		// transfer results back to List
		targetList.clear();
		// Writing back needs a modifiable List. The row objects themselves are kept, only their
		// order changes.
		for (int i = 0; i < array.length; ++i)
			targetList.add(array[i]);
	}
	else
	if (target instanceof Collection) {
		// convert
		Collection targetCollection = (Collection) target;
		
		// get values to use for specific quickSort
		Object array [] = null;
		// Only the first element picks the element type. Later elements of another type make
		// toArray throw ArrayStoreException, which the catch below turns into
		// IllegalArgumentException.
		Object firstElement = null;
		Iterator iterator = targetCollection.iterator();
		if (iterator.hasNext()) {
			// get first element
			Object element = iterator.next();
			firstElement = element;
		}
		
		// no compareFunc: sort by element type
		if (compareFunc == null &&
			(targetCollection.size() > 0)
			&& !(firstElement instanceof CompareFunc)) {
			// find a way
			try {
			// Strings?
				if (firstElement instanceof String) {
					// get array
					String strings[] =
						(String[]) targetCollection.toArray(new String[targetCollection.size()]);
					
					// quick sort
					QuickSort.sort(strings, null, null);
					
					// save for transferring results back
					array = strings;
				}
				else
				// Numbers?
				if (firstElement instanceof Number) {
					// Other Number types, such as BigDecimal, leave array null and end in
					// IllegalArgumentException below.
					if (firstElement instanceof Integer) {
						// get array
						Integer numbers[] =
							(Integer[]) targetCollection.toArray(new Integer[targetCollection.size()]);
						
						// quick sort
						QuickSort.sort(numbers, null, null);
						
						// save for transferring results back
						array = numbers;
					}
					else
					if (firstElement instanceof Long) {
						// get array
						Long numbers[] =
							(Long[]) targetCollection.toArray(new Long[targetCollection.size()]);
						
						// quick sort
						QuickSort.sort(numbers, null, null);
						
						// save for transferring results back
						array = numbers;
					}
					else
					if (firstElement instanceof Float) {
						// get array
						Float numbers[] =
							(Float[]) targetCollection.toArray(new Float[targetCollection.size()]);
						
						// quick sort
						QuickSort.sort(numbers, null, null);
						
						// save for transferring results back
						array = numbers;
					}
					else
					if (firstElement instanceof Double) {
						// get array
						Double numbers[] =
							(Double[]) targetCollection.toArray(new Double[targetCollection.size()]);
						
						// quick sort
						QuickSort.sort(numbers, null, null);
						
						// save for transferring results back
						array = numbers;
					}
				}
				else
				// Files use default compare by pathname
				if (firstElement instanceof File) {
					// get array
					File files[] =
						(File[]) targetCollection.toArray(new File[targetCollection.size()]);
					
					// quick sort
					QuickSort.sort(files, null, null);
					
					// save for transferring results back
					array = files;
				}
				else
				// method use default compare by method name
				if (firstElement instanceof Method) {
					// get array
					Method methods[] =
						(Method[]) targetCollection.toArray(new Method[targetCollection.size()]);
					
					// quick sort
					QuickSort.sort(methods, null, null);
					
					// save for transferring results back
					array = methods;
				}			
			} catch (Throwable t) {
				// Any failure while sorting by element type is reported as a missing compare
				// function.
				throw new IllegalArgumentException("No compare function specified");
			}
		}
		else {
			
			// we can use array directly
			array = targetCollection.toArray();
		
			// sort array
			sortQuick(array, 0, array.length - 1, compareFunc);
		}

		// unsupported element type: leave the Collection untouched
		if (array == null)
			throw new IllegalArgumentException("No compare function specified");

		// transfer results back to Collection
		targetCollection.clear();
		// For a List the new order is the sorted order. For a Set it is whatever order that Set
		// keeps.
		for (int i = 0; i < array.length; ++i)
			targetCollection.add(array[i]);
	}
	else
	// Files
	if (target instanceof java.io.File[]) {
		// convert
		File array[] = (File []) target;

		// sort array
		sortQuick(array, 0, array.length - 1, compareFunc);
	}
	else
	// methods
	if (target instanceof java.lang.reflect.Method[]) {
		// convert
		Method array [] = (Method []) target;

		// sort array
		sortQuick(array, 0, array.length - 1, compareFunc);
	}
	else
	if (target instanceof Object[]) {
		// convert
		Object array [] = (Object []) target;
	
		// sort array
		sortQuick(array, 0, array.length - 1, compareFunc);
	}
	else
		// throw
		throw new IllegalArgumentException();

	// Returns the same object that was passed in.
	return target;
}

// methods specific to the each type of array
    
/**
 * 'int' sort routine (lower to higher values)
 * @param lower inclusive index
 * @param upper inclusive index
 */
protected static void sortQuick(int array[], int lower, int upper) {
	// Hole-filling partition with the first element of the range as pivot. Already sorted input
	// takes quadratic time, and equal values may change order.
	int i=lower;
	int j=upper;
	int key;

	// The loop handles the larger part itself and recurses only into the smaller one, which keeps
	// stack depth near log2 of the range size.
	while (upper > lower) {
		i=lower;
		j=upper;
		// Example: [5, 9, 1] with key 5 passes through [1, 9, 1], [1, 9, 9] and [1, 1, 9]. i ends
		// at 1, and key placed there gives [1, 5, 9].
		key=array[lower];
		// The downward scan has no index bound. The slot at lower always holds a value not above
		// key, so j stops there at the latest.
		while (i<j){
			// look down for j < middle value
			while(array[j]>key) j--;

			// move smaller item down if in bottom region
			array[i]=array[j];

			// look up for i > middle value
			while((i<j)&&(array[i]<=key)) i++;

			// move larger item up if in top region
			array[j]=array[i];
		}

	  // insert element in gap between two regions
	  array[i]=key;

	  // recur which ever region is smaller (reduces recursion)
	  // we don't want to do 'zero-length' loops for impossibly small regions
	  if ((i-lower)<(upper-i)) {
		  // After the smaller left part is sorted, the loop continues on the right part by raising
		  // lower.
		  sortQuick(array,lower,i-1);
		  lower=i+1;
	  }
	  else {
		  sortQuick(array,i+1,upper);
		  upper=i-1;
	  }
	}
}
    
/**
 * sort routine (lower to higher values)
 * @param lower inclusive index
 * @param upper inclusive index
 */
protected static void sortQuick(long array[], int lower, int upper) {
	// Same partition as the int version, with long keys.
	int i=lower;
	int j=upper;
	long key;

	while (upper > lower) {
		i=lower;
		j=upper;
		key=array[lower];
		while (i<j){
			// look down for j < middle value
			while(array[j]>key) j--;

			// move smaller item down if in bottom region
			array[i]=array[j];

			// look up for i > middle value
			while((i<j)&&(array[i]<=key)) i++;

			// move larger item up if in top region
			array[j]=array[i];
		}

		// insert element in gap between two regions
		array[i]=key;

		// recur which ever region is smaller (reduces recursion)
		// we don't want to do 'zero-length' loops for impossibly small regions
		if ((i-lower)<(upper-i)) {
			sortQuick(array,lower,i-1);
			lower=i+1;
		}
		else {
			sortQuick(array,i+1,upper);
			upper=i-1;
		}
	}
}

/**
 * sort routine (lower to higher values)
 * @param lower inclusive index
 * @param upper inclusive index
 */
protected static void sortQuick(float array[], int lower, int upper) {
	// Same partition as the int version, with float keys compared by Float.compare, which
	// orders NaN above every other value.
	int i=lower;
	int j=upper;
	float key;

	while (upper > lower) {
		i=lower;
		j=upper;
		key=array[lower];
		while (i<j){
			// look down for j < middle value
			while(Float.compare(array[j], key)>0) j--;

			// move smaller item down if in bottom region
			array[i]=array[j];

			// look up for i > middle value
			while((i<j)&&(Float.compare(array[i], key)<=0)) i++;

			// move larger item up if in top region
			array[j]=array[i];
		}

		// insert element in gap between two regions
		array[i]=key;

		// recur which ever region is smaller (reduces recursion)
		// we don't want to do 'zero-length' loops for impossibly small regions
		if ((i-lower)<(upper-i)) {
			sortQuick(array,lower,i-1);
			lower=i+1;
		}
		else {
			sortQuick(array,i+1,upper);
			upper=i-1;
		}
	}
}

/**
 * sort routine (lower to higher values)
 * @param lower inclusive index
 * @param upper inclusive index
 */
protected static void sortQuick(double array[], int lower, int upper) {
	// Same partition as the int version, with double keys compared by Double.compare, which
	// orders NaN above every other value.
	int i=lower;
	int j=upper;
	double key;

	while (upper > lower) {
		i=lower;
		j=upper;
		key=array[lower];
		while (i<j){
			// look down for j < middle value
			while(Double.compare(array[j], key)>0) j--;

			// move smaller item down if in bottom region
			array[i]=array[j];

			// look up for i > middle value
			while((i<j)&&(Double.compare(array[i], key)<=0)) i++;

			// move larger item up if in top region
			array[j]=array[i];
		}

		// insert element in gap between two regions
		array[i]=key;

		// recur which ever region is smaller (reduces recursion)
		// we don't want to do 'zero-length' loops for impossibly small regions
		if ((i-lower)<(upper-i)) {
			sortQuick(array,lower,i-1);
			lower=i+1;
		}
		else {
			sortQuick(array,i+1,upper);
			upper=i-1;
		}
	}
}

/**
 * sort routine (lower to higher values)
 * @param lower inclusive index
 * @param upper inclusive index
 */
protected static void sortQuick(Integer array[], int lower, int upper) {
	// Elements are compared by intValue, so a null element throws NullPointerException.
	int i=lower;
	int j=upper;
	int key;

	while (upper > lower) {
		i=lower;
		j=upper;
		// key is unboxed here, so its final slot receives a re-boxed Integer of equal value,
		// possibly a different object.
		key=array[lower].intValue();
		while (i<j){
			// look down for j < middle value
			while(array[j].intValue()>key) j--;

			// move smaller item down if in bottom region
			array[i]=array[j];

			// look up for i > middle value
			while((i<j)&&(array[i].intValue() <= key)) i++;

			// move larger item up if in top region
			array[j]=array[i];
		}

		// insert element in gap between two regions
		array[i]= key;

		// recur which ever region is smaller (reduces recursion)
		// we don't want to do 'zero-length' loops for impossibly small regions
		if ((i-lower)<(upper-i)) {
			sortQuick(array,lower,i-1);
			lower=i+1;
		}
		else {
			sortQuick(array,i+1,upper);
			upper=i-1;
		}
	}
}

/**
 * sort routine (lower to higher values)
 * @param lower inclusive index
 * @param upper inclusive index
 */
protected static void sortQuick(Long array[], int lower, int upper) {
	// Same as the Integer version: null elements throw, and the pivot slot gets a re-boxed Long.
	int i=lower;
	int j=upper;
	long key;

	while (upper > lower) {
		i=lower;
		j=upper;
		key=array[lower].longValue();
		while (i<j){
			// look down for j < middle value
			while(array[j].longValue()>key) j--;

			// move smaller item down if in bottom region
			array[i]=array[j];

			// look up for i > middle value
			while((i<j)&&(array[i].longValue() <= key)) i++;

			// move larger item up if in top region
			array[j]=array[i];
		}

		// insert element in gap between two regions
		array[i]=key;

		// recur which ever region is smaller (reduces recursion)
		// we don't want to do 'zero-length' loops for impossibly small regions
		if ((i-lower)<(upper-i)) {
			sortQuick(array,lower,i-1);
			lower=i+1;
		}
		else {
			sortQuick(array,i+1,upper);
			upper=i-1;
		}
	}
}

/**
 * sort routine (lower to higher values)
 * @param lower inclusive index
 * @param upper inclusive index
 */
protected static void sortQuick(Float array[], int lower, int upper) {
	// Same as the Integer version: null elements throw, and the pivot slot gets a re-boxed Float.
	int i=lower;
	int j=upper;
	float key;

	while (upper > lower) {
		i=lower;
		j=upper;
		key = array[lower].floatValue();
		while (i<j){
			// look down for j < middle value
			while(array[j].floatValue()>key) j--;

			// move smaller item down if in bottom region
			array[i]=array[j];

			// look up for i > middle value
			while((i<j)&&(array[i].floatValue() <= key)) i++;

			// move larger item up if in top region
			array[j]=array[i];
		}

		// insert element in gap between two regions
		array[i]= key;

		// recur which ever region is smaller (reduces recursion)
		// we don't want to do 'zero-length' loops for impossibly small regions
		if ((i-lower)<(upper-i)) {
			sortQuick(array,lower,i-1);
			lower=i+1;
		}
		else {
			sortQuick(array,i+1,upper);
			upper=i-1;
		}
	}
}

/**
 * sort routine (lower to higher values)
 * @param lower inclusive index
 * @param upper inclusive index
 */
protected static void sortQuick(Double array[], int lower, int upper) {
	// Same as the Integer version: null elements throw, and the pivot slot gets a re-boxed Double.
	int i=lower;
	int j=upper;
	double key;

	while (upper > lower) {
		i=lower;
		j=upper;
		key = array[lower].doubleValue();
		while (i<j){
			// look down for j < middle value
			while(array[j].doubleValue()>key) j--;

			// move smaller item down if in bottom region
			array[i]=array[j];

			// look up for i > middle value
			while((i<j)&&(array[i].doubleValue() <= key)) i++;

			// move larger item up if in top region
			array[j]=array[i];
		}

		// insert element in gap between two regions
		array[i]= key;

		// recur which ever region is smaller (reduces recursion)
		// we don't want to do 'zero-length' loops for impossibly small regions
		if ((i-lower)<(upper-i)) {
			sortQuick(array,lower,i-1);
			lower=i+1;
		}
		else {
			sortQuick(array,i+1,upper);
			upper=i-1;
		}
	}
}

/**
 * sort routine (lower to higher values) 
 * @param lower inclusive index
 * @param upper inclusive index
 */
protected static void sortQuick(String strings[], int lower, int upper) {
	// String.compareTo orders by UTF-16 code units, so the order is case-sensitive. A null element
	// throws NullPointerException. Collections of Strings are also sorted here.
	int i=lower;
	int j=upper;
	String key;
	
	while (upper > lower) {
		i=lower;
		j=upper;
		key=strings[lower];
		while (i<j){
			// look down for j < middle value
			while(strings[j].compareTo(key) > 0) j--;
			
			// move smaller item down if in bottom region
			strings[i]=strings[j];
			
			// look up for i > middle value
			while((i<j)&&(strings[i].compareTo(key) <= 0)) i++;
			
			// move larger item up if in top region
			strings[j]=strings[i];
		}

	  // insert element in gap between two regions
	  strings[i]=key;

	  // recur which ever region is smaller (reduces recursion)
	  // we don't want to do 'zero-length' loops for impossibly small regions
	  if ((i-lower)<(upper-i)) {
		  sortQuick(strings,lower,i-1);
		  lower=i+1;
	  }
	  else {
		  sortQuick(strings,i+1,upper);
		  upper=i-1;
	  }
	}
}

/**
 * 'File' sort routine  
 * @param lower inclusive index
 * @param upper inclusive index
 * @param compareFunc null for compare by pathname
 */
protected static void sortQuick(File file[], int lower, int upper, CompareFunc compareFunc) {
	// A null compareFunc means directories first, then pathname order. The chosen function is
	// passed down the recursion, so the default is built once per top-level call.
	int i=lower;
	int j=upper;
	File key;
	
	// for File[] use our own Pathname compare if null is passed
	if (compareFunc == null)
		compareFunc = new CompareFilesByPathname();
	
	while (upper > lower) {
		i=lower;
		j=upper;
		key=file[lower];
		while (i<j){
			// look down for j < middle value
			while(compareFunc.compareObjects(file[j],key)>0) j--;
			
			// move smaller item down if in bottom region
			file[i]=file[j];
			
			// look up for i > middle value
			while((i<j)&&(compareFunc.compareObjects(file[i],key) <= 0)) i++;
			
			// move larger item up if in top region
			file[j]=file[i];
		}

	  // insert element in gap between two regions
	  file[i]=key;

	  // recur which ever region is smaller (reduces recursion)
	  // we don't want to do 'zero-length' loops for impossibly small regions
	  if ((i-lower)<(upper-i)) {
		  sortQuick(file,lower,i-1, compareFunc);
		  lower=i+1;
	  }
	  else {
		  sortQuick(file,i+1,upper, compareFunc);
		  upper=i-1;
	  }
	}
}

/**
 * 'Method' sort routine  
 * @param lower inclusive index
 * @param upper inclusive index
 * @param compareFunc null for compare by name
 */
protected static void sortQuick(Method methods[], int lower, int upper, CompareFunc compareFunc) {
	// A null compareFunc means order by getName. Overloaded methods share a name and come out in
	// no fixed order among themselves.
	int i=lower;
	int j=upper;
	Method key;

	// for Method[] use getName if null is passed
	if (compareFunc == null)
		compareFunc = new CompareObjectsByGetName();
	
	while (upper > lower) {
		i=lower;
		j=upper;
		key=methods[lower];
		while (i<j){
			// look down for j < middle value
			while(compareFunc.compareObjects(methods[j],key)>0) j--;
			
			// move smaller item down if in bottom region
			methods[i]=methods[j];
			
			// look up for i > middle value
			while((i<j)&&(compareFunc.compareObjects(methods[i],key) <= 0)) i++;
			
			// move larger item up if in top region
			methods[j]=methods[i];
		}

	  // insert element in gap between two regions
	  methods[i]=key;

	  // recur which ever region is smaller (reduces recursion)
	  // we don't want to do 'zero-length' loops for impossibly small regions
	  if ((i-lower)<(upper-i)) {
		  sortQuick(methods,lower,i-1, compareFunc);
		  lower=i+1;
	  }
	  else {
		  sortQuick(methods,i+1,upper, compareFunc);
		  upper=i-1;
	  }
	}
}

/**
 * array of Lists sort routine: sorts on a Object value in each List
 * @param lists array of Lists
 * @param lower inclusive index
 * @param upper inclusive index
 * @param compareFunc - null not OK
 * @param compareCol - column index to use for values
 */
protected static void sortQuick(List lists[], int lower, int upper, CompareFunc compareFunc, int compareCol) {
	// Rows are compared by their value at compareCol. compareFunc must be non-null, and every row
	// must have that column or get throws IndexOutOfBoundsException.
	int i=lower;
	int j=upper;
	List key;
	Object keyVal;

	while (upper > lower) {
		i=lower;
		j=upper;
		key=lists[lower];
		// The pivot value is read once per partition. The pivot row stays held in key while other
		// rows move over its slot.
		keyVal = key.get(compareCol);
		while (i<j){
			// look down for j < middle value
			while(compareFunc.compareObjects(lists[j].get(compareCol),keyVal)>0) j--;

			// move smaller item down if in bottom region
			lists[i]=lists[j];

			// look up for i > middle value
			while((i<j)&&(compareFunc.compareObjects(lists[i].get(compareCol),keyVal) <= 0)) i++;

			// move larger item up if in top region
			lists[j]=lists[i];
		}

		// insert element in gap between two regions
		lists[i]=key;

		// recur which ever region is smaller (reduces recursion)
		// we don't want to do 'zero-length' loops for impossibly small regions
		if ((i-lower)<(upper-i)) {
			sortQuick(lists,lower,i-1,compareFunc, compareCol);
			lower=i+1;
		}
		else {
			sortQuick(lists,i+1,upper,compareFunc, compareCol);
			upper=i-1;
		}
	}
}

/**
 * 'Object' sort routine  
 * @param lower inclusive index
 * @param upper inclusive index
 * @param compareFunc - null not OK
 */
protected static void sortQuick(Object objects[], int lower, int upper, CompareFunc compareFunc) {
	// compareFunc must be non-null, and compareObjects(key, key) must not be positive. The
	// unbounded downward scan relies on that to stop at the pivot slot, and so do the File, Method
	// and List versions.
	int i=lower;
	int j=upper;
	Object key;

	while (upper > lower) {
		i=lower;
		j=upper;
		key=objects[lower];
		// Each pass moves values no larger than the pivot below i and larger ones above j, until
		// the two indices meet at the gap for key.
		while (i<j){
			// look down for j < middle value
			while(compareFunc.compareObjects(objects[j],key)>0) j--;

			// move smaller item down if in bottom region
			objects[i]=objects[j];

			// look up for i > middle value
			while((i<j)&&(compareFunc.compareObjects(objects[i],key) <= 0)) i++;

			// move larger item up if in top region
			objects[j]=objects[i];
		}

		// insert element in gap between two regions
		objects[i]=key;

		// recur which ever region is smaller (reduces recursion)
		// we don't want to do 'zero-length' loops for impossibly small regions
		if ((i-lower) < (upper-i)) {
			sortQuick(objects,lower,i-1, compareFunc);
			lower=i+1;
		}
		else {
			sortQuick(objects,i+1,upper, compareFunc);
			upper=i-1;
		}
	}
}
}
