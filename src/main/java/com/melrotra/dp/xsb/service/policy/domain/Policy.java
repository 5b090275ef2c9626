/*
 * Mutable bean holding a policy's fields, with one getter and setter pair per field and no checks,
 * defaults or copying, so each getter returns exactly what was last set, and maps are shared with
 * whoever passed them in.
 */
package com.melrotra.dp.xsb.service.policy.domain;

import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;

import java.util.Date;
import java.util.Map;

/**
 * A policy as the policy API takes and returns it. Its spec is the JSON object that a job of this
 * policy is run from.
 */
public class Policy {
    private String id;
    private String name;
    private String description;
    private String displayName;
    private Date creationTime;
    /**
     * Boxed, so it stays null until set; nothing here derives it from creationTime, and the two
     * may disagree.
     */
    private Long lastUpdated;
    private String specType;
    private String type;
    private String applicationType;
    private String subType;
    private String serviceId;
    private String sysObj;
    /**
     * Typed as the nested Script of EndeavourPolicyDTO, so a script taken from that DTO can be set
     * here directly.
     */
    private EndeavourPolicyDTO.Script script;
    private String version;
    /**
     * Boxed Boolean, null until set; a caller that unboxes it without a null check gets a
     * NullPointerException.
     */
    private Boolean logicalDelete;
    private Map<String, Object> cleanupOptions;
    private Long tenantId;
    /**
     * Primitive, so it reads false until set and, unlike logicalDelete, can never be null.
     */
    private boolean systemPolicy;
    /**
     * Holds any JSON-like values under string keys; nothing here checks its shape or keys.
     */
    private Map<String, Object> spec;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public Long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getSpecType() {
        return specType;
    }

    public void setSpecType(String specType) {
        this.specType = specType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(String applicationType) {
        this.applicationType = applicationType;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getSysObj() {
        return sysObj;
    }

    public void setSysObj(String sysObj) {
        this.sysObj = sysObj;
    }

    public EndeavourPolicyDTO.Script getScript() {
        return script;
    }

    public void setScript(EndeavourPolicyDTO.Script script) {
        this.script = script;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the boxed value as stored, so null is a possible result alongside true and false.
     */
    public Boolean getLogicalDelete() {
        return logicalDelete;
    }

    public void setLogicalDelete(Boolean logicalDelete) {
        this.logicalDelete = logicalDelete;
    }

    public Map<String, Object> getCleanupOptions() {
        return cleanupOptions;
    }

    /**
     * The caller's map is kept by reference, so later changes to that map show through
     * getCleanupOptions.
     */
    public void setCleanupOptions(Map<String, Object> cleanupOptions) {
        this.cleanupOptions = cleanupOptions;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public boolean isSystemPolicy() {
        return systemPolicy;
    }

    public void setSystemPolicy(boolean systemPolicy) {
        this.systemPolicy = systemPolicy;
    }

    public Map<String, Object> getSpec() {
        return spec;
    }

    /**
     * Stores the map itself, not a copy; edits made through getSpec or through the caller's
     * reference change this policy's spec.
     */
    public void setSpec(Map<String, Object> spec) {
        this.spec = spec;
    }
}
