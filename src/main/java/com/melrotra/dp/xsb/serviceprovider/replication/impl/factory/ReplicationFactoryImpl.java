/*
 * Picks a replication provider by asking the Spring context, which Spring hands in through
 * setApplicationContext, for a bean named after the replication's type, passing the replication
 * itself as the bean's creation argument.
 */
package com.melrotra.dp.xsb.serviceprovider.replication.impl.factory;

import org.springframework.stereotype.Component;
import com.melrotra.dp.xsb.persistence.dto.ReplicationInfo;
import com.melrotra.dp.xsb.serviceprovider.replication.ReplicationFactory;
import com.melrotra.dp.xsb.serviceprovider.replication.ReplicationProvider;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

@Component
public class ReplicationFactoryImpl implements ReplicationFactory, ApplicationContextAware
{
	/**
	 * Stays null until Spring calls setApplicationContext, so getProvider must only run after the
	 * context has been injected.
	 */
	private ApplicationContext myCtx = null;

	@Override
	public ReplicationProvider getProvider(ReplicationInfo replica)
	{
		// The NetApp providers are prototype beans made for the replication they run.
		String name = replica.getReplicationType() == ReplicationInfo.ReplicationType.NETAPP_SNAPVAULT
				? "netappSnapvault" : "netappSnapmirror";
		// A NETAPP_SNAPVAULT type gives "netappSnapvault"; every other type falls back to
		// "netappSnapmirror".
		return (ReplicationProvider) myCtx.getBean(name, replica);
	}

	@Override
	public void setApplicationContext(ApplicationContext ctx) throws BeansException 
	{
		myCtx = ctx;
	}


}
