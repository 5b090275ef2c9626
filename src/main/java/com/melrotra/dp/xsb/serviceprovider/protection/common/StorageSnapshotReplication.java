/*
 * Catalog DTO, through DTOProviderBase, that wraps a single replicated volume snapshot described
 * by the nested VolumeSnapshotInfo type of StorageReplicationJobInfo.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

public class StorageSnapshotReplication extends DTOProviderBase {
    /**
     * Null when built with the no-argument constructor until setReplicatedSnapshot is called.
     */
    private StorageReplicationJobInfo.VolumeReplicationInfo.VolumeSnapshotInfo replicatedSnapshot;

    public StorageSnapshotReplication() {
    }

    public StorageSnapshotReplication(StorageReplicationJobInfo.VolumeReplicationInfo.VolumeSnapshotInfo replicatedSnapshot) {
        this.replicatedSnapshot = replicatedSnapshot;
    }

    public StorageReplicationJobInfo.VolumeReplicationInfo.VolumeSnapshotInfo getReplicatedSnapshot() {
        return replicatedSnapshot;
    }

    public void setReplicatedSnapshot(StorageReplicationJobInfo.VolumeReplicationInfo.VolumeSnapshotInfo replicatedSnapshot) {
        this.replicatedSnapshot = replicatedSnapshot;
    }

}
