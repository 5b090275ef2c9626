/*
 * Picks a JobExecutor for a job type and version by scanning the JobExecutorInstanceFactory
 * plugins from the injected registry. It delegates to the first plugin that accepts the type.
 * Spring wires the registry in through the constructor.
 */
package com.melrotra.dp.xsb.job.executor.impl;

import com.melrotra.dp.xsb.commons.XSBPluginNotFoundException;
import com.melrotra.dp.xsb.commons.plugin.ServiceInstances;
import com.melrotra.dp.xsb.job.executor.JobExecutor;
import com.melrotra.dp.xsb.job.executor.JobExecutorFactory;
import com.melrotra.dp.xsb.job.executor.JobExecutorInstanceFactory;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JobExecutorFactoryImpl implements JobExecutorFactory{
    
    private ServiceInstances<JobExecutorInstanceFactory> jeInstanceFactories;
    
    @Autowired
    JobExecutorFactoryImpl(ServiceInstances<JobExecutorInstanceFactory> jeInstanceFactories){
    	this.jeInstanceFactories = jeInstanceFactories;
    }
    
    @Override
    public JobExecutor getJobExecutor(String type, String version){
        // The list comes from the registry on every call; nothing is cached between lookups.
        List<JobExecutorInstanceFactory> allJEIFs=jeInstanceFactories.getAvailableSvcInstances();
        
        // Only the type decides which factory is chosen; version is passed through to that factory
        // untouched. If two plugins accept "batch", the first listed one gets both type and
        // version.
        for(JobExecutorInstanceFactory f : allJEIFs)
            if(f.acceptType(type))
                return f.getJobExecutor(type, version);
        
        // No accepting factory, or an empty list, ends here with the type in the exception.
        throw new XSBPluginNotFoundException(type);
    }

}
