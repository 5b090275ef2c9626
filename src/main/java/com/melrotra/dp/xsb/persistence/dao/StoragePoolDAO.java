package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.StoragePoolDTO;

import java.util.List;

/**
 * Data Access Object for storage pool (appliance storage). Note that storage device types are app, nfs, etc.
 * Other storages (cifs, disk, tape, utility node, etc.) are resided with a common DTO with different type definitions.
 */
public interface StoragePoolDAO extends GenericDAO<Long, StoragePoolDTO>
{
	/**
	 * Get storage device based on nodeId and name
	 * @param nodeId
	 * @param storageName
	 */
	public StoragePoolDTO getStoragePoolForNode (Long nodeId, String storageName);
	/**
	 * Find storage pools for a node
	 * @param nodeId
	 * @return
	 */
	public List<StoragePoolDTO> listStoragePoolsForNode (Long nodeId);

	/**
	 * Return the object count for storage pools
	 * @return
	 */
	public Long getObjectCount ();
}
