package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.VdiskDTO;

import java.util.List;

/**
 * Virtual Disk Data Access Object - note that this DAO is not for the catalog. It is for the local database.
 */
public interface VdiskDAO extends GenericDAO<Long, VdiskDTO>
{
	/**
	 * Find virtual disks for a VM node
	 * @param nodeId
	 * @return
	 */
	public List<VdiskDTO> listVdiskForVmNode (Long nodeId);

	/**
	 * Single-disk lookup by node id and name, the per-name counterpart of listVdiskForVmNode.
	 */
	public VdiskDTO getVdiskForNode (Long nodeId, String name);

	/**
	 * Return the object count for virtual disks
	 * @return
	 */

	public Long getObjectCount ();
}
