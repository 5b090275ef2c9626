/*
 * Pairs a copy's id and name with the policy that made it, a primary flag and a list of mappings.
 * The primary flag is a primitive and reads false until it is set. Both times in ProtectionInfo
 * are boxed Longs that stay null when unknown. The mappings are held as plain Objects, so readers
 * must check their type.
 */
package com.melrotra.dp.xsb.vsphereprovider.type.catalog;

import java.util.List;

/**
 * A copy that holds a version of a catalog object: a backup or snapshot, made by a policy at a
 * copy time.
 */
public class VersionCopy {

	private String id;
	private String name;
	private ProtectionInfo protectionInfo;
	private boolean primary;
	/**
	 * The list is stored and returned exactly as given, so a caller that changes it also changes
	 * this copy's mappings.
	 */
	private List<Object> mappings;

	/** The policy that made the copy and when. */
	public static class ProtectionInfo {
		private String policyName;
		private String subPolicyName;
		private String subPolicyType;
		/**
		 * The protection time and the copy time are separate fields. Nothing in this class relates
		 * one to the other or states their unit.
		 */
		private Long protectionTime;
		private Long copyTime;

		public String getPolicyName() {
			return policyName;
		}

		public void setPolicyName(String policyName) {
			this.policyName = policyName;
		}

		public String getSubPolicyName() {
			return subPolicyName;
		}

		public void setSubPolicyName(String subPolicyName) {
			this.subPolicyName = subPolicyName;
		}

		public String getSubPolicyType() {
			return subPolicyType;
		}

		public void setSubPolicyType(String subPolicyType) {
			this.subPolicyType = subPolicyType;
		}

		public Long getProtectionTime() {
			return protectionTime;
		}

		public void setProtectionTime(Long protectionTime) {
			this.protectionTime = protectionTime;
		}

		public Long getCopyTime() {
			return copyTime;
		}

		public void setCopyTime(Long copyTime) {
			this.copyTime = copyTime;
		}
	}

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

	public ProtectionInfo getProtectionInfo() {
		return protectionInfo;
	}

	public void setProtectionInfo(ProtectionInfo protectionInfo) {
		this.protectionInfo = protectionInfo;
	}

	public boolean isPrimary() {
		return primary;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public List<Object> getMappings() {
		return mappings;
	}

	public void setMappings(List<Object> mappings) {
		this.mappings = mappings;
	}
}
