/*
 * Hands out task executors for five protection task types. acceptType tells the caller whether a
 * type belongs here, and getTaskExecutor asks the Spring context for a protectionTaskExecutor bean
 * built with that type. The context comes from setApplicationContext, which Spring calls before
 * the factory is used.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware;

import com.melrotra.dp.xsb.job.executor.TaskExecutor;
import com.melrotra.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class ProtectionTaskExecutorInstanceFactory implements TaskExecutorInstanceFactory, ApplicationContextAware  {
	private static final Logger logger = LoggerFactory.getLogger(ProtectionTaskExecutorInstanceFactory.class);

	private ApplicationContext appContext;
	
	/**
	 * Gets task executor instance
	 */
	@Override
	public TaskExecutor getTaskExecutor(String taskType) {
		// The target bean is prototype scoped, so each call builds a fresh executor and passes the
		// type to its constructor.
		return (TaskExecutor) appContext.getBean("protectionTaskExecutor", new Object[]{taskType});
	}

	/**
	 * Checks whether the task type is handled by this factory
	 */
	@Override
	public boolean acceptType(String type) {
		// The comparison ignores case, matching the executor's own checks; a null type throws
		// NullPointerException.
		return (type.equalsIgnoreCase("PROTECTION_RESOLVE_TASK") ||
				type.equalsIgnoreCase("PROTECTION_SNAPSHOT_TASK") ||
				type.equalsIgnoreCase("VMWARE_PROTECTION_MAINTENANCE_TASK") ||
				type.equalsIgnoreCase("PROTECTION_COMMONSTORAGE_REPLICATION_CATALOG_TASK") ||
				type.equalsIgnoreCase("PROTECTION_GM_CATALOG_TASK"));
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		appContext = applicationContext;
	}

}
