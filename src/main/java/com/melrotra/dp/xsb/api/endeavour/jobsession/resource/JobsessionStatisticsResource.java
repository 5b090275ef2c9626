/*
 * Holds statistics for a job session, optionally linked to a task and a job, as a plain bean built
 * on BaseResourceSupport with paired getters and setters.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;

public class JobsessionStatisticsResource extends BaseResourceSupport 
{
    private Long jobsessionId;
    /**
     * Unlike jobsessionId, taskId and jobId carry ECJsonIgnoreNullValue, so either may stay null.
     */
    @ECJsonIgnoreNullValue
    private Long taskId;
    @ECJsonIgnoreNullValue
    private String jobId;

    /**
     * Typed Object, so any statistics value fits; the getter returns it as set, with no cast or
     * check.
     */
    private Object statistics; 

    public String getJobId() {
        return jobId;
    }
    public void setJobId(String jobId) {
        this.jobId = jobId;
    }
    public Long getJobsessionId() {
        return jobsessionId;
    }
    public void setJobsessionId(Long jobsessionId) {
        this.jobsessionId = jobsessionId;
    }
    public Long getTaskId() {
        return taskId;
    }
    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }
    public Object getStatistics() {
        return statistics;
    }
    public void setStatistics(Object statistics) {
        this.statistics = statistics;
    }

}
