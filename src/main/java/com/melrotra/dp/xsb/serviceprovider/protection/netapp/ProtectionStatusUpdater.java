/*
 * Collects a task's progress into one ExecutionResult (status, percent, result text and a map of
 * named status values) and pushes it to the TaskContext given at construction. Setters only change
 * the local result, and nothing reaches the framework until sendStatusUpdate. The same result
 * object is sent every time, so earlier properties stay until removeEntry drops them.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.netapp;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.ExecutionResult;
import com.melrotra.dp.xsb.job.TaskContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Allows protection task/chunk executors to update the framework with task completion status
 * 
 *
 */
public class ProtectionStatusUpdater {

    private TaskContext taskContext;
    private ExecutionResult execResult;
    
    public ProtectionStatusUpdater(TaskContext tc)
    {
        execResult = new ExecutionResult();
        this.taskContext = tc;
    }
    
    /**
     * Returns the taskContext
     * @return
     */
    public TaskContext getTaskContext()
    {
        return taskContext;
    }

    public void setStatus(String objType, Object status)
    {
        // The property map is created on first use. LinkedHashMap keeps entries in insertion
        // order, and a repeated objType replaces its earlier value.
        Map<String, Object> results = execResult.getProperties();
        if(results == null)
        {
            results = new LinkedHashMap<String, Object>();
            execResult.setProperties(results);
        }
        results.put(objType, status);
    }

    public Object getStatus(String objType)
    {
        Object obj = null;
        // Returns null both when no map exists yet and when objType was never set.
        Map<String, Object> results = execResult.getProperties();
        if(results != null)
            obj = results.get(objType);
        return obj;
    }

    public void setPercentDone(int percentDone)
    {
        execResult.setPercent(percentDone);
    }
    
    public void sendStatusUpdate()
    {
        taskContext.update(execResult);
    }

	/**
	 * Updates the status to the execResult
	 * @param status
	 */
	public void setStatus(XSBStatus status) {
		execResult.setStatus(status);
	}

	public void setResults(String resultMessage) {
		this.execResult.setResults(resultMessage);
		
	}

    /**
     * Remove the entry from property
     *
     * @param key The key to remove;
     */
    public void removeEntry(String key)
    {
        // Does nothing when no property has been set yet.
        Map<String, Object> results = execResult.getProperties();
        if(results != null)
        {
            results.remove(key);
        }
    }
}
