package com.evromex.util.logger;

import com.evromex.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * This class implements a configurable logging mechanism.
 *
 * This class performs logging according to a <code>logLevel</code>.
 * Only those log requests that meet or exceed the current
 * logging level will be logged.
 * 
 * Logging levels are divided into the following discrete categories:
 *   kLOGLEVEL_DEBUG5 (highest)
 *    ...
 *   kLOGLEVEL_DEBUG1
 *   kLOGLEVEL_DEBUG
 *   kLOGLEVEL_INFO
 *   kLOGLEVEL_WARN
 *   kLOGLEVEL_ERROR
 *   kLOGLEVEL_FATAL
 *   kLOGLEVEL_OFF
 *
 */
public class GvLogger 
{
 
/**
 * A flag used to disable all logging.
 */
public static final int kPRIORITY_OFF = Integer.MAX_VALUE;


/**
 * A flag used to enable logging of all FATAL error events.
 */
public static final int kPRIORITY_FATAL = 50000;


/**
 * A flag used to enable logging of all ERROR events including the
 * logging of all FATAL error events.
 */
public static final int kPRIORITY_ERROR = 40000;


/**
 * A flag used to enable logging of all WARNING events including the
 * logging of all ERROR and FATAL error events.
 */
public static final int kPRIORITY_WARN = 30000;


/**
 * A flag used to enable logging of all informational events
 * including the logging of all WARNING, FATAL and ERROR events. 
 * This is the default.
 */
public static final int kPRIORITY_INFO = 20000;


/**
 * A flag used to enable logging of debug level 0 detailed information
 * events including the logging of all informational, WARNING,
 * FATAL and ERROR events.
 */
public static final int kPRIORITY_DEBUG = 10000;


/**
 * A flag used to enable logging of debug level 1 detailed information
 * events including the logging of all informational level events and above.
 */
public static final int kPRIORITY_DEBUG1 = 9999;


/**
 * A flag used to enable logging of debug level 2 detailed information
 * events including the logging of all informational level events and above.
 */
public static final int kPRIORITY_DEBUG2 = 9998;


/**
 * A flag used to enable logging of debug level 3 detailed information
 * events including the logging of all informational level events and above.
 */
public static final int kPRIORITY_DEBUG3 = 9997;


/**
 * A flag used to enable logging of debug level 4 detailed information
 * events including the logging of all informational level events and above.
 */
public static final int kPRIORITY_DEBUG4 = 9996;


/**
 * A flag used to enable logging of debug level 5 detailed information
 * events including the logging of all informational level events and above.
 */
public static final int kPRIORITY_DEBUG5 = 9995;


/**
 * A flag used to enable logging of all event including the
 * logging of all debugging information.
 */
public static final int kPRIORITY_ALL = Integer.MIN_VALUE;

/**
 * These boxed values are what the log methods pass as logLevel; DefaultLoggerAgent compares their
 * int values, not the objects.
 */
public static final Integer kLOGLEVEL_OFF = new Integer(kPRIORITY_OFF);
public static final Integer kLOGLEVEL_FATAL = new Integer(kPRIORITY_FATAL);
public static final Integer kLOGLEVEL_ERROR = new Integer(kPRIORITY_ERROR);
public static final Integer kLOGLEVEL_WARN = new Integer(kPRIORITY_WARN);
public static final Integer kLOGLEVEL_INFO = new Integer(kPRIORITY_INFO);
public static final Integer kLOGLEVEL_DEBUG = new Integer(kPRIORITY_DEBUG);
public static final Integer kLOGLEVEL_DEBUG1 = new Integer(kPRIORITY_DEBUG1);
public static final Integer kLOGLEVEL_DEBUG2 = new Integer(kPRIORITY_DEBUG2);
public static final Integer kLOGLEVEL_DEBUG3 = new Integer(kPRIORITY_DEBUG3);
public static final Integer kLOGLEVEL_DEBUG4 = new Integer(kPRIORITY_DEBUG4);
public static final Integer kLOGLEVEL_DEBUG5 = new Integer(kPRIORITY_DEBUG5);
public static final Integer kLOGLEVEL_ALL = new Integer(kPRIORITY_ALL);

/**
 * A flag used for logging of database events
 */
public static final int kPRIORITY_DBASE = - Integer.MAX_VALUE;
/**
 * -Integer.MAX_VALUE is -2147483647, one above kPRIORITY_ALL, so DefaultLoggerAgent logs database
 * entries only when its level is ALL.
 */
public static final Integer kLOGLEVEL_DBASE = new Integer(kPRIORITY_DBASE);


/**
 * A flag used for logging of report events, just below FATAL.
 */
public static final int kPRIORITY_REPORT = 49999;
public static final Integer kLOGLEVEL_REPORT = new Integer(kPRIORITY_REPORT);



/**
 * Class name for the logger implementation with Log4J (retrieved with reflection)
 */
public static final String kAGENT_LOG4J = "com.evromex.util.logger.GvLog4JLoggerAgent";


/**
 * Suffix with which to form a resource name for configuring the logger
 */
public static final String kLOGGING_SUFFIX = ".logging";


/**
 * LoggerAgent performing the actual logging
 */
protected static AbstractLoggerAgent loggerAgent;


/**
 * File associated with a physical log destination
 */
protected static File logFile;


/**
 * Flag indicating  whether logging has been enabled
 */
protected static boolean bLoggingEnabled;


 
/**
 * Creates a <code>GvLogger</code> BUT should NOT actually
 * be instantiated.
 */
protected GvLogger() {}



/**
 * Creates a LogWriter that logs data written to it at the kLOGLEVEL_INFO level (default)
 * with a null  log destination (stream)
 */
public static LogWriter createLogWriter() {
	return new LogWriter();
}



/**
 * Creates a LogWriter that logs data written to it at the specified log level
 * with a null log destination (stream).
 *
 * @param priority a Integer whose value corresponds to one of the standard logger priority levels
 *        such as GvLogger.kLOGLEVEL_INFO.
 */
public static LogWriter createLogWriter(Integer priority) {
	return new LogWriter(priority);
}



/**
 * Creates a LogWriter that logs data written to it at the kLOGLEVEL_INFO level (default)
 * and writes it to the specified PrintStream as well.
 *
 * @param printStream an optional stream to're-direct console output to (in addition to being logged).
 */
public static LogWriter createLogWriter(PrintStream printStream) {
	return new LogWriter(printStream);
}



/**
 * Deletes a given log writer  (to perform any needed cleanup)
 * and returns the output stream associated with it (if any
 * has been assigned).
 *
 * @param logWriter an OutputStream
 */
public static OutputStream deleteLogWriter(OutputStream logWriter) {
	OutputStream out = null;
	if (logWriter instanceof LogWriter) {
		// This returns null for anything that is not a LogWriter, and for a LogWriter made without
		// a stream. An unterminated line still held in the writer's buffer is never logged.
		out = ((LogWriter) logWriter).getOut();
	}
	return out;
}



/**
 * Returns a potentially cloned throwable whose message 
 * contains the given message and optionally the stack trace
 * for the associated call.
 *
 *  @param t a Throwable
 *  @param message a String
 *  @param bIncludeStackTrace boolean indicating whether stack trace in message
 *  @param messageLimit an integer specifying the maximum length of the message
 *         to return (to prevent, for example, running out of file space),
 *         or if negative, no truncation will be performed.
 */
public static Throwable getAugmentedThrowable(Throwable t, String message, boolean bIncludeStackTrace, int messageLimit) {
	//  Default value returned is same throwable passed in
	Throwable retVal = t; 
	message = GvLogger.getThrowableMessage(message, t, bIncludeStackTrace);
	int originalLength = message.length();
	//  limit message length if specified
	if (messageLimit >= 0 && originalLength > messageLimit) {
		// Example: a 25-character message with messageLimit 10 keeps 10 characters and gains
		// "...15 more characters.". A negative limit turns truncation off.
		message = message.substring(0, messageLimit);
		int newLength = message.length();
		message += "..." + (originalLength - newLength) + " more characters.";
	} 
	//  Try to form a new Throwable message to contain the potentially augmented message, by
	//  getting its constructor and using reflection to instantiate a new instance; entire operation
	//  wrapped in try/catch to recover gracefully from any error
	try {
		// getConstructor finds only a public constructor taking one String. If t has none, or t is
		// not an Exception so the cast fails, the exception is swallowed and t itself is returned;
		// a null t comes back as null. The new instance's stack trace is captured here, so t's own
		// trace survives only as text when bIncludeStackTrace is set.
		Constructor cons = t.getClass().getConstructor(new Class[] { String.class });
		retVal = (Exception) cons.newInstance(new Object[] { message });
	} catch (Exception ee) {
	}
	return retVal;
}



/**
 * Returns the current classloader for this class
 */
public static ClassLoader getClassLoader() {
	return GvLogger.class.getClassLoader();
}


 
/**
 * Returns this classpath. The paths of this classpath's 
 * URLs are included as well as the VM classpath.
 */
public static String[] getClasspath() {
	return getClasspath(getClassLoader(), true);
}


 
/**
 * Returns the classpath associated with the given classloader.
 * The paths of the loader's URLs are included as well as
 * the VM classpath if requested.
 *
 * @param classLoader a ClassLoader
 * @param bIncludedSystemClasspath boolean indicating whether the system classpth should also
 *        be included in the output classpath.
 */
public static String[] getClasspath(ClassLoader classLoader, boolean bIncludedSystemClasspath) {
	Vector vPaths = new Vector();
	
	// A null loader means this class's own loader.
	if (classLoader == null) {
		classLoader = GvLogger.getClassLoader();
	}
	
	//  Step 1: add all paths from the loader's URLs
	if (classLoader instanceof URLClassLoader) {
		URL[] urls = ((URLClassLoader) classLoader).getURLs();
		for (URL url : urls) {
			try {
				//  Need to decode the URL path
				String path = url.getPath();
				// URL paths are percent-encoded, so "%20" becomes a space. A path that fails to
				// decode is logged and skipped.
				String decoded = URLDecoder.decode(path, "UTF-8");
				vPaths.addElement(decoded);
			} catch (Exception e) {
				GvLogger.logError(GvLogger.class, e);
			}
		}
	}
	
	//  Step 2: add entries from system classpath if requested
	if (bIncludedSystemClasspath) {
		// System entries follow the loader's entries, and duplicates are kept.
		String[] systemClassPath = GvLogger.getClasspathVM();
		for (String systemElement : systemClassPath) {
			vPaths.addElement(systemElement);
		}
	}
	
	//  Return list as String array
	return (String[]) vPaths.toArray(new String[0]);
}


 
/**
 * Returns the Virtual Machine boot class path (empty if not available)
 */
public static String[] getClasspathVM() {
	Vector vPaths = new Vector();

	// The property is absent on some VMs. getProperty then returns null, listFromString returns
	// null, and the result is an empty array.
	String[] vmURLs = StringUtil.listFromString(System.getProperty("sun.boot.class.path"), java.io.File.pathSeparator);
	if (vmURLs != null) {
		for (int i = 0; i < vmURLs.length; i++) {
			vPaths.addElement(vmURLs[i]);
		}
	}
	return (String[]) vPaths.toArray(new String[0]);
}



/**
 * Returns the current AbstractLoggerAgent  for this logger.
 */
public static AbstractLoggerAgent getLoggerAgent() {
    //  Set the default logger agent if one was not specified
    if (loggerAgent == null) {
        // The default agent is created only on first use, so a setLoggerAgent call made earlier
        // means none is ever created.
        setLoggerAgent(new DefaultLoggerAgent());
    }
    return loggerAgent;
}



/**
 * Returns whether logging is enabled
 * (indicating whether any messages are actually logged)
 */
public static boolean getLoggingEnabled() {
	return bLoggingEnabled;
}



/**
 * Returns the highest class name in the given stack trace
 *
 * @param stackTrace the stack trace to find highest class name in
 */
	public static String getStackTraceRootClassname(String stackTrace) {
	//  find index of top stack entry
	int idx = stackTrace.lastIndexOf(10, stackTrace.lastIndexOf(10) - 1);
	// The text from idx onward must be a single frame line such as "\tat a.B.m(B.java:3)". The
	// steps below strip "at", the part in parentheses and the method name, giving "a.B". A line
	// without '(' or '.' makes substring throw.
	String name = stackTrace.substring(idx);
	//  remove leading "at"
	idx = name.indexOf("at") + 2;
	name = name.substring(idx).trim();
	//  remove "(...)"
	name = name.substring(0, name.lastIndexOf('('));
	//  remove method name
	name = name.substring(0, name.lastIndexOf('.')); 
	return name;
}



/**
 * Returns the stack trace based on the current call context.
 */
public static String getStackTrace() {
	//  Create output stream in which to place the stack trace
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	// Auto-flush makes each println reach out, so toString sees it without the writer being
	// flushed or closed.
	PrintWriter writer = new PrintWriter(out, true);

	//  Print stack trace to output stream
	try {
		// The printed trace starts with this method's own frame, followed by its callers.
		throw new Throwable();
	} catch (Throwable dummy) {
		dummy.printStackTrace(writer);
		return out.toString();
	}
}



/**
 * Returns a String thats is a formatted report
 * containing a throwable's message and stack trace.
 *
 *  @param messageIn a String the primary text of the message
 *  @param t a Throwable 
 *  @param bIncludeStackTrace boolean indicating whether stack trace in output
 */
public static String getThrowableMessage(String messageIn, Throwable t, boolean bIncludeStackTrace) {
	//  Create output stream in which to place the stack trace
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	// As in getStackTrace, auto-flush lets out.toString() see everything printed.
	PrintWriter writer = new PrintWriter(out, true);
	
	//  Print message
	String message = "";
	if (messageIn != null && !messageIn.equals("")) {
		message += messageIn;
	}
	if (t != null) {
		String tMsg = t.getMessage();
		if (tMsg != null && !tMsg.equals("")) {
			// Example: messageIn "Load failed" and a throwable whose message is "x" give the first
			// line "Load failed: x". With an empty messageIn the line is ": x".
			message += ": " + tMsg;
		}
	}
	if (message != null && !message.equals("")) {
		writer.println(message);
	}

	//  Print stack trace to output stream
	//    (if no throwable was given, a new Throwable will be created)
	if (bIncludeStackTrace) {
		// With no throwable, the printed trace is that of this call, starting at this method's own
		// frame.
		if (t == null) {
			try {
				throw new Throwable();
			} catch (Throwable dummy) {
				t = dummy;
			}
		}
		t.printStackTrace(writer);
	}

	//  return String associated with result of writes to stream
	return out.toString();
}



/**
 * Logs a reporter specific message at the specific log level,
 * calling the internal logging mechanism.
 *
 * @param reporter an Object responsible for the log entry 
 * @param message an Object to log
 * @param logLevel an Object representing the log level
 */
public static void log(Object reporter, Object message, Object logLevel) {
    // bLoggingEnabled starts false, so every log call is dropped until setLoggingEnabled(true).
    // That includes the error reports made inside this class.
    if (getLoggingEnabled()) {
		getLoggerAgent().log(reporter, message, logLevel);
    }
}



/**
 * Adds a header to any opened log after a call to <code>logConfigure</code>
 * has been performed. This header includes any standard log contents such as
 *
 * <ul>
 * <li>Log details such as configuration file name
 * <li>System Properties
 * <li>Environment variables
 * <li>Logging class name and HashCode
 * <li>Current classpath
 * </ul>
 *
 * @param configFile the name of the log configuration file
 */
public static void logAddHeader(String configFile) {
	//  Add to log the fact that we've configured and used this
	//  configuration file
	logInfo(GvLogger.class, "Logging configured with " + configFile);
	//  Print system properties
	logInfo(GvLogger.class, "System properties:");
	// Each property and variable becomes its own INFO record. Nothing appears unless logging is
	// enabled and the agent's level lets INFO through.
	Properties properties = System.getProperties();
	Enumeration e = properties.keys();
	while (e.hasMoreElements()) {
		String key = (String) e.nextElement();
		String property = (String) properties.get(key);
		logInfo(GvLogger.class, "   " + key + " = " + property);
	}
	//  Print environment variables
	logInfo(GvLogger.class, "Environment variables:");
	Map<String, String> environment = System.getenv();
	for (String variable : environment.keySet()) {
		logInfo(GvLogger.class, "   " + variable + " = "
				  + environment.get(variable));
	}
	//  Add message specifying logging class
	logInfo(GvLogger.class,
		"Logger class: " + GvLogger.class.getName() + "@" + Integer.toHexString(GvLogger.class.hashCode()));
	//  Add message specifying the classloader
	ClassLoader classLoader = getClassLoader();
	logInfo(GvLogger.class, "Classloader:\n" + classLoader.getClass().getName() + "@" +  Integer.toHexString(classLoader.hashCode()) + "\n" + classLoader);
	//  Add message specifying current classpath
	logInfo(GvLogger.class, "Current classpath:\n" + StringUtil.stringFromList(GvLogger.getClasspath(), "\n"));
}



/**
 * Configures the logger agent with the given configuration file and logger levels.
 *
 * @param configFile the name of the log configuration file
 * @param loggerLevels the logger levels
 */
public static void logConfigure(String configFile, String[][] loggerLevels) {
    // DefaultLoggerAgent ignores both arguments and only sets bLoggerConfigured, which
    // GvLogger.willLog requires.
    getLoggerAgent().logConfigure(configFile, loggerLevels);
}



/**
 * Logs a reporter specific message at DBASE level
 * subject to the current debugging level, calling the
 * internal logging mechanism.
 *
 * @param reporter an Object responsible for the log entry 
 * @param message an Object to log
 */
public static void logDatabase(Object reporter, Object[][] message) {
	log(reporter, message, kLOGLEVEL_DBASE); 
}



/**
 * Logs a reporter specific message at DEBUG priority
 * calling the internal logging mechanism.
 *
 * @param reporter an Object responsible for the log entry 
 * @param message a String message to log
 */
public static void logDebug(Object reporter, String message) {
	log(reporter, message, kLOGLEVEL_DEBUG); 
}



/**
 * Logs a reporter specific message at DEBUG1 priority
 * subject to the current debugging level, calling the
 * internal logging mechanism.
 *
 * @param reporter an Object responsible for the log entry 
 * @param message a String message to log
 */
public static void logDebug1(Object reporter, String message) {
	log(reporter, message, kLOGLEVEL_DEBUG1);
}



/**
 * Logs a reporter specific message at DEBUG2 priority
 * subject to the current debugging level, calling the
 * internal logging mechanism.
 *
 * @param reporter an Object responsible for the log entry 
 * @param message a String message to log
 */
public static void logDebug2(Object reporter, String message) {
	log(reporter, message, kLOGLEVEL_DEBUG2);
}



/**
 * Logs a reporter specific message at DEBUG3 priority
 * subject to the current debugging level, calling the
 * internal logging mechanism.
 *
 * @param reporter an Object responsible for the log entry 
 * @param message a String message to log
 */
public static void logDebug3(Object reporter, String message) {
	log(reporter, message, kLOGLEVEL_DEBUG3);
}



/**
 * Logs a reporter specific message at DEBUG4 priority
 * subject to the current debugging level, calling the
 * internal logging mechanism.
 *
 * @param reporter an Object responsible for the log entry 
 * @param message a String message to log
 */
public static void logDebug4(Object reporter, String message) {
	log(reporter, message, kLOGLEVEL_DEBUG4);
}



/**
 * Logs a reporter specific message at DEBUG5 priority
 * subject to the current debugging level, calling the
 * internal logging mechanism.
 *
 * @param reporter an Object responsible for the log entry 
 * @param message a String message to log
 */
public static void logDebug5(Object reporter, String message) {
	log(reporter, message, kLOGLEVEL_DEBUG5);
}



/**
 * Deletes the physical file (if any) associated with the log.
 *
 * @return a boolean indicating whether a log file was deleted
 */
public static boolean logDeleteFile() {
    File logfile = logGetFile();
	boolean bDeleted = false;
	// The result is false when no path is recorded, the file is missing, or deletion fails. The
	// recorded path is kept either way.
	if (logfile != null && logfile.exists()) {
		bDeleted = logfile.delete();
	}
	return bDeleted;
}



/**
 * Performs any logger-specific processing (such as flushing output)
 * that must be done when logging is completed.
 */
public static void logDone() {
	getLoggerAgent().logDone();
}



/**
 * Logs a reporter specific message at ERROR priority
 * calling the internal logging mechanism.
 *
 * @param reporter an Object responsible for the log entry 
 * @param message a String message to log
 */
public static void logError(Object reporter, String message) {
	log(reporter, message, kLOGLEVEL_ERROR);
}



/**
 * Logs a reporter specific message at ERROR priority
 * extracting message and stack detail from the passed throwable,
 * and calling the internal logging mechanism.
 *
 * @param reporter an Object responsible for the log entry 
 * @param t a Throwable to generate the log message for
 */
public static void logError(Object reporter, Throwable t) {
	// With an empty message, the first line is ": " followed by t's message when it has one, then
	// the stack trace.
	logError(reporter, "", t, true);
}



/**
 * Logs a reporter specific message at ERROR priority
 * extracting message and stack detail from the passed throwable,
 * and calling the internal logging mechanism.
 *
 * @param reporter an Object responsible for the log entry 
 * @param message a String message to prepend to the log message resulting from the throwable
 * @param t a Throwable to generate the log message for
 */
public static void logError(Object reporter, String message, Throwable t) {
	logError(reporter, message, t, true);
}



/**
 * Logs a reporter specific message at ERROR priority
 * extracting message and stack detail from the passed throwable,
 * and calling the internal logging mechanism.
 *
 * @param reporter an Object responsible for the log entry 
 * @param message a String message to prepend to the log message resulting from the throwable
 * @param t a Throwable to generate the log message for
 * @param bIncludeStackTrace a boolean indicating whether to include the stack trace in the output
 */
public static void logError(Object reporter, String message, Throwable t, boolean bIncludeStackTrace) {
	logError(reporter, getThrowableMessage(message, t, bIncludeStackTrace));
}



/**
 * Gets the physical log destination.
 */
public static File logGetFile() {
	return logFile;
}



/**
 * Logs a reporter specific message at INFORMATION priority
 * calling the internal logging mechanism.
 *
 * @param reporter an Object responsible for the log entry 
 * @param message a String message to log
 */
public static void logInfo(Object reporter, String message) {
	log(reporter, message, kLOGLEVEL_INFO);
}



/**
 * Returns a String matrix of loggers and logging levels
 * as provided by the logger agent.
 *     String[0] = logger names
 *     String[1] = logging levels Associated with those loggers.
 *
 *  @param logLevelDscs a String[][] containing descriptions for each
 *         of the levels
 */
public static String[][] logLevelGet(String[][] logLevelDscs) {
    return getLoggerAgent().logLevelGet(logLevelDscs);
}



/**
 * Sets a matrix of two dimensional arrays representing the loggers
 * to be configured to the given logging levels
 * where the first dimension is logger names, and the second is the
 * logging level Associated with those loggers.
 *     String[0] = logger names
 *     String[1] = logging levels Associated with those loggers.
 * And returns the result of the logger agent.
 *
 *  @param logLevelDscs a String[][] containing the descriptions of each
 *         of the levels corresponding to the associated logger names.
 */
public static String[][] logLevelSet(String[][] logLevelDscs) {
    return getLoggerAgent().logLevelSet(logLevelDscs);
}


/**
 * Sets the logLevel associated with the given logger name
 * (or if null, the root logger for this loggerAgent).
 *
 *  @param loggerName a String able to be resolved to a logger
 *  @param level a String containing the level corresponding to
 *         the given loggerName
 */
public static void logLevelSet(String loggerName, String level) {
    getLoggerAgent().logLevelSet(loggerName, level);
}

	

/**
 * Renames the physical log file to the given pathname.
 *
 * @param pathname the location to be used as the physical file log destination.
 */
protected static boolean logRenameFile(String pathname) {
	boolean bSuccess = false;
	// This local hides the static field, which changes only through logSetFile.
	File logFile = logGetFile();
	if (logFile != null) {
		bSuccess = logFile.renameTo(new File(pathname));
		// Once the old file is gone, logSetFile takes its else branch and records the new path. A
		// file that could not be moved, or was renamed to its own path, keeps its path.
		if (!logFile.exists())
			logSetFile(pathname);
	}
	return bSuccess;
}



/**
 * Sets the physical log destination.
 *
 * @param pathname the location to be used as the physical file log destination.
 */
public static boolean logSetFile(String pathname) {
	boolean bSuccess = true;
	File logfile = logGetFile();
	//  If there is already an associated log file with a new path destination,
	//  then perform a rename of the original file to the given path.
	if (logfile != null && logfile.exists()) {
		// Only a file that exists on disk is moved. Otherwise the path is just recorded, no file
		// is created, and the result is true.
		bSuccess = logRenameFile(pathname);
	} else {
		logFile = new File(pathname);
	}
	return bSuccess;
}



/**
 * Logs a reporter specific message at WARNING priority
 * calling the internal logging mechanism.
 *
 * @param reporter an Object responsible for the log entry 
 * @param message a String message to log
 */
public static void logWarning(Object reporter, String message) {
	log(reporter, message, kLOGLEVEL_WARN);
}



/**
 * Logs a reporter specific message at WARNING priority
 * extracting message and stack detail from the passed throwable,
 * and calling the internal logging mechanism.
 *
 * @param reporter an Object responsible for the log entry 
 * @param t a Throwable to generate the log message for
 */
public static void logWarning(Object reporter, Throwable t) {
	logWarning(reporter, "", t, true);
}



/**
 * Logs a reporter specific message at WARNING priority
 * extracting message and stack detail from the passed throwable,
 * and calling the internal logging mechanism.
 *
 * @param reporter an Object responsible for the log entry 
 * @param message a String message to prepend to the log message resulting from the throwable
 * @param t a Throwable to generate the log message for
 */
public static void logWarning(Object reporter, String message, Throwable t) {
	logWarning(reporter, message, t, true);
}



/**
 * Logs a reporter specific message at WARNING priority
 * extracting message and stack detail from the passed throwable,
 * and calling the internal logging mechanism.
 *
 * @param reporter an Object responsible for the log entry 
 * @param message a String message to prepend to the log message resulting from the throwable
 * @param t a Throwable to generate the log message for
 * @param bIncludeStackTrace a boolean indicating whether to include the stack trace in the output
 */
public static void logWarning(Object reporter, String message, Throwable t, boolean bIncludeStackTrace) {
	logWarning(reporter, getThrowableMessage(message, t, bIncludeStackTrace));
}



/**
 * Sets the named class to be used by logging internally.
 * If not called, this will be the DefaultLoggerAgent.
 *
 * @param agentClassname the name of the class to be used as the
 *        AbstractLoggerAgent for this Logger.
 */
public static void setLoggerAgent(String agentClassname) {
	try {
		// The class needs a public no-argument constructor and must extend AbstractLoggerAgent. A
		// missing class, failed construction or wrong type is logged, and the current agent is
		// kept.
		Class agentClass = Class.forName(agentClassname);
		Object agent = agentClass.newInstance();
		setLoggerAgent((AbstractLoggerAgent) agent);
	} catch (Exception e) {
		GvLogger.logError(GvLogger.class, e);
	}
}



/**
 * Sets the registered LoggerAgent  that will be used for
 * this Logger.
 * If not called, this will be the DefaultLoggerAgent.
 * 
 * @param agent the AbstractLoggerAgent to use for logging in this logger instance
 */
public static void setLoggerAgent(AbstractLoggerAgent agent) {
	// A null agent is accepted here; the next getLoggerAgent call then creates a new default
	// agent.
	loggerAgent = agent;
}



/**
 * Enables or disables logging 
 * (indicating whether any messages are actually logged)
 */
public static void setLoggingEnabled(boolean bEnabled) {
	boolean bChanged = (bEnabled != getLoggingEnabled());
	//  A message is only output if a state change is requested.
	//  When disabling, the message is output before updating the state,
	//  and when enabling, after, so the message actually gets into the log.
	if (bChanged && !bEnabled) {
		logInfo(GvLogger.class, "Logging disabled.");
	}
	bLoggingEnabled = bEnabled;
	if (bChanged && bEnabled) {
		logInfo(GvLogger.class, "Logging enabled.");
	}
}



/**
 * Returns boolean signifying whether this logger would log a message
 * at the given priority.
 *
 *  @param reporter an Object associated with the owner of the message (or null if no reporter)
 *  @param logLevel an Object representing  the  priority of logging desired for this message.
 */
public static boolean willLog(Object reporter, Object logLevel) {
	boolean bWillLog = false;
    // This reads the field rather than calling getLoggerAgent, so asking never creates the default
    // agent. The answer is false until an agent exists and some agent has set bLoggerConfigured;
    // the enabled flag is not consulted.
    if (loggerAgent != null) {
    	if (AbstractLoggerAgent.getLoggerConfigured()) {
    		bWillLog = getLoggerAgent().willLog(reporter, logLevel);
    	}
    }
	return bWillLog;
}

 

	 
/**
 * Agent which does actual logging of messages for the logger
 * in a standard manner.
 * This class supports basic behavior that <code>GvLogger</code> uses.
 */
public static abstract class AbstractLoggerAgent {

