/*
 * Resolves a chunk type to a chunk executor bean. A subclass supplies the table of chunk types,
 * each paired with a bean name, and both lookup methods scan that table without regard to case.
 * Spring injects the application context through setApplicationContext, which must happen before
 * getChunkExecutor fetches a bean from it.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.common;

import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.job.executor.ChunkExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Gives the chunk executor bean that a recovery names for each of its chunk types.
 */
public abstract class RecoveryChunkExecutorInstanceFactory implements ChunkExecutorInstanceFactory, ApplicationContextAware {

	private ApplicationContext appContext;

	public abstract RecoveryTaskChunkType[] getRecoveryTaskChunkTypes();

	/**
	 * Linear scan where the first match wins, so a table entry that differs from a later one only
	 * in case shadows it; returns null when nothing matches.
	 */
	private RecoveryTaskChunkType find(String chunkType) {
		for (RecoveryTaskChunkType taskChunkType : getRecoveryTaskChunkTypes()) {
			if (taskChunkType.getChunkType().equalsIgnoreCase(chunkType)) {
				return taskChunkType;
			}
		}
		return null;
	}

	@Override
	public ChunkExecutor getChunkExecutor(String type) {
		RecoveryTaskChunkType taskChunkType = find(type);
		return taskChunkType == null ? null
				: appContext.getBean(taskChunkType.getChunkExecutorBeanName(), ChunkExecutor.class);
	}

	@Override
	public boolean acceptType(String type) {
		return find(type) != null;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.appContext = applicationContext;
	}
}
