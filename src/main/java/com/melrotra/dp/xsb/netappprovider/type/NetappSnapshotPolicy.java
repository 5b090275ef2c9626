/*
 * Describes a snapshot policy and its schedules. The outer object holds the policy-level settings
 * and a schedule count. An array of inner NetappSnapshotPolicyInfo entries holds each schedule's
 * retention count, prefix, schedule and label. totalSchedules is stored apart from the array, so
 * nothing makes it equal the array's length.
 */
package com.melrotra.dp.xsb.netappprovider.type;

/**
 * A snapshot policy of a NetApp policy.
 */
public class NetappSnapshotPolicy {

	private String comment;

	public void setComment(String comment) {
		this.comment = comment;
	}

	private Boolean enabled;

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	private String policy;

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	private String policyOwner;

	public void setPolicyOwner(String policyOwner) {
		this.policyOwner = policyOwner;
	}

	/**
	 * Set on its own: an array of 2 entries can sit beside a totalSchedules of 3 unless the caller
	 * keeps them in step.
	 */
	private Integer totalSchedules;

	public void setTotalSchedules(Integer totalSchedules) {
		this.totalSchedules = totalSchedules;
	}

	private String vserverName;

	public void setVserverName(String vserverName) {
		this.vserverName = vserverName;
	}

	/**
	 * One schedule of the policy: how many snapshots it keeps, under which prefix and label.
	 */
	public class NetappSnapshotPolicyInfo {

		/**
		 * Boxed, so a schedule entry with no retention count reads as null, not 0.
		 */
		private Long count;

		private String prefix;

		private String schedule;

		private String snapmirrorLabel;

		public Long getCount() {
			return count;
		}

		public void setCount(Long count) {
			this.count = count;
		}

		public String getPrefix() {
			return prefix;
		}

		public void setPrefix(String prefix) {
			this.prefix = prefix;
		}

		public String getSchedule() {
			return schedule;
		}

		public void setSchedule(String schedule) {
			this.schedule = schedule;
		}

		public String getSnapmirrorLabel() {
			return snapmirrorLabel;
		}

		public void setSnapmirrorLabel(String snapmirrorLabel) {
			this.snapmirrorLabel = snapmirrorLabel;
		}
	}

	/**
	 * Entries belong to a non-static inner class, so each must be built through an enclosing
	 * policy instance, for example policy.new NetappSnapshotPolicyInfo(). The array is stored and
	 * returned without copying.
	 */
	private NetappSnapshotPolicy.NetappSnapshotPolicyInfo[] snapshotPolicy;

	public void setSnapshotPolicy(NetappSnapshotPolicy.NetappSnapshotPolicyInfo[] snapshotPolicy) {
		this.snapshotPolicy = snapshotPolicy;
	}

	public String getComment() {
		return comment;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public String getPolicy() {
		return policy;
	}

	public String getPolicyOwner() {
		return policyOwner;
	}

	public Integer getTotalSchedules() {
		return totalSchedules;
	}

	public String getVserverName() {
		return vserverName;
	}

	public NetappSnapshotPolicy.NetappSnapshotPolicyInfo[] getSnapshotPolicy() {
		return snapshotPolicy;
	}
}
