package com.melrotra.dp.xsb.job.executor;

/**
 * The type argument must be the implementation class name, not an alias. Check acceptType with
 * that same name first.
 */
public interface JobExecutorInstanceFactory {


/**
 * Implicitly public static final. The key follows the same pattern as the chunk and task keys.
 */
public String NAME_PROPERTY = "com.melrotra.dp.xsb.job.executor.job.name";

	/** Factory interface to create instance of desired JobExecutor implementation
	 * @param type 
	 *			type of the JobExecutor instance required. Must be implementation class name and not alias.
	 * @param taskType 
	 * 			Type of Task that will be worked on in request job context.
	 * @return new instance for desired JobExecutor.
	 */
	public JobExecutor getJobExecutor(String type, String taskType);
	
	/** Factory interface to check whether developer supports instance creation for given JobExecutor class.
	 * @param type 
	 *			type of instance. Must be implementation class name and not alias.
	 * @return true if instance can be created with respect to name, otherwise false.
	 */
	public boolean acceptType(String type);
	

}
