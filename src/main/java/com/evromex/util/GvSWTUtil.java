package com.evromex.util;

import com.evromex.util.logger.GvLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.internal.cocoa.NSApplication;
import org.eclipse.swt.internal.cocoa.NSArray;
import org.eclipse.swt.internal.cocoa.NSWindow;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * SWT-related utility methods.
 *
 */
public class GvSWTUtil {

	/**  XPCOM (mozilla) error codes and their conventional names */
	public static final Map<Integer, String> kXPCOM_ERRORS = new InitializableHashtable<Integer, String>(new Object[][] {
		{ new Integer(0x00000000), "OK" },
		{ new Integer(0x00000001), "NS_COMFALSE" },
		{ new Integer(0x804b0002), "NS_BINDING_ABORTED" },
		{ new Integer(0xc1f30000), "NS_ERROR_BASE" },
		{ new Integer(0xc1f30001), "NS_ERROR_NOT_INITIALIZED" },
		{ new Integer(0xc1f30002), "NS_ERROR_ALREADY_INITIALIZED" },
		{ new Integer(0x80004001), "NS_ERROR_NOT_IMPLEMENTED" },
		{ new Integer(0x80004002), "NS_NOINTERFACE" },
		{ new Integer(0x80004002), "NS_ERROR_NO_INTERFACE" },
		{ new Integer(0x80004003), "NS_ERROR_INVALID_POINTER" },
		{ new Integer(0x80004003), "NS_ERROR_NULL_POINTER" },
		{ new Integer(0x80004004), "NS_ERROR_ABORT" },
		{ new Integer(0x80004005), "NS_ERROR_FAILURE" },
		{ new Integer(0x8000ffff), "NS_ERROR_UNEXPECTED" },
		{ new Integer(0x8007000e), "NS_ERROR_OUT_OF_MEMORY" },
		{ new Integer(0x80070057), "NS_ERROR_ILLEGAL_VALUE" },
		{ new Integer(0x80070057), "NS_ERROR_INVALID_ARG" },
		{ new Integer(0x80040110), "NS_ERROR_NO_AGGREGATION" },
		{ new Integer(0x80040111), "NS_ERROR_NOT_AVAILABLE" },
		{ new Integer(0x80040154), "NS_ERROR_FACTORY_NOT_REGISTERED" },
		{ new Integer(0x80040155), "NS_ERROR_FACTORY_REGISTER_AGAIN" },
		{ new Integer(0x800401f8), "NS_ERROR_FACTORY_NOT_LOADED" },
		{ new Integer(0xc1f30101), "NS_ERROR_FACTORY_NO_SIGNATURE_SUPPORT" },
		{ new Integer(0xc1f30100), "NS_ERROR_FACTORY_EXISTS" },
		{ new Integer(0x804e03f3), "NS_ERROR_HTMLPARSER_UNRESOLVEDDTD" },
		{ new Integer(0x80520012), "NS_ERROR_FILE_NOT_FOUND" },
		{ new Integer(0x80520001), "NS_ERROR_FILE_UNRECOGNIZED_PATH" }
	});

	/**
	 * Shared Display, created lazily by getSWTDisplay and reused by every later call.
	 */
	protected static Display display;


	/*
	 * Prevent instantiation
	 */
	protected GvSWTUtil() { }

	/**
	 * Converts a java.awt.Point to an org.eclipse.swt.graphics.Point.
	 *
	 * @param awtPoint java.awt.Point to be converted
	 *
	 * @return org.eclipse.swt.graphics.Point value
	 */
	public static Point awtPointToSWTPoint(java.awt.Point awtPoint) {
		return new Point(awtPoint.x, awtPoint.y);
	}
	
	/**
	 * Creates an SWT shell around a platform native window. Only supported on Macintosh.
	 *
	 * @param display org.eclipse.swt.widgets.Display
	 *
	 * @param parentShell optional parent Shell
	 *
	 * @param nativeWindow platform native window object, an
	 *                     org.eclipse.swt.internal.cocoa.NSWindow.
	 *
	 * @return org.eclipse.swt.widgets.Shell wrapping the native window
	 */
	public static Shell createShellForNativeWindow(Display display, Shell parentShell, Object nativeWindow) {
		// The platform is checked before the argument, so on other platforms even a valid window
		// gets UnsupportedOperationException.
		if(!GvPlatformUtil.getPlatformIsMacOSX()) {
			throw(new UnsupportedOperationException("Many are called but few are coded..."));
		}
		
		if(!(nativeWindow instanceof NSWindow)) {
			throw(new IllegalArgumentException("nativeWindow must be NSWindow"));
		}
		
		// The native handle is read as an int and passed to both Shell creation paths below.
		int windowId = ((NSWindow) nativeWindow).id;
		Shell retval = null;
		
		if(parentShell != null) {
			try {
				// The signature must match a declared Shell constructor exactly. If SWT has no
				// such constructor, the exception is logged and null is returned.
				Class args[] = { Display.class, Shell.class, int.class, int.class, boolean.class };
				Constructor constructor = Shell.class.getDeclaredConstructor(args);
				constructor.setAccessible(true);
				retval = (Shell) constructor.newInstance(new Object[] { display, parentShell, new Integer(SWT.NO_TRIM), new Integer(windowId), Boolean.FALSE });
				// Only a shell that is already visible is hidden and shown again; a hidden shell
				// stays hidden.
				if(retval.getVisible()) {
					retval.setVisible(false);
					retval.setVisible(true);
				}
			} catch(Exception e) {
				GvLogger.logError(GvSWTUtil.class, e);
			}
		} else {
			// Without a parent, SWT's internal_new wraps the window directly.
			retval = Shell.internal_new(display, windowId);
		}
		
		return(retval);
	}

