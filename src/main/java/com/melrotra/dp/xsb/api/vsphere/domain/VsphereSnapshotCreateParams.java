/*
 * Holds the name and description for a new snapshot as two plain strings. The setters store values
 * unchecked, so a field left unset stays null.
 */
package com.melrotra.dp.xsb.api.vsphere.domain;

/**
 * The body of a VM snapshot request.
 */
public class VsphereSnapshotCreateParams {
	private String description;
	private String snapshotName;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSnapshotName() {
		return snapshotName;
	}

	public void setSnapshotName(String snapshotName) {
		this.snapshotName = snapshotName;
	}
}
