/*
 * Response body for the outcome of a job control request, carrying a job count and the ids that
 * succeeded and failed, plus links set through the inherited setLinks.
 */
package com.melrotra.dp.xsb.api.endeavour.job.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Resource to capture jobs control result
 *
 */
public class JobControlResultResource extends BaseResourceSupport {
    /**
     * Set separately rather than computed from the two lists, so it matches their sizes only when
     * the assembler fills all three from one JobControlResult.
     */
    private int jobCount;
    private List<Long> successfulJobIds = new ArrayList<Long>();
    private List<Long> failedJobIds = new ArrayList<Long>();

    public int getJobCount() {
        return jobCount;
    }

    public void setJobCount(int jobCount) {
        this.jobCount = jobCount;
    }

    public List<Long> getSuccessfulJobIds() {
        return successfulJobIds;
    }

    public void setSuccessfulJobIds(List<Long> successfulJobIds) {
        this.successfulJobIds = successfulJobIds;
    }

    public List<Long> getFailedJobIds() {
        return failedJobIds;
    }

    public void setFailedJobIds(List<Long> failedJobIds) {
        this.failedJobIds = failedJobIds;
    }

}
