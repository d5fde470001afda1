/*
 * Runs the Log4J logger agent end to end against the log directory and name from GvProperties. It
 * logs while the file carries a .logging suffix, and then logDone drops the suffix. Between those
 * steps it sets levels by logger name and checks willLog against the custom levels. The order
 * matters: the .logging file is read before logDone and the renamed file after it.
 */
package com.evromex.util.logger;

import static org.junit.Assert.*;

import com.evromex.properties.GvProperties;

import java.io.File;
import java.nio.file.Files;

import org.apache.log4j.Level;
import org.junit.Test;

public class GvLog4JLoggerAgentTest
{
	@Test
	public void logsToTheDefaultFileAndRenamesItWhenDone() throws Exception
	{
		String dir = (String) GvProperties.getProperty(GvProperties.kPROPERTY_LOG_DIRECTORY);
		String name = (String) GvProperties.getProperty(GvProperties.kPROPERTY_LOG_NAME);
		// While logging is active, the file has the .logging suffix; done is the name it is
		// expected to have after logDone.
		File logging = new File(dir + name + ".logging");
		File done = new File(dir + name);

		GvLogger.setLoggerAgent(GvLogger.kAGENT_LOG4J);
		GvLogger.setLoggingEnabled(true);
		GvLogger.logWarning(GvLog4JLoggerAgentTest.class, "a warning for the file");

		String text = new String(Files.readAllBytes(logging.toPath()));
		assertTrue(text.contains("WARN  " + GvLog4JLoggerAgentTest.class.getName() + " - a warning for the file"));
		// Besides the message, the log is expected to hold a header naming the configuration file
		// and listing the system properties.
		assertTrue(text.contains("Logging configured with " + GvProperties.getProperty(GvProperties.kPROPERTY_LOGGER_CONFIGURATION_FILE)));
		assertTrue(text.contains("System properties:"));

		String loggerName = GvLog4JLoggerAgentTest.class.getName();
		// DBUG3 is accepted as a level name, and logLevelGet fills the empty second column with
		// the level now set.
		GvLogger.logLevelSet(loggerName, "DBUG3");
		assertArrayEquals(new String[][] { { loggerName, "DBUG3" } }, GvLogger.logLevelGet(new String[][] { { loggerName, "" } }));
		assertTrue(GvLogger.willLog(GvLog4JLoggerAgentTest.class, GvLogger.kLOGLEVEL_DEBUG3));
		// At DBUG3 the DEBUG3 level passes but DEBUG2 does not.
		assertFalse(GvLogger.willLog(GvLog4JLoggerAgentTest.class, GvLogger.kLOGLEVEL_DEBUG2));
		GvLogger.logLevelSet(new String[][] { { loggerName, "WARN" } });
		// With WARN set, INFO is filtered out, but a plain Log4J ERROR level and the custom REPORT
		// level still pass.
		assertFalse(GvLogger.willLog(GvLog4JLoggerAgentTest.class, GvLogger.kLOGLEVEL_INFO));
		assertTrue(GvLogger.willLog(GvLog4JLoggerAgentTest.class, Level.ERROR));
		assertTrue(GvLogger.willLog(GvLog4JLoggerAgentTest.class, GvLogger.kLOGLEVEL_REPORT));
		GvLogger.log(GvLog4JLoggerAgentTest.class, "a report for the file", GvLogger.kLOGLEVEL_REPORT);
		assertEquals(GlLogLevel.DATABASE, GlLogLevel.toLevel("dbase", null));

		// After logDone, the .logging file is expected to be gone and its text found under the
		// final name, including the REPORT line written as RPORT.
		GvLogger.logDone();
		assertTrue(done.exists());
		assertFalse(logging.exists());
		assertTrue(new String(Files.readAllBytes(done.toPath())).contains("a warning for the file"));
		assertTrue(new String(Files.readAllBytes(done.toPath())).contains("RPORT " + loggerName + " - a report for the file"));
	}
}
