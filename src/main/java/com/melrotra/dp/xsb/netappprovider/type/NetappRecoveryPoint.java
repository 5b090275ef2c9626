/*
 * Describes a recovery point as a data object extending DTOProviderBase. It holds the policy name,
 * id, type and sub-policy name, a protection time, a vSphere URL and a link to snapshots, all
 * nullable. Jackson annotations decide which of these take part in JSON mapping.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Unknown properties in incoming JSON are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class NetappRecoveryPoint extends DTOProviderBase{
	
	private String policyName;

	private Long policyId;

	private String policyType;
	
	private Long protectionTime;
	
	private String vSphereURL;
	
	private String subPolicyName;
	
	/**
	 * Marked ignored on the field and on both accessors, so Jackson neither writes nor reads it;
	 * it is set only from code through the setter.
	 */
	@JsonIgnore
	private String netappSnapshotsLink;

	
	public String getPolicyName() {
		return policyName;
	}
	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public Long getPolicyId() {
		return policyId;
	}
	public void setPolicyId(Long policyId) {
		this.policyId = policyId;
	}
	
	public String getPolicyType() {
		return policyType;
	}
	public void setPolicyType(String policyType) {
		this.policyType = policyType;
	}
	
	
	public Long getProtectionTime() {
		return protectionTime;
	}
	public void setProtectionTime(Long protectionTime) {
		this.protectionTime = protectionTime;
	}
	
	public String getvSphereURL() {
		return vSphereURL;
	}
	public void setvSphereURL(String vSphereURL) {
		this.vSphereURL = vSphereURL;
	}
	
	public String getSubPolicyName() {
		return subPolicyName;
	}
	public void setSubPolicyName(String subPolicyName) {
		this.subPolicyName = subPolicyName;
	}

	@JsonIgnore
	public String getNetappSnapshotsLink() {
		return netappSnapshotsLink;
	}

	@JsonIgnore
	public void setNetappSnapshotsLink(String netappSnapshotsLink) {
		this.netappSnapshotsLink = netappSnapshotsLink;
	}
	
	

}
