/*
 * Starts a local HTTP server that records each request body posted to /autoReport, and points the
 * auto reporter and the log at a temporary folder. It then checks two ways a log gets reported: a
 * .logging file left over from a crash, found when logging is first configured, and the current
 * log, sent by logDone after an error. Each post is a one-byte name length, then the file name,
 * then a zip holding the log. The queue hands bodies from the server thread to the test, which
 * waits for them.
 */
package com.evromex.util.logger;

import static org.junit.Assert.*;

import com.evromex.properties.GvProperties;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GvLoggerAutoReporterTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Holds at most two bodies, and add throws if a third arrives before the test takes one.
	 */
	protected BlockingQueue<byte[]> posts = new ArrayBlockingQueue<byte[]>(2);
	protected HttpServer server;
	protected String dir;

	@Before
	public void startServerAndSetTheLog() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back below to build the report
		// URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/autoReport", exchange -> {
			posts.add(exchange.getRequestBody().readAllBytes());
			// The content length of 2 matches the "ok" body written next.
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		// Ends with a separator because the tests join dir and file names by plain concatenation.
		dir = folder.getRoot().getPath() + File.separator;
		GvProperties.setProperty(GvProperties.kPROPERTY_LOG_DIRECTORY, dir);
		GvProperties.setProperty(GvProperties.kPROPERTY_LOG_NAME, "app.log");
		GvLoggerAutoReporter.setAutoReportDir("crashReports");
		GvLoggerAutoReporter.setAutoReportURL("http://127.0.0.1:" + server.getAddress().getPort() + "/autoReport");
		GvLogger.setLoggerAgent(GvLogger.kAGENT_LOG4J);
		// each test's first log call configures Log4J for its own folder
		GvLogger.AbstractLoggerAgent.bLoggerConfigured = false;
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	/**
	 * Takes the next post (a one-byte name length, the name, the zip) and returns its one entry's text
	 */
	protected String nextPostedReport(String entryNameEnd) throws Exception
	{
		// Waits up to 20 seconds for the server thread to queue a body; null means nothing arrived
		// in time.
		byte[] body = posts.poll(20, TimeUnit.SECONDS);
		assertNotNull(body);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
		// read() returns the length byte as 0 to 255, and readFully then takes exactly that many
		// name bytes.
		byte[] name = new byte[in.read()];
		in.readFully(name);
		assertTrue(new String(name).endsWith(".zip"));
		ZipInputStream zip = new ZipInputStream(in);
		ZipEntry entry = zip.getNextEntry();
		assertTrue(entry.getName().endsWith(entryNameEnd));
		return new String(zip.readAllBytes());
	}

	@Test
	public void leftoverLogIsZippedPostedAndDeleted() throws Exception
	{
		// Writing the .logging file before the first log call makes it look left over from an
		// earlier run.
		Files.write(new File(dir + "app.log.logging").toPath(), "left over from a crash".getBytes());
		GvLogger.setLoggingEnabled(true);
		GvLogger.logInfo(this, "configures");

		assertEquals("left over from a crash", nextPostedReport("app.log.logging"));
		File reports = new File(dir, GvLoggerAutoReporter.getAutoReportDir());
		// The report folder may still exist just after the post, so this polls for up to 100 × 50
		// ms = 5 seconds before asserting that it was deleted.
		for (int i = 0; i < 100 && reports.exists(); i++)
			Thread.sleep(50);
		assertFalse(reports.exists());
	}

	@Test
	public void logDoneReportsTheCurrentLogWithAnError() throws Exception
	{
		GvLogger.setLoggingEnabled(true);
		// With an error logged, logDone is expected to post app.log containing the error line.
		GvLogger.logError(this, "went wrong");
		GvLogger.logDone();

		assertTrue(nextPostedReport("app.log").contains("ERROR " + getClass().getName() + " - went wrong"));
	}
}
