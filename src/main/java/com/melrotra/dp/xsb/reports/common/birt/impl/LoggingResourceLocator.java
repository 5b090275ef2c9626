/*
 * Wraps BIRT's default resource lookup without changing its result. Each requested file name is
 * logged at debug level, followed by either the resolved URL or a not-found message. Both
 * overloads behave the same way, and one passes the application context map through.
 */
package com.melrotra.dp.xsb.reports.common.birt.impl;

import java.net.URL;
import java.util.Map;

import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.birt.report.model.util.ResourceLocatorImplBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingResourceLocator extends ResourceLocatorImplBase {
	
	private static final Logger logger = LoggerFactory.getLogger(LoggingResourceLocator.class);
	private static final String FILE_REQUEST_MSG = "findResource: %s";
	private static final String FILE_REQUEST_ERROR = "Resource Not Found: %s";
	
	@Override
	public URL findResource(ModuleHandle moduleHandle, String fileName,
			int type, Map appContext) {
		logger.debug(String.format(FILE_REQUEST_MSG, fileName));
		// A null from the superclass is returned unchanged, so callers see exactly what the
		// default locator found.
		URL retVal = super.findResource(moduleHandle, fileName, type, appContext);
		if(retVal == null) {
			logger.debug(String.format(FILE_REQUEST_ERROR, fileName));	
		} else {
			logger.debug(retVal.toString());
		}
		return retVal;
	}

	@Override
	public URL findResource(ModuleHandle moduleHandle, String fileName, int type) {
		logger.debug(String.format(FILE_REQUEST_MSG, fileName));
		URL retVal = super.findResource(moduleHandle, fileName, type);
		if(retVal == null) {
			logger.debug(String.format(FILE_REQUEST_ERROR, fileName));	
		} else {
			logger.debug(retVal.toString());
		}
		return retVal;
	}
}
