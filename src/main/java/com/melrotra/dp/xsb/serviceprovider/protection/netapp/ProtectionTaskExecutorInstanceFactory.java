/*
 * Tells the job framework which task types the NetApp protection provider handles and builds an
 * executor for each one. acceptType answers for eight type strings. getTaskExecutor then fetches a
 * bean by name from the Spring ApplicationContext stored by setApplicationContext, passing the
 * type string as an extra argument. Both methods call equalsIgnoreCase on type, so matching
 * ignores case and type must not be null.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.netapp;

import com.melrotra.dp.xsb.job.executor.TaskExecutor;
import com.melrotra.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * It is task executor factory for protection which returns the protection specific task executors. 
 *
 *
 */
@Component
public class ProtectionTaskExecutorInstanceFactory implements TaskExecutorInstanceFactory, ApplicationContextAware {

	private static final Logger logger = LoggerFactory.getLogger(ProtectionTaskExecutorInstanceFactory.class);
	
	private ApplicationContext appContext;

    @Override
    public TaskExecutor getTaskExecutor(String type) {
    	// The two replication types map to their own beans through literal names equal to
    	// PROTECTION_REPLICATION_TASK_RESOLVE_EXECUTOR_BEAN_NAME and
    	// PROTECTION_REPLICATION_TASK_EXECUTOR_BEAN_NAME.
    	if(type.equalsIgnoreCase("NETAPP_PROTECTION_REPLICATION_RESOLVE_TASK")){
	    	return (TaskExecutor) appContext.getBean("netappProtectionReplicationTaskResolveExecutor", type);
    	}
    	else if(type.equalsIgnoreCase("NETAPP_PROTECTION_REPLICATION_TASK")){
	    	return (TaskExecutor) appContext.getBean("netappProtectionReplicationTaskExecutor", type);
    	}
        else if(type.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_ASSOCIATE_TRIGGERS)){
	    	return (TaskExecutor) appContext.getBean(ProtectionServiceProviderConstants.PROTECTION_JOB_TRIGGER_ASSOC_EXECUTOR_BEAN_NAME, type);
    	}
    	else{
	    	// Every other type, including ones acceptType would reject, gets the generic
	    	// ProtectionTaskExecutor, which picks its chunk type from the same string.
	    	return (TaskExecutor) appContext.getBean(ProtectionServiceProviderConstants.PROTECTION_TASK_EXECUTOR_BEAN_NAME, type);
    	}
    }

    @Override
    public boolean acceptType(String type) {
        // Accepted types without a branch above, such as the resolve, snapshot, pre-and-post-snap
        // and maintenance types, reach the generic executor.
        return (type.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_RESOLVE) ||
                type.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_RESOLVE_SP) ||
        		type.equalsIgnoreCase("PRE_AND_POST_SNAP_TASK") ||
                type.equalsIgnoreCase("NETAPP_PROTECTION_SNAPSHOT_TASK") ||
                type.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_ASSOCIATE_TRIGGERS)||
                type.equalsIgnoreCase("NETAPP_PROTECTION_REPLICATION_TASK")||
                type.equalsIgnoreCase("NETAPP_PROTECTION_REPLICATION_RESOLVE_TASK")||
                type.equalsIgnoreCase(ProtectionServiceProviderConstants.TASK_TYPE_MAINTENANCE)
        );
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.appContext = applicationContext;
    }
}
