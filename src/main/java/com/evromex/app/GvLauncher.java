package com.evromex.app;

import com.evromex.util.GvPlatformUtil;
import com.evromex.util.logger.GvLogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs external commands, either copying their output to a console stream or capturing it, and can
 * answer the command's first output with a fixed input string.
 */
public class GvLauncher 
{
	protected Process			process;
	protected OutputStream		procIn;			// these streams are from perspective of launched process not process that launched the command
	protected InputStream		procOut;		// these streams are from perspective of launched process not process that launched the command
	protected InputStream		procErr;		// these streams are from perspective of launched process not process that launched the command
	
	public Process getProcess() { return process; }

	/**
	 * Daemon thread that copies one process stream to the console in chunks of up to 100 bytes
	 * until EOF, then appends the associated file, if any. A null console drops the output and
	 * skips the file.
	 */
	private static class MonitorInputStreamThread extends Thread 
	{
		private BufferedInputStream reader;
		private OutputStream		console;
		private File				file;
		private OutputStream		userInputStream;
		private String				userInput;
		private boolean				bUserInputDone;	// under userInputStream's lock: input written, or it can't be any more
		private boolean[]			bUserInputWritten;	// under userInputStream's lock, shared by the error and output threads
		
		public MonitorInputStreamThread(String threadName, InputStream in, OutputStream console, File associatedFile, OutputStream userInputStream, String userInput, boolean[] bUserInputWritten)
		{
			super(threadName);
			reader			= new BufferedInputStream(in);
			this.console	= console;
			this.file		= associatedFile;
			this.userInputStream = userInputStream;
			this.userInput 	= userInput;
			this.bUserInputWritten = bUserInputWritten;
			setDaemon(true);
		}
		
		// Wakes launch(), which waits on this same procIn object when launching asynchronously.
		private void notifyUserInputDone()
		{
			synchronized(userInputStream) { bUserInputDone = true; userInputStream.notifyAll(); }
		}
		
		private void appendFile(File f, OutputStream console)
		{
			RandomAccessFile 	file 	= null;
			
			try 
			{
				file = new RandomAccessFile(f.getAbsolutePath(), "r");
				byte[] buf = new byte[(int)file.length()];
				file.read(buf);
				file.close();
				console.write(buf);
				console.flush();
			} 
			catch (IOException e) 
			{
				GvLogger.logError(this, e);
			}
		}
		
		public void run()
		{
			try
			{
				// loop reading process output until EOF, supplying user input if requested
				boolean bUserInputStream 	= this.userInputStream != null;
				boolean bUserInput			= this.userInput != null;
				boolean bConsole			= this.console != null;
				int lenBuf = 100;
				byte[] buf = new byte[lenBuf];
				int numBytes = 0;
				// read returns -1 only at EOF; a 0-byte read keeps the loop going.
				while(numBytes >= 0)
				{ 
					numBytes = reader.read(buf, 0, lenBuf);
					if (numBytes > 0)
					{ 
						GvLogger.logDebug(this, "GvLauncher.MonitorInputStreamThread.run(): proc output=" + new String(buf, 0, numBytes));
						
						if (bConsole)
							console.write(buf, 0, numBytes);
						
						// Input is answered only on the first chunk; both flags are cleared
						// afterwards so later output never writes it again. Of the error and output
						// threads, only the first to see output writes it.
						if (bUserInputStream || bUserInput)
						{
							if (bUserInputStream && bUserInput)
							{
								synchronized(userInputStream)
								{
									bUserInput = !bUserInputWritten[0];
									bUserInputWritten[0] = true;
								}
							}
							if (bUserInputStream && bUserInput)
							{
								// supply user input
								GvLogger.logDebug(this, "GvLauncher.MonitorInputStreamThread.run(): supplying user input=" + userInput);
								userInputStream.write(userInput.getBytes());
								try {
                                    userInputStream.flush();
                                } catch (IOException ioe1) {
                                    // Assume socket closed by target process
                                    GvLogger.logDebug(this, "Socket closed by target process");
                                    // Leaving the loop still flushes the console and appends the
                                    // file, then wakes launch().
                                    break;
                                }
								notifyUserInputDone();
							}
							else if (!bUserInput)
								GvLogger.logDebug(this, "GvLauncher.MonitorInputStreamThread.run(): user input not supplied");
							else
								GvLogger.logDebug(this, "GvLauncher.MonitorInputStreamThread.run(): user input not requested");
								
							// no need to check for 'user input' anymore
							bUserInputStream = false;
							bUserInput = false;
						}
					}
				}
				userInput = null;

				// output the rest of file, if any
				if (bConsole)
				{
					console.flush();
					if (file != null)
						appendFile(file, console);
				}
			}
			catch(IOException ioe)
			{
				GvLogger.logError(this, ioe);
			}
			// the stream has ended, so the process can't take the input any more
			notifyUserInputDone();
			GvLogger.logDebug(this, "GvLauncher.MonitorInputStreamThread.run(): MonitorInputStreamThread exiting...");
		}
	}
	
