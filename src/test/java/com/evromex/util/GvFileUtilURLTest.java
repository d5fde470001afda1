/*
 * Serves a fixed ten-byte body from a local HTTP server and checks GvFileUtil's URL reads. These
 * cover plain copies to a file or stream, Basic authentication when a user and password are given,
 * byte ranges sent as a Range header, byte counts, input streams, and FileInfo targets marked
 * finished and complete. The handler records the first value of each request header for the
 * assertions. A second test starts an Apache FtpServer with a writable user and checks that
 * uploadFileToURL creates missing folders on the server.
 */
package com.evromex.util;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GvFileUtilURLTest
{
	protected static final byte[] kBODY = "abcdefghij".getBytes();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected HttpServer server;
	/**
	 * Concurrent, since the server's handler thread writes it while the test thread reads it.
	 */
	protected Map<String,String> requestHeaders = new ConcurrentHashMap<String,String>();
	protected String url;

	@Before
	public void startHTTPServer() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back when building url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/file", exchange -> {
			exchange.getRequestHeaders().forEach((name, values) -> requestHeaders.put(name, values.get(0)));
			byte[] body = kBODY;
			String range = exchange.getRequestHeaders().getFirst("Range");
			int status = 200;
			if (range != null)
			{
				// Parses 'Bytes=start-end' with an inclusive end, so 2-5 answers 'cdef' with
				// status 206.
				String[] bounds = range.substring("Bytes=".length()).split("-");
				body = Arrays.copyOfRange(kBODY, Integer.parseInt(bounds[0]), Integer.parseInt(bounds[1]) + 1);
				status = 206;
			}
			// The length comes from the body, so the client reads exactly these bytes.
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/file";
	}

	@After
	public void stopHTTPServer()
	{
		server.stop(0);
	}

	@Test
	public void copiesFromURLsWithAuthenticationAndRanges() throws Exception
	{
		File file = folder.newFile("copy.txt");
		GvFileUtil.newFileFromURL(file, url);
		assertArrayEquals(kBODY, Files.readAllBytes(file.toPath()));
		// Without credentials, no Authorization header is sent.
		assertNull(requestHeaders.get("Authorization"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GvFileUtil.newFileFromURL(out, url, "user", "pw");
		assertArrayEquals(kBODY, out.toByteArray());
		// With a user and password, the request carries a Basic Authorization header.
		assertEquals("Basic dXNlcjpwdw==", requestHeaders.get("Authorization"));

		out = new ByteArrayOutputStream();
		// The range {2, 5} goes out unchanged as Bytes=2-5, and the server treats its end as
		// inclusive.
		GvFileUtil.newFileFromURL(out, new URL(url), null, null, 1000, 1000, true, new long[] { 2, 5 });
		assertEquals("Bytes=2-5", requestHeaders.get("Range"));
		assertEquals("cdef", out.toString());

		out = new ByteArrayOutputStream();
		assertEquals(kBODY.length, GvFileUtil.getBytesFromURL(url, out, null, null));
		assertArrayEquals(kBODY, GvFileUtil.getBytesFromInputStream(GvFileUtil.getInputStreamFromURL(url, null, null, null), true));

		GvFileUtil.FileInfo info = new GvFileUtil.FileInfo(folder.getRoot(), "info.txt");
		// A FileInfo target reports finished and complete after a full download.
		GvFileUtil.newFileFromURL(info, url);
		assertTrue(info.getFinished());
		assertTrue(info.getComplete());
		assertEquals(kBODY.length, info.length());
	}

	@Test
	public void uploadsToFTPCreatingTheFolders() throws Exception
	{
		File home = folder.newFolder("ftp");
		BaseUser user = new BaseUser();
		user.setName("user");
		user.setPassword("pw");
		user.setHomeDirectory(home.getPath());
		user.setAuthorities(Arrays.asList(new Authority[] { new WritePermission() }));
		FtpServerFactory serverFactory = new FtpServerFactory();
		serverFactory.getUserManager().save(user);
		ListenerFactory listenerFactory = new ListenerFactory();
		// Port 21 because the upload URL names no port, and FTP defaults to 21.
		listenerFactory.setPort(21);
		serverFactory.addListener("default", listenerFactory.createListener());
		FtpServer ftpServer = serverFactory.createServer();
		ftpServer.start();
		try
		{
			File upload = folder.newFile("upload.txt");
			Files.write(upload.toPath(), kBODY);
			// Folders a and b do not exist in the FTP home; the upload must create them.
			GvFileUtil.uploadFileToURL(upload, new URL("ftp://user:pw@localhost/a/b/file.txt"));
			assertArrayEquals(kBODY, Files.readAllBytes(new File(home, "a/b/file.txt").toPath()));
		}
		finally
		{
			ftpServer.stop();
		}
	}
}
