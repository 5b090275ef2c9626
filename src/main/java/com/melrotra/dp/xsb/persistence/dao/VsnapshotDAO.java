package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.VsnapshotDTO;

import java.util.List;

/**
 * VsnapshotDTO data access object
 */
public interface VsnapshotDAO extends GenericDAO<Long, VsnapshotDTO>
{

    public List<VsnapshotDTO> listVsnapshotForVmNode (Long vmNodeId);

    /**
     * Single vsnapshot lookup by node id and name.
     */
    public VsnapshotDTO getVsnapshotForNode (Long nodeId, String name);

	/**
	 * Return the object count for vsnapshots
	 * @return
	 */

	public Long getObjectCount ();
}