	public static Object launch(String...args)
	{
		GvLauncher launcher = new GvLauncher();
		// Asynchronous with no console: returns the Process, or the Exception if exec fails.
		Object retVal = launcher.launch(args, null, null, null, null, null, null, false, 0);
		return retVal;
	}
	
	public Object launch(String [] cmdarray, boolean bSynchronous)
	{
		return launch(cmdarray, null, null, null, null, null, null, bSynchronous, 0);
	}
	
	public Object launch(String [] cmdarray, OutputStream console, File stdoutFile, File stderrFile, boolean bSynchronous)
	{
		return launch(cmdarray, null, null, console, stdoutFile, stderrFile, null, bSynchronous, 0);
	}
	
	/*
	 * Launches cmdarray with an optional environment (envp, entries as name=value) and working directory (dir).
	 * Process output is copied to console if given; stdoutFile and stderrFile, if given, are appended
	 * to the console once the corresponding stream ends. userInput, if given, is written to the process
	 * once it first produces output.
	 * Returns the Process when asynchronous; when synchronous, the standard output as a String if the
	 * exit code is 0. Any failure, including a non-zero exit code, is returned as an Exception.
	 */
	public Object launch(String[] cmdarray,
	                     String[] envp,
	                     String dir,
	                     OutputStream console,
	                     File stdoutFile,
	                     File stderrFile,
	                     String userInput,
	                     boolean bSynchronous,
	                     long waitForPromptMax)
	{
		Object retVal = null;
		File dirFile = (dir != null) ? new File(dir) : null;
		
		try 
		{
			String commandString = "";
			for (String c : cmdarray)
				commandString += c + " ";
			GvLogger.logInfo(this, "GvLauncher.launch(): exec with command=" + commandString);
			// A null envp inherits the current environment; a null dir uses the current working
			// directory.
			process = Runtime.getRuntime().exec(cmdarray, envp, dirFile);
			procIn = process.getOutputStream();
			procOut = process.getInputStream();
			procErr = process.getErrorStream();

			// synchronous operation captures the responses from the process,
			// otherwise they are simply dumped into console
			ByteArrayOutputStream	errOut			= new ByteArrayOutputStream();
			ByteArrayOutputStream	normOut			= new ByteArrayOutputStream();
			
			// When asynchronous, both threads write to the same console, so stderr and stdout
			// chunks may interleave.
			OutputStream actualErrOut = bSynchronous ? errOut : console;
			OutputStream actualNormOut = bSynchronous ? normOut : console;
			boolean[] bUserInputWritten = new boolean[1];
			MonitorInputStreamThread eit = new MonitorInputStreamThread("GvLauncherErrorStream", procErr, actualErrOut, stderrFile, procIn, userInput, bUserInputWritten);
			eit.start();
			MonitorInputStreamThread oit = new MonitorInputStreamThread("GvLauncherOutputStream", procOut, actualNormOut, stdoutFile, procIn, userInput, bUserInputWritten);
			oit.start();
			if (!bSynchronous)
			{
				// hang around waiting for user input to be written, or until it times out
				if (userInput != null)
				{
					synchronized(procIn)
					{
						long waitStart = System.currentTimeMillis();
						GvLogger.logInfo(this, "GvLauncher.launch(): launching asynchronously, waiting for user input to be written");
						// A waitForPromptMax of 0 makes wait() block until notified, with no
						// timeout.
						if (!eit.bUserInputDone && !oit.bUserInputDone)
							procIn.wait(waitForPromptMax);
						GvLogger.logInfo(this, "GvLauncher.launch(): done waiting for user input to be written.");
						// Example: with waitForPromptMax 2000, the warning is logged once more
						// than 1800 ms have passed.
						if ((System.currentTimeMillis() - waitStart) > (waitForPromptMax * 90 / 100))	// 10% less sensitive to time since the thread may be busy...
							GvLogger.logWarning(this, "GvLauncher.launch(): user input wait may have timed out.");
					}
				}

				retVal = process;
			}
			else
			{
				// synchronous operation: pause here until launched program exits or errors with exception
				int exitValue = process.waitFor(); // Wait for the process to terminate
				eit.join();	// await reading error output complete
				oit.join();	// await reading standard output complete
				
				// get all responses captured from stderr and stdout
				String errorResponse = errOut.toString();
				String normalResponse = normOut.toString();
				String errString = null;
				
				// dump responses to console if necessary
				if (console != null)
				{
					// Stderr is written ahead of stdout, not in the order the process produced
					// them.
					console.write(errorResponse.getBytes());
					console.write(normalResponse.getBytes());
					console.flush();
				}
				
				if (exitValue != 0)
				{
					// if command failed indicate that with Exception - just let it throw to caller
					errString = cmdarray[0] + " returned with completion code = " + exitValue;
					if (errorResponse.length() > 0)
						errString += ": " + errorResponse;
					// Caught below and returned rather than thrown. The message reads e.g. "ls
					// returned with completion code = 2: " followed by the stderr text.
					throw new Exception(errString);
				}
				else
				{
					// since command succeeded save return the string
					if (normalResponse != null)
						retVal = normalResponse;
				}
			}
		}
		catch(Exception e)
		{
			retVal = e;
		}
		
		GvLogger.logInfo(this, "GvLauncher.launch(): exiting with retVal=" + retVal);
		return retVal;
		
	}

