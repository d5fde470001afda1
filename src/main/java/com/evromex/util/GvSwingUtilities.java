package com.evromex.util;

import com.evromex.util.logger.GvLogger;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.UIManager;

import sun.awt.shell.ShellFolder;

/** Collection of common Swing-related utilities */
public class GvSwingUtilities
{
	/** Used to return OS-native FolderType and icon for a file */
	protected static JFileChooser nativeFileChooser;
	/** Flag to enable immediate execution of runnables to support debugging. Default is false. */
	protected static boolean bInvokeLaterDisabled = false;

	/** Creates a BufferedImage of a component in its preferred size. */
	public static BufferedImage createComponentImage(JComponent component)
	{
		return createComponentImage(component, BufferedImage.TYPE_INT_RGB, true);
	}
	/** Creates a BufferedImage of specified format of a component. */
	public static BufferedImage createComponentImage(JComponent component, int imageType, boolean bUsePreferredSize)
	{
		// Double buffering is switched off so that print() draws straight into the image graphics.
		// It is restored afterwards only if it was on before.
		boolean bDoubleBufferedSave = component.isDoubleBuffered();
		component.setDoubleBuffered(false);

		Dimension componentSize;
		if (bUsePreferredSize)
		{
			component.getSize();
			componentSize = component.getPreferredSize();
			// The component is sized, made displayable and laid out here so that a component never
			// shown on screen still paints its children at the preferred size.
			component.setSize(componentSize);
			component.addNotify();
			component.validate();
		}
		else
		{
			componentSize = component.getSize();
		}

		// Create offscreen image screenshot
		BufferedImage image = new BufferedImage(componentSize.width, componentSize.height, imageType);
		Graphics2D g2D = image.createGraphics();
		component.print(g2D);
		g2D.dispose();

		if (bDoubleBufferedSave)
		{
			component.setDoubleBuffered(bDoubleBufferedSave);
		}
		return image;
	}
	/** Creates a BufferedImage of a component and writes it to the specified image file in JPEG format. */
	public static void createComponentImageFile(JComponent component, File imageFile) throws Exception
	{
		createComponentImageFile(component, imageFile, BufferedImage.TYPE_INT_RGB);
	}
	/** Creates a BufferedImage of specified format of a component and writes it to the specified image file. */
	public static void createComponentImageFile(JComponent component, File imageFile, int imageType) throws Exception
	{
		// The output file is created or truncated before the image type is checked, so an
		// unsupported type still leaves the file behind.
		FileOutputStream out = new FileOutputStream(imageFile);
		try
		{
			BufferedImage image = createComponentImage(component, imageType, true);
			switch(imageType)
			{
				case BufferedImage.TYPE_INT_RGB:
					{
						JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
						JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(image);
						// Quality 1.0 selects the highest JPEG quality; false keeps the default
						// quantization tables instead of forcing baseline ones.
						param.setQuality(1.0f, false);
						encoder.setJPEGEncodeParam(param);
						encoder.encode(image);
					}
					break;
				case BufferedImage.TYPE_INT_ARGB:
					ImageIO.write(image, "PNG", imageFile);
					break;
				default:
					throw new UnsupportedOperationException("Many are called but fewer are coded...");
			}
		}
		finally
		{
			out.close();
		}
	}
	/** Creates a gradient paint in the specified direction. Uses optimized FastGradientPaint class. */
	public static void drawGradient(Graphics g, Color begin, Color end, Rectangle rect, boolean bVertical)
	{
		// An empty or negative rectangle paints nothing.
		if (rect.width > 0 && rect.height > 0)
		{
			Graphics2D g2D = (Graphics2D) g;
			FastGradientPaint gradient = new FastGradientPaint(begin, end, bVertical);
			g2D.setPaint(gradient);
			g2D.fill(rect);
		}
	}
	/** Returns the component font metrics or the default toolkit font metrics if component is not specified. */
	public static FontMetrics getFontMetrics(JComponent c, Graphics g, Font font)
	{
		return((c != null) ? c.getFontMetrics(font) : Toolkit.getDefaultToolkit().getFontMetrics(font));
	}
	/** Returns true if invokeLater() methods have been disabled, false if not. */
	public static boolean getInvokeLaterDisabled()
	{
		return(bInvokeLaterDisabled);
	}
	/** Returns the OS-native folder type and icon for the specified file. */
	public static Icon getNativeDesktopIcon(File file)
	{
		Icon icon = null;

		try
		{
			ShellFolder sf = ShellFolder.getShellFolder(file);
			// The shell folder type becomes the icon's description. A file the shell cannot
			// resolve yields null.
			icon = new ImageIcon(sf.getIcon(true), sf.getFolderType());
		}
		catch (FileNotFoundException e)
		{
			// return null
		}
		return(icon);
	}
	/** Returns a JFileChooser created under the system look and feel. */
	public static JFileChooser getNativeFileChooser()
	{
		// The chooser is created once and reused. If creation throws, the error is logged, null is
		// returned, and the next call tries again.
		if (nativeFileChooser == null)
		{
			try
			{
				String lafClassname = UIManager.getLookAndFeel().getClass().getName();
				String lafSystem = UIManager.getSystemLookAndFeelClassName();
				boolean bLAFSystem = lafClassname.equals(lafSystem);
				// The system look and feel is installed only while the chooser is constructed, so
				// its UI delegates are native. The previous look and feel is then put back.
				if (!bLAFSystem)
				{
					UIManager.setLookAndFeel(lafSystem);
				}
				nativeFileChooser = new JFileChooser();
				if (!bLAFSystem)
				{
					UIManager.setLookAndFeel(lafClassname);
				}
			}
			catch (Throwable t)
			{
				GvLogger.logError(GvSwingUtilities.class, t);
			}
		}
		return(nativeFileChooser);
	}
	/** Returns the icon the native file chooser shows for the specified file. */
	public static Icon getNativeFileListIcon(File file)
	{
		// no icon where the native file chooser could not be made
		JFileChooser chooser = getNativeFileChooser();
		Icon icon = chooser != null ? chooser.getIcon(file) : null;
		return(icon);
	}
	/** Executes the specified method on the Swing event dispatching thread. */
	public static void invokeLater(Object target, Method method, Object[] args)
	{
		// A null method is rejected on the caller's thread rather than failing later on the event
		// thread.
		if (method == null)
			throw new IllegalArgumentException("method may not be null");

		EventQueue.invokeLater(new MethodRunnable(target, method, args));
	}
	/** Executes the specified method on the Swing event dispatching thread and waits for completion. */
	public static void invokeLaterAndWait(Object target, Method method, Object[] args)
	{
		if (method == null)
			throw new IllegalArgumentException("method may not be null");

		try
		{
			// EventQueue.invokeAndWait throws if called from the event dispatching thread, so
			// callers must be on another thread. On interruption this returns, with the thread's
			// interrupt status set, without knowing whether the method ran.
			EventQueue.invokeAndWait(new MethodRunnable(target, method, args));
		}
		catch (InterruptedException ie) { Thread.currentThread().interrupt(); } // keep the interrupt and return
		catch (InvocationTargetException ite)
		{
			GvLogger.logError(GvSwingUtilities.class, ite);
		}
	}
	/** Executes the specified method on a separate thread with the specified name. */
	public static void invokeOnNewThread(String threadName, Object target, Method method, Object[] args)
	{
		if (method == null)
			throw new IllegalArgumentException("method may not be null");

		MethodRunnable runnable = new MethodRunnable(target, method, args);
		// A null name gives the thread its default generated name.
		Thread thread = (threadName != null) ? new Thread(runnable, threadName) : new Thread(runnable);
		thread.start();
	}
	/** Returns true if current thread is the Swing event dispatching thread. */
	public static boolean isDispatchThread()
	{
		return(EventQueue.isDispatchThread());
	}
	/** Returns true if mouse was clicked with right button or with left button while Ctrl is held */
	public static boolean isMouseRightOrCtlLeftClick(MouseEvent event)
	{
		int modifiersEx = event.getModifiersEx();
		int rightClick = MouseEvent.BUTTON3_DOWN_MASK;
		int ctlLeftClick = MouseEvent.BUTTON1_DOWN_MASK|MouseEvent.CTRL_DOWN_MASK;
		// Every bit of each mask must be set: right button alone, or left button and Ctrl
		// together.
		boolean bRightClick = ((modifiersEx & rightClick) == rightClick);
		boolean bCtlLeftClick = ((modifiersEx & ctlLeftClick) == ctlLeftClick);
		return(bRightClick || bCtlLeftClick);
	}
	/** Sets flag to enable immediate execution of runnables to support debugging. Default is false. */
	public static void setInvokeLaterDisabled(boolean bInvokeLaterDisabledNew)
	{
		bInvokeLaterDisabled = bInvokeLaterDisabledNew;
	}
	/**
	 * Invokes the specified Method with the specified arguments on the event thread if not already on the event thread
	 * and returns true to indicate that the invoke later was done, otherwise returns false to indicate that the method
	 * was not/cannot be called now.
	 */
	public static boolean willInvokeLater(Object target, Method method, Object[] args)
	{
		boolean bWillInvokeLater = false;
		if (method == null)
			throw new IllegalArgumentException("method may not be null");

		// Returns false on the event thread or when deferral is disabled; the caller is then
		// expected to run the method directly.
		if (!EventQueue.isDispatchThread() && !getInvokeLaterDisabled())
		{
			GvSwingUtilities.invokeLater(target, method, args);
			bWillInvokeLater = true;
		}
		return(bWillInvokeLater);
	}

