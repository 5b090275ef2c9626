/*
 * Carries the policy data the task executor gathers in beforeExecution to the chunk executors
 * through the TaskContext; it holds only fields with getters and setters.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

import java.util.Map;

public class NetappTaskInfo {
	
	/**
	 * Stays 0 unless the resolve step sets it, and a 0 makes the resolve chunk return no sub-jobs.
	 */
	private int subJobsCount = 0;
	private String sourceNodeURI;
    private Long policyId;
    private Long sessionId;
    /**
     * Null when the policy options give no timeout or a blank one.
     */
    private Integer connectionTimeout;
    private Map<String, Object> options;

    public Long getPolicyId() {
		return policyId;
	}
	public void setPolicyId(Long policyId) {
		this.policyId = policyId;
	}
	public Long getSessionId() {
		return sessionId;
	}
	public void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}
	public String getSourceNodeURI() {
		return sourceNodeURI;
	}
	public void setSourceNodeURI(String sourceNodeURI) {
		this.sourceNodeURI = sourceNodeURI;
	}
	public int getSubJobsCount() {
		return subJobsCount;
	}
	public void setSubJobsCount(int subJobCount) {
		subJobsCount = subJobCount;
	}
	public Integer getConnectionTimeout() {
		return connectionTimeout;
	}
	public void setConnectionTimeout(Integer connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}
	public Map<String, Object> getOptions() {
		return options;
	}
	public void setOptions(Map<String, Object> options) {
		this.options = options;
	}   
}
