/*
 * Fabricates up to 20 servers spread across the task's IP range and reports one every half second,
 * so progress and result handling can be exercised without any network traffic; shouldQuit or an
 * interrupt ends the loop early.
 */
package com.melrotra.dp.xsb.api.discovery.task;

import java.util.Set;
import java.util.TreeSet;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * This is only for debug
 *
 */
@Component
@Scope(value=ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class TaskWorkerFake implements TaskWorker
{
	public TaskWorkerFake()
	{
	}
	
	@Override
	public void run(TaskUpdater updater)
	{
		long start = updater.getIPRange().getStartIP();
		long end = updater.getIPRange().getEndIP();
		
		Set<Long> addresses = new TreeSet<Long>();
		int count = 20;
		for(int k = 0; k < count; k++)
		{
			// Samples evenly spaced points without ever reaching end, e.g. range 0..100 gives 0,
			// 5, …, 95. The TreeSet drops duplicates and keeps the order ascending, so a range
			// with start equal to end produces a single server.
			addresses.add(new Long(start + (end - start) * k / count));
		}
		
		int ii = 1;
		for(Long address : addresses)
		{
			if(updater.shouldQuit())
			{
				break;
			}
			Server server = new Server();
			server.setComment("Fake server #" + ii);
			server.setName("hostname-" + ii);
			server.setHostAddress(IPRange.numToIp(address));
			server.setResourceType(DiscoveryType.DISCOVERY_FAKE.toResourceType());
			
			updater.addServer(server);
			// Progress is divided by the set size rather than 20, so the last server always
			// reports 100; with 5 addresses the values are 20, 40, 60, 80, 100.
			updater.setPercentage((int)(100.0 * ii / addresses.size()));
			ii++;
			try
			{
				Thread.sleep(500);
			}
			catch(InterruptedException e)
			{
				// An interrupt during the pause ends the run the same way shouldQuit does.
				break;
			}
		}		
	}

}
