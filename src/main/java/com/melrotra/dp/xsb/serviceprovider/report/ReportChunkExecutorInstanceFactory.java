/*
 * Maps a chunk-executor type string to a Spring bean name and fetches that bean from the
 * application context. Types match the enum constant names case-insensitively, so
 * "report_resolve_chunk" selects the bean spReportResolveChunk. acceptType applies the same match
 * without fetching a bean. Spring must call setApplicationContext before getChunkExecutor is used.
 */
package com.melrotra.dp.xsb.serviceprovider.report;

import org.springframework.stereotype.Component;

import com.melrotra.dp.xsb.job.executor.ChunkExecutor;
import com.melrotra.dp.xsb.job.executor.ChunkExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

@Component
public class ReportChunkExecutorInstanceFactory implements
        ChunkExecutorInstanceFactory, ApplicationContextAware
{
    /**
     * Filled in by Spring through setApplicationContext, because this class implements
     * ApplicationContextAware.
     */
    ApplicationContext appContext;

    /**
     * The enum constant name is the accepted type string, and the constructor argument is the bean
     * to fetch.
     */
    public static enum AcceptType {
        REPORT_RESOLVE_CHUNK ("spReportResolveChunk"),
        REPORT_RUNREPORT_CHUNK ("spReportRunreportChunk"),
        REPORT_STOREEXPORT_CHUNK ("spReportStoreExportChunk"),
        REPORT_MAINTENANCE_CHUNK ("spReportMaintenanceChunk");

        private String executorBeanName;
        AcceptType(String bean) {
            this.executorBeanName = bean;
        }
        public String getExecutorBean() {
            return executorBeanName;
        }
    }

    @Override
    public ChunkExecutor getChunkExecutor (String type)
    {
        // A null type throws NullPointerException here, because equalsIgnoreCase is called on it.
        for (AcceptType accept : AcceptType.values()) {
            if (type.equalsIgnoreCase(accept.name())) {
                return appContext.getBean (accept.getExecutorBean(), ChunkExecutor.class);
            }
        }
        // An unmatched type returns null rather than throwing, so callers can check acceptType
        // first.
        return null;
    }

    @Override
    public boolean acceptType(String type)
    {
        for (AcceptType accept : AcceptType.values()) {
            if (type.equalsIgnoreCase(accept.name())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
        throws BeansException {
        this.appContext = applicationContext;
    }
}
