/*
 * Holds the state of one jobsession as a mutable data holder: identifiers, type and status labels,
 * timing, retention flags, actions, a policy snapshot and a task list. Every field is a reference
 * type, so null stands for a value that was never set, and each getter returns exactly what its
 * setter stored. No method derives, validates or reconciles one field from another, so callers
 * must keep related values consistent themselves.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;
import java.util.Map;

/**
 * One jobsession: its job, policy snapshot, state, timing, retention and actions, and optionally its tasks.
 */
public class JobsessionResource extends BaseResourceSupport {

    /**
     * The session and job identifiers are independent strings; setting one never updates the
     * other, and nothing here checks that they belong together.
     */
    private String sessionId;
    private String jobId;
    private String jobName;
    /**
     * Each code and its display-name partner are stored separately, and no label is derived from
     * its code, so changing a type or subtype leaves the old label in place unless the caller
     * resets it too.
     */
    private String type;
    private String typeDisplayName;
    private String subType;
    private String subTypeDisplayName;
    private String subPolicyType;
    private String subPolicyTypeDisplayName;
    private String serviceId;
    private String displayName;
    private String indexStatus;
    /**
     * Status and its display name follow the same rule as the type pairs: updating one does not
     * touch the other.
     */
    private String status;
    private String statusDisplayName;
    /**
     * Results and statistics accept any object, so callers must inspect or cast them before use.
     */
    private Object results;
    private String description;
    /**
     * Start, end and duration are stored independently; duration is not computed from end minus
     * start, and nothing checks that end comes after start, so whoever updates one must update the
     * others if they need to agree.
     */
    private Long start;
    private Long end;
    private Long duration;
    private Long lastUpdate;
    /**
     * This count is not tied to the size of the task list; either can be set while the other is
     * null or different.
     */
    private Long numTasks;
    private Long previousLastTask;
    /**
     * No range check is applied here, so null or any integer, even one above 100, is stored as
     * given.
     */
    private Integer percent;
    private Map<String, Object> properties;
    private Object statistics;
    /**
     * The two time fields and the expired flag are kept apart; expired is never recomputed from
     * them.
     */
    private Long expiresAt;
    private Long expirationTime;
    /**
     * A retention amount only has meaning together with its unit, yet each is set on its own, so a
     * null in either leaves retention unspecified.
     */
    private Long retention;
    private String retentionUnit;
    /**
     * These Boolean flags have three states: null, true and false; unboxing an unset flag throws
     * NullPointerException, so compare against Boolean.TRUE instead.
     */
    private Boolean expired;
    private Boolean hasCatalog;
    private Boolean hasCondensed;
    private Boolean wormProtected;
    private Boolean rerunnable;
    private Boolean userUpdate;
    private Boolean supportsResourceProgress;
    /**
     * Actions, the policy snapshot and tasks are held by reference, not copied.
     */
    private List<ActionResource> actions;
    private PolicySnapshot policySnapshot;
    private List<TaskResource> tasks;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeDisplayName() {
        return typeDisplayName;
    }

    public void setTypeDisplayName(String typeDisplayName) {
        this.typeDisplayName = typeDisplayName;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getSubTypeDisplayName() {
        return subTypeDisplayName;
    }

    public void setSubTypeDisplayName(String subTypeDisplayName) {
        this.subTypeDisplayName = subTypeDisplayName;
    }

    public String getSubPolicyType() {
        return subPolicyType;
    }

    public void setSubPolicyType(String subPolicyType) {
        this.subPolicyType = subPolicyType;
    }

    public String getSubPolicyTypeDisplayName() {
        return subPolicyTypeDisplayName;
    }

    public void setSubPolicyTypeDisplayName(String subPolicyTypeDisplayName) {
        this.subPolicyTypeDisplayName = subPolicyTypeDisplayName;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getIndexStatus() {
        return indexStatus;
    }

    public void setIndexStatus(String indexStatus) {
        this.indexStatus = indexStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusDisplayName() {
        return statusDisplayName;
    }

    public void setStatusDisplayName(String statusDisplayName) {
        this.statusDisplayName = statusDisplayName;
    }

    public Object getResults() {
        return results;
    }

    public void setResults(Object results) {
        this.results = results;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getStart() {
        return start;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public Long getEnd() {
        return end;
    }

    public void setEnd(Long end) {
        this.end = end;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public Long getNumTasks() {
        return numTasks;
    }

    public void setNumTasks(Long numTasks) {
        this.numTasks = numTasks;
    }

    public Long getPreviousLastTask() {
        return previousLastTask;
    }

    public void setPreviousLastTask(Long previousLastTask) {
        this.previousLastTask = previousLastTask;
    }

    public Integer getPercent() {
        return percent;
    }

    public void setPercent(Integer percent) {
        this.percent = percent;
    }

    /**
     * Returns the stored map itself, so entries a caller adds or removes change this resource.
     */
    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    public Object getStatistics() {
        return statistics;
    }

    public void setStatistics(Object statistics) {
        this.statistics = statistics;
    }

    public Long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(Long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public Long getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(Long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public Long getRetention() {
        return retention;
    }

    public void setRetention(Long retention) {
        this.retention = retention;
    }

    public String getRetentionUnit() {
        return retentionUnit;
    }

    public void setRetentionUnit(String retentionUnit) {
        this.retentionUnit = retentionUnit;
    }

    /**
     * May return null when the flag was never set, which is distinct from false.
     */
    public Boolean getExpired() {
        return expired;
    }

    public void setExpired(Boolean expired) {
        this.expired = expired;
    }

    public Boolean getHasCatalog() {
        return hasCatalog;
    }

    public void setHasCatalog(Boolean hasCatalog) {
        this.hasCatalog = hasCatalog;
    }

    public Boolean getHasCondensed() {
        return hasCondensed;
    }

    public void setHasCondensed(Boolean hasCondensed) {
        this.hasCondensed = hasCondensed;
    }

    public Boolean getWormProtected() {
        return wormProtected;
    }

    public void setWormProtected(Boolean wormProtected) {
        this.wormProtected = wormProtected;
    }

    public Boolean getRerunnable() {
        return rerunnable;
    }

    public void setRerunnable(Boolean rerunnable) {
        this.rerunnable = rerunnable;
    }

    public Boolean getUserUpdate() {
        return userUpdate;
    }

    public void setUserUpdate(Boolean userUpdate) {
        this.userUpdate = userUpdate;
    }

    public Boolean getSupportsResourceProgress() {
        return supportsResourceProgress;
    }

    public void setSupportsResourceProgress(Boolean supportsResourceProgress) {
        this.supportsResourceProgress = supportsResourceProgress;
    }

    /**
     * Returns the stored list itself; changes made through it show up in this resource.
     */
    public List<ActionResource> getActions() {
        return actions;
    }

    public void setActions(List<ActionResource> actions) {
        this.actions = actions;
    }

    public PolicySnapshot getPolicySnapshot() {
        return policySnapshot;
    }

    public void setPolicySnapshot(PolicySnapshot policySnapshot) {
        this.policySnapshot = policySnapshot;
    }

    /**
     * Returns null when no task list was set, so check before iterating.
     */
    public List<TaskResource> getTasks() {
        return tasks;
    }

    /**
     * Stores the given list as is; later changes the caller makes to that list show up here, and
     * numTasks is left unchanged.
     */
    public void setTasks(List<TaskResource> tasks) {
        this.tasks = tasks;
    }
}
