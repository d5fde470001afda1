/*
 * Exercises GvSwingUtilities: rendering a solid panel of a given color and preferred size into an
 * image or image file, drawing a two-color gradient, calling a static method reflectively on the
 * event thread or on a new thread, the invoke-later switch, mouse-click classification and the
 * native file chooser. newPanel builds the solid panels the image tests read back, and record
 * together with the shared calls list notes which thread ran each reflective call.
 */
package com.evromex.util;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.junit.Test;

public class GvSwingUtilitiesTest
{
	/**
	 * Only the preferred size is set, and the image tests expect exactly that width and height, so
	 * the panel needs no frame around it.
	 */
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
		// JPEG is lossy, so the center pixel is checked to lie near pure red rather than to equal
		// it.
		assertTrue(center.getRed() > 240 && center.getGreen() < 15 && center.getBlue() < 15);
	}

	@Test
	public void componentImageHasTheComponentsSizeAndColor() throws Exception
	{
		BufferedImage image = GvSwingUtilities.createComponentImage(newPanel(Color.BLUE, 25, 15));
		assertEquals(25, image.getWidth());
		assertEquals(15, image.getHeight());
		assertEquals(Color.BLUE.getRGB(), image.getRGB(12, 7));

		File png = File.createTempFile("component", ".png");
		GvSwingUtilities.createComponentImageFile(newPanel(Color.GREEN, 10, 10), png, BufferedImage.TYPE_INT_ARGB);
		assertEquals(Color.GREEN.getRGB(), ImageIO.read(png).getRGB(5, 5));
		try
		{
			// A grayscale type is refused with UnsupportedOperationException; the same png file is
			// reused here and deleted afterwards.
			GvSwingUtilities.createComponentImageFile(newPanel(Color.GREEN, 10, 10), png, BufferedImage.TYPE_BYTE_GRAY);
			fail("wrote an unsupported type");
		}
		catch (UnsupportedOperationException e) {}
		png.delete();
	}

	@Test
	public void drawGradientInBothDirections()
	{
		for (boolean bVertical : new boolean[] { true, false })
		{
			BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			GvSwingUtilities.drawGradient(g, Color.BLACK, Color.WHITE, new Rectangle(0, 0, 100, 100), bVertical);
			g.dispose();
			// the gradient runs along y when vertical, along x otherwise; across it the color holds
			Color start = new Color(bVertical ? image.getRGB(50, 0) : image.getRGB(0, 50));
			Color end = new Color(bVertical ? image.getRGB(50, 99) : image.getRGB(99, 50));
			Color across = new Color(bVertical ? image.getRGB(99, 0) : image.getRGB(0, 99));
			assertEquals(Color.BLACK, start);
			assertEquals(Color.BLACK, across);
			// Only red is checked at the end, and only as above 240, so the last pixel need not be
			// pure white.
			assertTrue(end.getRed() > 240);
		}
	}

	/**
	 * Copy-on-write since entries are added from the event thread and from a worker thread while
	 * the test thread reads.
	 */
	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	public static void record(String call)
	{
		// The event thread is named generically because its thread name is not checked, while any
		// other thread is named so the new-thread call can be told apart.
		calls.add(call + " on " + (EventQueue.isDispatchThread() ? "the event thread" : Thread.currentThread().getName()));
	}

	@Test
	public void invokesMethodsLaterOnTheEventThreadOrANewThread() throws Exception
	{
		// record is public and static, and null is given as the object, which Method.invoke
		// accepts for a static method.
		Method record = GvSwingUtilitiesTest.class.getMethod("record", String.class);
		GvSwingUtilities.invokeLater(null, record, new Object[] { "later" });
		GvSwingUtilities.invokeLaterAndWait(null, record, new Object[] { "andWait" });
		assertTrue(GvSwingUtilities.willInvokeLater(null, record, new Object[] { "will" }));
		// The event queue runs calls in order, so once invokeLaterAndWait returns for "flush", the
		// queued "later" and "will" calls have already run.
		GvSwingUtilities.invokeLaterAndWait(null, record, new Object[] { "flush" });
		GvSwingUtilities.invokeOnNewThread("worker", null, record, new Object[] { "new" });
		// Only the new-thread call can still be pending; the loop waits up to 100 times 20 ms,
		// about two seconds, for the fifth entry.
		for (int i = 0; i < 100 && calls.size() < 5; i++)
			Thread.sleep(20);
		assertEquals(List.of("later on the event thread", "andWait on the event thread", "will on the event thread", "flush on the event thread", "new on worker"), calls);

		GvSwingUtilities.setInvokeLaterDisabled(true);
		// With invoke-later disabled, willInvokeLater answers false; the switch is static, so it
		// is turned back on at once for other tests.
		assertFalse(GvSwingUtilities.willInvokeLater(null, record, new Object[] { "disabled" }));
		GvSwingUtilities.setInvokeLaterDisabled(false);
		try
		{
			GvSwingUtilities.invokeLater(null, null, null);
			fail("a null Method was taken");
		}
		catch (IllegalArgumentException e) {}
	}

	@Test
	public void mouseClicksAndNativeChooser()
	{
		JPanel panel = new JPanel();
		// The third button counts as a right click, and the first button with Ctrl held counts
		// too, while the first button alone does not.
		assertTrue(GvSwingUtilities.isMouseRightOrCtlLeftClick(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 1, 1, 1, false)));
		assertTrue(GvSwingUtilities.isMouseRightOrCtlLeftClick(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK | InputEvent.CTRL_DOWN_MASK, 1, 1, 1, false)));
		assertFalse(GvSwingUtilities.isMouseRightOrCtlLeftClick(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 1, 1, 1, false)));

		assertNotNull(GvSwingUtilities.getNativeFileChooser());
		// Repeated calls answer the same chooser object.
		assertSame(GvSwingUtilities.getNativeFileChooser(), GvSwingUtilities.getNativeFileChooser());
		assertNotNull(GvSwingUtilities.getNativeFileListIcon(new File(System.getProperty("java.io.tmpdir"))));
	}
}
