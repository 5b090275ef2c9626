/*
 * Holds a page of jobsession resources with its paging numbers, on the shared resource base.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

/**
 * One page of jobsessions with the total and the 1-based page number.
 */
public class JobsessionsResource extends BaseResourceSupport {

    /**
     * Has no default, so it stays null rather than empty until it is set.
     */
    private List<JobsessionResource> sessions;
    /**
     * Both numbers are primitives and read 0 until they are set.
     */
    private long total;
    private long page;

    public List<JobsessionResource> getSessions() {
        return sessions;
    }

    public void setSessions(List<JobsessionResource> sessions) {
        this.sessions = sessions;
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
