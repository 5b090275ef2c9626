/*
 * Describes one snapshot taken across a consistency group by pairing the group's id and the
 * snapshot name with per-volume NetappSnapshot entries, using plain get/set pairs with no
 * validation.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

public class NetappConsistencyGroupSnapshot   extends DTOProviderBase {
	/**
	 * One NetappSnapshot per entry, held as the exact list passed to the setter.
	 */
	private List<NetappSnapshot> snapshot;
	private String snapshotName;
	private String consistencyGroupId;
	
	public List<NetappSnapshot> getSnapshot() {
		return snapshot;
	}
	public void setSnapshot(List<NetappSnapshot> snapshot) {
		this.snapshot = snapshot;
	}
	
	public String getSnapshotName() {
		return snapshotName;
	}
	public void setSnapshotName(String snapshotName) {
		this.snapshotName = snapshotName;
	}
	public String getConsistencyGroupId() {
		return consistencyGroupId;
	}
	public void setConsistencyGroupId(String consistencyGroupId) {
		this.consistencyGroupId = consistencyGroupId;
	}
	
}
