/*
 * Gives the job framework a script job executor for script policies, matching the type name
 * case-insensitively against the current or the legacy type constant. The version argument is
 * ignored. Each call looks up the scriptJobExecutor bean from the application context that Spring
 * injects through setApplicationContext, so that injection must happen before getJobExecutor is
 * used.
 */
package com.melrotra.dp.xsb.serviceprovider.script;

import com.melrotra.dp.xsb.job.executor.JobExecutor;
import com.melrotra.dp.xsb.job.executor.JobExecutorInstanceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class ScriptJobExecutorInstanceFactory implements JobExecutorInstanceFactory, ApplicationContextAware {

	private static final Logger logger = LoggerFactory.getLogger(ScriptJobExecutorInstanceFactory.class);
	ApplicationContext appContext;

	@Override
	public JobExecutor getJobExecutor(String type, String version ) {
		return appContext.getBean("scriptJobExecutor", JobExecutor.class);
	}

	@Override
	public boolean acceptType(String type) {
		boolean byPolicyType = type.equalsIgnoreCase(ScriptServiceProviderConstants.POLICY_TYPE);
		boolean byLegacyType = type.equalsIgnoreCase(ScriptServiceProviderConstants.POLICY_TYPE_1_2);
		return byPolicyType | byLegacyType;
	}

	@Override
	public void setApplicationContext(ApplicationContext appContext)
			throws BeansException {
		this.appContext = appContext;
	}
}
