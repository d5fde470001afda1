package com.evromex.util;

import java.awt.FontMetrics;
import java.util.StringTokenizer;
import java.util.Vector;

public class StringUtil 
{
    public static final String kDEFAULT_DELIMITER_SET = " \t\n\r\f";


public static Vector breakString(String str, int width, java.awt.FontMetrics fm)
{

	int maxStrWidth = 0;
	String s = str;
	int strWidth = 0;
	Vector lines = new Vector();

	int startIdx = 0;
	int curIdx = 0;
	while (startIdx != -1)
		{
		//  Eliminate any superfluous blanks at the beginning of the string
		while (startIdx < s.length() && s.charAt(startIdx) == ' ')
			startIdx++;

		curIdx = startIdx;
		int bestIdx = -1;
		String largestString = null;
		while (curIdx >= startIdx)
			{
			boolean bNewline = false;
			int newlineIdx = s.indexOf('\n', curIdx);
			int spaceIdx = s.indexOf(' ', curIdx);
			// A newline that comes before the next space ends the candidate, so a line never runs
			// past a newline.
			if (newlineIdx != -1 && (spaceIdx == -1 || (spaceIdx != -1 && newlineIdx < spaceIdx)))
				{
				curIdx = newlineIdx;
				bNewline = true;
				}
			else
				{
				curIdx = spaceIdx;
				}
			str = curIdx == -1 ? s.substring(startIdx) : s.substring(startIdx, curIdx);
			// A candidate as wide as width or wider is rejected, so every accepted word-wrapped
			// line is strictly narrower than width.
			if (fm.stringWidth(str) >= width)
				break;
			largestString = str;
			bestIdx = curIdx;
			if (bNewline)
				bestIdx++;
			// When the rest of the text fits, curIdx and so bestIdx are -1, which also ends the
			// outer loop.
			if (curIdx == -1 || bNewline)
				break;
			curIdx++;
			}

		if (largestString == null)
			{
			//  No word fits, so break the text character by character
			int totalWidth = 0;
			int oneCharWidth = 0;
			curIdx = startIdx;
			// This path runs when even the first word is too wide, so the line is cut by summed
			// character widths instead, taking at least one character.
			while (curIdx < s.length() && (curIdx == startIdx || totalWidth + fm.charWidth(s.charAt(curIdx)) < width))
				{
				oneCharWidth = fm.charWidth(s.charAt(curIdx));
				totalWidth += oneCharWidth;
				curIdx++;
				}
			lines.addElement(s.substring(startIdx, curIdx));
			strWidth = fm.stringWidth(s.substring(startIdx, curIdx));
			maxStrWidth = (strWidth > maxStrWidth) ? strWidth : maxStrWidth;
			startIdx = curIdx;
			}
		else
			{
			lines.addElement(largestString);
			strWidth  = fm.stringWidth(largestString);
			maxStrWidth = (strWidth > maxStrWidth) ? strWidth : maxStrWidth;
			startIdx = bestIdx;
			}
		}

	return lines;
}




/**
 * Converts a byte array into a hex string.
 *
 * @param aData byte array
 * @return String
 */
public static String byteArrayToHexString(byte[] aData){
	StringBuffer buffer = new StringBuffer();
	for(int i=0;i<aData.length;i++ ) {
		// Values 0 to 15 need a leading zero. Negative bytes print as eight hex digits, of which
		// the last two are kept, so {10, -1} gives "0a ff". Entries are separated by one space,
		// and an empty array gives "".
		if (aData[i] < 0x10 && aData[i] > -1) {
			buffer.append('0');
		}
		if (aData[i] < 0) {
			String temp = Integer.toHexString(aData[i]);
			buffer.append(temp.substring(temp.length() - 2));
		}
		else {
			buffer.append(Integer.toHexString(aData[i]));
		}
		if (i+1 < aData.length) {
			buffer.append(" ");
		}
	}
	return buffer.toString();
}

/**
 * Create a vector of lines based on the newline-separated lines in a String.
 * NOTE: The newline characters are not included in the lines.
 *
 * @param data a String
 * @return Vector
 */
public static Vector getLines(String data) {
	Vector lines = new Vector();
    int curIdx = 0;
    int startIdx = 0;
    while (startIdx >= 0) { 
        startIdx = data.indexOf('\n', curIdx);
        if (startIdx < 0)
            break;
        lines.addElement(data.substring(curIdx, startIdx));
        curIdx = startIdx + 1;
    }
    // The text after the last newline is always added, so "a\nb\n" gives ["a", "b", ""] and ""
    // gives [""].
    lines.addElement(data.substring(curIdx, data.length()));
	return lines;
}

/** 
 * Returns true if the only characters are digits and letters.
 *
 * @param s a String 
 */
public static boolean isLetterDigit(String s) {
	boolean retVal = true;
	// An empty string returns true.
	for (int i = 0; i < s.length(); i++) {
		char c = s.charAt(i);
		if (!Character.isLetterOrDigit(c)) {
			retVal = false;
			break;
		}
	}
	return retVal;
}


/** 
 * Returns true if the only characters are digits, letters and spaces.
 *
 * @param s a String 
 */
public static boolean isLetterDigitSpace(String s) {
	boolean retVal = true;
	for (int i = 0; i < s.length(); i++) {
		char c = s.charAt(i);
		// isWhitespace also accepts tabs and line breaks, not only spaces.
		if (!Character.isLetterOrDigit(c) && !Character.isWhitespace(c)) {
			retVal = false;
			break;
		}
	}
	return retVal;
}


/**
 * Parses a given string    
 *     	e.g. listFromString("Company Drugs Patient States", " ");	
 */
public static String[] listFromString(String src, String delim) {
	String[] list = null;
	// A null src returns null rather than an empty array.
	if (src != null) {
		//  Create a list of names
		Vector vList = new Vector();
		StringTokenizer tokens = new StringTokenizer(src, delim, true);
		String token;
		boolean bLastWasDelim = false;
		while (tokens.hasMoreElements()) {
			token = tokens.nextToken();
			// Each token is compared with the whole delim, and the tokenizer returns delimiters
			// one character at a time. So delim acts as a separator only when it is a single
			// character.
			if (!delim.equals(token)) {
				bLastWasDelim = false;
			}
			else {
				// The first delimiter after a value is dropped and each further one adds an empty
				// entry. With ",", "a,,b" gives ["a", "", "b"] and ",a," gives ["a"]. Values are
				// trimmed.
				if (!bLastWasDelim) {
					bLastWasDelim = true;
					continue;
				}
				else {
					token = "";
				}
			}
			vList.addElement(token.trim());
		}
		list = (String[])vList.toArray(new String[0]);
	}
	return list;
}



/** 
 * Parses the given line of delimited values and returns a list of each of 
 * the values. 
 *
 *  @param line a String specifying the line to be searched
 *  @param delimiter a String specifying the character used to delimit the field
 */
public static Vector parseString(String line, String delimiter) {
	Vector rtnVal = new Vector();
    int startIdx = 0;
	int length = line.length();
    int endIdx = 0;
    while ((endIdx = line.indexOf(delimiter, startIdx)) > -1) {
        rtnVal.addElement(startIdx < endIdx ? line.substring(startIdx, endIdx) : new String());
        // startIdx moves one character past the delimiter found. With ",", "a,,b" gives ["a", "",
        // "b"], "a," gives ["a", ""] and "" gives [""].
        if ((startIdx = endIdx + 1) >= length)
            break;
    }
    rtnVal.addElement(startIdx < length ? line.substring(startIdx) : new String());
    return rtnVal;
}  
        

/**
 * Forms a string containing each of the elements in a string array delimited
 * by the given delimiter. 
 *
 *  @param src an array of Strings
 *  @param delim a String
 */
public static String stringFromList(String[] src, String delim) {
	String retVal = "";
	if (src != null && src.length > 0) {
		// A null or empty array gives "", and a null element appears as "null".
		for (int i = 0; i < src.length; i++) {
			if (i > 0) 
				retVal += delim;
			retVal += src[i];
		}
	}
	return retVal;
}


/**
 * Returns a string with any spaces converted to non-breaking spaces
 * (not new lines etc.).
 *
 *  @param string a String
 */
public static String toNoWhiteSpace(String string) {
	String retVal = string;
	int idxSpace = string.indexOf(' ');
	if (idxSpace >= 0) {
		//  space(s) found, so get chars, replacing spaces with &nbsp
		char[] chars = new char[string.length()];
		string.getChars(0, chars.length, chars, 0);
		//  process chars from first space found 
		//    (no need to do before since none would be spaces)
		for (; idxSpace < chars.length; idxSpace++) {
			if (chars[idxSpace] == ' ')
				chars[idxSpace] = (char) 160;
		}
		retVal = new String(chars);
	}
	return retVal;
}


/**
 * Returns a string with any non-breaking spaces converted to spaces.
 *
 *  @param string a String
 */
public static String toWhiteSpace(String string) {
	String retVal = string;
	int idxSpace = string.indexOf((char) 160);
	if (idxSpace >= 0) {
		//  &nbsp(s) found, so get chars, replacing &nbsp with spaces
		char[] chars = new char[string.length()];
		string.getChars(0, chars.length, chars, 0);
		//  process chars from first &nbsp found 
		//    (no need to do before since none would be &nbsp)
		for (; idxSpace < chars.length; idxSpace++) {
			if (chars[idxSpace] == (char) 160)
				chars[idxSpace] = ' ';
		}
		retVal = new String(chars);
	}
	return retVal;
}

   
}
