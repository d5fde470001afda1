package tv.rallaria.license.runtime;

import com.evromex.util.GvFileUtil;
import com.evromex.util.GvXMLUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Hashtable;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.crypto.Cipher;

/**
* IwHTTPRuntimeAPI defines a class to store constants and API methods for accessing the rallaRia Runtime API over HTTP
*/
public class IwHTTPRuntimeAPI {

	
	public static final String kCONTROL_RALLARIA_URL_PREFIX_DECODED = "file[]]].iWonder]url]";
	public static final String kCONTROL_REFLECTION = ".control$reflection/";
	public static final String kCONTROL_REFLECTION_URL_PREFIX = "?" + kCONTROL_RALLARIA_URL_PREFIX_DECODED + kCONTROL_REFLECTION;
	public static final String kCONTROL_REFLECTION_RETURN_VALUE_TO_STRING = "returnValueToString";  
	public static final String kHANDSHAKE = kCONTROL_REFLECTION_RETURN_VALUE_TO_STRING + "$" + "java.lang.System" + "$" + "currentTimeMillis";

	public static final String kCONTROL_RALLARIA_URL_PREFIX = "/?file%5B%5D%5D%5D.iWonder%5Durl%5D";
	public static final String kCONTROL_RALLARIA_URL_PREFIX_MINED = "/?file%5B%5D%5D%5D.rallaRia%5Durl%5Drtmp%5B";
	
	public static final String kRALLARIA_CERTIFICATE_REPOSITORY_URL_BASE = "https://updates.mediavendor.example/certificates/";
	public static final String kRALLARIA_URL_PREFIX = "/.rallaRia/url/";
	
	public static final String kIDENTITY_CIPHER_TRANSFORMATION = "RSA";
	public static final int kDECRYPT_MODE = Cipher.DECRYPT_MODE;
	public static final int kENCRYPT_MODE = Cipher.ENCRYPT_MODE;	
	
	protected static Map<String,Certificate> certificateByOwnerId = null;
	
	/**
	* Cipher with certificate
	* @param ownerId
	* @param transformation
	* @param mode
	* @param source
	* @return
	* @throws Exception
	*/
	public static byte[] cipherWithCertificate(
		String ownerId,
		String transformation,
		int mode,
		byte[] source) throws Exception {
		// determine key
		Key key = getCertificate(ownerId).getPublicKey();
		// apply cipher
		return cipherWithKey(key, transformation, mode, source);
	}

	/**
	* Cipher with key
	* @param key
	* @param transformation
	* @param mode
	* @param source
	* @return
	* @throws Exception
	*/
	public static byte[] cipherWithKey(
		Key key,
		String transformation,
		int mode,
		byte[] source) throws Exception {
		// create and initialize cipher
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(mode, key);
		return cipher.doFinal(source);
	}
	
	/**
	* From opaque path, restore the raw path from an opaque path
	* @param opaquePath
	* @return
	*/
	public static String fromOpaquePath(String opaquePath) {
		String convertedPath = opaquePath.replace(']', '/')
							.replace('[', ':')
							.replace('}', '?')
							.replace('{', '&')
							;
		return convertedPath;
	}

	/**
	 * getCertificate
	 * @param ownerId
	 * @return
	 * @throws Exception
	 */
	public static Certificate getCertificate(String ownerId) throws Exception {
		Certificate certificate = getCertificateByOwnerId().get(ownerId);
		if (certificate == null) {
			certificate = getRallaRiaRepositoryCertificate(ownerId);
			if (certificate != null) getCertificateByOwnerId().put(ownerId, certificate);
		}
		return certificate;
	}
	
	/**
	* getCertificateByOwnerId
	* @return
	*/
	public static Map<String,Certificate> getCertificateByOwnerId() {
		if (certificateByOwnerId == null) certificateByOwnerId = new Hashtable<String,Certificate>();
		return certificateByOwnerId;
	}
	
