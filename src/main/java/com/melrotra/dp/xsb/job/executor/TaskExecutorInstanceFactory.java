package com.melrotra.dp.xsb.job.executor;

/**
 * Both methods take the implementation class name, not an alias. Call acceptType with that name
 * before getTaskExecutor.
 */
public interface TaskExecutorInstanceFactory {

	/**
	 * Implicitly public static final, so this property key is a shared constant.
	 */
	public String NAME_PROPERTY = "com.melrotra.dp.xsb.job.executor.task.name";

	/** Factory interface to create instance of desired TaskExcutor implementation
	 * @param type 
	 *			type of the TaskExecutor instance required. Must be implementation class name and not alias.
	 * @return new instance for desired TaskExecutor.
	 */
	public TaskExecutor getTaskExecutor(String type);
	
	/** Factory interface to check whether developer supports instance creation for given TaskExecutor class.
	 * @param type 
	 *			type of instance. Must be implementation class name and not alias.
	 * @return true if instance can be created with respect to name, otherwise false.
	 */
	public boolean acceptType(String type);
	

}
