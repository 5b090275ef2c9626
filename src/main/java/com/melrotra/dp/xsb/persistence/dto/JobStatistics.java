package com.melrotra.dp.xsb.persistence.dto;

import java.util.Map;

/**
 * Data set specific statistics of a job, keyed by name.
 */
public class JobStatistics {

	private Long jobId;
	private Map<String, Object> statistics;

	public Long getJobId() {
		return jobId;
	}

	public void setJobId(Long jobId) {
		this.jobId = jobId;
	}

	public Map<String, Object> getStatistics() {
		return statistics;
	}

	public void setStatistics(Map<String, Object> statistics) {
		this.statistics = statistics;
	}
}
