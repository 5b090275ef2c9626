/*
 * Defines an executor that is also a JobContext, with hooks taking job parameters; the after hook
 * also gets a status and returns notification configs.
 */
package com.melrotra.dp.xsb.executor.job;

import com.melrotra.dp.xsb.commons.policy.JobContext;
import com.melrotra.dp.xsb.commons.policy.JobParameters;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;

import java.util.List;

public interface JobExecutor extends JobContext {

	public void beforeExecution(JobParameters parameters);
	
	public List<TaskNotificationConfig> afterExecution(JobParameters parameters, XSBStatus status);
	
}
