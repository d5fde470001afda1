/*
 * Reads the result of a runtime reflection call from a local file named by the call text, instead
 * of over HTTP as the parent does. The argument overload joins class, method and URL-encoded
 * arguments with "$" and hands the string to the one-argument overload. That overload returns the
 * file text, XML-decoded unless it is marked return-as-string, or else the caught exception.
 */
package tv.rallaria.license.runtime;

import com.evromex.util.GvFileUtil;
import com.evromex.util.GvXMLUtil;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
* IwFileRuntimeAPI provides an API for invoking reflection calls on the rallaRia runtime
*   by reading the method return from a file path instead of using HTTP.
*/
public class IwFileRuntimeAPI extends IwHTTPRuntimeAPI {


	/**
	 * Yields "/.rallaRia/url/.control$reflection/"; the call text is appended to this to form the
	 * file path.
	 */
	public static final String kCONTROL_REFLECTION_FILE_PREFIX = kRALLARIA_URL_PREFIX + kCONTROL_REFLECTION;  

	public static boolean getRuntimeAPIAvailable() {
		Object result = null;
		try {
			result = invokeRemoteReflectionAPI(kHANDSHAKE);
		} 
		catch (Exception x) {
			result = x;
		}
		// Unavailable whenever the handshake read produced an exception, whether returned or
		// thrown.
		return !(result instanceof Throwable);
	}
	
	public static Object invokeRemoteReflectionAPI(String methodClassname, String methodName, String[] methodArgs) {
		Object retVal = null;
		String methodInvocation = kCONTROL_REFLECTION_RETURN_VALUE_TO_STRING + "$" + methodClassname + "$" + methodName;
		for (int i = 0; methodArgs != null && i < methodArgs.length; i++)
			methodInvocation += ("$" + URLEncoder.encode(methodArgs[i], StandardCharsets.UTF_8));
		retVal = invokeRemoteReflectionAPI(methodInvocation);
		return retVal;
	}

	public static Object invokeRemoteReflectionAPI(String methodInvocation) {
		boolean bReturnValueAsString = methodInvocation.startsWith(kCONTROL_REFLECTION_RETURN_VALUE_TO_STRING);
		String invocation = kCONTROL_REFLECTION_FILE_PREFIX + methodInvocation;
		Object result = null;
		try {
			result = new String(GvFileUtil.getBytesFromFile(new File(invocation)), StandardCharsets.UTF_8);
			if(!bReturnValueAsString) result = GvXMLUtil.xmlObjDecode((String) result);
		} 
		catch (Exception x) {
			result = x;
		}
		return result;
	}	

}