    /**
     * This flag is static and shared by all agents. Once any agent's logConfigure sets it,
     * GvLogger.willLog treats whichever agent is current as configured.
     */
    public static boolean bLoggerConfigured = false;
    
    public static boolean getLoggerConfigured() {
        return bLoggerConfigured;
    }
    
    public abstract  void log(Object reporter, Object message, Object logLevel);

    public abstract  void logConfigure(String filename, String[][] loggerLevelNamesAndDscs);

    public abstract  void logDone();

    public abstract  String[][] logLevelGet(String[][] levelDscs);

    public abstract  String[][] logLevelSet(String[][] levelDscs);

    public abstract  void logLevelSet(String loggerName, String level);

    public abstract  boolean willLog(Object reporter, Object logLevel);

}

 

	 
/**
 * Agent whose actual logging writes messages to standard output
 * in a standard manner.
 * This class supports basic behavior that <code>GvLogger</code> uses and 
 * requires no external libraries.
 */
public static class DefaultLoggerAgent extends AbstractLoggerAgent {
    
    protected int currentLogLevel;
    protected DateFormat dateFormatter;
    
    
    /**
     * Creates a DefaultLoggerAgent to log to standard output
     * using standard date formatting.
     */
    public DefaultLoggerAgent() {
        // The level is passed as text and parsed back in logLevelSet, so the default is INFO
        // (20000). A subclass that overrides logLevelSet has it called here, before the subclass's
        // own fields are initialised.
        logLevelSet(null, GvLogger.kLOGLEVEL_INFO.toString());
    }
   

