/*
 * Maps a task type to a TaskExecutor by querying the injected TaskExecutorInstanceFactory plugins
 * in list order. The first one that accepts the type creates the executor. Spring provides the
 * registry via constructor injection.
 */
package com.melrotra.dp.xsb.job.executor.impl;

import com.melrotra.dp.xsb.commons.XSBPluginNotFoundException;
import com.melrotra.dp.xsb.commons.plugin.ServiceInstances;
import com.melrotra.dp.xsb.job.executor.TaskExecutor;
import com.melrotra.dp.xsb.job.executor.TaskExecutorFactory;
import com.melrotra.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TaskExecutorFactoryImpl implements TaskExecutorFactory{
    
    private ServiceInstances<TaskExecutorInstanceFactory> teInstanceFactories;
    
    @Autowired
    TaskExecutorFactoryImpl(ServiceInstances<TaskExecutorInstanceFactory> teInstanceFactories){
        this.teInstanceFactories = teInstanceFactories;
    }

    public TaskExecutor getTaskExecutor(String type){
        // The registry is asked for its factories on each call, so this class keeps no list of its
        // own.
        List<TaskExecutorInstanceFactory> allTEIFs=teInstanceFactories.getAvailableSvcInstances();
        
        // Stops at the first factory whose acceptType is true; later factories accepting the same
        // type are ignored.
        for(TaskExecutorInstanceFactory f : allTEIFs)
            if(f.acceptType(type))
                return f.getTaskExecutor(type);
        
        // Thrown when nothing accepts the type, including an empty plugin list.
        throw new XSBPluginNotFoundException(type);
    }
    
}
