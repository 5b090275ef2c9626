/*
 * Stores vCloud entities through the generic document DAO and keeps their credentials in a
 * separate store through the injected credential DAO, keyed by the type name VCLOUD and the entity
 * id. Writes detach the credential list before saving the document. They pass it to the credential
 * DAO, on update only when it is flagged as changed, and then restore it on the caller's object.
 * Reads and listings reattach the stored credentials. Deletes remove the document first and then
 * the credentials, treating a missing credential record as a normal case that is only logged.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.CredentialDAO;
import com.melrotra.dp.xsb.persistence.dao.VcloudDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.CredentialDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.VcloudDTO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class VcloudDAOImpl extends DBEntityDAOImpl<VcloudDTO> implements VcloudDAO {

	private static final Logger logger = LoggerFactory.getLogger(VcloudDAOImpl.class);	
	
	@Autowired
	private CredentialDAO	credDAO;
	
	public VcloudDAOImpl() {
		super();
		myDTO = DTOType.VCLOUD;
	}

	public List<String> getColumnNames() {
		return super.getColumnNames(myDTO.name());
	}

	@Override
	public Long create(VcloudDTO domainObj) {

		// Pull saved credentials
		List<CredentialDTO> credList = domainObj.getCredentials();

		// Push null so that we will call credential DAO
		domainObj.setCredentials(null);

		// Materialize
		Long kID = createWithLongId(domainObj);

		// Store credentials
		String rType = DTOType.VCLOUD.name();
		// Uses the object's id after creation, not kID, as the credential key.
		Long rId = domainObj.getId();

		credDAO.storeCredentialsForResource(rType, rId, credList);

		// Refresh
		domainObj.setCredentials(credList);
		return kID;
	}

	@Override
	public void update(VcloudDTO domainObj) {
		// Save credentials
		List<CredentialDTO> credList = domainObj.getCredentials();

		// Push null so that we will call credential DAO
		domainObj.setCredentials(null);

		// Modify
		updateExistingDocument(domainObj);

		// When the flag is not set, the credentials stored earlier stay untouched, even though the
		// list passed in is put back on the object.
		if(domainObj.isCredentialsUpdated()) {
			// Store credentials
			String rType = DTOType.VCLOUD.name();
			Long rId = domainObj.getId();

			credDAO.storeCredentialsForResource(rType, rId, credList);
		}
		
		// Refresh
		domainObj.setCredentials(credList);
	}

	@Override
	public VcloudDTO read(Long id) {
		// Read vcloud
		VcloudDTO domainObj = readByDocumentId(id, "entityId");

		// Get credentials
		String rType = DTOType.VCLOUD.name();
		// The lookup key is the id of the loaded document rather than the id argument.
		Long rId  = domainObj.getId();
		List<CredentialDTO> credList = credDAO.listCredentialsForResource(rType, rId);

		// Refresh
		domainObj.setCredentials(credList);
		return domainObj;
	}

	@Override
	public VcloudDTO readByName(String name) {
		// Read vcloud
		VcloudDTO domainObj = readByDocumentName(name);

		// Get credentials
		String rType = DTOType.VCLOUD.name();
		Long rId  = domainObj.getId();
		List<CredentialDTO> credList = credDAO.listCredentialsForResource(rType, rId);

		// Refresh
		domainObj.setCredentials(credList);		
		return domainObj;
	}

	@Override
	public void delete(Long id) {
		// Delete vcloud
		deleteByDocumentId(id, "entityId");

		// Delete credentials
		// It is ok if no credentials
		String rType = DTOType.VCLOUD.name();
		Long rId = id;

		// A missing credential record raises XSBRecordDoesNotExistException, which is logged at
		// debug level and swallowed, so deleting a vCloud without credentials still succeeds; any
		// other exception propagates after the document is already gone.
		try {
			credDAO.deleteCredentialsForResource(rType, rId);
			logger.debug("Deleted existing credentials for {}", myDTO.name());
		}catch (XSBRecordDoesNotExistException e) {
			logger.debug("No existing credentials to be deleted for {}", myDTO.name());
		}
	}

	public void deleteByName(String name) {
		// Read the vcloud to get its ID
		VcloudDTO domainObj = readByName(name);

		// Delete vcloud
		deleteByDocumentName(name);

		// Delete the credential
		String rType = DTOType.VCLOUD.name();
		// The id comes from the earlier read, which must happen before deleteByDocumentName; the
		// credentials that read attaches are not used here.
		Long rId = domainObj.getId();
		try {
			credDAO.deleteCredentialsForResource(rType, rId);
			logger.debug("Deleted existing credentials for {}", myDTO.name());
		}catch (XSBRecordDoesNotExistException e) {
			logger.debug("No existing credentials to be deleted for {}", myDTO.name());
		}	

	}

	public List<VcloudDTO> listAll() {
		// List vclouds
		List<VcloudDTO> xList = listAllDocuments();

		//populate the credentials for each
		String rType = DTOType.VCLOUD.name();
		// One credential lookup is made per vCloud in the list.
		for(VcloudDTO x : xList ){
			Long rId = x.getId();
			List<CredentialDTO> credList = credDAO.listCredentialsForResource(rType, rId);
			x.setCredentials(credList);
		}		
		return xList;
	}

}
