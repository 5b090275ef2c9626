/*
 * Resolves a task executor for a policy type by asking each registered instance factory, in list
 * order, whether it accepts the type, and delegating to the first that does.
 */
package com.melrotra.dp.xsb.executor.task.impl;

import com.melrotra.dp.xsb.commons.XSBPluginNotFoundException;
import com.melrotra.dp.xsb.commons.plugin.ServiceInstances;
import com.melrotra.dp.xsb.executor.task.TaskExecutor;
import com.melrotra.dp.xsb.executor.task.TaskExecutorFactory;
import com.melrotra.dp.xsb.executor.task.TaskExecutorInstanceFactory;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TaskExecutorFactoryImpl implements TaskExecutorFactory {

	private ServiceInstances<TaskExecutorInstanceFactory> teInstanceFactories;

	@Autowired
	TaskExecutorFactoryImpl(
			ServiceInstances<TaskExecutorInstanceFactory> ceInstanceFactories) {
		this.teInstanceFactories = ceInstanceFactories;
	}

	@Override
	public TaskExecutor getTaskExecutor(String type) {
		List<TaskExecutorInstanceFactory>all = teInstanceFactories.getAvailableSvcInstances();
		for (TaskExecutorInstanceFactory f : all) {
			// When several factories accept the same type, only the earliest in the list is used.
			if(f.acceptType(type)) {
				return f.getTaskExecutor(type);
			}
		}
		
		// Reached when no factory accepts the type, including when none are available.
		throw new XSBPluginNotFoundException(type);
	}

}
