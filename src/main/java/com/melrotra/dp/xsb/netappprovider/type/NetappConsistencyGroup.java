/*
 * Holds a consistency group as a provider DTO: the volumes it covers, the snapshot label to apply
 * to them, and the vserver that owns those volumes.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

public class NetappConsistencyGroup  extends DTOProviderBase {
	/**
	 * Volume names in the group; the setter stores the given list and the getter returns that same
	 * list, with no copy.
	 */
	private List<String> volumes;

	private String  snapshotLabel;
	// has the name of the VSERVER volume belongs to
	private String vserver;
	public static String PROP_SNAPSHOT_LABEL="SNAPSHOT_LABEL";
	public List<String> getVolumes() {
		return volumes;
	}
	public void setVolumes(List<String> volumes) {
		this.volumes = volumes;
	}
	public String getSnapshotLabel() {
		return snapshotLabel;
	}
	public void setSnapshotLabel(String label) {
		snapshotLabel = label;
	}
	public void setVserver(String name) {
		vserver = name;
	}
	public String getVserver() {
		return vserver;
	}
}
