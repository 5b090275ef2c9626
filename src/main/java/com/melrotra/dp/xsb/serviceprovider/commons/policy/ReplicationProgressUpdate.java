/*
 * Callback contract for reporting when replication of a volume or consistency group starts and
 * completes, with storage replication info passed on completion.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

/**
 * Abstracts the replication progress display related API
 */
public interface ReplicationProgressUpdate {
	public abstract void replicationStarted(String sourceVolumeName,
			boolean isCG);

	/**
	 * Completion is reported by snapshot name, while the matching start callback takes the source
	 * volume name.
	 */
	public abstract void replicationCompleted(String snapshotName,
			boolean cGReplication,
			CommonStorageReplicationInfo commonStorageReplicationInfo);

	public abstract void replicationCGStarted(String cgName, boolean isCG);

	public abstract void replicationCGCompleted(String cgName,
			boolean isCG,
			CommonStorageReplicationInfo commonStorageReplicationInfo);

}
