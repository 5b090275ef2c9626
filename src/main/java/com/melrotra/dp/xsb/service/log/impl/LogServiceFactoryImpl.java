package com.melrotra.dp.xsb.service.log.impl;

import com.melrotra.dp.xsb.service.commons.XSBServiceFactoryImpl;
import com.melrotra.dp.xsb.service.log.LogService;
import com.melrotra.dp.xsb.service.log.LogServiceFactory;

import org.springframework.stereotype.Component;

/**
 * Implementation of the Service Factory for LogService. Supplies the bean ID of the log service.
 */
@Component
public class LogServiceFactoryImpl extends XSBServiceFactoryImpl<LogService> implements LogServiceFactory {

	/** Constants containing the bean ID in the spring configuration */
	private static final String LOG_SERVICE_BEANID="logService";
	
	@Override
	public String getBeanID() {
		// The same constant is returned on every call, so it must stay in step with the bean ID in
		// the Spring configuration.
		return LOG_SERVICE_BEANID;
	}

}
