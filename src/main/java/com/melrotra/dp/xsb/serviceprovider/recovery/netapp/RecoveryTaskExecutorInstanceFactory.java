/*
 * Creates RecoveryTaskExecutor instances for the job framework. acceptType tells whether a task
 * type belongs to this provider. getTaskExecutor fetches a new prototype executor from the Spring
 * context and hands the type to its constructor. Spring injects the application context through
 * setApplicationContext, and getTaskExecutor cannot work until that has happened.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import com.melrotra.dp.xsb.job.executor.TaskExecutor;
import com.melrotra.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class RecoveryTaskExecutorInstanceFactory implements TaskExecutorInstanceFactory, ApplicationContextAware {
    private ApplicationContext appContext;
    @Override
    public TaskExecutor getTaskExecutor(String type) {
        // getBean with an argument builds a fresh prototype instance and passes type to
        // RecoveryTaskExecutor(String). It does not check acceptType itself.
        return (TaskExecutor) appContext.getBean(RecoveryServiceProviderConstants.RECOVERY_TASK_EXECUTOR_BEAN_NAME, type);
    }

    @Override
    public boolean acceptType(String type) {
        // Tests the type against the ten task types, ignoring case. type must not be null, since
        // equalsIgnoreCase is called on it.
        return type.equalsIgnoreCase(RecoveryServiceProviderConstants.TASK_TYPE_RESOLVE)
                || type.equalsIgnoreCase(RecoveryServiceProviderConstants.TASK_TYPE_MAINTENANCE)
                ||type.equalsIgnoreCase(RecoveryServiceProviderConstants.TASK_TYPE_IA_VOL_RECOVERY)
                || type.equalsIgnoreCase(RecoveryServiceProviderConstants.TASK_TYPE_IA_VOL_END)
                || type.equalsIgnoreCase(RecoveryServiceProviderConstants.TASK_TYPE_IA_VOL_CANCEL)
                || type.equalsIgnoreCase(RecoveryServiceProviderConstants.TASK_TYPE_IA_VOL_IR)
                || type.equalsIgnoreCase(RecoveryServiceProviderConstants.TASK_TYPE_RV_RECOVERY)
                || type.equalsIgnoreCase(RecoveryServiceProviderConstants.TASK_TYPE_RV_CANCEL)
                ||type.equalsIgnoreCase(RecoveryServiceProviderConstants.TASK_TYPE_RF_RECOVERY)
                || type.equalsIgnoreCase(RecoveryServiceProviderConstants.TASK_TYPE_RF_CANCEL);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        appContext = applicationContext;
    }
}
