/*
 * Response body for job-session trends: a list of per-entry trend resources, a combined summary
 * entry and a total, with links inherited from BaseResourceSupport.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.ArrayList;
import java.util.List;

public class JobsessionsTrendResource extends BaseResourceSupport
{
	private JobsessionTrendResource summary;
	private long total;
	/**
	 * Starts as an empty list, so a resource that never receives results returns an empty list
	 * rather than null, unless setResults is given null.
	 */
	private List<JobsessionTrendResource> results = new ArrayList<JobsessionTrendResource>();
	
	public JobsessionsTrendResource(){
		super();
	}

	public JobsessionTrendResource getSummary() {
		return summary;
	}


	public void setSummary(JobsessionTrendResource summary) {
		this.summary = summary;
	}


	public long getTotal() {
		return total;
	}


	public void setTotal(long total) {
		this.total = total;
	}
	
	public List<JobsessionTrendResource> getResults() {
		return results;
	}

	public void setResults(List<JobsessionTrendResource> results) {
        this.results = results;
	}
}
