/*
 * Declares node storage keyed by Long. Nodes can be listed and counted by type, VMs listed per
 * host node and volumes per node, and a node looked up by host id.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.NodeDTO;
import com.melrotra.dp.xsb.persistence.dto.VolumeDTO;

import java.util.List;

public interface NodeDAO extends GenericDAO<Long, NodeDTO> {

  List<VolumeDTO> listVolumes(Long nodeId);

  List<NodeDTO> listNodesByType(String nodeType);

  List<NodeDTO> listVmsForHost(Long hostNodeId);

  NodeDTO getNodeByHostId(String hostId);

  Long getNodeCountByType(String nodeType);
}
