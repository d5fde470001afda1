package com.evromex.io;

import com.evromex.util.logger.GvLogger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

/**
 * File that also handles paths naming entries inside jar files ("jar:" URLs).
 */
public class GvFile extends File {
   protected URL url;
   protected boolean bIsJarFileEntry;


   /**
    * The absolute path is taken at construction, so later working-directory changes do not affect
    * this file.
    */
   public GvFile(File file) {
      super(file.getAbsolutePath());
      initialize();
   }

   public GvFile(URI uri) {
      super(uri);
      initialize();
   }

   public GvFile(File parent, String child) {
      super(parent, child);
      initialize();
   }

   public GvFile(String parent, String child) {
      super(parent, child);
      initialize();
   }

   public GvFile(String pathname) {
      super(pathname);
      initialize();
   }

   /*
    * @see java.io.File#exists()
    */
   public boolean exists() {
      boolean bRetVal = false;

      if (!isJarFileEntry()) {
         bRetVal = super.exists();

      } else try {
         // For a jar entry, existence means a URL connection to the entry could be made. Any
         // exception counts as not existing.
         toURL().openConnection().connect();
         bRetVal = true;
      } catch (Exception anyEx) { /* don't report, although could */ }

      return(bRetVal);
   }

   protected void initialize() {
      try {
         // The URL is built and cached here during construction. If it is malformed, the flag
         // stays false and the path is treated as a plain file.
         bIsJarFileEntry = toURL().getProtocol().startsWith("jar");
      } catch (MalformedURLException malUrlEx) {
         GvLogger.logError(this, malUrlEx);
      }
   }

   /**
    * @return the bIsJarFileEntry
    */
   public boolean isJarFileEntry() {
      return bIsJarFileEntry;
   }

   /*
    * @see java.io.File#listFiles()
    */
   public File[] listFiles() {
      File[] retVal = null;


      // Jar entries return null. Otherwise each child is wrapped as a GvFile, and an unreadable
      // directory gives an empty array instead of null.
      if (!isJarFileEntry()) {
         File[] list = super.listFiles();
         retVal = new File[list != null ? list.length : 0];

         for (int i = 0;  i < retVal.length;  i++) {
            retVal[i] = new GvFile(list[i]);
         }


      }

      return(retVal);
   }

   /* (non-Javadoc)
    * @see java.io.File#toURL()
    */
   public URL toURL() throws MalformedURLException {

      if (url == null) {
         String path = getPath();
         // A path beginning with "jar:" is parsed directly as a URL, because File would treat it
         // as a local file name.
         url = path.startsWith("jar:") ? new URL(path) : super.toURL();
      }

      return(url);
   }
}
