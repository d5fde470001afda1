package com.evromex.util.sort;

/**
 * Comparison function for sort
 */
public interface CompareFunc {

/**
 * Return negative, zero or positive as o1 sorts before, with or after o2.
 */
public int compareObjects(Object o1, Object o2) throws IllegalArgumentException;

}
