package com.evromex.properties;

import com.evromex.util.GvSimplePropertiesMap;

/**
 * Application-wide properties, shared by every class through static access.
 */
public class GvProperties
{
	public static final String kPROPERTY_LOGGER_CONFIGURATION_FILE	= GvProperties.class.getName() + ".loggerConfigurationFile";
	public static final String kPROPERTY_LOGGERS_LEVELS				= GvProperties.class.getName() + ".loggersLevels";
	public static final String kPROPERTY_LOG_DIRECTORY				= GvProperties.class.getName() + ".logDirectory";
	public static final String kPROPERTY_LOG_NAME					= GvProperties.class.getName() + ".logName";

	protected static GvSimplePropertiesMap properties = new GvSimplePropertiesMap();

	protected GvProperties() {}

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
