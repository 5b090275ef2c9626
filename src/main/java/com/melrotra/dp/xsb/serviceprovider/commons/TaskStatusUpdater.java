/*
 * Lets several threads share one TaskContext by giving each updater a private ExecutionResult.
 * Each setter and the status and percent getters synchronize on the updater, so their changes do
 * not interleave. Nothing reaches the context until sendStatusUpdate pushes the whole accumulated
 * result.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.TaskContext;

import java.util.LinkedHashMap;
import java.util.Map;

/*
 * This class is used to split the TaskContext so that it can be shared among multiple threads.
 * It maintains own version of ExecutionResult and have all methods to keep it in consistent state.
 *  
 */
public class TaskStatusUpdater
{
	/**
	 * Created once per updater and reused, so state builds up across calls and every update sends
	 * this same object.
	 */
	private final ExecutionResult execResult = new ExecutionResult();
	private final TaskContext taskContext;
	
	public TaskStatusUpdater (TaskContext context)
	{
		this.taskContext = context;
	}
	
	public TaskContext getTaskContext ()
	{
		return taskContext;
	}
	
	public synchronized void setStatus (String objType, Object status)
	{
		// The properties map is created lazily as a LinkedHashMap, so keys keep first-insertion
		// order. Setting an existing objType again replaces its value without moving it.
		Map<String, Object> properties = execResult.getProperties();
		if (properties == null)
		{
			properties = new LinkedHashMap<String, Object>();
			execResult.setProperties(properties);
		}
		properties.put(objType, status);
	}
	
	public synchronized Object getStatus (String objType)
	{
		Map<String, Object> properties = execResult.getProperties();
		if (properties != null)
		{
			return properties.get(objType);
		}
		return null;
	}
	
	public synchronized void setPercentDone (int percent)
	{
		execResult.setPercent(percent);
	}
	
	public synchronized int getPercentDone ()
	{
		// A percent that was never set reads as 0 rather than null.
		return execResult.getPercent() == null ? 0 : execResult.getPercent().intValue();
	}
	
	public synchronized void sendStatusUpdate ()
	{
		// Holding the lock here keeps the setters from changing the result while it is handed to
		// the context.
		taskContext.update(execResult);
	}

	public synchronized void setStatus(XSBStatus status) {
		execResult.setStatus(status);
		
	}

	public synchronized void setResults(String results) {
		execResult.setResults(results);
	}

    public synchronized void removeEntry (String objType)
    {
        Map<String, Object> properties = execResult.getProperties();
        if (properties != null)
        {
        	properties.remove(objType);
        }
    }
	/**
	 * Returns the live result object without taking the lock.
	 */
	public ExecutionResult getExecutionResult ()
	   {
	       return execResult;
	   }
}
