/*
 * Maps policy job types to a single job executor bean. acceptType matches the given type against
 * the subclass's list without regard to case. getJobExecutor fetches the named bean from the
 * Spring context that setApplicationContext injected.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.common;

import com.melrotra.dp.xsb.job.executor.JobExecutor;
import com.melrotra.dp.xsb.job.executor.JobExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Gives the job executor bean of a recovery for the policy types it names.
 */
public abstract class RecoveryJobExecutorInstanceFactory implements JobExecutorInstanceFactory, ApplicationContextAware {

	private ApplicationContext appContext;

	public abstract String getExecutorBeanName();

	public abstract String[] getJobTypes();

	@Override
	public JobExecutor getJobExecutor(String jobType, String jobExecutorVersion) {
		// Both arguments are ignored, so every accepted type and version resolve to the same bean
		// name.
		return appContext.getBean(getExecutorBeanName(), JobExecutor.class);
	}

	@Override
	public boolean acceptType(String jobType) {
		// A null jobType matches nothing, since equalsIgnoreCase returns false for null.
		for (String type : getJobTypes()) {
			if (type.equalsIgnoreCase(jobType)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.appContext = applicationContext;
	}
}
