/*
 * Maps the task type EXECUTE_SCRIPT_TASK, matched ignoring case, to the executeScriptTask bean in
 * the Spring context. acceptType and getTaskExecutor use the same match, so callers check
 * acceptance before asking for an executor. Spring must supply the context through
 * setApplicationContext before any lookup.
 */
package com.melrotra.dp.xsb.executor.script;

import com.melrotra.dp.xsb.executor.task.TaskExecutor;
import com.melrotra.dp.xsb.executor.task.TaskExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class ScriptTaskExecutorInstanceFactory implements TaskExecutorInstanceFactory,
	ApplicationContextAware {

	/**
	 * Stays null until Spring calls setApplicationContext.
	 */
	private ApplicationContext appCtx = null;

	/**
	 * Constant names are the accepted task types, and each value is the bean name fetched.
	 */
	public static enum AcceptType {
		EXECUTE_SCRIPT_TASK("executeScriptTask");

		private String executorBeanName;

		AcceptType(String beanName) {
			this.executorBeanName = beanName;
		}

		public String getExecutorBean() {
			return this.executorBeanName;
		}
	}

	/**
	 * Returns a new prototype instance per call and null for unknown types. A null type throws
	 * NullPointerException.
	 */
	@Override
	public TaskExecutor getTaskExecutor(String type) {
		for (AcceptType t : AcceptType.values()) {
			if (type.equalsIgnoreCase(t.name())) {
				TaskExecutor tkExecutor = appCtx.getBean(t.getExecutorBean(),
					TaskExecutor.class);
				return tkExecutor;
			}
		}
		return null;
	}

	/**
	 * Matches the constant name, not the bean name: "execute_script_task" is accepted but
	 * "executeScriptTask" is not. A null type throws NullPointerException.
	 */
	@Override
	public boolean acceptType(String type) {
		for (AcceptType t : AcceptType.values()) {
			if (type.equalsIgnoreCase(t.name()))
				return true;
		}
		return false;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
		throws BeansException {
		appCtx = applicationContext;
	}

}
