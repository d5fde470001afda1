/*
 * Runs real shell commands through GvLauncher to pin down what launch answers. A synchronous run
 * answers the process's standard output as a String, or an Exception carrying the exit code and
 * standard error when the command fails. A background run answers the Process itself. Other cases
 * check that given input text is written to the process once, that both streams are copied to a
 * console stream, that a stdout file's contents follow the process output, and that file opening
 * and sudo go through external commands.
 */
package com.evromex.app;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GvLauncherTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void synchronousRunAnswersOutputOrTheFailure() throws Exception
	{
		assertEquals("hello\n", new GvLauncher().launch(new String[] { "echo", "hello" }, true));

		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// Both streams reach the console, stderr first here, while only stdout becomes the
		// answered value.
		Object output = new GvLauncher().launch(new String[] { "sh", "-c", "echo out; echo err >&2" }, console, null, null, true);
		assertEquals("out\n", output);
		assertEquals("err\nout\n", console.toString());

		Object failure = new GvLauncher().launch(new String[] { "sh", "-c", "echo broken >&2; exit 3" }, true);
		assertTrue(failure instanceof Exception);
		// The message joins the command name, the completion code and the captured stderr.
		assertEquals("sh returned with completion code = 3: broken\n", ((Exception) failure).getMessage());
	}

	@Test
	public void backgroundRunWritesTheInputOnceAndAppendsTheStdoutFile() throws Exception
	{
		File stdoutFile = folder.newFile("stdout.txt");
		Files.write(stdoutFile.toPath(), "from the file\n".getBytes());
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// Background run: the input text is written to the process, its output goes to the
		// console, and the stdout file's earlier contents end up after that output.
		Object process = new GvLauncher().launch(new String[] { "sh", "-c", "echo prompt; read x; echo got $x; read y; echo twice $y" }, null, null,
			console, stdoutFile, null, "secret\n", false, 10000);
		// The process's stdin is closed next, so the second read hits end of input and prints
		// 'twice' with an empty value, which shows the input was written only once.
		assertTrue(process instanceof Process);
		((Process) process).getOutputStream().close();
		assertEquals(0, ((Process) process).waitFor());
		// The file's contents reach the console asynchronously, so this polls for up to about two
		// seconds (100 × 20 ms).
		for (int i = 0; i < 100 && !console.toString().contains("from the file"); i++)
			Thread.sleep(20);
		assertEquals("prompt\ngot secret\ntwice\nfrom the file\n", console.toString());

		assertTrue(GvLauncher.launch("true") instanceof Process);
	}

	@Test
	public void theInputIsWrittenOnceWhenTheProcessPrintsOnBothStreams()
	{
		// The sleep lets both streams print before the reads; each read waits at most one second,
		// so a second copy of the input would show after the bar.
		Object output = new GvLauncher().launch(new String[] { "bash", "-c", "echo out; echo err >&2; sleep 0.5; read -t 1 a; read -t 1 b; echo \"$a|$b\"" },
			null, null, null, null, null, "once\n", true, 0);
		assertEquals("out\nonce|\n", output);
	}

	@Test(timeout = 30000)
	public void backgroundRunWithInputReturnsWhenTheProcessPromptsAtOnce() throws Exception
	{
		// Repeated 100 times so that a race between the prompt and writing the input surfaces as a
		// hang, caught by the timeout.
		for (int i = 0; i < 100; i++)
		{
			Object process = new GvLauncher().launch(new String[] { "sh", "-c", "echo prompt; read x; echo got $x" }, null, null,
				new ByteArrayOutputStream(), null, null, "yes\n", false, 0);
			assertEquals(0, ((Process) process).waitFor());
		}
	}

	@Test(timeout = 30000)
	public void backgroundRunWithInputReturnsWhenTheProcessExitsWithoutReading() throws Exception
	{
		for (int i = 0; i < 20; i++)
			assertTrue(new GvLauncher().launch(new String[] { "sh", "-c", "echo bye" }, null, null,
				new ByteArrayOutputStream(), null, null, "unused\n", false, 0) instanceof Process);
	}

	@Test
	public void launchFileHandsTheFileToTheDesktopOpener() throws Exception
	{
		// The environment's xdg-open records the path it was given in this directory; the old
		// record is deleted first so the check reads this call's output.
		File record = new File(System.getenv("STUBS_RECORD_DIR"), "xdg-open.txt");
		record.delete();
		File file = folder.newFile("page.html");
		assertEquals(0, GvLauncher.launchFile(file).exitValue());
		assertEquals(file.getAbsolutePath() + "\n", new String(Files.readAllBytes(record.toPath())));
		// A missing file yields null instead of a process.
		assertNull(GvLauncher.launchFile(new File(folder.getRoot(), "missing.html")));
	}

	@Test
	public void launchSudoRunsAsAnotherUser()
	{
		// Runs id under sudo as the user nobody, so the answered output is that user's name.
		assertEquals("nobody\n", new GvLauncher().launchSudo("id -un", "nobody", "unused", true));
	}
}
