package com.melrotra.dp.xsb.service.jobcatalogbridge;

import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.persistence.dto.RetentionInfo;

/**
 * Keeps job sessions in step with the catalog and with the policy of their job.
 */
public interface JobSessionUpdater {

	/**
	 * Checks a policy spec against the job's sessions; returns the corrected spec, or null when it
	 * needs no correction.
	 */
	String checkPolicySpec(String jobId, String serviceId, String specStr);

	/**
	 * Recomputes the retention of the job's sessions from its policy spec.
	 */
	void updateJobSessionRetentionByJob(String jobId);

	void maintainJobSessionCatalogInfo(JobsessionDTO jobsession);

	/**
	 * The sub policy type of the session, or null when it has none.
	 */
	String getJobSubPolicyType(Long sessionId);

	void updateJobSessionCatalogInfo();

	/**
	 * The retention of the session from its policy, with a null unit when the policy sets none.
	 */
	RetentionInfo getJobSessionRetention(Long sessionId);
}
