package com.evromex.util;

import com.evromex.util.logger.GvLogger;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.net.ftp.FTPClient;

public class GvFileUtil
{
	public static final String		kUP_DIR							= "../";

	public static final Map			kGRAPHIC_FILE_EXTENSIONS		= new InitializableHashtable(new Object[] { "gif", "jpg", "jpeg", "png", "tif", "tiff", "bmp" });

	public static final String		kPROPERTY_COMPLETION			= "com.evromex.util.GvFileUtil.completion";
	public static final String		kPROPERTY_INPUT_STREAM			= "com.evromex.util.GvFileUtil.inputStream";
	public static final String		kPROPERTY_PROGRESS				= "com.evromex.util.GvFileUtil.progress";

	public static final Pattern kPATTERN_MATCH_ALWAYS		= Pattern.compile( "." );
	/**
	 * The intersection of classes [a] and [b] is empty, so this pattern matches no input. As a
	 * sub-directory pattern it turns off recursion.
	 */
	public static final Pattern kPATTERN_MATCH_NEVER	= Pattern.compile( "[a&&[b]]" );

	public static final FileTypesFilter kNONDIRECTORIES_FILTER	= new FileTypesFilter( new String[] { FileTypesFilter.kNONDIRECTORY } );
	public static final FileTypesFilter kDIRECTORIES_FILTER		= new FileTypesFilter( new String[] { FileTypesFilter.kDIRECTORY } );
	public static final FileTypesFilter kWARFILES_FILTER	= new FileTypesFilter( new String[] { "war" } );

