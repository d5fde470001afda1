package com.evromex.util.logger;

import com.evromex.properties.GvProperties;
import com.evromex.util.InitializableHashtable;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * This is a Log4J implementation of the
 * logging facility with a few BIG enhancements:
 * 
 * <ul>
 * <li> A standard format for logging events.
 * <li> Adds functions to configure Log4J and configure and get levels
 * <li> Uses Log4J's Logger Hierarchy as a powerful way to 
 * get different levels of Logging Information for different classes.
 * </ul>
 * <br>
 */
public class GvLog4JLoggerAgent extends GvLogger.AbstractLoggerAgent
{
	public static final String kPROPERTY_LOGFILE = "com.evromex.util.gvlogger.log.pathname";
	
	public static boolean bLoggerConfiguring = false;

	protected static Hashtable hLoggers = null;
	protected static Map mapLevelByPriority;

	public GvLog4JLoggerAgent()
	{
		super();

		// The first instance fills the shared static maps, and later instances reuse them. The
		// static logGetLogger methods need hLoggers, so an agent must be constructed before they
		// are called.
		if (hLoggers == null) // static intialization
		{
			mapLevelByPriority	=	new InitializableHashtable(new Object[][] {
																{GvLogger.kLOGLEVEL_OFF, GlLogLevel.OFF},
																{GvLogger.kLOGLEVEL_FATAL, GlLogLevel.FATAL},
																{GvLogger.kLOGLEVEL_ERROR, GlLogLevel.ERROR},
																{GvLogger.kLOGLEVEL_WARN, GlLogLevel.WARN},
																{GvLogger.kLOGLEVEL_REPORT, GlLogLevel.REPORT},
																{GvLogger.kLOGLEVEL_INFO, GlLogLevel.INFO},
																{GvLogger.kLOGLEVEL_DEBUG, GlLogLevel.DEBUG},
																{GvLogger.kLOGLEVEL_DEBUG1, GlLogLevel.DEBUG1},
																{GvLogger.kLOGLEVEL_DEBUG2, GlLogLevel.DEBUG2},
																{GvLogger.kLOGLEVEL_DEBUG3, GlLogLevel.DEBUG3},
																{GvLogger.kLOGLEVEL_DEBUG4, GlLogLevel.DEBUG4},
																{GvLogger.kLOGLEVEL_DEBUG5, GlLogLevel.DEBUG5},
																{GvLogger.kLOGLEVEL_DBASE, GlLogLevel.DATABASE},
																{GvLogger.kLOGLEVEL_ALL, GlLogLevel.ALL}
															});
	
			hLoggers = new Hashtable();
		}
	}

	/**
	 * Issues log call to Log4J package.
	 * 
	 * @param reporterClass
	 * @param message
	 * @param logLevel
	 */
	public synchronized void log(Class reporterClass, Object message, Level logLevel)
	{
        // While logConfigure runs, log calls are dropped, because logConfigure logs through
        // GvLogger and would otherwise recurse into configuration.
        if (!bLoggerConfiguring)
		{
            // The first log call configures from the property defaults.
            if (!getLoggerConfigured())
			{
				logConfigure(null, (String[][]) null);
			}

			Logger l = logGetLogger(reporterClass.getName(), true);
			l.log(logLevel, message); 
		}
	}

	public void log(Object reporter, Object message, Object priority)
	{
		Class reporterClass = (reporter instanceof Class) ? ((Class)reporter) : reporter.getClass();

		// priority is a Log4J Level or a key of mapLevelByPriority. Otherwise the level passed on is null.
		log(reporterClass, message, (priority instanceof Level) ? (Level)priority : (Level)mapLevelByPriority.get(priority));
	}

