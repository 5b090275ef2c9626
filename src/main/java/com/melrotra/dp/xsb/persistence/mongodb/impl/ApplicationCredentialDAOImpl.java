/*
 * Spring repository for application credentials. Basic create, read, update, delete and list calls
 * go to DBEntityDAOImpl helpers, while the name lookup and the per-resource calls build Spring
 * Data queries directly. Credentials are tied to a resource through appServerId, which holds the
 * resource id as a string. Storing replaces a resource's whole set by deleting it and then
 * recreating it.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.ApplicationCredentialDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.ApplicationCredentialDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.mongodb.messages.LogMessages;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class ApplicationCredentialDAOImpl extends DBEntityDAOImpl<ApplicationCredentialDTO> implements ApplicationCredentialDAO {
	private static final Logger logger = LoggerFactory.getLogger(ApplicationCredentialDAOImpl.class);
	
	public ApplicationCredentialDAOImpl() {
		myDTO = DTOType.APPLICATIONCREDENTIAL;
	}
	
	@Override
	public Long create(ApplicationCredentialDTO domainObj) {
		return createWithLongId ( domainObj );
	}

	@Override
	public void update(ApplicationCredentialDTO domainObj) {
		updateExistingDocument(domainObj);
	}

	@Override
	public ApplicationCredentialDTO read(Long id) {
		return readByDocumentId(id, "entityId");
	}

	@Override
	public ApplicationCredentialDTO readByName(String instanceName) {
    	// Looks up by the instanceName field, not a generic name field, in the collection named
    	// after myDTO; no match and any exception both yield null.
    	Query q = Query.query(Criteria.where("instanceName").is(instanceName));
    	try {    		
    		ApplicationCredentialDTO domainObj = mongoOps.findOne(q, eClass, myDTO.name());
    		if (domainObj == null) {
    			return null;
    		}
    		return domainObj;
    	}catch (Exception e) {
    		return null;
    	}   	
	}

	@Override
	public void delete(Long id) {
		deleteByDocumentId( id, "entityId");

	}

	public void deleteByName(String name) {
		deleteByDocumentName(name);

	}

	public List<ApplicationCredentialDTO> listAll() {
		return listAllDocuments();
	}

	@Override
	public void storeCredentialsForResource(Long resourceId,
			List<ApplicationCredentialDTO> credentials) {
		// If the delete reports no existing records, that is logged at info level and the new set
		// is still created.
		try {
			deleteCredentialsForResource(resourceId);
		}catch (XSBRecordDoesNotExistException e) {
			logger.info(messageResource.getMessage(LogMessages.MONGO_NO_RECORDS_TO_DELETE_FOR_RESOURCE.name(), new Object[]{myDTO.name()}, locale));
		}
		for (ApplicationCredentialDTO x: credentials) {
			// Stamps each credential with the resource id in string form, e.g. 42 becomes "42",
			// matching the string criteria used by delete and list; the passed objects are changed
			// in place.
			x.setAppServerId(String.valueOf(resourceId));
			create(x);
		}

	}

	@Override
	public void deleteCredentialsForResource(Long resourceId) {
    	Query q = new Query();
    	q.addCriteria(Criteria.where("appServerId").is(String.valueOf(resourceId)));
    	deleteByDocumentQuery(q, 0L);
		

	}

	@Override
	public List<ApplicationCredentialDTO> listCredentialsForResource(Long resourceId) {
    	Query q = new Query();
    	q.addCriteria(Criteria.where("appServerId").is(String.valueOf(resourceId)));		
		return executeAdhocQuery(q);
	}
}
