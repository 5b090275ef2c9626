/*
 * Maps job chunk type names to executor beans. A type that matches one of the AcceptType constant
 * names, ignoring case, resolves to that constant's bean name, and the bean is fetched from the
 * Spring application context injected through setApplicationContext. For example,
 * netapp_maintenance_chunk yields a new prototype instance of MaintenanceChunkExecutor on each
 * call.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.job.executor.ChunkExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class NetappChunkExecutorInstanceFactory
		implements ChunkExecutorInstanceFactory, ApplicationContextAware {
	ApplicationContext appContext;

	public static enum AcceptType {

		NETAPP_RESOLVE_CHUNK("spNetappResolveChunk"), NETAPP_CATALOG_CHUNK(
				"spNetappCatalogChunk"), NETAPP_MAINTENANCE_CHUNK(
						"spNetappMaintenanceChunk");

		private String executorBeanName;

		AcceptType(String bean) {
			executorBeanName = bean;
		}

		public String getExecutorBean() {
			return executorBeanName;
		}
	};

	/*
	 * Get the next instance of a chunk executor
	 */
	@Override
	public ChunkExecutor getChunkExecutor(String type) {
		// Unknown types return null. acceptType uses the same case-insensitive match, so callers
		// can check a type with it first.
		for (AcceptType atype : AcceptType.values()) {
			if (type.equalsIgnoreCase(atype.name())) {
				return appContext.getBean(atype.getExecutorBean(),
						ChunkExecutor.class);
			}
		}
		return null;
	}

	/*
	 * Check whether this factory handles the given chunk type
	 */
	@Override
	public boolean acceptType(String type) {
		for (AcceptType atype : AcceptType.values()) {
			if (type.equalsIgnoreCase(atype.name())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setApplicationContext(ApplicationContext context)
			throws BeansException {
		this.appContext = context;
	}
}
