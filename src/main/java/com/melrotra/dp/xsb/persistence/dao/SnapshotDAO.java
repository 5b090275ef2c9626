package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.SnapshotDTO;
import com.melrotra.dp.xsb.persistence.dto.SnapshotDetailDTO;

import java.util.Date;
import java.util.List;

/**
 * Snapshot data access object. Note that while we use catalogIndexer to create, update, and delete snapshots, this DAO
 * is used exclusively for fetching snapshots from the local DB. The DAO extends GenericDAO for add and update methods,
 * but they will never be invoked.
 */
public interface SnapshotDAO extends GenericDAO<Long, SnapshotDTO>
{
	/**
     * Find all snapshots for the volume
	 * @param volumeId volume to which to restrict query
	 */
	public List<SnapshotDetailDTO> listSnapshotsForVolume(Long volumeId);

    /**
     * Find snapshots for the volume between start and end dates
     * @param volumeId volume to which to restrict query
     * @param startDate inclusive start date
     * @param endDate exclusive end date (will not return snapshot with this exact time.date)
     */
    public List<SnapshotDetailDTO> listSnapshotsForVolume(Long volumeId, Date startDate, Date endDate);

    /**
     * Find all snapshots for the replication destination specified by the volume.
     *
     * @param volumeId source node volume id
     * @return List of snapshots for the replication destination for this volume, if any.
     */
    public List<SnapshotDetailDTO> listSnapshotsForReplicaOfVolume(Long volumeId);

    /**
     * find all snapshots of the replication destination specified by this volume and with snapshot creation time
     * {@code >= startDate and < endDate}
     *
     * @param volumeId source node volume id
     * @param startDate date inclusive in comparison
     * @param endDate date exclusive in comparison
     * @return List of snapshots for the replica and dates
     */
    public List<SnapshotDetailDTO> listSnapshotsForReplicaOfVolume(Long volumeId, Date startDate, Date endDate);

    /**
     * find all snapshots of the replication destination specified by a unique volume/qtree combination
     *
     * @param volumeId source node volume id
     * @param createdReplicaId id of the replica destination
     * @return List of snapshots for the replica
     */
    public List<SnapshotDetailDTO> listSnapshotsForReplicaOfVolumeQtree(Long volumeId, Long createdReplicaId);

    /**
     * find all snapshots of the replication destination specified by a unique volume/qtree combination
     * and with snapshot creation time {@code >= startDate and < endDate}
     *
     * @param volumeId source node volume id
     * @param createdReplicaId id of the replica destination
     * @param startDate date inclusive in comparison
     * @param endDate date exclusive in comparison
     * @return List of snapshots for the replica and dates
     */
    public List<SnapshotDetailDTO> listSnapshotsForReplicaOfVolumeQtree(Long volumeId, Long createdReplicaId, Date startDate, Date endDate);


    /**
     * Find a snapshot given its name (snapshot node id) and volume id (source or replica)
     * @param volumeId volume to which to restrict query
     * @param snapshotName snapshot name
     * @return SnapshotDetailDTO object or null if it's not found
     */

    public SnapshotDetailDTO getSnapshotForVolume (Long volumeId, String snapshotName);
    /**
     * Find a snapshot given its date and volume id (source or replica)
     * @param volumeId volume to which to restrict query
     * @param snapshotDate snapshot date
     * @return SnapshotDetailDTO object or null if it's not found
     */

    public SnapshotDetailDTO getSnapshotForVolume (Long volumeId, Date snapshotDate);

    /**
     * Lookup all snapshots for a replica
     * @param createdReplicaId Replica Id
     * @return List of SnapshotDetailDTO objects restricted by createdReplicaId
     */
    public List<SnapshotDetailDTO> listSnapshotsForReplica (Long createdReplicaId);

    /**
     * Returns a boxed Boolean, so a caller that unboxes it gets a NullPointerException if an
     * implementation returns null.
     */
    public Boolean hasDeletedSnapshots ();

    /**
     * Single insert-or-update entry point returning a Long, separate from the inherited add and
     * update that the type comment says are never invoked. The same pattern appears in
     * VolumeDAO.upsert.
     */
    public Long upsert (SnapshotDTO snapshotDTO);

    /**
     * Looks up by indexer id and volume name, like VolumeDAO.containNodeVolumeIndex. Boxed
     * Boolean, so the same null caution as hasDeletedSnapshots applies to callers.
     */
    public Boolean containVolSnapshotIndex (Long indexerId, String volName);

    /**
     * Return the object count for Snapshots
     * @return
     */

    public Long getObjectCount ();
}
