/*
 * Mutable holder for per-task recovery data. RecoveryTaskExecutor sets the session and policy ids
 * and stores it on the task context. subJobsCount starts at 0, and every other field stays null
 * until its setter is called.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.netapp;

import java.util.List;
import java.util.Map;

public class RecoveryTaskInfo {
    /**
     * Starts at 0, and the setter overwrites the count rather than adding to it.
     */
    private int subJobsCount = 0;

    private Long policyId;

    /**
     * Boxed, so it is null until set. RecoveryTaskExecutor.beforeExecution sets it from the job
     * session id each time it runs.
     */
    private Long sessionId;

    /**
     * Raw List, so the element type is not checked at compile time.
     */
    private List sources;

    private String nodeId;

    private String nodeName;
    
    private String authURL;
    
    private String resourceType;
    
    /**
     * PolicySpec values by string key; null until setSourceSpec is called.
     */
    private Map<String,PolicySpec> sourceSpec;
    
    private String vsphereId;
    
    /**
     * Integer rather than int, so null means no timeout has been set. Unboxing it while it is null
     * throws NullPointerException.
     */
    private Integer connectionTimeout;
    
    public Long getPolicyId() {
        return policyId;
    }

    public void setPolicyId(Long policyId) {
        this.policyId = policyId;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public int getSubJobsCount() {
        return subJobsCount;
    }

    public void setSubJobsCount(int subJobCount) {
        this.subJobsCount = subJobCount;
    }

    public List getSources() {
        return sources;
    }

    public void setSources(List sources) {
        this.sources = sources;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }
    
    public String getAuthURL() {
		return authURL;
	}

	public void setAuthURL(String authURL) {
		this.authURL = authURL;
	}
	
	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
	
	public Map<String, PolicySpec> getSourceSpec() {
		return sourceSpec;
	}

	public void setSourceSpec(Map<String, PolicySpec> sourceSpec) {
		this.sourceSpec = sourceSpec;
	}
	
	public String getVsphereId() {
		return vsphereId;
	}

	public void setVsphereId(String vsphereId) {
		this.vsphereId = vsphereId;
	}

	public Integer getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(Integer connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

}
