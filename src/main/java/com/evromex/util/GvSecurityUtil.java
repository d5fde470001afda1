package com.evromex.util;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;

/**
 * Generalized utility methods for which there is no other convenient location, but are security related.
 *
 */
public class GvSecurityUtil {
	
	/**
	 * Retrieves a keystore of the default type. If a <i>keystorePath</i> is
	 * specified and the file exists, it is loaded with the password specified
	 * by <i>keystorePassword</i> and returned; if the file does not exist,
	 * <i>null</i> is returned. If <i>keystorePath</i> is <i>null</i>, an
	 * empty keystore initialized with <i>keystorePassword</i> is returned.
	 *
	 * @param keystorePath path to keystore file
	 *
	 * @param keystorePassword password to be used to open the keystore
	 *
	 * @return java.security.KeyStore keystore
	 *
	 * @throws Exception if an error occurs
	 */
	public static KeyStore getKeystore(String keystorePath, String keystorePassword) throws Exception {
		
		// The type comes from the "keystore.type" security property.
		KeyStore retval = KeyStore.getInstance(KeyStore.getDefaultType());
		
		FileInputStream fis = null;

		/*
		 * Specified path case
		 */
		if(keystorePath != null) {
			File keyStoreFile = new File(keystorePath);
			// A missing file yields null rather than an exception.
			if(keyStoreFile.exists()) {
				fis = new FileInputStream(keyStoreFile);
			} else {
				retval = null;
			}
		}
		
		if(retval != null) {
			/*
			 * Load keystore from stream and do cleanup
			 */
			retval.load(fis, keystorePassword.toCharArray());
			if(fis != null) {
				fis.close();
			}
		}
		
		return(retval);
	}

}
