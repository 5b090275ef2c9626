/*
 * Hands out JobSessionStatsUpdater instances from the Spring application context, which Spring
 * supplies through setApplicationContext.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class JobSessionStatsUpdaterFactory implements ApplicationContextAware {

    private ApplicationContext appContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.appContext = applicationContext;

    }

    /**
     * Each call looks up the prototype bean by name, so it returns a new uninitialised updater;
     * init still has to be called on it with the task's status updater.
     */
    public JobSessionStatsUpdater getJobSessionStatsUpdater(TaskStatusUpdater taskStatusUpdater) {

        return (JobSessionStatsUpdater) appContext.getBean("jobSessionStatsUpdater");
    }

}