	/**
	 * Executes the runnable on the native app main thread.
	 *
	 * @param executable java.lang.Runnable runnable to be executed on the app main thread
	 */
	public static void executeOnMainThread(Display display, Runnable executable) {
		// syncExec blocks the caller until the runnable has finished on the display thread.
		display.syncExec(executable);
	}
	
	/**
	 * Executes the runnable on the native app main thread asynchronously.
	 *
	 * @param executable java.lang.Runnable runnable to be executed on the app main thread
	 */
	public static void executeOnMainThreadAsync(Display display, Runnable executable) {
		// asyncExec returns at once; the runnable runs later on the display thread.
		display.asyncExec(executable);
	}
	
	/**
	 * Retrieves a Map of platform native window objects to org.eclipse.swt.widget.Shell
	 * objects for the application. The key of the Map is the platform native window,
	 * an org.eclipse.swt.internal.cocoa.NSWindow object. The value for each will
	 * be a org.eclipse.swt.widget.Shell. Keep in mind that some of the windows described
	 * by the keys will be created by native libs (eg - mozilla) and in some cases not be
	 * available via standard SWT APIs. In these cases, the value of the entry will simply
	 * be the key again.
	 *
	 * @return Map of all native windows of the application
	 */
	public static Map getApplicationNativeWindows(Display display) {
		Map retval = new Hashtable();
		// syncExec guarantees the runnable has filled the map before it is returned.
		display.syncExec(new GetApplicationNativeWindowsRunnable(display, retval));
		return(retval);
	}
	
	/**
	 * Returns the underlying platform native window object from an SWT shell.
	 *
	 * @param shell SWT Shell
	 *
	 * @return platform native window object
	 */
	public static Object getShellNativeWindow(Shell shell) {
		Object retval = null;
		
		try {
			// Reads the private "window" field. If the field is missing or unreadable, the error
			// is logged and null is returned.
			Field field = Shell.class.getDeclaredField("window");
			field.setAccessible(true);
			retval = field.get(shell);
		} catch(Exception e) {
			GvLogger.logError(GvSWTUtil.class, e);
		}
		
		return(retval);
	}

	/**
	 * Converts an org.eclipse.swt.graphics.Point to a java.awt.Point.
	 *
	 * @param swtPoint org.eclipse.swt.graphics.Point to be converted
	 *
	 * @return java.awt.Point value
	 */
	public static java.awt.Point swtPointToAWTPoint(Point swtPoint) {
		return new java.awt.Point(swtPoint.x, swtPoint.y);
	}

	public static boolean getPlatformStartedOnFirstThread() {
		String javaStartedOnFirstThreadValue = null;
		
		Map<String, String> env = System.getenv();

		// Matched by prefix, so a name such as JAVA_STARTED_ON_FIRST_THREAD_123 also counts. The
		// first match in the environment's iteration order wins.
		for(String key : env.keySet()) {
			if(key.startsWith("JAVA_STARTED_ON_FIRST_THREAD")) {
				javaStartedOnFirstThreadValue = env.get(key);
				break;
			}
		}
		
		// Only the exact value "1" counts; an absent variable gives false.
		return("1".equals(javaStartedOnFirstThreadValue));
	}

	public static Display getSWTDisplay() {
		// The thread that first calls this creates the Display, and SWT binds the Display to that
		// thread.
		if(display == null) {
			display = new Display();
		}
		
		return(display);
	}
	
