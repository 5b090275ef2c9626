/*
 * Picks a chunk executor for a type name by asking each available instance factory, in list order,
 * whether it accepts the type, and delegating to the first that does. The instance factories come
 * from the injected service registry.
 */
package com.melrotra.dp.xsb.executor.chunk.impl;

import com.melrotra.dp.xsb.commons.XSBPluginNotFoundException;
import com.melrotra.dp.xsb.commons.plugin.ServiceInstances;
import com.melrotra.dp.xsb.executor.chunk.ChunkExecutor;
import com.melrotra.dp.xsb.executor.chunk.ChunkExecutorFactory;
import com.melrotra.dp.xsb.executor.chunk.ChunkExecutorInstanceFactory;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ChunkExecutorFactoryImpl
    implements ChunkExecutorFactory {

    private ServiceInstances<ChunkExecutorInstanceFactory> ceInstanceFactories;

    @Autowired
    ChunkExecutorFactoryImpl(
        ServiceInstances<ChunkExecutorInstanceFactory> ceInstanceFactories) {
        this.ceInstanceFactories = ceInstanceFactories;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.melrotra.dp.xsb.executor.chunk.ChunkExecutorFactory#getChunkExecutor
     * (java.lang.String)
     */
    @Override
    public ChunkExecutor getChunkExecutor(String type) {
        List<ChunkExecutorInstanceFactory> all =
            ceInstanceFactories.getAvailableSvcInstances();

        // The first match wins, so if several factories accept the same type, list order decides
        // which one is used.
        for (ChunkExecutorInstanceFactory f : all) {
            if (f.acceptType(type)) {
                return f.getChunkExecutor(type);
            }
        }
        // Thrown when no factory accepts the type, including when the list is empty.
        throw new XSBPluginNotFoundException(type);
    }

}
