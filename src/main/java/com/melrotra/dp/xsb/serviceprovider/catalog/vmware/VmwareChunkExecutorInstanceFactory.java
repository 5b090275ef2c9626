/*
 * Resolves a chunk type string, matched case-insensitively against the enum constant names, to a
 * Spring bean name and fetches that bean as a ChunkExecutor from the injected application context.
 * acceptType applies the same match without fetching anything. Spring must call
 * setApplicationContext before getChunkExecutor can succeed.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.vmware;

import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.job.executor.ChunkExecutorInstanceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class VmwareChunkExecutorInstanceFactory implements ChunkExecutorInstanceFactory, ApplicationContextAware {

	private static final Logger logger = LoggerFactory.getLogger(VmwareChunkExecutorInstanceFactory.class);

    private ApplicationContext appContext;

    /**
     * The constant names are the accepted type strings, and each constructor argument is the bean
     * name that gets looked up.
     */
    public enum AcceptType {
		VMWARE_RESOLVE_CHUNK("spVmwareResolveChunk"),
		VMWARE_DISCOVER_HOSTS_CHUNK("spVmwareDiscoverHostsChunk"),
		VMWARE_OBJECTS_DISCOVER_CHUNK("spVmwareObjectsDiscoverChunk"),
		VMWARE_CATALOG_MAINTENANCE_CHUNK("spVmwareMaintenanceChunk"),
        ;

        private String executorBeanName;

		private AcceptType(String bean) {
            this.executorBeanName = bean;
		}

		public String getExecutorBean() {
            return executorBeanName;
		}
        
	}

	@Override
	public ChunkExecutor getChunkExecutor(String type) {
		for(AcceptType atype : AcceptType.values()) {
			// The match uses name(), not the bean name, so "vmware_resolve_chunk" selects
			// spVmwareResolveChunk. A null type throws NullPointerException here.
			if (type.equalsIgnoreCase(atype.name()))
                return appContext.getBean(atype.getExecutorBean(), ChunkExecutor.class);
		}
		// An unknown type yields null instead of an exception.
		return null;
	}

	@Override
	public boolean acceptType(String type) {
		for(AcceptType atype : AcceptType.values()) {
			if (type.equalsIgnoreCase(atype.name()))
				return true;
		}
		return false;
	}

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        appContext = context;
    }

}
