package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.melrotra.dp.xsb.commons.context.support.EnumResourceBundleMessageSource;
import com.melrotra.dp.xsb.job.executor.JobExecutor;
import com.melrotra.dp.xsb.job.executor.JobExecutorInstanceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/*
 * Factory class for creating one or more job executors based on the job executor type
 * 
 */
@Component
public class RecoveryJobExecutorInstanceFactory implements JobExecutorInstanceFactory, ApplicationContextAware {

	private static final Logger logger = LoggerFactory.getLogger(RecoveryJobExecutorInstanceFactory.class);
		
	private ApplicationContext appContext;

	/* (non-Javadoc)
	 *
	 * implements JobExecutorInstanceFactory behavior
	 *
	 */
	public JobExecutor getJobExecutor(String jobType, String jobExecutorVersion) {
		// The bean is prototype scoped, so every call returns a new executor instance.
		return appContext.getBean("RECOVERY_NETAPP_recoveryJobExecutor", JobExecutor.class);
	}
	
	/* (non-Javadoc)
	 *
	 * implements JobExecutorInstanceFactory behavior
	 *
	 */
	public boolean acceptType(String jobType) {
		// Accepts either the package name or "RECOVERY.NETAPP", ignoring case. A null jobType
		// throws.
		boolean matchesPackageName = jobType.equalsIgnoreCase("com.melrotra.dp.xsb.serviceprovider.recovery.netapp");
		boolean matchesLegacyName = jobType.equalsIgnoreCase("RECOVERY.NETAPP");
		return matchesPackageName | matchesLegacyName;
	}
	
	/* (non-Javadoc)
	 *
	 * implements ApplicationContextAware behavior
	 *
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.appContext = applicationContext;
		// The recovery log messages resolve through the program's message source, from the bundle
		// named after the LogMessages enum.
		applicationContext.getBean("messageSource", EnumResourceBundleMessageSource.class)
				.addBasenames("com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.logMessages");
	}
	
}