	/**
	 * Invokes a method or constructor from any thread. When called on the
	 * first thread (or a thread named "Thread-1"), this thread becomes the
	 * SWT display thread: the invocation is posted to the AWT event queue,
	 * the SWT event loop runs until the display is disposed, and the JVM
	 * then exits. Otherwise the invocation is made directly.
	 *
	 * @param methodName name of the method to be invoked, or "&lt;init&gt;" for a constructor
	 *
	 * @param signature array of method signature parameter data types, empty array if no parameters are taken
	 *
	 * @param target class or Object to be invoked
	 *
	 * @param args method parameters
	 *
	 * @throws Exception if an error occurs
	 */
	public static void swtAwtBridgeInvoke(String methodName, Class[] signature, Object target, Object[] args) throws Exception {
	
		String currentThreadName = Thread.currentThread().getName();

		// && binds tighter than ||, so this reads: the name "Thread-1", or (started on first thread
		// and not an AWT event thread).
		if(
				currentThreadName.equals("Thread-1") ||
				(getPlatformStartedOnFirstThread()) &&
				!currentThreadName.startsWith("AWT-EventQueue")) {
			// After the rename, a later call from this thread no longer passes the "Thread-1"
			// test.
			Thread.currentThread().setName("ApplicationMainThread");
			
			Display display = getSWTDisplay();
			// The invocation is posted to the AWT queue so this thread stays free to run the SWT
			// loop. The target then runs on AWT-EventQueue, where nested calls take the direct
			// branch.
			SwingUtilities.invokeLater(new ThreadInvoker(methodName, signature, target, args));

			// Events are dispatched until the display is disposed; the thread sleeps while none
			// are pending.
			while(!display.isDisposed()) {
				if(!display.readAndDispatch()) {
					display.sleep();
				}
			}

			// Disposing the display ends the JVM with status 0, so this branch never returns.
			System.exit(0);
		} else {

			/*
			 * A Class target means a static method or constructor; otherwise
			 * the method is invoked on the target instance.
			 */
			Class targetClass = (target instanceof Class) ? (Class) target : target.getClass();
			// A null instance is what Method.invoke needs for a static method.
			Object targetInstance = (target instanceof Class) ? null : target;

			// getConstructor and getMethod find only public members. A constructed instance is
			// discarded.
			if("<init>".equals(methodName)) {
				targetClass.getConstructor(signature).newInstance(args);
			} else {
				targetClass.getMethod(methodName, signature).invoke(targetInstance, args);
			}
		}
	}
	
	/*
	 * Runnable that invokes a method or constructor reflectively.
	 */
	public static class ThreadInvoker implements Runnable {
		
		protected String methodName;
		protected Class[] signature;
		protected Object target;
		protected Object[] args;
		
		public ThreadInvoker(String methodName, Class[] signature, Object target, Object[] args) {
			this.methodName = methodName;
			this.signature = signature;
			this.target = target;
			this.args = args;
		}
		
		/**
		 * Runs from the AWT queue, where no caller can receive an exception.
		 */
		public void run() {
			try {
				/*
				 * A Class target means a static method or constructor; otherwise
				 * the method is invoked on the target instance.
				 */
				Class targetClass = (target instanceof Class) ? (Class) target : target.getClass();
				Object targetInstance = (target instanceof Class) ? null : target;
				
				if("<init>".equals(methodName)) {
					targetClass.getConstructor(signature).newInstance(args);
				} else {
					targetClass.getMethod(methodName, signature).invoke(targetInstance, args);
				}

			} catch(Throwable t) {
				// Every Throwable is printed and swallowed. A failure inside the target arrives
				// wrapped in InvocationTargetException.
				t.printStackTrace();
			}
		}
	}

	/*
	 * Runnable executed by getApplicationNativeWindows(Display)
	 */
	protected static class GetApplicationNativeWindowsRunnable implements Runnable {
		
		protected Display display;
		protected Map windows;

		protected GetApplicationNativeWindowsRunnable(Display display, Map windows) {
			this.display = display;
			this.windows = windows;
		}
		
		public void run() {
			// Shells are fetched before the platform check.
			Shell[] shells = display.getShells();
			
			if(!GvPlatformUtil.getPlatformIsMacOSX()) {
				// Thrown inside syncExec, so it surfaces to the caller of
				// getApplicationNativeWindows.
				throw(new UnsupportedOperationException("Many are called but few are coded..."));
			}

			try {
				// Reads SWT's private "application" field.
				Field field = Display.class.getDeclaredField("application");
				field.setAccessible(true);
				NSApplication application = (NSApplication) field.get(display);

				NSArray windowsList = application.windows();
				int numWindows = (int) windowsList.count();
				
				// With no native windows, the shell pass is skipped as well and the map stays
				// empty.
				if(numWindows > 0) {
					for(int i = 0; i < numWindows; i++) {
						// Each native window first maps to itself; windows with no Shell keep this
						// entry.
						NSWindow window = new NSWindow(windowsList.objectAtIndex(i));
						windows.put(window, window);
					}
					
					// Must run after the first loop so that windows owned by a Shell have their
					// self-entry replaced by the Shell.
					for(Shell shell : shells) {
						// If getShellNativeWindow returns null, Hashtable.put throws. The catch
						// below then ends the pass, leaving the entries already added.
						NSWindow window = (NSWindow) getShellNativeWindow(shell);
						windows.put(window, shell);
					}
				}
				
			} catch(Exception e) {
				GvLogger.logError(GvSWTUtil.class, e);
			}
		}
	}
	
}
