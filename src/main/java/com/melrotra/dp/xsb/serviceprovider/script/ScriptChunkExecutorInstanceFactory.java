/*
 * Maps a chunk executor type name to a Spring bean. acceptType tells the caller whether a type is
 * handled, and getChunkExecutor finds the matching AcceptType constant and fetches its bean from
 * the application context. Spring must call setApplicationContext before getChunkExecutor is used,
 * since appContext is null until then.
 */
package com.melrotra.dp.xsb.serviceprovider.script;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.job.executor.ChunkExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class ScriptChunkExecutorInstanceFactory implements
		ChunkExecutorInstanceFactory, ApplicationContextAware {

	ApplicationContext appContext;

	@Autowired
	private EnumMessageSource messageSource;

	public enum AcceptType {
		/**
		 * Each constant's name is the accepted type string, and its argument is the bean name that
		 * getChunkExecutor asks the context for.
		 */
		SCRIPT_RESOLVE_CHUNK_EXEC("scriptPolicyResolveExecutor"), SCRIPT_COMMAND_CHUNK_EXEC(
				"scriptCommandExecutor"),SCRIPT_MAINTENANCE_CHUNK_EXEC("scriptMaintenanceExecutor");

		private String executorBeanName;

		private AcceptType(String bean) {
			this.executorBeanName = bean;
		}

		public String getExecutorBean() {
			return executorBeanName;
		}
	}

	/**
	 * Matching ignores case, so "script_command_chunk_exec" also resolves. An unknown type returns
	 * null, and a null type throws NullPointerException.
	 */
	public ChunkExecutor getChunkExecutor(String type) {

		for (AcceptType atype : AcceptType.values()) {
			if (type.equalsIgnoreCase(atype.name())) {
				// Whether this returns a new or shared instance depends on the named bean's scope,
				// and Spring throws if that bean is not a ChunkExecutor.
				return appContext.getBean(atype.getExecutorBean(),
						ChunkExecutor.class);
			}
		}

		return null;

	}

	@Override
	public boolean acceptType(String type) {

		boolean ans = false;
		
		
		
		// This list must stay in step with the AcceptType constants, or getChunkExecutor will
		// resolve types this method rejects.
		ans= type.equalsIgnoreCase(AcceptType.SCRIPT_RESOLVE_CHUNK_EXEC.name())   	
				|| type.equalsIgnoreCase(AcceptType.SCRIPT_COMMAND_CHUNK_EXEC.name())
				|| type.equalsIgnoreCase(AcceptType.SCRIPT_MAINTENANCE_CHUNK_EXEC.name());

		return ans;
	}

	@Override
	public void setApplicationContext(ApplicationContext context)
			throws BeansException {

		appContext = context;

	}
}
