package com.evromex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.codec.binary.Base64;

/**
 * Various routines for handling images in HTML docs.
 */

public class GvHTMLImagesUtil {

   /**
    * Creates the BASE64-required embedded image string for the image file.
    * 
    * @param imageFile non-null image file to use in method
    * @return a non-null String representing the image
    * @throws IOException if unable to read the image file
    */
   public static String createEmbeddeImageString(File imageFile) throws IOException {

      // The buffer size comes from the file length at this moment.
      byte[] bytes = new byte[(int) imageFile.length()];

      FileInputStream in = new FileInputStream(imageFile);
      try {
         in.read(bytes);
      } finally {
         // The stream is closed even when read throws.
         in.close();
      }

      // The result is bare Base64 text with no "data:" prefix. This encoder also inserts line
      // breaks into long output.
      return new String(Base64.encodeBase64Chunked(bytes));
   }
}
