/*
 * Holds a policy's descriptive fields, its script and a free-form spec map as a plain bean. Unlike
 * the resource classes beside it, it has no base class, so it carries no links of its own.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;

import java.util.Map;

/**
 * The policy as it was when a jobsession ran.
 */
public class PolicySnapshot {

    /**
     * Every identifier, including id, serviceId and version, is kept as text, with no parsing or
     * format check.
     */
    private String id;
    private String name;
    private String description;
    private String type;
    private String subType;
    private String serviceId;
    private String version;
    /**
     * Reuses the policy DTO's nested script type directly rather than a resource type of its own.
     */
    private EndeavourPolicyDTO.Script script;
    /**
     * Values are untyped, and the setter stores the given map itself, so later changes by the
     * caller show here.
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public EndeavourPolicyDTO.Script getScript() {
        return script;
    }

    public void setScript(EndeavourPolicyDTO.Script script) {
        this.script = script;
    }

    public Map<String, Object> getSpec() {
        return spec;
    }

    public void setSpec(Map<String, Object> spec) {
        this.spec = spec;
    }
}
