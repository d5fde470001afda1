package com.evromex.util.sort;

import java.io.File;

/**
 * Utility for compare function to pass to QuickSort to sort File instances
 * by compare their paths. Used as default compareFunc in sortQuick(File[]...)
 * when compareFunc argument is null.
 * Directories come first, then files
 */
public class CompareFilesByPathname implements CompareFunc {

/**
 * Directories sort before files. Within each group, File.compareTo orders by pathname, with case
 * handling set by the platform.
 */
public int compareObjects(Object o1, Object o2) {
	// convert to Files
	File f1 = (File) o1;
	File f2 = (File) o2;
	
	// get 'isDirectory' for each Object
	boolean bDirectory1 = f1.isDirectory();
	// isDirectory checks the file system, so a path that does not exist counts as a file.
	boolean bDirectory2 = f2.isDirectory();
	
	int retVal;
	// same type?
	if (bDirectory1 != bDirectory2)
		// compare directories before files
		retVal = bDirectory1? -1 : 1;
	else
		// same type so just compare path names
		retVal = f1.compareTo(f2);

	return retVal;
}
}
