/*
 * Serves the script task types through Spring: acceptType decides whether a task type belongs to
 * this factory, and getTaskExecutor fetches a new script executor bean for it. Spring must call
 * setApplicationContext before getTaskExecutor is used, since the lookup goes through the stored
 * context.
 */
package com.melrotra.dp.xsb.serviceprovider.script;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.job.executor.TaskExecutor;
import com.melrotra.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class ScriptTaskExecutorInstanceFactory implements TaskExecutorInstanceFactory, ApplicationContextAware {

	private ApplicationContext appContext;

	@Autowired
	private EnumMessageSource messageSource;

	private static final Logger logger = LoggerFactory.getLogger(ScriptTaskExecutorInstanceFactory.class);

	@Override
	public TaskExecutor getTaskExecutor(String type) {
		// The type string is handed to Spring as an explicit creation argument for the executor
		// bean, so each call can get an executor built for that type.
		return (TaskExecutor) appContext.getBean(ScriptServiceProviderConstants.SCRIPT_TASK_EXECUTOR_BEAN_NAME, type);
	}

	@Override
	public boolean acceptType(String type) {

		// Matching ignores case, so "script1_execute_task" is accepted too; a null type throws
		// NullPointerException here rather than returning false.
		return type.equalsIgnoreCase(ScriptServiceProviderConstants.TASK_TYPE_DECOMPOSE)
				|| type.equalsIgnoreCase("SCRIPT1_EXECUTE_TASK")
				|| type.equalsIgnoreCase(ScriptServiceProviderConstants.TASK_TYPE_MAINTENANCE);
	}

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		// getTaskExecutor would throw NullPointerException if this had not run first.
		this.appContext = context;
	}

}
