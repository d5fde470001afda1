/*
 * Stand-in for the JPEG codec that older JDKs shipped under this name and Java 17 no longer has.
 * Only the members this project calls; the encoding itself is done by javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec
{
	public static JPEGImageEncoder createJPEGEncoder(OutputStream out)
	{
		return new JPEGImageEncoder(out);
	}
}
