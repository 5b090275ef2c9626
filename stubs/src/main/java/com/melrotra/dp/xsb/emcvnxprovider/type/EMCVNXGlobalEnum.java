package com.melrotra.dp.xsb.emcvnxprovider.type;

/**
 * Stands in for the enumerations of the VNX unified storage provider library, which does not ship
 * with this back end: how a file system snapshot is reached, and the states of a replication
 * session.
 */
public class EMCVNXGlobalEnum {

	public enum FilesystemSnapAccessTypeEnum {
		Checkpoint, Protocol
	}

	public enum ReplicationSessionSyncStateEnum {
		Manual_Syncing, Auto_Syncing, Idle, Unknown, Out_Of_Sync, In_Sync, Consistent, Syncing, Inconsistent
	}
}
