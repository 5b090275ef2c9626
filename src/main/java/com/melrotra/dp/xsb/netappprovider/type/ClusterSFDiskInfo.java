package com.melrotra.dp.xsb.netappprovider.type;

/**
 * A mailbox disk of a cluster node's storage failover configuration.
 */
public class ClusterSFDiskInfo {

	private String diskUUID;

	public void setDiskUUID(String diskUUID) {
		this.diskUUID = diskUUID;
	}

	private String name;

	public void setName(String name) {
		this.name = name;
	}

	public String getDiskUUID() {
		return diskUUID;
	}

	public String getName() {
		return name;
	}
}
