package com.melrotra.dp.xsb.serviceprovider.maintenance;

import org.springframework.stereotype.Component;
import com.melrotra.dp.xsb.job.executor.TaskExecutor;
import com.melrotra.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * This class is used to return TaskExecutor beans 
 * We return one reference for all task types by bean name via policy definition context 
 */
@Component
public class MaintenanceTaskExecutorInstanceFactory implements TaskExecutorInstanceFactory, ApplicationContextAware{

	private ApplicationContext appContext;
	private static final Logger logger = LoggerFactory.getLogger(MaintenanceTaskExecutorInstanceFactory.class); 
	
	@Override
	public TaskExecutor getTaskExecutor(String type) {
		// Passing the type as a constructor argument gives a new executor bound to that type on
		// each call.
		return (TaskExecutor) appContext.getBean(MaintenanceProviderConstants.MAINTENANCE_TASK_EXECUTOR_BEAN_NAME, new Object[]{type});
	}

	/**
	 * Matching ignores case. A null type throws NullPointerException.
	 */
	@Override
	public boolean acceptType(String type) {
		// the task type is passed to the task executor bean in getTaskExecutor() and decides its behaviour, so accept both types here
		if (type.equalsIgnoreCase(MaintenanceProviderConstants.TASK_TYPE_RESOLVE)) {
			return true;
		} else if (type.equalsIgnoreCase(MaintenanceProviderConstants.TASK_TYPE_SYSTEM_MAINTENANCE)) {			
		    return true;
		} else {		
		    return false;
		}
	}
	
	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		// The context is kept so that a task executor bean is created per call.
		this.appContext = context;
	}

}
