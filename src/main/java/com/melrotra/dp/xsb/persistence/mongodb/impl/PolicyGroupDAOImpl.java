/*
 * Stores policy groups through inherited document helpers in the collection named POLICYGROUP,
 * with reads and deletes keyed by numeric "entityId" or by name. Deleting a group here leaves
 * policies whose policyGroupId refers to it untouched. PolicyDAOImpl checks that the group exists
 * only when a policy is created or updated.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.PolicyGroupDAO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.PolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.PolicyGroupDTO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class PolicyGroupDAOImpl extends DBEntityDAOImpl<PolicyGroupDTO> implements PolicyGroupDAO {

	private static final Logger logger = LoggerFactory.getLogger(PolicyGroupDAOImpl.class);
	
	public PolicyGroupDAOImpl() {
		super();
		this.myDTO = DTOType.POLICYGROUP;
	}
	
	/**
	 * Column names come from the collection named by myDTO, which the constructor sets to
	 * POLICYGROUP.
	 */
	public List<String> getColumnNames() {
		return getColumnNames(myDTO.name());
	}

	@Override
	public List<PolicyDTO> listItems(Long id) {
		return null;
	}

	@Override
	public Long create(PolicyGroupDTO domainObj) {
		return createWithLongId(domainObj);
	}

	@Override
	public void update(PolicyGroupDTO domainObj)  {
		updateExistingDocument(domainObj);
	}

	@Override
	public PolicyGroupDTO read(Long id)  {
		// PolicyDAOImpl calls this only to learn whether a group exists, relying on a missing
		// record raising XSBRecordDoesNotExistException.
		return readByDocumentId(id, "entityId");
	}

	@Override
	public PolicyGroupDTO readByName(String name) {
		return readByDocumentName(name);
	}

	@Override
	public void delete(Long id) {
		// Only the group document is removed; there is no cascade to policies, unlike delete in
		// PolicyDAOImpl.
		deleteByDocumentId(id, "entityId");
	}

	public void deleteByName(String name) {
		deleteByDocumentName(name);
	}

	public List<PolicyGroupDTO> listAll() {
		return listAllDocuments();
	}
}
