package com.evromex.util;

/**
 * Holds a string together with its reversed form, allowing index searches
 * in either direction.
 */
public class GvReversibleString {

   /**
    * Both strings are decoded from the same bytes with the default charset. Offsets correspond
    * only when each character is a single byte.
    */
   protected String forward;
   protected String reverse;

   
   public GvReversibleString(byte[] inb) {
      super();
      forward = new String(inb);
      reverse = getReversedString(inb);
   }
   
   
   /**
    * Returns String displayed in default order.
    */
   public String getForwardString() {
      return(forward);
   }   


   /** Converts the reversed string's offset to the forward string offset. */
   private int getReversedOffset(int offset) {
      // The mapping works in both directions: length 5 maps offset 1 to 3 and 3 back to 1.
      return(reverse.length() - offset - 1);
   }
   
   
   /** Returns the reversed string representation. */
   public static String getReversedString(String string) {
      return(getReversedString(string.getBytes()));
   }

   
   /** Returns the reversed string per the byte array. */
   public static String getReversedString(byte[] bytes) {
      
      byte[] reversedBytes = new byte[bytes.length];
      // iMax rounds up so the middle byte of an odd-length array is copied
      for (int i = 0, j = bytes.length-1, iMax = (j+2)/2;  i < iMax;  i++, j--) {
         // Length 5 gives iMax 3, so indexes 0 to 2 are visited and index 2 copies onto itself.
         // Length 0 gives iMax 0, and the loop is skipped.
         reversedBytes[i] = bytes[j];
         reversedBytes[j] = bytes[i];
      }
      
      return(new String(reversedBytes));
   }

   
   /** 
    * Returns forward string's index.
    */
   public int indexOf(String string, int offset) {

      final int retVal;
      
      retVal = forward.indexOf(string, offset);
      
      return(retVal);
   }
   
   
   /** 
    * Returns forward string's index.
    */
   public int indexOf(int character, int offset) {

      final int retVal;
      
      retVal = forward.indexOf(character, offset);
      
      return(retVal);
   }
   
   
   /** 
    * Returns forward string's index per the given String.
    */
   public int indexOfReverse(String string, int offset) {

      final int retVal;

      String rString = getReversedString(string);
      int rOffset = getReversedOffset(offset);
      // The match found in the reversed string ends at the earliest reversed position, so adding
      // length - 1 points to the reversed position of the match's first forward character.
      int rFound = reverse.indexOf(rString, rOffset);
      int rIndex = rFound + string.length() - 1;
      // The match must end at or before offset. With "abcab", "ab" and offset 4 the result is 3;
      // with offset 3 it is 0. No match gives -1.
      int index = getReversedOffset(rIndex);
      retVal = (rFound < 0) ? -1 : index;
      
      return(retVal);
   }
   
   
   /** 
    * Returns forward string's index.
    */
   public int indexOfReverse(int character, int offset) {

      final int retVal;
      
      // Finds the nearest occurrence at or before offset. With "abcab", 'b' and offset 3, the
      // reversed search starts at 1, finds 3, and maps back to 1. No occurrence gives -1.
      int rIndex = reverse.indexOf(character, getReversedOffset(offset));
      retVal = (rIndex < 0) ? -1 : getReversedOffset(rIndex);
      
      return(retVal);
   }
   
}
