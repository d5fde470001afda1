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

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GvLoggerAutoReporterTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void leftoverLogIsZippedPostedAndDeleted() throws Exception
	{
		BlockingQueue<byte[]> posts = new ArrayBlockingQueue<byte[]>(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/autoReport", exchange -> {
			posts.add(exchange.getRequestBody().readAllBytes());
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		try
		{
			String dir = folder.getRoot().getPath() + File.separator;
			GvProperties.setProperty(GvProperties.kPROPERTY_LOG_DIRECTORY, dir);
			GvProperties.setProperty(GvProperties.kPROPERTY_LOG_NAME, "app.log");
			Files.write(new File(dir + "app.log.logging").toPath(), "left over from a crash".getBytes());
			GvLoggerAutoReporter.setAutoReportDir("crashReports");
			GvLoggerAutoReporter.setAutoReportURL("http://127.0.0.1:" + server.getAddress().getPort() + "/autoReport");

			GvLogger.setLoggerAgent(GvLogger.kAGENT_LOG4J);
			GvLogger.setLoggingEnabled(true);
			GvLogger.logInfo(this, "configures");

			byte[] body = posts.poll(20, TimeUnit.SECONDS);
			assertNotNull(body);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
			byte[] name = new byte[in.read()];
			in.readFully(name);
			assertTrue(new String(name).endsWith(".zip"));
			ZipInputStream zip = new ZipInputStream(in);
			ZipEntry entry = zip.getNextEntry();
			assertTrue(entry.getName().endsWith("app.log.logging"));
			assertEquals("left over from a crash", new String(zip.readAllBytes()));

			File reports = new File(dir, GvLoggerAutoReporter.getAutoReportDir());
			for (int i = 0; i < 100 && reports.exists(); i++)
				Thread.sleep(50);
			assertFalse(reports.exists());
		}
		finally
		{
			server.stop(0);
		}
	}
}
