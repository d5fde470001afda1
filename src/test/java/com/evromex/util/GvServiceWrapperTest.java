/*
 * Tests GvServiceWrapper three ways: the example configuration run as a real service under the
 * wrapper program, start answering 1 when the named service class does not exist, and main
 * refusing a single argument without leaving any wrapper thread behind.
 */
package com.evromex.util;

import static org.junit.Assert.*;

import com.evromex.app.GvLauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class GvServiceWrapperTest
{
	@Test
	public void runsTheExampleAsAServiceUnderTheWrapper()
	{
		String project = new File("").getAbsolutePath();
		// The arguments name the example configuration file and set the wrapper's working
		// directory to the project folder, which is the current directory.
		Object output = new GvLauncher().launch(new String[] { "/usr/sbin/wrapper", "-c", project + "/examples/wrapper.conf", "wrapper.working.dir=" + project }, true);
		// a String is the output of a run that ended with status 0
		assertTrue(String.valueOf(output), output instanceof String);
		assertTrue((String) output, ((String) output).contains("INFO  sorted: [apple, fig, pear]"));
		assertTrue(((String) output).contains("<-- Wrapper Stopped"));
	}

	@Test
	public void startFailsWhenTheServiceRunnableCannotBeBuilt()
	{
		assertEquals(Integer.valueOf(1), new GvServiceWrapper().start(new String[] { "no.such.Service", "Example" }));
	}

	@Test
	public void mainRefusesFewerThanTwoArguments()
	{
		PrintStream savedErr = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// System.err is replaced to capture what main prints; restoring it in finally keeps later
		// tests' error output going to the console.
		System.setErr(new PrintStream(err, true));
		try
		{
			GvServiceWrapper.main(new String[] { "com.evromex.util.GvServiceWrapper" });
		}
		finally
		{
			System.setErr(savedErr);
		}
		assertTrue(err.toString().startsWith("java.lang.IllegalArgumentException: The second argument must be the classname the service runnable will launch"));
		// No thread whose name starts with "Wrapper" may remain, so a refused main must not have
		// started the wrapper's threads.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			assertFalse(thread.getName().startsWith("Wrapper"));
	}
}
