/*
 * Holds the inputs for building a snapshot name: a label, policy and sub-policy identity, and a
 * storage type, set in the constructor and read back through getters.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;

public class SnapshotNameCreationParam {
	/**
	 * The subPolicyId string comes fourth, before policyName, so callers passing several strings
	 * must match these positions exactly.
	 */
	public SnapshotNameCreationParam(String snapshotLabel, long policyId,
			String subPolicyName, String subPolicyId,  String policyName,
			ProtectionServiceProviderUtils.StorageTypeForUniquetId storageType) {
		super();
		this.snapshotLabel = snapshotLabel;
		this.policyId = policyId;
		this.subPolicyName = subPolicyName;
		this.policyName = policyName;
		this.storageType = storageType;
		this.subPolicyId = subPolicyId; 
	}
	String snapshotLabel;
	public String getSnapshotLabel() {
		return snapshotLabel;
	}
	long policyId;
	public long getPolicyId() {
		return policyId;
	}
	String subPolicyName;
	String subPolicyId;
	public String getSubPolicyName() {
		return subPolicyName;
	}
	String policyName;
	public String getPolicyName() {
		return policyName;
	}
	ProtectionServiceProviderUtils.StorageTypeForUniquetId storageType;
	public ProtectionServiceProviderUtils.StorageTypeForUniquetId getStorageType() {
		return storageType;
	}
	public String getSubPolicyId() {
		return subPolicyId;
	}
	/**
	 * This is the only setter; the fields are package-private, so other fields change after
	 * construction only through direct access from this package.
	 */
	public void setSubPolicyId(String subPolicyId) {
		this.subPolicyId = subPolicyId;
	}

}