	/**
	 * Gradient paint that operates much faster than regular built in ones and can be used with memory image as well as
	 * component graphics.
	 */
	public static class FastGradientPaint implements Paint
	{
		protected int startColor;
		protected int endColor;
		protected boolean bVertical;

		public FastGradientPaint(Color startColor, Color endColor, boolean bVertical)
		{
			this.startColor = startColor.getRGB();
			this.endColor = endColor.getRGB();
			this.bVertical = bVertical;
		}
		public synchronized PaintContext createContext(ColorModel cm, Rectangle r, Rectangle2D r2d, AffineTransform xform, RenderingHints hints)
		{
			return(new FastGradientPaintContext(cm, r, startColor, endColor, bVertical));
		}
		public int getTransparency()
		{
			// Use opaque optimizations whenever possible
			int transparency = (((startColor & endColor) >> 24) & 0xFF) == 255 ? OPAQUE : TRANSLUCENT;
			return(transparency);
		}
	}

	/** Optimized version of GradientPaintContext class that combines RGB color handling into a single int. */
	public static class FastGradientPaintContext implements PaintContext
	{
		/**
		 * Shared by all contexts. Keys are weak, and values are WeakReferences to Gradient, so a
		 * gradient no context still uses can be collected and later rebuilt.
		 */
		protected static WeakHashMap gradientCache = new WeakHashMap();
		protected static LinkedList recentInfos = new LinkedList();

