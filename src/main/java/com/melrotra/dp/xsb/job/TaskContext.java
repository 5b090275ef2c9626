/*
 * Abstract base for per-task state: a string-keyed property map, the owning session context and
 * the task parameters, with subclasses deciding how an ExecutionResult updates them.
 */
package com.melrotra.dp.xsb.job;

import java.util.HashMap;
import java.util.Map;

public abstract class TaskContext
{
    /**
     * setProperty overwrites an existing key, and getProperty returns null both for absent keys
     * and stored nulls.
     */
    protected Map<String, Object> properties = new HashMap();
    protected JobsessionContext sessionContext;
    protected JobTaskParameters parameters;
        
    /**
     * Default step executor type for any child task; null if none is set.
     */
    
    private String stepExecutorType;
    public String getStepExecutorType() {
        return stepExecutorType;
    }

    public void setStepExecutorType(String type) {
        this.stepExecutorType = type;
    }

    public abstract void update(ExecutionResult paramExecutionResult);

    public Map<String, Object> getProperties()
    {
        return this.properties;
    }

    public void setProperty(String key, Object value) {
        this.properties.put(key, value);
    }

    public Object getProperty(String key) {
        return this.properties.get(key);
    }

    public JobsessionContext getJobsessionContext() {
        return this.sessionContext;
    }
    
    public Long getSessionId()
    {
        // Throws NullPointerException when no session context was assigned, whereas getTaskId
        // returns null when parameters are unset.
        return this.sessionContext.getSessionId();
    }

    public Long getTaskId() {
        return this.parameters == null ? null : this.parameters.getTaskId();
    }
    
    public JobTaskParameters getParameters() {
        return this.parameters;
    }
}
