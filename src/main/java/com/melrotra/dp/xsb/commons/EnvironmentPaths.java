package com.melrotra.dp.xsb.commons;

/**
 * <p>
 * ****************************************************************************  
 * <b> Responsibilities:</b> <br>
 * Common abstraction for file-paths
 * <p>
 * ****************************************************************************  
 */
public class EnvironmentPaths {
	/**
	 * Relative path ending in a slash, so a file name can be appended directly.
	 */
	public static final String CONFIGURATION_PATH = "repository/usr/";
}
