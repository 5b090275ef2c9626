/*
 * Accumulates recovery progress in one ExecutionResult kept for this object's lifetime and pushes
 * it to the task context on demand. Setters only change that result; nothing is sent until
 * sendStatusUpdate, which sends the same accumulated result each time.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.TaskContext;

import java.util.LinkedHashMap;
import java.util.Map;

public class RecoveryStatusUpdater {
	private ExecutionResult execResult = new ExecutionResult();
	private TaskContext taskContext = null;
	
	
	public RecoveryStatusUpdater(TaskContext taskContext){
		this.taskContext = taskContext;
	}
	
	public TaskContext getTaskContext(){
		return this.taskContext;
	}
	
	public void setStatus(String objType, Object status){
		Map<String, Object> properties = execResult.getProperties();
		// Creates the map on first use, in insertion order; a repeated objType overwrites its
		// earlier value.
		if(properties == null){
			properties = new LinkedHashMap<String, Object>();
			execResult.setProperties(properties);
		}
		properties.put(objType, status);
	}
	
	public void setPercentDone(int percentDone){
		execResult.setPercent(percentDone);
	}
	
	
	public void sendStatusUpdate(){
		// A null context from the constructor makes this throw NullPointerException.
		taskContext.update(execResult);
	}
	

	/**
	 * @param xsbStatus the xsbStatus to set
	 */
	public void setStatus(XSBStatus xsbStatus) {
		execResult.setStatus(xsbStatus);
	}

	public void setResults(String results) {
		execResult.setResults(results);
	}

}