	/**
	 * Configures Log4J by taking an XML configuration file, and a set of additional
	 * logger level descriptions.  
	 * 
	 * @param configFile Typically "com\\evromex\\util\\gvlogger\\xml\\gvlog4j-config.xml"
	 * @param loggerLevels An array of String 2-element arrays of fullly qualified logger names along with their desired levels
	 * for example: new String[][] {{"org.apache", GvLogger.kLOGLEVEL_WARN},
	 * 								{"*", GvLogger.kLOGLEVEL_DEBUG1},
	 * 								{"com.evromex.widget", GvLogger.kLOGLEVEL_REPORT}}
	 */
	public synchronized void logConfigure(String configFile, String[][] loggerLevels)
	{	
        bLoggerConfiguring = true; // since using logger to log, flag so logger doesn't recurse
		
		if (configFile == null)
		{
			configFile = (String) GvProperties.getProperty(GvProperties.kPROPERTY_LOGGER_CONFIGURATION_FILE);
		}
		if (loggerLevels == null)
		{
			loggerLevels = (String[][]) GvProperties.getProperty(GvProperties.kPROPERTY_LOGGERS_LEVELS);
		}

		// The directory and the name are joined without a separator, so the directory property
		// must end with one. For example "logs/" + "app.log" gives "logs/app.log".
		String logDirectory = (String)GvProperties.getProperty(GvProperties.kPROPERTY_LOG_DIRECTORY);
		(new File(logDirectory)).mkdirs();
		
		// next line must come before GvLoggerAutoReporter.checkForAbnormalClose()
		String logName = (String)GvProperties.getProperty(GvProperties.kPROPERTY_LOG_NAME);
		String logPathname = logDirectory + logName;
		GvLogger.logSetFile(logPathname);

		GvLoggerAutoReporter.checkForAbnormalClose();
		GvLoggerAutoReporter.checkForAutoReports(false);

		// Next 3 lines manage log files
		GvLogger.logDeleteFile();
		// Log4J writes to "logs/app.log.logging" while running. logDone strips the suffix to
		// restore "logs/app.log".
		String loggingPathname = logPathname + GvLogger.kLOGGING_SUFFIX;
		GvLogger.logRenameFile(loggingPathname);

		// next line must come before configure()
		System.getProperties().setProperty(kPROPERTY_LOGFILE, loggingPathname);
		// configure Log4J logger
		DOMConfigurator.configure(configFile);

		// The cache is rebuilt after each configure, so loggers cached under the previous
		// configuration are discarded.
		hLoggers.clear();
		
		Logger rootLogger = LogManager.getRootLogger();
		hLoggers.put(rootLogger.getName(), rootLogger);
		
		Enumeration loggers = LogManager.getCurrentLoggers();
		Logger logger;
		while (loggers.hasMoreElements())
		{
			logger = (Logger)loggers.nextElement();

			hLoggers.put(logger.getName(), logger);
		}

		// If using default xml configuration, set log levels per the array passed in.
		boolean bDefaultConfiguration = (hLoggers.size() == 1) && (rootLogger.getLevel().toInt() == Level.DEBUG_INT);
		if (bDefaultConfiguration && loggerLevels != null)
		{
			logLevelSet(loggerLevels);
		}
		// This is set before the configuring flag is cleared, so the following logInfo call does
		// not trigger configuration again.
		bLoggerConfigured = true;
		
		// The flag is cleared first so that this message itself reaches the log.
		bLoggerConfiguring = false;
		GvLogger.logInfo(GvLog4JLoggerAgent.class, "GvLog4JLoggerAgent.logConfigure(): logging configured with " + configFile);
		GvLogger.logAddHeader(configFile);
	}

	public void logDone()
	{
		// Appenders are shut down before the file is renamed.
		Logger.getRootLogger().getLoggerRepository().shutdown();
		
		File logfile = GvLogger.logGetFile();
		String path = logfile.getAbsolutePath();
		// The suffix comparison ignores case. A file without the suffix is left as it is.
		if (path.toLowerCase().endsWith(GvLogger.kLOGGING_SUFFIX))
		{
			path = path.substring(0, path.length() - GvLogger.kLOGGING_SUFFIX.length());
			if (!GvLogger.logRenameFile(path))
			{
				System.out.println("Error: GvLog4JLoggerAgent.logDone(): Can't rename logfile");
			}
		}

		GvLoggerAutoReporter.checkForAutoReports(true);
	}
	
	/**
     * Gets a logger by name.  Intended to accomodate runtime logger level configuration.
     * 
	 * @param reporter either an Object or a Class
	 */
	public static Logger logGetLogger(Object reporter, boolean bCreateLoggerIfNone)
	{
		Class reporterClass = (reporter instanceof Class) ? ((Class)reporter) : reporter.getClass();
		return logGetLogger(reporterClass.getName(), bCreateLoggerIfNone);
	}

	/**
     * Gets a logger by name.  Intended to accomodate runtime logger level configuration.
     * 
	 * @param reporterClassName the fully qualified name of the class reporting the event
	 */
	public static Logger logGetLogger(String reporterClassName, boolean bCreateLoggerIfNone)
	{
		// When no logger is cached and bCreateLoggerIfNone is false, this returns null.
		Logger retVal = (Logger)(hLoggers.get(reporterClassName));
		if (retVal == null && bCreateLoggerIfNone)
		{
			retVal = Logger.getLogger(reporterClassName);
			/* cache
			 * Any logger created will NOT be part of the initial hierarchy on the Log4J LoggingManager, and
			 * therefore in order to cut down on repeated creations, the new logger is stored in this collection.
			 * If a logger already exists in LoggingManager, it will be found via getCurrentLoggers(), but for
			 * newly created loggers we need to store these loggers separately.
			 */
			hLoggers.put(reporterClassName, retVal);
		}
		return retVal;
	}

