/*
 * Holds a private copy of raw key bytes and an algorithm name, so one object serves as both a
 * KeySpec and a SecretKey. Constructors go through setEncoded and setAlgorithm, which reject empty
 * keys and null algorithms. equals and hashCode ignore case and treat "TripleDES" and "DESede" as
 * one algorithm.
 */
package com.evromex.crypto;

import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.SecretKey;

public class GvSecretKeySpec implements Cloneable, KeySpec, SecretKey {
   protected byte[] key;
   protected String algorithm;

   public GvSecretKeySpec() {
      // no-op for inheritance, etc.
   }

   public GvSecretKeySpec(byte[] key, String algorithm) {
      this();
      setEncoded(key.clone());
      setAlgorithm(algorithm);
   }

   public GvSecretKeySpec(SecretKey secretKey) {
      this(secretKey.getEncoded(), secretKey.getAlgorithm());
   }

   /*
    * @see java.lang.Object#clone()
    */
   public Object clone() {
      // The new instance gets its own copy of the key bytes, so changes to one object never reach
      // the other.
      return (new GvSecretKeySpec(getEncoded(), getAlgorithm()));
   }

   /*
    * @see java.lang.Object#equals(Object obj)
    */
   public boolean equals(Object obj) {

      boolean bRetVal = false;

      if (this == obj) {
         bRetVal = true;

      } else if (!(obj instanceof SecretKey)) {
         bRetVal = false;

      } else {

         String thatAlg = ((SecretKey) obj).getAlgorithm();
         // Algorithms must match ignoring case, or be the TripleDES/DESede pair in either order,
         // before the key bytes are compared.
         if (    thatAlg.equalsIgnoreCase(algorithm)
              || (  thatAlg.equalsIgnoreCase("DESede")
                 && algorithm.equalsIgnoreCase("TripleDES")
                 )
              || (  thatAlg.equalsIgnoreCase("TripleDES")
                 && algorithm.equalsIgnoreCase("DESede")
                 )
            ) {

            byte[] thatKey = ((SecretKey) obj).getEncoded();
            bRetVal = Arrays.equals(key, thatKey);

         } else {
            bRetVal = false;
         }
      }
      return(bRetVal);
   }

   /* (non-Javadoc)
    * @see javax.crypto.SecretKey#getAlgorithm()
    */
   public String getAlgorithm() {
      return(algorithm);
   }

   /* (non-Javadoc)
    * @see javax.crypto.SecretKey#getEncoded()
    */
   public byte[] getEncoded() {
      // Returns a copy, so callers cannot alter the stored key through the returned array.
      return(key != null ? key.clone() : null);
   }

   /* (non-Javadoc)
    * @see javax.crypto.SecretKey#getFormat()
    */
   public String getFormat() {
      return("RAW");
   }

   /*
    * @see java.lang.Object#hashCode()
    */
   public int hashCode() {
      int retVal = 0;
      // Starts at index 1, so key[0] adds nothing; bytes are signed. Example: key {9, 3, 2} gives
      // 3*1 + 2*2 = 7 before the algorithm XOR.
      for (int i = 1;  i < key.length;  i++) {
         retVal += key[i] * i;
      }

      // make sure TripleDES and DESede hash the same
      if (algorithm.equalsIgnoreCase("TripleDES")) {
         retVal ^= "desede".hashCode();
      } else {
         retVal ^= algorithm.toLowerCase().hashCode();
      }

      return(retVal);
   }

   public void setAlgorithm(String algorithm) {
      if (algorithm == null) {
         throw(new IllegalArgumentException("Null algorithm"));
      }
      this.algorithm = algorithm;
   }

   public void setEncoded(byte[] key) {
      // Null and zero-length arrays are refused; a copy of the caller's array is stored.
      if (key == null  ||  key.length == 0) {
         throw(new IllegalArgumentException("Empty key"));
      }
      this.key = key.clone();
   }
}
