package com.melrotra.dp.xsb.serviceprovider.commons.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.persistence.dto.SubPolicyStatus;

import java.util.List;

/**
 * State of one protection task: its policy and sub-policy identity, the volumes it protected, and
 * any snapshots it replicated. Collections are stored and returned as given, so callers share the
 * same list.
 */
public class ProtectionTaskInfo extends DTOProviderBase {

  /**
   * Protection job name for this protection task
   */
	private String jobName;
	/**
	 * Name of the subpolicy for this request
	 */
	private String subPolicyName;
	/**
	 * Label of the subpolicy this protection task is for
	 */
	private String subPolicyLabel;
	private String subPolicyType;
	private String subPolicySubType;
	private String policyName;
	/**
	 * Boxed Long, null until set, unlike the primitive isCGCreatedByEcx.
	 */
	private Long policyId;
	/**
	 * Parent subpolicy name
	 */
	private String parentSubPolicyName;
	/**
	 * Parent subpolicy type
	 */
	private String parentSubPolicyType;
	private List<VolumeInfo> protectedVolumes;
	/**
	 * Task-level time, kept apart from each VolumeInfo's own protectionTime. Setting one does not
	 * change the other.
	 */
	private Long protectionTime;
	private String status;
	private String mirrorLabel;
	private List<ReplicatedSnapshot> replicatedSnapshots;
	private SubPolicyStatus policyStatus;
	private List<String> policyLabels;

	private String consistencyGroupName;
	private String consistencyGroupId;

	/**
	 * Primitive boolean, so it defaults to false and cannot be left unset.
	 */
	private boolean isCGCreatedByEcx;

	/**
	 * One volume as seen by a task. It serves both as a protected volume and as either end of a
	 * ReplicatedSnapshot.
	 */
	public static class VolumeInfo {
		private String node;
		private String volumeName;
		private String volumePk;
		private String vserver;
		private Long protectionTime;
		/**
		 * The field is spelled snapShotName, while the setter parameter is snapshotName.
		 */
		private String snapShotName;

		/**
		 * @return the protectionTime
		 */
		public Long getProtectionTime() {
			return protectionTime;
		}

		/**
		 * @param protectionTime the protectionTime to set
		 */
		public void setProtectionTime(Long protectionTime) {
			this.protectionTime = protectionTime;
		}

		/**
		 * @return the snapShotName
		 */
		public String getSnapShotName() {
			return snapShotName;
		}

		/**
		 * @param snapshotName the snapShotName to set
		 */
		public void setSnapShotName(String snapshotName) {
			this.snapShotName = snapshotName;
		}

		/**
		 * @return the node
		 */
		public String getNode() {
			return node;
		}

		/**
		 * @param node the node to set
		 */
		public void setNode(String node) {
			this.node = node;
		}

		/**
		 * @return the volumeName
		 */
		public String getVolumeName() {
			return volumeName;
		}


		/**
		 * @return the volumePk
		 */
		public String getVolumePk() {
			return volumePk;
		}
		/**
		 * @param volumePk
		 *            the volumePk to set
		 */
		public void setVolumePk(String volumePk) {
			this.volumePk = volumePk;
		}


		/**
		 * @param volumeName the volumeName to set
		 */
		public void setVolumeName(String volumeName) {
			this.volumeName = volumeName;
		}

		/**
		 * @return the vserver
		 */
		public String getVserver() {
			return vserver;
		}

		/**
		 * @param vserver the vserver to set
		 */
		public void setVserver(String vserver) {
			this.vserver = vserver;
		}


	}

	/**
	 * Links a snapshot to the source and target volumes it was replicated between. Both ends are
	 * VolumeInfo references held as given.
	 */
	public static class ReplicatedSnapshot
	{
		private String snapShotName;
		/**
		 * Boxed Long, null until set.
		 */
		private Long snapShotCreationTime;
		private VolumeInfo sourceVolume;
		private VolumeInfo targetVolume;
		/**
		 * @return the snapShotName
		 */
		public String getSnapShotName() {
			return snapShotName;
		}
		/**
		 * @param snapShotName the snapShotName to set
		 */
		public void setSnapShotName(String snapShotName) {
			this.snapShotName = snapShotName;
		}
		/**
		 * @return the snapShotCreationTime
		 */
		public Long getSnapShotCreationTime() {
			return snapShotCreationTime;
		}
		/**
		 * @param snapShotCreationTime the snapShotCreationTime to set
		 */
		public void setSnapShotCreationTime(Long snapShotCreationTime) {
			this.snapShotCreationTime = snapShotCreationTime;
		}
		/**
		 * @return the sourceVolume
		 */
		public VolumeInfo getSourceVolume() {
			return sourceVolume;
		}
		/**
		 * @param sourceVolume the sourceVolume to set
		 */
		public void setSourceVolume(VolumeInfo sourceVolume) {
			this.sourceVolume = sourceVolume;
		}
		/**
		 * @return the targetVolume
		 */
		public VolumeInfo getTargetVolume() {
			return targetVolume;
		}
		/**
		 * @param targetVolume the targetVolume to set
		 */
		public void setTargetVolume(VolumeInfo targetVolume) {
			this.targetVolume = targetVolume;
		}


	}

	/**
	 * @return the consistencyGroupName
	 */
	public String getConsistencyGroupName()
	{
		return consistencyGroupName;
	}

	/**
	 * @return the consistencyGroupId
	 */
	public String getConsistencyGroupId()
	{
		return consistencyGroupId;
	}

