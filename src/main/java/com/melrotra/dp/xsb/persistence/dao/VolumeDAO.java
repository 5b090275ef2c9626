package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.commons.XSBCardinality;
import com.melrotra.dp.xsb.persistence.dto.SnapshotDTO;
import com.melrotra.dp.xsb.persistence.dto.VolumeDTO;

import java.util.List;

/**
 * Volume data access object
 */
public interface VolumeDAO extends GenericDAO<Long, VolumeDTO>
{
	/**
	 * Find volumes for a node
	 * @param nodeId
	 * @return
	 */
	public List<VolumeDTO> listVolumesForNode (Long nodeId);

	public VolumeDTO getVolumeForNode (Long nodeId, String name);

    /**
     * Returns a primitive boolean, unlike containNodeVolumeIndex which returns a boxed Boolean.
     */
    public boolean isNodeVolumeIndexed(Long nodeId);

	/**
	 * Returns the cardinality of snapshots deletion for this volume
	 *
	 * @param volumeId The volume for which to look for marked snapshots deletion
	 * @return The cardinality of snapshots deletion for this volume
	 */
	public XSBCardinality cardinalityOfSnapshotsDeletion (Long volumeId);

	/**
	 * List snapshots for a volume
	 *
	 * @param volumeId
	 */
	public List<SnapshotDTO> listSnapshots (Long volumeId);

	/**
	 * Insert-or-update entry point returning a Long, like SnapshotDAO.upsert.
	 */
	public Long upsert (VolumeDTO volume);

	/**
	 * Boxed Boolean return, so callers that unbox it must allow for a null result.
	 */
	public Boolean containNodeVolumeIndex (Long indexerId, String volName);

	/**
	 * Return the object count for volumes
	 * @return
	 */

	public Long getObjectCount ();

}
