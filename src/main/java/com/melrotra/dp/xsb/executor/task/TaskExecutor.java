package com.melrotra.dp.xsb.executor.task;

import com.melrotra.dp.xsb.commons.policy.JobContext;
import com.melrotra.dp.xsb.commons.policy.JobParameters;
import com.melrotra.dp.xsb.commons.policy.JobTaskContext;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;

/**
 * Hooks around one task run: beforeExecution supplies the task's context, and afterExecution
 * receives its final status.
 */
public interface TaskExecutor {
	
	/**
	 * Invoked prior to task execution 
	 * @param params
	 * @return JobTaskContext - context of the task executed
	 * 
	 */
	public JobTaskContext beforeExecution(JobParameters params, JobContext jobContext);

	/**
	 * Invoked after the task has been executed, successfully or not.
	 */
	public void afterExecution(JobParameters params, XSBStatus status);
}
