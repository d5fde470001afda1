package com.evromex.util;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.junit.Test;

public class GvSwingUtilitiesTest
{
	protected static JPanel newPanel(Color color, int width, int height)
	{
		JPanel panel = new JPanel();
		panel.setBackground(color);
		panel.setPreferredSize(new Dimension(width, height));
		return panel;
	}

	@Test
	public void componentImageWrittenAsJPEG() throws Exception
	{
		File file = File.createTempFile("component", ".jpg");
		GvSwingUtilities.createComponentImageFile(newPanel(Color.RED, 40, 30), file);

		BufferedImage read = ImageIO.read(file);
		file.delete();
		assertEquals(40, read.getWidth());
		assertEquals(30, read.getHeight());
		Color center = new Color(read.getRGB(20, 15));
		assertTrue(center.getRed() > 240 && center.getGreen() < 15 && center.getBlue() < 15);
	}
}
