/*
 * Hands out a discovery worker from the Spring context for a given DiscoveryType. Spring must call
 * setApplicationContext before create is used, otherwise context is still null.
 */
package com.melrotra.dp.xsb.api.discovery.task;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class TaskWorkerFactory implements ApplicationContextAware
{
	private ApplicationContext context;
	@Override
	public void setApplicationContext( ApplicationContext applicationContext )
	{
		context = applicationContext;
	}
	
	public TaskWorker create(DiscoveryType type)
	{
		switch(type)
		{
		case DISCOVERY_FAKE:
			return context.getBean(TaskWorkerFake.class);
		case DISCOVERY_NETAPP:
			return context.getBean(TaskWorkerNetapp.class);
		case DISCOVERY_VSPHERE:
			return context.getBean(TaskWorkerVsphere.class);
		case DISCOVERY_HYPERV:
			return context.getBean(TaskWorkerHyperV.class);
		case DISCOVERY_IBMSVC:
			return context.getBean(TaskWorkerIBMSvc.class);
		case DISCOVERY_EMCVNX:
			return context.getBean(TaskWorkerEmcvnx.class);
		default:
			// Assert.isTrue(false, ...) throws IllegalArgumentException with this message, so the
			// return below is never reached; a null type fails earlier, at the switch.
			Assert.isTrue(false, "Unknown discovery task type: " + type);
			return null;
		}
	}
}
