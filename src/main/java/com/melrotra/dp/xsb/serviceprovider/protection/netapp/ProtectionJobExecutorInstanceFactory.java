/*
 * Lets the job framework find the NetApp protection job executor: acceptType recognises its job
 * type names, and getJobExecutor fetches the executor bean from the Spring context set through
 * setApplicationContext.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.netapp;

import com.melrotra.dp.xsb.job.executor.JobExecutor;
import com.melrotra.dp.xsb.job.executor.JobExecutorInstanceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Every accepted type and version maps to the single bean "netappProtectionJobExecutor".
 */
@Component
public class ProtectionJobExecutorInstanceFactory
                implements JobExecutorInstanceFactory, ApplicationContextAware {

    private static final Logger logger = LoggerFactory.getLogger(
                    ProtectionJobExecutorInstanceFactory.class);

    private ApplicationContext appContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
                    throws BeansException {
        this.appContext = applicationContext;
    }

    @Override
    public JobExecutor getJobExecutor(String type, String version) {
        // That bean is prototype-scoped, so every call returns a new ProtectionJobExecutorSWF and
        // no two jobs share its per-job fields.
        return appContext.getBean("netappProtectionJobExecutor", JobExecutor.class);
    }

    @Override
    public boolean acceptType(String type) {

        // Accepts either the package name or "PROTECTION.NETAPP", ignoring case; a null type
        // throws NullPointerException.
        boolean packageMatch = type.equalsIgnoreCase("com.melrotra.dp.xsb.serviceprovider.protection.netapp");
        boolean protectionMatch = type.equalsIgnoreCase("PROTECTION.NETAPP");


        // The non-short-circuit | evaluates both comparisons, but the result is the same as with
        // ||.
        return packageMatch | protectionMatch;
    }
}
