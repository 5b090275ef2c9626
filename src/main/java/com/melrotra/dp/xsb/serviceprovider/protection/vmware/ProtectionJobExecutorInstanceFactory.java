/*
 * Spring component that supplies the job framework with the protectionJobExecutor bean for VMware
 * protection job types. The application context arrives through ApplicationContextAware before any
 * lookup, and getJobExecutor ignores its type and version arguments.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware;

import com.melrotra.dp.xsb.job.executor.JobExecutor;
import com.melrotra.dp.xsb.job.executor.JobExecutorInstanceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class ProtectionJobExecutorInstanceFactory implements JobExecutorInstanceFactory, ApplicationContextAware {
	private final static Logger logger = LoggerFactory.getLogger(ProtectionJobExecutorInstanceFactory.class);

	private ApplicationContext appContext;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.appContext = applicationContext;
	}

	@Override
	public JobExecutor getJobExecutor(String type, String version) {
		// Each call fetches the bean from the context, so the bean's scope decides whether callers
		// share one executor instance.
		return appContext.getBean("protectionJobExecutor", JobExecutor.class);
	}

	@Override
	public boolean acceptType(String type) {
		// Accepts either the package-qualified name or PROTECTION.VMWARE, matched without regard
		// to case; a null type throws NullPointerException.
		boolean c = type.equalsIgnoreCase("com.melrotra.dp.xsb.serviceprovider.protection.vmware");

		boolean p = type.equalsIgnoreCase("PROTECTION.VMWARE");
		return c | p;
	}
}