	/**
	* Gets a X509 Certificate from a JAR file found at the given URL location
	* The certificate must have a name equal to the JAR file with the extension '.cer' added
	* @param url
	* @return 
	* @throws Exception
	*/
	public static Certificate getCertificateFromURL(String url) throws Exception {
		Certificate certificate = null;
		// buffer the input stream
		ByteArrayOutputStream out = (ByteArrayOutputStream)
			GvFileUtil.newFileFromURL(new ByteArrayOutputStream(), new URL(url));
		JarInputStream jarIn = new JarInputStream(
			new ByteArrayInputStream(out.toByteArray()), true);
		String certificateName = new File(new URL(url).getPath()).getName() + ".cer";
		for (JarEntry entry = jarIn.getNextJarEntry(); entry != null; entry = jarIn.getNextJarEntry()) {
			String entryName = entry.getName();
			if (entryName.equals(certificateName)) {
				// create java.security.cert.Certificate
				certificate = CertificateFactory.getInstance("X.509").generateCertificate(jarIn);
				break;
			}
		}
		return certificate;
	}	
	
	/**
	 * Does the given URL represent an rallaRia runtime API call?
	 * @param sUrl
	 * @return
	 */
	public static boolean getIsRallaRiaURL(String sUrl) {
		boolean bRallaRiaURL = false;
		try {
			URL url = new URL(sUrl);
			String protocol = url.getProtocol();
			String path = null;
			// handle opaque file references
			if (protocol.equals("file")) {
				path = url.getPath();
			}
			// handle opaque registry references
			else {
				String query = url.getQuery();
				path = URLDecoder.decode(query, "UTF-8");
			}
			if (protocol != null) {
				bRallaRiaURL = path.startsWith(IwHTTPRuntimeAPI.kRALLARIA_URL_PREFIX);
			}
		}
		catch (Exception x) {
			x.printStackTrace();
		}
		return bRallaRiaURL;
	}

	/**
	 * getRallaRiaRepositoryCertificate
	 * @param ownerId
	 * @return
	 * @throws Exception
	 */
	public static Certificate getRallaRiaRepositoryCertificate(String ownerId) throws Exception {
		Certificate certificate = getCertificateFromURL(kRALLARIA_CERTIFICATE_REPOSITORY_URL_BASE + ownerId);
		return certificate;
	}
	
	/**
	 * Gets the rallaRia runtime ID
	 * @return
	 */
	public static String getRallaRiaRuntimeId() {
		// invoke reflection method
		Object result = invokeRemoteReflectionAPI(
			"tv.rallaria.license.runtime.IwLicenseRuntime", 
			"getRuntimeId",
			new String[0]);
		String retVal = (result instanceof Throwable)
			? result.getClass().getName() + ":" + ((Throwable) result).getMessage()
			: (String) result;
		return retVal;
	}

	/**
	 * getRuntimeAPIAvailable
	 * @return
	 */
	public static boolean getRuntimeAPIAvailable() {
		return getRuntimeAPIAvailable(null);
	}
	
	/**
	 * getRuntimeAPIAvailable
	 * @param targetHostAddress (null means local host)
	 * @return
	 */
	public static boolean getRuntimeAPIAvailable(InetAddress targetHostAddress) {
		Object result = null;
		try {
			if (targetHostAddress == null) targetHostAddress = InetAddress.getLocalHost();
			result = invokeRemoteReflectionAPI(targetHostAddress, 
				kHANDSHAKE);
		} 
		catch (Exception x) {
			result = x;
		}
		return !(result instanceof Throwable);
	}
	
	/**
	 * get runtime media stream URL
	 * @return local runtime stream URL for targetMediaURL, or the exception on failure
	 */
	public static Object getRuntimeMediaStreamURL(String targetMediaURL) {
		Object mediaStreamURL = null;
		try {
			mediaStreamURL = new URL("http", 
				InetAddress.getLocalHost().getHostAddress(), 8088,
				kCONTROL_RALLARIA_URL_PREFIX + URLEncoder.encode(toOpaquePath(targetMediaURL), "UTF-8"))
				.toString();
		} 
		catch (Exception x) {
			mediaStreamURL = x;
		}
		return mediaStreamURL;
	}
	