    /**
     * Returns a preconfigured SimpleDateFormat to be used in outputing log header dates.
     */
    protected DateFormat getDateFormatter() {
        if (dateFormatter == null) {
            // The formatter is created once per agent and reused for every header.
            dateFormatter = new SimpleDateFormat("dd MMM yyyy HH:mm:ss,SSS");
        }
        return dateFormatter;
    }
    
    
    /**
     * Returns a formatted log header containing a date formated as per getDateFormatter,
     * a prefix containing the level name associated with the given priority.
     *
     *  @param priority an int specifying a standard logger priority such as GvLogger.kPRIORITY_WARN
     */
    protected String getHeader(int priority) {
        //   Create header consisting of date and label of log level
      	String header = getDateFormatter().format(new Date())
				+ (priority >=  kPRIORITY_ERROR ? " ERROR " : (priority >=  kPRIORITY_WARN ? " WARN  " : " INFO  "));
        // FATAL shares the ERROR label. Every priority below WARN, including all debug levels and
        // DBASE, is labelled INFO. Each label is seven characters wide so that messages line up.
        return header;
    }
    
    
    /**
     * Returns an int pririy corresponding to a given logLevel Object 
     * which is expected to contain an Integer value.
     * If logLevel is not set to an Integer, the priority will be set
     * to kPRIORITY_INFO.
     *
     *  @param logLevel an Object expected to be an Integer equal to one of the
     *         standard priority levels in GvLogger such as 30000 for WARN.
     */
    protected int getPriorityFromLogLevel(Object logLevel) {
        // Anything other than an Integer, such as the string "30000", is treated as INFO.
        int priority = (logLevel == null || !(logLevel instanceof Integer) 
						  ? kPRIORITY_INFO : ((Integer) logLevel).intValue());
        return priority;
    }
    
    
    /**
     * Logs a reporter specific message at the indicated logging level to
     * standard output, or standard error for ERROR and above.
     *
     * @param reporter an Object associated with the owner of the message (or null if no reporter).
     * @param message the message to log
     * @param logLevel requested level of logging 
     */
    public void log(Object reporter, Object message, Object logLevel) {
    	// A null message is dropped. ERROR and FATAL go to standard error; everything else goes to
    	// standard output.
    	if (message != null && willLog(reporter, logLevel)) {
			int priority = getPriorityFromLogLevel(logLevel);
            String header = getHeader(priority);
			//  Select the output stream for the priority
            PrintStream printStream = priority >=  kPRIORITY_ERROR ? System.err : System.out;
			//  Append message with appropriate level label
			printStream.println(header + message.toString());
		}
    }
    
    
    /**
     * Notes that the logger has been configured; the given configuration
     * path and logger levels are not used by this agent.
     *
     * @param configPath a String specifying the name of the configuration file
     * @param loggerLevels a String[][] specifying the optional list of logger levels
     */
    public void logConfigure(String configPath, String[][] loggerLevels) {
        //  Notes that configuring has occured
        bLoggerConfigured = true;
    }
    
   
    /**
     * Flushes any buffered data.
     */
    public void logDone() {
        //  Flush anything put to standard out and standard error
		System.out.flush();
		System.err.flush();
    }
    


