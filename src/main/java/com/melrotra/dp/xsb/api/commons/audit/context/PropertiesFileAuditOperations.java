/*
 * Maps HTTP methods to display names held in a Properties table. The table can be loaded from a
 * stream, a classpath resource or a fixed filesystem directory. A load failure or null stream
 * leaves the table empty, so every lookup falls back to the upper-cased method name.
 */
package com.melrotra.dp.xsb.api.commons.audit.context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertiesFileAuditOperations implements AuditOperations {

	private static final Logger LOGGER = LoggerFactory.getLogger(PropertiesFileAuditOperations.class.getName());

	private final Properties properties = new Properties();
	
	public PropertiesFileAuditOperations() {}

	/**
	 * A null stream or a load error is logged and leaves the properties empty rather than failing
	 * construction.
	 */
	public PropertiesFileAuditOperations(final InputStream stream) {
		this();
		if (stream == null) {
			LOGGER.warn("Could not load operation display names from null input stream");
			return;
		}
		try {
			properties.load(stream);
		} catch (Exception e) {
			LOGGER.warn("Exception occurred while loading operation display names from input stream: " + e);
		}
	}

	/**
	 * A null name gives an empty mapping; otherwise the name is resolved against this class's
	 * package unless it starts with a slash.
	 */
	public static PropertiesFileAuditOperations fromClasspath(final String propertiesFile) {
		if (propertiesFile == null) {
			return new PropertiesFileAuditOperations();
		}
		return new PropertiesFileAuditOperations(PropertiesFileAuditOperations.class.getResourceAsStream(propertiesFile));
	}
	
	/**
	 * The path is appended to a fixed directory; if that file is missing this returns null instead
	 * of an instance.
	 */
	public static AuditOperations relativeToProductionClasspath(String path) {
		try {
			InputStream is = new FileInputStream("/opt/virgo/repository/usr/" + path);
			return new PropertiesFileAuditOperations(is);
		}
		catch(FileNotFoundException e) {
			return null;
		}
    }

	/**
	 * For example, "post" looks up the key ending in ".POST" and defaults to "POST"; a null method
	 * gives "unknown".
	 */
	@Override
	public String getByHttpMethod(final String method) {
		if (method == null) {
			return "unknown";
		}
		return properties.getProperty(getOperationsDisplayKey(method), method.toUpperCase());
	}

	private String getOperationsDisplayKey(String method) {
		return "com.melrotra.dp.xsb.api.commons.util.audit.operation.display.names." + method.toUpperCase();
	}
}
