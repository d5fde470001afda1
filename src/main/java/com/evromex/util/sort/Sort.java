/*
 * Instance sort overloads fill missing arguments with null and forward to the static
 * three-argument sort, which returns the target it was given.
 */
package com.evromex.util.sort;

/**
 * Abstract class for sorts
 */
public abstract class Sort {
	
	// default to no params
	public Object sort(Object target) {
		return sort(target, null, null);
	}

	public Object sort(Object target, CompareFunc compareFunction)
		throws IllegalArgumentException {
			return sort(target, compareFunction, null);
	}

	/**
	 * Being static, this is bound at compile time, so the overloads above always reach this
	 * version even if a subclass declares its own.
	 */
	public static Object sort(Object target, CompareFunc compareFunction, Object compareArgument)
			throws IllegalArgumentException {
	return target;
	}
}
