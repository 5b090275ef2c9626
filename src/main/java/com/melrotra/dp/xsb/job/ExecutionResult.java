package com.melrotra.dp.xsb.job;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;

import java.util.Map;

/**
 * What an executor reports back from a phase: its status and the results, percent, properties,
 * actions and statistics that the job manager copies into the jobsession or task record.
 */
public class ExecutionResult {

	private XSBStatus status;
	private Object results;
	private Integer percent;
	private Map<String, Object> properties;
	private Object actions;
	private Map<String, Object> statistics;

	public XSBStatus getStatus() {
		return status;
	}

	public void setStatus(XSBStatus status) {
		this.status = status;
	}

	public Object getResults() {
		return results;
	}

	public void setResults(Object results) {
		this.results = results;
	}

	public Integer getPercent() {
		return percent;
	}

	public void setPercent(Integer percent) {
		this.percent = percent;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	public Object getActions() {
		return actions;
	}

	public void setActions(Object actions) {
		this.actions = actions;
	}

	public Map<String, Object> getStatistics() {
		return statistics;
	}
}
