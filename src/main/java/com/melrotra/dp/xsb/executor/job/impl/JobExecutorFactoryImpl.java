/*
 * Resolves a job executor by asking each available instance factory, in list order, whether it
 * accepts the job type; the first one that accepts builds the executor.
 */
package com.melrotra.dp.xsb.executor.job.impl;

import com.melrotra.dp.xsb.commons.XSBPluginNotFoundException;
import com.melrotra.dp.xsb.commons.plugin.ServiceInstances;
import com.melrotra.dp.xsb.executor.job.JobExecutor;
import com.melrotra.dp.xsb.executor.job.JobExecutorFactory;
import com.melrotra.dp.xsb.executor.job.JobExecutorInstanceFactory;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JobExecutorFactoryImpl implements JobExecutorFactory {
	
	private ServiceInstances<JobExecutorInstanceFactory> jeInstanceFactories;
	
	@Autowired
	JobExecutorFactoryImpl(ServiceInstances<JobExecutorInstanceFactory> ceInstanceFactories) {
		this.jeInstanceFactories = ceInstanceFactories;
	}

	@Override
	public JobExecutor getJobExecutor(String jobType) {
		// Asked on every lookup rather than stored once in the constructor.
		List<JobExecutorInstanceFactory> all = jeInstanceFactories.getAvailableSvcInstances();
		for(JobExecutorInstanceFactory f : all) {
			// If several factories accept the same type, only the first in the list is used.
			if(f.acceptType(jobType)) {
				return f.getJobExecutor(jobType);
			}
		}
		// Reached when no factory accepts the type, which includes an empty list.
		throw new XSBPluginNotFoundException(jobType);
	}

}
