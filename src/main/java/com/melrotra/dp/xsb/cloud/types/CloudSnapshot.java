/*
 * Catalog record of a cloud snapshot's id and description. The id can be set here, but the
 * description can only be read.
 */
package com.melrotra.dp.xsb.cloud.types;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A cloud snapshot as the catalog records it.
 */
public class CloudSnapshot extends DTOProviderBase {

	private String snapshotId;
	private String description;

	public String getSnapshotId() {
		return snapshotId;
	}

	public String getDescription() {
		return description;
	}

	public void setSnapshotId(String snapshotId) {
		this.snapshotId = snapshotId;
	}
}
