package com.melrotra.dp.xsb.emcvnxprovider.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Stands in for a data type of the VNX unified storage provider library, which does not ship
 * with this back end: a replication session of a storage resource and its transfer state.
 */
public class EMCVNXStorageResourceReplication extends DTOProviderBase {

	private String replicationId;
	private int maxTimeOutOfSync;
	private Long syncProgress;
	private EMCVNXGlobalEnum.ReplicationSessionSyncStateEnum syncState;
	private Long currentTransferSize;
	private Long currentTransferRemain;
	private Long currentTransferRate;
	private Long currentTransferEstRemainTime;

	public String getReplicationId() {
		return replicationId;
	}

	public int getMaxTimeOutOfSync() {
		return maxTimeOutOfSync;
	}

	public Long getSyncProgress() {
		return syncProgress;
	}

	public EMCVNXGlobalEnum.ReplicationSessionSyncStateEnum getSyncState() {
		return syncState;
	}

	public Long getCurrentTransferSize() {
		return currentTransferSize;
	}

	public Long getCurrentTransferRemain() {
		return currentTransferRemain;
	}

	public Long getCurrentTransferRate() {
		return currentTransferRate;
	}

	public Long getCurrentTransferEstRemainTime() {
		return currentTransferEstRemainTime;
	}
}
