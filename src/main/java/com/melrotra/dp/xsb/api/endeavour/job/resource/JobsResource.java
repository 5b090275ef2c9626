/*
 * Mutable bean filled through setters; Jackson writes the list under "jobs", and the unset
 * defaults are a null list and zero for total and page.
 */
package com.melrotra.dp.xsb.api.endeavour.job.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

/**
 * One page of jobs with the total and the 1-based page number.
 */
public class JobsResource extends BaseResourceSupport {

    @JsonProperty("jobs")
    private List<JobResource> jobs;

    /**
     * Stored independently of the list, so it need not equal jobs.size().
     */
    private long total;

    /**
     * No check enforces 1-based numbering; zero or negative values are kept as given.
     */
    private long page;

    public List<JobResource> getJobs() {
        return jobs;
    }

    public void setJobs(List<JobResource> jobs) {
        this.jobs = jobs;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getPage() {
        return page;
    }

    public void setPage(long page) {
        this.page = page;
    }
}
