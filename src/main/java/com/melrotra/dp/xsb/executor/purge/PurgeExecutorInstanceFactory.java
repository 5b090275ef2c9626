package com.melrotra.dp.xsb.executor.purge;

/**
 * This interface provides method to determine if a type is supported 
 * and to create a purge executor for it.
 *
 */
public interface PurgeExecutorInstanceFactory {

	public static final String NAME_PROPERTY = "com.melrotra.dp.xsb.executor.purge.name";//Property key naming the purge executor service instance
	
	/**
	 * Declares whether the given type is applicable to this factory 
	 * @param type
	 * @return type supported or not
	 */
	public boolean acceptType(String type);
	
	/**
	 * Create and return an instance of PurgeExecutor  
	 * @return an instance of PurgeExecutor class
	 */
	public PurgeExecutor getPurgeExecutor();
	
}
