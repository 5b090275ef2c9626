/*
 * Plug-in that reports whether it handles a type name and builds executors for types it accepts.
 */
package com.melrotra.dp.xsb.executor.chunk;

public interface ChunkExecutorInstanceFactory {
    public static final String NAME_PROPERTY = "com.melrotra.dp.xsb.executor.chunk.name";

    public ChunkExecutor getChunkExecutor(String type);

    public boolean acceptType(String type);
}
