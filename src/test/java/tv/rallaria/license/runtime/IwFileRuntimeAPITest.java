/*
 * Checks that IwFileRuntimeAPI reads invocation results from files under
 * kCONTROL_REFLECTION_FILE_PREFIX, using RuntimeStandIn.writeInvocationFile to write the handshake
 * and three results first. Before those files exist, the API reports unavailable and a call
 * returns an IOException. Afterwards, both invocation forms return the stored results. The finally
 * block deletes every file it wrote, and deletes the top folder only if this test created it.
 */
package tv.rallaria.license.runtime;

import static org.junit.Assert.*;

import com.evromex.util.GvFileUtil;

import java.io.File;

import org.junit.Test;

import rallaria.RuntimeStandIn;

public class IwFileRuntimeAPITest
{
	@Test
	public void readsTheResultsTheRuntimeWrote() throws Exception
	{
		File top = new File(IwHTTPRuntimeAPI.kRALLARIA_URL_PREFIX).getParentFile();
		// Remembered so that cleanup removes the folder only when this test created it.
		boolean bTopExisted = top.exists();
		String lineSeparator = "returnValueToString$java.lang.System$lineSeparator";
		String decoded = "returnValue$java.lang.Integer$decode$0x1f";
		// %23 is the URL-encoded "#". RuntimeStandIn decodes it before calling
		// Integer.decode("#7fff"), which gives 32767.
		String withArgument = "returnValueToString$java.lang.Integer$decode$%237fff";
		assertFalse(IwFileRuntimeAPI.getRuntimeAPIAvailable());
		assertTrue(IwFileRuntimeAPI.invokeRemoteReflectionAPI(lineSeparator) instanceof java.io.IOException);
		try
		{
			// The handshake result is written along with the three invocations; once these files
			// are present, the API is expected to report available.
			RuntimeStandIn.writeInvocationFile(IwHTTPRuntimeAPI.kHANDSHAKE);
			RuntimeStandIn.writeInvocationFile(lineSeparator);
			RuntimeStandIn.writeInvocationFile(decoded);
			RuntimeStandIn.writeInvocationFile(withArgument);

			assertTrue(IwFileRuntimeAPI.getRuntimeAPIAvailable());
			// The three-argument form is expected to find the same file that the lineSeparator
			// invocation string names.
			assertEquals(System.lineSeparator(), IwFileRuntimeAPI.invokeRemoteReflectionAPI("java.lang.System", "lineSeparator", null));
			// The returnValue mode returns the object decoded from its stored XML, here Integer 31
			// from 0x1f.
			assertEquals(Integer.valueOf(31), IwFileRuntimeAPI.invokeRemoteReflectionAPI(decoded));
			// The argument "#7fff" is expected to map to the file name written with %23.
			assertEquals("32767", IwFileRuntimeAPI.invokeRemoteReflectionAPI("java.lang.Integer", "decode", new String[] { "#7fff" }));
		}
		finally
		{
			for (String invocation : new String[] { IwHTTPRuntimeAPI.kHANDSHAKE, lineSeparator, decoded, withArgument })
				new File(IwFileRuntimeAPI.kCONTROL_REFLECTION_FILE_PREFIX + invocation).delete();
			if (!bTopExisted)
				GvFileUtil.delete(top);
		}
	}
}