	/**
	 * @return the isCGCreatedByEcx
	 */
	public boolean isCGCreatedByEcx()
	{
		// The accessors drop the "is" of the field name, so the bean property is named after the
		// method, not the field.
		return isCGCreatedByEcx;
	}

	/**
	 * @param consistencyGroupName the consistencyGroupName to set
	 */
	public void setConsistencyGroupName(String consistencyGroupName)
	{
		this.consistencyGroupName = consistencyGroupName;
	}

	/**
	 * @param consistencyGroupId the consistencyGroupId to set
	 */
	public void setConsistencyGroupId(String consistencyGroupId)
	{
		this.consistencyGroupId = consistencyGroupId;
	}

	/**
	 * @param isCreatedByEcx the isCGCreatedByEcx to set
	 */
	public void setCGCreatedByEcx(boolean isCreatedByEcx)
	{
		this.isCGCreatedByEcx = isCreatedByEcx;
	}

	/**
	 * @return the jobName
	 */
	public String getJobName() {
		return jobName;
	}

	/**
	 * @param jobName the jobName to set
	 */
	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	/**
	 * @return the subPolicyName
	 */
	public String getSubPolicyName() {
		return subPolicyName;
	}

	/**
	 * @param subPolicyName the subPolicyName to set
	 */
	public void setSubPolicyName(String subPolicyName) {
		this.subPolicyName = subPolicyName;
	}

	/**
	 * @return the policyName
	 */
	public String getPolicyName() {
		return policyName;
	}

	/**
	 * @param policyName the policyName to set
	 */
	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	/**
	 * @return the subPolicyType
	 */
	public String getSubPolicyType() {
		return subPolicyType;
	}

	/**
	 * @param subPolicyType
	 *            the subPolicyType to set
	 */
	public void setSubPolicyType(String subPolicyType) {
		this.subPolicyType = subPolicyType;
	}

	/**
	 * @return the parentsubPolicyName
	 */
	public String getParentSubPolicyName() {
		return parentSubPolicyName;
	}

	/**
	 * @param parentSubPolicyName
	 *            the parentsubPolicyName to set
	 */
	public void setParentSubPolicyName(String parentSubPolicyName) {
		this.parentSubPolicyName = parentSubPolicyName;
	}

	/**
	 * @return the parentSubPolicyType
	 */
	public String getParentSubPolicyType() {
		return parentSubPolicyType;
	}

	/**
	 * @param parentSubPolicyType
	 *            the parentSubPolicyType to set
	 */
	public void setParentSubPolicyType(String parentSubPolicyType) {
		this.parentSubPolicyType = parentSubPolicyType;
	}

	/**
	 * @return the protectedVolumes
	 */
	public List<VolumeInfo> getProtectedVolumes() {
		return protectedVolumes;
	}

	/**
	 * @param protectedVolumes
	 *            the protectedVolumes to set
	 */
	public void setProtectedVolumes(List<VolumeInfo> protectedVolumes) {
		this.protectedVolumes = protectedVolumes;
	}

	/**
	 * @return the policyId
	 */
	public Long getPolicyId() {
		return policyId;
	}

	/**
	 * @param policyId
	 *            the policyId to set
	 */
	public void setPolicyId(Long policyId) {
		this.policyId = policyId;
	}

	/**
	 * @return the protectionTime
	 */
	public Long getProtectionTime() {
		return protectionTime;
	}

	/**
	 * @param protectionTime
	 *            the protectionTime to set
	 */
	public void setProtectionTime(Long protectionTime) {
		this.protectionTime = protectionTime;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the mirrorLabel
	 */
	public String getMirrorLabel() {
		return mirrorLabel;
	}

	/**
	 * @param mirrorLabel
	 *            the mirrorLabel to set
	 */
	public void setMirrorLabel(String mirrorLabel) {
		this.mirrorLabel = mirrorLabel;
	}

	/**
	 * @return the replicatedSnapshots
	 */
	public List<ReplicatedSnapshot> getReplicatedSnapshots() {
		return replicatedSnapshots;
	}

	/**
	 * @param replicatedSnapshots
	 *            the replicatedSnapshots to set
	 */
	public void setReplicatedSnapshots(
			List<ReplicatedSnapshot> replicatedSnapshots) {
		this.replicatedSnapshots = replicatedSnapshots;
	}

	/**
	 * @return the policyStatus
	 */
	public SubPolicyStatus getPolicyStatus() {
		return policyStatus;
	}

	/**
	 * @param policyStatus
	 *            the policyStatus to set
	 */
	public void setPolicyStatus(SubPolicyStatus policyStatus) {
		this.policyStatus = policyStatus;
	}

	public String getSubPolicyLabel() {
		return subPolicyLabel;
	}

	public void setSubPolicyLabel(String subPolicyLabel) {
		this.subPolicyLabel = subPolicyLabel;
	}

	/**
	 * The labels for every sub policy under the current policy,
	 * that lists labels from each and every sub policy levels
	 */
	public List<String> getPolicyLabels()
	{
		// Holds labels from every sub-policy level, whereas subPolicyLabel holds only this task's
		// own sub-policy label.
		return policyLabels;
	}

	/**
	 * Sets the labels for every sub policy under the current policy
	 * @param policyLabels
	 */
	public void setPolicyLabels(List<String> policyLabels)
	{
		this.policyLabels = policyLabels;
	}

	/**
	 * @return the subPolicySubType
	 */
	public String getSubPolicySubType() {
		return subPolicySubType;
	}

	/**
	 * @param subPolicySubType the subPolicySubType to set
	 */
	public void setSubPolicySubType(String subPolicySubType) {
		this.subPolicySubType = subPolicySubType;
	}
}
