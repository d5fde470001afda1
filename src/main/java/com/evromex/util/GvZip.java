/*
 * Static helpers for zip and jar archives: building archives from files, directories or
 * name-to-file maps (optionally signing jars with the JDK's jarsigner), extracting one entry or a
 * whole archive into a directory while refusing entries whose paths resolve outside it, and
 * rewriting an archive in place to drop, replace or rename entries. Path separators come up
 * throughout: the isStandardFormat and toStandardFormat overloads detect and convert '\\' names to
 * '/', and zipUpdate normalizes both the archive and its requests before matching names. The
 * archive-building loops and zipExtractFiles report percent complete to PropertyChangeListeners
 * kept in one shared static list. The nested ZipFileHeader reads and decodes the local file header
 * found at the very start of a file.
 */
package com.evromex.util;

import com.evromex.app.GvLauncher;
import com.evromex.util.logger.GvLogger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class GvZip {
  /**
   * Entry-name prefix that isStandardFormat(File) skips when judging an archive's separator style.
   */
  public static final String kMETA_ENTRY_PREFIX = "META-INF";

	/**
	 * Property name carried by every progress event that postProgress fires.
	 */
	public static final String kPROPERTY_PROGRESS = "com.evromex.util.GvZip.progress";

	private static GvZip singleton = new GvZip();
  /**
   * Shared by all callers across the class; created on first use by getListeners, so read it only
   * through that method.
   */
  private static List listeners;

  /**
   * Only static methods are exposed, so callers never construct instances.
   */
  private GvZip(){}

  public static void addProgressListener(PropertyChangeListener listener) {
    getListeners().add(listener);
  }

  /**
   * Looks up the entry with isMember first, so a name written with the other separator style still
   * finds its entry. Returns -1 when the archive can't be opened or no such entry exists, because
   * the resulting exception is swallowed and crc keeps its initial value.
   */
  public static long getCRC(File zipFile,
                            String entryName) {

    long crc = -1L;
    try (ZipFile zipFileIn = new ZipFile(zipFile)) {
      entryName = isMember(zipFile, entryName);
      ZipEntry entry = zipFileIn.getEntry(entryName);
      crc = entry.getCrc();
    } catch (Exception e) {
    }
    return crc;
  }

  /**
   * Builds one entry name per file, in the same order as targets: the file's path as given when
   * bIncludePathname is true, otherwise just its last name component. For example, new
   * File("docs/a.txt") becomes "docs/a.txt" or "a.txt".
   */
  protected static String[] getEntryNamesFromFilenames(File[] targets,
                                                       boolean bIncludePathname) throws Exception {
    String[] names = new String[targets.length];
    File target = null;
    for (int i=0; i<names.length; i++) {
      target = targets[i];
      names[i] = bIncludePathname? target.getPath() : target.getName();
    }
    return names;
  }

  /**
   * CRC-32 of the whole array. This is the same checksum a zip entry records, so it can be
   * compared with getCRC(File, String).
   */
  public static long getCRC(byte[] bytes) {
    CRC32 crc = new CRC32();
    crc.update(bytes);
    return crc.getValue();
  }

  /**
   * Lazily creates the Vector, whose methods are synchronized, so listeners may be added or
   * removed while another thread posts progress.
   */
  protected static List getListeners() {
    if (listeners == null) {
      listeners = new Vector();
    }
    return listeners;
  }

  /**
   * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
   * test. The trailing separator keeps a sibling with a longer name from passing: with directory
   * /out, /outside/x.txt fails while /out/x.txt passes.
   */
  private static boolean isInsideDirectory(File directory,
                                           File file) throws IOException {
    String base = new File(directory, ".").getCanonicalPath();
    String path = file.getCanonicalPath();
    if (!base.endsWith(File.separator)) {
      base += File.separator;
    }
    return path.startsWith(base);
  }

  /**
   * Returns the entry name exactly as stored in the archive, or null when neither form is found or
   * the archive can't be read. When the exact name misses, one retry is made with every separator
   * flipped: a name containing '/' has its '/' replaced by '\\'; otherwise one containing '\\' has
   * them replaced by '/'. For example, "lib\\a.jar" finds a stored "lib/a.jar". A name with no
   * separator gets no retry.
   */
  public static String isMember(File zipFile,
                                String entryNameRequest) {
    String actualName = null;
    try {
      ZipFile zipFileIn = new ZipFile(zipFile);

      String entryNameActual = entryNameRequest;
      ZipEntry entry = zipFileIn.getEntry(entryNameActual);
      if (entry != null) {
        actualName = entryNameActual;
      } else {
        // try different pathname separator -- the requested name may be from a different
        //  platform than the current one!
        boolean bTryReplace = true;
        char oldChar = '\\';
        char newChar = '/';
        if (entryNameRequest.indexOf('/') >= 0) {
          oldChar = '/';
          newChar = '\\';
        } else if (entryNameRequest.indexOf('\\') < 0) {
          bTryReplace = false;
        }
        if (bTryReplace) {
          entryNameRequest = entryNameRequest.replace(oldChar, newChar);
          zipFileIn.close();
          zipFileIn = new ZipFile(zipFile);
          entry = zipFileIn.getEntry(entryNameRequest);
          if (entry != null) {
            actualName = entryNameRequest;
          }
        }
      }
      zipFileIn.close();
    } catch (Exception e) {
    }
    return actualName;
  }

  /**
   * True when the name contains no backslash; a name with no separator at all counts as standard.
   */
  public static boolean isStandardFormat(String pathname) {
    return (pathname.indexOf('\\') < 0);
  }

  /**
   * Only String elements are examined, and the first one holding any separator decides the result:
   * '/' gives true, while only '\\' gives false. An element with both counts as standard, since
   * '/' is tested first. An empty list, or one with no separators at all, is treated as standard.
   */
  public static boolean isStandardFormat(List pathnameList) {
    boolean bStdFormat = true;

    int numElements = pathnameList.size();
    if (numElements > 0) {

      Object element;
      String elementString;
      for (int i=0; i<numElements; i++) {
        element = pathnameList.get(i);
        if (element instanceof String) {
          elementString = (String)element;
          if (elementString.indexOf('/') >= 0) {
            break;
          } else if (elementString.indexOf('\\') >= 0) {
            bStdFormat = false;
            break;
          }
        }
      }
    }
    return bStdFormat;
  }

  /**
   * Same first-decisive-name rule as the List overload, applied to the keys. Every key must be a
   * String, because the keys are copied into a String array.
   */
  public static boolean isStandardFormat(Map pathnameMap) {
    String[] keys = (String[])pathnameMap.keySet().toArray(new String[0]);

    boolean bStdFormat = true;
    if (keys.length > 0) {
      for (int i=0; i<keys.length; i++) {
        String key = keys[i];
        if (key.indexOf('/') >= 0) {
          break;
        } else if (key.indexOf('\\') >= 0) {
          bStdFormat = false;
          break;
        }
      }
    }
    return bStdFormat;
  }

  /**
   * Scans entries in archive order, and the first name with a separator decides the answer, as in
   * the List overload. Zero-length entries and names starting with kMETA_ENTRY_PREFIX are skipped
   * before the test. When the archive can't be read the error is logged and true is returned.
   */
  public static boolean isStandardFormat(File zipFile) {
    boolean bStdFormat = true;

    try (ZipFile zipFileIn = new ZipFile(zipFile)) {
      Enumeration e = zipFileIn.entries();

      ZipEntry oldEntry;
      String name;
      while (e.hasMoreElements()) {
        oldEntry = (ZipEntry)e.nextElement();

        // exclude 0-length entries -- they are most likely directories
        if (oldEntry.getSize() > 0) {
          name = oldEntry.getName();

          // exclude META-INF entries -- they always seem to be in standard format
          // even if the others are not
          if (name.startsWith(kMETA_ENTRY_PREFIX)) continue;

          // test the format of the filename
          if (name.indexOf('/') >= 0) {
            break;
          } else if (name.indexOf('\\') >= 0) {
            bStdFormat = false;
            break;
          }
        }
      }
      zipFileIn.close();
    } catch (IOException e) {
      GvLogger.logError(GvZip.class, e);
    }
    return bStdFormat;
  }

  /**
   * Replaces every backslash with '/'. For example, "dir\\sub\\a.txt" becomes "dir/sub/a.txt".
   * Names without backslashes come back as the same object.
   */
  public static String toStandardFormat(String pathname) {
    String stdFormat = pathname;
    if (pathname.indexOf('\\') >= 0) {
      stdFormat = pathname.replace('\\', '/');
    }
    return stdFormat;
  }

  /**
   * Returns the argument itself when it is null, empty or already judged standard; otherwise
   * returns a new Vector in the same order. Non-String elements, such as the Pattern items
   * zipUpdate accepts, are copied through unchanged.
   */
  public static List toStandardFormat(List pathnameList) {
    List stdFormatList = pathnameList;
    if (pathnameList != null && !isStandardFormat(pathnameList)) {
      int numElements = pathnameList.size();
      if (numElements > 0) {
        stdFormatList = new Vector(numElements);
        Object element;
        for (int i=0; i<numElements; i++) {
          element = pathnameList.get(i);
          if (element instanceof String) {
            element = toStandardFormat((String)element);
          }
          stdFormatList.add(element);
        }
      }
    }
    return stdFormatList;
  }

  /**
   * Returns the argument itself when null or already standard; otherwise a new Hashtable with
   * converted keys and the same values. Values must be non-null, since Hashtable rejects null.
   * Keys that differ only in separator style collapse into one, and the later key in key-set order
   * keeps its value.
   */
  public static Map toStandardFormat(Map pathnameMap) {
    Map stdFormatMap = pathnameMap;
    if (pathnameMap != null && !isStandardFormat(pathnameMap)) {
      String[] keys = (String[])pathnameMap.keySet().toArray(new String[0]);

      if (keys.length > 0) {
        stdFormatMap = new Hashtable(keys.length);
        String key;
        for (int i=0; i<keys.length; i++) {
          key = keys[i];
          stdFormatMap.put(toStandardFormat(key), pathnameMap.get(key));
        }
      }
    }
    return stdFormatMap;
  }

  /**
   * Extracts every non-directory entry whose name starts with dirEntryName, keeping the full entry
   * path under outputDirectory. For example, "lib/a.jar" lands at outputDirectory/lib/a.jar. The
   * prefix test is plain text, so "lib" also matches "library/x". Extraction stops at the first
   * entry that fails or whose path resolves outside outputDirectory.
   */
  public static boolean jarExtractDirectory(File jarFile,
                                            String dirEntryName,
                                            File outputDirectory) {
    boolean bSuccess = true;
    JarFile jar = null;
    try {
      jar = new JarFile(jarFile);

      JarEntry jarEntry = null;
      // The loop condition tests bSuccess, so a failed extraction ends the scan after that entry.
      for (Enumeration entries = jar.entries();
           bSuccess && entries.hasMoreElements(); ) {
        jarEntry = (JarEntry)entries.nextElement();
        if (jarEntry.isDirectory()) {
          continue;
        }
        String entryName = jarEntry.getName();
        if (entryName.startsWith(dirEntryName)) {
          File outFile = new File(outputDirectory, entryName);
          // Rejects names such as "../x" that would write outside the target directory, and stops
          // before writing anything for that entry.
          if (!isInsideDirectory(outputDirectory, outFile)) {
            bSuccess = false;
            break;
          }

          // ensure the directory for the output file exists
          outFile.getParentFile().mkdirs();

          // The helper reopens the jar and looks the entry up by name, so each extracted entry
          // costs one open of the archive.
          bSuccess = jarExtractFile(jarFile, entryName, outFile);
        }
      }

    } catch (IOException e) {
      GvLogger.logError(GvZip.class, e);
    } finally {
      try {
        if (jar != null) {
          jar.close();
        }
      } catch (IOException e) {
      }
    }
    return bSuccess;
  }

  /**
   * Returns false when the entry is not present or an IOException occurs; the output file is
   * written only when the entry exists.
   */
  public static boolean jarExtractFile(File jarFile,
                                       String entryName,
                                       File outputFile) {
    boolean bSuccess = false;
    JarFile jar = null;
    InputStream jarIn = null;
    ZipEntry zipEntry = null;
    try {
      jar = new JarFile(jarFile);

      zipEntry = jar.getEntry(entryName);
      if (zipEntry != null) {
        jarIn = jar.getInputStream(zipEntry);
        // Stream ownership passes to GvFileUtil here. The finally block closes only the JarFile,
        // which also closes the streams it handed out.
        bSuccess = jarExtractFile(jarIn, outputFile);
      }
    } catch (IOException e) {
      GvLogger.logError(GvZip.class, e);
    } finally {
      try {
        if (jar != null) {
          jar.close();
        }
      } catch (IOException e) {
      }
    }
    return bSuccess;
  }

  /**
   * Any Throwable from the copy, including runtime errors, is logged and reported as false instead
   * of propagating.
   */
  public static boolean jarExtractFile(InputStream jarEntryInputStream,
                                       File outputFile) {
    boolean bSuccess = false;
    try {
      GvFileUtil.newFileFromInputStream(outputFile,
                                       jarEntryInputStream,
                                       false);
      bSuccess = true;
    } catch (Throwable t) {
      GvLogger.logError(GvZip.class, t);
      t.printStackTrace();
    }
    return bSuccess;
  }

  /**
   * Same traversal and stop-on-first-failure rules as jarExtractDirectory, applied to every
   * non-directory entry in the jar.
   */
  public static boolean jarExtractFiles(File jarFile,
                                        File outputDirectory) {
    boolean bSuccess = true;

    JarFile jar = null;
    try {
      jar = new JarFile(jarFile);

      JarEntry jarEntry = null;
      for (Enumeration entries = jar.entries();
           bSuccess && entries.hasMoreElements(); ) {
        jarEntry = (JarEntry)entries.nextElement();
        if (jarEntry.isDirectory()) {
          continue;
        }
        String entryName = jarEntry.getName();
        File outFile = new File(outputDirectory, entryName);
        if (!isInsideDirectory(outputDirectory, outFile)) {
          bSuccess = false;
          break;
        }

        // ensure the directory for the output file exists
        outFile.getParentFile().mkdirs();

        bSuccess = jarExtractFile(jarFile, entryName, outFile);
      }

    } catch (IOException e) {
      GvLogger.logError(GvZip.class, e);
    } finally {
      try {
        if (jar != null) {
          jar.close();
        }
      } catch (IOException e) {
      }
    }
    return bSuccess;
  }

  /**
   * Packs every file that GvFileUtil.getDescendantFiles returns under targetDirectory, naming each
   * entry by its path relative to that directory. For example, with target /d, the file
   * /d/sub/a.txt becomes "sub/a.txt", keeping the platform's separator. A null directory skips
   * packing and passes a null map on, so only the signing step runs.
   */
  public static void jarFiles(File jarFile,
                              File targetDirectory,
                              String keystore,
                              String password,
                              String certificateAlias) throws Exception {

    Map targetsMap = null;
    if (targetDirectory != null) {
      if (!targetDirectory.isDirectory()) {
        throw new IllegalArgumentException("target must be a directory");
      }

      // The separator is appended so that substring drops both the base and the separator that
      // follows it.
      String basePath = targetDirectory.getAbsolutePath() + File.separator;
      int basePathLen = basePath.length();
      File targetFiles[] = (File[])
          GvFileUtil.getDescendantFiles(targetDirectory,
                                       (java.util.regex.Pattern)null,
                                       true,
                                       false,
                                       false,
                                       new Vector()).toArray(new File[0]);

      String relFilename;
      File file;

      targetsMap = new Hashtable();
      for (int i=0; i<targetFiles.length; i++) {
        file = targetFiles[i];
        relFilename = file.getAbsolutePath().substring(basePathLen);
        targetsMap.put(relFilename, file);
      }
    }
    jarFiles(jarFile, targetsMap, keystore, password, certificateAlias);
  }

  /**
   * Files and names are paired by index from the values and key views, so the map must iterate
   * both in matching order. A null map leaves all three arrays null, and the callee then only
   * signs.
   */
  public static void jarFiles(File jarFile,
                              Map targetsMap,
                              String keystore,
                              String password,
                              String certificateAlias) throws Exception {
    File[] files = null;
    String[] names = null;
    boolean[] bNoCompress = null;
    if (targetsMap != null) {
      Collection values = targetsMap.values();
      files = (File[])values.toArray(new File[values.size()]);
      names = (String[])targetsMap.keySet().toArray(new String[0]);
      bNoCompress = new boolean[files.length];
    }
    jarFiles(jarFile, files, names, keystore, password, certificateAlias, bNoCompress);
  }

  /**
   * Entry names come from getEntryNamesFromFilenames; the local bNoCompress is never passed on, so
   * every entry is deflated.
   */
  public static void jarFiles(File jarFile,
                              File[] targets,
                              boolean bIncludePathname,
                              String keystore,
                              String password,
                              String certificateAlias) throws Exception {
    String[] entryNames = null;
    boolean[] bNoCompress = null;
    if (targets != null) {
      entryNames = getEntryNamesFromFilenames(targets, bIncludePathname);
    }
    jarFiles(jarFile, targets, entryNames, keystore, password, certificateAlias, null);
  }

  /**
   * Writes the archive only when targets is non-null, then signs it in place when certificateAlias
   * is set, by running the jarsigner found in the running JDK's bin directory. Whatever launch
   * returns is rethrown when it is an Exception, so signing failures surface to the caller.
   */
  public static void jarFiles(File jarFile,
                              File[] targets,
                              String[] entryNames,
                              String keystore,
                              String password,
                              String certificateAlias,
                              boolean[] bNoCompress) throws Exception {
    if (targets != null) {
      // The FileOutputStream is closed by the callee when it closes the jar stream.
      jarFiles(new FileOutputStream(jarFile),
               targets,
               entryNames,
               bNoCompress);
    }
    if (certificateAlias != null) {
       Object retVal = new GvLauncher().launch(new String[]{
        new File(System.getProperty("java.home"), "bin" + File.separator + "jarsigner").getPath(),
        "-keystore", keystore,
        "-storepass", password,
        jarFile.getAbsolutePath(),
        certificateAlias}, true);
       if (retVal instanceof Exception)
         throw (Exception)retVal;
    }
  }

  /**
   * Writes one entry per target, in order, and closes the JarOutputStream at the end, which also
   * closes outputStream. With null entryNames, entry names are the bare file names. When
   * bNoCompress[i] is true the entry is STORED. A stored entry needs its size, compressed size and
   * CRC before putNextEntry, so the file is read once for the CRC and then reopened to copy its
   * bytes.
   */
  public static void jarFiles(OutputStream outputStream,
                              File[] targets,
                              String[] entryNames,
                              boolean[] bNoCompress) throws Exception {

    byte buf[] = new byte[1024];
    File target;
    int bytesRead = 0;

    JarOutputStream jarOut = new JarOutputStream(new BufferedOutputStream(outputStream));

    // get entry names from filenames if none specified
    if (entryNames == null) {
      entryNames = getEntryNamesFromFilenames(targets, false);
    }

    for (int i=0; i<targets.length; i++) {
      // Percent is posted before each file, so with 4 targets listeners see 0, 25, 50 and 75; 100
      // is never posted.
      postProgress(i*100/targets.length);
      target = targets[i];
      bytesRead = 0;
      BufferedInputStream in = new BufferedInputStream(new FileInputStream(target));
      // Gives other threads a turn between files during a long packing run.
      Thread.yield();

      JarEntry entry = new JarEntry(entryNames[i]);
      entry.setMethod(ZipEntry.DEFLATED);
      if (bNoCompress != null && bNoCompress[i]) {
        entry.setMethod(ZipEntry.STORED);
        entry.setCompressedSize(target.length());
        entry.setSize(target.length());
        CRC32 crc = new CRC32();
        while ((bytesRead = in.read(buf)) != -1)
          crc.update(buf, 0, bytesRead);
        entry.setCrc(crc.getValue());

        // reset target input stream
        in.close();
        in = new BufferedInputStream(new FileInputStream(target));
      }
      jarOut.putNextEntry(entry);

      while ((bytesRead = in.read(buf)) != -1)
        jarOut.write(buf, 0, bytesRead);
      in.close();
    }
    jarOut.close();
  }

  /**
   * Without an alias, the entries are written straight into outputStream, which is closed
   * afterwards. With an alias, the signed jar is first built in a temporary file, because
   * jarsigner needs a file path, and its bytes are then copied into outputStream, which is left
   * open on that path.
   */
  public static void jarFiles(OutputStream outputStream,
                              File[] targets,
                              boolean bIncludePathname,
                              String keystore,
                              String password,
                              String certificateAlias) throws Exception {
    if (certificateAlias == null) {
      String[] names = getEntryNamesFromFilenames(targets, bIncludePathname);
      jarFiles(outputStream, targets, names, null);
    } else {
      File jarFile = GvFileUtil.getTemporaryFile();
      jarFiles(jarFile,
               targets,
               bIncludePathname,
               keystore,
               password,
               certificateAlias);

      FileInputStream in = new FileInputStream(jarFile);
      byte buffer[] = new byte[4096];
      try {
        for (int i = in.read(buffer); i != -1; i = in.read(buffer)) {
          outputStream.write(buffer, 0, i);
        }
      } catch (Exception e) {
        throw e;
      } finally {
        in.close();
      }
    }
  }

  /**
   * Copies the listener list into an array first, so a listener that adds or removes listeners
   * during its callback does not disturb the loop. Listeners run synchronously on the thread doing
   * the work, with GvZip.class as the event source and a null old value.
   */
  protected static void postProgress(int percentDone) {
    PropertyChangeListener[] listeners = (PropertyChangeListener[]) getListeners().toArray(new PropertyChangeListener[0]);

    if (listeners.length > 0) {
      PropertyChangeEvent event = new PropertyChangeEvent(GvZip.class,
                                                          kPROPERTY_PROGRESS,
                                                          null,
                                                          new Integer(percentDone));

      for (int i=0; i<listeners.length; i++) {
        listeners[i].propertyChange(event);
      }
    }
  }

  public static void removeProgressListener(PropertyChangeListener listener) {
    getListeners().remove(listener);
  }

  /**
   * Rewrites a backslash-named archive in place: the original is copied to a temporary file, then
   * the original is overwritten with every entry renamed to '/' separators. Only names and
   * contents carry over, since zipWriteEntry creates fresh entries. The same File object is
   * returned whether or not it was rewritten. IOExceptions are logged, not thrown.
   */
  public static File toStandardFormat(File zipFile) {
    File stdFormatFile = zipFile;

    if (zipFile != null && !isStandardFormat(zipFile)) {
      try {
        File temp = GvFileUtil.getTemporaryFile(zipFile.getName());

        GvFileUtil.copyFile(zipFile, temp);

        ZipFile zipFileIn = new ZipFile(temp);

        // Opening the output truncates the original, which is why the entries are read from the
        // temporary copy.
        FileOutputStream  fileOut   = new FileOutputStream(zipFile);
        BufferedOutputStream  buffOut   = new BufferedOutputStream(fileOut);
        ZipOutputStream out = new ZipOutputStream(buffOut);

        Enumeration e = zipFileIn.entries();

        ZipEntry oldEntry;
        String name;

        while (e.hasMoreElements()) {
          oldEntry = (ZipEntry)e.nextElement();
          name = oldEntry.getName();

          InputStream   zipIn = zipFileIn.getInputStream(oldEntry);
          BufferedInputStream  in = new BufferedInputStream(zipIn);

          // Entry order matches the original archive, including directory entries.
          zipWriteEntry(toStandardFormat(name), in, out);

          in.close();
        }
        zipFileIn.close();

        out.close();

      } catch (IOException e) {
        GvLogger.logError(GvZip.class, e);
      }
    }
    return stdFormatFile;
  }

  /**
   * Copies one entry's bytes into outputFile, creating or truncating it. Returns false when the
   * entry is absent or an IOException occurs, and true only after the full copy.
   */
  public static boolean zipExtractFile(File zipFile,
                                       String entryName,
                                       File outputFile) {
    boolean bSuccess = false;

    byte[] bytes = new byte[1024];
    int bytesRead;

    ZipFile zip = null;
    ZipEntry zipEntry = null;
    InputStream zipIn = null;
    BufferedInputStream in = null;
    FileOutputStream fileOut = null;
    BufferedOutputStream out = null;
    try {
      zip = new ZipFile(zipFile);
      zipEntry = zip.getEntry(entryName);
      if (zipEntry != null) {
        zipIn = zip.getInputStream(zipEntry);
        in = new BufferedInputStream(zipIn);

        fileOut = new FileOutputStream(outputFile);
        out = new BufferedOutputStream(fileOut);

        // read on a non-empty buffer returns at least one byte or -1, so the >= 0 test ends the
        // loop only at end of stream.
        while ((bytesRead = in.read(bytes)) >= 0) {
          out.write(bytes, 0, bytesRead);
        }
        bSuccess = true;
      }
    } catch (IOException e) {
      GvLogger.logError(GvZip.class, e);
    } finally {
      try {
        if (zip != null) zip.close();
        if (out != null) out.close();
      } catch (IOException e1) {
      }
    }
    return bSuccess;
  }

  /**
   * Extracts every non-directory entry under outputDirectory with its full entry path, stopping at
   * the first failure or at an entry that would resolve outside the directory. Each entry is
   * handed to zipExtractFile, which reopens the archive by name.
   */
  public static boolean zipExtractFiles(File zipFile,
                                        File outputDirectory) {
    boolean bSuccess = true;

    ZipFile zip = null;
    ZipEntry zipEntry = null;
    int total = 0;
    int numExtracted = 0;
    try {
      zip = new ZipFile(zipFile);
      total = zip.size();

      for (Enumeration entries = zip.entries();
           bSuccess && entries.hasMoreElements(); ) {

        // numExtracted counts directory entries too, so with 5 entries the posted values are 0,
        // 20, 40, 60 and 80. An empty archive never enters the loop, so total is never used as a
        // zero divisor.
        postProgress(numExtracted * 100/total);

        zipEntry = (ZipEntry)entries.nextElement();

        // only extract files -- ignore the directory entries
        if (!zipEntry.isDirectory()) {
          String entryName = zipEntry.getName();
          File outFile = new File(outputDirectory, entryName);
          if (!isInsideDirectory(outputDirectory, outFile)) {
            bSuccess = false;
            break;
          }

          // ensure the directory for the output file exists
          outFile.getParentFile().mkdirs();

          bSuccess = zipExtractFile(zipFile, entryName, outFile);
        }
        ++numExtracted;
      }

    } catch (IOException e) {
      GvLogger.logError(GvZip.class, e);

    } finally {
      try {
        if (zip != null) zip.close();
      } catch (IOException e) {
      }
    }
    return bSuccess;
  }

  /**
   * Entries are named by each file's bare name.
   */
  public static void zipFiles(File zipFile,
                              File[] targets) throws IOException {
    zipFiles(zipFile, targets, null);
  }

  /**
   * Files and names are paired by index from the values and key views, so both must iterate in the
   * same order.
   */
  public static void zipFiles(File zipFile,
                              Map targetsMap) throws IOException {
    Collection values = targetsMap.values();
    File[] files = (File[])values.toArray(new File[values.size()]);
    String[] entryNames = (String[])targetsMap.keySet().toArray(new String[targetsMap.size()]);

    zipFiles(zipFile, files, entryNames);
  }

  /**
   * Deflates each existing target into a new archive at zipFile, replacing any file already there.
   * Null or missing targets are skipped silently, but they still use up their index, so
   * targetEntryNames stays aligned with targets. Each entry's timestamp is taken from the file's
   * last-modified time.
   */
  public static void zipFiles(File zipFile,
                              File[] targets,
                              String[] targetEntryNames) throws IOException {
    byte[] bytes = new byte[1024];
    File target;
    String entryName;
    ZipEntry zipEntry;

    int bytesRead;

    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));


    for (int i=0; i<targets.length; i++) {
      postProgress(i*100/targets.length);
      target = targets[i];

      if (target != null && target.exists()) {
        entryName = targetEntryNames != null? targetEntryNames[i] : target.getName();

        Thread.yield();
        zipEntry = new ZipEntry(entryName);
        zipEntry.setTime(target.lastModified());
        out.putNextEntry(zipEntry);

        FileInputStream in = new FileInputStream(target);

        while ((bytesRead = in.read(bytes)) >= 0) {
          out.write(bytes, 0, bytesRead);
        }
        out.closeEntry();
        in.close();
      }
    }

    out.close();
  }

  /**
   * The count includes directory entries as well as files.
   */
  public static int zipNumEntries(File zipFile) throws Exception {
    try (ZipFile zfile = new ZipFile(zipFile)) {
      return zfile.size();
    }
  }

  /**
   * Rewrites zipFile in place and returns it, or returns null after an IOException, when zipFile
   * is put back as it was before the update. The archive
   * and all request names are first normalized to '/' separators. Pattern items in removeEntries
   * are matched against whole entry names, and other items by equality. Updates are written last,
   * so a name listed both for removal and for update ends up with the update's content.
   */
  public static File zipUpdate(File zipFile,
                               List removeEntries,
                               Map updateEntries) {
    File retVal = null;

    // The archive is normalized first, so the names read below can be compared directly with the
    // normalized request names.
    zipFile = toStandardFormat(zipFile);
    removeEntries = toStandardFormat(removeEntries);
    updateEntries = toStandardFormat(updateEntries);

    // get any regular expressions contained in the remove entries list
    Vector regExpressions = new Vector();
    // Pattern items are set apart here; the remaining items are later matched by equality through
    // contains.
    int iMax = removeEntries != null? removeEntries.size() : 0;
    Object removeEntry;
    for (int i=0; i<iMax; i++) {
      removeEntry = removeEntries.get(i);
      if (removeEntry instanceof Pattern) {
        regExpressions.add(removeEntry);
      }
    }

    File temp = null;
    ZipFile zipFileIn = null;
    ZipOutputStream out = null;
    try {
      // The original is copied aside and entries are read from the copy, because opening zipFile
      // for output below truncates it. The copy also serves to restore the archive if the rewrite
      // fails.
      temp = GvFileUtil.getTemporaryFile(zipFile.getName());

      GvFileUtil.copyFile(zipFile, temp);

      zipFileIn = new ZipFile(temp);

      FileOutputStream  fileOut   = new FileOutputStream(zipFile);
      BufferedOutputStream  buffOut   = new BufferedOutputStream(fileOut);
      out = new ZipOutputStream(buffOut);

      Enumeration e = zipFileIn.entries();

      ZipEntry oldEntry;
      File oldFile;
      InputStream   zipIn;
      BufferedInputStream  in;
      FileInputStream fileIn;
      String name;
      boolean bRegExpMatch = false;

      while (e.hasMoreElements()) {
        Thread.yield();

        oldEntry = (ZipEntry)e.nextElement();
        // Names are normalized again so the Pattern and equality checks see '/' separators even
        // for entries missed by the whole-archive check.
        name = toStandardFormat(oldEntry.getName());

        // check if name matches any regular expressions
        bRegExpMatch = false;
        iMax = regExpressions.size();
        for (int i=0; i<iMax; i++) {
          if (((Pattern)regExpressions.get(i)).matcher(name).matches()) {
            bRegExpMatch = true;
            break;
          }
        }

        // A removed name is skipped here; if the same name is also an update key it is still
        // written in the update pass.
        if (bRegExpMatch ||
            removeEntries != null && removeEntries.contains(name)) {
          continue;
        }

        // check if the entry name matches any of the update entries -- if so
        // don't copy the original entry and wait until the update list is
        // processed
        if (updateEntries != null && updateEntries.get(name) != null) {
          // Keys mapped to null are not treated as updates, so the original entry is kept.
          continue;
        }

        zipIn = zipFileIn.getInputStream(oldEntry);
        in = new BufferedInputStream(zipIn);

        // Kept entries are written with fresh metadata; only name and content come from the
        // original.
        zipWriteEntry(name, in, out);

        in.close();
      }
      zipFileIn.close();

      // Each value is opened as a File, so every update value must be a File; keys become the new
      // entry names.
      if (updateEntries != null) {
        String[] keys = (String[])updateEntries.keySet().toArray(new String[0]);
        for (int i=0; i<keys.length; i++) {
          name = keys[i];
          oldFile = (File)updateEntries.get(name);

          fileIn = new FileInputStream(oldFile);
          in = new BufferedInputStream(fileIn);

          zipWriteEntry(name, in, out);

          in.close();
        }
      }

      out.close();

      retVal = zipFile;

    } catch (IOException e) {
      GvLogger.logError(GvZip.class, e);
      // close what is open, then put the original archive back from its copy
      try {
        if (zipFileIn != null) zipFileIn.close();
        if (out != null) out.close();
      } catch (IOException e1) {
      }
      try {
        // Restoration runs only if the output stream was created, the only point at which the
        // original could already have been truncated.
        if (out != null) GvFileUtil.copyFile(temp, zipFile);
      } catch (IOException e1) {
        GvLogger.logError(GvZip.class, e1);
      }
    }

    return retVal;
  }

  /**
   * Starts a new entry and copies the stream to its end. putNextEntry closes any open entry first,
   * so consecutive calls need no closeEntry. Neither stream is closed here. An IOException is
   * logged and reported as false.
   */
  public static boolean zipWriteEntry(String entryName,
                                      InputStream in,
                                      ZipOutputStream out) {
    boolean bSuccess = false;
    try {
      byte[] bytes = new byte[1024];
      int bytesRead;
      ZipEntry newEntry = new ZipEntry(entryName);
      out.putNextEntry(newEntry);

      while ((bytesRead = in.read(bytes)) >= 0) {
        out.write(bytes, 0, bytesRead);
      }
      bSuccess = true;
    } catch (IOException e) {
      GvLogger.logError(GvZip.class, e);
    }
    return bSuccess;
  }

  /**
   * Reads the local file header at offset 0 of a file and lazily caches the header, the filename
   * length and the extra field. Each read opens a fresh stream at the start of the file, so the
   * extra field is found by reading everything up to its end and copying out the tail.
   */
  public static class ZipFileHeader {
    public static long LOCSIG = 0x04034b50L;  // "PK\003\004"
    public static long EXTSIG = 0x08074b50L;  // "PK\007\008"
    public static long CENSIG = 0x02014b50L;  // "PK\001\002"
    public static long ENDSIG = 0x06054b50L;  // "PK\005\006"
    /**
     * Fixed part of the local header in bytes; the filename and extra field follow it.
     */
    public static final int LOCHDR= 30;   // LOC header size
    public static final int EXTHDR= 16;   // EXT header size
    public static final int CENHDR= 46;   // CEN header size
    public static final int ENDHDR= 22;   // END header size

    /**
     * Offsets of the LOC* fields, counted from the start of the local header.
     */
    public static final int LOCVER= 4;   // version needed to extract
    public static final int LOCFLG= 6;   // general purpose bit flag
    public static final int LOCHOW= 8;   // compression method
    public static final int LOCTIM= 10;  // modification time
    public static final int LOCCRC= 14;  // uncompressed file crc-32 value
    public static final int LOCSIZ= 18;  // compressed size
    public static final int LOCLEN= 22;  // uncompressed size
    public static final int LOCNAM= 26;  // filename length
    public static final int LOCEXT= 28;  // extra field length

    public static final int EXTCRC= 4;   // uncompressed file crc-32 value
    public static final int EXTSIZ= 8;   // compressed size
    public static final int EXTLEN= 12;  // uncompressed size

    public static final int CENVEM= 4;   // version made by
    public static final int CENVER= 6;   // version needed to extract
    public static final int CENFLG= 8;   // encrypt, decrypt flags
    public static final int CENHOW= 10;  // compression method
    public static final int CENTIM= 12;  // modification time
    public static final int CENCRC= 16;  // uncompressed file crc-32 value
    public static final int CENSIZ= 20;  // compressed size
    public static final int CENLEN= 24;  // uncompressed size
    public static final int CENNAM= 28;  // filename length
    public static final int CENEXT= 30;  // extra field length
    public static final int CENCOM= 32;  // file comment length
    public static final int CENDSK= 34;  // volume number start
    public static final int CENATT= 36;  // internal file attributes
    public static final int CENATX= 38;  // external file attributes
    public static final int CENOFF= 42;  // offset of local header

    public static final int ENDSUB= 8;   // number of entries on this disk
    public static final int ENDTOT= 10;  // total number of entries
    public static final int ENDSIZ= 12;  // central directory size
    public static final int ENDOFF= 16;  // central directory offset
    public static final int ENDCOM= 20;  // zip file comment length

    protected File file;
    protected byte[] locFileHeader;
    protected int filenameLen = -1;
    protected int extraFieldLen = -1;
    protected byte[] extraField;

    public ZipFileHeader() {
    }

    public ZipFileHeader(File file) throws FileNotFoundException {
      this();
      setFile(file);
    }
    /**
     * Little-endian unsigned 16-bit read. For example, bytes {0x34, 0x12} give 0x1234; the 0xff
     * masks stop sign extension of negative bytes.
     */
    public static final int get16(byte b[], int off) {
      return (b[off] & 0xff) | ((b[off+1] & 0xff) << 8);
    }
    /**
     * Little-endian unsigned 32-bit read built from two 16-bit halves. For example, {0x78, 0x56,
     * 0x34, 0x12} gives 0x12345678; the final mask keeps the result non-negative as a long.
     */
    public static final long get32(byte b[], int off) {
      return (get16(b, off) | ((long)get16(b, off+2) << 16)) & 0xffffffffL;
    }
    /**
     * Reads header, filename and extra field in one pass from the start of the file. For example,
     * with a 30-byte header, a 10-byte name and 4 extra bytes, it reads 44 bytes and keeps bytes
     * 40 to 43.
     */
    public byte[] getLocalFileHeaderExtraField() throws IOException {
      if (extraField == null) {
        byte[] localHeader = getLocalFileHeader();
        int filenameLength = getLocalFileHeaderFilenameLength();
        int extraFieldLength = getLocalFileHeaderExtraFieldLength();

        // the extra field follows the header and the filename in the file
        int extraFieldOffset = localHeader.length+filenameLength;
        byte[] prefix = new byte[extraFieldOffset+extraFieldLength];
        readFully(prefix, 0, prefix.length);
        extraField= new byte[extraFieldLength];
        System.arraycopy(prefix, extraFieldOffset, extraField, 0, extraFieldLength);
      }
      return extraField;
    }
    /**
     * Cached after the first read; -1 marks it as not yet read.
     */
    public int getLocalFileHeaderExtraFieldLength() throws IOException {
      if (extraFieldLen < 0) {
        extraFieldLen = get16(getLocalFileHeader(), LOCEXT);
      }
      return extraFieldLen;
    }
    public int getLocalFileHeaderFilenameLength() throws IOException {
      if (filenameLen < 0) {
        filenameLen = get16(getLocalFileHeader(), LOCNAM);
      }
      return filenameLen;
    }
    public File getFile() {
      return file;
    }
    /**
     * Reads LOCHDR bytes from the start of the file and checks the signature before caching. A
     * mismatch throws InvalidObjectException, leaves nothing cached, and lets the next call read
     * again.
     */
    public byte[] getLocalFileHeader() throws IOException {
      if (locFileHeader == null) {
        byte[] header = new byte[LOCHDR];
        readFully(header, 0, LOCHDR);
        if (!checkLocalFileHeaderSignature(header)) {
          throw new InvalidObjectException("invalid header signature");
        }
        locFileHeader = header;
      }
      return locFileHeader;
    }

    public static boolean checkLocalFileHeaderSignature(byte[] localFileHeader) {
      return get32(localFileHeader, 0) == ZipFileHeader.LOCSIG;
    }

    /**
     * Opens a new stream for each call, so reading always starts at byte 0 of the file and offset
     * refers to the array only. The loop repeats short reads until len bytes arrive, and throws
     * EOFException if the file ends first.
     */
    protected void readFully(byte[] bytes,
                             int offset,
                             int len) throws IOException {
      FileInputStream in = new FileInputStream(getFile());
      int n;
      for (; len > 0; ) {
        n = in.read(bytes, offset, len);
        if (n == -1) {
          in.close();
          throw new EOFException();
        }
        offset += n;
        len -= n;
      }
      in.close();
    }
    public void setFile(File file) {
      this.file = file;
    }
    /**
     * Dumps each header field in hex. An unreadable or invalid header yields the exception message
     * instead.
     */
    public String toString() {
      String retVal;
      try {
        byte[] header = getLocalFileHeader();
        retVal =  "signature    : 0x" + Long.toHexString(get32(header, 0)) + "\n";
        retVal += "version      : 0x" + Integer.toHexString(get16(header, LOCVER)) + "\n";
        retVal += "gen purpose  : 0x" + Integer.toHexString(get16(header, LOCFLG)) + "\n";
        retVal += "comp method  : 0x" + Integer.toHexString(get16(header, LOCHOW)) + "\n";
        retVal += "mod time     : 0x" + Integer.toHexString(get16(header, LOCTIM)) + "\n";
        retVal += "mod date     : 0x" + Integer.toHexString(get16(header, 12)) + "\n";
        retVal += "crc-32       : 0x" + Long.toHexString(get32(header, LOCCRC)) + "\n";
        retVal += "comp size    : 0x" + Long.toHexString(get32(header, LOCSIZ)) + "\n";
        retVal += "uncomp size  : 0x" + Long.toHexString(get32(header, LOCLEN)) + "\n";
        retVal += "filename size: 0x" + Integer.toHexString(get16(header, LOCNAM)) + "\n";
        retVal += "extra    size: 0x" + Integer.toHexString(get16(header, LOCEXT)) + "\n";
      } catch (IOException e) {
        retVal = e.getMessage();
      }
      return retVal;
    }
  }
}