	protected static int							progress;
	protected static PropertyChangeSupport			propertyChangeSupportDelegate;

protected GvFileUtil()
{
}

/**
 * Sets the flag and then waits for the thread to end. append checks the flag only for FileInfo
 * targets, so for any other target join() waits for the whole copy. An interrupt while waiting is
 * ignored.
 */
public static void abort( Appender appender )
{
	appender.stopRequest();
	try
	{
		appender.join();
	}
	catch ( InterruptedException ie ) {  }
}

public static void addDirToSystemLibraryPath( String directoryPath )
	throws IOException
{
	// Strip one trailing separator so the equality test below matches entries stored without it
	// and the same directory is not added twice.
	if ( directoryPath.endsWith( File.separator ) )
		directoryPath = directoryPath.substring( 0, directoryPath.length() - 1 );
	
    try
    {
    	Class loaderClass = ClassLoader.class;
        // The JVM keeps its native library search path in this static array on ClassLoader;
        // replacing it with a longer copy makes later native library loads also search
        // directoryPath. Runtimes without this field raise NoSuchFieldException, which is rethrown
        // below as IOException.
        Field field = loaderClass.getDeclaredField( "usr_paths" );
        field.setAccessible( true );
        String[] paths = (String[]) field.get( null );
        for (int i = 0; i < paths.length; i++)
        {
            // Already present: return without touching the array, so repeated calls leave it
            // unchanged.
            if (directoryPath.equals(paths[i]))
            	return;
        }
        String[] tmp = new String[paths.length+1];
        System.arraycopy(paths,0,tmp,0,paths.length);
        tmp[paths.length] = directoryPath;
        field.set(null,tmp);
        
        GvLogger.logInfo( com.evromex.util.GvFileUtil.class, "GvFileUtil.addDirToSystemLibraryPath() added " + directoryPath );
    }
    catch (IllegalAccessException e)
    {
        throw new IOException("Failed to get permissions to set library path");
    }
    catch (NoSuchFieldException e)
    {
        throw new IOException("Failed to get field handle to set library path");
    }
}

/**	Delegating method that maps to 
 * {@link #addPropertyChangeListener(String, PropertyChangeListener)}
 */
public static void addProgressListener( PropertyChangeListener listener )
{
	addPropertyChangeListener( kPROPERTY_PROGRESS, listener );
}

public static void addPropertyChangeListener( PropertyChangeListener listener )
{
	boolean bAlready = false;
	//	Only add if not already registered
	PropertyChangeListener[] listeners = getPropertyChangeSupportDelegate().getPropertyChangeListeners();
	// getPropertyChangeListeners() also returns listeners registered for a named property, wrapped
	// in PropertyChangeListenerProxy objects. So this identity check only finds listeners added
	// without a property name.
	for ( int i=0; i<listeners.length; i++ )
	{
		if ( listeners[i] == listener )
		{
			bAlready = true;
			break;
		}
	}
	if ( ! bAlready )
		getPropertyChangeSupportDelegate().addPropertyChangeListener( listener );
}

public static void addPropertyChangeListener( String propertyKey, PropertyChangeListener listener )
{
	boolean bAlready = false;
	//	Only add if not already registered
	PropertyChangeListener[] listeners = getPropertyChangeSupportDelegate().getPropertyChangeListeners( propertyKey );
	for ( int i=0; i<listeners.length; i++ )
	{
		if ( listeners[i] == listener )
		{
			bAlready = true;
			break;
		}
	}
	if ( ! bAlready )
		getPropertyChangeSupportDelegate().addPropertyChangeListener( propertyKey, listener );
}

/**	Delegating signature that maps to {@link #append(Object, InputStream, boolean, long, boolean)}
 */
public static Object append( Object target, InputStream inputStream )
	throws IOException
{
	return append( target, inputStream, true, Long.MAX_VALUE );
}

/**	Delegating signature that maps to {@link #append(Object, InputStream, boolean, long, boolean)}
 */
public static Object append( Object target, InputStream inputStream, boolean bCloseInput, long length )
	throws IOException
{
	return append( target, inputStream, bCloseInput, length, true );
}

/**	Appends a specified number of bytes from an input stream to a File, OutputStream or
 * ByteBuffer target.
 * @param target	File, OutputStream or ByteBuffer.
 * @param inputStream	Input stream.
 * @param bCloseInput	If TRUE, close the input stream when done.
 * @param length	Maximum number of bytes to copy; Long.MAX_VALUE copies to the end of the
 * stream.  If zero or negative, copy nothing.
 * @param bSynchronous	If TRUE, block until copying completed, otherwise, return
 * Appender started as a Thread.
 * @return	If bSynchronous is TRUE, then the original target, else a Thread that
 * may be used to abort the transfer.
 * @exception IOException
 * @see Appender
 * @see #newFileFromInputStream( Object, InputStream, boolean, long, boolean )
 */
public static Object append( Object target, InputStream inputStream, boolean bCloseInput, long length, boolean bSynchronous )
	throws IOException
{
	Object retVal = target;

	if ( bSynchronous )
	{
		
		FileOutputStream	fileOut = null;
		OutputStream	out;
		//	Convert the target to an OutputStream
		if ( target instanceof File )
		{
			fileOut = new FileOutputStream( (File)target, true );
			out = new BufferedOutputStream( fileOut );
		}
		else if ( target instanceof OutputStream )
			out = (OutputStream)target;
		else if ( target instanceof java.nio.ByteBuffer )
			out = new ByteBufferOutputStream( (java.nio.ByteBuffer)target );
		else 
			throw new IllegalArgumentException( "Target must be File or OutputStream" );                                             
		
		// 0 means the length is finite and known, so progress is a percentage; -1 means the length
		// is unknown (Long.MAX_VALUE) or not positive, so progress is a running byte count.
		int percentDone = length > 0 && length < Long.MAX_VALUE ? 0 : -1;
		
		byte[] buffer = new byte[ 16384 ];
		long bytesLeft = length;
		int bytesRead;
		long	writeTime, readTime;
		long	mark;
		writeTime = 0;
		readTime = 0;
		
		// progress is one static value shared by every transfer, so concurrent appends overwrite
		// each other's progress.
		setProgress( 0 );
		
		while ( bytesLeft > 0 )
		{

			mark = System.nanoTime();
			// Each read asks for at most min(bytesLeft, 16384) bytes. A negative return is end of
			// stream; bytesLeft is zeroed so a FileInfo target is still marked finished below.
			if ( (bytesRead = inputStream.read( buffer, 0, (int)Math.min( bytesLeft, buffer.length ) )) < 0 )
			{
				bytesLeft = 0;
				break;
			}
			readTime += System.nanoTime() - mark;
			int bytesWrite = (int)Math.min(bytesLeft, bytesRead);
			
			//	Terminate if stop requested				
			if ( target instanceof FileInfo )
			{
				Appender appender = (Appender)((FileInfo)target).getAppender();
				if ( appender != null )
				{
					if ( appender.getStopRequested() )
						break;
				}
			}
			
			mark = System.nanoTime();
			out.write( buffer, 0, bytesWrite );
			writeTime += System.nanoTime() - mark;
			bytesLeft -= bytesWrite;
			
			//	Switch percent done to bytes if read progress unknown
			int newProgress;
			// Multiply before dividing to keep integer precision, in long arithmetic; for example
			// length 2,000,000 with 500,000 bytes left gives (1,500,000 * 100) / 2,000,000 = 75.
			if ( percentDone >= 0 )
				newProgress = percentDone = (int)(((length - bytesLeft) * 100) / length);
			else
				newProgress = (int)(length - bytesLeft);

			postProgress( target, newProgress );
		}
		if ( GvLogger.willLog( GvFileUtil.class, GvLogger.kLOGLEVEL_DEBUG ) )
			GvLogger.logDebug( com.evromex.util.GvFileUtil.class, "GvFileUtil.append(): readTime=" + readTime + ", writeTime=" + writeTime );
		//	Mark finished only if we reached the length count, implying EOF
		if ( bytesLeft <= 0 && target instanceof FileInfo )
			((FileInfo)target).setFinished( true );
		// The output is closed even when the caller supplied it as an OutputStream; the File case
		// also closes the underlying FileOutputStream.
		out.close();
		if ( fileOut != null )
			fileOut.close();
		if ( GvLogger.willLog( GvFileUtil.class, GvLogger.kLOGLEVEL_DEBUG ) )
			GvLogger.logInfo( com.evromex.util.GvFileUtil.class, "GvFileUtil.append(): closed output stream=" + out );
        if ( bCloseInput )
        	inputStream.close();
	}
	else
	{
		//	Start appender as thread and return it so caller can stop request
		Appender appender = new Appender( target, inputStream, bCloseInput, length );
		// start() returns at once. The Appender calls the four-argument append, which runs
		// synchronously on the new thread, and the thread is returned in place of the target.
		appender.start();
		retVal = appender;
	}
	
	
	return retVal;
}

public static void copy( File source, Object destination )
	throws IOException
{
	copy( source, destination, false );
}

public static void copy( File source, Object destination, boolean bCopyHidden )
	throws IOException
{
	//	Don't copy hidden files unless requested
	if ( source.isHidden() && ! bCopyHidden )
		return;

	//	Construct a file destination from a possible destination File.  Maintain target
	//	as explicitly requested so we have a determinant when recursing.
	File destinationFile = destination instanceof File ? (File)destination : null;
	// A directory destination receives the source under its own name, and destination is updated
	// so recursion sees the resolved file.
	if ( destinationFile != null && destinationFile.isDirectory() )
	{
		destinationFile = new File( destinationFile, source.getName() );
		//	Set target now that the name has been resolved
		destination = destinationFile;
	}
	//	Target consistency checks
	if ( destinationFile != null )
	{
		//	Delete any dest File that exists before writing it
		if ( destinationFile.exists() )
			delete( destinationFile );
	}
	
	if ( source.isDirectory() )
	{
		if ( destinationFile != null )
		{
			if ( destinationFile.exists() )
			{
				//	Destination exists, but is not a directory
				if ( ! destinationFile.isDirectory() )
					throw new IOException();
			}
			else
				//	Directory doesn't already exist; create it
				destinationFile.mkdirs();
		}
		//	Recurse on children
		File[] files = source.listFiles();
		for ( int i=0; i< files.length; i++ )
		{
			File file = files[i];
			// When destination is not a File (for example a stream), every file under the source
			// directory is written to that same destination in listing order.
			Object destinationObject = destinationFile != null ? new File( destinationFile, file.getName() ) : destination;
			copy( file, destinationObject, bCopyHidden );
		}
	}
	else
	{
		if ( destinationFile != null )
		{
			if ( destinationFile.isDirectory() )
				//	Destination file must not be a directory
				throw new IOException();
		}
		//	Copy source file contents
		newFileFromInputStream( destination, new FileInputStream( source ) );
	}
}

public static int copydir(String srcDirName, String destDirName,
        String ext)
{
	File srcDir = new File(srcDirName);
	String[] fileList = srcDir.list();
	int numFiles = 0;

	for (int i = 0; (fileList != null && i < fileList.length); i++)
	{
		// null or "*" copies every entry; otherwise names are matched by suffix. Returns the
		// number of files copied successfully.
		if (ext == null || ext.compareTo("*") == 0
			|| (fileList[i].endsWith(ext)))
		{
			// Names are joined by plain concatenation, so both directory names must already end
			// with a separator.
			String inputFile = srcDirName.concat(fileList[i]);
			String outputFile = destDirName.concat(fileList[i]);
			if (GvFileUtil.copyfile(inputFile, outputFile))
				numFiles++;
		}
	}

	return numFiles;
}

public static void copyFile( File source, File destination )
	throws IOException
{
	copy( source, destination );
}

public static boolean copyfile(String srcFileName, String destFileName)
{
	boolean rtnVal = false;
	
	try
	{
		FileInputStream in = new FileInputStream(srcFileName);
		BufferedInputStream bufin = new BufferedInputStream(in);

		FileOutputStream out = new FileOutputStream(destFileName);
		BufferedOutputStream bufout = new BufferedOutputStream(out);

		int c;
		// Byte-at-a-time copy through buffered streams. On IOException the stack trace is printed
		// and false returned.
		while ((c = bufin.read()) >= 0)
			bufout.write(c);

		bufout.flush();
		in.close();
		bufin.close();
		out.close();
		bufout.close();

		rtnVal = true;
	}
	catch (IOException e)
	{
		e.printStackTrace();
	}

	return rtnVal;
}

public static void createLinkLinux( String srcPathname, String lnkPathname )
	throws IOException
{
	if ( srcPathname == null || lnkPathname == null ) 
		throw new IllegalArgumentException( "'src' and 'link' arguments must be non-null" );
	// ln with no options makes a hard link. An interrupt while waiting is ignored.
	String[] lnCommand = { "ln", srcPathname, lnkPathname };
	Process process = Runtime.getRuntime().exec( lnCommand );
	try
	{
		if ( process.waitFor() != 0 )
			throw new IOException( "ln returned with completion code = " + process.exitValue() );
	} 
	catch ( InterruptedException e )	{  }
}

public static boolean dataEquivalentFiles( File file1, File file2 )
{
	
    FileInputStream in1 = null;
    FileInputStream in2 = null;
    
    //	Length
    boolean bRetVal = true;
    long length = file1.length();
    // Different lengths return false without opening either file; two empty files compare equal
    // without reading.
    if ( length != file2.length() )
    	bRetVal = false;
    
    
    else
	    try
	    {
    	    in1 = new FileInputStream( file1 );
    	    in2 = new FileInputStream( file2 );

    		for ( int i=0; bRetVal && i<length; i++ )
    			bRetVal = in1.read() == in2.read();
	    }
	    catch ( Exception e )
	    {
	    	GvLogger.logError( GvFileUtil.class, e );
	    	bRetVal = false;
	    }
	    finally
	    {
		    //  Close input streams
		    try
		    {
		        if ( in1 != null )
		        	in1.close();
		        if ( in2 != null )
		        	in2.close();
		    }
		    catch ( Exception e )
		    {
	    		GvLogger.logError( GvFileUtil.class, e );
		    }
	    }
    
    return bRetVal;
}

public static boolean delete( File target )
{
	File cannotDelete = null;
	if ( target.isDirectory() )
	{
		// Depth-first: children go before their parent. The first failure stops the walk and is
		// the one logged; true means everything was removed.
		File [] files = target.listFiles();
		for ( File child : files )
		{
			if ( ! delete( child ) )
			{
				cannotDelete = child;
				break;
			}
		}
	}
	
	if ( cannotDelete == null )
		if ( ! target.delete() )
			cannotDelete = target;
	
	if ( cannotDelete != null )
		GvLogger.logWarning( GvFileUtil.class, "GvFileUtil.delete(): cannot delete " + cannotDelete.getAbsolutePath() );
	
	return cannotDelete == null;
}

public static void deleteDirectory( File directory )
{
	delete( directory );
}

public static void deleteFile( File target )
{
	delete( target );
}

public static void deleteTemporaryFile( File tempFile )
{
	File tempParent = tempFile.getParentFile();
	//	Delete the file if it still exists
	if ( tempFile.exists() )
		delete( tempFile );
	//	Not sharing temporary directories, so delete if empty
	if ( tempParent.listFiles().length == 0 )
		delete( tempParent );
}

public static byte[] getBytesFromFile( File file )
	throws Exception
{
	return getBytesFromInputStream( new FileInputStream( file ), true );
}

public static byte[] getBytesFromInputStream( InputStream inputStream, boolean bCloseInput )
	throws IOException
{
	return getBytesFromInputStream( inputStream, Integer.MAX_VALUE, bCloseInput );
}

public static byte[] getBytesFromInputStream( InputStream inputStream, int maxLength, boolean bCloseInput )
	throws IOException
{
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	byte[] buffer = new byte[ 65536 ];
	byte[] bytes = null;
	int bytesRead;
	int bytesLeft = maxLength;
	// Each read is capped at the bytes still allowed; for example maxLength 100,000 reads 65,536
	// and then 34,464. The loop ends at end of stream or when maxLength is reached.
	while ( bytesLeft > 0 && (bytesRead = inputStream.read( buffer, 0, Math.min( bytesLeft, buffer.length ) )) >= 0 )
	{
		out.write( buffer, 0, bytesRead );
		bytesLeft -= bytesRead;
		if ( bytesLeft <= 0 )
			break;
	}
	bytes = out.toByteArray();
	out.close();

	if ( bCloseInput )
		inputStream.close();
	return bytes;
}

/**	Copies bytes from an input stream to an output stream.  The input stream is not closed.
 * @see #getBytesFromInputStream( InputStream, OutputStream, long[] )
 */
public static int getBytesFromInputStream( InputStream inputStream, OutputStream outputStream )
	throws IOException
{
	return getBytesFromInputStream( inputStream, outputStream, null );
}

/**	Copies bytes from an input stream to an output stream.  The input stream is not closed.
 * @param inputStream	Source
 * @param outputStream	Destination
 * @param rangeReq	Specifies the start and optional end offset, in bytes.
 * @return Number of bytes actually copied.
 * @exception IOException
 */
public static int getBytesFromInputStream( InputStream inputStream, OutputStream outputStream, long[] rangeReq )
	throws IOException
{
	boolean bRangeReq = rangeReq != null;
	long begPos = bRangeReq ? rangeReq[0] : 0;
	long endPos = bRangeReq ? rangeReq[1] : 0;
	int totalBytes = 0;

	byte[] buffer = new byte[ 262144 ];

	boolean bBytesLimit = endPos > 0;
	// With an end offset, the end is exclusive: [100, 600] skips 100 bytes and copies at most 500.
	// With no end (0), each read takes up to a full buffer until end of stream.
	int bytesLeft = bBytesLimit ? (int)(endPos - begPos) : buffer.length;

	//	Skip to start position
	if ( begPos != 0 )
		inputStream.skipNBytes( begPos );

	int bytesRead;
	while ( bytesLeft > 0 && (bytesRead = inputStream.read( buffer, 0, Math.min( bytesLeft, buffer.length ) )) >= 0 )
	{
		if ( bytesRead > 0 )
		{
			if ( GvLogger.willLog( GvFileUtil.class, GvLogger.kLOGLEVEL_DEBUG ) )
				GvLogger.logInfo( com.evromex.util.GvFileUtil.class, "GvFileUtil.getBytesFromInputStream(): begin writing numBytes=" + bytesRead  );
			//	Write the bytes
			outputStream.write( buffer, 0, bytesRead );
			// Flushed after each chunk so the receiver sees data as it arrives, not only when the
			// caller closes the stream.
			outputStream.flush();
		
			//	Update total bytes
			totalBytes += bytesRead;
			//	Stop if done with bytes
			if ( bBytesLimit )
			{
				bytesLeft -= bytesRead;
				if ( bytesLeft <= 0 )
					break;
			}
			if ( GvLogger.willLog( GvFileUtil.class, GvLogger.kLOGLEVEL_DEBUG ) )
				GvLogger.logInfo( com.evromex.util.GvFileUtil.class, "GvFileUtil.getBytesFromInputStream(): done writing numBytes=" + bytesRead  );
		}
	}
	return totalBytes;
}

/** Copies the contents of a URL to an output stream using
 * {@link #getBytesFromInputStream( InputStream, OutputStream )}.
  */
public static int getBytesFromURL( String url, OutputStream outputStream, String username, String password )
	throws IOException
{
	URLConnection urlConnection = new URL( url ).openConnection();
	// Fixed 10 s connect and 60 s read timeouts. The input stream is left open.
	InputStream inputStream = getInputStreamFromURLConnection( urlConnection, username, password, 10000, 60000, null );
	int numBytes = getBytesFromInputStream( inputStream, outputStream );
	if ( urlConnection instanceof HttpURLConnection)
		((HttpURLConnection)urlConnection).disconnect();
	return numBytes;
}

public static File getCommonAncestor( File file1, File file2 )
{
	File commonAncestor = null;
	File chase = file2;
	//	Iteratively compare parents of second file to all parents of the first
	while ( chase != null )
	{
		// Walks up from file2 itself, testing each as a strict ancestor of file1. Returns null
		// when none matches. Comparison uses File.equals, so relative and absolute forms never
		// match.
		if ( isAncestorFile( file1, chase ) )
		{
			 commonAncestor = chase;
			 break;
		}
		chase = chase.getParentFile();
	}
	return commonAncestor;
}

/**	Delegating signature that maps to {@link #getDescendantFiles(File, String, boolean, boolean, boolean, List)}
 */
public static List<File> getDescendantFiles( File parent, String regularExpression, boolean bAllGenerations, boolean bDirectories, List<File> descendants )
{
	return getDescendantFiles( parent, regularExpression, bAllGenerations, bDirectories, false, descendants );
}

/**	Delegating signature that maps to {@link #getDescendantFiles(File, Pattern, boolean, boolean, boolean, List)}
 */
public static List<File> getDescendantFiles( File parent, String regularExpression, boolean bAllGenerations, boolean bDirectories, boolean bAllDirectories, List<File> descendants )
{
	return getDescendantFiles( parent, regularExpression != null ? Pattern.compile( regularExpression ) : null, bAllGenerations, bDirectories, bAllDirectories, descendants );
}

/**	Delegating signature that maps to {@link #getDescendantFiles(File, Pattern, Pattern, boolean, boolean, List)}
 */
public static List<File> getDescendantFiles( File parent, Pattern pattern, boolean bAllGenerations, boolean bDirectories, boolean bAllDirectories, List<File> descendants )
{
	// bAllGenerations false passes the never-matching pattern (children only); true passes null
	// (recurse into every sub-directory).
	List descendantFiles = getDescendantFiles( parent, pattern, bAllGenerations ? null : kPATTERN_MATCH_NEVER, bDirectories, bAllDirectories, descendants );
	return descendantFiles;
}

/**	Appends files that are children of the specified parent and that match a regular expression to a
 * provided list.
 * @param parent	Parent file to scan.  Must be a directory
 * @param pattern   Regular expression pattern to match filenames; null matches all files
 * @param subDirPattern	Regular expression pattern used to select or disselect for recursion into
 * sub-directories; null recurses into all sub-directories; specify "[a&&[b]]" to skip all sub-directories.
 * @param bDirectories  If TRUE, matches directory names as well as filenames
 * @param bAllDirectories  If TRUE, returns all directory names regardless of the pattern parameter
 * @param descendants	Location to append descendant names (may be null)
 * @return	Provided or created list that was updated with descendant names.
 */
public static List<File> getDescendantFiles( File parent, Pattern pattern, Pattern subDirPattern, boolean bDirectories, boolean bAllDirectories, List<File> descendants )
{
	// A missing or non-directory parent gives null here, treated as no children, so the list comes
	// back unchanged.
	File [] children = parent.listFiles();
	if ( descendants == null )
		descendants = new Vector<File>();
	
	for ( int i=0, iMax = children != null ? children.length : 0; i<iMax; i++ )
	{
		File child = children[i];
		boolean bDir = child.isDirectory();
		String childName = child.getName();
		//	Add directory name if all are wanted
		if ( bAllDirectories && bDir )
			descendants.add( child );
		//	Add file name if matched and not restricting directories or directory name requested
		else if ( pattern == null || pattern.matcher( childName ).matches() )
			if ( ! bDir || bDirectories )
				descendants.add( child );
		//	Recurse according to sub-directory matching rule
		if ( bDir && (subDirPattern == null || subDirPattern.matcher( childName ).matches() ) )
			getDescendantFiles( child, pattern, subDirPattern, bDirectories, bAllDirectories, descendants );
	}
	return descendants;
}

/**	Delegating signature that maps to
 * {@link #getInputStreamFromURLConnection(URLConnection, String, String, int, int, long[])}
 */
public static InputStream getInputStreamFromURL( String url, String username, String password, long[] rangeRequest )
	throws IOException
{
	InputStream inputStream = getInputStreamFromURLConnection(new URL( url ).openConnection(), username, password, 10000, 60000, rangeRequest );
	return inputStream;
}

/**	Provides input stream from a URL connection.
 * @param urlConnection	Connection to the server.
 * @param username	Username for HTTP basic authentication, used if both username and password are non-null.
 * @param password	Password for HTTP basic authentication, used if both username and password are non-null.
 * @param connectTimeoutMsec	Connection timeout, in milliseconds.
 * @param readTimeoutMsec	Read timeout, in milliseconds.
 * @param rangeRequest	HTTP byte range as [ start, end ]; an end of zero requests to the end of the resource.
 * @return	Input stream suitable for a call to {@link #newFileFromInputStream( Object, InputStream, boolean, long, boolean)}.
 * @exception IOException
 */
public static InputStream getInputStreamFromURLConnection( URLConnection urlConnection, String username, String password, int connectTimeoutMsec, int readTimeoutMsec, long[] rangeRequest )
	throws IOException
{
	//	Prepare for success or failure
	HttpURLConnection httpURLConnection = urlConnection instanceof HttpURLConnection ? (HttpURLConnection)urlConnection : null; 

	//	Specify method and capabilities
	if ( httpURLConnection != null )
	{
		httpURLConnection.setRequestMethod( "GET" );
		httpURLConnection.setInstanceFollowRedirects( true );
		
		if ( username != null && password != null )
		{
			String authenticationString = username + ":" + password;
			// The credentials are encoded with the platform default charset before Base64.
			httpURLConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeBase64String( authenticationString.getBytes() ) );
		}
		//	Byte range
		if ( rangeRequest != null )
		{
			//	Assemble format for a specific byte range
			String rangePropertyValue = "Bytes=" + rangeRequest[0] + "-";
			// The range becomes an HTTP Range header: [500, 0] gives "Bytes=500-" (to the end) and
			// [0, 999] gives "Bytes=0-999".
			if ( rangeRequest[1] > 0 )
				rangePropertyValue += rangeRequest[1];
			httpURLConnection.setRequestProperty("Range", rangePropertyValue );
		}
	}

