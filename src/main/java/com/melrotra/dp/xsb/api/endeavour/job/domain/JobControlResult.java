/*
 * Collects the ids of jobs whose control action succeeded or failed, in two lists that start empty
 * and grow one id at a time.
 */
package com.melrotra.dp.xsb.api.endeavour.job.domain;

import java.util.ArrayList;
import java.util.List;

public class JobControlResult {
    private List<Long> successfulJobIds = new ArrayList<Long>();
    private List<Long> failedJobIds = new ArrayList<Long>();

    public List<Long> getSuccessfulJobIds() {
        return successfulJobIds;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes by the caller show
     * through; after passing null, addSuccessfulJobId throws a NullPointerException.
     */
    public void setSuccessfulJobIds(List<Long> successfulJobIds) {
        this.successfulJobIds = successfulJobIds;
    }
    
    public void addSuccessfulJobId(long jobId) {
        this.successfulJobIds.add(jobId);
    }

    public List<Long> getFailedJobIds() {
        return failedJobIds;
    }

    public void setFailedJobIds(List<Long> failedJobIds) {
        this.failedJobIds = failedJobIds;
    }
    
    public void addFailedJobId(long jobId) {
        this.failedJobIds.add(jobId);
    }
    
    /**
     * A null list counts as zero, so 3 successes and a null failed list give 3, while 3 successes
     * and 1 failure give 4.
     */
    public int getTotalJobCount() {
        int successfulCount = (successfulJobIds == null) ? 0 : successfulJobIds.size();
        int failedCount     = (failedJobIds == null) ? 0 : failedJobIds.size();
        return successfulCount + failedCount;
    }

}