	/**
	 * @param logLevelDscs An array of String 2-element arrays of fullly qualified logger names along with their desired levels, and "*" means apply to all.
	 * for example: {{"org.apache", GvLogger.kLOGLEVEL_WARN},
	 * 								{"*", GvLogger.kLOGLEVEL_DEBUG1},
	 * 								{"com.evromex.widget", GvLogger.kLOGLEVEL_REPORT}}
     */
	public String[][] logLevelGet(String[][] logLevelDscs)
	{
		Vector vDescriptors = new Vector();
		boolean bMatch = false;

		Enumeration keys = hLoggers.keys();
		String loggerName;
		String loggerLevel;
		while (keys.hasMoreElements())
		{
			loggerName = (String)(keys.nextElement());
			Logger logger = (Logger)(hLoggers.get(loggerName));
			// This is the effective level, so it can be inherited from an ancestor.
			loggerLevel = logger.getEffectiveLevel().toString();

			// A null or empty descriptor list reports every cached logger. Otherwise "*" matches
			// all loggers, and any other name must match exactly, with no prefix matching.
			if (logLevelDscs == null || logLevelDscs.length == 0) 
			{
				bMatch = true;
			}
			else
			{
				for (int i = 0; i < logLevelDscs.length; i++)
				{
					String[] logLevelDsc = logLevelDscs[i];
					
					// Entries that are null or not exactly two elements are skipped here.
					if (logLevelDsc != null && logLevelDsc.length == 2)	// defensive programming
					{
						String logLevelDscName = logLevelDsc[0];
						if (logLevelDscName.equals("*") || logLevelDscName.equals(loggerName))
						{
							bMatch = true;
							break;
						}
					}
				}
			}
			if (bMatch)
			{
				vDescriptors.addElement(new String[] {loggerName, loggerLevel});
			}
			// The match flag is reset for each logger.
			bMatch = false;
		}
		String[][] retVal = (String[][]) vDescriptors.toArray(new String[vDescriptors.size()][]);
		
		return retVal;
	}

	/**
	 * 
	 * <p><em>Description</em> 
	 * Convenience method so Log4J objects don't
	 * need to be exposed across packages.
	 * 
	 * @param logLevelDscs //	A 2 element array of fullly qualified logger names and their levels.
	 * for example: new String[][] {{"org.apache", GvLogger.kLOGLEVEL_INFO},
	 * 								{"*", GvLogger.kLOGLEVEL_DEBUG1},
	 * 								{"com.evromex.widget", GvLogger.kLOGLEVEL_DEBUG2}}
	 */
	public String[][] logLevelSet(String[][] logLevelDscs)
    {
        if (logLevelDscs != null)
        {
    		for (int i = 0; i < logLevelDscs.length; i++)
    		{
                String[] logLevelDsc = logLevelDscs[i];
    			// Here every entry must be non-null and have at least two elements. Unlike
    			// logLevelGet, malformed entries are not skipped.
    			logLevelSet(logLevelDsc[0], logLevelDsc[1]);
    		}
        }
        // Returns the levels now in effect for the loggers named in the request.
        String[][] retVal = logLevelGet(logLevelDscs);
        
        return retVal;
	}
	
	/**
	 * 
	 * <p><em>Description</em> 
	 * Convenience method so Log4J objects don't
	 * need to be exposed across packages.
	 * 
	 * @param loggerName
	 * @param level Using strings typically found in <code>com.evromex.util.gvlogger.GvLoggerImpl</code>, for example GvLogger.kLOGLEVEL_DEBUG1 or GvLogger.kLOGLEVEL_INFO.
	 */
	public void logLevelSet(String loggerName, String level)
	{
		Logger target = logGetLogger(loggerName, true);
		// An unrecognised or null level string sets DEBUG.
		target.setLevel(GlLogLevel.toLevel(level, Level.DEBUG));
	}

	/**
	 * @param reporter wants to log as Object or Class
	 * @param priority Either an object with a toString() that returns a priority String typically found in <code>com.evromex.util.gvlogger.GvLoggerImpl</code>, for example GvLogger.kLOGLEVEL_DEBUG1, or or a Log4J-specific org.apache.log4j.Priority
	 */
	public boolean willLog(Object reporter, Object priority)
	{
		Logger logger = logGetLogger(reporter, true);

		Level level = (priority instanceof Level) ? (Level)priority : (Level)(mapLevelByPriority.get(priority));

		// Returns true when the requested level is at or above the logger's effective level. For
		// example DEBUG2 (10002) passes a DEBUG (10000) threshold but not INFO (20000).
		return level.isGreaterOrEqual(logger.getEffectiveLevel());
	}
	
}
