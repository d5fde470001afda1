/*
 * Stand-in for the JPEG codec that older JDKs shipped under this name and Java 17 no longer has.
 * The encoding parameters: only the quality is kept.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam
{
	protected float quality = 0.75f;

	/**
	 * @param quality 0.0 (smallest) to 1.0 (best)
	 * @param forceBaseline not used: javax.imageio writes baseline JPEG
	 */
	public void setQuality(float quality, boolean forceBaseline)
	{
		this.quality = quality;
	}
}
