/*
 * Tests GvSWTUtil against a live SWT display: point conversion, the shared display, running work
 * on the display thread synchronously and asynchronously, refusal of macOS-only calls elsewhere,
 * and swtAwtBridgeInvoke. The bridge is tested in two ways: called directly from the test thread,
 * where Target and the shared calls list record which constructor and methods it reached, and in a
 * second JVM whose main renames its thread to Thread-1. There the bridge runs the target on the
 * AWT queue while the SWT loop keeps running until the target disposes the display.
 */
package com.evromex.util;

import static org.junit.Assert.*;

import com.evromex.app.GvLauncher;

import java.awt.EventQueue;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

public class GvSWTUtilTest
{
	/**
	 * Static so the Target methods called through reflection can reach it, and copy-on-write since
	 * entries may arrive from other threads; it is never cleared, so its expected contents assume
	 * only the direct bridge test adds to it.
	 */
	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	public static class Target
	{
		public Target(String name) { calls.add("new " + name); }
		public static void greet(String name) { calls.add("static " + name); }
		public void wave(String name) { calls.add("instance " + name); }
	}

	/**
	 * The child JVM: its main thread, named Thread-1, becomes the SWT thread, and the target runs on
	 * the AWT queue, where it disposes the display.
	 */
	public static void main(String[] args) throws Exception
	{
		Thread.currentThread().setName("Thread-1");
		GvSWTUtil.swtAwtBridgeInvoke("disposeDisplay", new Class[0], GvSWTUtilTest.class, new Object[0]);
	}

	public static void disposeDisplay()
	{
		System.out.println("target ran on the AWT queue: " + EventQueue.isDispatchThread());
		Display display = GvSWTUtil.getSWTDisplay();
		// The dispose is queued with asyncExec so it runs on the display's own thread; disposing
		// is what lets the bridge's SWT loop end and the child JVM exit.
		display.asyncExec(display::dispose);
	}

	@Test
	public void convertsPoints()
	{
		assertEquals(new Point(3, 4), GvSWTUtil.awtPointToSWTPoint(new java.awt.Point(3, 4)));
		assertEquals(new java.awt.Point(5, 6), GvSWTUtil.swtPointToAWTPoint(new Point(5, 6)));
		assertEquals("NS_ERROR_FAILURE", GvSWTUtil.kXPCOM_ERRORS.get(0x80004005));
	}

	@Test
	public void runsOnTheDisplayThreadAndRefusesMacOnlyCalls() throws Exception
	{
		Display display = GvSWTUtil.getSWTDisplay();
		assertSame(display, GvSWTUtil.getSWTDisplay());

		AtomicReference<Thread> ranOn = new AtomicReference<Thread>();
		// The other thread waits inside executeOnMainThread until the runnable has run; the loop
		// below keeps dispatching display events on this thread, so the runnable can run here and
		// the other thread can finish.
		Thread other = new Thread(() -> GvSWTUtil.executeOnMainThread(display, () -> ranOn.set(Thread.currentThread())));
		other.start();
		while (other.isAlive())
		{
			display.readAndDispatch();
			Thread.sleep(5);
		}
		assertSame(Thread.currentThread(), ranOn.get());

		List<String> async = new CopyOnWriteArrayList<String>();
		GvSWTUtil.executeOnMainThreadAsync(display, () -> async.add("ran"));
		// Nothing has dispatched events yet, so the async runnable has not run; draining
		// readAndDispatch until it answers false runs it.
		assertTrue(async.isEmpty());
		while (display.readAndDispatch())
			;
		assertEquals(List.of("ran"), async);

		try
		{
			GvSWTUtil.createShellForNativeWindow(display, null, null);
			fail("created a shell off macOS");
		}
		catch (UnsupportedOperationException e) {}
		try
		{
			GvSWTUtil.getApplicationNativeWindows(display);
			fail("listed native windows off macOS");
		}
		catch (UnsupportedOperationException e) {}
		display.dispose();
	}

	@Test
	public void bridgeInvokesDirectlyOffThread1() throws Exception
	{
		GvSWTUtil.swtAwtBridgeInvoke("greet", new Class[] { String.class }, Target.class, new Object[] { "a" });
		GvSWTUtil.swtAwtBridgeInvoke("wave", new Class[] { String.class }, new Target("b"), new Object[] { "c" });
		// "<init>" selects the constructor, so this call creates a Target with "d"; in the
		// expected list "new b" comes before "instance c" because the Target argument above is
		// built before the bridge calls wave.
		GvSWTUtil.swtAwtBridgeInvoke("<init>", new Class[] { String.class }, Target.class, new Object[] { "d" });
		assertEquals(List.of("static a", "new b", "instance c", "new d"), calls);
	}

	@Test
	public void bridgeRunsTheSWTLoopOnThread1AndExitsOnceTheDisplayIsDisposed()
	{
		String java = new File(System.getProperty("java.home"), "bin/java").getPath();
		// The child JVM runs this class's main; its whole output must be the single line the
		// target prints, showing it ran on the AWT dispatch thread.
		Object output = new GvLauncher().launch(new String[] { java, "-cp", System.getProperty("java.class.path"), GvSWTUtilTest.class.getName() }, true);
		assertEquals("target ran on the AWT queue: true\n", output);
	}
}
