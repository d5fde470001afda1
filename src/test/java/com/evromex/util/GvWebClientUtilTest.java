/*
 * Runs GvWebClientUtil against an in-process HttpServer on a free loopback port, started before
 * and stopped after each test. The /echo context answers with a line describing the request, /old
 * answers HTTP/1.1 with 505 so a client must retry, and /fail always answers 500. The requests
 * list records what reached the server, so tests can check the order of attempts. The tests cover
 * query encoding, GET with headers and protocol fallback, servlet requests split by data size,
 * uploads answered in three types, and opening a URL in a browser.
 */
package com.evromex.util;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.HttpException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GvWebClientUtilTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected HttpServer server;
	protected String base;
	/**
	 * Copy-on-write since handlers add entries on the server's thread while the test thread reads.
	 */
	protected List<String> requests = new CopyOnWriteArrayList<String>();

	protected static void answer(HttpExchange exchange, int status, String body) throws IOException
	{
		byte[] bytes = body.getBytes();
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	@Before
	public void startServer() throws Exception
	{
		// Port 0 lets the system choose a free port; base is built from the port actually bound
		// once the server has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// answers with the request: method, protocol, query, a header, the content type and the body
		server.createContext("/echo", exchange -> {
			String request = exchange.getRequestMethod() + " " + exchange.getProtocol() + " " + exchange.getRequestURI().getRawQuery()
				+ " " + exchange.getRequestHeaders().getFirst("X-Test") + " " + exchange.getRequestHeaders().getFirst("Content-Type")
				+ " " + new String(exchange.getRequestBody().readAllBytes());
			requests.add(request);
			answer(exchange, 200, request);
		});
		// /old answers 505 to HTTP/1.1 and 200 to any other protocol, so only a client that
		// retries with HTTP/1.0 gets "old server".
		server.createContext("/old", exchange -> {
			requests.add(exchange.getProtocol());
			answer(exchange, exchange.getProtocol().equals("HTTP/1.1") ? 505 : 200, "old server");
		});
		server.createContext("/fail", exchange -> answer(exchange, 500, "failed"));
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	@Test
	public void encodeQuery()
	{
		// Each of &, <, >, double quote, single quote and backslash becomes an entity, while
		// spaces are left as they are.
		assertEquals("a&amp;b &lt;c&gt; &quot;d&quot; &#039;e&#039; &#092;", GvWebClientUtil.encodeQuery("a&b <c> \"d\" 'e' \\"));
	}

	@Test
	public void requestGetSendsHeadersAndFallsBackToHTTP10() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GvWebClientUtil.requestGet(base + "/echo?q=1", Map.of("X-Test", "yes"), out);
		assertTrue(out.toString(), out.toString().startsWith("GET HTTP/1.1 q=1 yes "));

		assertEquals("old server", new String(GvWebClientUtil.requestGet(base + "/old")));
		// The first entry ends in "null " because the GET carried no Content-Type and an empty
		// body; the next two show /old tried over HTTP/1.1 and then again over HTTP/1.0.
		assertEquals(List.of("GET HTTP/1.1 q=1 yes null ", "HTTP/1.1", "HTTP/1.0"), requests);

		try
		{
			// No context matches /missing, so the server answers 404, which requestGet reports as
			// an HttpException naming the status.
			GvWebClientUtil.requestGet(base + "/missing");
			fail("a 404 was answered");
		}
		catch (HttpException e)
		{
			assertTrue(e.getMessage().contains("404"));
		}
	}

	@Test
	public void servletRequestSendsSmallDataInTheQueryAndLargeDataAsAFile() throws Exception
	{
		byte[] small = new byte[100];
		Arrays.fill(small, (byte) 0xfb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The 100 bytes travel as URL-safe Base64 in the data query parameter of a GET, while the
		// 3000 bytes below travel raw as the body of a multipart POST.
		GvWebClientUtil.servletRequest(base + "/echo", "op1", small, out);
		assertEquals("GET HTTP/1.1 opcode=op1&data=" + Base64.encodeBase64URLSafeString(small) + " null null ", out.toString());

		byte[] large = new byte[3000];
		Arrays.fill(large, (byte) 'L');
		out = new ByteArrayOutputStream();
		GvWebClientUtil.servletRequest(base + "/echo", "op2", large, out);
		assertTrue(out.toString().startsWith("POST HTTP/1.1 opcode=op2 null multipart/form-data; boundary="));
		// The data part's body sits between the blank line that ends its headers and the CRLF
		// before the next boundary.
		assertTrue(out.toString().contains("\r\n\r\n" + new String(large) + "\r\n"));
	}

	@Test
	public void uploadAnswersAsStringFileOrBytes() throws Exception
	{
		File file = folder.newFile("report.txt");
		Files.write(file.toPath(), "file body".getBytes());
		// Asked for String.class, upload returns the answer as text; the echoed multipart part
		// carries the File's own name as its filename.
		String answer = (String) GvWebClientUtil.upload(base + "/echo", file, null, String.class);
		assertTrue(answer.contains("filename=\"report.txt\"") && answer.contains("file body"));

		// Asked for File.class, the answer is written to a file named by the last argument, while
		// the byte upload takes its part filename from "data.bin".
		File answerFile = (File) GvWebClientUtil.upload(base + "/echo", "bytes body".getBytes(), "data.bin", File.class, "answer.txt");
		assertEquals("answer.txt", answerFile.getName());
		assertTrue(new String(Files.readAllBytes(answerFile.toPath())).contains("filename=\"data.bin\""));

		byte[] answerBytes = (byte[]) GvWebClientUtil.upload(base + "/echo", "bytes body".getBytes(), "data.bin", byte[].class);
		assertTrue(new String(answerBytes).contains("bytes body"));

		try
		{
			GvWebClientUtil.upload(base + "/fail", file, null, String.class);
			fail("a 500 was answered");
		}
		catch (Exception e)
		{
			// A 500 answer raises an exception whose message holds both the status and the
			// response body.
			assertEquals("Post method returned error: 500, response = failed", e.getMessage());
		}
	}

	@Test
	public void openURLRunsTheBrowser() throws Exception
	{
		// The browser run is expected to write the URL it got to firefox.txt in the folder named
		// by STUBS_RECORD_DIR; the old record is deleted first so an earlier run cannot satisfy
		// the check.
		File record = new File(System.getenv("STUBS_RECORD_DIR"), "firefox.txt");
		record.delete();
		GvWebClientUtil.openURL("http://example.org/page");
		for (int i = 0; i < 100 && !record.exists(); i++)
			Thread.sleep(50);
		// The file can exist before its content is complete, so there is a short extra pause
		// before reading it.
		Thread.sleep(100);
		assertEquals("http://example.org/page\n", new String(Files.readAllBytes(record.toPath())));
	}
}
