package com.melrotra.dp.xsb.job.executor;

/**
 * Factory class to get initialized instance of ChunkExecutor object for given ChunkExecutor
 * name.
 * 
 */
public interface ChunkExecutorFactory {

	/**
	 * The lookup key is a ChunkExecutor name. Per the class comment, the returned executor is
	 * already initialized.
	 */
	public ChunkExecutor getChunkExecutor(String chunkExecutorName);
}
