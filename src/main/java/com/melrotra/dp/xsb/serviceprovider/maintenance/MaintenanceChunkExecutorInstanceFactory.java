/*
 * Maps a chunk type string, compared without regard to case, to a ChunkExecutor bean looked up by
 * name in the Spring application context. Spring hands the context in through
 * setApplicationContext when it initializes the bean. acceptType reports whether a type is one of
 * the two handled here, and getChunkExecutor returns the matching bean.
 */
package com.melrotra.dp.xsb.serviceprovider.maintenance;

import org.springframework.stereotype.Component;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.job.executor.ChunkExecutorInstanceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * This class is used to return ChunkExecutor beans
 * We return ChunkExecutor reference by bean name
 */
@Component
public class MaintenanceChunkExecutorInstanceFactory implements ChunkExecutorInstanceFactory, ApplicationContextAware{

	private static final Logger logger = LoggerFactory.getLogger(MaintenanceChunkExecutorInstanceFactory.class);
	private ApplicationContext appContext;
	
	@Override
	public ChunkExecutor getChunkExecutor(String type) {
		// Stays null, and is returned as null, for any type that acceptType rejects; a null type
		// throws NullPointerException at the first equalsIgnoreCase call.
		ChunkExecutor chunkExecutor = null;
		if (type.equalsIgnoreCase(MaintenanceProviderConstants.CHUNK_TYPE_RESOLVE)) {
		  chunkExecutor = appContext.getBean(MaintenanceProviderConstants.MAINTENANCE_CHUNK_EXECUTOR_BEAN_NAME, ChunkExecutor.class);
		} else if (type.equalsIgnoreCase(MaintenanceProviderConstants.CHUNK_TYPE_SYSTEM_MAINTENANCE)) {
			chunkExecutor = appContext.getBean(MaintenanceProviderConstants.SYSTEM_MAINTENANCE_CHUNK_EXECUTOR_BEAN_NAME, ChunkExecutor.class);			
		}
		
		return chunkExecutor;
	}

	@Override
	public boolean acceptType(String type) {
		// Accept the resolve and system maintenance chunk types; getChunkExecutor() maps each to its own bean
		if (type.equalsIgnoreCase(MaintenanceProviderConstants.CHUNK_TYPE_RESOLVE)) {
			return true;
		} else if (type.equalsIgnoreCase(MaintenanceProviderConstants.CHUNK_TYPE_SYSTEM_MAINTENANCE)) {
			return true;			
		} else {		
		    return false;
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext context)
			throws BeansException {
		// Kept for the bean lookups in getChunkExecutor; until Spring calls this, appContext is
		// null and any lookup fails.
		this.appContext = context;
	}

}