	/**
	 * get runtime mined media stream URL
	 * @return local runtime http URL serving targetMediaURL as an rtmp stream, or the exception on failure
	 */
	public static Object getRuntimeMinedMediaStreamURL(String targetMediaURL) {
		Object mediaStreamURL = null;
		try {
			mediaStreamURL = new URL("http", 
				InetAddress.getLocalHost().getHostAddress(), 8088,
				kCONTROL_RALLARIA_URL_PREFIX_MINED + URLEncoder.encode(toOpaquePath(targetMediaURL), "UTF-8"))
				.toString();
		} 
		catch (Exception x) {
			mediaStreamURL = x;
		}
		return mediaStreamURL;
	}
	
	/**
	 * A call to invoke RallaRia Reflection API, using RallaRia HTTP Reflection API
	 * @param methodClassname
	 * @param methodName
	 * @param methodArgs (URL encoded by this method)
	 * @return
	 */
	public static Object invokeRemoteReflectionAPI(String methodClassname, String methodName, String[] methodArgs) {
		Object retVal = null;
		String methodInvocation = kCONTROL_REFLECTION_RETURN_VALUE_TO_STRING + "$" + methodClassname + "$" + methodName;
		try {
			if(methodArgs != null && methodArgs.length > 0) {
				for(int i = 0; i < methodArgs.length; i++) {
					String arg = methodArgs[i];
					String encodedArg = URLEncoder.encode(arg, "UTF-8");
					methodInvocation += ("$" + encodedArg);
				}
			}
			retVal = invokeRemoteReflectionAPI(null, methodInvocation);
		}
		catch (Exception x) {
			retVal = x;
		}
		return retVal;
	}

	/**
	* invokeRemoteReflectionAPI
	* @param methodInvocation
	* @return
	*/
	public static Object invokeRemoteReflectionAPI(String methodInvocation) {
		Object retVal = invokeRemoteReflectionAPI(null, methodInvocation);
		return retVal;
	}

	/**
	 * A call to invoke RallaRia Reflection API, using RallaRia HTTP Reflection API
	 * @param targetHostAddress (null means local host)
	 * @param methodInvocation
	 * @return
	 */
	public static Object invokeRemoteReflectionAPI(InetAddress targetHostAddress, String methodInvocation) {
		Object retVal = invokeRemoteReflectionAPI(targetHostAddress, methodInvocation, null, null, 10000, 60000);
		return retVal;
	}

	/**
	 * A call to invoke RallaRia Reflection API, using RallaRia HTTP Reflection API
	 * additional authentication and connection timeout parameters
	 * @param targetHostAddress (null means local host)
	 * @param methodInvocation
	 * @param username
	 * @param password
	 * @param connectTimeoutMsec
	 * @param readTimeoutMsec
	 * @return
	 */
	public static Object invokeRemoteReflectionAPI(
		InetAddress targetHostAddress, 
		String methodInvocation,
		String username,
		String password,
		int connectTimeoutMsec,
		int readTimeoutMsec) {
		boolean bReturnValueAsString = methodInvocation.startsWith(kCONTROL_REFLECTION_RETURN_VALUE_TO_STRING);
		String invocation = kCONTROL_REFLECTION_URL_PREFIX + methodInvocation;
		Object result = null;
		try {
			if (targetHostAddress == null) targetHostAddress = InetAddress.getLocalHost();
			URL reflectionURL = new URL("http", targetHostAddress.getHostAddress(), 8088, invocation);
			System.out.println("IwHTTPRuntimeAPI.invokeRemoteReflectionAPI(): " + reflectionURL.toString());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GvFileUtil.newFileFromURL(out, reflectionURL, username, password, connectTimeoutMsec, readTimeoutMsec);
			result = new String(out.toByteArray(), StandardCharsets.UTF_8);
			if (!bReturnValueAsString) result = GvXMLUtil.xmlObjDecode((String) result);
		} 
		catch (Exception x) {
			result = x;
		}
		return result;
	}
	
	/**
	 * Test communication with rallaRia software runtime API
	 * @return
	 */
	public static String ping() {
		return "pong();";
	}
	
	/**
	 * toOpaquePath 
	 * @param rawPath
	 * @return
	 */
	public static String toOpaquePath(String rawPath) {
		String opaquePath = rawPath.replace('/', ']')
							.replace(':', '[')
							.replace('?', '}')
							.replace('&', '{')
							;
		return opaquePath;
	}

}