		protected Gradient gradient;
		protected GradientInfo info = new GradientInfo();
		protected int parallelDevicePos;

		public FastGradientPaintContext(ColorModel colorModel, Rectangle rect, int startColor, int endColor, boolean bVertical)
		{
			// Same both-opaque test as getTransparency(). With any transparency, the default ARGB
			// model is forced so alpha survives.
			if (((startColor & endColor) >> 24 & 0xFF) != 255) // at least one is transparent
			{
				info.model = ColorModel.getRGBdefault();
			}
			else // both are opaque so any colormodel will work
			{
				info.model = colorModel;
			}
			info.startColor = startColor;
			info.endColor = endColor;
			info.bVertical = bVertical;
			if (bVertical)
			{
				parallelDevicePos = rect.y;
				info.parallelLength = rect.height;
			}
			else
			{
				parallelDevicePos = rect.x;
				info.parallelLength = rect.width;
			}

			// Expedite loop using same info repeatedly by moving it to front of last, sized list so find ends fast
			recentInfos.remove(info); // normal functionality: finds first object for which o.equals(arg) returns true
			recentInfos.add(0, info);
			int size = recentInfos.size();
			if (size > 16)
			{
				recentInfos.removeLast();
			}

			// Check whether we've already created this gradient
			Object o = gradientCache.get(info);
			if (o != null)
			{
				o = ((WeakReference)o).get();
			}
			if (o != null) // still cached and not garbage collected
			{
				gradient = (Gradient) o;
			}
			else
			{
				gradientCache.put(info, new WeakReference(gradient = new Gradient(info)));
			}
		}
		public void dispose()
		{
			gradient.dispose();
		}
		public ColorModel getColorModel()
		{
			return(info.model);
		}
		public synchronized Raster getRaster(int x, int y, int w, int h)
		{
			// Positions are made relative to the rectangle's start. For horizontal gradients,
			// width and height swap roles: h is perpendicular and w is parallel.
			Raster raster = (info.bVertical) ? gradient.getRaster(y - parallelDevicePos, w, h) : gradient.getRaster(x - parallelDevicePos, h, w);
			return(raster);
		}
		protected class Gradient
		{
			protected GradientInfo info;
			protected int perpendicularLength; // one dimension is generated from parallel length; the other is just as big as necessary
			protected WritableRaster raster;
			protected HashMap childRasterCache;