	//	All use timeouts
	urlConnection.setConnectTimeout( connectTimeoutMsec );
	// Timeouts, method and request headers must all be set before connect(); a connected
	// URLConnection rejects further request properties.
	urlConnection.setReadTimeout( readTimeoutMsec );
	//	Assert connection config and request, possibly throwing error
	urlConnection.connect();
	
	BufferedInputStream	inputStream = null;
	
	try
	{
		inputStream = new BufferedInputStream( urlConnection.getInputStream() );
	}
	catch ( IOException e )
	{
		throw e;
	}
	
	return inputStream;
}

protected static List getListeners( String propertyKey )
{
	PropertyChangeListener[] listeners = getPropertyChangeSupportDelegate().getPropertyChangeListeners( propertyKey );
	// A copy, so callers can inspect it without affecting the registered listeners.
	List listenersList = new Vector( Arrays.asList( listeners ) );
	return listenersList;
}

/**	Current file append progress, as a percentage (0-100) of read file length or absolute byte count
 * read, if read length unknown (i.e.,&nbsp; -&nbsp;1).
 */
public static int getProgress()
{
	return progress;
}

protected static synchronized PropertyChangeSupport getPropertyChangeSupportDelegate()
{
	if ( propertyChangeSupportDelegate == null )
		propertyChangeSupportDelegate = new PropertyChangeSupport( GvFileUtil.class );
	return propertyChangeSupportDelegate;
}