    /** 
     * Not supported by this agent.
     *
     * <p>Returns <b>null</b> in this implentation.
     *
     */
    public String[][] logLevelGet(String[][] logLevelDscs) {
        return null;
    }
    


    /**
     * Not supported by this agent.
     *
     * <p>Returns <b>null</b> in this implentation.
     *
     * @param logLevelDscs a String[][] the matrix of strings containing the
     *      new parameters to be applied to the matching logger entries.
     */
    public String[][] logLevelSet(String[][] logLevelDscs) {
        return null;
    }


    /**
     * Sets the current logLevel of this agent; the logger name is ignored.
     *
     *  @param loggerName a String able to be resolved to a logger (or null for the root logger).
     *  @param loggerLevel a String containing the numeric value of one of the standard
     *      priority levels in GvLogger such as "20000" for INFO.
     */
    public void logLevelSet(String loggerName, String loggerLevel) {
        // The text must be a decimal integer, as in "30000" for WARN. Anything else throws
        // NumberFormatException and leaves the level unchanged.
        currentLogLevel = new Integer(loggerLevel);
    }

    

    /**
     * Returns boolean signifying whether this logger would log a message
     * at the given priority.
     *
     *  @param reporter an Object associated with the owner of the message (or null if no reporter).
     *  @param logLevel an Object expected to be an Integer equal to one of the
     *         standard priority levels in GvLogger.
     */
    public boolean willLog(Object reporter, Object logLevel) {
        int priority = (logLevel == null || !(logLevel instanceof Integer) 
                            ? kPRIORITY_INFO : ((Integer) logLevel).intValue());
        // Larger numbers are more severe, and a message passes when its priority is at or above
        // the current level. With a level of DEBUG3 (9997), DEBUG1 to DEBUG3 pass but DEBUG4 and
        // DEBUG5 do not. OFF is excluded explicitly, so a level of OFF lets nothing through.
        boolean bWillLog = priority != kPRIORITY_OFF && priority >= currentLogLevel; 
		return bWillLog;
    }

}

 



/**
 * Implements an OutputStream whose data written to it is logged
 * to the associated logger as desired.
 */
public static class LogWriter extends PrintStream {


