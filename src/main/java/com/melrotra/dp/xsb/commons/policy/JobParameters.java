/*
 * Wraps a json-lib JSONObject as a key/value bag of job settings, and every accessor reads or
 * writes that one object. One constructor converts its input, either another JobParameters or
 * anything JSONObject.fromObject accepts; the other starts empty. The String getters and
 * getPolicyId call getString or getLong directly, so they throw a JSONException when their key is
 * absent. getNode, getVolume, getJobId and getTaskId check containsKey first and return null
 * instead.
 */
package com.melrotra.dp.xsb.commons.policy;

import net.sf.json.JSONObject;

public class JobParameters{

    public static final String DECOMPOSE_JOB = "policyDecomp";
    
    /**
     * These short strings, such as "JID", are the keys that appear in the serialized JSON. Keys
     * down to AUTH_URI that have no typed accessor below can be reached in this class only through
     * getParameter and setParameter.
     */
    public static final String JOB_ID = "JID";
    public static final String TASK_ID = "TID";
    public static final String TASK_NAME = "TaskName";
    public static final String TASK_TYPE = "TaskType";
    public static final String EXECUTOR_TYPE = "ExecutorType";
    public static final String INSTANCE_ID = "InstanceId";
    public static final String REQUEST_ID = "RequestId";
    public static final String POLICY_NAME = "Policy";
    public static final String NODE_ID = "Node";
    public static final String NODE_NAME = "NodeName";
    public static final String VOLUME_ID = "Volume";
    public static final String VOLUME_NAME = "VolumeName";
    public static final String PARAM_POLICY_ID = "PolicyID";
    public static final String PARAM_POLICY_DEFINITION_ID = "PolicyDefinitionID";
    public static final String PARAM_REPORT_RENDER_OPTIONS = "RenderOptions";
    public static final String PARAM_POLICY_SEND_EMAIL = "SendEmail";
    public static final String PARAM_POLICY_EMAIL_ADDRESSES = "EmailAddresses";
    public static final String PARAM_REPORT_DOCUMENT = "ReportDocument";
    public static final String PARAM_RENDER_OUTPUT = "RenderOutputFiles";
    public static final String PARAM_REPORT_ID = "Report";
    public static final String PARAM_REPORT_NAME = "ReportName";
    public static final String PARAM_POLICY_DEF = "PolicyDef";
    public static final String PARAM_PURGE_ORPHANED_RELATIONSHIPS = "PurgeOrphanedRelationships";
    public static final String POLICY_SCRIPT = "PolicyScript";
    public static final String AUTH_URI = "AuthURI";

    /**
     * Single store behind every accessor; there is no other state to keep in sync.
     */
    private JSONObject parameters;

    /**
     * A JobParameters argument is unwrapped to its inner JSONObject, so fromObject converts the
     * stored JSON and not the wrapper object. Any other argument goes straight to fromObject,
     * which decides how it is converted and what it rejects.
     */
    public JobParameters(Object params) {
        if (params instanceof JobParameters)
            parameters = JSONObject.fromObject(((JobParameters)params).parameters);
        else
            parameters = JSONObject.fromObject(params);
    }

    public JobParameters() {
        parameters = new JSONObject();
    }

    /**
     * Returns the live object, not a snapshot, so changes made through it show up in this
     * instance's accessors and in toString.
     */
    public JSONObject getParameters()   {
        return parameters;
    }

    @Override
    public String toString() {
        // Produces the JSON text of the parameters; for example, a fresh instance after
        // setJobId(7L) prints {"JID":7}.
        return parameters.toString();
    }

    public Object getParameter(String key) {
        return parameters.get(key);
    }

    public void setParameter(String key, Object value) {
        parameters.put(key, value);
    }

    /**
     * getString throws when POLICY_NAME is missing, and the other String getters below behave the
     * same way for their own keys, so set the key before reading it.
     */
    public String getPolicyName() {
        return parameters.getString(POLICY_NAME);
    }

    public void setPolicyName(String name)  {
        parameters.put(POLICY_NAME, name);
    }

    public String getTaskName() {
        return parameters.getString(TASK_NAME);
    }

    public void setTaskName(String name)  {
        parameters.put(TASK_NAME, name);
    }

    public String getTaskType() {
        return parameters.getString(TASK_TYPE);
    }

    public void setTaskType(String type)  {
        parameters.put(TASK_TYPE, type);
    }

    public String getExecutorType() {
        return parameters.getString(EXECUTOR_TYPE);
    }

    public void setExecutorType(String type)  {
        parameters.put(EXECUTOR_TYPE, type);
    }

    public String getInstanceId() {
        return parameters.getString(INSTANCE_ID);
    }

    public void setInstanceId(String id)    {
        parameters.put(INSTANCE_ID, id);
    }

    public String getRequestId() {
        return parameters.getString(REQUEST_ID);
    }

    public void setRequestId(String id)    {
        parameters.put(REQUEST_ID, id);
    }


    public void setPolicyId(Long policyId) { parameters.put(PARAM_POLICY_ID,policyId); }
    /**
     * getLong throws when PolicyID is missing, so read this only after setPolicyId or after
     * constructing from input that holds the key; the long result is autoboxed to Long.
     */
    public Long getPolicyId() { return parameters.getLong(PARAM_POLICY_ID); }

    public void setNode(Long nodeId) {parameters.put(NODE_ID, nodeId);}
    /**
     * For example, after setNode(5L) this returns 5. On a fresh instance containsKey is false and
     * it returns null without throwing; getVolume, getJobId and getTaskId follow the same pattern.
     */
    public Long getNode() {
        if (parameters.containsKey(NODE_ID)) {
            return parameters.getLong(NODE_ID);
        } else {
            return null;
        }
    }

    public void setVolume(Long volId) {parameters.put(VOLUME_ID, volId);}
    public Long getVolume() {
        if (parameters.containsKey(VOLUME_ID)) {
            return parameters.getLong(VOLUME_ID);
        } else {
            return null;
        }
    }

    public void setJobId(Long jobId) {parameters.put(JOB_ID, jobId); }
    public Long getJobId() {
        if (parameters.containsKey(JOB_ID)) {
            return parameters.getLong(JOB_ID);
        } else {
            return null;
        }
    }

    public void setTaskId(Long taskId) {parameters.put(TASK_ID, taskId); }
    public Long getTaskId() {
        if (parameters.containsKey(TASK_ID)) {
            return parameters.getLong(TASK_ID);
        } else {
            return null;
        }
    }
}
