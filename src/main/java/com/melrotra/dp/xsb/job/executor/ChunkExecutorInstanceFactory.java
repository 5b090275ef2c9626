package com.melrotra.dp.xsb.job.executor;

/**
 * Both methods take the implementation class name, not an alias. Call acceptType with that name
 * before getChunkExecutor.
 */
public interface ChunkExecutorInstanceFactory {

/**
 * Interface fields are implicitly public static final, so this property key is a shared constant.
 */
public String NAME_PROPERTY = "com.melrotra.dp.xsb.job.executor.chunk.name";

	/** Factory interface to create instance of desired ChunkExcutor implementation
	 * @param type 
	 *			type of the ChunkExecutor instance required. Must be implementation class name and not alias.
	 * @return new instance for desired ChunkExecutor
	 */
	public ChunkExecutor getChunkExecutor(String type);
	
	/** Factory interface to check whether developer supports instance creation for given ChunkExecutor class.
	 * @param type 
	 *			type of instance. Must be implementation class name and not alias.
	 * @return true if instance can be created with respect to name, otherwise false.
	 */
	public boolean acceptType(String type);
	

}
