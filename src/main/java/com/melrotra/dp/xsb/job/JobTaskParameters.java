/*
 * Wraps a json-lib JSONObject as a bag of job and task parameters, with named keys for the common
 * identifiers and typed accessors over them. Everything lives in that one JSONObject, so the typed
 * setters, setParameter and direct edits through getParams or getParameters all act on the same
 * data. toString returns its JSON text. Some getters return 0 when their key is absent, while
 * others pass the lookup straight to the JSONObject.
 */
package com.melrotra.dp.xsb.job;

import net.sf.json.JSONObject;

public class JobTaskParameters {
    
    //use the json to store generic parameters 
    //Global identifiers
    
    public static final String SESSION_ID = "session";
    public static final String JOB_ID = "jobId";
    public static final String TASK_ID = "taskId";
    public static final String POLICY_ID = "policyId";
    public static final String RESOURCE_ID = "resource";
    public static final String JOB_SUBACTION = "subaction";
    public static final String JOB_RERUN = "rerun";

    public static final String TASK_NAME = "taskName";              //internal or user-provided task name
    public static final String TASK_TYPE = "type";                  //internal task type which is related to  internal tasks
    public static final String EXECUTOR_TYPE = "executor";          //service or java run command message
    public static final String PENDING_JOBSESSIONS = "pendingJobsessions";
    

    public static final String WEIGHT = "weight";  
    public static final String INTERNAL_TRIGGER = "internalJobTrigger";
    public static final String JOB_TYPE = "jobType";
    
    /**
     * A value for the jobType key, not a key itself. It shares its text with the JOB_RERUN key.
     */
    public static final String JOB_TYPE_RERUN="rerun";

    private JSONObject parameters;
    

	public JSONObject getParams(){
		return parameters;
	}

    /**
     * Given another JobTaskParameters, builds from its inner JSONObject rather than from the
     * wrapper. Any other input, such as a JSON string or a map, goes to JSONObject.fromObject as
     * it is.
     */
    public JobTaskParameters(Object params) {
        
        if(params instanceof JobTaskParameters){
            parameters = JSONObject.fromObject(((JobTaskParameters) params).parameters);
        }
        else{
            parameters = JSONObject.fromObject(params);
        }
        
    }

    public JobTaskParameters() {
        parameters = new JSONObject();        
        
    }
    
	/**
	 * Returns the same live object as getParams.
	 */
	public JSONObject getParameters() {
		return parameters;
	}

    @Override
    public String toString() {
        return parameters.toString();
    }

    public Object getParameter(String key){
        return parameters.get(key);
    }
    
    public void setParameter(String key, Object value){
        parameters.put(key, value);
    }
    
    /**
     * An absent or null jobId reads as 0, so a missing id and an id of 0 look the same to callers.
     */
    public Long getJobId(){
    	if(parameters.get(JOB_ID) != null)
    		return parameters.getLong(JOB_ID);
    	else
    		return 0L;
    }
    
    public void setJobId(Long tid){
        parameters.put(JOB_ID, tid);
    }

    /**
     * Unlike getJobId and getPolicyId, there is no 0 fallback here, so a missing session key is
     * left to JSONObject.getLong.
     */
    public Long getJobsessionId(){
        return parameters.getLong(SESSION_ID);
    }
    
    public void setJobsessionId(Long id){
        parameters.put(SESSION_ID, id);
    }
   
    public Long getTaskId(){
    	return  parameters.getLong(TASK_ID);
    }
    
    public void setTaskId(Long tid){
    	parameters.put(TASK_ID, tid);
    }
    
    public Long getPolicyId(){
        
    	if(parameters.get(POLICY_ID) != null)
            return parameters.getLong(POLICY_ID);
    	else
    		return 0L;
    }
    
    public void setPolicyId(Long pid){
        parameters.put(POLICY_ID, pid);
    }
    
    /**
     * Writes the policyId key, so this method and setPolicyId overwrite each other.
     */
    public void setId(Long pid){
        parameters.put(POLICY_ID, pid);
    }
    
    public String getJobType(){
    	return parameters.getString(JOB_TYPE);
    }
    
    public void setJobType(String type){
        parameters.put(JOB_TYPE, type);
    }
    
    public String getTaskName(){
        return parameters.getString(TASK_NAME);
    }
    
    public void setTaskName(String name){
        parameters.put(TASK_NAME, name);
    }
    
    public String getTaskType(){
        return parameters.getString(TASK_TYPE);
    }
    
    public void setTaskType(String type){
        parameters.put(TASK_TYPE, type);
    }
    
    public String getTaskExecutorType(){
        return parameters.getString(EXECUTOR_TYPE);
    }
    
    public void setTaskExecutorType(String type){
        parameters.put(EXECUTOR_TYPE, type);
    }
    
    public String getResourceId(){
        return parameters.getString(RESOURCE_ID);
    }
    
    public void setResourceId(String id){
        parameters.put(RESOURCE_ID, id);
    }

    /**
     * Returns a primitive int, so the value stored under weight must convert to a number.
     */
    public int getWeight(){
        return parameters.getInt(WEIGHT);
    }

    public void setWeight(int w){
        parameters.put(WEIGHT, w);
    }
    
    public Object getPendingJobsessions() {
		return parameters.get(PENDING_JOBSESSIONS);
	}

	public void setPendingJobsessions(Object jobsessions) {
		parameters.put(PENDING_JOBSESSIONS, jobsessions);
	}
    
}
