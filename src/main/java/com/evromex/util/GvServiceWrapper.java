package com.evromex.util;

import org.tanukisoftware.wrapper.WrapperListener;
import org.tanukisoftware.wrapper.WrapperManager;

/**
 * Service wrapper built on the WrapperManager service wrapper API. This allows you to run a java application
 * as a service.
 * 
 */
public class GvServiceWrapper implements WrapperListener, Runnable {

	/** jni library name */
	public static final String kJNI_LIBRARY_NAME = "wrapper";

	/**
	 * Set only by the alternate constructor; run() reads args[0].
	 */
	protected String[] args;

	/**
	 * Constructor.
	 */
	public GvServiceWrapper() {
	}
	
	/**
	 * Alternate constructor, initializing <i>args</i> to the <i>args</i> command
	 * line argument.
	 *
	 * @param args command line arguments, at least an arg must be supplied! The rest are optional
	 */
	public GvServiceWrapper(String[] args) {
		this();
		this.args = args;
	}

	/**
	 * Handles control events. A user logoff is ignored when launched as a
	 * service or when ignoring user logoffs; any other event stops the wrapper.
	 *
	 * @param code control event code
	 */
	public void controlEvent(int code) {
		if(code == org.tanukisoftware.wrapper.WrapperManager.WRAPPER_CTRL_LOGOFF_EVENT) {
			/*
			 * If we are launched as a service or ignoring user log offs, then ignore
			 * the user logout.
			 */
			if(!WrapperManager.isLaunchedAsService() && !WrapperManager.isIgnoreUserLogoffs()) {
				// The logoff stops the wrapper only when running interactively and logoffs are not
				// being ignored.
				WrapperManager.stop(0);
			}
		} else {
			// Every other control event stops the wrapper with exit code 0.
			WrapperManager.stop(0);
		}
	}

	/**
	 * The entry point when not run as a service.
	 *
	 * @param args command line arguments, at least two args must be supplied! The rest are optional
	 */
	public static void main(String[] args) {
		try {
			// At least two arguments are required: the service runnable class, then the class it
			// launches.
			if(args.length == 0) {
				throw(new IllegalArgumentException("The first argument must be the service runnable classname"));
			}

			if(args.length == 1) {
				throw(new IllegalArgumentException("The second argument must be the classname the service runnable will launch"));
			}

			WrapperManager.start(new GvServiceWrapper(), args);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Invokes the main method of the class named by the first argument.
	 *
	 */
	@Override
	public void run() {
		try {
			// args is wrapped in an Object[] so the whole array is passed as main's single
			// parameter.
			Class.forName(args[0]).getMethod("main", String[].class).invoke(null, new Object[] {args});
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Initialization method.
     *
     * @param args service command line arguments
     *
     * @return Integer exit code passed back in the event of premature termination
     */
    @Override
	public Integer start(String[] args) {
		// Drops the first argument. For example, {"a.Svc", "b.App", "x"} gives {"b.App", "x"}.
		String[] runArgs = new String[args.length - 1];
		System.arraycopy(args, 1, runArgs, 0, runArgs.length);
		
		try {
			// The named class must implement Runnable and have a public constructor taking
			// String[]. Wrapping prevents reflection from spreading runArgs into separate
			// arguments.
			Runnable serviceRunnable = (Runnable) Class.forName(args[0]).getConstructor(String[].class).newInstance(new Object[] { runArgs });
			// The thread is named after the runnable's class.
			new Thread(serviceRunnable, serviceRunnable.getClass().getName()).start();
		} catch(Exception e) {
			e.printStackTrace();
			// a runnable that can't be built ends the service with exit code 1
			return 1;
		}

        // A null return tells WrapperManager that startup succeeded.
        return null;
    }

	/**
	 * Handles the stop request by returning the exit code unchanged.
	 */
	@Override
	public int stop(int exitCode) {
		// The requested exit code is passed through unchanged.
		return(exitCode);
	}
	
}
