/*
 * Holds per-category counts of job sessions, the status-name lists that define each category, and
 * the most recent session. The counts are not computed here: callers fill them through the
 * setters. The constructor loads each status list from its static array, so the is...JobStatus
 * predicates can classify a status string by exact enum-name match. The live, active, pending and
 * idle lists only ever come from those arrays. The stoppable, resumable, cancelable and rerunnable
 * lists can be replaced by callers.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class JobsessionStatus {

  /**
   * Stays null until setLastJobsession is called; nothing here derives it from the counters.
   */
  private JobsessionDTO lastJobsession;
  /**
   * Counters start at zero and change only through their setters; nothing checks them against each
   * other or against the status lists.
   */
  private int liveJobsessions = 0;
  private int activeJobsessions = 0;
  private int pendingJobsessions = 0;
  private int idleJobsessions = 0;

  private int stoppableJobsessions = 0;
  private int resumableJobsessions = 0;
  private int cancelableJobsessions = 0;
  private int rerunnableJobsessions = 0;

  /**
   * These empty lists are always overwritten in the constructor, so a constructed instance never
   * exposes them.
   */
  private List<String> liveStatuses = Collections.emptyList();
  private List<String> activeStatuses = Collections.emptyList();
  private List<String> pendingStatuses = Collections.emptyList();
  private List<String> idleStatuses = Collections.emptyList();
  
  private List<String> stoppableStatuses = Collections.emptyList();
  private List<String> resumableStatuses = Collections.emptyList();
  private List<String> cancelableStatuses = Collections.emptyList();
  private List<String> rerunnableStatuses = Collections.emptyList();

  /**
   * LIVE is exactly ACTIVE plus PENDING, with no status in both, so a live status is always either
   * active or pending. IDLE shares no status with LIVE. Adding an XSBStatus value to one of these
   * arrays without the others breaks that split.
   */
  public final static String[] LIVE = { 
    XSBStatus.RUNNING.name(), XSBStatus.WAITING.name(), 
    XSBStatus.SUSPENDING.name(), XSBStatus.SUSPENDED.name(), XSBStatus.RESUMING.name(), 
    XSBStatus.CANCELLING.name(), XSBStatus.STOPPING.name(), XSBStatus.STOPPED.name(), 
    XSBStatus.ABORTING.name(), XSBStatus.PENDING.name() };
  
  public final static String[] ACTIVE = { 
    XSBStatus.RUNNING.name(), 
    XSBStatus.STOPPING.name(), XSBStatus.SUSPENDING.name(), XSBStatus.RESUMING.name(), 
    XSBStatus.CANCELLING.name(), XSBStatus.ABORTING.name() };

  public final static String[] PENDING = {
    XSBStatus.WAITING.name(), 
    XSBStatus.SUSPENDED.name(), XSBStatus.STOPPED.name(), 
    XSBStatus.PENDING.name() }; 

  public final static String[] IDLE = { 
    XSBStatus.COMPLETED.name(), XSBStatus.PARTIAL.name(), 
    XSBStatus.FAILED.name(), XSBStatus.SKIPPED.name(), 
    XSBStatus.CANCELLED.name(), XSBStatus.ABORTED.name() } ; 

  /**
   * The action arrays are subsets of the state arrays: STOPPABLE and CANCELABLE lie within LIVE,
   * RESUMABLE within PENDING, and RERUNNABLE within IDLE.
   */
  public final static String[] STOPPABLE = { 
    XSBStatus.RUNNING.name(), XSBStatus.WAITING.name() };
  
  public final static String[] RESUMABLE = {
    XSBStatus.STOPPED.name(), XSBStatus.SUSPENDED.name() };
  
  public final static String[] CANCELABLE = { 
    XSBStatus.RUNNING.name(), XSBStatus.SUSPENDED.name(),
    XSBStatus.WAITING.name() };
  
  public final static String[] RERUNNABLE = { 
    XSBStatus.PARTIAL.name() };
  

  public JobsessionDTO getLastJobsession() {
    return lastJobsession;
  }

  public void setLastJobsession(JobsessionDTO lastJobsession) {
    this.lastJobsession = lastJobsession;
  }

  public JobsessionStatus() {

    // Arrays.asList wraps each static array without copying, so every list is a fixed-size view
    // over the same elements as the public constant.
    liveStatuses = Arrays.asList(LIVE);
    activeStatuses = Arrays.asList(ACTIVE);
    pendingStatuses = Arrays.asList(PENDING);
    idleStatuses = Arrays.asList(IDLE);
    
    stoppableStatuses = Arrays.asList(STOPPABLE);
    resumableStatuses = Arrays.asList(RESUMABLE);
    cancelableStatuses = Arrays.asList(CANCELABLE);
    rerunnableStatuses = Arrays.asList(RERUNNABLE);

  }

  public int getLiveJobsessions() {
    return liveJobsessions;
  }

  public void setLiveJobsessions(int liveJobsessions) {
    this.liveJobsessions = liveJobsessions;
  }

  public int getActiveJobsessions() {
    return activeJobsessions;
  }

  public void setActiveJobsessions(int activeJobsessions) {
    this.activeJobsessions = activeJobsessions;
  }

  public int getPendingJobsessions() {
    return pendingJobsessions;
  }

  public void setPendingJobsessions(int pendingJobsessions) {
    this.pendingJobsessions = pendingJobsessions;
  }

  public int getIdleJobsessions() {
    return idleJobsessions;
  }


  public void setIdleJobsessions(int idleJobsessions) {
    this.idleJobsessions = idleJobsessions;
  }

  public List<String> getLiveStatuses() {
    return liveStatuses;
  }

  public List<String> getActiveStatuses() {
    return activeStatuses;
  }

  public List<String> getPendingStatuses() {
    return pendingStatuses;
  }

  public List<String> getIdleStatuses() {
    return idleStatuses;
  }

  /**
   * Matches by exact, case-sensitive enum name. For example "WAITING" is live and pending but not
   * active, while "waiting" matches nothing. A null status returns false because no list holds
   * null.
   */
  public boolean isLiveJobStatus( String currentStatus) {
    return liveStatuses.contains( currentStatus );
  }

  public boolean isActiveJobStatus(String currentStatus) {
    return activeStatuses.contains( currentStatus );
  }

  public boolean isPendingJobStatus( String currentStatus) {
    return pendingStatuses.contains( currentStatus );
  }

  public boolean isIdleJobStatus( String currentStatus) {
    return idleStatuses.contains( currentStatus );
  }

  public int getStoppableJobsessions() {
    return stoppableJobsessions;
  }

  public void setStoppableJobsessions(int stoppableJobsessions) {
    this.stoppableJobsessions = stoppableJobsessions;
  }

  public List<String> getStoppableStatuses() {
    return stoppableStatuses;
  }

  /**
   * Replaces the list the constructor installed; no predicate here reads the action lists, so this
   * changes only what the getter returns.
   */
  public void setStoppableStatuses(List<String> stoppableStatuses) {
    this.stoppableStatuses = stoppableStatuses;
  }

  public List<String> getResumableStatuses() {
    return resumableStatuses;
  }

  public void setResumableStatuses(List<String> resumableStatuses) {
    this.resumableStatuses = resumableStatuses;
  }

  public int getResumableJobsessions() {
    return resumableJobsessions;
  }

  public void setResumableJobsessions(int resumableJobsessions) {
    this.resumableJobsessions = resumableJobsessions;
  }

  public int getCancelableJobsessions() {
    return cancelableJobsessions;
  }

  public void setCancelableJobsessions(int cancelableJobsessions) {
    this.cancelableJobsessions = cancelableJobsessions;
  }

  public List<String> getCancelableStatuses() {
    return cancelableStatuses;
  }

  public void setCancelableStatuses(List<String> cancelableStatuses) {
    this.cancelableStatuses = cancelableStatuses;
  }

  public List<String> getRerunnableStatuses() {
    return rerunnableStatuses;
  }

  public void setRerunnableStatuses(List<String> rerunnableStatuses) {
    this.rerunnableStatuses = rerunnableStatuses;
  }

  public int getRerunnableJobsessions() {
    return rerunnableJobsessions;
  }

  public void setRerunnableJobsessions(int rerunnableJobsessions) {
    this.rerunnableJobsessions = rerunnableJobsessions;
  }
}
