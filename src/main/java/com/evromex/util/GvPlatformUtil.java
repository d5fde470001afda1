package com.evromex.util;

import java.io.File;

/**
 * Utility methods related to client platform issues.
 */
public class GvPlatformUtil {

   public static final String kOPERATING_SYSTEM_LINUX = "linux";
   public static final String kOPERATING_SYSTEM_MAC_OSX = "macOSX";
   public static final String kOPERATING_SYSTEM_WINDOWS_7 = "windows7";
   public static final String kOPERATING_SYSTEM_WINDOWS_VISTA = "windowsVista";
   public static final String kOPERATING_SYSTEM_WINDOWS_XP = "windowsXP";

   protected GvPlatformUtil() {
      // no-op
   }

   /**
    * Gets platform as one of these types:<br/>
    * "linux"<br/>
    * "macOSX"<br/>
    * "windows7"<br/>
    * "windowsXP"<br/>
    * or otherwise the value of the "os.name" system property.
    * 
    * @return platform name
    */
   public static String getPlatform() {

      String platform;
      String osName = System.getProperty("os.name");
      // os.name is expected to be set; lowercasing makes all the checks below case-insensitive.
      String osNameLC = osName.toLowerCase();

      // linux
      if (osNameLC.indexOf("linux") >= 0) {
         platform = kOPERATING_SYSTEM_LINUX;

         // mac
      } else if (osNameLC.indexOf("mac") >= 0) {
         platform = kOPERATING_SYSTEM_MAC_OSX;

         // windows
      } else if (osNameLC.indexOf("windows") >= 0) {

         // Windows names containing "7" give windows7, those containing "vista" give windowsVista,
         // and all other Windows names give windowsXP.
         if (osNameLC.indexOf("7") >= 0) {
            platform = kOPERATING_SYSTEM_WINDOWS_7;

         } else if (osNameLC.indexOf("vista") >= 0) {
            platform = kOPERATING_SYSTEM_WINDOWS_VISTA;

         } else {
            platform = kOPERATING_SYSTEM_WINDOWS_XP;

         }
      } else {
         // An unrecognized system returns the raw os.name, which matches none of the constants.
         platform = osName;
      }

      return(platform);
   }

   /**
    * Determines whether the platform is running on a 64-bit data model.
    * 
    * @return true if running on a <code>64-bit</code> data model; 
    *         otherwise, false
    */
   public static boolean getPlatformIs64Bit() {
      String architecture = System.getProperty("sun.arch.data.model");
      // When the property is absent, null is not equal to "64", so the result is false.
      return "64".equals(architecture);
   }

   /**
    * Determines whether the platform is Linux.
    * 
    * @return true if the Linux operating system; otherwise false
    */
   public static boolean getPlatformIsLinux() {
      // Reference comparison holds only because getPlatform returns these exact constant objects.
      // A newly built string with the same text would not match.
      return kOPERATING_SYSTEM_LINUX == getPlatform();
   }

   /**
    * Determines whether the platform is Mac OSX.
    * 
    * @return true if the Mac OSX operating system; otherwise false
    */
   public static boolean getPlatformIsMacOSX() {
      return kOPERATING_SYSTEM_MAC_OSX == getPlatform();
   }

   /**
    * Determines whether the given platform is Windows.
    * 
    * @return true if the Windows operating system; otherwise false
    */
   public static boolean getPlatformIsWindows() {
      String platform;
      // getPlatform gives every Windows name as one of the 7, Vista and XP constants.
      boolean bWindows = (platform = getPlatform()) == kOPERATING_SYSTEM_WINDOWS_7  
         || platform == kOPERATING_SYSTEM_WINDOWS_VISTA
         || platform == kOPERATING_SYSTEM_WINDOWS_XP
         ;
      return(bWindows);
   }

   /**
    * Determines whether the given platform is Windows 7.
    * 
    * @return true if the Windows 7 operating system; otherwise false
    */
   public static boolean getPlatformIsWindows7() {
      return kOPERATING_SYSTEM_WINDOWS_7 == getPlatform();
   }

   /**
    * Determines whether the given platform is Windows Vista.
    * 
    * @return true if the Windows Vista operating system; otherwise false
    */
   public static boolean getPlatformIsWindowsVista() {
      return kOPERATING_SYSTEM_WINDOWS_VISTA == getPlatform();
   }

   /**
    * Determines whether the given platform is Windows XP.
    * 
    * @return true if the Windows XP operating system; otherwise false
    */
   public static boolean getPlatformIsWindowsXP() {
      return kOPERATING_SYSTEM_WINDOWS_XP == getPlatform();
   }   

   /**
    * Gets the directory suitable for temporary file usage, from the
    * "java.io.tmpdir" system property.
    * 
    * @return absolute path of the temporary directory, ending with a separator
    */
   public static String getPlatformTempDirectory() {
      File tempDirectory = new File(System.getProperty("java.io.tmpdir"));
      // File drops a trailing separator from the property, so exactly one separator is appended,
      // e.g. "/tmp/" becomes "/tmp" then "/tmp/".
      return(tempDirectory.getAbsolutePath() + File.separator);
   } 
}
