package com.melrotra.dp.xsb.ibmsvcprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Stands in for a data type of the SAN Volume Controller storage provider library, which does
 * not ship with this back end: a FlashCopy mapping from a source to a target volume and its
 * copy state.
 */
public class IBMSVCFlashCopy extends DTOProviderBase {

	private String fcmId;
	private String sourceVolumeId;
	private String sourceVolumeName;
	private String targetVolumeId;
	private String targetVolumeName;
	private String groupId;
	private String groupName;
	private String status;
	private Integer progress;
	private Integer copyRate;
	private String incremental;
	private String startTime;

	public String getFcmId() {
		return fcmId;
	}

	public String getSourceVolumeId() {
		return sourceVolumeId;
	}

	public void setSourceVolumeId(String sourceVolumeId) {
		this.sourceVolumeId = sourceVolumeId;
	}

	public void setSourceVolumeName(String sourceVolumeName) {
		this.sourceVolumeName = sourceVolumeName;
	}

	public String getTargetVolumeId() {
		return targetVolumeId;
	}

	public String getTargetVolumeName() {
		return targetVolumeName;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getStatus() {
		return status;
	}

	public Integer getProgress() {
		return progress;
	}

	public Integer getCopyRate() {
		return copyRate;
	}

	public String getIncremental() {
		return incremental;
	}

	public String getStartTime() {
		return startTime;
	}
}