			public Gradient(GradientInfo info)
			{
				this.info = info;
			}
			public void dispose()
			{
				// Don't dispose of Raster.  It is used as the parent of all subrasters in the cache.  It will be garbage collected when all of them are.
			}
			/**
			 * The raster is parallelLength long in the gradient direction and perpendicularLength
			 * across; every line across holds one color.
			 */
			private void createRaster(int perpendicularLength)
			{
				int gradientWidth, gradientHeight;
				if (info.bVertical)
				{
					gradientHeight = info.parallelLength;
					gradientWidth = this.perpendicularLength = perpendicularLength;
				}
				else
				{
					gradientWidth = info.parallelLength;
					gradientHeight = this.perpendicularLength = perpendicularLength;
				}

				// Determine the color change increments
				int sa = (info.startColor >> 24) & 0xFF;
				int sr = (info.startColor >> 16) & 0xFF;
				int sg = (info.startColor >> 8) & 0xFF;
				int sb = info.startColor & 0xFF;
				int da = ((info.endColor >> 24) & 0xFF) - sa;
				int dr = ((info.endColor >> 16) & 0xFF) - sr;
				int dg = ((info.endColor >> 8) & 0xFF) - sg;
				int db = (info.endColor & 0xFF) - sb;

				if (gradientWidth != 0 && gradientHeight != 0)
				{
					raster = info.model.createCompatibleWritableRaster(gradientWidth, gradientHeight);
				}
				else
				{
					System.err.println("FastGradientPaintContext.Gradient.createRaster(): gradientWidth or gradientHeight == 0");
				}
				// For each row...
				Object c = null;
				// Each channel is interpolated with integer division truncating toward zero, and i
				// stops at pl - 1, so the end color is never reached exactly. For example, 0 to
				// 255 over pl = 256 ends at 0 + 255*255/256 = 254.
				int pl = info.parallelLength;
				for (int i = 0; i < pl; i++)
				{
					// Calculate the color
					c = info.model.getDataElements((sa + i * da / pl) << 24 | (sr + i * dr / pl) << 16 | (sg + i * dg / pl) << 8 | (sb + i * db / pl), c); // working 32 bit value

					// Draw the color in this row
					for (int j = 0; j < perpendicularLength; j++)
					{
						if (info.bVertical)
						{
							raster.setDataElements(j, i, c);
						}
						else // Horizontal
						{
							raster.setDataElements(i, j, c);
						}
					}
				}
				// Cached children refer to the previous parent raster, so the cache is reset
				// whenever the raster is rebuilt.
				childRasterCache = new HashMap();
			}
			protected Raster getRaster(int parallelPos, int perpendicularLength, int parallelLength)
			{
				// The raster only grows: it is rebuilt when a wider perpendicular extent is
				// requested than the current one.
				if (raster == null || this.perpendicularLength < perpendicularLength)
				{
					createRaster(perpendicularLength);
				}
				Raster retVal = null;
				// Keyed by position alone, because every child spans the full perpendicular length
				// and runs to the gradient's end. It may therefore be larger than the requested
				// area.
				Integer key = new Integer(parallelPos);
				Object o = childRasterCache.get(key);
				if (o != null)
				{
					retVal = (Raster)o;
				}
				else
				{
					if (info.bVertical)
					{
						// The child is translated so its origin is 0,0; a null band list keeps all
						// bands.
						retVal = raster.createChild(0, parallelPos, this.perpendicularLength, info.parallelLength - parallelPos, 0, 0, null);
					}
					else
					{
						retVal = raster.createChild(parallelPos, 0, info.parallelLength - parallelPos, this.perpendicularLength, 0, 0, null);
					}
					childRasterCache.put(key, retVal);
				}
				return(retVal);
			}
		}
		protected class GradientInfo
		{
			protected ColorModel model;
			protected int parallelLength; // one dimension is generated from parallel length; the other is just as big as necessary
			protected int startColor;
			protected int endColor;
			protected boolean bVertical;

			public boolean equals(Object o)
			{
				boolean bRetVal = false;
				if (o instanceof GradientInfo)
				{
					GradientInfo gi = (GradientInfo)o;
					bRetVal = gi.model.equals(model) && gi.parallelLength == parallelLength && gi.startColor == startColor
						&& gi.endColor == endColor && gi.bVertical == bVertical;
				}
				return(bRetVal);
			}
			public int hashCode()
			{
				// Only parallelLength is hashed. This stays consistent with equals(), which also
				// requires equal lengths.
				return(parallelLength);
			}
			public String toString()
			{
				String retVal = "Direction:" + ((bVertical) ? "ver" : "hor") + ", Length: " + Integer.toString(parallelLength) + ", Color1: " + Integer.toString(startColor, 16)
					+ ", Color2: " + Integer.toString(endColor, 16);
				return(retVal);
			}
		}
	}

	/** Executes specified method and logs error if exception is thrown. */
	public static class MethodRunnable implements Runnable
	{
		protected Object target;
		protected Method method;
		protected Object[] args;

		public MethodRunnable(Object target, Method method, Object[] args)
		{
			this.target = target;
			this.method = method;
			this.args = args;
		}
		public void run()
		{
			try
			{
				// For a static method, target is ignored. A null args array is accepted for a
				// method with no parameters.
				method.invoke(target, args);
			}
			// don't crash the event thread
			catch (Throwable t)
			{
				String msg = "Error encountered in deferred task created by "+method.getDeclaringClass() +'.' +method.getName() +"():";
				GvLogger.logError(this, msg, t);
			}
		}
	}
}
