/*
 * Stand-in for the JPEG codec that older JDKs shipped under this name and Java 17 no longer has.
 * Writes a real JPEG through javax.imageio at the quality asked.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder
{
	protected OutputStream out;
	protected JPEGEncodeParam param;

	public JPEGImageEncoder(OutputStream out)
	{
		this.out = out;
	}

	public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image)
	{
		return new JPEGEncodeParam();
	}

	public void setJPEGEncodeParam(JPEGEncodeParam param)
	{
		this.param = param;
	}

	public void encode(BufferedImage image) throws IOException
	{
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam writeParam = writer.getDefaultWriteParam();
		writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		writeParam.setCompressionQuality((param != null ? param : getDefaultJPEGEncodeParam(image)).quality);
		ImageOutputStream imageOut = ImageIO.createImageOutputStream(out);
		try
		{
			writer.setOutput(imageOut);
			writer.write(null, new IIOImage(image, null, null), writeParam);
		}
		finally
		{
			imageOut.close();
			writer.dispose();
		}
	}
}
