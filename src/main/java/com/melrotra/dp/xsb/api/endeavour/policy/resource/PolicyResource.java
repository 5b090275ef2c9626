/*
 * A plain bean carrying a policy's summary fields for JSON output, with the links coming from
 * BaseResourceSupport. PolicyResourceAssembler first copies a domain Policy into a new instance
 * through ResourceUtility. It then sets the id, tenant, translated subtype name, links and RBAC
 * path itself, so those values reflect the assembler's last step, not the copy.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.Date;

/**
 * Summary view of a policy, as listed by the policy API.
 */
public class PolicyResource extends BaseResourceSupport {

	/**
	 * Serialized under the JSON name id, not policyId.
	 */
	@JsonProperty("id")
	private String policyId;
	private String name;
	private String description;
	private String displayName;
	private String type;
	private String applicationType;
	private String subType;
	/**
	 * Not taken from the policy. The assembler fills it by translating the key built from subType,
	 * so it reflects whatever subType held after the bulk copy.
	 */
	private String subTypeDisplayName;
	private String serviceId;
	private String specType;
	private String version;
	private String sysObj;
	private Date creationTime;
	private Long lastUpdated;
	/**
	 * Set explicitly from the policy's tenant id after the bulk copy, overriding whatever the copy
	 * put here.
	 */
	private Long tenantId;

	/* RBAC Path for the resource*/
	private String rbacPath;

	public String getPolicyId() {
		return policyId;
	}

	/**
	 * The assembler passes the domain policy's id here. That same id must parse as a long, since
	 * the RBAC path step calls Long.parseLong on it.
	 */
	public void setPolicyId(String policyId) {
		this.policyId = policyId;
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

	public String getSubTypeDisplayName() {
		return subTypeDisplayName;
	}

	public void setSubTypeDisplayName(String subTypeDisplayName) {
		this.subTypeDisplayName = subTypeDisplayName;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getSpecType() {
		return specType;
	}

	public void setSpecType(String specType) {
		this.specType = specType;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSysObj() {
		return sysObj;
	}

	public void setSysObj(String sysObj) {
		this.sysObj = sysObj;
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

	public Long getTenantId() {
		return tenantId;
	}

	public void setTenantId(Long tenantId) {
		this.tenantId = tenantId;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	/**
	 * The assembler passes a path built from serviceId and the policy id as a number.
	 */
	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}
}
