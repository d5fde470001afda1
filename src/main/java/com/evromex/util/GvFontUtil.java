package com.evromex.util;

import com.evromex.util.logger.GvLogger;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

/**
 * Utility methods useful for processing Fonts.
 */
public class GvFontUtil {

   public static final String kFONT_FILE_APPENDIX = ".ttf"; 

   /**
    * Shared cache keyed by the name that was requested, not by the loaded font's own name. It is
    * created lazily by getLoadedFontsByName.
    */
   public static Map<String,Font> loadedFontsByName;

   protected GvFontUtil() {
      // no-op
   }

   /**
    * Gets non-null font object associated with the given name and
    * style, or if not found, a generic reference to the abstract Font family.
    * 
    * @param name name of the font family or font name
    * @param style style constant for the requested font
    * @param size size in pixels
    * @return non-null Font 
    */
   public static Font getFont(String name, int style, int size) {
      // The int size is widened to float and passed on with no fonts directory.
      return(getFont(name, style, size, null));
   }

   /**
    * Gets non-null font object associated with the given name and
    * style, or if not found, a generic reference to the abstract Font family.
    * 
    * @param name name of the font family or font name
    * @param size size in pixels
    * @return non-null Font 
    */
   public static Font getFont(String name, int style, float size) {
      return(getFont(name, style, size, null));
   }

   /**
    * Gets non-null font object associated with the given name and
    * style, or if not found, a generic reference to the abstract Font family.
    * 
    * @param name name of the font family or font name
    * @param style style constant for the requested font
    * @param size size in pixels
    * @param fontsDirectory optional folder location of font .ttf files
    * @return non-null Font 
    */
   public static Font getFont(String name, int style, float size, String fontsDirectory) {

      // The constructor takes only an int size, so deriveFont restores a fractional size: 12.5
      // first becomes 12, then 12.5 again.
      Font font = new Font(name, style, (int)size).deriveFont(style, size);

      // For an unknown name AWT substitutes a default font, so neither its font name nor its
      // family equals the request. That mismatch triggers the cache and file lookup.
      if (!font.getFontName().equals(name)  &&  !font.getFamily().equals(name)) {

         // default font was not found, so looks for a loaded font
         Font candidate = getLoadedFontsByName().get(name);

         // unable to find an already-loaded font so try to load matching font
         if (candidate == null) {
            candidate = loadFont(name, fontsDirectory);
         }

         // requested font was found, so configure for size and style
         if (candidate != null) {
            // deriveFont returns a new Font, so the cached base font keeps its original style and
            // size.
            font = candidate.deriveFont(style, size);
         }
      }

      return(font);
   }


   /**
    * Gets Loaded fonts by name.
    * 
    * @return non-null Map
    */
   public static Map<String,Font> getLoadedFontsByName() {

      if (loadedFontsByName == null) {
         loadedFontsByName = new Hashtable<String,Font>();
      }
      return(loadedFontsByName);
   }


   /**
    * Gets font (not necesarely already loaded) and if found, configured for the
    * given size and style.  Use this method to retrieve Fonts that are 
    * loadable via program resources or the fonts directory.
    * 
    * @param name name of the font family or font name
    * @param style style constant for the requested font
    * @param size size in pixels    
    * @param fontsDirectory optional folder location of font .ttf files
    * @return Font 
    */
   public static Font getLoadableFont(String name, int style, float size, String fontsDirectory) {

      // look for an already-loaded font
      Font font = getLoadedFontsByName().get(name);

      // unable to find an already-loaded font so try to load matching font
      if (font == null) {
         font = loadFont(name, fontsDirectory);
      }

      // requested font was found, so configure for size and style
      if (font != null) {
         font = font.deriveFont(style, size);
      }

      return(font);
   }

   /**
    * Loads the font, placing it into the map loadedFontsByName.
    * 
    * @param name name of font family or  font name
    * @param fontsDirectory optional folder location of font .ttf files
    * @return possibly null font of matching family or name
    */
   protected static Font loadFont(String name, String fontsDirectory) {

      Font font = null;

      // The file name is the requested name plus ".ttf". "Foo" is looked up as the resource
      // "/Foo.ttf" at the classpath root, and only then in the directory.
      String fontName = name + kFONT_FILE_APPENDIX;
      String fontRsrc = "/" + fontName;

      // look in resources for font
      InputStream fontStream = GvFontUtil.class.getResourceAsStream(fontRsrc);

      // look in fonts directory
      if (fontStream == null && fontsDirectory != null) {
         // Without a fonts directory, only the classpath resource is tried.
         File fontFile = new File(fontsDirectory, fontName);
         try {
            fontStream = new FileInputStream(fontFile);
         } catch (Exception anyEx) {
            GvLogger.logWarning(GvFontUtil.class, "Font file not found: " + fontFile.getAbsolutePath());
         }
      }

      // attempt to create font
      if (fontStream != null) {
         try (InputStream in = fontStream) {
            // Failures are logged and null is returned. Nothing is cached on failure, so the next
            // request tries to load again.
            font = Font.createFont(Font.TRUETYPE_FONT, fontStream);
            if (font != null) {
               // Caching under the requested name lets later getFont and getLoadableFont calls for
               // that name skip loading.
               getLoadedFontsByName().put(name, font);
               GvLogger.logInfo(GvFontUtil.class, "GvFontUtil.loadFont(): loaded font with name=" + fontName);
            }
         } catch (Exception anyEx) {
            GvLogger.logError(GvFontUtil.class, anyEx);
         }
      } else {
         GvLogger.logWarning(GvFontUtil.class, "GvFontUtil.loadFont(): unable to load font with name=" + fontName);
      }

      return(font);
   }

}
