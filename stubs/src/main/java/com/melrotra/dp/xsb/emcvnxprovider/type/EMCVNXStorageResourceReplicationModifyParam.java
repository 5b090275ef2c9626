package com.melrotra.dp.xsb.emcvnxprovider.type;

/**
 * Stands in for a data type of the VNX unified storage provider library, which does not ship
 * with this back end: the new settings of a replication session.
 */
public class EMCVNXStorageResourceReplicationModifyParam {

	private int maxTimeOutOfSync;

	public void setMaxTimeOutOfSync(int maxTimeOutOfSync) {
		this.maxTimeOutOfSync = maxTimeOutOfSync;
	}
}
