/*
 * Maps a chunk type string to a named Spring bean in the application context. The job framework
 * can ask acceptType whether this factory handles a type, then call getChunkExecutor to obtain the
 * executor. Spring injects the context through setApplicationContext, and it must be set before
 * any lookup. Both methods compare with equalsIgnoreCase, so letter case does not matter, but
 * spaces and underscores must match exactly.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.job.executor.ChunkExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class RecoveryChunkExecutorInstanceFactory implements ChunkExecutorInstanceFactory, ApplicationContextAware {

	private ApplicationContext appContext;
	
	@Override
	public ChunkExecutor getChunkExecutor(String type) {
		ChunkExecutor chunkExecutor = null;
		if (type.equalsIgnoreCase("RECOVERY_NETAPP_RESOLVE_CHUNK")) {			
			chunkExecutor = appContext.getBean("RECOVERY_NETAPP_recoveryResolveChunkExecutor", ChunkExecutor.class);
		} 
		else if(type.equalsIgnoreCase("RECOVERY_NETAPP_MAINTENANCE_CHUNK")){
			chunkExecutor = appContext.getBean("RECOVERY_NETAPP_recoveryMaintenanceChunkExecutor", ChunkExecutor.class);
		}
		else if(type.equalsIgnoreCase("RECOVERY_NETAPP_IA_VOL_RECOVERY_CHUNK")){
			chunkExecutor = appContext.getBean("IAvolRecoveryChunkExecutor", ChunkExecutor.class);		
		}else if(type.equalsIgnoreCase("RECOVERY_NETAPP_IA_VOL_END_CHUNK")){
			chunkExecutor = appContext.getBean("IAvolEndChunkExecutor", ChunkExecutor.class);
		}else if(type.equalsIgnoreCase("RECOVERY_NETAPP_IA VOL_CLEANUP_CANCEL")){
			chunkExecutor = appContext.getBean("IAvolcancelChunkExecutor", ChunkExecutor.class);
		}else if(type.equalsIgnoreCase("RECOVERY_NETAPP_IA VOL_IR_CHUNK")){
			chunkExecutor = appContext.getBean("IAvolIRChunkExecutor", ChunkExecutor.class);
		}else if(type.equalsIgnoreCase("RECOVERY_NETAPP_RV RECOVERY_CHUNK")){
			// This bean, the RV cancel bean and the RF recovery bean are prototype-scoped, so each
			// call here returns a new executor instance.
			chunkExecutor = appContext.getBean("RVrecoveryChunkExecutor", ChunkExecutor.class);
		}else if(type.equalsIgnoreCase("RECOVERY_NETAPP_RV CANCEL_CHUNK")){
			chunkExecutor = appContext.getBean("RVcancelChunkExecutor", ChunkExecutor.class);
		}else if(type.equalsIgnoreCase("RECOVERY_NETAPP_RF RECOVERY_CHUNK")){
			chunkExecutor = appContext.getBean("RFrecoveryChunkExecutor", ChunkExecutor.class);
		}else if(type.equalsIgnoreCase("RECOVERY_NETAPP_RF CANCEL_CHUNK")){
			chunkExecutor = appContext.getBean("RFcancelChunkExecutor", ChunkExecutor.class);
		}
		return chunkExecutor;
	}

	@Override
	public boolean acceptType(String type) {		
		// This list must stay in step with the branches in getChunkExecutor. A type accepted here
		// but not mapped there would pass this check and then get null from getChunkExecutor.
		return type.equalsIgnoreCase("RECOVERY_NETAPP_RESOLVE_CHUNK") ||
				type.equalsIgnoreCase("RECOVERY_NETAPP_MAINTENANCE_CHUNK") ||
				type.equalsIgnoreCase("RECOVERY_NETAPP_IA_VOL_RECOVERY_CHUNK") ||
				type.equalsIgnoreCase("RECOVERY_NETAPP_IA_VOL_RECOVERY_CHUNK") ||
				type.equalsIgnoreCase("RECOVERY_NETAPP_IA_VOL_END_CHUNK") ||
				type.equalsIgnoreCase("RECOVERY_NETAPP_IA VOL_CLEANUP_CANCEL") ||
				type.equalsIgnoreCase("RECOVERY_NETAPP_IA VOL_IR_CHUNK") ||
				type.equalsIgnoreCase("RECOVERY_NETAPP_RV RECOVERY_CHUNK") ||
				type.equalsIgnoreCase("RECOVERY_NETAPP_RV CANCEL_CHUNK") ||
				type.equalsIgnoreCase("RECOVERY_NETAPP_RF RECOVERY_CHUNK") ||
				type.equalsIgnoreCase("RECOVERY_NETAPP_RF CANCEL_CHUNK");
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.appContext = applicationContext;
	}

}
