/*
 * Routes informational messages to an SLF4J logger at INFO level.
 */
package com.melrotra.dp.xsb.reports.data.oda.rest.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {
	private static Logger logger = LoggerFactory.getLogger(Utils.class);

	public static void writeToLogFile(String info) {
		logger.info(info);
	}

}