public static String getRelativePath( File target, File reference )
	throws IOException
{
	String relativePath = "";
	//	reference is an ancestor of target
	if ( isAncestorFile( target, reference ) )
	{
		//	Compute relative stem from ancestor
		String referencePath = reference.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		//	Sanity check
		if ( targetPath.startsWith( referencePath ) )
		{
			//	Not same file, so compare
			if ( ! targetPath.equals( referencePath ) )
			{
				//	Compute location in target where reference path ends, less possible trailing separator
				int relativePathIdx = referencePath.length() + 1;
				if ( referencePath.endsWith( File.separator ) )
					relativePathIdx--;
				relativePath = targetPath.substring( relativePathIdx );
			}
			//	Else implies equal, so return nothing
		}
		else
			throw new IllegalStateException( "target and reference paths inconsistent" );
	}
	//	No ancestor relationship; proceed from a common ancestor
	else
	{
		// The reference is treated as a file, and the walk starts at its parent; for example
		// target "/a/x/y.txt" and reference "/a/b/c.txt" give "../x/y.txt".
		File commonAncestor = getCommonAncestor( target, reference );
		//	If this is the root, then distinguish computed path as from UpperDir
		if ( commonAncestor.getParent() == null )
			//	Absolute root file paths imply from "UpperDir"
			relativePath += kUP_DIR;
		//	Append traversal from reference to ancestor
		File chase = reference.getParentFile();
		while ( ! commonAncestor.equals( chase ) )
		{
			relativePath += kUP_DIR;
			chase = chase.getParentFile();
		}
		//	Continue from the common ancestor to the target
		relativePath += getRelativePath( target, commonAncestor );
	}
	
	return relativePath; 
}

