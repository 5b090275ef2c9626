/*
 * Spring-aware factory that claims the task types listed in its chunk types and makes a task
 * executor bean for each requested type.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.common;

import com.melrotra.dp.xsb.job.executor.TaskExecutor;
import com.melrotra.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Gives the task executor bean of a recovery, made for the task type, for the task types of its
 * chunk types.
 */
public abstract class RecoveryTaskExecutorInstanceFactory implements TaskExecutorInstanceFactory, ApplicationContextAware {

	private ApplicationContext appContext;

	public abstract String getExecutorBeanName();

	public abstract RecoveryTaskChunkType[] getRecoveryTaskChunkTypes();

	@Override
	public TaskExecutor getTaskExecutor(String type) {
		// Asks Spring for the named executor bean with the type as its constructor argument,
		// matching RecoveryTaskExecutor(String taskType).
		return (TaskExecutor) appContext.getBean(getExecutorBeanName(), type);
	}

	@Override
	public boolean acceptType(String type) {
		// True when any chunk type's task type equals the requested type ignoring case; an empty
		// array accepts nothing.
		for (RecoveryTaskChunkType taskChunkType : getRecoveryTaskChunkTypes()) {
			if (taskChunkType.getTaskType().equalsIgnoreCase(type)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.appContext = applicationContext;
	}
}
