package com.evromex.util.sort;

import java.lang.reflect.Method;

/**
 * Compare function for sorts: uses getName
 */
public class CompareObjectsByGetName implements CompareFunc {

/**
 * Both objects need a public no-argument getName that returns a Comparable. Any failure, including
 * a null name, becomes IllegalArgumentException.
 */
public int compareObjects(Object o1, Object o2) throws IllegalArgumentException {
	// result
	int retVal;

	try {
		// get getName methods
		Method m1 = o1.getClass().getMethod("getName");
		Method m2 = o2.getClass().getMethod("getName");
		
		// get values for entries
		Comparable n1 = (Comparable) m1.invoke(o1);
		Comparable n2 = (Comparable) m2.invoke(o2);
		
		// by name
		retVal = n1.compareTo(n2);
	
	} catch (Exception ex) {
		// pass exception to caller
		throw new IllegalArgumentException(ex);
	}

	return retVal;
}

}
