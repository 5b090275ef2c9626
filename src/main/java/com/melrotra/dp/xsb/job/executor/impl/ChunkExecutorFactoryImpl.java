/*
 * Resolves a ChunkExecutor for a type string by asking each ChunkExecutorInstanceFactory plugin
 * from the injected registry whether it accepts that type. It then hands creation to the first one
 * that does. Spring supplies the registry through the package-private constructor.
 */
package com.melrotra.dp.xsb.job.executor.impl;

import com.melrotra.dp.xsb.commons.XSBPluginNotFoundException;
import com.melrotra.dp.xsb.commons.plugin.ServiceInstances;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.job.executor.ChunkExecutorFactory;
import com.melrotra.dp.xsb.job.executor.ChunkExecutorInstanceFactory;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ChunkExecutorFactoryImpl implements ChunkExecutorFactory{
    
    /**
     * The only state; the list is fetched from it on each lookup rather than cached here.
     */
    private ServiceInstances<ChunkExecutorInstanceFactory> ceInstanceFactories;
    
    @Autowired
    ChunkExecutorFactoryImpl(ServiceInstances<ChunkExecutorInstanceFactory> ceInstanceFactories){
        this.ceInstanceFactories = ceInstanceFactories;
    }

    public ChunkExecutor getChunkExecutor(String type){
        List<ChunkExecutorInstanceFactory> allCEIFs=ceInstanceFactories.getAvailableSvcInstances();
        
        // First match wins: if two factories accept the same type, the earlier one in the returned
        // list builds the executor and later ones are never asked.
        for(ChunkExecutorInstanceFactory f : allCEIFs)
            if(f.acceptType(type))
                return f.getChunkExecutor(type);
        
        // Reached when no factory accepts the type, including when the list is empty, so callers
        // get this exception rather than null.
        throw new XSBPluginNotFoundException(type);
    }
    
}
