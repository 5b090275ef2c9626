/*
 * Stores SMTP records through the generic document base class, keeping each record's credential
 * list in a separate store reached through credDAO and keyed by the SMTP type name plus the record
 * id. Writes detach the credentials from the DTO before saving the document, store them
 * separately, then put the list back so the caller's object ends up holding it again. Reads load
 * the document first and then fill in its credentials from the store. Deletes remove the document
 * first and then its credentials, treating an absent credential set as normal.
 */
package com.melrotra.dp.xsb.persistence.mongodb.impl;

import com.melrotra.dp.xsb.persistence.dao.CredentialDAO;
import com.melrotra.dp.xsb.persistence.dao.SmtpDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.CredentialDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOType;
import com.melrotra.dp.xsb.persistence.dto.SmtpDTO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class SmtpDAOImpl extends DBEntityDAOImpl<SmtpDTO> implements SmtpDAO {

	/**
	 * Debug output is limited to the outcome of credential deletion.
	 */
	private static final Logger logger = LoggerFactory.getLogger(SmtpDAOImpl.class);
	/**
	 * Holds the credential lists that are kept outside the SMTP document.
	 */
	@Autowired
	private CredentialDAO credDAO;

	public SmtpDAOImpl() {
		super();
		this.myDTO = DTOType.SMTP;
	}
	
	@Override
	public List<String> getColumnNames() {
		return super.getColumnNames(this.myDTO.name());
	}

	@Override
	public Long create(SmtpDTO domainObj) {

		// The credentials are detached before the write so they are not saved inside the SMTP
		// document.
		List<CredentialDTO> credList = domainObj.getCredentials();
		domainObj.setCredentials(null);

		Long kID = this.createWithLongId(domainObj);
		
		String rType = DTOType.SMTP.name();
		// The credential key uses domainObj.getId() as it stands after createWithLongId, not the
		// returned kID.
		Long rId = domainObj.getId();
		credDAO.storeCredentialsForResource(rType,rId,credList);
		// The original list goes back on the caller's object, so after create the DTO holds the
		// same credentials it was given.
		domainObj.setCredentials(credList);

		return kID;
	}

	@Override
	public void update(SmtpDTO domainObj) {

		List<CredentialDTO> credList = domainObj.getCredentials();
		domainObj.setCredentials(null);
		
		this.updateExistingDocument(domainObj);

		// The credential store is rewritten only when isCredentialsUpdated is true; otherwise the
		// stored credentials stay as they were, but the list is still put back on the caller's
		// object.
		if (domainObj.isCredentialsUpdated()) {
			String rType = DTOType.SMTP.name();
			Long rId = domainObj.getId();
			credDAO.storeCredentialsForResource(rType,rId,credList);
		}
		domainObj.setCredentials(credList);
		
	}
		
	@Override
	public SmtpDTO read(Long id) {
		// The lookup matches the given id against the "entityId" field.
		SmtpDTO domainObj = super.readByDocumentId(id,"entityId");
	
		String rType = DTOType.SMTP.name();
		Long rId = domainObj.getId();
		List<CredentialDTO> credList = credDAO.listCredentialsForResource(rType,rId);
		domainObj.setCredentials(credList);
		
		return domainObj;
	}

	@Override
	public SmtpDTO readByName(String name) {
		SmtpDTO domainObj = super.readByDocumentName(name);
		
		String rType = DTOType.SMTP.name();
		Long rId = domainObj.getId();
		List<CredentialDTO> credList = credDAO.listCredentialsForResource(rType,rId);
		domainObj.setCredentials(credList);
		
		return domainObj;
	}

	@Override
	public void delete(Long id) {
		// delete the composite object first followed by the credentials
		super.deleteByDocumentId(id,"entityId");

		String rType = DTOType.SMTP.name();
		Long rId = id;
		// XSBRecordDoesNotExistException here only means no credentials were stored, so it is
		// logged at debug and swallowed, and the document deletion already done stands.
		try {
			credDAO.deleteCredentialsForResource(rType,rId);
			logger.debug("Deleted existing credentials for {}",this.myDTO.name());
		} catch (XSBRecordDoesNotExistException e) {
			logger.debug("No existing credentials to be deleted for {}",this.myDTO.name());
		}
	}

	@Override
	public void deleteByName(String name) {
		
		// The record is read before deletion because its credentials are keyed by id, which can no
		// longer be looked up once the document is gone.
		SmtpDTO domainObj = this.readByName(name);

		super.deleteByDocumentName(name);

		String rType = DTOType.SMTP.name();
		Long rId = domainObj.getId();
		try {
			credDAO.deleteCredentialsForResource(rType,rId);
			logger.debug("Deleted existing credentials for {}",this.myDTO.name());
		} catch (XSBRecordDoesNotExistException e) {
			logger.debug("No existing credentials to be deleted for {}",this.myDTO.name());
		}
		
	}

	@Override
	public List<SmtpDTO> listAll() {
		List<SmtpDTO> xList = super.listAllDocuments();

		String rType = DTOType.SMTP.name();
		// Each listed record triggers its own credential lookup.
		for (SmtpDTO x:xList) {
			Long rId = x.getId();
			List<CredentialDTO> credList = credDAO.listCredentialsForResource(rType,rId);
			x.setCredentials(credList);
		}

		return xList;
	}
	
	@Override
	public List<CredentialDTO> getCredentials(Long rId) {
		String rType = DTOType.SMTP.name();
		return credDAO.listCredentialsForResource(rType,rId);
	}

	@Override
	public void deleteCredentials(Long rId) {
		// Unlike delete, this leaves the SMTP document in place and only clears its credentials,
		// with a missing set logged rather than thrown.
		String rType = DTOType.SMTP.name();
		try {
			credDAO.deleteCredentialsForResource(rType,rId);
			logger.debug("Deleted existing credentials for {}",this.myDTO.name());
		} catch (XSBRecordDoesNotExistException e) {
			logger.debug("No existing credentials to be deleted for {}",this.myDTO.name());
		}
	}

}
