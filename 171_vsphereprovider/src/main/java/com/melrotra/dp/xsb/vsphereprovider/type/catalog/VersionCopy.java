package com.melrotra.dp.xsb.vsphereprovider.type.catalog;

/**
 * A copy that holds a version of a catalog object: a backup or snapshot, made by a policy at a
 * copy time.
 */
public class VersionCopy {

	private String id;
	private String name;
	private ProtectionInfo protectionInfo;

	/** The policy that made the copy and when. */
	public static class ProtectionInfo {
		private String policyName;
		private Long copyTime;

		public String getPolicyName() {
			return policyName;
		}

		public void setPolicyName(String policyName) {
			this.policyName = policyName;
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
}
