/*
 * Tests the default console logger agent by swapping System.out and System.err for in-memory
 * streams around each test. It checks level filtering, which stream each level goes to,
 * LogWriter's line buffering, logSetFile and two helpers. The @After method restores the real
 * streams after every test, including one that fails.
 */
package com.evromex.util.logger;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GvLoggerTest
{
	protected PrintStream savedOut, savedErr;
	protected ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();

	@Before
	public void captureConsole()
	{
		// Kept so that restoreConsole can put the real streams back.
		savedOut = System.out;
		savedErr = System.err;
		// With autoflush on, each println reaches the byte buffer at once.
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
	}

	@After
	public void restoreConsole()
	{
		System.setOut(savedOut);
		System.setErr(savedErr);
	}

	@Test
	public void defaultAgentLogsByLevelToStdoutAndStderr()
	{
		// Nothing is printed until logging is enabled.
		GvLogger.logInfo(this, "before enabling");
		assertEquals("", out.toString());

		GvLogger.setLoggingEnabled(true);
		GvLogger.logInfo(this, "an info");
		GvLogger.logDebug(this, "a debug");
		GvLogger.logError(this, "an error");
		GvLogger.logError(this, new IllegalStateException("broken"));

		String stdout = out.toString();
		String stderr = err.toString();
		// Enabling logging writes its own INFO line. Info goes to stdout and errors go to stderr,
		// while debug is below the default threshold and is not printed at all.
		assertTrue(stdout.contains(" INFO  Logging enabled."));
		assertTrue(stdout.contains(" INFO  an info"));
		assertFalse(stdout.contains("a debug") || stderr.contains("a debug"));
		assertFalse(stdout.contains("error"));
		assertTrue(stderr.contains(" ERROR an error"));
		// A logged exception prints its message, then a stack trace that includes frames from this
		// class.
		assertTrue(stderr.contains(": broken"));
		assertTrue(stderr.contains("java.lang.IllegalStateException: broken"));
		assertTrue(stderr.contains("\tat " + GvLoggerTest.class.getName()));
	}

	@Test
	public void logWriterLogsEachCompletedLine()
	{
		GvLogger.setLoggingEnabled(true);
		// Clears the "Logging enabled." line so that the asserts see only the writer's output.
		out.reset();
		GvLogger.LogWriter writer = GvLogger.createLogWriter();
		byte[] bytes = ("first line" + System.lineSeparator() + "second").getBytes();
		// Only the completed first line is logged, and "second" stays in the writer until a line
		// separator arrives.
		writer.write(bytes, 0, bytes.length);
		assertTrue(out.toString().endsWith(" INFO  first line" + System.lineSeparator()));
		assertFalse(out.toString().contains("second"));
		bytes = (" half" + System.lineSeparator()).getBytes();
		writer.write(bytes, 0, bytes.length);
		// The held text and the new fragment join into one line: "second" + " half".
		assertTrue(out.toString().endsWith(" INFO  second half" + System.lineSeparator()));
	}

	@Test
	public void logWriterWithoutStreamLogsPrintAndPrintln()
	{
		GvLogger.setLoggingEnabled(true);
		out.reset();
		// At ERROR level the writer's lines go to stderr, and stdout stays empty.
		GvLogger.LogWriter writer = GvLogger.createLogWriter(GvLogger.kLOGLEVEL_ERROR);
		writer.println("first line");
		writer.print("second" + System.lineSeparator());
		// checkError returns false, so print and println succeed without an underlying stream.
		assertFalse(writer.checkError());
		assertEquals("", out.toString());
		assertTrue(err.toString().contains(" ERROR first line" + System.lineSeparator()));
		assertTrue(err.toString().endsWith(" ERROR second" + System.lineSeparator()));
	}

	@Test
	public void logSetFileKeepsAFileThatCannotBeMoved() throws Exception
	{
		File file = File.createTempFile("gvlogger", ".log");
		file.deleteOnExit();
		assertTrue(GvLogger.logSetFile(file.getPath()));
		// Moving the file into a folder that does not exist returns false and leaves the current
		// file unchanged.
		assertFalse(GvLogger.logSetFile(new File(file.getParentFile(), "missing/moved.log").getPath()));
		assertEquals(file, GvLogger.logGetFile());
		assertTrue(GvLogger.logSetFile(file.getPath()));
		assertTrue(file.exists());
	}

	@Test
	public void throwableAndStackTraceHelpers()
	{
		// The result keeps the original exception type and adds a context prefix. With a limit of
		// 10, the message is cut to "context: c" (10 characters) followed by "...".
		Throwable augmented = GvLogger.getAugmentedThrowable(new IllegalArgumentException("cause"), "context", false, 10);
		assertTrue(augmented instanceof IllegalArgumentException);
		assertTrue(augmented.getMessage().startsWith("context: c..."));

		String trace = "java.lang.Throwable\n\tat a.b.Inner.run(Inner.java:3)\n\tat a.b.Outer.main(Outer.java:9)\n";
		// The root class is taken from the last "at" frame, which is the outermost caller.
		assertEquals("a.b.Outer", GvLogger.getStackTraceRootClassname(trace));
	}
}
