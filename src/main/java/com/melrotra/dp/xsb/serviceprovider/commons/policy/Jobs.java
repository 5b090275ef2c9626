package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The job API's list of jobs ({"jobs": [{"id": ...}, ...]}), as the REST client reads it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Jobs {

	@JsonProperty
	private List<Job> jobs = new ArrayList<Job>();

	public List<Job> getJobs() {
		return jobs;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Job {

		@JsonProperty
		private String id;

		public String getId() {
			return id;
		}
	}
}
