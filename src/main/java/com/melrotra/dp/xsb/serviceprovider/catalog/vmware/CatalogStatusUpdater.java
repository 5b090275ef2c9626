/*
 * Collects a job's progress into one ExecutionResult: status, percent done, result text and
 * per-object statistics. Nothing reaches the task context until sendStatusUpdate is called, so
 * several setters can be combined into a single update.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.vmware;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.TaskContext;

import java.util.LinkedHashMap;
import java.util.Map;

public class CatalogStatusUpdater {
	
	private ExecutionResult execResult;
	private TaskContext taskContext;
	
	public CatalogStatusUpdater(TaskContext taskContext) {
		this.execResult = new ExecutionResult();
		this.taskContext = taskContext;
	}
	
	TaskContext getTaskContext() {
		return taskContext;
	}
	
	/**
	 * Stores stats under providerObjName in the result's property map. The map is created on first
	 * use and keeps insertion order; a repeated name replaces the earlier entry.
	 */
	public void setStatus(String providerObjName,Object stats) {
		Map<String,Object> resultMap = this.execResult.getProperties();
		if (resultMap == null) {
			resultMap = new LinkedHashMap<String,Object>();
			this.execResult.setProperties(resultMap);
		}
		
		resultMap.put(providerObjName, stats);
	}
	
	public void setPercentDone(int percentDone) {
		this.execResult.setPercent(percentDone);
	}
	void sendStatusUpdate() {
		taskContext.update(this.execResult);
	}
	
	public void setStatus(XSBStatus status) {
		this.execResult.setStatus(status);
	}
	
	public void setResults(String results) {
		this.execResult.setResults(results);
	}


}
