/*
 * Chooses the chunk executor for a script step by looking up a bean in the Spring application
 * context. Both type checks compare the requested type, ignoring case, against AcceptType constant
 * names, so "execute_script" matches EXECUTE_SCRIPT. The matching constant supplies the bean name
 * "executeScript", which is the prototype-scoped ScriptChunkExecutor, so each lookup yields a new
 * instance. Spring must call setApplicationContext before getChunkExecutor runs.
 */
package com.melrotra.dp.xsb.executor.script;

import com.melrotra.dp.xsb.executor.chunk.ChunkExecutor;
import com.melrotra.dp.xsb.executor.chunk.ChunkExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class ScriptChunkExecutorInstanceFactory implements
		ChunkExecutorInstanceFactory, ApplicationContextAware {

	private ApplicationContext appCtx = null;

	/*
	 * Enum that maps the different tasks accepted by this executor to the
	 * specific bean names
	 */
	public static enum AcceptType {
		EXECUTE_SCRIPT("executeScript");

		private String executorBeanName;

		AcceptType(String beanName) {
			this.executorBeanName = beanName;
		}

		public String getExecutorBean() {
			return this.executorBeanName;
		}
	}

	@Override
	public boolean acceptType(String type) {
		for (AcceptType t : AcceptType.values()) {
			// Matches on the constant name, not on the bean name; a null type throws
			// NullPointerException.
			if (type.equalsIgnoreCase(t.name()))
				return true;
		}
		return false;
	}

	@Override
	public ChunkExecutor getChunkExecutor(String type) {
		for (AcceptType t : AcceptType.values()) {
			if (type.equalsIgnoreCase(t.name())) {
				return appCtx.getBean(t.getExecutorBean(),
						ChunkExecutor.class);
			}
		}
		// An unrecognised type yields null rather than an exception.
		return null;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.appCtx = applicationContext;
	}

}
