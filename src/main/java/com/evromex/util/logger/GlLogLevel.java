package com.evromex.util.logger;

import org.apache.log4j.Level;

/**
 * 
 * This class implements priorities NOT I18N compatible.
 */
public class GlLogLevel extends Level
{
	/**
	 * use for line and statement EXECUTION trace
	 */
	public static final GlLogLevel REPORT = new GlLogLevel(49999, "RPORT", 0);

	/**
	 * use for method entry tracing
	 */
	public static final GlLogLevel DEBUG1 = new GlLogLevel(10001, "DBUG1", 0);

	/**
	 * use for general debug statements
	 */
	public static final GlLogLevel DEBUG2 = new GlLogLevel(10002, "DBUG2", 0);

	/**
	 * use for variable value dumps
	 */
	public static final GlLogLevel DEBUG3 = new GlLogLevel(10003, "DBUG3", 0);

	/**
	 * use for internal assertions
	 */
	public static final GlLogLevel DEBUG4 = new GlLogLevel(10004, "DBUG4", 0);

	/**
	 * use for diagnosing crashes
	 */
	public static final GlLogLevel DEBUG5 = new GlLogLevel(10005, "DBUG5", 0);

	/**
	 * Use to enable SQL tracking and logging
	 */
	public static final GlLogLevel DATABASE = new GlLogLevel(49998, "DBASE", 0);

	/**
	 * Every custom level passes 0 as its syslog equivalent.
	 */
	protected GlLogLevel(int level, String levelStr, int syslogEquivalent)
	{
		super(level, levelStr, syslogEquivalent);
	}

	/**
	 * Matches the five-letter custom names regardless of case, and a null name gives defaultLevel.
	 * Any other name, including standard ones such as "WARN", goes to Level.toLevel with the
	 * original string. For example "dbug3" gives DEBUG3.
	 */
	public static Level toLevel(String sArg, Level defaultLevel)
	{
		String s = (sArg == null) ? null : sArg.toUpperCase();
		Level retVal;
		if (s == null)
		{
			retVal = defaultLevel;
		}
		else if (s.equals("RPORT"))
		{
			retVal = REPORT;
		}
		else if (s.equals("DBUG1"))
		{
			retVal = DEBUG1;
		}
		else if (s.equals("DBUG2"))
		{
			retVal = DEBUG2;
		}
		else if (s.equals("DBUG3"))
		{
			retVal = DEBUG3;
		}
		else if (s.equals("DBUG4"))
		{
			retVal = DEBUG4;
		}
		else if (s.equals("DBUG5"))
		{
			retVal = DEBUG5;
		}
		else if (s.equals("DBASE"))
		{
			retVal = DATABASE;
		}
		else
		{
			retVal = Level.toLevel(sArg, defaultLevel);
		}
		return retVal;
	}
}
