/*
 * Creates NetappfileTaskExecutor instances for the NetApp file resolve, catalog, discover and
 * maintenance task types. acceptType matches those four names case-insensitively. getTaskExecutor
 * asks the Spring context for the prototype bean "spNetappfileTaskExecutor", passing the type as
 * its constructor argument. setApplicationContext must run before getTaskExecutor.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file;

import com.melrotra.dp.xsb.job.executor.TaskExecutor;
import com.melrotra.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class NetappfileTaskExecutorInstanceFactory implements
		TaskExecutorInstanceFactory, ApplicationContextAware {

	private final static Logger logger = LoggerFactory.getLogger(NetappfileTaskExecutorInstanceFactory.class);

	private ApplicationContext appContext;
	@Override
	public TaskExecutor getTaskExecutor(String type) {
		// There is no acceptType check here, so an unlisted type still yields an executor, one
		// that matches none of its type branches.
		return (TaskExecutor) appContext.getBean("spNetappfileTaskExecutor", new Object[] {type});
		
	}

	@Override
	public boolean acceptType(String type) {
		return (
				type.equalsIgnoreCase("NETAPPFILE_RESOLVE_TASK") ||
				type.equalsIgnoreCase("NETAPPFILE_CATALOG_TASK") ||
				type.equalsIgnoreCase("NETAPPFILE_DISCOVER_TASK") ||
				type.equalsIgnoreCase("NETAPPFILE_MAINTENANCE_TASK")
				);
	}

	@Override
	public void setApplicationContext(ApplicationContext appContext)
			throws BeansException {
		this.appContext = appContext;
	}

}
