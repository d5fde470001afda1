/*
 * Sends HTTP requests through Commons HttpClient and delivers the response body to a stream, a
 * byte array, a string or a temporary file. The three requestGet overloads end in one that runs a
 * GET. On HTTP 505 it retries with a lower protocol version and records that version for the host
 * in the shared static map, so later GETs to that host start from it. servletRequest builds an
 * opcode query URL and either encodes a small payload into it or hands a file to upload. upload
 * posts a one-part multipart body and converts the reply to the requested class. HTML escaping and
 * opening a page in a desktop browser round out the helpers.
 */
package com.evromex.util;

import com.evromex.util.logger.GvLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.HttpVersion;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpMethodParams;

/** GvWebClientUtil is a collection of utility functions for internet clients
 **/

public class GvWebClientUtil extends GvWebServerUtil
{
	
/*************************************************
    Public static members
*************************************************/	 

	public static Map hostConfigByHostname;

/*************************************************
    Protected functions
*************************************************/

	protected GvWebClientUtil() {}
	
/*************************************************
    Public static functions
*************************************************/	

	/**	Returns the query string with HTML special characters replaced by character entities
	 */
	public static String encodeQuery(final String queryRaw) {
	  // Walks the string one char at a time; for an empty string current() is already DONE, so ""
	  // is returned. Example: a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. Six characters get
	  // entities and every other character is copied unchanged.
	  final StringBuffer result = new StringBuffer();
	  final StringCharacterIterator iterator = new StringCharacterIterator(queryRaw);
	  char character =  iterator.current(); 
	  while (character != CharacterIterator.DONE ){
	    switch (character) {
	      case '\"':
	        result.append("&quot;");
	        break;
	      case '\'':
	        result.append("&#039;");
	        break;
	      case '\\':
	        result.append("&#092;");
	        break;
	      case '&':
	        result.append("&amp;");
	        break;
	      case '<':
	        result.append("&lt;");
	        break;
	      case '>':
	        result.append("&gt;");
	        break;
	      default:
	        result.append(character);
	    }
	    character = iterator.next();
	  }
	  return result.toString();
	}

	/**
	 * Creates the shared host-to-HostConfiguration map on first call; requestGet reads and fills
	 * it, keyed by the URL's host name.
	 */
	static public Map getHostConfigurationMap() {
		if ( hostConfigByHostname == null )
			hostConfigByHostname = new Hashtable();
		return hostConfigByHostname;
	}
	
	public static void main(String[] args)
	{		
		// Manual entry point: chooses the logger agent and enables logging before anything else
		// logs.
		GvLogger.setLoggerAgent("com.evromex.util.logger.GvLog4JLoggerAgent");
		GvLogger.setLoggingEnabled(true);
		
		try
		{
			// Sets the persistence service class name through reflection, so GvProperties is
			// resolved only at run time.
			Class gvPropertiesClass = 
				Class.forName("com.evromex.properties.GvProperties");
			Method m = 
				gvPropertiesClass.getMethod("setProperty", 
						new Class[]{String.class, Object.class});
			m.invoke(null, new Object[]{
					"com.evromex.properties.GvProperties.persistenceServiceClassname", 
					"com.evromex.persistence.GvPersistenceManager"} );
			
			// Use to download Apple trailers
			String targetURL = "http://movies.apple.com/movies/independent/theyellowhandkerchief/yellowhandkerchief-tlr1_h720p.mov";

			// Downloads a movie URL into a temporary file with a custom User-Agent header; any
			// failure is logged, not thrown.
			File outFile = GvFileUtil.getTemporaryFile();
			Map headersMap = new Hashtable();
			headersMap.put("User-Agent", "QuickTime/7.6.4 (qtver=7.6.4;cpu=IA32;os=Mac 10.5.8)");
			try (FileOutputStream out = new FileOutputStream(outFile)) {
				GvWebClientUtil.requestGet(targetURL, headersMap, out);
			}
		}
		catch ( java.lang.Throwable t )
		{
			GvLogger.logError(GvWebClientUtil.class, t);
		} 
		
		GvLogger.logInfo(com.evromex.util.GvWebClientUtil.class, "GvWebClientUtil.main(): exiting");
	}

	/***************************************************************************
	 * Opens the specified web page in the user's default browser
	   @param	url		A web address (URL) of a web page (ex: "http://www.google.com/")
	*/			
	public static void openURL(String url) throws Exception {
	  // Chooses the launch mechanism by the os.name prefix: a reflective call on Mac OS, rundll32
	  // on Windows, otherwise the first browser found.
	  String osName = System.getProperty("os.name");
	  try {
	    if (osName.startsWith("Mac OS")) {
	      Class<?> fileMgr = Class.forName("com.apple.mrj.MRJFileUtils");
	      Method openURL = fileMgr.getDeclaredMethod("openURL", new Class[]{String.class});
	      openURL.invoke(null, new Object[]{url});
	    }
	    else if (osName.startsWith("Windows"))
	      Runtime.getRuntime().exec("rundll32 url.dll, FileProtocolHandler " + url);
	    else { //assume Unix or Linux
	      String[] browsers = { "firefox", "opera", "konqueror", "mozilla", "netscape" };
	      String browser = null;
	      // Probes the browsers in list order with which and stops at the first one that exits
	      // with status 0; if none does, an exception is thrown.
	      for (int count = 0; count < browsers.length && browser == null; count++)
	        if (Runtime.getRuntime().exec( new String[] {"which", browsers[count]}).waitFor() == 0)
	          browser = browsers[count];
	      if (browser == null)
	        throw new Exception("Could not find web browser.");
	      else
	        Runtime.getRuntime().exec(new String[] {browser, url});
	    }
	  }
	  catch (Exception e) {
	    // Rethrows unchanged, so callers see reflection, process or lookup failures as they
	    // occurred.
	    throw e;
	  }
	}

