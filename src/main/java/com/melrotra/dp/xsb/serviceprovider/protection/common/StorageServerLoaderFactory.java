/*
 * Keeps the Spring application context it is given and uses it to fetch the loader bean by name,
 * initializing it with the caller's task context and filter before returning it.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.job.TaskContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class StorageServerLoaderFactory implements ApplicationContextAware {
    
    /**
     * If getStorageServerLoader runs before Spring sets this, the bean lookup fails with a
     * NullPointerException.
     */
    private ApplicationContext appContext;
    private static final Logger logger = LoggerFactory.getLogger(StorageServerLoaderFactory.class);

    @Override
    public void setApplicationContext(ApplicationContext appContext) throws BeansException {
        this.appContext = appContext;
    }

    public StorageServerLoader getStorageServerLoader(TaskContext taskContext, StorageServerLoaderFilter storageServerLoaderFilter){
        StorageServerLoader storageServerLoader;
        try {
            // A bean with this name of another type makes the cast throw ClassCastException, which
            // the catch below logs and rethrows.
            storageServerLoader = (StorageServerLoader) appContext.getBean("storageServerLoaderImpl");
            storageServerLoader.initializeLoader(taskContext, storageServerLoaderFilter);
            return storageServerLoader;
        } catch (Exception e) {
            logger.info("Error occured while getting storageLoader bean "+e);
            throw e;
        }
    }
}
