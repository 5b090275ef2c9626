/*
 * Describes one copy of a version as plain fields. The nested static ProtectionInfo carries the
 * policy, the sub-policy and two timestamps. The mappings list holds untyped Objects, so readers
 * must cast each entry to the type its writer stored. The list and the ProtectionInfo are stored
 * and returned by reference, not copied.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import java.util.List;

/**
 * One copy of a version: the snapshots that a protection run made together (its mappings), the
 * policy that made them and whether it is the primary copy.
 */
public class VersionCopy {

	private String id;
	private String name;
	/**
	 * Primitive, so a copy reads as non-primary unless setPrimary(true) is called.
	 */
	private boolean primary;
	private ProtectionInfo protectionInfo;
	/**
	 * Null until set; getMappings returns this same list, so adding to it changes this copy.
	 */
	private List<Object> mappings;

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

	public boolean isPrimary() {
		return primary;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public ProtectionInfo getProtectionInfo() {
		return protectionInfo;
	}

	public void setProtectionInfo(ProtectionInfo protectionInfo) {
		this.protectionInfo = protectionInfo;
	}

	public List<Object> getMappings() {
		return mappings;
	}

	public void setMappings(List<Object> mappings) {
		this.mappings = mappings;
	}

	/**
	 * The policy and sub-policy that made the copy, and when.
	 */
	public static class ProtectionInfo {

		private String policyName;
		private String subPolicyName;
		private String subPolicyType;
		/**
		 * Boxed timestamps kept as given; no unit and no relation to copyTime is enforced here.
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
}
