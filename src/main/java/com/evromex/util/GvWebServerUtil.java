package com.evromex.util;

import com.evromex.util.logger.GvLogger;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/** GvWebServerUtil is a collection of utility functions for internet servers
 **/

public class GvWebServerUtil
{
/*************************************************
    Protected functions
*************************************************/
	
	protected GvWebServerUtil() {}

/*************************************************
    Public static functions
*************************************************/

	public static void sendMail(String clientAccountName, String clientAccountPassword, String smtpServer, String sender, String address, String subject, String mailMessage, File attachedFile) throws javax.mail.MessagingException
	{
	   sendMail(clientAccountName, clientAccountPassword, smtpServer, sender, address, subject, mailMessage, null, attachedFile);
	}
	
	/***************************************************************************
	 * Sends the specified message to the specified address using JavaMail over SMTP.
	 * Errors are logged, not thrown.
	   
	 * @param	clientAccountName		Account name for SMTP authentication, or null for none
	 * @param	clientAccountPassword	Account password for SMTP authentication
	 * @param	smtpServer				Outgoing mail server
	 * @param	sender					Email address of the message author
	 * @param	address					Email address of the recipient
	 * @param	subject					Subject of message, or null
	 * @param	messageText				Plain text body, as a String or File, or null
	 * @param	messageHTML				HTML body, as a String or File, or null
	 * @param	attachedFile			File to attach, or null
	*/
	public static void sendMail(String clientAccountName, String clientAccountPassword, String smtpServer, String sender, String address, String subject, Object messageText, Object messageHTML, File attachedFile) {
		Transport transport = null;
			
		// Configure JavaMail objects for communications
		try {
			// this send's own settings, over the system properties as defaults
			Properties props = new Properties(System.getProperties());
			props.put("mail.smtp.host", smtpServer);
			props.put("mail.smtp.auth", String.valueOf(clientAccountName != null));

			javax.mail.Authenticator authenticator = null;
			if ( clientAccountName != null ) {
				// Optional authentication
				authenticator = new GvWebServerUtil.SimpleAuthenticator(clientAccountName, clientAccountPassword);
			}
			
			Session session = Session.getInstance(props, authenticator);
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(sender));
			msg.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(address));
			if (subject != null) {
			  msg.setSubject(subject);
			}
			
			// Create the message
			Multipart multipart = messageHTML != null && messageText != null ? new MimeMultipart("alternative") : new MimeMultipart();
			if (messageText != null) {
				BodyPart messageBodyPart = new MimeBodyPart();

				if (messageText instanceof File) {
					DataSource source = new FileDataSource(((File)messageText).getAbsolutePath());
				  messageBodyPart.setDataHandler(new DataHandler(source));
				} else {
					messageBodyPart.setContent(messageText, "text/plain");
				}
				
				multipart.addBodyPart(messageBodyPart);
			}
			
			if (messageHTML != null) {
			  BodyPart htmlBodyPart = new MimeBodyPart();
			  if (messageHTML instanceof File) {
			  	DataSource source = new FileDataSource(((File)messageHTML).getAbsolutePath());
				htmlBodyPart.setDataHandler(new DataHandler(source));
			  } else {
			    htmlBodyPart.setContent(messageHTML, "text/html");
			  }
			  multipart.addBodyPart(htmlBodyPart);
			}
			
			if (attachedFile != null) {
			  //Add attachment to mail.
			  BodyPart messageBodyPart = new MimeBodyPart();
			  DataSource source = new FileDataSource(attachedFile); 
			  messageBodyPart.setDataHandler(new DataHandler(source));
			  messageBodyPart.setFileName(attachedFile.getName());
			  multipart.addBodyPart(messageBodyPart);			
			}

			        
			msg.setContent(multipart);
			msg.saveChanges();

			transport = session.getTransport("smtp");

			if (clientAccountName != null) {
				transport.connect(smtpServer, clientAccountName, clientAccountPassword);
			} else {
				transport.connect();
			}
			
			transport.sendMessage(msg, msg.getAllRecipients());
		} catch (Exception e) {
			GvLogger.logError(GvWebServerUtil.class, "GvWebServerUtil.sendMail(): "+e.getMessage());
		}
		finally  {
		    if (transport != null) {
		        try {
		            transport.close();
		        } catch (Exception e) {
					GvLogger.logError(GvWebServerUtil.class, "GvWebServerUtil.sendMail(): "+e.getMessage());
		        }
		    }
		}
	}
	
	public static void sendMailLinux(String to, String subject, String messageText) throws IOException {
	  if (to == null || subject == null)
	    throw new IllegalArgumentException("'to' and 'subject' arguments must be non-null");
	  final String[] mailCommand = {"mail", "-s", subject, to};
	  Process process = Runtime.getRuntime().exec(mailCommand);
	  PrintWriter out = new PrintWriter(process.getOutputStream());
	  out.println(messageText);
	  out.close();
	  try {
	    process.waitFor();
	  }
	  catch (InterruptedException ignore) {}
	}

	static class SimpleAuthenticator extends javax.mail.Authenticator {
		
		protected String clientAccountName, clientAccountPassword;
		
		public SimpleAuthenticator(String clientAccountName, String clientAccountPassword) {
			super();
			this.clientAccountName = clientAccountName;
			this.clientAccountPassword = clientAccountPassword;
		}
		 
		protected PasswordAuthentication getPasswordAuthentication()
		{
			PasswordAuthentication authentication = new PasswordAuthentication(clientAccountName, clientAccountPassword); 
			return authentication;
		}
	}
}
