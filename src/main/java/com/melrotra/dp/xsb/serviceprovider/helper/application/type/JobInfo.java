/*
 * Plain holder for the job an agent acts for. Fill it through the four-argument constructor or the
 * setters, because the no-argument form leaves all four fields null.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.application.type;

/**
 * The job an application agent acts for: its id, name, type and start time.
 */
public class JobInfo {

	private String jobId;
	private String jobName;
	private String jobType;
	/**
	 * Kept as text exactly as passed; nothing here parses it or checks that it is UTC.
	 */
	private String startTimeUtc;

	public JobInfo() {
	}

	public JobInfo(String jobId, String jobName, String jobType, String startTimeUtc) {
		this.jobId = jobId;
		this.jobName = jobName;
		this.jobType = jobType;
		this.startTimeUtc = startTimeUtc;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getJobType() {
		return jobType;
	}

	public void setJobType(String jobType) {
		this.jobType = jobType;
	}

	public String getStartTimeUtc() {
		return startTimeUtc;
	}

	public void setStartTimeUtc(String startTimeUtc) {
		this.startTimeUtc = startTimeUtc;
	}
}
