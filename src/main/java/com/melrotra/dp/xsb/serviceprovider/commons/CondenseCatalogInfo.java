/*
 * Bundles the job, sub-policy, source node, job session and volume key that together identify one
 * volume's catalog entry. All six values are set through the constructor and stay changeable
 * through plain setters. Nothing is checked, so null or empty strings are stored exactly as given.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

/**
 * Holds the necessary details to identify volumes with associated details
 * @constructor
 * @param job_id
 * @param subpolicy_name
 * @param subpolicy_id
 * @param source_node
 * @param value
 * @param jobsession_id
 */
public class CondenseCatalogInfo {
	private String jobId;
	private String subPolicyName;
	private String subPolicyId;
	private String sourceNode;
	private String volumePrimaryKey;
	private String jobsessionId;

	/** Constructor: value is the volume primary key */
	public CondenseCatalogInfo(String job_id, String subpolicy_name, String subpolicy_id,
				String source_node, String value, String jobsession_id) {
		// Each argument is passed through its setter, so logic added to a setter also runs at
		// construction. The argument named value is stored as the volume primary key.
		setJobId(job_id);
		setSubPolicyName(subpolicy_name);
		setSubPolicyId(subpolicy_id);
		setSourceNode(source_node);
		setVolumePrimaryKey(value);
		setJobsessionId(jobsession_id);
	}
	public String getJobId() {
		return jobId;
	}
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}
	public String getSubPolicyName() {
		return subPolicyName;
	}
	public void setSubPolicyName(String subPolicyName) {
		this.subPolicyName = subPolicyName;
	}
	public String getSubPolicyId() {
		return subPolicyId;
	}
	public void setSubPolicyId(String subPolicyId) {
		this.subPolicyId = subPolicyId;
	}
	public String getSourceNode() {
		return sourceNode;
	}
	public void setSourceNode(String sourceNode) {
		this.sourceNode = sourceNode;
	}
	public String getVolumePrimaryKey() {
		return volumePrimaryKey;
	}
	public void setVolumePrimaryKey(String volumePrimaryKey) {
		this.volumePrimaryKey = volumePrimaryKey;
	}
	public String getJobsessionId() {
		return jobsessionId;
	}
	public void setJobsessionId(String jobsession_id) {
		this.jobsessionId = jobsession_id;
	}
}