/**	A new directory in the platform temporary file location, named so as not to collide
 * with an existing one.  The directory is automatically created by calling this method.
 */
public static File getTemporaryDirectory()
	throws IOException
{
	File tempDir = null;
	// Named by the current time in milliseconds; on collision the name counts down until a free
	// one is found.
	long tempDirNameBase = System.currentTimeMillis();
	String tempParent = GvPlatformUtil.getPlatformTempDirectory();
	while ( true )
	{
		tempDir = new File( tempParent, Long.toString( tempDirNameBase ) );
		if ( tempDir.exists() )
			tempDirNameBase--;
		else
			break;
	}
	return getTemporaryDirectory( tempDir.getName() );
}

/**	An abstract file in the platform temporary file location.  The directory is automatically
 * created by calling this method.
 */
public static File getTemporaryDirectory( String dirName )
	throws IOException
{
	File tempDir = new File( GvPlatformUtil.getPlatformTempDirectory(), dirName );
	tempDir.mkdirs();
	return tempDir;
}
/**	An abstract file in the platform temporary file location, guaranteed not to exist.
 */
public static File getTemporaryFile()
	throws IOException
{
	return getTemporaryFile( new Long( System.currentTimeMillis()  ).toString() );
}

/**	An abstract file in the platform temporary file location.  The parent directory is automatically
 * created by calling this method.
 */
public static File getTemporaryFile( String fileName )
	throws IOException
{
	// Every call creates a fresh directory; the file itself is not created.
	File file = new File( getTemporaryDirectory(), fileName );
	return file;
}

public static boolean isAncestorFile( File target, File candidate )
{
	boolean bIsAncestor = false;
	File parent = target.getParentFile();
	// Strict: target is never its own ancestor.
	while ( parent != null )
	{
		if ( parent.equals( candidate ) )
		{
			 bIsAncestor = true;
			 break;
		}
		parent = parent.getParentFile();
	}
	return bIsAncestor;
}

public static boolean isGraphicFile( File target )
{
	boolean bIsGraphicFile = false;
	
	if ( target != null )
		if ( ! target.isDirectory() && target.exists() )
		{
    		String filename = target.getName();
    		// Without a dot, lastIndexOf gives -1 and the whole name is looked up as the
    		// extension.
    		String extension = filename.substring( filename.lastIndexOf( '.' ) +1 );
    		bIsGraphicFile = kGRAPHIC_FILE_EXTENSIONS.get( extension ) != null;
		}
	
	return bIsGraphicFile;
}


/**	Delegating signature that maps to {@link #newFileFromInputStream( Object, InputStream, boolean, long, boolean )}
 */
public static Object newFileFromInputStream( Object target, InputStream inputStream )
	throws IOException
{
	return newFileFromInputStream( target, inputStream, true, Long.MAX_VALUE );
}	//	newFileFromInputStream()

/**	Delegating signature that maps to {@link #newFileFromInputStream( Object, InputStream, boolean, long, boolean )}
 */
public static Object newFileFromInputStream( Object target, InputStream inputStream, boolean bCloseInput )
	throws IOException
{
	return newFileFromInputStream( target, inputStream, bCloseInput, Long.MAX_VALUE );
}	//	newFileFromInputStream()

/**	Delegating signature that maps to {@link #newFileFromInputStream( Object, InputStream, boolean, long, boolean )}
 */
public static Object newFileFromInputStream( Object target, InputStream inputStream, boolean bCloseInput, long length )
	throws IOException
{
	return newFileFromInputStream( target, inputStream, bCloseInput, length, true );
}	//	newFileFromInputStream()

/**	Copies the input stream to the file specified by {@code target}, overwriting any existing file.
 * @param target File or stream that is the destination of the transfer.  Automatically deletes
 * an existing File target.
 * @param inputStream
 * @param bCloseInput	If TRUE, close the input stream when done.
 * @param length	Number of bytes to copy.
 * @param bSynchronous	If TRUE, don't return until transfer is complete; otherwise return immediately
 * and start copy on a separate thread, although any specified target is still deleted.
 * @return Target
 * @exception IOException
 * @see #append( Object, InputStream, boolean, long, boolean )
 */
public static Object newFileFromInputStream( Object target, InputStream inputStream, boolean bCloseInput, long length, boolean bSynchronous )
	throws IOException
{

	// append opens a File in append mode, so an existing file is deleted first to overwrite it.
	// This happens even when the copy then runs asynchronously.
	if ( target instanceof File )
	{
		File file = (File)target;
		if ( file.exists() )
		{
			file.delete();
		}
	}
	
	return append( target, inputStream, bCloseInput, length, bSynchronous );
}

