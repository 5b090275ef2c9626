/*
 * Lets callers get a chunk executor by type name without knowing which plug-in supplies it.
 */
package com.melrotra.dp.xsb.executor.chunk;

public interface ChunkExecutorFactory {
    public ChunkExecutor getChunkExecutor(String type);
}
