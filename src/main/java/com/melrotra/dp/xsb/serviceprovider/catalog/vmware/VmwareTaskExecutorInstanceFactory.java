/*
 * Supplies executors for the four VMware task types, matched case-insensitively. For each match it
 * asks Spring for the prototype bean spVmwareTaskExecutor with the type as the constructor
 * argument, so every call returns a new executor. acceptType checks the same list, and
 * getTaskExecutor returns null for any other type.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.vmware;

import com.melrotra.dp.xsb.job.executor.TaskExecutor;
import com.melrotra.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class VmwareTaskExecutorInstanceFactory implements TaskExecutorInstanceFactory, ApplicationContextAware {
	
	/**
	 * Injected by Spring through setApplicationContext, which must happen before getTaskExecutor
	 * is called.
	 */
	private ApplicationContext appContext;
	
	@Override
	public TaskExecutor getTaskExecutor(String type) {
		if ( type.equalsIgnoreCase("VMWARE_RESOLVE_TASK") || type.equalsIgnoreCase("VMWARE_VCENTER_CATALOG") || type.equalsIgnoreCase("VMWARE_VMHOST_CATALOG")
				|| type.equalsIgnoreCase("VMWARE_CATALOG_MAINTENANCE_TASK"))
			return (TaskExecutor) appContext.getBean("spVmwareTaskExecutor", type);
		return null;
	}

	@Override
	public boolean acceptType(String type) {
		return type.equalsIgnoreCase("VMWARE_RESOLVE_TASK") || type.equalsIgnoreCase("VMWARE_VCENTER_CATALOG") || type.equalsIgnoreCase("VMWARE_VMHOST_CATALOG")
				|| type.equalsIgnoreCase("VMWARE_CATALOG_MAINTENANCE_TASK");
	}

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		this.appContext = context;
	}
}
