package com.evromex.properties;

import com.evromex.util.GvPlatformUtil;
import com.evromex.util.GvSimplePropertiesMap;

import java.io.File;
import java.net.URL;

/**
 * Application-wide properties, shared by every class through static access.
 */
public class GvProperties
{
	public static final String kPROPERTY_LOGGER_CONFIGURATION_FILE	= GvProperties.class.getName() + ".loggerConfigurationFile";
	public static final String kPROPERTY_LOGGERS_LEVELS				= GvProperties.class.getName() + ".loggersLevels";
	public static final String kPROPERTY_LOG_DIRECTORY				= GvProperties.class.getName() + ".logDirectory";
	public static final String kPROPERTY_LOG_NAME					= GvProperties.class.getName() + ".logName";

	/** The Log4J configuration shipped with the logger, read from the classpath as a file */
	public static final String kLOGGER_CONFIGURATION_RESOURCE		= "/com/evromex/util/logger/gvlog4j-config.xml";

	protected static GvSimplePropertiesMap properties = new GvSimplePropertiesMap(new Object[][] {
		{ kPROPERTY_LOGGER_CONFIGURATION_FILE, getResourcePathname(kLOGGER_CONFIGURATION_RESOURCE) },
		{ kPROPERTY_LOG_DIRECTORY, GvPlatformUtil.getPlatformTempDirectory() + "logs" + File.separator },
		{ kPROPERTY_LOG_NAME, "evromex.log" }
	});

	protected GvProperties() {}

	/**
	 * The file path of a classpath resource, or null when the resource is missing or not a file.
	 */
	protected static String getResourcePathname(String resourceName)
	{
		String retVal = null;
		URL url = GvProperties.class.getResource(resourceName);
		try
		{
			if (url != null)
				retVal = new File(url.toURI()).getPath();
		}
		catch (Exception e) {}
		return retVal;
	}

	public static Object getProperty(String propertyKey)
	{
		return properties.getProperty(propertyKey);
	}

	/**
	 * A null value removes the property.
	 */
	public static Object setProperty(String propertyKey, Object value)
	{
		return properties.setProperty(propertyKey, value);
	}
}
