package com.melrotra.dp.xsb.cloud.types;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A cloud snapshot as the catalog records it.
 */
public class CloudSnapshot extends DTOProviderBase {

	private String snapshotId;

	public String getSnapshotId() {
		return snapshotId;
	}

	public void setSnapshotId(String snapshotId) {
		this.snapshotId = snapshotId;
	}
}
