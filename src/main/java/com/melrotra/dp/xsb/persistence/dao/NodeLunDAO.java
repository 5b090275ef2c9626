/*
 * Declares the node-to-LUN link store keyed by NodeLunDTO.NodeLunKey, listing either side: nodes
 * for a LUN or LUNs for a node.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.LunDTO;
import com.melrotra.dp.xsb.persistence.dto.NodeDTO;
import com.melrotra.dp.xsb.persistence.dto.NodeLunDTO;

import java.util.List;

public interface NodeLunDAO extends GenericDAO<NodeLunDTO.NodeLunKey, NodeLunDTO> {

  List<NodeDTO> listNodesForLun(Long lunId);

  List<LunDTO> listLunsForNode(Long nodeId);
}
