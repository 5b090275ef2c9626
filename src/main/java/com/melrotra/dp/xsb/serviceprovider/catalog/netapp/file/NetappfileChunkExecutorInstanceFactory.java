/*
 * Spring component that resolves a chunk type string, case-insensitively, to the matching
 * ChunkExecutor bean from the application context.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file;

import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.job.executor.ChunkExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Chunk executor factory for netapp file catalog.
 *
 *
 */
@Component
public class NetappfileChunkExecutorInstanceFactory implements ChunkExecutorInstanceFactory, ApplicationContextAware {

    private ApplicationContext appContext;


    /**
     * Each of the four known types maps to one bean name, e.g. "netappfile_catalog_chunk" yields
     * spNetappfileIndexChunkExecutor; any other type returns null.
     */
    @Override
    public ChunkExecutor getChunkExecutor(String type) {

        if (type.equalsIgnoreCase("NETAPPFILE_RESOLVE_CHUNK")) {
            return appContext.getBean("spNetappfileResolveChunkExecutor", ChunkExecutor.class);
        } 
        
        if (type.equalsIgnoreCase("NETAPPFILE_CATALOG_CHUNK")) {
            return appContext.getBean("spNetappfileIndexChunkExecutor", ChunkExecutor.class);
        } 
        
        if (type.equalsIgnoreCase("NETAPPFILE_DISCOVER_CHUNK")) {
            return appContext.getBean("spNetappfileDiscoverChunkExecutor", ChunkExecutor.class);
        } 
        
        if (type.equalsIgnoreCase("NETAPPFILE_MAINTENANCE_CHUNK")) {
            return appContext.getBean("spNetappfileMaintenanceChunkExecutor", ChunkExecutor.class);
        } 
        
        return null;
    }


    /**
     * Accepts exactly the four types getChunkExecutor resolves, so the two lists must change
     * together.
     */
    @Override
    public boolean acceptType(String type) {
            return (type.equalsIgnoreCase("NETAPPFILE_RESOLVE_CHUNK") || type.equalsIgnoreCase("NETAPPFILE_CATALOG_CHUNK")
       		        	|| type.equalsIgnoreCase("NETAPPFILE_DISCOVER_CHUNK") || type.equalsIgnoreCase("NETAPPFILE_MAINTENANCE_CHUNK"));
        
    }


    /**
     * Spring sets the context when it creates the component, and getChunkExecutor depends on it.
     */
    @Override
    public void setApplicationContext(ApplicationContext appContext) throws BeansException {
        this.appContext = appContext;
    }
}
