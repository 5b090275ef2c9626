/*
 * Lets the job framework find the maintenance executor: acceptType matches a policy type against
 * the maintenance policy constant, ignoring case, and getJobExecutor fetches the executor bean by
 * name from the Spring context stored by setApplicationContext.
 */
package com.melrotra.dp.xsb.serviceprovider.maintenance;

import org.springframework.stereotype.Component;
import com.melrotra.dp.xsb.job.executor.JobExecutor;
import com.melrotra.dp.xsb.job.executor.JobExecutorInstanceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

@Component
public class MaintenanceJobExecutorInstanceFactory implements JobExecutorInstanceFactory, ApplicationContextAware{
	private final static Logger logger = LoggerFactory.getLogger(MaintenanceJobExecutorInstanceFactory.class);
	private ApplicationContext appContext;

	@Override
	public JobExecutor getJobExecutor(String policyType, String policySubtype) {
		// Both arguments are ignored; appContext must already have been set by Spring, or this
		// call throws NullPointerException.
		return appContext.getBean(MaintenanceProviderConstants.MAINTENANCE_JOB_EXECUTOR_BEAN_NAME, JobExecutor.class);
	}

	@Override
	public boolean acceptType(String policyType) {
		// A null policyType throws NullPointerException instead of returning false.
		return policyType.equalsIgnoreCase(MaintenanceProviderConstants.POLICY_TYPE);
	}
	
	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		appContext = applicationContext;
	}
}
