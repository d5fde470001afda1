/*
 * Checks how GvPlatformUtil reads the platform: first that the host running the tests is 64-bit
 * Linux with a temporary folder path ending in a separator, then, with os.name set to several
 * values in turn, each platform test and the raw platform name.
 */
package com.evromex.util;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class GvPlatformUtilTest
{
	@Test
	public void platformFromOsNameAndTemporaryFolder()
	{
		assertTrue(GvPlatformUtil.getPlatformIsLinux());
		assertTrue(GvPlatformUtil.getPlatformIs64Bit());
		assertTrue(GvPlatformUtil.getPlatformTempDirectory().endsWith(File.separator));

		String osName = System.getProperty("os.name");
		try
		{
			System.setProperty("os.name", "Mac OS X");
			assertTrue(GvPlatformUtil.getPlatformIsMacOSX());
			System.setProperty("os.name", "Windows 7");
			assertTrue(GvPlatformUtil.getPlatformIsWindows7());
			System.setProperty("os.name", "Windows Vista");
			assertTrue(GvPlatformUtil.getPlatformIsWindowsVista());
			assertTrue(GvPlatformUtil.getPlatformIsWindows());
			System.setProperty("os.name", "SunOS");
			assertEquals("SunOS", GvPlatformUtil.getPlatform());
		}
		finally
		{
			// os.name is restored in finally so later tests in the same JVM see the real value
			// even when an assertion fails.
			System.setProperty("os.name", osName);
		}
	}
}
