/*
 * Drives the shared GvSystemMonitor through start, stop and restart, listening for per-core CPU
 * activity posts and capturing System.out to check its log lines. The first test expects one value
 * between 0 and 1 for each core listed in /proc/stat, both monitor threads ended after stop, a
 * fresh sysMonitor thread after restart, and a heap warning once the alarm threshold is zero. The
 * second checks that stop still returns, and clears sysMonitor, when a failing listener has
 * already ended that thread.
 */
package com.evromex.app;

import static org.junit.Assert.*;

import com.evromex.util.logger.GvLogger;

import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class GvSystemMonitorTest
{
	@Test
	public void postsCoresActivityAndStopsAndRestarts() throws Exception
	{
		PrintStream savedOut = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush, so log lines are in the buffer before the contains checks run.
		System.setOut(new PrintStream(out, true));
		LinkedBlockingQueue<double[]> posts = new LinkedBlockingQueue<double[]>();
		PropertyChangeListener listener = event -> posts.add((double[]) event.getNewValue());
		// Counts only the numbered cpuN lines, skipping the aggregate 'cpu ' line, to get the core
		// count.
		long cores = Files.readAllLines(Paths.get("/proc/stat")).stream().filter(line -> line.matches("cpu\\d+ .*")).count();
		try
		{
			GvLogger.setLoggingEnabled(true);
			GvSystemMonitor.addPropertyChangeListener(GvSystemMonitor.kPROPERTY_CPU_CORES_ACTIVITY, listener);
			GvSystemMonitor.setSysStatusInterval(50);
			// A zero threshold ensures the heap warning asserted below is raised.
			GvSystemMonitor.setMemoryAlarmThreshold(0.0);
			GvSystemMonitor.start();

			for (int i = 0; i < 3; i++)
			{
				double[] activity = posts.poll(10, TimeUnit.SECONDS);
				assertEquals(cores, activity.length);
				for (double value : activity)
					assertTrue(value >= 0.0 && value <= 1.0);
			}

			// The threads are taken before stop, since stop clears sysMonitor, as the second test
			// shows.
			Thread sysMonitor = GvSystemMonitor.sharedInstance().sysMonitor;
			Thread vmMonitor = GvSystemMonitor.sharedInstance().vmMonitor;
			GvSystemMonitor.stop();
			sysMonitor.join(5000);
			vmMonitor.join(5000);
			assertFalse(sysMonitor.isAlive() || vmMonitor.isAlive());
			assertTrue(out.toString().contains("GvSystemMonitor: system status: current memory used = "));
			assertTrue(out.toString().contains("WARN  GvVMMonitor: vm memory approaching max heap setting."));

			posts.clear();
			GvSystemMonitor.start();
			assertNotSame(sysMonitor, GvSystemMonitor.sharedInstance().sysMonitor);
			assertNotNull(posts.poll(10, TimeUnit.SECONDS));
			GvSystemMonitor.stop();
		}
		finally
		{
			// Restores stdout even when an assertion fails.
			System.setOut(savedOut);
		}
	}

	@Test(timeout = 20000)
	public void stopReturnsWhenAMonitorThreadHasAlreadyEnded() throws Exception
	{
		PropertyChangeListener failing = event -> { throw new IllegalStateException("listener failed"); };
		GvSystemMonitor.addPropertyChangeListener(GvSystemMonitor.kPROPERTY_CPU_CORES_ACTIVITY, failing);
		try
		{
			GvSystemMonitor.start();
			// The failing listener is expected to end the thread on its first post; the join waits
			// for that.
			GvSystemMonitor.sharedInstance().sysMonitor.join(10000);
			GvSystemMonitor.stop();
			assertNull(GvSystemMonitor.sharedInstance().sysMonitor);
		}
		finally
		{
			// Removed so that later tests on the shared monitor are not hit by the failing
			// listener.
			GvSystemMonitor.removePropertyChangeListener(GvSystemMonitor.kPROPERTY_CPU_CORES_ACTIVITY, failing);
		}
	}
}
