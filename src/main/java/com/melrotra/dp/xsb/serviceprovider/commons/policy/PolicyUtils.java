package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.melrotra.dp.xsb.commons.UserContext;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utilities used by jobs and tasks to get policy information from 
 * the policy service. 
 * 
 */
public interface PolicyUtils {
	  /**
	   * Checks whether the given policy matches the policy major version
	   * 
	   * @param policy the policy to be checked
	   * @param majorVersion the policy major version
	   * @return true if the policy matches the policy major version, false if they do not match
	   */
	  public boolean isPolicyMajorVersion(Policies.Policy policy, int majorVersion);

  /**
   * Gets all policies for a service ID, including deleted.
   * 
   * @param serviceId a service ID
   * @param uctx a user context
   * @return the list of all policies for the service ID
   */
  public List<Policies.Policy> getAllPolicies(String serviceId, UserContext uctx);
  
  /**
   * Gets a list of the deleted policies
   * @param serviceId a service ID
   * @param uctx a user context
   * @return Returns List of Deleted policies Present in the system
   */
  public List<Policies.Policy> getDeletedPolicies(String serviceId, UserContext uctx);

	/**
	 * Gets a list of Sub policies of a policy
	 * @param policy
	 * @param uctx
	 * @return Returns List of Sub Policies Present in the System
	 */

	public List<Map<String, Object>> getSWFSubpolicies(Policies.Policy policy,
			UserContext uctx);

  /**
   * Remove policy physically from the system
   * @param policy
   * @param uctx
   */
  public void purgePolicy(Policies.Policy policy,UserContext uctx);
  
  /**
   * Delete all the job sessions provided in the set
   * 
   * @param jobSessionIds the set of job sessions to delete
   * @param uctx a user context
   */
  public void deleteJobSessions(Set<String> jobSessionIds, UserContext uctx);
  
  /**
   * Gets all job session IDs for a policy and the jobs for that policy
   * 
   * @param policyId a policy ID
   * @param uctx a user context
   * @return the list of all job sessions for the policy ID
   */
  public Set<String> getJobSessionIds(String policyId, UserContext uctx);
  
  /**
   * Gets all job IDs for a policy
   * 
   * @param policyId a policy ID
   * @param uctx a user context
   * @return the set of job IDs for the given policy
   */
  public Set<String> getJobIds(String policyId, UserContext uctx);
  
  /**
   * Gets the job sessions for a policy
   * 
   * @param policyId a policy ID
   * @param uctx a user context
   * @return the job sessions
   */
  public List<JobSessions.JobSession> getJobSessions(String policyId, UserContext uctx);
  
  /**
   * Gets the job session
   * 
   * @param sessionId the ID of the job session to retrieve
   * @param uctx a user context
   * @return the job session
   */
  public JobSessions.JobSession getJobSession(String sessionId, UserContext uctx);
  
  /**
   * Resumes the job session
   * 
   * @param sessionId the ID of the job session to resume
   * @param uctx a user context
   * @return the new job session
   */
  public JobSessions.JobSession resumeJobSession(String sessionId, UserContext uctx);
  
  /**
   * Gets the resume policy helper for a given policy and set of job sessions. 
   * <br>A ResumePolicy contains for the policy the specifications of which servers can
   * be recovered and what type of recovery can be performed.
   * 
   * @param policyId a policy ID
   * @param jobSessionIds the job session IDs from which to decide whether a server 
   *        may be recovered or not
   * @param uctx a user context
   * @return the resume policy helper
   */
  public ResumePolicyHelper getResumePolicyHelper(String policyId, 
      Set<String> jobSessionIds, UserContext uctx);
  
  /**
   * Marks policy as deleted
   * @param policyId policyId to be deleted
   * @param uctx User Context
   */
  public void deletePolicy(String policyId,UserContext uctx);

  /**
   * Deletes the given job
   * 
   * @param jobId the job ID to delete
   * @param uctx a user context
   */
  public void deleteJob(String jobId, UserContext uctx);

  /**
   * Gets a list of Sub policies of a policy's child policies.
   * @param policy
   * @param uctx
   * @param includeSubpolicies
   * @return the sub policies
   */
  public List<Map<String, Object>> getSWFSubpolicies(Policies.Policy policy, UserContext uctx, boolean includeSubpolicies);
  
  /**
   * Get SWFs from all the subpolicies
   * @param policy : Policy
   * @param uctx : User Context
   * @param includeSubpolicies
   * @return Map of SWFs
   */
  public Map<String, String> getSWFs(Policies.Policy policy, UserContext uctx, boolean includeSubpolicies);
  
  /**
   * Get all the jobIds
   * @param uctx : User Context
   * @return List of jobIds
   */
  public List<String> getAllJobIds(UserContext uctx);
}
