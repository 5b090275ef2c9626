/*
 * Holds one volume's description as plain mutable properties on top of DTOProviderBase: policy and
 * node, its own key and a source volume key, an identifier, a creation flag and job id lookups.
 * Each method only reads or writes one field, so no call order is needed and a property stays null
 * until set. Arrays and maps are stored and returned as the same references, so a change through
 * one holder shows in every other.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.type;

import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.Map;

public class IBMIncFlashCopyVolume extends DTOProviderBase{
	private String policyName;
	private String nodeName;
	private String nodeId;
	private String volumeName;
	/**
	 * Unlike every other field here, this one carries ECJsonIgnoreNullValue.
	 */
	private @ECJsonIgnoreNullValue String incVolumePk;
	private String sourceVolumePk;
	private String fcVolId;
	/**
	 * Boxed, so it has three states: null when never set, as well as true and false.
	 */
	private Boolean isFreshlyCreated;
	private String[] policy_jobIds;
	private Map<String,String> jobIdAndPolicyNames;
	private Map<String,String> jobIdsAndSubPolicyNames;
	
	
	public Boolean getIsFreshlyCreated() {
		return isFreshlyCreated;
	}

	public void setIsFreshlyCreated(Boolean isFreshlyCreated) {
		this.isFreshlyCreated = isFreshlyCreated;
	}

	public String[] getPolicy_jobIds() {
		return policy_jobIds;
	}

	/**
	 * The array is kept as given, not copied, so later edits by the caller show through the
	 * getter.
	 */
	public void setPolicy_jobIds(String[] policies) {
		this.policy_jobIds = policies;
	}

	
	public String getPolicyName() {
		return policyName;
	}

	public String getNodeName() {
		return nodeName;
	}

	public String getVolumeName() {
		return volumeName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public void setNodeName(String node) {
		this.nodeName = node;
	}

	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}

	public String getSourceVolumePk() {
		return sourceVolumePk;
	}

	public void setSourceVolumePk(String sourceVolumePk) {
		this.sourceVolumePk = sourceVolumePk;
	}

	public String getFcVolId() {
		return fcVolId;
	}

	public void setFcVolId(String fcVolid) {
		this.fcVolId = fcVolid;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	
	public Map<String,String> getJobIdAndPolicyNames() {
		return jobIdAndPolicyNames;
	}

	/**
	 * Stored by reference like the other map, so the caller and this object share one map.
	 */
	public void setJobIdAndPolicyNames(Map<String,String> jobIdAndPolicyNames) {
		this.jobIdAndPolicyNames = jobIdAndPolicyNames;
	}

	public Map<String,String> getJobIdsAndSubPolicyNames() {
		return jobIdsAndSubPolicyNames;
	}

	public void setJobIdsAndSubPolicyNames(Map<String,String> jobIdsAndSubPolicyNames) {
		this.jobIdsAndSubPolicyNames = jobIdsAndSubPolicyNames;
	}

	public String getIncVolumePk() {
		return incVolumePk;
	}

	public void setIncVolumePk(String incVolumePk) {
		this.incVolumePk = incVolumePk;
	}

}