	public static byte[] requestGet(String targetURL) throws IOException
	{
		// Buffers the whole body in memory, so it suits only responses that fit in the heap.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		requestGet(targetURL, baos);
		return baos.toByteArray();
	}

	public static void requestGet(String targetURL, OutputStream outStream) throws IOException
	{
		requestGet(targetURL, null, outStream);
	}

	public static void requestGet(String targetURL, Map<String,String> headersMap, OutputStream outStream) throws IOException
	{
		GetMethod requestMethod = new GetMethod(targetURL);
		// Each supplied header replaces any existing header of the same name rather than being
		// added beside it.
		if ( headersMap != null )
		{
			for ( String attr : headersMap.keySet() )
			{
				requestMethod.getRequestHeader(attr);
				requestMethod.removeRequestHeader(attr);
				requestMethod.addRequestHeader(attr, headersMap.get(attr));
			}
		}
		
		try
		{
			String host = new URL(targetURL).getHost();
			// A null entry means this host has never needed a downgrade, and the request goes out
			// without a stored host configuration.
			HostConfiguration hostConfig = (HostConfiguration)getHostConfigurationMap().get(host);
			// Starting at -1 forces at least one attempt; the loop ends only on 200, and any
			// status other than 200 or 505 throws.
			int statusCode = -1;
			while ( statusCode != HttpStatus.SC_OK )
			{
				HttpClient httpClient = new HttpClient();
				statusCode = httpClient.executeMethod(hostConfig, requestMethod);
				
				switch (statusCode) {
					case HttpStatus.SC_OK:
					{
						break;
					}
					case HttpStatus.SC_HTTP_VERSION_NOT_SUPPORTED:
					{	
						 // the version this request went out with: the host's, else the client's default
						 HttpVersion httpVersion = requestMethod.getParams().getVersion();
						 
						 // Steps down one version per 505: 1.1 goes to 1.0, 1.0 goes to 0.9, and a
						 // 505 at 0.9 throws. Example: a host that refuses both 1.1 and 1.0 takes
						 // three requests, and the third goes out at 0.9.
						 if (HttpVersion.HTTP_1_1.equals(httpVersion)) {
						   httpVersion = HttpVersion.HTTP_1_0;
						 } else if (HttpVersion.HTTP_1_0.equals(httpVersion)) {
						   httpVersion = HttpVersion.HTTP_0_9;
						 } else if (HttpVersion.HTTP_0_9.equals(httpVersion)) {
						   throw new HttpException("Method failed: " + requestMethod.getStatusLine());
						 }
						 
						 // The first downgrade for a host creates and registers its configuration,
						 // so the chosen version persists in the shared map for later calls.
						 if ( hostConfig == null )
						 {
							 hostConfig = new HostConfiguration();
							 hostConfig.setHost(host);
							 getHostConfigurationMap().put(host, hostConfig);
						 }
						 hostConfig.getParams().setParameter(HttpMethodParams.PROTOCOL_VERSION, httpVersion);
						 // a method keeps the version of its first execution, so the retry goes out as a new one
						 GetMethod retryMethod = new GetMethod(targetURL);
						 for ( Header header : requestMethod.getRequestHeaders() )
							 retryMethod.addRequestHeader(header);
						 // Frees the old method's connection before the swap, because the finally
						 // block below releases only the method that is current at the end.
						 requestMethod.releaseConnection();
						 requestMethod = retryMethod;
						 break;
					}
					default:
						throw new HttpException("Method failed: " + requestMethod.getStatusLine());
				}
			}
			
			// Read the response body.
			InputStream inStream = requestMethod.getResponseBodyAsStream();
			// The body is read only after a 200 and is copied to the caller's stream.
			GvFileUtil.append(outStream, inStream);
		} finally {
			// Release the connection.
			requestMethod.releaseConnection();
		}
	}
	
