package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import java.util.List;
import java.util.Set;

/**
 * In the implementation, findPendingJobSessions loads the deleted policies that the other methods
 * act on, so it must be called first.
 */
public interface ResumePolicyHelper {
	/**
	 * Get the list of pending job session names.
	 *
	 * @return list of job session names
	 */
	List<String> findPendingJobSessions();

	/**
	 * Get the deleted policy names.
	 *
	 * @return list of deleted policy names
	 */
	List<String> getDeletedPolicyNames();

	/**
	 * Resume sessions associated with pending or stopped jobs.
	 */
	void resumeJobPendingSessions();

	/**
	 * Resume sessions associated with pending or stopped jobs.
	 *
	 * @param params - additional parameters to add to URL
	 */
	void resumeJobPendingSessions(List<String> params);

	/**
	 * Get the list of resumed policy names.
	 *
	 * @return list of resumed policy names
	 */
	List<String> getResumedPolicyNames();

	/**
	 * Wait for job session backups to complete.
	 *
	 * @return true if job sessions completed
	 */
	boolean waitForJobSessionsToComplete();

	/**
	 * Purge completed deleted policies.
	 *
	 * @return list of purged policy names
	 */
	List<String> purgePolicies();

	/***
	 * ON demand policies auto cleanup/delete
	 * @return if a list of those policyId have been deleted
	 */

	Set<String> deleteOnDemandPolicies(int numOfDays);
}
