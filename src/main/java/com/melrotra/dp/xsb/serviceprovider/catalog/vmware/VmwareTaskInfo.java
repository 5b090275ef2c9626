/*
 * Mutable holder for per-task VMware data. VmwareTaskExecutor fills the policy id, session id,
 * source spec, vSphere id, node fields and timeout according to the task type, then stores the
 * object in the task context for later steps to read. The accessors only get and set values; they
 * do no validation and make no copies.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.vmware;

import java.util.List;
import java.util.Map;

/**
 * VmwareTaskInfo - used to store Intermediate task info in the context of Task Executor
 */
public class VmwareTaskInfo {

    private int subJobsCount = 0;

    /**
     * Taken from the policy snapshot for resolve, vCenter and host tasks alike.
     */
    private Long policyId;
    private Long sessionId;

    private List sources;
    private String nodeId;
    private String nodeName;
    /**
     * Set from the AuthURI task parameter, for host catalog tasks only.
     */
    private String authURL;
    private String resourceType;
    /**
     * Keyed by vSphere id in source order, with a null key for sources that are neither vsphere
     * nor host. It is set only for resolve and vCenter tasks.
     */
    private Map<String, PolicySpec> sourceSpec;
    private String vsphereId;
    /**
     * Boxed so that an absent value stays null. It is set only when the policy's timeout option is
     * non-blank.
     */
    private Integer connectionTimeout;

    public VmwareTaskInfo() {
        super();
    }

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

    public String getResourceType() { return resourceType; }

    public void setResourceType(String resourceType) { this.resourceType = resourceType; }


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
