/*
 * Tests GvWebServerUtil's mail sending against a GreenMail SMTP server on a free loopback port,
 * started and stopped around each test, with its port handed over through mail.smtp.port. Messages
 * with text and HTML, and with a body file and an attachment, are checked part by part. Other
 * tests cover login with a right and a wrong password, a port where no server listens, a send
 * without login after one with login, and sendMailLinux, which hands the message to a mail
 * command.
 */
package com.evromex.util;

import static org.junit.Assert.*;

import com.evromex.util.logger.GvLogger;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GvWebServerUtilTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected GreenMail greenMail;

	@Before
	public void startSMTPServer()
	{
		greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
		// This creates the account the login tests use: login "account" with password "password".
		greenMail.setUser("sender@example.org", "account", "password");
		// sendMail takes its settings from the system properties
		System.setProperty("mail.smtp.port", "" + greenMail.getSmtp().getPort());
	}

	@After
	public void stopSMTPServer()
	{
		greenMail.stop();
	}

	/**
	 * Returns the body part at the given index, assuming the message content is a Multipart.
	 */
	protected static BodyPart part(MimeMessage message, int index) throws Exception
	{
		return ((Multipart) message.getContent()).getBodyPart(index);
	}

	@Test
	public void sendsTextHTMLFilesAndAttachments() throws Exception
	{
		// Given both plain text and HTML, the message becomes multipart/alternative with the plain
		// part first and the HTML part second.
		GvWebServerUtil.sendMail(null, null, "127.0.0.1", "sender@example.org", "to@example.org", "both", "plain words", "<b>bold words</b>", null);
		File body = folder.newFile("body.txt");
		Files.write(body.toPath(), "words from a file".getBytes());
		File attachment = folder.newFile("data.csv");
		Files.write(attachment.toPath(), "a,b".getBytes());
		// A File passed as the body has its text sent, and the attachment makes the message
		// multipart/mixed, with the file as the second part under its own name.
		GvWebServerUtil.sendMail(null, null, "127.0.0.1", "sender@example.org", "to@example.org", "file", body, null, attachment);

		MimeMessage[] messages = greenMail.getReceivedMessages();
		assertEquals(2, messages.length);
		assertEquals("both", messages[0].getSubject());
		assertTrue(messages[0].getContentType().startsWith("multipart/alternative"));
		assertEquals("plain words", part(messages[0], 0).getContent());
		assertTrue(part(messages[0], 1).isMimeType("text/html"));
		assertEquals("<b>bold words</b>", part(messages[0], 1).getContent());

		assertTrue(messages[1].getContentType().startsWith("multipart/mixed"));
		assertEquals("words from a file", part(messages[1], 0).getContent());
		assertEquals("data.csv", part(messages[1], 1).getFileName());
		assertEquals("a,b", new String(part(messages[1], 1).getInputStream().readAllBytes()));
	}

	@Test
	public void authenticatesWithAnAccountAndLogsFailures() throws Exception
	{
		PrintStream savedErr = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setErr(new PrintStream(err, true));
		try
		{
			// Logging is switched on so the error from a failed send is written to the captured
			// stream; the wrong password leaves the server with no message.
			GvLogger.setLoggingEnabled(true);
			GvWebServerUtil.sendMail("account", "wrong", "127.0.0.1", "sender@example.org", "to@example.org", "refused", "text", null, null);
			assertEquals(0, greenMail.getReceivedMessages().length);
			assertTrue(err.toString().contains("ERROR GvWebServerUtil.sendMail(): "));

			GvWebServerUtil.sendMail("account", "password", "127.0.0.1", "sender@example.org", "to@example.org", "accepted", "text", null, null);
			assertEquals("accepted", greenMail.getReceivedMessages()[0].getSubject());

			err.reset();
			// No SMTP server listens on port 1, so this send fails too, and the failure is logged
			// rather than thrown; @Before sets the port again for the next test.
			System.setProperty("mail.smtp.port", "1");
			GvWebServerUtil.sendMail(null, null, "127.0.0.1", "sender@example.org", "to@example.org", "nowhere", "text", null, null);
			assertTrue(err.toString().contains("ERROR GvWebServerUtil.sendMail(): "));
		}
		finally
		{
			System.setErr(savedErr);
		}
	}

	@Test
	public void sendsWithoutLoginAfterASendWithLogin() throws Exception
	{
		GvWebServerUtil.sendMail("account", "password", "127.0.0.1", "sender@example.org", "to@example.org", "with login", "text", null, null);
		GvWebServerUtil.sendMail(null, null, "127.0.0.1", "sender@example.org", "to@example.org", "without login", "text", null, null);
		assertEquals(2, greenMail.getReceivedMessages().length);
		assertEquals("without login", greenMail.getReceivedMessages()[1].getSubject());
		// sendMail leaves mail.smtp.host unset after it returns, so one call's host does not
		// linger for the next call through system properties.
		assertNull(System.getProperty("mail.smtp.host"));
	}

	@Test
	public void sendMailLinuxHandsTheMessageToMail() throws Exception
	{
		File record = new File(System.getenv("STUBS_RECORD_DIR"), "mail.txt");
		record.delete();
		GvWebServerUtil.sendMailLinux("to@example.org", "a subject", "the message");
		// The record holds the arguments the mail command got, the subject after -s and then the
		// recipient, followed by the message text.
		assertEquals("-s a subject to@example.org\nthe message\n", new String(Files.readAllBytes(record.toPath())));
		try
		{
			// A null recipient is refused with IllegalArgumentException.
			GvWebServerUtil.sendMailLinux(null, "a subject", "the message");
			fail("no recipient accepted");
		}
		catch (IllegalArgumentException e) {}
	}
}
