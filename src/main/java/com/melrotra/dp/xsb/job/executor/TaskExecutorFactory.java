package com.melrotra.dp.xsb.job.executor;

/** Factory class to create instance of TaskExecutor class for a given TaskExecutor name.
 * 
 */
public interface TaskExecutorFactory {
	
	/**
	 * Resolves a TaskExecutor by name. Creation by class name is done by
	 * TaskExecutorInstanceFactory.
	 */
	public TaskExecutor getTaskExecutor(String taskExecutorName);
	
}
