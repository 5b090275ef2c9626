package com.melrotra.dp.xsb.service.jobmanager.impl;

import org.springframework.batch.core.repository.support.JobRepositoryFactoryBean;

/**
 * Constructing this bean leaves the current thread's context class loader set to Spring Batch's
 * loader.
 */
public class EndeavourJobRepositoryFactoryBean extends JobRepositoryFactoryBean {
    public EndeavourJobRepositoryFactoryBean() {
        // Use the class loader of Spring Batch as the thread's context class loader
        Thread.currentThread().setContextClassLoader(JobRepositoryFactoryBean.class.getClassLoader());
    }
}
