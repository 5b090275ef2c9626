/*
 * Mutable snapshot of a job's state: its ids, a status string, five capability flags and per-task
 * progress entries. A fresh instance reports every action as not permitted, while the ids and
 * status stay null until set.
 */
package com.melrotra.dp.xsb.job;

import com.melrotra.dp.xsb.persistence.dto.Progress;

import java.util.Collections;
import java.util.List;

/**
 * Holds status information about a job
 */
public class JobStatus {
  
  /* Job Indentifiers */
  private Long jobId;
  private Long jobsessionId;
  
  /* Job Statuses */
  private String status;
  private Boolean cancellable;
  private Boolean stoppable;
  private Boolean suspendable;
  private Boolean restartable;
  private Boolean resumable;
  
  /* Collection of task progress */
  private List<Progress> tasks = Collections.emptyList();
  
  public JobStatus() {
    cancellable = false;
    stoppable = false;
    suspendable = false;
    restartable = false;
    resumable = false;
  }
  
  public Long getJobId() {
    return jobId;
  }

  public void setJobId(Long jobId) {
    this.jobId = jobId;
  }

  public Long getJobsessionId() {
    return jobsessionId;
  }

  public void setJobsessionId(Long jobsessionId) {
    this.jobsessionId = jobsessionId;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public List<Progress> getTasks() {
    return tasks;
  }

  /**
   * Stores the reference as given; passing null makes getTasks return null.
   */
  public void setTasks(List<Progress> tasks) {
    this.tasks = tasks;
  }

  /**
   * Returns a boxed Boolean, so after setCancellable(null) this returns null and unboxing it in a
   * condition throws NullPointerException; the other flags behave the same way.
   */
  public Boolean isCancellable() {
    return cancellable;
  }

  public void setCancellable(Boolean cancellable) {
    this.cancellable = cancellable;
  }

  public Boolean isStoppable() {
    return stoppable;
  }

  public void setStoppable(Boolean stoppable) {
    this.stoppable = stoppable;
  }

  public Boolean isSuspendable() {
    return suspendable;
  }

  public void setSuspendable(Boolean suspendable) {
    this.suspendable = suspendable;
  }

  public Boolean isRestartable() {
    return restartable;
  }

  public void setRestartable(Boolean restartable) {
    this.restartable = restartable;
  }

  public Boolean isResumable() {
    return resumable;
  }

  public void setResumable(Boolean resumable) {
    this.resumable = resumable;
  }

}
