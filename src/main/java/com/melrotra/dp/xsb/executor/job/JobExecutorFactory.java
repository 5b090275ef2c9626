/*
 * Declares lookup of a job executor by its job type string.
 */
package com.melrotra.dp.xsb.executor.job;

public interface JobExecutorFactory {
	
	public JobExecutor getJobExecutor(String jobType);

}