/**	Delegating signature that maps to {@link #newFileFromURL( Object, URL, String, String, int, int, boolean, long[] )}
 */
public static Object newFileFromURL( Object target, String url )
	throws IOException
{
	return newFileFromURL( target, url, null, null );
} 

/**	Delegating signature that maps to {@link #newFileFromURL( Object, URL, String, String, int, int, boolean, long[] )}
 */
public static Object newFileFromURL( Object target, String url, String username, String password )
	throws IOException
{
	return newFileFromURL( target, new URL( url ), username, password );
} 

/**	Delegating signature that maps to {@link #newFileFromURL( Object, URL, String, String, int, int, boolean, long[] )}
 */
public static Object newFileFromURL( Object target, URL url )
	throws IOException
{
	return newFileFromURL( target, url, null, null );
} 

/**	Delegating signature that maps to {@link #newFileFromURL( Object, URL, String, String, int, int, boolean, long[] )}
 */
public static Object newFileFromURL( Object target, URL url, String username, String password )
	throws IOException
{
	return newFileFromURL( target, url, username, password, 10000, 60000 );
} 

/**	Delegating signature that maps to {@link #newFileFromURL( Object, URL, String, String, int, int, boolean, long[] )}
 */
public static Object newFileFromURL( Object target, URL url, String username, String password, int connectTimeoutMsec, int readTimeoutMsec )
	throws IOException
{
	return newFileFromURL( target, url, username, password, connectTimeoutMsec, readTimeoutMsec, true );
} 

/**	Delegating signature that maps to {@link #newFileFromURL( Object, URL, String, String, int, int, boolean, long[] )}
 */
public static Object newFileFromURL( Object target, URL url, String username, String password, int connectTimeoutMsec, int readTimeoutMsec, boolean bSynchronous )
	throws IOException
{
	Object retVal = newFileFromURL( target, url, username, password, connectTimeoutMsec, readTimeoutMsec, bSynchronous, null );
	return retVal;
}

/**	Copies the URL contents into the file specified by {@code target}, overwriting any existing file.
 * @param target File or stream that is the destination of the transfer.  Automatically deletes
 * an existing File target.
 * @param url
 * @param username	Username for HTTP basic authentication, used if both username and password are non-null.
 * @param password	Password for HTTP basic authentication, used if both username and password are non-null.
 * @param connectTimeoutMsec	Connection timeout, in milliseconds.
 * @param readTimeoutMsec	Read timeout, in milliseconds.
 * @param bSynchronous	If TRUE, don't return until transfer is complete; otherwise return immediately
 * and start copy on a separate thread; any specified target is still deleted here and before
 * the copy and regardless of the value of this parameter.
 * @param rangeRequest	Specifies the start and optional end offset of bytes to retrieve; an end of zero
 * requests to the end of the resource.
 * @return Target
 * @exception IOException
 * @see #append( Object, InputStream, boolean, long, boolean ) 
 */
public static Object newFileFromURL( Object target, URL url, String username, String password, int connectTimeoutMsec, int readTimeoutMsec, boolean bSynchronous, long[] rangeRequest )
	throws IOException
{
	URLConnection urlConnection = url.openConnection();
	Object retVal = newFileFromURLConnection( target, urlConnection, username, password, connectTimeoutMsec, readTimeoutMsec, bSynchronous, rangeRequest );
	// Disconnect only after a synchronous copy; in the asynchronous case the Appender thread is
	// still reading from this connection.
	if ( bSynchronous && urlConnection instanceof HttpURLConnection )
		((HttpURLConnection)urlConnection).disconnect();
	return retVal;
}

/**	Delegating signature that maps to {@link #newFileFromURLConnection( Object, URLConnection, String, String, int, int, boolean, long[] )}
 */
public static Object newFileFromURLConnection( Object target, URLConnection urlConnection )
	throws IOException
{
	return newFileFromURLConnection( target, urlConnection, null, null );
} 

/**	Delegating signature that maps to {@link #newFileFromURLConnection( Object, URLConnection, String, String, int, int, boolean, long[] )}
 */
public static Object newFileFromURLConnection( Object target, URLConnection urlConnection, String username, String password )
	throws IOException
{
	return newFileFromURLConnection( target, urlConnection, username, password, 10000, 60000 );
} 

/**	Delegating signature that maps to {@link #newFileFromURLConnection( Object, URLConnection, String, String, int, int, boolean, long[] )}
 */
public static Object newFileFromURLConnection( Object target, URLConnection urlConnection, String username, String password, int connectTimeoutMsec, int readTimeoutMsec )
	throws IOException
{
	return newFileFromURLConnection( target, urlConnection, username, password, connectTimeoutMsec, readTimeoutMsec, true );
} 

/**	Delegating signature that maps to {@link #newFileFromURLConnection( Object, URLConnection, String, String, int, int, boolean, long[] )}
 */
public static Object newFileFromURLConnection( Object target, URLConnection urlConnection, String username, String password, int connectTimeoutMsec, int readTimeoutMsec, boolean bSynchronous )
	throws IOException
{
	return newFileFromURLConnection( target, urlConnection, username, password, connectTimeoutMsec, readTimeoutMsec, bSynchronous, null );
} 

/**	Copies content from the specified URL connection into the
 * file specified by {@code target}, overwriting any existing file.
 * @param target File or stream that is the destination of the transfer.  Automatically deletes
 * an existing File target.
 * @param urlConnection
 * @param username	Username for HTTP basic authentication, used if both username and password are non-null.
 * @param password	Password for HTTP basic authentication, used if both username and password are non-null.
 * @param connectTimeoutMsec	Connection timeout, in milliseconds.
 * @param readTimeoutMsec	Read timeout, in milliseconds.
 * @param bSynchronous	If TRUE, don't return until transfer is complete; otherwise return immediately
 * and start copy on a separate thread; any specified target is still deleted here and before
 * the copy and regardless of the value of this parameter.
 * @param rangeRequest	Specifies the start and optional end offset of bytes to retrieve; an end of zero
 * requests to the end of the resource.
 * @return Target
 * @exception IOException
 * @see #newFileFromInputStream( Object, InputStream, boolean, long, boolean )
 */
public static Object newFileFromURLConnection( Object target, URLConnection urlConnection, String username, String password, int connectTimeoutMsec, int readTimeoutMsec, boolean bSynchronous, long[] rangeRequest )
	throws IOException
{
	//	Open input stream and continue                       
	InputStream inputStream = getInputStreamFromURLConnection( urlConnection, username, password, connectTimeoutMsec, readTimeoutMsec, rangeRequest );
	// Listeners receive the stream before any bytes are read, keyed by target, so they can tell
	// which transfer it belongs to.
	postInputStream( target, inputStream );
    
	//	Expected content length
	int contentLength = urlConnection.getContentLength();
	GvLogger.logInfo( com.evromex.util.GvFileUtil.class, "GvFileUtil.newFileFromURLConnection(): contentLength=" + contentLength );
	if ( target instanceof FileInfo )
		((FileInfo)target).setLength( contentLength );

    return newFileFromInputStream( target, inputStream, true, contentLength > 0 ? contentLength : Long.MAX_VALUE, bSynchronous );
}

