/*
 * Looks up a JobExecutor by job name together with task type.
 */
package com.melrotra.dp.xsb.job.executor;

public interface JobExecutorFactory {
	
	public JobExecutor getJobExecutor(String jobName, String taskType);
	
}
