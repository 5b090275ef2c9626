/*
 * Stores credential records in the collection for DTOType.CREDENTIAL, mostly by passing calls to
 * the shared base-class helpers. Credentials can also be grouped under a resource, identified by a
 * type string and a numeric id. Storing a group first removes every credential with that pair,
 * then creates each given one stamped with it. Listing and deleting a group use the same two-field
 * match.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.CredentialDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.CredentialDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.mongodb.messages.LogMessages;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

/**
 * Mongodb DB specific implementation of Credential related CRUD methods
 */
@Repository
public class CredentialDAOImpl extends DBEntityDAOImpl<CredentialDTO> implements CredentialDAO {

	private static final Logger logger = LoggerFactory.getLogger(CredentialDAOImpl.class);

	public CredentialDAOImpl() {
		super();
		this.myDTO = DTOType.CREDENTIAL;
	}	
	@Override
	public List<String> getColumnNames() {
		return super.getColumnNames(myDTO.name());
	}
	
	@Override
	public Long create(CredentialDTO domainObj) {
		return createWithLongId(domainObj);
	}

	@Override
	public void update(CredentialDTO domainObj) {
		updateExistingDocument(domainObj);
	}

	@Override
	public CredentialDTO read(Long id) {
		return readByDocumentId(id, "entityId");
	}

	@Override
	public CredentialDTO readByName(String name) {
		return readByDocumentName(name);
	}	
	
	@Override
	public void delete(Long id) {
		this.deleteByDocumentId(id, "entityId");

	}
	
	@Override
	public void deleteByName(String name) {
		this.deleteByDocumentName(name);
		
	}

	@Override
	public List<CredentialDTO> listAll() {
		return listAllDocuments();
	}

	
	@Override
	public void storeCredentialsForResource(String resourceType, Long resourceId, List<CredentialDTO> credentials) {
		try {
			// Remove existing credentials for the resourceId
			this.deleteCredentialsForResource(resourceType, resourceId);
		} catch (XSBRecordDoesNotExistException e ) {
		    // No records to be removed - log for trail
		    logger.info(messageResource.getMessage(LogMessages.MONGO_NO_RECORDS_TO_DELETE_FOR_RESOURCE.name(), new Object[] {myDTO.name() }, locale));
		}

		// Each passed DTO is changed in place to carry the resource pair, then created one by one
		// after the old set has been removed.
		for (CredentialDTO x : credentials) {
			x.setResourceId(resourceId);
			x.setResourceType(resourceType);
			create(x);
		}
	}

	@Override
	public void deleteCredentialsForResource(String resourceType, Long resourceId) {

		Query q = new Query();
		Criteria cA = Criteria.where("resourceId").is(resourceId);
		Criteria cB = Criteria.where("resourceType").is(resourceType);
		// Both resourceId and resourceType must match; the two conditions are combined with $and.
		q.addCriteria(cA.andOperator(cB));
		this.deleteByDocumentQuery(q, 0L);
		
	}
	
	@Override
	public List<CredentialDTO> listCredentialsForResource(String resourceType, Long resourceId) {
		Query q = new Query();
		Criteria cA = Criteria.where("resourceId").is(resourceId);
		Criteria cB = Criteria.where("resourceType").is(resourceType);
		q.addCriteria(cA.andOperator(cB));
		// For example, ("db", 4) returns only credentials stored with resourceType "db" and
		// resourceId 4.
		return this.executeAdhocQuery(q);
	}

}