public static String portableFilename( String filename )
{
	//	Replace the following prohibited subset
	//		^?[]/\=+<>:;",*|`
	
	String portable = filename;
	
	char newChar = '-';
	char[] forbidden = "^?[]/\\=+<>:;\",*|`".toCharArray();
	// Every character of the set becomes '-': "a/b:c" gives "a-b-c".
	for ( char oldChar : forbidden )
		portable = portable.replace( oldChar, newChar );
	
	return portable;
}

/**	Replaces characters that might break a download URL with underscores.
 * @param filename	Raw filename; must not contain a path and may contain UTF-8 characters.
 * @return	Modified filename.
 * @exception Exception
 */
public static String portableURLCompliantFilename( String filename )
	throws Exception
{
	//	Replace HTML entities
	String decoded = filename.replace( "&amp;","_and_" ).replace( "&lt;","_lessThan_" ).replace( "&gt;","_greaterThan_" ).replace( "&quot;","_" ).replace( "&apos;","_" );

	//	Keep only letters, digits, '-', '.', '/' and '_'
	byte replacement = '_';
	byte[] decodedBytes = new String( decoded.getBytes(), "UTF-8" ).getBytes();
	byte old;
	for ( int i=0; i<decodedBytes.length; i++ )
	{
		old = decodedBytes[ i ];
		// Bytes are signed, so every byte of a multi-byte UTF-8 character is negative and falls
		// below '-'. Kept are '-', '.', '/', digits, uppercase letters, '_' and lowercase letters;
		// everything else, space included, becomes '_'.
		if ( old > 'z' || old < '-' || ( old > '9' && old < 'A' ) || ( old > 'Z' && old < '_' ) || old == '`' )
			decodedBytes[ i ] = replacement;
	}
	String portable = new String( decodedBytes );

	int length;
    // A single replace pass leaves runs shorter but not single: "a___b" becomes "a__b" and then
    // "a_b". The loop repeats until the length stops changing.
    do
    {
    	length = portable.length();
    	//    	Compress out multiple _'s
    	portable = portable.replace( "__","_" );
    }
    while ( portable.length() != length );

    return portable;    	
}


public static void postCompletion( Object target )
{
	postPropertyChange( kPROPERTY_COMPLETION, target );
}

public static void postInputStream( Object target, InputStream inputStream )
{
	// One entry mapping target to stream, so a listener can tell which transfer opened it.
	Map binding = new InitializableHashtable( new Object[][] {{ target, inputStream }} );
	postPropertyChange( kPROPERTY_INPUT_STREAM, binding );
}

public static void postProgress( Object source, int percentDone )
{
	// Fires only when the value changes, and only if progress listeners exist, so a stream of
	// equal values sends one event.
	if ( getProgress() != percentDone )
	{
		setProgress( percentDone );
		if ( getListeners( kPROPERTY_PROGRESS ).size() > 0 )
			postPropertyChange( kPROPERTY_PROGRESS, new Integer( percentDone ) );
	}
}

protected static void postPropertyChange( String propertyKey, Object newValue )
{
	// The old value is null, so PropertyChangeSupport fires every time; postProgress does its own
	// change check.
	getPropertyChangeSupportDelegate().firePropertyChange( propertyKey, null, newValue );
}

/**	Delegating method that maps to 
 * {@link #removePropertyChangeListener(String, PropertyChangeListener)}
 */
public static void removeProgressListener( PropertyChangeListener listener )
{
	removePropertyChangeListener( kPROPERTY_PROGRESS, listener );
}

public static void removePropertyChangeListener( PropertyChangeListener listener )
{
	getPropertyChangeSupportDelegate().removePropertyChangeListener( listener );
}

public static void removePropertyChangeListener( String propertyKey, PropertyChangeListener listener )
{
	getPropertyChangeSupportDelegate().removePropertyChangeListener( propertyKey, listener );
}

public static void setProgress( int newProgress )
{
	progress = newProgress;
}

public static void touch( File target )
{
	touch( target, 0, 0, 0, 0, 0 );
}

public static void touch( File target, int year, int month, int day, int hour, int minute )
{
	// For a directory, only non-directory descendants at all depths are touched, not the directory
	// itself.
	List<File> targets = target.isDirectory() ? getDescendantFiles( target, null, true, false, null ) : Arrays.asList( new File[] { target } );
	
	GregorianCalendar lastModified = new GregorianCalendar();
	// year 0 means "now". month is zero-based as in GregorianCalendar, and seconds and
	// milliseconds keep the current time's values.
	if ( year != 0 )
		lastModified.set( year, month, day, hour, minute );

	long lastModifiedTime = lastModified.getTime().getTime();
	for ( File touch : targets )
		touch.setLastModified( lastModifiedTime );
}

/**	Sends a file to the specified URL.  For FTP URLs whose output stream cannot be opened, the
 * remote parent directories are created first and the upload retried.
 * @param target	Source file to push to the URL.
 * @param url	Destination URL.
 * @exception IOException
 */
public static void uploadFileToURL( File target, URL url )
	throws IOException
{
	FileInputStream inFile = new FileInputStream( target );
	BufferedInputStream in = new BufferedInputStream( inFile );

	URLConnection urlConnection = url.openConnection();
	urlConnection.setDoOutput( true );
	OutputStream outURL = null;

	try
	{
		outURL = urlConnection.getOutputStream();
	}
	catch ( IOException e )
	{
		//	Only the FTP protocol is handled here
		if ( ! url.getProtocol().equals( "ftp" ) )
			throw e;
		
		// Only the FTP fallback parses credentials: the decoded authority is taken as
		// "user:password@host".
		String authority = URLDecoder.decode( url.getAuthority(), "UTF-8" );
		int idx = authority.indexOf( ':' );
		if ( idx < 0 || authority.lastIndexOf( '@' ) < idx )
			throw e;
		String username = authority.substring( 0, idx );
		String password = authority.substring( idx+1, authority.lastIndexOf( '@' ) );
		FTPClient ftp = new FTPClient();
		ftp.connect( url.getHost() );
		boolean bSuccess = ftp.login( username, password );
		if ( bSuccess )
		{
			//	Try to cd to path components, creating them if necessary
			ArrayList<String> dirNames = new ArrayList<String>();
			// Parent path components are collected root-first; for example "/a/b/f.txt" gives [a,
			// b]. Each cd below is relative, so nested directories are created one level at a
			// time.
			for ( File path = new File( url.getPath() ).getParentFile(); path != null; path = path.getParentFile() )
			{
				String dirName = path.getName();	//	Empty means top-level
				if ( dirName.length() == 0 )
					break;
				dirNames.add( 0, dirName );
			}
			for ( String dirName : dirNames )
			{
				if ( ! ftp.changeWorkingDirectory( dirName ) )
					if ( ! ftp.makeDirectory( dirName ) )
					{
						bSuccess = false;
						break;
					}
					else if ( ! ftp.changeWorkingDirectory( dirName ) )
					{
						bSuccess = false;
						break;
					}
			}
		}
		ftp.disconnect();
		// On a failed login or a directory that cannot be created, the original exception from
		// getOutputStream() is rethrown.
		if ( ! bSuccess )
			throw e;
			
		urlConnection = null;
		// FTPClient is used only to create the directories; the upload itself is retried through
		// the URL connection.
		urlConnection = url.openConnection();		//	Retry now that the remote directories exist
		outURL = urlConnection.getOutputStream();
	}	//	handle ftp
			
	BufferedOutputStream out = new BufferedOutputStream( outURL );
	// append closes both the file input and the URL output stream.
	GvFileUtil.append( out, in, true, target.length(), true );
	//	An HTTP request goes out when its response is read; an error status throws
	if ( urlConnection instanceof HttpURLConnection )
		urlConnection.getInputStream().close();
	
	urlConnection = null;
}


