/*
 * Collects a task's progress into one ExecutionResult and pushes it to the TaskContext only when
 * asked. The setters change only the held result. Nothing reaches the context until
 * sendStatusUpdate is called, so callers set their status entries first and then send.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.TaskContext;

import java.util.LinkedHashMap;
import java.util.Map;

public class CatalogStatusUpdater {

	/**
	 * Created once and never replaced, so every send passes this same result object with
	 * everything set on it so far.
	 */
	private ExecutionResult execResult = new ExecutionResult();
	private TaskContext taskContext ;
	public CatalogStatusUpdater(TaskContext context){
		this.taskContext = context;
	}
	
	public TaskContext getTaskContext() {
		return taskContext;
	}
	
	/**
	 * The property map is created on first use as a LinkedHashMap, so entries keep the order in
	 * which object types first reported. A repeated objType overwrites its earlier value.
	 */
	public void setStatus(String objType, Object status){
		Map<String, Object> properties = execResult.getProperties();
		if(properties == null){
			properties = new LinkedHashMap<>();
			execResult.setProperties(properties);
		}
		properties.put(objType, status);
	}
	
	public void setPercentDone(int percent){
		execResult.setPercent(percent);				
	}
	
	
	/**
	 * Package-private, so only classes in this package can push the result to the context.
	 */
	void sendStatusUpdate(){
		taskContext.update(execResult);
	}

	public void setStatus(XSBStatus status) {
		execResult.setStatus(status);
	}

	public void setResults(String results) {
		execResult.setResults(results);
		
	}
}
