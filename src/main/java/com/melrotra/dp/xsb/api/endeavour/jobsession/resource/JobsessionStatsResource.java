/*
 * Carries the statistics of job sessions for the REST layer: an optional identity (id, name,
 * type), a start and end bound, one count per session status, and grand totals derived from those
 * counts. The assemblers in this package create an instance and then either copy DTO values in or
 * add DTO values onto the zero-initialised counts.
 * JobsessionStatsSummaryResourceAssembler.addStats fills the grand totals and success percent.
 * Links are attached through setLinks, which is inherited from BaseResourceSupport.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.melrotra.dp.xsb.commons.annotations.ECJsonProperty;

public class JobsessionStatsResource extends BaseResourceSupport {

  @JsonProperty("id")
  @ECJsonIgnoreNullValue
  private String id;

  @ECJsonIgnoreNullValue
  private String name;

  @ECJsonIgnoreNullValue
  private String type;

  /**
   * Every Long field starts at 0L rather than null, so callers can write getX() + value without a
   * null check. A null passed to any Long setter breaks that pattern, because the next such
   * addition throws NullPointerException on unboxing.
   */
  private Long start = 0L;

  private Long end = 0L;

  /**
   * These are grand totals, not counts per status: successful mirrors cntCompleted, failed mirrors
   * cntFailed, running is cntRunning + cntPending + cntCancelling, and warning is whatever remains
   * of totalRuns. addStats sets them, while JobsessionStatsResourceAssembler leaves them at 0.
   */
  private Long successful = 0L;

  private Long failed = 0L;

  private Long warning = 0L;

  private Long running = 0L;

  private Long totalRuns = 0L;

  /**
   * This field is primitive, so it defaults to 0.0 and is never null; addStats stores it already
   * rounded to two decimals, for example 66.67.
   */
  private float successPercent;

  /**
   * There is one count per session status, each annotated with the uppercase status name it stands
   * for. Their getters and setters use the form getWaitingCount rather than the field name.
   */
  @ECJsonProperty(name = "WAITING")
  private Long cntWaiting = 0L;

  @ECJsonProperty(name = "RUNNING")
  private Long cntRunning = 0L;

  @ECJsonProperty(name = "PENDING")
  private Long cntPending = 0L;

  @ECJsonProperty(name = "CANCELLING")
  private Long cntCancelling = 0L;

  @ECJsonProperty(name = "CANCELLED")
  private Long cntCancelled = 0L;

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

  public Long getCancelledCount() {
    return cntCancelled;
  }

  public void setCancelledCount(Long cancelled) {
    this.cntCancelled = cancelled;
  }

  public Long getCancellingCount() {
    return cntCancelling;
  }

  public void setCancellingCount(Long cancelling) {
    this.cntCancelling = cancelling;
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


  public Long getSuccessful() {
    return successful;
  }


  public void setSuccessful(Long successful) {
    this.successful = successful;
  }


  public Long getFailed() {
    return failed;
  }


  public void setFailed(Long failed) {
    this.failed = failed;
  }


  public Long getWarning() {
    return warning;
  }


  public void setWarning(Long warning) {
    this.warning = warning;
  }


  /**
   * Returns the grand total of in-progress sessions, not cntRunning, which getRunningCount
   * returns. After addStats, with 3 running, 1 pending and 0 cancelling, this is 4 while
   * getRunningCount is 3.
   */
  public Long getRunning() {
    return running;
  }


  public void setRunning(Long running) {
    this.running = running;
  }


  public Long getTotalRuns() {
    return totalRuns;
  }


  public void setTotalRuns(Long totalRuns) {
    this.totalRuns = totalRuns;
  }


  public float getSuccessPercent() {
    return successPercent;
  }


  public void setSuccessPercent(float successPercent) {
    this.successPercent = successPercent;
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

}
