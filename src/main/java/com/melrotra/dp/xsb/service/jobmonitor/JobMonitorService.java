package com.melrotra.dp.xsb.service.jobmonitor;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.persistence.dto.JobDTO;
import com.melrotra.dp.xsb.persistence.dto.JobTaskViewDTO;
import com.melrotra.dp.xsb.persistence.dto.PolicyDTO;
import com.melrotra.dp.xsb.service.commons.XSBBaseService;

import java.util.Date;
import java.util.List;

/**
 * Queries jobs by date range, status or policy, and the tasks of a single job.
 */
public interface JobMonitorService extends XSBBaseService {

  /**
   * Retrieve Job's details.
   * 
   * @return Job's details
   */
  public List<JobDTO> getJobs();


  /**
   * Retrieve Job's details based on criteria
   * 
   * @param from start of the date range
   * @param upto end of the date range
   * @return Job's details
   */
  public List<JobDTO> getJobs(Date from, Date upto);

  /**
   * Retrieves the job/s based on their corresponding status.
   * 
   * @param status Represents the job status
   * @return The list of job/s for the corresponding status
   */
  public List<JobDTO> getJobsByStatus(XSBStatus status);
  
  /**
   * Retrieve task list for a given job
   * 
   * @param jobId id of the job
   * @return Task list for the given job
   */
  public List<JobTaskViewDTO> getTaskListForJob(Long jobId);

  
  /**
   * Lists future jobs for one given policy within the from and upto range.
   */
  public List<JobDTO> getFutureJobsForSinglePolicy(PolicyDTO policy, Date from, Date upto);

  /**
   * Same query as the single-policy method, but across every policy.
   */
  public List<JobDTO> getFutureJobsForAllPolicies(Date from, Date upto);

}
