/*
 * Checks IwHTTPRuntimeAPI's static helpers: the opaque path encoding and its inverse, recognition
 * of rallaRia URLs, and the runtime stream URLs built on the local host's port 8088. It also
 * checks RSA ciphering with a raw key pair and with a certificate looked up by owner id. The
 * certificate test builds a PKCS12 keystore through TestKeystores, which runs the JDK's keytool,
 * and a jar that holds the certificate.
 */
package tv.rallaria.license.runtime;

import static org.junit.Assert.*;

import com.evromex.util.GvSecurityUtil;
import com.evromex.util.TestKeystores;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IwHTTPRuntimeAPIHelpersTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void opaquePathsAndRuntimeURLs() throws Exception
	{
		String raw = "http://media.example/a.mp4?x=1&y";
		String opaque = IwHTTPRuntimeAPI.toOpaquePath(raw);
		// Each URL punctuation character maps to a bracket or brace: ":" becomes "[", "/" becomes
		// "]", "?" becomes "}" and "&" becomes "{", while "=" is kept.
		assertEquals("http[]]media.example]a.mp4}x=1{y", opaque);
		// fromOpaquePath restores the original URL exactly.
		assertEquals(raw, IwHTTPRuntimeAPI.fromOpaquePath(opaque));

		// Both the file form and the URL-encoded query form of /.rallaRia/url/ are recognised, and
		// other paths are not.
		assertTrue(IwHTTPRuntimeAPI.getIsRallaRiaURL("file:/.rallaRia/url/movie"));
		assertTrue(IwHTTPRuntimeAPI.getIsRallaRiaURL("http://localhost:8088/?%2F.rallaRia%2Furl%2Fmovie"));
		assertFalse(IwHTTPRuntimeAPI.getIsRallaRiaURL("http://localhost:8088/?%2Fother%2Fmovie"));

		String base = "http://" + InetAddress.getLocalHost().getHostAddress() + ":8088";
		String encoded = "http%5B%5D%5Dmedia.example%5Da.mp4%7Dx%3D1%7By";
		assertEquals(base + "/?file%5B%5D%5D%5D.iWonder%5Durl%5D" + encoded, IwHTTPRuntimeAPI.getRuntimeMediaStreamURL(raw));
		assertEquals(base + "/?file%5B%5D%5D%5D.rallaRia%5Durl%5Drtmp%5B" + encoded, IwHTTPRuntimeAPI.getRuntimeMinedMediaStreamURL(raw));
	}

	@Test
	public void ciphersWithKeysAndCertificates() throws Exception
	{
		KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		byte[] secret = "a secret".getBytes();
		// Encrypting with the public key and then decrypting with the private key gives the secret
		// back.
		byte[] sealed = IwHTTPRuntimeAPI.cipherWithKey(pair.getPublic(), "RSA", IwHTTPRuntimeAPI.kENCRYPT_MODE, secret);
		assertArrayEquals(secret, IwHTTPRuntimeAPI.cipherWithKey(pair.getPrivate(), "RSA", IwHTTPRuntimeAPI.kDECRYPT_MODE, sealed));

		// The keystore and the key share the password secret1, which is how TestKeystores creates
		// them.
		File keystoreFile = TestKeystores.create(new File(folder.getRoot(), "owner.p12"), "owner", "secret1");
		KeyStore keystore = GvSecurityUtil.getKeystore(keystoreFile.getPath(), "secret1");
		Certificate certificate = keystore.getCertificate("owner");
		Key privateKey = keystore.getKey("owner", "secret1".toCharArray());

		// The jar is named after the owner id and has an unrelated entry first;
		// getCertificateFromURL is expected to return the .cer entry's certificate, not the first
		// entry.
		File jar = new File(folder.getRoot(), "owner");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		out.putNextEntry(new JarEntry("readme.txt"));
		out.write("not the certificate".getBytes());
		out.putNextEntry(new JarEntry("owner.cer"));
		out.write(certificate.getEncoded());
		out.close();
		assertEquals(certificate, IwHTTPRuntimeAPI.getCertificateFromURL(jar.toURI().toString()));

		// Putting the certificate into the owner map directly lets getCertificate return it, and
		// the assertSame checks that it is that same object.
		IwHTTPRuntimeAPI.getCertificateByOwnerId().put("owner", certificate);
		assertSame(certificate, IwHTTPRuntimeAPI.getCertificate("owner"));
		// Encrypting with the owner's certificate pairs with decrypting by the keystore's private
		// key.
		sealed = IwHTTPRuntimeAPI.cipherWithCertificate("owner", "RSA", IwHTTPRuntimeAPI.kENCRYPT_MODE, secret);
		assertArrayEquals(secret, IwHTTPRuntimeAPI.cipherWithKey(privateKey, "RSA", IwHTTPRuntimeAPI.kDECRYPT_MODE, sealed));
	}
}
