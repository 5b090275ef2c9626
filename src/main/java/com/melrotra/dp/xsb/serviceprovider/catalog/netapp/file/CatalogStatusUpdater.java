package com.melrotra.dp.xsb.serviceprovider.catalog.netapp.file;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.TaskContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class will send the status updates through the task context
 * 
 */
public class CatalogStatusUpdater {

	/**
	 * One result object is reused for every update, so status, percent and properties set earlier
	 * stay until they are overwritten.
	 */
	private ExecutionResult execResult;
	private TaskContext taskContext;

	public CatalogStatusUpdater(TaskContext taskContext) {
		this.execResult = new ExecutionResult();
		this.taskContext = taskContext;
	}
	
	/**
	 * Set the current object status as property in ExecutionResult properties.
	 * @param key
	 * @param status
	 */
	public void setStatus(String key, Object status) {
		Map<String, Object> props = execResult.getProperties();
		if(props == null) {
			// Created on first use. Insertion order keeps properties in the order they were first
			// set, and a repeated key replaces its value.
			props = new LinkedHashMap<String, Object>();
			execResult.setProperties(props);
		}
		props.put(key, status);
	}
	
	/**
	 * Set the progress of file catalog
	 * @param percent
	 */
	public void setPercentDone(int percent) {
		execResult.setPercent(percent);
	}
	
	/**
	 * Send status updates to the task context. 
	 */
	void sendStatusUpdate() {
		// Nothing reaches the task context until this is called.
		taskContext.update(execResult);
	}
	
	/**
	 * Set the execution status.
	 * @param status
	 */
	public void setStatus(XSBStatus status) {
		execResult.setStatus(status);
	}

	public void setResults(String msg) {
		execResult.setResults(msg);
	}
}
