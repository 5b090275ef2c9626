/*
 * Lets the job framework route resolve, catalog and maintenance tasks to this provider: acceptType
 * checks a task type against the three constants, and getTaskExecutor looks up the task executor
 * bean named in NetappServiceProviderConstants, passing the type on. Spring must inject the
 * context through setApplicationContext before any lookup.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

import com.melrotra.dp.xsb.job.executor.TaskExecutor;
import com.melrotra.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class NetappTaskExecutorInstanceFactory implements TaskExecutorInstanceFactory, ApplicationContextAware{
	/**
	 * Stays null until Spring calls setApplicationContext; a getTaskExecutor call before then
	 * throws NullPointerException.
	 */
	private ApplicationContext appContext;

	@Override
	public TaskExecutor getTaskExecutor(String type) {
		// The argument makes Spring call NetappTaskExecutor(String); prototype scope yields a new
		// instance per call.
		return (TaskExecutor) appContext.getBean(NetappServiceProviderConstants.TASK_EXECUTOR_BEAN_NAME, new Object[]{type});

	}

	@Override
	public boolean acceptType(String type) {
		// Case-insensitive, like the comparisons in NetappTaskExecutor; a null type throws
		// NullPointerException.
		return (type.equalsIgnoreCase(NetappServiceProviderConstants.TASK_TYPE_RESOLVE) ||
				 type.equalsIgnoreCase(NetappServiceProviderConstants.TASK_TYPE_CATALOG) ||
				 type.equalsIgnoreCase(NetappServiceProviderConstants.TASK_TYPE_MAINTENANCE)); 
	}

	@Override
	public void setApplicationContext(ApplicationContext appContext)
			throws BeansException {
		this.appContext = appContext;

	}
}
