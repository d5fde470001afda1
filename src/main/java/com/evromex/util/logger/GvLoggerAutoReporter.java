package com.evromex.util.logger;

import com.evromex.util.GvFileUtil;
import com.evromex.util.GvZip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Background thread that posts copied log files to the reporting URL; every reporting step does
 * nothing while that URL is null.
 */
public class GvLoggerAutoReporter extends Thread {
	public static final String kAUTOREPORT_DIR_DEFAULT = "autoReports";
	
	// the one and only
	protected static GvLoggerAutoReporter autoReporter;
	
	// URL for reporting
	protected static URL autoReportURL;
	
	// directory to save reports
	protected static String autoReportDir = kAUTOREPORT_DIR_DEFAULT;
	
	// include current log
	protected boolean bIncludeCurrent;

/**
 * A report directory set before the first instance is created is kept; otherwise the default name
 * is used.
 */
protected GvLoggerAutoReporter() {
	setName("GvLoggerAutoReporter");
	if (getAutoReportDir() == null)
		setAutoReportDir(kAUTOREPORT_DIR_DEFAULT);
}

protected GvLoggerAutoReporter(boolean bIncludeCurrent) {
	// init thread
	this();
	
	// save
	this.bIncludeCurrent = bIncludeCurrent;
}

/**
 * Copies target into the report directory beside the log file, only when a reporting URL is set;
 * I/O failures are logged, not thrown.
 */
public static void addAutoReport(File target) {
	// does autoReport exist?
	if (getAutoReportURL() != null) {
		// get logging file
		File	logFile = GvLogger.logGetFile();

		// copy file to autoReport directory
		File	autoReportDir = new File(logFile.getParentFile(), getAutoReportDir());
		try {
			autoReportDir.mkdirs();
			String logName = target.getName();
			long time = System.currentTimeMillis();
			// The millisecond prefix keeps repeated copies of one log apart: time 1234 and name
			// app.log give 1234app.log.
			String fileName = new Long(time).toString() + logName;
			
			FileInputStream inStream = new FileInputStream(target);
			byte[] bytes = new byte[1024];
			File copy = new File(autoReportDir, fileName);
			FileOutputStream outStream = new FileOutputStream(copy);
			int numRead;
			// read returns -1 at end of file, which ends the copy loop.
			while ((numRead = inStream.read(bytes)) >= 0)
				outStream.write(bytes, 0, numRead);
			inStream.close();
			outStream.close();
		} catch (java.io.IOException ioe){
			// report problem
			GvLogger.logError(
					GvLoggerAutoReporter.class,
					"GvLoggerAutoReporter.addAutoReport(): " +
					"can't add autoReport");		
		}
	}
}

/**
 * A leftover file named after the log plus ".logging" (app.log gives app.log.logging) counts as an
 * abnormal close.
 */
public static boolean checkForAbnormalClose() {
	// get loggingfile
	File	logfile = GvLogger.logGetFile();
	String	checkName = logfile.getName() + GvLogger.kLOGGING_SUFFIX;
	File	checkFile = new File(logfile.getParentFile(), checkName);
	
	// check for loggingfile
	boolean bAbnormalClose = checkFile.exists();
	
	// autoReport enabled?
	if (bAbnormalClose && getAutoReportURL() != null) {
		// add autoreport
		addAutoReport(checkFile);
	}
	
	// Returns whether the marker exists even when reporting is disabled; only the copy depends on
	// the URL.
	return bAbnormalClose;
}

/**
 * Starts the reporter thread, a new one for each call.
 */
public static void checkForAutoReports(boolean bIncludeCurrent) {
	// autoreporting enabled?
	if (getAutoReportURL() != null) {
		// create autoreporter
		GvLoggerAutoReporter autoReporter = GvLoggerAutoReporter.getAutoReporter(bIncludeCurrent);
		
		// post autoreport
		autoReporter.start();
	}
}

public static String getAutoReportDir() {
	return autoReportDir;
}

/**
 * A Thread can be started only once, so a reporter already started is replaced by a new one with
 * this call's bIncludeCurrent.
 */
protected static GvLoggerAutoReporter getAutoReporter(boolean bIncludeCurrent) {
	if (autoReporter == null || autoReporter.getState() != Thread.State.NEW) {
		// create the one and only
		autoReporter = new GvLoggerAutoReporter(bIncludeCurrent);
	}
	
	return autoReporter;
}

public static URL getAutoReportURL() {
	return autoReportURL;
}

/**
 * Zips the given files and posts them in one request. Returns true only if every step finished; a
 * failure is logged as a warning and returns false.
 */
public static boolean postAutoReport(File logFiles[]) throws java.io.IOException {
	// initialize return value
	boolean bPosted = false;

	// get AutoReport
	URL url = getAutoReportURL();
	if (url != null) {
		try {
			// create zip file
			String zipName = "" + System.currentTimeMillis() + ".zip";
			File zip = GvFileUtil.getTemporaryFile(zipName);
			GvZip.zipFiles(zip, logFiles);
			
			// get http connection to servlet
			HttpURLConnection		connection	=	(HttpURLConnection) url.openConnection();
			connection.setUseCaches(false);
			// HttpURLConnection refuses getOutputStream unless output is enabled first.
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			
			// get file stream
			FileInputStream in = new FileInputStream(zip);
			
			// get servlet stream
			OutputStream	out				=	connection.getOutputStream();
			
			// write filename length and filename
			byte[]	bytes		=	zip.getName().getBytes();
			// write(int) sends only the low 8 bits, so the receiver reads a one-byte name length.
			// The name bytes use the platform default charset.
			out.write(bytes.length);
			out.write(bytes);
			
			// write file contents
			bytes		=	new byte[1024];
			int		numRead;
			while ((numRead = in.read(bytes)) >= 0)
				out.write(bytes, 0, numRead);
			
			// read response
			InputStream rspStream = connection.getInputStream();
			bytes = new byte[rspStream.available()];
			rspStream.read(bytes);
			rspStream.close();
			
			// close streams
			in.close();
			out.close();
			
			// set return value
			bPosted = true;
			
			// delete zip file
			zip.delete();
		} catch (Exception ex) {
			// report
			GvLogger.logWarning(
						GvLoggerAutoReporter.class,
						"GvLoggerAutoReporter.postAutoReport(): " +
								"can't get autoReport page");
		}
	}
	
	return bPosted;
}

/**
 * Optionally copies the current log if it contains "ERROR", then posts everything in the report
 * directory.
 */
@Override
public void run() {
	File	logFile;
	File	autoReportDir;
	
	// should we delete current log file?
	boolean bDeleteLog = false;

	// get logging file
	logFile = GvLogger.logGetFile();
	
	// create pointer to autoReport directory
	autoReportDir = new File(logFile.getParentFile(), getAutoReportDir());
	
	// On any exception a warning is logged, and the files in the report directory stay for a later
	// run.
	try {
		// need to check current logfile?
		if (bIncludeCurrent) {
			// open the log file
			java.io.BufferedReader in = new java.io.BufferedReader(
					new java.io.InputStreamReader(
							new java.io.FileInputStream(logFile)));
			
			// scan loggingfile for errors
			String line;
			// Only the first matching line matters; the whole log is copied once.
			while ((line = in.readLine()) != null) {
				// check for error
				if (line.indexOf("ERROR") >= 0) {
					// add autoreport
					addAutoReport(logFile);
					
					// don't report more than one error
					break;
				}
			}
			
			// close the file
			in.close();
			
			// delete logfile
			if (bDeleteLog) logFile.delete();
		}
		
		// do we have an autoreport directory?
		if (autoReportDir.exists()) {
			// get list of autoReport files
			File						logfiles[]	= autoReportDir.listFiles();
			
			// anything to report?
			if (logfiles.length > 0) {
				// post autoreport files
				if (postAutoReport(logfiles)) {
					// delete autoreport files
					for (int i = 0; i < logfiles.length; ++i)
						logfiles[i].delete();
										
					// remove directory
					autoReportDir.delete();
				}
			}
		}
	} catch (Exception ex) {
		// report
		GvLogger.logWarning(
				GvLoggerAutoReporter.class,
				ex);
	}
}

public static void setAutoReportDir(String autoReportDirNew) {
	autoReportDir = autoReportDirNew;
}

/**
 * Unparsable text throws MalformedURLException before the assignment, so the previous URL stays.
 */
public static void setAutoReportURL(String autoReportURLString) throws java.net.MalformedURLException {
	autoReportURL = new URL(autoReportURLString);
}
}
