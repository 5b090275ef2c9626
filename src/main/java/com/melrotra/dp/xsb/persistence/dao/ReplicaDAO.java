package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.ReplicaDTO;

import java.util.List;

/**
 * Data Access Object for replicas. A replica inherits all attributes of {@link VolumeDTO} except a few removed by
 * defining another interface and implementation for replicas in the persistence layer.
 */
public interface ReplicaDAO extends GenericDAO<Long, ReplicaDTO>
{
	/**
	 * Lists the replicas of one node, given both its id and its name. Unlike getReplicaForNode
	 * below, it returns a List rather than a single DTO.
	 */
	public List<ReplicaDTO> listReplicasForNode (Long nodeId, String nodeName);

	/**
	 * Fetch details of a replica based on the nodeId on which the replica is mounted and the replica name
	 *
	 * @param nodeId
	 * @param replicaName
	 * @return
	 */

	public ReplicaDTO getReplicaForNode (Long nodeId, String replicaName);

	/**
	 * Finds a replica's nodeId and replicaId using the source node's id, source node's volume name,
	 * source node's qtree path, the replica node's display name, and the replica type.
	 *
	 * @param sourceNodeId
	 * @param sourceNodeVolumeName
	 * @param sourceNodeQtree
	 * @param displayName
	 * @param replicaType
	 * @return
	 */
	public ReplicaDTO findBySourceInformation (Long sourceNodeId, String sourceNodeVolumeName, String sourceNodeQtree, String displayName, ReplicaDTO.ReplicaTypeDTO replicaType);

	/**
	 * Find the nodeId of a replication source node given the source node's address.
	 *
	 * @param source_node_address
	 * @return
	 */
	public Long findNodeIdFromAddress(String source_node_address);

	/**
	 * List replicas that have this name, across all nodes.
	 * Note: It is possible for the same replica to be managed across multiple appliances
	 *
	 * @param name
	 * @return
	 */
	public List<ReplicaDTO> listReplicasForName (String name);

	/**
	 * Return the object count for Replicas
	 * @return
	 */

	public Long getObjectCount ();
}
