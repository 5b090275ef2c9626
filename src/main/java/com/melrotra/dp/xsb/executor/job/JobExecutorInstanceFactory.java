/*
 * Declares a pluggable factory that says whether it accepts a job type and builds that executor.
 */
package com.melrotra.dp.xsb.executor.job;

public interface JobExecutorInstanceFactory {

	public final static String NAME_PROPERTY = "com.melrotra.dp.xsb.executor.job.name";
	
	public boolean acceptType(String jobType);
	
	public JobExecutor getJobExecutor(String jobType);
	
}
