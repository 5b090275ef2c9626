/*
 * Stores node records through inherited document helpers, while each node's credentials live in a
 * separate store reached through CredentialDAO. That store is keyed by the NODE type name and the
 * node id. Writes take the credential list off the DTO before saving the document and put it back
 * afterwards, and reads and listings attach credentials after loading. Creates and updates first
 * require that any referenced node group exists. Deletes remove the document, then its
 * credentials, then every node-policy association for the node.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.CredentialDAO;
import com.melrotra.dp.xsb.persistence.dao.NodeDAO;
import com.melrotra.dp.xsb.persistence.dao.NodeGroupDAO;
import com.melrotra.dp.xsb.persistence.dao.NodePolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBNotSupportedException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.CredentialDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.NodeDTO;
import com.melrotra.dp.xsb.persistence.dto.NodePolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.PolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.VolumeDTO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class NodeDAOImpl extends DBEntityDAOImpl<NodeDTO> implements NodeDAO {
	private static final Logger logger = LoggerFactory.getLogger(NodeDAOImpl.class);

	@Autowired
	private CredentialDAO credDAO;

	@Autowired
	private NodeGroupDAO nodeGroupDAO;

	@Autowired
	private NodePolicyDAO nodePolicyDAO;
	
	public NodeDAOImpl() {
		super();
		this.myDTO = DTOType.NODE;
	}

	public List<String> getColumnNames() {
		return getColumnNames(myDTO.name());
	}

	/*
	 * Referential Integrity - NodeGroup is optional, but if provided must
	 * exist
	 */
	private void checkNodeGroupExists(Long nodeGroupId) {
		// A null group id passes, since the group is optional. The read is done only for its
		// not-found exception, and its result is discarded. The exception thrown from the first
		// catch is not caught by the second catch; every other failure is wrapped and tagged with
		// the NODE type.
		try {
			if (nodeGroupId == null)
				return;
			
			nodeGroupDAO.read(nodeGroupId);

		} catch (XSBRecordDoesNotExistException e) {
			XSBDAOException x = new XSBDAOException("NodeGroup does not exist", e);
			x.setType(myDTO);
			throw x;
		} catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		}
	}

	/**
	 * Deletes every node-policy link for the node, keyed by this node id and each linked policy
	 * id; no policies means an early return. A failure partway through the loop is rethrown
	 * wrapped, and links already deleted stay deleted.
	 */
	private void manageReferentialIntegrity(Long nodeId) {

		try {
			List<PolicyDTO> policyList = nodePolicyDAO.listPoliciesForNode(nodeId);
			if (policyList.size() == 0)
				return;

			// remove the node-policy association for each policy of the node
			for (PolicyDTO x : policyList) {
				NodePolicyDTO.NodePolicyKey xId = new NodePolicyDTO.NodePolicyKey();
				xId.setNodeId(nodeId);
				xId.setPolicyId(x.getId());
				nodePolicyDAO.delete(xId);
			}
		} catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		}

	}

	@Override
	public Long create(NodeDTO domainObj) {
		checkNodeGroupExists(domainObj.getNodeGroupId());
		List<CredentialDTO> credList = domainObj.getCredentials();
		// The credential list is cleared before the insert so the node document is written without
		// it. It is restored at the end so the caller's object is left as it was passed in.
		domainObj.setCredentials(null);
		Long kID = createWithLongId(domainObj);
		String rType = DTOType.NODE.name();
		// Credentials are stored under the id found on the DTO after the insert, while kID is what
		// the caller receives.
		Long rId = domainObj.getId();
		credDAO.storeCredentialsForResource(rType, rId, credList);
		domainObj.setCredentials(credList);
		return kID;
	}
	
	@Override
	public void update(NodeDTO domainObj) {
		checkNodeGroupExists(domainObj.getNodeGroupId());
		List<CredentialDTO> credList = domainObj.getCredentials();
		domainObj.setCredentials(null);
		updateExistingDocument(domainObj);
		// Stored credentials are replaced only when the DTO is flagged as having changed them;
		// otherwise they stay as they were. The list is put back on the object in both cases.
		if (domainObj.isCredentialsUpdated()) {
			String rType = DTOType.NODE.name();
			Long rId = domainObj.getId();
			credDAO.storeCredentialsForResource(rType, rId, credList);
		}
		domainObj.setCredentials(credList);
	}

	@Override
	public NodeDTO read(Long id) {
		NodeDTO domainObj = readByDocumentId(id, "entityId");
		String rType = DTOType.NODE.name();
		Long rId = domainObj.getId();
		// Credentials are fetched separately and attached, so a node read here always carries the
		// list from the credential store.
		List<CredentialDTO> credList = credDAO.listCredentialsForResource(rType, rId);
		domainObj.setCredentials(credList);
		return domainObj;
	}

	@Override
	public NodeDTO readByName(String name) {
		NodeDTO domainObj = readByDocumentName(name);
		String rType = DTOType.NODE.name();
		Long rId = domainObj.getId();
		List<CredentialDTO> credList = credDAO.listCredentialsForResource(rType, rId);
		domainObj.setCredentials(credList);
		return domainObj;
	}

	@Override
	public void delete(Long id) {
		// The document is deleted first. A missing credential record is logged and treated as
		// nothing to delete, so it does not stop the policy-link cleanup that follows.
		deleteByDocumentId(id, "entityId");
		String rType = DTOType.NODE.name();
		Long rId = id;
		try {
			credDAO.deleteCredentialsForResource(rType, rId);
			logger.debug("Deleted existing credentials for {}", myDTO.name());
		} catch (XSBRecordDoesNotExistException e) {
			logger.debug("No existing credentials to be deleted for {}", myDTO.name());
		}
		manageReferentialIntegrity(rId);

	}

	public void deleteByName(String name) {
		// The node is read before deletion because its id is needed for credential and policy-link
		// cleanup after the document is gone.
		NodeDTO domainObj = readByName(name);
		deleteByDocumentName(name);
		String rType = DTOType.NODE.name();
		Long rId = domainObj.getId();
		try {
			credDAO.deleteCredentialsForResource(rType, rId);
			logger.debug("Deleted existing credentials for {}", myDTO.name());
		} catch (XSBRecordDoesNotExistException e) {
			logger.debug("No existing credentials to be deleted for {}", myDTO.name());
		}
		manageReferentialIntegrity(rId);
	}

	public List<NodeDTO> listAll() {
		List<NodeDTO> xList = listAllDocuments();
		String rType = DTOType.NODE.name();
		// Each node costs one extra credential lookup, so a list of N nodes makes N calls to
		// CredentialDAO.
		for (NodeDTO x:xList) {
			Long rId = x.getId();
			List<CredentialDTO> credList = credDAO.listCredentialsForResource(rType, rId);
			x.setCredentials(credList);
		}
		return xList;
	}

	public List<VolumeDTO> listVolumes(Long nodeId) {
		throw new XSBNotSupportedException("NodeDAO.listVolume");
	}

	public List<NodeDTO> listNodesByType(String type) {
		return null;
	}


	public List<NodeDTO> listVmsForHost(Long vmHostNodeId) {
		return null;
	}

	public NodeDTO getNodeByHostId(String uniqueId) {
		return null;
	}

	public Long getNodeCountByType(String type) {
		return null;
	}

	public List<NodeDTO> listNodesForGroup(Long groupId) {
		Query q = new Query();
		// Matches nodes whose nodeGroupId equals groupId; each result then gets its credentials
		// attached, as in listAll.
		q.addCriteria(Criteria.where("nodeGroupId").is(groupId));
		List<NodeDTO> xList = executeAdhocQuery(q);
		String rType = DTOType.NODE.name();
		for (NodeDTO x:xList) {
			Long rId = x.getId();
			List<CredentialDTO> credList = credDAO.listCredentialsForResource(rType, rId);
			x.setCredentials(credList);
		}
		return xList;
	}

	public List<PolicyDTO> listPoliciesForNode(Long nodeId) {
		return nodePolicyDAO.listPoliciesForNode(nodeId);
	}

}
