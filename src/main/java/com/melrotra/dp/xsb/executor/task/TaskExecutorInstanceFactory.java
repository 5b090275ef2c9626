package com.melrotra.dp.xsb.executor.task;

/**
 * The dispatcher calls getTaskExecutor only after acceptType returned true for that type.
 */
public interface TaskExecutorInstanceFactory {
	public static final String NAME_PROPERTY = "com.melrotra.dp.xsb.executor.task.name";

	/**
	 * Returns the task executor for the given policy type.
	 */
	public TaskExecutor getTaskExecutor(String policyType);

	/**
	 * Whether this factory handles the given policy type.
	 */
	public boolean acceptType(String type);
}
