/*
 * Declares node-to-policy links keyed by NodePolicyDTO.NodePolicyKey. A link is added from a node
 * id and a PolicyDefinition and removed by node id and policy id.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.NodePolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.PolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.PolicyDefinition;

import java.util.List;

public interface NodePolicyDAO extends GenericDAO<NodePolicyDTO.NodePolicyKey, NodePolicyDTO> {

  /**
   * Returns PolicyDefinition entries, not NodeDTO.
   */
  public List<PolicyDefinition> listNodesForPolicy(Long policyId);

  public List<PolicyDTO> listPoliciesForNode(Long nodeId);

  public NodePolicyDTO.NodePolicyKey addNodeToPolicy(Long nodeId, PolicyDefinition def);

  public void deleteNodeFromPolicy(Long nodeId, Long policyId);
}
