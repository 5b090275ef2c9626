/*
 * Carries the outcome of one item for JobSessionStatsUpdater: its resource type, which is matched
 * against a statistics record's type, and success, failure and skip flags.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics;

public class JobStatsParam {

    private JobSessionResourceStatistics.ResourceType resourceType;
    /**
     * The three flags are independent booleans, all false by default; JobSessionStatsUpdater
     * checks failed first, then success, then skipped, so at most one count rises per entry even
     * if several are set.
     */
    private boolean isSuccess;
    private boolean isFailed;
    private boolean isSkipped;
    private String names;
    private String id;
    /**
     * Boxed, so total stays null until setTotal is called.
     */
    private Integer total;

    public JobSessionResourceStatistics.ResourceType getResourceType() {
        return resourceType;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public boolean isFailed() {
        return isFailed;
    }

    public boolean isSkipped() {
        return isSkipped;
    }

    public String getNames() {
        return names;
    }

    public String getId() {
        return id;
    }

    public void setResourceType(JobSessionResourceStatistics.ResourceType resourceType) {
        this.resourceType = resourceType;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public void setFailed(boolean isFailed) {
        this.isFailed = isFailed;
    }

    public void setSkipped(boolean isSkipped) {
        this.isSkipped = isSkipped;
    }

    public void setNames(String names) {
        this.names = names;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the total
     */
    public Integer getTotal() {
        return total;
    }

    /**
     * @param total the total to set
     */
    public void setTotal(Integer total) {
        this.total = total;
    }

}
