package com.melrotra.dp.xsb.job.repository;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.TaskDTO;

import java.util.List;

/** The interface lets the implementation read the data related to job and its operational details at any time before, 
 * during or after the job is completed.
 * Some of the coarse grained information that can be accessed are- 
 * 	# full definition of job and the policy for which the current Jobsession is running. 
 * 	# list of all jobsession under a policy (with respective status of jobsession).
 * 	# list of all Tasks under a jobsession (with respective status of task).
 * 	# fetch information about a particular job or task.
 * 
  */
public interface JobCatalogManager {

	/** Fetches the EndeavourPolicyDTO for given policy name
	 * @param policyName
	 * @return policyDTO
	 */
	public EndeavourPolicyDTO getPolicy(String policyName);

	/** Fetches the EndeavourJobDTO for given job name
	 * @param jobName
	 * @return jobDTO
	 */
	public EndeavourJobDTO getJob(String jobName);
	
	/** 
	 * Creates new Jobsession for given JobsessionDTO and returns jobsessionId. 
	 * 
	 * @param jobsession
	 * @return jobsessionId
	 */
	public Long createJobsession (JobsessionDTO jobsession);
	
	/** 
	 * Rerun the existing Jobsession for given JobsessionDTO. 
	 * 
	 * @param jobsession
	 * @return jobsessionId
	 */
	public Long rerunJobsession (JobsessionDTO jobsession);
	
	/** 
	 * Reads jobsession for given jobsessionId
	 * @param jobsessionId
	 * @return jobsessionDTO
	 */
	public JobsessionDTO readJobsession(Long jobsessionId);
	
	/**
	 * Unlike getPolicy, this is keyed by jobsessionId rather than by policy name. The id is a
	 * boxed Long, so null can reach implementations.
	 */
	public EndeavourPolicyDTO getPolicySnapshot(Long jobsessionId);
	
	/** 
	 * Updates the properties of the JobsessionDTO.
	 * 
	 * @param jobsession
	 */
	public void jobsessionStarted(JobsessionDTO jobsession);
	
	/** 
	 * Updates the properties of the JobsessionDTO.
	 * 
	 * @param jobsession
	 */
	public void jobsessionRestarted(JobsessionDTO jobsession);
	
	/** 
	 * Updates the properties of the JobsessionDTO.
	 * 
	 * @param jobsession
	 */
	public void jobsessionEnded(JobsessionDTO jobsession);
	
	/** 
	 * Updates the JobsessionDTO.
	 * 
	 * @param jobsession
	 */
	public void jobsessionUpdated(JobsessionDTO jobsession);
	
	/** 
	 * Creates a Task for given TaskDTO and returns task id.
	 * 
	 * @param task
	 * @return taskId
	 */
	public Long createTask (TaskDTO task);
	
	/** 
	 * Reads the Task for given taskId and jobsessionId
	 * 
	 * @param taskId
	 * @param jobsessionId
	 * @return task
	 */
	public TaskDTO readTask(Long taskId, Long jobsessionId);
	
	/** 
	 * Updates the properties of the TaskDTO.
	 * 
	 * @param task
	 */
	public void taskStarted (TaskDTO task);
	
	/** 
	 * Updates the properties of the TaskDTO.
	 * 
	 * @param task
	 */
	public void taskEnded (TaskDTO task);
	
	/** 
	 * Updates the TaskDTO.
	 * 
	 * @param task
	 */
	public void taskUpdated (TaskDTO task);
	
	/** 
	 * Lists all jobsessions belonging to a policyId and jobId.
	 * 
	 * @param policyId
	 * @param jobId
	 * @return jobsessions
	 */
	public List<JobsessionDTO> listJobsessions(Long policyId, Long jobId);

	/** 
	 * Lists all tasks belonging to a jobsessionId.
	 * 
	 * @param jobsessionId
	 * @return tasks
	 */
	public List<TaskDTO> listTasks(Long jobsessionId);
	
	/** 
	 * Returns jobsession based on resource Id
	 * 
	 * @param jobsessionResourceId
	 * @return jobsession
	 */
	public JobsessionDTO getJobsessionByResourceId(String jobsessionResourceId);
	
	/** 
	 * Returns jobsession based on tracking Id
	 * 
	 * @param jobsessionTrackingId
	 * @return jobsession
	 */
	public JobsessionDTO getJobsessionByTrackingId(String jobsessionTrackingId);

	/** 
	 * Returns task based on resource Id
	 * 
	 * @param taskResourceId
	 * @return task
	 */
	public TaskDTO getJobTaskByResourceId(String taskResourceId);
	
	/** 
	 * Returns task based on tracking Id
	 * 
	 * @param taskTrackingId
	 * @return task
	 */
	public TaskDTO getJobTaskByTrackingId(String taskTrackingId);

	/** 
	 * List of jobsession with given status
	 * 
	 * @param jobsessionStatus
	 * @return jobsessions
	 */
	public List<JobsessionDTO> listJobsessionByStatus(XSBStatus jobsessionStatus);
	
	/**
	 * Statuses are Strings here, unlike the XSBStatus taken by listJobsessionByStatus, so callers
	 * must pass the exact status text. The results are also narrowed to one policy name.
	 */
	public List<JobsessionDTO> listJobsessionsByJobStatuses(String policyName, List<String> jobsessionStatuses);
	
	/**
	 * Same status filter as the overload above, but with no policy name, so it is not limited to
	 * one policy.
	 */
	public List<JobsessionDTO> listJobsessionsByJobStatuses(List<String> jobsessionStatuses);

	/** 
	 * List of tasks with given status
	 * 
	 * @param jobsessionId
	 * @param taskStatus
	 * @return tasks
	 */
	public List<TaskDTO> listJobTaskByStatus(Long jobsessionId, XSBStatus taskStatus);
	
	/**
	 * Takes no id or filter, so its scope is set entirely by the implementation.
	 */
	public void abortAll();
	
	/**
	 * Counterpart of abortAll. It also takes no id or filter.
	 */
	public void resumeAll();
}