	public static void servletRequest(String servletURL, String opCode, byte[] data, OutputStream response) throws Exception
	{
		File upload = null;
		String urlString = servletURL + "?opcode=" + opCode;
		
		if ( data != null && data.length >= 0 )
		{
			// Payloads of up to 2048 bytes travel in the URL as unpadded URL-safe Base64; 2048
			// bytes become 2731 characters. An empty array adds no data parameter. Anything larger
			// is written to a temporary file and posted as a multipart upload.
			if ( data.length <= 2048 )
			{
				if ( data.length > 0 )
				{
					String encodedString = Base64.encodeBase64URLSafeString(data);
					urlString = urlString + "&data=" + encodedString;
				}
			}
			else
			{
				upload = GvFileUtil.getTemporaryFile();
				GvFileUtil.newFileFromInputStream(upload, new ByteArrayInputStream(data));
				GvLogger.logWarning(GvWebClientUtil.class, "GvWebClientUtil.servletRequest(): sending data as attachment of length=" + upload.length());
			}
		}

		try {
			servletRequest(urlString, upload != null ? new Vector(Arrays.asList(new File[]{upload})) : null, response);
		} finally {
			// The temporary file is deleted whether or not the request succeeds; null or small
			// data never creates one.
			if ( upload != null )
				upload.delete();
		}
	}

	public static void servletRequest(String servletURL, List<File> uploadFiles, OutputStream response) throws Exception
	{		
		// Only the first file in the list is sent. A null or empty list falls through to
		// GvFileUtil.newFileFromURL, which fills the response stream from the URL.
		File upload = uploadFiles != null && uploadFiles.size() > 0 ? uploadFiles.get(0) : null; 
		if ( upload != null )
		{
			String uploadName = upload != null ? upload.getName() : null;
			// Thirty seconds, which upload applies both as the socket timeout and as the
			// connection timeout.
			long timeout = 30*1000;
			
			// Always returns a string if single File object supplied
			String responseString = (String)upload(servletURL, upload, uploadName, String.class, "dummy", timeout);
			// The reply string is turned into bytes with the platform default charset before it is
			// written.
			response.write(responseString.getBytes());
		}
		else
			GvFileUtil.newFileFromURL(response, servletURL);
	}
	
	public static Object upload(String urlString, Object uploadObject, String fileName, Class responseClass) throws Exception
	{
		// A timeout of -1 means no timeout is set.
		Object response = GvWebClientUtil.upload(urlString, uploadObject, fileName, responseClass, "dummy", -1);
		return response;
	}
	
	public static Object upload(String urlString, Object uploadObject, String fileName, Class responseClass, String responseTempFileName) throws Exception
	{
		Object response = GvWebClientUtil.upload(urlString, uploadObject, fileName, responseClass, responseTempFileName, -1);
		return response;
	}
	
	/**
	 * Posts a one-part multipart body and converts the reply according to responseClass. String
	 * gives the body text, File gives a temporary file named from responseTempFileName, and byte[]
	 * gives the raw bytes. Any other class leaves the result null. A negative timeoutMsec leaves
	 * both timeouts unset.
	 */
	public static Object upload(String urlString, Object uploadObject, String fileName, Class responseClass, String responseTempFileName, long timeoutMsec) throws Exception
	{
		PostMethod filePost = new PostMethod(urlString);
		Object response = null;
		
		if ( timeoutMsec >= 0 )
			filePost.getParams().setSoTimeout((int)timeoutMsec);
			
		Part[] part = new Part[1];
		// A File part takes the file's own name, while a byte[] part is named by fileName.
		if ( uploadObject instanceof File )
		{
			File uploadFile = (File)uploadObject;
			part = new Part[1];
			part[0] = new FilePart(uploadFile.getName(), uploadFile);
		}
		else if ( uploadObject instanceof byte[] )
		{
			part = new Part[1];
			part[0] = new FilePart(fileName, new ByteArrayPartSource(fileName, (byte[])uploadObject));

		}
		else
			throw new IllegalArgumentException("Upload object must be File or byte[] for now");
				
		filePost.setRequestEntity(new MultipartRequestEntity(part, filePost.getParams()));
		HttpClient client = new HttpClient();
		
		if ( timeoutMsec >= 0 )
			client.getHttpConnectionManager().getParams().setConnectionTimeout((int)timeoutMsec);
		
		int status = client.executeMethod(filePost);
				
		if ( String.class.isAssignableFrom(responseClass))
			response = filePost.getResponseBodyAsString();
		else if ( File.class.isAssignableFrom(responseClass))
		{
			response = GvFileUtil.getTemporaryFile(responseTempFileName);
			GvFileUtil.newFileFromInputStream((File)response, filePost.getResponseBodyAsStream());
		}
		else if ( byte[].class.isAssignableFrom(responseClass) )
		{
			InputStream inStream = filePost.getResponseBodyAsStream();
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Copies in 4096-byte chunks until read reports the end of the stream.
			while((len = inStream.read(buffer)) > 0)
			  outStream.write(buffer, 0, len);
			response = outStream.toByteArray();
			outStream.close();
			
		}

		// The body is read and the connection freed before the status check, so the exception for
		// a failing reply still carries the body in its message.
		filePost.releaseConnection();
		
		if ( status != HttpStatus.SC_OK )
			throw new Exception("Post method returned error: " + status + ", response = " + response);    
		
		return response;
	}


}