    /**
     * Accumulating output stream (to store logging output in anticipation of logging)
     */
    protected ByteArrayOutputStream lineOut; 


    /**
     * Logging level to be associated with the logWrite
     */
    protected Object level;


    /**
     *  Source of the messages being written
     */
    protected Class reporter;


    /**
	 *  LoggerAgent to perform actual logging
	 */
	protected AbstractLoggerAgent agent;



    /**
     * String the system line terminator
     */
    protected static String lineSeparator = System.getProperty("line.separator");


    /**
     * Stream kept in super's 'out' when no stream was given (PrintStream treats a null 'out' as closed)
     */
    protected static final OutputStream kNO_STREAM = OutputStream.nullOutputStream();


    /**
     * Creates a LogWriter that logs data written to it at the kLOGLEVEL_INFO level (default)
     * with a null  log destination (stream)
     */
    public LogWriter() {
        this(kLOGLEVEL_INFO);
    }
    
    
    /**
     * Creates a LogWriter that logs data written to it at the specified log level
     * with a null  log destination (stream)
     *
     * @param level an Object whose value corresponds to one of the standard logger priority levels
     *        such as GvLogger.kLOGLEVEL_INFO.
     */
    public LogWriter(Object level) {
        this(null, level);
    }
    
    
    /**
     * Creates a LogWriter that logs data written to it at the kLOGLEVEL_INFO level (default)
     * with the specified log destination (stream) as well
     *
     *  @param  out  specified output stream
     */
    public LogWriter(OutputStream out) {
        this(out, kLOGLEVEL_INFO);
    } 
    
    
    /**
     * Creates a LogWriter that logs data written to it at the specified log level
     * with the specified log destination (stream) as well
     *
     *  @param  out  specified output stream
     *  @param level a Object whose value corresponds to one of the standard logger priority levels
     *        such as GvLogger.kLOGLEVEL_INFO.
     */
    public LogWriter(OutputStream out, Object level) {
        //   Chain constructor (using the given out)
        super(out != null ? out : kNO_STREAM);
        initialize(out, level);
    }
    
    
    /**
     * Initializes a LogWriter using the information passed from constructor.
     *
     *  @param  outIn  specified output stream.
     *  @param  levelIn a Object whose value corresponds to one of the standard logger priority levels
     *          such as GvLogger.kLOGLEVEL_INFO.
     */
    protected void initialize(OutputStream outIn, Object levelIn) {
        //   Capture requested logging level (defaulting to LEVEL_INFO for standard output
        //   and LEVEL_ERROR for errput)
        level = levelIn != null ? levelIn : (out == System.err ? kLOGLEVEL_ERROR : kLOGLEVEL_INFO);
        //  Capture out stream of interest (if any; otherwise just to the logger);
        //   super's 'out' variable is kNO_STREAM when no stream was given so LogWriter
        //   operates as a pure LogWriter, not a  duplicating PrintStream.
		reporter = (outIn != null ? outIn.getClass() : getClass());
        //  Create an uninitialized output buffer of reasonable size
        //   in which to save lines until newlines encountered
        lineOut = new ByteArrayOutputStream(1024);
		//  Determine logger agent to be used to do actual logging
		agent = GvLogger.getLoggerAgent();
    }
    
    
    /**
     * Returns the specified logging priority associated with the LogWriter.
     */
    public Object getLevel() {
        return level;
    } 
    
    
    /**
     * Returns the specified output stream used for capturing output to be logged.
     */
    public OutputStream getOut() {
        return out != kNO_STREAM ? out : null;
    } 
    
    
    /**
     *  Returns the reporter class passed to the stream in its call
     */
    public Class getReporter() {
        return reporter;
    }
    


