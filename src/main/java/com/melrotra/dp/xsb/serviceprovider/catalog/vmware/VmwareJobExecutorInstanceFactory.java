/*
 * Selects and supplies the VMware job executor. acceptType matches the type, ignoring case,
 * against either the package name or "CATALOG.VMWARE". getJobExecutor then fetches the
 * "spVmwareJobExecutor" bean from the Spring context that setApplicationContext stored, ignoring
 * both type and version.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.vmware;

import com.melrotra.dp.xsb.job.executor.JobExecutor;
import com.melrotra.dp.xsb.job.executor.JobExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class VmwareJobExecutorInstanceFactory implements JobExecutorInstanceFactory, ApplicationContextAware {
	
	ApplicationContext appContext;
	
	@Override
	public JobExecutor getJobExecutor(String type, String version) {
		// Because that bean is prototype-scoped, each call returns a new executor.
		return appContext.getBean("spVmwareJobExecutor",  JobExecutor.class);
	}

	@Override
	public boolean acceptType(String type) {
		boolean classNameMatch = type.equalsIgnoreCase("com.melrotra.dp.xsb.serviceprovider.catalog.vmware");
		boolean shortNameMatch = type.equalsIgnoreCase("CATALOG.VMWARE");
		// Non-short-circuit OR, so both comparisons have already been evaluated.
		return  (classNameMatch | shortNameMatch);
	}

	@Override
	public void setApplicationContext(ApplicationContext appContext) throws BeansException {
		this.appContext = appContext;
	}

}
