/*
 * Groups job ids into active, pending and idle sets supplied by the caller, and looks up a job's
 * status from them; all three sets must be set before a lookup.
 */
package com.melrotra.dp.xsb.service.jobmanager;

import com.melrotra.dp.xsb.commons.XSBStatus;

import java.util.Set;

public class JobCensus {
	private Set<String> activeJobs;
	private Set<String> pendingJobs;
	private Set<String> idleJobs;

	public Set<String> getActiveJobs() {
		return activeJobs;
	}

	public void setActiveJobs(Set<String> activeJobs) {
		this.activeJobs = activeJobs;
	}

	public Set<String> getPendingJobs() {
		return pendingJobs;
	}

	public void setPendingJobs(Set<String> pendingJobs) {
		this.pendingJobs = pendingJobs;
	}

	public Set<String> getIdleJobs() {
		return idleJobs;
	}

	public void setIdleJobs(Set<String> idleJobs) {
		this.idleJobs = idleJobs;
	}

	/**
	 * Checks active, then pending, then idle, so an id found in several sets gets the first match;
	 * an id found in none gives null.
	 */
	public XSBStatus getStatus(String jobid) {
		if (activeJobs.contains(jobid)) {
			return XSBStatus.ACTIVE;
		}
		if (pendingJobs.contains(jobid)) {
			return XSBStatus.PENDING;
		}
		if (idleJobs.contains(jobid)) {
			return XSBStatus.IDLE;
		}
		return null;
	}

}
