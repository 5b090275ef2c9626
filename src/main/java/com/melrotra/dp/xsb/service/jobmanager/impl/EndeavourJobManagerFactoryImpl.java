/*
 * Supplies the bean id endeavourJobmanager through getBeanID to the generic XSBServiceFactoryImpl
 * base, which is typed to EndeavourJobManager.
 */
package com.melrotra.dp.xsb.service.jobmanager.impl;

import com.melrotra.dp.xsb.service.commons.XSBServiceFactoryImpl;
import com.melrotra.dp.xsb.service.jobmanager.EndeavourJobManager;
import com.melrotra.dp.xsb.service.jobmanager.EndeavourJobManagerFactory;

import org.springframework.stereotype.Component;

/**
 * Factory for EndeavourJobManager
 */
@Component
public class EndeavourJobManagerFactoryImpl extends XSBServiceFactoryImpl<EndeavourJobManager>
		implements EndeavourJobManagerFactory
{
	private final static String JOBMANAGER_SERVICE_BEANID = "endeavourJobmanager";

	@Override
	public String getBeanID()
	{
		return JOBMANAGER_SERVICE_BEANID;
	}

}
