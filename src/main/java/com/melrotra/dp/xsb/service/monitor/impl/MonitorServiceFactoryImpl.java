/*
 * Spring component that specializes the generic XSBServiceFactoryImpl for MonitorService,
 * contributing only the bean ID "monitorService" through its getBeanID override.
 */
package com.melrotra.dp.xsb.service.monitor.impl;

import com.melrotra.dp.xsb.service.commons.XSBServiceFactoryImpl;
import com.melrotra.dp.xsb.service.monitor.MonitorService;
import com.melrotra.dp.xsb.service.monitor.MonitorServiceFactory;

import org.springframework.stereotype.Component;

@Component
public class MonitorServiceFactoryImpl extends XSBServiceFactoryImpl<MonitorService> implements MonitorServiceFactory 
{
	/**
	 * The bean ID this factory reports for the monitor service.
	 */
	private static final String MONITOR_SERVICE_BEANID = "monitorService";
	/**
	 * Returns the fixed constant, so every call reports the same ID.
	 */
	@Override
	public String getBeanID() 
	{
		return MONITOR_SERVICE_BEANID;
	}
}