	public static Process launchFile(String target) throws Exception
	{
		// There are various methods for launching an arbitrary URL/file,
		// one is chosen for each platform

		// execution is synchronous
		String []	command = null;
		if (GvPlatformUtil.getPlatformIsWindows())
		{
			// one method for Windows
			command =  new String[] { "cmd.exe", "/C", "start", ("file:/" + target).replace(" ", "%20")};
		}
		else if (GvPlatformUtil.getPlatformIsMacOSX())
		{
			// one method for OS X
			command =  new String[] { "open", target};
		}
		else
		{
			// one method for *nix
			command =  new String[] { "xdg-open", target};
		}
		GvLauncher launcher = new GvLauncher();
		// Waits for the opener command itself to exit; a non-zero exit comes back as an Exception
		// and is rethrown.
		Object retVal = launcher.launch(command, true);
		if (retVal instanceof Exception)
			throw (Exception)retVal;
		// The returned Process has already terminated.
		return launcher.getProcess();
	}

	public static Process launchFile(File file) throws Exception
	{
		Process p = null;
		// Returns null without launching anything when the file does not exist.
		if (file.exists())
			p = launchFile(file.getAbsolutePath());
		return p;
	}

	/*
	Runs the command through a shell as: printf '%s\n' <password> | sudo -S [-u <user>] <command>
	*/
	public Object launchSudo(String command, String user, String password, boolean bSynchronous)
	{
		// the password is handed over in the environment so it shows up neither in the command line nor in the log
		String commandString = "printf '%s\\n' \"$GV_SUDO_PASSWORD\" | sudo -S";
		if (user != null)
			commandString += " -u " + user;
		commandString += " " + command; 
		String shell = GvPlatformUtil.getPlatformIsMacOSX() ? "/bin/bash" : "/bin/sh";
		// A non-null envp replaces the whole environment, so the current one is copied and the
		// password variable is added to it.
		Map<String, String> env = new HashMap<String, String>(System.getenv());
		// A null password becomes the string "null".
		env.put("GV_SUDO_PASSWORD", String.valueOf(password));
		String [] envp = new String[env.size()];
		int i = 0;
		for (Map.Entry<String, String> entry : env.entrySet())
			envp[i++] = entry.getKey() + "=" + entry.getValue();
		// No user input is passed, so an asynchronous call returns at once without waiting.
		Object response = launch(new String [] { shell, "-c", commandString }, envp, null, null, null, null, null, bSynchronous, 0);
		return response;
	}

}
