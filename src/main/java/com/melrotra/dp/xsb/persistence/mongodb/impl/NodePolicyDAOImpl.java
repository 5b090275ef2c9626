/*
 * Stores links between nodes and policies, each keyed by a composite `NodePolicyKey` holding a
 * node id and a policy id. `create` confirms that both referenced records exist through `NodeDAO`
 * and `PolicyDAO` before storing, and `addNodeToPolicy` builds a link from a policy id and a
 * definition and routes it through `create`. Key-based reads and deletes match on both
 * `nodePolicyId.nodeId` and `nodePolicyId.policyId`. The list methods match on one of them and
 * then read each referenced record, making one DAO read per link.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.NodeDAO;
import com.melrotra.dp.xsb.persistence.dao.NodePolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.PolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.NodeDTO;
import com.melrotra.dp.xsb.persistence.dto.NodePolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.NodePolicyDefinition;
import com.melrotra.dp.xsb.persistence.dto.PolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.PolicyDefinition;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class NodePolicyDAOImpl extends DBEntityDAOImpl<NodePolicyDTO> implements NodePolicyDAO {

	/**
	 * Stored as the comment on links made by `addNodeToPolicy`.
	 */
	private static final String AUTO_GENERATED_COMMENT = "Auto generated record";
	
	@Autowired
	private NodeDAO nodeDAO;
	
	@Autowired
	private PolicyDAO policyDAO;
	
	public NodePolicyDAOImpl() {
		super();
		myDTO = DTOType.NODEPOLICY;
	}
	
	/**
	 * Empty override, so this hook does nothing for node-policy records when the base class
	 * invokes it.
	 */
	@Override
	protected void verifySecondaryId(final NodePolicyDTO origDoc, final NodePolicyDTO newDoc) {
	}
	
	@Override
	public List<String> getColumnNames() {
		return getColumnNames(myDTO.name());
	}
	
	/**
	 * A null id throws a plain `Exception`, which the second catch wraps as `XSBDAOException` with
	 * message "java.lang.Exception: Node ID is missing". A missing node becomes "Node does not
	 * exist". Both wrappers are tagged with `NODEPOLICY`, and the specific catch must stay ahead
	 * of the general one.
	 */
	private void checkNodeExists(Long nodeId) {
		try {
			if (nodeId == null) 
				throw new Exception("Node ID is missing");
			nodeDAO.read(nodeId);
			return;
		} catch (XSBRecordDoesNotExistException e) {
			XSBDAOException x = new XSBDAOException("Node does not exist", e);
			x.setType(myDTO);
			throw x;
		} catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		}
	}

	/**
	 * Same pattern as `checkNodeExists`, applied to the policy id through `PolicyDAO`.
	 */
	private void checkPolicyExists(Long policyId) {
		try {
			if (policyId == null) 
				throw new Exception("Policy ID is missing");
			policyDAO.read(policyId);
			return;
		} catch (XSBRecordDoesNotExistException e) {
			XSBDAOException x = new XSBDAOException("Policy does not exist", e);
			x.setType(myDTO);
			throw x;
		} catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		}
	}

	/**
	 * The node is checked before the policy, so a link whose node and policy are both missing
	 * reports the node error, and nothing is stored unless both checks pass.
	 */
	@Override
	public NodePolicyDTO.NodePolicyKey create(NodePolicyDTO domainObj) {
		checkNodeExists(domainObj.getNodeId());
		checkPolicyExists(domainObj.getPolicyId());
		createWithObjectId(domainObj);
		return domainObj.getNodePolicyId();
	}

	@Override
	public void update(NodePolicyDTO domainObj) {
		updateExistingDocument(domainObj);
	}

	@Override
	public NodePolicyDTO read(NodePolicyDTO.NodePolicyKey id) {
		// Both key parts must match, combined with `andOperator`.
		Query q = new Query();
		q.addCriteria(Criteria.where("nodePolicyId.nodeId").is(id.getNodeId()).
				andOperator(Criteria.where("nodePolicyId.policyId").is(id.getPolicyId())));
		List<NodePolicyDTO> xList = executeAdhocQuery(q);
		// No match raises the not-exists exception. More than one match means the composite key
		// was not unique, which is reported as a DAO error.
		if (xList.size() == 0) {
			throw new XSBRecordDoesNotExistException(myDTO);
		} else if (xList.size() > 1) {
			throw new XSBDAOException("Unexpected query result set size (> 1)", myDTO);
		} 
		return xList.get(0);
	}

	@Override
	public NodePolicyDTO readByName(String name) {
		return readByDocumentName(name);
	}
	
	@Override
	public void delete(NodePolicyDTO.NodePolicyKey id) {
		// Uses the same two-field match as `read`.
		Query q = new Query();
		q.addCriteria(Criteria.where("nodePolicyId.nodeId").is(id.getNodeId()).
				andOperator(Criteria.where("nodePolicyId.policyId").is(id.getPolicyId())));
		deleteByDocumentQuery(q, 1L);
	}

	@Override
	public void deleteByName(String name) {
		deleteByDocumentName(name);
	}

	@Override
	public List<NodePolicyDTO> listAll() {
		return listAllDocuments();
	}

	@Override
	public List<PolicyDefinition> listNodesForPolicy(Long policyId) {
		
		// Each link's node is read and wrapped in a `NodePolicyDefinition` carrying the link's
		// properties string. The output follows query order, and no links gives an empty list.
		Query q = new Query();
		q.addCriteria(Criteria.where("nodePolicyId.policyId").is(policyId));
		List<NodePolicyDTO> xList = executeAdhocQuery(q);
		List<PolicyDefinition> zList = new ArrayList<PolicyDefinition>(xList.size());
		for (NodePolicyDTO x: xList) {
			NodePolicyDefinition def = new NodePolicyDefinition();
			// Any exception from `nodeDAO.read`, for example for a link whose node no longer
			// exists, propagates and aborts the whole listing.
			NodeDTO z = nodeDAO.read(x.getNodeId());
			def.setDefinition(z);
			def.setPropertiesFromString(x.getProperties());
			zList.add(def);
		}
		return zList;
	}

	@Override
	public List<PolicyDTO> listPoliciesForNode(Long nodeId) {
		// Mirrors `listNodesForPolicy`, but returns the policy records themselves, one
		// `policyDAO.read` per link.
		Query q = new Query();
		q.addCriteria(Criteria.where("nodePolicyId.nodeId").is(nodeId));
		List<NodePolicyDTO> xList = executeAdhocQuery(q);
		List<PolicyDTO> zList = new ArrayList<PolicyDTO>(xList.size());
		for (NodePolicyDTO x: xList) {
			PolicyDTO z = policyDAO.read(x.getPolicyId());
			zList.add(z);
		}
		return zList;
	}

	
	/**
	 * The node id comes from `def.getDefinitionId()`, and the link name is the key's `toString()`.
	 * Going through `create` means the same node and policy existence checks apply.
	 */
	@Override
	public NodePolicyDTO.NodePolicyKey addNodeToPolicy(Long policyId,
			PolicyDefinition def) {
		NodePolicyDTO.NodePolicyKey id = new NodePolicyDTO.NodePolicyKey();
		id.setNodeId(def.getDefinitionId());
		id.setPolicyId(policyId);
		NodePolicyDTO domainObj = new NodePolicyDTO();
		domainObj.setNodePolicyId(id);
		domainObj.setNodePolicyName(id.toString());
		domainObj.setComment(AUTO_GENERATED_COMMENT);
		create(domainObj);
		return id;
	}

	
	/**
	 * Builds the composite key from the two ids and deletes through `delete`.
	 */
	@Override
	public void deleteNodeFromPolicy(Long policyId, Long nodeId) {
		NodePolicyDTO.NodePolicyKey id = new NodePolicyDTO.NodePolicyKey();
		id.setNodeId(nodeId);
		id.setPolicyId(policyId);
		delete(id);
	}

}
