/*
 * Stand-in for the rallaRia runtime, the host program whose reflection API IwHTTPRuntimeAPI and
 * IwFileRuntimeAPI call. It serves that API over HTTP on port 8088 at the local host's address and
 * writes invocation results where IwFileRuntimeAPI reads them. It knows none of the runtime's own
 * classes: it only calls public static methods of the classes on its classpath.
 *
 * Run: java -cp <classes and jars> rallaria.RuntimeStandIn
 */
package rallaria;

import com.evromex.util.GvClassUtil;
import com.evromex.util.GvXMLUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import tv.rallaria.license.runtime.IwFileRuntimeAPI;
import tv.rallaria.license.runtime.IwHTTPRuntimeAPI;

public class RuntimeStandIn
{
	public static final int kPORT = 8088;
	public static final String kQUERY_PREFIX = IwHTTPRuntimeAPI.kCONTROL_RALLARIA_URL_PREFIX_DECODED + IwHTTPRuntimeAPI.kCONTROL_REFLECTION;

	/**
	 * Calls an invocation, <mode>$<class>$<method>[$<url-encoded argument>...], on a public static
	 * method taking the decoded String arguments. Mode returnValueToString answers the result's
	 * toString(); any other mode answers the result encoded as XML.
	 */
	public static String invoke(String invocation) throws Exception
	{
		String[] parts = invocation.split("\\$", -1);
		if (parts.length < 3)
			throw new IllegalArgumentException("invocation must be <mode>$<class>$<method>[$<argument>...]: " + invocation);
		Object[] args = new Object[parts.length - 3];
		Class[] argClasses = new Class[args.length];
		for (int i = 0; i < args.length; i++)
		{
			args[i] = URLDecoder.decode(parts[i + 3], "UTF-8");
			argClasses[i] = String.class;
		}
		Object result;
		try
		{
			result = GvClassUtil.getMethod(Class.forName(parts[1]), parts[2], argClasses).invoke(null, args);
		}
		catch (InvocationTargetException e)
		{
			throw (Exception) e.getCause();
		}
		return parts[0].equals(IwHTTPRuntimeAPI.kCONTROL_REFLECTION_RETURN_VALUE_TO_STRING) ? String.valueOf(result) : GvXMLUtil.xmlObjEncode(result);
	}

	/**
	 * Writes the invocation's result to the file IwFileRuntimeAPI reads for it.
	 */
	public static File writeInvocationFile(String invocation) throws Exception
	{
		File file = new File(IwFileRuntimeAPI.kCONTROL_REFLECTION_FILE_PREFIX + invocation);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), invoke(invocation).getBytes(StandardCharsets.UTF_8));
		return file;
	}

	public static HttpServer start() throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLocalHost(), kPORT), 0);
		server.createContext("/", RuntimeStandIn::serve);
		server.start();
		return server;
	}

	protected static void serve(HttpExchange exchange) throws IOException
	{
		String query = exchange.getRequestURI().getRawQuery();
		int status = 200;
		String answer;
		if (query == null || !query.startsWith(kQUERY_PREFIX))
		{
			status = 404;
			answer = "not a reflection call";
		}
		else
		{
			try
			{
				answer = invoke(query.substring(kQUERY_PREFIX.length()));
			}
			catch (Exception e)
			{
				status = 500;
				answer = e.toString();
			}
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		exchange.close();
	}

	public static void main(String[] args) throws Exception
	{
		HttpServer server = start();
		System.out.println("rallaRia runtime stand-in serving http://" + server.getAddress().getAddress().getHostAddress() + ":" + kPORT + "/");
	}
}
