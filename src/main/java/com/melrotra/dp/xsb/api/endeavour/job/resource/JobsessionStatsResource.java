/*
 * Holds one job's session statistics: identity fields, start and end values, nine per-status
 * counters and a run total. JobsessionStatsAssembler fills it, and JobStatusAssembler places it in
 * the status map under stats. Accessors use names such as WaitingCount while the fields are
 * cntWaiting, and each per-status counter field carries an upper-case ECJsonProperty name.
 */
package com.melrotra.dp.xsb.api.endeavour.job.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.melrotra.dp.xsb.commons.annotations.ECJsonProperty;

public class JobsessionStatsResource extends BaseResourceSupport {

    public void setId(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }

    public void setType(String type) {
        this.type = type;
    }
    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Getter and setter names differ from the field name cntWaiting, and every counter below
     * follows the same pattern.
     */
    public Long getWaitingCount() {
        return cntWaiting;
    }
    public void setWaitingCount(Long waiting) {
        this.cntWaiting = waiting;
    }

    public Long getRunningCount() {
        return cntRunning;
    }
    public void setRunningCount(Long running) {
        this.cntRunning = running;
    }

    public Long getPendingCount() {
        return cntPending;
    }
    public void setPendingCount(Long pending) {
        this.cntPending = pending;
    }

    public Long getStoppedCount() {
        return cntStopped;
    }
    public void setStoppedCount(Long stopped) {
        this.cntStopped = stopped;
    }

    public Long getAbortedCount() {
        return cntAborted;
    }
    public void setAbortedCount(Long aborted) {
        this.cntAborted = aborted;
    }

    public Long getFailedCount() {
        return cntFailed;
    }
    public void setFailedCount(Long failed) {
        this.cntFailed = failed;
    }

    public Long getPartialCount() {
        return cntPartial;
    }
    public void setPartialCount(Long partial) {
        this.cntPartial = partial;
    }

    public Long getCompletedCount() {
        return cntCompleted;
    }
    public void setCompletedCount(Long completed) {
        this.cntCompleted = completed;
    }

    public Long getOtherCount() {
        return cntOther;
    }
    public void setOtherCount(Long other) {
        this.cntOther = other;
    }

    public Long getTotalRuns() {
        return totalRuns;
    }
    public void setTotalRuns(Long totalRuns) {
        this.totalRuns = totalRuns;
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

    @JsonProperty("id")
    @ECJsonIgnoreNullValue
    private String id;

    @ECJsonIgnoreNullValue
    private String name;

    @ECJsonIgnoreNullValue
    private String type;

    /**
     * start and end default to 0 rather than null.
     */
    private Long start = 0L;

    private Long end = 0L;

    /**
     * Counters start at 0L so JobsessionStatsAssembler can add DAO values to them directly.
     */
    @ECJsonProperty(name = "WAITING")
    private Long cntWaiting = 0L;

    @ECJsonProperty(name = "RUNNING")
    private Long cntRunning = 0L;

    @ECJsonProperty(name = "PENDING")
    private Long cntPending = 0L;

    @ECJsonProperty(name = "STOPPED")
    private Long cntStopped = 0L;

    @ECJsonProperty(name = "ABORTED")
    private Long cntAborted = 0L;

    @ECJsonProperty(name = "FAILED")
    private Long cntFailed = 0L;

    @ECJsonProperty(name = "PARTIAL")
    private Long cntPartial = 0L;

    @ECJsonProperty(name = "COMPLETED")
    private Long cntCompleted = 0L;

    @ECJsonProperty(name = "OTHER")
    private Long cntOther = 0L;

    /**
     * totalRuns also starts at 0, and unlike the per-status counters it has no ECJsonProperty
     * annotation.
     */
    private Long totalRuns = 0L;
}
