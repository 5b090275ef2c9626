package com.melrotra.dp.xsb.executor.task;

/**
 * Factory to produce TaskExecutors
 * 
 */
public interface TaskExecutorFactory{
	/**
	 * Picks the executor for a policy type; may throw XSBPluginNotFoundException when nothing
	 * handles it.
	 */
	public TaskExecutor getTaskExecutor(String policyType);

}
