/*
 * Stores policy records through inherited document helpers. Create and update first check that an
 * optional referenced policy group exists. Delete removes every node-policy association that names
 * the policy, so no link is left pointing at a deleted policy. Node lookups for a policy go to
 * NodePolicyDAO, and listing by group queries the policyGroupId field.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.NodePolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.PolicyDAO;
import com.melrotra.dp.xsb.persistence.dao.PolicyGroupDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDAOException;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.NodePolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.PolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.PolicyDefinition;
import com.melrotra.dp.xsb.persistence.dto.PolicyScheduleDTO;
import com.melrotra.dp.xsb.persistence.dto.ScheduleDTO;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class PolicyDAOImpl extends DBEntityDAOImpl<PolicyDTO> implements PolicyDAO {

	@Autowired
	private PolicyGroupDAO policyGroupDAO;
	
	@Autowired
	private NodePolicyDAO nodePolicyDAO;

	public PolicyDAOImpl() {
		super();
		this.myDTO = DTOType.POLICY;
	}

	public List<String> getColumnNames() {
		return getColumnNames(myDTO.name());
	}

	/*
	 * Referential Integrity - PolicyGroup is optional, but if provided must
	 * exist
	 */
	private void checkPolicyGroupExists(Long policyGroupId) {
		// A null group id passes, since the group is optional. The read serves only to raise the
		// not-found exception, which becomes a "PolicyGroup does not exist" XSBDAOException. Any
		// other failure is wrapped and tagged with the POLICY type.
		try {
			if (policyGroupId == null)
				return;
			
			policyGroupDAO.read(policyGroupId);

		} catch (XSBRecordDoesNotExistException e) {
			XSBDAOException x = new XSBDAOException("PolicyGroup does not exist", e);
			x.setType(myDTO);
			throw x;
		} catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		}
	}

	/**
	 * Each PolicyDefinition's definitionId is used as the node id of the link key. For example,
	 * policy 7 linked to nodes 3 and 5 deletes keys (3,7) and (5,7). An empty list returns at
	 * once, and any failure is rethrown wrapped after the earlier deletes have taken effect.
	 */
	private void manageReferentialIntegrity(Long policyId) {

		try {
			List<PolicyDefinition> nodeList = nodePolicyDAO.listNodesForPolicy(policyId);
			if (nodeList.size() == 0)
				return;

			// remove the node-policy association for each node of the policy
			for (PolicyDefinition x : nodeList) {
				NodePolicyDTO.NodePolicyKey xId = new NodePolicyDTO.NodePolicyKey();
				xId.setNodeId(x.getDefinitionId());
				xId.setPolicyId(policyId);
				nodePolicyDAO.delete(xId);
			}
		} catch (Exception e) {
			XSBDAOException x = new XSBDAOException(e.toString(), e);
			x.setType(myDTO);
			throw x;
		}

	}

	@Override
	public Long create(PolicyDTO domainObj) {
		// The group check runs before the insert, so a missing group throws before anything is
		// written.
		checkPolicyGroupExists(domainObj.getPolicyGroupId());
		return createWithLongId(domainObj);
	}

	@Override
	public void update(PolicyDTO domainObj) {
		checkPolicyGroupExists(domainObj.getPolicyGroupId());
		updateExistingDocument(domainObj);
	}

	@Override
	public PolicyDTO read(Long id) {
		return readByDocumentId(id, "entityId");
	}

	@Override
	public PolicyDTO readByName(String name) {
		return readByDocumentName(name);
	}

	@Override
	public void delete(Long id) {
		// The document is deleted before the links are cleaned up. If cleanup fails, the policy is
		// already gone and the wrapped XSBDAOException reaches the caller.
		deleteByDocumentId(id, "entityId");
		manageReferentialIntegrity(id);
	}

	public void deleteByName(String name) {
		// The name is resolved to an id first, because the link cleanup needs the id once the
		// document is deleted.
		PolicyDTO domainObj = readByName(name);
		deleteByDocumentName(name);
		Long id = domainObj.getId();
		manageReferentialIntegrity(id);
	}

	public List<PolicyDTO> listAll() {
		return listAllDocuments();
	}

	public void setDefinitions(Long policyId, Set<PolicyDefinition> policies) {
		
	}

	public List<PolicyDefinition> listDefinitions(Long policyId) {
		return null;
	}
	
	public List<PolicyDefinition> listNodesForPolicy(Long policyId) {
		return nodePolicyDAO.listNodesForPolicy(policyId);
	}

	public List<PolicyDTO> listPolicysForGroup(Long groupId) {
		Query q = new Query();
		// Equality match on policyGroupId; the result is not enriched further.
		q.addCriteria(Criteria.where("policyGroupId").is(groupId));
		return executeAdhocQuery(q);
	}
	
	
	public void deleteScheduleFromPolicy(Long policyId, Long scheduleId) {
	}

	public PolicyScheduleDTO.PolicyScheduleKey addScheduleToPolicy(Long policyId, Long scheduleId) {
		return null;
	}

	public List<ScheduleDTO> listSchedulesForPolicy(Long policyId) {
		return null;
	}

	public List<PolicyDTO> listPoliciesForSchedule(Long scheduleId) {
		return null;
	}

	public void setSchedules(Long policyId, Set<Long> scheduleIds) {
		
	}

	

}
