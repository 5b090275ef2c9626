/*
 * Supplies report job executors to the job framework. acceptType matches the type
 * "serviceprovider.report" or exactly "REPORT.", ignoring case. getJobExecutor ignores type and
 * version and fetches the "reportJobExecutor" bean, which is prototype-scoped, so each call yields
 * a new executor. Spring supplies the context through setApplicationContext.
 */
package com.melrotra.dp.xsb.serviceprovider.report;

import org.springframework.stereotype.Component;

import com.melrotra.dp.xsb.job.executor.JobExecutor;
import com.melrotra.dp.xsb.job.executor.JobExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

@Component
public class ReportJobExecutorInstanceFactory implements
		JobExecutorInstanceFactory, ApplicationContextAware {

    ApplicationContext appContext;

    public JobExecutor getJobExecutor(String type, String version) {

        return appContext.getBean("reportJobExecutor", JobExecutor.class);
    }

	public boolean acceptType(String type) {

        /*
         *  Note: Also accepts the type "REPORT.".
         */

        boolean matchesServiceProvider = type.equalsIgnoreCase("serviceprovider.report");
        // An exact match, not a prefix test, so "REPORT.X" is rejected. A null type throws.
        boolean matchesReportPrefix = type.equalsIgnoreCase("REPORT.");

		return matchesServiceProvider | matchesReportPrefix;
	}

    @Override
    public void setApplicationContext(ApplicationContext appContext)
            throws BeansException {

        this.appContext = appContext;
    }
}
