package com.melrotra.dp.xsb.service.jobmanager;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.JobStatistics;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.service.commons.XSBBaseService;

import java.util.List;
import java.util.Map;

import javax.validation.Valid;

/**
 * This interface defines methods to evaluate status information of the Endeavour Jobs /Sessions
 * and manipulate them, by triggering start, stop, cancel etc. actions.
 */
public interface EndeavourJobManager extends XSBBaseService {

	public Long start(String jobChainName, Map<String, Object> parameters);
	
    public void stopJob(String jobName);

    public void resumeJob(String jobName);

    public void haltJob(String jobName);
    
    public void haltJob(String jobName, boolean disable);
    
    public void releaseJob(String jobName);
    
    public void releaseJob(String jobName, boolean disable);
    
    public void cancelJob(String joName, Map<String, Object> parameters);
    
    /**
     * These session actions take the runId of one session, which is the same identifier
     * getJobsession and getLiveStatus use. They therefore act on a single run, not on a job by
     * name.
     */
    public void stop(Long runId, Map<String, Object> parameters);

    public void resume(Long runId, Map<String, Object> parameters);

    public void cancel(Long runId, Map<String, Object> parameters);
    
    public void customAction(String customAction, Long runId, Map<String, Object> parameters);
    
    public XSBStatus getLiveStatus(Long runId);
    
    public Long addJob(@Valid EndeavourJobDTO job, String jobDirectory, String jobFileName);

	/**
	 * deleteJob finds the job by name and deleteJobById by jobId. Both also take the directory and
	 * file name of the job's file.
	 */
	public void deleteJob(String jobName, String jobDirectory, String jobFileName);
	
	/**
	 * Deletes Job with specified jobId
	 * 
	 * @param jobId
	 * @param jobDirectory
	 * @param jobFileName
	 */
	public void deleteJobById(Long jobId, String jobDirectory, String jobFileName);
	
	/**
	 * Returns Definition of a job which is invoked within a session with
	 * specified runId
	 * 
	 * @param runId
	 *            a unique identification of a session
	 * 
	 * @return Returns Definition of a job which is invoked within a session with
	 *         specified runId
	 */
	public JobsessionDTO getJobsession(Long runId);

    public EndeavourJobDTO getJob(String jobName);
    
    public EndeavourJobDTO getJobById(Long jobId);

	public JobStatistics getJobStatistics(Long jobId);
	
	public List<EndeavourJobDTO> listJobs();

    public void updateJob(@Valid EndeavourJobDTO job, String jobDirectory, String jobFileName);

	public void updateJob(@Valid EndeavourJobDTO job, String jobDirectory,
			String jobFileName, String newJobFileName);
	
	/**
	 * Get census of jobs' lifecycle
	 * 
	 * @return Get status census of all jobs
	 */
	public JobCensus getJobCensus();
}
