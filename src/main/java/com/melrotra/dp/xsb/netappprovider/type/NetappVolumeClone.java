/*
 * Carries the parameters for cloning a volume from a parent volume and an optional snapshot.
 * Fields are plain get/set properties, and the annotations are checked only when a Bean Validation
 * validator runs.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

public class NetappVolumeClone {
	private Boolean forceWormClone;
	private Boolean junctionActive;
	/**
	 * Needs a leading slash and at least one character after it, with no further slash: "/vol1"
	 * passes, while "/" and "/a/b" fail.
	 */
	@Pattern(regexp="^/\\w*[^/]$")
	private String junctionPath;
	@Size(min=1, max=255)
	@Pattern(regexp="(\\w|\\+|\\.|-)+")
	private String parentSnapshot;
	/**
	 * Starts with a letter, then letters, digits or underscores: "vol_01" passes, while "1vol" and
	 * "vol-1" fail.
	 */
	@Size(min=1, max=203)
	@Pattern(regexp="^[A-Za-z]+\\w*$")
	private String parentVolume;
	@Size(min=1, max=255)
	@Pattern(regexp="^[A-Za-z]+\\w*$")
	private String qosPolicyGroupName;
	/**
	 * The size bounds match the words the pattern allows: four letters for "none" and "file", six
	 * for "volume".
	 */
	@Size(min=4, max=6)
	@Pattern(regexp="none|file|volume", flags=Pattern.Flag.CASE_INSENSITIVE)
	private String spaceReserve;
	@Size(min=1, max=203)
	@Pattern(regexp="^[A-Za-z]+\\w*$")
	@NotNull
	private String volumeName;
	@Size(min=2, max=2)
	@Pattern(regexp="dp|rw", flags=Pattern.Flag.CASE_INSENSITIVE)
	private String volumeType;

	public Boolean getForceWormClone() {
		return forceWormClone;
	}

	public void setForceWormClone(Boolean forceWormClone) {
		this.forceWormClone = forceWormClone;
	}

	public Boolean getJunctionActive() {
		return junctionActive;
	}

	public void setJunctionActive(Boolean junctionActive) {
		this.junctionActive = junctionActive;
	}

	public String getJunctionPath() {
		return junctionPath;
	}

	public void setJunctionPath(String junctionPath) {
		this.junctionPath = junctionPath;
	}

	public String getParentSnapshot() {
		return parentSnapshot;
	}

	public void setParentSnapshot(String parentSnapshot) {
		this.parentSnapshot = parentSnapshot;
	}

	public String getParentVolume() {
		return parentVolume;
	}

	public void setParentVolume(String parentVolume) {
		this.parentVolume = parentVolume;
	}

	public String getQosPolicyGroupName() {
		return qosPolicyGroupName;
	}

	public void setQosPolicyGroupName(String qosPolicyGroupName) {
		this.qosPolicyGroupName = qosPolicyGroupName;
	}

	public String getSpaceReserve() {
		return spaceReserve;
	}

	public void setSpaceReserve(String spaceReserve) {
		this.spaceReserve = spaceReserve;
	}

	public String getVolumeName() {
		return volumeName;
	}

	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}

	public String getVolumeType() {
		return volumeType;
	}

	public void setVolumeType(String volumeType) {
		this.volumeType = volumeType;
	}
}
