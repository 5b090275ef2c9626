/*
 * Lets the job framework pick the NetApp file catalog executor. acceptType matches a policy type
 * against two names, ignoring case, and getJobExecutor then fetches the executor bean by name from
 * the Spring context stored by setApplicationContext.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file;

import com.melrotra.dp.xsb.job.executor.JobExecutor;
import com.melrotra.dp.xsb.job.executor.JobExecutorInstanceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class NetappfileJobExecutorInstanceFactory implements JobExecutorInstanceFactory, ApplicationContextAware {
	private static final Logger logger = LoggerFactory.getLogger(NetappfileJobExecutorInstanceFactory.class);
	private ApplicationContext appContext;
	
	@Override
	public JobExecutor getJobExecutor(String type, String version) {
		// Type and version are ignored. The bean is prototype-scoped, so each call returns a new
		// executor.
		return appContext.getBean(NetappfileServiceProviderConstants.JOB_EXECUTOR_BEAN_NAME, JobExecutor.class);
	}

	@Override
	public boolean acceptType(String type) {
		// The non-short-circuit OR evaluates both comparisons, and a null type throws a
		// NullPointerException.
		return type.equalsIgnoreCase(NetappfileServiceProviderConstants.POLICY_TYPE) | type.equalsIgnoreCase(NetappfileServiceProviderConstants.POLICY_TYPE_1_2);
	}

	@Override
	public void setApplicationContext(ApplicationContext appContext) throws BeansException {
		this.appContext = appContext;
	}
}