    /**
     * Writes the data to the output stream (if any) and logs each completed line
     */
    public void write(byte[] bytes, int offset, int length) {
        //  Write output to original output stream if any specified
        OutputStream out = getOut();
        if (out != null) {
            super.write(bytes, offset, length);
        }
        //  Save data sent to LogWriter so far
        lineOut.write(bytes, offset, length);
        //  Turn saved bytes into a String object from which to parse line pieces 
        //  terminated with the line separator
        String sLineOut = lineOut.toString();
        int idx;                //  Index of next line terminator
        int logCount = 0;       //  # of characters logged (passed to agent)
        int separatorLength = lineSeparator.length();
        // The whole buffer is decoded again on every write and split at the system line separator.
        // With "\n" as separator, buffered "ab\n\ncd" logs "ab", skips the empty line, and keeps
        // "cd" until a later write ends it.
        while((idx = sLineOut.indexOf(lineSeparator)) >= 0) {
            //  Compute the length of the text from the start of the line
            //  to the found index, acting only if this is not a blank ""
            //  in which case nothing is written
            String logLine = sLineOut.substring(0, idx);
            int logLength = logLine.length();
            if (logLength > 0) {
                // Lines go straight to the agent captured in initialize. GvLogger's enabled flag
                // is never checked, and a later setLoggerAgent does not change where this writer
                // logs.
                agent.log(getReporter(), logLine, getLevel());
            }
		    // Counting the separator makes the substring below skip past it. It also makes
		    // logCount nonzero when only blank lines were consumed, so those are cleared from the
		    // buffer too.
		    logLength += separatorLength;
            logCount += logLength;
            //  Advance line start index past line separator
            sLineOut = sLineOut.substring(logLength);
        }
        //  if anything logged, reset accumulator, and save any unlogged remaining data
        if (logCount > 0) {
            // The unterminated tail is re-encoded with the default charset and becomes the new
            // buffer contents.
            lineOut.reset();
            byte[] remaining = sLineOut.getBytes();
            lineOut.write(remaining, 0, remaining.length);
        }
    }
}


}
