/*
 * Starts RuntimeStandIn on port 8088 and calls the HTTP API through it, in both invocation forms,
 * and fetches the runtime id. Then it stops the server and expects the API to report unavailable
 * and a call to return a ConnectException.
 */
package tv.rallaria.license.runtime;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;

import org.junit.Test;

import rallaria.RuntimeStandIn;

public class IwHTTPRuntimeAPITest
{
	@Test
	public void invokesTheRuntimeOverHTTPAndFailsWithoutIt() throws Exception
	{
		HttpServer runtime = RuntimeStandIn.start();
		try
		{
			assertTrue(IwHTTPRuntimeAPI.getRuntimeAPIAvailable());
			assertEquals("31", IwHTTPRuntimeAPI.invokeRemoteReflectionAPI("java.lang.Integer", "decode", new String[] { "0x1f" }));
			String awkward = "a b/c&d$e?f=g%";
			// Characters with meaning in a URL or in the invocation format, including the $
			// separator, are expected to come back unchanged.
			assertEquals(awkward, IwHTTPRuntimeAPI.invokeRemoteReflectionAPI("java.lang.String", "valueOf", new String[] { awkward }));
			assertEquals(Integer.valueOf(31), IwHTTPRuntimeAPI.invokeRemoteReflectionAPI("returnValue$java.lang.Integer$decode$0x1f"));

			// The id is asked for twice, and it is expected to equal IwLicenseRuntime's runtime id
			// both times.
			String runtimeId = IwHTTPRuntimeAPI.getRallaRiaRuntimeId();
			assertEquals(IwLicenseRuntime.getRuntimeId(), runtimeId);
			assertEquals(runtimeId, IwHTTPRuntimeAPI.getRallaRiaRuntimeId());
		}
		finally
		{
			runtime.stop(0);
		}
		// With the server stopped, nothing listens on port 8088, and the failed call returns the
		// exception as its result rather than throwing it.
		assertFalse(IwHTTPRuntimeAPI.getRuntimeAPIAvailable(InetAddress.getLocalHost()));
		assertTrue(IwHTTPRuntimeAPI.invokeRemoteReflectionAPI("java.lang.Integer", "decode", new String[] { "1" }) instanceof java.net.ConnectException);
	}
}
