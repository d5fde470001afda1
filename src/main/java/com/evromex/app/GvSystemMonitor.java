/*
 * Runs two background threads: one samples per-core CPU activity through a native library and
 * broadcasts it as a property change, the other requests garbage collection, logs heap status on a
 * long period and warns when heap use crosses a threshold. Settings live on a lazily created
 * shared instance whose constructor loads the library and installs the defaults. Both threads
 * reread their interval from that instance on every pass, so a setter takes effect after the
 * current sleep. start() creates each thread only while its field is null, and stop() interrupts,
 * joins and clears them.
 */
package com.evromex.app;

import com.evromex.util.logger.GvLogger;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class GvSystemMonitor 
{
	public static final String kJNI_LIBRARY_NAME					= "CPUProbeJNILib";
	/**
	 * 1000 * 60 * 3 = 180,000 ms, so heap use is checked every three minutes.
	 */
	public static final long kVM_STATUS_INTERVAL_DEFAULT			= 1000 * 60 * 3;	// JVM status
	public static final long kSYS_STATUS_INTERVAL_DEFAULT			= 1000 * 1;			// system status (e.g. CPU activity)										
	/**
	 * 1000 * 60 * 30 = 1,800,000 ms, so a routine status line is logged at most every thirty
	 * minutes.
	 */
	public static final long kNORMAL_REPORT_INTERVAL_DEFAULT		= 1000 * 60 * 30;	// JVM status		
	/**
	 * With a 1024 MB heap limit, the warning starts once 768 MB is in use.
	 */
	public static final double kMEMORY_ALARM_THRESHOLD_DEFAULT		= 0.75;				// fraction of jvm heap memory in use above which a warning is triggerred
	
	public static final String kPROPERTY_CPU_CORES_ACTIVITY			= GvSystemMonitor.class.getName() + ".cpuCoresActivity";
	
	/**
	 * Bound only if System.loadLibrary in the constructor succeeded; the JVM links it on first
	 * call.
	 */
	public static native double[] getCPUCoresActivityNative(); 
	protected String	getNativeLibraryName() { return kJNI_LIBRARY_NAME; }
	
	static class SysMonitorThread extends Thread
	{
		protected boolean	bStopRequest;
		protected long		lastNormalReport;
		
		public SysMonitorThread()
		{
			super("GvSystemMonitor");
		}
		
		public void run()
		{
			GvLogger.logInfo(this, "GvSystemMonitor started");
			try 
			{
				// stopRequest() sets the flag and interrupts, so a thread asleep between samples
				// leaves through InterruptedException instead of waiting out the interval.
				while(!bStopRequest)
				{
					// Each pass fires the fresh per-core array to listeners of
					// kPROPERTY_CPU_CORES_ACTIVITY, then sleeps for the current sysStatusInterval.
					postCPUCoresActivity(getCPUCoresActivity());
					sleep(sharedInstance().sysStatusInterval);
				}
			} 
			catch (InterruptedException ie)
			{
			}
			catch (Exception e) 
			{
				GvLogger.logError(this, "GvSystemMonitor encountered error", e, true);
			}
			// stop() joins this thread, so it returns once the thread has ended, whether or not it
			// was waiting when this notify came.
			synchronized(this) { notifyAll(); }
			GvLogger.logInfo(this, "GvSystemMonitor.run() exiting");
		}
		
		/**
		 * If the thread is not sleeping when interrupted, its interrupt status stays set and the
		 * next sleep throws at once, so the loop ends either way.
		 */
		public void stopRequest() { bStopRequest = true; interrupt(); }
	}
	
	static class VMMonitorThread extends Thread
	{
		protected boolean	bStopRequest;
		protected long		lastNormalReport;
		
		public VMMonitorThread()
		{
			super("GvVMMonitor");
		}
		
		public void run()
		{
			GvLogger.logInfo(this, "GvVMMonitor started");
			try 
			{
				while(!bStopRequest)
				{
					requestGarbageCollection();
					
					// periodically report system status independent of any alarm state
					long currentTime = System.currentTimeMillis();
					// lastNormalReport starts at 0, so the first pass always logs a report; later
					// ones wait until normalReportInterval has passed since the last one.
					if (currentTime >= (lastNormalReport + sharedInstance().normalReportInterval))
					{
						GvSystemMonitor.logReport();
						lastNormalReport = currentTime;
					}
					
					// check for memory approaching critical level
					long maxMemory = Runtime.getRuntime().maxMemory();
					long freeMemory = Runtime.getRuntime().freeMemory();
					long totalMemory = Runtime.getRuntime().totalMemory();
					long usedMemory = totalMemory - freeMemory;
					// Compares against the heap limit, not the current heap size, which can still
					// grow; 800 MB used of a 1024 MB limit gives about 0.78, at or above the 0.75
					// default.
					double fractionOfMax = (double)usedMemory/(double)maxMemory;
					if (fractionOfMax >= sharedInstance().memoryAlarmThreshold)
					{
						GvLogger.logWarning(this, "GvVMMonitor: vm memory approaching max heap setting.");
						GvSystemMonitor.logReport();
					}
					
					// wait for next monitor interval
					sleep(sharedInstance().vmStatusInterval);
				}
			} 
			catch (InterruptedException ie)
			{
			}
			catch (Exception e) 
			{
				GvLogger.logError(this, "GvVMMonitor encountered error", e, true);
			}
			synchronized(this) { notifyAll(); }
			GvLogger.logInfo(this, "GvVMMonitor exiting");
		}
		
		public void stopRequest() { bStopRequest = true; interrupt(); }
	}
	
	protected static GvSystemMonitor sharedInstance;
	protected static PropertyChangeSupport propertyChangeSupportDelegate;
	protected long vmStatusInterval;
	protected long sysStatusInterval;
	protected double memoryAlarmThreshold;
	protected long normalReportInterval;
	protected SysMonitorThread sysMonitor;
	protected VMMonitorThread vmMonitor;
	
	// ######################## Constructors ############################
	protected GvSystemMonitor()
	{
		// Assigned before the setters below run, because each setter goes through
		// sharedInstance(); without it they would each build a new instance.
		sharedInstance = this;
		String nativeLibraryName = getNativeLibraryName();
		try
		{
	 		System.loadLibrary(nativeLibraryName);
			GvLogger.logInfo(this, "GvSystemMonitor.run(): successfully loaded " + nativeLibraryName);
		}
		catch(Exception | UnsatisfiedLinkError e)
		{
			GvLogger.logInfo(this, "GvSystemMonitor.run() native library not found: " + nativeLibraryName);
		}
		
		setMemoryAlarmThreshold(kMEMORY_ALARM_THRESHOLD_DEFAULT);
		setSysStatusInterval(kSYS_STATUS_INTERVAL_DEFAULT);
		setVMStatusInterval(kVM_STATUS_INTERVAL_DEFAULT);
		setNormalReportInterval(kNORMAL_REPORT_INTERVAL_DEFAULT);
	}
	
	public static void addPropertyChangeListener(PropertyChangeListener listener) 
	{
		// PropertyChangeSupport would register the same listener twice and notify it twice, so an
		// identity check skips a listener already added.
		boolean bAlready = false;
		PropertyChangeListener [] listeners = getPropertyChangeSupportDelegate().getPropertyChangeListeners();
		for (int i = 0; i < listeners.length; i++)
			if (listeners[i] == listener)
			{
				bAlready = true;
				break;
			}
		
		if (!bAlready)
			getPropertyChangeSupportDelegate().addPropertyChangeListener(listener);
	}

	public static void addPropertyChangeListener(String propertyKey, PropertyChangeListener listener) 
	{
		boolean bAlready = false;
		// Only listeners registered for this key are checked, so a listener added for all
		// properties can still be added here as well.
		PropertyChangeListener [] listeners = getPropertyChangeSupportDelegate().getPropertyChangeListeners(propertyKey);
		for (int i = 0; i < listeners.length; i++)
			if (listeners[i] == listener)
			{
				bAlready = true;
				break;
			}
		
		if (!bAlready)
			getPropertyChangeSupportDelegate().addPropertyChangeListener(propertyKey, listener);
	}

	// per-core CPU activity as reported by the native probe
	public static double [] getCPUCoresActivity() throws Exception
	{
		double [] activity = getCPUCoresActivityNative();
		return activity;
	}
	
	public static void logReport()
	{
		long maxMemory = Runtime.getRuntime().maxMemory();
		long freeMemory = Runtime.getRuntime().freeMemory();
		long totalMemory = Runtime.getRuntime().totalMemory();
		long usedMemory = totalMemory - freeMemory;
		String msg = "current memory used = " + usedMemory + ", current total heap size = " + totalMemory + ", heap size limit = " + maxMemory + ", current free memory on heap = " + freeMemory;
		GvLogger.logInfo(GvSystemMonitor.class, "GvSystemMonitor: system status: " + msg);
	}
	
	public static void removePropertyChangeListener(PropertyChangeListener listener)
	{
		getPropertyChangeSupportDelegate().removePropertyChangeListener(listener);
	}
	
	protected static void postPropertyChange(String propertyKey, Object newValue)
	{
		// With a null old value firePropertyChange never suppresses the event, so every sample is
		// delivered even if it equals the last one.
		getPropertyChangeSupportDelegate().firePropertyChange(propertyKey, null, newValue);
	}
	
	public static void postCPUCoresActivity(double [] coreActivity)
	{
		postPropertyChange(kPROPERTY_CPU_CORES_ACTIVITY, coreActivity);
	}
	
	
	public static void removePropertyChangeListener(String propertyKey, PropertyChangeListener listener)
	{
		getPropertyChangeSupportDelegate().removePropertyChangeListener(propertyKey, listener);
	}
	
	public static void requestGarbageCollection()
	{
		// Finalizers run first so objects they release can be collected by the gc() that follows.
		System.runFinalization();
		System.gc();
	}
	
	public static void setMemoryAlarmThreshold(double memoryAlarmThreshold) { sharedInstance().memoryAlarmThreshold = memoryAlarmThreshold; }
	public static void setNormalReportInterval(long normalReportInterval) { sharedInstance().normalReportInterval = normalReportInterval; }
	public static void setSysStatusInterval(long sysStatusInterval) { sharedInstance().sysStatusInterval = sysStatusInterval; }
	public static void setVMStatusInterval(long vmStatusInterval) { sharedInstance().vmStatusInterval = vmStatusInterval; }
	public static GvSystemMonitor sharedInstance()
	{
		if (sharedInstance == null)
			sharedInstance = new GvSystemMonitor();
		return sharedInstance;
	}
	
	public static void start()
	{
		// A thread is created only when its field is null, so calling start() again while the
		// monitors run changes nothing.
		if (sharedInstance().sysMonitor == null)
		{
			sharedInstance().sysMonitor = new SysMonitorThread();
			sharedInstance().sysMonitor.start();
		}
		if (sharedInstance().vmMonitor == null)
		{
			sharedInstance().vmMonitor = new VMMonitorThread();
			sharedInstance().vmMonitor.start();			
		}
	}
	
	/**
	 * Blocks until each thread has ended, even one that had already ended, then clears the field so
	 * start() can create fresh threads.
	 */
	public static void stop()
	{
		if (sharedInstance().sysMonitor != null)
		{
			synchronized(sharedInstance().sysMonitor)
			{
				sharedInstance().sysMonitor.stopRequest();
				try {
					sharedInstance().sysMonitor.join();
				} 
				catch (InterruptedException e) 
				{}
				// Cleared after the join because a finished Thread object cannot be started again;
				// start() needs null here to build a new one.
				sharedInstance().sysMonitor = null;
			}
		}
		if (sharedInstance().vmMonitor != null)
		{
			synchronized(sharedInstance().vmMonitor)
			{
				sharedInstance().vmMonitor.stopRequest();
				try {
					sharedInstance().vmMonitor.join();
				} 
				catch (InterruptedException e) 
				{}
				sharedInstance().vmMonitor = null;
			}
		}
	}

	protected static PropertyChangeSupport getPropertyChangeSupportDelegate()
	{
		// The class object is the event source, since all listeners and events here are static.
		if (propertyChangeSupportDelegate == null)
			propertyChangeSupportDelegate = new PropertyChangeSupport(GvSystemMonitor.class);
		return propertyChangeSupportDelegate;
	}

}