public static class Appender
	extends Thread
{
protected boolean			bCloseInput;
protected InputStream	inputStream;
protected long			length;
protected Object			target;

protected volatile boolean			bStopRequested;

public Appender( Object target, InputStream inputStream, boolean bCloseInput, long length )
{
	super( "Appender." + target );
	this.target = target;
	this.inputStream = inputStream;
	this.bCloseInput = bCloseInput;
	this.length = length;
	
	// Links a FileInfo target to this thread, so append can see its stop request.
	if ( target instanceof FileInfo )
		((FileInfo)target).setAppender( this );
}

public boolean getStopRequested()
{
	return bStopRequested;
}

@Override
public void run()
{
	try
	{
		// The four-argument append defaults to synchronous, so the copy runs on this thread.
		// Completion is posted below even when the copy throws.
		append( target, inputStream, bCloseInput, length );
	}
	catch ( Exception e )
	{
		GvLogger.logError( this, e );
	}
	//	Post completion "event"
	postCompletion( target );
}	//	run()

public void stopRequest()
{
	bStopRequested = true;
}

}	//	public static class Appender

public static class ByteBufferOutputStream
	extends OutputStream
{
protected ByteBuffer		byteBuffer;

public ByteBufferOutputStream( ByteBuffer byteBuffer )
{
	this.byteBuffer = byteBuffer;
}

@Override
public synchronized void write( int b )
		throws IOException
{
	byteBuffer.put( (byte)b );
}

@Override
public synchronized void write( byte[] bytes, int offset, int length )
		throws IOException
{
	// Writes at the buffer's current position and advances it; put throws BufferOverflowException
	// when too little space remains.
	byteBuffer.put( bytes, offset, length );
}
}	//	class ByteBufferOutputStream

/**	File instance that also allows storing its length and associating
 * other optional data with it.  Also supports writing the File contents
 * by {@link GvFileUtil}.
 */
public static class FileInfo
	extends File
{
protected boolean			bFinished;
protected long				length;
protected long[]         	range;
protected Thread			appender;
protected Map 				userDataMap;


public FileInfo( String parent, String child )
{
	super( parent, child );
	initialize();
}

public FileInfo( File parent, String child )
{
	super( parent, child );
	initialize();
}

public FileInfo( String pathname )
{
	super( pathname );
	initialize();
}

public FileInfo( URI uri )
{
	super( uri );
	initialize();
}

public Thread getAppender()
{
	return appender;
}

/** Signals whether the contents of the FileInfo are complete
 */
public boolean getComplete()
{
	// A finished transfer counts as complete only when it started at offset 0; a resumed or
	// partial range ending normally is finished but not complete.
	boolean bComplete = false;
	if ( getFinished() )
	{
		long[] range = getRange();
		//	No range or start position is zero, signifying beginning
		if ( range == null || range[0] == 0 )
			bComplete = true;
	}
	return bComplete;
}

/** Indicates whether a file append from a stream has completed 
 */
public boolean getFinished()
{
	return bFinished;
}

public long[] getRange()
{
	return range;
}

public Object getUserData( Object owner )
{
	return getUserDataMap().get( owner );
}

public Map getUserDataMap()
{
	if ( userDataMap == null )
		userDataMap = new Hashtable();
	return userDataMap;
}

protected void initialize()
{
	length = -1;
}

@Override
public long length()
{
	// length -1 (set by initialize) means unknown, and the size on disk is reported instead.
	return length >= 0 ? length : super.length();
}

protected void setAppender( Thread appender )
{
	this.appender = appender;
}

public void setFinished( boolean bFinished )
{
	this.bFinished = bFinished;
}

public void setLength( long length )
{
	this.length = length;
}

/**	Set the range request from an HTTP Range request.
 * @param range	The range passed as [ location, length ] to resume an HTTP download,
 * or used in a request to retrieve fragment from the resource.  Location is the byte
 * offset in the resource, while length is in addition to the location and is usually
 * equal to the length of the resource to be transferred plus the location.  If the 
 * length is unknown, specify it as zero.
 */
public void setRange( long[] range )
{
	this.range = range;
}

public void setUserData( Object owner, Object userData )
{
	// A null value removes the entry, since Hashtable rejects null values (and null owners).
	if ( userData != null )
		getUserDataMap().put( owner, userData );
	else
		getUserDataMap().remove( owner );
}

}	//	FileInfo


public static class FileTypesFilter
	implements FileFilter
{
public static final String	kDIRECTORY		= "$directory";
public static final String	kNONDIRECTORY	= "$nondirectory";

protected String[] fileTypes;

public FileTypesFilter( String[] fileTypesSpec )
{
	// Types are lowercased here and the extension is lowercased in accept(), so matching ignores
	// case.
	fileTypes = new String[ fileTypesSpec.length ];
	for ( int i=0; i<fileTypes.length; i++ )
		fileTypes[i] = fileTypesSpec[i].toLowerCase();
}

public boolean accept( File pathname )
{
	boolean bRetVal = false;

	String name = pathname.getName();
	int idx = name.lastIndexOf( '.' );
	String thisType = null;
	// Names with no dot or ending in a dot have no type, so only the directory/nondirectory
	// markers can accept them.
	if ( idx >= 0 && (idx + 1) < name.length() )
	{
		thisType = name.substring( idx+1 ).toLowerCase();
	}
	
	for ( String fileType : fileTypes )
	{
        // The marker types skip hidden entries and names starting with "__MACOSX"; an extension
        // match such as "war" applies no such exclusion, even to directories.
        if ( fileType.equals( kDIRECTORY ) && pathname.isDirectory() && ! pathname.isHidden() && ! name.startsWith("__MACOSX"))
        {
        	bRetVal = true;
            break;
        }
        if ( fileType.equals( kNONDIRECTORY ) && ! pathname.isDirectory() && ! pathname.isHidden() && ! name.startsWith("__MACOSX"))
        {
        	bRetVal = true;
            break;
        }
        else if ( fileType.equals( thisType ) )
		{
        	bRetVal = true;
			break;
		}
	}
	
	return bRetVal;
}

}	//	class FileTypesFilter




}
