package com.melrotra.dp.xsb.log.collect.job;

import com.melrotra.dp.xsb.persistence.dao.JobsessionDAO;

/**
 * What a collection of one job session's logs is for: its id, the session asking and its
 * language, the job session with its job name and times, and the name prefix of the job log
 * file. jobsessionDAO reads the job name when none is given.
 */
public class JobContext {

	private final String collectionId;
	private final JobsessionDAO jobsessionDAO;
	private final String sessionId;
	private final String language;
	private final String jobSessionId;
	private final String jobName;
	private final Long start;
	private final Long end;
	private final String jobLogPrefix;

	public JobContext(String collectionId, JobsessionDAO jobsessionDAO, String sessionId, String language,
			String jobSessionId, String jobName, Long start, Long end, String jobLogPrefix) {
		this.collectionId = collectionId;
		this.jobsessionDAO = jobsessionDAO;
		this.sessionId = sessionId;
		this.language = language;
		this.jobSessionId = jobSessionId;
		this.jobName = jobName;
		this.start = start;
		this.end = end;
		this.jobLogPrefix = jobLogPrefix;
	}

	public String getCollectionId() {
		return collectionId;
	}

	public JobsessionDAO getJobsessionDAO() {
		return jobsessionDAO;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getLanguage() {
		return language;
	}

	public String getJobSessionId() {
		return jobSessionId;
	}

	public String getJobName() {
		return jobName;
	}

	public Long getStart() {
		return start;
	}

	public Long getEnd() {
		return end;
	}

	public String getJobLogPrefix() {
		return jobLogPrefix;
	}
}
